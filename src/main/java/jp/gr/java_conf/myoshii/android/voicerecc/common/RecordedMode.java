/*
 * Lists the recording formats with their file extension, MIME type and display label, and maps a
 * file name to its format through the extension. FROM_EXT_MAP is filled once when the enum class
 * loads, and the static helpers build on fromFileName.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.common;

import android.support.annotation.Nullable;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 録音モードを保持する列挙型.
 */
public enum RecordedMode {

    TGPP(".3gpp", "audio/amr-wb", "3GPP"),
    AAC(".m4a", "audio/mp4a-latm", "AAC"),
    MP3(".mp3", "audio/x-mp3", "MP3"),
    PCM(".wav", "audio/x-wav", "PCM");

    static final String MIME_UNKNOWN = "application/octet-stream";
    private static final Map<String, RecordedMode> FROM_EXT_MAP = new HashMap<>();
    /**
     * Captures the last dot plus word characters at the end, after at least one other character:
     * "a.b.mp3" gives ".mp3", while ".mp3" alone does not match.
     */
    private static final String EXTENSION_REGEXP = ".+(\\.\\w+)$";
    private static final Pattern FILE_NAME_PATTERN = Pattern.compile(EXTENSION_REGEXP);

    static {
        for (RecordedMode mode : RecordedMode.values()) {
            FROM_EXT_MAP.put(mode.mExtension, mode);
        }
        // Extra key so that ".aac" files also map to AAC, besides its own ".m4a".
        FROM_EXT_MAP.put(".aac", RecordedMode.AAC);
    }

    private final String mExtension;
    private final String mMimeType;
    private final String mLabel;

    RecordedMode(String extension, String mimeType, String label) {
        mExtension = extension;
        mMimeType = mimeType;
        mLabel = label;
    }

    String getMimeType() {
        return mMimeType;
    }

    @Nullable
    public static RecordedMode fromFileName(File file) {
        final String fileName = file.getName();
        final RecordedMode mode;
        final Matcher matcher = FILE_NAME_PATTERN.matcher(fileName);
        if (!matcher.find()) {
            mode = null;
        } else {
            final String extension = matcher.group(1);
            // The lookup is case-sensitive, so ".MP3" yields null.
            mode = FROM_EXT_MAP.get(extension);
        }
        return mode;
    }

    static String getMimeType(File file) {
        final RecordedMode mode = fromFileName(file);
        return mode != null ? mode.mMimeType : MIME_UNKNOWN;
    }

    static String getRecModeLabel(File file) {
        final RecordedMode mode = fromFileName(file);
        // Unknown extensions give an empty label.
        return mode != null ? mode.mLabel : "";
    }

}
