/*
 * Static helpers with no state of their own. They decode Base64 strings with a repeating XOR key,
 * list music from the device media store as Song objects, format durations and sizes, check
 * storage, connectivity and country, percent-encode selected characters for URLs, and delete audio
 * files together with their media store rows. The two decode methods write key parts into static
 * fields of MyApplication on every call.
 */
package com.jalretra.converter.music.mp3.Utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.jalretra.converter.music.mp3.Model.Song;
import com.jalretra.converter.music.mp3.MyApplication;
import com.jalretra.converter.music.mp3.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

public class Util {
    /**
     * Digits only, so getRandomString returns purely numeric strings.
     */
    private static final String ALLOWED_CHARACTERS = "0123456789";

    /**
     * In-place Fisher–Yates shuffle: walking down from the last slot, each slot i swaps with a
     * random index in [0, i]. Arrays of length 0 or 1 are left as they are.
     */
    public static void shuffleArray(int[] ar) {
        Random rnd = new Random();
        for (int i = ar.length - 1; i > 0; i--) {
            int index = rnd.nextInt(i + 1);
            int a = ar[index];
            ar[index] = ar[i];
            ar[i] = a;
        }
    }

    /**
     * Mutates msg in place with a repeating key: byte i is XORed with pwd[i % pwd.length], so a
     * 5-byte msg with a 2-byte key uses key indices 0,1,0,1,0. Returns msg.length. An empty pwd
     * with a non-empty msg throws ArithmeticException from the modulo.
     */
    public static int xorValues(byte[] msg, byte[] pwd) {
        int i = 0;
        for (i = 0; i < msg.length; i++) {
            int keyOffset = i % pwd.length;
            msg[i] ^= pwd[keyOffset];
        }
        return i;
    }

    /**
     * Base64-decodes msg, then builds the key by XORing the two decoded key parts byte by byte. It
     * applies that key over the data with xorValues and turns the resulting bytes into a String
     * using the platform default charset.
     */
    public static String getapiurl(String msg) {
        byte[] data2 = Base64.decode(msg, 0);
        // Overwrites the shared static field on every call, so other readers of
        // MyApplication.myCompositeKey see these parts once this has run.
        MyApplication.myCompositeKey = new String[]{"API_KEY_PART_0_PLACEHOLDER", "API_KEY_PART_1_PLACEHOLDER"};
        byte[] xorParts0 = Base64.decode(MyApplication.myCompositeKey[0], 0);
        byte[] xorParts1 = Base64.decode(MyApplication.myCompositeKey[1], 0);
        byte[] xorKey = new byte[xorParts0.length];
        for (int i = 0; i < xorParts1.length; i++) {
            xorKey[i] = (byte) (xorParts0[i] ^ xorParts1[i]);
        }
        xorValues(data2, xorKey);
        return new String(data2);
    }

    /**
     * Same steps as getapiurl, but it uses its own key pair, stored in
     * MyApplication.myCompositeKeyAd.
     */
    public static String getAdApi(String msg) {
        byte[] data2 = Base64.decode(msg, 0);
        MyApplication.myCompositeKeyAd = new String[]{"AD_KEY_PART_0_PLACEHOLDERS", "AD_KEY_PART_1_PLACEHOLDERS"};
        byte[] xorParts0 = Base64.decode(MyApplication.myCompositeKeyAd[0], 0);
        byte[] xorParts1 = Base64.decode(MyApplication.myCompositeKeyAd[1], 0);
        byte[] xorKey = new byte[xorParts0.length];
        for (int i = 0; i < xorParts1.length; i++) {
            xorKey[i] = (byte) (xorParts0[i] ^ xorParts1[i]);
        }
        xorValues(data2, xorKey);
        return new String(data2);
    }


    /**
     * Draws each character independently from ALLOWED_CHARACTERS. A size of 0 returns an empty
     * string; a negative size makes the StringBuilder constructor throw.
     */
    public static String getRandomString(int sizeOfRandomString) {
        Random random = new Random();
        StringBuilder sb = new StringBuilder(sizeOfRandomString);
        for (int i = 0; i < sizeOfRandomString; i++) {
            sb.append(ALLOWED_CHARACTERS.charAt(random.nextInt(ALLOWED_CHARACTERS.length())));
        }
        return sb.toString();
    }

