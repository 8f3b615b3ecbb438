/*
 * Stand-in for the AppLovin ad SDK (ad services are not rebuilt): it never has an ad.
 * Written from AdController, the only caller.
 */
package com.applovin.adview;

import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;

public class AppLovinInterstitialAdDialog {

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) {
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
    }

    /** No ad is ever loaded. */
    public boolean isAdReadyToDisplay() {
        return false;
    }

    public void show() {
    }
}
