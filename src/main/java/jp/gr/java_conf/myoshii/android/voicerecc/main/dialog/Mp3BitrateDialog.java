/*
 * Lets the user pick one MP3 bitrate from the Mp3BitrateMode constants, filling in the hooks of
 * SingleChoiceDialog. The base class calls createAdapter first, which keeps the adapter in a
 * field, and then calls getCurrentPosition to check the saved mode's row. When OK is pressed,
 * closeAction reads the chosen mode back from that same adapter. It then saves the mode and
 * refreshes the MP3 button label on the host activity.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.main.dialog;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import jp.gr.java_conf.myoshii.android.voicerecc.R;
import jp.gr.java_conf.myoshii.android.voicerecc.main.Mp3Button;
import jp.gr.java_conf.myoshii.android.voicerecc.preferences.Mp3BitrateMode;

/**
 * MP3ビットレート選択ダイアログ
 */
public final class Mp3BitrateDialog extends SingleChoiceDialog {

    /**
     * Set by createAdapter and read by closeAction, so it stays null until the dialog has been
     * built.
     */
    private ListAdapter mListAdapter;

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getTitleResId() {
        return R.string.mp3_bitrate_dialog_title;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ListAdapter createAdapter() {
        Activity activity = getActivity();
        mListAdapter = new BitrateAdapter(activity);
        return mListAdapter;
    }

    /**
     * 現在選択されている位置を取得する
     *
     * @return 選択されているアイテムの位置
     */
    @Override
    protected int getCurrentPosition() {
        Mp3BitrateMode currentMode = Mp3BitrateMode.getCurrent();
        // The adapter lists values() in declaration order, so a mode's ordinal equals its row;
        // e.g. the third constant is row 2.
        return currentMode.ordinal();
    }

    /**
     * 終了時に実行される
     *
     * @param which 設定された位置
     */
    @Override
    protected void closeAction(final int which) {
        // ListAdapter.getItem returns Object, hence the cast; every row of this adapter holds an
        // Mp3BitrateMode.
        Mp3BitrateMode bitrate = (Mp3BitrateMode) mListAdapter.getItem(which);
        bitrate.saveToPreference();

        // Refresh the label on the activity's MP3 button so it reflects the bitrate just saved.
        Mp3Button button = getActivity().findViewById(R.id.mp3_button);
        button.updateLabel();
    }

    /**
     * ビットレートダイアログのためのadapterクラス
     */
    private static final class BitrateAdapter extends ArrayAdapter<Mp3BitrateMode> {

        private final LayoutInflater mInflater;

        /**
         * コンストラクタ
         *
         * @param context コンテキスト
         */
        BitrateAdapter(final Context context) {
            // Resource ids of 0 are passed because getView inflates its own row layout.
            super(context, 0, 0, Mp3BitrateMode.values());
            mInflater = LayoutInflater.from(context);
        }

        @NonNull
        @Override
        public View getView(final int position,
                            final View convertView,
                            @NonNull final ViewGroup parent) {
            // Reuses a recycled row when one is given; otherwise it inflates the platform
            // single-choice row, whose root is a CheckedTextView, so the cast holds and the
            // ListView's check state is drawn on it.
            TextView retval = (TextView) convertView;
            if (null == retval) {
                int layoutId = android.R.layout.simple_list_item_single_choice;
                retval = (TextView) mInflater.inflate(layoutId, parent, false);
            }
            Mp3BitrateMode mode = getItem(position);
            if (null != mode) {
                String description = mode.getDescription();
                retval.setText(description);
            }
            return retval;
        }
    }
}
