/*
 * Stand-in for the device's media store (the MediaStore content provider, authority "media"),
 * which Robolectric does not provide. It keeps audio entries in an in-memory SQLite database and
 * answers only what CpUtils does: insert into and query (projection, selection with args,
 * sort order) content://media/external/audio/media, and update or delete
 * content://media/external/audio/media/<id>. Entries have _id, _data, mime_type and title.
 * Register it in Robolectric with Robolectric.setupContentProvider(MediaStoreStandIn.class, "media").
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * In-memory audio entries of the media store.
 */
public final class MediaStoreStandIn extends ContentProvider {

    private static final String AUDIO_MEDIA_PATH = "external/audio/media";
    private static final int AUDIO_MEDIA = 1;
    private static final int AUDIO_MEDIA_ID = 2;
    private static final String TABLE_NAME = "audio";
    private static final String ID_SELECTION = MediaStore.MediaColumns._ID + "=?";
    private static final int DATABASE_VERSION = 1;

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(MediaStore.AUTHORITY, AUDIO_MEDIA_PATH, AUDIO_MEDIA);
        URI_MATCHER.addURI(MediaStore.AUTHORITY, AUDIO_MEDIA_PATH + "/#", AUDIO_MEDIA_ID);
    }

    private SQLiteOpenHelper mOpenHelper;

    @Override
    public boolean onCreate() {
        mOpenHelper = new OpenHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // Only the collection URI is answered here; the real media store also answers a query on a
        // single item's URI.
        checkUri(uri, AUDIO_MEDIA);
        final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        return db.query(TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * Not asked for by CpUtils.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * @return the new entry's URI, or null when the insert failed
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        checkUri(uri, AUDIO_MEDIA);
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final long id = db.insert(TABLE_NAME, null, values);
        return id != -1 ? ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id)
                : null;
    }

    /**
     * Deletes the one entry of the URI; the selection is not used.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        checkUri(uri, AUDIO_MEDIA_ID);
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        return db.delete(TABLE_NAME, ID_SELECTION, new String[] {uri.getLastPathSegment()});
    }

    /**
     * Updates the one entry of the URI; the selection is not used.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        checkUri(uri, AUDIO_MEDIA_ID);
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        return db.update(TABLE_NAME, values, ID_SELECTION, new String[] {uri.getLastPathSegment()});
    }

    private static void checkUri(Uri uri, int expected) {
        if (URI_MATCHER.match(uri) != expected) {
            throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    private static final class OpenHelper extends SQLiteOpenHelper {

        OpenHelper(Context context) {
            // No name: the database lives in memory only.
            super(context, null, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Only four columns exist here, so a projection naming any other media store column,
            // such as duration, makes the query fail, unlike the real store.
            final String sql = "CREATE TABLE " + TABLE_NAME + " ("
                    + MediaStore.MediaColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + MediaStore.MediaColumns.DATA + " TEXT, "
                    + MediaStore.MediaColumns.MIME_TYPE + " TEXT, "
                    + MediaStore.MediaColumns.TITLE + " TEXT"
                    + ");";
            db.execSQL(sql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Never called: the database is new in every provider.
        }

    }

}
