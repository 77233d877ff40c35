/*
 * Base for the gain buttons: a bold monospace text view with a subclass-chosen drawable on its
 * left, sized from the view's height. Because the height is unknown until layout, a global layout
 * listener waits for the first layout, removes itself, and only then calls onSizeDetermined. The
 * drawable is therefore sized once and not resized on later layouts.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.recorder.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;

/**
 * レベルコントロールのベースボタン.
 */
public abstract class GainControlButton extends AppCompatTextView {

    protected GainControlButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        final Typeface typeface = Typeface.create(Typeface.MONOSPACE, Typeface.BOLD);
        setTypeface(typeface);

        final ViewTreeObserver viewTreeObserver = getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                final ViewTreeObserver observer = getViewTreeObserver();
                // Before API 16 the removal method has the older name
                // removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT < 16) {
                    observer.removeGlobalOnLayoutListener(this);
                } else {
                    observer.removeOnGlobalLayoutListener(this);
                }

                onSizeDetermined();
            }
        });
    }

    private void onSizeDetermined() {
        final int resId = getDrawableResId();
        final Resources resources = getResources();
        final Drawable drawable;
        // getDrawable with a Theme argument exists from API 21. A null theme is passed there.
        if (Build.VERSION.SDK_INT < 21) {
            drawable = resources.getDrawable(resId);
        } else {
            drawable = resources.getDrawable(resId, null);
        }

        // The icon is a square 1/2.5 of the view height, with padding a third of the icon. For
        // example, a 100 px view gives a 40 px icon and 13 px padding.
        final int height = (int) (getHeight() / 2.5f);
        if (drawable != null) {
            drawable.setBounds(0, 0, height, height);
        }
        setCompoundDrawables(drawable, null, null, null);

        final int padding = height / 3;
        setCompoundDrawablePadding(padding);
    }

    /**
     * Subclasses return a mipmap id. It is read once, after the first layout.
     */
    abstract int getDrawableResId();

}
