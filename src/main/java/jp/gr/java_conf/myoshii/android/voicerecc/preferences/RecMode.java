/*
 * Top-level recording format, stored by enum name under the rec-format key, with MP3 as the
 * default. TGPP has no fixed extension; it asks AmrEncodeMode, because its container depends on
 * the encoder choice.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.preferences;

import jp.gr.java_conf.myoshii.android.voicerecc.R;

public enum RecMode {
    /**
     * The null extension is never returned, because getExtension replaces it for TGPP.
     */
    TGPP(null),
    MP3(".mp3"),
    PCM(".wav"),
    ;

    private static final RecMode DEFAULT_MODE = MP3;

    private final String mExtension;

    RecMode(final String extension) {
        mExtension = extension;
    }

    public String getExtension() {
        // Reads preferences on each call. For example, TGPP with AAC_LC stored gives ".m4a", and
        // with AMR_NB gives ".3gpp".
        return (this == TGPP)
                ? AmrEncodeMode.getCurrent().getFileExtension()
                : mExtension;
    }

    public static RecMode getCurrent() {
        RecMode mode;
        final String defValue = DEFAULT_MODE.name();
        final String modeStr = PrefUtils.getString(R.string.key_rec_format, defValue);
        try {
            // An unknown stored name throws IllegalArgumentException, and the catch maps it to
            // MP3.
            mode = valueOf(modeStr);
        } catch (IllegalArgumentException e) {
            mode = DEFAULT_MODE;
        }
        return mode;
    }

    public static void saveRecMode(final RecMode recMode) {
        final String modeValue = recMode.name();
        PrefUtils.setString(R.string.key_rec_format, modeValue);
    }
}
