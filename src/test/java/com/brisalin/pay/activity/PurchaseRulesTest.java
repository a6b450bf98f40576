/*
 * Robolectric tests that drive the purchase screens against the in-process stub server and check
 * the rules each step enforces. Every test starts the server, signs in, builds a showtime, and
 * walks the screens from prices to map, reserve and pay using helpers from PurchaseFlowTest. Each
 * check reads either the latest toast or dialog text, or the server's own records in State. State
 * is shared with the server, so reads and writes of it hold the State.class lock. The helpers at
 * the end chain these steps and read back the reservation on screen.
 */
package com.brisalin.pay.activity;

import static com.brisalin.pay.activity.PurchaseFlowTest.acceptTerms;
import static com.brisalin.pay.activity.PurchaseFlowTest.add;
import static com.brisalin.pay.activity.PurchaseFlowTest.awaitNext;
import static com.brisalin.pay.activity.PurchaseFlowTest.choosePayment;
import static com.brisalin.pay.activity.PurchaseFlowTest.current;
import static com.brisalin.pay.activity.PurchaseFlowTest.dialogText;
import static com.brisalin.pay.activity.PurchaseFlowTest.fillCard;
import static com.brisalin.pay.activity.PurchaseFlowTest.freeSeats;
import static com.brisalin.pay.activity.PurchaseFlowTest.next;
import static com.brisalin.pay.activity.PurchaseFlowTest.openPrices;
import static com.brisalin.pay.activity.PurchaseFlowTest.quantity;
import static com.brisalin.pay.activity.PurchaseFlowTest.showtime;
import static com.brisalin.pay.activity.PurchaseFlowTest.signIn;
import static com.brisalin.pay.activity.PurchaseFlowTest.tapSeat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.brisalin.R;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.paypal.android.sdk.payments.ProofOfPayment;

import java.lang.reflect.Constructor;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Screens;
import stubserver.State;
import stubserver.TestServer;

