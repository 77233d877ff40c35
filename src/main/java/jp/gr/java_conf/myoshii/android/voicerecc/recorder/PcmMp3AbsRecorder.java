/*
 * Captures 16-bit mono PCM from AudioRecord on a worker thread, scales each sample by a gain the
 * UI thread may change mid-recording, tracks the peak amplitude, and hands each block to a
 * subclass that encodes it into the output file. start opens the file, has the subclass write a
 * temporary header, then runs RecordTask on a single-thread executor; stop interrupts that task.
 * When the loop ends, the worker stops AudioRecord, lets the subclass finalize, closes the stream,
 * patches the header and reports STOPPED. Gain factor and peak cross threads through
 * AtomicIntegers; the listener gets STARTED, GAIN_CHANGED, THREAD_ERROR and STOPPED events.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Process;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import jp.gr.java_conf.myoshii.android.voicerecc.common.Utils;
import jp.gr.java_conf.myoshii.android.voicerecc.preferences.FrequencyMode;
import jp.gr.java_conf.myoshii.android.voicerecc.preferences.PreferenceHelper;

abstract class PcmMp3AbsRecorder implements RecorderCommon {
    private static final String TAG = PcmMp3AbsRecorder.class.getSimpleName();
    private final AudioRecord mAudioRecord;
    /**
     * Linear gain factor, stored through the Utils float helpers; written on gain changes and read
     * again for every sample on the worker.
     */
    private final AtomicInteger mAtomicGainFactor = new AtomicInteger();
    /**
     * Largest absolute sample value written since the last getPeakLevel call or start.
     */
    private final AtomicInteger mAtomicMaxAmplitude = new AtomicInteger();
    /**
     * Gain in dB, kept within MIN_GAIN..MAX_GAIN by the increment and decrement methods.
     */
    private int mCurrentGainDb = 0;
    private RecorderLowEvent.EventListener mListener;
    private Future<?> mFuture;
    private ExecutorService mExecutor;
    private File mRecordingFile = null;
    /**
     * Frame count that read blocks are rounded up to a multiple of.
     */
    private static final int BASE_FRAMES = 2048;
    private static final int MAX_GAIN = +20;
    private static final int MIN_GAIN = -20;
    /**
     * Bytes per frame: one 16-bit mono sample.
     */
    private static final int FRAME_SIZE = 2;
    @NonNull protected final FrequencyMode mFreqMode;
    protected final int mReadBufferSize;
    private BufferedOutputStream mDataOut;

    /**
     * Throws RecParameterException when no usable buffer size exists or AudioRecord rejects the
     * parameters; a gain kept in preferences is restored, otherwise it and the preference are
     * reset to 0 dB.
     */
    protected PcmMp3AbsRecorder(@NonNull FrequencyMode freqMode) throws RecParameterException {
        if (PreferenceHelper.isGainPreserved()) {
            mCurrentGainDb = PreferenceHelper.getGainValue();
        } else {
            mCurrentGainDb = 0;
            PreferenceHelper.setGainValue(0);
        }
        float factor = gainDbToFactor(mCurrentGainDb);
        Utils.setFloatToAtomicInteger(factor, mAtomicGainFactor);
        mFreqMode = freqMode;
        final int sampleRate = mFreqMode.getFrequencyValue();
        // mFreqMode must be set first because the sample rate read from it sizes both the read
        // buffer and AudioRecord.
        mReadBufferSize = calcReadBufferSize(sampleRate);
        mAudioRecord = createAudioRecord(sampleRate, mReadBufferSize);
    }

    @Override
    public boolean isGainControllable() {
        return true;
    }

    @Override
    @UiThread
    public final void start(@NonNull File file) throws IOException {
        if (!isRecording()) {
            mRecordingFile = file;
            final OutputStream fileOutputStream = new FileOutputStream(file);
            mDataOut = new BufferedOutputStream(fileOutputStream);
            final Runnable recTask;
            try {
                // ヘッダを取り敢えず書いておく。詳細は録音完了後に書き戻し
                this.writeTempHeader(mDataOut);
                recTask = new RecordTask();
            } catch (IOException | RuntimeException ex) {
                // A start that fails here closes the file it opened.
                mDataOut.close();
                throw ex;
            }
            // Cleared so the first peak reading reflects only this recording.
            mAtomicMaxAmplitude.set(0);
            // A new single-thread executor per start, shut down at once so its thread ends with
            // the task; stop cancels the task with interruption, which ends the read loop.
            mExecutor = Executors.newSingleThreadExecutor();
            mFuture = mExecutor.submit(recTask);
            mExecutor.shutdown();
        }
    }

    @Override
    @UiThread
    public final void stop() {
        if (isRecording()) {
            // The interrupt is seen at the top of the read loop, so the block being read and
            // encoded finishes first; isRecording stays true until the worker's cleanup ends.
            mFuture.cancel(true);
        }
    }

    /**
     * Runs on the calling thread before the worker starts; a header written here is rewritten
     * later by patchFileHeader once the file is closed.
     */
    @UiThread
    abstract void writeTempHeader(BufferedOutputStream dataOut) throws IOException;

    /**
     * 録音スレッド処理
     */
    private final class RecordTask implements Runnable {
        private final ByteBuffer mPcmReadBuffer;
        private final ByteBuffer mPcmWriteBuffer;

        /**
         * AudioRecord reads into the direct buffer; the gain loop writes a heap buffer, whose
         * array the encoders read and whose position marks the bytes produced.
         */
        RecordTask() {
            // An IllegalStateException thrown below reaches start's catch, which closes the opened
            // file and rethrows.
            mPcmReadBuffer = ByteBuffer.allocateDirect(mReadBufferSize);
            mPcmReadBuffer.order(ByteOrder.LITTLE_ENDIAN);
            mPcmWriteBuffer = ByteBuffer.allocate(mReadBufferSize);
            mPcmWriteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            // AudioRecordの初期化状態を確認
            if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IllegalStateException("AudioRecord initialization failed");
            }
        }


        @Override
        public void run() {
            // Raised priority so reads keep pace with capture and the AudioRecord buffer does not
            // overflow.
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
            // リスナーに開始を通知
            if (mListener != null) {
                mListener.onRecorderEvent(RecorderLowEvent.STARTED, null);
            }
            try {
                mAudioRecord.startRecording();
                final Thread thread = Thread.currentThread();
                while (!thread.isInterrupted()) {
                    // 繰り返される部分
                    final int size = mPcmReadBuffer.capacity();
                    // A negative return is an AudioRecord error code and ends recording via the
                    // EncodeErrorException path.
                    final int readSize = mAudioRecord.read(mPcmReadBuffer, size);
                    if (readSize < 0) {
                        throw new EncodeErrorException("AudioRecord read error : " + readSize);
                    }
                    // 先頭から読み出すので、pointerを先頭に戻しておいて
                    mPcmReadBuffer.rewind();
                    // The write buffer's position after the loop counts the bytes produced, so it
                    // must start at zero each block.
                    mPcmWriteBuffer.clear();
                    // readSize は引き数の size と同じか小さい
                    for (int i=0; i < readSize / FRAME_SIZE; i++) {
                        final short data = mPcmReadBuffer.getShort();
                        final float gainFactor = Utils.getFloatFromAtomicInteger(mAtomicGainFactor);
                        // Clipping keeps amplified samples in 16-bit range; e.g. 20000 at +6 dB
                        // (factor about 1.995) gives 39905, stored as 32767.
                        final int adjValue = Utils.constrain((int) (data * gainFactor), Short.MIN_VALUE, Short.MAX_VALUE);
                        mPcmWriteBuffer.putShort((short) adjValue);

                        final int currentValue = Math.abs(adjValue);
                        int oldValue, newValue;
                        // Compare-and-set so a concurrent getAndSet(0) from getPeakLevel is not
                        // overwritten with a stale larger maximum.
                        do {
                            oldValue = mAtomicMaxAmplitude.get();
                            newValue = Math.max(oldValue, currentValue);
                        } while (!mAtomicMaxAmplitude.compareAndSet(oldValue, newValue));
                    }
                    // Each block is passed to the subclass while still on the worker thread.
                    encodeAndWrite(mPcmWriteBuffer, mDataOut);
                }
            } catch (IOException ex) {
                Log.e(TAG, "IO error");
                ex.printStackTrace();
                onThreadError("IO error");
                return;
            } catch (EncodeErrorException ex) {
                Log.e(TAG, "Encode error");
                ex.printStackTrace();
                final String errText = ex.getMessage();
                onThreadError(errText);
                return;
            } catch (Exception ex) {
                final String errText = ex.toString();
                Log.e(TAG, "Unknown error : " + errText);
                ex.printStackTrace();
                onThreadError(errText);
                return;
            } finally {
                Log.d(TAG, "thread terminated");
                // Nested finally so the file is finalized, closed and patched even if
                // AudioRecord.stop throws.
                try {
                    mAudioRecord.stop();
                } finally {
                    onThreadTerminate();
                }
            }
        }
    }

    abstract void encodeAndWrite(ByteBuffer byteBuffer, BufferedOutputStream dataOut) throws IOException, EncodeErrorException;

    @Override
    @UiThread
    public final boolean isRecording() {
        // Stays true after stop() until the worker has finished its finally block; a cancelled
        // future is done at once, the executor only when its thread has finished.
        return mExecutor != null && !mExecutor.isTerminated();
    }

    @Override
    @UiThread
    public final void incrementGain() {
        // At the limit the value stays clamped but GAIN_CHANGED is still sent; the new gain is not
        // written back to preferences here.
        mCurrentGainDb++;
        mCurrentGainDb = Utils.constrain(mCurrentGainDb, MIN_GAIN, MAX_GAIN);
        float factor = gainDbToFactor(mCurrentGainDb);
        Utils.setFloatToAtomicInteger(factor, mAtomicGainFactor);
        if (mListener != null) {
            mListener.onRecorderEvent(RecorderLowEvent.GAIN_CHANGED, null);
        }
    }

    @Override
    public final void decrementGain() {
        mCurrentGainDb--;
        mCurrentGainDb = Utils.constrain(mCurrentGainDb, MIN_GAIN, MAX_GAIN);
        float factor = gainDbToFactor(mCurrentGainDb);
        Utils.setFloatToAtomicInteger(factor, mAtomicGainFactor);
        if (mListener != null) {
            mListener.onRecorderEvent(RecorderLowEvent.GAIN_CHANGED, null);
        }
    }

    @Override
    public final int getPeakLevel() {
        // Read and reset together, so each call returns the peak since the previous call and 0
        // when nothing was written in between.
        return mAtomicMaxAmplitude.getAndSet(0);
    }

    @Override
    public final int getCurrentGainDb() {
        return mCurrentGainDb;
    }

    @Override
    public final int getGainRange() {
        // 40 one-dB steps between -20 and +20.
        return MAX_GAIN - MIN_GAIN;
    }

    @Override
    public final void release() {
        // Frees the native recorder; the instance cannot record after this.
        mAudioRecord.release();
    }

    @Override
    public void setEventListener(RecorderLowEvent.EventListener listener) {
        mListener = listener;
    }

    abstract void finalizeRec(BufferedOutputStream dataOut) throws IOException;

    abstract void patchFileHeader(File file);

    @WorkerThread
    private void onThreadTerminate() {
        try {
            finalizeRec(mDataOut);
        } catch (IOException ex) {
            ex.printStackTrace();
            onThreadError("IO error");
        }
        try {
            mDataOut.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            onThreadError("IO error");
        }
        patchFileHeader(mRecordingFile);
        if (mListener != null) {
            mListener.onRecorderEvent(RecorderLowEvent.STOPPED, null);
        }
    }

    private void onThreadError(String str) {
        if (mListener != null) {
            mListener.onRecorderEvent(RecorderLowEvent.THREAD_ERROR, str);
        }
    }

    private static float gainDbToFactor(int gainDb) {
        // Converts dB to an amplitude ratio as 10^(dB/20): +20 gives 10, 0 gives 1, -20 gives 0.1.
        return (float) Math.pow(10.0, gainDb / 20.0);
    }

    /**
     * Targets about 0.2 s of audio per read, rounded up to whole 2048-frame blocks and never below
     * AudioRecord's minimum; e.g. 44100 Hz gives 8820 frames, rounded to 10240, so 20480 bytes;
     * 8000 Hz gives 1600 frames, rounded to 2048, so 4096 bytes.
     */
    private static int calcReadBufferSize(int frequency) throws RecParameterException {
        final int minBuffSize = AudioRecord.getMinBufferSize(
                frequency, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if (minBuffSize < 0) {
            throw new RecParameterException("Could not get minBufferSize. ret=" + minBuffSize);
        }
        // 0.2sぐらいで切り替わるように読出しできるようなバッファサイズを検討
        int readoutFrames = frequency * 200 / 1000;
        if ((readoutFrames % BASE_FRAMES) != 0) {
            // 2048の倍数に切り上げ
            readoutFrames = ((readoutFrames / BASE_FRAMES) + 1) * BASE_FRAMES;
        }
        // フレーム数をバイト数に変換
        int readBufferSize = FRAME_SIZE * readoutFrames;
        // バッファサイズは最小値以上にしておく
        if (readBufferSize < minBuffSize) {
            readBufferSize = minBuffSize;
        }
        return readBufferSize;
    }

    private static AudioRecord createAudioRecord(int frequency, int readBufferSize) throws RecParameterException {
        final int audioSource = RecorderUtils.getAudioSource();
        try {
            // AudioRecord's internal buffer holds two read blocks; a rejected argument becomes
            // RecParameterException.
            return new AudioRecord(audioSource, frequency, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, readBufferSize * 2);
        } catch (IllegalArgumentException ex) {
            final String msg = ex.toString();
            Log.d(TAG, msg);
            throw new RecParameterException(msg);
        }
    }
}
