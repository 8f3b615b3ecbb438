/*
 * Plays a single song in a full-screen activity, streaming a remote address or a local file, and
 * can record the song as a download. onCreate reads the song's intent extras, wires the controls
 * and builds the MediaPlayer. The first play press starts ConnectionCheck in the background, which
 * turns the link into a playable address in songLink by following Location headers, scraping a
 * page or running a YouTubeExtractor. runSong then hands that address to runSongTask; for ids
 * containing "ytextreme" with dlButton set, CheckYYSize first picks a stream by probing sizes.
 * onPrepared starts playback and requests audio focus, while a Handler loop refreshes the time
 * labels and seek bar every 500 ms. The dismissed flag, set in onDestroy, is checked by runSong,
 * the extraction callback and CheckYYSize before they touch the player.
 */
package com.jalretra.converter.music.mp3;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import at.huber.youtubeExtractor.VideoMeta;
import at.huber.youtubeExtractor.YouTubeExtractor;
import at.huber.youtubeExtractor.YtFile;

import com.jalretra.converter.music.mp3.Utils.Debugger;
import com.jalretra.converter.music.mp3.Utils.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registered as every listener of each MediaPlayer built by initMediaPlayer and as the audio-focus
 * listener, so playback events, seek-bar events and focus changes all land in this one instance
 * and share its flags.
 */