    /**
     * Queries external audio rows flagged as music, sorted by display name, and turns each row
     * into a Song. Any exception inside is caught and printed, so the caller gets the songs
     * collected up to the failure, or an empty list, and never an exception.
     */
    public static ArrayList<Song> getAllSongList(Context ctx) throws Exception {
        ArrayList<Song> songList = new ArrayList<Song>();
        try {
            String[] projection = new String[]{
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.ALBUM_ID,
                    MediaStore.Audio.Media.ARTIST_ID,
                    MediaStore.Audio.Media.ALBUM,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.DISPLAY_NAME,
                    MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.SIZE,
                    MediaStore.Audio.Media.DATE_MODIFIED,
            };

            String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";
            String[] selectionArgs = null;
            String sortOrder = MediaStore.Audio.Media.DISPLAY_NAME + " ASC";
            // When storage is not in the mounted state, only a message is printed and the empty
            // list is returned.
            if (isSDAvailable()) {
                // A null cursor makes moveToNext throw a NullPointerException, which the outer
                // catch turns into an empty result.
                Cursor cursor = ctx.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, sortOrder);
                try {
                    while (cursor.moveToNext()) {
                        String song_name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                        long songId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                        long albumeId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
                        String artistName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                        String songUri = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                        String songDuration = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                        String songSize = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));

                        Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
                        // get album uri
                        ContentUris.withAppendedId(sArtworkUri, albumeId);

                        // add song to ArrayList
                        Song objSong = new Song(String.valueOf(songId), song_name, songDuration, songUri);
                        objSong.setArtistName(artistName);
                        // A null SIZE value makes Double.valueOf throw. The outer catch then ends
                        // the loop and returns the songs added so far.
                        objSong.setSize(Double.valueOf(songSize));
                        songList.add(objSong);
                    }
                } finally {
                    // Closes the cursor even when parsing a row throws, before the outer catch
                    // runs.
                    cursor.close();
                }
            } else {
                System.out.println(ctx.getResources().getString(R.string.sd_not_available));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return songList;
    }

    /**
     * Splits milliseconds into h/m/s, and omits the hour when it is zero. For example, 3,725,000
     * gives 5 s, 2 min, 1 h, so "1:02:05"; 125,000 gives "02:05". Hours wrap at 24 because of the
     * modulo.
     */
    public static String getTotleDuration(int miliSeconds) {
        long second = (miliSeconds / 1000) % 60;
        long minute = (miliSeconds / (1000 * 60)) % 60;
        long hour = (miliSeconds / (1000 * 60 * 60)) % 24;
        String time = (hour > 0 ? String.format("%d:%02d:%02d", hour, minute, second) : String.format("%02d:%02d", minute, second));
        return time;
    }

    /**
     * True only for MEDIA_MOUNTED; read-only media counts as unavailable.
     */
    public static boolean isSDAvailable() {
        Boolean isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        return isSDPresent;
    }

    /**
     * Tries the SIM country first. If that is empty and the phone is not CDMA, it tries the
     * network country, and otherwise falls back to the configuration locale's country. The result
     * is lowercased and cut to its first two characters.
     */
    public static String getCountryCode(Context ct) {
        TelephonyManager tm = (TelephonyManager) ct.getSystemService(Context.TELEPHONY_SERVICE);
        String countryCode = tm.getSimCountryIso();
        String alpha = null;
        if (countryCode != null && !countryCode.isEmpty()) {
            alpha = countryCode.toLowerCase(Locale.US);
        } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
            countryCode = tm.getNetworkCountryIso();
            if (countryCode != null && !countryCode.isEmpty()) {
                alpha = countryCode.toLowerCase(Locale.US);
            }
        }
        if (alpha == null) {
            alpha = ct.getResources().getConfiguration().locale.getCountry().toLowerCase(Locale.US);
        }
        String mLang = alpha;
        if (alpha != null) {
            try {
                // A value shorter than two characters throws here. The empty catch keeps mLang
                // equal to alpha, so an empty locale country returns "".
                mLang = alpha.substring(0, 2);
            } catch (Exception ex) {

            }

        } else {
            mLang = "us";
        }
        return mLang;
    }

    /**
     * Only a writable mount returns true; MEDIA_MOUNTED_READ_ONLY marks the storage available but
     * not writeable, so the result is still false.
     */
    public static boolean checkExternalStorage() {
        boolean mExternalStorageAvailable = false;
        boolean mExternalStorageWriteable = false;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        }

        return (mExternalStorageAvailable && mExternalStorageWriteable);
    }

    /**
     * Thresholds treat sz as kilobytes. Above 1,024,000 it divides by 1024 twice (5,000,000 gives
     * "4.77 GB"), above 1000 it divides once (2048 gives "2.00 MB"), and otherwise it prints sz as
     * is (500 gives "500.00 kB"). The decimal separator follows the default locale.
     */
    public static String convertSize(double sz) {
        String type = "kB";
        String size = "";

        double newSize = sz / 1000;
        if (newSize > 1024) {
            // convert to GB
            size = String.format("%.2f", (sz / 1024 / 1024));
            type = " GB";
        } else if (sz > 1000) {
            // convert to MB
            size = String.format("%.2f", (sz / 1024));
            type = " MB";
        } else {
            // convert to kB
            size = String.format("%.2f", sz);
            type = " kB";
        }
        return size + type;
    }

    /**
     * Returns available bytes divided by 1024: 1000 blocks of 4096 bytes give 4000.0. It returns
     * -1 when external storage is not mounted writable.
     */
    public static double checkExternalFreeSpaceStorage() {
        double freeSpace = -1;
        if (checkExternalStorage()) {

            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            freeSpace = (availableBlocks * blockSize) / (float) 1024;

        }
        return freeSpace;
    }

    /**
     * Same KiB calculation over all blocks, but it returns 0 rather than -1 when storage is not
     * mounted writable.
     */
    @SuppressWarnings("deprecation")
    public static double getTotalExternalMemorySize() {
        double total = 0;
        if (checkExternalStorage()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            total = (totalBlocks * blockSize) / (float) 1024;
            return total;
        } else {
            return total;
        }
    }

    /**
     * Free space of the data partition in KiB, computed without any availability check.
     */
    public static double checkInternalFreeSpaceStorage() {

        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();

        double freeS = (availableBlocks * blockSize) / (float) 1024;
        return freeS;
    }

    /**
     * Total size of the data partition in KiB.
     */
    @SuppressWarnings("deprecation")
    public static double getTotalInternalMemorySize() {

        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        double total = (totalBlocks * blockSize) / (float) 1024;
        return total;
    }

    /**
     * Uses the application context. Returns false when there is no active network, and true while
     * one is connected or still connecting.
     */
    public static boolean checkInternetConnection() {
        ConnectivityManager cm = (ConnectivityManager) MyApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Spaces become %20 first, then listed characters are swapped for their UTF-8 percent
     * sequences. A final pass encodes each char in the Katakana, halfwidth/fullwidth, CJK unified,
     * box drawing and mathematical operator blocks. Everything else, including '&', '?' and the
     * '%' added by earlier steps, passes through unchanged. A null s throws a
     * NullPointerException, which is not caught.
     */
    public static String replaceSpecialCharacters(String s) {
        String escaped = "";
        String new_URL = "";

        try {
            escaped = s.replace(" ", "%20");
            escaped = escaped.replace("’", URLEncoder.encode("’", "UTF-8"));
            // The straight apostrophe is encoded as the typographic one, so both come out as the
            // same sequence.
            escaped = escaped.replace("'", URLEncoder.encode("’", "UTF-8"));

            // Quotation mark ornaments
            escaped = escaped.replace("\u275d", "%E2%9D%9D");

            escaped = escaped.replace("\u275e", "%E2%9D%9E");

            // Arabic
            escaped = escaped.replace("\u066a", "%D9%AA");
            escaped = escaped.replace("\u066d", "%D9%AD");
            escaped = escaped.replace("\u060c", "%D8%8C");
            escaped = escaped.replace("\u0660", "%D9%A0");
            escaped = escaped.replace("\u0661", "%D9%A1");
            escaped = escaped.replace("\u0662", "%D9%A2");
            escaped = escaped.replace("\u0663", "%D9%A3");
            escaped = escaped.replace("\u0664", "%D9%A4");
            escaped = escaped.replace("\u0665", "%D9%A5");
            escaped = escaped.replace("\u0666", "%D9%A6");
            escaped = escaped.replace("\u0667", "%D9%A7");
            escaped = escaped.replace("\u0668", "%D9%A8");
            escaped = escaped.replace("\u0669", "%D9%A9");
            escaped = escaped.replace("\u061b", "%D8%9B");
            escaped = escaped.replace("\u061f", "%D8%9F");
            escaped = escaped.replace("\u0621", "%D8%A1");
            escaped = escaped.replace("\u0622", "%D8%A2");
            escaped = escaped.replace("\u0623", "%D8%A3");
            escaped = escaped.replace("\u0624", "%D8%A4");
            escaped = escaped.replace("\u0625", "%D8%A5");
            escaped = escaped.replace("\u0626", "%D8%A6");
            escaped = escaped.replace("\u0627", "%D8%A7");
            escaped = escaped.replace("\u0628", "%D8%A8");
            escaped = escaped.replace("\u0629", "%D8%A9");
            escaped = escaped.replace("\u062a", "%D8%AA");
            escaped = escaped.replace("\u062b", "%D8%AB");
            escaped = escaped.replace("\u062c", "%D8%AC");
            escaped = escaped.replace("\u062d", "%D8%AD");
            escaped = escaped.replace("\u062e", "%D8%AE");
            escaped = escaped.replace("\u062f", "%D8%AF");
            escaped = escaped.replace("\u0630", "%D8%B0");
            escaped = escaped.replace("\u0631", "%D8%B1");
            escaped = escaped.replace("\u0632", "%D8%B2");
            escaped = escaped.replace("\u0633", "%D8%B3");
            escaped = escaped.replace("\u0634", "%D8%B4");
            escaped = escaped.replace("\u0635", "%D8%B5");
            escaped = escaped.replace("\u0636", "%D8%B6");
            escaped = escaped.replace("\u0637", "%D8%B7");
            escaped = escaped.replace("\u0638", "%D8%B8");
            escaped = escaped.replace("\u0639", "%D8%B9");
            escaped = escaped.replace("\u063a", "%D8%BA");
            escaped = escaped.replace("\u0640", "%D9%80");
            escaped = escaped.replace("\u0641", "%D9%81");
            escaped = escaped.replace("\u0642", "%D9%82");
            escaped = escaped.replace("\u0643", "%D9%83");
            escaped = escaped.replace("\u0644", "%D9%84");
            escaped = escaped.replace("\u0645", "%D9%85");
            escaped = escaped.replace("\u0646", "%D9%86");
            escaped = escaped.replace("\u0647", "%D9%87");
            escaped = escaped.replace("\u0648", "%D9%88");
            escaped = escaped.replace("\u0649", "%D9%89");
            escaped = escaped.replace("\u064a", "%D9%8A");

            // Polish
            escaped = escaped.replace("ż", URLEncoder.encode("ż", "UTF-8"));

            escaped = escaped.replace("ź", URLEncoder.encode("ź", "UTF-8"));


            // The '%' signs added above are Basic Latin, so this loop copies them as they are
            // rather than encoding them again.
            for (char c : escaped.toCharArray()) {
                // Blocks are matched by comparing the UnicodeBlock name string, so a block missing
                // from this chain is copied without encoding.
                if (String.valueOf(Character.UnicodeBlock.of(c)).equals("KATAKANA")) {
                    new_URL = new_URL + URLEncoder.encode(String.valueOf(c), "UTF-8");

                } else if (String.valueOf(Character.UnicodeBlock.of(c)).equals("HALFWIDTH_AND_FULLWIDTH_FORMS")) {
                    new_URL = new_URL + URLEncoder.encode(String.valueOf(c), "UTF-8");

                } else if (String.valueOf(Character.UnicodeBlock.of(c)).equals("CJK_UNIFIED_IDEOGRAPHS")) {
                    new_URL = new_URL + URLEncoder.encode(String.valueOf(c), "UTF-8");

                } else if (String.valueOf(Character.UnicodeBlock.of(c)).equals("BOX_DRAWING")) {
                    new_URL = new_URL + URLEncoder.encode(String.valueOf(c), "UTF-8");

                } else if (String.valueOf(Character.UnicodeBlock.of(c)).equals("MATHEMATICAL_OPERATORS")) {
                    new_URL = new_URL + URLEncoder.encode(String.valueOf(c), "UTF-8");

                } else {
                    new_URL = new_URL + c;
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return new_URL;
    }

    /**
     * Deletes the file if it exists, then removes media store rows whose DATA equals the path,
     * whatever the result of the file deletion. Returns the number of rows removed; a null path
     * returns 0 and touches nothing.
     */
    public static int removeFile(String songPath, Context activity) {
        int res = 0;
        if (songPath != null) {
            File file = new File(songPath);
            if (file.exists()) { // if there is a file in this path
                // The boolean result is ignored, so a failed delete still goes on to remove the
                // media store row.
                file.delete();

            }
            // now the part is deleted
            // but will be shown even after this deleting from the file lets
            // delete it from the database
            res = activity.getContentResolver().delete(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.MediaColumns.DATA + "=?", new String[]{songPath});
        }
        return res;
    }

}
