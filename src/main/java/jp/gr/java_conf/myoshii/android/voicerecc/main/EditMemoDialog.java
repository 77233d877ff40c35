/*
 * Dialog with an EditText for a recording's memo. onCreateDialog fills the field from saved state
 * or from the RecFile, the OK button writes the text back through updateMemo, and
 * onSaveInstanceState stores the unsaved text so it survives recreation.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.widget.EditText;

import jp.gr.java_conf.myoshii.android.voicerecc.R;
import jp.gr.java_conf.myoshii.android.voicerecc.common.RecFile;

/**
 * メモを編集・表示するためのダイアログです。
 */
public final class EditMemoDialog extends BaseDialogForFile {

    private static final String KEY_MEMO = "KeyMemoText";

    /**
     * Created in onCreateDialog; onSaveInstanceState reads it, so it must have been built first.
     */
    private EditText mEditText;


    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Text typed before a configuration change wins over the stored memo; the file's memo is
        // loaded only when no text was saved.
        String memo = (savedInstanceState != null)
                ? savedInstanceState.getString(KEY_MEMO) : null;
        if (memo == null) {
            memo = mRecFile.getMemo();
        }
        Activity activity = getActivity();
        mEditText = new EditText(activity);
        mEditText.setText(memo);
        AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        adb.setTitle(R.string.ctl_edit_memo);
        adb.setView(mEditText);
        // Only OK saves the text; closing the dialog any other way discards the edits.
        adb.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Editable newMemoText = mEditText.getText();
                String newMemo = newMemoText.toString();
                mRecFile.updateMemo(newMemo);
            }
        });
        return adb.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Editable newMemoText = mEditText.getText();
        String newMemo = newMemoText.toString();
        // Stored under KEY_MEMO; the base class saves the file path itself.
        outState.putString(KEY_MEMO, newMemo);
    }

    /**
     * ダイアログのインスタンスを生成します。
     *
     * @param recFile 対象ファイル
     * @return ダイアログのインスタンス
     */
    public static DialogFragment newInstance(RecFile recFile) {
        DialogFragment dialog = new EditMemoDialog();
        setFileArgument(recFile, dialog);
        return dialog;
    }
}
