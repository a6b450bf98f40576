/*
 * Exercises UserController's account, place, loyalty, ticket and settings calls against
 * TestServer, which is started before each test. It inspects what reaches each listener, the
 * preferences, or the account records on the server side. Every call is asynchronous: a test hands
 * in an anonymous listener that stores the result in an AtomicReference or AtomicBoolean.
 * TestServer.await then blocks on a condition over that holder before the assertions run. The
 * login, sign-up and social-auth helpers work the same way. ana() reads the shared account's
 * record from State, so tests can check what a call without a listener wrote on the server. Tests
 * that rename an account or attach a purchase sign up a fresh address instead of using the shared
 * account.
 */
package com.brisalin.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.brisalin.R;
import com.brisalin.content.bean.Country;
import com.brisalin.content.dao.TicketDao;
import com.brisalin.manager.PreferencesManager;
import com.brisalin.manager.init.InitManagerImpl;
import com.brisalin.pay.bean.Ticket;
import com.brisalin.user.bean.StatusCard;
import com.brisalin.user.bean.TypeAccount;
import com.brisalin.user.bean.UbigeoBean;
import com.brisalin.user.bean.UbigeoItemBean;
import com.brisalin.user.bean.User;
import com.brisalin.user.bean.UserInfoBean;
import com.brisalin.user.bean.UserStatus;
import com.brisalin.user.listener.UpdateInfoListener;
import com.google.gson.Gson;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pe.jalvedex.bean.HeaderBean;
import pe.jalvedex.common.data.service.error.PapayaError;
import pe.jalvedex.movil.Configuracion;
import stubserver.Data;
import stubserver.State;
import stubserver.TestServer;

@RunWith(RobolectricTestRunner.class)
public class UserControllerTest {
    /**
     * Email of the account that logs in with clave123 and whose server record ana() reads.
     */
    private static final String ANA = "ana@correo.example";
    private final UserController controller = UserController.getInstance();
    /**
     * Set in setUp after the server starts; headers() asks Configuracion for the header bean on
     * every call instead of keeping one.
     */
    private Context context;

    @Before
    public void setUp() {
        TestServer.start();
        context = RuntimeEnvironment.getApplication();
    }

    private HeaderBean headers() {
        return Configuracion.getHeaderBean(context);
    }

    // ---- Sign-in and accounts

    @Test
    public void loginGivesTheAccount() throws Exception {
        // login returns its holder only after the wait, so get() here already holds the account.
        UserInfoBean user = login(ANA, "clave123").get();

        assertEquals("u1", user.getId());
        assertEquals("Ana", user.getFirstName());
        assertEquals("tok-u1", user.getToken());
    }

    @Test
    public void loginWithWrongPasswordReachesOnLoginFailed() throws Exception {
        AtomicReference<PapayaError> error = new AtomicReference<>();
        // Only onLoginFailed stores anything, so the wait below can end only on the error path.
        controller.login(context, headers(), ANA, "otra", "app", new UserController.LoginListener() {
            public void onLoginStart() {}
            public void onLoginCompleted(UserInfoBean userInfoBean) {}
            public void onLoginFailed(PapayaError e) { error.set(e); }
        });
        TestServer.await(() -> error.get() != null);

        assertEquals(401, error.get().getErrorCode());
        assertEquals("El correo o la contraseña no son correctos.", error.get().getMessage());
    }

    @Test
    public void createdAccountCanLogIn() throws Exception {
        UserInfoBean created = signUp("nuevo@correo.example");

        assertEquals("Nuevo", created.getFirstName());
        // signUp always uses the password secreta1, so this login reaches the same account and
        // token.
        assertEquals(created.getToken(), login("nuevo@correo.example", "secreta1").get().getToken());
    }

