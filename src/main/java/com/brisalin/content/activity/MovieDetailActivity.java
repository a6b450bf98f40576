/*
 * Shows one movie's screen. It reads the movie id, name, poster, slug, trailer link and tab flag
 * from the intent extras. For a view intent with an https or royalfilms URI, it takes the id and
 * name from the link instead and writes them back into the intent. Without an id it finishes;
 * otherwise it builds a pager holding a showtimes fragment and a detail fragment and links it to
 * the tabs. The public loadBackdrop and setNameSlug let callers supply the backdrop, trailer and
 * slug after creation, and the trailer and share buttons read the fields they set.
 */
package com.brisalin.content.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.brisalin.R;
import com.brisalin.analytics.AnalyticsManager;
import com.brisalin.content.activity.adapter.MainFragmentPagerAdapter;
import com.brisalin.content.activity.fragment.MovieDetailFragment;
import com.brisalin.content.activity.fragment.MovieTimesMovieFragment;
import com.brisalin.manager.PreferencesManager;
import com.crashlytics.android.Crashlytics;
import com.jalvedex.util.PapayaUtil;

import java.util.List;

import pe.jalvedex.common.FlavorConstants;
import pe.jalvedex.framework.PapayaActivity;
import pe.jalvedex.movil.Configuracion;

public class MovieDetailActivity extends PapayaActivity  implements View.OnClickListener{

    /**
     * Keys of the extras this screen reads from its launching intent; INTENT_ID and INTENT_NAME
     * are also rewritten when the screen is opened from a link.
     */
    public final static String INTENT_ID = "movieId";
    public final static String INTENT_ID_THEATER = "theaterId";
    public final static String INTENT_NAME = "movieName";
    public final static String INTENT_NAME_SLUG = "nameSlug";
    public final static String INTENT_POSTER = "moviePoster";
    public final static String INTENT_INDETAIL = "movieInDetail";
    public final static String INTENT_TRAILER = "movieTrailer";
    public static final int REQUESTCODE_LOGIN = 1000;
    private static final String TAG_PELICULAS_FAV = "tag_peliculas_fav";
    String movieId;
    String movieName;
    String moviePoster;
    boolean inDetail;
    String nameSlug;
    String movieTrailer;
    Configuracion config;

