/*
 * Backs a download list with Song rows whose integer status sets both each row's look and where a
 * song sits in the list. Callers pass in new songs and status changes by database id. getItemById
 * finds the song with a linear scan, and moves are a remove followed by insert or addSong, which
 * keeps songs at status 0 or 1 ahead of the rest. getView binds a recycled row through a
 * ViewHolder, hides some views by screen density, then sets every status-dependent view. The
 * cancel and re-download buttons send the song's id back to the context, which must implement both
 * listener interfaces or construction fails.
 */
package com.jalretra.converter.music.mp3;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalretra.converter.music.mp3.Model.Song;
import com.jalretra.converter.music.mp3.Utils.Debugger;

public class DownloadListAdapter extends ArrayAdapter<Song> {
	
	/**
	 * Layout resource inflated for each new row; it is the same id passed to the ArrayAdapter
	 * super constructor.
	 */
	private final int mResourceId;
	private final LayoutInflater mInflater;
	/**
	 * Used for colors, strings, display metrics and the confirm dialog; it is the same object the
	 * two callbacks were cast from.
	 */
	private Context context;
	static final int ANIMATION_DURATION = 200;		
    /**
     * Set once in the constructor to the context itself; receives deletions made through the
     * cancel button.
     */
    OnDeleteRowListener mCallback;
    /**
     * Also the context itself; receives taps on the re-download button.
     */
    OnRedownloadListener rDownloadCallback;
	
    /**
     * Throws ClassCastException naming the context unless it implements both OnDeleteRowListener
     * and OnRedownloadListener, so the adapter can only be built by a host that implements both.
     */
    public DownloadListAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        
        // This makes sure that the hosting activity implements the callback interface
        try {
        	mCallback = (OnDeleteRowListener) context;
	    } catch (ClassCastException e) {
	        // The activity doesn't implement the interface, throw exception
	        throw new ClassCastException(context.toString() + " must implement OnDeleteRowListener");
	    }
        
        try {
        	rDownloadCallback = (OnRedownloadListener) context;
	    } catch (ClassCastException e) {
	        // The activity doesn't implement the interface, throw exception
	        throw new ClassCastException(context.toString() + " must implement OnRedownloadListener");
	    }
        
