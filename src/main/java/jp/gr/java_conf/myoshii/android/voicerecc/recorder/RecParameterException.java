/*
 * Checked exception thrown when audio recording parameters cannot be used.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.recorder;

public final class RecParameterException extends Exception {
    public RecParameterException(String msg) {
        super(msg);
    }
}
