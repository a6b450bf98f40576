/*
 * Stores the server's session headers in preferences as the text of one JSON object, through a
 * shared instance created on the first getInstance call.
 */
package pe.jalvedex.api;

import android.content.Context;

import com.brisalin.manager.PreferencesManager;

import java.util.Map;

import org.json.JSONObject;

/**
 * Keeps the session headers that the server sends back with its answers.
 */
public class PapayaApi {
    private static final String TAG_HEADERS_BRISALIN = "headers_brisalin";

    private static PapayaApi instance;

    public static PapayaApi getInstance() {
        if (instance == null) {
            instance = new PapayaApi();
        }
        return instance;
    }

    public void saveHeadersBrisalin(Context context, Map<String, String> headers) {
        // Each header becomes a string member of one JSON object, stored under
        // TAG_HEADERS_BRISALIN.
        PreferencesManager.setData(TAG_HEADERS_BRISALIN, new JSONObject(headers).toString());
    }
}
