/*
 * Sets each recorder preference away from its default, starts a PCM recording from the main
 * screen, and checks what the recorder screen does differently. Device.microphone feeds
 * AudioRecord from a generated tone, and the test wraps that source provider so it also logs the
 * audio source of each AudioRecord. It checks orientation, centring, the audio source, the hidden
 * gain buttons and the volume-key gain steps. It then stops the recording and checks that no
 * dialog appears and that the file path comes back as the result.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaRecorder;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import jp.gr.java_conf.myoshii.android.voicerecc.Device;
import jp.gr.java_conf.myoshii.android.voicerecc.R;
import jp.gr.java_conf.myoshii.android.voicerecc.main.MainActivity;
import jp.gr.java_conf.myoshii.android.voicerecc.recorder.RecorderActivity;
import jp.gr.java_conf.myoshii.android.voicerecc.recorder.SingletonRecorder;

/**
 * Settings on the recorder screen: each one switched from its default changes a PCM recording
 * started from the main screen (the mode picked there is the one recorded).
 */
@RunWith(RobolectricTestRunner.class)
public final class RecorderSettingsEffectsTest {

    @Rule
    public final TemporaryFolder mStorage = new TemporaryFolder();

    @Test
    public void settingsOffChangeTheRecorderScreen() throws Exception {
        Device.setUp(mStorage.getRoot(), false);
        Device.microphone(Device.tone(440, 8000, 44100));
        // Reads Robolectric's private static provider so the tone set by Device.microphone can be
        // wrapped instead of replaced.
        final AtomicReference<ShadowAudioRecord.AudioRecordSourceProvider> mic =
                ReflectionHelpers.getStaticField(ShadowAudioRecord.class, "audioRecordSourceProvider");
        final ShadowAudioRecord.AudioRecordSourceProvider tone = mic.get();
        final List<Integer> sources = new ArrayList<>();
        // Logs each AudioRecord's source, then hands back the tone samples unchanged.
        ShadowAudioRecord.setSourceProvider(record -> {
            sources.add(record.getAudioSource());
            return tone.get(record);
        });
        // Committed before any activity starts, so both screens read these values when they are
        // created.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(key(R.string.key_center_position), true)
                .putBoolean(key(R.string.key_disable_agc), true)
                .putBoolean(key(R.string.key_show_gain_buttons), false)
                .putBoolean(key(R.string.key_volume_key_sound), false)
                .putBoolean(key(R.string.key_confirm_rec_stop), false)
                .putBoolean(key(R.string.key_save_confirmation), false)
                .putString(key(R.string.key_rotate_mode), RotateMode.LANDSCAPE.name())
                .commit();

        final MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The PCM button picks the format; the record button then starts the recorder for a
        // result.
        main.findViewById(R.id.pcm_button).performClick();
        main.findViewById(R.id.rec_button).performClick();
        // Robolectric only records the started intent, so the recorder activity is built by hand
        // from it.
        final Intent start = shadowOf(main).getNextStartedActivityForResult().intent;
        final RecorderActivity recorder = Robolectric.buildActivity(RecorderActivity.class, start).setup().get();
        // Waits until an AudioRecord has been created, which means capture has begun.
        Device.idleUntil(() -> !sources.isEmpty());

        assertTrue(SingletonRecorder.INSTANCE.getRecordingFile().getName().endsWith(".wav"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, recorder.getRequestedOrientation());
        assertEquals(Gravity.CENTER, ((LinearLayout) recorder.findViewById(R.id.recorder_views)).getGravity());
        // With key_disable_agc on, the source is VOICE_RECOGNITION.
        assertEquals(MediaRecorder.AudioSource.VOICE_RECOGNITION, (int) sources.get(0));
        // key_show_gain_buttons off removes the gain buttons from the layout.
        assertEquals(View.GONE, recorder.findViewById(R.id.gain_control_buttons).getVisibility());

        // Two downs with an up between them raise the gain by 1 dB each, to 2; the up changes
        // nothing.
        volumeKey(recorder, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        volumeKey(recorder, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP);
        volumeKey(recorder, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(2, SingletonRecorder.INSTANCE.getCurrentGainDb());
        // One volume-down step brings it back to 1 dB.
        volumeKey(recorder, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(1, SingletonRecorder.INSTANCE.getCurrentGainDb());

        // Taken before stopping, to compare with the path the activity returns.
        final File file = SingletonRecorder.INSTANCE.getRecordingFile();
        // With both confirmations off, stop finishes the screen straight away, without the stop or
        // save dialogs.
        recorder.findViewById(R.id.rec_stop_button).performClick();
        Device.idleUntil(recorder::isFinishing);
        // No dialog of any kind was shown.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
        assertEquals(file.getAbsolutePath(), shadowOf(recorder).getResultIntent().getStringExtra("RecordFilePath"));
        // Longer than the 44-byte header, so samples were written.
        assertTrue(file.length() > 44);
    }

    private static String key(int keyResId) {
        return RuntimeEnvironment.getApplication().getString(keyResId);
    }

    private static void volumeKey(RecorderActivity recorder, int action, int keyCode) {
        // true means the activity consumed the key, so it does not fall through to the system
        // volume.
        assertTrue(recorder.dispatchKeyEvent(new KeyEvent(action, keyCode)));
    }
}