    MainFragmentPagerAdapter adapter;
    ViewPager vpaMovie;
    ImageView iviPlayTrailer;
    FloatingActionButton fabtnShare;
    CollapsingToolbarLayout collapsingToolbar;
    private Menu mOptionsMenu;
    private boolean esFavorito = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.movie_detail_activity);
        fabtnShare = (FloatingActionButton)findViewById(R.id.fabtnShare);
        fabtnShare.setOnClickListener(this);
        // For these two flavors the share button is hidden, but its click listener stays attached.
        if(FlavorConstants.INSTANCE.isVillage() || FlavorConstants.INSTANCE.isRoyalFilms() ){
            fabtnShare.hide();
        }


        iviPlayTrailer = (ImageView) findViewById(R.id.iviPlayTrailer);
        iviPlayTrailer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // movieTrailer comes from the intent extra or later from loadBackdrop; while it is
                // null a tap does nothing, and a failure such as no app able to open the URL is
                // logged instead of crashing.
                if (movieTrailer != null) {
                    try {
                        AnalyticsManager.movieViewed(movieId, movieName, "Principal Trailer");
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(movieTrailer)));
                    } catch (Exception ex) {
                        Crashlytics.logException(ex);
                    }
                }
            }
        });

        if (getIntent().hasExtra(INTENT_ID)) {
            movieId = getIntent().getExtras().getString(INTENT_ID);
        }

        if (getIntent().hasExtra(INTENT_NAME)) {
            movieName = getIntent().getExtras().getString(INTENT_NAME);
        }

        if (getIntent().hasExtra(INTENT_POSTER)) {
            moviePoster = getIntent().getExtras().getString(INTENT_POSTER);
        }

        // getBoolean falls back to false, so the showtimes tab stays selected unless the caller
        // asks for the detail tab.
        if (getIntent().hasExtra(INTENT_INDETAIL)) {
            inDetail = getIntent().getExtras().getBoolean(INTENT_INDETAIL, false);
        }

        if (getIntent().hasExtra(INTENT_NAME_SLUG)) {
            nameSlug = getIntent().getExtras().getString(INTENT_NAME_SLUG);
        }

        if (getIntent().hasExtra(INTENT_TRAILER)) {
            movieTrailer = getIntent().getExtras().getString(INTENT_TRAILER);
        }

        config = ((Configuracion) getApplicationContext());

        // The play button is made visible here only when a trailer link came with the intent;
        // loadBackdrop can show it later.
        if(movieTrailer != null) {
            iviPlayTrailer.setVisibility(View.VISIBLE);
        }
        try{
            String action = getIntent().getAction();
            Uri data = getIntent().getData();
            if(Intent.ACTION_VIEW.equals(action) && data != null) {
                String scheme = data.getScheme();
                String path = data.getPath();
                if(scheme != null && path != null) {
                    // Example: the path "/pelicula/avengers-endgame-123" has its last '-' before
                    // "123", so movieId is "123" and the name is the text after the last '/' up to
                    // that dash, "avengers-endgame", with dashes turned into spaces as "avengers
                    // endgame".
                    if(scheme.equals("https")) {
                        int i = path.lastIndexOf("-");

                        // Get movieId
                        movieId = path.substring(i + 1);

                        // Get movieName
                        movieName = path.substring(path.lastIndexOf("/") + 1, i).replace("-", " ");

                        // Writing the link values back into the intent means any later reader of
                        // this activity's extras sees the same id and name as the fields.
                        getIntent().putExtra(INTENT_ID, movieId);
                        getIntent().putExtra(INTENT_NAME, movieName);
                    }
                    else if(scheme.equalsIgnoreCase("royalfilms")){
                        List<String> seg = data.getPathSegments();

                        movieId = seg.get(0);
                        if(seg.size() > 1)
                            movieName  = seg.get(1).replace("-", " ");

                        getIntent().putExtra(INTENT_ID, movieId);
                        getIntent().putExtra(INTENT_NAME, movieName);
                    }
                }

            }
        }
        catch(Exception e){ Crashlytics.logException(e); }

        setToolbar();

        vpaMovie = (ViewPager) findViewById(R.id.vpaMovie);

        // With no id from the extras or the link, the screen closes before any tabs are built.
        if (movieId == null) {
            finish();
            return;
        }

        // The placeholder keeps the toolbar title and the share subject from being null.
        if (movieName == null) {
            movieName = "...";
        }

        setupViewPager(vpaMovie);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(vpaMovie);
        // Index 1 is the detail fragment, because setupViewPager adds it second.
        if (inDetail) {
            tabLayout.getTabAt(1).select();
        }

        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setTitle(movieName);
        collapsingToolbar.setExpandedTitleTextAppearance(R.style.ExpandedAppBar);
        collapsingToolbar.setCollapsedTitleTextAppearance(R.style.CollapsedAppBar);

            // These two calls replace the appearances set just above, so the Plus1 styles are the
            // ones in effect.
            collapsingToolbar.setExpandedTitleTextAppearance(R.style.ExpandedAppBarPlus1);
            collapsingToolbar.setCollapsedTitleTextAppearance(R.style.CollapsedAppBarPlus1);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Sent on every resume, so returning to this screen is tracked again.
        AnalyticsManager.sendScreen(getString(R.string.track_movie), ((Configuracion) getApplicationContext()).getTracker());
    }

    /**
     * Builds a full-size URL and a thumbnail URL, both sized to the screen width, and has Glide
     * show the thumbnail while the full image loads, both center-cropped. A non-null trailerUrl
     * replaces any trailer from the intent and shows the play button; name retitles the toolbar
     * only when a trailer is also given. Any exception is logged.
     */
    public void loadBackdrop(String name,String movieBackGround, String trailerUrl) {
        try {
            DisplayMetrics displayMetrics = PapayaUtil.getDisplayMetrics(getApplicationContext());
            int width = displayMetrics.widthPixels;

            String backdrop_url    = PapayaUtil.getURLMovieBackground(movieBackGround, width);
            String thumbnail_url    = PapayaUtil.getURLThumbnailOnlyW(movieBackGround, width);
            final ImageView imageView = (ImageView)this.findViewById(R.id.backdrop);

            Glide.with(this).load(backdrop_url)
                    .apply(new RequestOptions().centerCrop())
                    .thumbnail(Glide.with(this).load(thumbnail_url).apply(new RequestOptions().centerCrop()))
                    .into(imageView);

            if(trailerUrl != null) {
                movieTrailer = trailerUrl;
                iviPlayTrailer.setVisibility(View.VISIBLE);

                if (name != null)
                    collapsingToolbar.setTitle(name);
            }
        }
        catch (Exception ex){
            Crashlytics.logException(ex);
        }
    }

    /**
     * Replaces the slug used when the share link is built.
     */
    public void setNameSlug(String nameSlug) {
        this.nameSlug = nameSlug;
    }

    private void setToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * The order of addFragment calls sets the tab positions: 0 is showtimes and 1 is detail.
     */
    private void setupViewPager(ViewPager viewPager){
        adapter = new MainFragmentPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new MovieTimesMovieFragment(), getString(R.string.txt_tab_showtimes));
        adapter.addFragment(new MovieDetailFragment(), getString(R.string.txt_tab_detail));
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        // Only the share button is routed here; the trailer button has its own listener.
        if(view.getId() == R.id.fabtnShare) {
            // The stored value is a template; for example, ".../{nameSlug}/{id}" with slug "joker"
            // and id "45" becomes ".../joker/45". Without a template an error dialog is shown and
            // nothing is shared.
            String baseMovieURL = PreferencesManager.getData("baseMovieUrl");
            if(baseMovieURL == null) {
                showAlertOK(R.string.error_sharing);
                return;
            }

            try {
                // Falls back to a string resource when no slug was supplied, so the replace call
                // never gets null.
                if(nameSlug == null)
                    nameSlug = getString(R.string.txt_movie);

                baseMovieURL = baseMovieURL.replace("{nameSlug}", nameSlug).replace("{id}", movieId);
                actionShare(baseMovieURL);
            }
            catch(Exception e) {
                Crashlytics.logException(e);
            }

            return;
        }
    }

    public void actionShare(String baseMovieURL) {
        // The share is recorded in analytics before the chooser opens, whether or not the user
        // completes it.
        AnalyticsManager.movieSocial("Share", movieId, movieName, "Native");

        // Plain-text share with the movie name as subject and the filled link as body, offered
        // through a chooser titled with the app name.
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, movieName);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, baseMovieURL);
        startActivity(Intent.createChooser(sharingIntent,getString(R.string.app_name)));
    }

}
