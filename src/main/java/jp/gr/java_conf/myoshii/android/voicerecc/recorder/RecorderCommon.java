/*
 * Contract every concrete recorder fulfils for SingletonRecorder: recording to a given file,
 * stopping, releasing, reporting state and peak level, and stepping gain in dB. Progress is
 * reported as RecorderLowEvent callbacks to the one listener set through setEventListener.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.recorder;

import android.support.annotation.NonNull;
import android.support.annotation.UiThread;

import java.io.File;
import java.io.IOException;

public interface RecorderCommon {

    @UiThread
    void start(File recordFile) throws IOException;
    @UiThread
    void stop();
    @UiThread
    void release();
    @UiThread
    boolean isRecording();

    @UiThread
    void setEventListener(RecorderLowEvent.EventListener listener);

    boolean isGainControllable();
    @UiThread
    void incrementGain();
    @UiThread
    void decrementGain();
    @UiThread
    int getGainRange();
    @UiThread
    int getCurrentGainDb();
    @NonNull
    @UiThread
    String getRecInfoText();

    @UiThread
    int getPeakLevel();
}
