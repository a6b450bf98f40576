/*
 * Checks the request-signing helpers against fixed inputs. These are the SHA-256 and HMAC hex
 * helpers and the canonical request and signed-header list that SignatureVersion4 builds from a
 * URL, method, headers and body. They also include the date, host and Authorization that
 * FandangoRequest.signRequest writes into a HeaderBean, and PapayaUtil's conversion of JSON into
 * bracketed form fields. The signRequest test recomputes the signature from the header's own map,
 * so signing must be repeatable from those values.
 */
package pe.jalvedex.common.data.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pe.jalvedex.bean.HeaderBean;
import pe.jalvedex.common.data.service.volley.signApi.SignatureVersion4;
import pe.jalvedex.common.util.HASH;
import pe.jalvedex.common.util.PapayaUtil;

@RunWith(RobolectricTestRunner.class)
public class RequestSigningTest {
    /**
     * regionId comes before an empty cityId in the query, so the sorting shows in the canonical
     * form.
     */
    private static final String URL = "https://rest.movies-api.example/pub/billboard?regionId=7&cityId=";

    private static HashMap<String, String> headers() {
        // A fixed date keeps the canonical request repeatable. Content-Type is included to show
        // that it is left out of the signed headers.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Host", "rest.movies-api.example");
        headers.put("x-fl-date", "20240305T193000Z");
        headers.put("Content-Type", "application/json");
        return headers;
    }

    @Test
    public void hashesMatchKnownVectors() {
        // Both results are 64 lowercase hex characters. The HMAC call takes the key first and the
        // message second.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", HASH.sha256("abc"));
        assertEquals("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843",
                HASH.createHmac("Jefe", "what do ya want for nothing?"));
    }

    @Test
    public void canonicalRequestSortsQueryAndHeadersAndLeavesOutContentType() {
        // The method is given as lowercase get and must come out as GET.
        SignatureVersion4 signature = new SignatureVersion4(URL, "get", new HashMap<String, String>(headers()), null);

        // The expected text, line by line: method, path, query sorted by name, each signed header
        // as lowercase name:value, the signed-header list, and the SHA-256 of the body, here
        // empty. getCanonicalRequest returns the hash of this text, not the text itself.
        String expected = "GET\n/pub/billboard\ncityId=&regionId=7\n"
                + "host:rest.movies-api.example\nx-fl-date:20240305T193000Z\n"
                + "host;x-fl-date\n" + HASH.sha256(new byte[0]);
        assertEquals("host;x-fl-date", signature.getSignedHeaders());
        assertEquals(HASH.sha256(expected), signature.getCanonicalRequest());
        assertEquals("20240305T193000Z", signature.getHeaderDate());
    }

    @Test
    public void nullBodyIsSignedAsEmptyBody() {
        String withNull = new SignatureVersion4(URL, "POST", new HashMap<String, String>(headers()), null).getCanonicalRequest();
        String withEmpty = new SignatureVersion4(URL, "POST", new HashMap<String, String>(headers()), new byte[0]).getCanonicalRequest();
        String withBody = new SignatureVersion4(URL, "POST", new HashMap<String, String>(headers()), "a=1".getBytes()).getCanonicalRequest();
        // Null and empty bodies hash the same; any real body changes the result.
        assertEquals(withEmpty, withNull);
        assertTrue(!withBody.equals(withNull));
    }

    @Test
    public void signRequestSetsDateAndHostAndSignsThem() {
        HeaderBean header = new HeaderBean();
        header.setContentType("application/json");

        // With no Authorization set, signRequest fills x-fl-date with the current time and Host
        // from the URL, then signs them.
        FandangoRequest.signRequest(URL, "GET", header, null);

        assertTrue(header.getXFlDate().matches("\\d{8}T\\d{6}Z"));
        assertEquals("rest.movies-api.example", header.getHost());
        assertTrue(header.getAuthorization().startsWith("HMAC-SHA256 Credential="));
        assertTrue(header.getAuthorization().contains("SignedHeaders=host;x-fl-date, Signature="));
        HashMap<String, String> signed = header.toHashMap();
        // Authorization is removed before recomputing, because the signature was made over the
        // headers without it.
        signed.remove("Authorization");
        SignatureVersion4 again = new SignatureVersion4(URL, "GET", signed, null);
        assertTrue(header.getAuthorization().endsWith("Signature=" + again.getSignature()));
    }

    @Test
    public void signRequestKeepsAnExistingAuthorization() {
        HeaderBean header = new HeaderBean();
        header.setAuthorization("Basic abc");

        // An existing Authorization is kept as it is, and no date is set either.
        FandangoRequest.signRequest(URL, "GET", header, null);

        assertEquals("Basic abc", header.getAuthorization());
        assertEquals(null, header.getXFlDate());
    }

    @Test
    public void theFormKeepsBooleansAndLongNumbers() throws Exception {
        JSONObject json = new JSONObject("{\"isGuest\":true,\"document\":12345678901,\"name\":\"Ana\"}");

        // Each key becomes user[key]. The boolean must come out as true, and a number beyond the
        // int range must keep all of its digits.
        HashMap<String, String> form = PapayaUtil.jsonToHashMap(json, "user");

        assertEquals("true", form.get("user[isGuest]"));
        assertEquals("12345678901", form.get("user[document]"));
        assertEquals("Ana", form.get("user[name]"));
    }
}
