/*
 * An ExtendButton labelled with the plus-five-minutes text whose getExtendMilliSec supplies
 * 300,000 ms, which is five minutes.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.recorder.views;

import android.content.Context;
import android.util.AttributeSet;

import jp.gr.java_conf.myoshii.android.voicerecc.R;

public final class Plus5MinButton extends ExtendButton {

    public Plus5MinButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        setText(R.string.plus5min);
    }

    @Override
    protected long getExtendMilliSec() {
        return 300_000L;
    }

}
