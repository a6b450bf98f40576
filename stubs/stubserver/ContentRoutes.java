/*
 * Part of the stand-in server (see StubServer): the public content of api.films.example, that is
 * the places and theaters, billboard, coming soon, showtimes, movie, person and news details and
 * the users' movie ratings, plus the movie search of rest.api-host.example. Every answer is worked
 * out from data.json and the request's filters; an id the data doesn't have gives a 404. The
 * helpers that are not private (checked, theatersIn, keyed, list, distance, slug, genres, rating)
 * serve the other routes too.
 */
package stubserver;

import java.text.Normalizer;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

/**
 * Route handlers are all static methods here; register hands each one to StubServer.route, so none
 * of them answers until register has run. Handlers report bad input by throwing Refusal rather
 * than building an error response, and checked turns that into the HTTP answer.
 */
final class ContentRoutes {
    /**
     * Every route added through get answers on this host; only search is registered for another
     * host.
     */
    private static final String HOST = "api.films.example";
    /** Movie ratings that users sent, by "userId/movieId". */
    private static final Map<String, JSONObject> RATINGS = new LinkedHashMap<>();

    /**
     * Private so that the class is used only through its static members.
     */
    private ContentRoutes() {
    }

    /**
     * Each GET route goes through get, which pins it to HOST and wraps it in checked; search is
     * the only POST, and since it is on another host it is wrapped by hand.
     */
    static void register() throws Exception {
        get("/pub/first-time", ContentRoutes::firstTime);
        get("/pub/geo/info", ContentRoutes::theaters);
        get("/pub/theaters", ContentRoutes::theaters);
        get("/pub/theater", ContentRoutes::theater);
        get("/pub/billboard", ContentRoutes::billboard);
        get("/pub/coming-soon", ContentRoutes::comingSoon);
        get("/pub/movie-times", ContentRoutes::movieTimes);
        get("/pub/movie", ContentRoutes::movie);
        get("/pub/person", ContentRoutes::person);
        get("/pub/news", ContentRoutes::news);
        get("/pub/movie-rating/set", ContentRoutes::setRating);
        get("/pub/movie-rating", ContentRoutes::ratings);
        StubServer.route("POST", "rest.api-host.example", "/mobile/search/movies", checked(ContentRoutes::search));
    }

    /** An answer the request gets instead of data: 404 for an unknown id, 422 for a bad field. */
    private static final class Refusal extends Exception {
        /**
         * Null means the id was not found and gives 404; otherwise it names the request field that
         * the 422 error points at.
         */
        final String field;

        Refusal(String field, String message) {
            super(message);
            this.field = field;
        }
    }

    /**
     * Shorthand for a refusal with no field, which checked answers with 404.
     */
    private static Refusal missing(String message) {
        return new Refusal(null, message);
    }

    private static void get(String path, StubServer.Handler handler) {
        StubServer.route("GET", HOST, path, checked(handler));
    }

    /**
     * Only Refusal is caught; any other exception from the handler passes out of the returned
     * handler unchanged. Example: Refusal("date", "...") becomes 422 with
     * {"errors":[{"field":"date","message":"..."}]}, while missing("No existe el cine x") becomes
     * a 404 NotFound with that message.
     */
    static StubServer.Handler checked(StubServer.Handler handler) {
        return request -> {
            try {
                return handler.handle(request);
            } catch (Refusal refusal) {
                if (refusal.field == null) {
                    return Response.error(404, "NotFound", refusal.getMessage());
                }
                return Response.json(422, new JSONObject().put("errors", new JSONArray()
                        .put(new JSONObject().put("field", refusal.field).put("message", refusal.getMessage()))));
            }
        };
    }

    // ---- places and theaters ----