@SuppressLint("NewApi")
public class ViewSongDialog extends Activity implements
        OnSeekBarChangeListener, OnCompletionListener, OnPreparedListener, OnErrorListener, OnBufferingUpdateListener, OnAudioFocusChangeListener {
    /**
     * Replaced by a new instance whenever initMediaPlayer runs, which happens after the releases
     * in onError and in the focus-gain failure path, so code must read the field at the moment of
     * use.
     */
    private MediaPlayer mp;
    private SeekBar songProgressBar;
    private TelephonyManager tpm;
    private TextView songDurationLabel, currentDurationLablel, dialog_song_name;
    private ImageButton playButton, closeButton, volumeButton;
    ProgressBar loadSpinner;
    /**
     * songLink starts as the "link" extra and is overwritten by ConnectionCheck and the extraction
     * callback with the resolved address. rawSongLink keeps the extra unchanged, so the retries in
     * onError resolve from the original value and the download row records both.
     */
    private String songTitle, songLink, rawSongLink, songId, songDuration;
    private ConnectionCheck connectionCheck;
    /**
     * Last extraction result; runSong falls back to it when called without files.
     */
    private SparseArray<YtFile> currentYtFiles;
    private ImageView noteIcon;
    private Button downloadButton;
    /**
     * True, which is also the default when the extra is missing, for a remote song with a download
     * button. False means the link is a local file path and only the note icon is shown.
     */
    private boolean dlButton;
    private VerticalSeekBar volumeControl;
    private RelativeLayout volumePanel;
    private Toast toast;
    /**
     * Kept so onDestroy can cancel a size probe that is still running.
     */
    CheckYYSize checkSizeTask;
    /**
     * yError and yError2 mark the first and second retry in onError as used, so a third failure
     * shows the failure toast. volumeSeekBarInitialized makes the volume panel sizing in
     * onWindowFocusChanged run once.
     */
    private boolean yError = false, yError2 = false, dialogPaused, volumeSeekBarInitialized = false;
    // Handler to update UI timer, progress bar etc,.
    private Handler mHandler = new Handler(), vHandler = new Handler();
    /**
     * paused is true after a user pause or a transient focus loss, and the play button then
     * resumes with start() instead of loading again. songLoaded turns true in onPrepared, and the
     * seek and completion handlers do nothing before that.
     */
    private boolean paused = false, songLoaded = false;
    private AudioManager audioManager = null;
    private boolean muted = false;
    /**
     * Set in onDestroy; background results that arrive later must not touch the released player.
     */
    private boolean dismissed = false;
    /**
     * True while the volume bar is being dragged, so a touch outside the window does not close the
     * activity mid-drag.
     */
    private boolean volumeTracikng = false;
    /**
     * Background Runnable thread
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        // Reposts itself every 500 ms whether or not the player is playing, so the loop only ends
        // through mHandler.removeCallbacks; while paused it just skips the updates.
        public void run() {
            if (mp != null) {
                if (mp.isPlaying()) {
                    long totalDuration = mp.getDuration();
                    long currentDuration = mp.getCurrentPosition();
                    // Displaying Total Duration time
                    if (totalDuration > 0) {
                        songDurationLabel.setText("" + milliSecondsToTimer(totalDuration));
                    }
                    // Displaying time completed playing
                    currentDurationLablel.setText("" + milliSecondsToTimer(currentDuration));
                    // Updating progress bar
                    int progress = getProgressPercentage(currentDuration, totalDuration);
                    // The bar's max is 100, set in onCreate, so the percentage maps straight onto
                    // it.
                    songProgressBar.setProgress(progress);
                }
            }
            // Running this thread after 500 milliseconds
            mHandler.postDelayed(this, 500);
        }
    };

    /**
     * Hides the volume panel and swaps the pressed drawable back to the plain one matching the
     * mute state; it is posted 2 s after the panel opens or a drag ends.
     */
    private Runnable volumeTask = new Runnable() {
        public void run() {
            volumePanel.setVisibility(View.GONE);
            if (muted) {
                volumeButton.setBackgroundResource(R.drawable.volume_muted_background);
            } else {
                volumeButton.setBackgroundResource(R.drawable.volume_background);
            }
            // Both the volume button and the end of a drag post this task, so any second copy
            // still queued is dropped here.
            vHandler.removeCallbacks(volumeTask);
        }
    };
    /**
     * Matches the system broadcast sent when audio output is about to become noisy, such as
     * headphones being unplugged; registered in onCreate and unregistered in onDestroy.
     */
    private IntentFilter intentFilter = new IntentFilter(
            AudioManager.ACTION_AUDIO_BECOMING_NOISY);

    private BecomingNoisyReceiver myNoisyAudioStreamReceiver = new BecomingNoisyReceiver();

    /**
     * Set when a transient focus loss pauses playback. Focus gain restarts the player only while
     * it is still set, and a play press, a permanent loss or the gain itself clears it.
     */
    private boolean mResumeOnFocusGain = false;
    /**
     * Set when playback is ducked to 0.2 volume, so focus gain knows to restore full volume.
     */
    private boolean mResumeOnLostTransCanDuck = false;

    /**
     * Views are looked up before initVolumeControll and initMediaPlayer run, because both set
     * drawables and listeners on them. The song itself is not loaded here, only on the first play
     * press.
     */
    @SuppressLint("InlinedApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.song_detail_dialog);
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        songId = getIntent().getStringExtra("id");
        songTitle = getIntent().getStringExtra("title");
        songLink = getIntent().getStringExtra("link");
        // Both fields start from the same extra; only songLink is rewritten later.
        rawSongLink = getIntent().getStringExtra("link");
        songDuration = getIntent().getStringExtra("duration");
        dlButton = getIntent().getBooleanExtra("dlButton", true);
        // One Toast is kept and reused by toastmake, so each new message replaces the one shown
        // instead of queueing behind it.
        toast = Toast.makeText(this, "", Toast.LENGTH_LONG);
        closeButton = (ImageButton) findViewById(R.id.close_song_button);
        // Sends the "DISPLAY_AD" broadcast, then opens MainActivity and finishes; onDestroy
        // releases the player afterwards.
        closeButton.setOnClickListener(new OnClickListener() {
            // Close button click handler
            @Override
            public void onClick(View v) {
                Intent intent2 = new Intent();
                intent2.setAction("DISPLAY_AD");
                sendBroadcast(intent2);
                Intent myIntent = new Intent(ViewSongDialog.this, MainActivity.class);
                startActivity(myIntent);
                finish();
            }
        });
         /*Download button*/
        downloadButton = (Button) findViewById(R.id.download_button);
        downloadButton.setEnabled(true);
        downloadButton.setOnClickListener(new OnClickListener() {

            // Download button click handler
            @Override
            public void onClick(View v) {

                // Disabling the button first keeps repeated taps from inserting the same download
                // more than once; nothing in this activity enables it again.
                downloadButton.setEnabled(false);
                // songLink is passed as it stands at the tap, which is already the resolved
                // address if playback has run, next to the unchanged rawSongLink.
                updateDbDownload(songId, songTitle, songLink, songDuration,rawSongLink);
                downloadButton.setBackgroundColor(0xFF272727);
                startDownload();

            }
        });
        // Paired with unregisterReceiver in onDestroy; the receiver only acts while the player is
        // playing.
        registerReceiver(myNoisyAudioStreamReceiver, intentFilter);
        noteIcon = (ImageView) findViewById(R.id.note_icon);
        if (dlButton) {
            downloadButton.setVisibility(View.VISIBLE);
            noteIcon.setVisibility(View.GONE);
        } else {
            downloadButton.setVisibility(View.GONE);
            noteIcon.setVisibility(View.VISIBLE);
        }
        dialog_song_name = (TextView) findViewById(R.id.dialog_song_name);
        playButton = (ImageButton) findViewById(R.id.play_button);
        volumeButton = (ImageButton) findViewById(R.id.volume_button);
        songProgressBar = (SeekBar) findViewById(R.id.song_progress_bar);
        songDurationLabel = (TextView) findViewById(R.id.total_duration);
        currentDurationLablel = (TextView) findViewById(R.id.current_duration);
        loadSpinner = (ProgressBar) findViewById(R.id.progressSpinner);
        volumePanel = (RelativeLayout) findViewById(R.id.volume_layout);
        volumeControl = (VerticalSeekBar) findViewById(R.id.volume_bar);
        // Mediaplayer
        initVolumeControll();
        initMediaPlayer();

        // The activity handles seek events itself; only the end of a drag moves the playback
        // position.
        songProgressBar.setOnSeekBarChangeListener(this); // Important
        songProgressBar.setProgress(0);
        songProgressBar.setSecondaryProgress(0);
        // Max 100 makes progress a percentage, which getProgressPercentage produces and
        // progressToTimer reads back.
        songProgressBar.setMax(100);
        // Shows the duration text from the extras until the timer loop sees a positive duration
        // from the player.
        songDurationLabel.setText(songDuration);
        dialog_song_name.setText(songTitle);
        currentDurationLablel.setText(milliSecondsToTimer(0));
        playButton.setClickable(true);
        playButton.setBackgroundResource(R.drawable.play_background);
        // Play button click event
        // plays a song and changes button to pause image
        // pauses a song and changes button to play image
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // check for current mp instance null or not
                if (mp != null) {
                    // The user's choice replaces a resume still waiting for audio focus.
                    mResumeOnFocusGain = false;
                    // check for already playing
                    if (mp.isPlaying()) {
                        mp.pause();
                        paused = true;
                        // Changing button image to play button
                        playButton.setBackgroundResource(R.drawable.play_background);

                        // Removing Update progress bar thread
                        mHandler.removeCallbacks(mUpdateTimeTask);
                    } else if (paused) {
                        // No reload is needed because a paused player keeps its prepared state;
                        // the timer loop removed on pause is restarted.
                        mp.start();
                        // updating the progress bar
                        updateProgressBar();
                        // Changing button image to pause button
                        playButton.setBackgroundResource(R.drawable.pause_background);
                    } else {
                        // Start song
                        playSong();
                        // Changing button image to pause button
                        playButton.setBackgroundResource(R.drawable.pause_background);
                        // Stays unclickable while loading; onPrepared and onError make it
                        // clickable again.
                        playButton.setClickable(false);
                    }
                }
            }
        });

        // Fills the shared static with this activity's Application when it is still null, so the
        // TrackEvent call below does not hit a null.
        if (MainActivity.application == null) {
            MainActivity.application = (MyApplication) getApplication();
        }
        MainActivity.application.TrackEvent("ViewSongDialog", "OnCreate");
        Log.e("test", "DIALOG ON ONCREATE");
    }

    /**
     * A touch whose point lies outside the decor view's hit rectangle returns to MainActivity and
     * finishes, unless the volume bar is being dragged. The event is still passed on to the normal
     * dispatch afterwards.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Log.e("test", "touch out");
        Rect dialogBounds = new Rect();
        getWindow().getDecorView().getHitRect(dialogBounds);
        if (!dialogBounds.contains((int) ev.getX(), (int) ev.getY())) {
            // Tapped outside so close activity
            if (!volumeTracikng) {
                Intent myIntent = new Intent(this, MainActivity.class);
                startActivity(myIntent);
                finish();
            }

        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Sizes the volume panel once the views have been laid out. Its height is the player_layout
     * height minus the main_layout height and its width is the volume button's width, so 600 and
     * 180 pixels give a 420-pixel panel. The flag keeps later focus changes from repeating this.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        RelativeLayout volumeLayout = (RelativeLayout) findViewById(R.id.volume_layout);

        LinearLayout playerLayout = (LinearLayout) findViewById(R.id.main_layout);
        LinearLayout layout = (LinearLayout) findViewById(R.id.player_layout);
        ImageButton volumeButton = (ImageButton) findViewById(R.id.volume_button);
        if (!volumeSeekBarInitialized) {
            int height = layout.getHeight();
            int widht = volumeButton.getWidth();
            ViewGroup.LayoutParams params = volumeLayout.getLayoutParams();
            params.height = height - playerLayout.getHeight();
            params.width = widht;
            volumeSeekBarInitialized = true;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Links the vertical bar to the music stream: its range is 0 to the stream's maximum and it
     * starts at the current volume. A stream volume of 0 counts as muted for every drawable
     * choice.
     */
    private void initVolumeControll() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) > 0) {
            volumeButton.setBackgroundResource(R.drawable.volume_background);
            muted = false;
        } else {
            volumeButton.setBackgroundResource(R.drawable.volume_muted_background);
            muted = true;
        }
        volumeControl.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volumeControl.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        volumeControl.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean b) {
                // The source flag is ignored, so any progress change that reaches this listener
                // sets the stream volume, whether it comes from a drag or from code.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);

                // The volume is read back from the stream rather than taken from progress, so the
                // mute state follows what the system actually set. Pressed drawables are used
                // because the panel is open.
                if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) > 0) {
                    volumeButton.setBackgroundResource(R.drawable.volume_button_pressed);
                    muted = false;
                } else {
                    volumeButton.setBackgroundResource(R.drawable.volume_button_muted_pressed);
                    muted = true;
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // A drag cancels the pending hide and blocks the tap-outside close in
                // dispatchTouchEvent.
                volumeTracikng = true;
                vHandler.removeCallbacks(volumeTask);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                volumeTracikng = false;
                vHandler.postDelayed(volumeTask, 2000);

            }

        });
        volumeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles the panel. Opening shows the pressed drawable and schedules the hide 2 s
                // later; closing cancels that hide and restores the plain drawable.
                int vVisiblity = volumePanel.getVisibility();
                if (vVisiblity == View.GONE) {
                    volumePanel.setVisibility(View.VISIBLE);
                    if (muted) {
                        volumeButton.setBackgroundResource(R.drawable.volume_button_muted_pressed);
                    } else {
                        volumeButton.setBackgroundResource(R.drawable.volume_button_pressed);
                    }
                    vHandler.postDelayed(volumeTask, 2000);
                } else {
                    vHandler.removeCallbacks(volumeTask);
                    if (muted) {
                        volumeButton.setBackgroundResource(R.drawable.volume_muted_background);
                    } else {
                        volumeButton.setBackgroundResource(R.drawable.volume_background);
                    }
                    volumePanel.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Creates a new media player and registers this activity as its listener
     */
    public void initMediaPlayer() {
        // Every new player gets all four callbacks pointing at this activity, so a player built
        // after a release reports its events like the first one.
        mp = new MediaPlayer();
        mp.setOnCompletionListener(this);
        mp.setOnBufferingUpdateListener(this);
        mp.setOnPreparedListener(this);
        mp.setOnErrorListener(this);
        mp.setVolume(1.0f, 1.0f);
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    /**
     * Shows loading feedback and starts ConnectionCheck on the current songLink; remote songs swap
     * the play button for the spinner. The player is only prepared when that task, or the
     * extraction it starts, calls runSong.
     */
    public void playSong() {
        Intent intent2 = new Intent();
        intent2.setAction("DISPLAY_AD");
        sendBroadcast(intent2);
        if (dlButton) {
            loadSpinner.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.GONE);
            toastmake(getResources().getString(R.string.music_loading));
        } else {
            toastmake(getResources().getString(R.string.music_loading_from_device));
        }
        connectionCheck = new ConnectionCheck(songLink);
        // From Honeycomb on, plain execute() runs tasks one at a time on a shared serial executor,
        // so the thread pool lets this run beside other tasks; older releases only have execute().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            connectionCheck.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            connectionCheck.execute();
        }

    }


    /**
     * Chooses how the address reaches the player. For ids containing "ytextreme" with dlButton
     * set, CheckYYSize picks a stream from the given files or, when called with null, from
     * currentYtFiles; if both are null nothing starts. Every other case prepares songLink directly
     * through runSongTask.
     */
    public void runSong(final SparseArray<YtFile> ytFiles) {
        // A null songLink or a destroyed activity only shows the failure toast.
        if (songLink != null && !dismissed) {
            try {
                Log.e("test", "songId: " + songId);
                String bestSongLink = songLink;
                if (songId.contains("ytextreme") && dlButton) {
                    if (ytFiles != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            checkSizeTask = new CheckYYSize(ytFiles);
                            checkSizeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            checkSizeTask = new CheckYYSize(ytFiles);
                            checkSizeTask.execute();
                        }
                    } else if (currentYtFiles != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            checkSizeTask = new CheckYYSize(currentYtFiles);
                            checkSizeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            checkSizeTask = new CheckYYSize(currentYtFiles);
                            checkSizeTask.execute();
                        }
                    }
                } else {
                    runSongTask(bestSongLink);
                }
            } catch (IllegalArgumentException e) {
                Debugger.setParam("Location", "ViewSongDialog => runSongl");
                Debugger.setParam("id", songId);
                Debugger.setParam("link", songLink);
                Debugger.sendException(e);
                e.printStackTrace();
            }
        } else {
            toastmake(getResources().getString(R.string.music_loading_fail));
        }

    }

    /**
     * reset returns the player to the idle state from any earlier state, which setDataSource
     * requires before a new source. Remote addresses get spaces encoded as %20; a local path is
     * set only when the file exists.
     */
    public void runSongTask(String link) {

        mp.reset();
        Log.e("test", "BEST LINK " + link);
        if (link != null) {

            try {
                if (dlButton) {
                    mp.setDataSource(link.replace(" ", "%20"));
                } else {

                    File file = new File(link);
                    if (file.exists()) {
                        mp.setDataSource(link);
                    }
                }
                // prepareAsync returns at once; onPrepared starts playback or onError reports the
                // failure, so no start call follows here.
                mp.prepareAsync();
                songProgressBar.setProgress(0);
                // The timer loop starts now but only updates labels once the player is playing.
                updateProgressBar();
            } catch (IOException e1) {
                e1.printStackTrace();
                // Reported like a load error, so the play button comes back.
                onError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            }
        } else {
            toastmake(getResources().getString(R.string.music_loading_fail));
        }

    }

    /**
     * Volume keys are taken over so the on-screen bar and the stream stay in step; every other key
     * goes to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (volumeControl != null) {
                // The bar moves one step from the current stream volume and sets the stream; the
                // key is consumed, so the system does not change the volume a second time.
                volumeControl.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) - 1);
                volumeControl.updateThumb();
            }
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // Mirrors the volume-down branch one step upward and also consumes the key.
            volumeControl.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + 1);
            volumeControl.updateThumb();
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    /**
     * Update timer on seekbar
     */
    public void updateProgressBar() {
        // Schedules the timer task once, 500 ms ahead; after that it reschedules itself.
        mHandler.postDelayed(mUpdateTimeTask, 500);
        Log.e("test", "UPDATE PROGRES");
    }

    /**
     * Left empty because the position changes only when a drag ends, in onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {

    }

    /**
     * When user starts moving the progress handler
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // remove message Handler from updating progress bar
        if (songLoaded) {
            // Stops the timer loop during a drag so its updates do not pull the thumb away from
            // the finger.
            mHandler.removeCallbacks(mUpdateTimeTask);
        }
    }

    /**
     * When user stops moving the progress hanlder
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Converts the released thumb's percentage back to milliseconds and seeks. getDuration
        // sits in a try because the player can throw when it is not in a valid state, and then no
        // seek happens. Example: the thumb at 25 on a 200 000 ms song seeks to 50 000 ms.
        if (songLoaded) {
            // Removed again so the restart below leaves a single copy of the loop queued.
            mHandler.removeCallbacks(mUpdateTimeTask);
            int totalDuration = 0;
            boolean error = false;
            try {
                totalDuration = mp.getDuration();
            } catch (Exception e) {
                error = true;
            }
            if (!error) {
                int currentPosition = progressToTimer(seekBar.getProgress(), totalDuration);

                // forward or backward to certain seconds
                mp.seekTo(currentPosition);

                // update timer progress again
                updateProgressBar();
            }
        }

    }

    /**
     * On Song Playing completed
     * rewinds the song and shows the play button
     */
    @Override
    public void onCompletion(MediaPlayer mpa) {
        // Uses the field, not the argument. The player is parked, paused, near the start and the
        // bar is reset. paused is not changed, so the next play press resumes with start() only if
        // paused was already true; otherwise it loads the song again through playSong.
        if (songLoaded) {
            playButton.setBackgroundResource(R.drawable.play_background);
            mp.seekTo(1);
            mp.pause();
            songProgressBar.setProgress(0);
            currentDurationLablel.setText(milliSecondsToTimer(0));

            mHandler.removeCallbacks(mUpdateTimeTask);
        }
    }

    /**
     * Starts playback once the song is prepared
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        // The parameter hides the field but is the player that was just prepared. Focus is
        // requested for each prepared song, so later interruptions arrive in onAudioFocusChange;
        // songLoaded then enables seeking and completion handling.
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        mp.start();
        songLoaded = true;
        if (dlButton) {
            loadSpinner.setVisibility(View.GONE);
            playButton.setVisibility(View.VISIBLE);
        }
        playButton.setClickable(true);
        playButton.setBackgroundResource(R.drawable.pause_background);
    }

    /**
     * Restores the play button, then chooses by the extra code. For MEDIA_ERROR_IO the player is
     * kept as it is; other codes release the reporting player and build a new one. Returning false
     * makes MediaPlayer also call onCompletion afterwards.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (dlButton) {
            loadSpinner.setVisibility(View.GONE);
            playButton.setVisibility(View.VISIBLE);
        }
        playButton.setClickable(true);
        switch (extra) {
            case MediaPlayer.MEDIA_ERROR_IO:
                toastmake(getResources().getString(R.string.music_loading_fail_or_connection_slow));
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                mp.release();
                initMediaPlayer();
                toastmake(getResources().getString(R.string.music_loading_fail));
                break;
            default:
                mp.release();
                initMediaPlayer();
                // The new player holds no song, so paused is cleared and the next press loads
                // again.
                paused = false;
                playButton.setBackgroundResource(R.drawable.play_background);
                playButton.setClickable(true);
                // For "ytextreme" ids the raw link is resolved again, at most twice. The first
                // failure starts ConnectionCheck(rawSongLink, 2) and sets yError, a second starts
                // the one with 3 and sets yError2, and a third shows the failure toast. The flags
                // are never reset, so this limit covers the whole activity.
                if (songId.contains("ytextreme") && !yError) {
                    connectionCheck = new ConnectionCheck(rawSongLink, 2);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        connectionCheck.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        connectionCheck.execute();
                    }
                    yError = true;

                } else if (songId.contains("ytextreme") && !yError2) {
                    connectionCheck = new ConnectionCheck(rawSongLink, 3);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        connectionCheck.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        connectionCheck.execute();
                    }
                    yError2 = true;

                } else {
                    toastmake(getResources().getString(R.string.music_loading_fail));
                }
                break;
        }
        return false;
    }

    /**
     * dismissed is set first so background results arriving later skip the player, and
     * cancel(true) may interrupt a size probe. The player is stopped if playing and released,
     * focus is given up and the receiver from onCreate is unregistered.
     */
    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(mUpdateTimeTask);
        dismissed = true;
        if (checkSizeTask != null) {
            checkSizeTask.cancel(true);
        }
        if (mp.isPlaying()) {
            mp.stop();
        }
        mp.release();
        audioManager.abandonAudioFocus(this);
        unregisterReceiver(myNoisyAudioStreamReceiver);
        super.onDestroy();
    }

    /**
     * Function to get Progress percentage
     *
     * @param currentDuration
     * @param totalDuration
     */
    private int getProgressPercentage(long currentDuration, long totalDuration) {
        // Both values are cut to whole seconds before dividing, and intValue truncates. Example:
        // 65 400 ms of 200 900 ms gives 65 / 200 = 32.5, shown as 32.
        Double percentage = 0.0;

        long currentSeconds = (int) (currentDuration / 1000);
        long totalSeconds = (int) (totalDuration / 1000);

        // calculating percentage
        percentage = (((double) currentSeconds) / totalSeconds) * 100;

        // return percentage
        return percentage.intValue();
    }

    /**
     * Function to change progress to timer
     *
     * @param progress      -
     * @param totalDuration returns current duration in milliseconds
     */
    private int progressToTimer(int progress, int totalDuration) {
        // Inverse of getProgressPercentage, also working in whole seconds. Example: progress 50 of
        // 215 500 ms gives 215 s, then 107.5 truncated to 107, returned as 107 000 ms.
        int currentDuration = 0;
        totalDuration = totalDuration / 1000;
        currentDuration = (int) ((((double) progress) / 100) * totalDuration);

        // return current duration in milliseconds
        return currentDuration * 1000;
    }

    /**
     * The buffered percentage goes straight to the secondary progress, since the bar's max is 100.
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

        songProgressBar.setSecondaryProgress(percent);
    }

    /**
     * doInBackground resolves url into songLink, or checks a local file, and records any failure
     * in error and error_type: 1 general, 2 timeout, 3 local file gone. onPostExecute then starts
     * playback or shows the matching toast.
     */
    class ConnectionCheck extends AsyncTask {
        private String url;
        private boolean error = false;
        private int error_type = 0;
        private int yWay = 1;

        public ConnectionCheck(String url) {
            this.url = url;
        }

        public ConnectionCheck(String url, int way) {
            this.url = url;
            this.yWay = way;
        }

        /**
         * Branches by which marker the url contains, tested in order, with the first match
         * winning. Most branches send a request with redirects turned off and take the Location
         * header as the new songLink, so the redirect target is captured without being fetched.
         */
        protected Object doInBackground(Object[] params) {
            if (dlButton) {
                try {
                    // One redirect hop over GET with a 7 s connect timeout; the Location replaces
                    // songLink when present.
                    if (url.contains(Util.getapiurl("CTRxxLdsFS1FZQ=="))) {
                        HttpURLConnection httpurlconnection = (HttpURLConnection) (new URL(url.replace(" ", "%20"))).openConnection();
                        httpurlconnection.setRequestProperty("User-Agent", Config.generateUserAgent());
                        httpurlconnection.setRequestMethod("GET");
                        httpurlconnection.setConnectTimeout(7000);
                        httpurlconnection.setInstanceFollowRedirects(false);
                        httpurlconnection.connect();
                        String newLink = httpurlconnection.getHeaderField("Location");
                        httpurlconnection.disconnect();
                        if (newLink != null && dlButton) {
                            songLink = newLink;
                        }
                        // On API 12 and below every "https" in the link becomes "http", even when
                        // no Location came back.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
                            songLink = songLink.replace("https", "http");
                        }
                    } else if (url.contains(Util.getapiurl("AD0qzL4="))) {
                        HttpURLConnection httpurlconnection = (HttpURLConnection) (new URL(url.replace(" ", "%20"))).openConnection();
                        httpurlconnection.setRequestProperty("User-Agent", Config.generateUserAgent());
                        httpurlconnection.setRequestMethod("HEAD");
                        httpurlconnection.setConnectTimeout(5000);
                        httpurlconnection.setInstanceFollowRedirects(false);
                        httpurlconnection.connect();
                        String newLink = httpurlconnection.getHeaderField("Location");
                        httpurlconnection.disconnect();
                        if (newLink != null && dlButton) {
                            if (!newLink.contains(".mp3")) {
                                HttpURLConnection httpurlconnection1 = (HttpURLConnection) (new URL(newLink.replace(" ", "%20"))).openConnection();
                                httpurlconnection1.setRequestProperty("User-Agent", Config.generateUserAgent());
                                httpurlconnection1.setRequestMethod("GET");
                                httpurlconnection1.setConnectTimeout(5000);
                                httpurlconnection1.setInstanceFollowRedirects(false);
                                httpurlconnection1.connect();
                                String newLink2 = httpurlconnection1.getHeaderField("Location");
                                httpurlconnection1.disconnect();
                                if (newLink2 != null) {
                                    if (!newLink2.contains("http")) {
                                        songLink = "http:" + newLink2;
                                    } else {
                                        songLink = newLink2;
                                    }
                                } else {
                                    if (!newLink.contains("http")) {
                                        songLink = "http:" + newLink;
                                    } else {
                                        songLink = newLink;
                                    }
                                }
                            }
                        }
                    } else if (url.contains(MyApplication.getAraPara5())) {
                        // Asks the address with "_1" appended. If its Location lacks "mp3", the
                        // "_2" address is asked and its Location, even a null one, replaces the
                        // first, so songLink changes only when the last request answered with a
                        // Location.
                        HttpURLConnection httpurlconnection = (HttpURLConnection) (new URL(url.replace(" ", "%20") + "_1")).openConnection();
                        httpurlconnection.setRequestProperty("User-Agent", Config.generateUserAgent());
                        httpurlconnection.setRequestMethod("GET");
                        httpurlconnection.setConnectTimeout(5000);
                        httpurlconnection.setInstanceFollowRedirects(false);
                        httpurlconnection.connect();
                        String newLink = httpurlconnection.getHeaderField("Location");
                        httpurlconnection.disconnect();
                        if (newLink != null) {
                            if (!newLink.contains("mp3")) {
                                HttpURLConnection httpurlconnection1 = (HttpURLConnection) (new URL(url.replace(" ", "%20") + "_2")).openConnection();
                                httpurlconnection1.setRequestProperty("User-Agent", Config.generateUserAgent());
                                httpurlconnection1.setRequestMethod("GET");
                                httpurlconnection1.setConnectTimeout(5000);
                                httpurlconnection1.setInstanceFollowRedirects(false);
                                httpurlconnection1.connect();
                                newLink = httpurlconnection1.getHeaderField("Location");
                                httpurlconnection1.disconnect();
                            }
                        }
                        if (newLink != null && dlButton) {
                            songLink = newLink;
                        }
                    } else if (url.contains(Util.getapiurl("Fys30rc="))) {
                        if (dlButton) {
                            // Removes the marker followed by "-" from the url, downloads the page
                            // with 5 s connect and read timeouts, and pulls the link out of its
                            // markup.
                            HttpURLConnection httpurlconnection = (HttpURLConnection) (new URL(url.replace(Util.getapiurl("Fys30rc=") + "-", ""))).openConnection();
                            httpurlconnection.setConnectTimeout(5000);
                            httpurlconnection.setReadTimeout(5000);
                            httpurlconnection.setRequestProperty("User-Agent", Config.generateUserAgent());
                            httpurlconnection.setRequestMethod("GET");
                            httpurlconnection.setInstanceFollowRedirects(false);
                            httpurlconnection.connect();
                            StringBuffer content = new StringBuffer();
                            BufferedReader br = new BufferedReader(new InputStreamReader(
                                    httpurlconnection.getInputStream(), "UTF-8"), 8 * 1024);

                            String inputLine;
                            while ((inputLine = br.readLine()) != null) {
                                content.append(inputLine);
                            }
                            br.close();
                            httpurlconnection.disconnect();
                            // Lines are joined without separators, and the greedy groups make the
                            // match end at the last "Descargar" anchor in the page. If nothing
                            // matches, songLink keeps its current value.
                            Pattern pattern = Pattern.compile("<a class=\"dlink\" download=\".*\" href=\"(.*)\"><span class=\"red\">Descargar", Pattern.DOTALL);
                            Matcher matcher = pattern.matcher(content);
                            if (matcher.find()) {
                                String s1 = matcher.group(1);
                                if (s1 != null) {
                                    songLink = s1;
                                }
                            }
                            // A scraped link carrying the first marker gets the same single
                            // redirect hop as the first branch.
                            if (songLink.contains(Util.getapiurl("CTRxxLdsFS1FZQ=="))) {
                                HttpURLConnection httpurlconnection3 = (HttpURLConnection) (new URL(songLink.replace(" ", "%20"))).openConnection();
                                httpurlconnection3.setRequestProperty("User-Agent", Config.generateUserAgent());
                                httpurlconnection3.setRequestMethod("GET");
                                httpurlconnection3.setConnectTimeout(7000);
                                httpurlconnection3.setInstanceFollowRedirects(false);
                                httpurlconnection3.connect();
                                String newLink = httpurlconnection3.getHeaderField("Location");
                                httpurlconnection3.disconnect();
                                if (newLink != null && dlButton) {
                                    songLink = newLink;
                                }
                            }
                        }
                    } else if (songId.contains("ytextreme") && !rawSongLink.contains(Util.getapiurl("GTRq3LZ9DS9AMnLh7g== ")) && !rawSongLink.contains(Util.getapiurl("DjNh07x6FDIDLz/n7A=="))) {
                        // For "ytextreme" ids whose raw link contains neither of the two markers,
                        // rawSongLink is appended to a watch address and handed to
                        // YouTubeExtractor. extract returns at once, and the callback later sets
                        // songLink and calls runSong.
                        YouTubeExtractor yte = new YouTubeExtractor(getApplicationContext()) {
                            @Override
                            public void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta vMeta) {
                                Log.e("test", "Ids" + rawSongLink);
                                Log.e("test", "ytfiles " + ytFiles);
                                Log.e("test", "dismissed" + dismissed);
                                if (!dismissed) {
                                    if (ytFiles == null) {
                                        toastmake(getResources().getString(R.string.music_loading_fail_or_connection_slow));
                                        return;
                                    }
                                    String downloadUrl = null;
                                    try {
                                        // Entry 140 is tried first, then 141; a missing entry
                                        // throws inside get(...).getUrl() and is caught, and when
                                        // both fail the address becomes "". runSong goes through
                                        // CheckYYSize here because ytFiles is not null, so this
                                        // songLink is what the download button would store rather
                                        // than what is played.
                                        downloadUrl = ytFiles.get(140).getUrl();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    if (downloadUrl == null) {
                                        try {
                                            downloadUrl = ytFiles.get(141).getUrl();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            downloadUrl = "";
                                        }
                                    }

                                    songLink = downloadUrl;
                                    currentYtFiles = ytFiles;
                                    runSong(ytFiles);
                                    Log.e("test", "ViewSongDialog => exctracionComplete => Dl URL: " + downloadUrl);
                                }
                            }
                        };
                        yte.extract("http://youtube.com/watch?v=" + rawSongLink, true, true);
                    } else {
                        // This fallback only checks that the address answers a HEAD request within
                        // 5 s and leaves songLink unchanged. A failure becomes error type 1 or 2
                        // through the catches below.
                        HttpURLConnection httpurlconnection = (HttpURLConnection) (new URL(url.replace(" ", "%20"))).openConnection();
                        httpurlconnection.setRequestMethod("HEAD");
                        httpurlconnection.setConnectTimeout(5000);
                        httpurlconnection.connect();
                        httpurlconnection.disconnect();
                    }
                } catch (ArrayIndexOutOfBoundsException aie) {
                    error = true;
                    error_type = 1;
                } catch (IndexOutOfBoundsException aie) {
                    error = true;
                    error_type = 1;
                } catch (SocketTimeoutException ste) {
                    if (!isCancelled()) {
                        error = true;
                        error_type = 2;
                    }
                } catch (MalformedURLException e) {
                    error = true;
                    error_type = 1;
                    e.printStackTrace();
                } catch (UnknownHostException e) {
                    error = true;
                    error_type = 1;
                    e.printStackTrace();
                } catch (ProtocolException e) {
                    error = true;
                    error_type = 1;
                    e.printStackTrace();
                } catch (IOException e) {
                    error = true;
                    error_type = 1;
                    e.printStackTrace();
                }
            } else {

                Log.e("test", "URL: " + url);

                // Local songs only need to exist. url is checked first and gives type 1, then
                // songLink gives type 3, which wins when both are missing, so a deleted file shows
                // the "file no longer exists" message.
                File f = new File(url);
                if (!f.exists()) {
                    error = true;
                    error_type = 1;
                }
                // A local file only has to exist here; onPostExecute plays it on the main thread.
                if (!dlButton) {
                    File file = new File(songLink);
                    if (!file.exists()) {
                        error = true;
                        error_type = 3;
                    }
                } else {
                    runSong(null);
                }
            }
            return null;
        }

        /**
         * No error on a non-"ytextreme" id or a local song plays at once. No error on a remote
         * "ytextreme" id only shows the loading toast, because the extraction callback starts
         * playback. Any error picks the toast by error_type.
         */
        @Override
        protected void onPostExecute(Object o) {
            if (!error && (!songId.contains("ytextreme") || !dlButton)) {

                runSong(null);
            } else if (!error && songId.contains("ytextreme")) {
                if (dlButton) {
                    toastmake(getResources().getString(R.string.music_loading));
                } else {
                    toastmake(getResources().getString(R.string.music_loading_from_device));
                }
            } else {

                switch (error_type) {
                    case 2: {

                        toastmake(getResources().getString(R.string.music_loading_timeout));
                        break;
                    }
                    case 3: {
                        toastmake(getResources().getString(R.string.file_no_longer_exists));
                        break;
                    }
                    default: {

                        toastmake(getResources().getString(R.string.music_loading_fail));
                        break;
                    }
                }

            }
            super.onPostExecute(o);
        }
    }

    /**
     * Hours appear only when nonzero and are not padded; minutes and seconds always have two
     * digits. Example: 3 725 000 ms gives 1 hour with 125 000 ms left, then 2 minutes and 5
     * seconds, so "1:02:05"; 65 000 ms gives "01:05".
     */
    private String milliSecondsToTimer(long milliseconds) {
        String finalTimerString = "";
        String secondsString = "";
        String minutesString = "";

        // Convert total duration into time
        int hours = (int) (milliseconds / (1000 * 60 * 60));
        // The cast applies to the remainder, which stays below one hour in milliseconds and fits
        // an int.
        int minutes = (int) (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);
        // Add hours if there
        if (hours > 0) {
            finalTimerString = hours + ":";
        }
        if (seconds < 10) {
            secondsString = "0" + seconds;
        } else {
            secondsString = "" + seconds;
        }


        if (minutes < 10) {
            minutesString = "0" + minutes;
        } else {
            minutesString = "" + minutes;
        }
        finalTimerString = finalTimerString + minutesString + ":" + secondsString;

        // return timer string
        return finalTimerString;
    }

    /**
     * Changes the text of the single shared Toast and shows it again, so quick messages replace
     * each other.
     */
    public void toastmake(String s) {
        toast.setText(s);
        toast.show();

    }

    /**
     * Back opens MainActivity and finishes, like the close button and an outside tap, but without
     * the ad broadcast.
     */
    @Override
    public void onBackPressed() {
        Log.e("test", "ON BACK PRESSED");
        Intent myIntent = new Intent(this, MainActivity.class);
        startActivity(myIntent);
        finish();
    }

    /**
     * Stores the download first, and only a positive row id counts as stored. Only then does a
     * local broadcast "onSongStartDownload" carry the song fields and that id to receivers in this
     * process.
     */
    private void updateDbDownload(String songId, String songTitle, String songLink,String songDuration,String raw) {

        // first we insert the download into the database
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(getApplicationContext());
        long insert_id = dbHelper.insertDownload(songId, songTitle, songLink,songDuration,raw);
        if (insert_id > 0) {
            // send broadcast about download started
            Intent data = new Intent("onSongStartDownload");
            data.putExtra("songId", songId);
            data.putExtra("songTitle", songTitle);
            data.putExtra("songLink", songLink);
            data.putExtra("songDuration", songDuration);
            data.putExtra("songDbId", insert_id);
            data.putExtra("songRawId", raw);

            LocalBroadcastManager.getInstance(ViewSongDialog.this).sendBroadcast(data);

        }

    }

    /**
     * Only the ad broadcast and a toast happen here; the stored row and the local broadcast come
     * from updateDbDownload, which the download button calls just before.
     */
    private void startDownload() {
        Intent intent2 = new Intent();
        intent2.setAction("DISPLAY_AD");
        sendBroadcast(intent2);
        toastmake(getResources().getString(R.string.download_started));
    }

    /**
     * Walks the files in four groups of keys in fixed priority: 18, 43 and 22; then 5, 17 and 36;
     * then 171, 249, 250 and 251; then 140 and 141. Within a pass, entries come in the
     * SparseArray's ascending key order. An entry counts when its format has an audio bitrate
     * above 0 and a HEAD request reports a size above 0, and the first such entry ends the search.
     */
    class CheckYYSize extends AsyncTask<String, String, String> {

        private String url;
        private long size = 0L;
        SparseArray<YtFile> ytFiles;

        public CheckYYSize(SparseArray<YtFile> ytFiles) {
            this.ytFiles = ytFiles;
        }

        /**
         * url keeps the last probed address even when its size was 0, so with no success it holds
         * the last candidate tried, or null when no key matched. Example: with keys 18 and 140,
         * where 18 reports 0 bytes, the first pass fails, the next two probe nothing and the
         * fourth picks 140 if it reports a size.
         */
        @Override
        protected String doInBackground(String... strings) {

            boolean found = false;
            if (ytFiles != null) {
                for (int i = 0; i < ytFiles.size(); i++) {
                    int itag = ytFiles.keyAt(i);
                    if (ytFiles.get(itag) != null && ytFiles.get(itag).getFormat().getAudioBitrate() > 0) {
                        switch (itag) {
                            case 18:
                                url = ytFiles.get(itag).getUrl();
                                size = getVideoSize(url);
                                Log.e("test", "SIZE: " + size);
                                if (size > 0) found = true;
                                break;
                            case 43:
                                url = ytFiles.get(itag).getUrl();
                                size = getVideoSize(url);
                                Log.e("test", "SIZE: " + size);
                                if (size > 0) found = true;
                                break;
                            case 22:
                                url = ytFiles.get(itag).getUrl();
                                size = getVideoSize(url);
                                Log.e("test", "SIZE: " + size);
                                if (size > 0) found = true;
                                break;

                        }
                    }
                    // Breaking here stops at the first usable key, so later keys in the same pass
                    // are never probed.
                    if (found) {
                        Log.e("test", "RETURNED URL " + itag + ": " + url);
                        break;
                    }
                }
                // Each later pass runs only when every earlier pass failed.
                if (!found) {
                    for (int i = 0; i < ytFiles.size(); i++) {
                        int itag = ytFiles.keyAt(i);
                        if (ytFiles.get(itag) != null && ytFiles.get(itag).getFormat().getAudioBitrate() > 0) {
                            switch (itag) {
                                case 5:
                                    url = ytFiles.get(itag).getUrl();
                                    size = getVideoSize(url);
                                    Log.e("test", "SIZE: " + size);
                                    if (size > 0) found = true;
                                    break;
                                case 17:
                                    url = ytFiles.get(itag).getUrl();
                                    size = getVideoSize(url);
                                    Log.e("test", "SIZE: " + size);
                                    if (size > 0) found = true;
                                    break;
                                case 36:
                                    url = ytFiles.get(itag).getUrl();
                                    size = getVideoSize(url);
                                    Log.e("test", "SIZE: " + size);
                                    if (size > 0) found = true;
                                    break;
                            }
                        }
                        if (found) {
                            Log.e("test", "RETURNED URL " + itag + ": " + url);
                            break;
                        }
                    }
                }
                if (!found) {
                    for (int i = 0; i < ytFiles.size(); i++) {
                        int itag = ytFiles.keyAt(i);
                        if (ytFiles.get(itag) != null && ytFiles.get(itag).getFormat().getAudioBitrate() > 0) {
                            switch (itag) {
                                case 171:
                                    url = ytFiles.get(itag).getUrl();
                                    size = getVideoSize(url);
                                    Log.e("test", "SIZE: " + size);
                                    if (size > 0) found = true;
                                    break;
                                case 249:
                                    url = ytFiles.get(itag).getUrl();
                                    size = getVideoSize(url);
                                    Log.e("test", "SIZE: " + size);
                                    if (size > 0) found = true;
                                    break;
                                case 250:
                                    url = ytFiles.get(itag).getUrl();
                                    size = getVideoSize(url);
                                    Log.e("test", "SIZE: " + size);
                                    if (size > 0) found = true;
                                    break;
                                case 251:
                                    url = ytFiles.get(itag).getUrl();
                                    size = getVideoSize(url);
                                    Log.e("test", "SIZE: " + size);
                                    if (size > 0) found = true;
                                    break;
                            }
                        }
                        if (found) {
                            Log.e("test", "RETURNED URL " + itag + ": " + url);
                            break;
                        }
                    }
                }
                if (!found) {
                    for (int i = 0; i < ytFiles.size(); i++) {
                        int itag = ytFiles.keyAt(i);
                        if (ytFiles.get(itag) != null && ytFiles.get(itag).getFormat().getAudioBitrate() > 0) {
                            switch (itag) {
                                case 140:
                                    url = ytFiles.get(itag).getUrl();
                                    size = getVideoSize(url);
                                    Log.e("test", "SIZE: " + size);
                                    if (size > 0) found = true;
                                    break;
                                case 141:
                                    url = ytFiles.get(itag).getUrl();
                                    size = getVideoSize(url);
                                    Log.e("test", "SIZE: " + size);
                                    if (size > 0) found = true;
                                    break;
                            }
                        }
                        if (found) {
                            Log.e("test", "RETURNED URL " + itag + ": " + url);
                            break;
                        }
                    }
                }

                return null;
            } else {
                return null;
            }
        }

        /**
         * The chosen url goes to runSongTask unless the activity is gone; a null url shows the
         * failure toast there.
         */
        @Override
        protected void onPostExecute(String s) {
            Log.e("test", "ONPOSTEXECUTE " + url);
            if (!dismissed) {
                runSongTask(url);
            }

            super.onPostExecute(s);
        }

        /**
         * Sends a HEAD request whose headers are read through getHeaderFields, which connects on
         * demand, and parses the first "content-length" value. Any exception, including a number
         * that does not parse, is swallowed and leaves 0, which the caller treats as unusable.
         */
        private long getVideoSize(String url) {
            HttpURLConnection httpurlconnection;
            java.net.URL myUrl;
            long size = 0;

            try {
                myUrl = new URL(url);
                httpurlconnection = (HttpURLConnection) myUrl.openConnection();
                httpurlconnection.setRequestProperty("User-Agent", Config.generateUserAgent());
                httpurlconnection.setRequestMethod("HEAD");
                final Map<String, List<String>> map;
                map = httpurlconnection.getHeaderFields();
                final List<String> contentLengthStr = map.get("content-length");
                if (contentLengthStr != null && !contentLengthStr.isEmpty()) {
                    final String sLength = contentLengthStr.get(0);
                    size = Long.parseLong(sLength);
                    Log.e("debug", "ViewSongDialog = > getVideoSize  => videoSize: " + size);
                }
                httpurlconnection.disconnect();
            } catch (Exception e) {
            }

            return size;
        }
    }

    /**
     * Always throws a RuntimeException and never returns normally.
     */
    public void forceCrash() {
        throw new RuntimeException("This is a crash");
    }

    /**
     * Gain undoes what the losses did: it restarts playback paused by a transient loss and
     * restores full volume after ducking. A permanent loss stops the player, so the next play
     * press loads the song again; a transient loss only pauses it.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        Log.e("test", "AUDIOFOCUSE CHANGE " + focusChange);
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // restore full volume after ducking
                Log.e("test", "AUDIOFOCUS_GAIN");
                // Playback paused by a transient loss starts again.
                if (mResumeOnFocusGain && mp != null) {
                    mResumeOnFocusGain = false;
                    mp.start();
                    updateProgressBar();
                    playButton.setBackgroundResource(R.drawable.pause_background);
                }
                // If setVolume throws, the player is released and replaced by a new idle one that
                // holds no song.
                if (mResumeOnLostTransCanDuck) {
                    if (mp != null) {
                        try {
                            mResumeOnLostTransCanDuck = false;
                            mp.setVolume(1.0f, 1.0f);
                        } catch (Exception e) {
                            e.printStackTrace();
                            mp.release();
                            initMediaPlayer();
                        }
                    }
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                // Lost focus for an unbounded amount of time: stop playback
                Log.e("test", "AUDIOFOCUS_LOSS");
                if (mp != null) {
                    try {
                        if (mp.isPlaying()) {
                            mp.stop();
                            // A stopped player cannot simply be started again, so a later gain
                            // must not try.
                            mResumeOnFocusGain = false;
                            // A stopped player has to be prepared again before it plays.
                            paused = false;
                            playButton.setBackgroundResource(R.drawable.play_background);
                            mHandler.removeCallbacks(mUpdateTimeTask);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Lost focus for a short time, but we have to stop
                // playback. We don't release the media player because playback
                // is likely to resume
                Log.e("test", "AUDIOFOCUS_LOSS_TRANSIENT");
                if (mp != null) {
                    try {
                        if (mp.isPlaying()) {
                            // The flag records that playback was interrupted. The player is
                            // paused, so play or the focus gain resumes it.
                            mResumeOnFocusGain = true;
                            paused = true;
                            mp.pause();
                            playButton.setBackgroundResource(R.drawable.play_background);
                            mHandler.removeCallbacks(mUpdateTimeTask);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Lost focus for a short time, but it's ok to keep playing
                // at an attenuated level
                Log.e("test", "AudioFocus Loss - Can Duck");
                if (mp != null) {
                    try {
                        if (mp.isPlaying()) {
                            // Ducking keeps playing at 0.2 volume and sets the flag so the next
                            // gain restores 1.0.
                            mResumeOnLostTransCanDuck = true;
                            mp.setVolume(0.2f, 0.2f);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Registered for ACTION_AUDIO_BECOMING_NOISY in onCreate; it acts only while the player is
     * playing.
     */
    private class BecomingNoisyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Lower the volume to half when the audio output becomes noisy
            if (intent == null) {
                return;
            }
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                Log.e("test", "BECOME NOISY");
                if (mp != null && mp.isPlaying()) {
                    if (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) > 0) {
                        // Sets the bar and the stream to half the maximum. Integer division
                        // happens before Math.round, so a maximum of 15 gives 7.
                        volumeControl.setProgress(Math.round(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2));
                        volumeControl.updateThumb();
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.round(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2), 0);
                    }
                }
            }
        }
    }

}
