/*
 * Records MP3 through the recorder screen and checks the file it writes, then drives the LAME
 * library on its own. This @Before runs after the base class's, so MP3 mode, 16 kHz and 32 kbps
 * are stored before each test calls start(). The first test reads the file twice: once while
 * recording, when only an empty tag is expected, and once after stop and save, when it walks the
 * ID3 frames and then every MPEG frame header to the end of the file.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.recorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import jp.gr.java_conf.myoshii.android.lame.SimpleLame;
import jp.gr.java_conf.myoshii.android.voicerecc.Device;
import jp.gr.java_conf.myoshii.android.voicerecc.R;
import jp.gr.java_conf.myoshii.android.voicerecc.common.Id3V23Tag;
import jp.gr.java_conf.myoshii.android.voicerecc.preferences.FrequencyMode;
import jp.gr.java_conf.myoshii.android.voicerecc.preferences.Mp3BitrateMode;
import jp.gr.java_conf.myoshii.android.voicerecc.preferences.RecMode;

/** MP3 recording through LAME: empty ID3v2.3 tag, MPEG frames, memo written into the tag. */
public final class RecorderMp3Test extends RecordingTest {
    @Before
    public void mp3() {
        RecMode.saveRecMode(RecMode.MP3);
        FrequencyMode.FREQ_16K.saveToPreference(R.string.key_mp3_sampling_freq);
        Mp3BitrateMode.MP3_32.saveToPreference();
    }

    @Test
    public void mp3RecordingHasTagAndFramesAndSavedMemo() throws Exception {
        start();
        final File file = SingletonRecorder.INSTANCE.getRecordingFile();
        // Waits until the file is longer than the 2000 bytes the next assert compares.
        Device.idleUntil(() -> file.length() > 2000);
        final byte[] empty = new byte[2000];
        // The size bytes 0, 0, 0x0F, 0x46 are synchsafe, 7 bits each: 15 × 128 + 70 = 1990, plus
        // the 10-byte header makes 2000. The rest stays zero while recording.
        System.arraycopy(new byte[] {'I', 'D', '3', 3, 0, 0, 0, 0, 0x0F, 0x46}, 0, empty, 0, 10);
        assertArrayEquals(empty, Arrays.copyOf(Files.readAllBytes(file.toPath()), 2000));
        mRec.findViewById(R.id.rec_stop_button).performClick();
        dialogMessage();
        ((EditText) shadowOf(ok()).getView()).setText("voice memo");
        ok();
        finishToMain("voice memo");

        final byte[] b = Files.readAllBytes(file.toPath());
        final Map<String, byte[]> frames = new HashMap<>();
        // Each frame has a 4-byte ID, a plain big-endian 4-byte size and 2 flag bytes, so a frame
        // of size 41 at 10 moves pos to 61. The first zero byte is padding and ends the walk.
        for (int pos = 10; b[pos] != 0; pos += 10 + ByteBuffer.wrap(b, pos + 4, 4).getInt()) {
            frames.put(new String(b, pos, 4), Arrays.copyOfRange(b, pos + 10, pos + 10 + ByteBuffer.wrap(b, pos + 4, 4).getInt()));
        }
        final String name = file.getName();
        // A name such as yyyy-MM-dd-HH-mm-ss gives the title "yyyy-MM-dd HH:mm:ss". Offset 1 skips
        // the text-encoding byte.
        assertEquals(name.substring(0, 10) + " " + name.substring(11, 19).replace('-', ':'), utf16(frames.get("TIT2"), 1));
        assertEquals(name.substring(0, 4), utf16(frames.get("TYER"), 1));
        assertEquals("eng", new String(frames.get("COMM"), 1, 3));
        assertEquals("voice memo", utf16(frames.get("COMM"), 10));
        // MPEG-2 Layer III frames from byte 2000 to the end: 32 kbps, 16 kHz, mono; 144 bytes
        // and 576 samples each, whole, and together at least the samples the microphone gave.
        int pos = 2000;
        long samples = 0;
        while (pos + 4 <= b.length) {
            final int h = ByteBuffer.wrap(b, pos, 4).getInt();
            assertEquals(0xFFE0, h >>> 16 & 0xFFE0);
            // version, layer, bitrate index, sample rate index, channel mode
            assertEquals("2 1 4 2 3", (h >> 19 & 3) + " " + (h >> 17 & 3) + " " + (h >> 12 & 15)
                    + " " + (h >> 10 & 3) + " " + (h >> 6 & 3));
            // The frame length is 72 × 32000 / 16000 = 144 bytes, plus one when padding bit 9 is
            // set.
            pos += 144 + (h >> 9 & 1);
            samples += 576;
        }
        // Ending exactly at the file length proves the last frame is whole.
        assertEquals(b.length, pos);
        assertTrue(samples + " < " + Device.GIVEN.get(), samples >= Device.GIVEN.get());
    }

    @Test
    public void lameEncodesAndFlushesAndTagSizeIsSynchsafe() {
        System.loadLibrary("mp3lame");
        SimpleLame.init(16000, 1, 16000, 32);
        final short[] pcm = Device.tone(440, 10000, 16000);
        final byte[] mp3 = new byte[20000];
        final int encoded = SimpleLame.encode(pcm, pcm, pcm.length, mp3);
        final int flushed = SimpleLame.flush(new byte[8000]);
        SimpleLame.close();
        assertEquals(0xFFE0, ByteBuffer.wrap(mp3).getShort() & 0xFFE0);
        // One second at 32 kbps is 4000 bytes.
        assertTrue(encoded > 0 && flushed > 0 && Math.abs(encoded + flushed - 4000) < 400);
        // 1990 splits into the 7-bit groups 15 and 70. 0x0FFFFFFF, the largest 28-bit size, fills
        // every byte with 0x7F.
        assertArrayEquals(new byte[] {0, 0, 0x0F, 0x46}, Id3V23Tag.encodeSize(1990));
        assertArrayEquals(new byte[] {0x7F, 0x7F, 0x7F, 0x7F}, Id3V23Tag.encodeSize(0x0FFFFFFF));
    }

    /**
     * The UTF-16 charset reads a leading byte order mark and falls back to big-endian when there
     * is none.
     */
    private static String utf16(byte[] data, int from) {
        return new String(data, from, data.length - from, StandardCharsets.UTF_16);
    }
}
