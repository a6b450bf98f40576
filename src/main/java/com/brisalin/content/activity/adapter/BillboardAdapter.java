/*
 * Binds each movie of a Billboard to a grid cell in a RecyclerView, showing its name, a banner
 * chosen from its status code and a poster loaded through Glide, and makes the poster open
 * MovieDetailActivity. RecyclerView asks getItemCount for the size, inflates cells with
 * onCreateViewHolder and fills them in onBindViewHolder, which reads each movie through getItem.
 * updateList swaps the whole Billboard and redraws every cell. The movie field is overwritten on
 * each bind, so the click handler reads the list again by position.
 */
package com.brisalin.content.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.brisalin.R;
import com.brisalin.app.component.AutoResizeTextView;
import com.brisalin.content.activity.MovieDetailActivity;
import com.brisalin.content.bean.Billboard;
import com.brisalin.content.bean.Movie;
import com.crashlytics.android.Crashlytics;
import com.jalvedex.util.PapayaUtil;

/**
 * Adapter for billboard movie list
 * 
 */
public class BillboardAdapter extends RecyclerView.Adapter<BillboardAdapter.ViewHolder> {

	/**
	 * Used for resources, Glide requests and starting activities, so it must stay valid while the
	 * adapter is attached.
	 */
	Context context;
	/**
	 * May be null, which getItemCount reports as zero items, but getItem reads it without a check.
	 */
	Billboard billboard;
	Movie movie;

	/**
	 * Constructor
	 * 
	 * @param context Activity context
	 * @param billboard Billboard movies
	 */
	public BillboardAdapter(Context context, Billboard billboard) {
		this.context = context;
		this.billboard = billboard;
	}

	@Override
	public int getItemCount() {
		if (billboard == null) {
			return 0;
		}
		return billboard.getMovies().size();
	}

	public Object getItem(int position) {
		// RecyclerView only binds positions below getItemCount, so the index stays inside the
		// movie list here.
		return billboard.getMovies().get(position);
	}

	@Override
	public BillboardAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		// The cell layout is inflated without a parent, and ViewHolder looks up its views inside
		// it.
		View convertView = inflater.inflate(R.layout.grid_item, null);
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

		// A failure while setting the minimum text size is only logged to Crashlytics, so binding
		// still sets the name and the image.
		try {
			holder.tviDescCartelera.setMinTextSize(10);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
		holder.tviDescCartelera.setText(movie.getName());

		//Estreno en ciertos casos
		holder.iviFranja.setVisibility(View.VISIBLE);
		// The banner is made visible first because cells are recycled. "NR", "PR" and "PS" each
		// pick a different banner drawable, and any other status such as "XX" hides it again.
		if (movie.getStatus().equals("NR")) {
			holder.iviFranja.setImageResource(R.drawable.franja_estreno);
		} else {
			if (movie.getStatus().equals("PR")) {
				holder.iviFranja.setImageResource(R.drawable.franja_preestreno);
			} else if (movie.getStatus().equals("PS")) {
				holder.iviFranja.setImageResource(R.drawable.franja_preventa);
			} else {
				holder.iviFranja.setVisibility(View.GONE);
			}
		}

		// Utilizamos la clase Glide para el manejo de imagenes
		// Placeholder de pelicula "galpón/stub". Primero carga la imagen mas
		// pequeña y luego la mediana
		if (movie.getPosterImage() != null && movie.getPosterImage().getUrl() != null && !movie.getPosterImage().getUrl().equals("")) {
			// Both URLs come from the original poster URL and the cell width in pixels from
			// movie_item_width, so the requested image matches the cell size.
			int posterWidth = context.getResources().getDimensionPixelSize(R.dimen.movie_item_width);
			String smallImage = PapayaUtil.getURLMovie(movie.getPosterImage().getUrl(), posterWidth);
			String smallThumbnailImage = PapayaUtil.getURLThumbnailOnlyW(movie.getPosterImage().getUrl(), posterWidth);
			// The stub shows first, then the thumbnail request while the full image loads, then
			// the full image cross-fades in, and centerCrop fills the cell.
			Glide.with(context).load(smallImage).apply(new RequestOptions().centerCrop().placeholder(R.drawable.stub)).transition(new DrawableTransitionOptions().crossFade()).thumbnail(Glide.with(context).load(smallThumbnailImage)).into(holder.iviMovie);
		}
		else {
			// With a null image, a null URL or an empty URL, the stub is set directly so a
			// recycled cell does not keep another movie's poster.
			holder.iviMovie.setImageDrawable(context.getResources().getDrawable(R.drawable.stub));
		}

		holder.iviMovie.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {


				// The movie is read again at the bound position because by click time the shared
				// movie field holds whatever was bound last.
				Movie movieAux = billboard.getMovies().get(position);

				String id = String.valueOf(movieAux.getId());
				String title = String.valueOf(movieAux.getName());

				// String.valueOf turns a null URL into the text "null", so this stays null only
				// when the movie has no poster image.
				String rv_movie_poster = null;
				if (movieAux.getPosterImage() != null) {
					rv_movie_poster = String.valueOf(movieAux.getPosterImage().getUrl());
				}

				Intent intent;
				intent = new Intent(context, MovieDetailActivity.class);
				intent.putExtra("movieId", id);
				intent.putExtra("movieName", title);
				intent.putExtra("nameSlug", movieAux.getNameSlug());
				

				if (movieAux.getTrailerVideo() != null) { 
					intent.putExtra("movieTrailer", movieAux.getTrailerVideo().getUrl());
				}

				// The detail screen is started inside this branch, so tapping a movie with no
				// poster image opens nothing.
				if (rv_movie_poster != null) {
					int posterWidth = context.getResources().getDimensionPixelSize(R.dimen.movie_item_width);
					String moviePosterURL = PapayaUtil.getURLMovie(movieAux.getPosterImage().getUrl(), posterWidth);
					intent.putExtra("moviePoster", moviePosterURL);
					context.startActivity(intent);
				}
			}
		});
	}

	/**
	 * Replaces the data and redraws all cells, and passing null leaves the list empty.
	 */
	public void updateList(Billboard billboard) {
		this.billboard = billboard;
		notifyDataSetChanged();
	}

	/**
	 * Holds the cell's views so that each bind can skip findViewById.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {

		ImageView iviMovie;
		ImageView iviFranja;
		AutoResizeTextView tviDescCartelera;
		LinearLayout llaMovieItem;

		public ViewHolder(View convertView) {
			super(convertView);
			iviMovie = (ImageView) convertView.findViewById(R.id.iviCartelera);
			iviFranja = (ImageView) convertView.findViewById(R.id.ivi_franja);
			tviDescCartelera = (AutoResizeTextView) convertView.findViewById(R.id.tviDescCartelera);
			llaMovieItem = (LinearLayout) convertView.findViewById(R.id.llaMovieItem);
		}
	}
}
