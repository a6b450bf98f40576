/*
 * Turns a cancel-reservation response into a list of message beans. getListMessages returns null
 * until setDataWithJson has run.
 */
package com.brisalin.pay.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CancelReserveBean {

    private List<MessageResponseBean> listMessages;

    public CancelReserveBean() {
    }

    public List<MessageResponseBean> getListMessages() {
        return listMessages;
    }

    public void setDataWithJson(JSONObject jsonObject) throws JSONException {

        // Each call replaces the list rather than adding to it. A missing "messages" key makes
        // getJSONArray throw JSONException after the list has already been emptied.
        listMessages = new ArrayList<>();
        JSONArray arrayMessages = jsonObject.getJSONArray("messages");
        for(int i=0; i<arrayMessages.length(); i++){
            MessageResponseBean messageResponseBean = new MessageResponseBean();
            messageResponseBean.setDataWithJson(arrayMessages.getJSONObject(i));
            listMessages.add(messageResponseBean);
        }
    }
}
