/*
 * Produces mono 16-bit linear PCM WAV files on top of the shared recording loop. A 44-byte header
 * with zero size fields is written at start, each gain-adjusted block is appended unchanged, and
 * once the stream is closed the RIFF and data sizes are rewritten in place from the file length.
 * createWithMaxFreq tries frequency modes in PcmFrequencyPreference order and returns the first
 * recorder that can be built.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.recorder;

import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import jp.gr.java_conf.myoshii.android.voicerecc.common.Constants;
import jp.gr.java_conf.myoshii.android.voicerecc.preferences.FrequencyMode;
import jp.gr.java_conf.myoshii.android.voicerecc.preferences.PcmFrequencyPreference;

public final class PcmRecorder extends PcmMp3AbsRecorder {
    private static final String TAG = PcmRecorder.class.getSimpleName();
    private static final short NUM_CHANNEL = 1;  // 1:mono, 2:stereo
    private static final int BITS_8 = 8;
    private static final int BITS_16 = 16;
    private static final int SAMPLING_BYTES = BITS_16 / BITS_8;  // 8:one byte, 16:two bytes
    private static final int WAV_HEADER_SIZE = 44;

    public PcmRecorder(@NonNull FrequencyMode freqMode) throws RecParameterException {
        super(freqMode);
    }


    /**
     * WAVファイルのIOを扱う
     */
    @UiThread
    @Override
    void writeTempHeader(BufferedOutputStream stream) throws IOException {
        final int frequency = mFreqMode.getFrequencyValue();
        byte[] headerBytes = createWavHeader(frequency);
        stream.write(headerBytes);
    }

    @WorkerThread
    @Override
    void encodeAndWrite(@NonNull ByteBuffer byteBuffer, BufferedOutputStream stream) throws IOException {
        // The base class passes a heap buffer, so array() holds the samples.
        byte[] byteData = byteBuffer.array();
        // Position equals the bytes produced by the gain loop; e.g. 10240 samples give 20480
        // bytes.
        int size = byteBuffer.position();
        stream.write(byteData, 0, size);
    }

    @WorkerThread
    @Override
    void finalizeRec(BufferedOutputStream stream) {
        // NOP
    }

    @Override
    void patchFileHeader(@NonNull File file) {
        RandomAccessFile randomAccessWriter;
        try {
            randomAccessWriter = new RandomAccessFile(file, "rw");
        } catch (FileNotFoundException ex) {
            Log.e(TAG, "Could not open PCM file.");
            ex.printStackTrace();
            return;
        }
        try {
            final long fileLength = randomAccessWriter.length();
            // Set file size to (file size - wav header) in the header
            final int dataSize = (int) (fileLength - WAV_HEADER_SIZE);
            randomAccessWriter.seek(4); // to File size field
            // RIFFサイズから8バイト引いたものなので正確にはheaderSizeと違う
            final int fileSize = dataSize + 36;  // Wav File size - 8
            // RandomAccessFile writes big-endian, while WAV fields are little-endian, so the bytes
            // are reversed.
            randomAccessWriter.writeInt(Integer.reverseBytes(fileSize));
            // Offset 40 is the data chunk's size field in the 44-byte layout built by
            // createWavHeader.
            randomAccessWriter.seek(40); // to Data field
            randomAccessWriter.writeInt(Integer.reverseBytes(dataSize));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                randomAccessWriter.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    @NonNull
    public String getRecInfoText() {
        final String description = mFreqMode.getDescription();
        return String.format("PCM %s", description);
    }

    /**
     * Builds the canonical 44-byte little-endian header: RIFF chunk, 16-byte fmt chunk, then the
     * data chunk header; both size fields are left zero for patchFileHeader.
     */
    private static byte[] createWavHeader(int samplingRate) {
        final ByteBuffer header = ByteBuffer.allocate(WAV_HEADER_SIZE);
        header.order(ByteOrder.LITTLE_ENDIAN);
        header.clear();
        // ChunkID
        header.put("RIFF".getBytes(Constants.CHARSET_US_ASCII));
        // ChunkSize 後に適正な値を上書きする
        header.putInt(0);
        // ChunkFormat
        header.put("WAVE".getBytes(Constants.CHARSET_US_ASCII));
        // ChunkID(fmt)
        header.put("fmt ".getBytes(Constants.CHARSET_US_ASCII));
        // ChunkSize(fmt) 固定
        header.putInt(16);
        // AudioFormat 固定(リニアPCM)
        header.putShort((short) 1);
        // NumChannel(1:mono,2:stereo)
        header.putShort(NUM_CHANNEL);
        // SamplingRate 引数で渡された値
        header.putInt(samplingRate);
        // BytePerSec SamplingRate * SamplingBytes * NumChannel
        final int bytesPerSec = samplingRate * SAMPLING_BYTES * NUM_CHANNEL;
        // E.g. 44100 Hz mono 16-bit gives 88200 bytes per second.
        header.putInt(bytesPerSec);
        // BlockSize NumChannel * SamplingBytes
        final int blockSize = NUM_CHANNEL * SAMPLING_BYTES;
        // 2 bytes per frame for mono 16-bit.
        header.putShort((short) blockSize);
        // BitsPerSample 8:8bit,16:16bit
        header.putShort((short) BITS_16);
        // ChunkID(data)
        header.put("data".getBytes(Constants.CHARSET_US_ASCII));
        // ChunkSize(data) for data size // バイト配列の後に適正な値を上書きする
        header.putInt(0);
        return header.array();
    }

    public static RecorderCommon createWithMaxFreq() throws RecParameterException {
        // Constructors that throw RecParameterException are logged and skipped; if every mode
        // fails the method throws.
        for (FrequencyMode freqMode : PcmFrequencyPreference.values()) {
            if (freqMode == FrequencyMode.FREQ_AUTO) {
                continue;
            }
            try {
                return new PcmRecorder(freqMode);
            } catch (RecParameterException ignored) {
                final String freqText = freqMode.toString();
                Log.d(TAG, "failed to create PcmRecorder with " + freqText);
            }
        }
        throw new RecParameterException("Could not create PcmRecorder instance");
    }
}
