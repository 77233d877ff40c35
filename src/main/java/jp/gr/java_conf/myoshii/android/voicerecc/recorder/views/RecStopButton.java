/*
 * A stop button that sets its own label. On each click it reads the stop-confirmation preference,
 * then either shows the confirm dialog or stops recording at once.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.recorder.views;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.View;

import jp.gr.java_conf.myoshii.android.voicerecc.R;
import jp.gr.java_conf.myoshii.android.voicerecc.common.Utils;
import jp.gr.java_conf.myoshii.android.voicerecc.preferences.PreferenceHelper;
import jp.gr.java_conf.myoshii.android.voicerecc.recorder.RecorderActivity;

/**
 * 録音停止ボタン. Asks first when stop confirmation is on.
 */
public final class RecStopButton extends AppCompatButton {

    public RecStopButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        setText(R.string.stop);

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The cast requires the button to sit in a RecorderActivity. Hosted anywhere else,
                // a click throws ClassCastException.
                final RecorderActivity activity = (RecorderActivity) getContext();
                if (PreferenceHelper.isConfirmStopEnabled()) {
                    Utils.showDialog(activity, new RecStopConfirmDialog());
                } else {
                    // Passes the same false argument that RecStopConfirmDialog's OK passes, so
                    // both paths stop recording the same way.
                    activity.stopRecording(false);
                }
            }
        });
    }
}
