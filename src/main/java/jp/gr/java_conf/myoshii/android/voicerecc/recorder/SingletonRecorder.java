/*
 * Process-wide holder of the current recorder. start builds a RecorderCommon for the selected
 * recording mode, creates a dated output file, and starts recording into it, with this object as
 * the low-level listener. Low-level events update the start and stop timestamps and are then
 * posted to HANDLER as high-level events for the single registered listener. The other methods
 * delegate to the current recorder and return 0, false or "" while there is none. A StopTimer
 * provides an auto-stop deadline whose expiry is reported as STOP_TIMER_FIRED through the same
 * posting path.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.recorder;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import jp.gr.java_conf.myoshii.android.voicerecc.common.Utils;
import jp.gr.java_conf.myoshii.android.voicerecc.preferences.AmrEncodeMode;
import jp.gr.java_conf.myoshii.android.voicerecc.preferences.FrequencyMode;
import jp.gr.java_conf.myoshii.android.voicerecc.preferences.Mp3FrequencyPreference;
import jp.gr.java_conf.myoshii.android.voicerecc.preferences.PcmFrequencyPreference;
import jp.gr.java_conf.myoshii.android.voicerecc.preferences.RecMode;

import net.jcip.annotations.GuardedBy;

public final class SingletonRecorder
        implements Recordable, RecorderLowEvent.EventListener {
    private static final String TAG = SingletonRecorder.class.getSimpleName();
    public static final SingletonRecorder INSTANCE = new SingletonRecorder();
    /**
     * The no-argument Handler binds to the Looper of the thread that first loads this class; all
     * listener calls run there.
     */
    private static final Handler HANDLER = new Handler();
    /**
     * Guarded because setEventListener and the posted notification tasks both touch it.
     */
    @GuardedBy("mLockObject")
    private RecorderHighEvent.EventListener mListener;
    /**
     * Zero means STARTED has not arrived for the current recording; getRecTimeMSec then reports 0.
     */
    private long mStartTime = 0;
    /**
     * Frozen duration, set when STOPPED arrives.
     */
    private long mRecordedTime = 0;
    private RecorderCommon mRecorderCommon;
    private final Object mLockObject = new Object();
    private File mRecordFile;
    /**
     * The task runs on the timer's scheduler thread, so it only posts the event instead of
     * touching the listener.
     */
    private final StopTimer mStopTimer = new StopTimer(new Runnable() {
        @WorkerThread
        @Override
        public void run() {
            // このメソッドがUIスレッドで実行される保証はない。
            notifyEvent(RecorderHighEvent.STOP_TIMER_FIRED, null);
        }
    });

    private SingletonRecorder() {
        // no statement
    }


    @Override
    public void start() throws IOException, RecParameterException {
        // A new recorder is built on every start, reflecting the mode and frequency preferences at
        // that moment.
        mRecorderCommon = createRecorder();
        mRecorderCommon.setEventListener(this);
        // 録音ファイルの作成と録音開始
        final RecMode recMode = RecMode.getCurrent();
        final String extension = recMode.getExtension();
        mRecordFile = Utils.createDatedFile(extension);
        Log.d(TAG, "file path=" + mRecordFile.getAbsolutePath());
        // A same-named leftover file is removed so recording starts from an empty file; delete
        // returns false when there is none.
        if (mRecordFile.delete()) {
            String message = "Deleted " + mRecordFile.getName() + " before recording.";
            Log.w(TAG, message);
        }
        // The previous auto-stop deadline is cleared, and the times are reset so the duration
        // reads 0 until STARTED arrives.
        mStopTimer.cancel();
        mStartTime = 0;
        mRecordedTime = 0;
        // Recording starts last, after the listener and the output file are ready.
        mRecorderCommon.start(mRecordFile);
    }

    @Override
    public void stop() {
        if (mRecorderCommon != null) {
            mRecorderCommon.stop();
        }
    }

    @Override
    public boolean isRecording() {
        return mRecorderCommon != null && mRecorderCommon.isRecording();
    }

    @Override
    public boolean isGainControllable() {
        return mRecorderCommon != null && mRecorderCommon.isGainControllable();
    }

    @Override
    public void incrementGain() {
        if (mRecorderCommon != null) {
            mRecorderCommon.incrementGain();
        }
    }

    @Override
    public void decrementGain() {
        if (mRecorderCommon != null) {
            mRecorderCommon.decrementGain();
        }
    }

    @Override
    public int getGainWidth() {
        // Reported as the gain range of the current recorder, or 0 without one.
        return mRecorderCommon != null ? mRecorderCommon.getGainRange() : 0;
    }

    @Override
    public int getCurrentGainDb() {
        return mRecorderCommon != null ? mRecorderCommon.getCurrentGainDb() : 0;
    }

    @NonNull
    @Override
    @UiThread
    public String getRecInfoText() {
        return mRecorderCommon != null ? mRecorderCommon.getRecInfoText() : "";
    }

    @Override
    public void extendStop(long msec) {
        // Delegates to StopTimer, which adds msec to the current deadline or clears it when msec ≤
        // 0.
        mStopTimer.extendStop(msec);
    }

    @Override
    public long getRemainingMSec() {
        return mStopTimer.getRemaining();
    }

    @Override
    public void cancelStopTimer() {
        mStopTimer.cancel();
    }

    @Override
    public long getRecTimeMSec() {
        // Example: STARTED at 10,000 ms and a read at 13,500 give 3,500 while recording; after
        // STOPPED at 15,000 the value stays at 5,000.
        if (mStartTime != 0) {
            return (isRecording()) ? System.currentTimeMillis() - mStartTime : mRecordedTime;
        } else {
            return 0;
        }
    }

    @Override
    public File getRecordingFile() {
        return mRecordFile;
    }

    @Override
    public int getPeakLevel() {
        return mRecorderCommon == null ? 0 : mRecorderCommon.getPeakLevel();
    }

    @Override
    public void release() {
        if (mRecorderCommon != null) {
            mRecorderCommon.release();
            // Clearing the field makes isRecording false and turns later delegating calls into
            // no-ops.
            mRecorderCommon = null;
        }
    }

    @Override
    @UiThread
    public void setEventListener(final RecorderHighEvent.EventListener listener) {
        synchronized (mLockObject) {
            mListener = listener;
        }
    }

    /**
     * This may be called off the UI thread. The timestamps are set before posting, so the listener
     * already sees the new duration.
     */
    @Override
    public void onRecorderEvent(final RecorderLowEvent event, final String message) {
        switch (event) {
            case STARTED:
                mStartTime = System.currentTimeMillis();
                mRecordedTime = 0;
                notifyEvent(RecorderHighEvent.STARTED, message);
                break;
            case STOPPED:
                mRecordedTime = System.currentTimeMillis() - mStartTime;
                notifyEvent(RecorderHighEvent.STOPPED, message);
                break;
            case THREAD_ERROR:
                // An error drops the auto-stop deadline so that STOP_TIMER_FIRED cannot arrive
                // later.
                mStopTimer.cancel();
                notifyEvent(RecorderHighEvent.THREAD_ERROR, message);
                break;
            case GAIN_CHANGED:
                notifyEvent(RecorderHighEvent.GAIN_CHANGED, message);
                break;
            case GAIN_CONTROL_PROHIBITED:
                notifyEvent(RecorderHighEvent.GAIN_CONTROL_PROHIBITED, message);
                break;
            default:
                final String eventName = event.name();
                Log.w(TAG, "Unknown event : " + eventName);
        }
    }

    /**
     * UIスレッドでリスナーにイベントを通知する。
     */
    private void notifyEvent(final RecorderHighEvent event, final String message) {
        // The listener is read when the task runs, so events posted while none is registered, such
        // as during recreation, are dropped. The lock is held during the call, so setEventListener
        // waits for it to finish.
        HANDLER.post(new Runnable() {
            @UiThread
            @Override
            public void run() {
                synchronized (mLockObject) {
                    if (mListener != null) {
                        mListener.onEventHappen(event, message);
                    }
                }
            }
        });

    }

    @UiThread
    private static RecorderCommon createRecorder() throws RecParameterException {
        RecorderCommon recorder;
        final RecMode recMode = RecMode.getCurrent();
        switch (recMode) {
            case TGPP:
                final AmrEncodeMode encMode = AmrEncodeMode.getCurrent();
                recorder = new ThreeGppRecorder(encMode);
                break;
            case MP3:
                recorder = createMp3Recorder();
                break;
            case PCM:
                recorder = createPcmRecorder();
                break;
            default:
                final String message = "Invalid RecMode : " + recMode.name();
                Log.e(TAG, message);

                // RecorderActivity.startRecording catches this exception and shows a
                // creation-error toast.
                throw new IllegalArgumentException(message);
        }
        return recorder;
    }

    @UiThread
    private static RecorderCommon createMp3Recorder() throws RecParameterException {
        final FrequencyMode mode = Mp3FrequencyPreference.getCurrent();
        // FREQ_AUTO asks the recorder for its highest supported frequency; any other mode is
        // passed through as given.
        return mode == FrequencyMode.FREQ_AUTO ?
                Mp3Recorder.createWithMaxFreq() : new Mp3Recorder(mode);
    }

    @UiThread
    private static RecorderCommon createPcmRecorder() throws RecParameterException {
        final FrequencyMode mode = PcmFrequencyPreference.getCurrent();
        return mode == FrequencyMode.FREQ_AUTO ?
                PcmRecorder.createWithMaxFreq() : new PcmRecorder(mode);
    }
}
