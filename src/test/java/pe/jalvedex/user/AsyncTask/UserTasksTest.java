/*
 * Runs the user async tasks and a plain PapayaService GET under Robolectric against the test
 * server and checks what they return. The task tests build a parameter map and a URL from a string
 * resource, block on the result and read its JSON; the cover test waits on the main looper for the
 * listener's error.
 */
package pe.jalvedex.user.AsyncTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brisalin.R;
import com.brisalin.user.UserController;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pe.jalvedex.common.data.service.PapayaService;

import stubserver.TestServer;

@RunWith(RobolectricTestRunner.class)
public class UserTasksTest {
    @Before
    public void setUp() {
        TestServer.start();
    }

    @Test
    public void favoriteMovieTaskGetsTheUpdatedFavorites() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", "tok-u1");
        params.put("id_movie", "503");
        params.put("country", "co");
        params.put("isActive", "1");
        String url = "https://rest.example/" + RuntimeEnvironment.getApplication().getString(R.string.url_pelicula_fav);

        // get waits at most ten seconds for the task's result, so a slower task fails the test
        // with a TimeoutException.
        String body = new PeliculaFavoritaAsyncTask(url, params).execute().get(10, TimeUnit.SECONDS);

        JSONArray favorites = new JSONObject(body).getJSONArray("favoriteMovies");
        // The quotes make the check exact: an element "1503" contains 503" but not "503", and a
        // bare number 503 has no quotes, so only the id sent as a string passes.
        assertTrue(favorites.toString().contains("\"503\""));
    }

    @Test
    public void pushStatusTaskTurnsOffOneKind() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", "tok-u1");
        params.put("push_id", "device-1");
        params.put("country", "co");
        params.put("isActive", "0");
        String url = "https://rest.tickets-api.example/" + RuntimeEnvironment.getApplication().getString(R.string.url_push_personal);

        String body = new ATaskEnviarPushStatus(url, params).execute().get(10, TimeUnit.SECONDS);

        assertFalse(new JSONObject(body).getJSONObject("push").getBoolean("personal"));
    }

    @Test
    public void coverOfAnUnknownProfileIsAnError() {
        AtomicBoolean failed = new AtomicBoolean();
        new CoverPhotoAsyncTask("fb-9999", "app-id", "app-secret", new UserController.CoverPhotoListener() {
            public void onCoverPhotoComplete(String localPath) {}
            public void onCoverPhotoError(String message) { failed.set(true); }
        }).execute();

        // Runs the main looper until the error callback sets the flag, which delivers listener
        // calls posted there; no error within ten seconds fails the test.
        TestServer.await(failed::get);
    }

    @Test
    public void aGetGivesEveryLineOfTheBody() {
        String terms = PapayaService.getInstance().getDataGET("https://rest.ticketing.example/pay/v1/legal/terms.txt");

        // The blank line inside the expected text checks that the body's line breaks are kept; the
        // Java + only splits the literal and adds no break.
        assertEquals("Términos y condiciones\n\nLas entradas compradas no tienen cambio ni devolución."
                + " Presenta tu código en la entrada de la sala.", terms);
    }
}
