/*
 * Stores one row per download in a single SQLite table, shared by the whole process through a
 * lazily created singleton. Rows start at status 0 through insertDownload, checkForDownload hands
 * out the oldest such row, and the update methods then change its status, file path and size as
 * the work goes on. Both query methods return a cursor already on its first row, or null, so
 * callers read before calling moveToNext. Cleanup deletes rows by status values rather than by id.
 */
package com.jalretra.converter.music.mp3;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The downloads table. One helper, and so one connection, serves the whole process: the
 * download service's worker threads write through it while the screens read.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "downloads.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "downloads";

    /**
     * Created on the first getInstance call and kept for the life of the process; getInstance is
     * synchronized so two threads can't each build one.
     */
    private static DatabaseHelper instance;

    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, so the helper never holds on to whichever Activity
            // asked first.
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, song_id TEXT, song_raw_id TEXT, "
                + "title TEXT, url TEXT, duration TEXT, size REAL DEFAULT 0, status INTEGER DEFAULT 0, date TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table, and every stored download with it, before recreating
        // it empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public void open() {
        // Opening for write is what runs onCreate the first time, so this makes sure the table
        // exists before any read.
        getWritableDatabase();
    }

    /**
     * Ends a read. The connection itself stays open, since worker threads may be writing.
     */
    @Override
    public void close() {
    }

    public long insertDownload(String songId, String title, String url, String duration, String rawId) {
        ContentValues values = new ContentValues();
        values.put("song_id", songId);
        values.put("song_raw_id", rawId);
        values.put("title", title);
        values.put("url", url);
        values.put("duration", duration);
        values.put("status", 0);
        // Only the day is kept, formatted with Locale.US so the digits stay ASCII whatever the
        // device language.
        values.put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
        // Returns the new row id, or -1 if SQLite refuses the insert; that id is what every later
        // update and delete needs.
        return getWritableDatabase().insert(TABLE, null, values);
    }

    /**
     * The oldest waiting download, or null when none waits.
     */
    public Cursor checkForDownload() {
        // Status 0 marks a waiting row; ordering by id with a limit of 1 takes the one inserted
        // first.
        return firstRow(getReadableDatabase().query(TABLE, null, "status = ?", new String[]{"0"}, null, null, "id ASC", "1"));
    }

    /**
     * Every download, oldest first, or null when there are none.
     */
    public Cursor getDownloadList() {
        return firstRow(getReadableDatabase().query(TABLE, null, null, null, null, null, "id ASC"));
    }

    /**
     * Closes an empty cursor itself, so a null result leaves nothing open; a returned cursor is
     * the caller's to close.
     */
    private Cursor firstRow(Cursor cursor) {
        if (cursor.moveToFirst()) {
            return cursor;
        }
        cursor.close();
        return null;
    }

    public void updateStatus(long id, int status) {
        update(id, "status", status);
    }

    public void updateFileUrl(long id, String path) {
        update(id, "url", path);
    }

    public void updateDownloadSize(long id, double size) {
        update(id, "size", size);
    }

    private void update(long id, String column, Object value) {
        // Only the value and the id are bound; the column name is spliced into the SQL, so it must
        // come from the three fixed callers above.
        getWritableDatabase().execSQL("UPDATE " + TABLE + " SET " + column + " = ? WHERE id = ?", new Object[]{value, id});
    }

    public void deleteDownload(long id) {
        getWritableDatabase().delete(TABLE, "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Removes the rows that an earlier run left downloading, converting or preparing.
     */
    public void clearNotFinishedDownloads() {
        // Waiting rows (0) and finished or failed rows (2, 5) are not in this list and survive.
        getWritableDatabase().delete(TABLE, "status IN (?, ?, ?, ?, ?)", new String[]{"1", "10", "12", "99", "100"});
    }

    public boolean deleteAllFinished() {
        // Deletes every row whose status is 2 or higher and always reports true.
        getWritableDatabase().delete(TABLE, "status >= ?", new String[]{"2"});
        return true;
    }
}
