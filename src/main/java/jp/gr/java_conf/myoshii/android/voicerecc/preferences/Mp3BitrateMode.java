/*
 * MP3 bitrates in kbps offered to the user, with MP3_32 as the default. The choice is stored by
 * enum name under one key. getCurrent reads it back and falls back to the default when the stored
 * name matches no constant.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.preferences;

import java.util.Locale;

import jp.gr.java_conf.myoshii.android.voicerecc.R;

public enum Mp3BitrateMode {
    MP3_16(16),
    MP3_32(32),
    MP3_64(64),
    MP3_128(128);

    private final int mBitRate;

    public static final Mp3BitrateMode DEFAULT_MODE = MP3_32;

    Mp3BitrateMode(final int bitrateKbps) {
        mBitRate = bitrateKbps;
    }

    public int getBitrateValue() {
        return mBitRate;
    }

    public String getDescription() {
        // For example, MP3_128 gives "128Kbps". Locale.US keeps the digits ASCII whatever the
        // device locale is.
        return String.format(Locale.US, "%dKbps", mBitRate);
    }

    public void saveToPreference() {
        final String value = name();
        PrefUtils.setString(R.string.key_mp3_bitrate, value);
    }

    public static Mp3BitrateMode getCurrent() {
        Mp3BitrateMode mode;
        final String defValue = DEFAULT_MODE.name();
        final String modeValue = PrefUtils.getString(R.string.key_mp3_bitrate, defValue);
        try {
            // A stored name matching no constant throws IllegalArgumentException, which is caught
            // below and mapped to MP3_32.
            mode = valueOf(modeValue);
        } catch (IllegalArgumentException e) {
            mode = DEFAULT_MODE;
        }
        return mode;
    }
}
