/*
 * Shows a full-screen banner image loaded with Glide from the URL of the current banner held by
 * the GestorPapaya singleton, and closes at once if there is no banner. The banner's inShowtimes
 * and inDetail flags decide between a plain skip button and an arc menu with exit, buy and detail
 * items. Menu choices wait 800 ms on a background thread, send an analytics event and finish. Buy
 * and detail first set an OK result whose extras tell the calling activity which movie to open and
 * whether to open showtimes or the detail screen. Skip and back send a "Skip_banner" event.
 */
package pe.jalvedex.movil.screen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.brisalin.R;
import com.brisalin.analytics.AnalyticsManager;
import com.brisalin.app.component.arc.ArcMenu;
import com.brisalin.app.component.arc.ArcMenuItem;
import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;
import java.util.List;

import pe.jalvedex.gestor.GestorPapaya;
import pe.jalvedex.movil.Configuracion;

public class BannerActivity extends Activity implements View.OnClickListener {
	// Class
	Configuracion config;
	
	//Vars
	public static final String KEY_TYPE = "type";
	/**
	 * Boolean result extra: true when the buy item was chosen, which asks for showtimes, and false
	 * for the detail item.
	 */
	public static final String KEY_ACTION = "inShowTimes";
	/**
	 * Result extra holding the banner's movie id as a string, so 57 is sent as "57".
	 */
	public static final String KEY_MOVIE = "idPelicula";

	//UI
	ImageView iviBanner;
	Button btnSkip;
	LinearLayout llaSkip;
	ArcMenu menu;

	//Params
	public static final int OP_EXIT = 1;
	public static final int OP_BUY = 2;
	public static final int OP_DETAIL = 3;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because the framework rejects window features requested
		// after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.banner_view);

		iviBanner = (ImageView) findViewById(R.id.iviBanner);
		btnSkip  = ((Button)findViewById(R.id.btnSkip));
		llaSkip = ((LinearLayout)findViewById(R.id.llaSkip));
		menu = (ArcMenu) findViewById(R.id.menu);
		
		btnSkip.setOnClickListener(this);

