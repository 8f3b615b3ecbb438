/*
 * Hosts a three-page swipe screen (search, downloads, music library) and keeps a row of image
 * buttons and a hidden TabHost in step with a ViewPager, while a DownloadService stays bound for
 * the activity's lifetime. onCreate wires things in order: ads, tab buttons, the ad broadcast
 * receiver, the pager adapter, the TabHost, the page listener and the local song-start receiver;
 * then it starts and binds the service and fires two background HTTP tasks, a stats POST and a
 * version check. The download and library fragments are cached in fields that can be null after
 * the framework recreates fragments, so each user looks them up again by the pager's fragment tag
 * before using them. Row deletions, redownloads and song starts from the download views are routed
 * through here to both the service and the download fragment. onDestroy undoes the service binding
 * and both receiver registrations.
 */
package com.jalretra.converter.music.mp3;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.Toast;

import com.jalretra.converter.music.mp3.Model.Song;
import com.jalretra.converter.music.mp3.Utils.Debugger;
import com.jalretra.converter.music.mp3.Utils.Util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

/**
 * Implements the download list and fragment callbacks so those views reach the bound service and
 * the cached download fragment through this activity.
 */
public class MainActivity extends ActionBarActivity implements ActionBar.TabListener, DownloadListAdapter.OnDeleteRowListener,
        DownloadListAdapter.OnRedownloadListener, DownloadFragment.OnDeleteSongListener{
    /**
     * Static and reassigned in every onCreate, so it holds the application object cast from the
     * most recently created instance.
     */
    public static MyApplication application;
    private TabHost mTabHost;
    private static String[] defaultIds = { "1", "2" };
    private ImageButton firstTab, secondTab, thirdTab, fourthTab;
    private DownloadFragment dlFragment;
    private MusicLibFragment musicLibFragment;
    private AdReceiver adReceiver;
	/**
	 * This and report_name are concatenated after MyApplication.getUrlStatNazwa() to build the
	 * stats URL, in the order base + report_name + report_version + "/stats.php".
	 */
	private String report_version   = "3rdparty";
	private String report_name      = "raptor-v6-";
    /**
     * Taken once when the instance is constructed and sent as the "id" field of the stats POST, so
     * a recreated activity reports a new value.
     */
    public final long hash          = System.nanoTime();

    /**
     * Receives songs whose download has started and adds them to the download list.
     */
    private BroadcastReceiver onSongStartDownload = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Extras are read by name; a missing string extra yields null and a missing songDbId
            // yields 0.
            String id = intent.getStringExtra("songId");
            String raw = intent.getStringExtra("songRawId");
            String title = intent.getStringExtra("songTitle");
            String link = intent.getStringExtra("songLink");
            String duration = intent.getStringExtra("songDuration");
            long db_id = intent.getLongExtra("songDbId", 0);
            // The Song constructor takes (id, title, duration, link, raw), which is not the order
            // the extras are read in.
            Song song = new Song(id, title, duration, link, raw);
            song.setDbId(db_id);
            // The field is only set in getItem, so after fragments are restored from saved state
            // it may be null and is looked up by tag instead.
            if(dlFragment == null){
                dlFragment = (DownloadFragment) mAdapter.getFragmentForPosition(1);
            }
            // If page 1 has never been created, no fragment exists and this broadcast leaves the
            // download list unchanged.
            if(dlFragment != null){
                dlFragment.addSong(song);
            }
        }
    };

    /**
     * Defines callbacks for service binding, passed to bindService()
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // cast the IBinder and get the DownloadService instance
            DownloadService.LocalBinder binder = (DownloadService.LocalBinder) service;
            // The cast holds because the service hands back its own LocalBinder, which requires it
            // to run in this process.
            dlService = binder.getService();
            // Only place mBound becomes true; startDlService, stopDlService, showExitAlert and
            // OnDeleteRow all read it, so dlService is non-null whenever mBound is true.
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Called when the service connection is lost unexpectedly, not when unbindService is
            // called, so stopDlService resets mBound itself.
            dlService = null;
            mBound = false;
        }
    };
    private TabsPagerAdapter mAdapter;
    /**
     * Kept so stopDlService can stop the same service it started; a non-null value also shows that
     * a bind was requested.
     */
    private Intent dlIntent;
    /** Bound download service. */
    private DownloadService dlService;
    /** Flag indicating whether we are bound to the service. */
    private Boolean mBound;
    AdController ads;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    ViewPager mViewPager;

    /**
     * Indices into MyApplication.myUrl, shuffled in place by CheckUpdate, so each check starts
     * from the order the previous one left; myUrl needs at least six entries.
     */
    public int[] urlNo             = new int[] {0, 1, 2, 3, 4, 5};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ads = new AdController(this);
        // Requires the manifest's application class to be MyApplication, otherwise this cast
        // throws ClassCastException.
        application = (MyApplication) getApplication();

        try{
            // Loads AsyncTask on the main thread before any task below is created; any failure is
            // swallowed.
            Class.forName("android.os.AsyncTask");
        }
        catch(Throwable ignore){
            // ignored
        }
        // Must come before every findViewById call below, which would otherwise return null.
        setContentView(R.layout.activity_main);

        Runable.run(this);
        ads.initAds(MyApplication.getStarId());

        // removing actionbar
        final ActionBar actionBar = getSupportActionBar();
        // Specify that tabs should be displayed in the action bar.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // The action bar is set to tab mode but hidden; the visible tab bar is the image buttons
        // below.
        actionBar.hide();

        //------------------------------- tabs -----------------------------------------------
        firstTab = (ImageButton) findViewById(R.id.firstButton);
        secondTab = (ImageButton) findViewById(R.id.secondButton);
        thirdTab = (ImageButton) findViewById(R.id.thirdButton);
        fourthTab = (ImageButton) findViewById(R.id.fourthButton);
        // Each of the first three buttons changes the TabHost tab, whose listener moves the pager,
        // whose page listener then sets the same images again.
        firstTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mTabHost.setCurrentTab(0);
                firstTab.setImageResource(R.drawable.tab1_selected);
                secondTab.setImageResource(R.drawable.tab2_normal);
                thirdTab.setImageResource(R.drawable.tab3_normal);
            }
        });

        secondTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mTabHost.setCurrentTab(1);
                firstTab.setImageResource(R.drawable.tab1_normal);
                secondTab.setImageResource(R.drawable.tab2_selected);
                thirdTab.setImageResource(R.drawable.tab3_normal);
            }
        });

        thirdTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mTabHost.setCurrentTab(2);
                firstTab.setImageResource(R.drawable.tab1_normal);
                secondTab.setImageResource(R.drawable.tab2_normal);
                thirdTab.setImageResource(R.drawable.tab3_selected);
            }
        });

        // The fourth button never changes page; it shows the interstitial and then opens the rate
        // page.
        fourthTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                displayInterstitial();
                startRateActivity();
            }
        });
        adReceiver    = new AdReceiver();
        IntentFilter intentFilter = new IntentFilter("DISPLAY_AD");
        // The same receiver object is registered twice with two filters; the single
        // unregisterReceiver in onDestroy removes both registrations.
        registerReceiver(adReceiver, intentFilter);

        IntentFilter intentFilter2 = new IntentFilter("SHOW360");
        registerReceiver(adReceiver, intentFilter2);
        // -------------------------------- viewpager -----------------------------------------------
        mAdapter = new TabsPagerAdapter(getSupportFragmentManager());

        mViewPager          = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mAdapter);
        // With three pages and a limit of 2, every page stays alive once created, so the tag
        // lookups elsewhere keep finding their fragments.
        mViewPager.setOffscreenPageLimit(2);
      
          // Must run after mViewPager is assigned, because the tab-change listener set up inside
          // it moves the pager.
          initialiseTabHost();
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Reads getCurrentItem rather than the position argument; they agree once a page
                // has been selected.
                int pos = mViewPager.getCurrentItem();
                application.TrackEvent("MainActivity", "SlideScreen");
                switch (pos) {
                    case 0:
                        firstTab.setImageResource(R.drawable.tab1_selected);
                        secondTab.setImageResource(R.drawable.tab2_normal);
                        thirdTab.setImageResource(R.drawable.tab3_normal);
                        break;
                    case 1:
                        firstTab.setImageResource(R.drawable.tab1_normal);
                        secondTab.setImageResource(R.drawable.tab2_selected);
                        thirdTab.setImageResource(R.drawable.tab3_normal);
                        // Free space is refreshed each time the downloads page is shown, through
                        // the same tag lookup the other handlers use.
                        refreshDlFragmentFreeSpace();
                        break;
                    case 2:
                        firstTab.setImageResource(R.drawable.tab1_normal);
                        secondTab.setImageResource(R.drawable.tab2_normal);
                        thirdTab.setImageResource(R.drawable.tab3_selected);
                        break;
                }
                // TabHost and ViewPager both return early when asked for the index they already
                // show, which stops the tab listener and this listener from calling each other
                // endlessly.
                mTabHost.setCurrentTab(pos);
                // The full-screen ad call is made on every page selection, whether it came from a
                // swipe or a tab button.
                displayInterstitial();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                // Fires many times during a drag; until the page settles the current item is still
                // the old one, so the TabHost only follows committed pages.
                int pos = mViewPager.getCurrentItem();
                mTabHost.setCurrentTab(pos);
            }
        });
        
        //---------------------------------------------------------------------------------------

        LocalBroadcastManager.getInstance(this).registerReceiver(onSongStartDownload,
                new IntentFilter("onSongStartDownload"));

        // Skipped when the activity is already finishing, because a dialog shown on a finishing
        // activity cannot be displayed.
        if (!Util.checkInternetConnection() && !isFinishing()) {
            // internet connection not available! show dialog
            showAlertDialog(getResources().getString(R.string.nointernet_title), getResources().getString(R.string.nointernet_msg), false);
        }
        //convUrl link to NULL
        MyApplication.setConvUrlTask(null);
        //start download service
        startDlService();
        // Sends ANDROID_ID to the stats URL; on Honeycomb and later the thread pool runs it in
        // parallel with the version check instead of queueing behind it, and any exception is
        // ignored.
        try{
            String android_id = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                new RequestTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, MyApplication.getUrlStatNazwa() + report_name + report_version + "/stats.php", android_id);

            }else{
                new RequestTask().execute(MyApplication.getUrlStatNazwa() + report_name + report_version + "/stats.php", android_id);
            }
        } catch(Exception e){
        }
        // The false flag is stored by CheckUpdate; the result only surfaces as the new-version
        // dialog.
        checkUpdateTask(false);
        //track screen view
        if(application != null){
            // The null guard protects against the cast above having produced null.
            application.trackScreen("MainActivity");
        }
    }

    public void forceCrash(){
        // Throws unconditionally, so the calling thread gets an uncaught RuntimeException unless
        // the caller catches it.
        throw new RuntimeException("This is a crash");
    }

    @Override
  protected void onStart() {
    super.onStart();
      // Runs on every start, including returns from the background, not just the first creation.
      ads.start();
      application.TrackEvent("MainActivity", "OnStart");
  }

  @Override
  protected void onStop() {
    super.onStop();
      application.TrackEvent("MainActivity", "OnStop");
  }
  
  /**
   * Uses the same cached-or-looked-up pattern as the other download fragment users; it does
   * nothing if page 1 has not been created yet.
   */
  public void refreshDlFragmentFreeSpace(){
	   if(dlFragment == null){
           dlFragment = (DownloadFragment) mAdapter.getFragmentForPosition(1);
       }
       if(dlFragment != null){
    	   dlFragment.refreshFreeSpace();
       }
  }

    private static void AddTab(MainActivity activity, TabHost tabHost, TabHost.TabSpec tabSpec) {
        // Each tab gets a new MyTabFactory built with the activity as its content; the pages the
        // user sees live in the ViewPager.
        tabSpec.setContent(new MyTabFactory(activity));
        tabHost.addTab(tabSpec);
    }

    //Method to setup tab widget
    private void initialiseTabHost() {
        // setup() must be called before addTab when the TabHost is found with findViewById rather
        // than hosted by a TabActivity.
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup();

        TabHost.TabSpec spec;
        spec = mTabHost.newTabSpec("ButtonTab").setIndicator("ButtonTab");
        MainActivity.AddTab(this, mTabHost, spec);
        spec = mTabHost.newTabSpec("ImageTab").setIndicator("ImageTab");
        MainActivity.AddTab(this, mTabHost, spec);
        // Syncing uses tab indices, not tags; three tabs give indices 0 to 2, one per pager page.
        spec = mTabHost.newTabSpec("ImageTab").setIndicator("ImageTab");
        MainActivity.AddTab(this, mTabHost, spec);

        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            public void onTabChanged(String tabName) {
                int pos = mTabHost.getCurrentTab();
                // This is the step that turns a button press into a pager move, since the buttons
                // only call setCurrentTab.
                mViewPager.setCurrentItem(pos);
            }
        });
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        // Maps an action bar tab's position straight onto a pager page.
        mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    /**
     * An inner, non-static class so getItem can write the activity's fragment fields and
     * getFragmentForPosition can reach mViewPager and the fragment manager.
     */
    public class TabsPagerAdapter extends FragmentPagerAdapter {

        public TabsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int index) {
            // The framework calls this only when no fragment with the page's tag exists yet;
            // restored fragments skip it, which is why the cached fields can stay null.
            Fragment curr_fragment = null;
            switch (index) {
                case 0:
                    curr_fragment = SearchFragment.newInstance();
                    break;
                case 1:
                    dlFragment = DownloadFragment.newInstance();
                    curr_fragment = dlFragment;
                    break;
                case 2:
                    musicLibFragment = MusicLibFragment.newInstance();
                    curr_fragment = musicLibFragment;
                    break;
            }
            // An index outside 0 to 2 returns null; getCount keeps the pager from asking for one.
            return curr_fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }

        public String makeFragmentName(int viewId, long index)
        {
            // Rebuilds the tag FragmentPagerAdapter gives its fragments; with pager id 100 and
            // page 1 (getItemId defaults to the position) the tag is "android:switcher:100:1".
            return "android:switcher:" + viewId + ":" + index;
        }

        public @Nullable Fragment getFragmentForPosition(int position){
            // Returns null until the pager has created that page, so every caller checks for null.
            String tag = makeFragmentName(mViewPager.getId(), getItemId(position));
            Fragment fg = getSupportFragmentManager().findFragmentByTag(tag);
            return fg;
        }
        @Override
        public CharSequence getPageTitle(int position) {
            String curr_title = null;
            switch (position) {
                case 0:
                    curr_title = getResources().getString(R.string.title_section1);
                    break;
                case 1:
                    curr_title = getResources().getString(R.string.title_section2);
                    break;
                case 2:
                    curr_title = getResources().getString(R.string.title_section3);
                    break;
            }
            return curr_title;
        }
    }

    @Override
    protected void onDestroy() {
        // The service is cancelled and unbound while the activity is still valid, then both
        // receivers are removed before super runs.
        stopDlService();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(onSongStartDownload);
        unregisterReceiver(adReceiver);
        super.onDestroy();
    }


    // handles the back key; returns true when the exit alert should be shown
    private boolean shouldShowExitAlert() {
        int currItem = mViewPager.getCurrentItem();
        if(currItem == 2){
            if(musicLibFragment == null){
                musicLibFragment = (MusicLibFragment) mAdapter.getFragmentForPosition(2);
            }
            if(musicLibFragment != null){
                if(musicLibFragment.isSearchVisible()){
                    musicLibFragment.hideSearchBar(null,this);
                } else{
                    return true;
                }
            } else{
                return true;
            }
        } else{
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Back is always consumed, so the activity never finishes straight from the key; leaving
        // goes through the exit dialog's Yes button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean result = shouldShowExitAlert();
            if(result){
                showExitAlert();
            }
            return true;
        }
        // On LG devices running Jelly Bean or older the menu key-down is swallowed and onKeyUp
        // opens the options menu itself.
        if((keyCode == KeyEvent.KEYCODE_MENU) && (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) && (Build.MANUFACTURER.compareTo("LGE") == 0)){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event){
        if((keyCode == KeyEvent.KEYCODE_MENU) && (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) && (Build.MANUFACTURER.compareTo("LGE") == 0)){
            openOptionsMenu();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
    * alert dialog for exit app
    */
    public void showExitAlert(){
        // The full-screen ad call comes before the dialog is built, so both are requested on every
        // exit attempt.
        ads.displayFullScreenAd();    
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // mBound is checked before dlService is used; a true mBound guarantees dlService was set
        // in the same callback.
        if((mBound != null) && (mBound == true) && (dlService.checkIfDownload() == true)){
            builder.setMessage(getResources().getString(R.string.exit_message_download));
        } else {
            builder.setMessage(getResources().getString(R.string.exit_message));
        }
          // Add the buttons
        builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
               // finish leads to onDestroy, where stopDlService cancels every running download.
               public void onClick(DialogInterface dialog, int id) {
                   // User clicked OK button
                   finish();
               }
           });
        // The service is asked again here, so the neutral button appears only if a download is
        // still running at this point.
        if((mBound != null) && (mBound == true) && (dlService.checkIfDownload() == true)){
            builder.setNeutralButton(getResources().getString(R.string.keep_downloading), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Moving the task back keeps the activity, and with it the binding and
                    // downloads, alive.
                    moveTaskToBack(true);
                }
            });
        }
        builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
                   // User cancelled the dialog
               }
           });
        AlertDialog dialog = builder.create();
        // A dialog shown on a finishing activity throws, so it is only shown while the activity is
        // alive.
        if (!this.isFinishing())
        {
            dialog.show();
        }
    }

    @Override
    public void OnDeleteRow(long id, int status) {
        Log.e("debug", "MainActivity onDeleteRow: id: " + id + ", status: " + status);
        // The service cancel runs only while bound; the fragment update below runs either way, so
        // the row leaves the list even without a service.
        if (dlService != null && mBound != null) {
            if (mBound == true) {
                dlService.cancelDownload(id, status, null);
            }
        }
        if (dlFragment == null) {
            dlFragment = (DownloadFragment) mAdapter.getFragmentForPosition(1);
        }
        if (dlFragment != null) {
            dlFragment.OnDeleteRow(id, status);
        }
    }

    @Override
    public void onReDownload(long id, String raw, String title){
        // Ids of 0 or below are ignored; status 0 is written to the database first and then
        // mirrored in the fragment, without calling the service.
        if(id > 0){
            try{
                Log.e("debug", "MainActivity onReDownload: " + id);
                DatabaseHelper.getInstance(getApplicationContext()).updateStatus(id, 0);
                if(dlFragment == null){
                    dlFragment = (DownloadFragment) mAdapter.getFragmentForPosition(1);
                }
                if(dlFragment != null){
                    dlFragment.updateStatus(id, 0);
                }
            } catch(Exception e){
                e.printStackTrace();
            }
        }
    }
    @Override
    public void onDeleteSong(long id, int status){
        // Fragment deletions take the same path as adapter row deletions.
        this.OnDeleteRow(id, status);
    }

    /**
    * alert dialog for not internet
    */
    public void showAlertDialog(String title, String message, final boolean status){
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle(title);
        builder.setMessage(message);
        // true shows the OK icon, false the warning icon; onCreate's no-internet call passes
        // false.
        if(status)
        	builder.setIcon(R.drawable.ok_icon);
        else
        	builder.setIcon(R.drawable.warning_icon);
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
                   // only dismisses the dialog
               }
           });
        AlertDialog dialog = builder.create();
        // This method shows the dialog without an isFinishing check; onCreate checks before
        // calling it.
        dialog.show();
    }

    /**
    * Start Download service
    */
    private void startDlService(){
        // On the first onCreate mBound is still null, which counts as not bound.
        if((mBound == null) || (mBound == false)){
            dlIntent = new Intent(this, DownloadService.class);
            // Starting the service before binding keeps it running after unbinding until
            // stopService is called.
            startService(dlIntent);
            bindService(dlIntent, mConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
    * Stop Download service
    */
    private void stopDlService(){
        // All downloads are cancelled through the binder before unbinding, because dlService
        // cannot be reached afterwards.
        if((mBound != null) && (mBound == true)){
            dlService.cancelAllDownload();
            // Unbind from the service
            unbindService(mConnection);
            mBound = false;
            stopService(dlIntent);
        } else if(dlIntent != null){
            // Bound but not connected yet: the binding is given back all the same.
            unbindService(mConnection);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu;
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    private void startRateActivity(){
        // A failure to start the store intent falls back to the web intent; any other exception
        // shows a toast near the bottom of the screen.
        try{
            startActivity(Config.marketIntentRate);
        } catch(ActivityNotFoundException anfe){
            // no market app - open the rate page in a browser
           startActivity(Config.wwwIntentRate);
        } catch(Exception e){
            Toast t = Toast.makeText(this, getResources().getString(R.string.no_activity_to_handle_intent), Toast.LENGTH_LONG);
            t.setGravity(Gravity.BOTTOM, 0, 120);
            t.show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The rate item shows the interstitial and opens the rate page, like the fourth tab
        // button; other items go to the default handling.
        if (item.getItemId() == R.id.rate) {
            displayInterstitial();
            startRateActivity();
            result = true;
        }
        else{
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    public void displayInterstitial() {
        // Shared by the tab buttons, page changes, the rate item and the DISPLAY_AD broadcast.
        ads.displayFullScreenAd();
    }

public void show360() {
        ads.show360();
    }
    /**
     * CheckUpdate - for checking new version of app and send an alert dialog to user.
     */
    public class CheckUpdate extends AsyncTask{
        /**
         * Appended to a base from Util.getapiurl for each candidate server, giving base + package
         * name + "/get_version.php".
         */
        private String address = getApplicationContext().getPackageName() + "/get_version.php";
        /**
         * If every server fails, "1.00" is compared against MyApplication.VERSION, so the dialog
         * appears only when the installed version parses below 1.00.
         */
        private String version = "1.00";
        private String urlVersion = "";
        private boolean callback;
        public CheckUpdate(boolean callback){
        	this.callback = callback;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            boolean found = false;
            BufferedReader br = null;
            // Servers are tried in a random order and the loop stops at the first one that returns
            // both fields.
            Util.shuffleArray(urlNo);
            for(int k = 0; k < urlNo.length; k++){
                String bodyContent = "";
                Log.e("debug", "GetVersion url: " + Util.getapiurl(MyApplication.myUrl[urlNo[k]]) + address);
                try{
                    URL url = new URL(Util.getapiurl(MyApplication.myUrl[urlNo[k]]) + address);
                    URLConnection conn = url.openConnection();
                    conn.setConnectTimeout(6000);
                    conn.setReadTimeout(6000);
                    br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"), 8192);
                } catch(Exception ex){
                    ex.printStackTrace();
                }
                // A server whose connection failed is skipped and the next index is tried.
                if(br == null){
                    continue;
                }
                try{
                    String inputLine;
                    try{
                        while((inputLine = br.readLine()) != null){
                            bodyContent = bodyContent + inputLine;
                        }
                    } finally{
                        br.close();
                    }
                    // Expects a body like {"root":{"version":"1.05","link":"..."}}; a missing key
                    // throws and the loop moves on.
                    JSONObject jObj = new JSONObject(bodyContent);
                    JSONObject root = jObj.getJSONObject("root");
                    version = root.getString("version");
                    urlVersion = root.getString("link");
                    // Set only after both version and urlVersion are read, so a partial answer
                    // never ends the loop.
                    found = true;
                } catch(Exception e){
                    e.printStackTrace();
                }
                if(found)
                    break;
            }
            // The result goes back through the version and urlVersion fields, not the return
            // value.
            return null;
        }
        @Override
        protected void onPostExecute(Object o) {
            double new_d_version = 1.00;
            double d_version = 1.00;
            try{
                // Versions are compared as doubles: server "1.05" against installed "1.02" gives
                // 1.05 > 1.02 and the dialog; "1.10" against "1.9" gives 1.1 < 1.9 and no dialog.
                new_d_version = Double.parseDouble(version);
                d_version = Double.parseDouble(MyApplication.VERSION);
            } catch(NumberFormatException nfe){
                // some parse error - send message to developers
                Debugger.setParam("Location","MainActivity (CheckUpdate()) => onPostExecute NumberFormatException");
                Debugger.setParam("new_d_version", version+" ");
                Debugger.setParam("d_version", MyApplication.VERSION+" ");
                Debugger.sendException(nfe);
            }
            // onPostExecute runs on the UI thread, so the dialog can be built here, but not on a
            // finishing activity.
            if((new_d_version > d_version) && !isFinishing()){
            	showNewVersionDialog(version, urlVersion);
            }
        }
    }

    /**
     * checkUpdateTask - for checking new version of app
     * @param callback - passed to CheckUpdate as its callback flag
     */
    private void checkUpdateTask(boolean callback){
        // Honeycomb and later use the thread pool so this task is not queued behind the stats
        // request.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            CheckUpdate checkUpdateAsyncTask = new CheckUpdate(callback);
            checkUpdateAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }else{
            CheckUpdate checkUpdateAsyncTask = new CheckUpdate(callback);
            checkUpdateAsyncTask.execute();
        }
    }

    /**
    * alert dialog for new version of app
    */
    private void showNewVersionDialog(String version, final String url){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The message reads: new_version_message, a space, the installed version,
        // new_version_message2, a space, the server version.
        builder.setMessage(
            getResources().getString(R.string.new_version_message) +
            " " +
            MyApplication.VERSION +
            getResources().getString(R.string.new_version_message2) +
            " " +
            version
        );
         // Add the buttons
        builder.setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
                   // Opens the server-supplied link with whatever app handles ACTION_VIEW for it.
                   Intent i = new Intent(Intent.ACTION_VIEW);
                   i.setData(Uri.parse(url));
                   startActivity(i);
               }
           });
        builder.setNegativeButton(R.string.update_later, new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
                   // User cancelled the dialog
               }
           });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Broadcast receiver for the DISPLAY_AD and SHOW360 broadcasts.
     */

    public class AdReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

           // The two checks are independent; an intent's single action matches at most one of
           // them.
           if(intent.getAction().equals("DISPLAY_AD")) {
                   displayInterstitial();
           }
           if(intent.getAction().equals("SHOW360")) {
                   show360();
           }
        }
    }

    /**
     * Posts the stats form in the background; the body is only logged and the task yields an empty
     * string.
     */
    class RequestTask extends AsyncTask<String, String, String>{

        @Override
        protected String doInBackground(String... uri) {
            String responseString = "";
            try {
                URL url = new URL(uri[0]);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(5000);
                conn.setConnectTimeout(5000);
                // setDoOutput makes the connection send a request body, which getOutputStream
                // below requires.
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os      = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                // The form body is "id=<hash>&device_id=<ANDROID_ID>&locale=<country code>".
                writer.write("id=" + String.valueOf(hash) + "&device_id=" + uri[1]+ "&locale=" + Util.getCountryCode(getApplicationContext()));
                writer.flush();
                writer.close();
                os.close();

                // getResponseCode sends the request and waits for the status line, within the
                // five-second timeouts.
                int responseCode = conn.getResponseCode();

                // Only a 200 response has its body read; any other status leaves the logged
                // response empty.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String line;
                    BufferedReader br=new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    while ((line=br.readLine()) != null) {
                        responseString += line;
                    }
                    br.close();
                }
                else {
                    responseString="";
                }
                conn.disconnect();
                Log.e("response", responseString);
                Log.e("device Id", uri[1]);

            } catch (Exception e) {
               e.printStackTrace();

            }

            // Returns an empty string whatever the server sent, so onPostExecute gets nothing to
            // act on.
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }
}
