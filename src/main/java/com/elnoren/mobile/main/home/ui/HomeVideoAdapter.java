package com.elnoren.mobile.main.home.ui;

import android.content.Context;

import com.elnoren.mobile.IResourceInfo;

import java.util.List;

/**
 * The grid of subscribed video channels: channels like the rss ones, shown with their covers.
 */
public class HomeVideoAdapter extends RssAdapter {

    public HomeVideoAdapter(Context context, List<IResourceInfo> items) {
        super(context, items);
    }
}
