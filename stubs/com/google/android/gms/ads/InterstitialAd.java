// Stand-in for com.google.android.gms.ads.InterstitialAd (Google Mobile Ads): loads report no
// fill, so it is never loaded and never shows.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private AdListener adListener;
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Needs no ad unit ID here; the library throws IllegalStateException if none was set before
     * loadAd.
     */
    public void loadAd(AdRequest request) {
        MobileAds.postNoFill(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
        Log.d("InterstitialAd", "show: no ad loaded");
    }
}
