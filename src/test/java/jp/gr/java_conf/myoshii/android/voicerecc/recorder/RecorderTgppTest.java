/*
 * Records twice in 3GPP mode within one test: AAC-LC with AGC disabled, then AMR-NB with AGC on.
 * Confirmation and save dialogs are turned off, so stopping finishes the activity directly.
 * record() reaches the MediaRecorder through the private fields mRecorderCommon and
 * mMediaRecorder, and checks its Robolectric shadow's source, format, encoder, rate and output
 * name. It then checks that gain changes are refused and that the result path matches.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaRecorder;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import jp.gr.java_conf.myoshii.android.voicerecc.Device;
import jp.gr.java_conf.myoshii.android.voicerecc.R;
import jp.gr.java_conf.myoshii.android.voicerecc.preferences.AmrEncodeMode;
import jp.gr.java_conf.myoshii.android.voicerecc.preferences.RecMode;

/** 3GPP/AAC recording: the MediaRecorder's configuration; gain refused. */
public final class RecorderTgppTest extends RecordingTest {

    @Test
    public void mediaRecorderGetsModeAndSourceAndGainIsRefused() {
        RecMode.saveRecMode(RecMode.TGPP);
        pref(R.string.key_confirm_rec_stop, false);
        pref(R.string.key_save_confirmation, false);
        AmrEncodeMode.AAC_LC.saveToPreference();
        pref(R.string.key_disable_agc, true);
        // With AGC disabled the source is VOICE_RECOGNITION. The second run expects MIC.
        record(MediaRecorder.AudioSource.VOICE_RECOGNITION, MediaRecorder.OutputFormat.MPEG_4,
                MediaRecorder.AudioEncoder.AAC, 44100, ".m4a");
        assertEquals("AAC-LC", text(R.id.rec_mode_text));

        AmrEncodeMode.AMR_NB.saveToPreference();
        pref(R.string.key_disable_agc, false);
        record(MediaRecorder.AudioSource.MIC, MediaRecorder.OutputFormat.THREE_GPP,
                MediaRecorder.AudioEncoder.AMR_NB, 8000, ".3gpp");
    }

    private void record(int source, int format, int encoder, int rate, String extension) {
        start();
        // The field names are read by reflection, so renaming either field in the recorder breaks
        // this test.
        final ShadowMediaRecorder recorder = shadowOf((MediaRecorder) ReflectionHelpers.getField(
                ReflectionHelpers.getField(SingletonRecorder.INSTANCE, "mRecorderCommon"), "mMediaRecorder"));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(source, recorder.getAudioSource());
        assertEquals(format, recorder.getOutputFormat());
        assertEquals(encoder, recorder.getAudioEncoder());
        assertEquals(rate, recorder.getAudioSamplingRate());
        final String path = recorder.getOutputPath();
        // The name is four digits, then five "-dd" groups, then the escaped extension, as in
        // dddd-dd-dd-dd-dd-dd.m4a.
        assertTrue(path.matches(".*/\\d{4}(-\\d\\d){5}\\" + extension));

        assertEquals(View.GONE, mRec.findViewById(R.id.gain_control_buttons).getVisibility());
        mRec.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // A volume key shows a refusal toast instead of changing the gain.
        Device.idleUntil(() -> mRec.getString(R.string.gain_control_prohibited).equals(ShadowToast.getTextOfLatestToast()));
        mRec.findViewById(R.id.rec_stop_button).performClick();
        Device.idleUntil(mRec::isFinishing);
        // The result carries the same path that MediaRecorder wrote to.
        assertEquals(path, shadowOf(mRec).getResultIntent().getStringExtra("RecordFilePath"));
    }
}
