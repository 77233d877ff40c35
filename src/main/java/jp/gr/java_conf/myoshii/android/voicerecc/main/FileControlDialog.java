/*
 * Dialog that lists the actions available for one recording. Its title is a RecInfoView describing
 * the file and its body is a ListView backed by FileControlMenuAdapter. Tapping a row closes this
 * dialog and passes the activity and file to that row's FileControlMenu, which may open a
 * follow-up dialog.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import jp.gr.java_conf.myoshii.android.voicerecc.R;
import jp.gr.java_conf.myoshii.android.voicerecc.common.RecFile;
import jp.gr.java_conf.myoshii.android.voicerecc.common.RecInfoView;

/**
 * ファイルのコントロールをユーザに選択してもらうためのダイアログです。
 */
public final class FileControlDialog extends BaseDialogForFile {


    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity activity = getActivity();
        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated with no parent because it becomes the AlertDialog's custom title.
        RecInfoView recInfoView =
                (RecInfoView) inflater.inflate(R.layout.rec_info, null);
        recInfoView.setRecFile(mRecFile);
        recInfoView.configureForDialog();
        final ArrayAdapter<FileControlMenu> menuAdapter =
                new FileControlMenuAdapter(activity);
        ListView listView = new ListView(activity);
        listView.setAdapter(menuAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Dismissed first, so the chosen action's own dialog replaces this one instead of
                // stacking on top of it.
                dismiss();
                // getItem may return null, in which case the tap does nothing.
                FileControlMenu menuItem = menuAdapter.getItem(position);
                if (menuItem != null) {
                    menuItem.apply(activity, mRecFile);
                }
            }
        });
        AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        adb.setCustomTitle(recInfoView);
        adb.setView(listView);
        adb.setNegativeButton(android.R.string.cancel, null);
        return adb.create();
    }

    /**
     * ダイアログのインスタンスを生成します。
     *
     * @param recFile 対象ファイル
     * @return ダイアログのインスタンス
     */
    static DialogFragment newInstance(RecFile recFile) {
        DialogFragment dialog = new FileControlDialog();
        setFileArgument(recFile, dialog);
        return dialog;
    }
}
