/*
 * Stand-in for Firebase Analytics (not served by the registry): only getInstance and logEvent,
 * which AnalyticsHelper calls. Events are logged with android.util.Log and kept in memory so a
 * test can read them; nothing is sent anywhere.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Logs events and keeps them in memory.
 */
public final class FirebaseAnalytics {

    private static final String TAG = FirebaseAnalytics.class.getSimpleName();

    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();
    private static final List<LoggedEvent> LOGGED_EVENTS = new ArrayList<>();

    private FirebaseAnalytics() {
    }

    /**
     * The context is not used; every caller gets the same instance.
     */
    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * Logs the event and keeps a copy of it (the parameters copied, may be null).
     */
    public void logEvent(String name, Bundle params) {
        // Names and parameters are not checked here, while the real SDK drops events with invalid
        // names.
        final Bundle copy = params != null ? new Bundle(params) : null;
        Log.i(TAG, "logEvent " + name + " " + copy);
        synchronized (LOGGED_EVENTS) {
            LOGGED_EVENTS.add(new LoggedEvent(name, copy));
        }
    }

    /**
     * For tests: the events logged so far, oldest first (a copy).
     */
    public static List<LoggedEvent> getLoggedEvents() {
        synchronized (LOGGED_EVENTS) {
            return Collections.unmodifiableList(new ArrayList<>(LOGGED_EVENTS));
        }
    }

    /**
     * For tests: forgets the events logged so far.
     */
    public static void clearLoggedEvents() {
        synchronized (LOGGED_EVENTS) {
            LOGGED_EVENTS.clear();
        }
    }

    /**
     * One logged event: its name and its parameters.
     */
    public static final class LoggedEvent {

        private final String mName;
        private final Bundle mParams;

        LoggedEvent(String name, Bundle params) {
            mName = name;
            mParams = params;
        }

        public String getName() {
            return mName;
        }

        public Bundle getParams() {
            return mParams;
        }

    }

}
