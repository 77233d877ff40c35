/*
 * Stand-in for Play services ads (not served by the registry): the ad request, made only through
 * its Builder as AdUtils does. It carries nothing.
 */
package com.google.android.gms.ads;

/**
 * An ad request.
 */
public final class AdRequest {

    private AdRequest() {
    }

    /**
     * Builds an AdRequest.
     */
    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }

    }

}
