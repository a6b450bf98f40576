/*
 * Fills a plain list view with theater features, one row each showing the feature's name and an
 * image that Glide loads from its URL. Rows reuse convertView when one is given, and updateList
 * swaps the list and refreshes the view.
 */
package com.brisalin.content.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.brisalin.R;
import com.brisalin.content.bean.TheaterFeature;

import java.util.List;

public class TheaterFeaturesAdapter extends BaseAdapter {
    List<TheaterFeature> featureList;
    private Context context;

    public TheaterFeaturesAdapter(Context context, List<TheaterFeature> featureList) {
        this.context = context;
        this.featureList = featureList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view draws no rows.
        if (featureList == null)
            return 0;
        return featureList.size();
    }

    @Override
    public TheaterFeature getItem(int position) {
        return featureList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // inflate the layout
        if (convertView == null) {
            // A new view is inflated only when there is no recycled one to reuse.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.theater_feature, parent, false);
        }
        TheaterFeature theaterFeature = getItem(position);
        TextView tviFeatureName = (TextView) convertView.findViewById(R.id.tviFeatureName);
        ImageView iviFeature = (ImageView) convertView.findViewById(R.id.iviFeature);
        tviFeatureName.setText(theaterFeature.getName());
        // On a failed load Glide shows default_papaya; the new request also replaces any image
        // left in a reused view.
        Glide.with(context).load(theaterFeature.getUrl()).apply(
                new RequestOptions().error(R.drawable.default_papaya))
                .into(iviFeature);
        return convertView;
    }

    public void updateList(List<TheaterFeature> featureList) {
        // A null list is accepted, and getCount then returns 0.
        this.featureList = featureList;
        notifyDataSetChanged();
    }
}
