/*
 * Fetches text from HTTP endpoints and wraps POST replies for callers, who reach it through the
 * shared instance from getInstance. GET requests use a new Apache DefaultHttpClient on each call
 * and return the UTF-8 body as a string. POST requests load every map entry into a RestClient as a
 * parameter, run it and read back its response text and status code. Failures are swallowed rather
 * than thrown: getDataGET and getResponsePOST return null, and getDataPOST logs the error and
 * returns an empty string.
 */
package pe.jalvedex.common.data.service;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import pe.jalvedex.bean.ResponseBean;
import pe.jalvedex.common.data.RestClient;

public class PapayaService {

    public final static String MERROR_OBTENER_DATOS
            = "Ha ocurrido un error al obtener datos del servidor, por favor vuelve a intentarlo mas tarde";

    public final static String MERROR_LOGIN
            = "Ha ocurrido un error al intentar ingresar, por favor vuelve a intentarlo mas tarde";

    public final static String MERROR_INTERPRETAR_DATOS
            = "Ha ocurrido un error al interpretar los datos del servidor, por favor vuelve a intentarlo mas tarde";

    public final static String MERROR_INESPERADO
            = "Ha ocurrido un error, por favor vuelve a intentarlo";

    public final static String MERROR_ERROR_SERVER
            = "Ha ocurrido un error en el servidor, por favor intenta nuevamente o más tarde.";

    /**
     * Created when the class loads, so getInstance normally returns this object; the field is
     * package-visible and not final, and getInstance rebuilds it only if it has been set to null.
     */
    static PapayaService gestor = new PapayaService();

    public static PapayaService getInstance(){
        if(gestor == null)
            gestor = new PapayaService();
        return gestor;
    }

    /**
     * Returns the whole body as text without checking the status code, so an error page's body
     * comes back like any other. Returns null if the URL is not a valid URI, the request or read
     * throws, or memory runs out. Line endings become single \n and a final line break is lost.
     */
    public String getDataGET(final String url){
        String resultado = null;
        try
        {
            HttpClient httpclient = new DefaultHttpClient();
            HttpGet request = new HttpGet();
            URI website = new URI(url);
            request.setURI(website);
            HttpResponse response = httpclient.execute(request);

            InputStream data = response.getEntity().getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(data, "UTF-8"));

            StringBuilder responseStrBuilder = new StringBuilder();
            String inputStr;

            // salta las lineas vacias del inicio y lee hasta el final, una linea tras otra
            do {
                inputStr = reader.readLine();
                if (inputStr != null) {
                    // The separator is added only once something is stored, which is how leading
                    // blank lines vanish; blank lines after the first text are kept as empty lines
                    // between separators.
                    if (responseStrBuilder.length() > 0) responseStrBuilder.append('\n');
                    responseStrBuilder.append(inputStr);
                }
            } while (inputStr != null);
            reader.close();
            data.close();

            // Leading blank lines are dropped and the rest is kept: a body "\n\n{"a":1}\nend" gives
            // "{"a":1}\nend", and a body of only blank lines gives an empty string.
            resultado = responseStrBuilder.toString();
        }
        catch(OutOfMemoryError e)
        {
        }
        catch (Exception e)
        {
        }
        return resultado;
    }

	/**
	 * Returns a ResponseBean with the RestClient's response text and status code, or null if
	 * building, filling or running the request throws, including when params is null.
	 */
	public ResponseBean getResponsePOST(String url, Map<String, String> params){
        ResponseBean response = null;
        try{
            RestClient client = new RestClient(url);
            Set<Map.Entry<String, String>> entrys = params.entrySet();
            for (Map.Entry<String, String> entry : entrys) { client.AddParam(entry.getKey(), entry.getValue()); }
            client.Execute(RestClient.RequestMethod.POST);
            response = new ResponseBean();
            response.setResponse(client.getResponse());
            response.setCode(client.getResponseCode());
        }catch(Exception ex){

        }
        return response;
    }


   /**
    * Runs the same POST as getResponsePOST but keeps only the response text and drops the status
    * code; on any exception it logs and returns the initial empty string, so a failure looks like
    * an empty body.
    */
   public String getDataPOST(String url, Map<String, String> params){
        String data="";
        try{
            RestClient client = new RestClient(url);
            Set<Map.Entry<String, String>> entrys = params.entrySet();
            for (Map.Entry<String, String> entry : entrys) { client.AddParam(entry.getKey(), entry.getValue()); }
            client.Execute(RestClient.RequestMethod.POST);
            data = client.getResponse();

        }catch(Exception ex){
            Log.e("BRISALIN", "error "+ex.getMessage());

        }
        return data;
    }


}
