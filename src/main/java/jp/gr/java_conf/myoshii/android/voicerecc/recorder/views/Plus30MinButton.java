/*
 * An ExtendButton labelled with the plus-thirty-minutes text whose getExtendMilliSec supplies
 * 1,800,000 ms, which is thirty minutes.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.recorder.views;

import android.content.Context;
import android.util.AttributeSet;

import jp.gr.java_conf.myoshii.android.voicerecc.R;

public final class Plus30MinButton extends ExtendButton {

    public Plus30MinButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        setText(R.string.plus30min);
    }

    @Override
    protected long getExtendMilliSec() {
        return 1_800_000L;
    }

}