    /** First start: the places, the app's chain, the theaters of a region and the city closest to the user. */
    private static Response firstTime(Request request) throws Exception {
        // An unknown regionId is refused with 404 before any theater is read; known returns the
        // data's spelling of the id, so the equals below matches even when the request used
        // another case.
        String region = known("regions", request.optParam("regionId"), "la región");
        // A value that is not a number is refused with 422, naming latitude or longitude.
        Double latitude = number(request, "latitude");
        Double longitude = number(request, "longitude");
        List<JSONObject> theaters = new ArrayList<>();
        for (JSONObject theater : list("theaters")) {
            if (region == null || region.equals(city(theater).getString("regionId"))) {
                theaters.add(theater);
            }
        }
        // Without a region, all cities are candidates for closestCityId; with one, only that
        // region's cities are.
        List<JSONObject> cities = region == null ? list("cities") : Data.where("cities", "regionId", region);
        // Sorting happens only when both coordinates are given; otherwise theaters and cities keep
        // data order, and closestCityId is simply the first city of the region (or of the data).
        if (latitude != null && longitude != null) {
            Comparator<JSONObject> byDistance = Comparator.comparingDouble(place -> distance(place, latitude, longitude));
            theaters.sort(byDistance);
            cities.sort(byDistance);
        }
        // The chain is taken as the first entry of chains in the data; an empty chains list makes
        // get(0) throw.
        JSONObject answer = new JSONObject()
                .put("chain", chainJson(list("chains").get(0)))
                .put("closestCityId", cities.isEmpty() ? JSONObject.NULL : cities.get(0).getString("id"));
        // Countries, regions and cities are always the full lists; only theaters and closestCityId
        // follow the region.
        keyed(answer, "countries", list("countries"), ContentRoutes::copy);
        keyed(answer, "regions", list("regions"), ContentRoutes::copy);
        keyed(answer, "cities", list("cities"), ContentRoutes::cityJson);
        putTheaters(answer, theaters, list("chains"));
        return Response.json(answer);
    }

    /**
     * The theaters of a chain, city and region, with their chains when includeChains=1. It also
     * answers /pub/geo/info, which the app asks of this host only with includeTheaters=1 and
     * includeChains=1 (countries, regions and cities come from rest.movies-api.example).
     */
    private static Response theaters(Request request) throws Exception {
        JSONObject answer = new JSONObject();
        // Chains follow only the movieTheaterChainId filter (all chains without one), while
        // theaters follow all four place filters.
        putTheaters(answer, theatersIn(request), flag(request, "includeChains") ? chainsIn(request) : null);
        return Response.json(answer);
    }

    /** One theater's detail: address, phone, position, prices and features; a userId must be known. */
    private static Response theater(Request request) throws Exception {
        // Called only for its check: an unknown userId gives 404, and an absent one passes.
        user(request);
        // A missing theaterId is refused too, because required finds no match for null.
        JSONObject theater = required("theaters", request.optParam("theaterId"), "el cine");
        String chain = known("chains", request.optParam("movieTheaterChainId"), "la cadena");
        // A chain that is given but does not own the theater is answered like an unknown id, with
        // 404.
        if (chain != null && !chain.equals(theater.getString("chainId"))) {
            throw missing("El cine " + theater.getString("id") + " no pertenece a la cadena " + chain);
        }
        JSONArray features = new JSONArray();
        JSONArray names = theater.getJSONArray("features");
        // Each feature name serves as both id and name; its icon is named by its slug, so "Sala
        // 3D" gives "feature-sala-3d".
        for (int i = 0; i < names.length(); i++) {
            features.put(new JSONObject().put("id", names.getString(i)).put("name", names.getString(i))
                    .put("iconImage", image("feature-" + slug(names.getString(i)))));
        }
        // The theater's prices text is added on top of the list shape that theaterJson builds.
        return Response.json(theaterJson(theater)
                .put("pricesText", theater.getString("prices"))
                .put("pricesHtml", JSONObject.NULL)
                .put("features", features));
    }

    // ---- movies ----

    /** The movies showing in the theaters the filters pick; includeAll=1 adds those not shown there. */
    private static Response billboard(Request request) throws Exception {
        // The set removes duplicates, because one movie can have schedules in several theaters.
        TreeSet<String> shown = new TreeSet<>();
        for (JSONObject theater : theatersIn(request)) {
            for (JSONObject schedule : Data.where("schedules", "theaterId", theater.getString("id"))) {
                shown.add(schedule.getString("movieId"));
            }
        }
        List<JSONObject> movies = new ArrayList<>();
        for (JSONObject movie : list("movies")) {
            // Coming-soon movies are left out even with includeAll=1.
            if (!movie.getBoolean("comingSoon") && (flag(request, "includeAll") || shown.contains(movie.getString("id")))) {
                movies.add(movie);
            }
        }
        JSONObject answer = new JSONObject();
        keyed(answer, "movies", movies, ContentRoutes::movieJson);
        // keyed names the array moviesOrder; the app reads it here as order, so it is moved under
        // that key.
        answer.put("order", answer.remove("moviesOrder"));
        return Response.json(answer);
    }

