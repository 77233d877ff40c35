/*
 * Forms the shared base for the recording-mode buttons, each a frame holding an inflated radio
 * button and a text label. The radio button is made non-clickable, so taps land on the frame,
 * whose click listener is set by RecModeSelector. A long press shows the dialog chosen by the
 * subclass. Subclasses supply their mode, their settings dialog and their label text.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.main;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import jp.gr.java_conf.myoshii.android.voicerecc.R;
import jp.gr.java_conf.myoshii.android.voicerecc.common.Utils;
import jp.gr.java_conf.myoshii.android.voicerecc.preferences.RecMode;

/**
 * <p>録音モード選択ボタン基底クラス
 *
 */
public abstract class ModeSelectButton extends FrameLayout {

    private final RadioButton mRadioButton;

    protected final TextView mButtonLabel;

    protected ModeSelectButton(final Context context,
                               final AttributeSet attrs) {
        super(context, attrs);

        // The view is inflated without attaching and then added with MATCH_PARENT on both sides,
        // so the inner layout fills the whole frame.
        View inner = LayoutInflater.from(context).inflate(
                R.layout.mode_button_inner, this, false
        );
        final LayoutParams layoutParams =
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(inner, layoutParams);

        mRadioButton = inner.findViewById(R.id.selection_button);
        mButtonLabel = inner.findViewById(R.id.selection_label);

        // Make myself listen events. Set button as un-clickable.
        mRadioButton.setClickable(false);

        // Casting the context to Activity requires the button to be inflated from an Activity
        // context; returning true keeps a long press from also counting as a click.
        setOnLongClickListener(
            new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(final View view) {
                    Activity activity = (Activity) getContext();
                    DialogFragment dialog = getLongClickDialog();
                    Utils.showDialog(activity, dialog);
                    return true; // handled
                }
            }
        );
    }

    /**
     * Only the radio state changes here; the saved mode is stored separately by RecModeSelector.
     */
    final void setChecked() {
        mRadioButton.setChecked(true);
    }

    final void setUnchecked() {
        mRadioButton.setChecked(false);
    }

    /**
     * RecModeSelector compares this value with the saved mode to decide which button is shown as
     * checked.
     */
    protected abstract RecMode getRecMode();

    protected abstract DialogFragment getLongClickDialog();

    public abstract void updateLabel();
}
