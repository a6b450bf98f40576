/*
 * Runs the start screen where the user sets a location by GPS, picks it by hand, or logs in, and
 * opens HomeActivity once that is settled. onCreate wires the three buttons and sends any stored
 * user to analytics. It also moves a pending ubigeo from the application object into preferences,
 * registers for GCM when Play Services is present, and handles deep links and push-open tracking
 * from the intent. The GPS path runs requestLocationPermissions, onRequestPermissionsResult,
 * searchMe, then locateMe or onLocationChanged, and then the UserController lookup, whose
 * callbacks show progress, a confirmation dialog or an error. A denied permission, a null fix or a
 * "no" answer falls back to ChooseGeoActivity, whose RESULT_OK also opens HomeActivity through
 * onActivityResult.
 */
package com.brisalin.user.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brisalin.R;
import com.brisalin.analytics.AnalyticsManager;
import com.brisalin.content.activity.HomeActivity;
import com.brisalin.manager.PreferencesManager;
import com.brisalin.user.UserController;
import com.brisalin.user.bean.UbigeoBean;
import com.brisalin.user.bean.User;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.jalvedex.util.GPSTracker;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import pe.jalvedex.common.FlavorConstants;
import pe.jalvedex.common.data.service.error.PapayaError;
import pe.jalvedex.framework.PapayaActivity;
import pe.jalvedex.movil.Configuracion;

import timber.log.Timber;

public class InitActivity extends PapayaActivity implements View.OnClickListener, GPSTracker.LocationDelegate, UserController.GetUbigeoByCoordinatesListener {

    /**
     * Request code for the ChooseGeoActivity and LoginActivity launches; it has the same value 1
     * as the permission code, but the two arrive through different callbacks (onActivityResult and
     * onRequestPermissionsResult), so they do not meet.
     */
    public static final int REQUESTCODE = 1;
    /**
     * Passed in requestLocationPermissions; onRequestPermissionsResult acts only on this code.
     */
    private static final int REQUEST_LOCATION_PERMISSION_CODE = 1;

    Button btnLocateMe;
    Button btnChooseGeo;
    Button btnDoLogin;

    /**
     * Kept as a field so onPause and onStop can stop location updates; it stays null until the
     * first searchMe call, which is why both check for null.
     */
    GPSTracker gps;
    LocationManager locationManager;

    /**
     * Last coordinates sent to the ubigeo lookup, written by both locateMe and onLocationChanged.
     */
    public double latitude;
    public double longitude;

    /**
     * Request code handed to the Play Services error dialog in checkPlayServices.
     */
    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    GoogleCloudMessaging gcm;
    /**
     * GCM registration id, first read from preferences in onCreate and then overwritten on the
     * background thread when registration succeeds.
     */
    String regid;
    AtomicInteger msgId = new AtomicInteger();

