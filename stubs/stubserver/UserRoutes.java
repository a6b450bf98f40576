/*
 * Part of the stand-in server (see StubServer): the account side of the app. Sign-in, sign-up,
 * social sign-in, password reminder and names; app start and server time; the place nearest to a
 * position and the countries, regions and cities; the loyalty program (user status, document
 * types, accounts, cards); the user's tickets, made from the purchases in State; favorite movies,
 * push settings and feedback; and the profile picture and cover asked of the social network.
 * Accounts are the ones in State.ACCOUNTS; the loyalty cards are the data file's "loyaltyCards",
 * with their balances in State.BALANCES.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

final class UserRoutes {
    private static final String API = "rest.movies-api.example";
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final String[] PUSH_KINDS = {"personal", "critical", "marketing"};

    private UserRoutes() {
    }

    static void register() throws Exception {
        StubServer.route("GET", API, "/pub/cronos/time",
                request -> Response.json(new JSONObject().put("timestamp", System.currentTimeMillis())));
        StubServer.route("POST", API, "/mobile/app/init", UserRoutes::appInit);
        StubServer.route("POST", API, "/mobile/user/update-names", UserRoutes::updateNames);
        StubServer.route("GET", API, "/mobile/user/status", UserRoutes::userStatus);
        StubServer.route("POST", API, "/mobile/user/tickets", UserRoutes::tickets);
        StubServer.route("POST", API, "/mobile/feedback", UserRoutes::feedback);
        StubServer.route("GET", API, "/pub/geo/closest-theaters", UserRoutes::closest);
        StubServer.route("GET", API, "/pub/geo/info", UserRoutes::geoInfo);
        StubServer.route("POST", API, "/identity/v1/login", UserRoutes::login);
        StubServer.route("POST", API, "/identity/v1/social-auth", UserRoutes::socialAuth);
        StubServer.route("POST", API, "/identity/v1/create-account", UserRoutes::createAccount);
        StubServer.route("POST", API, "/identity/v1/forgot-password", UserRoutes::forgotPassword);
        StubServer.route("GET", API, "/identity/v2/cineco/account-types", request -> Response.json(new JSONObject()
                .put("idTypes", Data.get().getJSONArray("documentTypes"))
                .put("defaultIdType", Data.get().getInt("defaultDocumentType"))));
        StubServer.route("POST", API, "/identity/v2/cineco/create-account", UserRoutes::loyaltyCreateAccount);
        StubServer.route("POST", API, "/identity/v2/cineco/login", UserRoutes::loyaltyLogin);
        StubServer.route("GET", API, "/identity/v2/cineco/query-client", UserRoutes::loyaltyQueryClient);
        StubServer.route("GET", API, "/identity/v2/cineco/cards", UserRoutes::loyaltyCards);
        StubServer.route("GET", API, "/identity/v2/cineco/card-detail", UserRoutes::loyaltyCardDetail);
        StubServer.route("POST", "rest.example", "/mobile/user/favorite-movie", UserRoutes::favoriteMovie);
        StubServer.route("POST", "rest.tickets-api.example", "/mobile/push/*", UserRoutes::pushStatus);
        StubServer.route("GET", "graph.facebook.com", "/*", UserRoutes::socialProfile);
    }

    // ---- Sign-in and accounts

    private static Response login(Request request) throws Exception {
        JSONObject account = byEmail(request.param("email"));
        if (account == null || !account.getString("password").equals(request.param("password"))) {
            return Response.error(401, "InvalidCredentials", "El correo o la contraseña no son correctos.");
        }
        return Response.json(identity(account));
    }

    private static Response createAccount(Request request) throws Exception {
        List<String[]> errors = new ArrayList<>();
        String email = request.param("email").trim();
        checkEmail(email, errors);
        if (request.param("password").length() < 6) {
            errors.add(new String[]{"password", "La contraseña debe tener al menos 6 caracteres."});
        }
        checkNames(request, errors);
        if (!errors.isEmpty()) {
            return invalid(errors);
        }
        return Response.json(identity(newAccount(email, email, request.param("password"), request)));
    }

    /** Finds the account with the social id, or makes one (without e-mail or names yet). */
    private static Response socialAuth(Request request) throws Exception {
        String identifier = request.param("identifier");
        if (identifier.isEmpty() || request.param("token").isEmpty()) {
            return invalid(Collections.singletonList(new String[]{"identifier", "Falta la identificación de la red social."}));
        }
        JSONObject account = State.accountBy("socialId", identifier);
        boolean created = account == null;
        if (created) {
            account = newAccount("social:" + identifier, "", "", request);
            account.put("socialId", identifier).put("provider", request.param("provider"));
        }
        return Response.json(identity(account).put("userWasCreated", created));
    }

    private static Response forgotPassword(Request request) throws Exception {
        String email = request.param("email").trim();
        if (byEmail(email) == null) {
            return Response.error(404, "AccountNotFound", "No existe una cuenta registrada con el correo " + email + ".");
        }
        return Response.json(new JSONObject().put("message", "Te enviamos un correo a " + email
                + " con los pasos para cambiar tu contraseña."));
    }

    /** Answers the update as the app reads it: {"status": true} or {"status": false, "msg"}. */
    private static Response updateNames(Request request) throws Exception {
        JSONObject account = State.accountBy("token", request.optParam("token"));
        JSONObject answer = new JSONObject().put("status", false);
        if (account == null || !account.getString("id").equals(request.param("userId"))) {
            return Response.json(answer.put("msg", "Tu sesión ha expirado, vuelve a ingresar."));
        }
        String firstName = request.param("firstName").trim();
        String lastName = request.param("lastName").trim();
        if (firstName.isEmpty() || lastName.isEmpty()) {
            return Response.json(answer.put("msg", "Ingresa tu nombre y tu apellido."));
        }
        synchronized (State.class) {
            account.put("firstName", firstName).put("lastName", lastName);
        }
        return Response.json(new JSONObject().put("status", true));
    }

    /** The signed-in user (by the token sent), or null for a guest. */
    private static Response appInit(Request request) throws Exception {
        String token = request.optParam("token");
        if (request.optParam("country") != null && Data.find("countries", request.param("country").toLowerCase()) == null) {
            return Response.error(404, "CountryNotFound", "No operamos en el país " + request.param("country") + ".");
        }
        if (token == null) {
            return Response.json(new JSONObject().put("user", JSONObject.NULL));
        }
        JSONObject account = State.accountBy("token", token);
        if (account == null) {
            return expired();
        }
        return Response.json(new JSONObject().put("user", new JSONObject()
                .put("id", account.getString("id"))
                .put("name", account.getString("firstName"))
                .put("lastname", account.getString("lastName"))
                .put("token", account.getString("token"))));
    }

    // ---- Loyalty program

    private static Response loyaltyCreateAccount(Request request) throws Exception {
        List<String[]> errors = new ArrayList<>();
        String email = request.param("email").trim();
        checkEmail(email, errors);
        checkNames(request, errors);
        if (request.param("password").length() < 6) {
            errors.add(new String[]{"password", "La contraseña debe tener al menos 6 caracteres."});
        }
        if (documentType(request.param("documentType")) == null) {
            errors.add(new String[]{"documentType", "Elige un tipo de documento."});
        }
        if (!request.param("documentNumber").matches("[0-9A-Za-z]{5,15}")) {
            errors.add(new String[]{"documentNumber", "Ingresa un número de documento válido."});
        } else if (byDocument(request.param("documentType"), request.param("documentNumber")) != null) {
            errors.add(new String[]{"documentNumber", "Ya existe una cuenta con este documento."});
        }
        if (!request.param("gender").matches("[MF]")) {
            errors.add(new String[]{"gender", "Elige tu género."});
        }
        if (!request.param("birthday").matches("\\d{4}-\\d{2}-\\d{2}")) {
            errors.add(new String[]{"birthday", "Ingresa tu fecha de nacimiento (aaaa-mm-dd)."});
        }
        if (!errors.isEmpty()) {
            return invalid(errors);
        }
        JSONObject account = newAccount(email, email, request.param("password"), request);
        synchronized (State.class) {
            account.put("gender", request.param("gender"))
                    .put("documentType", Integer.parseInt(request.param("documentType")))
                    .put("documentNumber", request.param("documentNumber"))
                    .put("birthday", request.param("birthday"));
        }
        return Response.json(loyaltyUser(account));
    }

    private static Response loyaltyLogin(Request request) throws Exception {
        JSONObject account = byEmail(request.param("email"));
        if (account == null || !account.getString("password").equals(request.param("password"))) {
            return Response.error(401, "InvalidCredentials", "El correo o la contraseña no son correctos.");
        }
        return Response.json(loyaltyUser(account).put("userStatus", status(account)));
    }

    private static Response loyaltyQueryClient(Request request) throws Exception {
        JSONObject account = byDocument(request.param("documentType"), request.param("documentNumber"));
        if (account == null) {
            return Response.error(404, "ClientNotFound", "No encontramos un cliente con ese documento.");
        }
        return Response.json(loyaltyUser(account));
    }

    private static Response userStatus(Request request) throws Exception {
        JSONObject account = signedIn(request, "userId");
        return account == null ? expired() : Response.json(status(account));
    }

    private static Response loyaltyCards(Request request) throws Exception {
        JSONObject account = signedIn(request, "clientId");
        if (account == null) {
            return expired();
        }
        JSONArray cards = new JSONArray();
        for (JSONObject card : Data.where("loyaltyCards", "userId", account.getString("id"))) {
            cards.put(new JSONObject().put("id", card.getString("id")).put("name", cardName(card)));
        }
        return Response.json(new JSONObject().put("cards", cards));
    }

    private static Response loyaltyCardDetail(Request request) throws Exception {
        JSONObject account = signedIn(request, "clientId");
        if (account == null) {
            return expired();
        }
        JSONObject card = Data.find("loyaltyCards", request.param("cardId"));
        if (card == null || !card.getString("userId").equals(account.getString("id"))) {
            return Response.error(404, "CardNotFound", "No encontramos esa tarjeta en tu cuenta.");
        }
        JSONObject extraFields = new JSONObject()
                .put("number", cardField("Número", card.getString("number")))
                .put("balance", cardField("Saldo", State.BALANCES.get(card.getString("id"))))
                .put("points", cardField("Puntos", card.getInt("points")));
        return Response.json(new JSONObject()
                .put("id", card.getString("id"))
                .put("name", cardName(card))
                .put("platino", card.getInt("points") >= Data.get().getInt("platinoPoints"))
                .put("extraFields", extraFields));
    }

    /** One of a card's extra fields, as the app's ExtraFieldBean reads it: its value is the description. */
    private static JSONObject cardField(String name, Object value) throws Exception {
        return new JSONObject().put("name", name).put("desc", String.valueOf(value)).put("type", "text").put("required", false);
    }

    /** Visits (the user's purchases), points of their cards and how far they are from platinum. */
    private static JSONObject status(JSONObject account) throws Exception {
        String userId = account.getString("id");
        int visits = 0;
        synchronized (State.class) {
            for (JSONObject purchase : State.PURCHASES.values()) {
                if (userId.equals(purchase.optString("userId"))) {
                    visits++;
                }
            }
        }
        int points = 0;
        JSONArray cards = new JSONArray();
        for (JSONObject card : Data.where("loyaltyCards", "userId", userId)) {
            points += card.getInt("points");
            cards.put(new JSONObject().put("id", card.getString("id")).put("name", cardName(card)));
        }
        int goal = Data.get().getInt("platinoPoints");
        return new JSONObject()
                .put("visits", String.valueOf(visits))
                .put("hasPlatino", points >= goal)
                .put("platinoDesc", points >= goal ? "Eres cliente Platino."
                        : "Te faltan " + (goal - points) + " puntos para ser cliente Platino.")
                .put("progress", new JSONObject().put("points", points).put("goal", goal))
                .put("cards", cards);
    }

    private static String cardName(JSONObject card) throws Exception {
        return "Tarjeta " + card.getString("number");
    }

    // ---- Tickets

    /** The user's purchases as tickets, newest first, with the legal texts they refer to. */
    private static Response tickets(Request request) throws Exception {
        JSONObject account = State.accountBy("token", request.optParam("token"));
        if (account == null) {
            return expired();
        }
        List<JSONObject> purchases = new ArrayList<>();
        synchronized (State.class) {
            for (JSONObject purchase : State.PURCHASES.values()) {
                if (account.getString("id").equals(purchase.optString("userId"))) {
                    purchases.add(purchase);
                }
            }
        }
        Collections.reverse(purchases);
        JSONArray tickets = new JSONArray();
        for (JSONObject purchase : purchases) {
            tickets.put(ticket(purchase));
        }
        return Response.json(new JSONObject().put("compras", tickets).put("legals", Data.get().getJSONObject("ticketLegals")));
    }

    /**
     * One ticket from a purchase's id, showtimeId (one of Data.showtimes), seats and items (its
     * entries are the seat items bought); the rest comes from the data file.
     */
    private static JSONObject ticket(JSONObject purchase) throws Exception {
        String id = purchase.getString("id");
        // Read from the id, so that a ticket outlives the days of showtimes the server offers.
        String[] showtimeId = purchase.getString("showtimeId").split("-");
        JSONObject theater = Data.find("theaters", showtimeId[0]);
        JSONObject movie = Data.find("movies", showtimeId[1]);
        Date start = Data.format("yyyyMMddHHmm").parse(showtimeId[2] + showtimeId[3]);
        JSONObject schedule = null;
        for (JSONObject candidate : Data.where("schedules", "theaterId", theater.getString("id"))) {
            if (candidate.getString("movieId").equals(movie.getString("id"))) {
                schedule = candidate;
                break;
            }
        }
        JSONArray seats = purchase.optJSONArray("seats");
        List<String> seatNames = new ArrayList<>();
        for (int i = 0; seats != null && i < seats.length(); i++) {
            seatNames.add(seats.getString(i));
        }
        int entries = 0;
        for (int i = 0; purchase.has("items") && i < purchase.getJSONArray("items").length(); i++) {
            entries += purchase.getJSONArray("items").getJSONObject(i).getString("type").equals("seat") ? 1 : 0;
        }
        return new JSONObject()
                .put("id", id)
                .put("dbId", id)
                .put("secretToken", purchase.optString("secretToken", null))
                .put("qr", Data.image("qr-" + id))
                .put("qrCode", id.toUpperCase())
                .put("pelicula", movie.getString("name"))
                .put("cine", theater.getString("name"))
                .put("sala", "Sala " + PayRoutes.screen(schedule))
                .put("fecha", Data.format("yyyy-MM-dd").format(start))
                .put("hora", Data.format("hh:mm a").format(start))
                .put("asientos", String.join(", ", seatNames))
                .put("estado", start.after(new Date()) ? "1" : "0")
                .put("exhibitLanguage", schedule.getString("mode"))
                .put("movieRating", movie.getString("rating"))
                .put("moviePoster", Data.image("poster-" + movie.getString("id")))
                .put("entrada", new JSONArray().put(entries + (entries == 1 ? " entrada" : " entradas")))
                .put("legalIds", Data.get().getJSONObject("ticketLegals").names())
                .putOpt("cinemaData", purchase.opt("cinemaData"));
    }

    // ---- Favorites, push settings and feedback

    private static Response favoriteMovie(Request request) throws Exception {
        JSONObject account = State.accountBy("token", request.optParam("token"));
        if (account == null) {
            return expired();
        }
        String movieId = request.param("id_movie");
        if (Data.find("movies", movieId) == null) {
            return Response.error(404, "MovieNotFound", "No encontramos la película " + movieId + ".");
        }
        JSONArray favorites;
        synchronized (State.class) {
            JSONArray old = account.optJSONArray("favoriteMovies");
            favorites = new JSONArray();
            for (int i = 0; old != null && i < old.length(); i++) {
                if (!old.getString(i).equals(movieId)) {
                    favorites.put(old.getString(i));
                }
            }
            if (request.param("isActive").equals("1")) {
                favorites.put(movieId);
            }
            account.put("favoriteMovies", favorites);
        }
        return Response.json(new JSONObject().put("status", true).put("favoriteMovies", favorites));
    }

    /** /mobile/push/{personal|critical|marketing}: turns that kind of message on or off. */
    private static Response pushStatus(Request request) throws Exception {
        String kind = request.path.substring("/mobile/push/".length());
        if (!List.of(PUSH_KINDS).contains(kind)) {
            return Response.error(404, "Not Found", "No existe el tipo de notificación " + kind + ".");
        }
        JSONObject account = State.accountBy("token", request.optParam("token"));
        if (account == null) {
            return expired();
        }
        JSONObject push;
        synchronized (State.class) {
            push = account.optJSONObject("push");
            if (push == null) {
                push = new JSONObject();
                account.put("push", push);
            }
            push.put(kind, request.param("isActive").equals("1"));
            account.put("pushId", request.param("push_id"));
        }
        return Response.json(new JSONObject().put("status", true).put("push", new JSONObject(push.toString())));
    }

    /** Keeps the feedback with the account of the e-mail given, when there is one. */
    private static Response feedback(Request request) throws Exception {
        if (request.param("options").trim().isEmpty() && request.param("coments").trim().isEmpty()) {
            return invalid(Collections.singletonList(new String[]{"coments", "Cuéntanos tu opinión o elige una opción."}));
        }
        JSONObject account = byEmail(request.param("email"));
        if (account != null) {
            synchronized (State.class) {
                JSONArray feedback = account.optJSONArray("feedback");
                account.put("feedback", (feedback == null ? new JSONArray() : feedback).put(new JSONObject()
                        .put("options", request.param("options"))
                        .put("comments", request.param("coments"))
                        .put("app", request.param("app"))
                        .put("versionApp", request.param("versionApp"))
                        .put("device", request.param("device"))));
            }
        }
        return Response.json(new JSONObject().put("status", true).put("message", "¡Gracias por tu opinión!"));
    }

    // ---- Places

    /** The country, region and city of the city nearest to the position that has a theater of the chain. */
    private static Response closest(Request request) throws Exception {
        double latitude;
        double longitude;
        try {
            latitude = Double.parseDouble(request.param("latitude"));
            longitude = Double.parseDouble(request.param("longitude"));
        } catch (NumberFormatException e) {
            return Response.error(400, "InvalidPosition", "La ubicación enviada no es válida.");
        }
        JSONObject nearest = null;
        for (JSONObject city : cities(null, request.optParam("movieTheaterChainId"))) {
            if (nearest == null || ContentRoutes.distance(city, latitude, longitude)
                    < ContentRoutes.distance(nearest, latitude, longitude)) {
                nearest = city;
            }
        }
        if (nearest == null) {
            return Response.error(404, "NoTheaters", "No encontramos cines de esa cadena.");
        }
        JSONObject region = Data.find("regions", nearest.getString("regionId"));
        JSONObject country = Data.find("countries", region.getString("countryId"));
        return Response.json(new JSONObject()
                .put("country", new JSONObject().put("id", country.getString("id")).put("name", country.getString("name")))
                .put("region", new JSONObject().put("id", region.getString("id")).put("name", region.getString("name"))
                        .put("isLargeRegion", region.getBoolean("isLargeRegion")))
                .put("city", new JSONObject().put("id", nearest.getString("id")).put("name", nearest.getString("name"))));
    }

    /**
     * Countries, regions and cities as the include flags ask, each an object by id with its order;
     * regions and cities only of countryId and of cities with a theater of movieTheaterChainId, when
     * given.
     */
    private static Response geoInfo(Request request) throws Exception {
        String countryId = request.optParam("countryId");
        if (countryId != null && Data.find("countries", countryId) == null) {
            return Response.error(404, "CountryNotFound", "No operamos en el país " + countryId + ".");
        }
        List<JSONObject> cities = cities(countryId, request.optParam("movieTheaterChainId"));
        JSONObject answer = new JSONObject();
        if (request.param("includeCountries").equals("1")) {
            ContentRoutes.keyed(answer, "countries", ContentRoutes.list("countries"), country -> country);
        }
        if (request.param("includeRegions").equals("1")) {
            List<JSONObject> regions = new ArrayList<>();
            for (JSONObject region : ContentRoutes.list("regions")) {
                for (JSONObject city : cities) {
                    if (city.getString("regionId").equals(region.getString("id"))) {
                        regions.add(region);
                        break;
                    }
                }
            }
            ContentRoutes.keyed(answer, "regions", regions, region -> new JSONObject(region.toString())
                    .put("nameSlug", ContentRoutes.slug(region.getString("name")))
                    .put("fullName", region.getString("name") + ", "
                            + Data.find("countries", region.getString("countryId")).getString("name"))
                    .put("timeZoneId", Data.timeZone().getID()));
        }
        if (request.param("includeCities").equals("1")) {
            ContentRoutes.keyed(answer, "cities", cities, city -> {
                JSONObject region = Data.find("regions", city.getString("regionId"));
                JSONObject country = Data.find("countries", region.getString("countryId"));
                return new JSONObject(city.toString())
                        .put("nameSlug", ContentRoutes.slug(city.getString("name")))
                        .put("fullName", city.getString("name") + ", " + region.getString("name") + ", " + country.getString("name"))
                        .put("timeZoneId", Data.timeZone().getID())
                        .put("isMainCity", city.getString("id").equals(mainCity(region.getString("id"))));
            });
        }
        return Response.json(answer);
    }

    /** Cities (of a country, when given) that have a theater (of the chain, when given). */
    private static List<JSONObject> cities(String countryId, String chainId) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        JSONArray cities = Data.get().getJSONArray("cities");
        for (int i = 0; i < cities.length(); i++) {
            JSONObject city = cities.getJSONObject(i);
            String cityCountry = Data.find("regions", city.getString("regionId")).getString("countryId");
            boolean hasTheater = false;
            for (JSONObject theater : Data.where("theaters", "cityId", city.getString("id"))) {
                hasTheater |= chainId == null || chainId.equals(theater.getString("chainId"));
            }
            if (hasTheater && (countryId == null || countryId.equals(cityCountry))) {
                found.add(city);
            }
        }
        return found;
    }

    /** The city of the region with the most theaters. */
    private static String mainCity(String regionId) throws Exception {
        String main = null;
        int most = -1;
        for (JSONObject city : Data.where("cities", "regionId", regionId)) {
            int theaters = Data.where("theaters", "cityId", city.getString("id")).size();
            if (theaters > most) {
                main = city.getString("id");
                most = theaters;
            }
        }
        return main;
    }

    // ---- Social network: profile picture and cover of the account with that social id

    private static Response socialProfile(Request request) throws Exception {
        String[] parts = request.path.substring(1).split("/");
        JSONObject account = State.accountBy("socialId", parts[0]);
        if (account == null) {
            // Graph API errors come inside an "error" object with a "type" such as OAuthException,
            // but this stub puts {"name": "OAuthException", "message"} at the top level, and so
            // does the 400 below.
            return Response.error(404, "OAuthException", "No existe el perfil " + parts[0] + ".");
        }
        if (parts.length == 2 && parts[1].equals("picture")) {
            // This stub answers with the PNG bytes and status 200, whereas the Graph API by
            // default answers a picture request with a redirect to the image. The image comes from
            // MiscRoutes.placeholder, given the hash of "picture-" plus the account id.
            return new Response(200, "image/png", MiscRoutes.placeholder(("picture-" + account.getString("id")).hashCode()));
        }
        // Any non-empty access_token passes and is never checked, unlike the Graph API, which
        // rejects an invalid token. Besides the picture, this stub answers only fields=cover on
        // the bare profile path.
        if (parts.length > 1 || !request.param("fields").equals("cover") || request.param("access_token").isEmpty()) {
            return Response.error(400, "OAuthException", "Consulta no válida.");
        }
        return Response.json(new JSONObject().put("id", parts[0]).put("cover", new JSONObject()
                .put("id", "cover-" + account.getString("id"))
                .put("source", Data.image("cover-" + account.getString("id")))));
    }

    // ---- Helpers

    private static JSONObject byEmail(String email) throws Exception {
        State.load();
        synchronized (State.class) {
            return State.ACCOUNTS.get(email.trim().toLowerCase());
        }
    }

    private static JSONObject byDocument(String type, String number) throws Exception {
        State.load();
        synchronized (State.class) {
            for (JSONObject account : State.ACCOUNTS.values()) {
                if (account.optString("documentType").equals(type) && account.optString("documentNumber").equals(number)) {
                    return account;
                }
            }
        }
        return null;
    }

    /** The account of the token sent, if its id is the one in the given parameter. */
    private static JSONObject signedIn(Request request, String idParam) throws Exception {
        JSONObject account = State.accountBy("token", request.optParam("token"));
        return account != null && account.getString("id").equals(request.param(idParam)) ? account : null;
    }

    private static JSONObject documentType(String id) throws Exception {
        JSONArray types = Data.get().getJSONArray("documentTypes");
        for (int i = 0; i < types.length(); i++) {
            if (String.valueOf(types.getJSONObject(i).getInt("id")).equals(id)) {
                return types.getJSONObject(i);
            }
        }
        return null;
    }

    /** Adds an account under the key (its e-mail, lowercase) with the names of the request. */
    private static JSONObject newAccount(String key, String email, String password, Request request) throws Exception {
        State.load();
        JSONObject account = new JSONObject()
                .put("id", "u" + State.newId())
                .put("email", email)
                .put("password", password)
                .put("firstName", request.param("firstName").trim())
                .put("lastName", request.param("lastName").trim())
                .put("token", "tok-" + State.newId());
        synchronized (State.class) {
            State.ACCOUNTS.put(key.toLowerCase(), account);
        }
        return account;
    }

    private static void checkEmail(String email, List<String[]> errors) throws Exception {
        if (!EMAIL.matcher(email).matches()) {
            errors.add(new String[]{"email", "Ingresa un correo válido."});
        } else if (byEmail(email) != null) {
            errors.add(new String[]{"email", "Ya existe una cuenta con este correo."});
        }
    }

    private static void checkNames(Request request, List<String[]> errors) throws Exception {
        if (request.param("firstName").trim().isEmpty()) {
            errors.add(new String[]{"firstName", "Ingresa tu nombre."});
        }
        if (request.param("lastName").trim().isEmpty()) {
            errors.add(new String[]{"lastName", "Ingresa tu apellido."});
        }
    }

    /** What login, sign-up and social sign-in answer. */
    private static JSONObject identity(JSONObject account) throws Exception {
        return new JSONObject()
                .put("id", account.getString("id"))
                .put("email", account.getString("email"))
                .put("firstName", account.getString("firstName"))
                .put("lastName", account.getString("lastName"))
                .put("accessToken", account.getString("token"));
    }

    /** The loyalty program's user: the identity and the gender. */
    private static JSONObject loyaltyUser(JSONObject account) throws Exception {
        return identity(account).put("gender", account.optString("gender"));
    }

    private static Response invalid(List<String[]> errors) throws Exception {
        JSONArray list = new JSONArray();
        for (String[] error : errors) {
            list.put(new JSONObject().put("field", error[0]).put("message", error[1]));
        }
        return Response.json(422, new JSONObject().put("errors", list));
    }

    private static Response expired() {
        return Response.error(401, "InvalidToken", "Tu sesión ha expirado, vuelve a ingresar.");
    }
}
