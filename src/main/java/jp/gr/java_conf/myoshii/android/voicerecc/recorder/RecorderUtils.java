/*
 * Picks the audio source for the recorders from the disable-AGC preference.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.recorder;

import android.media.MediaRecorder;

import jp.gr.java_conf.myoshii.android.voicerecc.R;
import jp.gr.java_conf.myoshii.android.voicerecc.preferences.PrefUtils;

final class RecorderUtils {

    private RecorderUtils() {
        // no statement
    }

    /**
     * 設定に応じた音源のAudioSourceを返す。
     */
    static int getAudioSource() {
        // AGCを無効にする場合はVOICE_RECOGNITION、そうでない場合はMIC
        final boolean disableAgc = PrefUtils.getBoolean(R.string.key_disable_agc, false);
        // If the preference was never set, its default of false selects MIC.
        return disableAgc ? MediaRecorder.AudioSource.VOICE_RECOGNITION : MediaRecorder.AudioSource.MIC;
    }
}
