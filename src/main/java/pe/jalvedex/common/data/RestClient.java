/*
 * Collects name-value pairs with AddParam; Execute then sends them as one UTF-8 form-encoded POST
 * and stores the status and body. getResponse and getResponseCode return null and 0 before the
 * first call. Each Execute sends every parameter added so far, because the list is never cleared.
 */
package pe.jalvedex.common.data;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Minimal HTTP client: parameters are added one by one and sent as a form-encoded POST body; the
 * body and status code of the answer are kept.
 */
public class RestClient {

    public enum RequestMethod {
        POST
    }

    private final String url;
    private final List<String[]> params = new ArrayList<>();
    private String response;
    private int responseCode;

    public RestClient(String url) {
        this.url = url;
    }

    public void AddParam(String name, String value) {
        params.add(new String[]{name, value});
    }

    public void Execute(RequestMethod method) throws Exception {
        StringBuilder query = new StringBuilder();
        for (String[] param : params) {
            if (query.length() > 0) {
                query.append('&');
            }
            // Names and values are URL-encoded in the order added, and a null value is sent as
            // empty: ("a b", "1") and ("c", null) give a+b=1&c=.
            query.append(URLEncoder.encode(param[0], "UTF-8")).append('=')
                    .append(URLEncoder.encode(param[1] == null ? "" : param[1], "UTF-8"));
        }

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = connection.getOutputStream();
        out.write(query.toString().getBytes("UTF-8"));
        out.close();

        // Waits for the status line; any exception from connecting, writing or reading reaches the
        // caller.
        responseCode = connection.getResponseCode();
        // Statuses of 400 and above are read from the error stream, because getInputStream throws
        // for them. That stream can be null, which leaves the body empty.
        InputStream in = responseCode < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[4096];
            for (int read; (read = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, read);
            }
            in.close();
        }
        // Decoded as UTF-8 whatever charset the server states.
        response = body.toString("UTF-8");
        connection.disconnect();
    }

    public String getResponse() {
        return response;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
