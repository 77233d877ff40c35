/*
 * Provides the PCM (WAV) mode button, whose long press opens the sampling-frequency dialog. Its
 * two-line label is built from the stored PCM frequency.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.main;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.util.AttributeSet;

import jp.gr.java_conf.myoshii.android.voicerecc.main.dialog.PcmConfigDialog;
import jp.gr.java_conf.myoshii.android.voicerecc.preferences.FrequencyMode;
import jp.gr.java_conf.myoshii.android.voicerecc.preferences.PcmFrequencyPreference;
import jp.gr.java_conf.myoshii.android.voicerecc.preferences.RecMode;

/**
 * <p>WAV 録音ボタン
 * <li>サンプリング周波数を設定するダイアログを開く
 *
 */
public final class PcmButton extends ModeSelectButton {

    private final RecMode mRecMode;

    public PcmButton(final Context context,
                     final AttributeSet attrs) {
        super(context, attrs);
        // The mode is fixed at construction; RecModeSelector matches it against the saved mode to
        // check or uncheck this button.
        mRecMode = RecMode.PCM;
    }

    @Override
    protected RecMode getRecMode() {
        return mRecMode;
    }

    @Override
    protected DialogFragment getLongClickDialog() {
        return new PcmConfigDialog();
    }

    @Override
    public void updateLabel() {
        // The frequency is read from preferences on each call, so the label follows changes made
        // in the dialog once updateLabel runs again.
        final FrequencyMode pcmFreq = PcmFrequencyPreference.getCurrent();
        // TODO リソースに入れたい
        final String label = "PCM\n" + pcmFreq.getShortDescription();
        mButtonLabel.setText(label);
    }
}
