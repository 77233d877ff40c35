/*
 * Asks before stopping a recording. Cancel only closes the dialog, while OK calls
 * stopRecording(false) on the hosting RecorderActivity, the same call RecStopButton makes when
 * confirmation is off.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.recorder.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import jp.gr.java_conf.myoshii.android.voicerecc.R;
import jp.gr.java_conf.myoshii.android.voicerecc.recorder.RecorderActivity;

/**
 * 録音停止の確認ダイアログ.
 */
public final class RecStopConfirmDialog extends DialogFragment {

    @Override
    @NonNull
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Captured once when the dialog is built. The host must be a RecorderActivity, or this
        // cast throws.
        final RecorderActivity recActivity = (RecorderActivity) getActivity();
        final AlertDialog.Builder builder = new AlertDialog.Builder(recActivity);
        builder.setMessage(R.string.stop_confirm_message);
        // A null listener makes Cancel simply dismiss the dialog.
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                recActivity.stopRecording(false);
            }
        });
        return builder.create();
    }
}
