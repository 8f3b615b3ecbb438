/*
 * Backs a song list view with two lists that hold the same Song objects: originalData keeps every
 * loaded song, and filteredData is the subset that the view shows. fillData, addSong and the
 * removal methods keep both lists in step. filter rebuilds filteredData from originalData by title
 * text and then reorders it through sortList. getView reads only filteredData, so every position
 * used by getPosition, removeRow and getItem counts within the current filtered and sorted view.
 * Each change that callers must see ends with notifyDataSetChanged, except removeByFilePath.
 */
package com.jalretra.converter.music.mp3;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalretra.converter.music.mp3.Model.Song;
import com.jalretra.converter.music.mp3.Utils.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MusicLibListAdapter extends BaseAdapter {
    /**
     * Codes taken by sortList and filter; any other value leaves the order unchanged and sends no
     * change notice.
     */
    final int SORT_NAME = 0;
    final int SORT_DATE = 1;
    final int SORT_SIZE = 2;
    final int SORT_DURATION = 3;
    /**
     * The internal View holder class.
     */
    private class ViewHolder {
        TextView title;
        TextView duration;
        TextView fileSize;
        TextView artistName;
        ImageView circle_icon1;
    }

    private final int mResourceId;
    private final LayoutInflater mInflater;
    /**
     * Visible rows in display order; sortList and filter reorder or rebuild it in place.
     */
    List<Song> filteredData;
    /**
     * All songs in load or add order; filter reads it and never reorders it.
     */
    List<Song> originalData;
    private Context context;



    public MusicLibListAdapter(final Context context, final int resource) {

        this.context = context;
        mResourceId = resource;
        mInflater = LayoutInflater.from(context);
        filteredData = new ArrayList<>();
        originalData = new ArrayList<>();
    }

    public void sortList(int sortType){
        switch (sortType) {
            case SORT_NAME:
                // Ascending by title with String.compareTo, so upper-case titles come before
                // lower-case ones ("Zed" before "abc").
                Collections.sort(filteredData, new Comparator<Song>() {
                    @Override
                    public int compare(Song a1, Song a2) {
                        return a1.getTitle().compareTo(a2.getTitle());
                    }
                });
                notifyDataSetChanged();
                break;
            case SORT_DATE:
                Collections.sort(filteredData, new Comparator<Song>() {
                    @Override
                    public int compare(Song a1, Song a2) {
                        // A missing file counts as never modified, so songs whose file is gone
                        // sort last, as in the size order.
                        File f = new File(a1.getDownloadLink());
                        File f2 = new File(a2.getDownloadLink());
                        Date lastModDate = new Date(0);
                        Date lastModDate2 = new Date(0);
                        if(f.exists()){
                            lastModDate = new Date(f.lastModified());
                        }
                        if (f2.exists()){
                            lastModDate2 = new Date(f2.lastModified());
                        }

                        // Newest first: a later lastModified gives -1, so that song moves towards
                        // the front.
                        return lastModDate.getTime() > lastModDate2.getTime() ? -1 : lastModDate.getTime() < lastModDate2.getTime() ? 1 : 0;
                    }
                });
                notifyDataSetChanged();
                break;
            case SORT_SIZE:
                // Largest file first; a missing file counts as size 0 and so sorts last.
                Collections.sort(filteredData, new Comparator<Song>() {
                    @Override
                    public int compare(Song a1, Song a2) {
                        double fSize = 0;
                        double fSize2 =0;
                        File f = new File(a1.getDownloadLink());
                        File f2 = new File(a2.getDownloadLink());

                        if(f.exists()){
                            try {
                                fSize = f.length();
                            } catch(Exception e){
                                e.printStackTrace();
                            }

                        }
                        if (f2.exists()){
                            try {
                                fSize2 = f2.length();
                            } catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                        return fSize > fSize2 ? -1 : fSize < fSize2 ? 1 : 0;
                    }
                });
                notifyDataSetChanged();
                break;
            case SORT_DURATION:
                Collections.sort(filteredData, new Comparator<Song>() {
                    @Override
                    public int compare(Song a1, Song a2) {

                        // Songs lacking a duration come after all the others. A non-numeric
                        // duration string makes parseInt throw and aborts the sort.
                        int result = 0;
                        String d1 = a1.getDuration();
                        String d2 = a2.getDuration();

                        if(d1!=null && d2!=null){
                            // Ascending, so the shortest song comes first, which is the reverse of
                            // the date and size orders.
                            int iDur1 = Integer.parseInt(a1.getDuration());
                            int iDur2 = Integer.parseInt(a2.getDuration());
                            if( iDur1 < iDur2){
                                result=-1;
                            }
                            else if( iDur1 > iDur2){
                                result=1;
                            }

                        } else if (d1 != null) {
                            result = -1;
                        } else if (d2 != null) {
                            result = 1;
                        }
                        return result;
                    }
                });
                notifyDataSetChanged();
                break;

        }
    }

    /**
     * Matches on getDownloadLink and removes only the first match in each list. It does not call
     * notifyDataSetChanged, so the caller must refresh the view.
     */
    public void removeByFilePath(String filePath){
        int k;
        for(k=0;k<filteredData.size();k++){
            Song tmpSong = filteredData.get(k);
            if(tmpSong.getDownloadLink().equals(filePath)){
                filteredData.remove(tmpSong);
                break;
            }
        }

        for(k=0;k<originalData.size();k++){
            Song tmpSong = originalData.get(k);
            if(tmpSong.getDownloadLink().equals(filePath)){
                originalData.remove(tmpSong);
                break;
            }
        }
    }

    /**
     * Returns the index in filteredData of the first song whose id equals s's id; TextUtils.equals
     * treats two null ids as equal. With no match the loop runs out and the result is
     * filteredData.size(), e.g. 3 for a 3-song list, which is one past the last valid position.
     */
    public int getPosition(Song s){
        int k = 0;
        for(k=0;k<filteredData.size();k++){
            Song tmpSong = filteredData.get(k);
            Log.e("test", "K "+tmpSong);
            Log.e("test", "K "+s);
            if(TextUtils.equals(tmpSong.getId(), s.getId())){
                break;
            }
        }
        return k;
    }

    /**
     * Matching is a case-insensitive substring test on the title in the default locale, so "ab"
     * keeps "Abba.mp3". An empty query restores every song. Each branch reapplies sortType, so the
     * filtered rows keep the chosen order.
     */
    public void filter(String charText, int sortType) {
        charText = charText.toLowerCase(Locale.getDefault());
        // Removing the list from itself empties it, as clear() would; originalData is untouched
        // because the two lists are separate objects.
        filteredData.removeAll(filteredData);
        if (charText.length() == 0) {
            filteredData.addAll(originalData);
            sortList(sortType);
        } else {
            for (Song wp : originalData) {
                if (wp.getTitle().toLowerCase(Locale.getDefault()).contains(charText)) {
                    filteredData.add(wp);
                    // The list is re-sorted after each added match, so once the loop ends it is
                    // fully sorted in sortType order.
                    sortList(sortType);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Appends to the end of both lists without checking the current filter or sort order, so the
     * new row shows last until the next filter or sortList call.
     */
    public void addSong(Song s){
        originalData.add(s);
        filteredData.add(s);
        notifyDataSetChanged();
    }

    /**
     * Copies the entries of filesList into both lists, so later changes to filesList itself do not
     * reach the adapter; any previous contents are dropped first.
     */
    public void fillData(List<Song> filesList) {

        filteredData.clear();
        originalData.clear();
        filteredData.addAll(filesList);
        originalData.addAll(filesList);
        Log.e("test", "FILTERED DATA"+filteredData+"C");
        notifyDataSetChanged();
    }


    /**
     * Looks only in filteredData, so a song hidden by the current filter gives null.
     */
    public Song getItemById(String fileId) {
        Song s;
        for(int i = 0; i < filteredData.size(); i++) {
            s = filteredData.get(i);
            if(TextUtils.equals(s.getId(), fileId)) {
                return s;
            }
        }

        return null;
    }


    /**
     * position counts in filteredData. The song found by id is removed from originalData with
     * List.remove(Object), which removes the first element equal to it; filteredData then loses
     * the row at position directly.
     */
    public void removeRow(int position) {
        Song row;
        //first removing from the backed data collection
        row = getItemById(filteredData.get(position).getId());
        originalData.remove(row);
        filteredData.remove(position);
        //refreshing the list view
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return filteredData.size();
    }

    @Override
    public Song getItem(final int position) {
        return filteredData.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The id is just the position, so it changes whenever the list is sorted or filtered.
        return position;
    }

    /**
     * On low, medium and high density screens the artist name and the circle icon are hidden to
     * save room; other densities keep the visibility set in the layout.
     */
    public void setLayout(ViewHolder holder) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        if (dm != null) {
            switch (dm.densityDpi) {
                case (DisplayMetrics.DENSITY_LOW):
                    holder.artistName.setVisibility(View.GONE);
                    holder.circle_icon1.setVisibility(View.GONE);
                    break;

                case (DisplayMetrics.DENSITY_MEDIUM):
                    holder.artistName.setVisibility(View.GONE);
                    holder.circle_icon1.setVisibility(View.GONE);
                    break;

                case (DisplayMetrics.DENSITY_HIGH):
                    holder.artistName.setVisibility(View.GONE);
                    holder.circle_icon1.setVisibility(View.GONE);
                    break;

            }
        }
    }

    @Override
    public View getView(final int i, View view, final ViewGroup viewGroup) {

        final Song post = filteredData.get(i);
        ViewHolder holder;

        // A null view means no row is available for reuse, so the layout is inflated once and its
        // child views are cached in a ViewHolder tag. A recycled row reuses those cached views
        // instead of searching for them again.
        if (view == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(mResourceId, viewGroup, false);
            holder.title = (TextView) view.findViewById(R.id.song_title);
            holder.duration = (TextView) view.findViewById(R.id.duration);
            holder.fileSize = (TextView) view.findViewById(R.id.file_size);
            holder.artistName = (TextView) view.findViewById(R.id.artist_name);
            holder.circle_icon1 = (ImageView) view.findViewById(R.id.circle_icon1);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        setLayout(holder);

        if (post.title != null) {
            holder.title.setText(replaceExtension(post.title));
        }
        if (post.artistName != null) {
            // The literal "<unknown>" is shown as the localized unknown string wrapped in angle
            // brackets.
            if (post.artistName.equals("<unknown>"))
                holder.artistName.setText("<"+context.getResources().getString(R.string.unknown)+">");
            else holder.artistName.setText(post.artistName);
        }

        if(post.duration != null && !post.duration.isEmpty()){
            Log.d("debug", "DURATION: "+post.duration);
            // Duration is stored as a numeric string; a non-numeric value makes parseInt throw
            // here.
            holder.duration.setText(Util.getTotleDuration(Integer.parseInt(post.duration)));
        }else{
            holder.duration.setText(context.getResources().getString(R.string.unknown));
        }

        double size = post.getSize();
        if(size>0){
            holder.fileSize.setText(convertSize(size));
        } else{
            // A size of zero or less shows "----" instead of a formatted value.
            holder.fileSize.setText("----");
        }

        return view;
    }

    /**
     * Removes each exact, case-matched occurrence anywhere in the title; mixed casings such as
     * ".Mp3" stay.
     */
    private String replaceExtension(String title){
        title = title.replace(".mp3", "");
        title = title.replace(".MP3", "");
        title = title.replace(".m4a", "");
        title = title.replace(".M4A", "");
        return title;
    }

    private String convertSize(double size) {

        // The unit is chosen with decimal thresholds but the value is divided by 1024. For
        // example, 2,000,000 bytes gives 2000 > 1000, which shows "1.91 MB", and 500,000 bytes
        // shows "488.28 kB". GB starts above 1,024,000,000 bytes. String.format uses the default
        // locale, so the decimal mark may be a comma.
        return (size/1000/1000) > 1024 ? String.format("%.2f", size/1024/1024/1024) + " GB" : (size/1000) > 1000 ?  String.format("%.2f", size/1024/1024)+" MB" : String.format("%.2f", size/1024)+" kB";

    }

}
