package jp.gr.java_conf.myoshii.android.voicerecc.common;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.Nullable;

import java.io.File;

/**
 * 録音ファイルのメディアストア(コンテントプロバイダ)上のエントリを扱うユーティリティクラス.
 * Each recording has one audio entry: its path as DATA, its MIME type, and
 * MetaData.makeCptitle() as TITLE, from which the metadata is read back.
 */
public final class CpUtils {

    private static final String TAG = CpUtils.class.getSimpleName();
    private static final Uri CONTENT_URI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    /**
     * Only titles whose first field equals this word are read back as metadata.
     */
    private static final String TITLE_HEAD = "VoiceRecc";
    /**
     * "VoiceRecc", date and time, duration, rec info and memo; the memo is the rest, commas and
     * all.
     */
    private static final int TITLE_FIELD_COUNT = 5;
    /**
     * For "VoiceRecc,x,1500,info,a,b" the duration field is "1500" and the memo is "a,b".
     */
    private static final int DURATION_FIELD = 2;
    private static final int REC_INFO_FIELD = 3;
    private static final int MEMO_FIELD = 4;
    /**
     * Entries are matched by the absolute path that addEntry stores as DATA.
     */
    private static final String DATA_SELECTION = MediaStore.MediaColumns.DATA + "=?";

    private CpUtils() {
    }

    public static void addEntry(MetaData metaData) {
        final File file = metaData.getFile();
        final ContentValues values = makeValues(metaData);
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        // DATA and MIME type are set only on insert.
        values.put(MediaStore.MediaColumns.MIME_TYPE, RecordedMode.getMimeType(file));
        getContentResolver().insert(CONTENT_URI, values);
    }

    public static void updateEntry(Uri uri, MetaData metaData) {
        final ContentValues values = makeValues(metaData);
        // Only TITLE changes; DATA and MIME type keep the values from the insert.
        getContentResolver().update(uri, values, null, null);
    }

    /**
     * Adds an entry when the file has none yet.
     */
    public static void updateEntry(File file, MetaData metaData) {
        final Uri uri = queryUriByFile(file);
        if (uri == null) {
            addEntry(metaData);
        } else {
            updateEntry(uri, metaData);
        }
    }

    /**
     * @return the URI of the file's entry, or null when it has none
     */
    @Nullable
    public static Uri queryUriByFile(File file) {
        Uri uri = null;
        final String[] projection = {MediaStore.MediaColumns._ID};
        final Cursor cursor = queryByFile(file, projection);
        if (cursor != null) {
            try {
                // When several entries share the path, only the first row counts.
                if (cursor.moveToFirst()) {
                    final long id = cursor.getLong(0);
                    uri = ContentUris.withAppendedId(CONTENT_URI, id);
                }
            } finally {
                cursor.close();
            }
        }
        return uri;
    }

    /**
     * Reads the metadata back from the title of the file's entry.
     *
     * @return the metadata, or null when the file has no entry or its title is not ours
     */
    @Nullable
    public static MetaData queryMetaDataByFile(File file) {
        String title = null;
        final String[] projection = {MediaStore.MediaColumns.TITLE};
        final Cursor cursor = queryByFile(file, projection);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    title = cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        // An entry whose title is null gives null, the same as no entry.
        return title != null ? parseTitle(file, title) : null;
    }

    /**
     * Does nothing for a null URI (a file that had no entry).
     */
    public static void deleteEntry(@Nullable Uri uri) {
        if (uri != null) {
            getContentResolver().delete(uri, null, null);
        }
    }

    private static ContentValues makeValues(MetaData metaData) {
        final ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, metaData.makeCptitle());
        return values;
    }

    @Nullable
    private static Cursor queryByFile(File file, String[] projection) {
        final String[] selectionArgs = {file.getAbsolutePath()};
        return getContentResolver().query(CONTENT_URI, projection, DATA_SELECTION, selectionArgs,
                null);
    }

    @Nullable
    private static MetaData parseTitle(File file, String title) {
        MetaData metaData = null;
        // The limit keeps commas inside the memo: five fields at most, and everything after the
        // fourth comma is the memo.
        final String[] fields = title.split(",", TITLE_FIELD_COUNT);
        // Fewer than five fields, or another first field, means the title is not ours. That gives
        // null without a log.
        if (fields.length == TITLE_FIELD_COUNT && TITLE_HEAD.equals(fields[0])) {
            try {
                final long duration = Long.parseLong(fields[DURATION_FIELD]);
                metaData = new MetaData(file, duration, fields[REC_INFO_FIELD], fields[MEMO_FIELD]);
            } catch (NumberFormatException ex) {
                LogHelper.w(TAG, "Unreadable title: " + title);
            }
        }
        return metaData;
    }

    private static ContentResolver getContentResolver() {
        // ContextHelper.initialize must have run, or this throws NullPointerException.
        return ContextHelper.INSTANCE.getContext().getContentResolver();
    }

}
