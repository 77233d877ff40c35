/*
 * Single-instance enum that forwards named events with one string parameter to Firebase Analytics;
 * MainApplication calls initialize at startup, and sendScreenName is shorthand for the open_screen
 * event.
 */
package jp.gr.java_conf.myoshii.android.voicerecc;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public enum AnalyticsHelper {
    INSTANCE;

    public static final String EVENT_OPEN_SCREEN = "open_screen";
    public static final String PARAM_SCREEN = "screen_name";
    public static final String EVENT_IAB_ERROR = "iab_error";
    public static final String PARAM_CALLER_ID = "caller_id";
    private FirebaseAnalytics mFirebaseAnalytics;

    AnalyticsHelper() {
    }

    void initialize(Context context) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public void sendLog(String eventName, String paramName, String value) {
        // Until initialize has run the field is null, so events sent earlier are dropped without
        // error.
        if (mFirebaseAnalytics != null) {
            Bundle params = new Bundle();
            params.putString(paramName, value);
            mFirebaseAnalytics.logEvent(eventName, params);
        }
    }

    public void sendScreenName(String name) {
        sendLog(EVENT_OPEN_SCREEN, PARAM_SCREEN, name);
    }
}
