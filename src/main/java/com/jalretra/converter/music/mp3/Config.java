package com.jalretra.converter.music.mp3;

import android.content.Intent;
import android.net.Uri;

import java.util.Random;

/**
 * Build switches, the YouTube API key choice, the User-Agent sent with every request and the
 * store intents used to rate the app.
 */
public class Config {
    /**
     * DEBUG follows the build type, so release builds get false with no edit here.
     */
    public static final boolean DEBUG = BuildConfig.DEBUG;

    /**
     * generateUserAgent picks one of these at random. A new entry needs no other change, since the
     * index bound is the array length.
     */
    private static final String[] USER_AGENTS = {
            "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/58.0.3029.110 Safari/537.36",
            "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:54.0) Gecko/20100101 Firefox/54.0",
            "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_5) AppleWebKit/603.2.4 (KHTML, like Gecko) Version/10.1.1 Safari/603.2.4",
            "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/59.0.3071.86 Safari/537.36"
    };

    /**
     * The market: form opens the store app. The https form below opens the same page in a browser.
     */
    public static final Intent marketIntentRate = new Intent(Intent.ACTION_VIEW,
            Uri.parse("market://details?id=" + BuildConfig.APPLICATION_ID));
    public static final Intent wwwIntentRate = new Intent(Intent.ACTION_VIEW,
            Uri.parse("https://play.google.com/store/apps/details?id=" + BuildConfig.APPLICATION_ID));

    /**
     * One of the two API keys, still encoded: the caller passes it through Util.getapiurl.
     */
    public static String generateYApiKey() {
        // A new Random on each call, so each key comes back about half the time, with no memory of
        // the last pick.
        return new Random().nextBoolean() ? BuildConfig.key1 : BuildConfig.key2;
    }

    public static String generateUserAgent() {
        // nextInt(length) gives 0 to length-1, so 0 to 3 for the four entries.
        return USER_AGENTS[new Random().nextInt(USER_AGENTS.length)];
    }
}
