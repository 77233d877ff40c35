/*
 * An ExtendButton labelled with the plus-one-minute text whose getExtendMilliSec supplies 60,000
 * ms, which is one minute.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.recorder.views;

import android.content.Context;
import android.util.AttributeSet;

import jp.gr.java_conf.myoshii.android.voicerecc.R;

public final class Plus1MinButton extends ExtendButton {

    public Plus1MinButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        setText(R.string.plus1min);
    }

    @Override
    protected long getExtendMilliSec() {
        return 60_000L;
    }

}