    @Test
    public void updatedNamesAreThoseOfTheNextLogin() throws Exception {
        // A fresh account, so the rename leaves the shared account's names as they are.
        UserInfoBean user = signUp("nombres@correo.example");
        AtomicBoolean done = new AtomicBoolean();
        controller.updateInfo(context, user.getId(), user.getToken(), "Lina", "Rojas", headers(), new UpdateInfoListener() {
            public void onUpdateInfoStart() {}
            public void onUpdateInfoCompleted() { done.set(true); }
            public void onUpdateInfoFailed(PapayaError error) {}
        });
        TestServer.await(done::get);

        // The new names are read back through a fresh login rather than from the update's answer.
        UserInfoBean again = login("nombres@correo.example", "secreta1").get();
        assertEquals("Lina", again.getFirstName());
        assertEquals("Rojas", again.getLastName());
    }

    @Test
    public void forgotPasswordForKnownAndUnknownEmail() throws Exception {
        AtomicBoolean sent = new AtomicBoolean();
        AtomicReference<PapayaError> error = new AtomicReference<>();
        // One listener serves both calls: the known address sets sent, the unknown one sets error.
        UserController.ForgotPasswordListener listener = new UserController.ForgotPasswordListener() {
            public void onForgotPasswordStart() {}
            public void onForgotPasswordCompleted(JSONObject jsonObject) { sent.set(true); }
            public void onForgotPasswordFailed(PapayaError e) { error.set(e); }
        };
        controller.forgotPassword(context, headers(), ANA, listener);
        TestServer.await(sent::get);

        // Issued only after the first call has completed, so the two answers cannot be mixed up.
        controller.forgotPassword(context, headers(), "nadie@correo.example", listener);
        TestServer.await(() -> error.get() != null);
        assertEquals(404, error.get().getErrorCode());
        assertTrue(error.get().getMessage().contains("nadie@correo.example"));
    }

    @Test
    public void socialAuthFindsTheAccountOfTheSocialId() throws Exception {
        // fb-1001 is already linked to u1, so no account is created.
        UserInfoBean user = socialAuth("fb-1001");

        assertEquals("u1", user.getId());
        assertEquals("fb-1001", user.getSocialId());
        assertFalse(user.isUserWasCreated());
    }

    @Test
    public void socialAuthCreatesAnAccountForANewSocialId() throws Exception {
        UserInfoBean user = socialAuth("fb-2002");

        assertTrue(user.isUserWasCreated());
        // A second call with the same social id returns the account created by the first call, not
        // another new one.
        assertEquals(user.getId(), socialAuth("fb-2002").getId());
    }

    @Test
    public void appInitStoresTheSignedInUser() {
        // appInit runs with tok-u1 stored, and the test expects that token's user id and first
        // name to be written to preferences afterwards.
        PreferencesManager.setToken("tok-u1");
        AtomicReference<JSONObject> answer = new AtomicReference<>();
        controller.appInit(context, headers(), "device", "co", "Cartelera", "1.0", "11", null, appInitListener(answer));
        TestServer.await(() -> answer.get() != null);

        assertEquals("u1", PreferencesManager.getIdUser());
        assertEquals("Ana", PreferencesManager.getFirstName());
    }

    @Test
    public void appInitFailureReachesOnError() {
        AtomicBoolean failed = new AtomicBoolean();
        // Country pe, unlike co in the test above, makes the call fail.
        controller.appInit(context, headers(), "device", "pe", "Cartelera", "1.0", "11", null, new UserController.AppInitListener() {
            public void onAppInitCompleted(JSONObject jsonObject) {}
            public void onError() { failed.set(true); }
        });
        TestServer.await(failed::get);
    }

    @Test
    public void evalTimeKeepsHowFarTheServerClockIs() {
        // Long.MAX_VALUE serves as a marker: the wait ends once synchronizeTime has stored any
        // other difference.
        PreferencesManager.setDataLong(PreferencesManager.TAG_TIME_STAMP_DIFF, Long.MAX_VALUE);
        InitManagerImpl.INSTANCE.getEvalTimeManager().synchronizeTime(context);
        TestServer.await(() -> InitManagerImpl.INSTANCE.getEvalTimeManager().getTimestampDiff() != Long.MAX_VALUE);

        // the stand-in runs on this machine's clock
        assertTrue(Math.abs(InitManagerImpl.INSTANCE.getEvalTimeManager().getTimestampDiff()) < 5000);
    }

    // ---- Places

