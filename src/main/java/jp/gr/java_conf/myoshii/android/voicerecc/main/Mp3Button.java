/*
 * Provides the MP3 mode button, whose long press opens the MP3 settings dialog for bitrate and
 * sampling frequency. Its label is rebuilt from the currently stored bitrate and frequency each
 * time updateLabel is called.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.main;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.util.AttributeSet;

import jp.gr.java_conf.myoshii.android.voicerecc.main.dialog.Mp3ConfigDialog;
import jp.gr.java_conf.myoshii.android.voicerecc.preferences.FrequencyMode;
import jp.gr.java_conf.myoshii.android.voicerecc.preferences.Mp3BitrateMode;
import jp.gr.java_conf.myoshii.android.voicerecc.preferences.Mp3FrequencyPreference;
import jp.gr.java_conf.myoshii.android.voicerecc.preferences.RecMode;

/**
 * <p>MP3 録音ボタン
 * <li>ビットレート、サンプリング周波数を設定するダイアログを開く
 *
 */
public final class Mp3Button extends ModeSelectButton {

    private final RecMode mRecMode;

    public Mp3Button(final Context context,
                     final AttributeSet attrs) {
        super(context, attrs);
        mRecMode = RecMode.MP3;
    }

    @Override
    protected RecMode getRecMode() {
        return mRecMode;
    }

    @Override
    protected DialogFragment getLongClickDialog() {
        // A new dialog is created for each long press, so no dialog instance is shared between
        // presses.
        return new Mp3ConfigDialog();
    }

    @Override
    public void updateLabel() {
        // Both values are read fresh from preferences, so calling this after the dialog closes
        // shows the new settings.
        final Mp3BitrateMode bitrate = Mp3BitrateMode.getCurrent();
        final FrequencyMode mp3Freq = Mp3FrequencyPreference.getCurrent();
        // TODO リソースに入れたい
        final String label = "MP3\n"
                + bitrate.getDescription() + '\n'
                + mp3Freq.getShortDescription();
        // The label has three lines: "MP3", the bitrate description, then the short frequency
        // description.
        mButtonLabel.setText(label);
    }
}
