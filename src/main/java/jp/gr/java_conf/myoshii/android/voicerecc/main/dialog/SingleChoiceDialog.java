/*
 * Builds an AlertDialog around a single-choice ListView and leaves its content to four hooks that
 * subclasses fill in. onCreateDialog calls createAdapter, then getCurrentPosition to pre-check a
 * row, then getTitleResId for the title, so a subclass may keep the adapter from createAdapter and
 * use it later. closeAction runs only from the OK button and only when a row is checked. Closing
 * the dialog any other way never calls it.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.main.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * シングルチョイスダイアログを表示するクラス
 */
public abstract class SingleChoiceDialog extends DialogFragment {

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public final Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Activity activity = getActivity();

        ListAdapter adapter = createAdapter();

        final ListView listView = new ListView(activity);
        listView.setAdapter(adapter);
        // Single-choice mode is needed for setItemChecked and getCheckedItemPosition to track one
        // selected row.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        int currentPosition = getCurrentPosition();
        // Marks the stored choice before showing, so pressing OK without a tap passes that same
        // row to closeAction.
        listView.setItemChecked(currentPosition, true);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        int titleResId = getTitleResId();
        String title = activity.getString(titleResId);
        builder.setTitle(title);
        builder.setView(listView);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            /**
             * {@inheritDoc}
             */
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                int checkedItemPosition = listView.getCheckedItemPosition();
                // INVALID_POSITION means no row is checked; closeAction is skipped rather than
                // given that value.
                if (checkedItemPosition != ListView.INVALID_POSITION) {
                    closeAction(checkedItemPosition);
                }
            }
        });

        return builder.create();
    }

    /**
     * タイトルに設定するStringリソースIDを取得する
     *
     * @return タイトルに設定するStringリソースID
     */
    protected abstract int getTitleResId();

    /**
     * Adapterを作成する
     *
     * @return アイテムリスト用のadapter
     */
    protected abstract ListAdapter createAdapter();

    /**
     * 現在選択されている位置を取得する
     *
     * @return 選択されているアイテムの位置
     */
    protected abstract int getCurrentPosition();

    /**
     * 終了時に実行される
     *
     * @param which 設定された位置
     */
    protected abstract void closeAction(final int which);
}