    @Test
    public void closestTheaterGivesTheNearestCityOfTheChain() {
        AtomicReference<UbigeoBean> ubigeo = new AtomicReference<>();
        // Coordinates plus chain id 30014; the answer is the city with id 21 and its region and
        // country.
        controller.getClosestTheater(context, headers(), 6.25, -75.57, "30014", new UserController.GetClosestTheater() {
            public void onGetClosestTheaterStart() {}
            public void onGetClosestTheaterCompleted(UbigeoBean bean) { ubigeo.set(bean); }
            public void onGetClosestTheaterError(PapayaError error) {}
        });
        TestServer.await(() -> ubigeo.get() != null);

        assertEquals("21", ubigeo.get().getCityId());
        assertEquals("Antioquia", ubigeo.get().getRegionName());
        assertEquals("co", ubigeo.get().getCountryId());
    }

    @Test
    public void ubigeoByCoordinateGivesTheCity() {
        AtomicReference<UbigeoBean> ubigeo = new AtomicReference<>();
        controller.getUbigeoByCoordinate(context, headers(), 4.60, -74.10, "30014", new UserController.GetUbigeoByCoordinatesListener() {
            public void onGetUbigeoByCoordinatesStart() {}
            public void onGetUbigeoByCoordinatesCompleted(UbigeoBean bean) { ubigeo.set(bean); }
            public void onGetUbigeoByCoordinatesFailed(PapayaError error) {}
        });
        TestServer.await(() -> ubigeo.get() != null);

        assertEquals("Bogotá", ubigeo.get().getCityName());
        assertEquals("Colombia", ubigeo.get().getCountryName());
    }

    @Test
    public void countriesAndGeoInfoListTheCountries() {
        AtomicReference<List<Country>> countries = new AtomicReference<>();
        AtomicReference<List<Country>> geoInfo = new AtomicReference<>();
        controller.getCountries(context, headers(), countriesListener(countries));
        controller.getGeoInfo(context, headers(), countriesListener(geoInfo));
        // Both requests run at once; the wait ends only when both listeners have answered.
        TestServer.await(() -> countries.get() != null && geoInfo.get() != null);

        assertEquals(1, countries.get().size());
        assertEquals("Colombia", countries.get().get(0).getName());
        assertEquals("co", geoInfo.get().get(0).getId());
    }

    @Test
    public void regionsOfACountryCarryTheirCities() throws Exception {
        // Gson builds a Country carrying only id and name; getRegions is expected to fill in its
        // regions.
        Country colombia = new Gson().fromJson("{\"id\":\"co\",\"name\":\"Colombia\"}", Country.class);
        AtomicReference<Country> done = new AtomicReference<>();
        controller.getRegions(context, headers(), colombia, new UserController.GetRegionsListener() {
            public void onGetRegionsStart() {}
            public void onGetRegionsCompleted(Country country) { done.set(country); }
            public void onGetRegionsFailed(PapayaError error) {}
        });
        TestServer.await(() -> done.get() != null);

        // The regions are read by serializing the Country back to JSON with Gson, which reaches
        // the regions field without needing a getter.
        JSONArray regions = new JSONObject(new Gson().toJson(done.get())).getJSONArray("regions");
        assertEquals(2, regions.length());
        assertEquals("Bogotá D.C.", regions.getJSONObject(0).getString("name"));
        assertEquals("Bogotá", regions.getJSONObject(0).getJSONArray("cities").getJSONObject(0).getString("name"));
    }

    @Test
    public void whiteLabelRegionsAndCitiesOfTheChain() {
        AtomicReference<List<UbigeoItemBean>> regions = new AtomicReference<>();
        AtomicReference<List<UbigeoItemBean>> cities = new AtomicReference<>();
        controller.getRegions(context, headers(), "co", "30014", new UserController.GetRegionsWhiteLabelListener() {
            public void onGetRegionsWhiteLabelStart() {}
            public void onGetRegionsWhiteLabelCompleted(List<UbigeoItemBean> r, List<UbigeoItemBean> c) {
                // cities is set before regions because the wait checks only regions; the other
                // order could let the test read cities while it is still null.
                cities.set(c);
                regions.set(r);
            }
            public void onGetRegionsWhiteLabelFailed(PapayaError error) {}
        });
        TestServer.await(() -> regions.get() != null);

        assertEquals(2, regions.get().size());
        assertEquals("co", regions.get().get(0).getParentId());
        // Index 1 of the cities is the one with id 21 under region 2.
        UbigeoItemBean medellin = cities.get().get(1);
        assertEquals("21", medellin.getId());
        assertEquals("2", medellin.getParentId());
        assertEquals("medellin", medellin.getNameSlug());
        assertTrue(medellin.isMainCity());
    }

