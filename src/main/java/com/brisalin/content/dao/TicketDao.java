/*
 * Persists the purchase list as one JSON string under "tickets_entities" in PreferencesManager and
 * turns its "compras" array into Ticket beans with Gson. saveAll and cleanTickets write the store
 * and getJSONTickets reads it back. parseTickets converts either a stored or a freshly received
 * object.
 */
package com.brisalin.content.dao;

import android.content.Context;

import com.brisalin.manager.PreferencesManager;
import com.brisalin.pay.bean.Ticket;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketDao {

    /**
     * Stores the given purchases JSONObject in the preferences.
     *
     * @param context The context.
     * @param json    The JSONObject holding the purchases.
     * @return Returns the given JSONObject. In case it is null or storing failed, it returns null.
     */

    public JSONObject saveAll(Context context, JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            PreferencesManager.setData("tickets_entities", json.toString());
            return json;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes null under the same key that saveAll fills and getJSONTickets reads.
     */
    public void cleanTickets(Context context) {
        PreferencesManager.setData("tickets_entities", null);
    }

    /**
     * Throws JSONException when "compras" is missing or an element is not an object; the tickets
     * keep the array's order.
     */
    public List<Ticket> parseTickets(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }

        JSONArray arrayPurchases;
        List<Ticket> tickets;

        tickets = new ArrayList<>();
        arrayPurchases = json.getJSONArray("compras");
        Gson gson = new Gson();
        int quantityOfPurchases = arrayPurchases.length();
        for (int i = 0; i < quantityOfPurchases; i++) {
            JSONObject jsonTicket = arrayPurchases.getJSONObject(i);
            Ticket ticket = gson.fromJson(jsonTicket.toString(), Ticket.class);
            tickets.add(ticket);
        }
        return tickets;
    }


    public JSONObject getJSONTickets(Context context) {
        try {
            String jsonStr = PreferencesManager.getData("tickets_entities");
            // An empty store returns null before any parse; content that cannot be parsed is
            // logged and also returns null.
            if (jsonStr == null) {
                return null;
            }
            return new JSONObject(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

    }

}
