/*
 * A toast with long duration that shows a gain in dB as signed text, plus a bar centred on zero
 * and sized from the recorder's gain width.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.recorder;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import jp.gr.java_conf.myoshii.android.voicerecc.R;

public final class GainChangeToast extends Toast {
    private final TextView mGainText;
    private final ProgressBar mGainBar;
    private final int mSeekbarOffset;

    public GainChangeToast(final Context context) {
        super(context);

        final LayoutInflater inflater = LayoutInflater.from(context);
        final View gainChangePopUp = inflater.inflate(R.layout.gain_indicator, null);

        mGainText = gainChangePopUp.findViewById(R.id.gain_db_value);
        mGainBar = gainChangePopUp.findViewById(R.id.gain_indication_bar);

        mGainText.setTextColor(Color.WHITE);
        final int gainWidth = SingletonRecorder.INSTANCE.getGainWidth();
        mGainBar.setMax(gainWidth);
        // Half the width maps 0 dB to the bar's middle. With a width of 40, -6 dB gives progress
        // 14 and +3 dB gives 23.
        mSeekbarOffset = gainWidth / 2;

        setView(gainChangePopUp);
        setDuration(Toast.LENGTH_LONG);
    }

    public void show(final int dbValue) {
        final String gainText;
        // Zero and positive values get an explicit plus sign, so 0 shows as +0dB. Locale.US keeps
        // the digits ASCII.
        if (dbValue < 0) {
            gainText = String.format(Locale.US, "%ddB", dbValue);
        } else {
            gainText = String.format(Locale.US, "+%ddB", dbValue);
        }
        mGainText.setText(gainText);
        mGainBar.setProgress(mSeekbarOffset + dbValue);
        show();
    }
}
