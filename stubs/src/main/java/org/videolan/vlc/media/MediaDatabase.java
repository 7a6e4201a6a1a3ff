// Stand-in for org.videolan.vlc.media.MediaDatabase of the VLC app (which no served package
// provides): what the players remember of each media they played - the time to resume at and
// the chosen audio and subtitle tracks - in a small SQLite table of its own.
package org.videolan.vlc.media;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import org.videolan.medialibrary.media.MediaWrapper;

/**
 * Keeps one row per media URI, holding resume time, length, audio track and subtitle track, in a
 * single SQLite table reached through one lazily made shared instance with synchronized methods.
 * getMedia gives null when no row matches; updateMedia writes one known column, inserts the row
 * when the update matched none, and ignores other column codes.
 */
public class MediaDatabase {
    public static final int MEDIA_TIME = 2;
    public static final int MEDIA_AUDIOTRACK = 14;
    public static final int MEDIA_SPUTRACK = 15;

    private static final String TABLE = "media_table";
    private static MediaDatabase sInstance;
    private final SQLiteOpenHelper mHelper;

    private MediaDatabase(Context context) {
        mHelper = new SQLiteOpenHelper(context.getApplicationContext(), "vlc_media.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (uri TEXT PRIMARY KEY NOT NULL, time INTEGER DEFAULT 0,"
                        + " length INTEGER DEFAULT 0, audio_track INTEGER DEFAULT -1, spu_track INTEGER DEFAULT -2)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized MediaDatabase getInstance(Context context) {
        if (sInstance == null)
            sInstance = new MediaDatabase(context);
        return sInstance;
    }

    public synchronized boolean mediaItemExists(Uri uri) {
        try (Cursor c = mHelper.getReadableDatabase().query(TABLE, new String[]{"uri"}, "uri=?",
                new String[]{uri.toString()}, null, null, null)) {
            return c.moveToFirst();
        }
    }

    public synchronized MediaWrapper getMedia(Uri uri) {
        try (Cursor c = mHelper.getReadableDatabase().query(TABLE, new String[]{"time", "length", "audio_track", "spu_track"},
                "uri=?", new String[]{uri.toString()}, null, null, null)) {
            if (!c.moveToFirst())
                return null;
            return new MediaWrapper(uri, c.getLong(0), c.getLong(1), c.getInt(2), c.getInt(3));
        }
    }

    /**
     * Sets one remembered value of the media (MEDIA_TIME, MEDIA_AUDIOTRACK or MEDIA_SPUTRACK),
     * adding the media first if it isn't there.
     */
    public synchronized void updateMedia(Uri uri, int column, long value) {
        String name;
        switch (column) {
            case MEDIA_TIME:
                name = "time";
                break;
            case MEDIA_AUDIOTRACK:
                name = "audio_track";
                break;
            case MEDIA_SPUTRACK:
                name = "spu_track";
                break;
            default:
                return;
        }
        SQLiteDatabase db = mHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(name, value);
        if (db.update(TABLE, values, "uri=?", new String[]{uri.toString()}) == 0) {
            values.put("uri", uri.toString());
            db.insert(TABLE, null, values);
        }
    }
}
