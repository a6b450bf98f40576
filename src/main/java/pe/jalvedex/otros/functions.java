/*
 * Fetches text over HTTP and turns it into a string by swapping fixed marker tokens and then
 * Base64-decoding the result. getStringContent runs the request, reads the body, passes it through
 * decodificar and finally through Base64.decode. Any exception on the way gives null instead of a
 * value.
 */
package pe.jalvedex.otros;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class functions {
    /**
     * Returns null on any failure, whether from a malformed URL, a network error, a missing entity
     * or a decoding error, because the whole body is inside one catch-all block.
     */
    public static String getStringContent(String url) {
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet();
            httpGet.setURI(new URI(url));
            InputStream is = httpClient.execute(httpGet)
                    .getEntity().getContent();
            BufferedReader bufferReader = new BufferedReader(
                    new InputStreamReader(is, "UTF-8"));
            String line = null;
            StringBuilder builder = new StringBuilder();
            // The loop keeps reading until a line with content arrives, so only the first
            // non-empty line of the body is decoded and later lines are ignored.
            do {
                line = bufferReader.readLine();
                builder = builder.append(line);
            } while (line == null || line.length() == 0);

            bufferReader.close();
            is.close();

            // The decoded bytes become a String in the platform default charset, not the UTF-8
            // used to read the body.
            return new String(Base64.decode((decodificar(builder.toString()))));

        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Each replace runs over the result of the one before, in the order written, and every
     * occurrence of a token is replaced.
     */
    public static String decodificar(String cadenaCifra) {
        String cadena = cadenaCifra
                .replace("?ShaM", "S")
                .replace("[ShaM", "=")
                .replace("{ShaM", "A")
                .replace("_ShaM", "W");
        return cadena;
    }
}
