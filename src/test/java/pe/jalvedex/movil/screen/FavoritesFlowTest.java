/*
 * Exercises the favorites screen against the test server: a theater marked with the heart in the
 * home screen's theater list, favorite movies held both in the app's item lists and in the server
 * account, and the removal of either after a confirmation dialog. Rows are found by their visible
 * text rather than by position. Removals idle the app through Screens.idle before the lists are
 * checked. Two more tests cover the drawer adapter: a recycled row view that leads to favorites,
 * and the item count after updateList.
 */
package pe.jalvedex.movil.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.brisalin.R;
import com.brisalin.content.activity.HomeActivity;
import com.brisalin.content.activity.MovieDetailActivity;
import com.brisalin.content.activity.TheatersMovieTimesActivity;
import com.brisalin.manager.PreferencesManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import pe.jalvedex.movil.Configuracion;
import pe.jalvedex.movil.bean.DrawerItem;
import pe.jalvedex.movil.model.entities.SearchResultBean;
import pe.jalvedex.theater.activity.adapter.CustomDrawerAdapter;
import stubserver.Data;
import stubserver.Screens;
import stubserver.State;
import stubserver.TestServer;

/**
 * Favorites: the theaters marked with the heart of the theaters tab and the favorite movies, each
 * removed after a confirmation.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesFlowTest {

    @Before
    public void setUp() {
        // Country, region and city are stored so the home screen can load that city's theater list
        // from the server.
        TestServer.start();
        PreferencesManager.setCurrentCountry("co");
        PreferencesManager.setRegion("1", "Bogotá D.C.");
        PreferencesManager.setCity("11", "Bogotá");
    }

    private static List<String> texts(android.app.Activity activity) {
        return Screens.texts(activity.getWindow().getDecorView());
    }

    /** Confirms the latest question, which must be the removal of the given name. */
    private static void confirmRemoval(Favoritos favorites, String name) {
        // The expected message is the eliminarFavorito string with its "%" replaced by the name,
        // so a wrong name or a different dialog fails the assertion.
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(favorites.getString(R.string.eliminarFavorito).replace("%", name),
                shadowOf(question).getMessage().toString());
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the removal started by the positive button run before the caller checks the lists.
        Screens.idle();
    }

    /**
     * Only direct children are searched, so the row must already be laid out; a missing name fails
     * with an AssertionError that names it.
     */
    private static View rowOf(View list, String name) {
        for (int i = 0; i < ((android.view.ViewGroup) list).getChildCount(); i++) {
            View row = ((android.view.ViewGroup) list).getChildAt(i);
            if (Screens.texts(row).contains(name)) {
                return row;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    @Test
    public void aTheaterMarkedWithTheHeartIsAFavoriteUntilRemoved() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The theater list comes from the server, so the test waits until the named theater is
        // displayed.
        TestServer.await(() -> Screens.texts(home.findViewById(R.id.rviTheaters)).contains("Cartelera Plaza Sur"));
        RecyclerView theaters = home.findViewById(R.id.rviTheaters);
        View heart = rowOf(theaters, "Cartelera Plaza Sur").findViewById(R.id.iviFavorite);
        heart.performClick();
        // Tapping the heart records theater id 102 as a favorite in the preferences.
        assertTrue(PreferencesManager.isFavoritedTheater("102"));

        // Action 3 of the home screen opens the favorites screen.
        home.actionClick(3);
        Favoritos favorites = Screens.next(home, Favoritos.class);
        assertTrue(texts(favorites).contains("Cartelera Plaza Sur"));
        View row = rowOf(favorites.findViewById(R.id.layout_content), "Cartelera Plaza Sur");
        row.performClick();
        Intent showtimes = shadowOf(favorites).getNextStartedActivity();
        assertEquals(TheatersMovieTimesActivity.class.getName(), showtimes.getComponent().getClassName());
        // Opening a favorite theater starts its showtimes, with the theater id under the "id"
        // extra.
        assertEquals("102", showtimes.getStringExtra("id"));

        // The star of the same row starts the removal; nothing changes until the question is
        // confirmed.
        row.findViewById(R.id.iviStar).performClick();
        confirmRemoval(favorites, "Cartelera Plaza Sur");

        assertFalse(texts(favorites).contains("Cartelera Plaza Sur"));
        assertFalse(PreferencesManager.isFavoritedTheater("102"));
    }

    @Test
    public void aFavoriteMovieOpensAndIsRemovedHereAndOnTheServer() throws Exception {
        // A fresh id keeps this account apart from the accounts other tests add to the server.
        String id = "f" + State.newId();
        JSONObject account = new JSONObject().put("id", id).put("email", id + "@correo.example")
                .put("token", "tok-" + id).put("favoriteMovies", new JSONArray().put("502").put("503"));
        TestServer.addAccount(account);
        PreferencesManager.setIdUser(id);
        PreferencesManager.setToken("tok-" + id);
        ((Configuracion) RuntimeEnvironment.getApplication()).setListOfItems(List.of(
                new SearchResultBean("502", "Ruta al Volcán", Data.image("poster-502")),
                new SearchResultBean("503", "Código Jaguar", Data.image("poster-503"))), "tag_peliculas_fav");

        // The favorites screen is built only after the server account, the session and the local
        // movie list exist, since it shows what is stored when it is created.
        Favoritos favorites = Robolectric.buildActivity(Favoritos.class).setup().get();
        assertTrue(texts(favorites).containsAll(List.of("Ruta al Volcán", "Código Jaguar")));
        // The movies section is the second child of the cont container, and its rows are looked up
        // inside that section's layout_content.
        View movies = ((android.view.ViewGroup) favorites.findViewById(R.id.cont)).getChildAt(1)
                .findViewById(R.id.layout_content);
        rowOf(movies, "Código Jaguar").performClick();
        Intent detail = shadowOf(favorites).getNextStartedActivity();
        assertEquals(MovieDetailActivity.class.getName(), detail.getComponent().getClassName());
        // A movie row starts the detail screen with the id under "movieId".
        assertEquals("503", detail.getStringExtra("movieId"));

        rowOf(movies, "Ruta al Volcán").findViewById(R.id.ivDelete).performClick();
        confirmRemoval(favorites, "Ruta al Volcán");

        assertFalse(texts(favorites).contains("Ruta al Volcán"));
        // Only 503 is left in the local list kept under tag_peliculas_fav.
        assertEquals(1, ((Configuracion) RuntimeEnvironment.getApplication()).getListOfItems("tag_peliculas_fav").size());
        // The server update is awaited, so the test waits until the registered account's
        // favoriteMovies drops from two entries to one.
        TestServer.await(() -> account.optJSONArray("favoriteMovies").length() == 1);
        assertEquals("503", account.getJSONArray("favoriteMovies").getString(0));
    }

    @Test
    public void aDrawerRowRecycledForFavoritesOpensFavorites() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView drawer = home.findViewById(R.id.lviDrawer);
        // The view built for position 4 is passed back as the convertView of position 3, as a
        // ListView does when it recycles rows; the click must follow the new position, not the one
        // the view was first built for.
        View searchRow = drawer.getAdapter().getView(4, null, drawer);

        drawer.getAdapter().getView(3, searchRow, drawer).performClick();

        assertEquals(Favoritos.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theDrawerCountsTheListItIsUpdatedWith() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        CustomDrawerAdapter adapter = (CustomDrawerAdapter) ((ListView) home.findViewById(R.id.lviDrawer)).getAdapter();

        // One separator entry and one favorites entry, so the count must match the new list: two.
        adapter.updateList(List.of(new DrawerItem("", 0, true),
                new DrawerItem(home.getString(R.string.txt_drawer_favorites), R.drawable.ic_drawer_favorites)));

        assertEquals(2, adapter.getCount());
    }
}