    // ---- Loyalty program

    @Test
    public void userStatusHasTheCards() {
        AtomicReference<UserStatus> status = new AtomicReference<>();
        // The token comes before the user id in this call.
        controller.getUserStatus(context, headers(), "tok-u1", "u1", new UserController.GetUserStatusListener() {
            public void startSetUserStatus() {}
            public void onSetUserStatusComplete(UserStatus userStatus) { status.set(userStatus); }
            public void onSetUserStatusError(PapayaError error) {}
        });
        TestServer.await(() -> status.get() != null);

        assertEquals("Tarjeta 7700001", status.get().getCards().get(0).getName());
        assertFalse(status.get().isHasPlatino());
        assertTrue(status.get().getPlatinoDesc().contains("880"));
    }

    @Test
    public void accountTypesAreTheDocumentTypes() {
        AtomicReference<List<TypeAccount>> types = new AtomicReference<>();
        AtomicReference<Integer> defaultType = new AtomicReference<>();
        controller.getAccountTypes(context, headers(), new UserController.GetAccountTypesListener() {
            public void startGetAccountTypesListener() {}
            public void onGetAccountTypesComplete(List<TypeAccount> typeAccounts, int defaultId) {
                defaultType.set(defaultId);
                types.set(typeAccounts);
            }
            public void onGetAccountTypesError(PapayaError error) {}
        });
        TestServer.await(() -> types.get() != null);

        assertEquals(4, types.get().size());
        assertEquals("Pasaporte", types.get().get(2).getName());
        // The cast unboxes the stored Integer so that the int overload of assertEquals is used.
        assertEquals(1, (int) defaultType.get());
    }

    @Test
    public void loyaltyAccountIsCreatedAndSaved() {
        AtomicReference<User> user = new AtomicReference<>();
        controller.createAccountCineco(context, headers(), "Pedro", "Luna Ríos", "pedro@correo.example", "secreta1", "1",
                "80111222", "M", "1988-02-03", new UserController.CreateAccountCinecoListener() {
                    public void startCreateAccountCineco() {}
                    public void onCreateAccountCinecoComplete(User userVO) { user.set(userVO); }
                    public void onCreateAccountCinecoError(PapayaError error) {}
                });
        TestServer.await(() -> user.get() != null);

        assertEquals("Luna Ríos", user.get().getLastName());
        assertEquals("M", user.get().getGender());
        // Creating the account also stores its id in preferences.
        assertEquals(user.get().getId(), PreferencesManager.getIdUser());
    }

    @Test
    public void loyaltyLoginSavesUserAndStatus() {
        AtomicReference<User> user = new AtomicReference<>();
        controller.loginCineco(context, headers(), ANA, "clave123", "email", new UserController.LoginCinecoListener() {
            public void startLoginCineco() {}
            public void onLoginCinecoComplete(User userVO) { user.set(userVO); }
            public void onLoginCinecoError(PapayaError error) {}
        });
        TestServer.await(() -> user.get() != null);

        assertEquals("tok-u1", user.get().getAccessToken());
        assertEquals("F", user.get().getGender());
        // The login also caches the user status JSON under user_status in preferences, card name
        // included.
        assertTrue(PreferencesManager.getData("user_status").contains("Tarjeta 7700001"));
    }

