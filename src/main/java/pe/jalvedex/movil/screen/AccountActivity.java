/*
 * Account screen that fills a header with the user's name, avatar and cover from
 * PreferencesManager and sends row taps to the account sub-screens. onCreate binds the rows, fills
 * the header and builds a Google API client. onStart connects that client and onStop disconnects
 * it, so it is live only while the screen is visible. onResume refreshes the name line and reports
 * the screen to analytics. Closing the session asks for confirmation first, then clears stored
 * session data, signs out of Facebook and Google where signed in, calls cleanTickets and finishes
 * the activity.
 */
package pe.jalvedex.movil.screen;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.brisalin.R;
import com.brisalin.analytics.AnalyticsManager;
import com.brisalin.content.dao.TicketDao;
import com.brisalin.manager.PreferencesManager;
import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;

import pe.jalvedex.framework.PapayaActivity;
import pe.jalvedex.movil.Configuracion;
import pe.jalvedex.movil.screen.account.GeneralAccountActivity;
import pe.jalvedex.movil.screen.account.LoyaltyAccountActivity;
import pe.jalvedex.movil.screen.account.NotificacionesActivity;
import pe.jalvedex.movil.screen.account.PaymentMethodActivity;

public class AccountActivity extends PapayaActivity
        implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks {

    Configuracion config;
    private static final String TAG_PELICULAS_FAV = "tag_peliculas_fav";

    public static final String TAG_PUSH_PERSONAL = "push_personal";
    public static final String TAG_PUSH_CRITICO = "push_critico";
    public static final String TAG_PUSH_MARKETING = "push_marketing";

    TextView tviDatos;
    ImageView iviProfile;
    ImageView iviCover;

    RelativeLayout llaProfile;
    RelativeLayout llaPaymentMethods;
    RelativeLayout llaLoyalty;
    RelativeLayout llaSocialNetworks;
    RelativeLayout llaNotificaciones;
    RelativeLayout llaCloseSession;

    /**
     * Same application object as config; both are cast from getApplicationContext() in onCreate.
     */
    Configuracion principal;

    /**
     * Built in onCreate, connected in onStart and disconnected in onStop; closeSessionAction uses
     * it only while it is connected.
     */
    private GoogleApiClient mPlusClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_activity);

        tviDatos = (TextView) findViewById(R.id.tviDatos);
        iviProfile = (ImageView) findViewById(R.id.iviProfile);
        iviCover = (ImageView) findViewById(R.id.iviCover);

        llaProfile = (RelativeLayout) findViewById(R.id.llaProfile);
        llaProfile.setOnClickListener(this);

        llaPaymentMethods = (RelativeLayout) findViewById(R.id.llaPaymentMethods);
        llaPaymentMethods.setOnClickListener(this);

        llaLoyalty = (RelativeLayout) findViewById(R.id.llaLoyalty);
        llaLoyalty.setOnClickListener(this);
        // The Loyalty row is wired up but hidden with GONE, so it takes no layout space and can't
        // be tapped unless something shows it again.
        llaLoyalty.setVisibility(View.GONE);

        llaSocialNetworks = (RelativeLayout) findViewById(R.id.llaSocialNetworks);
        llaSocialNetworks.setOnClickListener(this);

        llaNotificaciones = (RelativeLayout) findViewById(R.id.llaNotificaciones);
        llaNotificaciones.setOnClickListener(this);

        llaCloseSession = (RelativeLayout) findViewById(R.id.llaCloseSession);
        llaCloseSession.setOnClickListener(this);

        // The cast needs the app's Application class to be Configuracion, otherwise it throws
        // ClassCastException.
        principal = (Configuracion) getApplicationContext();

        actionBar.setTitle(getString(R.string.mi_cuenta));

        config = (Configuracion) getApplicationContext();

        // Name line rule: both first and last name non-null gives "first last", e.g. "A" and "B"
        // give "A B". Otherwise a non-empty email is shown. Otherwise the layout's text stays.
        if (PreferencesManager.getFirstName() != null && PreferencesManager.getLastName() != null) {
           tviDatos.setText(PreferencesManager.getFirstName().concat(" ").concat(PreferencesManager.getLastName()));
        } else if (PreferencesManager.getEmailUser() != null && !PreferencesManager.getEmailUser().equals("")) {
            tviDatos.setText(PreferencesManager.getEmailUser());
        }

        // Avatar source: a social type other than GOOGLE (case-insensitive) uses a Facebook Graph
        // picture built from idSocial, GOOGLE uses the stored profile URL, and no type at all
        // falls back to the Facebook path.
        if (PreferencesManager.getTypeSocial() != null) {
            if (!PreferencesManager.getTypeSocial().equalsIgnoreCase("GOOGLE")) {
                if (PreferencesManager.getIdSocial() != null && !PreferencesManager.getIdSocial().equals("")) {
                    // The picture URL puts idSocial into a fixed Graph path and asks for the large
                    // size.
                    String currentFacebookPhoto = "https://graph.facebook.com/" + PreferencesManager.getIdSocial() + "/picture?type=large";

                    try {
                        // Loads as a bitmap with a centre crop and a placeholder. The custom
                        // target wraps the result in a circular RoundedBitmapDrawable, and a
                        // failure in that conversion is logged to Crashlytics instead of crashing
                        // the callback.
                        Glide.with(this)
                                .asBitmap()
                                .load(currentFacebookPhoto)
                                .apply(new RequestOptions().placeholder(R.drawable.avatar_hombre)
                                        .centerCrop())
                                .into(new BitmapImageViewTarget(iviProfile) {
                                    @Override
                                    protected void setResource(Bitmap resource) {
                                        try {
                                            RoundedBitmapDrawable circularBitmapDrawable =
                                                    RoundedBitmapDrawableFactory.create(getResources(), resource);
                                            circularBitmapDrawable.setCircular(true);
                                            iviProfile.setImageDrawable(circularBitmapDrawable);
                                        } catch (Exception e) {
                                            Crashlytics.logException(e);
                                        }
                                    }
                                });
                    } catch (Exception e) {
                        // A synchronous failure while starting the load hides the avatar with
                        // GONE, unlike the INVISIBLE used when there is no id.
                        iviProfile.setVisibility(View.GONE);
                        Glide.with(this)
                                .load(currentFacebookPhoto)
                                .apply(new RequestOptions().placeholder(R.drawable.avatar_hombre)
                                        .centerCrop());
                    }
                } else {
                    // INVISIBLE keeps the avatar's space in the layout, so the header does not
                    // shift when there is no picture.
                    iviProfile.setVisibility(View.INVISIBLE);
                }
            } else {
                // The Google branch uses the stored profile URL as-is and shows it with the same
                // circular treatment.
                if (PreferencesManager.getUrlProfile() != null && !PreferencesManager.getUrlProfile().equals("")) {

                    String currentGooglePhoto =  PreferencesManager.getUrlProfile();

                    try {

                        Glide.with(this)
                                .asBitmap()
                                .load(currentGooglePhoto)
                                .apply(new RequestOptions().placeholder(R.drawable.avatar_hombre)
                                        .centerCrop())
                                .into(new BitmapImageViewTarget(iviProfile) {
                                    @Override
                                    protected void setResource(Bitmap resource) {
                                        try {
                                            RoundedBitmapDrawable circularBitmapDrawable =
                                                    RoundedBitmapDrawableFactory.create(getResources(), resource);
                                            circularBitmapDrawable.setCircular(true);
                                            iviProfile.setImageDrawable(circularBitmapDrawable);
                                        } catch (Exception e) {
                                            Crashlytics.logException(e);
                                        }
                                    }
                                });
                    } catch (Exception e) {
                        iviProfile.setVisibility(View.GONE);
                        Glide.with(this)
                                .load(currentGooglePhoto)
                                .apply(new RequestOptions().centerCrop()
                                        .placeholder(R.drawable.avatar_hombre));
                    }
                } else {
                    iviProfile.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            // With no social type recorded, any non-empty idSocial is still treated as a Facebook
            // id for the picture.
            if (PreferencesManager.getIdSocial() != null && !PreferencesManager.getIdSocial().equals("")) {
                String currentFacebookPhoto = "https://graph.facebook.com/" + PreferencesManager.getIdSocial() + "/picture?type=large";
                try {

                    Glide.with(this)
                            .asBitmap()
                            .load(currentFacebookPhoto)
                            .apply(new RequestOptions().centerCrop()
                                    .placeholder(R.drawable.avatar_hombre))
                            .into(new BitmapImageViewTarget(iviProfile) {
                                @Override
                                protected void setResource(Bitmap resource) {
                                    try {
                                        RoundedBitmapDrawable circularBitmapDrawable =
                                                RoundedBitmapDrawableFactory.create(getResources(), resource);
                                        circularBitmapDrawable.setCircular(true);
                                        iviProfile.setImageDrawable(circularBitmapDrawable);
                                    } catch (Exception e) {
                                        Crashlytics.logException(e);
                                    }
                                }
                            });
                } catch (Exception e) {
                    iviProfile.setVisibility(View.GONE);
                    Glide.with(this)
                            .load(currentFacebookPhoto)
                            .apply(new RequestOptions().placeholder(R.drawable.avatar_hombre)
                                    .centerCrop());
                }
            } else {
                iviProfile.setVisibility(View.INVISIBLE);
            }
        }


        String strUrlCover = PreferencesManager.getUrlCover();
        // The cover loads only for a non-empty URL, with bg_menu as both placeholder and error
        // image; otherwise the layout's default image stays.
        if (PreferencesManager.getUrlCover() != null && !PreferencesManager.getUrlCover().equals("")) {
            Glide.with(this).load(strUrlCover).apply(new RequestOptions().placeholder(R.drawable.bg_menu)
                                                .error(R.drawable.bg_menu)).into(iviCover);
        }

        // The client asks for the Plus API with two activity types and the login and profile
        // scopes, and registers this activity for connection callbacks. It is only built here;
        // connecting waits for onStart.
        mPlusClient = new GoogleApiClient.Builder(this)
                .addApi(Plus.API,
                        Plus.PlusOptions.builder()
                                .addActivityTypes(
                                        "http://schemas.google.com/AddActivity",
                                        "http://schemas.google.com/BuyActivity")
                                .build()).addScope(Plus.SCOPE_PLUS_LOGIN)
                .addScope(Plus.SCOPE_PLUS_PROFILE)
                .addConnectionCallbacks(this)
                .build();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Same name rule as in onCreate, run on every return to the screen so changes made
        // elsewhere show up. If neither condition holds, the earlier text stays.
        if (PreferencesManager.getFirstName() != null && PreferencesManager.getLastName() != null) {
            tviDatos.setText(PreferencesManager.getFirstName().concat(" ").concat(PreferencesManager.getLastName()));
        } else if (PreferencesManager.getEmailUser() != null && !PreferencesManager.getEmailUser().equals("")) {
            tviDatos.setText(PreferencesManager.getEmailUser());
        }

        // Reports the "Account" screen view on each resume, using the application's tracker.
        AnalyticsManager.sendScreen("Account", ((Configuracion) getApplicationContext()).getTracker());
    }

    @Override
    public void onClick(View v) {

        Intent intent;
        // Each row opens its sub-screen. The close-session row opens a confirmation instead of
        // navigating.
        switch (v.getId()) {
            case R.id.llaProfile:
                intent = new Intent(AccountActivity.this, GeneralAccountActivity.class);
                startActivity(intent);
                break;
            case R.id.llaPaymentMethods:
                intent = new Intent(AccountActivity.this, PaymentMethodActivity.class);
                startActivity(intent);
                break;
            case R.id.llaLoyalty:
                intent = new Intent(AccountActivity.this, LoyaltyAccountActivity.class);
                startActivity(intent);
                break;
            case R.id.llaNotificaciones:
                intent = new Intent(AccountActivity.this, NotificacionesActivity.class);
                startActivity(intent);
                break;
            case R.id.llaCloseSession:
                closeSession();
        }
    }

    private void closeSession() {

        // Skipped while the activity is finishing, because a dialog can't be attached to a window
        // that is going away.
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            //Configuración del Mensaje
            builder.setMessage(getString(R.string.mensajeCerrarSesion))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            // Cleanup runs before finish, so the session is already cleared when
                            // the user leaves this screen.
                            closeSessionAction();
                            AccountActivity.this.finish();

                        }
                    })
                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * A current Facebook access token counts as being logged in to Facebook.
     */
    public boolean isLoggedInFacebook() {
        return AccessToken.getCurrentAccessToken() != null;
    }

    void closeSessionAction() {
        // Local session preferences are cleared first, then the Facebook and Google sign-outs,
        // then cleanTickets.
        PreferencesManager.removeAllOfSession();

        if (isLoggedInFacebook()) {
            LoginManager.getInstance().logOut();
        }

        // Google sign-out happens only if the client is connected at this moment. The default
        // account is cleared, then the client is disconnected and connected again.
        if (mPlusClient.isConnected()) {
            Plus.AccountApi.clearDefaultAccount(mPlusClient);
            mPlusClient.disconnect();
            mPlusClient.connect();
        }

        final TicketDao dao = new TicketDao();
        dao.cleanTickets(this);
    }

    /**
     * Both connection callbacks are needed by the interface and do nothing here.
     */
    @Override
    public void onConnected(Bundle arg0) {

    }

    @Override
    public void onConnectionSuspended(int arg0) {

    }

    @Override
    public void onStop() {
        // Disconnects while connecting too, so no connection attempt continues after the screen
        // stops; this runs before super.onStop.
        if (mPlusClient.isConnected() || mPlusClient.isConnecting()) {
            mPlusClient.disconnect();
        }
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connects after super.onStart; this pairs with the disconnect in onStop for each visible
        // period.
        mPlusClient.connect();
    }
}
