/*
 * Shows the movies playing at one theater. Each BillboardCard row has a title, rating, duration,
 * release banner, poster and a block of showtimes built from its MovieTimes. The constructor sets
 * the theater name, and updateList supplies the movies along with the chain name and type
 * replacements that every showtime layout gets, then redraws. Tapping a poster opens
 * MovieDetailActivity for that movie.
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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.brisalin.R;
import com.brisalin.content.activity.MovieDetailActivity;
import com.brisalin.content.activity.layout.PapayaMovieTimeLayout;
import com.brisalin.content.bean.BillboardCard;
import com.brisalin.content.bean.MovieTimes;
import com.brisalin.content.bean.TypeReplace;
import com.jalvedex.util.PapayaUtil;

import java.util.List;

public class TheatersMovieTimesAdapter extends RecyclerView.Adapter<TheatersMovieTimesAdapter.MovieTimeViewHolder> {
    public Context context;
    private List<BillboardCard> movieList;
    List<TypeReplace> typeReplaceList;
    private String idTheater;
    /**
     * Null until updateList runs, as is typeReplaceList; both go to every PapayaMovieTimeLayout.
     */
    private String theaterChainName;

    public TheatersMovieTimesAdapter(Context context, List<BillboardCard> movieList, String idTheater, String theaterName) {
        this.context = context;
        this.movieList = movieList;
        this.idTheater = idTheater;
        this.theaterName = theaterName;
    }

    public void updateList(List<BillboardCard> movieList, String theaterChainName, List<TypeReplace> typeReplaceList) {
        this.theaterChainName = theaterChainName;
        this.typeReplaceList = typeReplaceList;
        this.movieList = movieList;
        notifyDataSetChanged();
    }

    /**
     * Set in the constructor and passed to every showtime layout, together with the chain name.
     */
    private String theaterName;


    @Override
    public TheatersMovieTimesAdapter.MovieTimeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.movie_times_bytheater_card, parent,
                        false);
        return new MovieTimeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MovieTimeViewHolder holder, int position) {
        final BillboardCard movie = movieList.get(position);
        holder.tviNameMovie.setText(movie.name);

        // A null or empty rating or duration hides its label, so a recycled row does not show the
        // previous movie's value.
        if (movie.rating != null && movie.rating.length() > 0) {
            holder.tviMovieRating.setVisibility(View.VISIBLE);
            holder.tviMovieRating.setText((movie.rating));
        } else {
            holder.tviMovieRating.setVisibility(View.GONE);
        }
        if (movie.duration != null && movie.duration.length() > 0) {
            holder.tviMinutes.setVisibility(View.VISIBLE);
            holder.tviMinutes.setText(movie.duration);
        } else {
            holder.tviMinutes.setVisibility(View.GONE);
        }
        // A null status or "ZZ" (in any case) hides the banner; "NR", "PR" and "PS" each pick
        // their own banner drawable.
        if (movie.status != null && !movie.status.equalsIgnoreCase("ZZ")) {
            holder.iviTypeMovie.setVisibility(View.VISIBLE);
            if (movie.status.equals("NR")) {
                holder.iviTypeMovie.setImageResource(R.drawable.franja_estreno);
            } else if (movie.status.equals("PR")) {
                holder.iviTypeMovie.setImageResource(R.drawable.franja_preesteno);
            } else if (movie.status.equals("PS")) {
                holder.iviTypeMovie.setImageResource(R.drawable.franja_preventa);
            }
        } else {
            holder.iviTypeMovie.setVisibility(View.GONE);
        }


        String urlMovie = movie.url;
        // Any query string is cut off before resizing, for example "p/a.jpg?v=2" becomes
        // "p/a.jpg".
        if(urlMovie.contains("?")) {
            urlMovie = before(urlMovie, "?");
        }

        // The URL is adjusted to the pixel width of movie_time_width, so the poster is fetched at
        // the size it is drawn.
        urlMovie = PapayaUtil.getURLMovie(urlMovie, context.getResources().getDimensionPixelSize(R.dimen.movie_time_width));

        // urlMini loads as a quick thumbnail and cross-fades to the full poster; stub shows until
        // either arrives.
        Glide.with(context).load(urlMovie).apply(
                new RequestOptions().centerCrop().placeholder(R.drawable.stub))
                .transition(DrawableTransitionOptions.withCrossFade())
                .thumbnail(Glide.with(context).load(movie.urlMini))
                .into(holder.iviMovie);

        holder.iviMovie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String movieId = String.valueOf(movie.id);
                String movieName = String.valueOf(movie.name);
                // The detail screen gets the id, the name, movieInDetail false and the raw poster
                // URL resized to movie_item_width.
                String urlPoster = String.valueOf(movie.url);
                Intent intent = new Intent(context, MovieDetailActivity.class);
                intent.putExtra("movieId", movieId);
                intent.putExtra("movieName", movieName);
                intent.putExtra("movieInDetail", false);
                if (urlPoster != null)
                    intent.putExtra("moviePoster", PapayaUtil.getURLMovie(urlPoster, context.getResources().getDimensionPixelSize(R.dimen.movie_item_width)));
                context.startActivity(intent);
            }
        });

        List<com.brisalin.content.bean.MovieTimes> movietimes = movie.getMovieTimes();
        // Old showtime layouts are removed first so a recycled holder does not add more on each
        // bind.
        holder.llaMovieTimes.removeAllViews();
        for (int i = 0; i < movietimes.size(); i++) {
            PapayaMovieTimeLayout papayaMovieTimeLayout = new PapayaMovieTimeLayout(context, theaterChainName, theaterName, movie.name);
            // Every layout gets the chain name, theater name and type replacements from the
            // adapter, and true as its last argument.
            papayaMovieTimeLayout.setData(movietimes.get(i).type, movietimes.get(i).movieTimes, movietimes.get(i).trasnocheOnly, typeReplaceList, true);
            holder.llaMovieTimes.addView(papayaMovieTimeLayout);
        }
    }

    /**
     * Returns the text before the first occurrence of a, or "" if a is absent; onBindViewHolder
     * calls it only after checking that "?" is present.
     */
    private String before(String value, String a) {
        int posA = value.indexOf(a);
        if (posA == -1) {
            return "";
        }
        return value.substring(0, posA);
    }

    /**
     * Holder de una película con sus horarios en el cine.
     */
    public static class MovieTimeViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public TextView tviNameMovie, tviMovieRating, tviMinutes;
        public ImageView iviMovie, iviTypeMovie;
        public LinearLayout llaMovieTimes;

        public MovieTimeViewHolder(View view) {
            super(view);
            this.view = view;
            iviMovie = (ImageView) view.findViewById(R.id.iviMovie);
            iviTypeMovie = (ImageView) view.findViewById(R.id.iviTypeMovie);
            tviNameMovie = (TextView) view.findViewById(R.id.tviNameMovie);
            tviMovieRating = view.findViewById(R.id.tviMovieRating);
            tviMinutes = view.findViewById(R.id.tviMinutes);
            llaMovieTimes = view.findViewById(R.id.llaMovieTimes);
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows until updateList supplies one.
        if(movieList == null) return 0;
        return movieList.size();
    }
}
