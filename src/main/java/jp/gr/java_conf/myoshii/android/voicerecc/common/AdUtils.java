package jp.gr.java_conf.myoshii.android.voicerecc.common;

import com.google.android.gms.ads.AdRequest;

/**
 * 広告に関するユーティリティクラス.
 */
public final class AdUtils {

    private AdUtils() {
    }

    /**
     * Makes the request for the banner and the interstitial.
     */
    public static AdRequest makeAdRequest() {
        // Each call builds a new request, so the banner and the interstitial never share one.
        return new AdRequest.Builder().build();
    }

}
