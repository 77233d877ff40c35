/*
 * Thin static wrappers that pass a tag and a message to Android's Log at debug, warning or error
 * level.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.common;

import android.util.Log;

/**
 * ログ出力のヘルパー.
 */
public final class LogHelper {

    private LogHelper() {
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