        this.context = context;
        mResourceId = textViewResourceId;
        mInflater = LayoutInflater.from(context);
    }
    
    /**
     * Inserts song just before the first item whose status is above 1, which keeps songs at status
     * 0 or 1 grouped at the top. Statuses 10, 12, 99 and 100 also count as above 1, and the new
     * song's own status plays no part. Example: statuses [1, 0, 2, 5] stop the scan at index 2, so
     * the song lands at index 2. An empty list, or one with no status above 1, gets the song
     * appended at getCount().
     */
    public void addSong(Song song) {
    	int last_pos = 0; 
    	
		for(last_pos = 0; last_pos<this.getCount(); last_pos++){
			Song tmpSong = this.getItem(last_pos);
			if(tmpSong.getStatus() > 1){
				break;
			}
		}
		
		insert(song, last_pos);
	}
    
    /**
     * Changes the status in place without moving the row, so the song keeps its position even if
     * addSong would now place it elsewhere. notifyDataSetChanged is needed because changing a
     * field is invisible to the adapter. Unknown ids are ignored.
     */
    public void updateStatus(long id, int new_status){
    	Song item = getItemById(id);
    	if(item != null){
    		item.setStatus(new_status);
    		notifyDataSetChanged();
    	}
    }
    
    /**
     * Moves the song to index 0 with its new status, unlike the three-argument overload, which
     * places it through addSong. The remove must come first or the song would appear twice.
     */
    public void updateDownload(long id, int new_status){
    	Song item = getItemById(id);
    	if(item != null){
    		remove(item);
    		item.setStatus(new_status);
    		insert(item, 0);
    	}
    }
    
    /**
     * Compares getDbId with id and returns the first match, or null when no song has that id.
     * Every id-based updater therefore treats an unknown id as a no-op, and updateProgress and
     * updateDownloadSpeed then return -1 from getPosition(null).
     */
    public Song getItemById(long id){
		Song tmpSong = null;
		for(int i = 0; i < this.getCount(); i++){
			tmpSong = this.getItem(i);
			if(tmpSong.getDbId() == id){
				return tmpSong;
			}
		}
		return null;
    }    
    
    /**
     * pos must be within 0..getCount()-1, or getItem throws IndexOutOfBoundsException before
     * anything is removed.
     */
    public void removeRow(int pos){
    	remove(getItem(pos));
    }
    
    /**
     * Works like the three-argument updateDownload, but also resets progress to 0 and the size,
     * speed and time labels to their starting text, so a restarted download shows none of the old
     * run's figures.
     */
    public void updateReDownload(long id, int new_status, String new_url){
    	Song item = getItemById(id);
    	if(item != null){
    		remove(item);
    		item.setStatus(new_status);
    		// The link is replaced only when a non-null URL comes with status 2; any other status
    		// keeps the old link.
    		if(new_url != null && new_status == 2) item.setDownloadLink(new_url);
    		item.setSizeLabel("0.0 kB / ");
    		item.setSpeedLabel("0.0 kB/s");
    		item.setTimeLabel(" ");
    		item.setProgress(0);
    		// addSong places the song by the other songs' statuses only, just after the leading
    		// run of status 0 or 1 songs. Example: remaining statuses [0, 1, 4] put it at index 2
    		// whatever its new status is.
    		addSong(item);
    	}
    }
          
    /**
     * Same placement as updateReDownload through addSong, but without resetting the labels or the
     * progress.
     */
    public void updateDownload(long id, int new_status, String new_url){
    	Song item = getItemById(id);
    	if(item != null){
    		remove(item);
    		item.setStatus(new_status);
    		if(new_url != null && new_status == 2) item.setDownloadLink(new_url);
    		addSong(item);
    	}
    }
    
    /**
     * Appends in array order with add and ignores addSong's ordering, so the array should already
     * be in display order. An empty array leaves the list as it was, and a null array throws
     * NullPointerException at the for-each.
     */
    public void fillData(Song[] songList){
    	for(Song post: songList) {
            this.add(post);
        }
    	notifyDataSetChanged();
    }
    
    /**
     * Removes every song whose status is 2 or more and returns how many were removed. This covers
     * statuses 2–8 and also 10, 12, 99 and 100.
     */
    public int clearFinished(){
    	int deleted = 0;
    	for(int i = 0; i < getCount(); i++){
			if(this.getItem(i).getStatus() >= 2){
				this.remove(getItem(i));
				deleted++;
				// remove shifts later items down one place, so i steps back to check the same
				// index again. Example: statuses [2, 2, 1] remove index 0 twice, keep the 1 and
				// return 2.
				i --;
			}
    	}
    	
    	if(deleted > 0) this.notifyDataSetChanged();
    	
    	return deleted;
    }
    
    /**
     * Sets the progress percentage in place without notifying the list. Returns the song's
     * position, or -1 for an unknown id, so the caller knows which row holds it.
     */
    public int updateProgress(long id, int prog) {
    	Song item = getItemById(id);
    	if (item != null)
    		item.setProgress(prog);
    	return this.getPosition(item);
    }
    
    /**
     * Each label is overwritten only when its new text is non-null and non-empty, so passing null
     * or "" keeps the current value. Like updateProgress, it does not notify and returns the
     * position or -1.
     */
    public int updateDownloadSpeed(long id, String speed, String size, String time) {
    	Song item = getItemById(id);
    	if (item != null) {
    		if (speed != null && !speed.isEmpty())
    			item.setSpeedLabel(speed);
    		if (size != null && !size.isEmpty())
    			item.setSizeLabel(size);
    		if (time != null && !time.isEmpty())
    			item.setTimeLabel(time);
    	}
    	return this.getPosition(item);
    }
    
    /**
     * Change layout based on DPI (screen sizing)
     */
    public void setLayout(ViewHolder v){
    	
    	// Low density hides the time pieces, both circle icons, the download icon and the speed,
    	// while medium and high hide only the time pieces and the first circle icon. Other
    	// densities leave the views as inflated. Nothing here makes a view visible again, so a
    	// view hidden once stays hidden on every recycled row.
    	DisplayMetrics disp = context.getResources().getDisplayMetrics();

    	if(disp != null){
	        switch (disp.densityDpi) {
	        
	        	case DisplayMetrics.DENSITY_LOW : // LDPI (Low density screen)
	        		v.time_icon.setVisibility(View.GONE);
	        		v.download_time.setVisibility(View.GONE);
	        		v.circle_icon1.setVisibility(View.GONE);
	        		v.circle_icon2.setVisibility(View.GONE);
	        		v.dl_icon.setVisibility(View.GONE);
	        		v.current_speed.setVisibility(View.GONE);
	        	break;

	        	case DisplayMetrics.DENSITY_MEDIUM : // MDPI (Medium density screen )
	        		v.time_icon.setVisibility(View.GONE);
	        		v.download_time.setVisibility(View.GONE);
	        		v.circle_icon1.setVisibility(View.GONE);                    	
	        	break;
	        	     
	        	case DisplayMetrics.DENSITY_HIGH : // HDPI (High density screen)
	            	v.time_icon.setVisibility(View.GONE);
	        		v.download_time.setVisibility(View.GONE);
	        		v.circle_icon1.setVisibility(View.GONE);                    	
	            break;
	
	        	default :
	        	break; 	
	        }
        }
    }


	@Override
	public View getView(final int i, View convertView, ViewGroup viewGroup) {
		
        // post is the song at this position when the row is bound; the click listeners below keep
        // this reference.
        final Song post = this.getItem(i);
        
        ViewHolder viewHolder;
        // A null convertView means a fresh row: it is inflated, each child is looked up once and
        // the holder is stored as its tag. A recycled row reuses its holder, so the code below
        // must reset views for the new song instead of assuming their default state.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(mResourceId, viewGroup, false);
            viewHolder.title = (TextView)convertView.findViewById(R.id.song_title);
            viewHolder.status = (ImageView)convertView.findViewById(R.id.download_status_icon);
            viewHolder.download_msg = (TextView)convertView.findViewById(R.id.download_msg);
            viewHolder.song_download_info= (RelativeLayout)convertView.findViewById(R.id.song_download_info);
            viewHolder.viewStatus = convertView.findViewById(R.id.view_status_color);
            viewHolder.cancelButton = (ImageButton)convertView.findViewById(R.id.cancel_icon);
            viewHolder.progressWheel = (ProgressWheel)convertView.findViewById(R.id.pw_spinner);
            // currentSpeed and current_speed both look up R.id.current_speed, and downloadTime and
            // download_time both look up R.id.download_time. Each pair is therefore one view, and
            // setLayout's hiding also applies to the labels filled for status 1.
            viewHolder.currentSpeed = (TextView)convertView.findViewById(R.id.current_speed);
            viewHolder.downloadSize = (TextView)convertView.findViewById(R.id.size_label);
            viewHolder.downloadTime = (TextView)convertView.findViewById(R.id.download_time);
            viewHolder.redownloadButton = (ImageButton)convertView.findViewById(R.id.redownload_button);
            viewHolder.downloadMsgDetails = (TextView)convertView.findViewById(R.id.download_msg_details);
            viewHolder.progressSpinner = (ProgressBar)convertView.findViewById(R.id.progressSpinner);
            viewHolder.time_icon = (ImageView)convertView.findViewById(R.id.time_icon);
            viewHolder.download_time = (TextView)convertView.findViewById(R.id.download_time);
            viewHolder.circle_icon1 = (ImageView)convertView.findViewById(R.id.circle_icon1);
            viewHolder.circle_icon2 = (ImageView)convertView.findViewById(R.id.circle_icon2);
            viewHolder.dl_icon = (ImageView)convertView.findViewById(R.id.dl_icon);
            viewHolder.current_speed = (TextView)convertView.findViewById(R.id.current_speed);
         
            convertView.setTag(viewHolder);
        }
        else {
        	viewHolder = (ViewHolder)convertView.getTag();
        }
        
        setLayout(viewHolder);
        
        viewHolder.title.setText(post.title);
        
        // Status 0, 1 and anything above 1 get an icon or the wheel here. A negative status
        // matches neither branch, so the icon and wheel keep the recycled row's state.
        if(post.status == 0 || post.status > 1 || post.status == 1){
        	
        	if(post.status == 0 || post.status > 1){  	
        		
        		// getStatusIcon returns 0 for statuses it does not list, such as 10, 12, 99 and
        		// 100.
        		int status_icon_id = getStatusIcon(post.status);
        		viewHolder.status.setVisibility(View.VISIBLE);
        		viewHolder.status.setImageResource(status_icon_id);
        		viewHolder.progressWheel.setVisibility(View.GONE);
        	}
        	else{ // post.status == 1
        		
        		viewHolder.progressWheel.setVisibility(View.VISIBLE);
        		// Progress is a percentage scaled by 3.6 to a 0–360 range: 50% becomes 180 and
        		// 100% becomes 360.
        		viewHolder.progressWheel.setProgress( (int)(post.getProgress()*3.6) );
        		viewHolder.progressWheel.setText(post.getProgress() + "%");
        		viewHolder.currentSpeed.setText(post.getSpeedLabel());
        		viewHolder.downloadSize.setText(post.getSizeLabel());
        		viewHolder.downloadTime.setText(post.getTimeLabel());
        		
        		// INVISIBLE rather than GONE keeps the icon's layout space while the wheel is
        		// shown.
        		viewHolder.status.setVisibility(View.INVISIBLE);
        	}
        }
 
        
        // Statuses 0 and 100 show the same waiting text, 10, 12 and 99 show the spinner, and 3–8
        // share the failure colour. Any unlisted status, such as 9 or 11, hides the message,
        // spinner, details and re-download button.
        switch(post.status){
        
        	case 0: // pending message
        		
        		viewHolder.song_download_info.setVisibility(View.GONE);
        		viewHolder.download_msg.setVisibility(View.VISIBLE);
        		
        		viewHolder.viewStatus.setBackgroundColor(
        				context.getResources().getColor(R.color.msg_neutral));	
        		viewHolder.download_msg.setTypeface(Typeface.DEFAULT_BOLD);
        		viewHolder.download_msg.setText(context.getResources().getString(R.string.download_waiting));
        		
        		viewHolder.redownloadButton.setVisibility(View.GONE);
        		viewHolder.downloadMsgDetails.setVisibility(View.GONE);
        		viewHolder.progressSpinner.setVisibility(View.GONE);
        		
            break;
            
            case 1: // downloading
            	
            	viewHolder.song_download_info.setVisibility(View.VISIBLE);
            	viewHolder.download_msg.setVisibility(View.GONE);
            	
            	viewHolder.viewStatus.setBackgroundColor(
        				context.getResources().getColor(R.color.msg_downloading));
            	
            	
            	viewHolder.redownloadButton.setVisibility(View.GONE);
            	viewHolder.downloadMsgDetails.setVisibility(View.GONE);
            	viewHolder.progressSpinner.setVisibility(View.GONE); 
            	viewHolder.download_msg.setTypeface(Typeface.DEFAULT);
            	
            break;
            
            case 2: // complete
            	
            	// Finished and failed rows use INVISIBLE for the progress info, which keeps its
            	// space. Statuses 0, 10, 12, 99 and 100 use GONE.
            	viewHolder.song_download_info.setVisibility(View.INVISIBLE);
            	viewHolder.download_msg.setVisibility(View.VISIBLE);	
            	
            	viewHolder.viewStatus.setBackgroundColor(
        				context.getResources().getColor(R.color.msg_ok));
            	
            	viewHolder.download_msg.setText(context.getResources().getString(R.string.download_complete));
            	
            	viewHolder.redownloadButton.setVisibility(View.GONE);
            	viewHolder.downloadMsgDetails.setVisibility(View.GONE);
            	viewHolder.progressSpinner.setVisibility(View.GONE); 
            	viewHolder.download_msg.setTypeface(Typeface.DEFAULT);
            	
            break;
            
            case 3: // no disk space left
            	
            	viewHolder.song_download_info.setVisibility(View.INVISIBLE);
            	viewHolder.download_msg.setVisibility(View.VISIBLE);
            	
            	viewHolder.viewStatus.setBackgroundColor(
        				context.getResources().getColor(R.color.msg_fail));

            	viewHolder.download_msg.setText(context.getResources().getString(R.string.download_failed));
            	
            	// Failure statuses 3–8 all show the re-download button. 3, 6, 7 and 8 also show a
            	// reason in the details line, while 4 and 5 hide it.
            	viewHolder.redownloadButton.setVisibility(View.VISIBLE);
            	viewHolder.downloadMsgDetails.setVisibility(View.VISIBLE);
            	viewHolder.downloadMsgDetails.setText(context.getResources().getString(R.string.download_no_left_space));
            	viewHolder.progressSpinner.setVisibility(View.GONE);
            	viewHolder.download_msg.setTypeface(Typeface.DEFAULT);
            	
            break;
            
            case 4: // canceled
            	
            	viewHolder.song_download_info.setVisibility(View.INVISIBLE);
            	viewHolder.download_msg.setVisibility(View.VISIBLE);
            	
            	viewHolder.viewStatus.setBackgroundColor(
        				context.getResources().getColor(R.color.msg_fail));
            	
            	viewHolder.download_msg.setText(context.getResources().getString(R.string.download_canceled));
            	viewHolder.redownloadButton.setVisibility(View.VISIBLE);
            	viewHolder.downloadMsgDetails.setVisibility(View.GONE);	
            	viewHolder.progressSpinner.setVisibility(View.GONE); 
            	viewHolder.download_msg.setTypeface(Typeface.DEFAULT);
            	
            break;
            
            case 5: // failed
            	
            	viewHolder.song_download_info.setVisibility(View.INVISIBLE);
            	viewHolder.download_msg.setVisibility(View.VISIBLE);
            	
            	viewHolder.viewStatus.setBackgroundColor(
        				context.getResources().getColor(R.color.msg_fail));

            	viewHolder.download_msg.setText(context.getResources().getString(R.string.download_failed));
        		viewHolder.redownloadButton.setVisibility(View.VISIBLE);
        		viewHolder.downloadMsgDetails.setVisibility(View.GONE);
        		viewHolder.downloadMsgDetails.setText("");	
        		viewHolder.download_msg.setTypeface(Typeface.DEFAULT);
        		viewHolder.progressSpinner.setVisibility(View.GONE); 
        		
        	break;
        
        	case 6: // external storage not available
            	
            	viewHolder.song_download_info.setVisibility(View.INVISIBLE);
            	viewHolder.download_msg.setVisibility(View.VISIBLE);
            	
            	viewHolder.viewStatus.setBackgroundColor(
        				context.getResources().getColor(R.color.msg_fail));

            	viewHolder.download_msg.setText(context.getResources().getString(R.string.download_failed));
        		viewHolder.redownloadButton.setVisibility(View.VISIBLE);
        		viewHolder.downloadMsgDetails.setVisibility(View.VISIBLE);	
        		viewHolder.downloadMsgDetails.setText(context.getResources().getString(R.string.external_starage_not_available));
        		viewHolder.progressSpinner.setVisibility(View.GONE); 
        		viewHolder.download_msg.setTypeface(Typeface.DEFAULT);
        		
        	break;
        
        	case 7: // external storage not available and no free internal space
            	
        		viewHolder.song_download_info.setVisibility(View.INVISIBLE);
            	viewHolder.download_msg.setVisibility(View.VISIBLE);
            	
            	viewHolder.viewStatus.setBackgroundColor(
        				context.getResources().getColor(R.color.msg_fail));

            	viewHolder.download_msg.setText(context.getResources().getString(R.string.download_failed));
        		viewHolder.redownloadButton.setVisibility(View.VISIBLE);
        		viewHolder.downloadMsgDetails.setVisibility(View.VISIBLE);	
        		viewHolder.downloadMsgDetails.setText(
        				context.getResources().getString(R.string.external_starage_not_available_internal_not_free_space));
            	
            	viewHolder.progressSpinner.setVisibility(View.GONE); 
            	viewHolder.download_msg.setTypeface(Typeface.DEFAULT);
            break;
                
            case 8: // long audio not allowed
            	
            	viewHolder.song_download_info.setVisibility(View.INVISIBLE);
            	viewHolder.download_msg.setVisibility(View.VISIBLE);
            	
            	viewHolder.viewStatus.setBackgroundColor(
        				context.getResources().getColor(R.color.msg_fail));

            	viewHolder.download_msg.setText(context.getResources().getString(R.string.download_failed));
        		viewHolder.redownloadButton.setVisibility(View.VISIBLE);
        		viewHolder.downloadMsgDetails.setVisibility(View.VISIBLE);
        		viewHolder.downloadMsgDetails.setText(context.getResources().getString(R.string.long_audio_not_allowed));
            	viewHolder.progressSpinner.setVisibility(View.GONE);
            	viewHolder.download_msg.setTypeface(Typeface.DEFAULT);
        		
        	break;
            
            // Status 10 shows the same details text as status 99, but with the downloading
            // headline and the downloading bar colour.
            case 10:
            	
            	viewHolder.song_download_info.setVisibility(View.GONE);
            	viewHolder.viewStatus.setBackgroundColor(
        				context.getResources().getColor(R.color.msg_downloading));
            	viewHolder.redownloadButton.setVisibility(View.GONE);
            	viewHolder.progressSpinner.setVisibility(View.VISIBLE);  
            	viewHolder.downloadMsgDetails.setVisibility(View.VISIBLE);
            	viewHolder.downloadMsgDetails.setText(context.getResources().getString(R.string.converting_details));
            	viewHolder.download_msg.setVisibility(View.VISIBLE);
            	viewHolder.download_msg.setText(context.getResources().getString(R.string.downloading_process));
            	viewHolder.download_msg.setTypeface(Typeface.DEFAULT_BOLD);
            	
            break;
            
            case 12: // preparing download
            	
            	viewHolder.song_download_info.setVisibility(View.GONE);
            	viewHolder.viewStatus.setBackgroundColor(
        				context.getResources().getColor(R.color.msg_neutral));
            	viewHolder.redownloadButton.setVisibility(View.GONE);
            	viewHolder.progressSpinner.setVisibility(View.VISIBLE);
            	viewHolder.downloadMsgDetails.setVisibility(View.VISIBLE);
            	viewHolder.downloadMsgDetails.setText(context.getResources().getString(R.string.preparing_download));
            	viewHolder.download_msg.setVisibility(View.VISIBLE);
            	viewHolder.download_msg.setText(context.getResources().getString(R.string.preparing_download_details));
        		viewHolder.download_msg.setTypeface(Typeface.DEFAULT_BOLD);
            	
            break;
            
            case 99: // converting
            	
            	viewHolder.song_download_info.setVisibility(View.GONE);
            	viewHolder.download_msg.setVisibility(View.GONE);
            	
            	viewHolder.viewStatus.setBackgroundColor(
        				context.getResources().getColor(R.color.msg_neutral));
            	
            	viewHolder.download_msg.setVisibility(View.VISIBLE);
            	viewHolder.download_msg.setText(context.getResources().getString(R.string.converting_process));
            	viewHolder.download_msg.setTypeface(Typeface.DEFAULT_BOLD);
            	
            	viewHolder.progressSpinner.setVisibility(View.VISIBLE);
            	viewHolder.redownloadButton.setVisibility(View.GONE);
            	viewHolder.downloadMsgDetails.setVisibility(View.VISIBLE);
            	viewHolder.downloadMsgDetails.setText(context.getResources().getString(R.string.converting_details));
            	
            break;
            
            // Renders exactly like status 0.
            case 100: // waiting
            	
            	viewHolder.song_download_info.setVisibility(View.GONE);
            	viewHolder.download_msg.setVisibility(View.VISIBLE);
            	
            	viewHolder.viewStatus.setBackgroundColor(
        				context.getResources().getColor(R.color.msg_neutral));
            	
            	viewHolder.download_msg.setTypeface(Typeface.DEFAULT_BOLD);
            	viewHolder.download_msg.setText(context.getResources().getString(R.string.download_waiting));
            	viewHolder.redownloadButton.setVisibility(View.GONE);
            	viewHolder.downloadMsgDetails.setVisibility(View.GONE);
            	viewHolder.progressSpinner.setVisibility(View.GONE);
            	
            break;
            
            default :
            	
            	viewHolder.progressSpinner.setVisibility(View.GONE); 
            	viewHolder.song_download_info.setVisibility(View.INVISIBLE);
            	viewHolder.download_msg.setVisibility(View.INVISIBLE);
        		viewHolder.redownloadButton.setVisibility(View.GONE);
        		viewHolder.downloadMsgDetails.setVisibility(View.GONE);
        		viewHolder.download_msg.setTypeface(Typeface.DEFAULT);
        		
        	break;
        }       

        
        // Listeners capture position i and post from when the row was bound; the list can change
        // before the click, so they act on post, and an index that has gone out of range is
        // reported through Debugger rather than crashing.
        viewHolder.cancelButton.setOnClickListener(new View.OnClickListener() {
        	
            @Override
            public void onClick(View v) {
            	Song item;
        		try {
        			// The result is only a non-null test, and the song acted on is always post.
        			// When the list has shrunk below i, this throws, the failure is reported and
        			// the click is dropped.
        			item = getItem(i);
				} catch (IndexOutOfBoundsException e) {
					
					Debugger.setParam("Location", "DownloadListAdapter => CancelButton onClickListener");
					Debugger.setParam("i", ""+i);
					Debugger.setParam("count", ""+getCount());
					Debugger.sendException(e);
		    		
					item = null;
				}
        		if(item != null) {
        			// Statuses 1, 99 and 100 ask for confirmation in a dialog. Any other status,
        			// including finished and failed ones, is removed at once and reported with the
        			// status it had.
        			final int	status = post.getStatus();
                    if(status == 1 || status == 99 ||
                            status == 100 ){
		                    	 // getContext() returns the context given to the constructor, so
		                    	 // that context must be able to show a dialog.
		                    	 AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		                    	 builder.setMessage(context.getResources().getString(R.string.delete_message));
		                    	 
		                    	 builder.setPositiveButton(context.getResources().getString(R.string.yes), 
		                    			 new DialogInterface.OnClickListener() {	                    				
				                    				@Override
			                                    public void onClick(DialogInterface dialog, int id) {
			                                    	// Status is read again when Yes is pressed, and the
			                                    	// delete callback runs only while the song is still
			                                    	// 1, 99 or 100; a waiting song (100) leaves the list.
			                                    	if(post.getStatus() == 100)
			                                    		remove(post);
			                                    	if(post.getStatus() == 1 
			                                    			|| post.getStatus() == 99 || post.getStatus() == 100)
			                                    		mCallback.OnDeleteRow(post.getDbId(),post.getStatus());  			                                    							                                    	
		                                    	}	
		                                    });
		
		                    	 // No leaves the song and its row untouched.
		                    	 builder.setNegativeButton(context.getResources().getString(R.string.no), 
		                    			 new DialogInterface.OnClickListener() {	                    				
				                    				@Override
				                                    public void onClick(DialogInterface dialog, int id) {
				                    					// do nothing	                                    							                                    	
				                                    }	
				                                });
		
		                    	 AlertDialog dialog = builder.create();
		                    	 dialog.show();
                    } else {
                    	// The song leaves the list before the callback runs, so the host receives
                    	// the id of a song no longer shown.
                    	remove(post);
                        mCallback.OnDeleteRow(post.getDbId(), post.getStatus());
                    }
             	}				
          	}
         });
        
        
        viewHolder.redownloadButton.setOnClickListener(new View.OnClickListener(){
        	
        	@Override
        	public void onClick(View view) {
        		
        		Song item;
        		try {
        			item = getItem(i);
				} catch (IndexOutOfBoundsException e) {
					
					Debugger.setParam("Location", "DownloadListAdapter => redownloadButton onClickListener");
					Debugger.setParam("i", ""+i);
					Debugger.setParam("count", ""+getCount());
					Debugger.sendException(e);
		    		
					item = null;
				}
        		if(item != null) {
        			// Only passes the song's ids and title to the host, and the row stays as it is
        			// until the host changes its status.
        			rDownloadCallback.onReDownload(post.getDbId(), post.getRawId(), post.getTitle());
        		}			
        	}
        });

        return convertView;
	}
	
	
	/**
	 * Receives the database id and the status the song had at deletion. By then a song at status
	 * 100 or at a non-confirmed status has already left the list, while one at 1 or 99 is still
	 * shown.
	 */
	public interface OnDeleteRowListener {
	    public void OnDeleteRow(long id, int status);
	}
	
	/**
	 * Receives the database id, raw id and title of the song whose re-download button was tapped.
	 */
	public interface OnRedownloadListener {
	    public void onReDownload(long id, String vid, String title);
	}
	
	/**
	 * Maps a status to a row icon: 0 and 2 each have their own drawable, and 3–8 share one failure
	 * icon. Any other status returns 0.
	 */
	private int getStatusIcon(int status){
		
		int response = 0;
		switch(status){

	    	case 0:
	    		response = R.drawable.dl_status0;
	    	break;	
	    	
	    	case 2:
	    		response = R.drawable.dl_status2;
	    	break;
	    	
	    	// failure states
	    	case 3:
	    	case 4:
	    	case 5:
	    	case 6:
	    	case 7:
	    	case 8:
	    		response = R.drawable.dl_status5; 
	    	break;
		
		}
		return response;
	}
	
	/**
	 * Caches each row's child views so getView looks them up once per inflated row instead of on
	 * every bind; it is stored as the row's tag.
	 */
	private class ViewHolder {
        TextView title;
        ImageView status;
        TextView download_msg;
        RelativeLayout song_download_info;
        View viewStatus;
        ImageButton cancelButton;
        ProgressWheel progressWheel;
        TextView currentSpeed;
        TextView downloadSize;
        TextView downloadTime;
        ImageButton redownloadButton;
        TextView downloadMsgDetails;
        ProgressBar progressSpinner;
        ImageView time_icon;
        TextView download_time;
        ImageView circle_icon1;
        ImageView circle_icon2;
        ImageView dl_icon;
	    TextView current_speed;
  }
}
