/*
 * Drives the player screen end to end under Robolectric: it writes a silent WAV into the recording
 * directory, registers its metadata through CpUtils, and starts PlayerActivity with the file's
 * path. It then steps through playing, a tap on the thumb, a screen rebuild, pause, a seek while
 * paused, resume, BACK and stop. Time only moves when the main looper is idled for a fake
 * duration, and touches are sent as down/up pairs at one spot. Playback state is read from the
 * shared SingletonPlayer.INSTANCE, which survives the rebuild, and also from the views.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;

import jp.gr.java_conf.myoshii.android.voicerecc.Device;
import jp.gr.java_conf.myoshii.android.voicerecc.R;
import jp.gr.java_conf.myoshii.android.voicerecc.common.CpUtils;
import jp.gr.java_conf.myoshii.android.voicerecc.common.MetaData;
import jp.gr.java_conf.myoshii.android.voicerecc.common.Utils;
import jp.gr.java_conf.myoshii.android.voicerecc.player.SingletonPlayer.PlayerState;

/** The player screen. */
@RunWith(RobolectricTestRunner.class)
public final class PlayerTest {

    /**
     * Each test gets a fresh root for Device.setUp, so the WAV written below goes under it and is
     * removed afterwards.
     */
    @Rule
    public final TemporaryFolder mStorage = new TemporaryFolder();

    @Test
    public void playsPausesSeeksStopsAndCloses() throws Exception {
        Device.setUp(mStorage.getRoot(), false);
        // 8000 Hz for 2500 ms gives 8000 * 2 * 2500 / 1000 = 40000 data bytes after the 44-byte
        // header.
        final File wav = wav("2024-05-06-07-08-09.wav", 8000, 2500);
        // The 2500 ms length stored here is what the screen shows as "00:00:02" and what sizes the
        // seek bar.
        CpUtils.addEntry(new MetaData(wav, 2500, "PCM 8kHz", "memo"));
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra("RecordFilePath", wav.getAbsolutePath());
        // setup() runs the activity through create, start and resume, and playback starts by
        // itself, as the PLAY check just after shows.
        final ActivityController<PlayerActivity> controller =
                Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        PlayerActivity activity = controller.get();
        assertEquals("2024-05-06 07:08:09", text(activity, R.id.date_time));
        assertEquals("00:00:02", text(activity, R.id.rec_length));
        assertEquals("memo", text(activity, R.id.memo_text));
        SeekBar bar = (SeekBar) activity.findViewById(R.id.player_seek_bar);
        ImageButton play = (ImageButton) activity.findViewById(R.id.player_play_button);
        // A maximum of 25 for 2500 ms matches the 100 ms step that the position is divided by
        // further down.
        assertEquals(25, bar.getMax());
        assertEquals(PlayerState.PLAY, SingletonPlayer.INSTANCE.getState());
        assertTrue(play.getDrawable() instanceof PauseMarkDrawable);
        // After 1300 ms of fake time, at least 10 steps (1000 ms) have passed, and the indicator
        // shows whole seconds.
        idle(1300);
        assertTrue(bar.getProgress() >= 10);
        assertEquals("00:00:01", text(activity, R.id.player_time_indicator));

        // A touch on the thumb that does not move it seeks to where it is; playback goes on.
        final int at = bar.getProgress();
        // at / max puts the finger right on the thumb, so the seek lands on the current step and
        // does not pause.
        touch(bar, at / (float) bar.getMax());
        assertEquals(at, SingletonPlayer.INSTANCE.getCurrentPosition() / 100);
        assertEquals(PlayerState.PLAY, SingletonPlayer.INSTANCE.getState());

        // Rotated while playing: the new screen follows playback, the old one is left alone.
        final SeekBar oldBar = bar;
        // recreate() destroys and rebuilds the activity, but the singleton player keeps playing
        // across it.
        controller.recreate();
        activity = controller.get();
        bar = (SeekBar) activity.findViewById(R.id.player_seek_bar);
        play = (ImageButton) activity.findViewById(R.id.player_play_button);
        idle(500);
        // The old bar stays where it was because updates now reach only the new screen, which
        // moves at least 4 steps in 500 ms.
        assertEquals(at, oldBar.getProgress());
        assertTrue(bar.getProgress() >= at + 4);

        play.performClick();
        assertEquals(PlayerState.PAUSE, SingletonPlayer.INSTANCE.getState());
        assertTrue(play.getDrawable() instanceof PlayMarkDrawable);

        // Drag the seek bar to 80 %: the position follows, the player stays paused.
        touch(bar, 0.8f);
        // 0.8 of the 25-step track is step 20, which is 20 * 100 = 2000 ms, shown as "00:00:02".
        assertEquals(20, bar.getProgress());
        assertEquals(2000, SingletonPlayer.INSTANCE.getCurrentPosition());
        assertEquals("00:00:02", text(activity, R.id.player_time_indicator));
        assertEquals(PlayerState.PAUSE, SingletonPlayer.INSTANCE.getState());

        play.performClick();
        assertEquals(PlayerState.PLAY, SingletonPlayer.INSTANCE.getState());
        assertTrue(play.getDrawable() instanceof PauseMarkDrawable);
        // Lets playback run a little so that BACK arrives while the state is PLAY.
        idle(100);

        // BACK while playing stops and rewinds; stop when stopped closes the screen.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // idle(0) runs the callbacks BACK posted, without moving the clock.
        idle(0);
        assertEquals(PlayerState.STOP, SingletonPlayer.INSTANCE.getState());
        assertEquals(0, bar.getProgress());
        assertEquals(0, SingletonPlayer.INSTANCE.getCurrentPosition());
        assertTrue(play.getDrawable() instanceof PlayMarkDrawable);
        assertFalse(activity.isFinishing());
        // The stop button while already stopped finishes the activity instead of rewinding.
        activity.findViewById(R.id.player_stop_button).performClick();
        assertTrue(activity.isFinishing());
    }

    /** A mono 16-bit WAV of the given length, header as the recorder writes it. */
    private static File wav(String name, int rate, int millis) throws Exception {
        final File file = new File(Utils.getRecDirectory(), name);
        file.getParentFile().mkdirs();
        // Two bytes per mono 16-bit sample; the product is computed in int, so rate * 2 * millis
        // must stay below Integer.MAX_VALUE.
        final int data = rate * 2 * millis / 1000;
        // The buffer starts zeroed, so the data bytes left unwritten make silence.
        final ByteBuffer b = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN);
        // Header fields in order: RIFF size (36 + data), a 16-byte fmt chunk, format 1 (PCM), 1
        // channel, the rate, byte rate rate * 2, block align 2, 16 bits, then the data chunk size.
        b.put("RIFF".getBytes()).putInt(36 + data).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(data);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
        return file;
    }

    /** A finger put down and lifted at the given fraction of the seek bar's length. */
    private static void touch(SeekBar bar, float fraction) {
        // The x position lies inside the track between the paddings, so fraction 0 is the track's
        // left end and 1 its right end.
        final float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * fraction;
        final long t = SystemClock.uptimeMillis();
        // Down and up share the same time and x, so the bar sees a tap with no drag; y is a fixed
        // 5 px.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 5, 0));
        // Runs what the touch posted so that the player and views are updated before the caller
        // checks them.
        idle(0);
    }

    private static String text(PlayerActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle(long millis) {
        // idleFor moves the main looper's fake clock forward by millis and runs every task due by
        // then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
