/*
 * Posts a key-value map to a URL in the background through the PapayaService singleton, built the
 * same way as the push-status task, and its result is discarded.
 */
package pe.jalvedex.user.AsyncTask;

import android.os.AsyncTask;

import java.util.HashMap;

import pe.jalvedex.common.data.service.PapayaService;

public class PeliculaFavoritaAsyncTask extends AsyncTask<Void, Void, String> {
    String url;
    HashMap<String, String> hash;

    public PeliculaFavoritaAsyncTask(String urlString, HashMap<String, String> hashMap) {
        url = urlString;
        hash = hashMap;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            return PapayaService.getInstance().getDataPOST(url, hash);
        } catch (Exception e) {
            // On failure the exception's message becomes the result, so the exception does not
            // propagate.
            return e.getMessage();
        }
    }

    @Override
    protected void onPostExecute(String result) {
    }
}
