package pe.jalvedex.common.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import timber.log.Timber;

/**
 * Request helpers of the signed API: the form encoding, parameter flattening and version lookup
 * of PapayaUtil, plus the signing date format and header logging.
 */
public class FandangoUtil extends PapayaUtil {

    /**
     * ISO 8601 basic format in UTC, e.g. 20240305T193000Z.
     */
    public static String getDateFormatISO8601Basic(Date date) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
        // Locale.US keeps the digits ASCII.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
        // UTC matches the literal 'Z' in the pattern; any other zone would make the suffix false.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    public static void mapLog(Map<String, String> map) {
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // Writes one debug line per entry as "key: value", in the map's own iteration order.
            Timber.d(entry.getKey() + ": " + entry.getValue());
        }
    }

    public static List<String> sortedByDescending(List<String> list) {
        // Sorts a copy, so the caller's list is untouched. For example, [a, c, b] comes back as
        // [c, b, a].
        List<String> sorted = new ArrayList<>(list);
        Collections.sort(sorted, Collections.<String>reverseOrder());
        return sorted;
    }
}
