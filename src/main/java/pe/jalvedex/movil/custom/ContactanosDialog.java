/*
 * Contact dialog without a title that shows one country's block of phone labels and passes the
 * tapped number to a listener. The constructor stores the listener before building the view, so it
 * is already set when any click arrives. initView caps the dialog height on short screens, sends
 * every phone label to this dialog's onClick and reveals the block that matches countryId. onClick
 * turns the clicked label's id into a phone string and hands it to ContactanosCompleted. The close
 * button only dismisses the dialog.
 */
package pe.jalvedex.movil.custom;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.brisalin.R;
import com.crashlytics.android.Crashlytics;
import com.jalvedex.util.PapayaUtil;

public class ContactanosDialog extends Dialog implements android.view.View.OnClickListener {

    /**
     * Called on each phone-label click; it must be non-null by then or onClick throws.
     */
    public ContactanosListener contactanosListener;
    private String countryId;

    public ContactanosDialog(Context context, ContactanosListener listener) {
        super(context);
        contactanosListener = listener;
        initView();
    }

    void initView() {
        // The feature must be requested before setContentView or the window rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_contactanos);
        DisplayMetrics metrics = PapayaUtil.getDisplayMetrics(getContext());
        LinearLayout llaPrincipal = findViewById(R.id.rlaPrincipal);
        // 450dp in pixels at the screen's density, e.g. 1350 px at density 3.0. Only screens
        // shorter than this get the root height pinned to heightPixels, so the dialog never grows
        // past the display.
        int maxHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 450f, metrics);
        if (metrics.heightPixels < maxHeight) {
            // The cast needs the root's layout params to be FrameLayout.LayoutParams, otherwise it
            // throws ClassCastException.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) llaPrincipal.getLayoutParams();
            layoutParams.height = metrics.heightPixels;
            llaPrincipal.setLayoutParams(layoutParams);
        }
        findViewById(R.id.lblPeru1).setOnClickListener(this);
        findViewById(R.id.lblPeru2).setOnClickListener(this);
        findViewById(R.id.lblBolivia1).setOnClickListener(this);
        findViewById(R.id.lblBolivia2).setOnClickListener(this);

        findViewById(R.id.lblArgentina1).setOnClickListener(this);
        findViewById(R.id.lblArgentina2).setOnClickListener(this);

        findViewById(R.id.lblColombia1).setOnClickListener(this);
        findViewById(R.id.lblColombia2).setOnClickListener(this);
        findViewById(R.id.lblColombia3).setOnClickListener(this);

        findViewById(R.id.lblChile1).setOnClickListener(this);

        // This value picks the single country block made visible below; with "co" only llaColombia
        // is shown by this method.
        countryId = "co".toLowerCase();

        switch (countryId){
            case "pe":
                findViewById(R.id.llaPeru).setVisibility(View.VISIBLE);
                break;
            case "bo":
                findViewById(R.id.llaBolivia).setVisibility(View.VISIBLE);
                break;
            case "ar":
                findViewById(R.id.llaArgentina).setVisibility(View.VISIBLE);
                break;
            case "co":
                findViewById(R.id.llaColombia).setVisibility(View.VISIBLE);
                break;
            case "cl":
                findViewById(R.id.llaChile).setVisibility(View.VISIBLE);
                break;
            // An unknown code shows no country block at all and logs a non-fatal exception to
            // Crashlytics instead of crashing.
            default:
                Crashlytics.logException(new Exception("Country not found"));
                break;
        }

        Button contactenosButton = findViewById(R.id.btnCerrar);
        contactenosButton.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                ContactanosDialog.this.dismiss();
            }
        });

    }

    public void onClick(View v) {
        // Starts empty, so a clicked id that matches no case is still forwarded, as an empty
        // string.
        String telephone = "";
        switch (v.getId()) {
            case R.id.lblPeru1:
                telephone = "0800-5-0101";
                break;
            case R.id.lblPeru2:
                telephone = "(01)555-0102";
                break;
            case R.id.lblBolivia1:
                telephone = "800-555010";
                break;
            case R.id.lblArgentina1:
                telephone = "(011) 5555-0103";
                break;
            case R.id.lblArgentina2:
                telephone = "0800-555-0104";
                break;
            case R.id.lblColombia1:
                telephone = "01-800-555-0105";
                break;
            case R.id.lblColombia2:
                telephone = "555-0106";
                break;
            case R.id.lblColombia3:
                telephone = "031-555-0106";
                break;
            case R.id.lblChile1:
                telephone = "56-2-5555-0107";
                break;
        }
        contactanosListener.ContactanosCompleted(telephone);
    }

    /**
     * Implemented by the host that opens the dialog; ContactanosCompleted receives the chosen
     * phone string.
     */
    public interface ContactanosListener {

        void ContactanosCompleted(String data);

        void ContactanosCerrar();
    }

}
