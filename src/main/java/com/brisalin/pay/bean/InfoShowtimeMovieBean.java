/*
 * Holds a movie's details read from JSON, flattening nested objects into plain fields. The rating
 * object becomes one label, the poster object becomes url, width, height and extension strings,
 * and the genres array becomes a list of inner Genre objects. getGenresAsString joins the genre
 * names for display. Only "id" and "name" are mandatory; the other parts are skipped when null or
 * absent.
 */
package com.brisalin.pay.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoShowtimeMovieBean {

    private String id;
    private String name;
    private String durationMinutes;
    private String motionPictureRating;
    private String posterImage;
    private String posterImageWidht;
    private String posterImageheight;
    private String posterImageExtension;
    /**
     * Null until a response with a non-null "genres" array is parsed.
     */
    private List<Genre> genreses;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDurationMinutes() {
        return durationMinutes;
    }

    public void setDurationMinutes(String durationMinutes) {
        this.durationMinutes = durationMinutes;
    }

    public String getMotionPictureRating() {
        return motionPictureRating;
    }

    public void setMotionPictureRating(String motionPictureRating) {
        this.motionPictureRating = motionPictureRating;
    }

    public String getPosterImage() {
        return posterImage;
    }

    public void setPosterImage(String posterImage) {
        this.posterImage = posterImage;
    }

    public String getPosterImageWidht() {
        return posterImageWidht;
    }

    public void setPosterImageWidht(String posterImageWidht) {
        this.posterImageWidht = posterImageWidht;
    }

    public String getPosterImageheight() {
        return posterImageheight;
    }

    public void setPosterImageheight(String posterImageheight) {
        this.posterImageheight = posterImageheight;
    }

    public String getPosterImageExtension() {
        return posterImageExtension;
    }

    public void setPosterImageExtension(String posterImageExtension) {
        this.posterImageExtension = posterImageExtension;
    }


    public List<Genre> getGenreses() {
        return genreses;
    }

    public void setGenreses(List<Genre> genreses) {
        this.genreses = genreses;
    }

    public void setDataWithJson(JSONObject jsonObject) throws JSONException {

        id = jsonObject.getString("id");
        name = jsonObject.getString("name");
        if (!jsonObject.isNull("durationMinutes"))
            durationMinutes = jsonObject.getString("durationMinutes");

        // The label prefers "shortName" and falls back to "name". A key counts only if it is
        // present, not null and not empty. For example, {"shortName":"","name":"Adults"} gives
        // "Adults". If both are empty, motionPictureRating keeps its previous value.
        if(!jsonObject.isNull("motionPictureRating")){

            JSONObject object = jsonObject.getJSONObject("motionPictureRating");

            if(object.has("shortName") && !object.isNull("shortName") && !object.getString("shortName").equals("")){
                motionPictureRating = object.getString("shortName");
            } else if(object.has("name") && !object.isNull("name") && !object.getString("name").equals("")){
                motionPictureRating = object.getString("name");
            }
        }

        // Inside the poster object only "url" is required. If it is missing, getString throws
        // before the width, height and extension are read.
        if (!jsonObject.isNull("posterImage")) {
            JSONObject object = jsonObject.getJSONObject("posterImage");
            posterImage = object.getString("url");

            if (!object.isNull("width"))
                posterImageWidht = object.getString("width");

            if (!object.isNull("height"))
                posterImageheight = object.getString("height");

            if (!object.isNull("extension"))
                posterImageExtension = object.getString("extension");

        }

        // Every element must be an object with "id" and "name". A bad element throws and leaves
        // genreses holding only the genres before it, because the list is assigned before the
        // loop.
        if (!jsonObject.isNull("genres")) {

            genreses = new ArrayList<>();
            JSONArray arrayGenres = jsonObject.getJSONArray("genres");
            for(int i=0; i<arrayGenres.length(); i++){
                JSONObject object = arrayGenres.getJSONObject(i);
                Genre genre = new Genre();
                genre.setDataWithJson(object);
                genreses.add(genre);
            }
        }
    }

    /**
     * Appends ", " after every name except the last, so names Drama and Comedy give "Drama,
     * Comedy". A null or empty list returns "". A genre with a null name adds the text "null"
     * through string concatenation.
     */
    public String getGenresAsString(){

        String genresttx = "";
        if(genreses!=null && genreses.size()>0){

            for (int i=0; i<genreses.size(); i++){
                genresttx += genreses.get(i).getName();
                if((i+1)<genreses.size()){
                    genresttx += ", ";
                }
            }
            return genresttx;
        }
        return "";
    }

    /**
     * Genre is an inner, non-static class, so each instance needs an enclosing
     * InfoShowtimeMovieBean. setDataWithJson supplies it implicitly.
     */
    public class Genre{

        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * Both keys are required; a missing one throws JSONException.
         */
        public void setDataWithJson(JSONObject jsonObject) throws JSONException {

            id = jsonObject.getString("id");
            name = jsonObject.getString("name");
        }
    }
}
