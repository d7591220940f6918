/*
 * Gets a GCM registration token on the IntentService worker thread and reports it, with the user's
 * country, to a push server over HTTP GET. onHandleIntent registers the token, then
 * sendRegistrationToServer finds the country through getUserCountry and passes both to
 * pushGcmToken. pushGcmToken picks an add or update command from the token saved in default shared
 * preferences and saves the new token once the server accepts it. The local broadcast does not
 * wait for the server's reply, which arrives later through a listener.
 */
package com.almevio.love.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.Locale;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    private static final String GOOGLE_PROJ_ID = "YOUR_GCM_SENDER_ID";

    private static final String[] TOPICS = {"global"};

    public static final String SENT_TOKEN_TO_SERVER = "SENT_TOKEN_TO_SERVER";

    public static final String REGISTRATION_COMPLETE = "";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Fetched before the try so the catch block can reset the flag.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

            // register blocks on network I/O, which is allowed here because this runs off the main
            // thread; on any failure the catch runs and no token is sent.
            String token = gcm.register(GOOGLE_PROJ_ID);
            Log.i(TAG, "GCM Registration Token: " + token);

            sendRegistrationToServer(token);
        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
            sharedPreferences.edit().putBoolean(SENT_TOKEN_TO_SERVER, false).apply();
        }

        // Sent after both the success and the failure path, so a receiver has to check the
        // preference flag for the outcome; on success the server request may still be in flight.
        Intent registrationComplete = new Intent(REGISTRATION_COMPLETE);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    private void sendRegistrationToServer(String token) {
        System.out.println(token);
        // The application context is used because the network callback can run after this service
        // has stopped itself.
        pushGcmToken(getApplicationContext(), token, getUserCountry(this));
    }

    /**
     * Returns the upper-case two-letter code from the SIM, else from the current network on
     * non-CDMA phones, else the locale's country; a SIM reporting "gb" yields "GB". The length
     * check also rejects empty codes.
     */
    public static String getUserCountry(Context context) {
        String country;
        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final String simCountry = tm.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                country = simCountry.toUpperCase(Locale.US);
            }
            else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // device is not CDMA
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                    country = networkCountry.toUpperCase(Locale.US);
                }
                else
                {
                    country = context.getResources().getConfiguration().locale.getCountry();
                }
            }
            else
            {
                country = context.getResources().getConfiguration().locale.getCountry();
            }
        }
        catch (Exception e) {
            country = context.getResources().getConfiguration().locale.getCountry();
        }
        return country;
    }

    /**
     * Subscribe to any GCM topics of interest, as defined by the TOPICS constant.
     *
     * @param token GCM token
     * @throws IOException if unable to reach the GCM PubSub service
     */
    private void subscribeTopics(String token) throws IOException {
        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        for (String topic : TOPICS) {
            // Each TOPICS entry becomes "/topics/<name>", so "global" is subscribed as
            // "/topics/global"; an IOException stops the loop and propagates.
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }


    private final static String GCM_SERVER = "http://www.push-host.example/";

    private void pushGcmToken(final Context activity, final String token, String userCountry)
    {

        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);

        // Null means no earlier token was accepted by the server, which selects the add command.
        String tok = pref.getString("token", null);

        String sUrl;
        if(tok == null)
        {
            // For package p, token T and country US this builds
            // "posttoken.php?cmd=add&pkg=p&token=T&country=US".
            sUrl = "posttoken.php?cmd=add&pkg="+activity.getPackageName()+"&token="+token+"&country="+userCountry;
        }
        else
        {
            sUrl = "posttoken.php?cmd=update&pkg="+activity.getPackageName()+"&token="+tok+"&newtoken="+token+"&country="+userCountry;
        }

        sUrl = GCM_SERVER+sUrl;
        AndroidNetworking.get(sUrl)
                .setPriority(Priority.HIGH)
                .build()
                .getAsObject(String.class, new ParsedRequestListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A "Duplicate entry" reply counts as success, so the token is still saved
                        // and the next run sends an update instead of an add.
                        if("success".equals(response) || response.contains("Duplicate entry"))
                        {
                            SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences
                                    (activity).edit();
                            ed.putString("token", token);
                            ed.commit();
                        }
                        System.out.println(response);
                    }
                    @Override
                    public void onError(ANError anError) {

                    }
                });

    }

}
