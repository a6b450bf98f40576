/*
 * Lists the user's favorite theaters and favorite movies in two views stacked inside the cont
 * layout, and is the listener for both views. Theaters are rebuilt on each resume from the
 * favorites stored by PreferencesManager. A stored entry without a name falls back to the local
 * theater list from TheaterDao. Movies come from the application-level list under
 * TAG_PELICULAS_FAV. Tapping a theater opens its showtimes and tapping a movie opens its detail.
 * Both delete actions ask for confirmation in a dialog and then update the stored favorites.
 */
package pe.jalvedex.movil.screen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.brisalin.R;
import com.brisalin.analytics.AnalyticsManager;
import com.brisalin.app.component.CinesFavoritosView;
import com.brisalin.app.component.ListPeliculasView;
import com.brisalin.content.activity.MovieDetailActivity;
import com.brisalin.content.activity.TheatersMovieTimesActivity;
import com.brisalin.content.bean.TheaterCard;
import com.brisalin.content.dao.TheaterDao;
import com.brisalin.manager.PreferencesManager;
import com.brisalin.user.UserController;
import com.jalvedex.util.PapayaUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import pe.jalvedex.framework.PapayaActivity;
import pe.jalvedex.movil.Configuracion;
import pe.jalvedex.movil.model.entities.SearchResultBean;

public class Favoritos extends PapayaActivity implements CinesFavoritosView.CineFavoritoListener, ListPeliculasView.PeliculaSelectedListener {

	private static final String TAG_PELICULAS_FAV = "tag_peliculas_fav";
	
	// Contenedor principal
	private LinearLayout cont;
	
	Configuracion config;

	CinesFavoritosView viewCinesFavoritos;
	List<TheaterCard> listaCines;

