/*
 * Wraps the app's SQLite table of recordings, with one row per file URI holding a memo and a
 * length. The constructor opens the database once through SqlOpenHelper, which creates the table
 * on first use. The methods then insert, delete or query rows keyed by the URI's string form.
 */
package jp.gr.java_conf.myoshii.android.voicerecc.common;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.support.annotation.UiThread;

/**
 * 録音情報を保持するデータベース処理.
 */
final class RecInfoDatabase {

    /**
     * Column names that SqlUtils also uses to read the cursor getRecordingInfo returns.
     */
    static final String LENGTH = "length";
    static final String MEMO = "memo";

    private static final String TABLE_NAME = "recinfo";
    private static final String FILE_URI = "file_uri";
    private static final String DATABASE_NAME = "voicerecc.db";
    private static final int DATABASE_VERSION = 1;

    private final SQLiteDatabase mWritableDb;

    @UiThread
    RecInfoDatabase() {
        final SqlOpenHelper openHelper = new SqlOpenHelper();
        // Opening may run onCreate or onUpgrade before it returns.
        mWritableDb = openHelper.getWritableDatabase();
    }

    @UiThread
    void addEntry(Uri uri, String memoText, long recTime) {
        final String uriText = uri.toString();
        final String lengthText = String.valueOf(recTime);
        final ContentValues values = new ContentValues();
        values.put(FILE_URI, uriText);
        values.put(MEMO, memoText);
        // The length is stored as text; SQLite converts a numeric string to an integer for the
        // INTEGER column.
        values.put(LENGTH, lengthText);
        // file_uri is UNIQUE, so inserting a URI that already has a row throws SQLException.
        mWritableDb.insertOrThrow(TABLE_NAME, null, values);
    }

    @UiThread
    void deleteEntry(Uri uri) {
        final String whereClause = FILE_URI + "=?";
        mWritableDb.delete(TABLE_NAME, whereClause, new String[] {uri.toString()});
    }

    @UiThread
    Cursor getRecordingInfo(Uri uri) {
        final String selection = FILE_URI + "=?";
        // Rows come newest first by _id.
        return mWritableDb.query(TABLE_NAME, null, selection, new String[] {uri.toString()},
                null, null, "_ID DESC");
    }

    private static final class SqlOpenHelper extends SQLiteOpenHelper {

        SqlOpenHelper() {
            // Uses the context held by ContextHelper, which must be set before the first
            // RecInfoDatabase is built.
            super(ContextHelper.INSTANCE.getContext(), DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            final String sql = "CREATE TABLE " + TABLE_NAME + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + FILE_URI + " TEXT NOT NULL UNIQUE, "
                    + MEMO + " TEXT, "
                    + LENGTH + " INTEGER"
                    + ");";
            db.execSQL(sql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // A version change drops the table and its data before recreating it.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }

    }
}
