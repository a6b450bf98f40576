/*
 * Sends each ContentController request to TestServer and checks both what reaches the listener and
 * what the DAOs or PreferencesManager keep afterwards. Every request takes the application context
 * and a HeaderBean built once per test in setUp, and it reports through a listener interface that
 * Answer adapts; await blocks for the success value and awaitError blocks for the PapayaError. The
 * failure tests use ids the server does not know and expect code 404. Helpers at the end turn
 * results into lists of ids or times, and they compute dates in one fixed zone so that assertions
 * line up with the returned data.
 */
package com.brisalin.content.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.brisalin.content.bean.ComingSoon;
import com.brisalin.content.bean.InfoMovieBean;
import com.brisalin.content.bean.Movie;
import com.brisalin.content.bean.News;
import com.brisalin.content.bean.NewsCard;
import com.brisalin.content.bean.Person;
import com.brisalin.content.bean.Theater;
import com.brisalin.content.bean.TheaterCard;
import com.brisalin.content.bean.TheaterChainCard;
import com.brisalin.content.bean.TheaterChildChainCard;
import com.brisalin.content.dao.BillboardDao;
import com.brisalin.content.dao.CityDao;
import com.brisalin.content.dao.ComingSoonDao;
import com.brisalin.content.dao.TheaterDao;
import com.brisalin.manager.PreferencesManager;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pe.jalvedex.bean.HeaderBean;
import pe.jalvedex.common.data.service.error.PapayaError;
import pe.jalvedex.movil.Configuracion;
import stubserver.Answer;
import stubserver.TestServer;

