/*
 * Keeps one application context in an enum singleton so that static helpers can reach strings,
 * colors, the package name and the default shared preferences. initialize must run first, because
 * every other method reads mContext, which is null until then.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.content.ContextCompat;
import android.support.v7.preference.PreferenceManager;

/**
 * Holds the application context for code that has no context of its own.
 */
public enum ContextHelper {
    INSTANCE;

    private Context mContext;

    public void initialize(Context context) {
        // Only the application context is kept, so an activity passed in is not held for the life
        // of the process.
        mContext = context.getApplicationContext();
    }

    public Context getContext() {
        return mContext;
    }

    public String getPackageName() {
        return mContext.getPackageName();
    }

    public String getString(int resId) {
        return mContext.getString(resId);
    }

    public int getColor(int resId) {
        return ContextCompat.getColor(mContext, resId);
    }

    public SharedPreferences getDefaultSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(mContext);
    }
}
