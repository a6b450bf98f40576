/*
 * Tests the in-memory promotions repository against the test server. Setup stores the city, marks
 * the billboard fetched today in UTC, and saves one movie and one theater through the DAOs. The
 * repository joins that stored data with the fetched promotions into banners. load calls
 * getPromotions with a fixed code and the app's header bean, then waits until the Recorder holds
 * banners or an error. Other tests cover the kept list, refetching a billboard stored on an
 * earlier day, the freshness check's effect on the default time zone, and errors when a listener
 * gets null.
 */
package com.brisalin.content.promotions.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.brisalin.content.bean.PromoItem;
import com.brisalin.content.dao.BillboardDao;
import com.brisalin.content.dao.TheaterDao;
import com.brisalin.manager.PreferencesManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pe.jalvedex.movil.Configuracion;
import stubserver.TestServer;

@RunWith(RobolectricTestRunner.class)
public class PromotionsRepositoryTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * In Bogotá, with today's billboard and the theaters already stored, as the billboard and
     * theater screens leave them.
     */
    @Before
    public void inBogotaWithTodaysBillboard() throws Exception {
        TestServer.start();
        PreferencesManager.setData("codpais", "co");
        PreferencesManager.setData("current_ubigeo", "1");
        PreferencesManager.setData("city_id", "11");
        // Today's date in the stored format, so the repository starts with a billboard it
        // considers fresh, as the freshness test asserts first.
        PreferencesManager.setLastFetchBillboard(day(0));
        // Movie 504 stored here is what the movie banner's promo item resolves to by name.
        new BillboardDao().saveAll(context, new JSONObject(
                "{\"movies\":{\"504\":{\"id\":\"504\",\"name\":\"Pequeños Gigantes\"}}}"));
        // Theater 101 with currency COP; the currency's "$" ends up as the banner's
        // theaterCard.currencySymbol.
        new TheaterDao().saveAsJson(context, new JSONObject("{\"theatersOrder\":[\"101\"],"
                + "\"theaters\":{\"101\":{\"id\":\"101\",\"name\":\"Centro Andino\",\"currencyId\":\"COP\"}},"
                + "\"currencies\":{\"COP\":{\"symbol\":\"$\"}}}"));
    }

    @Test
    public void loadsTheAreaPromotionsAsBanners() {
        PromotionsRepository repository = PromotionsRepositories.getInMemoryRepoInstance(new PromotionsServiceApiImpl());

        List<PromotionBanner> banners = load(repository, true).banners;

        // Two banners in a fixed order: first the theater promotion, then the movie promotion.
        assertEquals(2, banners.size());
        PromotionBanner byTheater = banners.get(0);
        assertEquals("Martes 2x1", byTheater.movie.getName());
        // Only the path of the poster address is checked.
        assertTrue(byTheater.movie.getPosterImage().getUrl().endsWith("/img/promotion-p1.png"));
        PromoItem theaterItem = byTheater.promoItems.get(0);
        assertEquals("101", theaterItem.theaterCard.id);
        assertEquals("$", theaterItem.theaterCard.currencySymbol);
        // The promotion text comes through the theater's promo item as descLong, while the movie
        // banner below exposes descShort.
        assertEquals("Dos entradas por el precio de una todos los martes.", theaterItem.promos.get(0).descLong);

        PromotionBanner byMovie = banners.get(1);
        assertEquals("Combo familiar", byMovie.movie.getName());
        assertEquals("Todos", byMovie.movie.getRating());
        assertEquals("Pequeños Gigantes", byMovie.promoItems.get(0).movie.getName());
        assertEquals("Combo familiar", byMovie.promoItems.get(0).promos.get(0).descShort);
    }

    @Test
    public void unknownCityReachesTheError() {
        PreferencesManager.setData("city_id", "99");

        Recorder recorder = load(new InMemoryPromotionsRepository(new PromotionsServiceApiImpl()), true);

        assertNull(recorder.banners);
        assertEquals("Error - No existe la ciudad 99", recorder.error);
    }

    @Test
    public void keptListIsReturnedWithoutASecondRequest() {
        // A one-element array so the lambda can count requests.
        int[] calls = {0};
        PromotionsServiceApi api = (country, region, city, chain, callback) -> {
            calls[0]++;
            new PromotionsServiceApiImpl().getPromotions(country, region, city, chain, callback);
        };
        PromotionsRepository repository = new InMemoryPromotionsRepository(api);

        List<PromotionBanner> first = load(repository, false).banners;
        // assertSame: an unforced load returns the very list kept from the first load, not a copy,
        // and makes no request.
        assertSame(first, load(repository, false).banners);
        assertEquals(1, calls[0]);

        load(repository, true);
        assertEquals(2, calls[0]);
    }

    @Test
    public void aBillboardStoredOnAnEarlierDayIsFetchedAgainBeforeThePromotions() throws Exception {
        InMemoryPromotionsRepository repository = new InMemoryPromotionsRepository(new PromotionsServiceApiImpl());
        assertTrue(repository.isLastFetchEqualsToday());

        // Yesterday's date makes the billboard stale. The forced load then fetches it again before
        // the promotions, which leaves today's date stored.
        PreferencesManager.setLastFetchBillboard(day(-1));
        assertFalse(repository.isLastFetchEqualsToday());
        Recorder recorder = load(repository, true);
        assertNull(recorder.error);
        assertEquals(2, recorder.banners.size());
        assertTrue(repository.isLastFetchEqualsToday());
    }

    @Test
    public void theFreshnessCheckLeavesTheDeviceZone() {
        TimeZone zone = TimeZone.getDefault();
        // The default zone is saved and restored in finally; the assertion checks the freshness
        // check does not change it.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Bogota"));
        try {
            assertTrue(new InMemoryPromotionsRepository(new PromotionsServiceApiImpl()).isLastFetchEqualsToday());
            assertEquals("America/Bogota", TimeZone.getDefault().getID());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void missingBillboardOrTheatersReachTheError() {
        InMemoryPromotionsRepository repository = new InMemoryPromotionsRepository(new PromotionsServiceApiImpl());
        // The callback field is set directly, so the listeners can be driven with null without any
        // server call.
        repository.loadPromotionsCallback = new Recorder();
        repository.onGetBillboardListenerComplete(null);
        // A null billboard or theater result becomes a generic error message on the callback.
        assertTrue(((Recorder) repository.loadPromotionsCallback).error.startsWith("Ha ocurrido un error"));

        repository.loadPromotionsCallback = new Recorder();
        repository.onTheatersListenerComplete(null);
        assertTrue(((Recorder) repository.loadPromotionsCallback).error.startsWith("Ha ocurrido un error"));
    }

    /** A day from today as the billboard's fetch date is stored, "dd-MM-yyyy" in UTC. */
    private static String day(int offset) {
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // offset * 24 stays an int and is widened by 3600_000L, so offset -1 gives -86,400,000 ms,
        // one day back.
        return format.format(new Date(System.currentTimeMillis() + offset * 24 * 3600_000L));
    }

    private Recorder load(PromotionsRepository repository, boolean forceUpdate) {
        Recorder recorder = new Recorder();
        // Each load uses the same code and a header bean built from the app context.
        repository.getPromotions(forceUpdate, "30014", Configuracion.getHeaderBean(context), recorder);
        TestServer.await(() -> recorder.banners != null || recorder.error != null);
        return recorder;
    }

    /** Records what the repository answers, as the promotions screen would receive it. */
    private class Recorder implements PromotionsRepository.LoadPromotionsCallback {
        List<PromotionBanner> banners;
        String error;

        @Override
        public void onPromotionsLoaded(List<PromotionBanner> promotions) {
            banners = promotions;
        }

        @Override
        public void onPromotionsError(String message) {
            error = message;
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
