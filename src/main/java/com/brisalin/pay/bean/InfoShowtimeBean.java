/*
 * Parses a showtime response into string fields, a nested movie bean, a nested theater bean and a
 * list of messages. setDataWithJson hands the "movie" and "movieTheater" sub-objects to each
 * bean's own setDataWithJson, then builds the messages the same way CancelReserveBean does. Every
 * key is read with a strict getter, so a response missing any of them fails with JSONException
 * partway through.
 */
package com.brisalin.pay.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoShowtimeBean {

    private String id;
    /**
     * These values are stored exactly as getString returns them. None is parsed into a boolean or
     * a date.
     */
    private String sellingEnabled;
    private String exhibitMode;
    private String exhibitLanguage;
    private String timeZone;
    private String exhibitionDate;
    private String screenNumber;
    private InfoShowtimeMovieBean infoShowtimeMovieBean;
    private InfoShowtimeTheaterBean infoShowtimeTheaterBean;
    private List<MessageResponseBean> listMessages;

    public InfoShowtimeBean() {

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSellingEnabled() {
        return sellingEnabled;
    }

    public void setSellingEnabled(String sellingEnabled) {
        this.sellingEnabled = sellingEnabled;
    }

    public String getExhibitMode() {
        return exhibitMode;
    }

    public String getExhibitLanguage() {
        return exhibitLanguage;
    }

    public String getExhibitionDate() {
        return exhibitionDate;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getScreenNumber() {
        return screenNumber;
    }

    public InfoShowtimeMovieBean getInfoShowtimeMovieBean() {
        return infoShowtimeMovieBean;
    }

    public InfoShowtimeTheaterBean getInfoShowtimeTheaterBean() {
        return infoShowtimeTheaterBean;
    }

    public List<MessageResponseBean> getListMessages() {
        return listMessages;
    }

    /**
     * Steps run in order and are not rolled back. For example, if "movieTheater" is missing, the
     * string fields and the new movie bean are already in place, the theater bean is a fresh
     * unfilled instance, and listMessages keeps its previous value.
     */
    public void setDataWithJson(JSONObject object) throws JSONException {

        id = object.getString("id");
        sellingEnabled = object.getString("sellingEnabled");
        exhibitMode = object.getString("exhibitMode");
        exhibitLanguage = object.getString("exhibitLanguage");
        timeZone = object.getString("timeZone");
        exhibitionDate = object.getString("exhibitionDate");
        screenNumber = object.getString("screenNumber");

        infoShowtimeMovieBean = new InfoShowtimeMovieBean();
        infoShowtimeMovieBean.setDataWithJson(object.getJSONObject("movie"));

        infoShowtimeTheaterBean = new InfoShowtimeTheaterBean();
        infoShowtimeTheaterBean.setDataWithJson(object.getJSONObject("movieTheater"));

        // A new list replaces the old one on each call, so messages never pile up across
        // responses.
        listMessages = new ArrayList<>();
        JSONArray arrayMessages = object.getJSONArray("messages");
        for(int i=0; i<arrayMessages.length(); i++){
            MessageResponseBean messageResponseBean = new MessageResponseBean();
            messageResponseBean.setDataWithJson(arrayMessages.getJSONObject(i));
            listMessages.add(messageResponseBean);
        }

    }

}
