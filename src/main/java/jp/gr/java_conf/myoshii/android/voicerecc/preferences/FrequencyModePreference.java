/*
 * Base list preference shared by the PCM and MP3 sampling-rate preferences. Each subclass passes
 * its own subset of FrequencyMode to setEntryAndValues from its constructor.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.preferences;

import android.content.Context;
import android.support.v7.preference.ListPreference;
import android.util.AttributeSet;

abstract class FrequencyModePreference extends ListPreference {

    FrequencyModePreference(final Context context,
                            final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Fills parallel arrays so that index i pairs a mode's resource label with its enum name, e.g.
     * "FREQ_22K". The enum name is what getCurrent later parses back.
     */
    protected final void setEntryAndValues(final FrequencyMode[] modes) {
        final int num = modes.length;
        final CharSequence[] entries = new CharSequence[num];
        final CharSequence[] values = new CharSequence[num];

        for (int i = 0; i < num; i++) {
            final FrequencyMode mode = modes[i];
            entries[i] = mode.getDescription();
            values[i] = mode.name();
        }

        setEntries(entries);
        setEntryValues(values);
    }
}