    /** The movies still to be released, soonest first. */
    private static Response comingSoon(Request request) throws Exception {
        // Called only so that an unknown country, region, city or chain is refused with 404; the
        // theaters it finds do not pick the movies.
        theatersIn(request);
        List<JSONObject> movies = new ArrayList<>();
        for (JSONObject movie : list("movies")) {
            if (movie.getBoolean("comingSoon")) {
                movies.add(movie);
            }
        }
        // releaseDate strings in yyyy-MM-dd form sort like the dates themselves; a movie without
        // one gets "" and comes first.
        movies.sort(Comparator.comparing(movie -> movie.optString("releaseDate")));
        JSONObject answer = new JSONObject();
        keyed(answer, "movies", movies, ContentRoutes::movieJson);
        answer.put("order", answer.remove("moviesOrder"));
        return Response.json(answer);
    }

    private static Response movie(Request request) throws Exception {
        // As in comingSoon, this only checks the place filters.
        theatersIn(request);
        return Response.json(movieJson(required("movies", request.optParam("movieId"), "la película")));
    }

    /**
     * The showtimes of one day for a theater and/or a movie: the days that have any, the day shown
     * (the asked one, else the first), its times with their movies, theaters and chains. A named
     * theater stands for itself; otherwise city, region and chain pick the theaters.
     */
    private static Response movieTimes(Request request) throws Exception {
        // The filters are checked even when a theaterId then replaces the list they pick.
        List<JSONObject> theaters = theatersIn(request);
        String theaterId = request.optParam("theaterId");
        if (theaterId != null) {
            // A named theater replaces the filtered list, even when it lies outside the city or
            // chain the request names.
            theaters = List.of(required("theaters", theaterId, "el cine"));
        }
        JSONObject movie = request.optParam("movieId") == null ? null
                : required("movies", request.optParam("movieId"), "la película");
        String date = request.optParam("date");
        if (date != null) {
            try {
                // The date is only checked here; a value that does not parse is refused with 422
                // on the field date.
                Data.format("yyyy-MM-dd").parse(date);
            } catch (ParseException e) {
                throw new Refusal("date", "La fecha debe tener la forma aaaa-mm-dd");
            }
        }
        List<String> theaterIds = new ArrayList<>();
        for (JSONObject theater : theaters) {
            theaterIds.add(theater.getString("id"));
        }
        // Sorted and without duplicates, so dates.first() is the earliest day that has showtimes
        // for these theaters and this movie.
        TreeSet<String> dates = new TreeSet<>();
        List<JSONObject> showtimes = new ArrayList<>();
        for (JSONObject showtime : Data.showtimes()) {
            if (theaterIds.contains(showtime.getString("theaterId"))
                    && (movie == null || movie.getString("id").equals(showtime.getString("movieId")))) {
                dates.add(showtime.getString("date"));
                showtimes.add(showtime);
            }
        }
        String today = Data.format("yyyy-MM-dd").format(new Date());
        // A date that is asked for wins even when it has no showtimes; otherwise showtimes on two
        // later days give the earlier one, and no showtimes at all give today.
        String day = date != null ? date : dates.isEmpty() ? today : dates.first();

        JSONArray times = new JSONArray();
        TreeSet<String> movieIds = new TreeSet<>();
        TreeSet<String> dayTheaterIds = new TreeSet<>();
        for (JSONObject showtime : showtimes) {
            if (showtime.getString("date").equals(day)) {
                // late is always empty, and exhibitionDateServer repeats exhibitionDate.
                times.put(new JSONObject()
                        .put("id", showtime.getString("id"))
                        .put("movieId", showtime.getString("movieId"))
                        .put("movieTheaterId", showtime.getString("theaterId"))
                        .put("mode", showtime.getString("mode"))
                        .put("late", "")
                        .put("exhibitionDate", showtime.getString("exhibitionDate"))
                        .put("exhibitionDateServer", showtime.getString("exhibitionDate")));
                movieIds.add(showtime.getString("movieId"));
                dayTheaterIds.add(showtime.getString("theaterId"));
            }
        }
        // Movies keep data order, not showtime order, and only those shown on the chosen day are
        // kept.
        List<JSONObject> movies = new ArrayList<>();
        for (JSONObject each : list("movies")) {
            if (movieIds.contains(each.getString("id"))) {
                movies.add(each);
            }
        }
        List<JSONObject> dayTheaters = new ArrayList<>();
        // Theaters with no showtime on the chosen day are left out, and the rest keep the order of
        // the theaters list.
        for (JSONObject theater : theaters) {
            if (dayTheaterIds.contains(theater.getString("id"))) {
                dayTheaters.add(theater);
            }
        }
        // dates lists every day with showtimes, while times covers only the chosen day.
        JSONObject answer = new JSONObject()
                .put("dates", new JSONArray(dates))
                .put("today", today)
                .put("date", day)
                .put("_serverDate", Data.format("yyyy-MM-dd HH:mm:ss").format(new Date()))
                .put("times", times);
        keyed(answer, "movies", movies, ContentRoutes::movieJson);
        // Chains are always the full list here, whatever chain filter was given.
        putTheaters(answer, dayTheaters, list("chains"));
        return Response.json(answer);
    }

