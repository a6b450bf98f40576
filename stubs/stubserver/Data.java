/*
 * Part of the stand-in server (see StubServer): the data file data.json, read once, and the
 * showtimes it describes, laid out over the coming days in the data's time zone.
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Data {
    private static JSONObject data;

    private Data() {
    }

    public static synchronized JSONObject get() throws Exception {
        if (data == null) {
            data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/stubserver/data.json")), StandardCharsets.UTF_8));
        }
        return data;
    }

    /** The entry of a top-level array whose "id" is the given one, or null. */
    public static JSONObject find(String list, String id) throws Exception {
        JSONArray items = get().getJSONArray(list);
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString("id").equals(id)) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    /** Every entry of a top-level array whose field has the given value. */
    public static List<JSONObject> where(String list, String field, String value) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        JSONArray items = get().getJSONArray(list);
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).optString(field).equals(value)) {
                found.add(items.getJSONObject(i));
            }
        }
        return found;
    }

    public static TimeZone timeZone() throws Exception {
        return TimeZone.getTimeZone(get().getString("timeZone"));
    }

    public static SimpleDateFormat format(String pattern) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(timeZone());
        return format;
    }

    /**
     * Every showtime of the schedules over "days" days from today: id
     * "theater-movie-yyyyMMdd-HHmm", theaterId, movieId, mode, date (yyyy-MM-dd), time (HH:mm),
     * exhibitionDate (yyyy-MM-dd HH:mm:ss), numbered (has a seat map).
     */
    public static List<JSONObject> showtimes() throws Exception {
        List<JSONObject> showtimes = new ArrayList<>();
        JSONArray schedules = get().getJSONArray("schedules");
        Calendar day = Calendar.getInstance(timeZone());
        SimpleDateFormat date = format("yyyy-MM-dd");
        SimpleDateFormat compact = format("yyyyMMdd");
        for (int d = 0; d < get().getInt("days"); d++) {
            for (int i = 0; i < schedules.length(); i++) {
                JSONObject schedule = schedules.getJSONObject(i);
                JSONArray times = schedule.getJSONArray("times");
                for (int t = 0; t < times.length(); t++) {
                    String time = times.getString(t);
                    showtimes.add(new JSONObject()
                            .put("id", schedule.getString("theaterId") + "-" + schedule.getString("movieId") + "-"
                                    + compact.format(day.getTime()) + "-" + time.replace(":", ""))
                            .put("theaterId", schedule.getString("theaterId"))
                            .put("movieId", schedule.getString("movieId"))
                            .put("mode", schedule.getString("mode"))
                            .put("numbered", schedule.optBoolean("numbered", true))
                            .put("date", date.format(day.getTime()))
                            .put("time", time)
                            .put("exhibitionDate", date.format(day.getTime()) + " " + time + ":00"));
                }
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return showtimes;
    }

    public static JSONObject showtime(String id) throws Exception {
        for (JSONObject showtime : showtimes()) {
            if (showtime.getString("id").equals(id)) {
                return showtime;
            }
        }
        return null;
    }

    /** An image URL on the server, which answers any /img/ path with a placeholder. */
    public static String image(String name) throws Exception {
        return "https://api.films.example/img/" + name + ".png";
    }
}
