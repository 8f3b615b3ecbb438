/*
 * Stand-in for the Airpush ad SDK (ad services are not rebuilt): it never has an ad.
 * Written from AdController, the only caller.
 */
package com.iwlkiy.udlzck216804;

public class AdConfig {
    public enum AdType {
        smartwall
    }

    public static void setAppId(int appId) {
    }

    public static void setApiKey(String apiKey) {
    }

    public static void setCachingEnabled(boolean enabled) {
    }

    public static void setPlacementId(int placementId) {
    }
}
