/*
 * Static helpers for building requests, checking input and reading device state. jsonToHashMap
 * flattens a JSON object into bracket-style keys and encodeParameters turns a string map into a
 * URL-encoded form body, so nested JSON can be sent as form fields by chaining the two. The other
 * helpers check an email's format, store a cover photo URL reported through UserController, report
 * whether a network is active, and compare the installed version code with a required minimum.
 */
package pe.jalvedex.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Patterns;

import com.brisalin.manager.PreferencesManager;
import com.brisalin.user.UserController;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class PapayaUtil {
    /**
     * Recurses into objects and arrays, building keys as prefix[key] and prefix[key][index]. With
     * tokenRequest "data", {"user":{"name":"a","tags":[1,2]}} gives data[user][name]=a,
     * data[user][tags][0]=1 and data[user][tags][1]=2; a null, empty or blank tokenRequest leaves
     * top-level keys unprefixed. Keys that flatten to the same string overwrite each other, and
     * the one written later wins.
     */
    public static HashMap<String, String> jsonToHashMap(JSONObject json, String tokenRequest) throws JSONException {
        HashMap<String, String> map = new HashMap<>();

        if (tokenRequest == null) {
            tokenRequest = "";
        }

        Iterator<String> iter = json.keys();
        while (iter.hasNext()) {
            String key = iter.next();

            String keyValue = key;
            if (tokenRequest.trim().length() > 0) {
                keyValue = tokenRequest + "[" + keyValue + "]";
            }

            // Strings, numbers, booleans, objects and arrays are copied; JSON null is left out.
            if (json.get(key) instanceof String) {
                map.put(keyValue, json.getString(key));
            } else if (json.get(key) instanceof Integer) {
                map.put(keyValue, Integer.toString(json.getInt(key)));
            } else if (json.get(key) instanceof Double) {
                map.put(keyValue, Double.toString(json.getDouble(key)));
            } else if (json.get(key) instanceof Boolean || json.get(key) instanceof Long) {
                map.put(keyValue, "" + json.get(key));
            } else if (json.get(key) instanceof JSONObject) {
                map.putAll(jsonToHashMap(json.getJSONObject(key), keyValue));
            } else if (json.get(key) instanceof JSONArray) {
                // propertyName[index]
                JSONArray array = json.getJSONArray(key);
                for (int i = 0; i < array.length(); i++) {
                    if (array.get(i) instanceof JSONObject) {
                        map.putAll(jsonToHashMap(array.getJSONObject(i), keyValue + "[" + i + "]"));
                    } else {
                        // Array items that are not objects are turned into text directly: a nested
                        // array becomes its JSON text and a JSON null becomes "null", unlike null
                        // values under object keys, which are skipped.
                        map.put(keyValue + "[" + i + "]", "" + array.get(i));
                    }
                }
            }
        }
        return map;
    }

    /**
     * Writes each entry as encodedKey=encodedValue followed by '&', so the body ends with '&':
     * {"a":"1 2"} in UTF-8 gives "a=1+2&". An empty map gives an empty array, pair order follows
     * the map's iteration order, and an unknown encoding name is rethrown as an unchecked
     * RuntimeException.
     */
    public static byte[] encodeParameters(Map<String, String> params, String paramsEncoding) {
        StringBuilder encodedParams = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
                encodedParams.append('&');
            }

            String bodyResult = encodedParams.toString();
            // The full encoded body, parameter values included, is written to the log at info
            // level.
            Timber.i("PAPAYA: Result encode parameters -> " + bodyResult);
            return bodyResult.getBytes(paramsEncoding);
        } catch (UnsupportedEncodingException uee) {
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
        }
    }

    /**
     * Null or empty input is false; otherwise the whole text must match Android's EMAIL_ADDRESS
     * pattern, not only part of it.
     */
    public static boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Returns no result; the cover URL is stored through PreferencesManager only when the listener
     * reports a non-null, non-empty image, and errors from the request or from storing are
     * dropped.
     */
    public static void getCoverFacebook(final Context mCtx, final String userid, final String token, final String version) {
        UserController.getInstance().getCoverPhoto(userid, token, version, new UserController.CoverPhotoListener() {
            @Override
            public void onCoverPhotoComplete(String image) {
                try {
                    if (image != null && !image.equals(""))
                        PreferencesManager.setUrlCover(image);
                } catch (Exception ex) {
                }
            }
            @Override
            public void onCoverPhotoError(String error) {}
        });
    }

	/**
	 * True only when an active network exists and is connected or connecting; no active network, a
	 * null service or any exception gives false.
	 */
	public static boolean chkStatus(Context ctx) {
		try {
			final ConnectivityManager conMgr = (ConnectivityManager) ctx
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			final NetworkInfo activeNetwork = conMgr
					.getActiveNetworkInfo();
			if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
				return true;
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}

    public static int getAppVersionCode(Context context) {
        int versionCode = 43; // valor por defecto si no se puede leer la version instalada
        try {
            // Looks up this app's own package; if the lookup throws, the default above is returned
            // unchanged.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = pInfo.versionCode;
        } catch (Exception e) {}

        return versionCode;
    }

    /**
     * True when the installed version code is at least the minimum: installed 45 with a minimum of
     * 45 or 44 gives true, a minimum of 46 gives false. If the version cannot be read, the default
     * of 43 is compared instead.
     */
    public static boolean isAppUpdated(Context context, int minRequiredVersion) {
        int currentVersion = getAppVersionCode(context);
        if (currentVersion >= minRequiredVersion) {
            return true;
        }

        return false;
    }
}
