/*
 * Thin wrappers over the app's default SharedPreferences, obtained via ContextHelper. Most
 * operations come in two forms: one takes the key text, the other a string resource id that it
 * first resolves to that key. The string getter and setter are public only in the resource-id
 * form. Writes use commit, which saves synchronously before returning, so a read made right after
 * sees the new value.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.preferences;

import android.content.SharedPreferences;

import jp.gr.java_conf.myoshii.android.voicerecc.common.ContextHelper;

public final class PrefUtils {
    private PrefUtils() {
    }

    /**
     * Private, so outside code reaches string values only through resource-id keys.
     */
    private static String getString(final String prefKey,
                                    final String defaultValue) {
        final SharedPreferences prefs = getDefaultSharedPreferences();
        // Returns defaultValue when the key is absent. If the key holds another type,
        // SharedPreferences throws ClassCastException.
        return prefs.getString(prefKey, defaultValue);
    }

    public static String getString(final int keyResId,
                                   final String defaultValue) {
        // Resolves the resource id to the key text on every call.
        final String prefKey = ContextHelper.INSTANCE.getString(keyResId);
        return getString(prefKey, defaultValue);
    }

    private static void setString(final String prefKey,
                                  final String value) {
        final SharedPreferences prefs = getDefaultSharedPreferences();
        // Each write opens its own editor and commits that one key.
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString(prefKey, value);
        // commit blocks the calling thread until the value is written.
        editor.commit();
    }

    public static void setString(final int keyResId,
                                 final String value) {
        final String prefKey = ContextHelper.INSTANCE.getString(keyResId);
        setString(prefKey, value);
    }

    public static boolean getBoolean(final String prefKey,
                                     final boolean defValue) {
        final SharedPreferences prefs = getDefaultSharedPreferences();
        // Returns defValue when the key is absent.
        return prefs.getBoolean(prefKey, defValue);
    }

    public static boolean getBoolean(final int keyResId,
                                     final boolean defValue) {
        final String prefKey = ContextHelper.INSTANCE.getString(keyResId);
        return getBoolean(prefKey, defValue);
    }

    public static int getInt(final String prefKey,
                             final int defValue) {
        final SharedPreferences prefs = getDefaultSharedPreferences();
        // Returns defValue when the key is absent.
        return prefs.getInt(prefKey, defValue);
    }

    public static int getInt(final int keyResId,
                             final int defValue) {
        final String prefKey = ContextHelper.INSTANCE.getString(keyResId);
        return getInt(prefKey, defValue);
    }

    public static void setInt(final String prefKey,
                              final int value) {
        final SharedPreferences prefs = getDefaultSharedPreferences();
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(prefKey, value);
        // Synchronous write, as in setString.
        editor.commit();
    }

    public static void setInt(final int keyResId,
                              final int value) {
        final String prefKey = ContextHelper.INSTANCE.getString(keyResId);
        setInt(prefKey, value);
    }

    private static SharedPreferences getDefaultSharedPreferences() {
        // Single access point, so every method here uses the same preferences file.
        return ContextHelper.INSTANCE.getDefaultSharedPreferences();
    }
}
