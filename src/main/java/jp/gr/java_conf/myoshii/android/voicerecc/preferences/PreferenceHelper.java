/*
 * Named accessors for individual settings, each fixing its key resource and default. The two
 * centering flags and the gain-preserve flag default to false. The stop-confirm, save-confirm and
 * volume-key sound flags default to true, and the gain value defaults to 0. Only the gain value
 * has a setter.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.preferences;

import jp.gr.java_conf.myoshii.android.voicerecc.R;

public final class PreferenceHelper {

    private PreferenceHelper() {
    }

    public static boolean isCenteringEnabled() {
        return PrefUtils.getBoolean(R.string.key_center_position, false);
    }

    public static boolean isInfoCenteringEnabled() {
        return PrefUtils.getBoolean(R.string.key_rec_info_center, false);
    }

    public static boolean isGainPreserved() {
        return PrefUtils.getBoolean(R.string.key_preserve_gain_control, false);
    }

    public static int getGainValue() {
        // Returns 0 when no gain has been stored.
        return PrefUtils.getInt(R.string.key_gain_value, 0);
    }

    public static void setGainValue(int gain) {
        // Written with commit through PrefUtils, so getGainValue returns it straight away.
        PrefUtils.setInt(R.string.key_gain_value, gain);
    }

    public static boolean isConfirmStopEnabled() {
        return PrefUtils.getBoolean(R.string.key_confirm_rec_stop, true);
    }

    public static boolean isSaveConfirmEnabled() {
        return PrefUtils.getBoolean(R.string.key_save_confirmation, true);
    }

    public static boolean isVolumeKeySoundEnabled() {
        return PrefUtils.getBoolean(R.string.key_volume_key_sound, true);
    }
}
