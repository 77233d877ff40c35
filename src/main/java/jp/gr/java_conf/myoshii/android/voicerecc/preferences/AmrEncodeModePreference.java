/*
 * A list preference for choosing the AMR/AAC encoder. It fills its entries from
 * AmrEncodeMode.getModes, shows the stored mode as its summary, and updates that summary when the
 * user picks another entry. Entries show each mode's description, while the stored values are enum
 * names, which is the form AmrEncodeMode.getCurrent parses.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.preferences;

import android.content.Context;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;

public final class AmrEncodeModePreference extends ListPreference {

    public AmrEncodeModePreference(final Context context,
                                   final AttributeSet attrs) {
        super(context, attrs);

        setPreferenceEntries();

        // getCurrent falls back to AMR_NB, so a summary is shown even before anything has been
        // saved.
        final AmrEncodeMode current = AmrEncodeMode.getCurrent();
        final CharSequence summaryText = current.getDescription();
        setSummary(summaryText);

        setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(final Preference preference,
                                                      final Object newValue) {
                        // newValue comes from the entry values built in setPreferenceEntries,
                        // which are enum names. Returning true lets the list accept and save the
                        // new value.
                        final AmrEncodeMode newMode = AmrEncodeMode.valueOf((String) newValue);
                        final String newSummary = newMode.getDescription();
                        setSummary(newSummary);
                        return true;
                    }
                }
        );
    }

    /**
     * Builds parallel arrays, so index i holds a label and the stored name of the same mode, e.g.
     * "AMR WB" and "AMR_WB".
     */
    private void setPreferenceEntries() {
        final AmrEncodeMode[] modes = AmrEncodeMode.getModes();
        final int num = modes.length;
        final CharSequence[] entries = new CharSequence[num];
        final CharSequence[] values = new CharSequence[num];

        for (int i = 0; i < num; i++) {
            final AmrEncodeMode mode = modes[i];
            entries[i] = mode.getDescription();
            values[i] = mode.name();
        }

        setEntries(entries);
        setEntryValues(values);

        // Used by the list when no value has been stored yet.
        final String defValue = AmrEncodeMode.DEFAULT_MODE.name();
        setDefaultValue(defValue);
    }
}
