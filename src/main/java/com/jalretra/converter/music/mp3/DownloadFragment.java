/*
 * Shows the app's download history as a list, keeps its rows current from download broadcasts, and
 * offers per-row actions through a context menu. onCreateView builds the view, the shared toast
 * and the storage labels; onActivityCreated then drops unfinished database rows, loads the rest
 * into a DownloadListAdapter and registers one DownloadReceiver for five actions. The receiver
 * updates the adapter and writes straight into visible row views, while the host activity and the
 * context-menu handlers change rows through addSong, OnDeleteRow and updateStatus. Those methods
 * need onActivityCreated to have run first, since it creates the adapter they use.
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
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalretra.converter.music.mp3.Model.Song;
import com.jalretra.converter.music.mp3.Utils.Util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The fragment also implements the scroll listener interface, but both scroll callbacks are empty.
 */
public class DownloadFragment extends ListFragment implements AbsListView.OnScrollListener {

    private ListView dlListView;
    private TextView free_space;
    private TextView total_space;
    private DownloadListAdapter dlListAdapter;
    private DownloadReceiver downloadReceiver;
    private Toast toast;
    private int totalDownloads;
    /**
     * song and songId hold the row last clicked; onListItemClick sets them, then
     * onCreateContextMenu and onContextItemSelected read them.
     */
    private Song song;
    private long songId;
    /**
     * Every menu item is added under this group id, and onContextItemSelected ignores items from
     * any other group.
     */
    private int CONTEXT_GROUP_ID = 10;
    final int CONTEXT_MENU_REMOVE = 11;
    final int CONTEXT_MENU_PLAY = 22;
    final int CONTEXT_MENU_CANCEL = 33;
    final int CONTEXT_MENU_OPEN_WITH = 44;
    final int CONTEXT_MENU_FILE_INFO = 55;
    /**
     * savePath, currentFragment, dlStatusChecker and sendLogStatus are written or declared here
     * but not read anywhere in this class.
     */
    private String savePath;
    private DownloadFragment currentFragment;
    private RelativeLayout clearAllButton;
    private String storage;

    /**
     * Runs before onActivityCreated, so the toast and the space labels exist before the adapter or
     * the receiver can use them.
     */
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        final View v = inflater.inflate(R.layout.download_frag, container, false);

        // One Toast is created here and reused by toastmake, so a new message replaces the text of
        // any toast still showing instead of queueing behind it.
        toast = Toast.makeText(getActivity(), "", Toast.LENGTH_LONG);

