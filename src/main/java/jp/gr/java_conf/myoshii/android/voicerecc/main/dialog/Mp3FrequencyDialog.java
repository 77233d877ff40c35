/*
 * Lets the user pick an MP3 sampling frequency from FrequencyMode.MP3_FREQS, filling in the hooks
 * of SingleChoiceDialog. createAdapter builds the list and keeps it in a field, and
 * getCurrentPosition finds the stored frequency in that same array to pre-check its row. On OK,
 * closeAction takes the mode at the chosen row and saves it under the MP3 sampling-frequency key.
 * It then refreshes the MP3 button label.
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
import jp.gr.java_conf.myoshii.android.voicerecc.preferences.FrequencyMode;
import jp.gr.java_conf.myoshii.android.voicerecc.preferences.Mp3FrequencyPreference;

/**
 * MP3サンプリング周波数選択ダイアログ
 */
public final class Mp3FrequencyDialog extends SingleChoiceDialog {

    /**
     * Assigned in createAdapter, which the base class runs before closeAction can be reached.
     */
    private ListAdapter mListAdapter;

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getTitleResId() {
        return R.string.mp3_freq_dialog_title;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ListAdapter createAdapter() {
        Activity activity = getActivity();
        mListAdapter = new Mp3FreqAdapter(activity);
        return mListAdapter;
    }

    /**
     * 現在選択されている位置を取得する
     *
     * @return 選択されているアイテムの位置
     */
    @Override
    protected int getCurrentPosition() {
        FrequencyMode currentMode = Mp3FrequencyPreference.getCurrent();
        // Rows follow the order of MP3_FREQS, so the row is found by identity comparison against
        // that array; e.g. if the stored mode is its second entry, 1 is returned.
        for(int i = 0; i < FrequencyMode.MP3_FREQS.length; i++) {
            if (FrequencyMode.MP3_FREQS[i] == currentMode) {
                return i;
            }
        }
        // When the stored mode is not in MP3_FREQS, the first row is checked.
        return 0;
    }

    /**
     * 終了時に実行される
     *
     * @param which 設定された位置
     */
    @Override
    protected void closeAction(final int which) {
        FrequencyMode mode = (FrequencyMode) mListAdapter.getItem(which);
        // The key chooses which preference the shared FrequencyMode type is written to; the PCM
        // dialog passes its own key.
        mode.saveToPreference(R.string.key_mp3_sampling_freq);

        Mp3Button button = getActivity().findViewById(R.id.mp3_button);
        button.updateLabel();
    }

    /**
     * MP3周波数選択ダイアログのためのadapterクラス
     */
    private static final class Mp3FreqAdapter extends ArrayAdapter<FrequencyMode> {

        private final LayoutInflater mInflater;

        /**
         * コンストラクタ
         *
         * @param context コンテキスト
         */
        Mp3FreqAdapter(final Context context) {
            // Rows come from MP3_FREQS, the same array getCurrentPosition searches, so both agree
            // on positions.
            super(context, 0, 0, FrequencyMode.MP3_FREQS);
            mInflater = LayoutInflater.from(context);
        }

        @NonNull
        @Override
        public View getView(final int position,
                            final View convertView,
                            @NonNull final ViewGroup parent) {
            // Reuses a recycled row or inflates the platform single-choice row, then replaces its
            // text with the mode's description.
            TextView retval = (TextView) convertView;
            if (null == retval) {
                int layoutId = android.R.layout.simple_list_item_single_choice;
                retval = (TextView) mInflater.inflate(layoutId, parent, false);
            }
            FrequencyMode mode = getItem(position);
            if (null != mode) {
                String description = mode.getDescription();
                retval.setText(description);
            }
            return retval;
        }
    }
}
