/*
 * Sends a POST of the given key-value map to a URL on a background thread through the
 * PapayaService singleton, and nothing is done with the response.
 */
package pe.jalvedex.user.AsyncTask;

import android.os.AsyncTask;

import java.util.HashMap;

import pe.jalvedex.common.data.service.PapayaService;

public class ATaskEnviarPushStatus extends AsyncTask<Void, Void, String> {
    String url;
    HashMap<String, String> hash;

    public ATaskEnviarPushStatus(String urlString, HashMap<String, String> hashMap) {
        url = urlString;
        hash = hashMap;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            return PapayaService.getInstance().getDataPOST(url, hash);
        } catch (Exception e) {
            // Any failure returns the exception's message as the result instead of propagating, so
            // errors and responses share one string.
            return e.getMessage();
        }
    }

    @Override
    protected void onPostExecute(String result) {
    }
}