/**
 * The rules the purchase steps check: ticket quantities, seats, the reservation that can be
 * given up, and the payment form.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseRulesTest {

    @Test
    public void quantitiesStayWithinTheirLimits() throws Exception {
        TestServer.start();
        signIn(true);
        PurchasePricesActivity prices = openPrices(showtime("101", "501", 3, "14:00"));
        prices.findViewById(R.id.btnNext).performClick();
        // With no tickets added, Next stays on the prices screen and only shows this toast.
        assertEquals("Debes elegir al menos 1 entradas", ShadowToast.getTextOfLatestToast());

        // Asking for 11 General tickets leaves 10, and 6 Combo Pareja leave 5, so each price caps
        // its own count. Niños stays at 0 for this showtime. The total counts only what was
        // accepted.
        add(prices, "General", 11);
        assertEquals("10", quantity(prices, "General"));
        add(prices, "Niños", 1);
        assertEquals("0", quantity(prices, "Niños"));
        add(prices, "Combo Pareja", 6);
        assertEquals("5", quantity(prices, "Combo Pareja"));
        assertEquals("$285.000", PurchaseFlowTest.text(prices, R.id.tviTotalAmount));
    }

    @Test
    public void theMapTakesAsManySeatsAsTicketsAndDropsTheFirstChosen() throws Exception {
        TestServer.start();
        signIn(true);
        JSONObject showtime = showtime("101", "501", 3, "17:30");
        PurchasePricesActivity prices = openPrices(showtime);
        add(prices, "General", 2);
        PurchaseMapActivity map = next(prices, PurchaseMapActivity.class);
        // Two tickets but no seats tapped, so the map refuses to continue and names the count it
        // needs.
        map.findViewById(R.id.btnNext).performClick();
        assertEquals("Debes elegir 2 asientos en el mapa", ShadowToast.getTextOfLatestToast());

        // One seat more than the tickets: the map keeps the last two taps and drops the first, so
        // the reservation holds seats 1 and 2 of the list.
        List<String> seats = freeSeats(3);
        for (String seat : seats) {
            tapSeat(map, seat);
        }
        next(map, PurchaseReserveActivity.class);
        assertEquals(List.of(seats.get(1), seats.get(2)), reservedSeats());
    }

    @Test
    public void aSeatTakenMeanwhileIsRefusedAndCannotBeChosenAgain() throws Exception {
        TestServer.start();
        signIn(true);
        JSONObject showtime = showtime("201", "505", 2, "17:45");
        PurchasePricesActivity prices = openPrices(showtime);
        add(prices, "General", 1);
        PurchaseMapActivity map = next(prices, PurchaseMapActivity.class);
        String seat = freeSeats(1).get(0);
        tapSeat(map, seat);
        // The same lock guards the server's handling of seats, so the server cannot read the set
        // while the seat is being added.
        synchronized (State.class) {
            // another buyer reserves it while this map is open
            State.takenSeats(showtime.getString("id")).add(seat);
        }
        map.findViewById(R.id.btnNext).performClick();
        // The server's refusal arrives asynchronously, so the test waits for a MaterialDialog
        // carrying the message before checking its full text.
        TestServer.await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && dialogText().contains("ya está ocupada"));
        assertEquals("La silla " + seat + " ya está ocupada. Elige otra silla.", dialogText());
        // Nothing was started, so the buyer stays on the map after the refusal.
        assertNull(shadowOf(map).getNextStartedActivity());

        // On a fresh map the taken seat no longer responds to a tap, so the map still lacks its
        // one seat and shows the toast.
        PurchaseMapActivity again = next(openPricesWith(showtime, 1), PurchaseMapActivity.class);
        tapSeat(again, seat);
        again.findViewById(R.id.btnNext).performClick();
        assertEquals("Debes elegir 1 asientos en el mapa", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void givingUpTheReservationFreesItsSeats() throws Exception {
        TestServer.start();
        signIn(true);
        JSONObject showtime = showtime("201", "503", 1, "15:00");
        PurchaseMapActivity map = next(openPricesWith(showtime, 1), PurchaseMapActivity.class);
        String seat = freeSeats(1).get(0);
        tapSeat(map, seat);
        PurchaseReserveActivity reserve = next(map, PurchaseReserveActivity.class);
        // Moving past the map already holds the seat on the server, before any payment.
        assertTrue(State.takenSeats(showtime.getString("id")).contains(seat));

        // Next without a payment method is refused with a dialog rather than a toast.
        reserve.findViewById(R.id.btnNext).performClick();
        assertEquals("Elige un medio de pago", dialogText());
        // Back asks whether to leave the payment process; the negative answer keeps the screen
        // open.
        reserve.onBackPressed();
        assertEquals(reserve.getString(R.string.salirProcesoPago), dialogText());
        answer(DialogAction.NEGATIVE);
        assertFalse(reserve.isFinishing());

        reserve.onBackPressed();
        // The positive answer gives up the reservation and finishes the screen asynchronously. The
        // seat can then be chosen and reserved again.
        answer(DialogAction.POSITIVE);
        TestServer.await(reserve::isFinishing);
        PurchaseMapActivity free = next(openPricesWith(showtime, 1), PurchaseMapActivity.class);
        tapSeat(free, seat);
        next(free, PurchaseReserveActivity.class);
        assertEquals(List.of(seat), reservedSeats());
    }

    @Test
    public void theCardFormRefusesWhatCannotBePaidWith() throws Exception {
        TestServer.start();
        signIn(true);
        PurchasePayActivity pay = payWith(showtime("202", "504", 2, "12:50"), "Tarjeta de crédito");
        // Terms are checked before the card fields, so this click is refused even with the form
        // empty.
        pay.findViewById(R.id.btnNext).performClick();
        assertEquals("Debes aceptar los términos y condiciones", ShadowToast.getTextOfLatestToast());
        acceptTerms(pay);

        String card = "4111111111111111";
        String askDate = "Ingresa la fecha de vencimiento de tu tarjeta como MM/AAAA";
        // Each refusal here is shown by the pay screen itself: an empty number, a date without the
        // slash or with an extra part, and an empty CVC.
        assertEquals("Ingresa el número de tu tarjeta", refusal(pay, "", "12/2031", "123"));
        assertEquals(askDate, refusal(pay, card, "1231", "123"));
        assertEquals(askDate, refusal(pay, card, "01/12/2031", "123"));
        assertEquals("Ingresa el código de seguridad (CVC) de tu tarjeta", refusal(pay, card, "12/2031", ""));
        // A 16-digit number that passes the local checks is refused by the server instead. The
        // reservation stays reserved because nothing was paid.
        assertTrue(serverRefusal(pay, "4111111111111112", "12/2031", "123")
                .endsWith("El número de la tarjeta no es válido."));
        assertEquals("reserved", reservation().getString("status"));
    }

    @Test
    public void payPalLeftUnpaidBuysNothingUntilItAnswersPaid() throws Exception {
        TestServer.start();
        signIn(true);
        PurchasePayActivity pay = payWith(showtime("202", "504", 3, "12:50"), "PayPal");
        // PayPal's own service and screen run; no PayPal server can be reached from here
        Application app = RuntimeEnvironment.getApplication();
        // The pay screen starts PayPalService. The test builds that service from the same intent
        // and registers its binder, so PayPal's screen can bind to it under Robolectric.
        Intent started = shadowOf(app).getAllStartedServices().stream()
                .filter(new Intent(app, PayPalService.class)::filterEquals).findFirst().orElseThrow();
        PayPalService service = Robolectric.buildService(PayPalService.class, started).create().startCommand(0, 1).get();
        shadowOf(app).setComponentNameAndServiceForBindService(started.getComponent(), service.onBind(started));
        acceptTerms(pay);
        pay.findViewById(R.id.btnNext).performClick();

        Intent paypal = shadowOf(pay).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), paypal.getComponent().getClassName());
        PayPalPayment payment = paypal.getParcelableExtra(PaymentActivity.EXTRA_PAYMENT);
        JSONObject asked = payment.toJSONObject();
        // The payment asks for the total in COP and carries the reservation id as its short
        // description.
        assertEquals(List.of("14000", "COP", current().getReserveBean().getId()),
                List.of(asked.getString("amount"), asked.getString("currency_code"),
                        asked.getString("short_description")));
        // PayPal takes no Colombian pesos: its screen answers at once, unpaid
        PaymentActivity sdk = Robolectric.buildActivity(PaymentActivity.class, paypal).create().start().resume().get();
        Screens.idle();
        // PayPal's screen returns RESULT_EXTRAS_INVALID. Handing that result back to the pay
        // screen starts nothing and leaves the reservation reserved.
        assertEquals(PaymentActivity.RESULT_EXTRAS_INVALID, shadowOf(sdk).getResultCode());
        shadowOf(pay).receiveResult(paypal, shadowOf(sdk).getResultCode(), shadowOf(sdk).getResultIntent());
        Screens.idle();
        assertNull(shadowOf(pay).getNextStartedActivity());
        assertEquals("reserved", reservation().getString("status"));

        // only the test's own answer pays
        pay.findViewById(R.id.btnNext).performClick();
        paypal = shadowOf(pay).getNextStartedActivity();
        // A fresh click starts PayPal again. Feeding it the confirmation built by paid completes
        // the purchase, and the server records it as a paypal payment.
        shadowOf(pay).receiveResult(paypal, Activity.RESULT_OK, paid(payment));
        awaitNext(pay, PurchaseCompletedActivity.class);
        assertEquals("paypal", State.PURCHASES.get(current().getReserveBean().getId()).getString("paymentMethod"));
    }

    // ---- helpers

    /** The result PayPal's PaymentActivity gives for an authorized payment. */
    static Intent paid(PayPalPayment payment) throws Exception {
        // Constructs a confirmation through reflection, since setAccessible is needed to reach
        // these constructors. It wraps the given payment with an approved proof under the extra
        // that the pay screen reads on RESULT_OK.
        Constructor<ProofOfPayment> proof = ProofOfPayment.class.getDeclaredConstructor(
                String.class, String.class, String.class, String.class, String.class);
        proof.setAccessible(true);
        Constructor<PaymentConfirmation> confirmation = PaymentConfirmation.class.getDeclaredConstructor(
                String.class, PayPalPayment.class, ProofOfPayment.class);
        confirmation.setAccessible(true);
        PaymentConfirmation confirm = confirmation.newInstance(PayPalConfiguration.ENVIRONMENT_PRODUCTION, payment,
                proof.newInstance("approved", "PAY-1", "2024-01-01T00:00:00Z", "authorize", "AUTH-1"));
        return new Intent().putExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION, confirm);
    }

    /**
     * Opens the prices screen with the given count of General tickets, so that Next can move on to
     * the map or the reserve screen.
     */
    static PurchasePricesActivity openPricesWith(JSONObject showtime, int tickets) throws Exception {
        PurchasePricesActivity prices = openPrices(showtime);
        add(prices, "General", tickets);
        return prices;
    }

    /** The pay screen of one ticket of an unnumbered showtime, with the given method chosen. */
    static PurchasePayActivity payWith(JSONObject showtime, String method) throws Exception {
        // One ticket on an unnumbered showtime skips the map, so the prices screen leads straight
        // to the reserve screen.
        PurchaseReserveActivity reserve = next(openPricesWith(showtime, 1), PurchaseReserveActivity.class);
        choosePayment(reserve, method);
        return Screens.next(reserve, PurchasePayActivity.class);
    }

    /** The alert the pay screen shows at once for a card. */
    static String refusal(PurchasePayActivity pay, String number, String date, String cvc) {
        // Only checks the form handled on the screen: the dialog is read straight after the click,
        // without waiting for the server.
        fillCard(pay, number, date, cvc);
        pay.findViewById(R.id.btnNext).performClick();
        return dialogText();
    }

    /** The alert the pay screen shows once the server answers for a card. */
    static String serverRefusal(PurchasePayActivity pay, String number, String date, String cvc) {
        fillCard(pay, number, date, cvc);
        pay.findViewById(R.id.btnNext).performClick();
        // The pay screen first shows an indeterminate progress dialog while the server answers.
        // Waiting until the latest dialog is neither that nor hidden means the refusal is the one
        // read, and no next screen was started.
        TestServer.await(() -> !((MaterialDialog) ShadowDialog.getLatestDialog()).isIndeterminateProgress()
                && ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(pay).getNextStartedActivity());
        return dialogText();
    }

    /**
     * Taps the given button of the latest MaterialDialog, then idles the screens so its effect
     * runs before the test goes on.
     */
    static void answer(DialogAction action) {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(action).performClick();
        Screens.idle();
    }

    /** The server's record of the reservation on screen. */
    static JSONObject reservation() {
        // Looked up by the id of the reservation held by the current purchase; null if the server
        // has no record under that id.
        synchronized (State.class) {
            return State.RESERVATIONS.get(current().getReserveBean().getId());
        }
    }

    /**
     * Copies the reservation's seats array in order. reservation() is called anew on each pass,
     * each call under the lock.
     */
    static List<String> reservedSeats() throws Exception {
        List<String> seats = new java.util.ArrayList<>();
        for (int i = 0; i < reservation().getJSONArray("seats").length(); i++) {
            seats.add(reservation().getJSONArray("seats").getString(i));
        }
        return seats;
    }
}
