package com.jalretra.converter.music.mp3;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.StatFs;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.util.SparseArray;

import at.huber.youtubeExtractor.VideoMeta;
import at.huber.youtubeExtractor.YouTubeExtractor;
import at.huber.youtubeExtractor.YtFile;

import com.jalretra.converter.music.mp3.Grabbers.Grabber;
import com.jalretra.converter.music.mp3.Grabbers.Grabber2;
import com.jalretra.converter.music.mp3.Grabbers.Grabber3;
import com.jalretra.converter.music.mp3.Grabbers.Grabber4;
import com.jalretra.converter.music.mp3.Grabbers.Grabber5;
import com.jalretra.converter.music.mp3.Interfaces.OnTaskCompleted;
import com.jalretra.converter.music.mp3.Model.Song;
import com.jalretra.converter.music.mp3.Utils.Debugger;
import com.jalretra.converter.music.mp3.Utils.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DownloadService extends Service implements OnTaskCompleted
{
    private static final int DL_CHECKER = 5000;
    private YouTubeExtractor extractorkEngiene;
    private YouTubeExtractor extractorkEngiene2;
    private YouTubeExtractor extractorkEngiene3;

    private DownloadEngiene dlTaskEngiene;
    private DownloadEngiene dlTaskEngiene2;
    private DownloadEngiene dlTaskEngiene3;

    private ConventerTask conventerTaskEngine;
    private ConventerTask conventerTaskEngine2;
    private ConventerTask conventerTaskEngine3;

    private long converterTaskId;
    private long converterTaskId2;
    private long converterTaskId3;

    private long downloadTaskId;
    private long downloadTaskId2;
    private long downloadTaskId3;

    private long extractorTaskId;
    private long extractorTaskId2;
    private long extractorTaskId3;

    private boolean downloadTask = false;
    private boolean downloadTask2 = false;
    private boolean downloadTask3 = false;

    private boolean converterTask = false;
    private boolean converterTask2 = false;
    private boolean converterTask3 = false;

    private boolean extractorTask = false;
    private boolean extractorTask2 = false;
    private boolean extractorTask3 = false;

    private boolean getConvTask = false;

    private GetConvUrlAsyncTask convUrlTask;
    private long tmpId;
    private Song tmpSong;
    private int tmpTask;
    private Handler dlCheckerHandler;


    final int DOWNLOAD_METHOD_EXTRACTOR = 1;
    final int DOWNLOAD_METHOD_GRABBER = 0;

    public void startDownload(int task)
    {
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(this.getApplicationContext());
        dbHelper.open();
        Cursor cursor = dbHelper.checkForDownload();

        if (cursor != null)
        {
            long id = cursor.getInt(cursor.getColumnIndex("id"));
            if (id > 0)
            {
                Song song = new Song();
                song.setDbId(cursor.getInt(cursor.getColumnIndex("id")));
                song.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                song.setId(cursor.getString(cursor.getColumnIndex("song_id")));
                song.setRawId(cursor.getString(cursor.getColumnIndex("song_raw_id")));
                song.setDownloadLink(cursor.getString(cursor.getColumnIndex("url")));
                song.setSize(cursor.getDouble(cursor.getColumnIndex("size")));
                song.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                song.setDate(cursor.getString(cursor.getColumnIndex("date")));
                Log.e("debug", "DownloadService => startDownload (rawID: " + song.getRawId() + ", DLink: " + song.getDownloadLink() + " )");

                cursor.close();
                dbHelper.close();

                dbHelper = DatabaseHelper.getInstance(this.getApplicationContext());
                dbHelper.updateStatus(song.getDbId(), 100);

                executeTask(task, song, id, 0);
            } else
            {
                cursor.close();
                dbHelper.close();
            }
        } else
        {
            dbHelper.close();
        }
    }

    public void checkConversionTask(final int task, final Song song, final long id, final int tryExtractorCount)
    {
        if (song.getId().contains("ytextreme"))
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            {
                switch (task)
                {
                    case 1:
                        if (!extractorTask && id != extractorTaskId2 && id != extractorTaskId3)
                        {
                            extractorTask = true;
                            extractorTaskId = id;
                            Log.e("debug", "DownloadService => checkConversionTask => Engine 1");
                            extractorkEngiene = new YouTubeExtractor(getApplicationContext())
                            {
                                @Override
                                public void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta vMeta)
                                {
                                    if (extractorTask)
                                        onExtractorComplete(ytFiles, task, song, id, tryExtractorCount);
                                }
                            };
                            extractorkEngiene.extract("http://youtube.com/watch?v=" + song.getRawId(), true, true);
                        }
                        break;
                    case 2:
                        if (!extractorTask2 && id != extractorTaskId && id != extractorTaskId3)
                        {
                            extractorTask2 = true;
                            extractorTaskId2 = id;

                            Log.e("debug", "DownloadService => checkConversionTask => Engine 2");
                            extractorkEngiene2 = new YouTubeExtractor(getApplicationContext())
                            {
                                @Override
                                public void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta vMeta)
                                {
                                    if (extractorTask2)
                                        onExtractorComplete(ytFiles, task, song, id, tryExtractorCount);
                                }
                            };
                            extractorkEngiene2.extract("http://youtube.com/watch?v=" + song.getRawId(), true, true);
                        }

                        break;
                    case 3:
                        if (!extractorTask3 && id != extractorTaskId && id != extractorTaskId2)
                        {
                            extractorTask3 = true;
                            extractorTaskId3 = id;

                            Log.e("debug", "DownloadService => checkConversionTask => Engine 3");
                            extractorkEngiene3 = new YouTubeExtractor(getApplicationContext())
                            {
                                @Override
                                public void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta vMeta)
                                {
                                    if (extractorTask3)
                                        onExtractorComplete(ytFiles, task, song, id, tryExtractorCount);
                                }
                            };
                            extractorkEngiene3.extract("http://youtube.com/watch?v=" + song.getRawId(), true, true);
                        }
                        break;
                    default:
                        break;
                }


                Log.e("test", "BEDZIE POBIERANE: " + song.getRawId() + " -  id: " + id + ", " + extractorTask + " / " + extractorTask2 + " / " + extractorTask3);
                Log.e("test", "BEDZIE POBIERANE: " + song.getRawId() + " -  id: " + id + ", " + extractorTaskId + " / " + extractorTaskId2 + " / " + extractorTaskId3);
            } else
            {
                tryDownloadByConventer(task, song, id, 3);
            }

        }


        if (!song.getId().contains("ytextreme"))
        {
            Log.e("debug", "DownloadeService => checkConversionTask => Download Out Of YT");
            runTask(task, song, id, 0, 0, 1, 0);
        }
    }

    public void onExtractorComplete(SparseArray<YtFile> ytFiles, int task, Song song, long id, int tryExtractorCount)
    {
        Log.e("debug", "DownloadService => checkConversionTask =>  onExtractionComplete");
        Log.e("test", "DL Files " + ytFiles);
        String downloadUrl = null;

        if (ytFiles != null)
        {
            try
            {
                downloadUrl = ytFiles.get(140).getUrl();
            } catch (Exception e2)
            {
                e2.printStackTrace();
            }

            if (downloadUrl == null)
                try
                {
                    downloadUrl = ytFiles.get(141).getUrl();
                } catch (Exception e2)
                {
                    e2.printStackTrace();
                    downloadUrl = "";
                }
        }

        if (downloadUrl != null && !downloadUrl.isEmpty())
        {
            Log.e("test", "DownloadService => Extractor downloadUrl: " + downloadUrl);
            song.setDownloadLink(downloadUrl);
            runTask(task, song, id, 0, DOWNLOAD_METHOD_EXTRACTOR, tryExtractorCount, 0);
        } else
        {
            Log.e("test", "DownloadService => Extractor downloadUrl is empty or null (no itag 140 and 141)");
            tryDownloadByConventer(task, song, id, 0);
        }
    }


    private void tryDownloadByConventer(int task, Song song, long id, int tryGrabberCount)
    {
        ArrayList<String> urlConverter = MyApplication.getConvUrl(tryGrabberCount);


        if (urlConverter != null && !urlConverter.isEmpty())
        {
            convertVideoToMP3(task, song, id, urlConverter, song.getRawId(), tryGrabberCount);
        } else
        {
            Log.e("debug", "DownloadeService => tryDownloadByConventer => urConventer is empty");

            if (!getConvTask)
            {
                tmpId = id;
                tmpSong = song;
                tmpTask = task;
                getConvTask = true;
                convUrlTask = new GetConvUrlAsyncTask(this);
                convUrlTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

        }
    }

    private void convertVideoToMP3(final int task, final Song song, final long id, final ArrayList<String> url, final String videoId, final int tryGrabberCount)
    {
        Log.e("test", "TASK: " + task + " / " + converterTask + " / " + converterTask2 + "/ " + converterTask3);

        switch (task)
        {
            case 1:
                if (!converterTask && id != converterTaskId2 && id != converterTaskId3)
                {
                    converterTask = true;
                    converterTaskId = id;
                    Log.e("debug", "executeTask DB1: " + id);

                    conventerTaskEngine = new ConventerTask(task, song, id, url, videoId, tryGrabberCount);
                    conventerTaskEngine.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                break;
            case 2:
                if (!converterTask2 && id != converterTaskId && id != converterTaskId3)
                {
                    converterTask2 = true;
                    converterTaskId2 = id;
                    Log.e("debug", "executeTask DB2: " + id);

                    conventerTaskEngine2 = new ConventerTask(task, song, id, url, videoId, tryGrabberCount);
                    conventerTaskEngine2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                break;
            case 3:
                if (!converterTask3 && id != converterTaskId && id != converterTaskId2)
                {
                    converterTask3 = true;
                    converterTaskId3 = id;
                    Log.e("debug", "executeTask DB2: " + id);

                    conventerTaskEngine3 = new ConventerTask(task, song, id, url, videoId, tryGrabberCount);
                    conventerTaskEngine3.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                break;
            default:
                break;
        }

        Log.e("test", "TASK: " + task + " / " + converterTask + " / " + converterTask2 + "/ " + converterTask3);
    }

    @Override
    public void onTaskCompleted()
    {
        ArrayList<String> urlConverter = MyApplication.getConvUrl(0);
        Log.e("debug", "DownloadeService => onTaskCompleted");

        if (urlConverter == null || urlConverter.isEmpty())
        {
            Log.e("test", "onTaskCompleted is null or empty: IE connection: " + Util.checkInternetConnection());
        }

        if (getConvTask)
            convertVideoToMP3(tmpTask, tmpSong, tmpId, urlConverter, tmpSong.getRawId(), 0);
        getConvTask = false;
        tmpTask = 0;
        tmpSong = null;
        tmpId = 0;
    }


    public void executeTask(int task, Song song, long id, int tryExtractorCount)
    {
        Log.e("debug", "executeTask DB1: " + id);
        checkConversionTask(task, song, id, tryExtractorCount);

    }


    public void updateDlStatusToDownload(Song song, int status)
    {
        Intent intent = new Intent();
        intent.putExtra("id", song.getDbId());
        intent.putExtra("status", status);
        intent.setAction("START_DOWNLOAD");

        sendBroadcast(intent);

        Log.e("test", song.getRawId());

        DatabaseHelper dbHelper = DatabaseHelper.getInstance(this.getApplicationContext());
        dbHelper.updateStatus(song.getDbId(), status);
    }


    public void updateDlStatusToProcessing(Song song, int status)
    {
        Intent intent = new Intent();
        intent.putExtra("id", song.getDbId());
        intent.putExtra("status", status);
        intent.setAction("UPDATE_STATUS");

        sendBroadcast(intent);

        Log.e("test", song.getRawId());

        DatabaseHelper dbHelper = DatabaseHelper.getInstance(this.getApplicationContext());
        dbHelper.updateStatus(song.getDbId(), status);
    }

    public void runTask(int task, Song song, long id, int status, int downloadMethod, int tryExtractorCount, int tryGrabberCount)
    {
        Log.e("test", "-------------> RUN TASK");

        switch (task)
        {
            case 1:
                downloadTask = true;
                downloadTaskId = id;
                dlTaskEngiene = new DownloadEngiene(song, status, task, id, downloadMethod, tryExtractorCount, tryGrabberCount);
                dlTaskEngiene.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, song);
                break;
            case 2:
                downloadTask2 = true;
                downloadTaskId2 = id;
                dlTaskEngiene2 = new DownloadEngiene(song, status, task, id, downloadMethod, tryExtractorCount, tryGrabberCount);
                dlTaskEngiene2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, song);
                break;
            case 3:
                downloadTask3 = true;
                downloadTaskId3 = id;
                dlTaskEngiene3 = new DownloadEngiene(song, status, task, id, downloadMethod, tryExtractorCount, tryGrabberCount);
                dlTaskEngiene3.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, song);
                break;
        }
    }


    public void cancelAllDownload()
    {
        Log.e("debug", "DownloadService => cancelAllDownload Start");

        if (dlTaskEngiene != null)
        {
            dlTaskEngiene.cancel(true);
            dlTaskEngiene.cancelTask(-1);
        }
        downloadTask = false;
        downloadTaskId = 0;

        if (dlTaskEngiene2 != null)
        {
            dlTaskEngiene2.cancel(true);
            dlTaskEngiene2.cancelTask(-1);
        }
        downloadTask2 = false;
        downloadTaskId2 = 0;

        if (dlTaskEngiene3 != null)
        {
            dlTaskEngiene3.cancel(true);
            dlTaskEngiene3.cancelTask(-1);
        }
        downloadTask3 = false;
        downloadTaskId3 = 0;

        if (extractorkEngiene != null)
        {
            extractorkEngiene.cancel(true);
        }
        extractorTask = false;
        extractorTaskId = 0;

        if (extractorkEngiene2 != null)
        {
            extractorkEngiene2.cancel(true);
        }
        extractorTask2 = false;
        extractorTaskId2 = 0;

        if (extractorkEngiene3 != null)
        {
            extractorkEngiene3.cancel(true);
        }
        extractorTask3 = false;
        extractorTaskId3 = 0;

        if (conventerTaskEngine != null)
            conventerTaskEngine.cancel(true);
        converterTask = false;
        converterTaskId = 0;

        if (conventerTaskEngine2 != null)
            conventerTaskEngine2.cancel(true);
        converterTask2 = false;
        converterTaskId2 = 0;

        if (conventerTaskEngine3 != null)
            conventerTaskEngine3.cancel(true);
        converterTask3 = false;
        converterTaskId3 = 0;

        getConvTask = false;

        dlCheckerHandler.removeCallbacks(dlStatusChecker);
        Log.e("debug", "DownloadService => cancelAllDownload End dlTasks: " + downloadTask + " / " + downloadTask2 + " / " + downloadTask3);
    }

    public boolean checkIfDownload()
    {
        if (downloadTask || converterTask || extractorTask || downloadTask2 || converterTask2 || extractorTask2 || downloadTask3 || converterTask3 || extractorTask3)
            return true;
        else
            return false;
    }

    public void cancelDownload(long dbId, int status, String rawId)
    {
        Log.e("debug", "DownloadService => cancelDownload => (status: " + status + ", rawId: " + rawId + ", dbID: " + dbId + ")");
        Log.e("debug", "DownloadService => cancelDownload => (downloadTaskId: " + downloadTaskId + ", downloadTaskId2: " + downloadTaskId2 + ", downloadTaskId3: " + downloadTaskId3 + ")");

        if (status != 1 && status != 99 && status != 100)
        {
            DatabaseHelper dbHelper = DatabaseHelper.getInstance(this.getApplicationContext());
            dbHelper.updateStatus(dbId, status);

            Intent intent = new Intent();
            intent.putExtra("id", dbId);
            intent.putExtra("status", status);
            intent.putExtra("rawId", rawId);
            intent.setAction("FINISH_DOWNLOAD");

            sendBroadcast(intent);
        }

        if (dbId == downloadTaskId)
        {
            if (dlTaskEngiene != null)
            {
                dlTaskEngiene.cancel(true);
            }
        } else if (dbId == downloadTaskId2)
        {
            if (dlTaskEngiene2 != null)
            {
                dlTaskEngiene2.cancel(true);
            }
        } else if (dbId == downloadTaskId3)
        {
            if (dlTaskEngiene3 != null)
            {
                dlTaskEngiene3.cancel(true);
            }
        }


        if (dbId == extractorTaskId)
        {
            if (extractorkEngiene != null)
                extractorkEngiene.cancel(true);
            extractorTask = false;
            extractorTaskId = 0;
        } else if (dbId == extractorTaskId2)
        {
            if (extractorkEngiene2 != null)
                extractorkEngiene2.cancel(true);
            extractorTask2 = false;
            extractorTaskId2 = 0;
        } else if (dbId == extractorTaskId3)
        {
            if (extractorkEngiene3 != null)
                extractorkEngiene3.cancel(true);
            extractorTask3 = false;
            extractorTaskId3 = 0;
        }


        if (dbId == converterTaskId)
        {
            if (conventerTaskEngine != null)
                conventerTaskEngine.cancel(true);
            converterTask = false;
            converterTaskId = 0;
        } else if (dbId == converterTaskId2)
        {
            if (conventerTaskEngine2 != null)
                conventerTaskEngine2.cancel(true);
            converterTask2 = false;
            converterTaskId2 = 0;
        } else if (dbId == converterTaskId3)
        {
            if (conventerTaskEngine3 != null)
                conventerTaskEngine3.cancel(true);
            converterTask3 = false;
            converterTaskId3 = 0;
        }

        if (dbId == downloadTaskId)
        {
            if (dlTaskEngiene != null)
            {
                Log.e("debug", "DownloadService => cancelDownload => (dlTaskEngiene: " + dlTaskEngiene + ")");
                dlTaskEngiene.cancelTask(status);
            }
            downloadTask = false;
            downloadTaskId = 0;
        }
        if (dbId == downloadTaskId2)
        {
            if (dlTaskEngiene2 != null)
            {
                Log.e("debug", "DownloadService => cancelDownload => (dlTaskEngiene: " + dlTaskEngiene2 + ")");
                dlTaskEngiene2.cancelTask(status);
            }
            downloadTask2 = false;
            downloadTaskId2 = 0;
        }
        if (dbId == downloadTaskId3)
        {
            if (dlTaskEngiene3 != null)
            {
                Log.e("debug", "DownloadService => cancelDownload => (dlTaskEngiene: " + dlTaskEngiene3 + ")");
                dlTaskEngiene3.cancelTask(status);
            }
            downloadTask3 = false;
            downloadTaskId3 = 0;
        }

        getConvTask = false;

        dlCheckerHandler.removeCallbacks(dlStatusChecker);
        dlCheckerHandler.postDelayed(dlStatusChecker, 1000);
    }

    public void finishDownload(long dbId, int status, String filePath, String duration, String songName, String rawId)
    {
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(this.getApplicationContext());
        dbHelper.updateStatus(dbId, status);

        if (filePath != null)
            DatabaseHelper.getInstance(this.getApplicationContext()).updateFileUrl(dbId, filePath);

        Intent intent = new Intent();
        intent.putExtra("id", dbId);
        intent.putExtra("status", status);
        intent.putExtra("filePath", filePath);
        intent.putExtra("title", songName);
        intent.putExtra("rawId", rawId);
        intent.setAction("FINISH_DOWNLOAD");

        sendBroadcast(intent);

        if (status == 2)
        {
            Intent audioIntent = new Intent();
            audioIntent.putExtra("id", dbId);
            audioIntent.putExtra("duration", duration);
            audioIntent.putExtra("filePath", filePath);
            audioIntent.putExtra("songName", songName);
            audioIntent.setAction("UPDATE_DB_AUDIO");

            sendBroadcast(audioIntent);
        }

        if (dbId == downloadTaskId)
        {
            downloadTask = false;
            extractorTask = false;
            extractorTaskId = 0;
            converterTask = false;
            converterTaskId = 0;
        } else if (dbId == downloadTaskId2)
        {
            downloadTask2 = false;
            extractorTask2 = false;
            extractorTaskId2 = 0;
            converterTask2 = false;
            converterTaskId2 = 0;
        } else if (dbId == downloadTaskId3)
        {
            downloadTask3 = false;
            extractorTask3 = false;
            extractorTaskId3 = 0;
            converterTask3 = false;
            converterTaskId3 = 0;
        }

        dlCheckerHandler.removeCallbacks(dlStatusChecker);
        dlCheckerHandler.postDelayed(dlStatusChecker, 1000);
    }

    public class LocalBinder extends Binder
    {
        DownloadService getService()
        {
            // Return this instance so clients can call public methods
            return DownloadService.this;
        }
    }

    public class DownloadEngiene extends AsyncTask<Song, Integer, Song>
    {
        private int currentProgress = -1;
        private static final String EXTERNAL_STORAGE = "EXTERNAL";
        private static final String INTERNAL_STORAGE = "INTERNAL";
        private int downloadFail = 0;
        private String storage = null;
        private Song song;

        private int errorStatus = 0;
        private NotificationCompat.Builder mBuilder;
        private NotificationManager mNotifyManager;
        private int task;
        private int notifyId;
        private boolean yError = false;
        private boolean yError2 = false;
        private boolean yError3 = false;
        private int tryGrabberCount = 0;
        private int tryExtractorCount = 0;
        private int statusFromExecYT = 0;
        private long dbID;
        private int downloadMethod;
        private int sizeZeroCount = 0;
        private int sizeZeroCountGrabber = 0;

        public DownloadEngiene(Song song, int statusFromExecYT, int task, long dbID, int downloadMethod, int tryExtractorCount, int tryGrabberCount)
        {
            this.song = song;
            this.statusFromExecYT = statusFromExecYT;
            this.downloadMethod = downloadMethod;
            this.task = task;
            this.dbID = dbID;
            this.tryExtractorCount = tryExtractorCount;
            this.tryGrabberCount = tryGrabberCount;
        }

        @Override
        protected void onPreExecute()
        {
            if (downloadMethod == DOWNLOAD_METHOD_EXTRACTOR)
            {
                updateDlStatusToProcessing(song, 12);
                Log.e("test", "STATUS Preparing for Download");
            }


            notifyId = (int) song.getDbId();
            mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Create pending intent, mention the Activity which needs to be
            // triggered when user clicks on the notification
            Intent intent = new Intent(DownloadService.this, MainActivity.class);

            PendingIntent pIntent = PendingIntent.getActivity(DownloadService.this, 0, intent, 0);

            //Prepare notification builder
            mBuilder = new NotificationCompat.Builder(DownloadService.this);
            mBuilder.setContentTitle(song.getTitle()).setProgress(100, 0, false)
                    .setContentText(getResources().getString(R.string.download_in_progress))
                    .setSmallIcon(R.drawable.notification_download_icon)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                    .setContentIntent(pIntent);

            Notification notification;

            //Build notification and notify
            notification = mBuilder.build();
            notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
            startForeground(notifyId, notification);
            mNotifyManager.notify(notifyId, notification);
        }

        @Override
        protected Song doInBackground(Song... record)
        {
            song = record[0];


            switch (statusFromExecYT)
            {
                case 0:
                    errorStatus = 0;
                    break;
                case 5:
                    errorStatus = 5;
                    break;
                case 11:
                    errorStatus = 11;
                    break;

                default:
                    errorStatus = 5;
                    break;
            }

            Log.e("debug", "DownloadEngiene => doInBackground => status z convert: " + errorStatus);
            final int convertStatus = errorStatus;

            //Get File Size
            double songSize = tryGetSongSize(song.getDownloadLink());

            if (songSize == 0)
            {
                Log.e("debug", "DownloadEngiene => doInBackground => Try again get SONG Size");
                songSize = tryGetSongSize(song.getDownloadLink());
            }

            Log.e("debug", "DownloadEngiene => doInBackground => SongSize at Beggining: " + songSize);



            DecimalFormat df = new DecimalFormat("0.00");

            String formate = df.format(checkExternalFreeSpaceStorage());
            double storageSize = 0;

            try
            {
                storageSize = df.parse(formate).doubleValue();
            } catch (ParseException e)
            {
                Debugger.setParam("Location", "DownloadEngine => doInBackground => Storage Size");
                Debugger.setParam("storageSize", storageSize + "");
                Debugger.sendException(e);
                e.printStackTrace();
            }


            //Try Get Free Space from External Storage
            if (Util.checkExternalStorage())
            {
                if (storageSize > songSize + 0.1 * songSize)
                {
                    storage = EXTERNAL_STORAGE;
                } else
                {
                    errorStatus = 3;
                    Log.e("debug", "DownloadService => DoInBackground => External Not enought Free Space");
                    Log.e("debug", "External Free Space => " + checkExternalFreeSpaceStorage());
                }
            } else
            {
                errorStatus = 6;
                Log.e("debug", "DownloadService => DoInBackground => ExternalStorage is not available => Status 6");
            }

            //Try Get Free Space from Internal Storage
            if (storage == null && errorStatus > 0)
            {
                DecimalFormat df1 = new DecimalFormat("0.00");
                formate = df1.format(checkInternalFreeSpaceStorage());
                try
                {
                    storageSize = df1.parse(formate).doubleValue();
                } catch (ParseException e)
                {
                    storageSize = 0;
                    e.printStackTrace();
                }

                if (storageSize > songSize + 0.1 * songSize)
                {
                    storage = INTERNAL_STORAGE;
                    errorStatus = convertStatus;
                } else
                {
                    errorStatus = 7;
                    Log.e("debug", "DownloadService => DoInBackground => InternalStorage is not available or no free space => Status 7");
                    Log.e("debug", "Internal Free Space => " + checkInternalFreeSpaceStorage());
                }
            }

            //Cancel Download if We Have Errors
            if (errorStatus > 0 && errorStatus != 11)
            {
                cancel(true);
                dlCheckerHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        cancelDownload(song.getDbId(), errorStatus, song.getRawId());
                    }
                });
            } else
            {
                //Prepare File For Download
                File file = prepareFile(song.getTitle(), storage);

                Log.e("test", "DownloadEngine => Starting Download");

                int count = 0;
                int max = 10;

                if (errorStatus != 11)
                {
                    updateDlStatusToDownload(song, 1);

                    do
                    {
                        if (count >= max)
                            return null;

                        boolean isCancelled = tryToDownload(file, songSize, count, max);
                        count++;

                        if (count % 3 == 0)
                        {
                            Intent intent = new Intent();
                            intent.setAction("CHECK_CONNECTION_TOAST");
                            sendBroadcast(intent);
                        }

                        Log.e("test", "COUNT " + count + " / " + isCancelled);

                        if (!isCancelled)
                            return null;

                    } while (true);
                } else
                    downloadFail = 11;

            }

            return null;
        }

        // Returns true when the download should be attempted again
        private boolean tryToDownload(File file, double songSize, int count, int max)
        {
            try
            {
                startDownloading(file, 1);

            } catch (SocketTimeoutException | UnknownHostException e)
            {
                e.printStackTrace();
                if (count >= max - 1)
                {
                    Util.removeFile(file.getAbsolutePath(), DownloadService.this.getApplicationContext());
                    downloadFail = 5;
                } else
                    return true;
            } catch (OutOfMemoryError e)
            {
                Util.removeFile(file.getAbsolutePath(), getApplicationContext());
                downloadFail = 3;
                e.printStackTrace();
            } catch (IOException e)
            {
                Util.removeFile(file.getAbsolutePath(), getApplicationContext());
                downloadFail = 5;
                e.printStackTrace();
            } catch (FileSizeZero e)
            {
                e.printStackTrace();


                Log.e("test", "-------------> EXCEPTION FILE ZERO");

                if (downloadMethod == DOWNLOAD_METHOD_EXTRACTOR && sizeZeroCount == 0)
                {
                    sizeZeroCount++;
                    Log.e("debug", "DownloadService => FileSizeZeroException => TryAgain => SizeZeroCount " + sizeZeroCount);

                    downloadFail = 9;
                    return true;
                } else if (downloadMethod == DOWNLOAD_METHOD_GRABBER && sizeZeroCountGrabber == 0)
                {
                    sizeZeroCountGrabber++;
                    Log.e("debug", "DownloadService => FileSizeZeroException => TryAgain => SizeZeroCountGrabber " + sizeZeroCountGrabber);

                    downloadFail = 9;
                    return true;
                } else
                {
                    Log.e("debug", "DownloadService => DownloadFail => Status: 9 => FileSizeZero => Dont Try Again: tryExtractorCount: " + tryExtractorCount + ", sizeZeroCount: " + sizeZeroCount + ", sizeZeroCountGrabber: " + sizeZeroCountGrabber + " DOWNLOAD METHOD: " + downloadMethod + ")");
                    downloadFail = 5;
                }
            } catch (Exception e)
            {
                Util.removeFile(file.getAbsolutePath(), getApplicationContext());
                downloadFail = 5;
                Log.e("test", "-------------> SIEMA EXCEPTION");
                e.printStackTrace();
            }

            return false;
        }

        private void startDownloading(File file, int tryCount) throws IOException, FileSizeZero
        {

            int totalKbRead = 0;

            HttpURLConnection connection = null;
            if (song.getDownloadLink().contains(Util.getapiurl("")))
            {

                HttpURLConnection con = (HttpURLConnection) new URL(song.getDownloadLink().replace(Util.getapiurl("") + "-", "")).openConnection();
                con.setConnectTimeout(5000);
                con.setReadTimeout(5000);
                con.setRequestProperty("User-Agent", Config.generateUserAgent());

                con.setRequestMethod("GET");
                con.setInstanceFollowRedirects(false);
                con.connect();

                StringBuffer content = new StringBuffer();
                String inputLine;

                InputStream is = con.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8192);
                try
                {
                    while ((inputLine = br.readLine()) != null)
                    {
                        content.append(inputLine);
                    }
                } finally
                {
                    br.close();
                    con.disconnect();
                }
                Pattern myPattern = Pattern.compile(
                        "<a class=\"dlink\" download=\".*\" href=\"(.*)\"><span class=\"red\">Descargar", Pattern.DOTALL);
                Matcher m = myPattern.matcher(content);
                if (m.find())
                {
                    String scrapedLink = m.group(1);
                    if (scrapedLink != null)
                    {
                        song.setDownloadLink(scrapedLink);
                    }
                }
            }

            if (song.getDownloadLink().contains(Util.getapiurl("")))
            {
                HttpURLConnection connection1 = (HttpURLConnection) new URL(song.getDownloadLink().replace(" ", "%20")).openConnection();
                connection1.setRequestProperty("User-Agent", Config.generateUserAgent());
                connection1.setRequestMethod("HEAD");

                connection1.setConnectTimeout(5000);
                connection1.setInstanceFollowRedirects(false);
                connection1.connect();

                String newLink = connection1.getHeaderField("Location");
                connection1.disconnect();

                if (newLink != null)
                    if (!newLink.contains(".mp3"))
                    {

                        HttpURLConnection connection2 = (HttpURLConnection) new URL(newLink.replace(" ", "%20")).openConnection();
                        connection2.setRequestProperty("User-Agent", Config.generateUserAgent());
                        connection2.setRequestMethod("GET");

                        connection2.setConnectTimeout(5000);
                        connection2.setInstanceFollowRedirects(false);
                        connection2.connect();

                        String newLink2 = connection2.getHeaderField("Location");
                        connection2.disconnect();

                        if (newLink2 != null)
                            if (!newLink2.contains("http"))
                                newLink2 = "http:" + newLink2;

                        if (newLink2 != null)
                            song.setDownloadLink(newLink2);
                        else
                        {
                            if (!newLink.contains("http"))
                                newLink = "http:" + newLink;
                            song.setDownloadLink(newLink);
                        }
                    }
            }

            String escapedURL = Util.replaceSpecialCharacters(song.getDownloadLink());
            Log.e("test", "Download URL: " + escapedURL);
            Log.e("test", "NEW URL after escape URL:" + escapedURL);

            URL url = new URL(escapedURL);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("User-Agent", Config.generateUserAgent());
            connection.setRequestProperty("Accept-Charset", "UTF-8");
            connection.setRequestProperty("Cache-Control", "max-age=0");
            connection.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);


            int downloaded = 0;
            if (file.exists())
            {
                downloaded = (int) file.length();
                connection.setRequestProperty("Range", "bytes=" + (downloaded) + "-");
            }

            connection.setInstanceFollowRedirects(true);
            connection.connect();

            if (song.getDownloadLink().contains(Util.getapiurl("")))
                if (connection != null)
                {
                    String newLink = connection.getHeaderField("Location");
                    if (newLink != null)
                    {
                        url = new URL(newLink.replace(" ", "%20"));
                        connection = (HttpURLConnection) url.openConnection();
                        connection.setRequestMethod("GET");
                        connection.setConnectTimeout(10000);
                        connection.setReadTimeout(15000);
                        connection.setInstanceFollowRedirects(true);
                        connection.connect();
                    }
                }

            double totalSize = connection.getContentLength() / 1024;


            if (totalSize == 0)
            {
                Log.e("test", "DownloadService => Background => Downloaded without Total Size: " + downloaded + ", FILE EXIST: " + file.exists());
                FileOutputStream fileOutputStream = null;

                if (downloaded > 0 && file.exists() && connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL)
                    fileOutputStream = new FileOutputStream(file, true);
                else
                    fileOutputStream = new FileOutputStream(file);

                InputStream input = null;
                try
                {
                    input = connection.getInputStream();
                } catch (IOException e)
                {
                    e.printStackTrace();
                    downloadFail = 9;
                }

                updateDlStatusToDownload(song, 10);

                int downloadSize = 0;
                byte[] data = new byte[1024];
                int count;

                if (input != null)
                    try
                    {
                        while ((count = input.read(data)) > 0 && !isCancelled())
                        {
                            downloadSize += count;
                            fileOutputStream.write(data, 0, count);
                        }
                    } catch (IOException e)
                    {
                        try
                        {
                            Log.e("test", "Error from downloading without size: External Size: " + checkExternalFreeSpaceStorage());
                        } catch (Exception e1)
                        {
                        }

                        e.printStackTrace();
                        downloadFail = 9;
                        sizeZeroCountGrabber++;
                    }


                fileOutputStream.close();
                if (input != null)
                    input.close();
                connection.disconnect();

                if (downloadSize < 100)
                    downloadFail = 9;

                if (isCancelled() || downloadFail == 9 || downloadSize <= 100)
                    Util.removeFile(file.getAbsolutePath(), getApplicationContext());
                else
                {
                    Log.e("debug", "niby sie udalo");
                    song.setSize(downloadSize);

                    DatabaseHelper dbHelper = DatabaseHelper.getInstance(getApplicationContext());
                    dbHelper.updateDownloadSize(song.getDbId(), downloadSize);

                    //Add downloaded file to media library
                    sendBroadcast(new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                            .fromFile(file)));
                    song.setDownloadLink(file.getPath());
                    downloadFail = 2;
                }
            }

            if (totalSize > 0)
            {
                DatabaseHelper dbHelper = DatabaseHelper.getInstance(getApplicationContext());
                dbHelper.updateDownloadSize(song.getDbId(), totalSize);
                song.setSize(totalSize);


                publishDownloadProgress(0, 0, 0);
                int downloadedSize = 0;
                int currentDlSize = 0;

                Log.e("test", "DownloadService => Background => Downloaded: " + downloaded + ", FILE EXIST: " + file.exists());
                FileOutputStream fileOutputStream = null;

                if (downloaded > 0 && file.exists() && connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL)
                    fileOutputStream = new FileOutputStream(file, true);
                else
                    fileOutputStream = new FileOutputStream(file);


                InputStream inputStream = null;
                try
                {
                    inputStream = connection.getInputStream();


                    byte[] buffer = new byte[1024];
                    int count;

                    count = inputStream.read(buffer);
                    double seconds = 0;
                    double dlSpeed = 0;

                    while (count > 0 && !isCancelled())
                    {
                        currentDlSize += count;
                        fileOutputStream.write(buffer, 0, count);

                        Long startTime = System.currentTimeMillis();
                        count = inputStream.read(buffer);
                        Long finishTime = System.currentTimeMillis();
                        Long time = finishTime - startTime;

                        double sec = (double) time / 1000;
                        seconds += sec;

                        downloadedSize += count;

                        if (seconds > 1)
                        {
                            dlSpeed = (currentDlSize / 1024) / seconds;

                            publishDownloadProgress(dlSpeed, downloadedSize, currentDlSize);
                            currentDlSize = 0;
                            seconds = 0;
                        }

                        totalKbRead = (int) (downloadedSize / 1024 * 100 / totalSize);
                        publishProgress(totalKbRead);
                    }
                } finally
                {
                    fileOutputStream.close();
                    if (inputStream != null)
                        inputStream.close();
                    connection.disconnect();
                }

                //Download finish operation
                if (!isCancelled())
                {
                    //Add downloaded file to media library
                    sendBroadcast(new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                            .fromFile(file)));
                    song.setDownloadLink(file.getPath());
                    downloadFail = 2;
                } else
                    Util.removeFile(file.getAbsolutePath(), getApplicationContext());

            } else if (downloadFail != 2)
            {

                downloadFail = 9;
                throw new FileSizeZero("Filesize is 0", totalSize);
            }
        }

        @Override
        protected void onPostExecute(Song s)
        {
            if (downloadFail == 5 && downloadMethod == DOWNLOAD_METHOD_EXTRACTOR)
            {
                downloadMethod = DOWNLOAD_METHOD_GRABBER;
                Log.e("debug", "DownloadService => OnPostExecute => Download by Extractor Fail");
                tryDownloadByConventer(task, song, dbID, tryGrabberCount++);
            } else if (downloadFail == 9 && downloadMethod == DOWNLOAD_METHOD_EXTRACTOR)
            {
                if (tryExtractorCount == 0)
                {

                    Log.e("debug", "DownloadService => OnPostExecute => Try Extractor Again (tryExtractorCount: " + tryExtractorCount + ")");

                    YouTubeExtractor extractorkEngiene = new YouTubeExtractor(getApplicationContext())
                    {
                        @Override
                        public void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta vMeta)
                        {
                            onExtractorComplete(ytFiles, task, song, song.getDbId(), 1);
                        }
                    };
                    extractorkEngiene.extract("http://youtube.com/watch?v=" + song.getRawId(), true, true);

                } else
                {
                    tryDownloadByConventer(task, song, dbID, tryGrabberCount++);
                }
            } else if ((downloadFail == 5 || downloadFail == 9 || downloadFail == 11) && MyApplication.convUrl != null && tryGrabberCount < MyApplication.convUrl.size() - 1 && downloadMethod == DOWNLOAD_METHOD_GRABBER)
            {
                Log.e("test", "MY APPLICATION ->>>>>> SIZE:  " + MyApplication.convUrl.size());


                Log.e("debug", "DownloadService => OnPostExecute => Download by Extractor Fail");
                tryGrabberCount++;
                ConventerTask conventerTaskEngine = new ConventerTask(task, song, song.getDbId(), MyApplication.getConvUrl(tryGrabberCount), song.getRawId(), tryGrabberCount);
                conventerTaskEngine.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else
            {
                mBuilder.setProgress(0, 0, false);

                if (downloadFail == 11)
                    downloadFail = 5;

                switch (downloadFail)
                {
                    case 5:
                        Debugger.setParam("Location", "DownloadService => onPostExecute => Download Failed");
                        Debugger.setParam("status", "" + downloadFail);
                        Debugger.setParam("songURL", "" + song.getDownloadLink());
                        Debugger.setParam("rawId", "" + song.getRawId());
                        Debugger.setParam("method", "0 ");
                        try
                        {
                            Debugger.setParam("free space", "" + checkExternalFreeSpaceStorage());
                        } catch (Exception e)
                        {
                        }
                        Debugger.setParam("title", song.getTitle());
                        Debugger.setParam("internetConnection", "" + Util.checkInternetConnection());
                        Debugger.sendLog();


                        mBuilder.setContentText(getResources().getString(R.string.download_failed));
                        finishDownload(song.getDbId(), 5, song.getDownloadLink(), null, song.getTitle(), song.getRawId());
                        break;

                    case 3:
                        mBuilder.setContentText(getResources().getString(R.string.download_no_left_space));
                        finishDownload(song.getDbId(), 3, song.getDownloadLink(), null, song.getTitle(), song.getRawId());
                        break;

                    default:
                        Log.e("Test", "DL COMPLETED: " + tryGrabberCount);

                        mBuilder.setContentText(getResources().getString(R.string.download_complete));
                        finishDownload(song.getDbId(), 2, song.getDownloadLink(), song.getDuration(), song.getTitle(), song.getRawId());
                        break;
                }


                downloadFail = 0;

                Notification notification;

                //Build notification and notify
                notification = mBuilder.build();
                notification.flags = Notification.FLAG_AUTO_CANCEL;
                mNotifyManager.notify(notifyId, notification);
                stopForeground(true);
                notification = mBuilder.build();
                notification.flags = Notification.FLAG_AUTO_CANCEL;
                mNotifyManager.notify(notifyId, notification);
            }


            super.onPostExecute(s);
        }

        public void publishDownloadProgress(double dlSpeed, int downloadedSize, int currentDlSize)
        {

            Intent intent = new Intent();
            intent.putExtra("id", song.getDbId());
            intent.putExtra("size", getFormatSize(downloadedSize, song.getSize()));
            intent.putExtra("downloadedSize", downloadedSize);
            intent.putExtra("time", getFormatTime(currentDlSize, downloadedSize, song.getSize()));
            intent.putExtra("speed", getFormatSpeed(dlSpeed));

            intent.setAction("UPDATE_PROGRESS");

            sendBroadcast(intent);
        }

        private String getFormatSpeed(double dlSpeed)
        {
            String dlSpeedSign = " kB/s";
            if (dlSpeed > 1024)
            {
                dlSpeedSign = " MB/s";
                dlSpeed = dlSpeed / 1024;
                return String.format("%.1f", (dlSpeed)) + dlSpeedSign;
            } else
                return String.format("%.1f", (dlSpeed)) + dlSpeedSign;
        }

        private String getFormatSize(int downloadedSize, double totalSize)
        {
            return convertSize(downloadedSize / 1024) + " / " + convertSize(totalSize);
        }

        private String getFormatTime(int currentDlSize, int downloadSize, double totalSize)
        {
            double leftSize = totalSize - (downloadSize / 1024);
            String formTime;

            if (currentDlSize > 0)
            {
                int secondsLeft = (int) (leftSize / (currentDlSize / 1024));
                int hou = secondsLeft / 3600 % 99;
                int min = secondsLeft / 60 % 60;
                int sec = secondsLeft % 60;

                if (hou > 0)
                    formTime = hou + "h " + min + "m ";
                else if (min > 0)
                    formTime = min + "m " + sec + "s";
                else
                    formTime = sec + "s";
            } else
                formTime = " ";

            return formTime;
        }

        private String convertSize(double size)
        {
            String fotmatedSize = "";

            if (size / 1000 > 1024)
            {
                size = size / 1024 / 1024;
                fotmatedSize = String.format("%.1f", size) + " GB";
            } else if (size > 1000)
            {
                size = size / 1024;
                fotmatedSize = String.format("%.1f", size) + " MB";
            } else
                fotmatedSize = String.format("%.1f", size) + " kB";

            return fotmatedSize;
        }


        @Override
        protected void onProgressUpdate(Integer... values)
        {

            if (values[0] > currentProgress)
            {

                // Update progress

                currentProgress = values[0];
                mBuilder.setProgress(100, values[0], false);
                Notification notification = mBuilder.build();
                notification.flags |= Notification.FLAG_ONGOING_EVENT;
                mNotifyManager.notify(notifyId, notification);

                Intent intent = new Intent();
                intent.putExtra("id", song.getDbId());
                intent.putExtra("progress", currentProgress);

                intent.setAction("UPDATE_PROGRESS");

                sendBroadcast(intent);
            }

            super.onProgressUpdate(values);
        }


        public void cancelTask(int errorStatus)
        {
            Log.e("debug", "DownloadService => cancelTask Notification => (errorStatus: " + errorStatus + ")");

            if (mBuilder != null)
            {
                mBuilder.setProgress(0, 0, false);

                switch (errorStatus)
                {
                    case 1:
                        mBuilder.setContentText(getResources().getString(R.string.download_canceled));
                        break;
                    case 3:
                        mBuilder.setContentText(getResources().getString(R.string.download_no_left_space));
                        break;
                    case 5:
                        mBuilder.setContentText(getResources().getString(R.string.download_failed));
                        break;
                }
                Notification notification;

                //Build notification and notify
                notification = mBuilder.build();
                notification.flags = Notification.FLAG_AUTO_CANCEL;
                mNotifyManager.notify(notifyId, notification);

                if (errorStatus == -1)
                    mNotifyManager.cancel(notifyId);

                stopForeground(true);

                if (errorStatus != -1)
                {
                    notification = mBuilder.build();
                    notification.flags = Notification.FLAG_AUTO_CANCEL;
                    mNotifyManager.notify(notifyId, notification);
                }
            }

        }

        @Override
        protected void onCancelled()
        {
            super.onCancelled();
        }

        private File prepareFile(String name, String storage)
        {

            String filePath = "";

            if (storage.equals(EXTERNAL_STORAGE))
            {
                filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC) + "/" + getString(R.string.app_name) + "/";
                Log.e("test", "DownloadService => STORAGE PUBLIC DIR MUSIC => " + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC));
            } else if (storage.equals(INTERNAL_STORAGE))
                filePath = getFilesDir() + "/music/" + getString(R.string.app_name) + "/";

            if (!new File(filePath).exists())
                new File(filePath).mkdirs();

            Log.e("test", "DownloadService => FILE NAME => " + name.replaceAll("[/:*?\"<\\\\>+\\[\\]|']", "").replace("  ", " ") + ".mp3");
            Log.e("test", "DownloadService => PATH NAME => " + filePath + " STORAGE: " + storage);

            if (name.length() > 127)
                name = name.substring(0, 127);


            File file = new File(filePath, name.replaceAll("[/:*?\"<\\\\>+\\[\\]|']", "").replace("  ", " ") + ".mp3");


            int count = 1;

            while (file.exists())
            {
                file = new File(filePath, name.replaceAll("[/:*?\"<\\\\>+\\[\\]|']", "").replace("  ", " ") + "-" + count + ".mp3");
                count++;
            }

            if (file.exists())
                Util.removeFile(file.getAbsolutePath(), DownloadService.this.getApplicationContext());
            Log.e("test", "FILE PATH" + file.getAbsolutePath());
            return file;
        }

        private double tryGetSongSize(String url)
        {

            double songSize = 0;

            try
            {
                songSize = getSongSize(url);
            } catch (IOException e)
            {
                e.printStackTrace();
                songSize = 0;
            } catch (ParseException e)
            {
            }

            return songSize;
        }

        private double getSongSize(String urlLink) throws IOException, java.text.ParseException
        {
            double ret = 0;

            try
            {
                URL url = new URL(urlLink);

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestProperty("User-Agent", Config.generateUserAgent());
                urlConnection.setRequestProperty("Accept-Charset", "UTF-8");
                urlConnection.setRequestProperty("Cache-Control", "max-age=0");
                urlConnection.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8");
                urlConnection.setConnectTimeout(15000);
                urlConnection.setReadTimeout(15000);
                urlConnection.setRequestMethod("HEAD");
                urlConnection.getHeaderField("Location");
                urlConnection.setInstanceFollowRedirects(true);
                urlConnection.connect();

                int file_size = urlConnection.getContentLength();
                DecimalFormat df = new DecimalFormat("0.00");
                String formate = df.format((float) file_size / (float) (1024 * 1024));
                ret = df.parse(formate).doubleValue();
            } catch (Exception e)
            {
            }

            return ret;
        }

        private double checkExternalFreeSpaceStorage()
        {
            StatFs stat = new StatFs(android.os.Environment.getExternalStorageDirectory().getPath());
            long bytesAvailable = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
            return (float) bytesAvailable / (float) (1024 * 1024);
        }

        private double checkInternalFreeSpaceStorage()
        {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            long bytesAvailable = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
            return (float) bytesAvailable / (float) (1024 * 1024);
        }


    }

    public class ConventerTask extends AsyncTask<String, String, Integer>
    {

        private String videoId;
        private ArrayList<String> urlConverter;
        private int task;
        private Song song;
        private long id;
        private int tryGrabberCount;

        public ConventerTask(int task, Song song, long id, ArrayList<String> urlConverter, String videoId, int tryGrabberCount)
        {
            this.videoId = videoId;
            this.urlConverter = urlConverter;
            this.task = task;
            this.song = song;
            this.id = id;
            this.tryGrabberCount = tryGrabberCount;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();


            Intent intent = new Intent();
            intent.putExtra("id", song.getDbId());
            intent.putExtra("status", 99);

            intent.setAction("UPDATE_STATUS");

            sendBroadcast(intent);
        }

        @Override
        protected Integer doInBackground(String... uri)
        {

            int status = 0;

            if (urlConverter == null || urlConverter.isEmpty())
                status = 5;
            else
                switch (urlConverter.get(0))
                {
                    case "1":
                        Grabber grabber = new Grabber(urlConverter, videoId); //get and run specific conventer
                        String link = grabber.getDownloadUrl();
                        if (link != null && !link.isEmpty())
                            song.setDownloadLink(link);
                        else
                            status = 11;

                        if (!song.getDownloadLink().contains("http"))
                            song.setDownloadLink("http://" + song.getDownloadLink());

                        break;


                    case "2":
                        Grabber2 grabber2 = new Grabber2(urlConverter, videoId); //get and run specific conventer
                        String link2 = grabber2.getDownloadUrl();
                        if (link2 != null && !link2.isEmpty())
                            song.setDownloadLink(link2);
                        else
                            status = 11;

                        if (!song.getDownloadLink().contains("http"))
                            song.setDownloadLink("http://" + song.getDownloadLink());

                        if (!song.getDownloadLink().contains("http"))
                            song.setDownloadLink("http://" + song.getDownloadLink());
                        break;

                    case "3":
                        Grabber3 grabber3 = new Grabber3(urlConverter, videoId); //get and run specific conventer
                        String link3 = grabber3.getDownloadUrl();
                        if (link3 != null && !link3.isEmpty())
                            song.setDownloadLink(link3);
                        else
                            status = 11;

                        if (!song.getDownloadLink().contains("http"))
                            song.setDownloadLink("http://" + song.getDownloadLink());

                        if (!song.getDownloadLink().contains("http"))
                            song.setDownloadLink("http://" + song.getDownloadLink());
                        break;

                    case "4":
                        Grabber4 grabber4 = new Grabber4(urlConverter, videoId); //get and run specific conventer
                        String link4 = grabber4.getDownloadUrl();
                        if (link4 != null && !link4.isEmpty())
                            song.setDownloadLink(link4);
                        else
                            status = 11;

                        if (!song.getDownloadLink().contains("http"))
                            song.setDownloadLink("http://" + song.getDownloadLink());

                        if (!song.getDownloadLink().contains("http"))
                            song.setDownloadLink("http://" + song.getDownloadLink());
                        break;

                    case "5":
                        Grabber5 grabber5 = new Grabber5(urlConverter, videoId); //get and run specific conventer
                        String link5 = grabber5.getDownloadUrl();
                        if (link5 != null && !link5.isEmpty())
                            song.setDownloadLink(link5);
                        else
                            status = 11;

                        if (!song.getDownloadLink().contains("http"))
                            song.setDownloadLink("http://" + song.getDownloadLink());

                        if (!song.getDownloadLink().contains("http"))
                            song.setDownloadLink("http://" + song.getDownloadLink());
                        break;
                }


            return status;
        }

        @Override
        protected void onPostExecute(Integer status)
        {
            super.onPostExecute(status);

            Log.e("debug", "DownloadService => ConventerTask => onPostExecute");

            if (id != converterTaskId && id != converterTaskId2 && id != converterTaskId3)
            {
                Debugger.setParam("Location", "DownloadService => ConventerTask => onPostExecute => Id not match to any task id");
                Debugger.setParam("id", id + "");
                Debugger.setParam("downloadTaskId", converterTaskId + "");
                Debugger.setParam("downloadTaskId2", converterTaskId2 + "");
                Debugger.setParam("downloadTaskId3", converterTaskId3 + "");
                Debugger.setParam("status", status + " ");
                Debugger.setParam("rawId", song.getRawId());
                Debugger.sendLog();
            }


            if (id == converterTaskId)
                if (converterTask)
                {
                    runTask(task, song, id, status, DOWNLOAD_METHOD_GRABBER, 1, tryGrabberCount);
                    Log.e("debug", "DownloadService => ConventerTask => onPostExecute Task 1");
                } else
                    Log.e("debug", "DownloadService => ConventerTask => onPostExecute Task 1 (status: " + status + ", converterTask: " + converterTask + ")");

            if (id == converterTaskId2)
                if (converterTask2)
                {
                    runTask(task, song, id, status, DOWNLOAD_METHOD_GRABBER, 1, tryGrabberCount);
                    Log.e("debug", "DownloadService => ConventerTask => onPostExecute Task 2");
                } else
                    Log.e("debug", "DownloadService => ConventerTask => onPostExecute Task 2 (status: " + status + ", converterTask: " + converterTask2 + ")");

            if (id == converterTaskId3)
                if (converterTask3)
                {
                    runTask(task, song, id, status, DOWNLOAD_METHOD_GRABBER, 1, tryGrabberCount);
                    Log.e("debug", "DownloadService => ConventerTask => onPostExecute Task 3");
                } else
                    Log.e("debug", "DownloadService => ConventerTask => onPostExecute Task 3 (status: " + status + ", converterTask: " + converterTask3 + ")");
        }
    }

    public class FileSizeZero extends Exception
    {
        double size;
        String message;
        Throwable cause;

        public FileSizeZero()
        {
            super();
        }

        public FileSizeZero(String message, double size)
        {
            super(message);
            this.size = size;
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        return START_NOT_STICKY;
    }

    private final IBinder mBinder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent)
    {
        return mBinder;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        downloadTask = false;
        downloadTask2 = false;
        downloadTask3 = false;

        extractorTask = false;
        extractorTask2 = false;
        extractorTask3 = false;

        converterTask = false;
        converterTask2 = false;
        converterTask3 = false;

        getConvTask = false;
        dlCheckerHandler = new Handler();
        dlCheckerHandler.post(dlStatusChecker);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        dlCheckerHandler.removeCallbacks(dlStatusChecker);
    }

    // Periodically starts the next queued download on the first free task slot
    Runnable dlStatusChecker = new Runnable()
    {
        @Override
        public void run()
        {
            if (!downloadTask && !extractorTask && !converterTask)
                startDownload(1);
            else if (!downloadTask2 && !extractorTask2 && !converterTask2)
                startDownload(2);
            else if (!downloadTask3 && !extractorTask3 && !converterTask3)
                startDownload(3);

            dlCheckerHandler.postDelayed(dlStatusChecker, DL_CHECKER);
        }
    };
}
