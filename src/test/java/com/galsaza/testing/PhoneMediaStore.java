/*
 * Stands in for the phone's MediaStore with an in-memory SQLite database: one audio table filled
 * by insert, with albums and artists views derived from it by grouping. addSong writes a real WAV
 * file and inserts its row through the ContentResolver, so install must register the provider
 * first. insert assigns album and artist ids before storing the row; query maps the URI to a table
 * or view plus an optional id filter.
 */
package com.galsaza.testing;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The phone's MediaStore ("media" authority, which Robolectric lacks): audio rows go in through
 * ContentResolver.insert as the media scanner would put them; albums and artists are read off them.
 */
public class PhoneMediaStore extends ContentProvider {
    private SQLiteDatabase db;

    public static void install() {
        Robolectric.setupContentProvider(PhoneMediaStore.class, "media");
    }

    /** A WAV of silence (8 kHz, 8 bit, mono) of the given seconds in the app's storage; its MediaStore row. */
    public static Uri addSong(String title, String artist, String album, int seconds, String albumArt) throws Exception {
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir("Music");
        File f = new File(dir, title + ".wav");
        // At 8000 one-byte samples per second, n is the data size in bytes; 3 seconds give 24000
        // bytes and a RIFF size of 36 + 24000.
        int n = seconds * 8000;
        try (FileOutputStream out = new FileOutputStream(f)) {
            // The 44-byte WAV header, little-endian: PCM format 1, one channel, 8000 Hz, byte rate
            // 8000 (rate × 1 channel × 1 byte), block align 1, 8 bits per sample.
            java.nio.ByteBuffer h = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            h.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                    .putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                    .put("data".getBytes()).putInt(n);
            out.write(h.array());
            out.write(new byte[n]);
        }
        ContentValues v = new ContentValues();
        v.put("title", title);
        v.put("artist", artist);
        v.put("album", album);
        v.put("_data", f.getPath());
        v.put("mime_type", "audio/x-wav");
        v.put("_size", f.length());
        // Duration is stored in milliseconds.
        v.put("duration", seconds * 1000L);
        v.put("album_art", albumArt);
        return RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, empty on each onCreate.
        db = SQLiteDatabase.create(null);
        db.execSQL("create table audio(_id integer primary key, title text, artist text, album text, _data text,"
                + " mime_type text, _size integer, duration integer, track text, is_music integer default 1,"
                + " album_art text, album_id integer, artist_id integer)");
        // The views group by the ids insert assigns; max(album_art) keeps a non-null art for the
        // album when only some songs have one.
        db.execSQL("create view albums as select album_id _id, album, artist, max(album_art) album_art,"
                + " count(*) numsongs from audio group by album_id");
        db.execSQL("create view artists as select artist_id _id, artist, count(*) number_of_tracks from audio group by artist_id");
        return true;
    }

    /** external/audio/{media,albums,artists}[/id] */
    private String table(Uri uri, StringBuilder where) {
        List<String> p = uri.getPathSegments();
        if (p.size() > 3)
            where.append(where.length() > 0 ? " and " : "").append("_id=").append(Long.parseLong(p.get(3)));
        // "media" maps to the audio table; "albums" and "artists" are used as view names as they
        // stand.
        return p.get(2).equals("media") ? "audio" : p.get(2);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // The caller's selection is put in parentheses so that an appended "and _id=" applies to
        // all of it.
        StringBuilder where = new StringBuilder(selection == null ? "" : "(" + selection + ")");
        return db.query(table(uri, where), projection, where.length() == 0 ? null : where.toString(), args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues v) {
        v.put("album_id", id("album", v.getAsString("album")));
        v.put("artist_id", id("artist", v.getAsString("artist")));
        return Uri.withAppendedPath(uri, String.valueOf(db.insert("audio", null, v)));
    }

    /** The same album/artist name gets the same id, as on the phone. */
    private long id(String column, String name) {
        // An existing row with the same name supplies its id.
        try (Cursor c = db.rawQuery("select " + column + "_id from audio where " + column + "=?", new String[]{name})) {
            if (c.moveToFirst())
                return c.getLong(0);
        }
        // Otherwise the next id is the count of distinct names plus one: with two albums stored, a
        // third gets 3.
        return android.database.DatabaseUtils.longForQuery(db, "select count(distinct " + column + ") + 1 from audio", null);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete("audio", selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues v, String selection, String[] args) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
