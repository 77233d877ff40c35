/*
 * A list preference over every RotateMode, labelled through the given context and valued by enum
 * name. It forces its key to the rotate key, so it stores where RotateMode.getCurrent reads, and
 * keeps its summary in step with the selection.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.preferences;

import android.content.Context;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;

import jp.gr.java_conf.myoshii.android.voicerecc.R;

public final class RotateModePreference extends ListPreference {

    public RotateModePreference(final Context context,
                                final AttributeSet attrs) {
        super(context, attrs);

        final String prefKey = context.getString(R.string.key_rotate_mode);
        // Runs after super(), so it replaces any key given in XML.
        setKey(prefKey);

        final int num = RotateMode.values().length;
        final CharSequence[] entries = new CharSequence[num];
        final CharSequence[] values = new CharSequence[num];

        for (int i = 0; i < num; i++) {
            // Declaration order AUTO, PORTRAIT, LANDSCAPE becomes the list order; index i pairs a
            // label with its name.
            final RotateMode mode = RotateMode.values()[i];
            entries[i] = mode.getDescription(context);
            values[i] = mode.name();
        }

        setEntries(entries);
        setEntryValues(values);

        final String defValue = RotateMode.DEFAULT_MODE.name();
        setDefaultValue(defValue);

        // With nothing stored, AUTO's label is shown.
        final RotateMode current = RotateMode.getCurrent();
        final String summaryText = current.getDescription(context);
        setSummary(summaryText);

        setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(final Preference preference,
                                                      final Object newValue) {
                        // The constructor's final context parameter is captured here for later
                        // labels. Returning true accepts the new name so the list stores it.
                        final RotateMode newMode = RotateMode.valueOf((String) newValue);
                        final String newSummary = newMode.getDescription(context);
                        setSummary(newSummary);
                        return true;
                    }
                }
        );
    }
}