    /**
     * Intent extra holding a URI string; when it is non-empty, handleDeepLink opens it and closes
     * this screen.
     */
    private static final String DEEP_LINK_KEY = "deep_link";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.init_activity);
        getSupportActionBar().hide();

        btnLocateMe = (Button) findViewById(R.id.btnLocateMe);
        btnChooseGeo = (Button) findViewById(R.id.btnChooseGeo);
        btnDoLogin = (Button) findViewById(R.id.btnDoLogin);

        try{
            // The four profile values go to analytics only when all are non-null; any exception
            // while reading them is logged, and onCreate carries on.
            String email = PreferencesManager.getEmailUser();
            String name = PreferencesManager.getFirstName();
            String lastName = PreferencesManager.getLastName();
            String userId = PreferencesManager.getIdUser();

            if(email != null && name != null && lastName != null && userId != null){
                User analyticsUser = new User(userId, email, name, lastName);
                AnalyticsManager.saveUser(analyticsUser);
            }
        } catch (Exception e){
            Timber.e(e.getMessage());
        }

        // The two flavors checked here recolor all three buttons with the accent background and
        // the init-button text color; other flavors keep the layout's styling.
        if(FlavorConstants.INSTANCE.isCinemark() || FlavorConstants.INSTANCE.isMulticinebolivia()){
            btnLocateMe.setBackgroundResource(R.color.accentColor);
            btnChooseGeo.setBackgroundResource(R.color.accentColor);
            btnDoLogin.setBackgroundResource(R.color.accentColor);
            btnLocateMe.setTextColor(getResources().getColor(R.color.text_init_buttons));
            btnChooseGeo.setTextColor(getResources().getColor(R.color.text_init_buttons));
            btnDoLogin.setTextColor(getResources().getColor(R.color.text_init_buttons));
        }

        btnLocateMe.setOnClickListener(this);
        btnChooseGeo.setOnClickListener(this);
        btnDoLogin.setOnClickListener(this);

        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        try {

            // A value of -1 means no pending ubigeo; any other id is saved as "city_id" and then
            // reset on the application object, so it is applied only once. A failing cast or call
            // is sent to Crashlytics and startup continues.
            final int ubigeoId = ((Configuracion) getApplicationContext()).getUbigeo();

            if (ubigeoId != -1) {
                PreferencesManager.setData("city_id", Integer.toString(ubigeoId));
                // Se resetea el ubigeo
                ((Configuracion) getApplicationContext()).setUbigeo(-1);
            }
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }

        // Registration runs only when Play Services is available and the stored id is empty, so it
        // happens at most once per stored id.
        if (checkPlayServices()) {
            gcm = GoogleCloudMessaging.getInstance(this);
            regid = PreferencesManager.getRegistrationId();
            if (regid.equals("")) {
                registerIdGCM();
            }
        }

        if(getIntent() != null){
            // The deep link is handled first, but finish() does not return early, so the push
            // tracking below still runs for the same intent.
            handleDeepLink(getIntent().getStringExtra(DEEP_LINK_KEY));
            Bundle bundle = getIntent().getExtras();
            if(bundle != null) {
                // A push event is sent only when fromPush is true and gotoDetail is non-empty; the
                // push id becomes the event action, labelled "push_opened".
                if (bundle.containsKey("fromPush") && bundle.getBoolean("fromPush")) {
                    String pushId = bundle.getString("gotoDetail");
                    if (pushId != null && !pushId.equals("")) {
                        Tracker t = ((Configuracion) getApplicationContext()).getTracker();
                        t.send(new HitBuilders.EventBuilder()
                                .setCategory("push")
                                .setAction(pushId)
                                .setLabel("push_opened")
                                .build());
                    }
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        // When the running activity gets a new intent, its deep link is handled, and the intent is
        // stored so that later getIntent calls see it.
        handleDeepLink(newIntent.getStringExtra(DEEP_LINK_KEY));
        setIntent(newIntent);
    }

    /**
     * Null or empty input does nothing; if no activity can open the URI, startActivity throws, the
     * error is logged and finish is skipped, so this screen stays open.
     */
    private void handleDeepLink(String deepLink){
        if(!TextUtils.isEmpty(deepLink)){
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink)));
                finish();
            }catch (Exception e){
                Crashlytics.logException(e);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnChooseGeo:
                Intent intent = new Intent(InitActivity.this, ChooseGeoActivity.class);
                // Both children are started with REQUESTCODE, and onActivityResult only checks
                // resultCode, so either child returning RESULT_OK leads to HomeActivity.
                startActivityForResult(intent, REQUESTCODE);
                break;
            case R.id.btnDoLogin:
                Intent intentLogin = new Intent(this, LoginActivity.class);
                startActivityForResult(intentLogin, REQUESTCODE);
                break;
            case R.id.btnLocateMe:
                // The locate button only asks for permission; the GPS search starts from the
                // permission callback.
                requestLocationPermissions();
                break;
        }
    }

    public void requestLocationPermissions() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_LOCATION_PERMISSION_CODE) {
            // A denial, or a cancelled request with empty grantResults, falls back to the manual
            // chooser by simulating a tap on btnChooseGeo.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                searchMe();
            } else {
                btnChooseGeo.performClick();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled child leaves this screen open, so the user can try another option.
        if(resultCode == Activity.RESULT_OK){
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        }
    }

    public void searchMe() {
        // This activity is passed as both arguments and implements GPSTracker.LocationDelegate, so
        // fixes can also arrive in onLocationChanged. A location available now goes straight to
        // locateMe; otherwise the settings alert is shown.
        gps = new GPSTracker(this, this);
        if (gps.canGetLocation()) {
            locateMe(gps.getLocation());
        } else {
            gps.showSettingsAlert();
        }
    }

    private void locateMe(Location l) {
        // A null location sends the user to the manual chooser with REQUESTCODE, so a choice made
        // there still reaches HomeActivity.
        if(l != null){
            latitude = l.getLatitude();
            longitude = l.getLongitude();
            // The result comes back through this activity's listener methods below: a start
            // callback, then either completed or failed.
            UserController.getInstance().getUbigeoByCoordinate(this, Configuracion.getHeaderBean(this), latitude, longitude, "30014", this);
        } else {
            Intent intent = new Intent(InitActivity.this, ChooseGeoActivity.class);
            startActivityForResult(intent, REQUESTCODE);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // A null fix hides any progress dialog and shows the no-GPS alert instead of making a
        // lookup.
        if (location == null) {
            hideDialog();
            showAlertOK(getString(R.string.error_no_gps));
            return;
        }
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        UserController.getInstance().getUbigeoByCoordinate(this, Configuracion.getHeaderBean(this), latitude, longitude, "30014", this);
    }

    @Override
    public void onGetUbigeoByCoordinatesStart() {
        showProgress(getString(R.string.procesando), getString(R.string.msg_search_ubigeo));
    }

    @Override
    public void onGetUbigeoByCoordinatesCompleted(final UbigeoBean ubigeoBean) {
        hideDialog();
        // "##" in the resource is replaced by the city name, or by the region name when the city
        // is null, followed by ", " and the country; for example, city null, region "Lima" and
        // country "Peru" give "Lima, Peru".
        String message = getString(R.string.msg_confirmation_ubigeo).replace("##", (ubigeoBean.getCityName() != null ? ubigeoBean.getCityName() : ubigeoBean.getRegionName()) + ", " + ubigeoBean.getCountryName());

        try {
            // The dialog is kept in the inherited dialog field; if building or showing it throws,
            // the error is logged, no dialog appears and the user stays here.
            dialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(this)
                    .title(getString(R.string.app_name))
                    .content(message)
                    .positiveText(R.string.si)
                    .negativeText(R.string.no)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // Country and city are saved before HomeActivity starts, so
                                    // the next screen reads the confirmed location.
                                    PreferencesManager.setCurrentCountry(ubigeoBean.getCountryId());
                                    AnalyticsManager.setCurrentCountry(ubigeoBean.getCountryId());
                                    PreferencesManager.setCountryName(ubigeoBean.getCountryName());
                                    PreferencesManager.setCity(ubigeoBean.getCityId(), ubigeoBean.getCityName());

                                    Intent intent = new Intent(InitActivity.this, HomeActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            });

                            dialog.dismiss();
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // "No" opens the manual chooser with REQUESTCODE, so a
                                    // RESULT_OK from it still leads to HomeActivity through
                                    // onActivityResult.
                                    Intent intent = new Intent(InitActivity.this, ChooseGeoActivity.class);
                                    startActivityForResult(intent, REQUESTCODE);
                                }
                            });

                            dialog.dismiss();
                        }
                    })
                    .show();
        }catch (Exception e){
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onGetUbigeoByCoordinatesFailed(PapayaError papayaException) {
        hideDialog();
        // A missing or empty "msg" in the error map is replaced by the no-GPS text; the title is
        // passed on as found.
        HashMap<String, String> errorData = getErrorsInDummyFormat(papayaException);
        if(errorData.get("msg") == null || errorData.get("msg").equals("")){
            errorData.put("msg", getString(R.string.error_no_gps));
        }
        showAlertOK(errorData.get("title"), errorData.get("msg"));
    }

    @Override
    public void onPause() {
        // stopUsingGPS is called in both onPause and onStop, so it can run twice in a row when the
        // screen stops.
        if (gps != null) {
            gps.stopUsingGPS();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        if (gps != null) {
            gps.stopUsingGPS();
        }
        super.onStop();
    }

    /**
     * Chequea el Google play Service APK
     */
    private boolean checkPlayServices() {
        // Returns true only on SUCCESS; a user-recoverable error shows the Play Services dialog,
        // any other error is just logged, and both return false, so the GCM setup in onCreate is
        // skipped.
        final int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i("PAPAYA", "This device is not supported GCM.");
            }
            return false;
        }
        return true;
    }

    /**
     * Obtiene el Id de Registro en el GCM
     */
    private void registerIdGCM() {
        // gcm.register is a blocking network call, so it runs on a background thread. On success
        // the id is stored in preferences; on IOException nothing is stored, so the next onCreate
        // still sees an empty id and tries again. onPostExecute ignores the result.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg;
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
                    }
                    regid = gcm.register(getResources().getString(R.string.gcm_senderID));
                    msg = regid;
                    PreferencesManager.storeRegistrationId(regid);

                } catch (IOException ex) {
                    msg = null;
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {

            }
        }.execute();
    }
}
