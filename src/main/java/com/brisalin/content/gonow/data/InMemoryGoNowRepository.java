/*
 * Loads GoNow showtimes, adds each one's theater chain name, then hides and orders them by the
 * shared filter and device location. getGoNowMovieTimes keeps the last parsed list and the
 * caller's callback. sortAndFilter takes the location from that callback, marks each time visible
 * by selected audiences, selected genres and whether it has started, fills in distance and minutes
 * to start, and sorts by distance or time with ties ordered by the other key. The filter is
 * created lazily by verifyFilterExists, while setSortType, getSortType, setAudience, setGenre and
 * clearFilters use it without creating it. Cached items are changed in place on every pass.
 */
package com.brisalin.content.gonow.data;

import android.content.Context;
import android.location.Location;
import android.support.annotation.NonNull;

import com.brisalin.content.bean.BasicBean;
import com.brisalin.content.bean.MotionPictureRating;
import com.brisalin.content.bean.Movie;
import com.brisalin.content.bean.Theater;
import com.brisalin.content.bean.TheaterChainCard;
import com.brisalin.content.dao.TheaterDao;
import com.brisalin.manager.PreferencesManager;
import com.google.common.base.Preconditions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalvedex.util.PapayaUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implementación en memoria de {@link GoNowRepository} que conecta a la lista de tiempos de peliculas de GoNow y las ordena
 * y filtra para mostrarlo en la lista
 */
public class InMemoryGoNowRepository implements GoNowRepository {
    private final GoNowServiceApi goNowServiceApi;
    /**
     * Updated by hasLocation and at the start of each sort pass; it decides the default sort type
     * and whether distance order applies.
     */
    private Location mCurrentLocation;
    private FilterParcelable mFilterParcelable;
    /**
     * Last parsed list, null until the first response. It is reused without a network call when
     * the load is not forced and the list is non-empty, and it is read by buildDatForFilters.
     */
    List<GoNowMovieTime> goNowMovieTimes;
    TheaterDao theaterDao;
    /**
     * Callback from the latest getGoNowMovieTimes call; sortAndFilter reads the location through
     * it, so that call must come first.
     */
    LoadGoNowMovieTimesCallback loadGoNowMovieTimesCallback;

    public InMemoryGoNowRepository(@NonNull GoNowServiceApi goNowServiceApi) {
        this.goNowServiceApi = Preconditions.checkNotNull(goNowServiceApi);
        theaterDao = new TheaterDao();
    }

    /**
     * Método para obtener la información nueva
     * Si la información ya existe, llama al método {@link #sortAndFilter(List)} y lo responde mediante
     * {@link LoadGoNowMovieTimesCallback#onGoNowMovieTimesLoaded(List)}
     */
    @Override
    public void getGoNowMovieTimes(boolean forceUpdate, final LoadGoNowMovieTimesCallback callback) {
        Preconditions.checkNotNull(callback);
        final Context context = callback.getContext();
        // Stored before either path runs because sortAndFilter reads it.
        loadGoNowMovieTimesCallback = callback;

        // An empty cached list counts as nothing loaded, so an empty result is fetched again each
        // time.
        if (!forceUpdate && goNowMovieTimes != null && goNowMovieTimes.size() > 0) {
            callback.onGoNowMovieTimesLoaded(sortAndFilter(goNowMovieTimes));
            return;
        }

        // Location ids come from preferences on each fetch; the chain id is null, which the
        // service sends as an empty value.
        String countryId = PreferencesManager.getData("codpais");
        String ubigeo = PreferencesManager.getData("current_ubigeo");
        String cityId = PreferencesManager.getData("city_id");

        goNowServiceApi.getGoNowMovieTimes(countryId, ubigeo, cityId, null, new GoNowServiceApi.GoNowServiceCallbacks<JSONObject>() {
            @Override
            public void onLoaded(JSONObject response) {
                // Replaces the cached list on every response; parse problems give an empty or
                // partial list, not an error callback.
                goNowMovieTimes = parseGoNowJson(response);

                // Obtenemos cual es la cadena de la que proviene el cine
                for (int i = 0; i < goNowMovieTimes.size(); i++) {
                    GoNowMovieTime goNowMovie = goNowMovieTimes.get(i);

                    String theaterId = goNowMovie.getTheater().getId();
                    // Chain lookup by theater id for each time; when none is found the chain name
                    // is not set.
                    TheaterChainCard theaterChainCard = theaterDao.getTheaterChain(context, theaterId);

                    if (theaterChainCard != null) {
                        goNowMovie.setTheaterChainName(theaterChainCard.getName());
                    }
                }

                callback.onGoNowMovieTimesLoaded(sortAndFilter(goNowMovieTimes));
            }

            @Override
            public void onError(String description) {
                callback.onGoNowMovieTimesError(description);
            }

            @Override
            public Context getContext() {
                return context;
            }

            @Override
            public HashMap<String, String> getHeaders() {
                return callback.getHeaders();
            }
        });
    }

