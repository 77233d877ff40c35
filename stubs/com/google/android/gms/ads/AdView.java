/*
 * Stand-in for Play services ads (not served by the registry): the banner view of the layouts,
 * a plain empty FrameLayout that shows no ad and remembers the last request it was given.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * An empty banner view.
 */
public final class AdView extends FrameLayout {

    private AdRequest mLastAdRequest;

    public AdView(Context context) {
        super(context);
    }

    /**
     * Ignores the adSize and adUnitId attributes the real view reads.
     */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Remembers the request; no ad is served.
     */
    public void loadAd(AdRequest adRequest) {
        mLastAdRequest = adRequest;
    }

    /**
     * For tests: the last request given to loadAd, or null when it was never called.
     */
    public AdRequest getLastAdRequest() {
        return mLastAdRequest;
    }

}