    @Test
    public void queryClientFindsTheAccountOfTheDocument() {
        AtomicReference<User> user = new AtomicReference<>();
        // Looks the account up by document type 1, the default from the account types, and a
        // document number.
        controller.queryClientCineco(context, headers(), "1", "52123456", new UserController.QueryClientCinecoListener() {
            public void startQueryClientCineco() {}
            public void onQueryClientCinecoComplete(User userVO) { user.set(userVO); }
            public void onQueryClientCinecoError(PapayaError error) {}
        });
        TestServer.await(() -> user.get() != null);

        assertEquals(ANA, user.get().getEmail());
    }

    @Test
    public void cardsOfTheUser() throws Exception {
        AtomicReference<List<StatusCard>> cards = new AtomicReference<>();
        controller.getCinecoCards(context, headers(), "u1", "tok-u1", new UserController.GetCinecoCardsListener() {
            public void startGetCinecoCards() {}
            public void onGetCinecoCardsComplete(List<StatusCard> list) { cards.set(list); }
            public void onGetCinecoCardsError(PapayaError error) {}
        });
        TestServer.await(() -> cards.get() != null);

        assertEquals("lc1", cards.get().get(0).getId());
    }

    // ---- Tickets, favorites, push settings, feedback and cover

    @Test
    public void ticketsAreTheUsersPurchases() throws Exception {
        // A fresh account, so its only purchase is the one put in below; the count of one ticket
        // depends on that.
        UserInfoBean user = signUp("boletas@correo.example");
        JSONObject showtime = Data.showtimes().get(Data.showtimes().size() - 1);
        // The purchase goes straight into the server's State map, written while holding the State
        // class lock.
        synchronized (State.class) {
            State.PURCHASES.put("p-test", new JSONObject().put("id", "p-test").put("userId", user.getId())
                    .put("showtimeId", showtime.getString("id")).put("seats", new JSONArray().put("C4").put("C5")));
        }
        AtomicReference<JSONObject> answer = new AtomicReference<>();
        controller.getTickets(context, headers(), user.getToken(), new UserController.GetTicketsListener() {
            public void startGetTickets() {}
            public void onGetTicketsComplete(JSONObject tickets) { answer.set(tickets); }
            public void onGetTicketsError(PapayaError error) {}
        });
        TestServer.await(() -> answer.get() != null);

        // getTickets is expected to store the tickets where TicketDao reads them from the context;
        // the assertions parse that stored copy, not the listener's JSON.
        List<Ticket> tickets = new TicketDao().parseTickets(new TicketDao().getJSONTickets(context));
        assertEquals(1, tickets.size());
        Ticket ticket = tickets.get(0);
        assertEquals(Data.find("movies", showtime.getString("movieId")).getString("name"), ticket.getPelicula());
        assertEquals(showtime.getString("date"), ticket.getFecha());
        // The seat numbers are joined with a comma and a space.
        assertEquals("C4, C5", ticket.asientos);
        assertEquals("1", ticket.getEstado());
        // Each ticket's legal ids are keys into the legals object of the answer.
        assertTrue(answer.get().getJSONObject("legals").has(ticket.getLegalIds().get(0)));
    }

    @Test
    public void favoriteMovieIsSentForTheUser() {
        PreferencesManager.setToken("tok-u1");
        PreferencesManager.setCurrentCountry("co");
        // The endpoint path comes from the app's string resources, appended to the base URL.
        String url = "https://rest.example/" + context.getString(R.string.url_pelicula_fav);
        controller.sendPeliculaFav(context, url, PreferencesManager.getToken(), "504",
                PreferencesManager.getCurrentCountry(), true, headers());

        // String.valueOf turns a missing array into "null", so the condition stays false instead
        // of throwing until 504 appears.
        TestServer.await(() -> String.valueOf(ana().optJSONArray("favoriteMovies")).contains("\"504\""));
    }

    @Test
    public void pushStatusIsSentForEachKind() {
        PreferencesManager.setToken("tok-u1");
        PreferencesManager.setCurrentCountry("CO");
        // No listener here; the settings are expected to reach the account, so the test waits for
        // all three kinds to show in its push object.
        PreferencesManager.updatePushStatus(true, false, true);

        TestServer.await(() -> ana().optJSONObject("push") != null && ana().optJSONObject("push").length() == 3);
        assertFalse(ana().optJSONObject("push").optBoolean("critical"));
        assertTrue(ana().optJSONObject("push").optBoolean("marketing"));
    }