	List<SearchResultBean> listaPeliculas;
	private ListPeliculasView viewPeliculasFavoritas;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.list_favoritos);		
	
		cont = (LinearLayout)findViewById(R.id.cont);
		
		actionBar.setTitle(getString(R.string.mis_favoritos));
		
		config = (Configuracion) getApplicationContext();

		
		//View	
		initLayout();
		
	}
	
	public void initLayout(){		
	
		viewCinesFavoritos = new CinesFavoritosView(this, getString(R.string.mis_cines_favoritos));
		// listaCines has not been loaded yet at this point; onResume fills it through
		// mostrarFavoritos and passes it to setValues again.
		viewCinesFavoritos.setValues(listaCines, this);
		cont.addView(viewCinesFavoritos);
		
		// Read again in onResume, so movies favorited or removed on other screens show up when the
		// user returns here.
		listaPeliculas = config.getListOfItems(TAG_PELICULAS_FAV);
		viewPeliculasFavoritas = new ListPeliculasView(this, getString(R.string.mis_peliculas_favoritas));
		viewPeliculasFavoritas.setValues(listaPeliculas, this, getString(R.string.msg_noMoviesFavorites));
		cont.addView(viewPeliculasFavoritas);
	}	

	@Override
	protected void onResume() {
		super.onResume();
		
		//Cines
		try {
			mostrarFavoritos();	
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Peliculas
		listaPeliculas = config.getListOfItems(TAG_PELICULAS_FAV);
		viewPeliculasFavoritas.setValues(listaPeliculas, this, getString(R.string.msg_noMoviesFavorites));
		
		AnalyticsManager.sendScreen("Favorites",((Configuracion)getApplicationContext()).getTracker());
	}

	public void mostrarFavoritos() {
		try {										
			// A fresh list on each call, so removed theaters disappear instead of piling up next
			// to old entries.
			listaCines = new ArrayList<TheaterCard>();
			TheaterCard theaterCard;			
			
			TheaterDao dao = new TheaterDao();
			JSONObject cinesApp = dao.getTheaters(this);	
			
			// Skips the view update when the activity is already closing.
			if (!isFinishing()) {
				// Get favorites theaters
				JSONObject listFavoritesTheaters = PreferencesManager.getFavoriteTheaters();
				// With no stored favorites, the loop runs over an empty object and the view gets
				// an empty list.
				if (listFavoritesTheaters==null) listFavoritesTheaters = new JSONObject();

				Iterator<String> iterator = listFavoritesTheaters.keys(); 		
				JSONObject object;
				while (iterator.hasNext()) {
					String key = iterator.next();
					// Values that are not JSON objects are ignored; an entry missing a required
					// key such as id throws, is caught below and leaves the view showing its
					// previous list.
					if (listFavoritesTheaters.get(key) instanceof JSONObject) {
						object = listFavoritesTheaters.getJSONObject(key);
						// Entries stored with isFavorite false are skipped, so unmarking a theater
						// hides it without deleting its entry.
						if(!object.getBoolean("isFavorite")) continue;

						theaterCard = new TheaterCard();
						theaterCard.isFavorite = object.getBoolean("isFavorite"); //always true
						theaterCard.id = object.getString("id");
						// Example: the entry {"id":"12","isFavorite":true} has no name, so the
						// name is taken from cinesApp["12"]. If cinesApp has no "12", or its name
						// is null, the theater is left out.
						if (object.has("name") && !object.isNull("name"))
							theaterCard.name = object.getString("name");
						else {
							// Fall back to the theater name from the local theaters list
							if (!cinesApp.has(theaterCard.id) || cinesApp.isNull(theaterCard.id))
								continue;

							JSONObject theater = cinesApp.getJSONObject(theaterCard.id);
							if (theater.isNull("name")) 
								continue;
								
							theaterCard.name = theater.getString("name");
						}
						// City is optional, and cityId stays unset when it is missing.
						if (object.has("city"))
								theaterCard.cityId = object.getString("city");
						
						listaCines.add(theaterCard);								
					}
				}
				viewCinesFavoritos.setValues(listaCines, this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void eliminarFavorito(final String idCineLocal, final String nombreCine){		
		if (!isFinishing()) {
			AlertDialog dialog = new AlertDialog.Builder(this).create();
			dialog.setTitle(getString(R.string.app_name));
			dialog.setCancelable(true);
			// Every "%" in the eliminarFavorito string is replaced by the theater name.
			dialog.setMessage(getString(R.string.eliminarFavorito).replace("%", nombreCine));
	
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Si", new DialogInterface.OnClickListener() {			
				@Override
				public void onClick(DialogInterface arg0, int arg1) {	
					eliminarFavoritoAction(idCineLocal, nombreCine);
				}
			});
	
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {			
				@Override
				public void onClick(DialogInterface arg0, int arg1) {	}
			});
			dialog.show();
		}
	}
	
	public void eliminarFavoritoAction(final String idCineLocal, final String nombreCine)
	{
		// Stores the theater with the favorite flag false. If the call reports failure, an error
		// toast is shown and the list is neither refreshed nor reported.
		if (!PreferencesManager.addTheaterFavorite(idCineLocal, nombreCine, false)) {
			//Unexpected error
			mostrarMensaje(getString(R.string.error_favorite_theater_not_found));
			return;
		}
		
		// Update list of favorites
		mostrarFavoritos();
		
		// Report
		AnalyticsManager.theaterFavorited(idCineLocal, nombreCine, false);
	}
	
	public void consultarFunciones(TheaterCard theaterCard){
		// Showtimes are opened only when chkStatus passes; otherwise the no-network toast is shown
		// and nothing starts.
		if(config.chkStatus()){
			Intent returnCinesIntent = new Intent(this, TheatersMovieTimesActivity.class);
			returnCinesIntent.putExtra("theaterName", theaterCard.name);
			returnCinesIntent.putExtra("id", theaterCard.id);
			startActivity(returnCinesIntent);
		}else{
			mostrarToast(getString(R.string.msjSinRed)); 
		}
	}
	public void mostrarToast(String mensaje) {
		Toast.makeText(this, mensaje, Toast.LENGTH_SHORT).show();
	}
	public void mostrarMensaje(String mensaje){
		Toast.makeText(getApplicationContext(),mensaje, Toast.LENGTH_SHORT).show();
	}


	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	public void openDetallePelicula(SearchResultBean item){
		Intent intent = new Intent(this, MovieDetailActivity.class);
		intent.putExtra("movieId", item.id);
		intent.putExtra("movieName", item.nombre);
		intent.putExtra("movieInDetail", true);
		// The poster extra is added only when the movie has an image URL, sized to the
		// movie_item_width dimension in pixels.
		if(item.urlImagen!=null) {
			int imageSize = getResources().getDimensionPixelSize(R.dimen.movie_item_width);
			String thumb = PapayaUtil.getURLMovie(item.urlImagen, imageSize);
			intent.putExtra("moviePoster", thumb);
		}
		startActivity(intent);
	}

	@Override
	public void actionPeliculaSelected(SearchResultBean selectedEntity) {
		openDetallePelicula(selectedEntity);
	}

	@Override
	public void actionPeliculaDeleteClick(final Context context, final SearchResultBean selectedEntity) {
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle(getString(R.string.app_name));
		dialog.setIcon(R.drawable.newlogohead2);
		dialog.setCancelable(true);
		dialog.setMessage(getString(R.string.eliminarFavorito).replace("%", selectedEntity.nombre));

		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Si", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// Linear search by id, ignoring case; with duplicates the last match wins, so for
				// ids "a1" and "A1", selecting "a1" gives indice 1.
				int indice=-1;
				int listSize = listaPeliculas.size();
				for(int i=0;i<listSize;i++)
				{
					if(selectedEntity.id.equalsIgnoreCase(listaPeliculas.get(i).id))
					{
						indice=i;
					}
				}
				
				if(indice >= 0){
					// Order matters: analytics, then the update through UserController, then the
					// local removal. If the update throws, the catch skips the removal and the
					// movie stays listed.
					try {			
						AnalyticsManager.movieFavorited(selectedEntity.id, selectedEntity.nombre, false);
						notifyUpdateLoveMovie(context, selectedEntity.id, false);

						//Update screen, remove movie favorited
						listaPeliculas.remove(indice);
						// Saving the shortened list keeps onResume and other screens from bringing
						// the movie back.
						config.setListOfItems(listaPeliculas, TAG_PELICULAS_FAV);
						viewPeliculasFavoritas.setValues(listaPeliculas, Favoritos.this, getString(R.string.msg_noMoviesFavorites));
					} catch (Exception e) {}
				}
			}
		});

		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {}
		});

		dialog.show();
	}
	
	private void notifyUpdateLoveMovie(final Context context, String idMovie, boolean inFavorites) throws Exception {
		// The request goes to the url_pelicula_fav path with the stored token, current country,
		// favorite flag and request header bean.
		String url = "https://rest.example/" +  getString( R.string.url_pelicula_fav );
		UserController controller = UserController.getInstance();
		controller.sendPeliculaFav(context, url, PreferencesManager.getToken(), idMovie, PreferencesManager.getCurrentCountry(), inFavorites,Configuracion.getHeaderBean(context));
    }

	@Override
	public void actionSelected(TheaterCard bean) {
		consultarFunciones(bean);
	}

	@Override
	public void actionDeleteClick(TheaterCard bean) {
		// Theater deletion needs only the id and the display name for the confirmation dialog.
		eliminarFavorito(bean.id, bean.name);
	}
}
