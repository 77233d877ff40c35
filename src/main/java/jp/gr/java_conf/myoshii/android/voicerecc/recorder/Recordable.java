/*
 * Declares the recorder operations a UI-side caller uses: start and stop, gain stepping with peak
 * and gain queries, and a stop timer with elapsed and remaining milliseconds. start takes no file,
 * so getRecordingFile reports where the recording goes.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.recorder;

import android.support.annotation.UiThread;

import java.io.File;
import java.io.IOException;

public interface Recordable {
    @UiThread void start() throws IOException, RecParameterException;
    @UiThread void stop();
    @UiThread boolean isRecording();
    @UiThread boolean isGainControllable();
    @UiThread void incrementGain();
    @UiThread void decrementGain();
    @UiThread int getPeakLevel();
    @UiThread int getCurrentGainDb();
    @UiThread int getGainWidth();
    void release();
    String getRecInfoText();
    File getRecordingFile();
    void setEventListener(RecorderHighEvent.EventListener listener);
    void cancelStopTimer();
    long getRecTimeMSec();
    long getRemainingMSec();
    void extendStop(long extendMillis);
}
