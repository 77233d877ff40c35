/*
 * Dialog fragment that asks for a memo for the current recording. The memo starts from the
 * activity's memo field or, after re-creation, from the saved state. OK writes it to the recording
 * file's RecFile and finishes the activity.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.recorder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.widget.EditText;

import java.io.File;

import jp.gr.java_conf.myoshii.android.voicerecc.R;
import jp.gr.java_conf.myoshii.android.voicerecc.common.RecFile;

/**
 * メモを登録しつつ録音内容を保存する為のダイアログです。
 * メインの UI からの保存操作の他、タイマーによる録音停止でもこのダイアログが表示されます。
 */
public final class MemoAndSaveDialog extends DialogFragment {
    private EditText mEditText;
    private static final String KEY_MEMO = "KeyMemo";

    /**
     * SingletonRecorder is the Recordable whose current recording file the memo is attached to.
     */
    private final Recordable mRecordable = SingletonRecorder.INSTANCE;

    @Override
    @NonNull
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // The host activity must be a RecorderActivity; the cast fails otherwise.
        final RecorderActivity recActivity = (RecorderActivity) getActivity();

        mEditText = new EditText(recActivity);
        mEditText.setHint(R.string.memo_hint);
        if (savedInstanceState == null) { // 通常の表示
            final EditText memoInput = recActivity.findViewById(R.id.memo_input);
            final Editable editable = memoInput.getText();
            final String memoText = editable.toString();
            mEditText.setText(memoText);
        } else { // 回転に伴う再生成
            final String memoText = savedInstanceState.getString(KEY_MEMO);
            if (memoText != null) {
                mEditText.setText(memoText);
            }
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(recActivity);
        builder.setTitle(R.string.save_confirm_dialog_title);
        builder.setView(mEditText);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                final String memoText = getEditingMemo();
                final File file = mRecordable.getRecordingFile();
                final RecFile recFile = RecFile.getInstance(file);
                final String registeredMemo = recFile.getMemo();
                // The file's memo is rewritten only when the edited text differs; getMemo() must
                // return non-null here, since equals is called on it.
                if (!registeredMemo.equals(memoText)) {
                    recFile.updateMemo(memoText);
                }

                recActivity.finishActivity();
            }
        });

        // A stop triggered by the timer adds an explanatory message to the dialog.
        if (recActivity.getStopCause() == RecorderActivity.StopCause.BY_TIMER) {
            builder.setMessage(R.string.stopped_by_timer);
        }

        return builder.create();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved under KEY_MEMO so onCreateDialog can restore the text after a rotation. This
        // relies on mEditText having been set by onCreateDialog.
        final String memoText = getEditingMemo();
        outState.putString(KEY_MEMO, memoText);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only touches outside the dialog are kept from dismissing it; setCancelable is left
        // unchanged. The dialog exists by now because onCreateDialog has already run.
        getDialog().setCanceledOnTouchOutside(false);
    }

    private String getEditingMemo() {
        final Editable editable = mEditText.getText();
        return editable.toString();
    }
}
