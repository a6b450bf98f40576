/*
 * Part of the stand-in server (see StubServer): the ticket purchase that PayV1Controller runs
 * (showtime info, prices, seat map, reservation, payment, ticket, cancellation, loyalty-card
 * recharge) and the stored cards of CardController. Reservations, purchases, taken seats and
 * loyalty card balances live in State; stored cards are kept here, by user, starting from the data
 * file's "storedCards". PayMe and NPS take the payment on a page served here (see redirect).
 * The request bodies are form fields such as "seats[GEN][qty]=2" or "seatNumbers[0]=E5".
 * Prices marked "supersaver" in the data are offered as such; tickets of theaters marked
 * "textCodes" carry text codes ("cinemaData") besides the QR.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

final class PayRoutes {
    private static final String HOST = "rest.ticketing.example";
    private static final String CARDS_HOST = "rest.service.example";
    /** The address NPS's page goes back to once the card was taken; the app watches for it. */
    private static final String NPS_RETURN = "https://" + HOST + "/pay/v1/nps/return";
    private static final long RESERVATION_MILLIS = 10 * 60 * 1000;
    /** Stored cards by user id. */
    private static final Map<String, List<JSONObject>> CARDS = new LinkedHashMap<>();

    private PayRoutes() {
    }

    static void register() throws Exception {
        route("GET", HOST, "/pay/v1/cine/get-movie-time", PayRoutes::info);
        route("POST", HOST, "/pay/v1/cine/get-prices", PayRoutes::prices);
        route("POST", HOST, "/pay/v1/cine/get-map", PayRoutes::map);
        route("POST", HOST, "/pay/v1/cine/reserve", PayRoutes::reserve);
        route("POST", HOST, "/pay/v1/cine/purchase", PayRoutes::purchase);
        route("POST", HOST, "/pay/v1/payme/modal", PayRoutes::paymePage);
        route("GET", HOST, "/pay/v1/nps/checkout", PayRoutes::npsPage);
        route("POST", HOST, "/pay/v1/payme/pay", PayRoutes::paymePaid);
        route("GET", HOST, "/pay/v1/nps/pay", PayRoutes::npsPaid);
        route("POST", HOST, "/pay/v1/cine/get-ticket", PayRoutes::ticket);
        route("POST", HOST, "/pay/v1/cine/cancel-ticket", PayRoutes::cancel);
        route("GET", HOST, "/pay/v1/legal/*", PayRoutes::legal);
        route("GET", HOST, "/identity/v2/cineco/get-cineco-card-recharge-info", PayRoutes::rechargeInfo);
        route("POST", HOST, "/identity/v2/cineco/recharge-cineco-card", PayRoutes::recharge);
        route("POST", CARDS_HOST, "/mobile/pay/ticket-get-client-cc", PayRoutes::cards);
        route("POST", CARDS_HOST, "/mobile/pay/ticket-delete-client-cc", PayRoutes::deleteCard);
    }

    /** Runs every handler under State's lock and turns a Failure into its answer. */
    private static void route(String method, String host, String path, StubServer.Handler handler) {
        StubServer.route(method, host, path, request -> {
            synchronized (State.class) {
                try {
                    return handler.handle(request);
                } catch (Failure failure) {
                    return failure.response;
                }
            }
        });
    }

    // ---- showtime info, prices and seat map

    private static Response info(Request request) throws Exception {
        JSONObject showtime = showtime(request.optParam("id"));
        JSONObject theater = Data.find("theaters", showtime.getString("theaterId"));
        return Response.json(cineInfo(showtime)
                .put("id", showtime.getString("id"))
                .put("sellingEnabled", String.valueOf(theater.optBoolean("sellingEnabled", true)))
                .put("timeZone", Data.get().getString("timeZone"))
                .put("exhibitionDate", showtime.getString("exhibitionDate"))
                .put("messages", new JSONArray()));
    }

    private static Response prices(Request request) throws Exception {
        JSONObject showtime = showtime(request.optParam("id"));
        JSONObject benefits = Data.get().getJSONObject("benefits");
        List<String> sent = list(form(request).optJSONObject(benefits.getString("name")));
        List<String> codes = benefitCodes(sent);

        JSONObject seats = category(1);
        for (JSONObject type : array(Data.get().getJSONArray("priceTypes"))) {
            addPrice(seats, type.getString("id"), type, "general");
        }
        for (String code : codes) {
            addPrice(seats, code, benefit(code).put("max", 1), "general");
        }
        JSONObject combos = category(0);
        for (JSONObject combo : array(Data.get().getJSONArray("combos"))) {
            addPrice(combos, combo.getString("id"), combo, "combo");
        }
        JSONObject offer = new JSONObject()
                .put("name", benefits.getString("name"))
                .put("label", benefits.getString("label"))
                .put("action", benefits.getString("action"))
                .put("desc", benefits.getString("desc"))
                .put("maxCode", benefits.getInt("maxCode"))
                .put("codes", new JSONArray(codes));
        for (String code : sent) {
            if (!codes.contains(code)) {
                offer.put("errorMessage", String.format(benefits.getString("errorMessage"), code));
                break;
            }
        }
        return Response.json(new JSONObject()
                .put("movieTimeId", showtime.getString("id"))
                .put("isNumbered", showtime.getBoolean("numbered"))
                .put("currencies", currencies())
                .put("seats", seats)
                .put("combos", combos)
                .put("souvenirs", category(0))
                .put("providerBenefits", offer)
                .put("messages", new JSONArray()));
    }

    /** A price category: minQty, maxQty (the largest item maximum), items and itemsOrder. */
    private static JSONObject category(int minQty) throws Exception {
        return new JSONObject().put("minQty", minQty).put("maxQty", 0)
                .put("items", new JSONObject()).put("itemsOrder", new JSONArray());
    }

    private static void addPrice(JSONObject category, String id, JSONObject item, String type) throws Exception {
        JSONArray values = new JSONArray();
        for (int qty = item.optInt("min", 0); qty <= item.getInt("max"); qty++) {
            values.put(qty);
        }
        JSONObject price = new JSONObject()
                .put("name", item.getString("name"))
                .put("unitPrice", item.getLong("unitPrice"))
                .put("type", type)
                .put("currency", currencyCode())
                .put("values", values)
                .put("isSupersaver", item.optBoolean("supersaver", false));
        if (item.has("extraFields")) {
            price.put("extraFields", item.getJSONObject("extraFields"));
        }
        category.getJSONObject("items").put(id, price);
        category.getJSONArray("itemsOrder").put(id);
        category.put("maxQty", Math.max(category.getInt("maxQty"), item.getInt("max")));
    }

    private static Response map(Request request) throws Exception {
        expireReservations();
        JSONObject showtime = showtime(request.optParam("id"));
        if (!showtime.getBoolean("numbered")) {
            throw fail(409, "Ubicación libre", "Esta función no tiene sillas numeradas.");
        }
        JSONObject layout = Data.get().getJSONObject("seatMap");
        JSONArray rows = layout.getJSONArray("rows");
        Set<String> taken = State.takenSeats(showtime.getString("id"));
        JSONObject seats = new JSONObject();
        for (int row = 0; row < rows.length(); row++) {
            for (int column = 1; column <= layout.getInt("columns"); column++) {
                String id = rows.getString(row) + column;
                seats.put(id, new JSONObject()
                        .put("x", column - 1 + (column > layout.getInt("aisleAfter") ? 1 : 0))
                        .put("y", row)
                        .put("l", id)
                        .put("v", true)
                        .put("s", false)
                        .put("b", false)
                        .put("o", taken.contains(id)));
            }
        }
        return Response.json(new JSONObject()
                .put("movieTimeId", showtime.getString("id"))
                .put("seats", seats)
                .put("messages", new JSONArray()));
    }

    // ---- reservation, purchase, ticket and cancellation

    /**
     * Takes the chosen seats and keeps the reservation in State.RESERVATIONS: id, dbId,
     * secretToken, showtimeId, userId, status (reserved, purchased, cancelled, expired),
     * expiresAt, seats, items (one per unit: type, name, desc, amount), total, benefitCodes, and
     * the open PayMe or NPS "order".
     */
    private static Response reserve(Request request) throws Exception {
        expireReservations();
        JSONObject showtime = showtime(request.optParam("id"));
        JSONObject form = form(request);
        JSONObject user = form.optJSONObject("user");
        JSONObject account = State.accountBy("token", user == null ? null : user.optString("accessToken", null));
        if (account == null) {
            throw fail(401, "Sesión no válida", "Inicia sesión para comprar tus entradas.");
        }
        List<String> codes = benefitCodes(list(form.optJSONObject(Data.get().getJSONObject("benefits").getString("name"))));

        JSONArray items = new JSONArray();
        int tickets = addItems(items, form.optJSONObject("seats"), "seat", codes);
        addItems(items, form.optJSONObject("combos"), "combo", codes);
        addItems(items, form.optJSONObject("souvenirs"), "souvenir", codes);
        if (tickets == 0) {
            throw invalid("seats", "Elige al menos una entrada.");
        }
        List<String> seats = new ArrayList<>(new LinkedHashSet<>(list(form.optJSONObject("seatNumbers"))));
        if (showtime.getBoolean("numbered")) {
            takeSeats(showtime.getString("id"), seats, tickets);
            int seat = 0;
            for (JSONObject item : array(items)) {
                if (item.getString("type").equals("seat")) {
                    item.put("desc", seats.get(seat++));
                }
            }
        } else {
            seats.clear();
        }
        long total = 0;
        for (JSONObject item : array(items)) {
            total += item.getLong("amount");
        }

        String id = State.newId();
        JSONObject reservation = new JSONObject()
                .put("id", id)
                .put("dbId", "db-" + id)
                .put("secretToken", State.newId())
                .put("showtimeId", showtime.getString("id"))
                .put("userId", account.getString("id"))
                .put("status", "reserved")
                .put("expiresAt", System.currentTimeMillis() + RESERVATION_MILLIS)
                .put("seats", new JSONArray(seats))
                .put("items", items)
                .put("total", total)
                .put("benefitCodes", new JSONArray(codes));
        State.RESERVATIONS.put(id, reservation);

        JSONObject methods = new JSONObject();
        JSONArray order = new JSONArray();
        for (JSONObject method : paymentMethods(account, total)) {
            methods.put(method.getString("type"), method
                    .put("amount", total)
                    .put("items", items)
                    .put("charges", new JSONArray())
                    .put("messages", new JSONArray()));
            order.put(method.getString("type"));
        }
        return Response.json(eventInfo(reservation, showtime, account)
                .put("status", "reserved")
                .put("expirationSeconds", RESERVATION_MILLIS / 1000)
                .put("termsAndConditionsUrl", legalUrls("terms"))
                .put("privacyPoliciesUrl", legalUrls("privacy"))
                .put("country", country(Data.find("theaters", showtime.getString("theaterId"))))
                .put("currencies", currencies())
                .put("paymentMethods", methods)
                .put("paymentMethodsOrder", order)
                .put("messages", new JSONArray().put(message("info",
                        "Tienes " + RESERVATION_MILLIS / 60000 + " minutos para completar el pago."))));
    }

    /** Adds one item per unit of each entry ({"GEN": {"qty": "2", "extraFields": {...}}}); gives the units. */
    private static int addItems(JSONArray items, JSONObject chosen, String type, List<String> codes) throws Exception {
        if (chosen == null) {
            return 0;
        }
        int units = 0;
        for (String id : keys(chosen)) {
            JSONObject entry = chosen.optJSONObject(id);
            JSONObject product = product(type, id, codes);
            int qty = entry == null ? 0 : entry.optInt("qty", 0);
            if (product == null) {
                throw invalid(type + "s", "El producto " + id + " no está a la venta en esta función.");
            }
            if (qty < 0 || qty > product.getInt("max")) {
                throw invalid(type + "s", "Puedes llevar hasta " + product.getInt("max") + " de " + product.getString("name") + ".");
            }
            checkExtraFields(product, entry == null ? null : entry.optJSONObject("extraFields"), qty);
            for (int i = 0; i < qty; i++) {
                items.put(new JSONObject()
                        .put("type", type)
                        .put("name", product.getString("name"))
                        .put("desc", product.optString("description", ""))
                        .put("amount", product.getLong("unitPrice")));
            }
            units += qty;
        }
        return units;
    }

    /** A seat price type (or accepted benefit code), combo or souvenir on sale, or null. */
    private static JSONObject product(String type, String id, List<String> codes) throws Exception {
        switch (type) {
            case "seat":
                return codes.contains(id) ? benefit(id).put("max", 1) : Data.find("priceTypes", id);
            case "combo":
                return Data.find("combos", id);
            default:
                return null;
        }
    }

    /** Required extra fields need a value, one per unit when they repeat for each. */
    private static void checkExtraFields(JSONObject product, JSONObject values, int qty) throws Exception {
        JSONObject fields = product.optJSONObject("extraFields");
        if (fields == null || qty == 0) {
            return;
        }
        for (String code : keys(fields)) {
            JSONObject field = fields.getJSONObject(code);
            Object value = values == null ? null : values.opt(code);
            int given = 0;
            for (String text : value instanceof JSONObject ? list((JSONObject) value)
                    : value == null ? List.<String>of() : List.of(value.toString())) {
                given += text.trim().length() >= field.optInt("minLength", 1) ? 1 : 0;
            }
            if (field.getBoolean("required") && given < (field.optBoolean("repeatForEach") ? qty : 1)) {
                throw invalid(code, "Falta " + field.getString("name") + " para " + product.getString("name") + ".");
            }
        }
    }

    private static void takeSeats(String showtimeId, List<String> seats, int tickets) throws Exception {
        if (seats.size() != tickets) {
            throw invalid("seatNumbers", "Elige " + tickets + (tickets == 1 ? " silla" : " sillas") + " en el mapa.");
        }
        List<String> all = seatIds();
        Set<String> taken = State.takenSeats(showtimeId);
        for (String seat : seats) {
            if (!all.contains(seat)) {
                throw invalid("seatNumbers", "La silla " + seat + " no existe en esta sala.");
            }
            if (taken.contains(seat)) {
                throw fail(409, "Silla ocupada", "La silla " + seat + " ya está ocupada. Elige otra silla.");
            }
        }
        taken.addAll(seats);
    }

    private static List<String> seatIds() throws Exception {
        JSONObject layout = Data.get().getJSONObject("seatMap");
        List<String> ids = new ArrayList<>();
        for (int row = 0; row < layout.getJSONArray("rows").length(); row++) {
            for (int column = 1; column <= layout.getInt("columns"); column++) {
                ids.add(layout.getJSONArray("rows").getString(row) + column);
            }
        }
        return ids;
    }

    /**
     * Pays a reservation and keeps the ticket in State.PURCHASES under the reservation's id. A
     * second call for a paid reservation answers the same ticket (the app retries after a lost
     * connection).
     */
    private static Response purchase(Request request) throws Exception {
        expireReservations();
        JSONObject reservation = owned(State.RESERVATIONS, request, "La reserva");
        String id = reservation.getString("id");
        switch (reservation.getString("status")) {
            case "purchased":
                return Response.json(State.PURCHASES.get(id));
            case "cancelled":
                throw fail(409, "Reserva cancelada", "La reserva fue cancelada; vuelve a elegir tus sillas.");
            case "expired":
                throw fail(410, "Reserva vencida", "Se acabó el tiempo para pagar; vuelve a elegir tus sillas.");
            default:
                break;
        }
        JSONObject account = State.accountBy("id", reservation.getString("userId"));
        long total = reservation.getLong("total");
        JSONObject payment = form(request).optJSONObject("payment");
        String method = pay(payment, account, paymentMethods(account, total));
        if (method.equals("payme") || method.equals("nps")) {
            if (!reservation.has("order") || payment.has("forceCreateOrder")) {
                reservation.put("order", State.newId());
            }
            if (!reservation.getString("order").equals(reservation.optString("paidOrder"))) {
                throw redirect(method, reservation);
            }
        }

        JSONObject showtime = Data.showtime(reservation.getString("showtimeId"));
        JSONObject movie = Data.find("movies", showtime.getString("movieId"));
        JSONObject theater = Data.find("theaters", showtime.getString("theaterId"));
        String code = "RF" + id.substring(0, 8).toUpperCase(Locale.ROOT);
        JSONObject ticket = eventInfo(reservation, showtime, account)
                .put("status", "approved")
                .put("appId", code)
                .put("qrCode", code)
                .put("qrCodeUrl", Data.image("qr-" + code))
                .put("captureInfo", new JSONObject().put("currency", currencyCode()).put("amount", total))
                .put("items", reservation.getJSONArray("items"))
                .put("charges", new JSONArray())
                .put("messages", new JSONArray().put(message("success",
                        "¡Listo! Enviamos tus entradas a " + account.getString("email") + ".")))
                // for the user's ticket list
                .put("userId", account.getString("id"))
                .put("showtimeId", showtime.getString("id"))
                .put("movieId", movie.getString("id"))
                .put("movieName", movie.getString("name"))
                .put("theaterId", theater.getString("id"))
                .put("theaterName", theater.getString("name"))
                .put("screenNumber", screen(showtime))
                .put("date", showtime.getString("date"))
                .put("time", showtime.getString("time"))
                .put("seats", reservation.getJSONArray("seats"))
                .put("total", total)
                .put("currency", currencyCode())
                .put("paymentMethod", method)
                .put("purchasedAt", System.currentTimeMillis());
        if (theater.optBoolean("textCodes")) {
            ticket.put("cinemaData", new JSONArray()
                    .put(new JSONObject().put("key", "Código").put("value", code))
                    .put(new JSONObject().put("key", "Sala").put("value", screen(showtime))));
        }
        if (reservation.getJSONArray("benefitCodes").length() > 0) {
            ticket.put("promotionCodeId", reservation.getJSONArray("benefitCodes").join(",").replace("\"", ""));
        }
        reservation.put("status", "purchased");
        State.PURCHASES.put(id, ticket);
        return Response.json(ticket);
    }

    /**
     * PayMe and NPS: the first purchase call (or one with "forceCreateOrder") opens an order and
     * answers 449 with the address of the provider's page and, for PayMe, the modal data that the
     * page is posted, for NPS the return address that the page goes back to. The app then calls
     * the purchase again, which completes the open order once its page marked it paid; until then
     * the call answers 449 with that order's page again.
     */
    private static Failure redirect(String method, JSONObject reservation) throws Exception {
        String order = reservation.getString("order");
        JSONObject answer = new JSONObject().put("retryType", method + "redirect");
        if (method.equals("payme")) {
            answer.put("url", "https://" + HOST + "/pay/v1/payme/modal").put("modalData", new JSONObject()
                    .put("order", order).put("amount", reservation.getLong("total")).put("currency", currencyCode()).toString());
        } else {
            answer.put("url", "https://" + HOST + "/pay/v1/nps/checkout?order=" + order).put("urlNps", NPS_RETURN);
        }
        return new Failure(Response.json(449, answer));
    }

    /**
     * PayMe's page, posted the modal data ("data"): "Pagar" marks the order paid here, then both
     * buttons report to the app through the retryWith bridge.
     */
    private static Response paymePage(Request request) throws Exception {
        String order = new JSONObject(request.param("data")).getString("order");
        String result = "retryWith.paymeResult(JSON.stringify({hasError: %s}))";
        String pay = "fetch('https://" + HOST + "/pay/v1/payme/pay?order=" + order + "', {method: 'POST'})"
                + ".then(function () { " + String.format(result, "false") + " })";
        return page("PayMe", ordered(order), "<button onclick=\"" + pay + "\">Pagar</button>"
                + "<button onclick=\"" + String.format(result, "true, message: 'Cancelaste el pago en PayMe.'") + "\">Cancelar</button>");
    }

    /** NPS's page: "Pagar" marks the order paid here, which goes on to the return address that the app watches for. */
    private static Response npsPage(Request request) throws Exception {
        String order = request.param("order");
        return page("NPS", ordered(order), "<a href=\"https://" + HOST + "/pay/v1/nps/pay?order=" + order + "\">Pagar</a>");
    }

    private static Response paymePaid(Request request) throws Exception {
        return Response.json(new JSONObject().put("order", paid(request)));
    }

    private static Response npsPaid(Request request) throws Exception {
        return Response.redirect(NPS_RETURN + "?order=" + paid(request));
    }

    /** Marks the open order that the page's "Pagar" names paid; gives its id. */
    private static String paid(Request request) throws Exception {
        String order = request.param("order");
        ordered(order).put("paidOrder", order);
        return order;
    }

    /** The reservation, still to be paid, of an open PayMe or NPS order. */
    private static JSONObject ordered(String order) throws Exception {
        for (JSONObject reservation : State.RESERVATIONS.values()) {
            if (order.equals(reservation.optString("order")) && reservation.getString("status").equals("reserved")) {
                return reservation;
            }
        }
        throw fail(404, "Orden no encontrada", "La orden " + order + " no existe o ya fue pagada.");
    }

    private static Response page(String title, JSONObject reservation, String actions) throws Exception {
        String html = "<html><body><h1>" + title + "</h1><p>Total a pagar: " + money(reservation.getLong("total")) + "</p>"
                + actions + "</body></html>";
        return new Response(200, "text/html; charset=utf-8", html.getBytes("UTF-8"));
    }

    private static Response ticket(Request request) throws Exception {
        return Response.json(owned(State.PURCHASES, request, "La compra"));
    }

    private static Response cancel(Request request) throws Exception {
        expireReservations();
        JSONObject reservation = owned(State.RESERVATIONS, request, "La reserva");
        if (reservation.getString("status").equals("purchased")) {
            throw fail(409, "Compra pagada", "La compra ya fue pagada y no se puede cancelar.");
        }
        if (reservation.getString("status").equals("reserved")) {
            freeSeats(reservation);
            reservation.put("status", "cancelled").put("cancelReason", request.param("reason"));
        }
        return Response.json(new JSONObject().put("messages", new JSONArray()
                .put(message("success", "La reserva fue cancelada y sus sillas quedaron libres."))));
    }

    /** The entry of the request's "id" whose "secretToken" matches the request's. */
    private static JSONObject owned(Map<String, JSONObject> entries, Request request, String what) throws Exception {
        JSONObject entry = entries.get(request.param("id"));
        if (entry == null) {
            throw fail(404, "No encontrada", what + " " + request.param("id") + " no existe.");
        }
        if (!entry.getString("secretToken").equals(request.param("secretToken"))) {
            throw fail(403, "Acceso denegado", what + " no corresponde a este código de seguridad.");
        }
        return entry;
    }

    /** Reservations not paid in time lose their seats. */
    private static void expireReservations() throws Exception {
        for (JSONObject reservation : State.RESERVATIONS.values()) {
            if (reservation.getString("status").equals("reserved")
                    && reservation.getLong("expiresAt") < System.currentTimeMillis()) {
                freeSeats(reservation);
                reservation.put("status", "expired");
            }
        }
    }

    private static void freeSeats(JSONObject reservation) throws Exception {
        Set<String> taken = State.takenSeats(reservation.getString("showtimeId"));
        for (int i = 0; i < reservation.getJSONArray("seats").length(); i++) {
            taken.remove(reservation.getJSONArray("seats").getString(i));
        }
    }

    /** What a reservation and its ticket share: ids, event, cineInfo and customerInfo. */
    private static JSONObject eventInfo(JSONObject reservation, JSONObject showtime, JSONObject account) throws Exception {
        JSONObject loyalty = loyaltyCard(account.getString("id"));
        return new JSONObject()
                .put("id", reservation.getString("id"))
                .put("dbId", reservation.getString("dbId"))
                .put("secretToken", reservation.getString("secretToken"))
                .put("timeZone", Data.get().getString("timeZone"))
                .put("eventDate", showtime.getString("exhibitionDate"))
                .put("eventIsNumbered", showtime.getBoolean("numbered"))
                .put("cineInfo", cineInfo(showtime))
                .put("customerInfo", new JSONObject()
                        .put("customerEmail", account.getString("email"))
                        .put("firstName", account.optString("firstName"))
                        .put("lastName", account.optString("lastName"))
                        .put("isGuest", "0")
                        .put("userId", account.getString("id"))
                        .put("loyaltyCardName", loyalty == null ? "" : loyalty.getString("name"))
                        .put("loyaltyNumber", loyalty == null ? "" : loyalty.getString("number")));
    }

    private static JSONObject legalUrls(String name) {
        String base = "https://" + HOST + "/pay/v1/legal/" + name;
        return new JSONObject(Map.of("html", base + ".html", "text", base + ".txt"));
    }

    /** The terms and privacy texts that the purchase screens open (name.html or name.txt). */
    private static Response legal(Request request) throws Exception {
        String file = request.path.substring(request.path.lastIndexOf('/') + 1);
        JSONObject text = Data.get().getJSONObject("legal").optJSONObject(file.replaceAll("\\.(html|txt)$", ""));
        if (text == null) {
            throw fail(404, "No encontrado", "No existe el documento " + file + ".");
        }
        if (!file.endsWith(".html")) {
            return Response.text(text.getString("title") + "\n\n" + text.getString("text"));
        }
        String html = "<html><body><h1>" + text.getString("title") + "</h1><p>" + text.getString("text") + "</p></body></html>";
        return new Response(200, "text/html; charset=utf-8", html.getBytes("UTF-8"));
    }

    // ---- payment methods and payment

    /**
     * The methods of the data file that fit: only "free" when nothing is owed, else the others,
     * "stored_cc" only with stored cards (listed in "cards").
     */
    private static List<JSONObject> paymentMethods(JSONObject account, long total) throws Exception {
        List<JSONObject> methods = new ArrayList<>();
        List<JSONObject> cards = cards(account.getString("id"));
        for (JSONObject method : array(Data.get().getJSONArray("paymentMethods"))) {
            String id = method.getString("id");
            if (id.equals("free") != (total == 0) || id.equals("stored_cc") && cards.isEmpty()) {
                continue;
            }
            JSONObject entry = new JSONObject(method.toString()).put("type", id).put("currency", currencyCode());
            entry.remove("id");
            if (id.equals("stored_cc")) {
                entry.put("cards", publicCards(cards));
            }
            methods.add(entry);
        }
        return methods;
    }

    /** Checks the payment form ("id" plus the method's fields), remembers a card if asked; gives the method. */
    private static String pay(JSONObject payment, JSONObject account, List<JSONObject> offered) throws Exception {
        String method = payment == null ? "" : payment.optString("id");
        boolean isOffered = false;
        for (JSONObject entry : offered) {
            isOffered |= entry.getString("type").equals(method);
        }
        if (!isOffered) {
            throw invalid("payment", "Elige un medio de pago válido.");
        }
        // Only the form is checked here: any number that passes the Luhn test, a month not yet
        // past and a CVC of 3 or 4 digits are accepted, and nothing is charged to any card, wallet
        // or account, whereas a real card payment must also be authorised by the card's issuer.
        switch (method) {
            case "cc":
                String number = payment.optString("number").replaceAll("[ -]", "");
                if (!number.matches("\\d{13,19}") || !luhn(number)) {
                    throw invalid("number", "El número de la tarjeta no es válido.");
                }
                int month = payment.optInt("month", 0);
                int year = payment.optInt("year", 0) + (payment.optString("year").length() == 2 ? 2000 : 0);
                Calendar now = Calendar.getInstance(Data.timeZone());
                if (month < 1 || month > 12 || year * 12 + month < now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1) {
                    throw invalid("month", "La fecha de vencimiento no es válida.");
                }
                checkCvc(payment);
                if (payment.optString("remember").equals("1")) {
                    remember(account.getString("id"), number, String.format(Locale.ROOT, "%02d", month), String.valueOf(year));
                }
                break;
            case "stored_cc":
                if (card(account.getString("id"), payment.optString("cardId")) == null) {
                    throw invalid("cardId", "La tarjeta guardada no existe.");
                }
                checkCvc(payment);
                break;
            case "tigomoney":
                if (!payment.optString("pv_linea").matches("3\\d{9}")) {
                    throw invalid("pv_linea", "El número de Tigo Money debe ser un celular de 10 dígitos.");
                }
                break;
            case "paypal":
                if (payment.optString("authorizationId").isEmpty()) {
                    throw invalid("authorizationId", "PayPal no autorizó el pago.");
                }
                break;
            default:
                break;
        }
        return method;
    }

    private static void checkCvc(JSONObject payment) throws Exception {
        if (!payment.optString("cvc").matches("\\d{3,4}")) {
            throw invalid("cvc", "El código de seguridad debe tener 3 o 4 dígitos.");
        }
    }

    private static boolean luhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            sum += i % 2 == 0 ? digit : digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
        }
        return sum % 10 == 0;
    }

    // ---- loyalty card recharge

    private static Response rechargeInfo(Request request) throws Exception {
        JSONObject account = accountOf(request);
        JSONObject card = loyaltyCardOf(request, account);
        JSONArray amounts = new JSONArray();
        for (JSONObject amount : array(Data.get().getJSONArray("rechargeAmounts"))) {
            amounts.put(new JSONObject(amount.toString()).put("name", money(amount.getLong("amount"))));
        }
        JSONArray methods = new JSONArray();
        for (JSONObject method : paymentMethods(account, 1)) {
            methods.put(method);
        }
        return Response.json(new JSONObject()
                .put("card", card)
                .put("currencies", currencies())
                .put("amounts", amounts)
                .put("paymentMethods", methods)
                .put("messages", new JSONArray()));
    }

    /** Pays the chosen amount ("paymentMethod" form, as in a purchase) and adds it to the card's balance. */
    private static Response recharge(Request request) throws Exception {
        JSONObject account = accountOf(request);
        JSONObject card = loyaltyCardOf(request, account);
        JSONObject amount = null;
        for (JSONObject entry : array(Data.get().getJSONArray("rechargeAmounts"))) {
            amount = entry.getString("id").equals(request.param("amountId")) ? entry : amount;
        }
        if (amount == null) {
            throw invalid("amountId", "Elige un valor de recarga.");
        }
        pay(form(request).optJSONObject("paymentMethod"), account, paymentMethods(account, amount.getLong("amount")));
        long balance = State.BALANCES.merge(card.getString("id"), amount.getLong("amount"), Long::sum);
        return Response.json(new JSONObject()
                .put("id", State.newId())
                .put("status", "approved")
                .put("amount", amount.getLong("amount"))
                .put("card", loyaltyCard(account.getString("id")))
                .put("messages", new JSONArray().put(message("success", "Recargaste " + money(amount.getLong("amount"))
                        + " a tu tarjeta " + card.getString("number") + ". Nuevo saldo: " + money(balance) + "."))));
    }

    private static JSONObject accountOf(Request request) throws Exception {
        JSONObject account = State.accountBy("token", request.optParam("accessToken"));
        if (account == null || !account.getString("id").equals(request.param("userId"))) {
            throw fail(401, "Sesión no válida", "Inicia sesión nuevamente.");
        }
        return account;
    }

    private static JSONObject loyaltyCardOf(Request request, JSONObject account) throws Exception {
        JSONObject card = loyaltyCard(account.getString("id"));
        if (card == null || !card.getString("id").equals(request.param("cinecoCardId"))) {
            throw fail(404, "Tarjeta no encontrada", "No tienes una tarjeta con el código " + request.param("cinecoCardId") + ".");
        }
        return card;
    }

    /** The user's loyalty card: id, name, number, balance, points; or null. */
    private static JSONObject loyaltyCard(String userId) throws Exception {
        List<JSONObject> cards = Data.where("loyaltyCards", "userId", userId);
        if (cards.isEmpty()) {
            return null;
        }
        JSONObject card = cards.get(0);
        return new JSONObject()
                .put("id", card.getString("id"))
                .put("name", card.optString("name", "Tarjeta de fidelización"))
                .put("number", card.getString("number"))
                .put("balance", State.BALANCES.get(card.getString("id")))
                .put("points", card.optInt("points"));
    }

    // ---- stored cards

    private static Response cards(Request request) throws Exception {
        return Response.json(new JSONObject().put("cc", publicCards(cards(cardOwner(request)))));
    }

    private static Response deleteCard(Request request) throws Exception {
        String userId = cardOwner(request);
        JSONObject card = card(userId, request.param("ccId"));
        if (card == null) {
            return Response.json(new JSONObject().put("status", false).put("msg", "La tarjeta no existe o ya fue eliminada."));
        }
        cards(userId).remove(card);
        return Response.json(new JSONObject().put("status", true).put("msg", "Tarjeta eliminada."));
    }

    private static String cardOwner(Request request) throws Exception {
        JSONObject account = State.accountBy("token", request.optParam("token"));
        if (account == null) {
            throw fail(401, "Sesión no válida", "Inicia sesión para ver tus tarjetas.");
        }
        return account.getString("id");
    }

    /** The user's stored cards (id, userId, bin, last4, brand, expirationMonth, expirationYear). */
    private static List<JSONObject> cards(String userId) throws Exception {
        if (!CARDS.containsKey(userId)) {
            List<JSONObject> cards = new ArrayList<>();
            for (JSONObject card : Data.where("storedCards", "userId", userId)) {
                cards.add(new JSONObject(card.toString()));
            }
            CARDS.put(userId, cards);
        }
        return CARDS.get(userId);
    }

    private static JSONObject card(String userId, String cardId) throws Exception {
        for (JSONObject card : cards(userId)) {
            if (card.getString("id").equals(cardId)) {
                return card;
            }
        }
        return null;
    }

    private static void remember(String userId, String number, String month, String year) throws Exception {
        for (JSONObject card : cards(userId)) {
            if (card.getString("last4").equals(number.substring(number.length() - 4))
                    && card.getString("bin").equals(number.substring(0, 6))) {
                return;
            }
        }
        String brand = number.startsWith("4") ? "Visa" : number.matches("5[1-5].*|2[2-7].*") ? "Mastercard"
                : number.matches("3[47].*") ? "American Express" : "Tarjeta";
        cards(userId).add(new JSONObject()
                .put("id", "cc-" + State.newId())
                .put("userId", userId)
                .put("bin", number.substring(0, 6))
                .put("last4", number.substring(number.length() - 4))
                .put("brand", brand)
                .put("expirationMonth", month)
                .put("expirationYear", year));
    }

    /** Cards as the app reads them: CardBean's keys, "type2" for CardUtil, and a CVC field to fill. */
    private static JSONArray publicCards(List<JSONObject> cards) throws Exception {
        JSONArray shown = new JSONArray();
        for (JSONObject card : cards) {
            JSONObject entry = new JSONObject(card.toString()).put("type2", card.getString("brand"))
                    .put("extraFields", new JSONObject().put("cvc", new JSONObject()
                            .put("required", true).put("name", "CVC").put("desc", "Código de seguridad")
                            .put("type", "input").put("minLength", 3).put("maxLength", 4)));
            entry.remove("userId");
            shown.put(entry);
        }
        return shown;
    }

    // ---- shared pieces

    private static JSONObject showtime(String id) throws Exception {
        JSONObject showtime = id == null ? null : Data.showtime(id);
        if (showtime == null) {
            throw fail(404, "Función no encontrada", "La función " + id + " no existe o ya no está en cartelera.");
        }
        return showtime;
    }

    /** exhibitMode, exhibitLanguage, screenNumber, movie and movieTheater of a showtime. */
    private static JSONObject cineInfo(JSONObject showtime) throws Exception {
        JSONObject movie = Data.find("movies", showtime.getString("movieId"));
        JSONObject theater = Data.find("theaters", showtime.getString("theaterId"));
        String[] mode = showtime.getString("mode").split(" ", 2);
        return new JSONObject()
                .put("exhibitMode", mode[0])
                .put("exhibitLanguage", mode.length > 1 ? mode[1] : movie.getString("language"))
                .put("screenNumber", screen(showtime))
                .put("movie", new JSONObject()
                        .put("id", movie.getString("id"))
                        .put("name", movie.getString("name"))
                        .put("durationMinutes", String.valueOf(movie.getInt("durationMinutes")))
                        .put("motionPictureRating", ContentRoutes.rating(movie))
                        .put("posterImage", new JSONObject()
                                .put("url", Data.image("poster-" + movie.getString("id")))
                                .put("width", "64").put("height", "96").put("extension", "png"))
                        .put("genres", ContentRoutes.genres(movie)))
                .put("movieTheater", new JSONObject()
                        .put("id", theater.getString("id"))
                        .put("name", theater.getString("name"))
                        .put("movieTheaterChain", new JSONObject()
                                .put("id", theater.getString("chainId"))
                                .put("name", Data.find("chains", theater.getString("chainId")).getString("name"))
                                .put("country", country(theater))));
    }

    /** The screen of a showtime: the place of its schedule among its theater's schedules. */
    static String screen(JSONObject showtime) throws Exception {
        int screen = 0;
        for (JSONObject schedule : array(Data.get().getJSONArray("schedules"))) {
            if (schedule.getString("theaterId").equals(showtime.getString("theaterId"))) {
                screen++;
                if (schedule.getString("movieId").equals(showtime.getString("movieId"))
                        && schedule.getString("mode").equals(showtime.getString("mode"))) {
                    break;
                }
            }
        }
        return String.valueOf(screen);
    }

    private static JSONObject country(JSONObject theater) throws Exception {
        JSONObject city = Data.find("cities", theater.getString("cityId"));
        JSONObject region = Data.find("regions", city.getString("regionId"));
        JSONObject country = Data.find("countries", region.getString("countryId"));
        return new JSONObject().put("id", country.getString("id")).put("name", country.getString("name"));
    }

    /** The benefit codes of the data file among those sent, up to its maxCode. */
    private static List<String> benefitCodes(List<String> sent) throws Exception {
        List<String> accepted = new ArrayList<>();
        for (String code : sent) {
            if (benefit(code) != null && !accepted.contains(code)
                    && accepted.size() < Data.get().getJSONObject("benefits").getInt("maxCode")) {
                accepted.add(code);
            }
        }
        return accepted;
    }

    /** A copy of the benefit code's entry (code, name, unitPrice), or null. */
    private static JSONObject benefit(String code) throws Exception {
        for (JSONObject benefit : array(Data.get().getJSONObject("benefits").getJSONArray("codes"))) {
            if (benefit.getString("code").equalsIgnoreCase(code)) {
                return new JSONObject(benefit.toString());
            }
        }
        return null;
    }

    private static String currencyCode() throws Exception {
        return Data.get().getJSONObject("currency").getString("code");
    }

    /** {"COP": {name, symbol, decimalPlaces, decimalSeparator, thousandSeparator}}. */
    private static JSONObject currencies() throws Exception {
        JSONObject currency = new JSONObject(Data.get().getJSONObject("currency").toString());
        currency.remove("code");
        return new JSONObject().put(currencyCode(), currency);
    }

    private static String money(long amount) throws Exception {
        JSONObject currency = Data.get().getJSONObject("currency");
        return currency.getString("symbol")
                + String.format(Locale.ROOT, "%,d", amount).replace(",", currency.getString("thousandSeparator"));
    }

    private static JSONObject message(String type, String text) throws Exception {
        return new JSONObject().put("type", type).put("message", text);
    }

    /**
     * The form body as nested JSON: "seats[GEN][qty]=2" gives {"seats": {"GEN": {"qty": "2"}}};
     * array positions become keys ("seatNumbers[0]" gives {"seatNumbers": {"0": ...}}).
     */
    private static JSONObject form(Request request) throws Exception {
        JSONObject root = new JSONObject();
        for (Map.Entry<String, String> field : request.form.entrySet()) {
            String[] keys = field.getKey().replace("]", "").split("\\[");
            JSONObject node = root;
            for (int i = 0; i < keys.length - 1; i++) {
                if (!(node.opt(keys[i]) instanceof JSONObject)) {
                    node.put(keys[i], new JSONObject());
                }
                node = node.getJSONObject(keys[i]);
            }
            node.put(keys[keys.length - 1], field.getValue());
        }
        return root;
    }

    /** The values of {"0": a, "1": b, ...} in order. */
    private static List<String> list(JSONObject indexed) throws Exception {
        List<String> values = new ArrayList<>();
        for (int i = 0; indexed != null && indexed.has(String.valueOf(i)); i++) {
            values.add(indexed.getString(String.valueOf(i)));
        }
        return values;
    }

    private static List<String> keys(JSONObject object) {
        List<String> keys = new ArrayList<>();
        object.keys().forEachRemaining(keys::add);
        return keys;
    }

    private static List<JSONObject> array(JSONArray array) throws Exception {
        List<JSONObject> objects = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            objects.add(array.getJSONObject(i));
        }
        return objects;
    }

    /** An answer that ends a handler early: an error in PapayaError's form. */
    private static final class Failure extends Exception {
        final Response response;

        Failure(Response response) {
            super(null, null, false, false);
            this.response = response;
        }
    }

    private static Failure fail(int status, String name, String message) {
        return new Failure(Response.error(status, name, message));
    }

    /** A 422 with one field error: {"errors": [{"field", "message"}]}. */
    private static Failure invalid(String field, String message) throws Exception {
        return new Failure(Response.json(422, new JSONObject().put("errors",
                new JSONArray().put(new JSONObject().put("field", field).put("message", message)))));
    }
}
