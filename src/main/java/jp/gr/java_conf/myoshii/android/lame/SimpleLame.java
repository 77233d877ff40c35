/*
 * Static Java entry points into native LAME encoder code; the work is done natively, and the class
 * cannot be instantiated.
 */
package jp.gr.java_conf.myoshii.android.lame;

/**
 * LAME ラッパーライブラリ
 */
public final class SimpleLame {
    private static final int QUALITY = 7;

    private SimpleLame() {/* no-op */}

    /**
     * Delegates to the five-argument native init with quality fixed at 7.
     */
    public static void init(int inSamplerate, int outChannel, int outSamplerate, int outBitrate) {
        init(inSamplerate, outChannel, outSamplerate, outBitrate, QUALITY);
    }
    public static native void init(int inSamplerate, int outChannel, int outSamplerate, int outBitrate, int quality);
    public static native int encode(short[] buffer_l, short[] buffer_r, int samples, byte[] mp3buf);
    public static native int encodeByte(byte[] buffer_l, byte[] buffer_r, int samples, byte[] mp3buf);
    public static native int flush(byte[] mp3buf);
    public static native void close();
}
