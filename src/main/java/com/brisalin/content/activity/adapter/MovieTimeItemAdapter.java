/*
 * Shows a movie's show times as cells in an AdapterView. Each active time opens
 * PurchasePricesActivity with its id, hour and date, plus the chain, theater and movie names given
 * to the constructor. Inactive times get a different background and color and no click action.
 * Because cells are recycled through convertView, getView resets the background, text color and
 * listener on every call.
 */
package com.brisalin.content.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brisalin.R;
import com.brisalin.content.bean.MovieTime;
import com.brisalin.pay.activity.PurchasePricesActivity;

import java.util.List;

/**
 * Adapter for time movie option
 *
 */
public class MovieTimeItemAdapter extends BaseAdapter {

	private Context context;
	List<MovieTime> movietimeList;
	/**
	 * These values are copied into every purchase request launched from this adapter.
	 */
	String theaterChainName, theaterName, movieName;

	/**
	 * Constructor
	 *
	 * @param context
	 * @param list
	 * @param theaterChainName
	 * @param theaterName
	 * @param movieName
	 */
	public MovieTimeItemAdapter(Context context, List<MovieTime> list, String theaterChainName,
			String theaterName, String movieName) {
		this.context = context;
		this.movietimeList = list;
		this.theaterChainName = theaterChainName;
		this.theaterName = theaterName;
		this.movieName = movieName;
	}

	@Override
	public int getCount() {
		if (movietimeList == null) {
			return 0;
		}
		return movietimeList.size();
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so rows have no distinct ids.
		return 0;
	}

	@Override
	public MovieTime getItem(int position) {
		return movietimeList.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			// The cell is inflated against the parent without attaching it, so the parent resolves
			// the layout's root parameters.
			convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.movietime_item, parent, false);
		}

		TextView tviMovieTime = (TextView) convertView.findViewById(R.id.tviMovieTime);

		//Obtenemos el itemActual
		final MovieTime movieTime = getItem(position);

		// Cambiando el fondo de acuerdo a si hay función o no
		if (movieTime.isActive) {
			tviMovieTime.setBackgroundResource(R.drawable.movietime_selector);
			tviMovieTime.setTextColor(context.getResources().getColor(R.color.tvi_Active_MovieTime));
			tviMovieTime.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Bundle bundle = new Bundle();
					// The id is sent as text, so an id of 42 becomes "42".
					bundle.putString("idMovieTime", String.valueOf(movieTime.id));
					bundle.putString("theaterChainName", theaterChainName);
					bundle.putString("theaterName", theaterName);
					bundle.putString("movieName", movieName);
					bundle.putString("hour", movieTime.time);
					bundle.putString("date", movieTime.date);

					Intent intent = new Intent(context, PurchasePricesActivity.class);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			});
		} else { 
			tviMovieTime.setBackgroundResource(R.drawable.sinfuncion);
			tviMovieTime.setTextColor(context.getResources().getColor(R.color.tvi_Inactive_MovieTime));
			// Clearing the listener stops a recycled cell that was once active from still opening
			// the purchase screen.
			tviMovieTime.setOnClickListener(null);
		}

		// Cambiando el texto
		if (movieTime.time != null) {
			tviMovieTime.setText(movieTime.time);
		}

		return convertView;
	}
}
