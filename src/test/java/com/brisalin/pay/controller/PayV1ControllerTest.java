/*
 * Drives PayV1Controller's asynchronous calls against TestServer and checks the beans each
 * listener receives. Each call is given an Answer typed by the listener interface it expects. The
 * test then blocks on await for the success value, or on awaitError for the PapayaError. Helpers
 * build the showtime id from Data, the seat-selection JSON and the reserve and purchase steps that
 * later tests chain together. A reservation's id and secret token feed purchase or cancelReserve,
 * and a purchase's id, token and dbId feed getTicket. The tests that reserve on the same showtime
 * each pick different seat numbers, so a seat taken by one test is never asked for by another.
 */
package com.brisalin.pay.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.volley.NetworkDispatcher;

import com.brisalin.pay.bean.CancelReserveBean;
import com.brisalin.pay.bean.InfoShowtimeBean;
import com.brisalin.pay.bean.MapMovieTimeBean;
import com.brisalin.pay.bean.MapSeatMovieTimeBean;
import com.brisalin.pay.bean.PaymentMethod;
import com.brisalin.pay.bean.PriceItemMovieTimeBean;
import com.brisalin.pay.bean.PriceMovieTimeBean;
import com.brisalin.pay.bean.PurchaseBean;
import com.brisalin.pay.bean.ReserveBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pe.jalvedex.bean.HeaderBean;
import pe.jalvedex.common.data.service.error.PapayaError;
import pe.jalvedex.common.data.service.volley.signApi.SignatureVersion4;
import pe.jalvedex.movil.Configuracion;
import stubserver.Data;
import stubserver.Answer;
import stubserver.TestServer;

