/*
 * An ExtendButton labelled with the stop/cancel text whose getExtendMilliSec supplies zero
 * milliseconds.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.recorder.views;

import android.content.Context;
import android.util.AttributeSet;

import jp.gr.java_conf.myoshii.android.voicerecc.R;

public final class CancelButton extends ExtendButton {

    public CancelButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        setText(R.string.stop_cancel);
    }

    @Override
    protected long getExtendMilliSec() {
        return 0L;
    }
}