    /**
     * Define la forma como se ordena la lista
     */
    @Override
    public void setSortType(int type) {
        mFilterParcelable.setSortType(type);
    }

    /**
     * Obtiene la forma como se ordena la lista
     */
    @Override
    public int getSortType() {
        return mFilterParcelable.getSortType();
    }

    /**
     * Verifica si se tiene localización del dispositivo
     */
    @Override
    public boolean hasLocation(Location currentLocation) {
        // The argument is stored even when it does not count, so a point such as latitude 12.0,
        // longitude 0.0 is kept but the result is false.
        mCurrentLocation = currentLocation;
        // A location counts only when both its latitude and its longitude are non-zero.
        if (mCurrentLocation != null && mCurrentLocation.getLatitude() != 0 && mCurrentLocation.getLongitude() != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Arma toda la información de los filtro
     */
    @Override
    public boolean buildDatForFilters() {
        // False before the first response. After it, each rating and genre not yet present is
        // added as an unselected tag, while existing tags and their selection stay as they are, so
        // calling it again only adds new ids.
        if (goNowMovieTimes != null) {
            verifyFilterExists();
            if (mFilterParcelable.getHashAudiences() == null) {
                mFilterParcelable.setHashAudiences(new HashMap<String, TagParcelable>());
            }

            if (mFilterParcelable.getHashGenres() == null) {
                mFilterParcelable.setHashGenres(new HashMap<String, TagParcelable>());
            }

            for (int i = 0; i < goNowMovieTimes.size(); i++) {
                Movie movie = goNowMovieTimes.get(i).getMovie();
                if (movie != null) {
                    MotionPictureRating motionPictureRating = movie.getMotionPictureRating();
                    if (motionPictureRating != null) {
                        if (!mFilterParcelable.getHashAudiences().containsKey(motionPictureRating.getId())) {
                            TagParcelable tagParcelable = new TagParcelable(motionPictureRating.getId(),motionPictureRating.getName(),false);
                            mFilterParcelable.getHashAudiences().put(motionPictureRating.getId(), tagParcelable);
                        }
                    }

                    List<BasicBean> genres = movie.getGenres();
                    if (genres != null) {
                        for (int j = 0; j < genres.size(); j++) {
                            // Genres with a null id are skipped; ratings get no such check.
                            if (genres.get(j).getId() != null && !mFilterParcelable.getHashGenres().containsKey(genres.get(j).getId())) {
                                TagParcelable tagParcelable = new TagParcelable(genres.get(j).getId(), genres.get(j).getName(),false);
                                mFilterParcelable.getHashGenres().put(genres.get(j).getId(), tagParcelable);
                            }
                        }
                    }
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Obtiene el contenido del filtro
     */
    @Override
    public FilterParcelable getFilter() {
        return mFilterParcelable;
    }

    /**
     * Setea el tag de audiencia en el filtro
     */
    @Override
    public void setAudience(TagParcelable tagParcelable) {
        // The tag replaces any stored one with the same id, and its favorite flag sets membership
        // in the selected map: true puts id to name, while false removes the id and the tag stays
        // offered.
        mFilterParcelable.getHashAudiences().put(tagParcelable.getId(), tagParcelable);

        if (tagParcelable.isFavorite()) {

            mFilterParcelable.getHashAudiencesSelected().put(tagParcelable.getId(), tagParcelable.getName());
        } else {
            if (mFilterParcelable.getHashAudiencesSelected().containsKey(tagParcelable.getId())) {
                mFilterParcelable.getHashAudiencesSelected().remove(tagParcelable.getId());
            }
        }
    }

    /**
     * Setea el tag de género en el filtro
     */
    @Override
    public void setGenre(TagParcelable tagParcelable) {
        // Same steps as setAudience, on the genre maps.
        mFilterParcelable.getHashGenres().put(tagParcelable.getId(), tagParcelable);

        if (tagParcelable.isFavorite()) {
            mFilterParcelable.getHashGenresSelected().put(tagParcelable.getId(), tagParcelable.getName());
        } else {
            if (mFilterParcelable.getHashGenresSelected().containsKey(tagParcelable.getId())) {
                mFilterParcelable.getHashGenresSelected().remove(tagParcelable.getId());
            }
        }
    }

    @Override
    public void clearFilters() {
        // Keeps the current sort type, drops every tag and selection, then rebuilds the offered
        // tags from the cached list, all unselected.
        mFilterParcelable = new FilterParcelable(getSortType());

        buildDatForFilters();
    }

    /**
     * Filtra la lista y obtiene distancia (si se obtiene) y tiempo para cada sala. Finalmente
     * aplica el orden de la lista dependiendo de si se obtuvo o no la localización.
     */
    private List<GoNowMovieTime> sortAndFilter(List<GoNowMovieTime> moviesList) {
        // Read on every pass, so a new location applies without a new fetch.
        mCurrentLocation = loadGoNowMovieTimesCallback.getCurrentLocation();
        List<GoNowMovieTime> stillFilteredMoviesList = filterAndPutDistanceAndTimeToList(moviesList, mCurrentLocation, this.getCurrentTime());
        // An empty result is returned as is, which keeps both sort methods from reading the first
        // element of an empty list.
        if (stillFilteredMoviesList != null && stillFilteredMoviesList.size() > 0) {
            if (isSortedByDistance()) {
                return sortByDistance(stillFilteredMoviesList);
            } else {
                return sortByTime(stillFilteredMoviesList);
            }
        }

        return stillFilteredMoviesList;
    }

    /**
     * Filtra la lista y obtiene distancia (si se obtiene) y tiempo para cada sala respecto a la hora actual
     */
    private List<GoNowMovieTime> filterAndPutDistanceAndTimeToList(List<GoNowMovieTime> moviesList, Location currentLocation, Date currentTime) {
        final List<GoNowMovieTime> stillFilteredMoviesList = new ArrayList<>();
        for (int i = 0; i < moviesList.size(); i++) {
            GoNowMovieTime goNowMovie = moviesList.get(i);
            // Reset first because the cached items are reused and may have been hidden on an
            // earlier pass.
            goNowMovie.setVisible(true);

            Movie movie = moviesList.get(i).getMovie();
            // A time with no movie skips all three filter checks and stays visible.
            if (movie != null) {
                MotionPictureRating motionPictureRating = movie.getMotionPictureRating();
                // With any audience selected, a movie with no rating cannot match, so it is
                // hidden.
                if (mFilterParcelable != null && mFilterParcelable.getHashAudiencesSelected() != null && mFilterParcelable.getHashAudiencesSelected().size() > 0) {
                    if (motionPictureRating == null) {
                        goNowMovie.setVisible(false);
                    }
                }

                // Hidden when audiences are selected and this rating id is not one of them; with
                // none selected the helper returns false and nothing is hidden.
                if (motionPictureRating != null && mFilterParcelable != null && hashNotEmptyAndNotContains(mFilterParcelable.getHashAudiencesSelected(), motionPictureRating.getId())) {
                    goNowMovie.setVisible(false);
                }

                // Only still-visible times are checked: the time is hidden, then shown again if
                // any of its genre ids is selected. For example, with genre 3 selected, a movie
                // with genres 1 and 3 is shown. A null genre list skips this, so the time stays
                // visible.
                if (goNowMovie.isVisible() && mFilterParcelable != null && !hashIsEmpty(mFilterParcelable.getHashGenresSelected())) {
                    List<BasicBean> genres = movie.getGenres();
                    if (genres != null) {
                        goNowMovie.setVisible(false);
                        for (int j = 0; j < genres.size(); j++) {
                            if (genres.get(j).getId() != null && hashNotEmptyAndContains(mFilterParcelable.getHashGenresSelected(), genres.get(j).getId())) {
                                goNowMovie.setVisible(true);
                            }
                        }
                    }
                }
            }

            if (goNowMovie.isVisible()) {
                Theater theater = goNowMovie.getTheater();
                // No location, or a theater with a zero coordinate, leaves the distance fields as
                // they were.
                if (currentLocation == null || theater.getLatitude() == 0 || theater.getLongitude() == 0) {

                } else {
                    // The provider name is the theater id; only the coordinates matter to
                    // distanceTo, which gives meters.
                    Location location = new Location(theater.getId());

                    location.setLatitude(theater.getLatitude());
                    location.setLongitude(theater.getLongitude());

                    float distance = currentLocation.distanceTo(location);
                    goNowMovie.setDistance(distance);
                    String[] coolDistance = PapayaUtil.coolFormatDistanceForArray(distance, 0);

                    goNowMovie.setDistanceText(coolDistance[0]);
                    goNowMovie.setDistanceTextUM(coolDistance[1]);
                }

                if (currentTime != null) {
                    // Server dates are read as UTC, like the current time, so startsIn is the
                    // milliseconds until the start.
                    SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    formater.setTimeZone(TimeZone.getTimeZone("UTC"));

                    try {
                        Date eventDate = formater.parse(goNowMovie.getEventDateServer());
                        long startsIn = eventDate.getTime() - currentTime.getTime();

                        // Division truncates toward zero: 90 seconds ahead gives 1 min, and 59
                        // seconds past gives 0 min and stays visible. From a full minute past the
                        // time is hidden; for example, -60000 ms gives -1.
                        int durationMin = (int) (startsIn / 60000);
                        if (durationMin < 0) {
                            goNowMovie.setVisible(false);
                        }
                        goNowMovie.setStartsIn(startsIn);
                        goNowMovie.setStartsInText(Integer.toString(durationMin) + " min");
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                // Checked again because the start test may have hidden it.
                if (goNowMovie.isVisible()) {
                    stillFilteredMoviesList.add(goNowMovie);
                }
            }
        }

        return stillFilteredMoviesList;
    }

    /**
     * Este método ordena la lista por distancia y al interior de bloques con el mismo ordenará por tiempo
     */
    private List<GoNowMovieTime> sortByDistance(List<GoNowMovieTime> moviesList) {
        quickSortGoNowMovieTimesByCurrentLocation(moviesList, 0, moviesList.size() - 1);

        // Runs are grouped by the displayed distance text, so distances that format alike count as
        // ties and are ordered by time.
        String distanceText = moviesList.get(0).getDistanceText();

        int quickSortIndexFrom = 0;
        for (int i = 0; i < moviesList.size(); i++) {
            boolean distanceBlockEnd = false;

            // A run that reaches the end is closed inclusive of i; otherwise a change of text
            // closes the previous run at i - 1. For example, texts A, B, B sort 0..0 and then
            // 1..2, while texts A, A, B sort 0..1 and leave the lone B.
            if (i + 1 == moviesList.size() && moviesList.get(i).getDistanceText().equals(distanceText)) {
                distanceBlockEnd = true;
            }

            if (moviesList.get(i).getDistanceText().equals(distanceText) && !distanceBlockEnd) {
            } else {
                distanceText = moviesList.get(i).getDistanceText();
                quickSortGoNowMovieTimesByTime(moviesList, quickSortIndexFrom, distanceBlockEnd ? i : i - 1);
                quickSortIndexFrom = i;
            }
        }

        return moviesList;
    }

    /**
     * Este método ordena la lista por tiempo y al interior de bloques con el mismo ordenará por distancia
     */
    private List<GoNowMovieTime> sortByTime(List<GoNowMovieTime> moviesList) {
        quickSortGoNowMovieTimesByTime(moviesList, 0, moviesList.size() - 1);

        // Runs are grouped by the minute text, so times in the same whole minute are ordered by
        // distance, with run ends found as in sortByDistance.
        String timeText = moviesList.get(0).getStartsInText();

        int quickSortIndexFrom = 0;
        for (int i = 0; i < moviesList.size(); i++) {
            boolean timeBlockEnd = false;
            if (i + 1 == moviesList.size() && moviesList.get(i).getStartsInText().equals(timeText)) {
                timeBlockEnd = true;
            }

            if (moviesList.get(i).getStartsInText().equals(timeText) && !timeBlockEnd) {
            } else {
                timeText = moviesList.get(i).getStartsInText();
                quickSortGoNowMovieTimesByCurrentLocation(moviesList, quickSortIndexFrom, timeBlockEnd ? i : i - 1);
                quickSortIndexFrom = i;
            }
        }

        return moviesList;
    }

    /**
     * Convierte el JSON a un listado de {@link GoNowMovieTime}
     */
    private List<GoNowMovieTime> parseGoNowJson(JSONObject json) {
        List<GoNowMovieTime> goNowMovieTimes = new ArrayList<>();

        // If any of the three sections is missing the result is an empty list, never null.
        if (json == null || !json.has("times") || !json.has("movies") || !json.has("theaters")) {
            return goNowMovieTimes;
        }

        try {
            JSONArray times = json.getJSONArray("times");
            JSONObject movies = json.getJSONObject("movies");
            JSONObject theaters = json.getJSONObject("theaters");

            Gson gsonNormal = new Gson();
            // Movies keep only @Expose fields; theaters are read with every field.
            Gson gsonExpose = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();


            for (int i = 0; i < times.length(); i++) {
                JSONObject itemJSON = times.getJSONObject(i);

                GoNowMovieTime goNowMovie = new GoNowMovieTime();
                goNowMovie.readFromJson(itemJSON);

                // Each time points at its movie and theater by id. An id missing from those
                // objects throws, which ends the loop and keeps the times already added.
                goNowMovie.setMovie(gsonExpose.fromJson(movies.getJSONObject(itemJSON.getString("movieId")).toString(), Movie.class));
                goNowMovie.setTheater(gsonNormal.fromJson(theaters.getJSONObject(itemJSON.getString("movieTheaterId")).toString(), Theater.class));
                if (goNowMovie.getTheater() != null && goNowMovie.getTheater().isSellingEnabled()) {
                    goNowMovie.setSellingEnabled(true);
                } else {
                    goNowMovie.setSellingEnabled(false);
                }
                goNowMovieTimes.add(goNowMovie);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return goNowMovieTimes;
    }

    /**
     * Este método ordena la lista por distancia y si hay bloques con el mismo será a prueba de errores.
     * No enviar datos basura
     */
    public static void quickSortGoNowMovieTimesByCurrentLocation(List<GoNowMovieTime> moviesList, int from, int to) {
        // from and to are inclusive indices inside the list; from >= to means one element or none,
        // which is already sorted.
        if (moviesList == null || moviesList.size() == 0) {
            return;
        }

        if (from >= to) {
            return;
        }

        int i = from;
        int j = to;

        // The middle element is the pivot. Equal keys stop both scans and are swapped, which keeps
        // i and j inside from..to, and equal distances may change order.
        float pivot = moviesList.get(from + (to - from) / 2).getDistance();
        while (i <= j) {
            while (moviesList.get(i).getDistance() < pivot) {
                i++;
            }

            while (moviesList.get(j).getDistance() > pivot) {
                j--;
            }

            if (i <= j) {
                Collections.swap(moviesList, i, j);
                i++;
                j--;
            }
        }

        // After partitioning, from..j holds keys no greater than the pivot and i..to holds keys no
        // smaller; each side is sorted on its own.
        if (from < j) {
            quickSortGoNowMovieTimesByCurrentLocation(moviesList, from, j);
        }

        if (to > i) {
            quickSortGoNowMovieTimesByCurrentLocation(moviesList, i, to);
        }
    }

    /**
     * Este método ordena la lista por tiempo y si hay bloques con el mismo será a prueba de errores.
     * No enviar datos basura
     */
    public static void quickSortGoNowMovieTimesByTime(List<GoNowMovieTime> moviesList, int from, int to) {
        // Same partition as the distance sort, keyed on startsIn.
        if (moviesList == null || moviesList.size() == 0) {
            return;
        }

        if (from >= to) {
            return;
        }

        int i = from;
        int j = to;


        long pivot = moviesList.get(from + (to - from) / 2).getStartsIn();
        while (i <= j) {
            while (moviesList.get(i).getStartsIn() < pivot) {
                i++;
            }

            while (moviesList.get(j).getStartsIn() > pivot) {
                j--;
            }

            if (i <= j) {
                Collections.swap(moviesList, i, j);
                i++;
                j--;
            }
        }

        if (from < j) {
            quickSortGoNowMovieTimesByTime(moviesList, from, j);
        }

        if (to > i) {
            quickSortGoNowMovieTimesByTime(moviesList, i, to);
        }
    }

    /**
     * Obtiene la hora actual
     * @return {@link Date}
     */
    private Date getCurrentTime() {
        // The time zone does not change the instant: the Date is the current moment in
        // milliseconds, compared against UTC-parsed event dates.
        TimeZone tzUTC = TimeZone.getTimeZone("UTC");
        Calendar cal = Calendar.getInstance(tzUTC);

        return cal.getTime();
    }

    /**
     * Verifica si existe información respecto al sort de la lista
     */
    private boolean isSortedByDistance() {
        verifyFilterExists();
        // Distance order needs both that sort type and a stored location; without a location,
        // times are ordered by time even if distance was chosen.
        return mFilterParcelable.getSortType() == SORT_BY_DISTANCE && mCurrentLocation != null;
    }

    /**
     * Verifica si el filtro ya existe
     */
    private void verifyFilterExists() {
        if (mFilterParcelable == null) {
            // The default sort is by distance only if a location was stored when the filter is
            // first created.
            int sortType = mCurrentLocation == null ? SORT_BY_TIME : SORT_BY_DISTANCE;
            mFilterParcelable = new FilterParcelable(sortType);
        }
    }

    /**
     * Verdadero en caso el HashMap no tenga información
     */
    private boolean hashIsEmpty(HashMap<String, String> hashMap) {
        if (hashMap == null || hashMap.isEmpty()) {
            return true;
        }

        return false;
    }

    /**
     * Verifica la existencia de información en el HashMap y si el 'id' existe
     */
    private boolean hashNotEmptyAndContains(HashMap<String, String> hashMap, String id) {
        if (hashIsEmpty(hashMap)) {
            return false;
        }

        return hashMap.containsKey(id);
    }

    /**
     * Verifica la existencia de información en el HashMap y si el 'id' no existe
     */
    private boolean hashNotEmptyAndNotContains(HashMap<String, String> hashMap, String id) {
        // Returns false when nothing is selected, so an empty selection filters nothing.
        if (hashIsEmpty(hashMap)) {
            return false;
        }

        return !hashMap.containsKey(id);
    }
}
