/*
 * Stand-in for Google Cloud Messaging, a push service that can't be reached here: register hands
 * out a new random token, as the service does when a token is refreshed.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging();
    }

    public String register(String senderId) throws IOException {
        return UUID.randomUUID().toString();
    }
}
