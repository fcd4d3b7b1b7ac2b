// Stand-in for the Google Mobile Ads InterstitialAd: no ad server is reached, what it is asked is
// only logged.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private static final String TAG = "InterstitialAdStandIn";
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        Log.i(TAG, "loadAd(), ad unit: " + adUnitId);
    }

    public void show() {
        Log.i(TAG, "show(), ad unit: " + adUnitId);
    }
}
