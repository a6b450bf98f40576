/*
 * Tests the tickets screen for an account that each test registers and signs in through
 * PreferencesManager. buy() writes a paid purchase straight into State.PURCHASES. open() builds
 * and shows MyTicketsActivity, and shown() and sadMessage() read what the list or the empty view
 * displays. A copy of the list is kept on the phone between activity instances in a test, so
 * openLoading and the offline case can show tickets even without a fresh server answer.
 */
package com.brisalin.content.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import com.brisalin.R;
import com.brisalin.manager.PreferencesManager;
import com.brisalin.pay.activity.PurchaseDetailActivity;
import com.brisalin.pay.bean.Ticket;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Data;
import stubserver.Screens;
import stubserver.State;
import stubserver.TestServer;

/**
 * My tickets: the signed-in user's purchases from the server, the copy kept on the phone, and a
 * ticket's detail.
 */
@RunWith(RobolectricTestRunner.class)
public class MyTicketsFlowTest {
    /**
     * Kept as a field so a test can change its token on the server side.
     */
    private JSONObject account;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        String id = "t" + State.newId();
        // The email and token are derived from the unique id, so accounts from other tests on the
        // same server do not clash.
        account = new JSONObject().put("id", id).put("email", id + "@correo.example").put("password", "clave123")
                .put("firstName", "Tomás").put("lastName", "Ruiz").put("token", "tok-" + id);
        TestServer.addAccount(account);
        // Signed in as LoginActivity leaves it.
        PreferencesManager.setCurrentCountry("co");
        PreferencesManager.setCity("11", "Bogotá");
        PreferencesManager.setIdUser(id);
        PreferencesManager.setToken(account.getString("token"));
    }

    /** A paid purchase of the account, as the pay routes keep it, for the last show of a movie at 101. */
    private String buy(String movieId, String... seats) throws Exception {
        JSONObject showtime = null;
        // The loop has no break, so the last showtime at theater 101 for the movie wins; the movie
        // needs at least one such showtime or showtime stays null.
        for (JSONObject candidate : Data.showtimes()) {
            if (candidate.getString("theaterId").equals("101") && candidate.getString("movieId").equals(movieId)) {
                showtime = candidate;
            }
        }
        String id = State.newId();
        JSONObject purchase = new JSONObject().put("id", id).put("secretToken", State.newId()).put("status", "approved")
                .put("userId", account.getString("id")).put("showtimeId", showtime.getString("id"))
                .put("movieId", movieId).put("theaterId", "101").put("date", showtime.getString("date"))
                .put("time", showtime.getString("time")).put("seats", new JSONArray(List.of(seats)));
        // Writes to State are made under the State.class lock, the same lock taken when the token
        // is changed below.
        synchronized (State.class) {
            State.PURCHASES.put(id, purchase);
        }
        return id;
    }

    private static MyTicketsActivity open() {
        return Robolectric.buildActivity(MyTicketsActivity.class).setup().get();
    }

    private static ListView list(MyTicketsActivity tickets) {
        return tickets.findViewById(R.id.lviCompras);
    }

    private static int shown(MyTicketsActivity tickets) {
        ListView list = list(tickets);
        // A list whose adapter is not yet set counts as zero rows.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    private static String sadMessage(MyTicketsActivity tickets) {
        View sad = tickets.findViewById(R.id.llaSad);
        // Null when the sad view is hidden, otherwise its first text.
        return sad.getVisibility() == View.VISIBLE ? Screens.texts(sad).get(0) : null;
    }

    /** Created only: what the screen shows before the server's answer can arrive. */
    private static MyTicketsActivity openLoading() {
        // Only onCreate runs, so any rows present were filled during creation.
        return Robolectric.buildActivity(MyTicketsActivity.class).create().get();
    }

    /** Runs the main looper for a while, long enough for the server's answer to arrive. */
    private static void settle() {
        // The await's condition is only the clock, so it turns true once 2000 ms have passed and
        // the looper runs until then.
        long end = System.currentTimeMillis() + 2000;
        TestServer.await(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void theUsersTicketsComeFromTheServerAndOneOpensItsDetail() throws Exception {
        buy("501", "F3", "F4");
        MyTicketsActivity tickets = open();
        // First waits for the adapter count, then for the ListView to lay out a child row that can
        // be clicked.
        TestServer.await(() -> shown(tickets) == 1);
        TestServer.await(() -> list(tickets).getChildCount() == 1);

        View row = list(tickets).getChildAt(0);
        List<String> texts = Screens.texts(row);
        assertEquals("El Último Faro", texts.get(0));
        assertTrue(texts.toString(), texts.contains(tickets.getString(R.string.activo)));
        row.performClick();

        Intent detail = shadowOf(tickets).getNextStartedActivity();
        assertEquals(PurchaseDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The legal extra is the server's "entrada" legal text plus a trailing space.
        assertEquals(Data.get().getJSONObject("ticketLegals").getString("entrada") + " ", detail.getStringExtra("legal"));
        PurchaseDetailActivity shown = Robolectric.buildActivity(PurchaseDetailActivity.class, detail).setup().get();
        // The detail screen joins the seats with ", ".
        assertTrue(Screens.texts(shown.getWindow().getDecorView()).containsAll(
                List.of("El Último Faro", "Cartelera Centro Andino", "F3, F4")));
    }

    @Test
    public void theKeptCopyShowsWhileTheServerAnswers() throws Exception {
        buy("501", "G1");
        MyTicketsActivity first = open();
        TestServer.await(() -> shown(first) == 1);
        // The second purchase is added after the first screen kept its copy holding one ticket.
        buy("502", "G2");

        MyTicketsActivity again = openLoading();
        // Before the answer, the kept copy with one ticket is shown and the progress view stays
        // hidden.
        assertEquals(1, shown(again));
        assertEquals(View.GONE, again.findViewById(R.id.lnaProgressCompras).getVisibility());
        TestServer.await(() -> shown(again) == 2);
        // After the answer, the new purchase (movie 502) comes first in the list.
        assertEquals("Ruta al Volcán", ((Ticket) list(again).getAdapter().getItem(0)).pelicula);
    }

    @Test
    public void signedOutOrOfflineTheKeptCopyStays() throws Exception {
        buy("503", "H1");
        MyTicketsActivity first = open();
        TestServer.await(() -> shown(first) == 1);

        // The session ends on the server: it refuses the stored token.
        synchronized (State.class) {
            // Replacing the token on the account makes the server refuse the one stored in
            // preferences.
            account.put("token", "tok-" + State.newId());
        }
        MyTicketsActivity signedOut = openLoading();
        settle();
        assertEquals(1, shown(signedOut));
        // A refusal while rows are kept shows no sad message.
        assertEquals(null, sadMessage(signedOut));

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network: open() then shows the kept copy.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MyTicketsActivity offline = open();
        assertEquals(1, shown(offline));
        // The kept copy is the one saved by the first open, for movie 503.
        assertEquals("Código Jaguar", ((Ticket) list(offline).getAdapter().getItem(0)).pelicula);
    }

    @Test
    public void withoutPurchasesOrAnAnswerASadMessageIsShown() throws Exception {
        PreferencesManager.setToken("tok-" + State.newId());
        MyTicketsActivity refused = open();
        TestServer.await(() -> sadMessage(refused) != null);
        // With no rows kept, a refused token shows the internet error message.
        assertEquals(refused.getString(R.string.txt_error_internet), sadMessage(refused));

        PreferencesManager.setToken(account.getString("token"));
        MyTicketsActivity none = open();
        TestServer.await(() -> sadMessage(none) != null);
        // With a valid token and no purchases, the no-tickets message shows.
        assertEquals(none.getString(R.string.noTickets), sadMessage(none));
    }
}
