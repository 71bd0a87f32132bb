// Stand-in for the Google Mobile Ads SDK's InterstitialAd; no ad service is reached and nothing is drawn.
// loadAd makes an ad ready; show() logs a ready ad under the tag "InterstitialAd" and closes it at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private static final String TAG = "InterstitialAd";
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
        Log.i(TAG, "loaded " + adUnitId);
    }

    public void show() {
        if (!loaded) {
            Log.i(TAG, "no ad ready for " + adUnitId);
            return;
        }
        loaded = false;
        Log.i(TAG, "shown " + adUnitId);
        if (adListener != null) {
            adListener.onAdClosed();
        }
    }
}
