package com.brisalin.pay.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of a response's "messages" array: a message type and the text shown to the user.
 */
public class MessageResponseBean {

    private String type;
    private String message;

    /**
     * Empty until setDataWithJson fills it. A bean whose keys were missing keeps a null type and
     * message, so callers must allow for both.
     */
    public MessageResponseBean() {
    }

    public String getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Both keys are optional; a missing or null one leaves its field as it was, null on a new bean.
     */
    public void setDataWithJson(JSONObject jsonObject) throws JSONException {
        if (!jsonObject.isNull("type")) {
            type = jsonObject.getString("type");
        }
        if (!jsonObject.isNull("message")) {
            message = jsonObject.getString("message");
        }
    }
}
