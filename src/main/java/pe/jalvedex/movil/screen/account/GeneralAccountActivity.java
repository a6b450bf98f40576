/*
 * Fills the form from preferences, checks both names on Save and passes them to
 * UserController.updateInfo, with this activity as the listener. The typed names wait in fields
 * until onUpdateInfoCompleted writes them to preferences and analytics and closes the screen.
 * onUpdateInfoFailed shows the error and keeps the form open.
 */
package pe.jalvedex.movil.screen.account;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brisalin.R;
import com.brisalin.analytics.AnalyticsManager;
import com.brisalin.manager.PreferencesManager;
import com.brisalin.user.UserController;
import com.brisalin.user.listener.UpdateInfoListener;

import java.util.HashMap;

import pe.jalvedex.common.data.service.error.PapayaError;
import pe.jalvedex.framework.PapayaActivity;
import pe.jalvedex.movil.Configuracion;

/**
 * Profile data of the signed-in user: the e-mail is shown, the first and last names can be
 * changed. Saved names are kept in preferences, so AccountActivity shows them on return.
 */
public class GeneralAccountActivity extends PapayaActivity
        implements View.OnClickListener, UpdateInfoListener {

    TextView tviEmail;
    EditText eteFirstName;
    EditText eteLastName;
    Button butSave;

    /**
     * Set on each Save click and read in the success callback, so they hold what was sent, not any
     * later edits.
     */
    String firstName;
    String lastName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.general_account_activity);

        tviEmail = (TextView) findViewById(R.id.tviEmail);
        eteFirstName = (EditText) findViewById(R.id.eteFirstName);
        eteLastName = (EditText) findViewById(R.id.eteLastName);
        butSave = (Button) findViewById(R.id.butSave);
        butSave.setOnClickListener(this);

        actionBar.setTitle(getString(R.string.datos_generales));

        tviEmail.setText(PreferencesManager.getEmailUser());
        eteFirstName.setText(PreferencesManager.getFirstName());
        eteLastName.setText(PreferencesManager.getLastName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sent on every resume, so each return to the screen is reported again.
        AnalyticsManager.sendScreen("GeneralAccount", ((Configuracion) getApplicationContext()).getTracker());
    }

    @Override
    public void onClick(View v) {
        // Only the Save button is wired, but the guard stops any other view from starting an
        // update.
        if (v.getId() != R.id.butSave) {
            return;
        }

        firstName = eteFirstName.getText().toString().trim();
        lastName = eteLastName.getText().toString().trim();

        // Checked after trimming, so a name made only of spaces counts as empty and nothing is
        // sent.
        if (firstName.equals("") || lastName.equals("")) {
            showAlertOK(R.string.error_validate_empty);
            return;
        }

        // The user id and token come from preferences. This activity is both the context and the
        // listener for the callbacks below.
        UserController.getInstance().updateInfo(this, PreferencesManager.getIdUser(),
                PreferencesManager.getToken(), firstName, lastName,
                Configuracion.getHeaderBean(this), this);
    }

    @Override
    public void onUpdateInfoStart() {
        showProgress(getString(R.string.txt_processing), getString(R.string.guardando_datos_));
    }

    @Override
    public void onUpdateInfoCompleted() {
        hideDialog();
        // Preferences are written only here, so a failed update leaves the stored names as they
        // were.
        PreferencesManager.setFirstName(firstName);
        AnalyticsManager.setFirstName(firstName);
        PreferencesManager.setLastName(lastName);
        AnalyticsManager.setLastName(lastName);
        // The full name joins the two with one space, e.g. A and B give "A B".
        AnalyticsManager.setNameUser(firstName + " " + lastName);

        showToast(R.string.msg_datos_actualizados);
        finish();
    }

    @Override
    public void onUpdateInfoFailed(PapayaError error) {
        hideDialog();
        // The error becomes a map whose title and msg entries fill the alert.
        HashMap<String, String> errors = getErrorsInDummyFormat(error);
        showAlertOK(errors.get("title"), errors.get("msg"));
    }
}
