/*
 * List preference for the PCM (WAV) sampling rate. It offers every FrequencyMode in PCM_FREQS,
 * including 96 kHz, and defaults to 44.1 kHz. Its constructor forces the key to the PCM sampling
 * key, fills entries and the default, sets the summary from the stored rate, and then tracks the
 * user's selections. getCurrent reads the same key, so other code sees what this list saves.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.preferences;

import android.content.Context;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;

import jp.gr.java_conf.myoshii.android.voicerecc.R;
import jp.gr.java_conf.myoshii.android.voicerecc.common.ContextHelper;

public final class PcmFrequencyPreference extends FrequencyModePreference {

    /**
     * Shared by getCurrent and, through the same resource, the setKey call in the constructor.
     */
    private static final int KEY_RES_ID = R.string.key_pcm_sampling_freq;
    private static final FrequencyMode DEFAULT_MODE = FrequencyMode.FREQ_44K;

    public PcmFrequencyPreference(final Context context,
                                  final AttributeSet attrs) {
        super(context, attrs);

        final String prefKey = ContextHelper.INSTANCE.getString(R.string.key_pcm_sampling_freq);
        // Overrides any key attribute from XML, because super() has already run.
        setKey(prefKey);

        // This class's static values() returns PCM_FREQS, so auto plus all seven fixed rates are
        // listed.
        setEntryAndValues(values());

        final String defValue = DEFAULT_MODE.name();
        setDefaultValue(defValue);

        // With nothing stored, FREQ_44K's label is shown.
        final FrequencyMode current = getCurrent();
        final String summaryText = current.getDescription();
        setSummary(summaryText);
        
        setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(final Preference preference,
                                                      final Object newValue) {
                        // The new value is an enum name taken from the entry values, so valueOf
                        // maps it back. Returning true lets the list store it.
                        final FrequencyMode newMode = FrequencyMode.valueOf((String) newValue);
                        final String newSummaryText = newMode.getDescription();
                        setSummary(newSummaryText);
                        return true;
                    }
                }
        );
    }

    // Static Method
    public static FrequencyMode[] values() {
        // The order here sets the displayed order, with Auto first.
        return FrequencyMode.PCM_FREQS;
    }

    // Static Method
    public static FrequencyMode getCurrent() {
        FrequencyMode mode;
        final String defValue = DEFAULT_MODE.name();
        // Returns "FREQ_44K" when the key has never been written.
        final String modeValue = PrefUtils.getString(KEY_RES_ID, defValue);
        try {
            // An unknown stored name throws IllegalArgumentException, and the catch maps it to
            // FREQ_44K.
            mode = FrequencyMode.valueOf(modeValue);
        } catch (IllegalArgumentException e) {
            mode = DEFAULT_MODE;
        }
        return mode;
    }
}
