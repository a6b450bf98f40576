/*
 * Fetches a Facebook user's cover photo URL from the Graph API off the main thread and reports it
 * to a listener. doInBackground performs the GET and turns any failure into null. onPostExecute
 * then parses the JSON on the UI thread and calls exactly one listener method: complete with the
 * photo source, or error with null.
 */
package pe.jalvedex.user.AsyncTask;

import android.os.AsyncTask;

import com.brisalin.user.UserController;

import org.json.JSONObject;

import pe.jalvedex.common.data.service.PapayaService;

public class CoverPhotoAsyncTask extends AsyncTask<Void, Void, String> {

    String idFacebook;
    String appId;
    String appSecret;
    UserController.CoverPhotoListener coverPhotoListener;


    public CoverPhotoAsyncTask(String idFacebook, String appId, String appSecret, UserController.CoverPhotoListener coverPhotoListener) {

        this.idFacebook = idFacebook;
        this.coverPhotoListener = coverPhotoListener;
        this.appId = appId;
        this.appSecret = appSecret;

    }

    @Override
    protected void onPreExecute(){
        super.onPreExecute();

    }

    @Override
    protected String doInBackground(Void... params) {
        String result;
        try {

            // The access token is the app id and the app secret joined by a pipe character, which
            // is percent-encoded as %7C.
            String graphUrl = "https://graph.facebook.com/" + idFacebook + "?fields=cover&access_token="+ appId + "%7C" + appSecret;
            result = PapayaService.getInstance().getDataGET(graphUrl);
        } catch (Exception e){
            result = null;
        }

        return result;
    }

    @Override
    protected void onPostExecute(String result){
        super.onPostExecute(result);

        if(result != null) {
            try {

                JSONObject objectCover = new JSONObject(result);
                // getJSONObject and getString throw when "cover" or "source" is absent, so that
                // case reaches the catch and is reported as an error.
                JSONObject coverObj = objectCover.getJSONObject("cover");
                String photoCover = coverObj.getString("source");

                if(photoCover == null || photoCover.equals(""))
                    coverPhotoListener.onCoverPhotoError(null);
                else
                    coverPhotoListener.onCoverPhotoComplete(photoCover);


            } catch (Exception e) {
                coverPhotoListener.onCoverPhotoError(null);
            }

        }
        else{

            coverPhotoListener.onCoverPhotoError(null);
        }
    }
}