/**
 * PayV1Controller against the stand-in server, in the order of a purchase: showtime info, prices,
 * seat map, reservation, payment, ticket, cancellation, then the loyalty-card recharge. Each test
 * reserves its own seats of the last show of "El Último Faro" at theater 101, so the tests do not
 * depend on one another.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PayV1ControllerTest {
    /**
     * Signed-in user passed to every reserve call; its id and accessToken are the same pair the
     * loyalty-card tests send as separate arguments.
     */
    private static final JSONObject USER = new JSONObject(Map.of("id", "u1", "accessToken", "tok-u1"));

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * getInstance hands back the controller every test here drives.
     */
    private final PayV1Controller controller = PayV1Controller.getInstance();
    /**
     * Rebuilt in setUp for each test; the signing test reads it back after a call, expecting the
     * controller to have added the Authorization entry to this same object.
     */
    private HeaderBean headers;

    @Before
    public void setUp() {
        // Runs before the headers are built and before any call in the test is made.
        TestServer.start();
        headers = Configuracion.getHeaderBean(context);
    }

    @Test
    public void a1_infoOfAShowtime() throws Exception {
        Answer<InfoShowtimeBean> answer = new Answer<>();
        // The showtime id is looked up in Data rather than written by hand, so it always names an
        // existing show.
        controller.getInfoMovieTime(context, headers, showtime("101", "503"), answer.listener(PayV1Controller.InfoShowtimeListener.class));

        InfoShowtimeBean info = answer.await();
        assertEquals("Código Jaguar", info.getInfoShowtimeMovieBean().getName());
        assertEquals("Acción", info.getInfoShowtimeMovieBean().getGenresAsString());
        assertEquals("+15", info.getInfoShowtimeMovieBean().getMotionPictureRating());
        assertEquals("3D", info.getExhibitMode());
        assertEquals("Subtitulada", info.getExhibitLanguage());
        assertEquals("3", info.getScreenNumber());
        // Only the time part is checked, since the date part comes from the data's days.
        assertTrue(info.getExhibitionDate().endsWith(" 21:30:00"));
        assertEquals("Cartelera Centro Andino", info.getInfoShowtimeTheaterBean().getName());
        assertEquals("Colombia", info.getInfoShowtimeTheaterBean().getMovieTheaterChain().getNameCountry());
    }

    @Test
    public void a2_infoOfAnUnknownShowtimeFails() throws Exception {
        Answer<InfoShowtimeBean> answer = new Answer<>();
        // A hand-written id that matches no showtime in Data, so the server answers with a 404
        // error instead of the info.
        controller.getInfoMovieTime(context, headers, "101-501-19990101-1400", answer.listener(PayV1Controller.InfoShowtimeListener.class));

        PapayaError error = answer.awaitError();
        assertEquals(404, error.getErrorCode());
        assertEquals("Función no encontrada", error.getName());
    }

    @Test
    public void b_pricesWithABenefitCode() throws Exception {
        Answer<PriceMovieTimeBean> answer = new Answer<>();
        // Two benefit codes are sent: the known one comes back as an extra seat price item and in
        // getCodes, the unknown one only inside the provider error message.
        controller.getPricesMovieTime(context, headers, showtime("101", "502"), "benefitCodes",
                new JSONArray(List.of("BONO-1001", "NO-EXISTE")), answer.listener(PayV1Controller.GetPricesListener.class));

        PriceMovieTimeBean prices = answer.await();
        assertTrue(prices.isNumbered());
        assertEquals(1, prices.getSeats().getMinQty());
        assertEquals(10, prices.getSeats().getMaxQty());
        List<PriceItemMovieTimeBean> seats = prices.getSeats().getItems();
        // Order matters here: the benefit item comes after the three regular price types.
        assertEquals(List.of("GEN", "NIN", "TED", "BONO-1001"), seats.stream().map(PriceItemMovieTimeBean::getId).toList());
        // The third argument is the delta for the double comparison; 0 demands an exact match.
        assertEquals(14000, seats.get(0).getUnitPrice(), 0);
        assertEquals("$", seats.get(0).getCurrencyBean().getSymbol());
        assertEquals(".", seats.get(0).getCurrencyBean().getThousandSeparator());
        assertEquals(11, seats.get(0).getValues().size());
        assertEquals("Documento", seats.get(2).getExtraFields().get(0).getName());
        assertEquals(0, seats.get(3).getUnitPrice(), 0);
        assertEquals(3, prices.getCombos().getItems().size());
        assertEquals(List.of("BONO-1001"), prices.getProviderBenefits().getCodes());
        assertTrue(prices.getProviderBenefits().getErrorMessage().contains("NO-EXISTE"));
    }

    @Test
    public void c_seatMapMarksTakenSeats() throws Exception {
        String showtime = showtime("101", "501");
        // Taking E3 first is what lets the map show one occupied seat next to the free seat E4.
        reserve(showtime, seats("GEN", 1), null, "E3");

        Answer<MapMovieTimeBean> answer = new Answer<>();
        controller.getMapMovieTime(context, headers, showtime, null, null, true, seats("GEN", 1), null, null, null,
                answer.listener(PayV1Controller.GetMapMovieTimeListener.class));

        MapMovieTimeBean map = answer.await();
        assertEquals(showtime, map.getId());
        assertEquals(60, map.getMapSeatMovieTimeBeans().size());
        Map<String, MapSeatMovieTimeBean> byId = new HashMap<>();
        map.getMapSeatMovieTimeBeans().forEach(seat -> byId.put(seat.getId(), seat));
        // isO is true for the seat reserved above and false for its untouched neighbour.
        assertTrue(byId.get("E3").isO());
        assertFalse(byId.get("E4").isO());
        assertEquals(6, byId.get("A6").getX());
        assertEquals(4, byId.get("E4").getY());
    }

    @Test
    public void c2_seatMapsAreAskedOnOneQueue() throws Exception {
        long[] dispatchers = new long[2];
        for (int call = 0; call < 2; call++) {
            Answer<MapMovieTimeBean> answer = new Answer<>();
            controller.getMapMovieTime(context, headers, showtime("101", "501"), null, null, true, seats("GEN", 1), null, null, null,
                    answer.listener(PayV1Controller.GetMapMovieTimeListener.class));
            answer.await();
            // Counts live Volley NetworkDispatcher threads after each answer; equal counts after
            // two calls mean the second request did not start a new queue with dispatchers of its
            // own.
            dispatchers[call] = Thread.getAllStackTraces().keySet().stream().filter(thread -> thread instanceof NetworkDispatcher).count();
        }
        assertEquals(dispatchers[0], dispatchers[1]);
    }

    @Test
    public void d1_reserveTotalsThePrices() throws Exception {
        // Builds {GEN:{qty:1}, TED:{qty:1, extraFields:{document:[...]}}}; TED is the price type
        // whose item lists a document field, as the prices test shows at index 2.
        JSONObject seats = seats("GEN", 1).put("TED", new JSONObject().put("qty", 1)
                .put("extraFields", new JSONObject().put("document", new JSONArray().put("1023456789"))));
        JSONObject combos = new JSONObject().put("C1", new JSONObject().put("qty", 1));

        // Two seats of two price types plus one combo; the card amount of 41000 is the total of
        // all three items.
        ReserveBean reserve = reserve(showtime("101", "501"), seats, combos, "F1", "F2");

        assertEquals("reserved", reserve.getStatus());
        assertEquals(600, reserve.getExpirationSeconds());
        assertEquals("Ana Gómez", reserve.getReserveCustomerInfo().getFullName());
        assertEquals("7700001", reserve.getReserveCustomerInfo().getLoyaltyNumber());
        assertEquals("El Último Faro", reserve.getReserveCineInfo().getInfoShowtimeMovieBean().getName());
        PaymentMethod card = reserve.getPaymentMethods().get(0);
        assertEquals("cc", card.getType());
        assertEquals(41000, card.getAmount(), 0);
        // getNumItems counts payment items by kind: two seats and one combo here.
        assertEquals(2, card.getNumItems("seat"));
        assertEquals(1, card.getNumItems("combo"));
        assertEquals("F1", card.getPaymentItemsParsed().get(0).getDesc());
        assertEquals("F2", card.getPaymentItemsParsed().get(1).getDesc());
        assertEquals("COP", card.getCurrencyBean().getCurrency());
        assertTrue(reserve.getPaymentMethods().stream().anyMatch(method -> method.getType().equals("stored_cc")));
    }

    @Test
    public void d2_reservingATakenSeatFails() throws Exception {
        String showtime = showtime("101", "501");
        // Takes F5 first so the second request for the same seat on the same show conflicts with
        // it.
        reserve(showtime, seats("GEN", 1), null, "F5");

        Answer<ReserveBean> answer = new Answer<>();
        controller.reserve(context, headers, showtime, seats("GEN", 1), null, null, null,
                new JSONArray().put("F5"), USER, answer.listener(PayV1Controller.ReserveListener.class));

        PapayaError error = answer.awaitError();
        assertEquals(409, error.getErrorCode());
        // The 409 message names the seat that is already taken.
        assertTrue(error.getMessage().contains("F5"));
    }

    @Test
    public void e_purchaseGivesTheTicket() throws Exception {
        ReserveBean reserve = reserve(showtime("101", "501"), seats("GEN", 1), null, "F7");

        // One GEN seat paid with a new card under the id cc, so the captured amount equals the
        // single GEN unit price of 14000 from the prices test.
        PurchaseBean ticket = purchase(reserve, new JSONObject().put("id", "cc").put("number", "5555555555554444")
                .put("cvc", "123").put("month", "08").put("year", "2031").put("remember", "1"));

        assertEquals(reserve.getId(), ticket.getId());
        assertEquals("approved", ticket.getStatus());
        assertEquals(14000, ticket.getCaptureInfoAmount(), 0);
        // The QR image URL is the QR code value followed by .png.
        assertTrue(ticket.getQrCodeUrl().endsWith(ticket.getQrCode() + ".png"));
        assertEquals("F7", ticket.getPaymentItems().get(0).getDesc());
        assertEquals("ana@correo.example", ticket.getReserveCustomerInfo().getEmail());
        assertTrue(ticket.getListMessages().get(0).getMessage().contains("ana@correo.example"));
    }

    @Test
    public void f_getTicketAnswersThePurchase() throws Exception {
        ReserveBean reserve = reserve(showtime("101", "501"), seats("NIN", 1), null, "F9");
        // Pays with a PayPal authorization instead of a card, then fetches the same ticket with
        // the id, token and dbId the purchase returned.
        PurchaseBean bought = purchase(reserve, new JSONObject().put("id", "paypal").put("authorizationId", "PAY-1"));

        Answer<PurchaseBean> answer = new Answer<>();
        controller.getTicket(context, headers, bought.getId(), bought.getSecretToken(), bought.getDbId(),
                answer.listener(PayV1Controller.GetTicketListener.class));

        PurchaseBean ticket = answer.await();
        assertEquals(bought.getQrCode(), ticket.getQrCode());
        // The NIN price type reserved above shows under this name on the ticket's item.
        assertEquals("Niños", ticket.getPaymentItems().get(0).getName());
        assertEquals("1", ticket.getReserveCineInfo().getScreenNumber());
    }

    @Test
    public void g_cancelledReservationFreesItsSeats() throws Exception {
        String showtime = showtime("101", "501");
        ReserveBean reserve = reserve(showtime, seats("GEN", 1), null, "A1");

        Answer<CancelReserveBean> answer = new Answer<>();
        // The cancellation reason is passed already URL-encoded.
        controller.cancelReserve(context, headers, reserve.getId(), reserve.getSecretToken(), "El%20usuario%20volvio",
                reserve.getDbId(), answer.listener(PayV1Controller.CancelReserveListener.class));
        assertEquals("success", answer.await().getListMessages().get(0).getType());

        // Reserving A1 again succeeds only if the cancellation freed the seat.
        assertEquals("reserved", reserve(showtime, seats("GEN", 1), null, "A1").getStatus());
    }

    @Test
    public void h1_loyaltyCardRechargeInfo() throws Exception {
        Answer<JSONObject> answer = new Answer<>();
        controller.getCinecoRechargeInfo(context, headers, "u1", "tok-u1", "lc1", answer.listener(PayV1Controller.CinecoRechargeInfoListener.class));

        JSONObject info = answer.await();
        assertEquals("7700001", info.getJSONObject("card").getString("number"));
        assertEquals("$20.000", info.getJSONArray("amounts").getJSONObject(0).getString("name"));
        assertEquals(3, info.getJSONArray("amounts").length());
    }

    @Test
    public void h1_loyaltyCardRechargeInfoIsSignedAsTheGetItIs() throws Exception {
        Answer<JSONObject> answer = new Answer<>();
        controller.getCinecoRechargeInfo(context, headers, "u1", "tok-u1", "lc1", answer.listener(PayV1Controller.CinecoRechargeInfoListener.class));
        answer.await();

        // toHashMap takes the headers as they stand after the call; removing Authorization leaves
        // exactly the set that was signed.
        HashMap<String, String> signed = headers.toHashMap();
        String authorization = signed.remove("Authorization");
        String url = "https://rest.ticketing.example/identity/v2/cineco/get-cineco-card-recharge-info?userId=u1&accessToken=tok-u1&cinecoCardId=lc1";
        // Recomputes the signature over the GET URL with the query parameters the controller
        // builds, the remaining headers and no body; a match shows the request was signed as a GET
        // with exactly those parameters.
        assertEquals(new SignatureVersion4(url, "GET", signed, null).getAuthorizationHeader(), authorization);
    }

    @Test
    public void h2_loyaltyCardRechargeGivesItsResult() throws Exception {
        Answer<JSONObject> answer = new Answer<>();
        // Recharges card lc1 with the stored card cc-101 and the R50 amount option, which the
        // result reports as 50000.
        controller.rechargeCinecoCard(context, headers, "u1", "tok-u1", "lc1", "R50",
                new JSONObject().put("id", "stored_cc").put("cardId", "cc-101").put("cvc", "321"),
                answer.listener(PayV1Controller.RechargeCinecoCardListener.class));

        JSONObject recharge = answer.await();
        assertEquals("approved", recharge.getString("status"));
        assertEquals(50000, recharge.getLong("amount"));
        assertEquals("7700001", recharge.getJSONObject("card").getString("number"));
    }

    /** The last showtime of the data's days for a theater and movie. */
    private static String showtime(String theaterId, String movieId) throws Exception {
        // Keeps overwriting id, so the last matching entry in Data's order wins; the result is
        // null when the theater has no show of that movie.
        String id = null;
        for (JSONObject showtime : Data.showtimes()) {
            if (showtime.getString("theaterId").equals(theaterId) && showtime.getString("movieId").equals(movieId)) {
                id = showtime.getString("id");
            }
        }
        return id;
    }

    /**
     * Example: seats("GEN", 1) gives {"GEN":{"qty":1}}, one seat of that price type.
     */
    private static JSONObject seats(String priceType, int qty) throws Exception {
        return new JSONObject().put(priceType, new JSONObject().put("qty", qty));
    }

    /**
     * The seat numbers become the JSON array of chosen seats; combos may be null, and the two
     * arguments after it are null in every reserve call in this class.
     */
    private ReserveBean reserve(String showtime, JSONObject seats, JSONObject combos, String... seatNumbers) throws Exception {
        Answer<ReserveBean> answer = new Answer<>();
        controller.reserve(context, headers, showtime, seats, combos, null, null, new JSONArray(List.of(seatNumbers)), USER,
                answer.listener(PayV1Controller.ReserveListener.class));
        return answer.await();
    }

    /**
     * Uses the reservation's id and secret token, so it can only follow a successful reserve.
     */
    private PurchaseBean purchase(ReserveBean reserve, JSONObject payment) throws Exception {
        Answer<PurchaseBean> answer = new Answer<>();
        controller.purchase(context, headers, reserve.getId(), reserve.getSecretToken(), payment, answer.listener(PayV1Controller.PurchaseListener.class));
        return answer.await();
    }
}