/**
 * ContentController against the stand-in server, each call made the way the app's code makes it.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentControllerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A single shared controller instance is used by every test; only the arguments of each call
     * differ.
     */
    private final ContentController controller = ContentController.getInstance();
    private HeaderBean headers;

    @Before
    public void setUp() {
        TestServer.start();
        // Rebuilt for each test after the server starts, then passed unchanged to every controller
        // call below.
        headers = Configuracion.getHeaderBean(context);
    }

    @Test
    public void firstTimeStoresPlacesAndTheClosestCity() {
        Answer<List<Theater>> answer = new Answer<>();
        // With coordinates and region 2, the reply lists theaters in the server's order, 202 then
        // 201, and the call also has side effects in storage.
        controller.getTheatersByLocation(context, headers, 6.34, -75.56, "2", answer.listener(ContentController.TheatersByLocationListener.class));

        assertEquals(Arrays.asList("202", "201"), theaterIds(answer.await()));
        // The side effects checked here: location_id becomes city 21, that city is stored under
        // region 2, and both theaters land in TheaterDao.
        assertEquals("21", PreferencesManager.getData("location_id"));
        assertEquals("2", new CityDao().getCity(context, "21").getRegionId());
        assertEquals(2, TheaterDao.getInstance().getAll(context).size());
    }

    @Test
    public void firstTimeInAnUnknownRegionFails() {
        Answer<List<Theater>> answer = new Answer<>();
        // This overload takes no coordinates, only the region, and region 99 is unknown to the
        // server.
        controller.getTheatersByLocation(context, headers, "99", answer.listener(ContentController.TheatersByLocationListener.class));

        assertEquals(404, answer.awaitError().getErrorCode());
    }

    @Test
    public void theatersOfARegionAreStored() throws Exception {
        Answer<JSONObject> answer = new Answer<>();
        // As the promotions repository asks: region, no city, no cache.
        controller.getTheaters(context, headers, "1", null, false, answer.listener(ContentController.TheatersListener.class));

        // theatersOrder keeps the server's order, compared as the JSON array's text.
        assertEquals("[\"101\",\"102\"]", answer.await().getJSONArray("theatersOrder").toString());
        // A new TheaterDao reads what the controller saved, so stored data does not belong to one
        // instance; the currency symbol shows that currencies are kept as well.
        JSONObject stored = new TheaterDao().getJSONTheaters(context);
        assertEquals("$", stored.getJSONObject("currencies").getJSONObject("COP").getString("symbol"));
    }

    @Test
    public void theatersOfAChainInACityBecomeChainCards() {
        Answer<List<TheaterChainCard>> answer = new Answer<>();
        // As the theaters tab asks: region, city, the app's chain.
        controller.getTheatersByChain(context, headers, "2", "21", "30014", true, answer.listener(ContentController.TheatersByChainListener.class));

        List<TheaterChainCard> cards = answer.await();
        // Both theaters of city 21 fold into one chain card, with children kept in order 201, 202,
        // and the card also gets a map locator image.
        assertEquals(1, cards.size());
        assertEquals(Arrays.asList("201", "202"), childIds(cards.get(0)));
        assertNotNull(cards.get(0).getMapLocatorImage());
    }

    @Test
    public void theatersOfACityAreStored() throws Exception {
        Answer<JSONObject> answer = new Answer<>();
        // Here no region is given, only city 11; getAllByCity then reads back both stored theaters
        // for that city.
        controller.getTheatersByCity(context, headers, null, "11", true, answer.listener(ContentController.TheatersByCityListener.class));

        assertEquals("[\"101\",\"102\"]", answer.await().getJSONArray("theatersOrder").toString());
        assertEquals(2, new TheaterDao().getAllByCity(context, "11").size());
    }

    @Test
    public void theatersForTheMapComeWithTheirChain() {
        Answer<List<TheaterChainCard>> answer = new Answer<>();
        // As the map asks: the region in the first place, the app's chain in the second.
        controller.getTheatersByRegion(context, headers, "2", "30014", answer.listener(ContentController.TheatersByRegionListener.class));

        TheaterChildChainCard first = answer.await().get(0).getTheaterChildChainCards().get(0);
        assertEquals("201", first.getId());
        // Compared within 1e-6 because coordinates are doubles.
        assertEquals(6.2089, first.getLatitude(), 1e-6);
    }

    @Test
    public void billboardHasTheMoviesShownInTheCity() {
        Answer<JSONObject> answer = new Answer<>();
        // As the billboard tab asks: chain, region, city.
        controller.getBillboard(context, headers, "30014", "2", "21", false, true, answer.listener(ContentController.GetBillboardListener.class));

        // The raw reply is parsed through BillboardDao to check the movie order 502 to 505, and
        // that the first movie carries a status and a poster URL.
        List<Movie> movies = new BillboardDao().parseBillboard(answer.await()).getMovies();
        assertEquals(Arrays.asList("502", "503", "504", "505"), movieIds(movies));
        assertNotNull(movies.get(0).getStatus());
        assertNotNull(movies.get(0).getPosterImage().getUrl());
    }

    @Test
    public void billboardFetchDateIsTheUTCDayInAnySpanishDeviceZone() {
        // The device zone and locale are saved here, then set to a Spanish locale in a zone behind
        // UTC, so any use of them when the fetch date is formatted would show up.
        TimeZone zone = TimeZone.getDefault();
        Locale locale = Locale.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/Bogota"));
        Locale.setDefault(new Locale("es", "CO"));
        try {
            // Cleared so that the date read back afterwards can only be one written by this call.
            PreferencesManager.setLastFetchBillboard(null);
            Answer<JSONObject> answer = new Answer<>();
            controller.getBillboard(context, headers, "30014", "2", "21", false, true, answer.listener(ContentController.GetBillboardListener.class));
            answer.await();

            // The expected value is today in UTC as dd-MM-yyyy with US digits; for example a fetch
            // at 21:00 on the 5th in Bogota, which is 02:00 UTC, is stored as the 6th.
            SimpleDateFormat utcDay = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
            utcDay.setTimeZone(TimeZone.getTimeZone("UTC"));
            assertEquals(utcDay.format(new java.util.Date()), PreferencesManager.getLastFetchBillboard());
            // The controller must also leave the process's default zone as it found it.
            assertEquals("America/Bogota", TimeZone.getDefault().getID());
        } finally {
            TimeZone.setDefault(zone);
            Locale.setDefault(locale);
        }
    }

    @Test
    public void billboardOfAnUnknownCityFails() {
        Answer<JSONObject> answer = new Answer<>();
        controller.getBillboard(context, headers, "30014", "2", "99", false, false, answer.listener(ContentController.GetBillboardListener.class));

        PapayaError error = answer.awaitError();
        assertEquals(404, error.getErrorCode());
        // Besides the code, the error message must name the unknown city id.
        assertTrue(error.getMessage().contains("99"));
    }

    @Test
    public void comingSoonIsParsedAndStored() {
        Answer<ComingSoon> answer = new Answer<>();
        // As the coming soon tab asks: country, city, the app's chain.
        controller.getComingSoon(context, headers, "CO", "11", "30014", answer.listener(ContentController.GetComingSoonListener.class));

        ComingSoon comingSoon = answer.await();
        // sortMovies runs before the list is read, so the asserted order 601, 602, 603 is the
        // sorted one.
        comingSoon.sortMovies();
        assertEquals(Arrays.asList("601", "602", "603"), movieIds(comingSoon.getMoviesList()));
        assertEquals("DAY", comingSoon.getMoviesList().get(0).getFromDateUpTo());
        assertNotNull(new ComingSoonDao().getJSONComingSoon(context));
    }

    @Test
    public void theaterDetailHasAddressPricesAndFeatures() throws Exception {
        Answer<JSONObject> answer = new Answer<>();
        // As the theater screen asks: the theater, then the app's chain.
        controller.getMovieTheater(context, headers, "101", "30014", answer.listener(ContentController.GetMovieTheaterListener.class));

        JSONObject theater = answer.await();
        assertEquals("Carrera 11 # 82-71", theater.getString("address"));
        // pricesHtml holds JSON null, which org.json's getString returns as the text "null".
        assertEquals("null", theater.getString("pricesHtml"));
        assertTrue(theater.getString("pricesText").startsWith("General"));
        assertEquals(3, theater.getJSONArray("features").length());
    }

    @Test
    public void unknownTheaterForAUserFails() {
        Answer<JSONObject> answer = new Answer<>();
        controller.getMovieTheaterForUser(context, headers, "u1", "999", answer.listener(ContentController.GetMovieTheaterListener.class));

        assertEquals(404, answer.awaitError().getErrorCode());
    }

    @Test
    public void showtimesOfATheaterStartOnTheFirstDay() throws Exception {
        Answer<JSONObject> answer = new Answer<>();
        // As the theater's showtimes tab asks: theater, no city, the stored location, no date, chain.
        controller.getMovieTimes(context, headers, "101", null, "11", null, "30014", answer.listener(ContentController.GetMovieTimesListener.class));

        JSONObject data = answer.await();
        // With no date given, the reply's date is today in the data's zone, and the list of dates
        // starts with it.
        assertEquals(day(0), data.getString("date"));
        assertEquals(day(0), data.getJSONArray("dates").getString(0));
        assertEquals("[\"501\",\"502\",\"503\"]", data.getJSONArray("moviesOrder").toString());
        JSONArray times = data.getJSONArray("times");
        // Seven showtimes across the three movies, each tagged with its theater's id.
        assertEquals(7, times.length());
        assertEquals("101", times.getJSONObject(0).getString("movieTheaterId"));
    }

    @Test
    public void showtimesOfAMovieOnADayBecomeTheaterCards() throws Exception {
        Answer<JSONObject> answer = new Answer<>();
        // As the movie's showtimes tab asks: no theater, movie, region, city, date, chain.
        controller.getMovieTimes(context, headers, null, "504", "1", "11", day(1), "30014", answer.listener(ContentController.GetMovieTimesListener.class));

        JSONObject data = answer.await();
        // getTheatersCards groups the day's showtimes by theater and formats them with hh:mm a;
        // for movie 504 on day(1) only theater 102 comes back.
        List<TheaterCard> cards = TheaterDao.getTheatersCards(context, data, null, null, day(1), "hh:mm a", false);
        assertEquals(1, cards.size());
        assertEquals("102", cards.get(0).id);
        assertEquals("$", cards.get(0).currencySymbol);
        // The times are grouped under the 2D Doblada format in 12-hour form, so a 13:30 showing
        // reads 01:30 PM.
        assertEquals(Arrays.asList("01:30 PM", "04:10 PM"), times(cards.get(0).movieTimeList.get("2D Doblada")));
        assertTrue(cards.get(0).movieTimeList.get("2D Doblada").get(0).isActive);
    }

    @Test
    public void movieDetailSplitsDirectorsAndActors() throws Exception {
        Answer<Movie> answer = new Answer<>();
        // As the movie screen asks: movie, country, stored location, chain.
        controller.getMovieDetail(context, headers, "501", "CO", "11", "30014", answer.listener(ContentController.MovieDetailListener.class));

        Movie movie = answer.await();
        InfoMovieBean info = new InfoMovieBean();
        // setData turns the movie into display fields: genres joined with commas and ending with a
        // period, and people split into directors and actors by role.
        info.setData(context, movie);
        assertEquals("The Last Lighthouse", info.originalName);
        assertEquals("Drama, Misterio.", info.genre);
        assertEquals("+12", info.rating);
        assertEquals(1, info.directors.size());
        assertEquals(2, info.actors.size());
    }

    @Test
    public void aPersonWithoutAHeadShotIsStillListed() {
        // Built straight from JSON with no request: the one person has a role and a name but no
        // image field, and must still be listed as an actor.
        Movie movie = new Gson().fromJson("{\"id\":\"509\",\"people\":[{\"role\":\"Actor\",\"name\":\"Sin Foto\"}]}", Movie.class);
        InfoMovieBean info = new InfoMovieBean();
        info.setData(context, movie);

        assertEquals("Sin Foto", info.actors.get(0).getName());
    }

    @Test
    public void unknownMovieDetailFails() throws Exception {
        Answer<Movie> answer = new Answer<>();
        controller.getMovieDetail(context, headers, "999", "CO", "11", "30014", answer.listener(ContentController.MovieDetailListener.class));

        PapayaError error = answer.awaitError();
        assertEquals(404, error.getErrorCode());
        // Besides the 404 code, the error carries the name NotFound.
        assertEquals("NotFound", error.getName());
    }

    @Test
    public void personComesWithTheirMovies() {
        Answer<Person> answer = new Answer<>();
        // As the person screen asks: person, current country.
        controller.getPerson(context, headers, "902", "CO", answer.listener(ContentController.GetPersonListener.class));

        Person person = answer.await();
        assertEquals("1985-09-30", person.getBirthDate());
        assertTrue(person.getBiographyHtml().startsWith("<p>"));
        // The person's movies keep the reply's order: 501, 503, 603.
        assertEquals(Arrays.asList("501", "503", "603"), movieIds(person.getMovies()));
    }

    @Test
    public void newsAreNewestFirst() throws Exception {
        Answer<News> answer = new Answer<>();
        controller.getNewsStories(context, headers, null, answer.listener(ContentController.NewsStoriesListener.class));

        News news = answer.await();
        // sortNews runs before reading, so the first card is the newest, and its main-article flag
        // is compared as the string "true".
        news.sortNews();
        NewsCard first = news.getNewsList().get(0);
        assertEquals(Arrays.asList("n1", "n2"), news.getOrder());
        assertEquals("true", first.getIsMainArticle());
        assertNotNull(first.getMainImage().getUrl());
    }

    @Test
    public void ratingIsSetAndReadBack() throws Exception {
        Answer<JSONObject> set = new Answer<>();
        // The rating written by this call must come back from the read below for the same user and
        // movie, with the comment unchanged.
        controller.setMovieRating(context, headers, "u1", "502", "LIKE", "Divertida", set.listener(ContentController.SetMovieRatingListener.class));
        assertEquals("LIKE", set.await().getString("rating"));

        Answer<JSONObject> got = new Answer<>();
        controller.getMovieRating(context, headers, "u1", "502", null, got.listener(ContentController.GetMovieRatingListener.class));
        JSONObject rating = got.await().getJSONArray("ratings").getJSONObject(0);
        assertEquals("502", rating.getString("movieId"));
        assertEquals("Divertida", rating.getString("comment"));
    }

    @Test
    public void ratingCommentKeepsSpacesAndAmpersands() throws Exception {
        Answer<JSONObject> set = new Answer<>();
        // Spaces and & must survive the request's encoding, so the comment comes back exactly as
        // sent.
        controller.setMovieRating(context, headers, "u1", "505", "LIKE", "Buena & corta", set.listener(ContentController.SetMovieRatingListener.class));

        assertEquals("Buena & corta", set.await().getString("comment"));
    }

    @Test
    public void ratingsOfAnUnknownUserFail() {
        Answer<JSONObject> answer = new Answer<>();
        // An unknown user with no movie filter must fail rather than return an empty list.
        controller.getMovieRating(context, headers, "nadie", null, null, answer.listener(ContentController.GetMovieRatingListener.class));

        assertEquals(404, answer.awaitError().getErrorCode());
    }

    // ---- small helpers ----

    /** A day from today in the data's time zone, as yyyy-MM-dd. */
    private static String day(int fromToday) {
        // The calendar and the formatter use the same zone, so day(0) gives the local date even
        // near midnight; for example 23:00 on the 5th in Bogota stays the 5th, although it is
        // already the 6th in UTC.
        TimeZone zone = TimeZone.getTimeZone("America/Bogota");
        Calendar calendar = Calendar.getInstance(zone);
        calendar.add(Calendar.DAY_OF_MONTH, fromToday);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(zone);
        return format.format(calendar.getTime());
    }

    /**
     * Ids are collected in list order, so the assertions compare order as well as content.
     */
    private static List<String> theaterIds(List<Theater> theaters) {
        List<String> ids = new ArrayList<>();
        for (Theater theater : theaters) {
            ids.add(theater.getId());
        }
        return ids;
    }

    private static List<String> childIds(TheaterChainCard chain) {
        List<String> ids = new ArrayList<>();
        for (TheaterChildChainCard theater : chain.getTheaterChildChainCards()) {
            ids.add(theater.getId());
        }
        return ids;
    }

    private static List<String> movieIds(List<Movie> movies) {
        List<String> ids = new ArrayList<>();
        for (Movie movie : movies) {
            ids.add(movie.getId());
        }
        return ids;
    }

    /**
     * Only the formatted time text of each showtime is kept.
     */
    private static List<String> times(List<com.brisalin.content.bean.MovieTime> movieTimes) {
        List<String> times = new ArrayList<>();
        for (com.brisalin.content.bean.MovieTime movieTime : movieTimes) {
            times.add(movieTime.time);
        }
        return times;
    }
}
