/*
 * One row of showtimes for a single format: a type label with optional icons, an optional
 * late-night moon icon and a grid of times. The constructor inflates movietimes_grid_layout and
 * keeps the chain, theater and movie names, which are passed on to MovieTimeItemAdapter. setData
 * reads the late flag from the first time only, adjusts the grid margin, rewrites the label with
 * the TypeReplace rules and sets a new grid adapter.
 */
package com.brisalin.content.activity.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brisalin.R;
import com.brisalin.content.activity.adapter.MovieTimeItemAdapter;
import com.brisalin.content.bean.MovieTime;
import com.brisalin.content.bean.TypeReplace;

import java.util.List;
import java.util.regex.Pattern;

public class PapayaMovieTimeLayout extends LinearLayout {
    private MovieTimeItemAdapter movieTimeItemAdapter;

    Context context;
    LayoutInflater layoutInflater;

    LinearLayout llaMovieTimes;
    TextView tviTypeMovie;
    ImageView iviFirstIcon;
    ImageView iviSecondIcon;
    ImageView iviMoon;
    GridView gviMovieTimes;

    String theaterChainName;
    String theaterName;
    String movieName;

    public PapayaMovieTimeLayout(Context context, String theaterChainName, String theaterName, String movieName) {
        super(context);
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        layoutInflater.inflate(R.layout.movietimes_grid_layout, this, true);

        llaMovieTimes = (LinearLayout) findViewById(R.id.llaMovieTimes);
        tviTypeMovie = (TextView) findViewById(R.id.tviTypeMovie);
        iviFirstIcon = (ImageView) findViewById(R.id.iviFirstIcon);
        iviSecondIcon = (ImageView) findViewById(R.id.iviSecondIcon);
        iviMoon = (ImageView) findViewById(R.id.iviMoon);
        gviMovieTimes = (GridView) findViewById(R.id.gviMovieTimes);

        this.theaterChainName = theaterChainName;
        this.theaterName = theaterName;
        this.movieName = movieName;
    }

    public void setData(String typeMovie, List<MovieTime> movieTimeList, boolean trasnocheOnly, List<TypeReplace> typeReplaceList, boolean byTheaterFlag) {
        // The list must not be empty; get(0) on an empty list throws IndexOutOfBoundsException.
        String late = movieTimeList.get(0).late;
        if (late != null && late.length() > 0) {
            iviMoon.setVisibility(VISIBLE);

            // The left margin for the late icon is only set when the row is not late-only, that is
            // when its regular mode has times too. Margins are raw pixels, 16 in a theater's list
            // and 22 in a movie's, not scaled by density.
            if (!trasnocheOnly) {
                LinearLayout.LayoutParams layoutParams;

                if (byTheaterFlag) {
                    layoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                    );
                    layoutParams.setMargins(16, 0, 0, 0);
                } else {
                    layoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                    );
                    layoutParams.setMargins(22, 0, 0, 0);
                }
                // Replaces the row's layout params, so the row becomes MATCH_PARENT in both
                // directions with the chosen left margin.
                llaMovieTimes.setLayoutParams(layoutParams);
            }
        }

        // Rules apply in list order, and each one sees the text left by earlier removals: "2D Sub"
        // with the word "sub" and remove set to true becomes "2D ", trailing space kept.
        String updatedType = typeMovie;
        for (int i = 0; i < typeReplaceList.size(); i++) {
            TypeReplace typeReplace = typeReplaceList.get(i);
            // The match and the removal both ignore case.
            if (updatedType.toLowerCase().contains(typeReplace.word.toLowerCase())) {
                if (typeReplace.remove) {
                    // Pattern.quote makes the word literal, so regex characters in it are not
                    // special, and replaceAll removes every occurrence.
                    updatedType = updatedType.replaceAll("(?i)" + Pattern.quote(typeReplace.word), "");
                }

                // An align of "left", in any case, loads into the first icon; any other value
                // loads into the second. A later matching rule for the same side loads over the
                // earlier image.
                if (typeReplace.align.equalsIgnoreCase("left")) {
                    iviFirstIcon.setVisibility(VISIBLE);
                    Glide.with(context).load(typeReplace.url).into(iviFirstIcon);
                } else {
                    iviSecondIcon.setVisibility(VISIBLE);
                    Glide.with(context).load(typeReplace.url).into(iviSecondIcon);
                }
            }
        }
        tviTypeMovie.setText(updatedType);

        // A new adapter is made on every call, so the grid never keeps times from an earlier call.
        movieTimeItemAdapter = new MovieTimeItemAdapter(context, movieTimeList, theaterChainName, theaterName, movieName);
        gviMovieTimes.setAdapter(movieTimeItemAdapter);
    }

}
