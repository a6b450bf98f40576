/*
 * Drives the home screen's dialogs under Robolectric: the contact dialog opened by action 6, and
 * the rating prompt whose launch count and first-launch time live in the "shPrfPapaya"
 * preferences. launchHome writes those two values before building the activity, so each test
 * decides whether the prompt appears. latest() returns the newest dialog Robolectric recorded. The
 * feedback path ends at TestServer, which adds the submitted feedback to the account object the
 * test registered.
 */
package com.brisalin.content.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brisalin.BuildConfig;
import com.brisalin.R;
import com.brisalin.manager.PreferencesManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pe.jalvedex.movil.custom.ContactanosDialog;
import stubserver.State;
import stubserver.TestServer;

/**
 * The dialogs of the home screen: contact numbers, and the rater's question, rating and feedback.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeDialogsFlowTest {
    /**
     * 86,400,000 ms; daysAgo * DAY is long arithmetic, so for example 10 days gives 864,000,000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Before
    public void setUp() {
        TestServer.start();
        // Country "co" with Bogotá as region and city; the contact test relies on this to see only
        // the Colombian numbers.
        PreferencesManager.setCurrentCountry("co");
        PreferencesManager.setRegion("1", "Bogotá D.C.");
        PreferencesManager.setCity("11", "Bogotá");
    }

    private static SharedPreferences raterPreferences() {
        // The same preference file the rater reads, so values written here control the prompt.
        return RuntimeEnvironment.getApplication().getSharedPreferences("shPrfPapaya", Context.MODE_PRIVATE);
    }

    /** The app was first opened days ago and launched that many times before this launch. */
    private static HomeActivity launchHome(int launchesBefore, int daysAgo) {
        // commit() writes synchronously, so the values are stored before the activity reads them.
        raterPreferences().edit().putLong("launch_count", launchesBefore)
                .putLong("date_firstlaunch", System.currentTimeMillis() - daysAgo * DAY).commit();
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void theContactDialogDialsTheChosenNumber() {
        HomeActivity home = launchHome(0, 0);

        home.actionClick(6);
        Dialog contact = latest();
        assertTrue(contact instanceof ContactanosDialog);
        // Only the Colombian block shows, because setUp set the country to "co".
        assertEquals(View.VISIBLE, contact.findViewById(R.id.llaColombia).getVisibility());
        assertEquals(View.GONE, contact.findViewById(R.id.llaPeru).getVisibility());
        contact.findViewById(R.id.lblColombia1).performClick();

        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Tapping the first Colombian number starts a dial intent, not a call, with that number in
        // the data.
        assertEquals("tel:01-800-555-0105", dial.getDataString());
        contact.findViewById(R.id.btnCerrar).performClick();
        assertFalse(contact.isShowing());
    }

    @Test
    public void theRaterAsksOnTheSeventhLaunchAfterThreeDaysAndOpensTheStore() {
        // 5 earlier launches plus this one make 6, which is not enough even 10 days later; the
        // launch raises the stored count to 6.
        launchHome(5, 10);
        assertNull(latest());
        assertEquals(6, raterPreferences().getLong("launch_count", 0));
        // Seventh launch, but only 2 days after the first one: still no prompt.
        launchHome(6, 2);
        assertNull(latest());

        // Seventh launch after 4 days meets both thresholds, so the question dialog appears.
        HomeActivity home = launchHome(6, 4);
        Dialog question = latest();
        assertEquals("¿Te gusta Cartelera?", text(question, R.id.tviContent));
        question.findViewById(R.id.btnSi).performClick();

        Dialog rate = latest();
        assertEquals("Valorar Cartelera", text(rate, R.id.btnRate));
        rate.findViewById(R.id.btnRate).performClick();

        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The rate button opens the store listing for the app's own id and sets "dontshowagain" so
        // the prompt stops.
        assertEquals("market://details?id=" + BuildConfig.APPLICATION_ID, store.getDataString());
        assertTrue(raterPreferences().getBoolean("dontshowagain", false));
    }

    @Test
    public void aDislikeLeadsToTheFeedbackThatTheServerKeeps() throws Exception {
        // A fresh id per test keeps this account apart from others registered on the same server.
        String id = "r" + State.newId();
        JSONObject account = new JSONObject().put("id", id).put("email", id + "@correo.example").put("token", "tok-" + id);
        TestServer.addAccount(account);
        // The email set here ties the submitted feedback to this account.
        PreferencesManager.setEmailUser(account.getString("email"));
        HomeActivity home = launchHome(6, 4);

        latest().findViewById(R.id.btnNo).performClick();
        Dialog feedback = latest();
        // Option row lla2 is chosen, and the server stores its string followed by " \n" as the
        // options text.
        feedback.findViewById(R.id.lla2).performClick();
        ((EditText) feedback.findViewById(R.id.eteFeedback)).setText("Se cierra al pagar");
        feedback.findViewById(R.id.btnEnviar).performClick();

        assertEquals(home.getString(R.string.msg_feedback_thanks), ShadowToast.getTextOfLatestToast());
        // The server writes the feedback array into this same account object, so the test polls it
        // until the array exists.
        TestServer.await(() -> account.optJSONArray("feedback") != null);
        JSONObject kept = account.getJSONArray("feedback").getJSONObject(0);
        assertEquals(home.getString(R.string.feedback_option2) + " \n", kept.getString("options"));
        assertEquals("Se cierra al pagar", kept.getString("comments"));
        // Sending feedback also turns the prompt off for good.
        assertTrue(raterPreferences().getBoolean("dontshowagain", false));
    }
}
