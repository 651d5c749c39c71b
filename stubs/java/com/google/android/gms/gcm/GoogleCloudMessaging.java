/*
 * Stand-in for Google Cloud Messaging's client (play-services-gcm), which no registry serves.
 * A push service is not rebuilt here: register() hands out a registration id made on this
 * device, and getMessageType() reads the type a delivered push intent carries. No Google server
 * is reached.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    /** Type of an ordinary data message; a push intent without a message_type extra is one. */
    public static final String MESSAGE_TYPE_GCM = "gcm";

    private static GoogleCloudMessaging instance;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    /** Returns a new registration id for the given sender ids. */
    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IOException("MISSING_SENDER");
        }
        return "stub-" + UUID.randomUUID();
    }

    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type == null ? MESSAGE_TYPE_GCM : type;
    }
}
