/*
 * Holds showtime details parsed from one JSON object: exhibit mode, exhibit language and screen
 * number, plus movie and theater beans each filled from its own sub-object. Only exhibitMode has a
 * setter, and the other fields are assigned only by setDataWithJson.
 */
package com.brisalin.pay.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class ReserveCineInfo {

    private InfoShowtimeMovieBean infoShowtimeMovieBean;
    private InfoShowtimeTheaterBean infoShowtimeTheaterBean;
    private String exhibitLanguage;
    private String screenNumber;
    private String exhibitMode;

    public InfoShowtimeMovieBean getInfoShowtimeMovieBean() {
        return infoShowtimeMovieBean;
    }

    public InfoShowtimeTheaterBean getInfoShowtimeTheaterBean() {
        return infoShowtimeTheaterBean;
    }

    public String getExhibitLanguage() {
        return exhibitLanguage;
    }

    public String getScreenNumber() {
        return screenNumber;
    }

    /**
     * All five keys are required. A JSONException on a later key leaves the earlier fields already
     * assigned. The two nested beans are recreated on each call.
     */
    public void setDataWithJson(JSONObject json) throws JSONException {
        this.setExhibitMode(json.getString("exhibitMode"));
        this.exhibitLanguage = json.getString("exhibitLanguage");
        this.screenNumber = json.getString("screenNumber");

        this.infoShowtimeMovieBean = new InfoShowtimeMovieBean();
        this.infoShowtimeMovieBean.setDataWithJson(json.getJSONObject("movie"));

        this.infoShowtimeTheaterBean = new InfoShowtimeTheaterBean();
        this.infoShowtimeTheaterBean.setDataWithJson(json.getJSONObject("movieTheater"));

    }

    public String getExhibitMode() {
        return exhibitMode;
    }

    public void setExhibitMode(String exhibitMode) {
        this.exhibitMode = exhibitMode;
    }
}
