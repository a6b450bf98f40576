/*
 * Holds one error as a name and message, optionally with lists of sub-errors, and is mostly built
 * from a Volley failure. The VolleyError constructor reads the HTTP status and JSON body and fills
 * different fields per status: field errors for 422, typed messages for 406, key/value pairs for
 * 449, and a plain name and message for other 4xx codes. A missing response marks a connection
 * error instead. getErrorsInDummyFormat then merges the message and both sub-error lists into a
 * title/message map, taking headers and fallback text from Android string resources.
 */
package pe.jalvedex.common.data.service.error;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.brisalin.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PapayaError {
    private String message;
    private String name;
    private int errorCode;
    private boolean connectionError = false;
    /**
     * Sub-errors from 422 validation and the 449 retry data; for 449 each entry uses name as a key
     * and message as its value.
     */
    private List<PapayaError> errorFields;
    /**
     * Typed messages from a 406 body, with the type stored in name.
     */
    private List<PapayaError> otherMessages;

    public PapayaError() {
    }

    public PapayaError(String name, String message) {
        this.setName(name);
        this.setMessage(message);
    }
    @SuppressWarnings("unchecked")
    public PapayaError(VolleyError volleyError) {
        name="Error";
        message="";
        try {
            NetworkResponse response = volleyError.networkResponse;
            if(response==null){
                message = "No podemos obtener información en estos momentos. Por favor verifica tu conexión a internet o intenta nuevamente";
                setConnectionError(true);
            }else{
                errorCode = response.statusCode;
                // The charset comes from the response headers, falling back to UTF-8 when none is
                // given; a body that is not a JSON object throws here and ends with the generic
                // catch message.
                String jsonError = new String(response.data,HttpHeaderParser.parseCharset(response.headers,"utf-8"));
                JSONObject jsonObject = new JSONObject(jsonError);
                // The 422, 406 and 449 checks must stay before the general 400–499 branch, since
                // all three fall in that range and would otherwise only get name and message.
                if (errorCode == 422) { // Unprocessable Entity: ERROR de Validacion de datos enviados
                    errorFields = new ArrayList<PapayaError>();
                    // Each entry needs both "field" and "message"; a missing "errors" key or entry
                    // key throws, leaving errorFields with the entries added so far and message
                    // replaced by the generic text.
                    JSONArray errors  = jsonObject.getJSONArray("errors");
                    for (int i = 0; i < errors.length(); i++) {
                        JSONObject error = errors.getJSONObject(i);
                        PapayaError newError = new PapayaError();
                        newError.setName(error.getString("field"));     newError.setMessage(error.getString("message"));
                        errorFields.add(newError);
                    }
                } else if(errorCode == 406){
                    // name and message are optional here and keep their defaults when absent or
                    // JSON null, but the "messages" array is required.
                    if(!jsonObject.isNull("name")){
                        this.name = jsonObject.getString("name");
                    }
                    if(!jsonObject.isNull("message")){
                        this.message = jsonObject.getString("message");
                    }

                    setOtherMessages(new ArrayList<>());
                    JSONArray errors  = jsonObject.getJSONArray("messages");
                    for (int i = 0; i < errors.length(); i++) {
                        JSONObject error = errors.getJSONObject(i);
                        PapayaError newError = new PapayaError();
                        newError.setName(error.getString("type"));     newError.setMessage(error.getString("message"));
                        getOtherMessages().add(newError);
                    }
                } else if (errorCode == 449 ) {

                    // getString throws instead of returning null when "retryType" is absent, so
                    // such a 449 body ends in the catch. "paymeredirect" yields the pair url and
                    // modalData; any other retryType yields url and urlNps, and each of those keys
                    // must be present.
                    if(jsonObject.getString("retryType") != null && jsonObject.getString("retryType").equals("paymeredirect")){

                            errorFields = new ArrayList<PapayaError>();
                            PapayaError _url = new PapayaError();
                            _url.setName("url");
                            _url.setMessage(jsonObject.getString("url"));
                            errorFields.add(_url);

                            PapayaError _modalData = new PapayaError();
                            _modalData.setName("modalData");
                            _modalData.setMessage(jsonObject.getString("modalData"));
                            errorFields.add(_modalData);



                    }else{

                        errorFields = new ArrayList<PapayaError>();
                        PapayaError _url = new PapayaError();
                        _url.setName("url");
                        _url.setMessage(jsonObject.getString("url"));
                        errorFields.add(_url);

                        PapayaError _urlNps = new PapayaError();
                        _urlNps.setName("urlNps");
                        _urlNps.setMessage(jsonObject.getString("urlNps"));
                        errorFields.add(_urlNps);

                    }




                }else if(errorCode >= 400 && errorCode <= 499){
                    // Other 4xx bodies must carry both keys; if only message is missing, name is
                    // already replaced when the catch sets the generic text.
                    name = jsonObject.getString("name");
                    message = jsonObject.getString("message");
                }




            }
        } catch (Exception e) {
              // Catches JSON parsing failures and missing keys; values set before the failure,
              // such as errorCode, name or partly filled lists, are kept.
              message = "Ha ocurrido un error desconocido, por favor inténtalo nuevamente o más tarde.";
        }
    }

    public String getMessage() {
        return message;
    }
    /**
     * Fills a null message from the error_connection resource and stores it, so later getMessage()
     * calls also return that text; an empty message is returned as it is.
     */
    public String getMessage(Context context) {
        if (message == null) {
            message = context.getString(R.string.error_connection);
        }
        return message;
    }
    public void setMessage(String message) { this.message = message;}

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean isConnectionError() {
        return connectionError;
    }

    public void setConnectionError(boolean connectionError) {
        this.connectionError = connectionError;
    }

    public List<PapayaError> getErrorFields() {
        return errorFields;
    }

    /**
     * Only name and message are replaced; errorCode, the connection flag and both lists keep their
     * values.
     */
    public void setErrorParse() {
        setName("Error");
        setMessage("Ha ocurrido un error al interpretar la data recibida, por favor inténtalo nuevamente o más tarde.");
    }
    /**
     * "title" is always "Error"; "msg" is the message followed by a section for each non-empty
     * list, headed by txt_errorsByFields with lines "* name: message". For message "Datos
     * inválidos" and one field error email/requerido, msg is "Datos inválidos\n<header>\n* email:
     * requerido". If the result is empty or only whitespace, the error_unexpected text is
     * appended.
     */
    public HashMap<String, String> getErrorsInDummyFormat(Context context){
        HashMap<String, String> msgs = new HashMap<>();
        String sep = "";
        StringBuilder msg = new StringBuilder();
        if(this.getMessage() != null && !this.getMessage().equals("")){
            msg.append(this.getMessage());
            // sep stays empty when there is no message, so a list section then starts at the very
            // beginning of msg with no leading line break.
            sep ="\n";
        }

        if(getOtherMessages() != null && getOtherMessages().size() > 0){
            msg.append(sep);
            msg.append(context.getString(R.string.txt_errorsByFields));
            msg.append("\n");
            for (int i = 0; i <getOtherMessages().size(); i++) {
                PapayaError fld = getOtherMessages().get(i);
                if (i > 0) msg.append("\n");
                msg.append("* ");
                msg.append(fld.getName() + ": "+fld.getMessage());
            }

        }

        if(getErrorFields() != null && getErrorFields().size() > 0 ){
            msg.append(sep);
            msg.append(context.getString(R.string.txt_errorsByFields));
            msg.append("\n");
            for (int i = 0; i < getErrorFields().size(); i++) {
                PapayaError fld = getErrorFields().get(i);
                if (i > 0) msg.append("\n");
                msg.append("* ");
                msg.append(fld.getName() + ": "+fld.getMessage());
            }
        }
        msgs.put("title", "Error");
        if (msg.toString().trim().length() <= 0)
            msg.append(context.getString(R.string.error_unexpected));
        msgs.put("msg", msg.toString());
        return msgs;
    }

    public List<PapayaError> getOtherMessages() {
        return otherMessages;
    }

    public void setOtherMessages(List<PapayaError> otherMessages) {
        this.otherMessages = otherMessages;
    }
}
