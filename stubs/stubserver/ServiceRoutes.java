/*
 * Part of the stand-in server (see StubServer): the service routes, that is promotions, the
 * "go now" list of showtimes about to start, and theater ratings sent by users.
 */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

final class ServiceRoutes {
    /** The go-now list holds the showtimes that start within this many hours. */
    private static final int GO_NOW_HOURS = 24;
    /** Ratings sent, by theater id and then user id: the four criteria. */
    private static final Map<String, Map<String, double[]>> RATINGS = new LinkedHashMap<>();

    private ServiceRoutes() {
    }

    static void register() throws Exception {
        StubServer.route("GET", "rest.service.example", "/pub/promotions", ContentRoutes.checked(ServiceRoutes::promotions));
        StubServer.route("GET", "rest.example", "/pub/go-now", ContentRoutes.checked(ServiceRoutes::goNow));
        StubServer.route("GET", "rest.service.example", "/pub/theater-rating", ServiceRoutes::rateTheater);
    }

    /**
     * The promotions of the area: a banner per promotion, the promotions by id, and the promotion
     * ids by movie and by theater. A theater's promotion needs the theater in the area; a movie's
     * promotion needs the movie to be shown in a theater of the area. An unknown area id gives a 404.
     */
    private static Response promotions(Request request) throws Exception {
        List<String> theaters = new ArrayList<>();
        for (JSONObject theater : ContentRoutes.theatersIn(request)) {
            theaters.add(theater.getString("id"));
        }
        JSONArray banners = new JSONArray();
        JSONObject byId = new JSONObject();
        JSONObject byMovie = new JSONObject();
        JSONObject byTheater = new JSONObject();
        JSONArray promotions = Data.get().getJSONArray("promotions");
        for (int i = 0; i < promotions.length(); i++) {
            JSONObject promotion = promotions.getJSONObject(i);
            String id = promotion.getString("id");
            String theaterId = promotion.optString("theaterId");
            String movieId = promotion.optString("movieId");
            if (!theaterId.isEmpty() && !theaters.contains(theaterId)
                    || !movieId.isEmpty() && !shownIn(movieId, theaters)) {
                continue;
            }
            JSONObject movie = movieId.isEmpty() ? null : Data.find("movies", movieId);
            banners.put(new JSONObject()
                    .put("id", id)
                    .put("title", promotion.getString("name"))
                    .put("movieId", movie == null ? JSONObject.NULL : movieId)
                    .put("movieRating", movie == null ? JSONObject.NULL : movie.getString("rating"))
                    .put("image", new JSONObject().put("url", Data.image("promotion-" + id)))
                    .put("showMovies", !movieId.isEmpty())
                    .put("showTheaters", !theaterId.isEmpty())
                    .put("promotions", new JSONArray().put(id)));
            byId.put(id, new JSONObject().put("id", id).put("title", promotion.getString("name"))
                    .put("description", promotion.getString("description")));
            if (!movieId.isEmpty()) {
                add(byMovie, movieId, id);
            }
            if (!theaterId.isEmpty()) {
                add(byTheater, theaterId, id);
            }
        }
        return Response.json(new JSONObject().put("banners", banners).put("promotions", byId)
                .put("byMovie", byMovie).put("byTheater", byTheater));
    }

