/*
 * Tests the in-memory go-now repository against the test server for the city set up in
 * preferences. Each test builds a repository over the real service implementation, or over a
 * wrapper that counts requests, and loads through the load helper. It then checks the times,
 * error, sort order or filter results handed to a Recorder. The setup starts the server and stores
 * country, region and city, and the unknown-city test shows the city id reaches the request. State
 * kept by one repository instance carries across load calls on it: the kept list, sort type and
 * filters. Several tests rely on that.
 */
package com.brisalin.content.gonow.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;

import com.brisalin.manager.PreferencesManager;

import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pe.jalvedex.movil.Configuracion;
import stubserver.TestServer;

@RunWith(RobolectricTestRunner.class)
public class GoNowRepositoryTest {
    /**
     * Robolectric's application, handed back through Recorder.getContext and used to build the
     * request headers.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void inBogota() {
        // The server must be running before any repository call, because load blocks until a
        // server answer reaches the callback.
        TestServer.start();
        PreferencesManager.setData("codpais", "co");
        PreferencesManager.setData("current_ubigeo", "1");
        PreferencesManager.setData("city_id", "11");
    }

    @Test
    public void loadsTheCityShowtimesOfTheNextDay() {
        GoNowRepository repository = GoNowRepositories.getInMemoryRepoInstance(new GoNowServiceApiImpl());

        // A forced load with a null location, so Recorder.getCurrentLocation gives the repository
        // no position.
        List<GoNowMovieTime> times = load(repository, true, null).times;

        // Bogotá's two theaters show 11 times a day, each once in the coming 24 hours.
        assertEquals(11, times.size());
        for (GoNowMovieTime time : times) {
            assertTrue(time.getTheater().getId().equals("101") || time.getTheater().getId().equals("102"));
            assertTrue(time.isSellingEnabled());
            // A positive startsIn shows that every returned time still lies ahead.
            assertTrue(time.getStartsIn() > 0);
            assertTrue(time.getMovie().getName().length() > 0);
        }
    }

    @Test
    public void refreshLeavesTheDeviceZone() {
        // The device zone is saved and restored in finally so the changed default cannot leak into
        // later tests; the assertion checks the load itself leaves the default as it found it.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/Bogota"));
        try {
            assertEquals(11, load(new InMemoryGoNowRepository(new GoNowServiceApiImpl()), true, null).times.size());
            assertEquals("America/Bogota", TimeZone.getDefault().getID());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void unknownCityReachesTheError() {
        // Overrides the city stored in setup; the server's error text reaches
        // onGoNowMovieTimesError unchanged while times stays null.
        PreferencesManager.setData("city_id", "99");

        Recorder recorder = load(new InMemoryGoNowRepository(new GoNowServiceApiImpl()), true, null);

        assertNull(recorder.times);
        assertEquals("Error - No existe la ciudad 99", recorder.error);
    }

    @Test
    public void keptListIsReturnedWithoutASecondRequest() {
        // A one-element array so the lambda, which may only capture effectively final locals, can
        // still count calls.
        int[] calls = {0};
        // Forwards every call to the real implementation and counts it, so the assertions can tell
        // cached answers from new requests.
        GoNowServiceApi api = (country, region, city, chain, callback) -> {
            calls[0]++;
            new GoNowServiceApiImpl().getGoNowMovieTimes(country, region, city, chain, callback);
        };
        GoNowRepository repository = new InMemoryGoNowRepository(api);

        // The first unforced load on an empty repository still makes one request; the second is
        // answered from the kept list, so calls stays at 1 until the forced load makes it 2.
        List<GoNowMovieTime> first = load(repository, false, null).times;
        List<GoNowMovieTime> second = load(repository, false, null).times;
        assertEquals(1, calls[0]);
        assertEquals(first.size(), second.size());
        // Only the content is compared here, not the identity of the list.
        assertTrue(second.containsAll(first));

        load(repository, true, null);
        assertEquals(2, calls[0]);
    }

    @Test
    public void withALocationSortsByDistanceThenByTime() {
        GoNowRepository repository = new InMemoryGoNowRepository(new GoNowServiceApiImpl());

        // A location with both coordinates non-zero makes the repository choose distance sorting,
        // as the next assertion confirms.
        List<GoNowMovieTime> times = load(repository, true, at(4.6001, -74.1302)).times;

        assertEquals(GoNowRepository.SORT_BY_DISTANCE, repository.getSortType());
        assertEquals("102", times.get(0).getTheater().getId());
        // Distances never decrease along the list, and where two neighbours share a theater their
        // start times never decrease either, so time breaks ties within a theater.
        for (int i = 1; i < times.size(); i++) {
            assertTrue(times.get(i - 1).getDistance() <= times.get(i).getDistance());
            if (times.get(i - 1).getTheater().getId().equals(times.get(i).getTheater().getId())) {
                assertTrue(times.get(i - 1).getStartsIn() <= times.get(i).getStartsIn());
            }
        }
    }

    @Test
    public void sortByTimeGivesTheSoonestFirst() {
        GoNowRepository repository = new InMemoryGoNowRepository(new GoNowServiceApiImpl());
        // The first load sets distance sorting; switching to time sorting and loading unforced
        // re-sorts the kept list without a new request.
        load(repository, true, at(4.6001, -74.1302));

        repository.setSortType(GoNowRepository.SORT_BY_TIME);
        List<GoNowMovieTime> times = load(repository, false, at(4.6001, -74.1302)).times;

        assertEquals(11, times.size());
        for (int i = 1; i < times.size(); i++) {
            assertTrue(times.get(i - 1).getStartsIn() <= times.get(i).getStartsIn());
        }
    }

    @Test
    public void genreFilterKeepsTheMoviesOfTheChosenGenre() {
        GoNowRepository repository = new InMemoryGoNowRepository(new GoNowServiceApiImpl());
        load(repository, true, null);

        // Filters can be built only after times were loaded; the genre map is keyed by the genre
        // id ("animacion"), with the display name as value.
        assertTrue(repository.buildDatForFilters());
        assertEquals("Animación", repository.getFilter().getHashGenres().get("animacion").getName());
        repository.setGenre(new TagParcelable("animacion", "Animación", true));
        List<GoNowMovieTime> times = load(repository, false, null).times;

        // Only "Pequeños Gigantes" is animated; Plaza Sur shows it twice a day.
        assertEquals(2, times.size());
        for (GoNowMovieTime time : times) {
            assertEquals("504", time.getMovie().getId());
        }
    }

    @Test
    public void audienceFilterKeepsTheChosenRatingUntilCleared() {
        GoNowRepository repository = new InMemoryGoNowRepository(new GoNowServiceApiImpl());
        load(repository, true, null);

        repository.buildDatForFilters();
        assertEquals("+7", repository.getFilter().getHashAudiences().get("7").getName());
        repository.setAudience(new TagParcelable("7", "+7", true));
        List<GoNowMovieTime> times = load(repository, false, null).times;

        // Three of the eleven times have a movie rated "7".
        assertEquals(3, times.size());
        for (GoNowMovieTime time : times) {
            assertEquals("7", time.getMovie().getMotionPictureRating().getId());
        }

        // Clearing unmarks the audience entry, and the next unforced load returns all 11 times
        // again, so filters are applied on each load over the kept list.
        repository.clearFilters();
        assertFalse(repository.getFilter().getHashAudiences().get("7").isFavorite());
        assertEquals(11, load(repository, false, null).times.size());
    }

    @Test
    public void hasLocationNeedsBothCoordinates() {
        GoNowRepository repository = new InMemoryGoNowRepository(new GoNowServiceApiImpl());

        // A zero latitude counts as no location, as does a null Location.
        assertTrue(repository.hasLocation(at(4.6001, -74.1302)));
        assertFalse(repository.hasLocation(at(0, -74.1302)));
        assertFalse(repository.hasLocation(null));
    }

    private static Location at(double latitude, double longitude) {
        Location location = new Location("test");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    /**
     * A fresh Recorder per call keeps the answers of separate loads apart; await returns once
     * either field is set.
     */
    private Recorder load(GoNowRepository repository, boolean forceUpdate, Location location) {
        Recorder recorder = new Recorder(location);
        repository.getGoNowMovieTimes(forceUpdate, recorder);
        TestServer.await(() -> recorder.times != null || recorder.error != null);
        return recorder;
    }

    /** Records what the repository answers, as the go-now screen would receive it. */
    private class Recorder implements GoNowRepository.LoadGoNowMovieTimesCallback {
        final Location location;
        List<GoNowMovieTime> times;
        String error;

        Recorder(Location location) {
            this.location = location;
        }

        @Override
        public void onGoNowMovieTimesLoaded(List<GoNowMovieTime> timesLoaded) {
            times = timesLoaded;
        }

        @Override
        public void onGoNowMovieTimesError(String description) {
            error = description;
        }

        @Override
        public Context getContext() {
            return context;
        }

        @Override
        public HashMap<String, String> getHeaders() {
            return Configuracion.getHeaderBean(context).toHashMap();
        }

        @Override
        public Location getCurrentLocation() {
            // The repository reads the position from the callback, so each load can pass its own
            // or null.
            return location;
        }
    }
}
