/*
 * Stand-in for the StartApp ad SDK (ad services are not rebuilt): it never has an ad.
 * Written from AdController, the only caller.
 */
package com.startapp.android.publish.adsCommon.adListeners;

import com.startapp.android.publish.adsCommon.Ad;

public interface AdDisplayListener {
    void adHidden(Ad ad);

    void adNotDisplayed(Ad ad);

    void adDisplayed(Ad ad);

    void adClicked(Ad ad);
}
