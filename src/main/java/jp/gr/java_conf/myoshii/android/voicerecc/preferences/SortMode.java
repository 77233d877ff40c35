/*
 * Sort direction with a label resource, stored by enum name under the sort key. getCurrent reads
 * it back and defaults to DESCENDING when nothing or an unknown name is stored.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.preferences;

import jp.gr.java_conf.myoshii.android.voicerecc.R;
import jp.gr.java_conf.myoshii.android.voicerecc.common.ContextHelper;

public enum SortMode {
    DESCENDING(R.string.sort_descending),
    ASCENDING(R.string.sort_ascending);

    private final int mLabelResId;

    public static final SortMode DEFAULT_MODE = DESCENDING;

    SortMode(final int resId) {
        mLabelResId = resId;
    }

    public String getLabel() {
        // The label is resolved through ContextHelper on each call.
        return ContextHelper.INSTANCE.getString(mLabelResId);
    }

    public static SortMode getCurrent() {
        SortMode mode;
        final String defValue = DEFAULT_MODE.name();
        final String modeValue = PrefUtils.getString(R.string.key_sort_mode, defValue);
        try {
            // An unknown stored name throws IllegalArgumentException, and the catch maps it to
            // DESCENDING.
            mode = valueOf(modeValue);
        } catch (IllegalArgumentException e) {
            mode = DEFAULT_MODE;
        }
        return mode;
    }
}
