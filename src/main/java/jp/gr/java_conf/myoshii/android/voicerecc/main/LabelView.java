/*
 * TextView that sizes its text once, after its first layout, so that the longest label "3GPP/AAC"
 * fits both its width and a fraction of its height. The global layout listener runs adjustTextSize
 * and then unregisters itself, so later size changes do not resize the text.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.main;

import android.content.Context;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import jp.gr.java_conf.myoshii.android.voicerecc.common.Utils;

/**
 * 録音タイプなどを表示するLabelViewです。
 */
public final class LabelView extends TextView {

    private static final String MAX_LABEL = "3GPP/AAC";


    public LabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewTreeObserver observer = getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                adjustTextSize();
                ViewTreeObserver observer = getViewTreeObserver();
                // API levels below 16 offer only the deprecated removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT < 16) {
                    //noinspection deprecation
                    observer.removeGlobalOnLayoutListener(this);
                } else {
                    observer.removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    private void adjustTextSize() {
        int w = getWidth();
        int h = getHeight();
        TextPaint paint = getPaint();
        final float textPxSizeW = Utils.decideTextPxSize(paint, MAX_LABEL, w);
        // Example: a view 120 px tall gives 120 * 0.85 / 3 = 34 px; with a width-based size of 60,
        // the smaller value, 34, is used.
        final float textPxSizeH = h * 0.85f / 3;
        final float textPxSize = Math.min(textPxSizeW, textPxSizeH);
        // Sets the size on the view's TextPaint directly rather than through setTextSize.
        paint.setTextSize(textPxSize);
    }
}
