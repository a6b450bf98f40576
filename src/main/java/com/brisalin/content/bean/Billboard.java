package com.brisalin.content.bean;

import com.google.gson.annotations.Expose;

import java.util.List;

import org.json.JSONObject;

/**
 * Current billboard. Only order is read by Gson; the movies list and the raw movies object are
 * filled in afterwards by BillboardDao.
 */
public class Billboard {
    /**
     * The only field read from JSON. movies and moviesJson stay null until their setters are
     * called.
     */
    @Expose private List<String> order;
    private List<Movie> movies;
    private JSONObject moviesJson;

    public List<String> getOrder() {
        return order;
    }

    public List<Movie> getMovies() {
        return movies;
    }

    public void setMovies(List<Movie> movies) {
        this.movies = movies;
    }

    public void setMoviesJson(JSONObject moviesJson) {
        this.moviesJson = moviesJson;
    }
}
