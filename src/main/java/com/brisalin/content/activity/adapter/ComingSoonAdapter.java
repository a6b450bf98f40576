package com.brisalin.content.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.brisalin.R;
import com.brisalin.app.component.AutoResizeTextView;
import com.brisalin.content.activity.MovieDetailActivity;
import com.brisalin.content.bean.ComingSoon;
import com.brisalin.content.bean.Movie;
import com.brisalin.manager.PreferencesManager;
import com.crashlytics.android.Crashlytics;
import com.jalvedex.util.PapayaUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Adapter for coming soon movie list
 * 
 */
public class ComingSoonAdapter extends RecyclerView.Adapter<ComingSoonAdapter.ViewHolder> {

	/**
	 * Holds the Activity context, used for resources, Glide requests and starting
	 * MovieDetailActivity.
	 */
	Context context;
	ComingSoon comingSoon;
	/**
	 * Overwritten on every bind, so it only holds the last bound movie; the click handler reads
	 * the list again by position.
	 */
	Movie movie;

	/**
	 * Constructor
	 * 
	 * @param context Activity context
	 * @param comingSoon Coming soon movies
	 */
	public ComingSoonAdapter(Context context, ComingSoon comingSoon) {
		this.context = context;
		this.comingSoon = comingSoon;
	}

	@Override
	public ComingSoonAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View convertView = inflater.inflate(R.layout.grid_item_estreno, null);
		return new ViewHolder(convertView);
	}

	/**
	 * Called by RecyclerView to display the data at the specified position This method
	 * should update the contents of the ViewHolder.itemView to reflect the item at the
	 * given position.
	 * 
	 * @param holder
	 * @param position
	 */
	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {

		movie = (Movie) getItem(position);

		// Unlike BillboardAdapter this call is not guarded, so an exception here ends the bind.
		holder.tviDescripcion.setMinTextSize(10);

		try {

			// Parsed with the device locale; "hh" is the 12-hour field, so e.g. "2024-05-10
			// 13:00:00" relies on lenient parsing. Any parse failure is logged and the date text
			// is cleared, so a recycled view does not keep another movie's date.
			String date_str = movie.getFromDate(); 
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.getDefault());
			Date date = formatter.parse(date_str);

			String movieDate = "";

			//las diferentes opciones para la fecha
			if( movie.getFromDateUpTo().equals("DAY")){
				formatter.applyPattern("dd MMM yyyy");
				movieDate = formatter.format(date);
			}
			if( movie.getFromDateUpTo().equals("MONTH")){
				formatter.applyPattern("MMM yyyy");
				movieDate = formatter.format(date);
			}
			if( movie.getFromDateUpTo().equals("YEAR")){
				formatter.applyPattern("yyyy");
				movieDate = formatter.format(date);
			}

			holder.tviFechaEstreno.setText(movieDate);

		} catch (Exception e) {
			holder.tviFechaEstreno.setText("");
			Crashlytics.logException(e);
		}


		holder.tviDescripcion.setText(movie.getName());

		// The movie id must be numeric; a non-numeric id throws NumberFormatException from
		// parseInt.
		if(PreferencesManager.isMoviePreOrder(Integer.parseInt(movie.getId())) ){
			holder.iviFranja.setVisibility(View.VISIBLE);
		}else{
			holder.iviFranja.setVisibility(View.GONE);
		}

		// Utilizamos la clase Glide para el manejo de imagenes
		// Placeholder de pelicula "galpón/stub"
		if (movie.getPosterImage() != null && movie.getPosterImage().getUrl() != null && !movie.getPosterImage().getUrl().equals("")) {
			int posterWidth = context.getResources().getDimensionPixelSize(R.dimen.movie_item_width);
			String bigImageURL = PapayaUtil.getURLMovie(movie.getPosterImage().getUrl(), posterWidth);
			String smallImageURL = PapayaUtil.getURLThumbnailOnlyW(movie.getPosterImage().getUrl(), posterWidth);
			Glide.with(context).load(bigImageURL).apply(new RequestOptions().placeholder(R.drawable.stub).centerCrop()).transition(new DrawableTransitionOptions().crossFade()).thumbnail(Glide.with(context).load(smallImageURL)).into(holder.iviMovie);
		}
		else {
			holder.iviMovie.setImageDrawable(context.getResources().getDrawable(R.drawable.stub));
		}

		holder.iviMovie.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
 
				Intent intent;
				
				//controlando crasheo NullPointerException
				Movie movie = comingSoon.getMoviesList().get(position);
				// Only guards a null list entry; a missing poster image is checked below.
				if(movie == null)return;

				String id = String.valueOf(movie.getId());
				String title = String.valueOf(movie.getName());
				// Null only without a poster image; String.valueOf turns a null URL into the text
				// "null", so the poster extra is added whenever the image exists.
				String rv_movie_poster = movie.getPosterImage() == null ? null : String.valueOf(movie.getPosterImage().getUrl());

				intent = new Intent(context, MovieDetailActivity.class);
				intent.putExtra("movieId", id);
				intent.putExtra("movieName", title);
				// Flag passed only from this list to MovieDetailActivity.
				intent.putExtra("movieInDetail", true);
				intent.putExtra("nameSlug", movie.getNameSlug());

				if(movie.getTrailerVideo()!=null){
					if(movie.getTrailerVideo().getUrl()!=null){
						intent.putExtra("movieTrailer", movie.getTrailerVideo().getUrl());
					}
				}
				

				if (rv_movie_poster != null) {
					int posterWidth = context.getResources().getDimensionPixelSize(R.dimen.movie_item_width);
					String moviePosterURL = PapayaUtil.getURLMovie(movie.getPosterImage().getUrl(), posterWidth);
					intent.putExtra("moviePoster", moviePosterURL);
				}

				context.startActivity(intent);
			}
		});
	}

	public Object getItem(int position) {
		return comingSoon.getMoviesList().get(position);
	}

	@Override
	public int getItemCount() {
		if (comingSoon == null) {
			return 0;
		}
		return comingSoon.getMoviesList().size();
	}

	public void updateList(ComingSoon comingSoon) {
		this.comingSoon = comingSoon;
		// Sorting happens once here, so the order from the constructor is kept until the first
		// update.
		if ( this.comingSoon != null) {
			this.comingSoon.sortMovies();
		}
		notifyDataSetChanged();
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {

		ImageView iviMovie;
		ImageView iviFranja;
		TextView tviFechaEstreno;
		AutoResizeTextView tviDescripcion;
		RelativeLayout rlaMovieItem;

		public ViewHolder(View convertView) {
			super(convertView);
			iviMovie = (ImageView) convertView.findViewById(R.id.iviEstreno);
			iviFranja = (ImageView) convertView.findViewById(R.id.ivi_franja);
			tviFechaEstreno = (TextView) convertView.findViewById(R.id.tviFechaEstreno);
			tviDescripcion = (AutoResizeTextView) convertView.findViewById(R.id.tviDescripcion);
			rlaMovieItem = (RelativeLayout) convertView.findViewById(R.id.rlaMovieItem);
		}
	}
}
