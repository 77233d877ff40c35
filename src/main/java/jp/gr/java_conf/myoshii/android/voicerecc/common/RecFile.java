/*
 * Represents one recording file and keeps at most one instance per File in a static map, created
 * through getInstance. Construction reads the metadata from the content provider, falls back to
 * the SQLite table and then to defaults, and copies the result back to the provider. Memo edits
 * and deletion update the stores and, for MP3 files, the ID3 tag, and then tell the single static
 * listener. A static selection points at one instance and is cleared when that file is deleted.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.common;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 録音ファイルを扱うクラス.
 */
public final class RecFile implements Comparable<RecFile> {

    /**
     * Duration given to metadata built without any stored entry; MetaData shows a negative
     * duration as "--:--:--".
     */
    private static final long UNKNOWN_TIME = -1;

    private static final String TAG = RecFile.class.getSimpleName();

    private final File mFile;
    private final Uri mUri;
    private final MetaData mMetaData;
    @Nullable
    private final RecordedMode mRecordedMode;

    private static RecFile sSelectedFile = null;
    private static OnRecInfoChangedListener sListener = null;
    /**
     * Makes getInstance return the same object for equal File values; delete removes the entry.
     */
    private static final Map<File, RecFile> FILE_MAP = new HashMap<>();


    private RecFile(File file) {
        mFile = file;
        mMetaData = retrieveMetaData(file);
        // Queried after retrieveMetaData, which calls CpUtils.addEntry when no URI exists for the
        // file yet.
        mUri = CpUtils.queryUriByFile(file);
        mRecordedMode = RecordedMode.fromFileName(mFile);
        if (mRecordedMode == null) {
            final String fileName = mFile.getName();
            Log.e(TAG, "error file=" + fileName);
        }
    }

    @Override
    public int compareTo(@NonNull RecFile another) {
        // Ordering, equals and hashCode all use the File alone, so they agree with each other and
        // with the FILE_MAP keys.
        return mFile.compareTo(another.mFile);
    }

    @Override
    public boolean equals(Object obj) {
        final boolean ret;
        if (obj == this) {
            ret = true;
        } else if (!(obj instanceof RecFile)) {
            ret = false;
        } else {
            final RecFile rhs = (RecFile) obj;
            ret = mFile.equals(rhs.mFile);
        }
        return ret;
    }

    @Override
    public int hashCode() {
        return mFile.hashCode();
    }

    public String getMemo() {
        return mMetaData.getMemo();
    }

    @UiThread
    public void updateMemo(String memoText) {
        mMetaData.setMemo(memoText);
        // The memo goes to the provider entry and, for MP3 files only, into the ID3 tag, before
        // the listener is told.
        CpUtils.updateEntry(mFile, mMetaData);
        if (mRecordedMode == RecordedMode.MP3) {
            Id3V23Tag.updateTag(mFile, memoText);
        }
        if (sListener != null) {
            sListener.onRecInfoChanged();
        }
    }

    public String getDateTime() {
        final String fileName = mFile.getName();
        // Same substitution Id3V23Tag uses for the tag title; a name the pattern does not match
        // comes back unchanged.
        return Constants.FILENAME_PATTERN.matcher(fileName).replaceAll("$1 $3:$4:$5");
    }

    public String getDurationText() {
        return mMetaData.getDurationText();
    }

    public String getRecInfo() {
        return mMetaData.getRecInfo();
    }

    public Intent createSendIntent() {
        final String mimeType;
        if (mRecordedMode != null) {
            mimeType = mRecordedMode.getMimeType();
        } else {
            // Files of unknown mode are shared as generic binary data.
            mimeType = RecordedMode.MIME_UNKNOWN;
        }
        final Uri uri = Uri.fromFile(mFile);
        final String description = mMetaData.makeCptitle();
        final String memoText = mMetaData.getMemo();

        // 送信用のIntentを作成する
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        // The memo becomes the subject, and the comma-separated metadata line becomes the body
        // text.
        intent.putExtra(Intent.EXTRA_SUBJECT, memoText);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_TEXT, description);
        return intent;
    }

    @UiThread
    public void delete() {
        // ファイルを削除する
        if (!mFile.delete()) {
            final String fileName = mFile.getName();
            LogHelper.e(TAG, "Failed to delete " + fileName);
        }
        // データベースから対応するエントリを削除する
        SqlUtils.deleteEntry(mUri);
        CpUtils.deleteEntry(mUri);
        if (sListener != null) {
            // The listener is told before the instance leaves FILE_MAP and the selection.
            sListener.onDeleteItem(this);
        }
        FILE_MAP.remove(mFile);

        final String fileName = mFile.getName();
        LogHelper.d(TAG, "Deleted " + fileName);

        // equals returns false for a null selection, so nothing changes when no file is selected.
        if (this.equals(sSelectedFile)) {
            sSelectedFile = null;
        }
    }

    public String getAbsolutePath() {
        return mFile.getAbsolutePath();
    }

    public long getFileSize() {
        return mFile.length();
    }

    @UiThread
    public void select() {
        sSelectedFile = this;
    }

    @UiThread
    public static RecFile selectedFile() {
        return sSelectedFile;
    }

    @UiThread
    public static RecFile getInstance(File file) {
        // A missing file throws before the cache is consulted, so a cached instance is not
        // returned once its file is gone.
        if (!file.exists()) {
            final String message = "Not existing file was specified : " + file.getAbsolutePath();
            throw new IllegalArgumentException(message);
        }
        RecFile instance = FILE_MAP.get(file);
        // The first request for a file creates and caches the instance; later calls return the
        // same object.
        if (instance == null) {
            instance = new RecFile(file);
            FILE_MAP.put(file, instance);
        }
        return instance;
    }

    @UiThread
    public static RecFile getInstance(String filePath) {
        return getInstance(new File(filePath));
    }

    public static void setInfoChangeListener(OnRecInfoChangedListener listener) {
        sListener = listener;
    }

    @NonNull
    private static MetaData retrieveMetaData(File file) {
        // Lookup order: content provider, then the SQLite table, then a new MetaData with unknown
        // duration, an empty memo and the mode label.
        MetaData metaData = CpUtils.queryMetaDataByFile(file);
        if (metaData == null) {
            Log.d(TAG, "Could not get data from CP " + file.getName());
            MetaData metaDataFromDb = null;
            try {
                metaDataFromDb = SqlUtils.getEntry(file);
                if (metaDataFromDb == null) {
                    final String recInfo = RecordedMode.getRecModeLabel(file);
                    metaData = new MetaData(file, UNKNOWN_TIME, recInfo);
                } else {
                    metaData = metaDataFromDb;
                }
            } finally {
                // 取得したデータをCPへ反映する
                if (metaData != null) {
                    final Uri uri = CpUtils.queryUriByFile(file);
                    if (uri == null) {
                        CpUtils.addEntry(metaData);
                    } else {
                        CpUtils.updateEntry(uri, metaData);
                    }
                }
            }
        }
        return metaData;
    }

    /**
     * Only one listener is kept: setInfoChangeListener replaces the previous one, and null stops
     * notifications.
     */
    public interface OnRecInfoChangedListener {
        void onRecInfoChanged();
        void onDeleteItem(RecFile file);
    }

}
