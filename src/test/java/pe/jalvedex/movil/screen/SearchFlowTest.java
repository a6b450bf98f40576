/*
 * Covers the search screen: typing a query into the action bar field, waiting for server results
 * in the grid, opening a result, and the history of opened movies kept in the application under
 * SearchActivity.TAG_BUSQUEDAS. The history is read straight from the application after each
 * action. Its order shows that an opened entry moves to the front. Deleting one entry, and
 * clearing all after a confirmation, are checked both on the stored list and on the screen.
 */
package pe.jalvedex.movil.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brisalin.R;
import com.brisalin.content.activity.MovieDetailActivity;
import com.brisalin.manager.PreferencesManager;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import pe.jalvedex.movil.Configuracion;
import pe.jalvedex.movil.model.entities.SearchResultBean;
import pe.jalvedex.movil.screen.adapter.SearchAdapter;
import stubserver.Data;
import stubserver.Screens;
import stubserver.TestServer;

/**
 * Search: movies found on the server, the history of opened results and deleting from it.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchFlowTest {

    @Before
    public void setUp() {
        TestServer.start();
        PreferencesManager.setCurrentCountry("co");
        PreferencesManager.setCity("11", "Bogotá");
    }

    private static Configuracion config() {
        // The application object also holds the stored item lists, such as the search history.
        return (Configuracion) RuntimeEnvironment.getApplication();
    }

    private static SearchActivity open() {
        return Robolectric.buildActivity(SearchActivity.class).setup().get();
    }

    /** Types the query one letter at a time into an emptied field, as a user does. */
    private static void type(SearchActivity search, String query) {
        // The search field lives in the custom view of the action bar, not in the activity layout.
        EditText field = search.getSupportActionBar().getCustomView().findViewById(R.id.etSearch);
        // Clearing first keeps an earlier query from being prefixed. Appending one letter at a
        // time fires a text change for each letter, as typing does.
        field.setText("");
        for (char letter : query.toCharArray()) {
            field.append(String.valueOf(letter));
        }
    }

    private static String message(SearchActivity search) {
        TextView message = search.findViewById(R.id.msgFace);
        // Returns null while the message is hidden, so callers can wait for it to appear.
        return message.getVisibility() == View.VISIBLE ? message.getText().toString() : null;
    }

    private static List<String> history() {
        // Only the ids are compared, in stored order.
        return config().getListOfItems(SearchActivity.TAG_BUSQUEDAS).stream().map(bean -> bean.id)
                .collect(Collectors.toList());
    }

    private static void assertOpensMovie(SearchActivity search, String movieId) {
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(MovieDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(movieId, detail.getStringExtra("movieId"));
    }

    @Test
    public void aSearchFindsTheMovieAndItsResultOpensIt() {
        SearchActivity search = open();

        type(search, "volc");
        GridView results = search.findViewById(R.id.MyGrid);
        // The grid is filled from the server, and the wait requires it to be visible and to hold
        // exactly one result for "volc".
        TestServer.await(() -> results.getVisibility() == View.VISIBLE && results.getChildCount() == 1);
        assertEquals(List.of("Ruta al Volcán"), Screens.texts(results));
        ImageView poster = results.getChildAt(0).findViewById(R.id.image);
        // The poster is clicked only once its image has loaded.
        TestServer.await(() -> poster.getDrawable() != null);
        poster.performClick();

        assertOpensMovie(search, "502");
        // Opening a result adds it to the history.
        assertEquals(List.of("502"), history());
    }

    @Test
    public void shortOrUnmatchedQueriesFindNothing() {
        SearchActivity search = open();

        type(search, "vo");
        // Waits a full second, giving a search for the two-letter query time to happen; the grid
        // must still be hidden afterwards.
        long end = System.currentTimeMillis() + 1000;
        TestServer.await(() -> System.currentTimeMillis() > end);
        assertEquals(View.GONE, search.findViewById(R.id.MyGrid).getVisibility());

        type(search, "zzz");
        TestServer.await(() -> message(search) != null && message(search).contains("zzz"));
        // The no_resultados_ string has its "#" replaced with the query, giving a message that
        // names "zzz".
        assertEquals(search.getString(R.string.no_resultados_).replace("#", "zzz"), message(search));
        assertEquals(View.GONE, search.findViewById(R.id.MyGrid).getVisibility());
    }

    @Test
    public void theHistoryReopensMoviesAndIsDeleted() throws Exception {
        // Three entries are stored before the screen opens, in the order they must be listed.
        config().setListOfItems(List.of(
                new SearchResultBean("502", "Ruta al Volcán", Data.image("poster-502")),
                new SearchResultBean("503", "Código Jaguar", Data.image("poster-503")),
                new SearchResultBean("601", "La Isla de Cristal", Data.image("poster-601"))),
                SearchActivity.TAG_BUSQUEDAS);
        SearchActivity search = open();
        ListView entries = search.findViewById(R.id.lvBusquedas);
        TestServer.await(() -> entries.getChildCount() == 3);
        assertEquals(List.of("Ruta al Volcán", "Código Jaguar", "La Isla de Cristal"), Screens.texts(entries));

        // Opening the second entry, 503, moves it to the front, so 502, 503, 601 becomes 503, 502,
        // 601.
        entries.performItemClick(entries.getChildAt(1), 1, 0);
        assertOpensMovie(search, "503");
        assertEquals(List.of("503", "502", "601"), history());

        // The delete icon of the third row removes 601 without asking first.
        entries.getChildAt(2).findViewById(R.id.ivDelete).performClick();
        assertEquals(List.of("503", "502"), history());

        search.findViewById(R.id.btnLimpiarHistorial).performClick();
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(search.getString(R.string.deleteAllHistorial), shadowOf(question).getMessage().toString());
        // Clearing all asks first; after confirming, the history is empty, the starting message is
        // shown and the list is hidden.
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(), history());
        assertEquals(search.getString(R.string.msg_search_init), message(search));
        assertEquals(View.GONE, entries.getVisibility());
    }

    @Test
    public void resultsPassedBackAfterAChangeStayListed() throws Exception {
        SearchActivity search = open();
        type(search, "volc");
        GridView results = search.findViewById(R.id.MyGrid);
        TestServer.await(() -> results.getChildCount() == 1);
        SearchAdapter adapter = (SearchAdapter) results.getAdapter();
        // Takes the adapter's own list, adds a second result and hands the same list back; the
        // adapter must still count both entries, two.
        List<SearchResultBean> shown = adapter.listaCartelera;

        shown.add(new SearchResultBean("503", "Código Jaguar", Data.image("poster-503")));
        adapter.updateList(shown);

        assertEquals(2, adapter.getCount());
    }
}
