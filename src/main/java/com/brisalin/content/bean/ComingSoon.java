/*
 * Turns a JSON object of movies keyed by id into a Movie list in the order given by order.
 * setOrder and setMovies must both be called before sortMovies, and getMoviesList returns null
 * until sortMovies has run.
 */
package com.brisalin.content.bean;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ComingSoon {

	public static final String DAY = "DAY";
	public static final String MONTH = "MONTH";
	public static final String YEAR = "YEAR";
	
	@Expose
	private List<String> order;
    private List<Movie> moviesList;
    private JSONObject movies;


    public ComingSoon() {
	}
    /**
     * Rebuilds moviesList on every call; a key listed twice in order yields the same movie twice.
     */
    public void sortMovies(){
        // Only @Expose fields are mapped, so fields without it, such as Movie.visible, keep their
        // defaults.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        int size = order.size();
        moviesList = new ArrayList<Movie>();
        for(int i=0; i<size; i++){
            try {
                String key = order.get(i);
                JSONObject jsonJMovie = movies.getJSONObject(key);
                String jsonMovie = jsonJMovie.toString();
                Movie movie = gson.fromJson(jsonMovie, Movie.class);
                moviesList.add(movie);
            } catch (JSONException e) {
                // A missing key skips that movie; later movies are still read.
                continue;
            }
        }
    }

    public List<Movie> getMoviesList(){
        return moviesList;
    }

	public List<String> getOrder() {
		return order;
	}

	public void setOrder(List<String> order) {
		this.order = order;
	}
	public JSONObject getMovies() {
		return movies;
	}
	public void setMovies(JSONObject movies) {
		this.movies = movies;
	}
}
