/*
 * Lists the user's purchased tickets. When principal.chkStatus() is true, it asks UserController
 * for the tickets and reacts through the listener callbacks. startGetTickets shows any stored
 * tickets from TicketDao, or else a progress view. onGetTicketsComplete rebinds the list from the
 * response, and onGetTicketsError shows a message only when no tickets are on screen. Otherwise it
 * only reads the stored JSON. Every path parses with TicketDao.parseTickets and passes the
 * "legals" object, if any, to the adapter.
 */
package com.brisalin.content.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brisalin.R;
import com.brisalin.analytics.AnalyticsManager;
import com.brisalin.content.activity.adapter.TicketsAdapter;
import com.brisalin.content.dao.TicketDao;
import com.brisalin.manager.PreferencesManager;
import com.brisalin.pay.bean.Ticket;
import com.brisalin.user.UserController;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pe.jalvedex.common.data.service.error.PapayaError;
import pe.jalvedex.framework.PapayaActivity;
import pe.jalvedex.movil.Configuracion;

public class MyTicketsActivity extends PapayaActivity implements UserController.GetTicketsListener {

    ListView lviCompras;
    TextView tviMensaje;

    TicketsAdapter comprasAdapter;
    List<Ticket> listTickets;

    LinearLayout llaProgressCompras;
    LinearLayout llaSad;
    TextView tviMensajeSad;

    TextView tviMensajeLayout;
    ProgressBar progressLayout;

    TicketDao ticketDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.lista_compras);
        lviCompras = (ListView) findViewById(R.id.lviCompras);
        tviMensaje = (TextView) findViewById(R.id.tviMensaje);
        llaProgressCompras = (LinearLayout) findViewById(R.id.lnaProgressCompras);
        llaSad = (LinearLayout) findViewById(R.id.llaSad);
        tviMensajeSad = (TextView) findViewById(R.id.tviMensajeSad);
        tviMensajeLayout = (TextView) findViewById(R.id.tviMensajeLayout);
        progressLayout = (ProgressBar) findViewById(R.id.progressLayout);

        tviMensaje.setText(Html.fromHtml(getString(R.string.msg_tickets_no_inter)));
        actionBar.setTitle(R.string.txt_my_tickets);

        ticketDao = new TicketDao();

        if (principal.chkStatus()) {
            UserController.getInstance().getTickets(this, principal.getHeaderBean(), PreferencesManager.getToken(), this);
        }
        else{
            // Stored-copy path: if parsing fails, listTickets stays null and the screen falls
            // through to the internet error message.
            JSONObject jsonObject = ticketDao.getJSONTickets(this);

            try {
                listTickets = ticketDao.parseTickets(jsonObject);
            } catch (JSONException ex) {
                Crashlytics.logException(ex);
            }


            if (listTickets != null && listTickets.size() > 0) {
                // A missing "legals" object only leaves legalJSON null; the adapter is still
                // built.
                JSONObject legalJSON = null;
                try {
                    legalJSON = jsonObject.getJSONObject("legals");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                comprasAdapter = new TicketsAdapter(this, listTickets, principal, legalJSON);
                lviCompras.setAdapter(comprasAdapter);
            }
            else {
                showSad(getString(R.string.txt_error_internet));
                return;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsManager.sendScreen("MyTickets", ((Configuracion) getApplicationContext()).getTracker());
    }

    private void showSad(String message) {
        llaProgressCompras.setVisibility(View.GONE);
        llaSad.setVisibility(View.VISIBLE);
        tviMensajeSad.setText(message);
    }

    private void showProgress(){
        llaProgressCompras.setVisibility(View.VISIBLE);
        llaSad.setVisibility(View.GONE);
    }

    @Override
    public void startGetTickets() {
        JSONObject jsonTicket = ticketDao.getJSONTickets(this);
        if(jsonTicket != null){
            JSONObject legalJSON = null;
            try {
                legalJSON = jsonTicket.getJSONObject("legals");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                listTickets = ticketDao.parseTickets(jsonTicket);
            } catch (JSONException ex) {
                Crashlytics.logException(ex);
                // An empty list keeps the adapter's data non-null, and it also lets
                // onGetTicketsError show its message, since the size is zero.
                listTickets = new ArrayList<>();
            }
            comprasAdapter = new TicketsAdapter(this, listTickets, principal, legalJSON);
            lviCompras.setAdapter(comprasAdapter);
        }
        else{
            showProgress();
        }
    }

    @Override
    public void onGetTicketsComplete(JSONObject response) {
        // Both the progress and the message panels are hidden before deciding what to show.
        llaProgressCompras.setVisibility(View.GONE);
        llaSad.setVisibility(View.GONE);

        try {
            // If parsing throws, listTickets keeps whatever startGetTickets set, so those stored
            // tickets are bound again with the response's legals.
            listTickets = ticketDao.parseTickets(response);
        } catch (JSONException ex) {
            Crashlytics.logException(ex);
        }

        if (listTickets != null && listTickets.size() > 0) {
            JSONObject legalJSON = null;
            try {
                legalJSON = response.getJSONObject("legals");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            comprasAdapter = new TicketsAdapter(this, listTickets, principal, legalJSON);
            lviCompras.setAdapter(comprasAdapter);
        } else {
            // An empty result shows the "no tickets" text, which differs from the internet error
            // used for failures.
            String message = getString(R.string.noTickets);
            showSad(message);
        }

    }

    @Override
    public void onGetTicketsError(PapayaError error) {
        // On error, tickets already shown from storage stay visible; the message appears only when
        // the list is null or empty.
        if (listTickets == null || listTickets.size() <= 0) {
            String message = getString(R.string.txt_error_internet);
            showSad(message);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
