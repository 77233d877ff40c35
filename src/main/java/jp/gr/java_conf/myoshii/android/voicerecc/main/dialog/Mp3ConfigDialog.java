/*
 * Shows an MP3 settings dialog with two buttons, one for bitrate and one for sampling frequency.
 * Each button first dismisses this dialog and then opens the matching single-choice dialog through
 * Utils.showDialog.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.main.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;

import jp.gr.java_conf.myoshii.android.voicerecc.R;
import jp.gr.java_conf.myoshii.android.voicerecc.common.Utils;

/**
 * MP3設定ダイアログ
 */
public final class Mp3ConfigDialog extends DialogFragment {

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Captured as final so both click listeners can still hand it to Utils.showDialog after
        // this fragment has been dismissed.
        final Activity activity = getActivity();

        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflated with no parent because the AlertDialog builder becomes its container through
        // setView.
        View layout = inflater.inflate(R.layout.mp3_config_dialog, null);
        View bitrateButton = layout.findViewById(R.id.mp3_bitrate);
        View freqButton = layout.findViewById(R.id.mp3_frequency);

        bitrateButton.setOnClickListener(new View.OnClickListener() {

            /**
             * {@inheritDoc}
             */
            @Override
            public void onClick(final View view) {
                // Dismiss first, so the settings dialog is closed before the chooser opens.
                dismiss();

                DialogFragment dialog = new Mp3BitrateDialog();
                Utils.showDialog(activity, dialog);
            }
        });

        freqButton.setOnClickListener(new View.OnClickListener() {

            /**
             * {@inheritDoc}
             */
            @Override
            public void onClick(final View v) {
                dismiss();

                DialogFragment dialog = new Mp3FrequencyDialog();
                Utils.showDialog(activity, dialog);
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.mp3_config_dialog_title);
        builder.setView(layout);

        return builder.create();
    }
}
