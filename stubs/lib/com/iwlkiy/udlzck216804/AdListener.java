/*
 * Stand-in for the Airpush ad SDK (ad services are not rebuilt): it never has an ad.
 * Written from AdController, the only caller.
 */
package com.iwlkiy.udlzck216804;

public interface AdListener {
    enum ErrorType {
        NETWORK_ERROR
    }

    void onError(ErrorType errorType, String errorMessage);

    void onAdLoading();

    void onAdLoaded();

    void onAdExpanded();

    void onAdClicked();

    void onAdClosed();

    void onAdCached(AdConfig.AdType adType);
}
