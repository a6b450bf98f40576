/*
 * Flattens a Movie into display-ready public fields for a detail view. setData copies names and
 * text, builds sized poster URLs and a localized duration string, calls setGenres to join genre
 * names, collects image URLs and trailers, and splits people into actors and directors. Parts of
 * the movie that are null leave the matching fields untouched, so reusing one bean for a second
 * movie can keep values from the first.
 */
package com.brisalin.content.bean;

import android.content.Context;

import com.brisalin.R;
import com.jalvedex.util.PapayaUtil;

import java.util.ArrayList;
import java.util.List;

public class InfoMovieBean {
	public static final int ACTOR_WIDTH = 96;
	public static final int ACTOR_HEIGHT = 96;
	public static final int POSTER_WIDTH = 161;
	public static final int POSTER_HEIGHT = 110;
	/**
	 * Equals 99, derived from POSTER_HEIGHT (110) minus 11.
	 */
	public static final int IMAGE_HEIGHT = POSTER_HEIGHT - 11;
	public static final String KEY_ACTOR = "actor";
	public static final String KEY_DIRECTOR = "director";
	public String id;
	public String name;
	public String nameSlug;
	public String nameOriginal;
	public String originalName;
	public String status;
	public String trailer;
	public String minutes;
	public String synopsis;
	public String genre;
	public String country;
	public String rating;
	public String releaseDate;
	public String posterImage;
	public String posterImageMini;
	public String backgroundImage;
	public List<String> imagesUrl;
	public List<IconImage> trailersUrl;
	public List<PersonBean> actors;
	public List<PersonBean> directors;
    public String distributor;
    public void setData(Context context, Movie movie){
        id = movie.getId();
        name = movie.getName();
        nameSlug = movie.getNameSlug();
        nameOriginal = movie.getNameOriginal();
        originalName = movie.getOriginalName();

        // Pixel width from the movie_item_width dimension, used for both the full poster and the
        // thumbnail URL.
        int wItem = context.getResources().getDimensionPixelSize(R.dimen.movie_item_width);

        if (movie.getPosterImage() != null) {
            posterImage = PapayaUtil.getURLMovie(movie.getPosterImage().getUrl(), wItem);
            posterImageMini = PapayaUtil.getURLThumbnailOnlyW(movie.getPosterImage().getUrl(), wItem);
        }

        if (movie.getBackgroundImage() != null)
            backgroundImage = movie.getBackgroundImage().getUrl();

        if (movie.getTrailerVideo() != null)
            trailer = movie.getTrailerVideo().getUrl();

        // The duration string is inserted into the txt_min resource; a null durationMinutes
        // becomes the text "null".
        minutes = context.getString(R.string.txt_min, String.valueOf(movie.getDurationMinutes()));
        synopsis = movie.getSynopsis();
        country = movie.getOriginalCountry();
        if (movie.getMotionPictureRating() != null)
            rating = movie.getMotionPictureRating().getName();
        releaseDate = movie.getReleaseDate();
        status = movie.getStatus();

        setGenres(movie.getGenres());

        // imagesUrl stays null when the movie has no image list, but becomes an empty list when
        // the list is empty.
        if (movie.getImages() != null) {
            imagesUrl = new ArrayList<String>();
            int size = movie.getImages().size();
            for (int i = 0; i < size; i++) {
                IconImage iconImage = movie.getImages().get(i);
                imagesUrl.add(iconImage.getUrl());
            }
        }
        // Always a fresh list: the main trailer comes first when present, followed by every entry
        // of getTrailers().
        trailersUrl = new ArrayList<>();
        if (movie.getTrailerVideo() != null)
            trailersUrl.add(movie.getTrailerVideo());
        if (movie.getTrailers() != null) {
            int size = movie.getTrailers().size();
            for (int i = 0; i < size; i++) {
                IconImage iconImage = movie.getTrailers().get(i);
                trailersUrl.add(iconImage);
            }
        }

        // actors and directors are only created when at least one person exists; otherwise they
        // keep their earlier values.
        if (movie.getPeople() != null && movie.getPeople().size()>0) {
            actors = new ArrayList<PersonBean>();
            directors = new ArrayList<PersonBean>();
            int size = movie.getPeople().size();
            for (int i = 0; i < size; i++) {
                PersonBean pb = movie.getPeople().get(i);
                // People missing a role or a name are dropped from both lists.
                if(pb.getRole()!=null && pb.getName()!=null) {
                    int wImageActor = context.getResources().getDimensionPixelSize(R.dimen.image_actor);
                    // A person without a head shot image is kept with no image URL.
                    if (pb.getHeadShotImage() != null)
                        pb.setUrl(PapayaUtil.getURLMovie(pb.getHeadShotImage().getUrl(), wImageActor));
                    // Case-insensitive test against "director"; any other role, for example
                    // "actor" or "writer", goes to actors.
                    if (pb.getRole().equalsIgnoreCase(KEY_DIRECTOR)) {
                        directors.add(pb);
                    } else {
                        actors.add(pb);
                    }
                }
            }
        }
    }


    /**
     * Example: names "A", "B", "C" give "A, B, C."; an empty list gives "", and null leaves genre
     * unchanged.
     */
    public void setGenres(List<BasicBean> genresArray){
        if(genresArray == null){
            return;
        }
        int size = genresArray.size();
        StringBuilder sb = new StringBuilder();
        int count = 1;
        for(int i=0; i<size; i++){
            try {
                sb.append(genresArray.get(i).getName());
                if(count!=size)
                    sb.append(", ");
                else
                    sb.append(".");
                count++;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        genre = sb.toString();
    }
}
