/*
 * Tests the handling of GCM push messages and of the registration id. A broadcast shaped like a
 * GCM delivery reaches the app's receiver, which holds a wake lock and starts GcmIntentService;
 * deliver then runs that service on the test thread. For a tickets message from a signed-in user,
 * the service loads the purchases from the test server, stores them, posts a notification that
 * opens the start screen and releases the wake lock. The other cases must release the lock too.
 * Two further tests check that the first start stores the registration id and that a notification
 * setting is sent to the server along with it.
 */
package pe.jalvedex.movil.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;

import com.brisalin.BuildConfig;
import com.brisalin.R;
import com.brisalin.content.dao.TicketDao;
import com.brisalin.manager.PreferencesManager;
import com.brisalin.user.activity.InitActivity;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import pe.jalvedex.movil.screen.account.NotificacionesActivity;
import stubserver.Data;
import stubserver.State;
import stubserver.TestServer;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    /**
     * Both fields come from the Robolectric application of the current test; the notification
     * manager is inspected through its shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void setUp() {
        TestServer.start();
    }

    @Test
    public void aTicketsMessageLoadsTheTicketsAndNotifiesOpeningTheStartScreen() throws Exception {
        JSONObject account = signedIn();
        JSONObject showtime = Data.showtimes().get(0);
        // The lock on State.class is held while the id is drawn and the purchase stored, so both
        // steps happen as one for any other code that locks the same class.
        synchronized (State.class) {
            String id = State.newId();
            // The purchase belongs to the signed-in account and to the first showtime, with one
            // seat, D7.
            State.PURCHASES.put(id, new JSONObject().put("id", id).put("userId", account.getString("id"))
                    .put("showtimeId", showtime.getString("id")).put("seats", new JSONArray().put("D7")));
        }

        deliver("tickets");
        // The service's server call finishes later, so the test waits until a notification with
        // this id is posted.
        TestServer.await(() -> shadowOf(notifications).getNotification(GcmIntentService.NOTIFICATION_ID) != null);

        Notification notification = shadowOf(notifications).getNotification(GcmIntentService.NOTIFICATION_ID);
        assertEquals("Tus boletas", shadowOf(notification).getContentTitle().toString());
        assertEquals("Ya puedes ver tu compra", shadowOf(notification).getContentText().toString());
        // The stored tickets are parsed back, and the first one must hold the seat D7 of the
        // purchase.
        assertEquals("D7", new TicketDao().parseTickets(new TicketDao().getJSONTickets(app)).get(0).asientos);
        // The wake lock taken by the receiver must be released once the work is done.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(InitActivity.class.getName(), opens.getComponent().getClassName());
        assertTrue(opens.getBooleanExtra("fromPush", false));
        assertEquals("tickets", opens.getStringExtra("gotoDetail"));
        // Starting InitActivity with the notification's intent must complete setup without
        // throwing.
        Robolectric.buildActivity(InitActivity.class, opens).setup();
    }

    @Test
    public void aMessageOfAnotherKindShowsNothingAndLetsTheDeviceSleep() {
        signedIn();

        // Only the "tickets" target leads to work, so "movie" posts nothing.
        deliver("movie");

        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void aTicketsMessageShowsNothingWhileSignedOut() {
        // No token is stored in this test, so the service neither fetches nor stores tickets.
        deliver("tickets");

        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertNull(new TicketDao().getJSONTickets(app));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void aTicketsMessageWhoseTicketsAreRefusedLetsTheDeviceSleep() {
        // The server has no account for this token. Its refusal must still end with the wake lock
        // released, and the test waits for that because the reply arrives later.
        PreferencesManager.setToken("tok-gone-" + State.newId());

        deliver("tickets");

        TestServer.await(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void theFirstStartStoresTheRegistrationId() throws Exception {
        givePlayServices();
        // An empty string, not null, means no registration yet.
        assertEquals("", PreferencesManager.getRegistrationId());

        Robolectric.buildActivity(InitActivity.class).setup();

        TestServer.await(() -> !PreferencesManager.getRegistrationId().isEmpty());
        // The stored id must match what GoogleCloudMessaging returns when registering with the
        // app's sender id.
        assertEquals(GoogleCloudMessaging.getInstance(app).register(app.getString(R.string.gcm_senderID)),
                PreferencesManager.getRegistrationId());
    }

    @Test
    public void turningOffAKindOfMessageSendsItWithTheRegistrationId() throws Exception {
        JSONObject account = signedIn();
        // A registration id is stored so the settings request has one to send.
        PreferencesManager.storeRegistrationId("reg-" + State.newId());
        PreferencesManager.setCurrentCountry("CO");
        NotificacionesActivity screen = Robolectric.buildActivity(NotificacionesActivity.class).setup().get();

        ((SwitchCompat) screen.findViewById(R.id.swiPersonal)).performClick();

        // Three entries under push show that the settings request has reached the account.
        TestServer.await(() -> account.optJSONObject("push") != null && account.optJSONObject("push").length() == 3);
        assertFalse(account.getJSONObject("push").getBoolean("personal"));
        assertTrue(account.getJSONObject("push").getBoolean("marketing"));
        // pushId on the server is the registration id stored on the device.
        assertEquals(PreferencesManager.getRegistrationId(), account.getString("pushId"));
    }

    /** A new account of the stand-in server, signed in on the device. */
    private static JSONObject signedIn() {
        // JSONObject.put throws a checked JSONException; it is wrapped so tests can call this
        // helper without declaring it.
        try {
            String id = State.newId();
            JSONObject account = new JSONObject().put("id", "u-" + id).put("email", id + "@correo.example")
                    .put("firstName", "Push").put("lastName", "Prueba").put("token", "tok-" + id);
            // The same token is saved in the preferences as the session used by the service and
            // the screens, so both sides agree on it.
            TestServer.addAccount(account);
            PreferencesManager.setToken(account.getString("token"));
            return account;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Hands the receiver the message GCM delivers, then runs the service it starts. */
    private void deliver(String goTo) {
        // The intent carries the RECEIVE action, the app package as category, and a from extra
        // equal to the sender id, so the receiver takes it for a GCM delivery; goto picks what the
        // message leads to.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory(BuildConfig.APPLICATION_ID)
                .putExtra("from", app.getString(R.string.gcm_senderID))
                .putExtra("title", "Tus boletas")
                .putExtra("message", "Ya puedes ver tu compra")
                .putExtra("goto", goTo));
        // Idling the looper delivers the broadcast before the started services are read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        // Skips any other services started along the way until the GcmIntentService one is found.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (started.getComponent() == null
                || !GcmIntentService.class.getName().equals(started.getComponent().getClassName()));
        // The receiver must already hold the wake lock when the service is started.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // handleIntent runs the service's work directly on the test thread.
        Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();
    }

    /** The device has the Play Store and Play services, signed by Google. */
    private static void givePlayServices() {
        // Reflection reads a static array from a Play services class, and the bytes of its first
        // entry become the signature of both installed packages.
        Object[] googleCerts = ReflectionHelpers.getStaticField(
                ReflectionHelpers.loadClass(PushMessageTest.class.getClassLoader(), "com.google.android.gms.common.zzh"), "zzx");
        byte[] cert = ReflectionHelpers.callInstanceMethod(googleCerts[0], "getBytes");
        for (String name : new String[]{"com.android.vending", GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_PACKAGE}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            // Each package gets the library's own version code and that signature, and is
            // installed as enabled.
            info.versionCode = GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_VERSION_CODE;
            info.signatures = new Signature[]{new Signature(cert)};
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            info.applicationInfo.enabled = true;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
    }
}
