/*
 * Stand-in for Play services ads (not served by the registry): an interstitial ad that never
 * loads, so isLoaded() is always false and show() shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * An interstitial ad that is never loaded.
 */
public final class InterstitialAd {

    private static final String TAG = InterstitialAd.class.getSimpleName();

    private String mAdUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    /**
     * Loads nothing: no ad is served here.
     */
    public void loadAd(AdRequest adRequest) {
        Log.d(TAG, "loadAd " + mAdUnitId + ": no ad is served");
    }

    public boolean isLoaded() {
        return false;
    }

    /**
     * The listener is dropped, so onAdClosed is never called.
     */
    public void setAdListener(AdListener adListener) {
    }

    /**
     * Shows nothing, as no ad is ever loaded; the listener is not called.
     */
    public void show() {
        Log.w(TAG, "show called without a loaded ad");
    }

}
