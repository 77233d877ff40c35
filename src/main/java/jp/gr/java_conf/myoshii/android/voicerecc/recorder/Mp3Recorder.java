/*
 * Records to MP3 by handing PCM buffers from the base recorder to the native LAME wrapper.
 * Construction sizes an output buffer and initialises the encoder. encodeAndWrite encodes each
 * buffer it is given on a worker thread, and finalizeRec flushes and closes the encoder. The file
 * begins with an empty ID3v2.3 tag. createWithMaxFreq tries frequency modes until one constructs.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.recorder;

import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

import jp.gr.java_conf.myoshii.android.lame.SimpleLame;
import jp.gr.java_conf.myoshii.android.voicerecc.common.Id3V23Tag;
import jp.gr.java_conf.myoshii.android.voicerecc.preferences.FrequencyMode;
import jp.gr.java_conf.myoshii.android.voicerecc.preferences.Mp3BitrateMode;
import jp.gr.java_conf.myoshii.android.voicerecc.preferences.Mp3FrequencyPreference;

/**
 * MP3 で録音を行う Recorder です。
 * MP3 エンコードに際してはオープンソースのライブラリである LAME を使用します。
 * 実際のエンコードに関する処理の大部分は NDK 上でなされるため、
 * このクラスは比較的薄いものとなっています。
 */
final class Mp3Recorder extends PcmMp3AbsRecorder {
    private static final String TAG = Mp3Recorder.class.getSimpleName();
    /**
     * Holds the output of each encode or flush call; it is reused, so only the latest call's bytes
     * are valid.
     */
    private final byte[] mMp3Buffer;
    /**
     * Captured at construction, so a later settings change doesn't alter this recorder's bitrate
     * or info text.
     */
    private final Mp3BitrateMode mBitrateMode;

    static {
        // Runs once when the class is initialised, before any native SimpleLame call.
        System.loadLibrary("mp3lame");
    }

    /**
     * MP3 形式で録音を行う Recorder を生成します。
     * @param freqMode この Recorder が扱うサンプリングレートです
     * @throws RecParameterException 生成に失敗した場合に発生します
     */
    @UiThread
    Mp3Recorder(final FrequencyMode freqMode) throws RecParameterException {
        super(freqMode);

        // Leaves room beyond the input size for encoder output; a read buffer of 4096 gives 7200 +
        // 5120 = 12320 bytes.
        mMp3Buffer = new byte[(int) (7200 + mReadBufferSize * 1.25)];

        final int samplingRate = mFreqMode.getFrequencyValue();
        mBitrateMode = Mp3BitrateMode.getCurrent();
        // The sampling rate is passed twice, and the bitrate comes from the current setting.
        SimpleLame.init(
                samplingRate,
                1,
                samplingRate,
                mBitrateMode.getBitrateValue());
    }

    @Override
    @UiThread
    void writeTempHeader(final BufferedOutputStream os) throws IOException {
        final byte[] tag = Id3V23Tag.createEmptyTag();
        os.write(tag);
    }

    @Override
    @WorkerThread
    void encodeAndWrite(final ByteBuffer byteBuffer, final BufferedOutputStream os)
            throws IOException, EncodeErrorException {
        // position() is the count of bytes filled so far, so only that prefix of the backing array
        // is encoded.
        final int dataSize = byteBuffer.position();
        final byte[] byteArray = byteBuffer.array();
        final int encResult = SimpleLame.encodeByte(
                byteArray,
                byteArray,
                dataSize,
                mMp3Buffer);
        // A negative result is an encoder error. Otherwise the result is the number of MP3 bytes
        // now in mMp3Buffer, possibly zero.
        if (encResult < 0) {
            throw new EncodeErrorException("Lame Encode Error : " + encResult);
        }
        os.write(mMp3Buffer, 0, encResult);
    }

    @Override
    @WorkerThread
    void finalizeRec(final BufferedOutputStream os) throws IOException {
        // Writes the frames the native encoder still holds, then releases it; a new Mp3Recorder
        // initialises it again.
        try {
            final int flushResult = SimpleLame.flush(mMp3Buffer);
            // Only a positive count is written; zero or a negative result adds nothing to the
            // file.
            if (flushResult > 0) {
                os.write(mMp3Buffer, 0, flushResult);
            }
        } finally {
            SimpleLame.close();
        }
    }

    @Override
    @WorkerThread
    void patchFileHeader(final File file) {
        // MP3 ではヘッダーのパッチは行わない
    }

    @Override
    @NonNull
    public String getRecInfoText() {
        final String bitRate = mBitrateMode.getDescription();
        final String frequency = mFreqMode.getDescription();
        return String.format("MP3 %s %s", bitRate, frequency);
    }

    /**
     * このクラスの新しいインスタンスを作成します。
     * フィールドの FreqMode には設定の FreqSelector に表示され、且つ FREQ_AUTO 以外で
     * 生成可能な内、最大のサンプリングレートを設定します。
     * @return セットアップ済みの Mp3Recorder
     * @throws RecParameterException サポートされる Frequency の全てに於いて、Recorder の
     *                               生成に失敗した場合に発生します
     */
    @UiThread
    static RecorderCommon createWithMaxFreq() throws RecParameterException {
        // Modes are tried in the order values() returns them, and the first one that constructs is
        // returned. Each failure is logged and skipped.
        for (final FrequencyMode freqMode : Mp3FrequencyPreference.values()) {
            if (freqMode == FrequencyMode.FREQ_AUTO) {
                continue;
            }
            try {
                return new Mp3Recorder(freqMode);
            } catch (final RecParameterException ex) {
                final String freqString = freqMode.name();
                Log.w(TAG, "failed to create Mp3Recorder with " + freqString);
            }
        }
        throw new RecParameterException("Could not create Mp3Recorder instance");
    }
}
