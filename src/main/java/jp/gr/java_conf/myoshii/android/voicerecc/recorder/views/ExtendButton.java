/*
 * Base for buttons that ask the shared recorder to push its automatic stop later on each click.
 * The amount comes from the subclass's getExtendMilliSec, which is called anew on every click
 * rather than once.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.recorder.views;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.View;

import jp.gr.java_conf.myoshii.android.voicerecc.recorder.SingletonRecorder;

/**
 * 自動停止タイマーを延長するボタンのベース.
 */
public abstract class ExtendButton extends AppCompatButton {

    protected ExtendButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                SingletonRecorder.INSTANCE.extendStop(getExtendMilliSec());
            }
        });
    }

    protected abstract long getExtendMilliSec();
}
