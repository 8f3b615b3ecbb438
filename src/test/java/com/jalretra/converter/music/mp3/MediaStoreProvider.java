/*
 * Answers media store queries and deletes from a static list of audio rows that tests fill with
 * add. Phone.setUp empties that list with clear and then registers this provider under
 * MediaStore.AUTHORITY. query ignores the uri, projection, selection and sort order, and returns
 * every row sorted by display name. delete removes each row whose path equals the first argument.
 * The list is static, so rows outlive provider instances until the next clear.
 */
package com.jalretra.converter.music.mp3;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore.Audio.Media;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The phone's media store for the tests: the audio rows of the songs a test made, answering the
 * app's query (music only, by display name) and its delete by file path.
 */
public class MediaStoreProvider extends ContentProvider {
    /**
     * Matches the order of the arrays that add builds. query sorts on index 5, the display name,
     * and delete matches on index 7, the file path.
     */
    private static final String[] COLUMNS = {Media._ID, Media.ALBUM_ID, Media.ARTIST_ID, Media.ALBUM, Media.ARTIST,
            Media.DISPLAY_NAME, Media.TITLE, Media.DATA, Media.DURATION, Media.SIZE, Media.DATE_MODIFIED, Media.IS_MUSIC};
    private static final List<Object[]> rows = new ArrayList<>();

    public static void clear() {
        rows.clear();
    }

    public static void add(File file, String artist, int durationMs) {
        // DATE_MODIFIED is in seconds, so lastModified in milliseconds is divided by 1000: 1000000
        // ms gives 1000. IS_MUSIC 1 marks every row as music.
        rows.add(new Object[]{rows.size() + 1, 1, 1, "Album", artist, file.getName(), file.getName(), file.getPath(),
                durationMs, file.length(), file.lastModified() / 1000, 1});
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        List<Object[]> sorted = new ArrayList<>(rows);
        sorted.sort(Comparator.comparing(row -> (String) row[5]));
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        for (Object[] row : sorted) {
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int before = rows.size();
        // Needs args[0] to be present. A path that no row holds removes nothing, and the count
        // returned is 0.
        rows.removeIf(row -> row[7].equals(args[0]));
        return before - rows.size();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
