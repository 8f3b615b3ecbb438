package com.jalretra.converter.music.mp3;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * Gives each tab an empty view; the pages themselves live in the ViewPager.
 */
public class MyTabFactory implements TabHost.TabContentFactory {
    private final Context mContext;

    public MyTabFactory(Context context) {
        mContext = context;
    }

    @Override
    public View createTabContent(String tag) {
        // A zero-size placeholder. TabHost needs some content for each tab, but the pages come
        // from the ViewPager.
        View v = new View(mContext);
        v.setMinimumWidth(0);
        v.setMinimumHeight(0);
        return v;
    }
}
