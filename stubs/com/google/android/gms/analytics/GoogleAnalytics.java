/*
 * Stand-in for the Google Analytics SDK, which is not served here: trackers keep and log the hits
 * they are given; nothing is sent over the network.
 */
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

/**
 * Process-wide entry point that creates trackers and holds the shared logger.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final Context context;
    private final Logger logger = new Logger();

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            Context appContext = context.getApplicationContext();
            instance = new GoogleAnalytics(appContext != null ? appContext : context);
        }
        return instance;
    }

    public Logger getLogger() {
        return logger;
    }

    /**
     * Creates a tracker from an XML configuration resource, taking the tracking id from its
     * {@code <string name="ga_trackingId">} entry; if the resource cannot be read the tracker has
     * no tracking id.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker(readTrackingId(configResId), logger);
    }

    private String readTrackingId(int configResId) {
        XmlResourceParser parser = null;
        try {
            parser = context.getResources().getXml(configResId);
            String name = null;
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG) {
                    name = "string".equals(parser.getName()) ? parser.getAttributeValue(null, "name") : null;
                } else if (type == XmlPullParser.TEXT && "ga_trackingId".equals(name)) {
                    return parser.getText().trim();
                }
            }
        } catch (Exception e) {
            logger.warn("Tracker configuration not readable: " + e);
        } finally {
            if (parser != null) {
                parser.close();
            }
        }
        return null;
    }
}