    // ---- people and news ----

    private static Response person(Request request) throws Exception {
        // The country is only checked; it does not narrow the movies.
        known("countries", request.optParam("countryId"), "el país");
        JSONObject person = required("people", request.optParam("personId"), "la persona");
        JSONArray movies = new JSONArray();
        for (JSONObject movie : list("movies")) {
            JSONArray credits = movie.getJSONArray("people");
            // The loop stops at the first matching credit, so a person credited twice on one movie
            // lists it once.
            for (int i = 0; i < credits.length(); i++) {
                if (credits.getJSONObject(i).getString("personId").equals(person.getString("id"))) {
                    movies.put(movieJson(movie));
                    break;
                }
            }
        }
        // The biography is put inside a paragraph tag as it stands, without escaping.
        return Response.json(new JSONObject()
                .put("id", person.getString("id"))
                .put("name", person.getString("name"))
                .put("realName", person.getString("realName"))
                .put("birthDate", person.getString("birthDate"))
                .put("height", person.getString("height"))
                .put("biographyHtml", "<p>" + person.getString("biography") + "</p>")
                .put("headShotImage", image("person-" + person.getString("id")))
                .put("movies", movies));
    }

    /** The news stories, newest first, or the one asked for. */
    private static Response news(Request request) throws Exception {
        String newsId = request.optParam("newsId");
        // The single story is wrapped in an ArrayList because the sort below works in place, and
        // List.of gives a list that cannot be sorted.
        List<JSONObject> stories = newsId == null ? list("news") : new ArrayList<>(List.of(required("news", newsId, "la noticia")));
        // The yyyy-MM-dd strings are compared as text and the order is reversed; a story without a
        // date gets "" and so comes last.
        stories.sort(Comparator.comparing((JSONObject story) -> story.optString("date")).reversed());
        JSONObject answer = new JSONObject();
        keyed(answer, "news", stories, story -> new JSONObject()
                .put("id", story.getString("id"))
                .put("title", story.getString("title"))
                .put("titleSlug", slug(story.getString("title")))
                .put("shortDescription", story.getString("summary"))
                .put("publishDate", story.getString("date"))
                .put("isMainArticle", String.valueOf(story == stories.get(0)))
                .put("mainImage", image("news-" + story.getString("id"))));
        // Same renaming as in billboard: newsOrder becomes order.
        answer.put("order", answer.remove("newsOrder"));
        return Response.json(answer);
    }

    // ---- ratings ----

