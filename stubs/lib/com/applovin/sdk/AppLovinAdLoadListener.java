/*
 * Stand-in for the AppLovin ad SDK (ad services are not rebuilt): it never has an ad.
 * Written from AdController, the only caller.
 */
package com.applovin.sdk;

public interface AppLovinAdLoadListener {
    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
