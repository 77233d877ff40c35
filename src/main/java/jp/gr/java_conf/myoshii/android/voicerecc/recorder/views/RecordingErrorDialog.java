/*
 * Shows a recording error message passed in through the arguments. It cannot be cancelled, so OK,
 * which calls finishActivity on the hosting RecorderActivity, is the user's way out.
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
 * 録音エラーを伝えるダイアログ. OK hands the recorded file back to the caller.
 */
public final class RecordingErrorDialog extends DialogFragment {

    private static final String KEY_MESSAGE = "KeyMessage";

    /**
     * The message is stored in the arguments bundle rather than a field, so it survives the
     * framework recreating the fragment, for example on rotation.
     */
    public static DialogFragment newInstance(final String message) {
        final DialogFragment dialog = new RecordingErrorDialog();
        final Bundle args = new Bundle();
        args.putString(KEY_MESSAGE, message);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final RecorderActivity recActivity = (RecorderActivity) getActivity();
        final AlertDialog.Builder builder = new AlertDialog.Builder(recActivity);
        builder.setTitle(R.string.recording_error_title);
        // Requires creation through newInstance, which sets the arguments read here.
        builder.setMessage(getArguments().getString(KEY_MESSAGE));
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                recActivity.finishActivity();
            }
        });
        // With this, Back and taps outside the dialog do nothing, so the user leaves only through
        // OK.
        setCancelable(false);
        return builder.create();
    }
}
