/*
 * Runs one recording session on top of the process-wide SingletonRecorder. onCreate makes sure the
 * recording directory exists, then starts the recorder or reattaches to one that is already
 * running, and registers itself as the listener for high-level events. Those events add a
 * provisional metadata entry and a notification when recording starts and remember an error dialog
 * on failure. On stop they save the memo as metadata, then either show a dialog or return the file
 * path to the caller. mStopCause records why recording ended and is carried across recreation in
 * the saved-state bundle. A self-rescheduling Handler task refreshes the indicator while the
 * screen is visible and recording, the volume keys step the gain, and Back asks for confirmation.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.recorder;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import jp.gr.java_conf.myoshii.android.voicerecc.R;
import jp.gr.java_conf.myoshii.android.voicerecc.common.BaseActivity;
import jp.gr.java_conf.myoshii.android.voicerecc.common.CpUtils;
import jp.gr.java_conf.myoshii.android.voicerecc.common.Id3V23Tag;
import jp.gr.java_conf.myoshii.android.voicerecc.common.MetaData;
import jp.gr.java_conf.myoshii.android.voicerecc.common.RecordedMode;
import jp.gr.java_conf.myoshii.android.voicerecc.common.Utils;
import jp.gr.java_conf.myoshii.android.voicerecc.preferences.PrefUtils;
import jp.gr.java_conf.myoshii.android.voicerecc.preferences.PreferenceHelper;
import jp.gr.java_conf.myoshii.android.voicerecc.recorder.views.RecIndicator;
import jp.gr.java_conf.myoshii.android.voicerecc.recorder.views.RecStopConfirmDialog;
import jp.gr.java_conf.myoshii.android.voicerecc.recorder.views.RecordingErrorDialog;

public final class RecorderActivity extends BaseActivity implements RecorderHighEvent.EventListener {
    private static final String KEY_STOP_CAUSE = "StopCause";
    /**
     * Shared by every instance of the screen; the indicator task is posted to it from onResume and
     * then reposts itself.
     */
    private static final Handler UPDATE_HANDLER = new Handler();
    private static final String TAG = RecorderActivity.class.getSimpleName();
    private RecIndicator mRecIndicator;
    /**
     * Stays NONE until stopRecording or onThreadError sets it; onSaveInstanceState stores it under
     * KEY_STOP_CAUSE so a recreated screen can tell a finished session from a running one.
     */
    private StopCause mStopCause = StopCause.NONE;
    /**
     * Set only by onThreadError; when it is non-null, onStopped puts it in front of the user's
     * memo.
     */
    private String mErrorMessage;
    /**
     * Dialog for onStopped to show. An error dialog from onThreadError takes priority over the
     * memo/save dialog, and the field is cleared after every stop.
     */
    private DialogFragment mFinishConfirmDialog;
    /**
     * True between onResume and onPause. It gates both the 250 ms refresh loop and whether
     * onStopped may show a dialog.
     */
    private boolean mVisible = false;
    /**
     * ボリュームキーによる音量変更の結果変更されたゲインを端末に保存するかのフラグ。
     */
    private boolean mPreserveGain;
    /**
     * ボリュームキーによる音量変更時のデシベル値トースト表示
     */
    private GainChangeToast mGainToast;
    /**
     * One post starts a loop that ends by itself once the screen is paused or recording ends;
     * onResume posts it again.
     */
    private final Runnable mIndicatorUpdateTask = new Runnable() {
        @Override
        @UiThread
        public void run() {
            // The update runs before the recording check, so the last run after a stop still shows
            // the final values.
            mRecIndicator.update();
            // 表示中かつ録音中は250ミリ秒毎に更新する
            if (mVisible && SingletonRecorder.INSTANCE.isRecording()) {
                UPDATE_HANDLER.postDelayed(this, 250);
            }
        }
    };

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ソフトキーボードを常に非表示にする
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_recorder);
        LinearLayout recorderViews = findViewById(R.id.recorder_views);
        // When the centering preference is on, the views are centred vertically as well as
        // horizontally.
        if (PreferenceHelper.isCenteringEnabled()) {
            recorderViews.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        } else {
            recorderViews.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        initViewsPreStarting();
        // Cancelled is the default result; only finishActivity replaces it with RESULT_OK and the
        // file path.
        setResult(RESULT_CANCELED);

        // UIのステート復帰時は録音ディレクトリの確認を行わない
        if (savedInstanceState != null || isRecDirectoryReady()) {
            // This runs on every creation, including recreation, so events from a running recorder
            // reach the new instance; onDestroy detaches the old one.
            SingletonRecorder.INSTANCE.setEventListener(this);

            // If a recording is already running it is reused, not restarted, and one that has
            // stopped (its dialog is restored) is not started again; otherwise a failed start ends
            // the screen.
            if (SingletonRecorder.INSTANCE.isRecording() || (savedInstanceState != null
                    && !StopCause.NONE.name().equals(savedInstanceState.getString(KEY_STOP_CAUSE)))
                    || startRecording()) {
                // This comes after the start because the info text and gain come from the recorder
                // that start creates; before that, SingletonRecorder returns "" and 0.
                initViewsPostStarting();
                // Decides whether onGainChanged saves each new gain as the preferred value;
                // defaults to true.
                mPreserveGain = PrefUtils.getBoolean(R.string.key_preserve_gain_control, true);
                mGainToast = new GainChangeToast(this);
                configureAdView();
            } else {
                // トーストはstartRecordingメソッドで表示済み
                finish();
            }
        } else {
            // Without a usable directory the recorder is never touched and the screen closes with
            // the cancelled result.
            final Toast toast = Toast.makeText(this, R.string.no_storage, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the flag stops the refresh loop at its next run and makes onStopped finish
        // directly instead of showing a dialog.
        mVisible = false;
        mRecIndicator.stopRedCircleAnimation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mVisible = true;
        // Restarts the refresh loop, which stopped rescheduling itself while the screen was
        // paused.
        UPDATE_HANDLER.post(mIndicatorUpdateTask);
        mRecIndicator.startRedCircleAnimation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is detached on every destroy, including rotation, so events posted in
        // between are dropped by SingletonRecorder.notifyEvent.
        SingletonRecorder.INSTANCE.setEventListener(null);
        // The recorder is released only when the screen is really closing, so a configuration
        // change keeps the recording running.
        if (isFinishing()) {
            SingletonRecorder.INSTANCE.release();
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // The enum name is stored so that onRestoreInstanceState can rebuild it with valueOf.
        final String stopCause = mStopCause.name();
        outState.putString(KEY_STOP_CAUSE, stopCause);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        String stopCauseString = savedInstanceState.getString(KEY_STOP_CAUSE);
        // This runs after onCreate, so onCreate reads the bundle string directly instead of this
        // field.
        mStopCause = StopCause.valueOf(stopCauseString);
    }

    /**
     * Keys are handled only while recording. Otherwise false is returned and default handling
     * applies, so Back closes the screen normally.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        boolean result = false;

        if (SingletonRecorder.INSTANCE.isRecording()) {
            switch (keyCode) {
                // Reached only when dispatchKeyEvent passes volume keys to super, which happens
                // when the volume-key-sound preference is on.
                case KeyEvent.KEYCODE_VOLUME_UP:
                    SingletonRecorder.INSTANCE.incrementGain();
                    result = true;
                    break;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    SingletonRecorder.INSTANCE.decrementGain();
                    result = true;
                    break;
                case KeyEvent.KEYCODE_BACK:
                    // BACKキーで強制停止させず、停止確認ダイアログを表示する
                    final DialogFragment dialog = new RecStopConfirmDialog();
                    Utils.showDialog(this, dialog);
                    result = true;
                    break;
                default:
                    // no statement
            }
        }

        return result;
    }

    /**
     * With the preference on, every key goes through normal dispatch into onKeyDown. With it off,
     * volume keys are consumed here: gain steps on each ACTION_DOWN, including auto-repeats, and
     * both down and up return true, so the system never handles them.
     */
    @Override
    public boolean dispatchKeyEvent(@NonNull final KeyEvent event) {
        boolean dispatched = true;

        if (PreferenceHelper.isVolumeKeySoundEnabled()) {
            dispatched = super.dispatchKeyEvent(event);
        } else {
            final int keyCode = event.getKeyCode();
            final int action = event.getAction();

            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    if (action == KeyEvent.ACTION_DOWN) {
                        SingletonRecorder.INSTANCE.incrementGain();
                    }
                    break;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    if (action == KeyEvent.ACTION_DOWN) {
                        SingletonRecorder.INSTANCE.decrementGain();
                    }
                    break;
                default:
                    dispatched = super.dispatchKeyEvent(event);
            }
        }

        return dispatched;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    @UiThread
    public void onEventHappen(final RecorderHighEvent event, final String infoText) {
        // Routes each high-level event to its handler; SingletonRecorder posts these one at a
        // time.
        switch (event) {
            case STARTED:
                onStarted();
                break;
            case THREAD_ERROR:
                onThreadError(infoText);
                break;
            case STOPPED:
                onStopped();
                break;
            case GAIN_CHANGED:
                onGainChanged();
                break;
            case GAIN_CONTROL_PROHIBITED:
                onGainChangeProhibited();
                break;
            case STOP_TIMER_FIRED:
                onStopTimerFired();
                break;
            default:
                final String message = "Unhandled event : " + event.name();
                Log.e(TAG, message);
        }
    }

    /**
     * Requests the stop and records its cause. onStopped reacts once the recorder reports STOPPED
     * through SingletonRecorder's posted notification.
     */
    @UiThread
    public void stopRecording(boolean stopByTimer) {
        SingletonRecorder.INSTANCE.stop();
        if (stopByTimer) {
            mStopCause = StopCause.BY_TIMER;
        } else {
            mStopCause = StopCause.BY_USER;
        }
    }

    @SuppressWarnings("ConstantConditions")
    public void finishActivity() {
        // Returns the recorded file's absolute path under "RecordFilePath" with RESULT_OK and
        // closes the screen.
        final File recordedFile = SingletonRecorder.INSTANCE.getRecordingFile();
        final String recFilePath = recordedFile.getAbsolutePath();
        final Bundle bundle = new Bundle();
        bundle.putString("RecordFilePath", recFilePath);
        final Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    public StopCause getStopCause() {
        return mStopCause;
    }

    private void initViewsPreStarting() {
        mRecIndicator = findViewById(R.id.rec_indicator);
    }

    @SuppressWarnings("ConstantConditions")
    @UiThread
    private void initViewsPostStarting() {
        final TextView recModeIndicate = findViewById(R.id.rec_mode_text);
        final String indicatorText = SingletonRecorder.INSTANCE.getRecInfoText();
        recModeIndicate.setText(indicatorText);

        final boolean showGainCtrlButtons = PrefUtils.getBoolean(R.string.key_show_gain_buttons, true);
        final View gainControlButtons = findViewById(R.id.gain_control_buttons);
        // The null check lets a layout leave out the gain buttons. The buttons are shown only if
        // the recorder supports gain control and the preference (default true) allows them.
        if (gainControlButtons != null) {
            if (SingletonRecorder.INSTANCE.isGainControllable() && showGainCtrlButtons) {
                gainControlButtons.setVisibility(View.VISIBLE);
            } else {
                gainControlButtons.setVisibility(View.GONE);
            }
        }

        final int gainValue = SingletonRecorder.INSTANCE.getCurrentGainDb();
        mRecIndicator.updateGain(gainValue);
    }

    /**
     * 録音ディレクトリを作成する。
     * @return 録音ディレクトリが存在する場合はtrue。
     */
    private static boolean isRecDirectoryReady() {
        // mkdirs returns false when the directory already exists, so its result is ignored and
        // exists() decides.
        final File recDir = Utils.getRecDirectory();
        recDir.mkdirs();
        return recDir.exists();
    }

    @UiThread
    private static void registerMemo(String memo) {
        // Overwrites the entry that onStarted added, now with the final duration and the memo. MP3
        // files, identified by name, also get the memo written into their ID3 tag.
        final File recordedFile = SingletonRecorder.INSTANCE.getRecordingFile();
        final long duration = SingletonRecorder.INSTANCE.getRecTimeMSec();
        final String recInfo = SingletonRecorder.INSTANCE.getRecInfoText();
        final MetaData metaData = new MetaData(recordedFile, duration, recInfo, memo);
        // メタデータ更新
        CpUtils.updateEntry(recordedFile, metaData);
        RecordedMode mode = RecordedMode.fromFileName(recordedFile);
        if (mode == RecordedMode.MP3) {
            Id3V23Tag.updateTag(recordedFile, memo);
        }
    }

    /**
     * Each failure shows its own toast and returns false, so onCreate closes the screen. The three
     * Error types, raised when a class or native library fails to load, are reported as an
     * unsupported CPU.
     */
    private boolean startRecording() {
        boolean result = true;
        try {
            SingletonRecorder.INSTANCE.start();
        } catch (IOException ex) {
            ex.printStackTrace();
            final Toast toast = Toast.makeText(this, R.string.storage_io_error, Toast.LENGTH_LONG);
            toast.show();
            result = false;
        } catch (RecParameterException ex) {
            ex.printStackTrace();
            final Toast toast = Toast.makeText(this, R.string.recorder_parameter_error, Toast.LENGTH_LONG);
            toast.show();
            result = false;
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
            final Toast toast = Toast.makeText(this, R.string.recorder_creation_error,
                    Toast.LENGTH_LONG);
            toast.show();
            result = false;
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
            final String message = "Start error: " + ex.getMessage();
            final Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
            toast.show();
            result = false;
        } catch (ExceptionInInitializerError | UnsatisfiedLinkError | NoClassDefFoundError ignored) {
            final Toast toast = Toast.makeText(this, R.string.unsupported_cpu_error, Toast.LENGTH_LONG);
            toast.show();
            result = false;
        }
        return result;
    }

    @UiThread
    private void onStarted() {
        final File file = SingletonRecorder.INSTANCE.getRecordingFile();
        final String recInfo = SingletonRecorder.INSTANCE.getRecInfoText();
        // Provisional entry with zero duration; registerMemo updates it when recording stops.
        final MetaData tmpMetaData = new MetaData(file, 0L, recInfo);
        CpUtils.addEntry(tmpMetaData);

        // 通知表示
        NotificationControl.showNotification(this, RecorderActivity.class);
    }

    @UiThread
    private void onThreadError(final String message) {
        // Only records the error. The stop cause becomes BY_ERROR and onStopped later shows the
        // dialog.
        mErrorMessage = message;
        mStopCause = StopCause.BY_ERROR;
        mFinishConfirmDialog = RecordingErrorDialog.newInstance(mErrorMessage);
    }

    @UiThread
    private void onStopped() {
        // Cancelling here keeps a pending auto-stop from firing after the recording has already
        // ended.
        SingletonRecorder.INSTANCE.cancelStopTimer();
        final EditText recCommentText = findViewById(R.id.memo_input);
        final String memo = recCommentText.getText().toString();
        // For example, an error "X" with memo "hi" is stored as "X hi".
        if (mErrorMessage != null) {
            registerMemo(mErrorMessage + " " + memo);
        } else {
            registerMemo(memo);
        }
        NotificationControl.clearNotification(this);
        // エラーダイアログがなく保存確認が有効な場合はメモ・保存確認ダイアログを表示する
        if (mFinishConfirmDialog == null && PreferenceHelper.isSaveConfirmEnabled()) {
            mFinishConfirmDialog = new MemoAndSaveDialog();
        }
        // While the screen is paused no dialog is shown and the result is returned at once, even
        // when an error dialog was prepared.
        if (mFinishConfirmDialog != null && mVisible) {
            Utils.showDialog(this, mFinishConfirmDialog);
        } else {
            finishActivity();
        }
        // Cleared so that a later stop does not reuse this dialog.
        mFinishConfirmDialog = null;
    }

    @UiThread
    private void onGainChanged() {
        // テキスト表示更新
        final int newGainValue = SingletonRecorder.INSTANCE.getCurrentGainDb();
        mRecIndicator.updateGain(newGainValue);
        // トースト表示
        mGainToast.show(newGainValue);
        // The gain is saved on every change, so the next recording can start from it.
        if(mPreserveGain) {
            PreferenceHelper.setGainValue(newGainValue);
        }
    }

    @UiThread
    private void onGainChangeProhibited() {
        final Toast toast = Toast.makeText(this, R.string.gain_control_prohibited, Toast.LENGTH_LONG);
        toast.show();
    }

    @UiThread
    private void onStopTimerFired() {
        stopRecording(true);
    }

    /**
     * Why recording ended. It is read through getStopCause and survives recreation via the
     * saved-state bundle.
     */
    public enum StopCause {
        /**
         * 停止処理が未実行(録画中を含む)状態。
         */
        NONE,
        /**
         * ユーザによる停止。
         */
        BY_USER,
        /**
         * 自動停止タイマーによる停止。
         */
        BY_TIMER,
        /**
         * エラーによる停止。
         */
        BY_ERROR
    }
}
