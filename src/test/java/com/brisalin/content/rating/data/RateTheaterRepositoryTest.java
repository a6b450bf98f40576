/*
 * Tests the in-memory rating repository, which supplies the theater rating criteria and sends a
 * user's ratings. Setup starts the server and signs in user u1 with token "tok-u1". The items
 * helper calls getRateTheaterItems and returns the first list handed to its callback, so it needs
 * that callback to run before the call returns. Sender records which screen actions the send path
 * triggers. The tests cover the local criteria, a user's own list taking precedence, caching of
 * the local read, a successful send stored in preferences, a refused token, an incomplete rating
 * and a posted action run by advancing the main looper.
 */
package com.brisalin.content.rating.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.brisalin.manager.PreferencesManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pe.jalvedex.movil.Configuracion;
import stubserver.TestServer;

@RunWith(RobolectricTestRunner.class)
public class RateTheaterRepositoryTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void signedIn() {
        TestServer.start();
        PreferencesManager.setIdUser("u1");
        PreferencesManager.setToken("tok-u1");
    }

    @Test
    public void localDataGivesTheFourCriteriaUnrated() {
        // A forced load with no own list yields the four criteria of the local data, each rated 0.
        ArrayList<RateTheater> items = items(repository(), true, null);

        assertEquals(4, items.size());
        assertEquals("Atención", items.get(0).getName());
        assertEquals("Confitería", items.get(3).getName());
        for (RateTheater item : items) {
            assertEquals(0.0, item.getRating(), 0);
        }
    }

    @Test
    public void theUsersOwnRatingsComeBeforeTheLocalData() {
        ArrayList<RateTheater> own = new ArrayList<>(Arrays.asList(new RateTheater("Atención", 4)));

        // A non-null own list is handed back as the same object, without reading the local data.
        assertSame(own, items(repository(), true, own));
    }

    @Test
    public void keptItemsAreReturnedWithoutReadingTheLocalDataAgain() {
        int[] reads = {0};
        // Wraps the real local data and counts reads; the second unforced call is answered from
        // the kept items.
        RateTheaterLocalData local = (code, callback) -> {
            reads[0]++;
            new RateTheaterLocalDataImpl().getRateTheaterItem(code, callback);
        };
        RateTheaterRepository repository = new InMemoryRateTheaterRepository(local, new RateTheaterServiceApiImpl());

        ArrayList<RateTheater> first = items(repository, false, null);
        assertSame(first, items(repository, false, null));
        assertEquals(1, reads[0]);
    }

    @Test
    public void sentRatingIsKeptForTheTheater() throws Exception {
        Sender sender = new Sender();
        RateTheaterRepository repository = repository();
        // The screen loads the criteria first, which also gives the repository its context.
        items(repository, true, null);

        // All four ratings are non-zero and their mean is (4 + 5 + 3 + 4) / 4 = 4.0, the average
        // passed as text.
        repository.setRatingUser(rated(4, 5, 3, 4), "101", "4.0", sender);
        TestServer.await(() -> sender.detail != null || sender.error != null);

        // A successful send shows both the progress circle and the check.
        assertTrue(sender.progress && sender.checked);
        // Ratings are stored as JSON keyed by theater id; "ratingTwo" holds the second criterion,
        // rated 5 here.
        JSONObject kept = new JSONObject(PreferencesManager.getUserRatings()).getJSONObject("101");
        assertEquals(5.0, kept.getDouble("ratingTwo"), 0);
    }

    @Test
    public void wrongTokenReachesTheError() throws Exception {
        // A token the server rejects: the send reports its error, shows the button again and
        // stores no ratings.
        PreferencesManager.setToken("caducado");
        Sender sender = new Sender();
        RateTheaterRepository repository = repository();
        items(repository, true, null);

        repository.setRatingUser(rated(2, 3, 3, 2), "102", "2.5", sender);
        TestServer.await(() -> sender.error != null);

        assertEquals("Problemas al enviar la informacion", sender.error);
        assertTrue(sender.buttonShown);
        assertNull(PreferencesManager.getUserRatings());
    }

    @Test
    public void incompleteRatingsAreNotSent() {
        Sender sender = new Sender();

        // One zero among the four ratings (mean 11 / 4 = 2.75) stops the send with a message
        // before any progress is shown.
        repository().setRatingUser(rated(4, 0, 3, 4), "101", "2.75", sender);

        assertEquals("Por favor completa todas las valoraciones", sender.message);
        assertFalse(sender.progress);
    }

    @Test
    public void postedActionRunsAfterItsDelay() {
        Sender sender = new Sender();

        repository().postAction(InMemoryRateTheaterRepository.RETURN_ACTION,
                InMemoryRateTheaterRepository.DURACION_RETURN, "{\"average\":4.0}", sender);
        // Nothing has run yet, so the action is posted rather than run inline.
        assertNull(sender.detail);
        // Advances the paused main looper by exactly the delay, which runs the posted action.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(InMemoryRateTheaterRepository.DURACION_RETURN));

        assertEquals("{\"average\":4.0}", sender.detail);
    }

    private static RateTheaterRepository repository() {
        return RateTheaterRepositories.getInMemoryRateInstance(new RateTheaterLocalDataImpl(), new RateTheaterServiceApiImpl());
    }

    /**
     * Pairs each rating with the criterion name in the order of the local data, so at most four
     * ratings can be given.
     */
    private static List<RateTheater> rated(double... ratings) {
        String[] names = {"Atención", "Limpieza", "Comodidad de la sala", "Confitería"};
        List<RateTheater> list = new ArrayList<>();
        for (int i = 0; i < ratings.length; i++) {
            list.add(new RateTheater(names[i], ratings[i]));
        }
        return list;
    }

    private ArrayList<RateTheater> items(RateTheaterRepository repository, boolean forceUpdate, ArrayList<RateTheater> own) {
        List<ArrayList<RateTheater>> loaded = new ArrayList<>();
        repository.getRateTheaterItems(forceUpdate, own, new RateTheaterRepository.LoadRateTheaterItemCallback() {
            @Override
            public void onRateTheaterItemLoaded(ArrayList<RateTheater> rateTheaterItems) {
                loaded.add(rateTheaterItems);
            }

            @Override
            public void onRateTheaterItemError(String error) {
            }

            @Override
            public Context getContext() {
                return context;
            }
        });
        // Fails if the callback ran later or took the error path, since the error path records
        // nothing.
        return loaded.get(0);
    }

    /** Records what the rating screen would be told to show. */
    private class Sender implements RateTheaterRepository.SendRatingUserCallback {
        boolean progress;
        boolean checked;
        boolean buttonShown;
        String detail;
        String message;
        String error;

        @Override
        public void showCheck() {
            checked = true;
        }

        @Override
        public void showTheaterDetail(String stringJsonRating) {
            detail = stringJsonRating;
        }

        @Override
        public void showCirleProgress() {
            progress = true;
        }

        @Override
        public void showMessage(String msj) {
            message = msj;
        }

        @Override
        public void showButton() {
            buttonShown = true;
        }

        @Override
        public void onRatingUserError(String msj) {
            error = msj;
        }

        @Override
        public HashMap<String, String> getHeaders() {
            return Configuracion.getHeaderBean(context).toHashMap();
        }

        @Override
        public Context getContext() {
            return context;
        }
    }
}
