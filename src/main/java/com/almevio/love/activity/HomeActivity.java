package com.almevio.love.activity;

import android.support.v4.app.FragmentActivity;

import com.standin.ads.InterstitialAd;

/**
 * Base of the app's screens: holds the interstitial ad that shows before a preview or a share.
 */
public class HomeActivity extends FragmentActivity {

    private final InterstitialAd interstitialAd = new InterstitialAd();

    public void showInterstitialAds() {
        interstitialAd.show();
    }
}