        clearAllButton = (RelativeLayout) v.findViewById(R.id.clearingAll);
        clearAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearAllButton();
            }
        });

        free_space = (TextView) v.findViewById(R.id.free_space);
        total_space = (TextView) v.findViewById(R.id.total_space);

        refreshFreeSpace();

        if (MainActivity.application != null)
            MainActivity.application.TrackEvent("DownloadFragment", "OnCreate");

        currentFragment = this;

        return v;
    }

    /**
     * Chooses external or internal storage once per fragment instance and caches the choice in
     * storage, so later calls keep reading the same volume even if the external storage check
     * would now give a different answer.
     */
    public void refreshFreeSpace(){

        if (storage == null)
            storage = Util.checkExternalStorage() ? "EXTERNAL" : "INTERNAL";

        if (storage.equals("EXTERNAL")){

            Double freeSpace = Util.checkExternalFreeSpaceStorage();
            Double totalSpace = Util.getTotalExternalMemorySize();
            if (freeSpace != null)
                free_space.setText( Util.convertSize(freeSpace) );
            if (total_space != null)
                total_space.setText( Util.convertSize(totalSpace) );

        } else {

            Double freeSpace = Util.checkInternalFreeSpaceStorage();
            Double totalSpace = Util.getTotalInternalMemorySize();
            if (freeSpace != null)
                free_space.setText( Util.convertSize(freeSpace) );
            if (total_space != null)
                total_space.setText( Util.convertSize(totalSpace) );
        }
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
    }

    /**
     * The arguments bundle is empty; it is attached only so the fragment has arguments set.
     */
    public static DownloadFragment newInstance() {
        final DownloadFragment f = new DownloadFragment();

        final Bundle b = new Bundle();

        f.setArguments(b);

        return f;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Clear all the unfinished downloads on entering the screen.
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(getContext());
        // Unfinished rows are cleared before the list is read, so rows left over from an
        // interrupted session never reach the adapter.
        dbHelper.clearNotFinishedDownloads();

        final List<Song> listSongs = getDownloadList();
        totalDownloads = listSongs.size();

        // The adapter's fillData takes an array, so the ordered list is copied into one of exactly
        // totalDownloads elements.
        Song[] songs = new Song[totalDownloads];
        songs = listSongs.toArray(songs);

        dlListView = getListView();
        dlListView.setOnScrollListener(this);

        dlListAdapter = new DownloadListAdapter(getActivity(), R.layout.download_list);

        setListAdapter(dlListAdapter);

        dlListAdapter.fillData(songs);

        // Registration comes after the adapter exists because every receiver branch writes to
        // dlListAdapter.
        initReceiver();
    }

    @Override
    public void onDestroy() {
        // Pairs with initReceiver; if onActivityCreated never ran, downloadReceiver is still null
        // at this point.
        getActivity().unregisterReceiver(downloadReceiver);
        super.onDestroy();
    }

    public void onScrollStateChanged(final AbsListView view, final int scrollState) { }

    public void onScroll(final AbsListView view, final int firstVisibleItem,
                         final int visibleItemCount, final int totalItemCount) { }

    /**
     * Builds the display order: rows with status 0 come first in the cursor's order, then every
     * other row in reverse cursor order. Example: cursor rows A(0), B(2), C(0), D(3) give A, C, D,
     * B.
     */
    private List<Song> getDownloadList() {
        final List<Song> listSongs = new ArrayList<>();
        final List<Song> listSongsToDownloads = new ArrayList<>();
        final DatabaseHelper dbHelper = DatabaseHelper.getInstance(getContext());

        dbHelper.open();
        final Cursor cursor = dbHelper.getDownloadList();

        // The do-while reads a row before its first moveToNext, so it relies on the cursor from
        // dbHelper.getDownloadList already sitting on its first row whenever it is not null.
        if (cursor != null) {
            do {
                final Song song = new Song();
                song.setDbId(cursor.getInt(cursor.getColumnIndex("id")));
                song.setId(cursor.getString(cursor.getColumnIndex("song_id")));
                song.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                song.setDownloadLink(cursor.getString(cursor.getColumnIndex("url")));
                song.setSize(cursor.getDouble(cursor.getColumnIndex("size")));
                song.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                Log.e("test", "-------------->" + cursor.getInt(cursor.getColumnIndex("status")));
                song.setDate(cursor.getString(cursor.getColumnIndex("date")));
                song.setDuration(cursor.getString(cursor.getColumnIndex("duration")));
                // Progress and the speed, size and time labels are not read from the database;
                // each row starts from zero placeholders until UPDATE_PROGRESS broadcasts fill
                // them in.
                song.setProgress(0);
                song.setSpeedLabel("0.0 kB/s");
                song.setSizeLabel("0.0 kB / ");
                song.setTimeLabel(" ");

                // Songs still waiting to download are listed first
                if (song.getStatus() == 0)
                    listSongsToDownloads.add(song);
                else
                    listSongs.add(song);

            } while (cursor.moveToNext());
            cursor.close();
        }

        dbHelper.close();

        // Making the newest songs appear firstly
        Collections.reverse(listSongs);

        listSongsToDownloads.addAll(listSongs);

        return listSongsToDownloads;
    }

    /**
     * Resets the live labels to the same placeholders used when loading, then adds the song only
     * if it has a positive database id. Songs with id 0 or less are dropped silently.
     */
    public void addSong(final Song song) {
        song.setSpeedLabel("0.0 kB/s");
        song.setSizeLabel("0.0 kB / ");
        song.setTimeLabel(" ");

        if(song.getDbId() > 0)
            dlListAdapter.addSong(song);
    }

    /**
     * The adapter is trimmed and the toast shown only when the database delete returns true, so a
     * failed delete leaves the list unchanged.
     */
    public void clearAllButton() {
        final DatabaseHelper dbHelper = DatabaseHelper.getInstance(getContext());

        if (dbHelper.deleteAllFinished()) {
            dlListAdapter.clearFinished();
            toastmake(getResources().getString(R.string.downloads_clear));
        }
    }

    /**
     * Maps the status of the removed download to an action. Example: status 0 shows the cancel
     * toast and deletes the row; status 1 shows the toast and marks the row 4; status 99 marks it
     * 4 with no toast; status 2 or higher deletes the row with no toast.
     */
    public void OnDeleteRow(final long dbId, final int status){
        Log.e("debug", "DownloadFragment OnDeleteRow");
        // If user cancels a download
        if (status < 2)
            toastmake(getResources().getString(R.string.cancel_download_msg));
        // Statuses 1 and 99 keep their row and are moved to status 4 in both the adapter and the
        // database, so the list and the table stay in step.
        if (status == 1 || status == 99) {
            dlListAdapter.updateDownload(dbId, 4, null);
            DatabaseHelper dbHelper = DatabaseHelper.getInstance(getContext());
            dbHelper.updateStatus(dbId, 4);
        }else {
            DatabaseHelper dbHelper = DatabaseHelper.getInstance(getContext());
            dbHelper.deleteDownload(dbId);
        }
    }

    /**
     * The status argument only decides whether the starting toast appears; the adapter row and the
     * database row are both set to status 0 whatever value is passed.
     */
    public void updateStatus(final long dbId, final int status){
        Log.e("debug", "DownloadFragment UPDATE STATUS for RD");
        switch (status){
            case 0:
                toastmake(getResources().getString(R.string.starting_download));
                break;

        }
        dlListAdapter.updateReDownload(dbId, 0, null);
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(getContext());
        dbHelper.updateStatus(dbId, 0);
    }

    public void toastmake(String s) {
        toast.setText(s);
        toast.show();
    }

    /**
     * Registers the same receiver object once for each of the five action strings. Every
     * registration made here is undone by the single unregisterReceiver call in onDestroy.
     */
    private void initReceiver(){
        // A view made again without a new fragment registers anew, so the earlier one goes first.
        if (downloadReceiver != null)
            getActivity().unregisterReceiver(downloadReceiver);
        downloadReceiver = new DownloadReceiver();
        IntentFilter filter;
        filter = new IntentFilter("START_DOWNLOAD");
        getActivity().registerReceiver(downloadReceiver, filter);
        filter = new IntentFilter("FINISH_DOWNLOAD");
        getActivity().registerReceiver(downloadReceiver, filter);
        filter = new IntentFilter("UPDATE_PROGRESS");
        getActivity().registerReceiver(downloadReceiver, filter);
        filter = new IntentFilter("UPDATE_STATUS");
        getActivity().registerReceiver(downloadReceiver, filter);
        filter = new IntentFilter("CHECK_CONNECTION_TOAST");
        getActivity().registerReceiver(downloadReceiver, filter);
    }

    Runnable dlStatusChecker;

    /**
     * Returns the on-screen child when the position is visible, otherwise a fresh view from the
     * adapter that is not attached to the list. Example: first visible 5 with 4 children covers 5
     * to 8, so pos 7 gives child index 2.
     */
    public View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        final View v;
        if (pos < firstListItemPosition || pos > lastListItemPosition ) {
            v = listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            v = listView.getChildAt(childIndex);
        }

        return v;
    }


    public class DownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Every branch ignores ids of 0 or less, which is also the default used when the id
            // extra is missing.
            if (intent.getAction().equals("START_DOWNLOAD")) {
                long id = intent.getLongExtra("id", 0);
                // A missing status extra defaults to 1 here, while FINISH_DOWNLOAD and
                // UPDATE_STATUS default to 5.
                int status = intent.getIntExtra("status", 1);
                Log.e("test","Download Receiver => START_DOWNLOAD => id: "+id + ", status: "+status);
                if (id > 0 ) {
                    dlListAdapter.updateDownload(id, status);
                }

            } else if (intent.getAction().equals("CHECK_CONNECTION_TOAST")) {
                Toast.makeText(DownloadFragment.this.getContext(), DownloadFragment.this.getResources().getString(R.string.poorConnection) , Toast.LENGTH_LONG).show();
            } else if (intent.getAction().equals("FINISH_DOWNLOAD")) {
                long id = intent.getLongExtra("id",0);
                int status = intent.getIntExtra("status", 5);
                String rawID = intent.getStringExtra("rawId");
                String filePath = intent.getStringExtra("filePath");
                // The title extra is read but its value is discarded.
                intent.getStringExtra("title");
                Log.e("test","Download Receiver => FINISH_DOWNLOAD => dbID: "+id + ", RAW ID: "+ rawID +", status: "+status + ", filePath: "+ filePath);
                if (id > 0 ) {
                    dlListAdapter.updateDownload(id, status, filePath);
                }

            } else if(intent.getAction().equals("UPDATE_PROGRESS")) {
                long id = intent.getLongExtra("id", 0);
                int progress = intent.getIntExtra("progress", -1);
                String speedLabel = intent.getStringExtra("speed");
                String sizeLabel = intent.getStringExtra("size");
                String timeLabel = intent.getStringExtra("time");

                // A progress of 0 or a missing value (-1) skips the wheel update. updateProgress
                // returns the row position, and a negative result means no row matched.
                if (id > 0 && progress > 0){
                    final int position = dlListAdapter.updateProgress(id, progress);

                    if (position >= 0){
                        ProgressWheel pb = (ProgressWheel)(getViewByPosition(position, dlListView).findViewById(R.id.pw_spinner));
                        // The wheel is drawn in degrees, so a percentage is scaled by 3.6.
                        // Example: 50 percent gives 180, and 100 percent gives 360.
                        pb.setProgress( (int) (progress * 3.6) );
                        pb.setText(progress + "%");
                    }
                }

                if (id > 0 && speedLabel != null) {
                    final int pos = dlListAdapter.updateDownloadSpeed(id, speedLabel, sizeLabel, timeLabel);
                    if (pos >= 0){

                        // Each label is written only when it is present and non-empty, so a
                        // partial update keeps the older text of the other labels on screen.
                        if (speedLabel != null && !speedLabel.isEmpty()){
                            TextView currentSpeed = (TextView) DownloadFragment.this.getViewByPosition(pos, dlListView).findViewById(R.id.current_speed);
                            currentSpeed.setText(speedLabel);
                        }
                        if (sizeLabel != null && !sizeLabel.isEmpty()){
                            TextView downloadSize = (TextView) DownloadFragment.this.getViewByPosition(pos, dlListView).findViewById(R.id.size_label);
                            downloadSize.setText(sizeLabel);
                        }
                        if (timeLabel != null && !timeLabel.isEmpty()) {
                            TextView downloadTime = (TextView) DownloadFragment.this.getViewByPosition(pos, dlListView).findViewById(R.id.download_time);
                            downloadTime.setText(timeLabel);
                        }
                    }
                }

            } else if (intent.getAction().equals("UPDATE_STATUS")) {
                long id = intent.getLongExtra("id", 0);
                int status = intent.getIntExtra("status", 5);
                if (id > 0) {
                    dlListAdapter.updateStatus(id, status);
                }
            }
        }

    }

    @Override
    public void onListItemClick(final ListView l, final View v, final int position, final long id) {
        // The selection is stored in fields because the context menu callbacks receive no row of
        // their own. Only the database id is trusted later.
        song = (Song) getListAdapter().getItem(position);
        songId = song.getDbId();

        // Registering here rather than at setup means the menu is only set up once a row has been
        // clicked, just before it is opened.
        registerForContextMenu(getListView());
        getActivity().openContextMenu(l);

        super.onListItemClick(l, v, position, id);
    }

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Status 2 rows get play, open-with and file-info entries. Every selected row gets one
        // remove entry, labelled cancel below status 2 and remove otherwise.
        if( song != null && songId > 0) {
            if (song.getStatus() == 2) {
                menu.add(CONTEXT_GROUP_ID, CONTEXT_MENU_PLAY, 0, getResources().getString(R.string.play));
                menu.add(CONTEXT_GROUP_ID, CONTEXT_MENU_OPEN_WITH, 0, getResources().getString(R.string.open_with));
                menu.add(CONTEXT_GROUP_ID, CONTEXT_MENU_FILE_INFO, 0, getResources().getString(R.string.file_info));
            }
            if (song.getStatus() < 2)
                menu.add(CONTEXT_GROUP_ID, CONTEXT_MENU_REMOVE, 0, getResources().getString(R.string.cancel_download));
            else
                menu.add(CONTEXT_GROUP_ID, CONTEXT_MENU_REMOVE, 0, getResources().getString(R.string.remove));
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getGroupId() == CONTEXT_GROUP_ID && song != null && songId > 0) {
            // The song is fetched again by id because broadcasts may have replaced or changed the
            // adapter's entry since the click. The position is taken from that fresh entry.
            song = dlListAdapter.getItemById(songId);
            final int position = dlListAdapter.getPosition(song);
            switch (item.getItemId()) {
                // deleting files and db entries for converted items
                case CONTEXT_MENU_REMOVE:
                    Log.e("test", "DownloadFragment => CONTEXT_MENU_REMOVE => link: "+ song.getDownloadLink());

                    // Rows with status 3 or higher are removed at once, without a dialog. Their
                    // database row is left to the activity through OnDeleteSongListener; if the
                    // activity does not implement it, the ClassCastException is swallowed and only
                    // the list row goes.
                    if(song.getStatus() >= 3) {
                        if(position < dlListAdapter.getCount()) {
                            dlListAdapter.removeRow(position);
                            toastmake(getResources().getString(R.string.download_removed));

                            // Removing from database
                            try {
                                ((OnDeleteSongListener) getActivity()).onDeleteSong(song.getDbId(), song.getStatus());
                            } catch (ClassCastException e) {
                            }

                        }
                    } else {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        // The dialog text differs between an unfinished download (status below 2)
                        // and a finished file (status 2).
                        if(song.getStatus() < 2)
                            builder.setMessage(getResources().getString(R.string.delete_message));
                        else
                            builder.setMessage(getResources().getString(R.string.delete_message2));

                        builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {

                                if (song != null && songId > 0) {

                                    // A status 1 row keeps its list row here, so the activity's
                                    // delete handling can change it in place, as OnDeleteRow does
                                    // by marking it status 4.
                                    if (song.getStatus() != 1
                                            && position < dlListAdapter.getCount()){
                                        dlListAdapter.removeRow(position);
                                    }
                                    if (song.getStatus() > 1)
                                        toastmake(getResources().getString(R.string.download_removed));

                                    // Removing from database
                                    try {
                                        ((OnDeleteSongListener) getActivity()).onDeleteSong(song.getDbId(), song.getStatus());
                                    } catch (ClassCastException e) {
                                    }

                                    // Removing file
                                    if (song.getStatus() == 2) {
                                        // Only status 2 has a file to delete. The broadcast then
                                        // passes its path on so the audio media library entry can
                                        // be removed as well.
                                        Util.removeFile(song.getDownloadLink(), getContext());
                                        Intent intent = new Intent();
                                        intent.putExtra("filePath", song.getDownloadLink());
                                        intent.setAction("UPDATE_DB_AUDIO_MEDIALIBRARY_REMOVE");
                                        getActivity().sendBroadcast(intent);
                                    }
                                }
                            }
                        });

                        // The negative button does nothing, so cancelling the dialog leaves both
                        // the row and the file in place.
                        builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });

                        builder.create().show();
                    }
                    break;

                case CONTEXT_MENU_PLAY:
                    if(song != null && songId > 0) {
                        Log.e("test", "DownloadFragment => CONTEXT_MENU_PLAY => link: " + song.getDownloadLink());
                        final Intent intent = new Intent(getActivity(), ViewSongDialog.class);
                        intent.putExtra("id", song.getId());
                        intent.putExtra("title", song.getTitle());
                        intent.putExtra("link", song.getDownloadLink());
                        intent.putExtra("duration", song.getDuration());
                        intent.putExtra("dlButton", false);
                        // The action includes the current time, so each play request carries a
                        // distinct action string.
                        intent.setAction("PLAY" + System.currentTimeMillis());
                        startActivity(intent);

                        // showing advs on play item
                        final Intent displayAd = new Intent();
                        // Each play from this menu also broadcasts DISPLAY_AD.
                        displayAd.setAction("DISPLAY_AD");
                        getActivity().sendBroadcast(displayAd);
                    }
                    break;

                case CONTEXT_MENU_OPEN_WITH:
                    // open the file with another player
                    Log.e("test", "DownloadFragment => CONTEXT_MENU_OPEN_WITH => link: "+ song.getDownloadLink());
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    File file = new File(song.getDownloadLink());
                    intent.setDataAndType(Uri.fromFile(file), "audio/*");

                    try {
                        startActivity(intent);

                    } catch (ActivityNotFoundException e) {
                        toastmake("No default player was found. Check if you have installed MP3 Music Player.");
                    }
                    break;
                case CONTEXT_MENU_FILE_INFO:
                    // getting info about created file
                    Log.e("test", "DownloadFragment => CONTEXT_MENU_FILE_INFO => link: "+ song.getDownloadLink());
                    Dialog dialog = new Dialog(getActivity());
                    dialog.setContentView(R.layout.custom_dialog);
                    dialog.setTitle(getResources().getString(R.string.file_info));
                    File file_new = new File(song.getDownloadLink());
                    TextView file_name = (TextView) dialog.findViewById(R.id.file_info);
                    file_name.setText(file_new.getAbsolutePath());
                    TextView file_date = (TextView) dialog.findViewById(R.id.creation_date);
                    // File.lastModified returns 0 for a file that does not exist, so a missing
                    // file shows the epoch date rather than the unknown label.
                    Date lastModDate = new Date(file_new.lastModified());
                    SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
                    try {
                        // The date is turned into text and parsed back before formatting as
                        // day-month-year. Any exception in that round trip falls back to the
                        // unknown label.
                        String date_print = formatter.format(Date.parse(String.valueOf(lastModDate)));
                        file_date.setText(date_print);
                    }
                    catch (Exception e)
                    {
                        file_date.setText(getResources().getString(R.string.unknown));
                        e.printStackTrace();
                    }

                    dialog.show();
                    break;
            }
        }
        // Returns false for every item, including the ones it handled, so the selection is never
        // reported as consumed.
        return false;
    }

    /**
     * The host activity implements this to delete a song by database id. The status is passed
     * along so the receiver can choose between cancelling and deleting, as OnDeleteRow does.
     */
    public interface OnDeleteSongListener {
        public void onDeleteSong(long songId, int status);
    }

    public void sendLogStatus(int dlStatus){
    }
}
