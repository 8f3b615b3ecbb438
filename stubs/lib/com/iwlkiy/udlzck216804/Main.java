/*
 * Stand-in for the Airpush ad SDK (ad services are not rebuilt): it never has an ad.
 * Written from AdController, the only caller.
 */
package com.iwlkiy.udlzck216804;

import android.app.Activity;

public class Main {

    public Main(Activity activity, AdListener listener) {
    }

    public void showCachedAd(AdConfig.AdType adType, AdListener listener) {
        listener.onError(AdListener.ErrorType.NETWORK_ERROR, "No ad available");
    }

    public void startInterstitialAd(AdConfig.AdType adType, AdListener listener) {
        listener.onError(AdListener.ErrorType.NETWORK_ERROR, "No ad available");
    }
}
