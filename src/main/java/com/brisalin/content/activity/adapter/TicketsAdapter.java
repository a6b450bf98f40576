/*
 * Binds purchased Ticket objects to list rows that show a status label, a movie title, a formatted
 * date and time, and a QR image loaded with Glide. getView reuses recycled row views through a
 * ViewHolder kept in each view's tag and fills them from the ticket at that position. It also
 * installs a click handler. The handler stores the ticket on the shared Configuracion object,
 * joins the ticket's legal texts from jsonLegals, and opens PurchaseDetailActivity with that text.
 */
package com.brisalin.content.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.brisalin.R;
import com.brisalin.pay.activity.PurchaseDetailActivity;
import com.brisalin.pay.bean.Ticket;
import com.jalvedex.util.PapayaUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import pe.jalvedex.movil.Configuracion;

public class TicketsAdapter extends BaseAdapter {

    List<Ticket> listaCompras;
    Context context;
    Configuracion principal;
    /**
     * Holds legal texts keyed by the ids that each ticket returns from getLegalIds; when it is
     * null, an empty legal string is passed on.
     */
    JSONObject jsonLegals;
    private LayoutInflater mInflater;

    /**
     * The list is kept by reference, so getCount and getItem follow any later change to it, which
     * the list only redraws after notifyDataSetChanged.
     */
    public TicketsAdapter(Context context, List<Ticket> listaCompras, Configuracion principal, JSONObject jsonLegals) {
        this.context = context;
        this.listaCompras = listaCompras;
        this.principal = principal;
        this.jsonLegals = jsonLegals;
        mInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return listaCompras.size();
    }

    @Override
    public Object getItem(int i) {
        return listaCompras.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means no recycled row is available, so one is inflated and its child
        // views are looked up once and cached in the tag; reused rows just read the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.lista_compras_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tviStatusTicket = (TextView) convertView.findViewById(R.id.tviStatusTicket);
            viewHolder.tviPelicula = (TextView) convertView.findViewById(R.id.tviPelicula);
            viewHolder.tviFecha = (TextView) convertView.findViewById(R.id.tviFecha);
            viewHolder.iviQR = (ImageView) convertView.findViewById(R.id.iviQR);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Ticket compra = (Ticket) getItem(position);
        String fecha = compra.getFecha();
        String hora = PapayaUtil.simpleDateTimeFormat(compra.getHora(), "hh:mm a", "hh:mm a");

        try {
            // The date must be in yyyy-MM-dd form and is rebuilt as a two-digit day, the full
            // month name and a four-digit year, separated by spaces; the month name follows the
            // device's default locale while the other parts use Locale.US.
            Date fechaD = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(fecha);
            String dd = new SimpleDateFormat("dd", Locale.US).format(fechaD);
            String month = new SimpleDateFormat("MMMM").format(fechaD);
            String yyyy = new SimpleDateFormat("yyyy", Locale.US).format(fechaD);
            String day = dd + " " + month + " " + yyyy;
            // The time is appended after a space only when it is non-null and non-empty.
            if (day != null && !day.isEmpty() && hora != null && !hora.isEmpty()) {
                viewHolder.tviFecha.setText(day + " " + hora);
            } else {
                viewHolder.tviFecha.setText(day);
            }
        } catch (Exception e) {
            // A date that fails to parse, including a null one, ends up here and is shown exactly
            // as received.
            viewHolder.tviFecha.setText(fecha);
        }

        viewHolder.tviPelicula.setText(compra.getPelicula());
        // Only "0" and "1" change the label, to the inactive text in orange-red or the active text
        // in green; any other status leaves the label's earlier text and color as they were.
        if (compra.getEstado().equalsIgnoreCase("0")) {
            viewHolder.tviStatusTicket.setText(R.string.inactivo);
            viewHolder.tviStatusTicket.setTextColor(Color.rgb(233, 78, 27));
        } else if (compra.getEstado().equalsIgnoreCase("1")) {
            viewHolder.tviStatusTicket.setText(R.string.activo);
            viewHolder.tviStatusTicket.setTextColor(Color.rgb(0, 146, 69));
        }
        String imagen = compra.qr;
        imagen = PapayaUtil.getURLMovie(imagen);

        Glide.with(context).load(imagen).apply(new RequestOptions().placeholder(R.drawable.stub)).into(viewHolder.iviQR);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped ticket is stored on the shared application object before the detail
                // screen starts, and the legal lookup below reads it back from there.
                principal.currentTicket = compra;
                Intent intent = new Intent(context, PurchaseDetailActivity.class);
                List<String> legalsIds = principal.currentTicket.getLegalIds();
                String legales = "";
                // Each id that is present in jsonLegals with a non-null value adds its text
                // followed by one space, so two matching ids give two texts each trailed by a
                // space. Ids that are missing or null are skipped, and a null id list or null JSON
                // gives an empty string.
                if (legalsIds != null && jsonLegals != null) {
                    for (String legal : legalsIds) {
                        if (jsonLegals.has(legal)&& !jsonLegals.isNull(legal)) {
                            try {
                                legales += jsonLegals.getString(legal);
                                legales += " ";
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                intent.putExtra("legal", legales);

                context.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Caches a row's four child views so findViewById runs only when the row is first inflated.
     */
    static class ViewHolder {
        ImageView iviQR;
        TextView tviPelicula, tviFecha, tviStatusTicket;
    }
}
