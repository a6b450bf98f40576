package pe.jalvedex.common.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * SHA-256 digests and HMAC-SHA256 codes as lowercase hex, for request signing.
 */
public class HASH {

    public static String sha256(String data) {
        // Encodes as UTF-8 so the digest does not depend on the platform's default charset.
        return sha256(data.getBytes(StandardCharsets.UTF_8));
    }

    public static String sha256(byte[] data) {
        try {
            return toHex(MessageDigest.getInstance("SHA-256").digest(data));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this should not happen in practice.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The key is the UTF-8 text given, so a hex result can key the next step of a chain.
     */
    public static String createHmac(String key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            // The key is the UTF-8 bytes of the text, not hex-decoded bytes. A 64-character hex
            // input is therefore a 64-byte key.
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return toHex(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // %02x prints a signed byte as its unsigned value with two digits, so -1 becomes "ff"
            // and 10 becomes "0a". A SHA-256 result gives 64 characters.
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }
}
