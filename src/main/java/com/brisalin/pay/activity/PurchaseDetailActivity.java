/*
 * Shows the details of a single ticket: its text fields, a poster, and either a QR image or text
 * codes. The ticket comes from principal.currentTicket, or, when that is null, is rebuilt from the
 * Bundle written by onSaveInstanceState and stored back into principal.currentTicket. If
 * principal.chkStatus() is true and any detail field is missing, PayV1Controller.getTicket is
 * called with this activity as listener, and onGetTicketComplete passes the response to the ticket
 * before initData redraws; otherwise initData draws straight away. onSaveInstanceState writes from
 * principal.currentTicket, not from the local field, so the two must refer to the same ticket for
 * state to round-trip.
 */
package com.brisalin.pay.activity;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.brisalin.R;
import com.brisalin.analytics.AnalyticsManager;
import com.brisalin.content.dao.TicketDao;
import com.brisalin.pay.bean.PurchaseBean;
import com.brisalin.pay.bean.TextCodeTicket;
import com.brisalin.pay.bean.Ticket;
import com.brisalin.pay.controller.PayV1Controller;
import com.brisalin.util.glide.GlideApp;
import com.crashlytics.android.Crashlytics;
import com.jalvedex.util.PapayaUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import pe.jalvedex.common.data.service.error.PapayaError;
import pe.jalvedex.framework.PapayaActivity;
import pe.jalvedex.movil.Configuracion;

public class PurchaseDetailActivity extends PapayaActivity implements PayV1Controller.GetTicketListener {

    TextView tviMovieName;
    TextView tviExhibitLanguage;
    TextView tviMovieRating;
    TextView tviLocal;
    TextView tviFecha;
    TextView tviAsientos;
    TextView tviSala;
    TextView tviDetail;
    TextView tviQrCode;
    ImageView iviBackPoster;
    ImageView iviQrCode;
    TextView tviLegal;
    LinearLayout llaTextCodes;
    LinearLayout llaQRCode;

    /**
     * Shared with principal.currentTicket: onCreate reads it from there, and the restore path
     * writes the rebuilt ticket back.
     */
    Ticket ticketBean;
    TicketDao ticketDao;

    /**
     * Legal text taken from the LEGAL intent extra; when it is null, tviLegal keeps the text from
     * its layout.
     */
    String legal;

