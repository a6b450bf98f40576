/*
 * Drives LoginActivity and the screens around it under Robolectric against the test server. Before
 * each test, setUp seeds a fresh account with its own id, e-mail, password, token and social id.
 * Each test then types into the real views and clicks the real buttons. The helpers wrap the
 * repeated steps: opening the login, filling and submitting the form, waiting for a message dialog
 * that is no longer a progress one, and feeding an activity's result back to the one that started
 * it for a result. Success is read from PreferencesManager (user flag, id, token, city, social
 * data) and from the caller's result code and next started activity.
 */
package com.brisalin.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.brisalin.R;
import com.brisalin.content.activity.HomeActivity;
import com.brisalin.content.activity.MyTicketsActivity;
import com.brisalin.manager.PreferencesManager;
import com.brisalin.pay.activity.PurchaseMapActivity;
import com.brisalin.pay.activity.PurchasePricesActivity;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Data;
import stubserver.Screens;
import stubserver.State;
import stubserver.TestServer;

/**
 * Signing in (e-mail, forgotten password, Facebook, Google+), the location step it shares with
 * InitActivity, creating an account, and the way back to the screen that asked for the sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
    /** This test's own account, so that signing in (which also sets its push settings) leaves the others alone. */
    private String email;
    /**
     * Unique per test via State.newId(). The seeded account's e-mail, token ("tok-" + id) and
     * social id ("fb-" + id) all derive from it, and the assertions rebuild them the same way.
     */
    private String id;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        id = "l" + State.newId();
        email = id + "@correo.example";
        JSONObject user = new JSONObject().put("id", id).put("email", email).put("password", "clave123")
                .put("firstName", "Sara").put("lastName", "Mejía").put("token", "tok-" + id).put("socialId", "fb-" + id);
        TestServer.addAccount(user);
    }

    /**
     * Clears the Facebook SDK's current access token after each test, so the token set by the
     * Facebook test cannot carry over into the next one.
     */
    @After
    public void signOutOfFacebook() {
        LoginManager.getInstance().logOut();
    }

    /** The city chosen at the start, as ChooseGeoActivity keeps it. */
    private static void chooseBogota() {
        // With a city already stored, the sign-in tests go straight to the server. The location
        // tests leave this out and get the place dialog instead.
        PreferencesManager.setCurrentCountry("co");
        PreferencesManager.setRegion("1", "Bogotá D.C.");
        PreferencesManager.setCity("11", "Bogotá");
    }

    private static LoginActivity openLogin() {
        // setup() takes the activity through create, start, resume and visible, so views exist and
        // listeners are bound before any typing.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Does not wait for an answer. Callers follow with awaitMessage or TestServer.await on
     * isFinishing, because the request runs asynchronously.
     */
    private static void signIn(LoginActivity login, String email, String password) {
        type(login, R.id.eteEmail, email);
        type(login, R.id.etePassword, password);
        login.findViewById(R.id.butLogin).performClick();
    }

    /** The text of the latest message dialog, once it is not a progress dialog any more. */
    private static String awaitMessage() {
        // A progress dialog is shown while a request runs, so the wait also requires the latest
        // dialog to be showing and not an indeterminate progress one. Otherwise the text read
        // would belong to the progress dialog.
        TestServer.await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && !((MaterialDialog) ShadowDialog.getLatestDialog()).isIndeterminateProgress());
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
    }

    /**
     * The flag, id and token together mark a signed-in user. getToken alone is used elsewhere to
     * check that nothing was stored.
     */
    private static void assertSignedInAs(String userId, String token) {
        assertTrue(PreferencesManager.thereUserBrisalin());
        assertEquals(userId, PreferencesManager.getIdUser());
        assertEquals(token, PreferencesManager.getToken());
    }

    private static void chooseCity(ChooseGeoActivity geo, String region, String city) {
        // The region spinner is filled from the server. Choosing before it holds more than one
        // entry would find no match.
        TestServer.await(() -> ((Spinner) geo.findViewById(R.id.spiRegion)).getCount() > 1);
        Screens.choose(geo.findViewById(R.id.spiRegion), region);
        Screens.choose(geo.findViewById(R.id.spiCity), city);
        geo.findViewById(R.id.btnAccept).performClick();
    }

    /** Hands the activity that asked for a result the one the other activity set. */
    private static void returnResult(Activity from, Activity to) {
        // Takes the intent the caller started for a result and delivers the callee's result code
        // and intent to it. This is what makes the caller's onActivityResult run, since a finished
        // activity does not hand its result back by itself here.
        Intent asked = shadowOf(from).getNextStartedActivityForResult().intent;
        shadowOf(from).receiveResult(asked, shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
    }

    // ---- E-mail and password

    @Test
    public void signingInFromMyTicketsGoesBackHomeAndOpensTheTickets() {
        chooseBogota();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // With nobody signed in, this drawer action starts LoginActivity first. MyTicketsActivity
        // opens only once the login result comes back.
        home.actionClick(2);
        LoginActivity login = Screens.next(home, LoginActivity.class);

        signIn(login, email, "clave123");
        // Sign-in is asynchronous; the login finishes itself after storing the user, so the test
        // waits for that.
        TestServer.await(login::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertSignedInAs(id, "tok-" + id);
        assertEquals("Sara", PreferencesManager.getFirstName());
        // Only after this result reaches HomeActivity does it start MyTicketsActivity, which
        // Screens.next then checks for.
        returnResult(home, login);
        Screens.next(home, MyTicketsActivity.class);
    }

    @Test
    public void signingInAskedByAPurchaseGoesOnWithThePurchase() throws Exception {
        chooseBogota();
        JSONObject showtime = null;
        // Keeps the last showtime whose id has this prefix, not the first.
        for (JSONObject candidate : Data.showtimes()) {
            if (candidate.getString("id").startsWith("101-502-")) {
                showtime = candidate;
            }
        }
        // The id, time and date come from the chosen showtime; the theater and movie names are
        // passed as given.
        Intent buy = new Intent(RuntimeEnvironment.getApplication(), PurchasePricesActivity.class)
                .putExtra("idMovieTime", showtime.getString("id")).putExtra("theaterName", "Cartelera Centro Andino")
                .putExtra("movieName", "Ruta al Volcán").putExtra("hour", showtime.getString("time"))
                .putExtra("date", showtime.getString("date"));
        PurchasePricesActivity prices = Robolectric.buildActivity(PurchasePricesActivity.class, buy).setup().get();
        ViewGroup items = prices.findViewById(R.id.llaPricesItem);
        // Price rows arrive from the server, so the test waits for a plus button before adding one
        // ticket. Next, with no user signed in, then starts LoginActivity.
        TestServer.await(() -> items.findViewById(R.id.btnPlus) != null);
        items.findViewById(R.id.btnPlus).performClick();
        prices.findViewById(R.id.btnNext).performClick();
        LoginActivity login = Screens.next(prices, LoginActivity.class);

        signIn(login, email, "clave123");
        TestServer.await(login::isFinishing);
        returnResult(prices, login);

        // Once the login result is back, the purchase goes on and starts PurchaseMapActivity. That
        // start may come only after pending work runs, hence the wait.
        TestServer.await(() -> shadowOf(prices).peekNextStartedActivity() != null);
        assertEquals(PurchaseMapActivity.class.getName(),
                shadowOf(prices).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyOrMalformedFieldsAreRefusedBeforeAskingTheServer() {
        chooseBogota();
        LoginActivity login = openLogin();

        // A password of two spaces gets the empty-field error, so blank input counts as empty.
        signIn(login, email, "  ");
        assertEquals(login.getString(R.string.error_validate_empty), awaitMessage());
        // An address without @ gets the format error. Neither case reaches the server, so the
        // login stays open and no token is stored.
        signIn(login, "ana-correo.example", "clave123");
        assertEquals(login.getString(R.string.error_validate_email_incorrect), awaitMessage());

        assertFalse(login.isFinishing());
        assertNull(PreferencesManager.getToken());
    }

    @Test
    public void aWrongPasswordShowsTheServersAnswer() {
        chooseBogota();
        LoginActivity login = openLogin();

        // The dialog shows the server's own error text unchanged.
        signIn(login, email, "otra-clave");

        assertEquals("El correo o la contraseña no son correctos.", awaitMessage());
        assertFalse(login.isFinishing());
        assertFalse(PreferencesManager.thereUserBrisalin());
    }

    // ---- Forgotten password

    private static Dialog openForgotPassword(LoginActivity login, String email) {
        // Opens the recovery dialog, fills its field and presses accept. The dialog is returned so
        // the caller can check whether it closed.
        login.findViewById(R.id.tviForgetPassword).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.eteEmailForgotPass)).setText(email);
        dialog.findViewById(R.id.btnAceptar).performClick();
        return dialog;
    }

    @Test
    public void theForgottenPasswordIsSentToTheAddress() {
        // No city is set here: password recovery is checked without going through the location
        // step.
        LoginActivity login = openLogin();

        Dialog dialog = openForgotPassword(login, email);

        // A known address closes the input dialog and then shows the confirmation message.
        assertFalse(dialog.isShowing());
        assertEquals(login.getString(R.string.msg_recovery_password), awaitMessage());
    }

    @Test
    public void theForgottenPasswordDialogChecksTheAddress() {
        LoginActivity login = openLogin();

        Dialog empty = openForgotPassword(login, "");
        // An empty address is caught locally, and the input dialog stays open for another try.
        assertEquals(login.getString(R.string.ingresar_correo), awaitMessage());
        assertTrue(empty.isShowing());

        // An unknown address does reach the server, whose error text repeats the address.
        openForgotPassword(login, "nadie@correo.example");
        assertEquals("No existe una cuenta registrada con el correo nadie@correo.example.", awaitMessage());
    }

    // ---- The location step

    @Test
    public void withoutACityTheDevicesPlaceIsConfirmedBeforeSigningIn() {
        // With no city stored, the sign-in first resolves the device's position and asks to
        // confirm it. For this fix, the question must name Medellín, Colombia.
        Screens.giveLocation(6.2442, -75.5812);
        LoginActivity login = openLogin();

        signIn(login, email, "clave123");
        String question = awaitMessage();
        assertTrue(question, question.contains("Medellín, Colombia"));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Accepting the place stores Medellín as the city and lets the sign-in finish.
        TestServer.await(login::isFinishing);

        assertSignedInAs(id, "tok-" + id);
        assertEquals("Medellín", PreferencesManager.getCity());
    }

    @Test
    public void aRefusedPlaceIsChosenByHandBeforeSigningIn() {
        Screens.giveLocation(6.2442, -75.5812);
        LoginActivity login = openLogin();
        signIn(login, email, "clave123");
        awaitMessage();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();

        // Refusing the place opens ChooseGeoActivity. Its result, handed back to the login,
        // resumes the sign-in with the hand-picked city.
        ChooseGeoActivity geo = Screens.next(login, ChooseGeoActivity.class);
        chooseCity(geo, "Bogotá D.C.", "Bogotá");
        returnResult(login, geo);
        TestServer.await(login::isFinishing);

        assertSignedInAs(id, "tok-" + id);
        assertEquals("Bogotá", PreferencesManager.getCity());
    }

    @Test
    public void withTheLocationOffTheCityCanBeChosenByHand() {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.LOCATION_SERVICE);
        // With both providers off there is no position, so signing in shows an AlertDialog about
        // disabled location rather than a MaterialDialog.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        LoginActivity login = openLogin();

        signIn(login, email, "clave123");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(login.getString(R.string.msg_location_disable_title), shadowOf(alert).getTitle().toString());
        // The negative button leads to choosing by hand. After Screens.idle, the next started
        // activity must be ChooseGeoActivity.
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Screens.idle();

        Screens.next(login, ChooseGeoActivity.class);
    }

    // ---- Facebook and Google+

    /**
     * The Facebook button asks for the SDK's FacebookActivity, which answers with a token for the
     * request it was given. The SDK then asks the Graph API for the profile ("me"); that GET can't be
     * sent from the JVM (the SDK streams every request in chunks, which the JDK's
     * HttpURLConnection refuses for a GET), so the test hands the callback's next step the profile
     * the Graph API answers.
     */
    @Test
    public void facebookSignsInTheAccountOfThatProfile() throws Exception {
        chooseBogota();
        LoginActivity login = openLogin();

        login.findViewById(R.id.butFacebook).performClick();
        // The click starts FacebookActivity for a result. Its intent carries the SDK's login
        // request in a bundle, which is needed to build a matching answer.
        Intent asked = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals("com.facebook.FacebookActivity", asked.getComponent().getClassName());
        Parcelable request = asked.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // Built with the app's app_id and the seeded social id, so the token belongs to the seeded
        // account.
        AccessToken token = new AccessToken("fb-token-" + id, login.getString(R.string.app_id), "fb-" + id,
                List.of("email", "public_profile"), null, null, null, null, null);
        // createTokenResult is reached by reflection with setAccessible. It builds the result
        // object that the SDK reads back under the LoginFragment result key.
        Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        tokenResult.setAccessible(true);
        Bundle answer = new Bundle();
        answer.putParcelable("com.facebook.LoginFragment:Result", (Parcelable) tokenResult.invoke(null, request, token));
        // Delivering this answer runs the login callback, which makes the token the current access
        // token, checked next.
        shadowOf(login).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtras(answer));
        assertEquals("fb-" + id, AccessToken.getCurrentAccessToken().getUserId());

        // Called directly with the social id, a name and the current token. The login then ends on
        // the account whose socialId is fb-<id>.
        login.setDataFacebook("fb-" + id, "Sara Mejía", "", "email", AccessToken.getCurrentAccessToken().getToken(), 0);
        TestServer.await(login::isFinishing);

        assertSignedInAs(id, "tok-" + id);
        // A social sign-in also stores the social id and the network's name.
        assertEquals("fb-" + id, PreferencesManager.getIdSocial());
        assertEquals("Facebook", PreferencesManager.getTypeSocial());
    }

    /** The Google+ stand-in ends every connection with SIGN_IN_REQUIRED and no way to resolve it. */
    @Test
    public void googleSignInWithoutPlayServicesShowsTheirError() {
        chooseBogota();
        LoginActivity login = openLogin();

        login.findViewById(R.id.butGoogle).performClick();
        // Screens.idle runs before the dialog is read.
        Screens.idle();

        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(error.isShowing());
        // The first text found in the dialog's views must mention Google Play services. Nothing is
        // stored, and the login stays open.
        assertTrue(Screens.texts(error.getWindow().getDecorView()).get(0).contains("Google Play services"));
        assertFalse(login.isFinishing());
        assertFalse(PreferencesManager.thereUserBrisalin());
    }

    // ---- Creating an account

    private static CreateAccountActivity openCreateAccount(LoginActivity login) {
        // Started from the login so that its result comes back to the login.
        login.findViewById(R.id.tviCreateAccount).performClick();
        return Screens.next(login, CreateAccountActivity.class);
    }

    /**
     * First and last name are fixed. The confirmation is a separate argument so that empty and
     * mismatched confirmations can be tested.
     */
    private static void fill(CreateAccountActivity create, String email, String password, String confirmation) {
        type(create, R.id.eteFirstName, "Lucía");
        type(create, R.id.eteLastName, "Pardo");
        type(create, R.id.eteEmail, email);
        type(create, R.id.etePassword, password);
        type(create, R.id.eteConfirmPassword, confirmation);
        create.findViewById(R.id.butCreateAccount).performClick();
    }

    @Test
    public void aNewAccountIsCreatedAndSignedIn() throws Exception {
        chooseBogota();
        LoginActivity login = openLogin();
        CreateAccountActivity create = openCreateAccount(login);
        // A fresh address each run, so it cannot collide with an account created by another test.
        String email = "lucia." + State.newId() + "@correo.example";

        fill(create, email, "secreto9", "secreto9");
        TestServer.await(create::isFinishing);
        // Handing the create result to the login makes the login finish with RESULT_OK as well, so
        // whoever opened the login sees a signed-in user.
        returnResult(login, create);

        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(PreferencesManager.thereUserBrisalin());
        assertEquals(email, PreferencesManager.getEmailUser());
        assertEquals("Lucía", PreferencesManager.getFirstName());
        // The token must be the one stored for the new account in State.ACCOUNTS, which is keyed
        // by e-mail.
        assertEquals(State.ACCOUNTS.get(email).getString("token"), PreferencesManager.getToken());
    }

    @Test
    public void aNewAccountIsCheckedHereAndOnTheServer() {
        chooseBogota();
        CreateAccountActivity create = openCreateAccount(openLogin());
        String email = "lucia." + State.newId() + "@correo.example";

        // Three failures in a row: an empty confirmation, then a mismatch, then a short password.
        fill(create, email, "secreto9", "");
        assertEquals(create.getString(R.string.error_validate_empty), awaitMessage());
        fill(create, email, "secreto9", "secreto8");
        assertEquals(create.getString(R.string.error_validate_password_match), awaitMessage());
        fill(create, email, "corta", "corta");
        // The short password's message is matched with contains, so other text around it does not
        // fail the test.
        assertTrue(awaitMessage().contains("La contraseña debe tener al menos 6 caracteres."));

        assertFalse(create.isFinishing());
        // No account may exist for the address afterwards, so none of the three attempts created
        // one.
        assertFalse(State.ACCOUNTS.containsKey(email));
    }
}
