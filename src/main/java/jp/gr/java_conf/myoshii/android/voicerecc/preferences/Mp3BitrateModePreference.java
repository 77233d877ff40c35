/*
 * A list preference over every Mp3BitrateMode constant, labelled with bitrate text and valued by
 * enum name. Its summary starts at the stored bitrate and follows each later selection.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.preferences;

import android.content.Context;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;

public final class Mp3BitrateModePreference extends ListPreference {

    public Mp3BitrateModePreference(final Context context,
                                    final AttributeSet attrs) {
        super(context, attrs);

        setPreferenceEntries();

        // Reads the stored value, or MP3_32 if it is absent or unknown, so the summary is set at
        // construction.
        final Mp3BitrateMode current = Mp3BitrateMode.getCurrent();
        final String summary = current.getDescription();
        setSummary(summary);

        setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(final Preference preference,
                                                      final Object newValue) {
                        // newValue is one of the enum names set as entry values. Returning true
                        // accepts the change, and the summary then reads e.g. "64Kbps".
                        final Mp3BitrateMode newMode = Mp3BitrateMode.valueOf((String) newValue);
                        final String newSummary = newMode.getDescription();
                        setSummary(newSummary);
                        return true;
                    }
                }
        );
    }

    private void setPreferenceEntries() {
        // Covers every constant in declaration order, from 16 up to 128.
        final int num = Mp3BitrateMode.values().length;
        final CharSequence[] entries = new CharSequence[num];
        final CharSequence[] values = new CharSequence[num];

        for (int i = 0; i < num; i++) {
            final Mp3BitrateMode mode = Mp3BitrateMode.values()[i];
            entries[i] = mode.getDescription();
            values[i] = mode.name();
        }

        setEntries(entries);
        setEntryValues(values);

        // Applied by the list when no bitrate has been stored yet.
        final String defValue = Mp3BitrateMode.DEFAULT_MODE.name();
        setDefaultValue(defValue);
    }
}
