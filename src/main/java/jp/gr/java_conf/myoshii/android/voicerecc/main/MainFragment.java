/*
 * Builds the top screen, wiring together the recording-mode selector, the record button, the list
 * of recorded files and a settings popup menu. The record button starts RecorderActivity for a
 * result, and onActivityResult adds the returned file to the list. Each onResume refreshes the
 * selector and the list from the stored preferences in a fixed order. The popup's menu choices are
 * passed on to the host MainActivity, and a flag ensures only one popup is open at a time.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import jp.gr.java_conf.myoshii.android.voicerecc.R;
import jp.gr.java_conf.myoshii.android.voicerecc.common.IabUpgradeHelper;
import jp.gr.java_conf.myoshii.android.voicerecc.common.LogHelper;
import jp.gr.java_conf.myoshii.android.voicerecc.common.RecFile;
import jp.gr.java_conf.myoshii.android.voicerecc.recorder.RecorderActivity;

/**
 * <p>トップ画面を担うクラス
 *
 */
public final class MainFragment extends Fragment
    implements PopupMenu.OnMenuItemClickListener {

    private static final String TAG = MainFragment.class.getSimpleName();
    /**
     * Marks the recorder launch so that onActivityResult only handles results coming back from
     * that activity.
     */
    private static final int REQ_CODE_RECORDER = 200;

    private RecModeSelector mRecModeSelector;
    private RecFileListView mRecFileListView;

    /**
     * True while the settings popup is on screen, so repeated taps on the menu button don't stack
     * up a second popup; the dismiss listener and onResume clear it.
     */
    private boolean mShowingPopup = false;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(
                R.layout.fragment_main, container, false
        );

        // 録音モード選択ラジオ・ボタン
        mRecModeSelector = rootView.findViewById(
                R.id.rec_mode_selector
        );

        // 録音開始ボタン
        final View recButton = rootView.findViewById(R.id.rec_button);
        recButton.setOnClickListener(
        new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final Activity activity = getActivity();
                final Intent intent = new Intent(
                    activity, RecorderActivity.class
                );
                // Calling the fragment's own startActivityForResult sends the result back to this
                // fragment's onActivityResult with REQ_CODE_RECORDER.
                startActivityForResult(intent, REQ_CODE_RECORDER);
            }
        });

        // 録音ファイル一覧
        mRecFileListView = rootView.findViewById(
                R.id.rec_files
        );

        // 設定ボタン
        final View menuButton = rootView.findViewById(R.id.pref_button);
        menuButton.setOnClickListener(
        new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                launchMenu(view);
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The checked radio button is set from the saved mode, then the list re-reads its sort and
        // centering preferences, then the labels are rebuilt from the current encoder settings,
        // since any of these may have changed while another screen was shown.
        mRecModeSelector.initButtonViews();
        mRecFileListView.configureModes();
        mRecModeSelector.updateButtonLabels();

        // プリファレンス変更後にリジューム⇒メニュー表示可
        mShowingPopup = false;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each failure case (not RESULT_OK, no intent, no "RecordFilePath" extra) is only logged,
        // and the list is left unchanged.
        if (requestCode == REQ_CODE_RECORDER) {
            if (resultCode != Activity.RESULT_OK) {
                LogHelper.e(TAG,
                       "Recorder result was not RESULT_OK : " + resultCode);
            } else if (data == null) {
                LogHelper.e(TAG, "No data from recorder activity");
            } else {
                final String filePath =
                        data.getStringExtra("RecordFilePath");
                if (filePath == null) {
                    LogHelper.e(TAG, "No file path");
                } else {
                    // The new file is appended to the adapter as is, so it takes its sorted place
                    // only when configureModes runs again.
                    final RecFile recFile = RecFile.getInstance(filePath);
                    mRecFileListView.addRecFile(recFile);
                }
            }
        }
    }

    @Override
    public boolean onMenuItemClick(final MenuItem item) {
        // The cast requires this fragment to be hosted by MainActivity; the popup reuses the
        // activity's options-menu handling for its item ids.
        final MainActivity mainActivity = (MainActivity) getActivity();
        return mainActivity.onOptionsItemSelected(item);
    }

    private void launchMenu(final View view) {
        if (!mShowingPopup) {
            final Activity activity = getActivity();
            final PopupMenu popupMenu = new PopupMenu(activity, view);
            popupMenu.setOnMenuItemClickListener(this);
            popupMenu.inflate(R.menu.main);

            // 広告削除メニューの初期処理
            final Menu menu = popupMenu.getMenu();
            final MenuItem removeAdsItem = menu.findItem(R.id.remove_ads);
            final IabUpgradeHelper iabUpgradeHelper =
                    IabUpgradeHelper.INSTANCE;
            // When isUpgraded(1) reports true, meaning the purchase has been made, the remove-ads
            // entry is hidden; otherwise it is shown.
            if (iabUpgradeHelper.isUpgraded(1)) {
                removeAdsItem.setVisible(false); // 購入済⇒表示しない
            } else {
                removeAdsItem.setVisible(true);
            }

            final MenuItem consumeItem = menu.findItem(R.id.consume);
            // The consume entry is inflated from the menu resource but is always hidden in this
            // popup.
            consumeItem.setVisible(false);

            popupMenu.setOnDismissListener(
                new PopupMenu.OnDismissListener() {
                    @Override
                    public void onDismiss(final PopupMenu popupMenu) {
                        mShowingPopup = false;
                    }
                }
            );

            // The flag is set before show() so that a second tap arriving while the popup opens is
            // ignored.
            mShowingPopup = true;
            popupMenu.show();
        }
    }
}
