/*
 * Drives the purchase screens under Robolectric against the test server, starting each activity
 * from the intent the previous one started. Each flow starts the server, signs an account into
 * preferences, picks a showtime from the server data and opens the prices screen. Helpers then add
 * prices, press Next, tap seats, choose a payment method, fill card fields and accept the terms.
 * Screens share state through the application's currentPayBean, which the tests read and sometimes
 * change between steps to reach edge cases. A step that waits for the server uses TestServer.await
 * on a visible result. Payment pages are driven by making their HTTP requests directly and feeding
 * results into the page bridge or the WebViewClient.
 */
package com.brisalin.pay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.brisalin.R;
import com.brisalin.config.ConfigDaoImpl;
import com.brisalin.content.activity.MyTicketsActivity;
import com.brisalin.content.bean.MovieTime;
import com.brisalin.manager.PreferencesManager;
import com.brisalin.pay.activity.supersaver.SupersaverActivity;
import com.brisalin.pay.bean.MapSeatMovieTimeBean;
import com.brisalin.pay.bean.MessageResponseBean;
import com.brisalin.pay.bean.PurchaseBean;
import com.brisalin.pay.bean.Ticket;
import com.brisalin.pay.view.PurchaseSeatMapView;
import com.brisalin.user.activity.LoginActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pe.jalvedex.movil.Configuracion;
import stubserver.Data;
import stubserver.Screens;
import stubserver.State;
import stubserver.TestServer;

