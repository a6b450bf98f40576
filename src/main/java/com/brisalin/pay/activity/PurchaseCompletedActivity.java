/*
 * Shows the result of a finished purchase: the customer email, a poster background, and either a
 * QR image or a list of key/value text codes. onCreate takes its data from
 * principal.currentPayBean, or, when that is null, from the Bundle written by onSaveInstanceState,
 * and then calls setData to bind the views. The contents of textCodeTicketList choose the mode: a
 * non-empty list shows text code rows, and anything else loads the QR image. Both exits, and the
 * back button, start a fresh task for either the ticket list or the home screen.
 */
package com.brisalin.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.brisalin.R;
import com.brisalin.analytics.AnalyticsManager;
import com.brisalin.app.common.Custom.PapayaTextView;
import com.brisalin.content.activity.HomeActivity;
import com.brisalin.content.activity.MyTicketsActivity;
import com.brisalin.pay.bean.TextCodeTicket;
import com.brisalin.util.glide.GlideApp;
import com.crashlytics.android.Crashlytics;
import com.jalvedex.util.PapayaUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import pe.jalvedex.common.FlavorConstants;
import pe.jalvedex.framework.PapayaActivity;
import pe.jalvedex.movil.Configuracion;

public class PurchaseCompletedActivity extends PapayaActivity implements View.OnClickListener {
    ImageView iviQrCode;
    ImageView iviBackPoster;
    /**
     * email, posterImage, qrCodeUrl and textCodeTicketList are the data this screen shows; they
     * are saved to and restored from the instance state Bundle under keys of the same names, with
     * the list stored under "cinemaData".
     */
    String email;
    String posterImage;
    String qrCodeUrl;
    PapayaTextView lblCorreo;
    PapayaTextView lblIrDetalle;
    Button btnSeguir;
    Button btnMisTickets;
    /**
     * Null or empty selects QR mode in setData; a non-empty list replaces the QR image with one
     * row per entry.
     */
    List<TextCodeTicket> textCodeTicketList;
    LinearLayout llaTextCodes;
    ImageView iviPapaya;
    PapayaTextView tviMuyBien;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.purchase_completed_activity);

        actionBar.hide();

        // Both the pay bean and its purchase bean must exist; the chained getters that follow need
        // customer info, cinema info and the showtime bean to be present.
        if (principal.currentPayBean != null && principal.currentPayBean.getPurchaseBean() != null) {
            email = principal.currentPayBean.getPurchaseBean().getReserveCustomerInfo().getEmail();
            posterImage = principal.currentPayBean.getPurchaseBean().getReserveCineInfo().getInfoShowtimeMovieBean().getPosterImage();
            qrCodeUrl = principal.currentPayBean.getPurchaseBean().getQrCodeUrl();
            textCodeTicketList = principal.currentPayBean.getPurchaseBean().getCinemaData();
        }

        // Saved state is read only when there is no current pay bean, so a live pay bean always
        // wins; if the pay bean exists but has no purchase bean, nothing is loaded and the fields
        // stay null.
        if (principal.currentPayBean == null && savedInstanceState != null) {
            email = savedInstanceState.getString("email");
            posterImage = savedInstanceState.getString("posterImage");
            qrCodeUrl = savedInstanceState.getString("qrCodeUrl");

            try {
                // The list is built in a local variable and assigned only at the end, so a
                // malformed entry (for example an object without "value", which makes getString
                // throw) leaves the field null and the screen falls back to QR mode rather than
                // showing a partial list.
                List<TextCodeTicket> textCodeTicketList = new ArrayList<>();
                String jsonStringTextCodeTicket = savedInstanceState.getString("cinemaData");
                // A missing "cinemaData" key gives an empty list, which setData also treats as QR
                // mode.
                if (jsonStringTextCodeTicket != null) {
                    JSONArray jsonArrayTextCodeTicket = new JSONArray(jsonStringTextCodeTicket);
                    for (int i = 0; i < jsonArrayTextCodeTicket.length(); i++) {
                        TextCodeTicket textCodeTicket = new TextCodeTicket();
                        textCodeTicket.setKey(jsonArrayTextCodeTicket.getJSONObject(i).getString("key"));
                        textCodeTicket.setValue(jsonArrayTextCodeTicket.getJSONObject(i).getString("value"));
                        textCodeTicketList.add(textCodeTicket);
                    }
                }
                this.textCodeTicketList = textCodeTicketList;
            }
            catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
        // setData runs on both the fresh and the restored path; with neither source available it
        // still binds the views, using null strings.
        setData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the screen to analytics on every resume, using the tracker held by the
        // application object cast to Configuracion.
        AnalyticsManager.sendScreen("PurchaseCompletedResume", ((Configuracion) this.getApplicationContext()).getTracker());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // State is written only when all three strings are non-null; otherwise none of this
        // screen's keys are saved and a later restore finds nothing.
        if (email != null && posterImage != null && qrCodeUrl != null) {
            outState.putString("email", email);
            outState.putString("posterImage", posterImage);
            outState.putString("qrCodeUrl", qrCodeUrl);

            try {
                // The list is stored as a JSON string such as [{"key":"K","value":"V"}], the same
                // shape onCreate parses back; a null or empty list writes no "cinemaData" key.
                if (textCodeTicketList != null && textCodeTicketList.size() > 0) {
                    JSONArray jsonArrayTextCodeTicket = new JSONArray();

                    for (int i = 0; i < textCodeTicketList.size(); i++) {
                        TextCodeTicket textCodeTicket = textCodeTicketList.get(i);
                        JSONObject jsonTextCodeTicket = new JSONObject();
                        jsonTextCodeTicket.put("key", textCodeTicket.getKey());
                        jsonTextCodeTicket.put("value", textCodeTicket.getValue());
                        jsonArrayTextCodeTicket.put(jsonTextCodeTicket);
                    }

                    outState.putString("cinemaData", jsonArrayTextCodeTicket.toString());
                }
            }
            catch (Exception e) {
                // A JSON failure is logged, and the strings already put stay in the Bundle.
                Crashlytics.logException(e);
            }
        }


        // super is called after the custom keys have been added to outState.
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    /**
     * Looks up the views, makes this activity their click listener and fills them; it can run more
     * than once because the text code container is cleared before rows are added.
     */
    void setData() {
        iviQrCode = (ImageView) this.findViewById(R.id.iviQrCode);
        iviBackPoster = (ImageView) this.findViewById(R.id.iviBackPoster);
        lblCorreo = (PapayaTextView) this.findViewById(R.id.lblCorreo);
        lblIrDetalle = (PapayaTextView) this.findViewById(R.id.lblIrDetalle);
        llaTextCodes = this.findViewById(R.id.llaTextCodes);
        tviMuyBien = this.findViewById(R.id.tviMuyBien);

        lblIrDetalle.setOnClickListener(this);

        iviPapaya = (ImageView) this.findViewById(R.id.iviPapaya);
        iviPapaya.setOnClickListener(this);

        btnSeguir = (Button) this.findViewById(R.id.btnSeguir);
        btnSeguir.setOnClickListener(this);

        btnMisTickets = this.findViewById(R.id.btnMisTickets);
        btnMisTickets.setOnClickListener(this);

        lblCorreo.setText(email);

        // When FlavorConstants.INSTANCE.isVillage() is true, tviMuyBien is hidden.
        if (FlavorConstants.INSTANCE.isVillage()){
            tviMuyBien.setVisibility(View.GONE);
        }

        // The default display's metrics overwrite the resources' DisplayMetrics object, and the
        // width in pixels is passed with posterImage to PapayaUtil.getURLMovie to build the poster
        // URL.
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        Display display = this.getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);
        int screenWidth = metrics.widthPixels;

        String posterUrl = PapayaUtil.getURLMovie(posterImage, screenWidth);
        // The poster is center-cropped and cross-fades in over the purchase_detail_stub drawable
        // shown while it loads.
        GlideApp
                .with(this)
                .load(posterUrl)
                .apply(new RequestOptions().centerCrop())
                .transition(new DrawableTransitionOptions().crossFade())
                .placeholder(R.drawable.purchase_detail_stub)
                .into(iviBackPoster);

        if (textCodeTicketList != null && textCodeTicketList.size() > 0) {
            iviQrCode.setVisibility(View.GONE);
            llaTextCodes.setVisibility(View.VISIBLE);
            // Clearing first keeps rows from doubling if setData runs again; a list of two entries
            // always ends with exactly two rows.
            llaTextCodes.removeAllViews();
            for (int i=0; i<textCodeTicketList.size(); i++) {
                // Each row is inflated with a null parent and then added to llaTextCodes, with the
                // entry's key in tviKey and its value in tviValue.
                View viewTextCode = getLayoutInflater().inflate(R.layout.text_code_ticket_layout, null);
                TextView tvKey = viewTextCode.findViewById(R.id.tviKey);
                TextView tvValue = viewTextCode.findViewById(R.id.tviValue);
                TextCodeTicket textCodeTicket = textCodeTicketList.get(i);
                tvKey.setText(textCodeTicket.getKey());
                tvValue.setText(textCodeTicket.getValue());
                llaTextCodes.addView(viewTextCode);
            }
        } else {
            iviQrCode.setVisibility(View.VISIBLE);
            llaTextCodes.setVisibility(View.GONE);
            // The QR URL goes through the single-argument getURLMovie; if loading fails,
            // stub_error is shown, fitted inside the view.
            String qrcodeUrl = PapayaUtil.getURLMovie(qrCodeUrl);
            GlideApp.with(this)
                    .load(qrcodeUrl)
                    .apply(new RequestOptions()
                            .error(R.drawable.stub_error)
                            .fitCenter()
                    )
                    .into(iviQrCode);
        }
    }

    @Override
    public void onClick(View v) {
        // btnMisTickets and lblIrDetalle share one case and both open the ticket list; any other
        // id falls to default and does nothing.
        switch (v.getId()) {
            case R.id.btnSeguir:
                irPantallaDefault();
                break;
            case R.id.btnMisTickets:
            case R.id.lblIrDetalle:
                irDetalle();
                break;
            default:
                break;
        }
    }

    public void irDetalle() {
        Intent intent = new Intent(this, MyTicketsActivity.class);
        // NEW_TASK with CLEAR_TASK removes the current task's activities, this one included, so
        // pressing back from the ticket list cannot return to the purchase flow.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Back does not go to earlier payment screens; it goes home the same way btnSeguir does.
     */
    @Override
    public void onBackPressed() {
        irPantallaDefault();
    }

    public void irPantallaDefault() {
        Intent intent = new Intent(this, HomeActivity.class);
        // Same flags as irDetalle, so HomeActivity becomes the root of a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
