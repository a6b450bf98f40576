/*
 * Parses the seat map of one movie time. The id comes from "movieTimeId", and each object entry of
 * "seats" becomes a MapSeatMovieTimeBean built from its key and value. "messages" becomes a list
 * of message beans. Both lists are rebuilt on every call.
 */
package com.brisalin.pay.bean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapMovieTimeBean {

    private String id;
    private List<MapSeatMovieTimeBean> mapSeatMovieTimeBeans;
    private List<MessageResponseBean> listMessages;


    public MapMovieTimeBean() {

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<MapSeatMovieTimeBean> getMapSeatMovieTimeBeans() {
        return mapSeatMovieTimeBeans;
    }

    public void setMapSeatMovieTimeBeans(List<MapSeatMovieTimeBean> mapSeatMovieTimeBeans) {
        this.mapSeatMovieTimeBeans = mapSeatMovieTimeBeans;
    }

    public List<MessageResponseBean> getListMessages() {
        return listMessages;
    }

    public void setListMessages(List<MessageResponseBean> listMessages) {
        this.listMessages = listMessages;
    }

    public void setDataWithJson(JSONObject jsonObject) throws JSONException {

        id = jsonObject.getString("movieTimeId");

        mapSeatMovieTimeBeans = new ArrayList<>();
        JSONObject mapSeats = jsonObject.getJSONObject("seats");
        Iterator<String> newKey = mapSeats.keys();
        while (newKey.hasNext()){
            String key = newKey.next();
            // Values under "seats" that are not objects are skipped. For example,
            // {"A1":{...},"count":3} yields one bean, for "A1". Seat order follows the iteration
            // order of keys(), not any seat numbering.
            if (mapSeats.get(key) instanceof JSONObject) {
                MapSeatMovieTimeBean mapSeatMovieTimeBean = new MapSeatMovieTimeBean(key);
                mapSeatMovieTimeBean.setDataWithJson((JSONObject)mapSeats.get(key));
                mapSeatMovieTimeBeans.add(mapSeatMovieTimeBean);
            }
        }

        // Seats are parsed before messages. A missing "messages" key therefore throws after the
        // seat list has already been replaced and the old message list cleared.
        listMessages = new ArrayList<>();
        JSONArray arrayMessages = jsonObject.getJSONArray("messages");
        for(int i=0; i<arrayMessages.length(); i++){
            MessageResponseBean messageResponseBean = new MessageResponseBean();
            messageResponseBean.setDataWithJson(arrayMessages.getJSONObject(i));
            listMessages.add(messageResponseBean);
        }

    }
}
