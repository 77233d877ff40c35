/*
 * Shows every SortMode as a choice in a list preference, saving the chosen mode's enum name and
 * showing its label as the summary.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.preferences;

import android.content.Context;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;

public final class SortModePreference extends ListPreference {
    public SortModePreference(final Context c, final AttributeSet attrs) {
        super(c, attrs);

        // Entries and values are set first; the labels are what the list displays, and the names
        // are what gets saved.
        setEntriesAndValues();

        final SortMode current = SortMode.getCurrent();
        final String summary = current.getLabel();
        setSummary(summary);

        setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(final Preference preference, final Object newValue) {
                // The saved value is a mode's name(), so valueOf maps it back to the enum.
                // Returning true lets the new value be stored.
                final SortMode newMode = SortMode.valueOf((String) newValue);
                final String newSummary = newMode.getLabel();
                setSummary(newSummary);
                return true;
            }
        });
    }

    private void setEntriesAndValues() {
        final int num = SortMode.values().length;
        final CharSequence[] entries = new CharSequence[num];
        final CharSequence[] values = new CharSequence[num];

        // Index i pairs a label with its name, so entries and values stay aligned in enum order.
        for (int i = 0; i < num; i++) {
            final SortMode mode = SortMode.values()[i];
            entries[i] = mode.getLabel();
            values[i] = mode.name();
        }

        setEntries(entries);
        setEntryValues(values);

        final String defValue = SortMode.DEFAULT_MODE.name();
        setDefaultValue(defValue);
    }
}
