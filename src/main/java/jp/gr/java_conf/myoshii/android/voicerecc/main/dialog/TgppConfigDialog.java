/*
 * Lets the user pick an AMR encode mode for the 3GPP button from the list AmrEncodeMode.getModes()
 * returns, filling in the hooks of SingleChoiceDialog. createAdapter keeps the adapter, and
 * getCurrentPosition pre-checks the stored mode by its ordinal. On OK, closeAction saves the mode
 * at the chosen row and refreshes the button with id amr_button.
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
import jp.gr.java_conf.myoshii.android.voicerecc.main.TgppButton;
import jp.gr.java_conf.myoshii.android.voicerecc.preferences.AmrEncodeMode;

/**
 * 3GPPボタンの設定ダイアログ
 */
public final class TgppConfigDialog extends SingleChoiceDialog {

    /**
     * Typed as TgppAdapter rather than ListAdapter so getItem yields an AmrEncodeMode without a
     * cast; set by createAdapter.
     */
    private TgppAdapter mTgppAdapter;

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getTitleResId() {
        return R.string.tgpp_dialog_title;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ListAdapter createAdapter() {
        Activity activity = getActivity();
        mTgppAdapter = new TgppAdapter(activity);
        return mTgppAdapter;
    }

    /**
     * 現在選択されている位置を取得する
     *
     * @return 選択されているアイテムの位置
     */
    @Override
    protected int getCurrentPosition() {
        AmrEncodeMode current = AmrEncodeMode.getCurrent();
        // The ordinal is used as the row, which matches only while getModes() lists the modes in
        // declaration order from the first constant.
        return current.ordinal();
    }

    /**
     * 終了時に実行される
     *
     * @param which 設定された位置
     */
    @Override
    protected void closeAction(final int which) {
        AmrEncodeMode mode = mTgppAdapter.getItem(which);
        // ArrayAdapter.getItem is nullable, so saving is skipped for a null item, but the button
        // label is still refreshed.
        if (null != mode) {
            mode.saveToPreference();
        }

        TgppButton tgppButton = getActivity().findViewById(R.id.amr_button);
        tgppButton.updateLabel();
    }

    /**
     * 3GPPボタンのためのadapterクラス
     */
    private static final class TgppAdapter extends ArrayAdapter<AmrEncodeMode> {

        private final LayoutInflater mInflater;

        /**
         * コンストラクタ
         *
         * @param context コンテキスト
         */
        TgppAdapter(final Context context) {
            // Resource ids of 0 are passed because getView supplies its own row layout.
            super(context, 0, 0, AmrEncodeMode.getModes());
            mInflater = LayoutInflater.from(context);
        }

        @NonNull
        @Override
        public View getView(final int position,
                            final View convertView,
                            @NonNull final ViewGroup parent) {
            // A recycled row is reused as is; otherwise the platform single-choice row is
            // inflated, and in both cases its text is set only when the item is non-null.
            TextView retval = (TextView) convertView;
            if (null == retval) {
                int layoutId = android.R.layout.simple_list_item_single_choice;
                retval = (TextView) mInflater.inflate(layoutId, parent, false);
            }
            AmrEncodeMode mode = getItem(position);
            if (null != mode) {
                String description = mode.getDescription();
                retval.setText(description);
            }
            return retval;
        }
    }
}
