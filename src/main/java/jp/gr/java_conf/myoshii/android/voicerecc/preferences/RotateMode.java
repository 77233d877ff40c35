/*
 * Screen orientation choices, each mapping a label resource to an ActivityInfo orientation
 * constant. The choice is stored by enum name under the rotate key and read by getCurrent, which
 * defaults to AUTO. AUTO maps to SCREEN_ORIENTATION_UNSPECIFIED, so no orientation is forced.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.preferences;

import android.content.Context;
import android.content.pm.ActivityInfo;

import jp.gr.java_conf.myoshii.android.voicerecc.R;

public enum RotateMode {
    AUTO(
            R.string.rotate_auto,
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED),

    PORTRAIT(
            R.string.rotate_portrait,
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT),

    LANDSCAPE(
            R.string.rotate_landscape,
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

    private final int mDescResId;
    private final int mScreenOrientation;

    public static final RotateMode DEFAULT_MODE = AUTO;

    RotateMode(final int resId,
               final int screenOrientation) {
        mDescResId = resId;
        mScreenOrientation = screenOrientation;
    }

    /**
     * Takes a Context from the caller instead of using ContextHelper as the other modes do.
     */
    String getDescription(final Context context) {
        return context.getString(mDescResId);
    }

    public int getScreenOrientation() {
        // Value meant for an activity's requested orientation, e.g. LANDSCAPE gives
        // SCREEN_ORIENTATION_LANDSCAPE.
        return mScreenOrientation;
    }

    public static RotateMode getCurrent() {
        RotateMode mode;
        final String defValue = DEFAULT_MODE.name();
        final String modeStr = PrefUtils.getString(R.string.key_rotate_mode, defValue);
        try {
            // An unknown stored name throws IllegalArgumentException, and the catch maps it to
            // AUTO.
            mode = valueOf(modeStr);
        } catch (IllegalArgumentException e) {
            mode = DEFAULT_MODE;
        }
        return mode;
    }
}