		// The banner comes only from the GestorPapaya singleton; without one there is nothing to
		// show, so the activity closes.
		if (GestorPapaya.getInstance().currentBanner != null){
			// Fetch banner from the Internet
			String currentUrl = GestorPapaya.getInstance().currentBanner.currentUrl;
			RequestOptions options = new RequestOptions().placeholder(R.drawable.stub);
			Glide.with(this).load(currentUrl).apply(options).transition(DrawableTransitionOptions.withCrossFade()).into(iviBanner);

			config = (Configuracion) getApplicationContext();
			boolean inShowTimes = GestorPapaya.getInstance().currentBanner.inShowtimes;
			boolean inDetail = GestorPapaya.getInstance().currentBanner.inDetail;

			// With neither flag set, only exit would apply, so the plain skip button is shown
			// instead of the arc menu.
			if(!inShowTimes && !inDetail){
				showSkip(true);
			} else {
				buildARCMenu(inShowTimes, inDetail);
				showSkip(false);
			}

		} else {
			//finish if banner is null
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Sent on every resume, so coming back to this screen logs another view.
		AnalyticsManager.sendScreen("BannerSplash", ((Configuracion)getApplicationContext()).getTracker());
	}

public void showSkip(boolean inShowSkip){
	if(inShowSkip){
		llaSkip.setVisibility(View.VISIBLE);
		menu.setVisibility(View.GONE);
	} else {
		llaSkip.setVisibility(View.GONE);
		menu.setVisibility(View.VISIBLE);
	}
}

public void buildARCMenu(boolean inShowTimes, boolean inDetail){
	if(!inShowTimes && !inDetail ){
		//Skip button
		showSkip(true);
	} else {
		//Arc menu
		showSkip(false);

		// Exit is always the first item and the others follow their flags, so inShowTimes true
		// with inDetail false gives exit and then buy.
		List<ArcMenuItem> items = new ArrayList<ArcMenuItem>();
		items.add(new ArcMenuItem(OP_EXIT, R.drawable.arc_exit));
		if(inShowTimes) items.add(new ArcMenuItem(OP_BUY, R.drawable.arc_buy));
		if(inDetail) items.add(new ArcMenuItem(OP_DETAIL, R.drawable.arc_detail));
		menu.addItems(items);

		menu.setOnItemClickedListener(new ArcMenu.SateliteClickedListener() {

			@Override
			public void eventOccured(int which) {
				switch (which) {
				case OP_BUY:
					 // Runs on a new thread so the 800 ms wait does not block the UI thread while
					 // the menu animation plays.
					 new Thread(new Runnable(){
							public void run() {
								// Send animation delay
								try {
									Thread.sleep(800);

								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								((Configuracion)getApplicationContext()).getTracker().send(new HitBuilders.EventBuilder()
										.setCategory("ui_action")
										.setAction("button_press")
										.setLabel("Buy_banner")
										.build());
								
								// End animation delay


									int idPelicula = GestorPapaya.getInstance().currentBanner.idPelicula;
									
									Intent returnIntent = new Intent();
									
									// If idPelicula is 0 or below, no extras are added, so the
									// caller receives RESULT_OK with an empty intent and no movie
									// to open.
									if(idPelicula>0){
										// Open the list of theaters where the movie is showing
										returnIntent.putExtra(KEY_TYPE, GestorPapaya.getInstance().currentBanner.type);
										returnIntent.putExtra(KEY_ACTION, true);
										returnIntent.putExtra(KEY_MOVIE, String.valueOf(idPelicula));
									} 
									
									// setResult comes before finish because the result is handed
									// to the caller when the activity finishes.
									setResult(RESULT_OK,returnIntent);
	
									finish();
								

							}
						}).start();
					break;

				case OP_DETAIL:
					 new Thread(new Runnable(){
							public void run() {
								// Send animation delay
								try {
									Thread.sleep(800);

								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								// End animation delay

								// Open movie detail
								
								int idPelicula = GestorPapaya.getInstance().currentBanner.idPelicula;
								
								Intent returnIntent = new Intent();
								
								if(idPelicula>0){
									returnIntent.putExtra(KEY_TYPE, GestorPapaya.getInstance().currentBanner.type);
									returnIntent.putExtra(KEY_ACTION, false);
									returnIntent.putExtra(KEY_MOVIE, String.valueOf(idPelicula));
								} 
								
								((Configuracion)getApplicationContext()).getTracker().send(new HitBuilders.EventBuilder()
										.setCategory("ui_action")
										.setAction("button_press")
										.setLabel("Detail_banner")
										.build());
								

								setResult(RESULT_OK,returnIntent);

								finish();
							}
						}).start();
					break;
				
				// Exit sets no result, so the caller gets the activity's default canceled result.
				case OP_EXIT:
					 new Thread(new Runnable(){
							public void run() {
								try {
									Thread.sleep(800);

								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								
								((Configuracion)getApplicationContext()).getTracker().send(new HitBuilders.EventBuilder()
										.setCategory("ui_action")
										.setAction("button_press")
										.setLabel("Skip_banner")
										.build());
								finish();
							}
						}).start();
						break;

				// Any other id closes at once on the UI thread, without the delay.
				default:
					((Configuracion)getApplicationContext()).getTracker().send(new HitBuilders.EventBuilder()
							.setCategory("ui_action")
							.setAction("button_press")
							.setLabel("Skip_banner")
							.build());
					finish();
					break;
				}
			}
		});
	}

}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btnSkip:
			// finish only schedules the close, so the event below is still sent.
			finish();
			((Configuracion)getApplicationContext()).getTracker().send(new HitBuilders.EventBuilder()
					.setCategory("ui_action")
					.setAction("button_press")
					.setLabel("Skip_banner")
					.build());
			break;

		default:
			break;
		}

	}
	@Override
	public void onBackPressed() {
		((Configuracion)getApplicationContext()).getTracker().send(new HitBuilders.EventBuilder()
				.setCategory("ui_action")
				.setAction("button_press")
				.setLabel("Skip_banner")
				.build());
		// The event is sent first because the superclass's back handling closes the activity.
		super.onBackPressed();
	}
}
