/*
 * Provides the record button, with a fixed label and a 28 dp text size.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.main;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.util.TypedValue;

import jp.gr.java_conf.myoshii.android.voicerecc.R;

/**
 * <p>録音ボタン
 *
 */

public final class RecButton extends AppCompatButton {

    public RecButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        setText(R.string.record);
        // Because the size is given in dip rather than sp, the text does not grow or shrink with
        // the system font-scale setting.
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);
    }
}
