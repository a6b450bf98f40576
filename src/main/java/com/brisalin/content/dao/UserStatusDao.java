/*
 * Keeps the user-status JSON in preferences under "user_status" and reads parts of it back: the
 * "hasPlatino" flag, the "cards" strings or the whole object. saveAll also copies "hasPlatino" to
 * its own "user_platinium" key. The readers parse the stored string again on every call and hold
 * no copy, so each sees whatever is stored under that key at that moment.
 */
package com.brisalin.content.dao;

import android.content.Context;

import com.brisalin.manager.PreferencesManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserStatusDao {

    /**
     * Created on the first getInstance call and returned by every later one.
     */
    private static UserStatusDao userStatusDao;

    public static UserStatusDao getInstance() {
        if( userStatusDao == null ) {
            userStatusDao = new UserStatusDao();
        }
        return userStatusDao;
    }

    public void deleteAll(Context context) {

    }

    /**
     * Returns the same response on success and null when it is null or a step throws. The full
     * string is written first, so if "hasPlatino" is not a boolean, "user_status" is already saved
     * while "user_platinium" is not.
     */
    public JSONObject saveAll(final Context context, final JSONObject response) {
        if(response==null)
            return null;
        try{
            PreferencesManager.setData("user_status",response.toString());
            if (response.has("hasPlatino")) {
                PreferencesManager.setData("user_platinium", response.getBoolean("hasPlatino"));
            }
        }catch(Exception e){
            e.printStackTrace();
            return null;
        }
        return response;
    }

    /**
     * Reads "hasPlatino" as a boolean, as saveAll does; null when the stored status is missing or
     * has no such field.
     */
    public Boolean getPlatinium(Context context) {
        try {
            JSONObject json = new JSONObject(PreferencesManager.getData("user_status"));
            return json.getBoolean("hasPlatino");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null, not an empty list, when the stored status is missing, lacks "cards" or cannot
     * be parsed.
     */
    public List<String> getCardsCineco(Context context) {
        try {
            JSONObject json = new JSONObject(PreferencesManager.getData("user_status"));
            JSONArray cards = json.getJSONArray("cards");
            List<String> list = new ArrayList<>();
            for( int i = 0, fin = cards.length(); i < fin; i++ ) {
                list.add( cards.getString(i) );
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public JSONObject getJSONUserStatus(Context context) {
        try {
            String userStatus = PreferencesManager.getData("user_status");
            // Checked here because only JSONException is caught below.
            if(userStatus ==null){
                return null;
            }
            return new JSONObject(userStatus);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
