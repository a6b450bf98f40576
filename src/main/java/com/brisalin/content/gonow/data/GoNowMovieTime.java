package com.brisalin.content.gonow.data;

import com.brisalin.content.bean.Movie;
import com.brisalin.content.bean.Theater;

import org.json.JSONObject;

/**
 * Una función de la lista GoNow: la hora leída de "times" más la película y el cine a los que
 * pertenece, con la distancia y el tiempo que faltan calculados por el repositorio.
 */
public class GoNowMovieTime {
    /**
     * Hora de la función en UTC, "yyyy-MM-dd HH:mm:ss".
     */
    private String eventDateServer;

    /**
     * Movie and theater stay null until the repository sets them; reading from JSON fills neither.
     */
    private Movie movie;
    private Theater theater;
    private String theaterChainName;
    private boolean sellingEnabled;

    private boolean visible;
    /**
     * Metros hasta el cine; 0 mientras no se conozca la ubicación.
     */
    private float distance;
    /**
     * The text fields start as empty strings, so their getters return null only if a setter was
     * given null.
     */
    private String distanceText = "";
    private String distanceTextUM = "";
    /**
     * Milisegundos que faltan para la función.
     */
    private long startsIn;
    private String startsInText = "";

    /**
     * Lee los datos de un elemento del arreglo "times".
     */
    public void readFromJson(JSONObject json) {
        // A missing key leaves an empty string here, not null.
        eventDateServer = json.optString("exhibitionDateServer");
    }

    public String getEventDateServer() {
        return eventDateServer;
    }

    public Movie getMovie() {
        return movie;
    }

    public void setMovie(Movie movie) {
        this.movie = movie;
    }

    public Theater getTheater() {
        return theater;
    }

    public void setTheater(Theater theater) {
        this.theater = theater;
    }

    public void setTheaterChainName(String theaterChainName) {
        this.theaterChainName = theaterChainName;
    }

    public boolean isSellingEnabled() {
        return sellingEnabled;
    }

    public void setSellingEnabled(boolean sellingEnabled) {
        this.sellingEnabled = sellingEnabled;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public String getDistanceText() {
        return distanceText;
    }

    public void setDistanceText(String distanceText) {
        this.distanceText = distanceText;
    }

    public void setDistanceTextUM(String distanceTextUM) {
        this.distanceTextUM = distanceTextUM;
    }

    public long getStartsIn() {
        return startsIn;
    }

    /**
     * For example, a show at 20:00 read at 19:30 gives 1,800,000 milliseconds.
     */
    public void setStartsIn(long startsIn) {
        this.startsIn = startsIn;
    }

    public String getStartsInText() {
        return startsInText;
    }

    public void setStartsInText(String startsInText) {
        this.startsInText = startsInText;
    }
}
