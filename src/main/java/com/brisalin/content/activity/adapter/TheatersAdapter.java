/*
 * Lists the theaters of the first TheaterChainCard in theatersChainList, one row for each of its
 * TheaterChildChainCards, showing the name, an optional technology icon and a favorite heart.
 * Tapping the name records the choice in preferences and analytics and opens
 * TheatersMovieTimesActivity for that theater. Tapping the heart switches the favorite state kept
 * by PreferencesManager and updates the icon. Only element 0 of the chain list is read, and
 * getItemCount and getItem follow the same path into it.
 */
package com.brisalin.content.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.brisalin.R;
import com.brisalin.analytics.AnalyticsManager;
import com.brisalin.content.activity.TheatersMovieTimesActivity;
import com.brisalin.content.bean.TheaterChainCard;
import com.brisalin.content.bean.TheaterChildChainCard;
import com.brisalin.manager.PreferencesManager;
import com.jalvedex.util.PapayaUtil;

import java.util.List;

public class TheatersAdapter extends RecyclerView.Adapter<TheatersAdapter.ViewHolder> {

    Context context;
    List<TheaterChainCard> theatersChainList;
    ViewHolder viewHolder;
    private LayoutInflater mInflater;


    public TheatersAdapter(Context context, List<TheaterChainCard> theatersChainList) {
        this.context = context;
        this.theatersChainList = theatersChainList;
        mInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemCount() {
        // The count comes only from the first chain's child cards; a null or empty chain list or
        // null children give 0 rows.
        if (theatersChainList == null || theatersChainList.size() == 0) return 0;
        if (theatersChainList.get(0).getTheaterChildChainCards() == null) return 0;
        return theatersChainList.get(0).getTheaterChildChainCards().size();
    }

    public Object getItem(int position) {
        // Follows the same path as getItemCount, so position must be below that count.
        return theatersChainList.get(0).getTheaterChildChainCards().get(position);
    }

    public void updateList(List<TheaterChainCard> list) {
        if (theatersChainList != null)
            theatersChainList.clear();
        theatersChainList = list;
        // The new list can be null or empty; getItemCount then returns 0.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.child_row, null);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final TheaterChildChainCard theaterChildChainCard = (TheaterChildChainCard) getItem(position);
        holder.tviChildName.setText(theaterChildChainCard.getName());
        // The technology icon is hidden for a card without one, so a recycled holder does not keep
        // a previous row's icon.
        if(theaterChildChainCard.getIconImage() != null) {
            String urlTechnology = PapayaUtil.getFormatedUrlS(theaterChildChainCard.getIconImage().getUrl());
            Glide.with(context).load(urlTechnology).apply(
                    new RequestOptions().fitCenter())
                    .into(holder.iviTheaterTechnology);
            holder.iviTheaterTechnology.setVisibility(View.VISIBLE);
        } else {
            holder.iviTheaterTechnology.setVisibility(View.GONE);
        }
        // The heart is set from the stored favorites on each bind, not from the card, so it
        // matches changes made on other screens.
        if(PreferencesManager.isFavoritedTheater(theaterChildChainCard.getId())) {
            holder.iviFavorite.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_heart_active_big));
        } else {
            holder.iviFavorite.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_heart_inactive_big));
        }

        holder.tviChildName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is counted in preferences and analytics before the activity
                // starts; the new screen gets "theaterName" and "id" as extras.
                PreferencesManager.incrementTheaterSelected(theaterChildChainCard.getId(), theaterChildChainCard.getName());
                AnalyticsManager.incrementTheaterSelected(theaterChildChainCard.getId(), theaterChildChainCard.getName());
                Intent i = new Intent(context, TheatersMovieTimesActivity.class);
                i.putExtra("theaterName", theaterChildChainCard.getName());
                i.putExtra("id", theaterChildChainCard.getId());
                context.startActivity(i);
            }
        });

        holder.iviFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    boolean newFav = false;

                    // The current state is read from preferences again at click time, so the
                    // toggle is based on what is stored, not on the icon shown.
                    boolean isAddedToFavorites = PreferencesManager.isFavoritedTheater(theaterChildChainCard.getId());
                    newFav = !isAddedToFavorites;

                    // The city stored with the favorite comes from PreferencesManager.getCity().
                    // When the call returns false, the icon and analytics stay unchanged.
                    if (!PreferencesManager.addTheaterFavorite(theaterChildChainCard.getId(), theaterChildChainCard.getName(),
                            PreferencesManager.getCity(), newFav)) {
                        return;
                    }
                    if(newFav) {
                        ((ImageView)v).setImageDrawable(context.getResources().getDrawable(R.drawable.icon_heart_active_big));
                    } else {
                        ((ImageView)v).setImageDrawable(context.getResources().getDrawable(R.drawable.icon_heart_inactive_big));
                    }
                    // Analytics gets the new state, true for added and false for removed.
                    AnalyticsManager.theaterFavorited(theaterChildChainCard.getId(), theaterChildChainCard.getName(), newFav);

                }catch (Exception e) {}
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tviChildName;
        ImageView iviFavorite, iviTheaterTechnology;

        public ViewHolder(View itemView) {
            super(itemView);
            tviChildName = (TextView) itemView.findViewById(R.id.tviChildName);
            iviFavorite = (ImageView) itemView.findViewById(R.id.iviFavorite);
            iviTheaterTechnology = (ImageView) itemView.findViewById(R.id.iviTheaterTechnology);
        }
    }

}
