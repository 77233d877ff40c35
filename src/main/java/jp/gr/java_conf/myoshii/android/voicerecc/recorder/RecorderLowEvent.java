/*
 * Events a RecorderCommon reports; SingletonRecorder maps each onto the RecorderHighEvent of the
 * same name.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.recorder;

/**
 * RecorderCommonから発行されるイベント
 */
enum RecorderLowEvent {
    STARTED,
    STOPPED,
    THREAD_ERROR,
    GAIN_CHANGED,
    GAIN_CONTROL_PROHIBITED;

    interface EventListener {
        void onRecorderEvent(RecorderLowEvent event, String info);
    }
}
