/*
 * Lists the MediaRecorder audio encoders the app can record with. Each one has a display label and
 * a flag saying whether it is an AAC variant. That flag alone picks both the container format
 * (MPEG-4 or 3GPP) and the file extension, so the two always match. The chosen mode is stored in
 * shared preferences under its enum name. getCurrent reads it back and falls back to AMR_NB on an
 * unknown name, and getModes trims the offered choices by the device API level.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.preferences;

import android.media.MediaRecorder;
import android.os.Build;

import jp.gr.java_conf.myoshii.android.voicerecc.R;

public enum AmrEncodeMode {

    AMR_NB(
            /* mModeStr = */ "AMR NB",
            /* mAudioEncoder = */ MediaRecorder.AudioEncoder.AMR_NB,
            /* mIsAac = */ false),

    AMR_WB(
            /* mModeStr = */ "AMR WB",
            /* mAudioEncoder = */ MediaRecorder.AudioEncoder.AMR_WB,
            /* mIsAac = */ false),

    AAC_LC(
            /* mModeStr = */ "AAC-LC",
            /* mAudioEncoder = */ MediaRecorder.AudioEncoder.AAC,
            /* mIsAac = */ true),

    AAC_ELD(
            /* mModeStr = */ "AAC-ELD",
            /* mAudioEncoder = */ MediaRecorder.AudioEncoder.AAC_ELD,
            /* mIsAac = */ true),

    HE_AAC(
            /* mModeStr = */ "HE-AAC",
            /* mAudioEncoder = */ MediaRecorder.AudioEncoder.HE_AAC,
            /* mIsAac = */ true);

    /**
     * Label for the settings list and summary only; storage uses name(), not this text.
     */
    private final String mModeStr;
    private final int mAudioEncoder;
    /**
     * True for the three AAC variants; it drives both getOutputFormat and getFileExtension.
     */
    private final boolean mIsAac;

    public static final AmrEncodeMode DEFAULT_MODE = AMR_NB;

    AmrEncodeMode(final String modeStr,
                  final int encoder,
                  final boolean isAac) {
        mModeStr = modeStr;
        mAudioEncoder = encoder;
        mIsAac = isAac;
    }

    public String getDescription() {
        return mModeStr;
    }

    public int getEncoder() {
        return mAudioEncoder;
    }

    /**
     * For example, AAC_ELD gives MPEG_4 and AMR_WB gives THREE_GPP.
     */
    public int getOutputFormat() {
        return mIsAac
                ? MediaRecorder.OutputFormat.MPEG_4
                : MediaRecorder.OutputFormat.THREE_GPP;
    }

    /**
     * Package-private; RecMode.getExtension calls it for TGPP. For example, HE_AAC gives ".m4a".
     */
    String getFileExtension() {
        return mIsAac
                ? ".m4a"
                : ".3gpp";
    }

    public void saveToPreference() {
        // Stores the constant name, e.g. "AMR_WB", not the description, so getCurrent can map it
        // back with valueOf.
        final String value = name();
        PrefUtils.setString(R.string.key_amr_enc_mode, value);
    }

    public static AmrEncodeMode getCurrent() {
        AmrEncodeMode mode;
        final String defValue = DEFAULT_MODE.name();
        final String modeValue = PrefUtils.getString(R.string.key_amr_enc_mode, defValue);
        // valueOf throws IllegalArgumentException for a stored name that no constant carries; the
        // catch turns that into DEFAULT_MODE.
        try {
            mode = valueOf(modeValue);
        } catch (IllegalArgumentException e) {
            mode = DEFAULT_MODE;
        }
        return mode;
    }

    public static AmrEncodeMode[] getModes() {
        // API level below 10 offers only AMR_NB, 10 to 15 add AMR_WB and AAC_LC, and 16 or higher
        // offer all five. A new array is built on each call, and its order is the list order shown
        // to the user.
        return (Build.VERSION.SDK_INT < 10)
                ? new AmrEncodeMode[] { AMR_NB }

                : (Build.VERSION.SDK_INT < 16)
                    ? new AmrEncodeMode[] { AMR_NB, AMR_WB, AAC_LC }

                    : new AmrEncodeMode[] { AMR_NB, AMR_WB, AAC_LC, AAC_ELD, HE_AAC };
    }
}
