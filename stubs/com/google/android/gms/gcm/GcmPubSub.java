/*
 * Stand-in for Google Cloud Messaging's topic subscriptions, a push service that can't be reached
 * here: a subscription is only written to the log.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;

public class GcmPubSub {

    public static GcmPubSub getInstance(Context context) {
        return new GcmPubSub();
    }

    public void subscribe(String token, String topic, Bundle extras) throws IOException {
        Log.i("GcmPubSub", "subscribed to " + topic);
    }
}
