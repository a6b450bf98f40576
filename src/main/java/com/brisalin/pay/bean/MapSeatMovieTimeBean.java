package com.brisalin.pay.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One seat of a showtime's seat map, keyed by its id in the "seats" object. The JSON uses one
 * letter keys: x and y are the grid column and row, l the label, and the flags are v (visible),
 * s (selected), b (blocked), o (occupied), h (handicapped) and p (puff).
 */
public class MapSeatMovieTimeBean {

    private String id;
    private int x;
    private int y;
    private String l;
    private boolean v;
    private boolean s;
    private boolean b;
    private boolean o;
    private boolean h;
    private boolean p;

    /**
     * Only the id comes from the constructor. Position, label and flags stay at their defaults
     * until setDataWithJson runs.
     */
    public MapSeatMovieTimeBean(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public String getL() {
        return l;
    }

    public boolean isV() {
        return v;
    }

    public boolean isS() {
        return s;
    }

    /**
     * Only s has a setter. The other flags keep the values read from JSON.
     */
    public void setS(boolean s) {
        this.s = s;
    }

    public boolean isB() {
        return b;
    }

    public boolean isO() {
        return o;
    }

    public boolean isH() {
        return h;
    }

    public boolean isP() {
        return p;
    }

    /**
     * "x", "y" and "l" are required. Each flag is read only when present and not null, so a
     * missing flag stays false.
     */
    public void setDataWithJson(JSONObject jsonObject) throws JSONException {
        // A missing "x", "y" or "l" throws JSONException, and this seat is not read.
        x = jsonObject.getInt("x");
        y = jsonObject.getInt("y");
        l = jsonObject.getString("l");
        // isNull is true for a missing key and for JSON null. Any other value that cannot be read
        // as a boolean throws.
        if (!jsonObject.isNull("v")) {
            v = jsonObject.getBoolean("v");
        }
        if (!jsonObject.isNull("s")) {
            s = jsonObject.getBoolean("s");
        }
        if (!jsonObject.isNull("b")) {
            b = jsonObject.getBoolean("b");
        }
        if (!jsonObject.isNull("o")) {
            o = jsonObject.getBoolean("o");
        }
        if (!jsonObject.isNull("h")) {
            h = jsonObject.getBoolean("h");
        }
        // On a second call, a flag absent from the new JSON keeps its earlier value instead of
        // going back to false.
        if (!jsonObject.isNull("p")) {
            p = jsonObject.getBoolean("p");
        }
    }
}
