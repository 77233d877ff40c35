/*
 * Stand-in for Play services ads (not served by the registry): the listener of ad events, with
 * only the callback MainActivity overrides.
 */
package com.google.android.gms.ads;

/**
 * Receives ad events; the stand-in ads never raise any.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }

}