    /**
     * The showtimes of the area's theaters that start within the next GO_NOW_HOURS hours, soonest
     * first, with the movies and theaters they name. "exhibitionDate" is the local time and
     * "exhibitionDateServer" the same moment in UTC. An unknown area id gives a 404.
     */
    private static Response goNow(Request request) throws Exception {
        JSONObject theaters = new JSONObject();
        for (JSONObject theater : ContentRoutes.theatersIn(request)) {
            theaters.put(theater.getString("id"), theater(theater));
        }
        SimpleDateFormat local = Data.format("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        long now = System.currentTimeMillis();
        long until = now + GO_NOW_HOURS * 3600_000L;
        JSONArray times = new JSONArray();
        JSONObject movies = new JSONObject();
        for (JSONObject showtime : Data.showtimes()) {
            Date start = local.parse(showtime.getString("exhibitionDate"));
            if (!theaters.has(showtime.getString("theaterId")) || start.getTime() <= now || start.getTime() > until) {
                continue;
            }
            String movieId = showtime.getString("movieId");
            times.put(new JSONObject()
                    .put("id", showtime.getString("id"))
                    .put("movieId", movieId)
                    .put("movieTheaterId", showtime.getString("theaterId"))
                    .put("mode", showtime.getString("mode"))
                    .put("exhibitionDate", showtime.getString("exhibitionDate"))
                    .put("exhibitionDateServer", utc.format(start)));
            if (!movies.has(movieId)) {
                movies.put(movieId, movie(Data.find("movies", movieId)));
            }
        }
        return Response.json(new JSONObject().put("times", sortedByTime(times)).put("movies", movies)
                .put("theaters", theaters));
    }

    /**
     * Keeps a signed-in user's four ratings (each above 0 and up to 5) of a theater and answers
     * with their average and the theater's average over all its users.
     */
    private static Response rateTheater(Request request) throws Exception {
        String theaterId = request.param("theaterId");
        if (Data.find("theaters", theaterId) == null) {
            return Response.error(404, "NotFound", "No existe el cine " + theaterId);
        }
        JSONObject account = State.accountBy("id", request.optParam("userId"));
        if (account == null || !account.getString("token").equals(request.param("token"))) {
            return Response.error(401, "Unauthorized", "Debes iniciar sesión para calificar el cine");
        }
        String[] names = {"ratingOne", "ratingTwo", "ratingThree", "ratingFour"};
        double[] ratings = new double[names.length];
        JSONArray errors = new JSONArray();
        for (int i = 0; i < names.length; i++) {
            ratings[i] = number(request.param(names[i]));
            if (!(ratings[i] > 0 && ratings[i] <= 5)) {
                errors.put(new JSONObject().put("field", names[i]).put("message", "Debe ser mayor que 0 y a lo sumo 5"));
            }
        }
        if (errors.length() > 0) {
            return Response.json(422, new JSONObject().put("errors", errors));
        }
        double theaterSum = 0;
        int count;
        synchronized (RATINGS) {
            Map<String, double[]> byUser = RATINGS.computeIfAbsent(theaterId, id -> new LinkedHashMap<>());
            byUser.put(account.getString("id"), ratings);
            for (double[] user : byUser.values()) {
                theaterSum += average(user);
            }
            count = byUser.size();
        }
        return Response.json(new JSONObject()
                .put("theaterId", theaterId)
                .put("average", average(ratings))
                .put("rating", new JSONObject().put("avg", theaterSum / count).put("count", count)));
    }

    private static void add(JSONObject lists, String key, String value) throws Exception {
        if (!lists.has(key)) {
            lists.put(key, new JSONArray());
        }
        lists.getJSONArray(key).put(value);
    }

    private static boolean shownIn(String movieId, List<String> theaterIds) throws Exception {
        for (String theaterId : theaterIds) {
            for (JSONObject schedule : Data.where("schedules", "theaterId", theaterId)) {
                if (schedule.getString("movieId").equals(movieId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A theater as the app's Theater bean reads it. */
    private static JSONObject theater(JSONObject theater) throws Exception {
        return new JSONObject()
                .put("id", theater.getString("id"))
                .put("name", theater.getString("name"))
                .put("latitude", theater.getDouble("latitude"))
                .put("longitude", theater.getDouble("longitude"))
                .put("movieTheaterChainId", theater.getString("chainId"))
                .put("sellingEnabled", theater.optBoolean("sellingEnabled"))
                .put("iconImage", new JSONObject().put("url", Data.image("theater-" + theater.getString("id"))));
    }

    /** A movie as the app's Movie bean reads it, with its audience and genres as id and name. */
    private static JSONObject movie(JSONObject movie) throws Exception {
        return new JSONObject()
                .put("id", movie.getString("id"))
                .put("name", movie.getString("name"))
                .put("originalName", movie.getString("originalName"))
                .put("synopsis", movie.getString("synopsis"))
                .put("durationMinutes", String.valueOf(movie.getInt("durationMinutes")))
                .put("releaseDate", movie.getString("releaseDate"))
                .put("originalCountry", movie.getString("country"))
                .put("rating", movie.getString("rating"))
                .put("motionPictureRating", ContentRoutes.rating(movie))
                .put("genres", ContentRoutes.genres(movie))
                .put("posterImage", new JSONObject().put("url", Data.image("poster-" + movie.getString("id"))));
    }

    private static JSONArray sortedByTime(JSONArray times) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < times.length(); i++) {
            list.add(times.getJSONObject(i));
        }
        list.sort((a, b) -> a.optString("exhibitionDateServer").compareTo(b.optString("exhibitionDateServer")));
        return new JSONArray(list);
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    private static double average(double[] values) {
        double sum = 0;
        for (double value : values) {
            sum += value;
        }
        return sum / values.length;
    }
}
