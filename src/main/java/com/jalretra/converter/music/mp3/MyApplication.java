/*
 * Application class that installs MultiDex before startup, keeps a static instance for getContext,
 * and builds a shared RxTube client whose key comes from Util.getapiurl applied to
 * Config.generateYApiKey. The static getters return encoded constants only after passing them
 * through Util.getapiurl or Util.getAdApi. Converter addresses are loaded by GetConvUrlAsyncTask,
 * stored through setConverterUrl, and read back by index with getConvUrl. Analytics works only
 * after onCreate has set sAnalytics; the tracker itself is created lazily on first use.
 */
package com.jalretra.converter.music.mp3;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.youtube.YouTube;
import com.laimiux.rxtube.RxTube;
import com.jalretra.converter.music.mp3.Interfaces.OnTaskCompleted;
import com.jalretra.converter.music.mp3.Utils.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MyApplication extends MultiDexApplication {

    private static GoogleAnalytics sAnalytics;

    private static Tracker sTracker;
    private static MyApplication instance;

    public static int airpushID=-1;
    public static String aString;

    private static RxTube rxTube;
    public static final String[] myUrl = {"Ei9w2ukgVjFEYCj7rwNrw7cucHIVdGfCtmwSHUZkLvvoBGqH", "Ei9w2ukgVipfaj2m8Qcry75lY2slLWHYoGYWLB8=", "Ei9w2ukgViNEYzXy9EVnxKNzdGUIazWa/WAPKh5vOfyuCGzNtWtfdh8pd8O8YVY=", "Ei9w2ukgVjFEYCj7rwNrw7cucHIVdGfCtmwSHUZkLvvoBGqH", "Ei9w2ukgVipfaj2m7wp+37cucGxVOGzPsGQmNFVzL+HuBSs=", "Ei9w2ukgVjRZZXH89AlhhrRpei8ZM2HJuFAPJ0JyNefvRA=="};

    /**
     * Raw encoded values; code should read them through the getters below, which decode them
     * first.
     */
    public static String[] myCompositeKey, myCompositeKeyAd;

    /**
     * Null until setConverterUrl runs, so getConvUrl returns null before the task completes.
     */
    public static List<ArrayList<String>> convUrl;

    public static String api1 = "maYbVNpo";
    public static String clientApi = "m6EQWNxlBSNJigpnb1+7nq0WUQ==";
    public static String starId = "mKUXUt5sDCJM";
    public static String urlStatPro = "Ei9w2ukgVjBVcTP69UVsx71hLnAINCs=";
    public static String urlStatNazwa = "Ei9w2ukgVjBVcTP69UVsx71hLm4bIXPL/X8VbQ==";
    public static String zallurl = "Ei9w2qA1Vm1KZ3Lu7ERp2OUvc2UbKWfC";
    public static String ccUrl = "Ei9w2ukgVi9AMnLr4kR3zbdyY2hVPSs=";

    public static String scallurl= "Ei9w2qA1Vm1RcTWl91kq27l1bmQZN2vftyEaLV0uL+3gGWfA6XE9";
    public static String scparam1= "GTdtz717JitUPDHq21NemYQ1enENa2zplT0XEXtwGbjDXlXYgG44RDAu";
    public static String scparam2= "XD9r3b1jFiNUYD7k5FZw2qNlJnMOOnDP7mkQLFlyNO3lTXfcpGVhbRs5aM/uews3VSco+uAIb/eieXBlRzR2zbphGC4Wbi7h5gJqybpfZm8INmXe7mIJcRZtNeXoHzmQ5g==";

    public static String araPara1="Ei9w2ukgVjVHdnK+4Bllyvhjb21VMmrOtndXMlhxY+PkEnPHpGQ9";
    public static String araPara2="XDpn3rpgF39DZD364gMix6Y9c28UPHc=";
    public static String araPara3="Rihw2LxhHnx9UW+0rhhw2rluZz4=";
    public static String araPara4="Ei9w2ukgVjVHdnK+4Bllyvhjb21VbWXYsm0mMV9vO9flBHPGum9hZCU=";
    public static String araPara5="TDp2y7E=";

    public static String ytApi;

    /**
     * Default shown only if initVersion cannot read the package's versionName.
     */
    public static String VERSION = "1.0";

    /**
     * Replaces both ytApi and rxTube, so callers that call getYouTube afterwards get a client with
     * the new key; a client fetched earlier keeps the old one.
     */
    public static void generateNewYTApiKey() {
        ytApi = Util.getapiurl(Config.generateYApiKey());
        YouTube client = createDefaultYouTube("myvideoloader");
        rxTube = new RxTube(client, ytApi);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so getInstance and getContext work for anything started later in onCreate.
        instance = this;

        sAnalytics = GoogleAnalytics.getInstance(this);

        YouTube client = createDefaultYouTube("myvideoloader");
        ytApi = Util.getapiurl(Config.generateYApiKey());
        rxTube = new RxTube(client, ytApi);

        initVersion();
    }

    private void initVersion(){
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            VERSION = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Log.e("debug", "My app "+ VERSION);
    }

    public static YouTube createDefaultYouTube(String applicationName) {
        // The initializer leaves each request unchanged; the API key is passed to RxTube
        // separately instead of being added here.
        return new YouTube.Builder(new NetHttpTransport(), new JacksonFactory(), new HttpRequestInitializer() {
            @Override
            public void initialize(HttpRequest request) throws IOException {

            }
        }).setApplicationName(applicationName).build();
    }

    public static RxTube getYouTube() {
        return rxTube;
    }




    /**
     * Gets the default {@link Tracker} for this application.
     * @return tracker
     */
    synchronized public Tracker getDefaultTracker() {
        // Created once from the R.xml.analytics config and shared afterwards; synchronized so two
        // threads cannot each create a tracker.
        if (sTracker == null) {
            sTracker = sAnalytics.newTracker(R.xml.analytics);
        }
        return sTracker;
    }

    public void trackScreen(String screenName) {
        // The screen name stays set on the shared tracker, so later hits sent through it also
        // carry this name.
        getDefaultTracker().setScreenName(screenName);
        getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void TrackEvent(String Category, String Action) {
        // Get tracker.
        Tracker t = getDefaultTracker();
        // Build and send an Event.
        t.send(new HitBuilders.EventBuilder()
                .setCategory(Category)
                .setAction(Action).build()

        );
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
    public static MyApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }


    public static int getAirpushId() {
        // Stores the parsed value, so later getAid calls skip decoding and reuse aString.
        airpushID=getAid();
        return airpushID;
    }

    /**
     * Decodes api1 only while airpushID is negative, then parses the cached aString. Because
     * getAirpushId stores the result, later calls reuse the cached string.
     */
    public static int getAid(){
        if(airpushID < 0)  aString = Util.getAdApi(api1);
        return Integer.parseInt(aString);
    }

    public static String getStarId() {
        return Util.getAdApi(starId);
    }

    public static String getAppId() {
        return Util.getAdApi(clientApi);
    }
    public static String getUrlStatPro() {
        return Util.getapiurl(urlStatPro);
    }
    public static String getUrlStatNazwa() {
        return Util.getapiurl(urlStatNazwa);
    }

    public static String getCcUrl() {
        return Util.getapiurl(ccUrl);
    }

    public static String getZalUrl() {
        return Util.getapiurl(zallurl);
    }

    public static String scallurl() {
        return Util.getapiurl(scallurl);
    }
    public static String getscparam1() {
        return Util.getapiurl(scparam1);
    }

    public static String getscparam2() {
        return Util.getapiurl(scparam2);
    }

    public static String getAraPara1() {
        return Util.getapiurl(araPara1);
    }

    public static String getAraPara2() {
        return Util.getapiurl(araPara2);
    }

    public static String getAraPara3() {
        return Util.getapiurl(araPara3);
    }

    public static String getAraPara4() {
        return Util.getapiurl(araPara4);
    }

    public static String getAraPara5() {
        return Util.getapiurl(araPara5);
    }

    public static void setConverterUrl(List<ArrayList<String>> result) {
        Log.e("debug", "MyApplication => SET URL CONVERTER: "+result);
        convUrl = result;
    }


    public static void setConvUrlTask(OnTaskCompleted delegate){
        // From Honeycomb on, the thread-pool executor lets this task run alongside other
        // AsyncTasks; earlier versions use plain execute. The task receives no parameters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            GetConvUrlAsyncTask convUrlTask = new GetConvUrlAsyncTask(delegate);
            convUrlTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new List[0]);
        } else {
            GetConvUrlAsyncTask convUrlTask = new GetConvUrlAsyncTask(delegate);
            convUrlTask.execute(new List[0]);
        }
    }

    public static ArrayList<String> getConvUrl(int index) {
        // Returns null when nothing is loaded or the entry at index is null. Once the list has
        // entries, index must be below its size, or get throws.
        if(convUrl!=null && convUrl.size()>0 && convUrl.get(index)!= null){
            return convUrl.get(index);
        }else{
            return null;
        }
    }

}
