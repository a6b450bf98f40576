/*
 * Builds a titled list of favourite theaters in code, one inflated row per TheaterCard, and
 * reports row and star taps to a CineFavoritoListener. The only constructor takes the header text,
 * so the view is created from code rather than inflated from XML.
 */
package com.brisalin.app.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brisalin.R;
import com.brisalin.content.bean.TheaterCard;

import java.util.List;

public class CinesFavoritosView extends LinearLayout {

    private TextView tviNoResultados;
    TextView tvHeader;
    LayoutInflater inflater;
    Context context;

    String header;
    LinearLayout llContenido;

    public CinesFavoritosView(Context context, String header) {
        super(context);
        inflater = LayoutInflater.from(context);
        initLayout(context, header);
    }

    public void initLayout(Context context, String header) {
        this.context = context;
        // Inflated into this view before the lookups, so the header, content container and
        // no-results text can be found.
        inflater.inflate(R.layout.cines_favoritos_view, this, true);

        tvHeader = (TextView) findViewById(R.id.tvHeader);
        tvHeader.setText(header);

        llContenido = (LinearLayout) findViewById(R.id.layout_content);
        tviNoResultados = (TextView) findViewById(R.id.tviNoResultados);
    }

    public void setValues(List<TheaterCard> theaters, final CineFavoritoListener cineFavoritoListener) {

        // A null list leaves the previous rows and visibility untouched.
        if (theaters == null)
            return;

        // Clears earlier rows so repeated calls do not stack duplicates.
        llContenido.removeAllViewsInLayout();

        int len = theaters.size();
        // An empty list shows the no-results text in place of the container.
        if(len == 0) {
            tviNoResultados.setVisibility(View.VISIBLE);
            llContenido.setVisibility(View.GONE);
        }
        else {
            tviNoResultados.setVisibility(View.GONE);
            llContenido.setVisibility(View.VISIBLE);
        }

        for (int i = 0; i < len; i++) {

            final TheaterCard cardTheater = theaters.get(i);

            // Inflated with no parent, then added to llContenido at the end of the loop.
            LinearLayout item = (LinearLayout) inflater.inflate(R.layout.list_favoritos_item, null);
            // Both the row and its star carry the card as their tag. Each listener reads the card
            // from the tapped view's tag, so a tap reports that row's theater.
            item.setTag(cardTheater);

            final ImageView iviStar = (ImageView) item.findViewById(R.id.iviStar);
            iviStar.setTag(cardTheater);

            TextView tviCine = (TextView) item.findViewById(R.id.tviCine);
            tviCine.setText(cardTheater.name);

            item.setClickable(true);
            item.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    cineFavoritoListener.actionSelected((TheaterCard) v.getTag());
                }
            });

            iviStar.setClickable(true);
            iviStar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    cineFavoritoListener.actionDeleteClick((TheaterCard) v.getTag());
                }
            });

            llContenido.addView(item);
        }
    }

    public interface CineFavoritoListener {
        void actionSelected(TheaterCard cardTheater);

        void actionDeleteClick(TheaterCard cardTheater);
    }
}
