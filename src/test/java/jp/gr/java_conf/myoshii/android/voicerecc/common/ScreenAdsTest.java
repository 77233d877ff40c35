/*
 * Opens the recorder and player screens after the main screen has found the app unpaid, and checks
 * that each shows a visible banner that has made an ad request. The recorder is built from the
 * intent the record button started. The player is built from an intent pointing at a short WAV
 * file written here. The open-screen events must then name the three screens once each, in the
 * order they were opened.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.common;

import static jp.gr.java_conf.myoshii.android.voicerecc.common.RemoveAdsTest.banner;
import static jp.gr.java_conf.myoshii.android.voicerecc.common.RemoveAdsTest.events;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import jp.gr.java_conf.myoshii.android.voicerecc.AnalyticsHelper;
import jp.gr.java_conf.myoshii.android.voicerecc.Device;
import jp.gr.java_conf.myoshii.android.voicerecc.R;
import jp.gr.java_conf.myoshii.android.voicerecc.main.MainActivity;
import jp.gr.java_conf.myoshii.android.voicerecc.player.PlayerActivity;
import jp.gr.java_conf.myoshii.android.voicerecc.recorder.RecorderActivity;

/**
 * The banner and the screen name of the recorder and player screens, opened after the main
 * screen found the app unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public final class ScreenAdsTest {

    @Rule
    public final TemporaryFolder mStorage = new TemporaryFolder();

    @Test
    public void eachScreenSendsItsNameAndShowsALoadedBanner() throws Exception {
        Device.setUp(mStorage.getRoot(), true);
        // The microphone is given a generated tone before any screen opens.
        Device.microphone(Device.tone(440, 8000, 44100));
        // Cleared before the main screen starts, so the event list checked at the end begins with
        // MainActivity.
        FirebaseAnalytics.clearLoggedEvents();
        final MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The first ad request shows the unpaid state has settled before the other screens open.
        Device.idleUntil(() -> banner(main).getLastAdRequest() != null);

        // The record button only starts an intent. The recorder activity is then built from that
        // same intent, so it gets the extras the main screen put in.
        main.findViewById(R.id.rec_button).performClick();
        final Intent record = shadowOf(main).getNextStartedActivity();
        assertLoadedBanner(Robolectric.buildActivity(RecorderActivity.class, record).setup().get());

        final File wav = new File(Utils.getRecDirectory(), "2024-01-02-03-04-05.wav");
        // A standard 44-byte PCM WAV header for mono, 44100 Hz, 16-bit audio, so the byte rate is
        // 44100 × 2 = 88200 and the block align is 2. The data chunk is 8820 bytes, which is 0.1 s
        // of audio. The RIFF size is 36 + 8820: the header after its first 8 bytes, plus the data.
        final ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + 8820)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(44100).putInt(88200).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(8820);
        try (FileOutputStream out = new FileOutputStream(wav)) {
            out.write(header.array());
            // All bytes are zero, so the audio is silence.
            out.write(new byte[8820]);
        }
        final Intent play = new Intent(main, PlayerActivity.class).putExtra("RecordFilePath", wav.getPath());
        assertLoadedBanner(Robolectric.buildActivity(PlayerActivity.class, play).setup().get());

        assertEquals(Arrays.asList("MainActivity", "RecorderActivity", "PlayerActivity"),
                events(AnalyticsHelper.EVENT_OPEN_SCREEN));
    }

    /**
     * The banner must be visible and have made at least one ad request.
     */
    private static void assertLoadedBanner(Activity activity) {
        assertEquals(View.VISIBLE, banner(activity).getVisibility());
        assertNotNull(banner(activity).getLastAdRequest());
    }
}
