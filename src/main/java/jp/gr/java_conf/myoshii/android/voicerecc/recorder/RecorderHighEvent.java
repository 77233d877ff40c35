/*
 * Events SingletonRecorder passes to the screen, each delivered to EventListener with an optional
 * info text. These are the low-level events plus STOP_TIMER_FIRED from the auto-stop timer.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.recorder;

import android.support.annotation.UiThread;

enum RecorderHighEvent {
    /**
     * 録画開始時に発火する。
     * 録画時間のカウントを開始する。
     */
    STARTED,
    /**
     * 録画停止時に発火する。
     * 録画時間のカウントを停止する。
     */
    STOPPED,
    /**
     * 録画エラー時に発火する。
     */
    THREAD_ERROR,
    GAIN_CHANGED,
    GAIN_CONTROL_PROHIBITED,
    /**
     * 残り時間経過による停止要求
     */
    STOP_TIMER_FIRED;

    interface EventListener {
        @UiThread
        void onEventHappen(RecorderHighEvent event, String info);
    }
}
