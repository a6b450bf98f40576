/*
 * Stand-in for the Google Cloud Messaging client, which is not served here: registration ids are
 * made on the device and stored in SharedPreferences, and no message is ever delivered by it.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

/**
 * Process-wide client; one registration id is kept per list of sender ids.
 */
public class GoogleCloudMessaging {

    /** Message type of a normal downstream message. */
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private static final String PREFS = "gcm-registration";
    private static final String EXTRA_MESSAGE_TYPE = "message_type";

    private static GoogleCloudMessaging instance;

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            Context appContext = context.getApplicationContext();
            instance = new GoogleCloudMessaging(appContext != null ? appContext : context);
        }
        return instance;
    }

    /**
     * Returns the registration id for the given senders, making and storing a new one the first
     * time. Throws IOException if the new id cannot be stored.
     */
    public synchronized String register(String... senderIds) throws IOException {
        // Unlike the GCM client, no server is asked for the id: it is random, so no sender can
        // ever reach it.
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No sender ids given");
        }
        String key = "regid:" + String.join(",", senderIds);
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String registrationId = prefs.getString(key, null);
        if (registrationId == null) {
            registrationId = UUID.randomUUID().toString().replace("-", "");
            if (!prefs.edit().putString(key, registrationId).commit()) {
                throw new IOException("Registration id could not be stored");
            }
        }
        return registrationId;
    }

    /**
     * The message type carried by a received intent; an intent without one is a normal message.
     * A null intent gives null.
     */
    public String getMessageType(Intent intent) {
        if (intent == null) {
            return null;
        }
        String type = intent.getStringExtra(EXTRA_MESSAGE_TYPE);
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
