package jp.gr.java_conf.myoshii.android.voicerecc.common;

import java.nio.charset.Charset;
import java.util.regex.Pattern;

/**
 * アプリケーション共通の定数.
 */
public final class Constants {

    /**
     * Every Java platform must support these charsets, so forName cannot fail here.
     */
    public static final Charset CHARSET_US_ASCII = Charset.forName("US-ASCII");
    public static final Charset CHARSET_UTF_8 = Charset.forName("UTF-8");
    public static final Charset CHARSET_UTF_16 = Charset.forName("UTF-16");

    /**
     * The whole name Utils.createDatedFile makes, "yyyy-MM-dd-HH-mm-ss" plus the extension:
     * group 1 is the date, 2 the year, 3 to 5 the hour, minute and second.
     */
    public static final Pattern FILENAME_PATTERN =
            Pattern.compile("^((\\d{4})-\\d{2}-\\d{2})-(\\d{2})-(\\d{2})-(\\d{2})\\.\\w+$");

    private Constants() {
    }
}
