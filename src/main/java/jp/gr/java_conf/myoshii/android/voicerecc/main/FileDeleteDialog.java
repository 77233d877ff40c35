/*
 * Confirmation dialog for deleting a recording. It shows the file's RecInfoView as its title and a
 * centered confirm message. Only the OK button calls deleteRecFile, which deletes the file and
 * shows a short centered toast, while Cancel closes the dialog without touching the file.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

import jp.gr.java_conf.myoshii.android.voicerecc.R;
import jp.gr.java_conf.myoshii.android.voicerecc.common.RecFile;
import jp.gr.java_conf.myoshii.android.voicerecc.common.RecInfoView;

@SuppressWarnings("unused")
public final class FileDeleteDialog extends BaseDialogForFile {

    /**
     * Log tag equal to the class's simple name.
     */
    private static final String TAG = FileDeleteDialog.class.getSimpleName();


    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        LayoutInflater inflater = activity.getLayoutInflater();
        RecInfoView recInfoView =
                (RecInfoView) inflater.inflate(R.layout.rec_info, null);
        recInfoView.setRecFile(mRecFile);
        recInfoView.configureForDialog();
        AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        adb.setCustomTitle(recInfoView);
        adb.setMessage(R.string.delete_confirm_title);
        adb.setNegativeButton(android.R.string.cancel, null);
        adb.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteRecFile();
            }
        });
        // show() builds and displays the dialog, so its android.R.id.message view exists and can
        // be centered before the dialog is returned.
        Dialog dialog = adb.show();
        TextView msgView = dialog.findViewById(android.R.id.message);
        msgView.setGravity(Gravity.CENTER);
        return dialog;
    }

    @UiThread
    private void deleteRecFile() {
        // Deletes the file the dialog shows and the user confirmed.
        RecFile recFile = mRecFile;
        // With no file nothing is deleted and only an error is logged.
        if (recFile == null) {
            Log.e(TAG, "No selected file");
        } else {
            Activity activity = getActivity();
            recFile.delete();
            // The host activity is the toast's context, and the text comes from the deleted string
            // resource.
            Toast toast = Toast.makeText(activity, R.string.deleted, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * ダイアログのインスタンスを生成します。
     *
     * @param recFile 対象ファイル
     * @return ダイアログのインスタンス
     */
    public static DialogFragment newInstance(RecFile recFile) {
        // The file path goes into the arguments so the dialog can rebuild mRecFile after
        // recreation.
        DialogFragment dialog = new FileDeleteDialog();
        setFileArgument(recFile, dialog);
        return dialog;
    }
}
