/*
 * Shows the converted songs stored on the device as a list, loads them off the UI thread and then
 * keeps the list current from broadcasts. onCreateView builds the save-path label, the search bar
 * and the sort buttons. onActivityCreated starts the background load, installs the adapter and
 * registers the receiver, so the adapter exists only from that point on; this is why the search
 * callbacks check it for null. A row tap stores the tapped song and its id in fields and opens a
 * context menu, whose handlers read those fields again to play, open externally, show file info or
 * delete. Search text and the sort dialog both feed the adapter, and every filter call passes
 * CURRENT_SORT so the chosen order is kept while filtering.
 */
package com.jalretra.converter.music.mp3;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ListFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalretra.converter.music.mp3.Model.Song;
import com.jalretra.converter.music.mp3.Utils.Util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MusicLibFragment extends ListFragment implements AbsListView.OnScrollListener {

    /**
     * Group id given to every context menu item; onContextItemSelected returns false for items of
     * any other group, so menus owned by other fragments of the same activity are left for them to
     * handle.
     */
    int CONTEXT_GROUP_ID = 20;
    private ListView musicLibListView;
    private MusicLibFragment currentFragment;
    private Toast toast;
    /**
     * These ids are used as switch case labels, so they must stay final with constant initializers
     * and stay distinct from each other.
     */
    final int CONTEXT_MENU_PLAY = 2;
    final int CONTEXT_MENU_OPEN_WITH = 4;
    final int CONTEXT_MENU_FILE_INFO = 5;
    final int CONTEXT_MENU_REMOVE = 1;
    private RelativeLayout loadingBar;

    private TextView  srcPath;

    private EditText searchInput;
    private RelativeLayout headLayout, searchLayout;
    private ImageButton backSearchButton,searchButton,clearSearchButton,sortButton,sortButtonLight;

    private MusicLibListAdapter musicLibListAdapter;

    /**
     * Written by the background task on a worker thread and read in onPostExecute on the UI
     * thread; it stays null if the first load throws.
     */
    private List<Song> listSongs;

    /**
     * The last tapped row, set in onListItemClick and read by the context menu callbacks until the
     * next tap replaces it.
     */
    private Song song;
    private String songId;
    /**
     * Built with a leading space and used here only for the path label text.
     */
    private String savePath;


    /**
     * Recive messages between fragment and activity
     */

    private DownloadReceiver downloadReceiver;

    /**
     * One receiver instance is registered for two actions, so onReceive has to branch on the
     * action string. It runs after the adapter is created, so broadcasts that arrive later find a
     * non-null adapter. It is unregistered in onDestroy.
     */
    private void initReceiver(){
        downloadReceiver = new DownloadReceiver();
        // set getUpdate filters
        IntentFilter intentFilter = new IntentFilter("UPDATE_DB_AUDIO_MEDIALIBRARY_REMOVE");
        getActivity().registerReceiver(downloadReceiver, intentFilter);

        // set getUpdate filters
        intentFilter = new IntentFilter("UPDATE_DB_AUDIO");
        getActivity().registerReceiver(downloadReceiver, intentFilter);

    }

    /**
     * Create new instance of the fragment and set arguments passed.
     *
     * @return MusicLibFragment object
     */
    public static MusicLibFragment newInstance() {

        // Create a new fragment instance
        MusicLibFragment f = new MusicLibFragment();

        // Create arguments
        Bundle b = new Bundle();
        // Set arguments
        f.setArguments(b);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    public MusicLibFragment() {
        super();
    }

    /**
     * Inflate the layout for this fragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.musiclib_frag, container,
                false);

        // Created once and reused by toastmake, so each new message replaces the text of the same
        // toast instead of queueing another one.
        toast = Toast.makeText(getActivity(), "", Toast.LENGTH_LONG);
        loadingBar = (RelativeLayout)v.findViewById(R.id.loadingBar);
        srcPath = (TextView)v.findViewById(R.id.src_path);

        // The label shows the public Music directory when Util.checkExternalStorage reports true,
        // and the data directory plus "/music" otherwise; both forms end with the app name and a
        // slash, for example " <Music dir>/<app name>/".
        if(Util.checkExternalStorage())
        {
            savePath = " "+ Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC)+"/"+getString(R.string.app_name)+"/";
            srcPath.setText(savePath);


        }
        else {

            savePath = " "+Environment.getDataDirectory() + "/music/"+getString(R.string.app_name)+"/";
            srcPath.setText(savePath);

        }


        currentFragment = this;

        initSearch(v);
        initSort(v);

        return v;
    }

    CharSequence[] sortArray ;

    final int SORT_NAME = 0,SORT_DATE=1,SORT_SIZE=2,SORT_DURATION=3;
    /**
     * Set together with CURRENT_SORT whenever a dialog choice is tapped.
     */
    private int current_sort_pos = -1;

    public void initSort(View v)
    {
        sortArray = getResources().getStringArray(R.array.sort_names);

        sortButton = (ImageButton)v.findViewById(R.id.sort_button);
        sortButtonLight = (ImageButton)v.findViewById(R.id.sort_button_light);

        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showSortDialog();

            }
        });

        sortButtonLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showSortDialog();

            }
        });

    }

    /**
     * Index into sortArray of the chosen order; 0 is preselected the first time the dialog opens.
     * It is also passed to every filter call.
     */
    int CURRENT_SORT = 0;

    /**
     * Tapping a choice updates CURRENT_SORT at once, but the list is re-sorted only when OK is
     * pressed. A tap followed by Cancel therefore keeps the new index, which the next filter call
     * uses and the dialog preselects next time.
     */
    public void showSortDialog()
    {
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(getActivity());
        alt_bld.setTitle(getResources().getString(R.string.sort_title));
        alt_bld.setSingleChoiceItems(sortArray, CURRENT_SORT, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

                current_sort_pos = item;
                CURRENT_SORT = item;

            }
        });
        alt_bld.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                musicLibListAdapter.sortList(CURRENT_SORT);

            }
        });
        alt_bld.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog alert = alt_bld.create();
        alert.show();
    }

    /**
     * Only VISIBLE counts; hideSearchBar sets INVISIBLE, and INVISIBLE or GONE both return false.
     */
    public boolean isSearchVisible()
    {

        if(searchLayout.getVisibility()==View.VISIBLE)
           return true;
        else {
            return false;
        }

    }

    /**
     * Filters with an empty query to bring back the full list in the current order, then swaps the
     * search bar back to the header. The keyboard is closed through the given view's window token,
     * otherwise through the activity's focused view; when both are null, or nothing has focus, the
     * keyboard is left as it is.
     */
    public void hideSearchBar(View view, Activity activity)
    {

        if(musicLibListAdapter!=null){
            musicLibListAdapter.filter("",CURRENT_SORT);
        }

        headLayout.setVisibility(View.VISIBLE);
        searchLayout.setVisibility(View.INVISIBLE);

        searchButton.setVisibility(View.VISIBLE);


        if(view!=null)
        {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        else if(activity!=null)
        {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            if(activity.getCurrentFocus()!=null)
            {
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }

        }
    }

    /**
     * Must run after inflation, since it looks up the header, the search bar and its controls in
     * the given view.
     */
    public void initSearch(View v)
    {

        headLayout = (RelativeLayout)v.findViewById(R.id.head_layout);
        searchLayout = (RelativeLayout)v.findViewById(R.id.search_layout);


        searchButton = (ImageButton) v.findViewById(R.id.searchButton);
        clearSearchButton = (ImageButton) v.findViewById(R.id.remove_btn);
        backSearchButton = (ImageButton) v.findViewById(R.id.back_button);
        searchInput = (EditText)v.findViewById(R.id.search_input);

        backSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                hideSearchBar(view,getActivity());

            }
        });


        // Filters with "" itself, because onTextChanged does not re-filter when the text becomes
        // empty; it only hides this button.
        clearSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(searchInput!=null) {
                    searchInput.setText("");
                    searchInput.requestFocus();

                    if(musicLibListAdapter!=null) {
                        musicLibListAdapter.filter("",CURRENT_SORT);
                    }
                }

            }
        });


        // Resets the input and hides the clear button, since the field is now empty. It then hides
        // the header and shows the search bar in its place, and asks for the keyboard with
        // SHOW_IMPLICIT.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                searchInput.setText("");
                searchInput.requestFocus();
                clearSearchButton.setVisibility(View.GONE);
                searchButton.setVisibility(View.INVISIBLE);

                headLayout.setVisibility(View.INVISIBLE);
                searchLayout.setVisibility(View.VISIBLE);

                if(view!=null)
                {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
                }

            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {


            // Non-empty text is trimmed before filtering, so "  rock " filters by "rock" and "   "
            // (length 3) filters by "". Deleting the last character only hides the clear button
            // and leaves the current filter in place.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    clearSearchButton.setVisibility(View.VISIBLE);

                    if(musicLibListAdapter!=null) {
                       musicLibListAdapter.filter(s.toString().trim(),CURRENT_SORT);
                   }

                } else {
                    clearSearchButton.setVisibility(View.GONE);
                }

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            public void afterTextChanged(Editable s) {

            }

        });

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {

                boolean handled = false;
                // A null keyEvent, as with an IME action, passes both tests. A hardware Enter down
                // event passes. An Enter up event fails the first test and returns false.
                // Filtering already follows each keystroke, so a handled action only closes the
                // keyboard.
                if ((keyEvent == null || keyEvent.getAction() == KeyEvent.ACTION_DOWN) && (actionId == EditorInfo.IME_ACTION_SEARCH || keyEvent==null || keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                    if(textView!=null)
                    {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                    }
                    else if(getActivity()!=null)
                    {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                        if(getActivity().getCurrentFocus()!=null)
                        {
                            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                        }

                    }

                    handled = true;
                }
                return handled;
            }
        });


    }

    @Override
    public void onDestroy() {
        // Unregister the receiver
        getActivity().unregisterReceiver(downloadReceiver);
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);



        // execute calls onPreExecute at once on this thread, while onPostExecute is posted to the
        // main thread and so runs after this method has set musicLibListAdapter.
        MusicRetreiver musicRetreiver = new MusicRetreiver();

        // From Honeycomb on, plain execute() runs tasks one at a time on a serial executor; the
        // thread pool lets this load run alongside other tasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            musicRetreiver.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            musicRetreiver.execute();


        musicLibListView = getListView();
        musicLibListView.setOnScrollListener(this);

        musicLibListAdapter = new MusicLibListAdapter(getActivity(), R.layout.musiclib_list);

        setListAdapter(musicLibListAdapter);

        initReceiver();

    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i2, int i3) {

    }


    /**
     * Registers the list for a context menu on every tap and opens it directly, so a single tap
     * shows the menu instead of a long press.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        song =  (Song)getListAdapter().getItem(position);
        songId = song.getId();

        registerForContextMenu(getListView());
        getActivity().openContextMenu(l);
        super.onListItemClick(l, v, position, id);
    }


    /**
     * Items are added only for a selected song with a non-empty id; otherwise the menu gets no
     * items. All four use order 0, so they appear in the order they are added.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        if(song!=null && songId!="" && !songId.isEmpty()) {

            menu.add(CONTEXT_GROUP_ID, CONTEXT_MENU_PLAY, 0, getResources().getString(R.string.play));
            menu.add(CONTEXT_GROUP_ID, CONTEXT_MENU_OPEN_WITH, 0, getResources().getString(R.string.open_with));
            menu.add(CONTEXT_GROUP_ID, CONTEXT_MENU_FILE_INFO, 0, getResources().getString(R.string.file_info));
            menu.add(CONTEXT_GROUP_ID, CONTEXT_MENU_REMOVE, 0, getResources().getString(R.string.remove));

        }

    }

    /**
     * Counter for the confirmed-delete broadcast; see the delete handler for its cycle.
     */
    private int removeAdLimit = 4, removeAdCount = 1;


    @Override
    public boolean onContextItemSelected(MenuItem item) {

        Log.e("test","ITEM GROUP MUSICFRAG: " +item.getGroupId());

        if (item.getGroupId() == CONTEXT_GROUP_ID) {

            if(song!=null && songId!="" && !songId.isEmpty()) {

                song = musicLibListAdapter.getItemById(songId);
                final int position = musicLibListAdapter.getPosition(song);

                switch (item.getItemId()) {

                    case CONTEXT_MENU_PLAY:

                        if(song!=null && songId!="" && !songId.isEmpty()) {

                            Log.e("debug", "MusicLibFragment => CONTEXT_MENU_PLAY ");

                            Intent intent=new Intent(getActivity(), ViewSongDialog.class);
                            intent.putExtra("id", song.getId());
                            intent.putExtra("title", song.getTitle());
                            intent.putExtra("link", song.getDownloadLink());
                            // The stored duration string is parsed as an int before Util formats
                            // it for display.
                            if(song.getDuration()!=null)
                                intent.putExtra("duration", Util.getTotleDuration(Integer.parseInt(song.getDuration())));
                            intent.putExtra("dlButton", false);

                            // The timestamp makes each launch intent's action distinct, so no two
                            // play intents compare equal under Intent.filterEquals.
                            intent.setAction("PLAYLIB"+System.currentTimeMillis());

                            startActivity(intent);

                            Intent bcIntent = new Intent();
                            bcIntent.setAction("DISPLAY_AD");
                            getActivity().sendBroadcast(bcIntent);

                        }


                        break;

                    case CONTEXT_MENU_OPEN_WITH:

                        Log.e("debug", "MusicLibFragment => CONTEXT_MENU_OPEN_WITH ");

                        Intent intent = new Intent();
                        intent.setAction(android.content.Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(new File(song.getDownloadLink())), "audio/*");

                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {

                            toastmake("No default player was found. Check if you have installed MP3 Music Player.");

                        }


                        break;

                    case CONTEXT_MENU_FILE_INFO:

                        Log.e("debug", "MusicLibFragment => CONTEXT_MENU_FILE_INFO => link: "+song.getDownloadLink());

                        final Dialog dialog = new Dialog(getActivity());
                        dialog.setContentView(R.layout.custom_dialog);
                        dialog.setTitle(getResources().getString(R.string.file_info));

                        File file_new = new File(song.getDownloadLink());

                        TextView filePath = (TextView)dialog.findViewById(R.id.file_info);
                        filePath.setText(file_new.getAbsolutePath());

                        TextView fileMod = (TextView)dialog.findViewById(R.id.creation_date);

                        Date lastModDate = new Date(file_new.lastModified());

                        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");


                        try {
                            // The date goes from lastModified milliseconds to a Date, through
                            // toString and Date.parse, and back to milliseconds before formatting
                            // as dd-MM-yyyy, which drops the sub-second part. A missing file has
                            // lastModified 0 and so shows the epoch date; a parse failure shows
                            // the "unknown" string.
                            Long time = Date.parse(lastModDate.toString());
                            String date = format.format(time);

                            fileMod.setText(date);

                        }catch (Exception e_date)
                        {
                            fileMod.setText(getResources().getString(R.string.unknown));
                            e_date.printStackTrace();
                        }

                        dialog.show();



                        break;

                    case CONTEXT_MENU_REMOVE:

                        Log.e("test","MusicLibFragment => CONTEXT_MENU_REMOVE => link: "+song.getDownloadLink());

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(getResources().getString(R.string.delete_message2));

                        // Add the buttons
                        builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // The row is removed only when the captured position is still
                                // within the adapter's count. The file is then deleted through
                                // Util; if that throws, the error is only logged and the row stays
                                // removed.
                                if (song != null && songId != "" && !songId.isEmpty()) {

                                    if (position < musicLibListAdapter.getCount()) {
                                        musicLibListAdapter.removeRow(position);
                                    }

                                    try {
                                        Util.removeFile(song.getDownloadLink(), getContext());

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // The counter starts at 1 and is pre-incremented on each
                                    // confirmed delete: the first three deletes give 2, 3 and 4,
                                    // so the third sends the broadcast, and after that every
                                    // fourth one does (counts 8, 12, and so on).
                                    if((++removeAdCount%removeAdLimit)==0) {
                                        Intent bcIntent = new Intent();
                                        bcIntent.setAction("DISPLAY_AD");
                                        getActivity().sendBroadcast(bcIntent);
                                    }

                                }

                            }
                        });
                        builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });

                        // Create the AlertDialog
                        AlertDialog dialog_ = builder.create();
                        dialog_.show();


                        break;

                    default:
                        break;
                }
            }

        } else {
            return false;
        }

        return false;

    }


    /**
     * Depends on the toast created in onCreateView.
     */
    public void toastmake(String s) {
        toast.setText(s);
        toast.show();

    }


    /**
     * Raw AsyncTask. onPreExecute shows the loading bar on the UI thread, doInBackground loads all
     * songs through Util into listSongs, and onPostExecute hands that list to the adapter and
     * hides the bar. A load exception is only logged, and whatever listSongs held is passed on.
     */
    public class MusicRetreiver extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            loadingBar.setVisibility(View.VISIBLE);

        }

        @Override
        protected Object doInBackground(Object[] objects) {

            try {

                listSongs = Util.getAllSongList(getActivity());
                Log.e("debug", "MusicLibFragment => Music List => : " + listSongs);


            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {

            musicLibListAdapter.fillData(listSongs);

            loadingBar.setVisibility(View.GONE);

            super.onPostExecute(o);
        }


    }



    public class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent intent) {

            if (intent.getAction().equals("UPDATE_DB_AUDIO")) {

                long id = intent.getLongExtra("id", 0);
                String filePath = intent.getStringExtra("filePath");
                String songName = intent.getStringExtra("songName");
                intent.getStringExtra("duration");

                Log.e("debug", "MusicLibFragment => DownloadReceiver => onReceive: => filePath "+filePath);

                double size = 0;
                String durasi = "0";

                File file = new File(filePath);

                if (file.exists()) {
                    Log.e("debug", "MusicLibFragment => DownloadReceiver => onReceive: => file Exist");

                    try {
                        size = file.length();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Uri uri = Uri.parse(filePath);

                    Log.e("debug", "MusicLibFragment => DownloadReceiver => onReceive: => getURI " + uri.toString() + " => file Exists: " + file.exists());

                    android.media.MediaMetadataRetriever mmr = new android.media.MediaMetadataRetriever();
                    try {
                        mmr.setDataSource(file.getAbsolutePath());
                        durasi = mmr.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            // Release sits in finally, so the retriever's native resources are
                            // freed even when setDataSource or extraction throws.
                            mmr.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    Log.e("debug", "MusicLibFragment => DownloadReceiver => Duration: " + durasi);


                }

                // A broadcast that arrives before the adapter exists is ignored, not queued.
                if (musicLibListAdapter != null) {

                    Song song = new Song(String.valueOf(id), songName, durasi, filePath);
                    song.setSize(size);

                    musicLibListAdapter.addSong(song);

                }

            }// converted file => added to the list

            // Removes the adapter rows that match the broadcast file path, mirroring a deletion
            // made elsewhere.
            if (intent.getAction().equals("UPDATE_DB_AUDIO_MEDIALIBRARY_REMOVE")) {

                String filePath = intent.getStringExtra("filePath");

                musicLibListAdapter.removeByFilePath(filePath);
            }// deleted file => removed from the list


        }
    }


}