/**
 * A purchase as a user makes it: a showtime tapped in the listings opens the prices, then the
 * seat map, the reservation with its payment methods, the payment and the completed screen, and
 * the ticket shows up in "my tickets".
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseFlowTest {

    @Test
    public void aShowtimeIsBoughtWithACardAndItsTicketIsInMyTickets() throws Exception {
        TestServer.start();
        JSONObject account = signIn(true);
        // The second matching showtime (index 1) of theater 101 and movie 503 at 21:30.
        JSONObject showtime = showtime("101", "503", 1, "21:30");

        PurchasePricesActivity prices = openPrices(showtime);
        List<String> header = Screens.texts(prices.findViewById(R.id.sviContent));
        assertTrue(header.containsAll(List.of("Código Jaguar", "Cartelera Centro Andino", "Sala 3", "3D")));
        add(prices, "General", 2);
        // Two "General" tickets total $28.000.
        assertEquals("$28.000", text(prices, R.id.tviTotalAmount));

        PurchaseMapActivity map = next(prices, PurchaseMapActivity.class);
        assertEquals("Elige 2 asientos en el mapa", text(map, R.id.tviSeatsInfo));
        // Reads the seat map kept in currentPayBean, so it is valid only once the map screen has
        // loaded it.
        List<String> seats = freeSeats(2);
        for (String seat : seats) {
            tapSeat(map, seat);
        }
        PurchaseReserveActivity reserve = next(map, PurchaseReserveActivity.class);
        assertTrue(Screens.texts(reserve.getWindow().getDecorView()).containsAll(List.of("Cartelera Centro Andino",
                "Sala 3", "Luisa Rey", account.getString("email"), "Tarjeta de crédito", "PayPal")));

        choosePayment(reserve, "Tarjeta de crédito");
        // The payment row's click, not Next, starts this screen, so Screens.next is called without
        // going through next.
        PurchasePayActivity pay = Screens.next(reserve, PurchasePayActivity.class);
        assertEquals("$28.000", text(pay, R.id.tviTotalAmount));
        assertEquals("Sala 3", text(pay, R.id.tviLocationScreen));
        // Ticket detail rows read quantity × price name, the seats joined with ", ", then the
        // total.
        assertEquals(List.of("2 x General", String.join(", ", seats), "$28.000"),
                Screens.texts(pay.findViewById(R.id.llaTicketDetail)));
        fillCard(pay, "4111 1111 1111 1111", "12/2031", "123");
        acceptTerms(pay);
        PurchaseCompletedActivity completed = next(pay, PurchaseCompletedActivity.class);
        assertEquals(account.getString("email"), text(completed, R.id.lblCorreo));
        assertEquals(View.VISIBLE, completed.findViewById(R.id.iviQrCode).getVisibility());

        MyTicketsActivity tickets = myTickets(completed);
        ListView list = tickets.findViewById(R.id.lviCompras);
        assertEquals(1, list.getCount());
        assertTrue(Screens.texts(list.getChildAt(0)).contains("Código Jaguar"));

        // Tapping the bought ticket opens its detail with the same seats and theater.
        list.getChildAt(0).performClick();
        PurchaseDetailActivity detail = Screens.next(tickets, PurchaseDetailActivity.class);
        assertEquals(String.join(", ", seats), text(detail, R.id.tviAsientos));
        assertEquals("Cartelera Centro Andino", text(detail, R.id.tviLocal));
    }

    @Test
    public void anUnnumberedShowtimeIsReservedWithoutAMapPaidWithAStoredCardAndCountedInItsTicket() throws Exception {
        TestServer.start();
        signInSample();
        PurchasePricesActivity prices = openPrices(showtime("202", "504", 1, "12:50"));
        add(prices, "General", 1);
        add(prices, "Combo Personal", 1);
        // One General ticket plus one personal combo total $32.000.
        assertEquals("$32.000", text(prices, R.id.tviTotalAmount));

        // This showtime has unnumbered seating, so Next on the prices screen leads straight to the
        // reservation.
        PurchaseReserveActivity reserve = next(prices, PurchaseReserveActivity.class);
        choosePayment(reserve, "Tarjeta guardada");
        PurchasePayActivity pay = Screens.next(reserve, PurchasePayActivity.class);
        Screens.idle();
        // The sample account's stored card "cc-101" is preselected.
        assertEquals("cc-101", current().getCurrentPaymentMethod().getCardId());
        // The CVC field is the first of the extra fields in the selected method's row.
        ViewGroup cvc = pay.findViewById(R.id.llaPaymentMethodSelected).findViewById(R.id.llaExtraFields);
        ((EditText) cvc.getChildAt(0).findViewById(R.id.eteFieldValue)).setText("321");
        // Waits until the config file has loaded before the terms are opened.
        TestServer.await(() -> ConfigDaoImpl.INSTANCE.getConfigFile() != null);
        pay.findViewById(R.id.tviTerms).performClick();
        MaterialDialog terms = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Términos y condiciones", terms.getTitleView().getText().toString());
        assertEquals("https://rest.ticketing.example/pay/v1/legal/terms.html",
                shadowOf(Screens.all(terms.getCustomView(), WebView.class).get(0)).getLastLoadedUrl());
        terms.dismiss();
        acceptTerms(pay);

        // this theater checks tickets by their text codes instead of a QR image
        PurchaseCompletedActivity completed = next(pay, PurchaseCompletedActivity.class);
        assertEquals(View.GONE, completed.findViewById(R.id.iviQrCode).getVisibility());
        List<String> codes = Screens.texts(completed.findViewById(R.id.llaTextCodes));
        // Label and value pairs: the purchase's QR code text, then room "2".
        assertEquals(List.of("Código", current().getPurchaseBean().getQrCode(), "Sala", "2"), codes);

        MyTicketsActivity tickets = myTickets(completed);
        ((ListView) tickets.findViewById(R.id.lviCompras)).getChildAt(0).performClick();
        // The detail counts one ticket; the combo bought with it is not counted as an entry.
        assertEquals("1 entrada.", text(Screens.next(tickets, PurchaseDetailActivity.class), R.id.tviDetail));
    }

    @Test
    public void tigoMoneyIsPaidFromThePhoneNumberGiven() throws Exception {
        TestServer.start();
        signIn(true);
        // PurchaseRulesTest.payWith reaches the pay screen with the named method already chosen.
        PurchasePayActivity pay = PurchaseRulesTest.payWith(showtime("102", "504", 1, "16:10"), "Tigo Money");
        acceptTerms(pay);
        ((EditText) pay.findViewById(R.id.etePhoneNumber)).setText("3001234567");
        pay.findViewById(R.id.btnNext).performClick();
        // While the purchase waits on the phone, a dialog shows the waiting text; the completed
        // screen opens once the payment goes through.
        assertEquals("Confirma el pago en tu teléfono con Tigo Money…", dialogText());
        awaitNext(pay, PurchaseCompletedActivity.class);
    }

    @Test
    public void payMeIsPaidOnItsPageAfterARefusedAttempt() throws Exception {
        PurchasePayActivity pay = payOnAPage(showtime("102", "504", 3, "16:10"), "PayMe");
        PurchasePaymeActivity refused = awaitNext(pay, PurchasePaymeActivity.class);
        // A result with hasError true is given to the page's bridge, and forwarding the page's
        // result to the pay screen makes it show the message.
        paymeResult(refused, "{\"hasError\": true, \"message\": \"Cancelaste el pago en PayMe.\"}");
        shadowOf(pay).receiveResult(refused.getIntent(), shadowOf(refused).getResultCode(), shadowOf(refused).getResultIntent());
        assertEquals("Cancelaste el pago en PayMe.", dialogText());

        pay.findViewById(R.id.btnNext).performClick();
        PurchasePaymeActivity payme = awaitNext(pay, PurchasePaymeActivity.class);
        // Posts the page's form with its modalData, as its Pagar button would, before reporting
        // success.
        pressPagar(payme.url, "data=" + payme.modalData);
        paymeResult(payme, "{\"hasError\": false}");
        awaitNext(payme, PurchaseCompletedActivity.class);
    }

    @Test
    public void aPayMePageLeftWithBackOpensAgainAndNothingIsBought() throws Exception {
        PurchasePayActivity pay = payOnAPage(showtime("102", "504", 3, "13:30"), "PayMe");
        PurchasePaymeActivity left = awaitNext(pay, PurchasePaymeActivity.class);
        // Leaving the page with Back and forwarding its result returns to the pay screen.
        left.onBackPressed();
        shadowOf(pay).receiveResult(left.getIntent(), shadowOf(left).getResultCode(), shadowOf(left).getResultIntent());

        pay.findViewById(R.id.btnNext).performClick();
        PurchasePaymeActivity again = awaitNext(pay, PurchasePaymeActivity.class);
        // The reopened page carries the same modalData, and the reservation stays reserved with no
        // purchase under its id.
        assertEquals(left.modalData, again.modalData);
        String reservation = current().getReserveBean().getId();
        assertEquals("reserved", State.RESERVATIONS.get(reservation).getString("status"));
        assertFalse(State.PURCHASES.containsKey(reservation));
    }

    @Test
    public void npsIsPaidOnItsPageAndCompletedAtItsReturnAddress() throws Exception {
        PurchaseNPSActivity nps = awaitNext(payOnAPage(showtime("102", "504", 2, "13:30"), "NPS"), PurchaseNPSActivity.class);
        WebView page = nps.findViewById(R.id.wviNps);
        assertEquals(nps.url, shadowOf(page).getLastLoadedUrl());
        // A null form makes a GET; the redirect's Location starts with the return address the
        // activity watches for.
        String back = pressPagar(nps.url, null);
        assertTrue(back.startsWith(nps.urlNps));
        // Handing the return address to the WebViewClient, as the browser would when it follows
        // the redirect, completes the purchase.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, back);
        awaitNext(nps, PurchaseCompletedActivity.class);
    }

    @Test
    public void aSeniorTicketAsksForTheDocumentOfEachSenior() throws Exception {
        TestServer.start();
        signIn(true);
        PurchasePricesActivity prices = openPrices(showtime("102", "504", 1, "13:30"));
        add(prices, "Tercera edad", 2);
        prices.findViewById(R.id.btnNext).performClick();

        MaterialDialog documents = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Two senior tickets ask for one document field each.
        assertEquals(List.of("Documento *", "Documento *"), Screens.texts(documents.getCustomView()));
        List<EditText> fields = Screens.all(documents.getCustomView(), EditText.class);
        fields.get(0).setText("41234567");
        fields.get(1).setText("123");
        documents.getActionButton(DialogAction.POSITIVE).performClick();
        // "123" is shorter than the 5 characters a document needs, so the dialog refuses it.
        assertEquals("El campo Documento debe tener al menos 5 caracteres", dialogText());

        fields.get(1).setText("39876543");
        documents.getActionButton(DialogAction.POSITIVE).performClick();
        PurchaseReserveActivity reserve = awaitNext(prices, PurchaseReserveActivity.class);
        // With both documents valid the reservation opens, and its payment methods list a total of
        // $18.000.
        assertTrue(Screens.texts(reserve.findViewById(R.id.llaPaymentMethods)).contains("$18.000"));
    }

    @Test
    public void aBenefitCodeAddsItsTicketAndAWrongOneIsPointedOut() throws Exception {
        TestServer.start();
        signIn(true);
        PurchasePricesActivity prices = openPrices(showtime("101", "502", 1, "19:20"));
        EditText code = prices.findViewById(R.id.eteBenefit);
        assertEquals("¿Tienes un bono?", text(prices, R.id.tviBenefitName));

        code.setText("BONO-9999");
        prices.findViewById(R.id.btnApplyBenefit).performClick();
        TestServer.await(() -> code.getError() != null);
        // An invalid code is reported as the error of the code field itself.
        assertEquals("El bono BONO-9999 no es válido.", code.getError().toString());

        code.setText("BONO-2002");
        prices.findViewById(R.id.btnApplyBenefit).performClick();
        // A valid code adds a new price row; the wait runs until that row is drawn.
        TestServer.await(() -> Screens.texts(prices.findViewById(R.id.llaPricesItem)).contains("Entrada con bono 50%"));
        add(prices, "Entrada con bono 50%", 1);
        // One ticket of the discounted row costs $7.000.
        assertEquals("$7.000", text(prices, R.id.tviTotalAmount));
        next(prices, PurchaseMapActivity.class);
    }

    @Test
    public void aPresaleComboIsOfferedThroughTheSupersaverScreen() throws Exception {
        TestServer.start();
        signIn(true);
        PurchasePricesActivity prices = openPrices(showtime("101", "501", 1, "17:30"));
        // The presale combo is not among the prices until it is chosen on the supersaver screen.
        assertFalse(Screens.texts(prices.findViewById(R.id.llaPricesItem)).contains("Combo Preventa"));

        prices.findViewById(R.id.btnSupersaver).performClick();
        Intent asked = shadowOf(prices).getNextStartedActivity();
        SupersaverActivity supersaver = Robolectric.buildActivity(SupersaverActivity.class, asked).setup().get();
        RecyclerView list = supersaver.findViewById(R.id.rviSupersaver);
        CheckBox presale = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.chbSupersaver);
        assertEquals("Combo Preventa", presale.getText().toString());
        presale.performClick();
        supersaver.findViewById(R.id.btnApply).performClick();
        assertTrue(supersaver.isFinishing());
        // Only the result code is forwarded, with no data intent, and the prices screen then lists
        // the chosen combo.
        shadowOf(prices).receiveResult(asked, shadowOf(supersaver).getResultCode(), null);

        add(prices, "Combo Preventa", 1);
        assertEquals("1", quantity(prices, "Combo Preventa"));
        // One presale combo totals $12.000.
        assertEquals("$12.000", text(prices, R.id.tviTotalAmount));
    }

    @Test
    public void aUserWithoutNamesGivesThemBeforeTheMap() throws Exception {
        TestServer.start();
        // Empty first and last names make the prices step ask for them in a dialog.
        JSONObject account = signIn(false);
        PurchasePricesActivity prices = openPrices(showtime("101", "501", 2, "14:00"));
        add(prices, "General", 1);
        prices.findViewById(R.id.btnNext).performClick();

        // A refused update (an expired session) shows its message and leaves no progress dialog.
        PreferencesManager.setToken("tok-vencido");
        MaterialDialog names = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) names.getCustomView().findViewById(R.id.eteNombre)).setText("Marta");
        ((EditText) names.getCustomView().findViewById(R.id.eteApellido)).setText("Lozano");
        names.getActionButton(DialogAction.POSITIVE).performClick();
        TestServer.await(() -> "Tu sesión ha expirado, vuelve a ingresar.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Restores the valid token so the same names can be sent again.
        PreferencesManager.setToken(account.getString("token"));
        prices.findViewById(R.id.btnNext).performClick();
        names = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) names.getCustomView().findViewById(R.id.eteNombre)).setText("Marta");
        ((EditText) names.getCustomView().findViewById(R.id.eteApellido)).setText("Lozano");
        names.getActionButton(DialogAction.POSITIVE).performClick();

        awaitNext(prices, PurchaseMapActivity.class);
        assertEquals("Lozano", PreferencesManager.getLastName());
        // The account object given to the server reflects the update, so the server changes that
        // same object.
        assertEquals("Marta", account.getString("firstName"));
    }

    @Test
    public void aGuestSignsInBeforeTheMap() throws Exception {
        TestServer.start();
        PurchasePricesActivity prices = openPrices(showtime("101", "501", 2, "17:30"));
        add(prices, "General", 1);
        prices.findViewById(R.id.btnNext).performClick();

        // A guest pressing Next is sent to LoginActivity; signing in and returning RESULT_OK
        // resumes toward the map.
        Intent login = shadowOf(prices).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        signIn(true);
        shadowOf(prices).receiveResult(login, Activity.RESULT_OK, new Intent());
        awaitNext(prices, PurchaseMapActivity.class);
    }

    @Test
    public void aReservationMessageWithoutTextIsSkipped() throws Exception {
        TestServer.start();
        signIn(true);
        PurchasePricesActivity prices = openPrices(showtime("102", "504", 1, "13:30"));
        add(prices, "Niños", 1);
        prices.findViewById(R.id.btnNext).performClick();
        // Waits until the reservation has started, then adds a message with no text to the bean
        // before the reservation screen is built.
        TestServer.await(() -> shadowOf(prices).peekNextStartedActivity() != null);
        current().getReserveBean().getListMessages().add(new MessageResponseBean());

        PurchaseReserveActivity reserve = Screens.next(prices, PurchaseReserveActivity.class);
        // Only the message with text is shown.
        assertEquals(List.of("Tienes 10 minutos para completar el pago."), Screens.texts(reserve.findViewById(R.id.llaMessages)));
    }

    @Test
    public void aSeatTappedWithNoTicketsToSeatIsNotChosen() throws Exception {
        TestServer.start();
        signIn(true);
        PurchasePricesActivity prices = openPrices(showtime("101", "502", 3, "19:20"));
        add(prices, "General", 1);
        prices.findViewById(R.id.btnNext).performClick();
        TestServer.await(() -> shadowOf(prices).peekNextStartedActivity() != null);
        // Sets the quantity of tickets to seat to 0 after the prices step, so tapping a seat
        // chooses nothing.
        current().getPricesBean().getSeats().setTotalQuantity(0);

        PurchaseMapActivity map = Screens.next(prices, PurchaseMapActivity.class);
        tapSeat(map, freeSeats(1).get(0));
        assertTrue(current().getStackOfSeats().isEmpty());
    }

    @Test
    public void aTwoStepFlavorChoosesCombosBetweenThePricesAndTheMap() throws Exception {
        TestServer.start();
        signIn(true);
        JSONObject showtime = showtime("101", "502", 2, "15:10");
        PurchasePricesActivity prices = openPrices(showtime);
        add(prices, "Niños", 1);
        // the prices step keeps the seats chosen; this flavor then opens the map itself
        next(prices, PurchaseMapActivity.class);

        // what the prices step starts, for BACK_FROM_COMBOS, when the flavor sets IS_COMBO_TWO_STEPS
        Intent intent = new Intent(prices, PurchaseCombosActivity.class).putExtra("idMovieTime", showtime.getString("id"));
        PurchaseCombosActivity combos = Robolectric.buildActivity(PurchaseCombosActivity.class, intent).setup().get();
        assertEquals(View.GONE, combos.findViewById(R.id.rlaContinuar).getVisibility());
        View couple = row(combos.findViewById(R.id.llaCombosItem), R.id.tviItemName, "Combo Pareja");
        couple.findViewById(R.id.btnPlus).performClick();
        // One "Combo Pareja" totals $29.000, and the Continue row stays hidden on this flavor.
        assertEquals("$29.000", text(combos, R.id.tviTotalAmount));

        combos.findViewById(R.id.rlaNext).performClick();
        PurchaseMapActivity seats = awaitNext(combos, PurchaseMapActivity.class);
        tapSeat(seats, freeSeats(1).get(0));
        PurchaseReserveActivity reserve = next(seats, PurchaseReserveActivity.class);
        // The reservation total of $39.000 is the $29.000 combo plus $10.000 for the one "Niños"
        // ticket.
        assertTrue(Screens.texts(reserve.findViewById(R.id.llaPaymentMethods)).contains("$39.000"));
    }

    @Test
    public void aTicketWithoutItsDetailIsCompletedFromTheServer() throws Exception {
        TestServer.start();
        signInSample();
        PurchasePricesActivity prices = openPrices(showtime("102", "504", 2, "16:10"));
        add(prices, "Niños", 2);
        PurchaseReserveActivity reserve = next(prices, PurchaseReserveActivity.class);
        choosePayment(reserve, "Tarjeta de crédito");
        PurchasePayActivity pay = Screens.next(reserve, PurchasePayActivity.class);
        fillCard(pay, "5500000000000004", "03/2030", "456");
        acceptTerms(pay);
        next(pay, PurchaseCompletedActivity.class);

        // a ticket of the list as TicketsAdapter hands it over, without the detail fields
        PurchaseBean bought = current().getPurchaseBean();
        // Carries only ids, the secret token and display names, so the detail screen must fetch
        // the rest from the server.
        Ticket ticket = new Ticket();
        ticket.id = bought.getId();
        ticket.dbId = bought.getDbId();
        ticket.secretToken = bought.getSecretToken();
        ticket.pelicula = "Pequeños Gigantes";
        ticket.cine = "Cartelera Plaza Sur";
        ((Configuracion) RuntimeEnvironment.getApplication()).currentTicket = ticket;
        Intent tapped = new Intent(RuntimeEnvironment.getApplication(), PurchaseDetailActivity.class)
                .putExtra(PurchaseDetailActivity.LEGAL, "Presenta este código en la entrada de la sala. ");
        PurchaseDetailActivity detail = Robolectric.buildActivity(PurchaseDetailActivity.class, tapped).setup().get();

        // Waits until the fetched detail is drawn.
        TestServer.await(() -> text(detail, R.id.tviDetail).length() > 0);
        assertEquals("Niños,Niños.", text(detail, R.id.tviDetail));
        assertEquals("Doblada", text(detail, R.id.tviExhibitLanguage));
        // The code text reads "id - dbId" of the purchase.
        assertEquals(bought.getId() + " - " + bought.getDbId(), text(detail, R.id.tviQrCode));
    }

    @Test
    public void theConfirmScreenSaysThePurchaseIsBeingConfirmed() {
        PurchaseConfirmActivity confirm = Robolectric.buildActivity(PurchaseConfirmActivity.class).setup().get();
        assertEquals(List.of("Estamos confirmando tu compra."),
                Screens.texts(confirm.findViewById(android.R.id.content)));
    }

    // ---- the user and the showtime

    /** A new account of the stand-in server, signed in on the device as LoginActivity leaves it. */
    static JSONObject signIn(boolean named) throws Exception {
        // A fresh id per call from State.newId gives each test its own account, email and token.
        String id = "pay-" + State.newId();
        JSONObject account = new JSONObject().put("id", id).put("email", id + "@correo.example")
                .put("password", "clave123").put("token", "tok-" + id)
                .put("firstName", named ? "Luisa" : "").put("lastName", named ? "Rey" : "");
        TestServer.addAccount(account);
        PreferencesManager.setIdUser(id);
        PreferencesManager.setEmailUser(account.getString("email"));
        PreferencesManager.setFirstName(account.getString("firstName"));
        PreferencesManager.setLastName(account.getString("lastName"));
        PreferencesManager.setToken(account.getString("token"));
        PreferencesManager.setCurrentCountry("co");
        PreferencesManager.setCity("11", "Bogotá");
        return account;
    }

    /** The sample account (with stored cards), signed in as LoginActivity leaves it. */
    static void signInSample() throws Exception {
        // Loads the server state so the sample account "u1" can be looked up.
        State.load();
        JSONObject account = State.accountBy("id", "u1");
        PreferencesManager.setIdUser("u1");
        PreferencesManager.setEmailUser(account.getString("email"));
        PreferencesManager.setFirstName(account.getString("firstName"));
        PreferencesManager.setLastName(account.getString("lastName"));
        PreferencesManager.setToken(account.getString("token"));
        PreferencesManager.setCurrentCountry("co");
        PreferencesManager.setCity("11", "Bogotá");
    }

    /** The showtime of the data at a theater, of a movie, "day" days from today, at a time. */
    static JSONObject showtime(String theater, String movie, int day, String time) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        // Keeps the matches in the data's order; the day argument indexes that list, so it throws
        // when fewer than day + 1 showtimes match.
        for (JSONObject showtime : Data.showtimes()) {
            if (showtime.getString("theaterId").equals(theater) && showtime.getString("movieId").equals(movie)
                    && showtime.getString("time").equals(time)) {
                found.add(showtime);
            }
        }
        return found.get(day);
    }

    /** What MovieTimeItemAdapter sends when the showtime's time is tapped in the listings. */
    static Intent timeTapped(JSONObject showtime) throws Exception {
        Configuracion app = (Configuracion) RuntimeEnvironment.getApplication();
        MovieTime time = new MovieTime();
        time.id = showtime.getString("id");
        // Hour and date are both derived from exhibitionDate, the hour through the app's
        // time_format string.
        time.setTime(showtime.getString("exhibitionDate"), app.getString(R.string.time_format));
        time.setDate(showtime.getString("exhibitionDate"));
        return new Intent(app, PurchasePricesActivity.class)
                .putExtra("idMovieTime", String.valueOf(time.id))
                .putExtra("theaterChainName", "Cadena Cartelera")
                .putExtra("theaterName", Data.find("theaters", showtime.getString("theaterId")).getString("name"))
                .putExtra("movieName", Data.find("movies", showtime.getString("movieId")).getString("name"))
                .putExtra("hour", time.time)
                .putExtra("date", time.date);
    }

    /** The prices screen of a showtime, once its prices are shown. */
    static PurchasePricesActivity openPrices(JSONObject showtime) throws Exception {
        PurchasePricesActivity prices = Robolectric.buildActivity(PurchasePricesActivity.class, timeTapped(showtime))
                .setup().get();
        ViewGroup items = prices.findViewById(R.id.llaPricesItem);
        // Returns only once the price rows are drawn, so callers can look them up at once.
        TestServer.await(() -> items.getChildCount() > 0);
        return prices;
    }

    // ---- what a user does on the screens

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The row of a price, combo or payment method whose name is the given one. */
    static View row(ViewGroup list, int nameId, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(nameId);
            // contentEquals compares the label's CharSequence directly; a row without that label
            // view is skipped.
            if (label != null && name.contentEquals(label.getText())) {
                return list.getChildAt(i);
            }
        }
        // A name not in the list fails the test with that name.
        throw new AssertionError(name + " is not listed");
    }

    /** The text of the dialog shown last. */
    static String dialogText() {
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
    }

    /** Taps "+" of a price row the given number of times; the rows are repainted on each tap. */
    static void add(Activity activity, String price, int times) {
        for (int i = 0; i < times; i++) {
            View row = row(activity.findViewById(R.id.llaPricesItem), R.id.tviItemName, price);
            row.findViewById(R.id.btnPlus).performClick();
        }
    }

    static String quantity(Activity activity, String price) {
        return ((TextView) row(activity.findViewById(R.id.llaPricesItem), R.id.tviItemName, price)
                .findViewById(R.id.tviQuantity)).getText().toString();
    }

    /** Taps "Next" (or the given button) and starts the screen the answer opens. */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        from.findViewById(R.id.btnNext).performClick();
        return awaitNext(from, expected);
    }

    static <T extends Activity> T awaitNext(Activity from, Class<T> expected) {
        // Waits until the screen has asked to start an activity, then builds that activity and
        // checks it is of the expected class.
        TestServer.await(() -> shadowOf(from).peekNextStartedActivity() != null);
        return Screens.next(from, expected);
    }

    /** Free seats of the map just loaded, as many as asked, from the back rows. */
    static List<String> freeSeats(int count) {
        List<MapSeatMovieTimeBean> seats = new ArrayList<>(current().getMapMovieTimeBean().getMapSeatMovieTimeBeans());
        List<String> free = new ArrayList<>();
        // Walks the seats from the end of the list and skips any with isO or isB set; it returns
        // fewer seats than asked if not enough qualify.
        for (int i = seats.size() - 1; i >= 0 && free.size() < count; i--) {
            if (!seats.get(i).isO() && !seats.get(i).isB()) {
                free.add(seats.get(i).getId());
            }
        }
        return free;
    }

    /** "My tickets" opened from the completed screen, once its list is shown. */
    static MyTicketsActivity myTickets(Activity completed) {
        completed.findViewById(R.id.btnMisTickets).performClick();
        MyTicketsActivity tickets = Screens.next(completed, MyTicketsActivity.class);
        // Returns only once the list of purchases has rows.
        TestServer.await(() -> ((ListView) tickets.findViewById(R.id.lviCompras)).getChildCount() > 0);
        return tickets;
    }

    /** "Pagar" pressed for one ticket with a method paid on its own page, whose host must be trusted. */
    static PurchasePayActivity payOnAPage(JSONObject showtime, String method) throws Exception {
        TestServer.start();
        signIn(true);
        PurchasePayActivity pay = PurchaseRulesTest.payWith(showtime, method);
        // Waits for the config file before the terms are accepted and Pagar is pressed.
        TestServer.await(() -> ConfigDaoImpl.INSTANCE.getConfigFile() != null);
        acceptTerms(pay);
        pay.findViewById(R.id.btnNext).performClick();
        return pay;
    }

    /**
     * Makes the request of the "Pagar" of the payment page at that address (posted the form, if
     * any), as the page would: Robolectric loads no page. Gives where the answer sends the browser.
     */
    static String pressPagar(String page, String form) throws Exception {
        // Captures the address of an href or fetch('…') that leads up to the ">Pagar<" text; group
        // 1 ends at the first quote.
        Matcher pagar = Pattern.compile("(?:href=\"|fetch\\(')([^\"']+)[^>]*>Pagar<")
                .matcher(new String(request(page, form).getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        assertTrue(pagar.find());
        // With a form the payment call is an empty POST, without one a GET, as the page's link or
        // script would make it.
        HttpURLConnection paid = request(pagar.group(1), form == null ? null : "");
        assertTrue(paid.getResponseCode() < 400);
        // Redirects are not followed, so the Location header holds where the answer sends the
        // browser.
        return paid.getHeaderField("Location");
    }

    static HttpURLConnection request(String address, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        // Keeping redirects unfollowed lets pressPagar read the target instead of loading it.
        connection.setInstanceFollowRedirects(false);
        if (form != null) {
            connection.setDoOutput(true);
            // setDoOutput turns the request into a POST carrying the form as its body.
            connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        return connection;
    }

    /** What PayMe's page reports through its "retryWith" bridge; Robolectric runs no page script. */
    static void paymeResult(PurchasePaymeActivity payme, String result) {
        WebView page = payme.findViewById(R.id.wviPayme);
        ((PurchasePaymeActivity.JavaScriptHandler) shadowOf(page).getJavascriptInterface("retryWith")).paymeResult(result);
    }

    static com.brisalin.pay.bean.PayBean current() {
        return ((Configuracion) RuntimeEnvironment.getApplication()).currentPayBean;
    }

    /** A finger tap on the seat's circle of the map view. */
    static void tapSeat(Activity map, String seatId) {
        PurchaseSeatMapView view = map.findViewById(R.id.pmvSeatMap);
        List<MapSeatMovieTimeBean> seats = current().getMapMovieTimeBean().getMapSeatMovieTimeBeans();
        int columns = 0;
        MapSeatMovieTimeBean seat = null;
        for (MapSeatMovieTimeBean candidate : seats) {
            columns = Math.max(columns, candidate.getX() + 1);
            // Keeps the last seat with a matching id; with no match seat stays null and the
            // coordinates below fail.
            seat = candidate.getId().equals(seatId) ? candidate : seat;
        }
        // The map is taken to fit columns seats of diameter 2R across the view width, so scale
        // converts seat units to pixels.
        float scale = view.getWidth() / (columns * 2 * PurchaseSeatMapView.SEAT_RADIUS_NORMAL);
        // A seat's centre is (2x + 1)·R·scale, so a seat with x 3 is tapped at 7R·scale, the
        // middle of the fourth seat width.
        float x = (seat.getX() * 2 + 1) * PurchaseSeatMapView.SEAT_RADIUS_NORMAL * scale;
        float y = (seat.getY() * 2 + 1) * PurchaseSeatMapView.SEAT_RADIUS_NORMAL * scale;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up at the same point, 40 ms apart, form a single tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, x, y, 0));
        // Advances the main looper past the double-tap timeout, so a tap that waits to rule out a
        // double tap is delivered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 50));
    }

    static void choosePayment(Activity reserve, String name) {
        row(reserve.findViewById(R.id.llaPaymentMethods), R.id.tviPaymentName, name).performClick();
    }

    static void fillCard(Activity pay, String number, String date, String cvc) {
        ((EditText) pay.findViewById(R.id.eteCardNumber)).setText(number);
        ((EditText) pay.findViewById(R.id.eteCardDate)).setText(date);
        ((EditText) pay.findViewById(R.id.eteCardCvc)).setText(cvc);
    }

    static void acceptTerms(Activity pay) {
        // The check control sits inside the terms row.
        pay.findViewById(R.id.llaTerms).findViewById(R.id.llaCheck).performClick();
    }
}
