package com.jalretra.converter.music.mp3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalretra.converter.music.mp3.Model.Song;

public class SearchListAdapter extends ArrayAdapter<Song> {

    private final int mResourceId;
    private final LayoutInflater mInflater;

    public Context context;

    public SearchListAdapter(Context context, int resource) {
        super(context, resource);
        this.context = context;
        mResourceId = resource;
        mInflater = LayoutInflater.from(context);
    }

    public void fillData(Song[] posts, boolean firstSearch) {
        if (firstSearch)
            clear();

        for (Song post : posts) {
            add(post);
        }

        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ViewHolder holder;
        Song post = this.getItem(position);
        if (v == null) {
            holder = new ViewHolder();
            v = mInflater.inflate(mResourceId, parent, false);
            holder.title = (TextView) v.findViewById(R.id.song_title);
            holder.duration = (TextView) v.findViewById(R.id.duration);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        holder.title.setText(post.title);

        if(Config.DEBUG)
            holder.duration.setText(post.id);
        else if (!post.duration.isEmpty())
            holder.duration.setText(post.duration);
        else
            holder.duration.setText(this.context.getResources().getString(R.string.unknown));

        return v;
    }

    private class ViewHolder {
        TextView title;
        TextView duration;
    }
}