    private static Response setRating(Request request) throws Exception {
        JSONObject account = user(request);
        // A missing userId is refused with 422 on userId, while an unknown one has already been
        // refused with 404 by user.
        if (account == null) {
            throw new Refusal("userId", "Debes iniciar sesión para calificar");
        }
        JSONObject movie = required("movies", request.optParam("movieId"), "la película");
        // The value is not checked against any scale; any text is stored and later matched exactly
        // by ratings.
        String rating = request.optParam("rating");
        if (rating == null) {
            throw new Refusal("rating", "Elige una calificación");
        }
        JSONObject saved = new JSONObject()
                .put("userId", account.getString("id"))
                .put("movieId", movie.getString("id"))
                .put("rating", rating)
                .put("comment", request.param("comment"));
        // Both routes that touch RATINGS lock it, so a read never meets a write half done by
        // another thread. The key userId/movieId makes a second rating by the same user for the
        // same movie replace the first; LinkedHashMap keeps that entry where it was first put.
        synchronized (RATINGS) {
            RATINGS.put(account.getString("id") + "/" + movie.getString("id"), saved);
        }
        return Response.json(saved);
    }

    /** A user's ratings, for one movie and/or one rating value when those are given. */
    private static Response ratings(Request request) throws Exception {
        JSONObject account = user(request);
        if (account == null) {
            throw new Refusal("userId", "Debes iniciar sesión para ver tus calificaciones");
        }
        // The movie id is turned into the data's spelling, which is how setRating stored it, so
        // any case matches; an unknown movie gives 404 even when the user has no ratings.
        String movieId = request.optParam("movieId") == null ? null
                : required("movies", request.optParam("movieId"), "la película").getString("id");
        String rating = request.optParam("rating");
        JSONArray found = new JSONArray();
        synchronized (RATINGS) {
            for (JSONObject saved : RATINGS.values()) {
                // Filters that are not given match everything, so a bare userId returns all of
                // that user's ratings in the order they were first saved.
                if (saved.getString("userId").equals(account.getString("id"))
                        && (movieId == null || movieId.equals(saved.getString("movieId")))
                        && (rating == null || rating.equals(saved.getString("rating")))) {
                    found.put(saved);
                }
            }
        }
        return Response.json(new JSONObject().put("userId", account.getString("id")).put("ratings", found));
    }

    // ---- search ----

    /** Movies (showing or coming) whose name or original name holds the query, accents aside. */
    private static Response search(Request request) throws Exception {
        // The country is only checked; it does not narrow the results.
        known("countries", request.optParam("country"), "el país");
        String query = request.optParam("query");
        // A query that is blank once accents are removed is refused with 422, for example one of
        // spaces only.
        if (query == null || plain(query).isBlank()) {
            throw new Refusal("query", "Escribe el nombre de una película");
        }
        JSONArray movies = new JSONArray();
        for (JSONObject movie : list("movies")) {
            // Both sides go through plain, so "accion" finds "Acción". A missing originalName
            // gives "", which cannot contain the non-blank query.
            if (plain(movie.getString("name")).contains(plain(query))
                    || plain(movie.optString("originalName")).contains(plain(query))) {
                // This host's shape differs: snake_case keys, and url_image is the bare URL rather
                // than the {url} object that image builds.
                movies.put(new JSONObject()
                        .put("id_movie", movie.getString("id"))
                        .put("name_movie", movie.getString("name"))
                        .put("url_image", Data.image("poster-" + movie.getString("id"))));
            }
        }
        return Response.json(new JSONObject().put("movies", movies));
    }

    // ---- filters ----

