/*
 * Shows the stored state of the three push switches, then listens to all of them with one handler.
 * Any toggle sends the current state of every switch, not only the one that changed, in the fixed
 * order personal, critical, marketing.
 */
package pe.jalvedex.movil.screen.account;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.widget.CompoundButton;

import com.brisalin.R;
import com.brisalin.analytics.AnalyticsManager;
import com.brisalin.manager.PreferencesManager;

import pe.jalvedex.framework.PapayaActivity;
import pe.jalvedex.movil.Configuracion;
import pe.jalvedex.movil.screen.AccountActivity;

/**
 * Push notification settings: one switch per kind (personal, critical, marketing). Each change
 * stores the three flags and sends them to the server through PreferencesManager.
 */
public class NotificacionesActivity extends PapayaActivity
        implements CompoundButton.OnCheckedChangeListener {

    SwitchCompat swiPersonal;
    SwitchCompat swiCritico;
    SwitchCompat swiMarketing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notificaciones_activity);

        swiPersonal = (SwitchCompat) findViewById(R.id.swiPersonal);
        swiCritico = (SwitchCompat) findViewById(R.id.swiCritico);
        swiMarketing = (SwitchCompat) findViewById(R.id.swiMarketing);

        actionBar.setTitle(getString(R.string.notificaciones));

        // The stored flags are shown before the listeners are set, so showing them sends nothing.
        swiPersonal.setChecked(PreferencesManager.getPushStatus(AccountActivity.TAG_PUSH_PERSONAL));
        swiCritico.setChecked(PreferencesManager.getPushStatus(AccountActivity.TAG_PUSH_CRITICO));
        swiMarketing.setChecked(PreferencesManager.getPushStatus(AccountActivity.TAG_PUSH_MARKETING));

        swiPersonal.setOnCheckedChangeListener(this);
        swiCritico.setOnCheckedChangeListener(this);
        swiMarketing.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sent on every resume, so each return to the screen is reported again.
        AnalyticsManager.sendScreen("Notifications", ((Configuracion) getApplicationContext()).getTracker());
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // States are read from all three switches at the time of the call; e.g. turning marketing
        // off while the others are on sends (true, true, false).
        PreferencesManager.updatePushStatus(swiPersonal.isChecked(), swiCritico.isChecked(),
                swiMarketing.isChecked());
    }
}
