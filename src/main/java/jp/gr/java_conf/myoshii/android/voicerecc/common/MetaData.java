/*
 * Holds the metadata of one recording: its file, a start time derived from the file by
 * Utils.fileToDateTime, a length in milliseconds, a recording mode label and a memo. Only the memo
 * can change after construction, and makeCptitle joins all fields into one comma-separated line.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.common;

import java.io.File;

/**
 * 各録音ファイルに関するメタデータを保持するクラス.
 */
public final class MetaData {

    private static final String TITLE_FORMAT = "VoiceRecc,%s,%s,%s,%s";

    private final File mFile;
    private final String mStartDateTime;
    private final long mDurationMSec;
    private final String mRecInfo;
    /**
     * Only mutable field; changed through the package-private setMemo.
     */
    private String mMemo;

    public MetaData(File file, long durationMSec, String recInfo, String memo) {
        mFile = file;
        mStartDateTime = Utils.fileToDateTime(file);
        mDurationMSec = durationMSec;
        mRecInfo = recInfo;
        mMemo = memo;
    }

    /**
     * Starts with an empty memo.
     */
    public MetaData(File file, long durationMSec, String recInfo) {
        this(file, durationMSec, recInfo, "");
    }

    public File getFile() {
        return mFile;
    }

    public long getDurationMSec() {
        return mDurationMSec;
    }

    public String getDurationText() {
        // A negative duration, such as the -1 RecFile uses for an unknown length, shows as
        // "--:--:--".
        return mDurationMSec >= 0
                ? Utils.milliSecToTimeFormat(mDurationMSec)
                : "--:--:--";
    }

    public String getRecInfo() {
        return mRecInfo;
    }

    void setMemo(String memo) {
        mMemo = memo;
    }

    public String getMemo() {
        return mMemo;
    }

    String makeCptitle() {
        // Duration is written as the raw millisecond count, not the formatted text.
        return String.format(TITLE_FORMAT, mStartDateTime, mDurationMSec, mRecInfo, mMemo);
    }

}
