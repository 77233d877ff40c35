/*
 * Checked exception Mp3Recorder throws when the native encoder returns a negative result.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.recorder;

/** 内部のエンコードライブラリが示したエラーを表す、Exception クラスです。 */
public final class EncodeErrorException extends Exception {
    public EncodeErrorException(final String detailMessage) {
        super(detailMessage);
    }
}
