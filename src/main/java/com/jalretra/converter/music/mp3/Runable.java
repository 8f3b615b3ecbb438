package com.jalretra.converter.music.mp3;

import android.app.Activity;

/**
 * Work that MainActivity runs once its layout is set: counts the launch for the rate prompt.
 */
public class Runable {
    /**
     * Each call counts one launch, so a second call per start would count twice.
     */
    public static void run(Activity activity) {
        AppRater.app_launched(activity);
    }
}
