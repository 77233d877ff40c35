/*
 * An ImageView that shows the close_mark image, meant to be declared in layout XML through its
 * two-argument constructor.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.main.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import jp.gr.java_conf.myoshii.android.voicerecc.R;

/**
 * ダイアログのクローズボタン
 */
public final class DialogCloseButton extends ImageView {

    /**
     * コンストラクター
     *
     * @param context コンテキスト
     * @param attrs 属性
     */
    public DialogCloseButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // Set after super runs, so it replaces any image given by the XML attributes.
        setImageResource(R.mipmap.close_mark);
    }
}
