/*
 * Shows the search box and result list and drives SearchEngine through each query. A button press
 * or the keyboard search action snapshots the current state into the prev fields, resets the
 * engine number to 1 and starts a YouTube search. Reaching the end of the list starts a scroll
 * search with the next engine number: engine 2 fetches the next YouTube page, and engines 3 and up
 * run the background fallback task. If a search is still busy, the engine is cancelled with a
 * restart flag and its onCancelled starts the new one. Results arrive through finishYTSearch or
 * fillData, which hand them to the adapter and hide the dialog and footer; cancelSearch instead
 * puts the snapshot back.
 */
package com.jalretra.converter.music.mp3;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalretra.converter.music.mp3.Model.Song;
import com.jalretra.converter.music.mp3.Utils.Debugger;

import java.util.List;

public class SearchFragment extends ListFragment implements AbsListView.OnScrollListener {

    /**
     * Current query; clearSearchFields saves the old one in prevWord before reading the input box.
     */
    private String word = "";
    /**
     * The loading row. It is placed inside footerFLayout for scroll searches and removed when
     * results or a cancel arrive.
     */
    private View footer_view;
    private ListView searchListView;
    private Toast toast;
    private EditText inputSearch;
    private ImageButton searchButton;
    private ImageButton removeClearButton;
    private ProgressDialog searchDialog;
    private SearchListAdapter searchListAdapter;
    private SearchEngine searchEngine;
    private ViewSongDialog songDetailView;
    /**
     * Engine of the running or last search. It is 1 for a new query and is raised by one per
     * scroll search, and also by SearchEngine while its fallback loop advances.
     */
    private int searchEngineNumber = 1;
    private Activity activity;
    /**
     * True until the first results of a query are shown; it decides whether the not-found toast
     * appears and whether the list jumps to the top.
     */
    private boolean firstSearch = true;
    /**
     * prevFirstSearch, prevSearchEngineNumber, prevWord and prevNextPageToken hold the state that
     * cancelSearch restores.
     */
    private boolean prevFirstSearch = true;
    private int prevSearchEngineNumber = 1;
    /**
     * searching blocks scroll-triggered searches while one runs; scrollSearching marks the running
     * search as a scroll search.
     */
    private boolean searching = true;
    private FrameLayout footerFLayout;
    /**
     * Set by a finger drag and cleared when it triggers a search, so one drag that reaches the end
     * starts one scroll search.
     */
    private boolean userScrolled = false;
    private boolean scrollSearching = false;
    /**
     * Engine number at the last fillData; once it reaches SearchEngine.SEARCH_COUNT, no more
     * scroll searches start.
     */
    private int finishScroll = 1;
    private String prevWord;
    private boolean fragmentPaused = false;
    /**
     * YouTube page token for the next scroll search; null means the first page.
     */
    private String nextPageToken;
    private String prevNextPageToken;
    /**
     * Set by finishYTSearch when status is 1, and read by fillData to choose the
     * connection-problem toast over the not-found one.
     */
    private boolean connectionProblem = false;


    public interface OnDialogClickedListener {
        public void onDialogClicked(int value);
    }

    public static SearchFragment newInstance() {
        SearchFragment f = new SearchFragment();
        Bundle b = new Bundle();
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.search_frag, container, false);
        inputSearch = (EditText) v.findViewById(R.id.search_input);
        searchButton = (ImageButton) v.findViewById(R.id.search_btn);
        removeClearButton = (ImageButton) v.findViewById(R.id.remove_btn);

        removeClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (inputSearch != null) {
                    inputSearch.setText("");
                    inputSearch.requestFocus();
                }
            }
        });

        // One shared toast that toastmake rewrites, so a new message replaces the one showing.
        toast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);

        if (MainActivity.application != null) {
            MainActivity.application.TrackEvent("SearchFragment", "OnCreate");
        }

        initProgressDialog();
        initSearchButton();

        return v;
    }

    @Override
    public void onDestroy() {
        // A search still running is stopped, which also closes its dialog.
        if (searchEngine != null)
            searchEngine.cancelTask(false);
        super.onDestroy();
    }

    private void initProgressDialog() {
        searchDialog = new ProgressDialog(getActivity());
        searchDialog.setMessage(getResources().getString(R.string.searching));
        searchDialog.setTitle(getResources().getString(R.string.search));
        // The dialog's cancel button and the back key both cancel the engine with the cancel
        // message shown.
        searchDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (searchEngine != null)
                    searchEngine.cancelTask(true);
            }
        });
        searchDialog.setOnCancelListener(new ProgressDialog.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (searchEngine != null)
                    searchEngine.cancelTask(true);
            }
        });
    }

    private void initSearchButton() {
        // Returns true, so the touch is consumed here, and focus and the keyboard are requested by
        // hand.
        inputSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    inputSearch.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(inputSearch, InputMethodManager.SHOW_IMPLICIT);
                } catch (NullPointerException e) {
                    Debugger.setParam("Location", "SearchFragment => initSearchButton => onTouch");
                    Debugger.sendException(e);
                }
                return true;
            }
        });


        inputSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // With a null event, any action id passes; otherwise only the key-down of the
                // search action or of Enter does.
                if ((event == null || event.getAction() == KeyEvent.ACTION_DOWN)
                        && (actionId == EditorInfo.IME_ACTION_SEARCH || event == null || event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (searchEngine != null) {
                        // A busy engine is cancelled with a restart flag, and its onCancelled
                        // calls initSearch. The dialog is shown after cancelTask because
                        // cancelTask has the fragment dismiss it.
                        if (searchEngine.isBusy()) {
                            searchEngine.setInitNormalSearch(true);
                            searchEngine.cancelTask(false);
                            if (!searchDialog.isShowing())
                                searchDialog.show();
                        } else {
                            initSearch();
                        }
                    } else {
                        initSearch();
                    }
                    return true;
                }
                return false;
            }
        });

        inputSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    removeClearButton.setVisibility(View.VISIBLE);
                } else {
                    removeClearButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        // Same start-or-restart logic as the keyboard search action.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchEngine != null) {
                    if (searchEngine.isBusy()) {
                        searchEngine.setInitNormalSearch(true);
                        searchEngine.cancelTask(false);
                        if (!searchDialog.isShowing())
                            searchDialog.show();
                    } else {
                        initSearch();
                    }
                } else {
                    initSearch();
                }
            }
        });
    }

    public void initSearch() {
        clearSearchFields();
        // Resetting the page token makes the YouTube search start from its first page.
        nextPageToken = null;
        startSearch(searchEngineNumber);
    }

    private void clearSearchFields() {
        // Snapshot taken before the fields change, so cancelSearch can return to the last query if
        // this one is rejected or cancelled.
        prevWord = word;
        prevFirstSearch = firstSearch;
        firstSearch = true;
        word = inputSearch.getText().toString();
        prevSearchEngineNumber = searchEngineNumber;
        searchEngineNumber = 1;

        //Hide Keyboard
        try {
            if(getActivity() != null){
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(inputSearch.getWindowToken(), 0);
            }
        } catch (Exception e) {
            Debugger.setParam("Location", "SearchFragment => clearSearchFields");
            Debugger.sendException(e);
        }
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        footer_view = getLayoutInflater(savedInstanceState).inflate(R.layout.searching_loading, null, false);
        footerFLayout = new FrameLayout(getActivity());
        searchListView = getListView();
        // Only the FrameLayout is registered as the footer; doScrollSearch and the finish paths
        // add and remove the loading view inside it.
        searchListView.addFooterView(footerFLayout);
        searchListView.setOnScrollListener(this);
        searchListAdapter = new SearchListAdapter(getActivity(),  R.layout.search_list);
        setListAdapter(searchListAdapter);
    }

    /**
     * Called from SearchEngine.cancelTask before the task is cancelled, and when a query is
     * rejected; restores the query, engine number, page token and first-search flag.
     */
    public void cancelSearch(boolean showMsg) {
        if (searchDialog.isShowing())
            searchDialog.dismiss();
        if (showMsg)
            toastmake(getResources().getString(R.string.cancel_search_msg), "BOTTOM");
        if (prevWord != "")
            word = prevWord;
        searchEngineNumber = prevSearchEngineNumber;
        nextPageToken = prevNextPageToken;
        firstSearch = prevFirstSearch;
        // Removing the loading row and clearing searching lets onScroll start a scroll search
        // again.
        footerFLayout.removeAllViews();
        searching = false;
        scrollSearching = false;
    }

    /**
     * Called from SearchEngine.onCancelled, so the initSearch or initScrollSearch that follows
     * finds no engine and starts directly.
     */
    public void destroySearch() {
        searchEngine = null;
    }

    public void toastmake(String s, String position) {
        toast.setText(s);
        // Any position other than TOP shows the toast at the bottom, 120 pixels from the edge.
        switch (position) {
            case "TOP":
                toast.setGravity(Gravity.TOP, 0, 120);
                break;
            default:
                toast.setGravity(Gravity.BOTTOM, 0, 120);
        }
        toast.show();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void startSearch(int sNumber) {

        // Empty and one-character queries are rejected with the same message, and the earlier
        // search state comes back; a null word reaches word.length() and throws.
        if ((word != null) && word.equals("")) {
            toastmake(getResources().getString(R.string.word_to_short_msg), "TOP");
            cancelSearch(false);
        } else if (word.length() <= 1) {
            toastmake(getResources().getString(R.string.word_to_short_msg), "TOP");
            cancelSearch(false);
        } else if (!fragmentPaused && getActivity() != null && !getActivity().isFinishing()) {
            // The dialog is shown only for engine 1, a new query; scroll searches show the footer
            // row instead.
            if(searchEngineNumber==1 && !searchDialog.isShowing())
                searchDialog.show();
            Log.e("test", "Engine Number: " + String.valueOf(searchEngineNumber));
            // A new engine is made for every search and keeps the query and engine number given
            // here.
            searchEngine = new SearchEngine(this, getActivity(), word, searchEngineNumber);

            // Example: a new query runs YouTube at engine 1. The first scroll search (engine 2)
            // asks YouTube for the page after nextPageToken. The next one (engine 3) runs the
            // background task, whose loop may then move on to 4 and 5.
            if(searchEngineNumber>2){
                // On API 11 and later the task runs on the thread pool instead of the shared
                // serial executor.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    searchEngine.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    searchEngine.execute();
                }
            } else{
                searchEngine.searchYT(nextPageToken);
            }
        }

    }

    public void finishYTSearch(List<Song> listSongs,String nextPageToken,int status){
        Log.e("test","FINISH search YT");
        if (MainActivity.application != null) {
            MainActivity.application.TrackEvent("SearchFragment", "Finish YT Search");
        }

        // In this code, status 1 comes only from the YouTube error callback and 0 from a normal
        // finish.
        switch(status){
            case 1:  connectionProblem = true; break;
            default : connectionProblem = false;
        }

        // Storing the token in both fields means a later cancelled scroll search restores this
        // same page position.
        this.nextPageToken = nextPageToken;
        prevNextPageToken = nextPageToken;

        // With no YouTube songs, the same engine runs as a background task. That task starts at
        // its engine number 1 or 2, finds no case for it, and so first produces songs at engine 3.
        if(listSongs.size()>0){
            fillData(listSongs);
        } else {
            startSearchMore();
        }
    }
    /**
     * Requires searchEngine to still be the engine whose searchYT just finished; that engine is
     * now executed as a background task.
     */
    public void startSearchMore(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            searchEngine.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            searchEngine.execute();
        }

    }

    public void fillData(List<Song> listSongs) {

        // Converted to an array for the adapter, with firstSearch passed along.
        Song[] songs = new Song[listSongs.size()];
        songs = listSongs.toArray(songs);
        searchListAdapter.fillData(songs, firstSearch);
        footerFLayout.removeAllViews();
        // The finished search becomes the state that a later cancel restores.
        prevSearchEngineNumber = searchEngineNumber;


        // The not-found or connection toast shows only for the first page of a query with no
        // results; an empty scroll result just removes the footer row.
        if (listSongs.isEmpty() && firstSearch && isAdded()) {
            if (connectionProblem) {
                Toast t = Toast.makeText(getActivity(), getResources().getString(R.string.connection_problem), Toast.LENGTH_LONG);
                t.setGravity(Gravity.BOTTOM, 0, 120);
                t.show();
            } else {
                toastmake(getResources().getString(R.string.songs_not_found), "BOTTOM");
            }
            connectionProblem = false;
        }

        // Only a new query, not a scroll search, jumps to the top and ends first-search mode, so
        // its snapshot flag is cleared as well.
        if (firstSearch && !scrollSearching) {
            searchListView.setSelection(0);
            firstSearch = false;
            prevFirstSearch = false;
        }

        searching = false;
        scrollSearching = false;
        // Example: if the background loop reached engine 5, finishScroll becomes 5, and onScroll,
        // which needs it below SEARCH_COUNT, starts no more searches.
        finishScroll = searchEngineNumber;
        // Dropping the engine lets the next button press start a search without cancelling.
        searchEngine = null;

        // A SHOW360 broadcast goes out after every delivered result while the activity is alive.
        Intent intent = new Intent();
        intent.setAction("SHOW360");
        if (getActivity() != null && !getActivity().isFinishing())
            getActivity().sendBroadcast(intent);

        try {
            if (searchDialog.isShowing())
                searchDialog.dismiss();
        } catch (Exception e) {
            // Dismissing can throw once the window is gone; the dialog is kept for later searches.
        }
    }

    /**
     * Called by SearchEngine from its background loop to track which engine the task has reached.
     */
    public void setSearchEngineNumber(int k) {
        searchEngineNumber = k;
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only a finger drag arms scroll searching; scrolling done in code does not.
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL)
            userScrolled = true;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The end test holds when the last row is visible. With 50 songs plus the footer (51 rows)
        // and 10 rows visible, it fires once the first visible row is 41. searching starts true,
        // so no scroll search runs before the first query finishes or is cancelled.
        if (userScrolled && !searching && (totalItemCount - visibleItemCount) <= firstVisibleItem &&
                searchEngineNumber < SearchEngine.SEARCH_COUNT && finishScroll < SearchEngine.SEARCH_COUNT) {
            initScrollSearch();
            userScrolled = false;
        }
    }

    public void initScrollSearch() {
        // Same busy handling as a new query, but the restart flag makes onCancelled call
        // initScrollSearch again, which then finds no engine and goes straight to doScrollSearch.
        if (searchEngine != null) {
            if (searchEngine.isBusy()) {
                searchEngine.setInitScrollSearch(true);
                searchEngine.cancelTask(false);
            } else {
                doScrollSearch();
            }

        } else {
            doScrollSearch();
        }
    }

    private void doScrollSearch() {
        // The loading row appears in the footer, and the current number is saved before it is
        // raised so that a cancel goes back to it.
        footerFLayout.addView(footer_view);
        searching = true;
        scrollSearching = true;
        prevSearchEngineNumber = searchEngineNumber;
        startSearch(++searchEngineNumber);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        int size = getListAdapter().getCount();
        // Positions at or past the adapter count belong to the footer row and are ignored.
        if (position < size) {
            Song song = (Song )getListAdapter().getItem(position);
            if(!getActivity().isFinishing()){
                Intent intent = new Intent(getActivity(), ViewSongDialog.class);
                intent.putExtra("id", song.getId());
                intent.putExtra("title", song.getTitle());
                intent.putExtra("link", song.getDownloadLink());
                // YouTube songs carry a single-space duration, which trims to empty and is shown
                // as the unknown string.
                intent.putExtra("duration", (!song.getDuration().trim().isEmpty() ? song.getDuration() : getResources().getString(R.string.unknown)));
                intent.putExtra("dlButton", true);
                startActivity(intent);
            }
                // Sent for every song row clicked, whether or not the song dialog was started.
                Intent in = new Intent();
                in.setAction("DISPLAY_AD");
                getActivity().sendBroadcast(in);
        }
        super.onListItemClick(l, v, position, id);
    }
}