    /**
     * Intent extra key under which callers pass the legal text shown in tviLegal.
     */
    public static final String LEGAL = "legal";




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.purchase_detail_activity);

        tviMovieName = (TextView) findViewById(R.id.tviMovieName);
        tviExhibitLanguage = (TextView) findViewById(R.id.tviExhibitLanguage);
        tviMovieRating = (TextView) findViewById(R.id.tviMovieRating);
        tviLocal = (TextView) findViewById(R.id.tviLocal);
        tviFecha = (TextView) findViewById(R.id.tviFecha);
        tviAsientos = (TextView) findViewById(R.id.tviAsientos);
        tviSala = (TextView) findViewById(R.id.tviSala);
        tviDetail = (TextView) findViewById(R.id.tviDetail);
        tviQrCode = (TextView) findViewById(R.id.tviQrCode);
        iviBackPoster = (ImageView) findViewById(R.id.iviBackPoster);
        iviQrCode = (ImageView) findViewById(R.id.iviQrCode);
        tviLegal = (TextView) findViewById(R.id.tviLegal);
        llaTextCodes = findViewById(R.id.llaTextCodes);
        llaQRCode = findViewById(R.id.llaQRCode);

        // Must be read before the restore check below, which runs only when there is no shared
        // ticket.
        ticketBean = principal.currentTicket;
        ticketDao = new TicketDao();

        if (getIntent().getExtras() != null && getIntent().getExtras().getString(LEGAL) != null) {
            legal = getIntent().getExtras().getString(LEGAL);
        }

        // Each field comes back under its own key; note that qrCode is stored under "digit".
        if (ticketBean == null && savedInstanceState != null) {
            ticketBean = new Ticket();

            ticketBean.id = savedInstanceState.getString("id");
            ticketBean.dbId = savedInstanceState.getString("dbId");
            ticketBean.qr = savedInstanceState.getString("qr");
            ticketBean.secretToken = savedInstanceState.getString("secretToken");
            ticketBean.qrCode = savedInstanceState.getString("digit");
            ticketBean.pelicula = savedInstanceState.getString("pelicula");
            ticketBean.cine = savedInstanceState.getString("cine");
            ticketBean.fecha = savedInstanceState.getString("fecha");
            ticketBean.hora = savedInstanceState.getString("hora");
            ticketBean.asientos = savedInstanceState.getString("asientos");
            ticketBean.estado = savedInstanceState.getString("estado");
            ticketBean.exhibitLanguage = savedInstanceState.getString("exhibitLanguage");
            ticketBean.movieRating = savedInstanceState.getString("movieRating");
            ticketBean.moviePoster = savedInstanceState.getString("moviePoster");
            ticketBean.sala = savedInstanceState.getString("sala");

            try {
                // Seats are rebuilt from a JSON string array; a missing key gives an empty list,
                // so entrada is non-null and does not by itself trigger the fetch below.
                List<String> entradas = new ArrayList<>();
                String jsonStringEntradas = savedInstanceState.getString("entradas");
                if (jsonStringEntradas != null) {
                    JSONArray jsonArrayEntradas = new JSONArray(jsonStringEntradas);
                    for (int i = 0; i < jsonArrayEntradas.length(); i++) {
                        entradas.add(jsonArrayEntradas.getString(i));
                    }
                }
                ticketBean.entrada = entradas;
            }
            catch(Exception e) {
                // On a JSON error the assignment is skipped, and entrada keeps whatever the new
                // Ticket holds.
                Crashlytics.logException(e);
            }

            try {
                // Same build-then-assign pattern as the seats: a malformed entry, such as one
                // missing "value", throws before setCinemaData, so the setter is skipped.
                List<TextCodeTicket> textCodeTicketList = new ArrayList<>();
                String jsonStringTextCodeTicket = savedInstanceState.getString("cinemaData");
                if (jsonStringTextCodeTicket != null) {
                    JSONArray jsonArrayTextCodeTicket = new JSONArray(jsonStringTextCodeTicket);
                    for (int i = 0; i < jsonArrayTextCodeTicket.length(); i++) {
                        TextCodeTicket textCodeTicket = new TextCodeTicket();
                        textCodeTicket.setKey(jsonArrayTextCodeTicket.getJSONObject(i).getString("key"));
                        textCodeTicket.setValue(jsonArrayTextCodeTicket.getJSONObject(i).getString("value"));
                        textCodeTicketList.add(textCodeTicket);
                    }
                }
                ticketBean.setCinemaData(textCodeTicketList);
            }
            catch(Exception e) {
                Crashlytics.logException(e);
            }

            // Writing the ticket back keeps principal.currentTicket in step, since
            // onSaveInstanceState saves from it.
            principal.currentTicket = ticketBean;

            // This draws once; the status check below may draw again or start a fetch, which is
            // harmless because initData resets visibility and clears the text code rows.
            initData();
        }

        if (legal != null) {
            tviLegal.setText(legal);
        }

        // With no shared ticket and no saved state there is nothing to show, so the activity
        // closes before any ticket field is read.
        if (ticketBean == null) {
            finish();
            return;
        }

        // A fetch is attempted only when principal.chkStatus() is true and at least one of these
        // fields is null; empty strings count as present.
        if (principal.chkStatus()
                && (ticketBean.entrada == null
                || ticketBean.qrCode == null
                || ticketBean.moviePoster == null
                || ticketBean.exhibitLanguage == null
                || ticketBean.movieRating == null)) {

            // The request needs id and secretToken; dbId is passed even when it is null.
            if (ticketBean.id != null && ticketBean.secretToken != null) {
                try{
                    // This activity is the listener, so the result arrives in startGetTicket,
                    // onGetTicketComplete or onGetTicketError.
                    PayV1Controller.getInstance().getTicket(this, principal.getHeaderBean(), String.valueOf(ticketBean.id), ticketBean.secretToken, ticketBean.dbId, this);
                }
                catch(Exception e) {
                    // If the call throws right away, the ticket is drawn with the data already
                    // held.
                    Crashlytics.logException(e);
                    initData();
                }
            }
            else {
                // La peticion al API de getTicket no se ejecuta si no tiene los parametros necesarios
                initData();
            }
        }
        else
            initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sends the "TicketDetail" screen to analytics on each resume, using the application's
        // tracker.
        AnalyticsManager.sendScreen("TicketDetail", ((Configuracion) this.getApplicationContext()).getTracker());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        try {
            // Both the local ticket and principal.currentTicket must be non-null; the values come
            // from principal.currentTicket, under the same keys onCreate reads.
            if (ticketBean != null && principal.currentTicket != null) {
                outState.putString("id", principal.currentTicket.id);
                outState.putString("dbId", principal.currentTicket.dbId);
                outState.putString("qr", principal.currentTicket.qr);
                outState.putString("secretToken", principal.currentTicket.secretToken);
                outState.putString("digit", principal.currentTicket.qrCode);
                outState.putString("pelicula", principal.currentTicket.pelicula);
                outState.putString("cine", principal.currentTicket.cine);
                outState.putString("fecha", principal.currentTicket.fecha);
                outState.putString("hora", principal.currentTicket.hora);
                outState.putString("asientos", principal.currentTicket.asientos);
                outState.putString("estado", principal.currentTicket.estado);
                outState.putString("exhibitLanguage", principal.currentTicket.exhibitLanguage);
                outState.putString("movieRating", principal.currentTicket.movieRating);
                outState.putString("moviePoster", principal.currentTicket.moviePoster);
                outState.putString("sala", principal.currentTicket.sala);

                JSONArray jsonArrayEntradas = new JSONArray();
                // A null entrada (seats not loaded) saves an empty list, so "cinemaData" is still
                // saved below.
                for (int i = 0; principal.currentTicket.entrada != null && i < principal.currentTicket.entrada.size(); i++) {
                    jsonArrayEntradas.put(principal.currentTicket.entrada.get(i));
                }
                outState.putString("entradas", jsonArrayEntradas.toString());

                // Text codes are stored as a JSON array of key/value objects, so two entries
                // become [{"key":"K1","value":"V1"},{"key":"K2","value":"V2"}]; an empty list
                // writes no key, and onCreate then rebuilds an empty list.
                if (principal.currentTicket.getCinemaData() != null && principal.currentTicket.getCinemaData().size() > 0) {
                    JSONArray jsonArrayTextCodeTicket = new JSONArray();
                    for (int i = 0; i < principal.currentTicket.getCinemaData().size(); i++) {
                        TextCodeTicket textCodeTicket = principal.currentTicket.getCinemaData().get(i);
                        JSONObject jsonTextCodeTicket = new JSONObject();
                        jsonTextCodeTicket.put("key", textCodeTicket.getKey());
                        jsonTextCodeTicket.put("value", textCodeTicket.getValue());
                        jsonArrayTextCodeTicket.put(jsonTextCodeTicket);
                    }
                    outState.putString("cinemaData", jsonArrayTextCodeTicket.toString());
                }
            }
        }
        catch (Exception e) {
            // Any failure is logged, and the keys already put stay in the Bundle before super
            // runs.
            Crashlytics.logException(e);
        }

        super.onSaveInstanceState(outState);
    }


    /**
     * Draws every view from ticketBean and needs it non-null, which onCreate ensures by finishing
     * first. It runs from onCreate and from the controller callbacks, and it may run several times
     * for one screen.
     */
    private void initData() {

        hideDialog();
        setTitle(getString(R.string.txt_detail_ticket));

        tviMovieName.setText(ticketBean.pelicula);

        String movieRating = ticketBean.movieRating;
        String exhibitLanguage = ticketBean.exhibitLanguage;

        // The rating and language views are hidden when their value is null or empty, so the
        // layout closes the gap.
        if (movieRating != null && !movieRating.isEmpty()) {
            tviMovieRating.setVisibility(View.VISIBLE);
            tviMovieRating.setText(ticketBean.movieRating);
        }
        else {
            tviMovieRating.setVisibility(View.GONE);
        }

        if (exhibitLanguage != null && !exhibitLanguage.isEmpty()) {
            tviExhibitLanguage.setVisibility(View.VISIBLE);
            tviExhibitLanguage.setText(ticketBean.exhibitLanguage);
        }
        else {
            tviExhibitLanguage.setVisibility(View.GONE);
        }


        // Seats are joined with commas and ended with a period, with no spaces: ["A1","A2"] gives
        // "A1,A2.". A null list leaves tviDetail untouched, and an empty list sets it to an empty
        // string.
        if (ticketBean.entrada != null) {

            StringBuilder entrada = new StringBuilder();
            int entradaSize = ticketBean.entrada.size();
            int contador = 0;
            for (String item : ticketBean.entrada) {
                entrada.append(item);
                contador++;
                if (contador == entradaSize)
                    entrada.append(".");
                else
                    entrada.append(",");
            }
            tviDetail.setText(entrada);

        }

        tviLocal.setText(ticketBean.cine);

        String fecha = ticketBean.fecha;
        // A null hora becomes an empty string before it is passed to
        // PapayaUtil.simpleDateTimeFormat, with "hh:mm a" as both patterns.
        String hora = ticketBean.hora != null ? ticketBean.hora : "";
        hora = PapayaUtil.simpleDateTimeFormat(hora, "hh:mm a", "hh:mm a");

        try{

            // fecha is parsed as yyyy-MM-dd and rebuilt as day, full month name and year separated
            // by spaces, followed by the hora text; the month formatter has no explicit Locale, so
            // the month name follows the device's default locale, while day and year use
            // Locale.US.
            SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            Date cal = sdfDate.parse(fecha);

            sdfDate = new SimpleDateFormat("dd", Locale.US);
            String DD = sdfDate.format(cal);

            sdfDate = new SimpleDateFormat("MMMM");
            String MMMM = sdfDate.format(cal);

            sdfDate = new SimpleDateFormat("yyyy", Locale.US);
            String YYYY = sdfDate.format(cal);

            String Date = DD + " " + MMMM + " " + YYYY;

            tviFecha.setText(Date + " " + hora);
        }
        catch (Exception e){
            // Any parse failure shows the raw fecha and hora joined by a space.
            tviFecha.setText(fecha + " " + hora);
        }

        // Null or empty asientos and sala show "--".
        tviAsientos.setText(ticketBean.asientos != null && !ticketBean.asientos.equals("") ? ticketBean.asientos : "--");
        tviSala.setText(ticketBean.sala != null && !ticketBean.sala.equals("") ? ticketBean.sala : "--");

        // start load image
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        // The default display's metrics overwrite the resources' DisplayMetrics object, and its
        // width in pixels is passed with moviePoster to getURLMovie.
        Display display = this.getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);
        int screenWidth = metrics.widthPixels;

        String posterUrl = PapayaUtil.getURLMovie(ticketBean.moviePoster, screenWidth);

        // The poster loads only for a non-null, non-empty URL; purchase_detail_stub serves as
        // placeholder and on error, and thumbnail(0.1f) first shows a copy at a tenth of the
        // target size.
        if (posterUrl != null && !posterUrl.isEmpty()) {
            Glide.with(this)
                    .load(posterUrl)
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.purchase_detail_stub)
                            .centerCrop()
                            .error(R.drawable.purchase_detail_stub)
                    )
                    .thumbnail(0.1f)
                    .into(iviBackPoster);
        }

        // end load image

        if (ticketBean.getCinemaData() != null && ticketBean.getCinemaData().size() > 0) {
            // Non-empty cinemaData hides the whole QR block and shows one inflated key/value row
            // per entry; old rows are cleared first so repeated initData calls do not duplicate
            // them.
            llaQRCode.setVisibility(View.GONE);
            llaTextCodes.setVisibility(View.VISIBLE);
            llaTextCodes.removeAllViews();
            for (int i=0; i<ticketBean.getCinemaData().size(); i++) {
                View viewTextCode = getLayoutInflater().inflate(R.layout.text_code_ticket_layout, null);
                TextView tvKey = viewTextCode.findViewById(R.id.tviKey);
                TextView tvValue = viewTextCode.findViewById(R.id.tviValue);
                TextCodeTicket textCodeTicket = ticketBean.getCinemaData().get(i);
                tvKey.setText(textCodeTicket.getKey());
                tvValue.setText(textCodeTicket.getValue());
                llaTextCodes.addView(viewTextCode);
            }
        } else {
            // Otherwise the QR block is shown, labelled with id and dbId joined by " - " (id "12"
            // and dbId "7" give "12 - 7"), with the image from the single-argument getURLMovie,
            // stub while loading and stub_error on failure.
            llaQRCode.setVisibility(View.VISIBLE);
            llaTextCodes.setVisibility(View.GONE);
            tviQrCode.setText(ticketBean.id +" - "+ ticketBean.dbId);
            String qrcodeUrl = PapayaUtil.getURLMovie(ticketBean.qr);
            GlideApp.with(this)
                    .load(qrcodeUrl)
                    .apply(new RequestOptions()
                            .error(R.drawable.stub_error)
                            .placeholder(R.drawable.stub)
                            .fitCenter()
                    )
                    .into(iviQrCode);
        }
    }

    /**
     * Draws the data already held when the controller calls this for the request.
     */
    @Override
    public void startGetTicket() {
        initData();
    }

    @Override
    public void onGetTicketComplete(PurchaseBean purchaseBean) {

        // A null result is ignored; otherwise the response goes to readPurchaseBean on ticketBean,
        // which on every path through onCreate is the same object as principal.currentTicket, and
        // the screen is redrawn.
        if (purchaseBean != null) {
            ticketBean.readPurchaseBean(purchaseBean);
            initData();
        }
    }

    /**
     * The body is empty, so an error leaves the views as they are.
     */
    @Override
    public void onGetTicketError(PapayaError error) {

    }
}
