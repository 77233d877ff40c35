/*
 * Records microphone audio to a file through one MediaRecorder. The AmrEncodeMode given at
 * construction fixes the output format, the encoder and the sampling rate. start configures and
 * starts the recorder, stop and the error listener reset it so a later start can configure it
 * again, and release frees it. mRecording is shared by these paths and makes a repeated start or
 * stop do nothing. Events go to an optional listener; each gain request is answered with
 * GAIN_CONTROL_PROHIBITED because this recorder has no gain control.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.recorder;

import android.media.MediaRecorder;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import jp.gr.java_conf.myoshii.android.voicerecc.preferences.AmrEncodeMode;

/**
 * 3GPP(Adaptive Multi-Rate file)の録音を実行する.
 */
final class ThreeGppRecorder implements RecorderCommon {
    private static final String TAG = ThreeGppRecorder.class.getSimpleName();

    private static final int SAMPLING_FREQ = 44100;
    private static final int AMR_NB_SAMPLING_FREQ = 8000;
    private static final int AMR_WB_SAMPLING_FREQ = 16000;

    private final MediaRecorder mMediaRecorder;
    private final AmrEncodeMode mEncoderMode;

    /**
     * Set true only after MediaRecorder.start returns. Cleared by stop and by the error listener.
     * While it is false, getPeakLevel returns 0 without querying the recorder.
     */
    private boolean mRecording = false;

    /**
     * May be null. Every notification checks it first, so events sent with no listener are simply
     * dropped.
     */
    private RecorderLowEvent.EventListener mListener;

    @UiThread
    ThreeGppRecorder(@NonNull final AmrEncodeMode encMode) {
        mEncoderMode = encMode;

        mMediaRecorder = new MediaRecorder();
        mMediaRecorder.reset();
        mMediaRecorder.setOnErrorListener(new RecorderOnErrorListener());
    }

    @Override
    public void start(@NonNull final File file) throws IOException {
        // A start while already recording returns at once with no event and leaves the running
        // recording untouched.
        if (mRecording) return;

        // ファイル名
        final String filePath = file.getAbsolutePath();

        // フォーマット
        final int outputFormat = mEncoderMode.getOutputFormat();

        // エンコード
        final int encoder = mEncoderMode.getEncoder();

        // 録音ソース
        final int audioSource = RecorderUtils.getAudioSource();

        // AMR NB encodes only at 8 kHz and AMR WB only at 16 kHz; the AAC modes use 44.1 kHz.
        final int samplingRate = (mEncoderMode == AmrEncodeMode.AMR_NB) ? AMR_NB_SAMPLING_FREQ
                : (mEncoderMode == AmrEncodeMode.AMR_WB) ? AMR_WB_SAMPLING_FREQ : SAMPLING_FREQ;

        mMediaRecorder.setAudioSource(audioSource);
        mMediaRecorder.setOutputFormat(outputFormat);
        mMediaRecorder.setOutputFile(filePath);
        mMediaRecorder.setAudioEncoder(encoder);
        mMediaRecorder.setAudioSamplingRate(samplingRate);
        // MediaRecorder requires this order: source, then output format and file, then encoder and
        // rate, then prepare before start. Calling a setter out of order throws
        // IllegalStateException.
        mMediaRecorder.prepare();
        // If prepare or start throws, mRecording stays false and no STARTED event is sent. An
        // IOException from prepare reaches the caller.
        mMediaRecorder.start();

        mRecording = true;

        if (mListener != null) {
            mListener.onRecorderEvent(RecorderLowEvent.STARTED, null);
        }
    }

    @Override
    public void stop() {
        // A stop before start, or after an error has already cleared the flag, does nothing and
        // sends no STOPPED event.
        if (! mRecording) return;

        try {
            mMediaRecorder.stop();
        } catch (IllegalStateException e) {
            // 停止に失敗した場合は録音状態を解除してリセットし、停止イベントは通知しない.
            mMediaRecorder.reset();
            mRecording = false;
            return;
        }
        // Resetting returns the recorder to its initial state, so the next start can run the full
        // setter sequence again.
        mMediaRecorder.reset();

        mRecording = false;

        if (mListener != null) {
            mListener.onRecorderEvent(RecorderLowEvent.STOPPED, null);
        }
    }

    @Override
    public void incrementGain() {
        // This recorder has no gain to change, matching isGainControllable returning false, so the
        // request is always refused through the listener.
        if (mListener != null) {
            mListener.onRecorderEvent(RecorderLowEvent.GAIN_CONTROL_PROHIBITED, null);
        }
    }

    @Override
    public void decrementGain() {
        if (mListener != null) {
            mListener.onRecorderEvent(RecorderLowEvent.GAIN_CONTROL_PROHIBITED, null);
        }
    }

    @Override
    public boolean isRecording() { return mRecording; }

    /**
     * getMaxAmplitude reports the peak since its previous call, so each poll gives the peak since
     * the last poll.
     */
    @Override
    public int getPeakLevel() { return mRecording ? mMediaRecorder.getMaxAmplitude() : 0; }

    @Override
    public boolean isGainControllable() { return false; }

    @Override
    public int getCurrentGainDb() { return 0; }

    @Override
    public int getGainRange() { return 0; }

    @Override
    public void release() {
        // After release this MediaRecorder instance cannot be used again, so the recorder object
        // is finished.
        mMediaRecorder.reset();
        mMediaRecorder.release();
    }

    @Override
    public void setEventListener(final RecorderLowEvent.EventListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public String getRecInfoText() { return mEncoderMode.getDescription(); }

    // エラーコードに応じた文字列を返す.
    @NonNull
    private static String errorToMessage(final int what) {
        // Only MEDIA_RECORDER_ERROR_UNKNOWN and MEDIA_ERROR_SERVER_DIED get their constant names.
        // Any other code is logged and becomes "Other Error".
        final String errorMsg;
        if (what == MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN) {
            errorMsg = "MEDIA_RECORDER_ERROR_UNKNOWN";
        } else if (what == MediaRecorder.MEDIA_ERROR_SERVER_DIED) {
            errorMsg = "MEDIA_ERROR_SERVER_DIED";
        } else {
            Log.e(TAG, "Unknown error : " + what);
            errorMsg = "Other Error";
        }
        return errorMsg;
    }

    // エラーをハンドリングするリスナ.
    private final class RecorderOnErrorListener implements MediaRecorder.OnErrorListener {

        @Override
        public void onError(final MediaRecorder mr, final int what, final int extra) {
            // The recorder is reset and no longer recording, so a later start can configure it
            // again. With no listener the error is not reported.
            mMediaRecorder.reset();
            mRecording = false;
            if (mListener != null) {
                final String errorMsg = errorToMessage(what);

                // THREAD_ERROR carries the message and is followed by STOPPED. This STOPPED
                // replaces the one stop() would send, because a later stop() returns at once once
                // mRecording is false.
                mListener.onRecorderEvent(RecorderLowEvent.THREAD_ERROR, errorMsg);
                mListener.onRecorderEvent(RecorderLowEvent.STOPPED, null);
            }
        }
    }
}
