/*
 * Stand-in for the AppLovin ad SDK (ad services are not rebuilt): it never has an ad.
 * Written from AdController, the only caller.
 */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    private static AppLovinSdk instance;

    public static void initializeSdk(Context context) {
        getInstance(context);
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }
}
