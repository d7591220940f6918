/*
 * Stand-in for an interstitial ad service, which is not rebuilt here: showing only writes to the
 * log that an ad would show.
 */
package com.standin.ads;

import android.util.Log;

public class InterstitialAd {

    public void show() {
        Log.i("InterstitialAd", "an interstitial ad would show here");
    }
}
