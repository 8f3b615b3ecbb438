/*
 * Shows full-screen interstitial ads with a time throttle, using an AppLovin ad when one is loaded
 * and an Airpush smartwall otherwise. initAds must run first because it configures AdConfig and
 * creates the Airpush Main and the AppLovin dialog that the display methods use.
 * displayFullScreenAd checks the static lastTimeInterstitial against a 55-second gap, and
 * displayAppLovinFull picks the network. The AppLovin listener methods and the inner Airpush
 * listener restamp lastTimeInterstitial on display, hide, click, close or error, so the gap
 * restarts after every ad event.
 */
package com.jalretra.converter.music.mp3;

import android.app.Activity;
import android.util.Log;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinSdk;
import com.iwlkiy.udlzck216804.AdConfig;
import com.iwlkiy.udlzck216804.AdListener;
import com.iwlkiy.udlzck216804.Main;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class AdController implements AppLovinAdDisplayListener, AppLovinAdLoadListener, AppLovinAdClickListener {
    private Main airpush;
    private AppLovinInterstitialAdDialog appLovinAd;
    private StartAppAd startAppAd;
    private boolean AirIntegrationFail = false;
    Activity activity;

    /**
     * Static, so every AdController instance shares one throttle clock; initAds and the ad event
     * callbacks set it to the current time.
     */
    public static Date lastTimeInterstitial;
    public static final int DELAY_BETWENN_ADS_SECONDS = 55;
    private AirpushAddListener airpushAddListener;

    public AdController(Activity activity) {
        this.activity = activity;
    }

    public void initAds(String sId){
        // Initialize the AppLovinSdk object
        AppLovinSdk.initializeSdk(activity);
        AppLovinSdk.getInstance(activity);

        //Airpush
        AdConfig.setAppId(0); // placeholder for the Airpush app id
        AdConfig.setApiKey("YOUR_AIRPUSH_API_KEY");
        AdConfig.setCachingEnabled(true);
        AdConfig.setPlacementId(0);

        airpushAddListener = new AirpushAddListener();
        airpush = new Main(activity, airpushAddListener);

        //AppLovin
        appLovinAd = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(activity), activity);
        appLovinAd.setAdDisplayListener(this);
        appLovinAd.setAdLoadListener(this);
        appLovinAd.setAdClickListener(this);


        // Only the first init stamps the clock, so a fresh process must wait 55 seconds after
        // initAds before displayFullScreenAd shows anything, while later inits keep the older
        // stamp.
        if(lastTimeInterstitial == null)
            lastTimeInterstitial = new Date();
    }

    public void show360() {
    }

    public void displayFullScreenAd() {
        // Any exception from the check or from showing the ad is swallowed, so a failed attempt
        // leaves the stamp unchanged and the caller sees no error.
        try {
            Date currentTime = new Date();
            if(lastTimeInterstitial != null) {
                // For example, with the last stamp at 10:00:00 and the time now 10:00:40,
                // diffInSec is 40 and no ad is shown; at 10:01:00 it is 60, which meets the
                // 55-second minimum.
                long diffInMs = currentTime.getTime() - lastTimeInterstitial.getTime();
                long diffInSec = TimeUnit.MILLISECONDS.toSeconds(diffInMs);
                Log.e("test", "TRY SHOW AD, DIFF: " + diffInSec);
                if (diffInSec >= (DELAY_BETWENN_ADS_SECONDS))
                    displayAppLovinFull();
            } else {
                Log.e("test", "JUST SHOW AD");
                displayAppLovinFull();
            }
        } catch (Exception e) {}
    }

    public void start() {
        Log.e("test", "START METHOD");
    }

    /**
     * Shows the AppLovin interstitial only if one is already loaded and otherwise hands off to
     * Airpush; calling this method directly skips the 55-second check.
     */
    public void displayAppLovinFull() {
        //IF APPLOVIN AD CACHED
        if (appLovinAd.isAdReadyToDisplay()) {
            appLovinAd.show();
            lastTimeInterstitial = new Date();
        } else {
            displayFullScreenAirpush();
        }
    }

    /**
     * Tries the cached smartwall first; if that throws, it starts a fresh smartwall request, and
     * onAdCached in the listener shows that ad once loading finishes.
     */
    public void displayFullScreenAirpush() {
        try {
            Log.e("test", "Try show cached ad airpush: " + airpush);
            airpush.showCachedAd(AdConfig.AdType.smartwall, airpushAddListener);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("test", "Try to load cached ad airpush");
            airpush.startInterstitialAd(AdConfig.AdType.smartwall, airpushAddListener);
        }
    }

    public void displayFullScreenStartApp() {
        startAppAd.showAd(new AdDisplayListener() {
            @Override
            public void adHidden(Ad ad) {
                lastTimeInterstitial = new Date();
                Log.e("test", "startApp adHidden");
            }

            // Notify user that an ad will not be displayed
            @Override
            public void adNotDisplayed(Ad ad) {
            }

            // Notify user that an ad has been displayed
            @Override
            public void adDisplayed(Ad ad) {
            }

            @Override
            public void adClicked(Ad ad) {
                lastTimeInterstitial = new Date();
                Log.e("test", "startApp adClicked");
            }
        });

    }

    class AirpushAddListener implements AdListener {

        @Override
        public void onError(ErrorType errorType, String errorMessage) {
            Log.e("Test", "AD ERROR");
            // Stamping on error as well means a failed Airpush attempt also holds off the next try
            // for 55 seconds.
            lastTimeInterstitial = new Date();
        }

        @Override
        public void onAdLoading() {

        }

        @Override
        public void onAdLoaded() {

        }

        @Override
        public void onAdExpanded() {

        }

        @Override
        public void onAdClicked() {
            lastTimeInterstitial = new Date();
        }

        @Override
        public void onAdClosed() {
            lastTimeInterstitial = new Date();
        }

        @Override
        public void onAdCached(AdConfig.AdType adType) {
            Log.e("test", "SHOW CACHED AD");
            try {
                airpush.showCachedAd(AdConfig.AdType.smartwall, airpushAddListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void adDisplayed(AppLovinAd ad) {
        lastTimeInterstitial = new Date();
    }

    @Override
    public void adHidden(AppLovinAd ad) {
        lastTimeInterstitial = new Date();
    }

    @Override
    public void adReceived(AppLovinAd ad) {
    }

    @Override
    public void failedToReceiveAd(int errorCode) {
    }

    @Override
    public void adClicked(AppLovinAd ad) {
        lastTimeInterstitial = new Date();
    }
}
