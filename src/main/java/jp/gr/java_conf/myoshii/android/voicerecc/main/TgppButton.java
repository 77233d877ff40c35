/*
 * Provides the mode button for the platform's 3GPP/AAC recording, whose long press opens the
 * encoder settings dialog. Its label shows the stored encode mode under a fixed "3GPP/AAC"
 * heading.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.main;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.util.AttributeSet;
import android.view.View;

import jp.gr.java_conf.myoshii.android.voicerecc.common.Utils;
import jp.gr.java_conf.myoshii.android.voicerecc.main.dialog.TgppConfigDialog;
import jp.gr.java_conf.myoshii.android.voicerecc.preferences.AmrEncodeMode;
import jp.gr.java_conf.myoshii.android.voicerecc.preferences.RecMode;

/**
 * <p>Androidプラットフォーム標準の録音ボタン
 *
 */
public final class TgppButton extends ModeSelectButton {

    private final RecMode mRecMode;

    public TgppButton(final Context context,
                      final AttributeSet attrs) {
        super(context, attrs);
        mRecMode = RecMode.TGPP;

        // A view holds only one long-click listener, so this one replaces the listener set in the
        // base constructor; both open a new TgppConfigDialog.
        setOnLongClickListener(
            new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(final View view) {
                    final Activity activity = (Activity) getContext();
                    final DialogFragment dialog = new TgppConfigDialog();
                    Utils.showDialog(activity, dialog);
                    return true; // handled
                }
            }
        );
    }

    @Override
    protected RecMode getRecMode() {
        return mRecMode;
    }

    @Override
    protected DialogFragment getLongClickDialog() {
        return new TgppConfigDialog();
    }

    @Override
    public void updateLabel() {
        final AmrEncodeMode encMode = AmrEncodeMode.getCurrent();
        // The label has two lines: the fixed heading, then the description of the current
        // AmrEncodeMode read from preferences.
        final String label = "3GPP/AAC\n" + encMode.getDescription();
        mButtonLabel.setText(label);
    }
}
