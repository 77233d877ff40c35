/*
 * Gain button labelled with the plus-1-dB text and an up-triangle icon. Each click calls
 * incrementGain on SingletonRecorder.INSTANCE; the button holds no state and does not check
 * whether recording is running.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.recorder.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import jp.gr.java_conf.myoshii.android.voicerecc.R;
import jp.gr.java_conf.myoshii.android.voicerecc.recorder.SingletonRecorder;

public final class GainUpButton extends GainControlButton {

    public GainUpButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        setText(R.string.plus_1db);

        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                SingletonRecorder.INSTANCE.incrementGain();
            }
        });
    }

    /**
     * Read once by GainControlButton after the first layout, to draw the icon at the left.
     */
    @Override
    int getDrawableResId() { return R.mipmap.triangle_up; }

}
