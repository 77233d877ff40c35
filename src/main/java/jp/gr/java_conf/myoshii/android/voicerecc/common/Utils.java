/*
 * Static helpers shared across the app: converting between millisecond counts and hh:mm:ss text,
 * turning a recording's file name into a display date string, building dated file paths under the
 * recording directory, clamping ints, keeping a float's bits in an AtomicInteger, showing dialogs
 * and swapping fragments through the support FragmentManager, and scaling a font size so a string
 * fits a width. The methods are independent of each other, except that one showDialog form,
 * milliSecToTimeFormat and one decideTextPxSize form each delegate to a sibling, and
 * createDatedFile builds on getRecDirectory.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.common;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Utils {

    /**
     * Placeholder text that textToMilliSec maps to 0, unlike other unparsable input, which gives
     * -1.
     */
    private static final String UNKNOWN_TIME = "--:--:--";
    /**
     * Anchored at both ends, so the whole text must be exactly two digits, colon, two digits,
     * colon, two digits; groups 1 to 3 are hours, minutes and seconds.
     */
    private static final String REGEXP = "^(\\d\\d):(\\d\\d):(\\d\\d)$";
    private static final int SEC_IN_MINUTE = 60;
    private static final int MIN_IN_HOUR = 60;
    private static final int SEC_IN_HOUR = SEC_IN_MINUTE * MIN_IN_HOUR;
    private static final Pattern PATTERN = Pattern.compile(REGEXP);


    /**
     * Private so the class is never instantiated; every member is static.
     */
    private Utils() {
        /* do nothing */
    }

    /**
     * 秒数からhh:mm:ss形式の文字列を生成します。
     *
     * @param secCount 秒単位の時間情報
     * @return hh:mm:ss形式の文字列
     */
    private static String secToTimeFormat(int secCount) {
        // Example: 3725 seconds gives sec 3725 % 60 = 5, min 62 % 60 = 2 and hour 1, formatted as
        // "01:02:05". Hours are not wrapped, so 360000 seconds gives "100:00:00".
        int sec = secCount % SEC_IN_MINUTE;
        int min = (secCount / SEC_IN_MINUTE) % MIN_IN_HOUR;
        int hour = secCount / SEC_IN_HOUR;
        return String.format(Locale.US, "%02d:%02d:%02d", hour, min, sec);
    }

    /**
     * ミリ秒を、hh:mm:ss形式の時間文字列表記に変換します。
     *
     * @param milliSecCount 時間情報(ミリ秒)
     * @return hh:mm:ss表記の時間文字列
     */
    public static String milliSecToTimeFormat(long milliSecCount) {
        // Integer division drops the remainder, so 1999 ms shows as "00:00:01".
        int secCount = (int) (milliSecCount / 1000);
        return secToTimeFormat(secCount);
    }

    /**
     * hh:mm:ss形式の時間文字列をミリ秒に変換します。
     *
     * @param timeText hh:mm:ss形式の時間文字列
     * @return ミリ秒
     */
    public static long textToMilliSec(String timeText) {
        // Stays -1 when the text is neither the placeholder nor a match for PATTERN.
        long milliSec = -1;
        if (UNKNOWN_TIME.equals(timeText)) {
            milliSec = 0;
        } else {
            Matcher matcher = PATTERN.matcher(timeText);
            if (matcher.find()) {
                String hour = matcher.group(1);
                String minute = matcher.group(2);
                String second = matcher.group(3);
                // Example: "01:02:05" gives 1*3600 + 2*60 + 5 = 3725 s, so 3725000 ms. Fields are
                // not range-checked, so "00:99:00" gives 5940000, while a three-digit hour such as
                // "100:00:00" does not match the pattern and gives -1.
                long secCount = Long.valueOf(hour) * SEC_IN_HOUR
                        + Long.valueOf(minute) * SEC_IN_MINUTE
                        + Long.valueOf(second);
                milliSec = secCount * 1000;
            }
        }
        return milliSec;
    }

    /**
     * ファイルからそれを表す文字列を作成します。
     * ファイル名が判別可能な場合は日時を表す文字列を生成します。
     * 不明な場合は「0000-00-00」を返します。
     *
     * @return 日時を表す文字列
     */
    public static String fileToDateTime(File recFile) {
        String filename = recFile.getName();
        Matcher matcher = Constants.FILENAME_PATTERN.matcher(filename);
        // When FILENAME_PATTERN is found in the name, replaceAll rewrites each match as group 1, a
        // space, then groups 3, 4 and 5 joined by colons; group 2 is dropped and any text outside
        // the matches is kept. A name with no match gives the fixed "0000-00-00".
        return matcher.find() ? matcher.replaceAll("$1 $3:$4:$5") : "0000-00-00";
    }

    /**
     * 録音ディレクトリ内のファイルを表すFileを生成します。
     * ファイル名は日時から生成されます。
     *
     * @param ext 拡張子
     * @return 生成したFile
     */
    public static File createDatedFile(String ext) {
        // A new formatter on each call, since SimpleDateFormat instances are not thread-safe; two
        // calls within the same second produce the same name.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US);
        String curDateTime = sdf.format(new Date());
        // ext is appended as is with no separator, so it must carry its own dot.
        String filename = curDateTime + ext;
        File recDir = getRecDirectory();
        return new File(recDir, filename);
    }

    /**
     * 録音したファイルを置くディレクトリを返します。
     *
     * @return 録音したファイルを置くディレクトリのパス
     */
    public static File getRecDirectory() {
        File sdcard = Environment.getExternalStorageDirectory();
        String packageName = ContextHelper.INSTANCE.getPackageName();
        // A subdirectory of external storage named after the package; nothing here creates it or
        // checks that storage is mounted.
        return  new File(sdcard, packageName);
    }

    @SuppressWarnings("SameParameterValue")
    public static int constrain(int val, int min, int max) {
        // Clamps val to the range from min to max; if min exceeds max, values below min give min
        // and all others give max.
        if (val < min)
            return min;
        else
            return Math.min(val, max);
    }

    /**
     * floatをAtomicIntegerに格納します。
     *
     * @param val 格納したい数値
     * @param atomicInt 格納するAtomicInteger
     */
    public static void setFloatToAtomicInteger(float val, AtomicInteger atomicInt) {
        // Raw bits keep every float exactly, including NaN bit patterns, so
        // getFloatFromAtomicInteger returns the same value; the AtomicInteger gives the float
        // atomic reads and writes across threads.
        int intBits = Float.floatToRawIntBits(val);
        atomicInt.set(intBits);
    }

    /**
     * AtomicIntegerからfloat値を取り出します。
     *
     * @param atomicInt float値に変換するAtomicInteger
     * @return 変換された変数
     */
    public static float getFloatFromAtomicInteger(AtomicInteger atomicInt) {
        int integerBit = atomicInt.get();
        return Float.intBitsToFloat(integerBit);
    }

    /**
     * ダイアログを表示します。
     *
     * @param activity ホストアクティビティ
     * @param dialog 表示するダイアログ
     * @param tag フラグメントタグ
     */
    public static void showDialog(Activity activity, DialogFragment dialog, String tag) {
        // The cast throws ClassCastException unless the activity is a support FragmentActivity.
        FragmentActivity fragActivity = (FragmentActivity) activity;
        FragmentManager fragManager = fragActivity.getSupportFragmentManager();
        dialog.show(fragManager, tag);
    }

    /**
     * ダイアログを表示します。
     * 呼び出しの簡単化のため、ダイアログクラス名からFragmentタグが設定されます。
     *
     * @param activity ホストアクティビティ
     * @param dialog 表示するダイアログ
     */
    public static void showDialog(Activity activity, DialogFragment dialog) {
        // The tag is the dialog's simple class name, e.g. "EditMemoDialog", so looking up that
        // name in the FragmentManager finds the dialog.
        String fragmentTag = dialog.getClass().getSimpleName();
        showDialog(activity, dialog, fragmentTag);
    }

    /**
     * Fragmentを置き換えます。
     * 呼び出しの簡単化のため、Fragmentクラス名からFragmentタグが設定されます。
     *
     * @param activity ホストアクティビティ
     * @param container Fragmentを置き換えるコンテナのリソースID
     * @param fragment 新たに設定するFragment
     * @param enableBack 戻るボタンを有効にするか
     */
    public static void replaceFragment(FragmentActivity activity, int container,
                                       Fragment fragment, boolean enableBack) {
        String tag = fragment.getClass().getSimpleName();
        FragmentManager fragManager = activity.getSupportFragmentManager();
        FragmentTransaction xact = fragManager.beginTransaction();
        // replace removes the fragments the container holds and adds this one, tagged with its
        // simple class name.
        xact.replace(container, fragment, tag);
        if (enableBack) {
            // With a back stack entry the Back key restores the previous fragment; without one the
            // replacement stays.
            xact.addToBackStack(null);
        }
        // commit is scheduled rather than run at once, and it throws IllegalStateException if
        // called after the activity has saved its state.
        xact.commit();
    }

    /**
     * 指定した文字列をlengthで表せるフォントサイズを取得します。
     *
     * @param fontFamily 対象フォント
     * @param txt 対象文字列
     * @param length ピクセル
     * @return 計算されたフォントのピクセルサイズ
     */
    public static float decideTextPxSize(Typeface fontFamily, String txt, float length) {
        Paint paint = new Paint();
        paint.setTypeface(fontFamily);
        // Measures txt at a fresh Paint's default text size, not at any size the caller has set.
        float txtLength = paint.measureText(txt);
        float txtPxSize = paint.getTextSize();
        // Text width grows in proportion to size, so size * (target / measured) fits the width: a
        // default size of 12 that measures 60 px, with length 300, gives 12 * 5 = 60. txt must
        // measure wider than zero for the result to be finite.
        return txtPxSize * (length / txtLength);
    }

    /**
     * 指定した文字列をlengthで表せるフォントサイズを取得します。
     *
     * @param paint 対象文字列のPaint
     * @param txt 対象文字列
     * @param length ピクセル
     * @return 計算されたフォントのピクセルサイズ
     */
    public static float decideTextPxSize(Paint paint, String txt, float length) {
        // Only the typeface is taken from paint; its text size and other settings do not affect
        // the measurement.
        Typeface fontFamily = paint.getTypeface();
        return decideTextPxSize(fontFamily, txt, length);
    }
}
