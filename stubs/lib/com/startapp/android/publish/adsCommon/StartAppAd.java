/*
 * Stand-in for the StartApp ad SDK (ad services are not rebuilt): it never has an ad.
 * Written from AdController, the only caller.
 */
package com.startapp.android.publish.adsCommon;

import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;

public class StartAppAd {
    public void showAd(AdDisplayListener listener) {
        listener.adNotDisplayed(null);
    }
}
