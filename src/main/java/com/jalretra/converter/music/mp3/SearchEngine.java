/*
 * Runs a song search for one query in two modes. The first is a YouTube Data API search through
 * RxTube (searchYT), whose results arrive on the main thread. The second is a background AsyncTask
 * that walks numbered fallback engines in SearchApi until enough songs are gathered. Both modes
 * report to the owning SearchFragment: searchYT through its finishYTSearch, the task through
 * fillData, and the task also pushes its current engine number into the fragment as it advances.
 * The busy flag lets the fragment cancel a running search first; onCancelled then starts the
 * search the fragment queued with setInitNormalSearch or setInitScrollSearch.
 */
package com.jalretra.converter.music.mp3;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoListResponse;
import com.laimiux.rxtube.RxTube;
import com.jalretra.converter.music.mp3.Model.Song;
import com.jalretra.converter.music.mp3.Utils.Debugger;
import com.jalretra.converter.music.mp3.Utils.Util;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class SearchEngine extends AsyncTask {
    /**
     * The background loop keeps moving to the next engine while fewer than this many songs have
     * been gathered.
     */
    private static final int MIN_SEARCH_RESULT = 50;
    /**
     * Highest engine number the loop advances to; the fragment also stops scroll searches once its
     * engine number or finishScroll reaches it. With the value 5 the loop never calls engine 6.
     */
    public static int SEARCH_COUNT = 5;

    private String word;
    private int searchEngineNumber;
    private List<Song> songs;
    private SearchFragment fragment;
    /**
     * Restart flags read by onCancelled; when both are set, the normal search is the one started.
     */
    private boolean startNormalSearch = false;
    private boolean startScrollSearch = false;
    /**
     * Set in onPreExecute and searchYT, and cleared in onPostExecute, onCancelled and the searchYT
     * callbacks. The fragment reads it through isBusy to choose between cancelling first and
     * starting right away.
     */
    private boolean busy = false;
    /**
     * Page token from the last YouTube response. It is handed to the fragment so a later scroll
     * search can fetch the next page, and it is reset to null on failure.
     */
    private String nextPageToken;
    private  RxTube rxTube;
    /**
     * Kept so cancelTask can unsubscribe from the YouTube request chain.
     */
    private Subscription searchSubscription;

    public SearchEngine(SearchFragment fragment,Activity activity, String word, int searchEngineNumber) {
        this.fragment = fragment;
        this.word = word;
        this.searchEngineNumber = searchEngineNumber;
    }
    @Override
    protected void onPreExecute() {
        busy = true;
        super.onPreExecute();
    }
    @Override
    protected Object doInBackground(Object[] params) {
        songs = new ArrayList<>();

        //First Engine
        songs = start_search(searchEngineNumber);

        Log.e("test", "SearchEngine => Start_search: " + String.valueOf(searchEngineNumber));

        //Search until find X songs or reached the Y search engine
        List<Song> tmp_songs = new ArrayList<>();
        // Example: starting at engine 1, engines 1 and 2 have no case in start_search and add
        // nothing. If engine 3 then brings 20 songs, engine 4 none and engine 5 ten, the loop
        // stops at engine 5 with 30 songs, because the engine limit is hit before the 50-song
        // minimum.
        while (songs.size() < MIN_SEARCH_RESULT && searchEngineNumber < SEARCH_COUNT && !isCancelled()) {
            tmp_songs = start_search(++searchEngineNumber);

            // Checked again after the slow call so a cancelled task adds no late results.
            if (isCancelled()) {
                break;
            }
            songs.addAll(tmp_songs);
            // Called from the background thread to keep the fragment's engine number in step with
            // the loop. fillData later copies it into finishScroll, which ends scroll searches
            // once it reaches SEARCH_COUNT.
            if (fragment.getActivity() != null && !fragment.getActivity().isFinishing())
                fragment.setSearchEngineNumber(searchEngineNumber);

        }
        return null;
    }
    @Override
    protected void onPostExecute(Object o) {
        // Runs only when the task was not cancelled. The fragment is skipped if its activity is
        // gone, but busy is still cleared.
        if (fragment.getActivity() != null && !fragment.getActivity().isFinishing())
            fragment.fillData(songs);
        busy = false;
        super.onPostExecute(o);
    }
    /**
     * Order matters. The fragment first restores its previous query state and closes the dialog,
     * then the YouTube subscription is dropped, and then the task is cancelled so AsyncTask calls
     * onCancelled instead of onPostExecute. msg chooses whether the fragment shows the cancel
     * toast.
     */
    public void cancelTask(boolean msg) {
        fragment.cancelSearch(msg);
        try {
            if(searchSubscription!=null && !searchSubscription.isUnsubscribed()){
                searchSubscription.unsubscribe();
            }
        } catch (Exception e) {
        e.printStackTrace();
        }
        this.cancel(true);
    }

    public void setInitNormalSearch(boolean flag) {
        startNormalSearch = flag;
    }

    public void setInitScrollSearch(boolean flag) {
        startScrollSearch = flag;
    }

    public boolean isBusy() {
        return busy;
    }
    @Override
    protected void onCancelled() {
        //Destroy current search before starting another search
        fragment.destroySearch();
        // A restart the fragment queued while this search was busy begins here. The fragment's
        // reference to this task is cleared first, so initScrollSearch takes its direct path
        // instead of cancelling again.
        if (startNormalSearch) {
            fragment.initSearch();
            startNormalSearch = false;
        } else if (startScrollSearch) {
            fragment.initScrollSearch();
            startScrollSearch = false;
        }
        busy = false;
        super.onCancelled();
    }

    /**
     * Runs one numbered engine and returns a new list, never null. Numbers without a case, such as
     * 1 and 2, return an empty list. The addAll calls are wrapped so that a null or failing result
     * simply adds nothing.
     */
    private List<Song> start_search(int searchNr) {
            List<Song> songs = new ArrayList<>();
            SearchApi api = new SearchApi();
            List<Song> tmp_songs;

            switch (searchNr) {
                case 3:
                    tmp_songs = api.search2(word);
                    if (tmp_songs != null && tmp_songs.size() > 0) {
                        try {
                            songs.addAll(tmp_songs);
                        } catch (Exception e) {
                        }
                    }
                    // Example: if search2 yields nothing, searchSC is tried, and searchDX runs
                    // only if that also yields nothing.
                    if (songs.size() <= 0) {
                        tmp_songs = api.searchSC(word);
                        try {
                            songs.addAll(tmp_songs);
                        } catch (Exception e) {
                        }
                    }
                    if (songs.size() <= 0 ) {
                        tmp_songs = api.searchDX(word);
                        try {
                            songs.addAll(tmp_songs);
                        } catch (Exception e) {
                        }
                    }
                    break;
                case 4:
                    tmp_songs = api.search3(word);
                    // Results from search3 are not added, so for engine 4 only searchZV
                    // contributes songs.
                    if (songs.size() <= 0) {
                        tmp_songs = api.searchZV(word);
                        try {
                            songs.addAll(tmp_songs);
                        } catch (Exception e) {

                        }
                    }
                    break;
                case 5:
                    tmp_songs = null;
                    try {
                        tmp_songs = api.searchCC(word);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (tmp_songs != null && tmp_songs.size() > 0) {
                        try {
                            songs.addAll(tmp_songs);
                        } catch (Exception e) {
                        }
                    }
                    break;
                case 6:
                    tmp_songs = null;
                    try {
                        tmp_songs = api.search6Arab(word);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (tmp_songs != null && tmp_songs.size() > 0) {
                        try {
                            songs.addAll(tmp_songs);
                        } catch (Exception e) {
                        }
                    }
                    break;
            }

            return songs;
    }

    /**
     * Asks YouTube for up to 50 videos matching word, starting at the page named by nPageToken or
     * at the first page when the token is null or empty. A second request then fetches the
     * snippets of those videos, and they are turned into songs on the main thread.
     */
    public void searchYT(final String nPageToken){
        busy = true;
         // A %20 in the query becomes +, and the change stays in word for later calls.
         word = word.replace("%20","+");
        final List<Song> songs = new ArrayList<Song>();
        rxTube = MyApplication.getYouTube();

        try {
            Log.e("test","SP " + String.valueOf(nPageToken));
        } catch (Exception e) {}
        Log.e("test", "SearchEngine => searchYT => SEARCH WORD: " + word);

        searchSubscription = rxTube.create(new RxTube.Query<YouTube.Search.List>() {
            @Override
            public YouTube.Search.List create(YouTube youTube) throws Exception {
                YouTube.Search.List request = youTube.search().list("snippet");

                request.setQ(word);
                request.setType("video");
                request.setMaxResults(50l);
                if(nPageToken !=null && !nPageToken.isEmpty())
                    request.setPageToken(nPageToken);
                return request;

            }
        }).map(new Func1<SearchListResponse, String>() {
                   @Override
                   public String call(SearchListResponse searchListResponse) {
                       List<SearchResult> results = searchListResponse.getItems();
                       // Stored here and read later by finishYTSearch when the songs are
                       // delivered.
                       nextPageToken = searchListResponse.getNextPageToken();
                       StringBuilder builder = new StringBuilder();
                       // Builds a comma-separated id list: ids a, b and c give "a,b,c", which the
                       // videos request takes as its id value.
                       for (SearchResult result  : results) {
                           if (builder.length() > 0) {
                               builder.append(',');
                           }
                           builder.append(result.getId().getVideoId());
                       }
                       return builder.toString();
                   }
               }

        ).flatMap(new Func1<String, Observable<VideoListResponse>>() {
                      @Override
                      public Observable<VideoListResponse> call(final String ids) {
                          return rxTube.create(new RxTube.Query<YouTube.Videos.List>() {
                              @Override
                              public YouTube.Videos.List create(YouTube youtube) throws Exception {
                                  YouTube.Videos.List request = youtube.videos().list("snippet");
                                  request.setId(ids);
                                  return request;

                              }
                          });
                      }
                  }

        ).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<VideoListResponse>() {
                    @Override
                    public void call(VideoListResponse result) {
                        // The songs are delivered and busy is cleared only inside this check; for
                        // a response whose size is 0, neither happens.
                        if (result.size() > 0) {
                            for (Video item : result.getItems()) {
                                // The video id serves as the download link and, with a ytextreme-
                                // prefix, as the song id. The duration is a single space, which
                                // the fragment's item click trims to empty and shows as unknown.
                                String songId = "ytextreme-" + item.getId();
                                String downloadLink = item.getId();
                                String songName = item.getSnippet().getTitle();
                                String songDuration = " ";
                                if (songId != null && !songId.isEmpty() && !songName.isEmpty()) {
                                    songs.add(new Song(songId, songName, songDuration, downloadLink));
                                }
                            }
                            Log.e("test", "SearchEngine => observeOn => " + String.valueOf(songs));
                            busy = false;
                            finishYTSearch(songs);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Failure report: the location, key, query, connection state, message and
                        // stack trace are sent through Debugger.
                        Debugger.setParam("Location","SearchEngine => SearchFail Error (call)");
                        Debugger.setParam("YT Key",String.valueOf(MyApplication.ytApi));
                        Debugger.setParam("word",word);
                        Debugger.setParam("InternetConnection",String.valueOf(Util.checkInternetConnection()));
                        Debugger.setParam("trace",throwable.getMessage());
                        StringWriter sw = new StringWriter();
                        PrintWriter pw = new PrintWriter(sw);
                        throwable.printStackTrace(pw);
                        String stackTrace = sw.toString();
                        Debugger.setParam("stacktracke",stackTrace);
                        Debugger.sendLog();
                        // After clearing state, a new API key is generated. The fragment then gets
                        // an empty list with status 1, which marks a connection problem and makes
                        // it fall back to the background engines.
                        busy = false;
                        nextPageToken = null;
                        MyApplication.generateNewYTApiKey();
                        if (fragment.getActivity() != null && !fragment.getActivity().isFinishing())
                            fragment.finishYTSearch(new ArrayList<Song>(), nextPageToken,1);
                    }
                });

    }

    /**
     * Passes the YouTube songs along with the token stored by the map step; status 0 clears the
     * fragment's connection-problem flag.
     */
    public void finishYTSearch(List<Song> listSongs){
        if (fragment.getActivity() != null && !fragment.getActivity().isFinishing())
            fragment.finishYTSearch(listSongs,nextPageToken,0);
    }
}
