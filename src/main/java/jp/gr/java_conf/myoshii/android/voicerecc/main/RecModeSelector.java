/*
 * Holds the three mode buttons and keeps exactly one of them checked. A tap saves that button's
 * mode and then checks the matching button while unchecking the others. initButtonViews restores
 * the check from the saved mode, and updateButtonLabels asks each button to rebuild its label from
 * preferences.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Collection;
import java.util.HashSet;

import jp.gr.java_conf.myoshii.android.voicerecc.R;
import jp.gr.java_conf.myoshii.android.voicerecc.preferences.RecMode;

/**
 * [トップ]画面の録音モードラジオ・ボタン
 *
 */
public final class RecModeSelector extends LinearLayout
    implements View.OnClickListener {

    /**
     * Iteration order of the set does not matter, because each button is checked or unchecked on
     * its own.
     */
    private final Collection<ModeSelectButton> mButtons =
            new HashSet<>(3); // size >= mode count

    public RecModeSelector(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        View buttons = LayoutInflater.from(context).inflate(
                R.layout.mode_select_buttons, this, false
        );
        final LayoutParams layoutParams =
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(buttons, layoutParams);

        final ModeSelectButton amrButton =
                buttons.findViewById(R.id.amr_button);
        final ModeSelectButton mp3Button =
                buttons.findViewById(R.id.mp3_button);
        final ModeSelectButton pcmButton =
                buttons.findViewById(R.id.pcm_button);

        mButtons.add(amrButton);
        mButtons.add(mp3Button);
        mButtons.add(pcmButton);

        amrButton.setOnClickListener(this);
        mp3Button.setOnClickListener(this);
        pcmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(final View view) {
        // Only the three ModeSelectButtons register this listener, so the cast always succeeds.
        // For example, tapping the MP3 button saves MP3, checks that button and unchecks the other
        // two.
        final ModeSelectButton selectedButton = (ModeSelectButton) view;

        final RecMode recMode = selectedButton.getRecMode();
        RecMode.saveRecMode(recMode);

        updateButtonViews(recMode);
    }

    public void initButtonViews() {
        // Used on resume, so the radio state shows the stored mode instead of whatever the views
        // held before.
        final RecMode currentMode = RecMode.getCurrent();
        updateButtonViews(currentMode);
    }

    public void updateButtonLabels() {
        for (final ModeSelectButton button : mButtons) {
            button.updateLabel();
        }
    }

    private void updateButtonViews(final RecMode recMode) {
        for (final ModeSelectButton button : mButtons) {
            if (button.getRecMode() == recMode) {
                button.setChecked();
            } else {
                button.setUnchecked();
            }
        }
    }
}
