/*
 * Drives the account screens under Robolectric against the test server: the signed-in user's name
 * and avatar, the rows leading to the profile, payment and notification screens, the loyalty
 * sign-in and card detail, and the sign-out confirmation. Each test starts the server and stores a
 * signed-in session in the preferences before building any activity, because the screens read that
 * state as they are created. Server replies are waited for with TestServer.await. Dialog clicks
 * are followed by idling the main looper, so posted work runs before the assertions.
 */
package pe.jalvedex.movil.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brisalin.R;
import com.brisalin.content.activity.HomeActivity;
import com.brisalin.content.dao.TicketDao;
import com.brisalin.manager.PreferencesManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import pe.jalvedex.movil.screen.account.GeneralAccountActivity;
import pe.jalvedex.movil.screen.account.LoyaltyAccountActivity;
import pe.jalvedex.movil.screen.account.NotificacionesActivity;
import pe.jalvedex.movil.screen.account.PaymentMethodActivity;
import stubserver.Screens;
import stubserver.TestServer;

/**
 * My account: the user's name and avatar, the account screens it leads to, and signing out.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountFlowTest {

    @Before
    public void setUp() {
        // The server must run before any screen is built, since the account and loyalty screens
        // call it while they set up.
        TestServer.start();
        // Ana signed in with Facebook, as LoginActivity leaves it.
        PreferencesManager.setCurrentCountry("co");
        PreferencesManager.setCity("11", "Bogotá");
        PreferencesManager.setIdUser("u1");
        PreferencesManager.setToken("tok-u1");
        PreferencesManager.setEmailUser("ana@correo.example");
        PreferencesManager.setIdSocial("fb-1001");
        PreferencesManager.setTypeSocial("Facebook");
    }

    /**
     * Builds the account screen through its full lifecycle with setup(), so its views hold
     * whatever the preferences contain at the moment of this call.
     */
    private static AccountActivity open() {
        return Robolectric.buildActivity(AccountActivity.class).setup().get();
    }

    /**
     * The tviDatos label shows either the full name or, when no name is stored, the email.
     */
    private static String name(AccountActivity account) {
        return ((TextView) account.findViewById(R.id.tviDatos)).getText().toString();
    }

    @Test
    public void theAccountShowsTheUserAndLeadsToItsScreens() {
        PreferencesManager.setFirstName("Ana");
        PreferencesManager.setLastName("Gómez");
        // Names are stored before open(), because the label is filled while the activity is set
        // up.
        AccountActivity account = open();

        // First name and last name are joined by a single space.
        assertEquals("Ana Gómez", name(account));
        // The avatar is visible because setUp stored a social id; the loyalty block stays hidden
        // for this session.
        assertEquals(View.VISIBLE, account.findViewById(R.id.iviProfile).getVisibility());
        assertEquals(View.GONE, account.findViewById(R.id.llaLoyalty).getVisibility());

        // Screens.next is given the expected class right after each click, so the three screens
        // are checked in the order they are opened.
        account.findViewById(R.id.llaProfile).performClick();
        Screens.next(account, GeneralAccountActivity.class);
        account.findViewById(R.id.llaPaymentMethods).performClick();
        Screens.next(account, PaymentMethodActivity.class);
        account.findViewById(R.id.llaNotificaciones).performClick();
        Screens.next(account, NotificacionesActivity.class);
    }

    @Test
    public void theLoyaltyScreenSignsInAndShowsACardsBalanceNumberAndPoints() {
        // The loyalty screen is built on its own, without the account screen, and signs in with
        // the email and password typed into its two fields.
        LoyaltyAccountActivity loyalty = Robolectric.buildActivity(LoyaltyAccountActivity.class).setup().get();
        ((EditText) loyalty.findViewById(R.id.eteLoyaltyEmail)).setText("ana@correo.example");
        ((EditText) loyalty.findViewById(R.id.eteLoyaltyPassword)).setText("clave123");
        loyalty.findViewById(R.id.butLoyaltyLogin).performClick();
        // Waits for the card list to come back from the server; the row text names the card
        // number.
        Screens.awaitTexts(loyalty, "Tarjeta 7700001");

        ((ViewGroup) loyalty.findViewById(R.id.llaCards)).getChildAt(0).performClick();
        // The detail opens as a MaterialDialog, and the wait also checks its title, so an earlier
        // dialog cannot satisfy it.
        TestServer.await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && "Tarjeta 7700001".equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString()));
        String detail = ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
        // The (?s) flag lets the pattern span the newlines; the balance is matched as any run of
        // digits, while the card type, number and points must be exact.
        assertTrue(detail, detail.matches("(?s)Tarjeta clásica\nNúmero: 7700001\nSaldo: \\d+\nPuntos: 120"));
    }

    @Test
    public void withoutANameTheEmailIsShownAndWithoutASocialIdNoAvatar() {
        // Clearing the social id hides the avatar; no first or last name is stored in this test,
        // so the label falls back to the email.
        PreferencesManager.setIdSocial(null);
        AccountActivity account = open();

        assertEquals("ana@correo.example", name(account));
        // INVISIBLE rather than GONE, so the image keeps its space in the layout.
        assertEquals(View.INVISIBLE, account.findViewById(R.id.iviProfile).getVisibility());
    }

    @Test
    public void signingOutAfterConfirmingEndsTheSessionAndForgetsTheTickets() throws Exception {
        // An empty purchase list is stored first, so there are tickets on the device for sign-out
        // to remove.
        new TicketDao().saveAll(RuntimeEnvironment.getApplication(), new JSONObject().put("compras", new JSONArray()));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Action 1 of the home screen opens the account screen while a session exists; the same
        // action is repeated at the end to see where it leads once signed out.
        home.actionClick(1);
        AccountActivity account = Screens.next(home, AccountActivity.class);

        account.findViewById(R.id.llaCloseSession).performClick();
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(account.getString(R.string.mensajeCerrarSesion), shadowOf(question).getMessage().toString());
        // Declining the question must leave the screen open and the user signed in.
        question.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs anything the button posted before the state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(account.isFinishing());
        assertTrue(PreferencesManager.thereUserBrisalin());

        account.findViewById(R.id.llaCloseSession).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Confirming finishes the screen and clears the session: the user flag, the stored email
        // and the saved tickets.
        assertTrue(account.isFinishing());
        assertFalse(PreferencesManager.thereUserBrisalin());
        assertNull(PreferencesManager.getEmailUser());
        assertNull(new TicketDao().getJSONTickets(account));
        // With no session, the same home action starts the login screen instead.
        home.actionClick(1);
        assertEquals(com.brisalin.user.activity.LoginActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aProgressShowsAfterTheUserClosedAnAlert() {
        LoyaltyAccountActivity loyalty = Robolectric.buildActivity(LoyaltyAccountActivity.class).setup().get();
        // Pressing login with empty fields raises an alert, which is then closed with its positive
        // button.
        loyalty.findViewById(R.id.butLoyaltyLogin).performClick();
        MaterialDialog alert = (MaterialDialog) ShadowDialog.getLatestDialog();
        alert.getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
        assertFalse(alert.isShowing());

        // A progress dialog requested after the alert was dismissed must still appear, showing the
        // given message.
        loyalty.showProgress(R.string.procesando, R.string.msg_cargando_tarjetas);

        MaterialDialog progress = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals(loyalty.getString(R.string.msg_cargando_tarjetas), progress.getContentView().getText().toString());
    }
}
