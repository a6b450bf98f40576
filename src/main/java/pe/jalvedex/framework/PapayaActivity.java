/*
 * Base activity for the app's screens: on create it takes the application object and sets up the
 * support action bar, and on each resume it logs app activation and synchronizes the remote
 * config. After that sync it either blocks the user with a forced-update alert or hands the config
 * to the onConfigFileComplete hook. One shared dialog field holds whichever progress or alert
 * dialog is current, so the show helpers replace or reuse it and hideDialog clears it. Other
 * helpers show toasts, turn a PapayaError into a title and message map, normalize image URLs and
 * check a URI's host against the config's trusted domains.
 */
package pe.jalvedex.framework;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brisalin.R;
import com.brisalin.config.AppUpdate;
import com.brisalin.config.Config;
import com.brisalin.config.ConfigDao;
import com.brisalin.config.ConfigDaoImpl;
import com.brisalin.manager.init.InitManagerImpl;
import com.facebook.appevents.AppEventsLogger;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import pe.jalvedex.common.data.service.error.PapayaError;
import pe.jalvedex.common.util.PapayaUtil;
import pe.jalvedex.movil.Configuracion;

@SuppressLint("Registered")
public class PapayaActivity extends AppCompatActivity {
    public static final String TAG = "PAPAYA";

