/*
 * Stand-in for the StartApp ad SDK (ad services are not rebuilt): it never has an ad.
 * Written from AdController, the only caller.
 */
package com.startapp.android.publish.adsCommon;

public class Ad {
}
