/*
 * List preference for the MP3 sampling rate, limited to MP3_FREQS and defaulting to 44.1 kHz. Its
 * constructor sets its own key from a string resource, replacing any key given in XML, so the list
 * writes where getCurrent reads. The summary starts at the stored rate and is replaced with each
 * new selection's label.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.preferences;

import android.content.Context;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;

import jp.gr.java_conf.myoshii.android.voicerecc.R;
import jp.gr.java_conf.myoshii.android.voicerecc.common.ContextHelper;

public final class Mp3FrequencyPreference extends FrequencyModePreference {

    /**
     * Key resource read by getCurrent; the constructor resolves the same resource for setKey, so
     * reads and writes agree.
     */
    private static final int KEY_RES_ID = R.string.key_mp3_sampling_freq;
    private static final FrequencyMode DEFAULT_MODE = FrequencyMode.FREQ_44K;

    public Mp3FrequencyPreference(final Context context,
                                  final AttributeSet attrs) {
        super(context, attrs);

        final String prefKey = ContextHelper.INSTANCE.getString(R.string.key_mp3_sampling_freq);
        // Called after super(), so it overrides any key attribute from the layout XML.
        setKey(prefKey);

        // values() here is this class's static method, giving the MP3 subset without 96 kHz, not
        // an enum's values().
        setEntryAndValues(values());

        final String defValue = DEFAULT_MODE.name();
        setDefaultValue(defValue);

        // Falls back to FREQ_44K when nothing or an unknown name is stored.
        final FrequencyMode current = getCurrent();
        final String summary = current.getDescription();
        setSummary(summary);

        setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(final Preference preference,
                                                      final Object newValue) {
                        // newValue is one of the FrequencyMode names from MP3_FREQS. Returning
                        // true lets the list save it.
                        final FrequencyMode newMode = FrequencyMode.valueOf((String) newValue);
                        final String newSummary = newMode.getDescription();
                        setSummary(newSummary);
                        return true;
                    }
                }
        );
    }

    // Static Method
    public static FrequencyMode[] values() {
        // The array order is the order the list shows.
        return FrequencyMode.MP3_FREQS;
    }

    // Static Method
    public static FrequencyMode getCurrent() {
        FrequencyMode mode;
        final String defValue = DEFAULT_MODE.name();
        // Resolves KEY_RES_ID to the key text and returns the default name when no value is
        // stored.
        final String modeValue = PrefUtils.getString(KEY_RES_ID, defValue);
        try {
            // A name matching no FrequencyMode constant throws, and the catch maps it to FREQ_44K.
            mode = FrequencyMode.valueOf(modeValue);
        } catch (IllegalArgumentException e) {
            mode = DEFAULT_MODE;
        }
        return mode;
    }
}