    @Test
    public void feedbackIsKeptWithTheAccount() {
        // No listener, so completion shows only as a feedback array on the account of this email.
        controller.sendFeedback(context, "https://rest.movies-api.example/mobile/feedback", "La app es lenta", "Tarda al pagar",
                ANA, "3001234567", "Cartelera", "Android", "1.0", "Pixel", "Bogotá", headers());

        TestServer.await(() -> ana().optJSONArray("feedback") != null);
    }

    @Test
    public void coverPhotoIsTheCoverOfTheSocialProfile() throws Exception {
        AtomicReference<String> cover = new AtomicReference<>();
        // Takes no context or headers; the listener gets a local path, expected to equal the path
        // Data gives for cover-u1.
        controller.getCoverPhoto("fb-1001", "app-id", "app-secret", new UserController.CoverPhotoListener() {
            public void onCoverPhotoComplete(String localPath) { cover.set(localPath); }
            public void onCoverPhotoError(String message) {}
        });
        TestServer.await(() -> cover.get() != null);

        assertEquals(Data.image("cover-u1"), cover.get());
    }

    // ---- Helpers

    private static JSONObject ana() {
        // Wraps the checked exception so callers need no throws clause, as in
        // pushStatusIsSentForEachKind.
        try {
            return State.accountBy("email", ANA);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns the holder rather than the bean, so callers call get(); only a completed login fills
     * it.
     */
    private AtomicReference<UserInfoBean> login(String email, String password) throws Exception {
        AtomicReference<UserInfoBean> user = new AtomicReference<>();
        controller.login(context, headers(), email, password, "app", new UserController.LoginListener() {
            public void onLoginStart() {}
            public void onLoginCompleted(UserInfoBean userInfoBean) { user.set(userInfoBean); }
            public void onLoginFailed(PapayaError error) {}
        });
        TestServer.await(() -> user.get() != null);
        return user;
    }

    /**
     * Every account made here gets first name Nuevo, last name Usuario, password secreta1 and
     * country co.
     */
    private UserInfoBean signUp(String email) throws Exception {
        AtomicReference<UserInfoBean> user = new AtomicReference<>();
        controller.createAccount(context, headers(), email, "secreta1", "Nuevo", "Usuario", "co", "app",
                new UserController.CreateAccountListener() {
                    public void onCreateAccountStart() {}
                    public void onCreateAccountCompleted(UserInfoBean userInfoBean) { user.set(userInfoBean); }
                    public void onCreateAccountFailed(PapayaError error) {}
                });
        TestServer.await(() -> user.get() != null);
        return user.get();
    }

    /**
     * Signs in under the Facebook provider name with the given social id and a fixed social token.
     */
    private UserInfoBean socialAuth(String identifier) throws Exception {
        AtomicReference<UserInfoBean> user = new AtomicReference<>();
        controller.socialAuth(context, headers(), "co", null, "Facebook", "Cartelera", identifier, "social-token",
                new UserController.SocialAuthListener() {
                    public void onSocialAuthStart() {}
                    public void onSocialAuthCompleted(UserInfoBean userInfoBean) { user.set(userInfoBean); }
                    public void onSocialAuthFailed(PapayaError error) {}
                });
        TestServer.await(() -> user.get() != null);
        return user.get();
    }

    /**
     * Fills the holder only on completion; onError does nothing.
     */
    private static UserController.AppInitListener appInitListener(AtomicReference<JSONObject> answer) {
        return new UserController.AppInitListener() {
            public void onAppInitCompleted(JSONObject jsonObject) { answer.set(jsonObject); }
            public void onError() {}
        };
    }

    /**
     * One factory serves both getCountries and getGeoInfo, each with its own holder.
     */
    private static UserController.GetCountriesListener countriesListener(AtomicReference<List<Country>> countries) {
        return new UserController.GetCountriesListener() {
            public void onGetCountriesStart() {}
            public void onGetCountriesCompleted(List<Country> list) { countries.set(list); }
            public void onGetCountriesFailed(PapayaError error) {}
        };
    }
}
