/*
 * Lets the user pick a PCM sampling frequency from FrequencyMode.PCM_FREQS, filling in the hooks
 * of SingleChoiceDialog. It follows the MP3 frequency chooser, but it reads the current value from
 * PcmFrequencyPreference and saves under the PCM sampling-frequency key. It also refreshes the PCM
 * button instead of the MP3 one. The adapter kept by createAdapter is where closeAction later
 * reads the chosen mode from.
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
import jp.gr.java_conf.myoshii.android.voicerecc.main.PcmButton;
import jp.gr.java_conf.myoshii.android.voicerecc.preferences.FrequencyMode;
import jp.gr.java_conf.myoshii.android.voicerecc.preferences.PcmFrequencyPreference;

/**
 * PCM周波数選択ダイアログ
 */
public final class PcmConfigDialog extends SingleChoiceDialog {

    /**
     * Assigned in createAdapter, which runs before the OK button can trigger closeAction.
     */
    private ListAdapter mListAdapter;

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getTitleResId() {
        return R.string.pcm_dialog_title;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ListAdapter createAdapter() {
        Activity activity = getActivity();
        mListAdapter = new PcmFreqAdapter(activity);
        return mListAdapter;
    }

    /**
     * 現在選択されている位置を取得する
     *
     * @return 選択されているアイテムの位置
     */
    @Override
    protected int getCurrentPosition() {
        FrequencyMode currentMode = PcmFrequencyPreference.getCurrent();
        // Rows follow PCM_FREQS rather than any enum order, so the index is found by identity;
        // e.g. a stored mode at the third entry yields 2.
        for(int i = 0; i < FrequencyMode.PCM_FREQS.length; i++) {
            if (FrequencyMode.PCM_FREQS[i] == currentMode) {
                return i;
            }
        }
        // A stored mode missing from PCM_FREQS falls back to checking the first row.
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
        // Saved under the PCM key, so the MP3 frequency setting is left untouched.
        mode.saveToPreference(R.string.key_pcm_sampling_freq);

        PcmButton button = getActivity().findViewById(R.id.pcm_button);
        // Refresh the activity's PCM button so its label shows the new frequency.
        button.updateLabel();
    }

    /**
     * PCM周波数選択ダイアログのためのadapterクラス
     */
    private static final class PcmFreqAdapter extends ArrayAdapter<FrequencyMode> {

        private final LayoutInflater mInflater;

        /**
         * コンストラクタ
         *
         * @param context コンテキスト
         */
        PcmFreqAdapter(final Context context) {
            // Uses the same PCM_FREQS array that getCurrentPosition searches, keeping positions
            // aligned.
            super(context, 0, 0, FrequencyMode.PCM_FREQS);
            mInflater = LayoutInflater.from(context);
        }

        @NonNull
        @Override
        public View getView(final int position,
                            final View convertView,
                            @NonNull final ViewGroup parent) {
            // Reuses a recycled row or inflates the platform single-choice row, whose
            // CheckedTextView shows the ListView's check state.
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
