/*
 * Holds a movie theater's id and name plus its chain, parsed from JSON. setDataWithJson fills the
 * theater fields, then passes the "movieTheaterChain" object to a new Chain. Chain flattens its
 * nested "country" object into id and name fields. It also flattens its optional "iconImage"
 * object into url, width, height and extension strings.
 */
package com.brisalin.pay.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoShowtimeTheaterBean {

    private String id;
    private String name;
    private Chain movieTheaterChain;



    public InfoShowtimeTheaterBean() {

    }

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

    public Chain getMovieTheaterChain() {
        return movieTheaterChain;
    }

    public void setMovieTheaterChain(Chain movieTheaterChain) {
        this.movieTheaterChain = movieTheaterChain;
    }

    /**
     * id, name and the chain are all required. The new Chain is assigned before its JSON is
     * fetched. So a missing "movieTheaterChain" leaves an empty Chain in place, with id and name
     * already updated.
     */
    public void setDataWithJson(JSONObject jsonObject) throws JSONException {

        id = jsonObject.getString("id");
        name = jsonObject.getString("name");

        movieTheaterChain = new Chain();
        movieTheaterChain.setDataWithJson(jsonObject.getJSONObject("movieTheaterChain"));
    }

    /**
     * Chain is an inner, non-static class, so each instance belongs to an enclosing
     * InfoShowtimeTheaterBean. Code outside this class must create it as theater.new Chain().
     */
    public class Chain{

        private String id;
        private String name;
        private String idContry;
        private String nameCountry;
        private String iconImage;
        private String iconImageWidht;
        private String iconImageheight;
        private String iconImageExtension;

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

        public String getIdContry() {
            return idContry;
        }

        public void setIdContry(String idContry) {
            this.idContry = idContry;
        }

        public String getNameCountry() {
            return nameCountry;
        }

        public void setNameCountry(String nameCountry) {
            this.nameCountry = nameCountry;
        }

        public String getIconImage() {
            return iconImage;
        }

        public void setIconImage(String iconImage) {
            this.iconImage = iconImage;
        }

        public String getIconImageWidht() {
            return iconImageWidht;
        }

        public void setIconImageWidht(String iconImageWidht) {
            this.iconImageWidht = iconImageWidht;
        }

        public String getIconImageheight() {
            return iconImageheight;
        }

        public void setIconImageheight(String iconImageheight) {
            this.iconImageheight = iconImageheight;
        }

        public String getIconImageExtension() {
            return iconImageExtension;
        }

        public void setIconImageExtension(String iconImageExtension) {
            this.iconImageExtension = iconImageExtension;
        }

        /**
         * "country" is required along with "id" and "name", and its own "id" and "name" must both
         * be present. Missing any of them throws after the fields before it are set.
         */
        public void setDataWithJson(JSONObject jsonObject) throws JSONException {

            id = jsonObject.getString("id");
            name = jsonObject.getString("name");

            JSONObject objectCountry = jsonObject.getJSONObject("country");
            idContry = objectCountry.getString("id");
            nameCountry = objectCountry.getString("name");

            // The icon as a whole is optional. Once its object is present, url, width, height and
            // extension are all required, unlike the poster in InfoShowtimeMovieBean, where only
            // the url is. A missing key throws after the earlier icon fields have been set.
            if (!jsonObject.isNull("iconImage")) {
                JSONObject object = jsonObject.getJSONObject("iconImage");
                iconImage = object.getString("url");
                iconImageWidht = object.getString("width");
                iconImageheight = object.getString("height");
                iconImageExtension = object.getString("extension");
            }
        }
    }

}
