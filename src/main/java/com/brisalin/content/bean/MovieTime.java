package com.brisalin.content.bean;

import com.jalvedex.util.PapayaUtil;

/**
 * One show time. date is "yyyy-MM-dd", time is formatted for display, and late holds the
 * "(+1)" suffix of late-night shows or "".
 */
public class MovieTime {
    /**
     * Both setters parse the server value with this pattern.
     */
    private static final String SERVER_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Public fields, written directly by callers as well as by the setters.
     */
    public String id;
    public String time;
    public String date;
    public String mode;
    public String late;
    public boolean isActive;

    /**
     * Formats a server "yyyy-MM-dd HH:mm:ss" exhibition date with the given pattern; an
     * unparsable value is kept as given.
     */
    public void setTime(String exhibitionDate, String format) {
        // format is any date pattern; "HH:mm" keeps hour and minute.
        time = PapayaUtil.simpleDateTimeFormat(exhibitionDate, SERVER_FORMAT, format);
    }

    /**
     * Keeps the "yyyy-MM-dd" day of a server exhibition date; an unparsable value is kept as
     * given.
     */
    public void setDate(String exhibitionDate) {
        // The time part is dropped.
        date = PapayaUtil.simpleDateTimeFormat(exhibitionDate, SERVER_FORMAT, "yyyy-MM-dd");
    }
}
