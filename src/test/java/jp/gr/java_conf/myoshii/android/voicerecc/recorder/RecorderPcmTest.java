/*
 * Drives PCM recording from the record button at 8 kHz and checks the results. Mode and rate are
 * stored after the base class has set the microphone tone. The tests cover the WAV header and
 * gain-scaled samples, auto frequency, gain clamping, rotation during the save dialog, the stop
 * timer and a failing microphone. MeterShadow, installed by @Config for every test here, replaces
 * each SurfaceView's holder so that the level meter draws into a bitmap. NATIVE graphics mode
 * gives the pixels that the first test reads with getPixel.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.recorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

import jp.gr.java_conf.myoshii.android.voicerecc.Device;
import jp.gr.java_conf.myoshii.android.voicerecc.R;
import jp.gr.java_conf.myoshii.android.voicerecc.preferences.FrequencyMode;
import jp.gr.java_conf.myoshii.android.voicerecc.preferences.PreferenceHelper;
import jp.gr.java_conf.myoshii.android.voicerecc.preferences.RecMode;

/** PCM recording from the record button: WAV, gain, stop and save, timer, errors, indicators. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = RecorderPcmTest.MeterShadow.class)
public final class RecorderPcmTest extends RecordingTest {
    @Before
    public void pcm() {
        RecMode.saveRecMode(RecMode.PCM);
        FrequencyMode.FREQ_8K.saveToPreference(R.string.key_pcm_sampling_freq);
    }

    @Test
    public void pcmRecordingWritesScaledWavAndAddsRow() throws Exception {
        // Preserving gain keeps the stored +6 dB for this recording. The auto-frequency test turns
        // this off and sees it reset to 0.
        pref(R.string.key_preserve_gain_control, true);
        PreferenceHelper.setGainValue(6);
        start();
        final NotificationManager nm = mRec.getSystemService(NotificationManager.class);
        // Recording posts exactly one notification. It is gone once the stop is confirmed.
        Device.idleUntil(() -> shadowOf(nm).size() == 1);
        assertNotNull(mRec.findViewById(R.id.red_circle).getAnimation());
        assertEquals("+6dB", text(R.id.gain_value));
        // Elapsed time counts up and the meter lights all segments, the last ones red.
        Device.idleUntil(() -> text(R.id.time_indicator).equals("00:00:01")
                && MeterShadow.sFrame != null && MeterShadow.sFrame.getPixel(5, 5) == 0xff00ff00
                && MeterShadow.sFrame.getPixel(104, 5) == 0xffff0000);
        ((EditText) mRec.findViewById(R.id.memo_input)).setText("typed");
        mRec.findViewById(R.id.rec_stop_button).performClick();
        // ok() confirms the stop and returns the save dialog, which already holds the memo typed
        // on the recorder screen.
        assertEquals(mRec.getString(R.string.stop_confirm_message), dialogMessage());
        final AlertDialog save = ok();
        assertEquals("typed", ((EditText) shadowOf(save).getView()).getText().toString());
        assertEquals(0, shadowOf(nm).size());
        ok();
        final File wav = finishToMain("typed");

        final byte[] b = Files.readAllBytes(wav.toPath());
        // The expected 44-byte header: RIFF size is the length minus 8, fmt size 16, format 1, one
        // channel, 8000 Hz, byte rate 8000 × 2 = 16000, block align 2, 16 bits, and data size is
        // the length minus 44.
        final ByteBuffer h = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        h.put("RIFF".getBytes()).putInt(b.length - 8).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(b.length - 44);
        assertArrayEquals(h.array(), Arrays.copyOf(b, 44));
        // More than one second of audio, which is 8000 samples × 2 bytes.
        assertTrue(b.length > 44 + 16000);
        // +6 dB is about 2.0: 14142 becomes 28215, 20000 saturates at 32767.
        final float factor = (float) Math.pow(10, 6 / 20.0);
        final ByteBuffer data = ByteBuffer.wrap(b, 44, b.length - 44).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; data.hasRemaining(); i++) {
            // Each sample must be TONE's sample at i % 8 times the factor. The int cast truncates
            // toward zero, and the next line clamps the result to 16 bits.
            final int scaled = (int) (TONE[i % 8] * factor);
            assertEquals(Math.max(-32768, Math.min(32767, scaled)), data.getShort());
        }
    }

    @Test
    public void autoFrequencyTakesHighestRateGainUnpreservedBackStops() throws Exception {
        FrequencyMode.FREQ_AUTO.saveToPreference(R.string.key_pcm_sampling_freq);
        pref(R.string.key_preserve_gain_control, false);
        PreferenceHelper.setGainValue(6);
        start();
        // FREQ_AUTO resolves to 96 kHz here. Byte 24, the header's sample rate, must agree.
        assertEquals("PCM 96 kHz", text(R.id.rec_mode_text));
        assertEquals("+0dB", text(R.id.gain_value));
        // With preserving off, the stored +6 is reset to 0 as recording starts.
        assertEquals(0, PreferenceHelper.getGainValue());
        Device.idleUntil(() -> SingletonRecorder.INSTANCE.getRecTimeMSec() > 300);
        // The back key asks the same stop confirmation as the stop button.
        mRec.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(mRec.getString(R.string.stop_confirm_message), dialogMessage());
        ok();
        // The first ok confirms the stop, the second saves with an empty memo.
        ok();
        final byte[] b = Files.readAllBytes(finishToMain("").toPath());
        assertEquals(96000, ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).getInt(24));
    }

    @Test
    public void gainButtonsAndVolumeKeysMoveGainWithin20dB() throws Exception {
        pref(R.string.key_preserve_gain_control, true);
        pref(R.string.key_confirm_rec_stop, false);
        start();
        // One click gives +1. Twenty-five more would reach +26 but stop at +20. Volume down gives
        // +19. Forty-five minus clicks would reach -26 but stop at -20. Volume up gives -19.
        clickText(R.string.plus_1db, 1);
        assertGain("+1dB");
        clickText(R.string.plus_1db, 25);
        assertGain("+20dB");
        mRec.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertGain("+19dB");
        clickText(R.string.minus_1db, 45);
        assertGain("-20dB");
        mRec.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertGain("-19dB");
        // With confirmation off, this click stops without a dialog.
        mRec.findViewById(R.id.rec_stop_button).performClick();
        // The recording runs until its file is whole: the header then holds the data size.
        final File wav = SingletonRecorder.INSTANCE.getRecordingFile();
        // Spins on real time for up to 10 seconds. If recording is still on, the header check
        // below fails.
        final long end = System.currentTimeMillis() + 10_000;
        while (SingletonRecorder.INSTANCE.isRecording() && System.currentTimeMillis() < end) {
            Thread.yield();
        }
        // Byte 40 is the data chunk size, written only when the file is finished.
        assertEquals(wav.length() - 44, ByteBuffer.wrap(Files.readAllBytes(wav.toPath()))
                .order(ByteOrder.LITTLE_ENDIAN).getInt(40));
        Device.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Rotated while the save dialog asks: no new recording starts, the dialog still saves.
        mRecController.recreate();
        mRec = mRecController.get();
        assertFalse(SingletonRecorder.INSTANCE.isRecording());
        assertEquals(mRec.getString(R.string.save_confirm_dialog_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ok();
        assertTrue(mRec.isFinishing());
        assertEquals(wav.getAbsolutePath(), shadowOf(mRec).getResultIntent().getStringExtra("RecordFilePath"));
    }

    @Test
    public void timerButtonsSetDeadlineAndFiringStopsRecording() {
        start();
        // Counts the scheduler threads before any timer exists, as a baseline for the wait below.
        final long idleSchedulers = schedulerThreads();
        clickText(R.string.plus1min, 1);
        // The regex allows 0:59 or 1:00, since a second may tick before the label is read.
        assertRemaining(60_000, "Stop 00:0(0:59|1:00)");
        clickText(R.string.plus5min, 1);
        assertRemaining(360_000, "Stop 00:0(5:59|6:00)");
        clickText(R.string.plus30min, 1);
        // 1 + 5 + 30 minutes is 36 minutes, which is 2,160,000 ms.
        assertRemaining(2_160_000, "Stop 00:(35:59|36:00)");
        clickText(R.string.stop_cancel, 1);
        assertRemaining(0, "Stop --:--:--");
        // Each extension's scheduler ends once its task is cancelled.
        Device.idleUntil(() -> schedulerThreads() <= idleSchedulers);
        // Leaves 1.5 seconds, short enough for the timer to fire during the test.
        SingletonRecorder.INSTANCE.extendStop(1500);
        // Blinks near the end, then the timer stops the recording and the save dialog says so.
        Device.idleUntil(() -> mRec.findViewById(R.id.remaining_time).getAnimation() != null);
        assertEquals(mRec.getString(R.string.stopped_by_timer), dialogMessage());
        ok();
        finishToMain("");
    }

    @Test
    public void readErrorShowsErrorDialogAndKeepsFileWithErrorMemo() {
        // Every microphone read returns -3. The error message carries that code.
        Device.brokenMicrophone(-3);
        start();
        final String message = "AudioRecord read error : -3";
        assertEquals(message, dialogMessage());
        assertEquals(mRec.getString(R.string.recording_error_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ok();
        // The saved memo is the error message followed by a space.
        finishToMain(message + " ");
    }

    private static long schedulerThreads() {
        // Idle ScheduledThreadPoolExecutor workers wait inside its DelayedWorkQueue, so any stack
        // with such a frame counts as one live scheduler thread.
        return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().endsWith("DelayedWorkQueue"))).count();
    }

    private void assertGain(String gain) {
        Device.idleUntil(() -> gain.equals(text(R.id.gain_value)));
        // The gain must match in three places: the label, the latest toast, and the stored
        // preference. "-20dB" parses to -20.
        assertEquals(gain, ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.gain_db_value)).getText());
        assertEquals(Integer.parseInt(gain.replace("dB", "").replace("+", "")), PreferenceHelper.getGainValue());
    }

    private void assertRemaining(long millis, String regex) {
        final long remaining = SingletonRecorder.INSTANCE.getRemainingMSec();
        // Accepts values in (millis - 1000, millis], since time passes between the click and this
        // read.
        assertTrue(remaining <= millis && remaining > millis - 1000);
        Device.idleUntil(() -> text(R.id.remaining_time).matches(regex));
    }

    /** The level meter's surface draws into a bitmap the test can read. */
    @Implements(SurfaceView.class)
    public static class MeterShadow extends ShadowSurfaceView {
        /**
         * Holds the bitmap of the latest lockCanvas. It is static, so the test thread reads it
         * without a shadow reference.
         */
        static Bitmap sFrame;
        private final SurfaceHolder mHolder = new FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas() {
                // Each frame gets a fresh 120 × 10 bitmap, so sFrame shows only the latest
                // drawing.
                final Bitmap frame = Bitmap.createBitmap(120, 10, Bitmap.Config.ARGB_8888);
                sFrame = frame;
                return new Canvas(frame);
            }
        };

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return mHolder;
        }
    }
}
