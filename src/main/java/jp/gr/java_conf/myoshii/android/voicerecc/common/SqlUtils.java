/*
 * Gives static access to a single RecInfoDatabase, keyed by each file's content-provider URI. A
 * file with no provider URI is skipped when adding or reading rows. Adding an MP3 entry also
 * rewrites its ID3 tag.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.common;

import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.Nullable;

import java.io.File;

/**
 * SQLiteを扱うユーティリティクラス.
 */
final class SqlUtils {

    /**
     * Created when the class is first used, which opens the database at that point.
     */
    private static final RecInfoDatabase SQL_DB = new RecInfoDatabase();

    private SqlUtils() {
    }

    public static void addEntry(File file, String memoText, long recTime) {
        final Uri uri = CpUtils.queryUriByFile(file);
        // Without a provider URI no row is inserted, but the ID3 update below still runs.
        if (uri != null) {
            SQL_DB.addEntry(uri, memoText, recTime);
        }
        // MP3ファイルのID3タグを更新する
        final RecordedMode recordedMode = RecordedMode.fromFileName(file);
        if (recordedMode == RecordedMode.MP3) {
            Id3V23Tag.updateTag(file, memoText);
        }
    }

    static void deleteEntry(Uri uri) {
        SQL_DB.deleteEntry(uri);
    }

    @Nullable
    static MetaData getEntry(File file) {
        // Stays null when there is no URI, no cursor or no row.
        MetaData metaData = null;
        final Uri uri = CpUtils.queryUriByFile(file);
        if (uri != null) {
            final Cursor cursor = SQL_DB.getRecordingInfo(uri);
            if (cursor != null) {
                try {
                    // Only the first row is read, which is the newest by _id given the query
                    // order.
                    if (cursor.moveToFirst()) {
                        final int memoIndex = cursor.getColumnIndex(RecInfoDatabase.MEMO);
                        final int lengthIndex = cursor.getColumnIndex(RecInfoDatabase.LENGTH);
                        final String memoText = cursor.getString(memoIndex);
                        final long duration = cursor.getLong(lengthIndex);
                        // The mode label is not stored; it is derived from the extension each
                        // time.
                        final String recInfo = RecordedMode.getRecModeLabel(file);
                        metaData = new MetaData(file, duration, recInfo, memoText);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return metaData;
    }

}