    protected ActionBar actionBar;
    protected Configuracion principal;
    /**
     * The single dialog slot shared by the alert and progress helpers; each new dialog overwrites
     * it, and hideDialog sets it back to null after dismissing.
     */
    protected MaterialDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the application class to be Configuracion; any other application
        // object throws ClassCastException here.
        principal = (Configuracion) getApplicationContext();
        actionBar = getSupportActionBar();
        // Activities without a support action bar skip the setup below.
        if (actionBar == null) return;
        actionBar.setDisplayHomeAsUpEnabled(false);
        // This mask replaces all display options, so DISPLAY_HOME_AS_UP here leaves the up arrow
        // enabled despite the previous line.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with deactivateApp in onPause so the event logger sees each foreground session.
        AppEventsLogger.activateApp(this);
        // Sincronizamos el archivo de configuracion
        InitManagerImpl.INSTANCE.getConfigManager().synchronizeConfigFile(this, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                // Runs after synchronization; the config is read back from the shared DAO, and a
                // null config means neither the update check nor the hook runs.
                final Config config = ConfigDaoImpl.INSTANCE.getConfigFile();
                if (config == null) return null;
                AppUpdate appUpdate = config.getApp_update_data().getForced();
                // validamos si es que la version de la aplicacion no ha sido actualizada deberemos hacerlo forzosamente
                if (!PapayaUtil.isAppUpdated(getApplicationContext(), Integer.parseInt(appUpdate.getVersion()))) {
                    showForceUpdate(appUpdate.getMsg());
                } else {
                    onConfigFileComplete(config);
                }
                return null;
            }
        });

    }

    /**
     * The alert cannot be cancelled, so the only way out is OK, which opens the store listing;
     * this dialog is not kept in the dialog field.
     */
    public void showForceUpdate(String msg){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage( msg );
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openPlayStore();
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }

    public void openPlayStore() {
        try {
            // The market scheme needs an installed store app; if no activity handles it,
            // startActivity throws and the web listing URL is tried instead.
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception e) {
            Uri uri=Uri.parse("http://play.google.com/store/apps/details?id="+getPackageName());
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }

    @Override
    protected void onPause() {
        // Logged before super.onPause, mirroring activateApp in onResume.
        AppEventsLogger.deactivateApp(this);
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button navigates to the parent activity declared in the manifest rather than just
        // finishing.
        if(item.getItemId() == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void mostrarError(String me) {
        // Uses the application context so the toast does not hold this activity; unlike
        // mostrarErrorUIThread it runs on the caller's thread.
        Toast.makeText(getApplicationContext(), me, Toast.LENGTH_LONG).show();
    }

    public void mostrarErrorUIThread(final String me){
        // Posts the toast to the UI thread so background callbacks can report errors.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), me, Toast.LENGTH_LONG).show();
            }
        });
    }

    public void showToastAndFinish(String message){
        Toast.makeText(getApplicationContext(),message, Toast.LENGTH_LONG).show();
        // The shared dialog is dismissed before finishing so it does not outlive the activity.
        if(dialog != null) dialog.dismiss();
        this.finish();
    }

    public void showToast(String message) {
        Toast.makeText(this, message,Toast.LENGTH_SHORT).show();
    }

    public void showToast(int idMessage) {
        Toast.makeText(this,getString(idMessage),Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    public void showAlertAndFinish(String me) {
        // Any current dialog is closed first because the field is about to be overwritten.
        if(dialog != null) dialog.dismiss();
        final Activity activity = this;
        dialog = new MaterialDialog.Builder(this)
                .title(getString(R.string.app_name))
                .content(me)
                .positiveText(R.string.ok)
                .cancelable(false)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // Uses the captured activity because the callback's own parameter shadows
                        // the dialog field and this refers to the callback.
                        activity.finish();
                    }
                })
                .show();
    }

    /**
     * Borra recursivamente un archivo o directorio
     */
    protected void DeleteRecursive(File fileOrDirectory) {
        // Children are deleted before their parent, since delete only removes an empty directory.
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                DeleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }



    public void mostrarDialogOk(String titulo) {
        // No dialog is built once the activity is finishing.
        if(!isFinishing()) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("Papaya");
            alertDialog.setIcon(R.drawable.newlogohead2);
            alertDialog.setMessage(titulo);
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        // Empty listener: the neutral button only closes the dialog.
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            alertDialog.show();
        }
    }

    protected void showAlertOK( int msgID ) {
        showAlertOK( getString(msgID) );
    }

    protected void showAlertOK( String msg ) {
        if(!isFinishing()) {
            // Replaces the shared dialog without dismissing a previous one; this alert stays
            // cancellable, unlike the two-argument version.
            dialog = new MaterialDialog.Builder(this)
                    .title(R.string.app_name)
                    .content(msg)
                    .positiveText(R.string.ok)
                    .show();
        }
    }

    protected void showAlertOK( String title, String msg ) {
        if(!isFinishing()) {
            dialog = new MaterialDialog.Builder(this)
                    .title(title)
                    .content(msg)
                    .positiveText(R.string.ok)
                    .cancelable(false)
                    .show();
        }
    }

    /**
     * Callable from any thread: the finishing check runs on the caller's thread and the dialog
     * work on the UI thread.
     */
    public void showProgress(final String title, final String msg) {
        if(!isFinishing()) {
            final Context context = this;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A progress dialog already in the field is reused with new text instead
                        // of stacking a second one; its title is left unchanged.
                        if( dialog != null && dialog.isIndeterminateProgress() ) {
                            dialog.setContent(msg);
                            dialog.show();
                        } else {
                            dialog = new MaterialDialog.Builder(context)
                                    .title(title)
                                    .content(msg)
                                    .progress(true, 0)
                                    .cancelable(false)
                                    .show();
                        }
                    } catch (Exception e) {
                        // Failures while showing are only printed, so the caller is never
                        // interrupted.
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Same logic as showProgress but run directly, so the caller must already be on the UI thread.
     */
    public void showProgressUI( String title, String msg) {
        if( !isFinishing() ) {
            try {
                if( dialog != null && dialog.isIndeterminateProgress() ) {
                    dialog.setContent(msg);
                    dialog.show();
                } else {
                    dialog = new MaterialDialog.Builder(this)
                            .title(title)
                            .content(msg)
                            .progress(true, 0)
                            .cancelable(false)
                            .show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resource-id variant of showProgress; in the reuse branch only the message id is resolved, so
     * the title stays as before.
     */
    public void showProgress(final int idTitle, final int idMsg) {
        try {
            if(!isFinishing()) {
                final Context context = this;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An existing progress dialog is reused with new text and shown again;
                        // any other dialog is replaced.
                        if (dialog != null && dialog.isIndeterminateProgress()) {
                            dialog.setContent(getString(idMsg));
                            dialog.show();
                        } else {
                            dialog = new MaterialDialog.Builder(context)
                                    .title(idTitle)
                                    .content(idMsg)
                                    .progress(true, 0)
                                    .cancelable(false)
                                    .show();
                        }
                    }
                });
            }
        } catch (Exception e) {

        }
    }

    public void hideDialog() {
        // The field is cleared only after a successful dismiss; a dialog that is not showing stays
        // in the field and can be reused by the progress helpers.
        if( dialog != null && dialog.isShowing() ) {
            try {
                dialog.dismiss();
                dialog = null;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns a map with keys title and msg; the title falls back to the app name. Example:
     * message "Bad data" with field errors A and B yields "Bad data", the field-errors heading, "*
     * A", "* B" on separate lines; with nothing at all, msg is the unexpected-error text.
     */
    protected HashMap<String,String> getErrorsInDummyFormat(PapayaError error) {
        HashMap<String,String> msgs = new HashMap<String, String>();
        StringBuilder msg = new StringBuilder();
        String title = getString(R.string.app_name);
        if (error.getName() != null && !error.getName().equals("")) {
            title = error.getName();
        }
        String newLine = "";
        if (error.getMessage() != null && !error.getMessage().equals("")  ) {
            msg.append(error.getMessage());
            newLine = "\n";
        }
        if (error.getOtherMessages() != null && error.getOtherMessages().size() > 0) {
            // newLine is set only when a main message exists, so the heading either sits under
            // that message or starts the text.
            msg.append(newLine);
            msg.append(getString(R.string.txt_errorsByFields));
            msg.append("\n");
            for (int j=0; j<error.getOtherMessages().size(); j++) {
                PapayaError msgTmp = error.getOtherMessages().get(j);
                if (j > 0) msg.append("\n");
                msg.append("* ");
                msg.append(msgTmp.getMessage());
            }
        }

        if( error.getErrorFields()  != null && error.getErrorFields() .size() > 0) {
            msg.append(newLine);
            msg.append(getString(R.string.txt_errorsByFields));
            msg.append("\n");
            for (int j=0; j < error.getErrorFields().size(); j++) {
                PapayaError msgTmp = error.getErrorFields().get(j);
                if (j > 0) msg.append("\n");
                msg.append("* ");
                msg.append(msgTmp.getMessage());
            }
        }
        msgs.put("title",title);
        // Whitespace-only text also counts as empty, and the fallback is appended after it.
        if(msg.toString().trim().length() <= 0) {
            msg.append(getString(R.string.error_unexpected));
        }
        msgs.put("msg",msg.toString());
        return msgs;
    }

    /**
     * Protocol-relative URLs starting with // get https: prepended; other strings come back
     * unchanged, and null or empty gives an empty string.
     */
    protected String getURLMovie(String image) {
        if(image == null || image.equals("")) return "";
        if(image.substring(0,2).equals("//")) {

            image = "https:" + image;
        }
        return image;
    }

    protected String getURLMovie(String image, int width, int height) {
        if(image == null || image.equals("")) return "";
        if(image.substring(0,2).equals("//")) {
            image = "https:" + image;
        }
        return image.concat("?w="+width+"&h="+height);
    }

    protected boolean validateHost(Uri uri) {
        ConfigDao configDao = ConfigDaoImpl.INSTANCE;
        // Without a loaded config no host is trusted and the method returns false.
        if(  configDao == null || configDao.getConfigFile() == null ) return false;
        Config config = configDao.getConfigFile();
        List<String> hosts = config.getTrustedDomains();
        // A URI without a host, or a config without a trusted-domain list, is rejected; otherwise
        // the first matching domain accepts.
        if (hosts != null && uri.getHost() != null) {
            for (String host : hosts) {
                if (matchesDomain(uri.getHost(), host)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A host matches a domain if it is the same name or any subdomain of it. A leading dot in the
     * domain is ignored. Example: with domain ".jalvedex.pe", both "jalvedex.pe" and "img.jalvedex.pe"
     * match, while "evilpapaya.pe" does not, because the suffix must include the dot.
     */
    private static boolean matchesDomain(String uriHost, String domain) {
        if (domain == null) return false;
        String base = domain.startsWith(".") ? domain.substring(1) : domain;
        // An empty base would make the suffix just ".", matching any host ending in a dot, so it
        // matches nothing.
        if (base.isEmpty()) return false;
        // Comparison is case-sensitive, so host and domain must share letter case.
        return uriHost.equals(base) || uriHost.endsWith("." + base);
    }

    /**
     * Subclass hook called from onResume only after a config loaded and the installed version
     * passed the forced-update check; empty here.
     */
    protected void onConfigFileComplete(Config config) {

    }

}
