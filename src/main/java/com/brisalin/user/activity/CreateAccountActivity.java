/*
 * Validates the registration form, makes sure a country and city are stored, then asks the shared
 * UserController to create the account and handles its start, completion and failure callbacks.
 * Control runs from onClick to readUbigeo and createAccount, or detours through ChooseGeoActivity
 * and resumes in onActivityResult, which reads the location again before creating. The fields
 * countryCode, cityId and cityName are set by readUbigeo and read later by the success callback,
 * so readUbigeo must run before createAccount.
 */
package com.brisalin.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.brisalin.R;
import com.brisalin.analytics.AnalyticsManager;
import com.brisalin.manager.PreferencesManager;
import com.brisalin.user.UserController;
import com.brisalin.user.bean.UserInfoBean;

import java.util.HashMap;

import org.json.JSONException;

import pe.jalvedex.common.data.service.error.PapayaError;
import pe.jalvedex.common.util.PapayaUtil;
import pe.jalvedex.framework.PapayaActivity;
import pe.jalvedex.movil.Configuracion;

/**
 * Registration by e-mail, opened from LoginActivity for a result. On success the new account is
 * stored as the signed-in user, the same way LoginActivity stores a login, and RESULT_OK is
 * returned. Without a chosen country and city the user picks them first in ChooseGeoActivity.
 */
public class CreateAccountActivity extends PapayaActivity implements View.OnClickListener,
		UserController.CreateAccountListener {

	/**
	 * Lets onActivityResult tell the location picker's result apart; only RESULT_OK for this code
	 * continues the creation.
	 */
	private static final int REQUEST_UBIGEO = 1;

	EditText eteFirstName, eteLastName, eteEmail, etePassword, eteConfirmPassword;
	Button butCreateAccount;

	/**
	 * Set only by readUbigeo; onCreateAccountCompleted stores these after the request returns, so
	 * they must still hold the values in place when the request was sent.
	 */
	String countryCode, cityId, cityName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_account_activity);

		eteFirstName = (EditText) findViewById(R.id.eteFirstName);
		eteLastName = (EditText) findViewById(R.id.eteLastName);
		eteEmail = (EditText) findViewById(R.id.eteEmail);
		etePassword = (EditText) findViewById(R.id.etePassword);
		eteConfirmPassword = (EditText) findViewById(R.id.eteConfirmPassword);
		butCreateAccount = (Button) findViewById(R.id.butCreateAccount);
		butCreateAccount.setOnClickListener(this);

		setTitle(getString(R.string.txt_create_account_title));
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsManager.sendScreen("CreateAccount",
				((Configuracion) getApplicationContext()).getTracker());
	}

	/**
	 * Up goes back to the LoginActivity that is waiting for this result.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View view) {
		// onCreate registers this listener only on the create button, so other views are ignored.
		if (view.getId() != R.id.butCreateAccount) {
			return;
		}

		String firstName = eteFirstName.getText().toString().trim();
		String lastName = eteLastName.getText().toString().trim();
		String email = eteEmail.getText().toString().trim();
		String password = etePassword.getText().toString().trim();
		String confirmPassword = eteConfirmPassword.getText().toString().trim();

		// Checks run in order and only the first failure is shown, e.g. an empty last name is
		// reported even if the e-mail is also invalid. Values are trimmed, so a field of spaces
		// counts as empty and passwords that differ only in outer spaces match.
		if (firstName.equals("") || lastName.equals("") || email.equals("")
				|| password.equals("") || confirmPassword.equals("")) {
			showAlertOK(R.string.error_validate_empty);
		} else if (!PapayaUtil.isValidEmail(email)) {
			showAlertOK(R.string.error_validate_email_incorrect);
		} else if (!password.equals(confirmPassword)) {
			showAlertOK(R.string.error_validate_password_match);
		} else if (!PapayaUtil.chkStatus(this)) {
			// Reached only after the form is valid, so this is the last check before the location
			// and the request.
			mostrarError(getString(R.string.msjSinRed));
		} else {
			// The stored location is read again on every click, so a location chosen earlier skips
			// the picker.
			readUbigeo();
			if (countryCode != null && cityId != null) {
				createAccount();
			} else {
				// With no stored country or city the picker opens and the request continues in
				// onActivityResult.
				startActivityForResult(new Intent(this, ChooseGeoActivity.class), REQUEST_UBIGEO);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker does nothing, leaving the form filled in so the button can be pressed
		// again.
		if (requestCode == REQUEST_UBIGEO && resultCode == RESULT_OK) {
			readUbigeo();
			if (countryCode != null && cityId != null) {
				createAccount();
			} else {
				// The picker returned OK but no country or city was stored, so no request is sent.
				showAlertOK(R.string.error_choose_geo);
			}
		}
	}

	/**
	 * Takes the country and city the user chose, as LoginActivity does.
	 */
	private void readUbigeo() {
		countryCode = PreferencesManager.getCurrentCountry();
		cityId = PreferencesManager.getData("city_id");
		cityName = PreferencesManager.getData("city_name");
	}

	private void createAccount() {
		try {
			// Reads the fields again with the same trimming as onClick; only the country code is
			// sent, while the city is kept for storing on success. This activity is passed as the
			// listener for the callbacks below.
			UserController.getInstance().createAccount(this,
					Configuracion.getHeaderBean(this),
					eteEmail.getText().toString().trim(),
					etePassword.getText().toString().trim(),
					eteFirstName.getText().toString().trim(),
					eteLastName.getText().toString().trim(),
					countryCode,
					Configuracion.getAppDetail(this),
					this);
		} catch (JSONException e) {
			// A JSONException from building the request ends the attempt with a generic alert.
			showAlertOK(R.string.error_unexpected);
		}
	}

	@Override
	public void onCreateAccountStart() {
		showProgress(getString(R.string.txt_processing),
				getString(R.string.creando_cuenta_));
	}

	@Override
	public void onCreateAccountCompleted(UserInfoBean userInfoBean) {
		// Closes the dialog opened by onCreateAccountStart before the session is stored.
		hideDialog();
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
		PreferencesManager.setCity(cityId, cityName);
		// The second argument is true only for the four codes listed, compared ignoring case, e.g.
		// "pe" gives true and "AR" false. countryCode is not null here because createAccount only
		// runs after the null checks.
		PreferencesManager.updatePushStatus(true,
				(countryCode.equalsIgnoreCase("PE")
						|| countryCode.equalsIgnoreCase("EC")
						|| countryCode.equalsIgnoreCase("CO")
						|| countryCode.equalsIgnoreCase("CL")),
				true);

		AnalyticsManager.registered(String.valueOf(userInfoBean.getEmail()),
				String.valueOf(userInfoBean.getId()), "Traditional", "co", true);

		// The caller gets RESULT_OK only after every session value above is stored.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onCreateAccountFailed(PapayaError papayaError) {
		hideDialog();
		// The error is turned into a map whose "title" and "msg" entries fill the alert.
		HashMap<String, String> errors = getErrorsInDummyFormat(papayaError);
		showAlertOK(errors.get("title"), errors.get("msg"));
	}
}
