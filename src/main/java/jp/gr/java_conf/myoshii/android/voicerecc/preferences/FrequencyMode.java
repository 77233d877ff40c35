/*
 * Sampling rates the user can pick, each with a rate in Hz and a string resource for its label.
 * Two fixed subsets decide which rates each format's preference lists: PCM_FREQS and MP3_FREQS.
 * They differ only in that MP3_FREQS has no 96 kHz entry. The storage key is passed in by the
 * caller because two preferences share this enum.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.preferences;

import jp.gr.java_conf.myoshii.android.voicerecc.R;
import jp.gr.java_conf.myoshii.android.voicerecc.common.ContextHelper;

public enum FrequencyMode {
    /**
     * FREQ_AUTO carries 0 instead of a rate; getShortDescription gives it the fixed text "Auto".
     */
    FREQ_AUTO(0,     R.string.sampling_freq_auto),
    FREQ_96K(96000, R.string.sampling_freq_96k),
    FREQ_48K(48000, R.string.sampling_freq_48k),
    FREQ_44K(44100, R.string.sampling_freq_44k),
    FREQ_22K(22050, R.string.sampling_freq_22k),
    FREQ_16K(16000, R.string.sampling_freq_16k),
    FREQ_11K(11025, R.string.sampling_freq_11k),
    FREQ_8K(8000,   R.string.sampling_freq_8k),
    ;

    private final int mFrequency;
    private final int mDescResId;

    /**
     * The order of these arrays is the order the list preference shows.
     */
    public static final FrequencyMode[] PCM_FREQS = new FrequencyMode[] {
            FREQ_AUTO,
            FREQ_96K,
            FREQ_48K,
            FREQ_44K,
            FREQ_22K,
            FREQ_16K,
            FREQ_11K,
            FREQ_8K,
    };

    public static final FrequencyMode[] MP3_FREQS = new FrequencyMode[] {
            FREQ_AUTO,
            FREQ_48K,
            FREQ_44K,
            FREQ_22K,
            FREQ_16K,
            FREQ_11K,
            FREQ_8K,
    };

    FrequencyMode(final int freq,
                  final int resId) {
        mFrequency = freq;
        mDescResId = resId;
    }

    public String getDescription() {
        // The label is looked up through ContextHelper on every call.
        return ContextHelper.INSTANCE.getString(mDescResId);
    }

    public String getShortDescription() {
        return (this == FREQ_AUTO)
                ? "Auto"
                : getDescription();
    }

    public int getFrequencyValue() {
        return mFrequency;
    }

    public void saveToPreference(final int keyResId) {
        // The caller passes the key because PCM and MP3 store this enum under separate keys; the
        // value is name(), e.g. "FREQ_44K".
        final String value = name();
        PrefUtils.setString(keyResId, value);
    }
}