    /** The theaters in the country, region, city and chain that the request names; a named city is the narrower place, whatever region comes with it. */
    static List<JSONObject> theatersIn(Request request) throws Exception {
        // Each filter is resolved first, so an unknown id is refused with 404 even when no theater
        // would match anyway.
        String country = known("countries", request.optParam("countryId"), "el país");
        String region = known("regions", request.optParam("regionId"), "la región");
        String city = known("cities", request.optParam("cityId"), "la ciudad");
        String chain = known("chains", request.optParam("movieTheaterChainId"), "la cadena");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject theater : list("theaters")) {
            JSONObject itsCity = city(theater);
            JSONObject itsRegion = Data.find("regions", itsCity.getString("regionId"));
            // The region test is skipped when a city is given, so a city of one region with the
            // regionId of another still returns that city's theaters. The country test still
            // applies, so a city outside the given country gives an empty list.
            if ((chain == null || chain.equals(theater.getString("chainId")))
                    && (city == null || city.equals(itsCity.getString("id")))
                    && (region == null || city != null || region.equals(itsRegion.getString("id")))
                    && (country == null || country.equals(itsRegion.getString("countryId")))) {
                found.add(theater);
            }
        }
        return found;
    }

    private static List<JSONObject> chainsIn(Request request) throws Exception {
        String chain = known("chains", request.optParam("movieTheaterChainId"), "la cadena");
        // With a chain given, only that chain is returned, in the data's spelling.
        return chain == null ? list("chains") : List.of(Data.find("chains", chain));
    }

    /** The data's spelling of an id the request gives (case aside), null when none is given. */
    private static String known(String list, String id, String what) throws Exception {
        // Example: "ABC" given where the data has "abc" returns "abc"; an unknown id throws the
        // 404 from required.
        return id == null ? null : required(list, id, what).getString("id");
    }

    /**
     * Returns the first item whose id matches without regard to case. A null id, or one with no
     * match, is refused with 404; a missing movieId reads "No existe la película null".
     */
    private static JSONObject required(String list, String id, String what) throws Exception {
        if (id != null) {
            for (JSONObject item : list(list)) {
                if (item.getString("id").equalsIgnoreCase(id)) {
                    return item;
                }
            }
        }
        throw missing("No existe " + what + " " + id);
    }

    /** The account of the request's userId; null when none is given, 404 when it is unknown. */
    private static JSONObject user(Request request) throws Exception {
        String userId = request.optParam("userId");
        if (userId == null) {
            return null;
        }
        // Accounts come from State, not from data.json, so the users the server knows depend on
        // that store.
        JSONObject account = State.accountBy("id", userId);
        if (account == null) {
            throw missing("No existe el usuario " + userId);
        }
        return account;
    }

    private static boolean flag(Request request, String name) throws Exception {
        // Only exactly "1" turns a flag on; "true" or "yes" count as off.
        return request.param(name).equals("1");
    }

    private static Double number(Request request, String name) throws Exception {
        String value = request.optParam(name);
        if (value == null) {
            return null;
        }
        try {
            // Example: "abc" is refused with 422 on the given field and the message "Coordenada no
            // válida".
            return Double.valueOf(value);
        } catch (NumberFormatException e) {
            throw new Refusal(name, "Coordenada no válida");
        }
    }

    // ---- shapes ----

    interface Shape {
        /**
         * A shape may throw checked exceptions, which lets keyed take method references such as
         * movieJson directly.
         */
        JSONObject of(JSONObject item) throws Exception;
    }

    /** Puts name → {id: shape} and nameOrder → [ids], the layout of every list the app reads. */
    static void keyed(JSONObject answer, String name, List<JSONObject> items, Shape shape) throws Exception {
        // JSON objects keep no key order, so the parallel order array carries it. An id that
        // appears twice keeps its last shape in byId but is listed twice in order.
        JSONObject byId = new JSONObject();
        JSONArray order = new JSONArray();
        for (JSONObject item : items) {
            byId.put(item.getString("id"), shape.of(item));
            order.put(item.getString("id"));
        }
        // Example: "movies" gives "movies" and "moviesOrder"; billboard, comingSoon and news then
        // rename the Order key to order.
        answer.put(name, byId).put(name + "Order", order);
    }

    /** theaters, theatersOrder and currencies; chains and chainsOrder when chains is not null. */
    private static void putTheaters(JSONObject answer, List<JSONObject> theaters, List<JSONObject> chains) throws Exception {
        keyed(answer, "theaters", theaters, ContentRoutes::theaterJson);
        // There is one currency for the whole data, keyed by its code, and it is put even when the
        // theater list is empty.
        JSONObject currency = Data.get().getJSONObject("currency");
        answer.put("currencies", new JSONObject().put(currency.getString("code"),
                new JSONObject().put("id", currency.getString("code")).put("symbol", currency.getString("symbol"))));
        if (chains != null) {
            keyed(answer, "chains", chains, ContentRoutes::chainJson);
        }
    }

    private static JSONObject theaterJson(JSONObject theater) throws Exception {
        // The range comes from the data-wide priceTypes, so every theater shows the same minPrice
        // and maxPrice. With no price types, min stays Double.MAX_VALUE and max stays 0; since max
        // starts at 0, it never goes below 0.
        double min = Double.MAX_VALUE;
        double max = 0;
        JSONArray prices = Data.get().getJSONArray("priceTypes");
        for (int i = 0; i < prices.length(); i++) {
            min = Math.min(min, prices.getJSONObject(i).getDouble("unitPrice"));
            max = Math.max(max, prices.getJSONObject(i).getDouble("unitPrice"));
        }
        return new JSONObject()
                .put("id", theater.getString("id"))
                .put("name", theater.getString("name"))
                .put("address", theater.getString("address"))
                .put("phone", theater.getString("phone"))
                .put("cityId", theater.getString("cityId"))
                .put("regionId", city(theater).getString("regionId"))
                .put("movieTheaterChainId", theater.getString("chainId"))
                .put("sellingEnabled", theater.getBoolean("sellingEnabled"))
                .put("currencyId", Data.get().getJSONObject("currency").getString("code"))
                .put("latitude", theater.getDouble("latitude"))
                .put("longitude", theater.getDouble("longitude"))
                .put("photoImage", image("theater-" + theater.getString("id")))
                .put("minPrice", min)
                .put("maxPrice", max);
    }

    private static JSONObject chainJson(JSONObject chain) throws Exception {
        return new JSONObject()
                .put("id", chain.getString("id"))
                .put("name", chain.getString("name"))
                .put("mapLocatorImage", image("chain-" + chain.getString("id")));
    }

    private static JSONObject cityJson(JSONObject city) throws Exception {
        JSONObject region = Data.find("regions", city.getString("regionId"));
        // The city is copied so that the added keys do not change the city held in the data.
        // fullName reads "City, Region", and the time zone is a single data-wide value.
        return copy(city)
                .put("nameSlug", slug(city.getString("name")))
                .put("fullName", city.getString("name") + ", " + region.getString("name"))
                .put("timeZoneId", Data.get().getString("timeZone"));
    }

    private static JSONObject movieJson(JSONObject movie) throws Exception {
        String id = movie.getString("id");
        JSONArray people = new JSONArray();
        for (int i = 0; i < movie.getJSONArray("people").length(); i++) {
            JSONObject credit = movie.getJSONArray("people").getJSONObject(i);
            // Each credit names a person by id, and the name and head shot come from that person's
            // entry.
            JSONObject person = Data.find("people", credit.getString("personId"));
            people.put(new JSONObject()
                    .put("id", person.getString("id"))
                    .put("name", person.getString("name"))
                    .put("role", credit.getString("role"))
                    .put("headShotImage", image("person-" + person.getString("id"))));
        }
        // fromDate is the release day at midnight. trailerVideo begins as {url: picture}; its url
        // is then replaced by the trailer link, and the picture moves to image.
        return new JSONObject()
                .put("id", id)
                .put("name", movie.getString("name"))
                .put("nameSlug", slug(movie.getString("name")))
                .put("originalName", movie.getString("originalName"))
                .put("synopsis", movie.getString("synopsis"))
                .put("durationMinutes", movie.getInt("durationMinutes"))
                .put("releaseDate", movie.getString("releaseDate"))
                .put("fromDate", movie.getString("releaseDate") + " 00:00:00")
                .put("fromDateUpTo", "DAY")
                .put("status", status(movie))
                .put("motionPictureRating", rating(movie))
                .put("originalCountry", movie.getString("country"))
                .put("genres", genres(movie))
                .put("people", people)
                .put("posterImage", image("poster-" + id))
                .put("backgroundImage", image("backdrop-" + id))
                .put("images", stills(movie))
                .put("trailerVideo", movie.has("trailer")
                        ? image("trailer-" + id).put("image", Data.image("trailer-" + id)).put("url", movie.getString("trailer"))
                        : JSONObject.NULL);
    }

    /** The movie's genres as id (their slug) and name. */
    static JSONArray genres(JSONObject movie) throws Exception {
        JSONArray genres = new JSONArray();
        for (int i = 0; i < movie.getJSONArray("genres").length(); i++) {
            String genre = movie.getJSONArray("genres").getString(i);
            // Example: "Ciencia ficción" gives id "ciencia-ficcion" and name "Ciencia ficción".
            genres.put(new JSONObject().put("id", slug(genre)).put("name", genre));
        }
        return genres;
    }

    /** The movie's audience rating: id (its slug, "12" for "+12"; the go-now filter keys on it), name, shortName. */
    static JSONObject rating(JSONObject movie) throws Exception {
        String rating = movie.getString("rating");
        // Example: "+12" first becomes "-12" in slug, and trimming the leading dash leaves "12".
        return new JSONObject().put("id", slug(rating)).put("name", rating).put("shortName", rating);
    }

    /** The movie's pictures: "stills" of them (one when the data doesn't say). */
    private static JSONArray stills(JSONObject movie) throws Exception {
        JSONArray images = new JSONArray().put(image("still-" + movie.getString("id")));
        // With stills set to 3, the pictures are still-x, still-x-2 and still-x-3; a value of 0 or
        // 1, or none at all, gives still-x alone.
        for (int i = 2; i <= movie.optInt("stills", 1); i++) {
            images.put(image("still-" + movie.getString("id") + "-" + i));
        }
        return images;
    }

    /** NR (new release) within a week of its release, PS (pre-sale) when shown before it, else ZZ. */
    private static String status(JSONObject movie) throws Exception {
        String today = Data.format("yyyy-MM-dd").format(new Date());
        // Today is formatted and parsed again to drop the time of day, then the millisecond
        // difference is divided by a day's length. Example: a release 3 days ago gives 3, so NR; a
        // release 7 days ago gives 7, so ZZ.
        long days = (Data.format("yyyy-MM-dd").parse(today).getTime()
                - Data.format("yyyy-MM-dd").parse(movie.getString("releaseDate")).getTime()) / 86400000L;
        if (days >= 0 && days < 7) {
            return "NR";
        }
        // A release still ahead is PS only if some theater already schedules it; otherwise it is
        // ZZ.
        if (days < 0 && !Data.where("schedules", "movieId", movie.getString("id")).isEmpty()) {
            return "PS";
        }
        return "ZZ";
    }

    // ---- small helpers ----

    static List<JSONObject> list(String name) throws Exception {
        // Each call builds a new list, so callers may sort or add to it without touching the data.
        // The objects in it are still the data's own, which is why cityJson copies before adding
        // keys.
        List<JSONObject> items = new ArrayList<>();
        JSONArray array = Data.get().getJSONArray(name);
        for (int i = 0; i < array.length(); i++) {
            items.add(array.getJSONObject(i));
        }
        return items;
    }

    private static JSONObject city(JSONObject theater) throws Exception {
        // The theater's cityId must name a city; callers read regionId from the result.
        return Data.find("cities", theater.getString("cityId"));
    }

    private static JSONObject copy(JSONObject item) throws Exception {
        // Writing the object to text and parsing it again gives a separate object, so keys added
        // to the copy stay out of the data.
        return new JSONObject(item.toString());
    }

    private static JSONObject image(String name) throws Exception {
        // Data.image gives the picture's address, and the app reads it under url.
        return new JSONObject().put("url", Data.image(name));
    }

    /** Degrees apart, weighting longitude by latitude: enough to tell which place is nearer. */
    static double distance(JSONObject place, double latitude, double longitude) {
        double dLat = place.optDouble("latitude") - latitude;
        // Longitude degrees shrink toward the poles, so at latitude 60 one degree of longitude
        // counts as half. A missing coordinate gives NaN, which Double.compare ranks above every
        // number, so that place sorts last.
        double dLon = (place.optDouble("longitude") - longitude) * Math.cos(Math.toRadians(latitude));
        return Math.sqrt(dLat * dLat + dLon * dLon);
    }

    /** Lower case without accents. */
    private static String plain(String text) {
        // NFD splits "ó" into "o" plus a combining mark, and \p{M} removes the mark, so "Acción"
        // becomes "accion".
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase();
    }

    /** Lower case, without accents, words joined by "-": "Ciencia ficción" gives "ciencia-ficcion". */
    static String slug(String text) {
        // Each run of other characters becomes one dash, and dashes at either end are trimmed, so
        // "¡Hola, mundo!" gives "hola-mundo".
        return plain(text).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
    }
}
