/*
 * Runs the sign-in screen for email/password, Facebook and Google+ accounts, and finishes with
 * RESULT_OK once the server accepts a login or social auth. Before either request is sent, a
 * country and city must be known: they come from stored preferences, from a GPS fix resolved by
 * UserController, or from ChooseGeoActivity. currentProcess records which request to resume once a
 * location is confirmed, and initWithUbigeo replays it. Successful responses copy the user profile
 * into PreferencesManager and AnalyticsManager. The Google client is connected in onStart and
 * disconnected in onStop, and onConnected then drives the profile read and social auth.
 */
package com.brisalin.user.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Paint;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brisalin.R;
import com.brisalin.analytics.AnalyticsManager;
import com.brisalin.content.activity.HomeActivity;
import com.brisalin.manager.PreferencesManager;
import com.brisalin.user.UserController;
import com.brisalin.user.bean.UbigeoBean;
import com.brisalin.user.bean.UserInfoBean;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.jalvedex.util.GPSTracker;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pe.jalvedex.common.data.service.error.PapayaError;
import pe.jalvedex.common.util.PapayaUtil;
import pe.jalvedex.framework.PapayaActivity;
import pe.jalvedex.movil.Configuracion;

public class LoginActivity extends PapayaActivity implements View.OnClickListener,
		UserController.LoginListener,
		GPSTracker.LocationDelegate,
		UserController.GetUbigeoByCoordinatesListener,
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
		UserController.SocialAuthListener {

	/**
	 * Holds TAG_LOGIN or TAG_SOCIAL_AUTH while a location lookup is pending, so initWithUbigeo
	 * knows which request to send afterwards; any other value makes initWithUbigeo just finish
	 * with RESULT_OK.
	 */
	int currentProcess;
	/**
	 * Result code for resolutions started from initLoginWithGoogle; onActivityResult reconnects on
	 * RESULT_OK and only hides the progress dialog otherwise.
	 */
	private static final int REQUEST_CODE_RESOLVE_ERR = 9000;
	private static final int REQUEST_CREATE_ACCOUNT = 11000;

	/**
	 * Facebook read permissions requested by the login button.
	 */
	private static final List<String> PERMISSIONS = Arrays.asList("email",
			"public_profile");

	Button butLogin;
	EditText eteEmail, etePassword;
	private LoginButton loginButton;
	TextView tviForgetPassword, tviCreateAccount;
	Button butGoogle;
	/**
	 * Last resolvable Google failure, kept so a later button press can start its resolution; reset
	 * to null whenever a resolution cannot be launched.
	 */
	private ConnectionResult mConnectionResult;
	/**
	 * While true, onConnectionFailed does not start a resolution, so the automatic connect in
	 * onStart stays silent until the user taps the Google button, which sets it to false.
	 */
	private boolean mIntentInProgress;

	/**
	 * Profile and location state shared by the social flows; idFacebook also receives the Google
	 * person id, and countryCode plus cityId must both be non-null before any login request is
	 * sent.
	 */
	String provider, nombre, apellido, correo, accesToken, idFacebook, countryCode, cityId,cityName,ubigeoName,ubigeoCode;
	/**
	 * pressGoogle blocks repeat Google taps while a resolution screen is open; fromDeepLink makes
	 * a successful login also open HomeActivity.
	 */
	boolean pressFace, pressGoogle, fromDeepLink;

	private GoogleApiClient mPlusClient;
	long accesExpire;

	GPSTracker gps;
	/**
	 * RC_SIGN_IN is 0, so it must differ from the other request codes; any code not matched in
	 * onActivityResult falls through to the Facebook callback manager.
	 */
	private static final int RC_SIGN_IN = 0;
	private static final int TAG_LOGIN = 1000;
	private static final int TAG_SOCIAL_AUTH = 2000;
	public static final int REQUEST_UBIGEO = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		// The Facebook SDK is initialised before the LoginButton callbacks are registered below.
		FacebookSdk.sdkInitialize(getApplicationContext());

		actionBar.setDisplayOptions(
				ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
		eteEmail = (EditText) findViewById(R.id.eteEmail);
		etePassword = (EditText) findViewById(R.id.etePassword);
		tviForgetPassword = (TextView) findViewById(R.id.tviForgetPassword);
		tviCreateAccount = (TextView) findViewById(R.id.tviCreateAccount);
		butLogin = (Button) findViewById(R.id.butLogin);
		loginButton = (LoginButton) findViewById(R.id.butFacebook);
		butGoogle = (Button) findViewById(R.id.butGoogle);
		butLogin.setOnClickListener(this);
		butGoogle.setOnClickListener(this);
		tviCreateAccount.setOnClickListener(this);
		tviForgetPassword.setOnClickListener(this);
		tviForgetPassword.setPaintFlags(tviForgetPassword.getPaintFlags()
				| Paint.UNDERLINE_TEXT_FLAG);
		tviCreateAccount.setPaintFlags(tviCreateAccount.getPaintFlags()
				| Paint.UNDERLINE_TEXT_FLAG);

		setTitle(getString(R.string.txt_login_title));

		loginButton.setReadPermissions(PERMISSIONS);
		loginButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
				null);
		callbackManager = CallbackManager.Factory.create();
		// A successful Facebook login only yields a token; the callback then requests the user's
		// own Graph profile to get id and name.
		loginButton.registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						GraphRequest request = GraphRequest.newMeRequest(
								loginResult.getAccessToken(),
								new GraphRequest.GraphJSONObjectCallback() {
									@Override
									public void onCompleted(
											JSONObject object,
											GraphResponse response) {
										// On a Graph error the flow stops here with only a log
										// line, leaving the progress state unchanged.
										if (response.getError() != null) {
											Log.e("TAG", "error");
										} else {
											Log.e("TAG", "success");
											try {
												String userName = null,userId=null;
												// getString throws JSONException when id or name is
												// missing, which skips the rest and is caught below.
												userId = object.getString("id");
												userName = object.getString("name");
												try {
													// Builds the large profile picture URL from the
													// Graph user id and stores it, then fetches the
													// cover image with the app id and secret.
													if(userId!=null&&!userId.equals("")){
														String pictureUrl = "https://graph.facebook.com/"+userId+"/picture?type=large";
														PreferencesManager.setUrlProfile(pictureUrl);
														PapayaUtil.getCoverFacebook(LoginActivity.this, userId, getString(R.string.app_id), getString(R.string.app_secret));
													}

													// Facebook supplies no separate last name here, so
													// an empty string and an expiry of 0 are passed.
													setDataFacebook(userId,
															userName, "",
															"email", AccessToken.getCurrentAccessToken().getToken(), 0);
												} catch (Exception ex) {
													Log.e("PAPAYA", "ex-> "+ex.getMessage());
												}
											} catch (JSONException e1) {
												e1.printStackTrace();
											}
										}
									}
								});
						request.executeAsync();
					}

					@Override
					public void onCancel() {

					}

					@Override
					public void onError(FacebookException e) {

					}
				});

		// A stored user skips the login screen entirely and goes straight to HomeActivity;
		// everything below, including the Google client setup, runs only when no user is stored.
		if (PreferencesManager.thereUserBrisalin()) {
			Intent intent = new Intent(this, HomeActivity.class);
			startActivity(intent);
			finish();
		} else {
			// A launch URI with the app's scheme and a first path segment of "fb" presses the
			// Facebook button automatically; any URI with a scheme marks the launch as a deep
			// link.
			Uri data = getIntent().getData();
			if(data!=null){
				String scheme = data.getScheme();
				List<String> params = data.getPathSegments();
				if (scheme != null) {
					if (scheme.equalsIgnoreCase("royalfilms")) {
						if(params.size()!=0) {
							String key = params.get(0);
							if(key.equals("fb")){
								loginButton.performClick();
							}
						}
					}

					fromDeepLink = true;

				}
			}
			/*Ubigeo*/
			if (PreferencesManager.getData("city_id") != null &&
					PreferencesManager.getData("city_name") != null &&
					PreferencesManager
							.getCurrentCountry() != null) {
				// Reuses a previously chosen location so that login can proceed without a GPS
				// lookup; all three values must be stored for this to apply.
				countryCode = PreferencesManager.getCurrentCountry();
				cityId = PreferencesManager.getData("city_id");
				cityName = PreferencesManager.getData("city_name");
			}
			/*Ubigeo*/

			/*GOOGLE*/
			pressFace = false;
			pressGoogle = false;
			// Starting as true keeps onConnectionFailed from opening a resolution during the first
			// automatic connect.
			mIntentInProgress = true;
			mPlusClient = new GoogleApiClient.Builder(this)
					.addApi(Plus.API,
							Plus.PlusOptions.builder()
									.addActivityTypes("http://schemas.google.com/AddActivity",
											"http://schemas.google.com/BuyActivity")
									.build())
					.addScope(Plus.SCOPE_PLUS_LOGIN)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this).build();

		}
	}

	CallbackManager callbackManager;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Return from ChooseGeoActivity: cancelling abandons any social session; otherwise the
		// location is re-read from preferences and the pending request is resumed.
		if (requestCode == REQUEST_UBIGEO) {
			if (resultCode == RESULT_CANCELED) {
				signOutSocial();
			} else {
				if (PreferencesManager.getData("city_id") != null &&
						PreferencesManager.getCurrentCountry() != null) {
					try {
						countryCode = PreferencesManager.getCurrentCountry();
						cityId = PreferencesManager.getData("city_id");
						cityName = PreferencesManager.getData("city_name");

						initWithUbigeo();
					} catch (JSONException e) {
						showAlertOK(R.string.error_choose_geo);
					}
				} else {
					showAlertOK(R.string.error_choose_geo);
				}
			}
		} else if (requestCode == REQUEST_CREATE_ACCOUNT
				&& resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		} else {
			if (requestCode == REQUEST_CODE_RESOLVE_ERR
					&& resultCode == RESULT_OK) {
				mConnectionResult = null;
				if (!mPlusClient.isConnecting()) {
					mPlusClient.connect();
				}
			} else if (requestCode == REQUEST_CODE_RESOLVE_ERR
					&& resultCode != RESULT_OK) {
				hideDialog();
			} else if (requestCode == RC_SIGN_IN) {
				if (resultCode != RESULT_OK) {
					pressGoogle = false;
					signOutSocial();
				}
				mIntentInProgress = true;
				if (!mPlusClient.isConnecting()) {
					mPlusClient.connect();
				}
			} else {
				// Everything else, including the Facebook login result, is handed to the Facebook
				// callback manager.
				callbackManager.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsManager.sendScreen("Login",
				((Configuracion) getApplicationContext()).getTracker());
	}

	@Override
	public void onPause() {
		// The GPS tracker exists only after searchMe has run, hence the null checks here and in
		// onStop.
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

		if (mPlusClient.isConnected()) {
			mPlusClient.disconnect();
		}

		super.onStop();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Connecting on every start means an account already granted earlier reaches onConnected,
		// and therefore social auth, without a tap.
		mPlusClient.connect();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
			case R.id.butGoogle:
				// Clearing the flag lets the next onConnectionFailed show the account resolution
				// screen to the user.
				mIntentInProgress = false;
				if (pressGoogle) {
					return;
				}
				// An already connected client has gone through onConnected, so a second tap does
				// nothing.
				if (mPlusClient.isConnected()) {
					return;
				}
				if (!PapayaUtil.chkStatus(this)) {
					mostrarError(getString(R.string.msjSinRed));
				} else {
					signInWithGplus();
				}
				break;
			case R.id.butLogin:
					String email = eteEmail.getText().toString().trim();
					String password = etePassword.getText().toString().trim();

					// Both fields are trimmed, so whitespace-only input counts as empty; the
					// format check runs only after both are non-empty.
					if(!email.equals("") && !password.equals("")) {
						if(!PapayaUtil.isValidEmail(email)) {
							showAlertOK(R.string.error_validate_email_incorrect);
						} else {
							// Without a known location the login is deferred: TAG_LOGIN is
							// recorded and searchMe finds a location, after which initWithUbigeo
							// sends the login.
							if(countryCode!=null&&cityId!=null) {
								try {
									UserController.getInstance().login(
											this,
											Configuracion.getHeaderBean(this),
											email, password,
											Configuracion.getAppDetail(this),
											this);
								} catch (JSONException e) {
									showAlertOK(R.string.error_unexpected);
								}
							} else {
								currentProcess = TAG_LOGIN;
								searchMe();
							}
						}
					} else {
						showAlertOK(R.string.error_validate_empty);
					}
					break;
			case R.id.tviCreateAccount:
				startActivityForResult(new Intent(this, CreateAccountActivity.class),
						REQUEST_CREATE_ACCOUNT);
				break;
			case R.id.tviForgetPassword:
				initForgetPass();
				break;
		}
	}

	/**
	 * Returns false on the first element of subset missing from superset; an empty subset returns
	 * true.
	 */
	private boolean isSubsetOf(Collection<String> subset,
							   Collection<String> superset) {
		for (String string : subset) {
			if (!superset.contains(string)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Stores the Facebook profile in the shared fields, marks the provider as Facebook and
	 * continues to social auth through initDialogData.
	 */
	public void setDataFacebook(String id, String name, String lastname,
								String email, String accessToken, long accessExpire) {

		hideDialog();
		this.idFacebook = id;
		this.nombre = name;
		this.apellido = lastname;
		this.correo = email;
		this.accesToken = accessToken;
		this.accesExpire = accessExpire;

		provider = "Facebook";

		initDialogData();

	}

	/**
	 * Sends social auth immediately when the location is known; otherwise records TAG_SOCIAL_AUTH
	 * and starts the location search so that initWithUbigeo sends it later. Any other exception
	 * becomes a long toast.
	 */
	public void initDialogData() {
		try {

			if(countryCode!=null&&cityId!=null) {
				try {
					UserController.getInstance().socialAuth(this, Configuracion.getHeaderBean(this),
							countryCode, null, "Facebook", "RoyalFilms", idFacebook, accesToken, this);
				} catch (JSONException e) {
					showAlertOK(R.string.error_unexpected);
				}
			} else {
				currentProcess = TAG_SOCIAL_AUTH;
				searchMe();
			}

		} catch (Exception e) {
			Toast.makeText(this,
					getString(R.string.me_error_inicio),
					Toast.LENGTH_LONG).show();
		}
	}


	public void initLogin() {
		showProgress(getResources().getString(R.string.app_name) + " " + getString(R.string.dice),
				getString(R.string.iniciando_sesion_));
	}

	/**
	 * Connects first; if the client is not left connecting, the stored failure is resolved or a
	 * progress dialog is shown.
	 */
	private void signInWithGplus() {
		mPlusClient.connect();
		if (!mPlusClient.isConnecting()) {
			resolveSignInError();
		}
	}

	/**
	 * Clearing the default account before disconnecting drops the chosen Google account, and the
	 * reconnect leaves the client ready for the next sign-in; nothing happens when it is not
	 * connected.
	 */
	private void signOutFromGplus() {
		if (mPlusClient.isConnected()) {
			Plus.AccountApi.clearDefaultAccount(mPlusClient);
			mPlusClient.disconnect();
			mPlusClient.connect();
		}
	}

	/**
	 * With no stored failure this only shows progress while connecting; with one, it opens the
	 * resolution under REQUEST_CODE_RESOLVE_ERR and falls back to a plain reconnect if the intent
	 * cannot be sent.
	 */
	public void initLoginWithGoogle() {
		mPlusClient.connect();
		if (!mPlusClient.isConnected()) {
			if (mConnectionResult == null) {
				showProgress(getResources().getString(R.string.app_name) + " "
						+ getString(R.string.dice),
						getString(R.string.conectando_google));
			} else {
				try {
					pressGoogle = true;
					mConnectionResult.startResolutionForResult(this,
							REQUEST_CODE_RESOLVE_ERR);
				} catch (IntentSender.SendIntentException e) {
					mConnectionResult = null;
					mPlusClient.connect();
				}
			}
		}
	}

	/**
	 * A null fix means no location yet, so the user chooses one manually; a result from either
	 * path resumes through onActivityResult or the ubigeo callbacks.
	 */
	private void locateMe(Location location) {
		if (location != null) {
			UserController.getInstance().getUbigeoByCoordinate(this, Configuracion.getHeaderBean(this),
					location.getLatitude(), location.getLongitude(), "30014", this);
		} else {
			Intent intent = new Intent(this, ChooseGeoActivity.class);
			startActivityForResult(intent, REQUEST_UBIGEO);
		}
	}

	public void searchMe() {
		// A new tracker is created on each search, with this activity as its delegate for
		// onLocationChanged.
		gps = new GPSTracker(this, this);
		if (gps.canGetLocation()) {
			Location location = gps.getLocation();
			locateMe(location);

		} else {
			// With location disabled the user is offered a manual choice or the system settings.
			showGPSAlert();
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		// Location updates only start a lookup while neither a Google connection nor a Facebook
		// token is present.
		if (mPlusClient.isConnected() || isLoggedInFacebook()) {
			return;
		}

		if(location==null){
			hideDialog();
			showAlertOK(getString(R.string.error_no_gps));
		} else {
			UserController.getInstance().getUbigeoByCoordinate(this, Configuracion.getHeaderBean(this),
					location.getLatitude(), location.getLongitude(), "30014", this);
		}
	}

	/**
	 * Collects an email in a custom dialog and requests a password reset; invalid input shows an
	 * alert and leaves the dialog open for correction.
	 */
	public void initForgetPass() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_forget_pass);
		final EditText eteEmailForgotPass = (EditText) dialog
				.findViewById(R.id.eteEmailForgotPass);
		Button btnAceptar = (Button) dialog.findViewById(R.id.btnAceptar);
		btnAceptar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String email = eteEmailForgotPass.getText().toString().trim();

				if (email.length() <= 0) {
					showAlertOK(R.string.ingresar_correo);
					return;
				} else if (!PapayaUtil.isValidEmail(email)) {
					showAlertOK(R.string.error_validate_email_incorrect);
					return;
				}

				// The dialog is dismissed only after validation passes, before the request starts.
				dialog.dismiss();


				try {
					UserController.getInstance().forgotPassword(LoginActivity.this,
							Configuracion.getHeaderBean(LoginActivity.this), email,
							new UserController.ForgotPasswordListener() {
								@Override
								public void onForgotPasswordStart() {
									showProgress(getString(R.string.papaya_dice_),
											getString(R.string.txt_processing));
								}

								@Override
								public void onForgotPasswordCompleted(JSONObject data) {
									hideDialog();
									showAlertOK(R.string.msg_recovery_password);
								}

								@Override
								public void onForgotPasswordFailed(PapayaError papayaError) {
									hideDialog();
									// The service error is converted to a map whose "title" and
									// "msg" entries feed the alert.
									HashMap<String, String> errors = getErrorsInDummyFormat(papayaError);
									showAlertOK(errors.get("title"), errors.get("msg"));
								}
							});
				} catch (JSONException e) {
					e.printStackTrace();
					showAlertOK(R.string.error_unexpected);
				}
			}
		});
		Button btnCancel = (Button) dialog.findViewById(R.id.btnCancelar);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Resumes the request deferred while the location was unknown, using the countryCode and
	 * accesToken fields and re-reading the email and password from the form.
	 */
	private void initWithUbigeo() throws JSONException {
		if(currentProcess == TAG_LOGIN) {
			String email = eteEmail.getText().toString().trim();
			String password = etePassword.getText().toString().trim();
			UserController.getInstance().login(
					this,
					Configuracion.getHeaderBean(this),
					email, password,
					Configuracion.getAppDetail(this),
					this);
		} else if (currentProcess == TAG_SOCIAL_AUTH) {
			UserController.getInstance().socialAuth(LoginActivity.this,
					Configuracion.getHeaderBean(LoginActivity.this), countryCode, null, "facebook",
					"RoyalFilms", idFacebook, accesToken, this);
		} else {
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * Ends both social sessions so a failed or cancelled flow can start over; the Facebook logout
	 * runs only when a token exists.
	 */
	public void signOutSocial() {
		signOutFromGplus();

		if (isLoggedInFacebook()) {
			LoginManager.getInstance().logOut();
		}
	}

	/**
	 * A non-null current token is treated as being logged in, whether or not it has expired.
	 */
	public boolean isLoggedInFacebook() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();

		return accessToken != null;
	}

	private void getProfileInformation() {
		try {
			// The profile is accepted only when email, given name and family name are all
			// non-empty; missing names default to empty strings and fail that check.
			if (Plus.PeopleApi.getCurrentPerson(mPlusClient) != null) {
				com.google.android.gms.plus.model.people.Person currentPerson = Plus.PeopleApi
						.getCurrentPerson(mPlusClient);
				com.google.android.gms.plus.model.people.Person.Name pName = currentPerson
						.getName();

				String email = Plus.AccountApi
						.getAccountName(mPlusClient);
				String nombre = "", apellidoPaterno = "";

				if (pName.getGivenName() != null) {
					nombre = pName.getGivenName();
				}

				if (pName.getFamilyName() != null) {
					apellidoPaterno = pName.getFamilyName();
				}

				if (email != null && nombre != null && apellidoPaterno != null
						&& !email.equals("") && !nombre.equals("")
						&& !apellidoPaterno.equals("")) {

					this.nombre = nombre;
					this.apellido = apellidoPaterno;
					this.correo = email;
					this.idFacebook = currentPerson.getId() != null ? currentPerson
							.getId() : "";
					this.accesExpire = 0;
					this.provider = "Google";
					this.accesToken = (currentPerson.getId() != null ? currentPerson
							.getId() : "");
					this.accesToken = "Google";

					if( currentPerson.getImage() != null) {
						if (currentPerson.getImage().hasUrl()
								&& currentPerson.getImage().getUrl() != null) {
							String url = currentPerson.getImage().getUrl();
							// Replaces the last two characters of the photo URL with "100"; for
							// example, a URL ending in "sz=50" becomes one ending in "sz=100". A
							// URL shorter than two characters throws, which the outer catch
							// absorbs.
							PreferencesManager.setUrlProfile(url.substring(0, url.length()-2) + "100");
						}
					}

					if(currentPerson.getCover()!=null) {
						if(currentPerson.getCover().getCoverPhoto() != null) {
							if (currentPerson.getCover().getCoverPhoto().hasUrl()
									&& currentPerson.getCover().getCoverPhoto().getUrl() != null) {
								PreferencesManager.setUrlCover(
										currentPerson.getCover().getCoverPhoto().getUrl());
							}
						}
					}

					// Continues into the same social-auth path used by Facebook, with provider set
					// to Google.
					initDialogData();
				} else {
					mostrarError(getString(R.string.no_login_google));
				}
			} else {
				Toast.makeText(getApplicationContext(),
						"Person information is null", Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Offers two exits when location is off: a manual choice that returns through REQUEST_UBIGEO,
	 * or the location settings screen, which returns no result, so the user must retry afterwards.
	 */
	public void showGPSAlert() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

		// Setting Dialog Title
		alertDialog.setTitle(getString(R.string.msg_location_disable_title));

		// Setting Dialog Message
		alertDialog.setMessage(getString(R.string.msg_location_disable_msg));

		// On pressing choose manually button
		alertDialog.setNegativeButton(getString(R.string.txt_geo_choose_manually),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							dialog.cancel();
							Intent intent = new Intent(LoginActivity.this, ChooseGeoActivity.class);
							startActivityForResult(intent, REQUEST_UBIGEO);
						} catch (Exception ex) {

						}
					}
				});

		// On pressing Settings button
		alertDialog.setPositiveButton(getString(R.string.configuracion),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							dialog.cancel();
							Intent intent = new Intent(
									Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							startActivity(intent);
						} catch (Exception ex) {

						}
					}
				});

		// Showing Alert Message
		alertDialog.show();
	}

	/**
	 * No stored failure means the connect is still pending, so only progress is shown; a
	 * resolvable failure opens the account screen under RC_SIGN_IN; an unresolvable one is dropped
	 * and the client reconnects.
	 */
	private void resolveSignInError() {
		if (mConnectionResult == null) {
			showProgress(R.string.app_name, R.string.conectando_google);
		} else if (mConnectionResult.hasResolution()) {
			try {
				pressGoogle = true;
				mConnectionResult.startResolutionForResult(this, RC_SIGN_IN);
			} catch (IntentSender.SendIntentException e) {
				mConnectionResult = null;
				mPlusClient.connect();
			}
		} else {
			mConnectionResult = null;
			mPlusClient.connect();
		}
	}


	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Failures with no resolution show the Play Services error dialog and stop there.
		if (!result.hasResolution()) {
			GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), this, 0)
					.show();
			return;
		}

		// The failure is resolved only after the user has pressed the Google button; otherwise it
		// is ignored until then.
		if (!mIntentInProgress) {
			mConnectionResult = result;

			try {
				pressGoogle = true;
				mConnectionResult.startResolutionForResult(this, RC_SIGN_IN);
			} catch (IntentSender.SendIntentException e) {
				mPlusClient.connect();
			}

		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
		Log.d("PAPAYA", "disconnected");
		hideDialog();
		// Reconnects at once so that a suspended session resumes without user action.
		mPlusClient.connect();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		hideDialog();
		pressGoogle = false;
		// Each connection, including the automatic one in onStart, reads the profile and proceeds
		// to social auth.
		getProfileInformation();
	}

	@Override public boolean onNavigateUp() {
		onBackPressed();
		return true;
	}

	@Override
	public void onGetUbigeoByCoordinatesStart() {
		showProgressUI(getString(R.string.procesando), getString(R.string.msg_search_ubigeo));
	}

	@Override
	public void onGetUbigeoByCoordinatesCompleted(final UbigeoBean ubigeoBean) {
		hideDialog();
		// Region and country ids are required; the city name falls back to the region name, and
		// "##" in the prompt is replaced by the place, for example "Quito, Ecuador".
		if(ubigeoBean.getRegionId()!=null&&ubigeoBean.getCountryId()!=null) {
			try {
				String cName = (ubigeoBean.getCityName() != null) ?
						ubigeoBean.getCityName() : ubigeoBean.getRegionName();
				String place = cName + ", " + ubigeoBean.getCountryName();
				String message = getString(R.string.msg_confirmation_ubigeo);
				message = message.replace("##", place);

				dialog = new MaterialDialog.Builder(this)
						.title(getString(R.string.app_name))
						.content(message)
						.positiveText(R.string.si)
						.negativeText(R.string.no)
						.callback(new MaterialDialog.ButtonCallback() {
							@Override
							public void onPositive(MaterialDialog dialog) {
								dialog.dismiss();

								// Accepting persists the detected location for later launches and
								// copies it into the fields that gate login before the pending
								// request resumes.
								PreferencesManager.setCurrentCountry(ubigeoBean.getCountryId());
								AnalyticsManager.setCurrentCountry(ubigeoBean.getCountryId());
								PreferencesManager.setCountryName(ubigeoBean.getCountryName());
								PreferencesManager.setCity(ubigeoBean.getCityId(),ubigeoBean.getCityName());

								countryCode = ubigeoBean.getCountryId();
								cityId = ubigeoBean.getCityId();
								cityName = ubigeoBean.getCityName();

								try {
									initWithUbigeo();
								} catch (JSONException e) {
									showAlertOK(R.string.error_choose_geo);
								}
							}

							@Override
							public void onNegative(MaterialDialog dialog) {
								dialog.dismiss();
								Intent intent = new Intent(LoginActivity.this, ChooseGeoActivity.class);
								startActivityForResult(intent, REQUEST_UBIGEO);
							}
						})
						.show();

			} catch (Exception e) {
				showAlertOK(R.string.error_unexpected);
			}
		} else {
			// A response without region or country falls back to a manual choice.
			showToast(R.string.error_no_gps);
			Intent intent = new Intent(this, ChooseGeoActivity.class);
			startActivityForResult(intent, REQUEST_UBIGEO);
		}
	}

	@Override
	public void onGetUbigeoByCoordinatesFailed(PapayaError papayaError) {
		hideDialog();
		Intent intent = new Intent(this, ChooseGeoActivity.class);
		startActivityForResult(intent, REQUEST_UBIGEO);
	}

	@Override
	public void onLoginStart() {
		showProgress(getString(R.string.txt_processing),
				getString(R.string.iniciando_sesion_));
	}

	@Override
	public void onLoginCompleted(UserInfoBean userInfoBean) {
		hideDialog();
		// Location is checked again because it is saved with the user profile; without it the
		// login is treated as an unexpected error.
		if(countryCode!=null&&cityId!=null) {
			PreferencesManager.setIdUser(userInfoBean.getId());
			AnalyticsManager.setIdUser(userInfoBean.getId());
			PreferencesManager.setEmailUser(userInfoBean.getEmail());
			AnalyticsManager.setEmailUser(userInfoBean.getEmail());
			PreferencesManager.setFirstName(userInfoBean.getFirstName());
			AnalyticsManager.setFirstName(userInfoBean.getFirstName());
			PreferencesManager.setLastName(userInfoBean.getLastName());
			AnalyticsManager.setLastName(userInfoBean.getLastName());
			PreferencesManager.setToken(userInfoBean.getToken());
			PreferencesManager.setCurrentCountry(countryCode);
			AnalyticsManager.setCurrentCountry(countryCode);
			AnalyticsManager.setNameUser(userInfoBean.getFirstName() + " "
					+ userInfoBean.getLastName());
			PreferencesManager.setCity(cityId,cityName);
			// Push is enabled with a second flag that is true only when the stored country matches
			// PE, EC, CO or CL, ignoring case.
			PreferencesManager.updatePushStatus(true,
					(PreferencesManager.getCurrentCountry().equalsIgnoreCase("PE")
							|| PreferencesManager.getCurrentCountry().equalsIgnoreCase("EC")
							|| PreferencesManager.getCurrentCountry().equalsIgnoreCase("CO") ||
							PreferencesManager.getCurrentCountry().equalsIgnoreCase("CL")),
					true);

			// Records an email/password login as "Traditional" and never as a newly created user.
			AnalyticsManager.registered(String.valueOf(userInfoBean.getEmail()),
					String.valueOf(userInfoBean.getId()), "Traditional", "co", false);

			setResult(RESULT_OK);
			startHomeActivityFromDeepLink();
			finish();
		} else {
			showAlertOK(R.string.error_unexpected);
		}
	}

	@Override
	public void onLoginFailed(PapayaError papayaError) {
		hideDialog();
		HashMap<String, String> errors = getErrorsInDummyFormat(papayaError);
		showAlertOK(errors.get("title"),errors.get("msg"));
	}

	@Override
	public void onSocialAuthStart() {
		showProgress(getString(R.string.txt_processing),
				getString(R.string.iniciando_sesion_));
	}

	/**
	 * Mirrors onLoginCompleted but also stores the social id and provider, and reports whether the
	 * server created the account.
	 */
	@Override
	public void onSocialAuthCompleted(UserInfoBean userInfoBean) {
		hideDialog();
		if(countryCode!=null&&cityId!=null) {
			PreferencesManager.setIdUser(userInfoBean.getId());
			AnalyticsManager.setIdUser(userInfoBean.getId());
			PreferencesManager.setEmailUser(userInfoBean.getEmail());
			AnalyticsManager.setEmailUser(userInfoBean.getEmail());
			PreferencesManager.setFirstName(userInfoBean.getFirstName());
			AnalyticsManager.setFirstName(userInfoBean.getFirstName());
			PreferencesManager.setLastName(userInfoBean.getLastName());
			PreferencesManager.setToken(userInfoBean.getToken());
			PreferencesManager.setIdSocial(userInfoBean.getSocialId());
			PreferencesManager.setCurrentCountry(countryCode);
			AnalyticsManager.setCurrentCountry(countryCode);
			PreferencesManager.setCity(cityId,cityName);
			AnalyticsManager.setNameUser(userInfoBean.getFirstName() + " "
					+ userInfoBean.getLastName());
			if (provider != null) {
				PreferencesManager.setTypeSocial(provider);
			}
			PreferencesManager.updatePushStatus(true,
					(PreferencesManager.getCurrentCountry().equalsIgnoreCase("PE")
							|| PreferencesManager.getCurrentCountry().equalsIgnoreCase("EC")
							|| PreferencesManager.getCurrentCountry().equalsIgnoreCase("CO") ||
							PreferencesManager.getCurrentCountry().equalsIgnoreCase("CL")),
					true);

			AnalyticsManager.registered(String.valueOf(userInfoBean.getEmail()),
					String.valueOf(userInfoBean.getId()), provider, "co", userInfoBean.isUserWasCreated());

			setResult(RESULT_OK);
			startHomeActivityFromDeepLink();
			finish();
		} else {
			showAlertOK(R.string.error_unexpected);
		}
	}

	@Override
	public void onSocialAuthFailed(PapayaError papayaError) {
		hideDialog();
		HashMap<String, String> errors = getErrorsInDummyFormat(papayaError);
		showAlertOK(errors.get("title"), errors.get("msg"));
		// Signing out of both providers lets the next attempt start a fresh social session.
		signOutSocial();
	}

	/**
	 * Callers that launched this screen normally get RESULT_OK; a deep-link launch has no such
	 * caller, so HomeActivity is opened explicitly.
	 */
	private void startHomeActivityFromDeepLink() {
		if (fromDeepLink) {
			Intent intent = new Intent(this, HomeActivity.class);
			startActivity(intent);
		}
	}
}
