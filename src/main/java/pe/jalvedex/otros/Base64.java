package pe.jalvedex.otros;

/**
 * Base64 decoding of text fetched by functions.
 */
public class Base64 {

    /**
     * Invalid Base64 input throws IllegalArgumentException.
     */
    public static byte[] decode(String data) {
        return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
    }
}
