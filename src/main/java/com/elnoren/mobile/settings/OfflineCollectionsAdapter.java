/*
 * Shows RSS collections as rows of a site name plus a checkbox, and records the sites whose
 * offline reading is switched on or off. Each check change goes through updateReadOffline, which
 * sets readOffline on the item. It then files the item by site id into offlineSelected or
 * offlineUnselected and removes it from the other map. The two maps therefore hold the site ids
 * touched since construction or the last setCollections, and callers read them through the
 * getters.
 */
package com.elnoren.mobile.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.favorite.SubscriptionDb;

import com.elnoren.mobile.R;
import com.elnoren.mobile.rss.RssCollectionsInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OfflineCollectionsAdapter extends BaseAdapter {
    public Context context;
    public List<RssCollectionsInfo> collections;
    public LayoutInflater inflater;
    /**
     * Both maps are created in the constructor and started again in setCollections.
     */
    public Map<String, RssCollectionsInfo> offlineSelected;//记录已选定过或主动选定显示离线的
    public Map<String, RssCollectionsInfo> offlineUnselected;//记录曾选定过或主动选定不显示离线的
    public SubscriptionDb listener;

    public OfflineCollectionsAdapter(Context context) {
        this(context, null);
    }

    public OfflineCollectionsAdapter(Context context,
                                     List<RssCollectionsInfo> listNames) {
        super();
        this.context = context;
        this.collections = listNames;
        offlineSelected = new HashMap<String, RssCollectionsInfo>();
        offlineUnselected = new HashMap<String, RssCollectionsInfo>();
        inflater = LayoutInflater.from(context);
    }

    public Map<String, RssCollectionsInfo> getOfflineSelected() {
        return offlineSelected;
    }

    public Map<String, RssCollectionsInfo> getOfflineUnselected() {
        return offlineUnselected;
    }

    /**
     * New maps are created instead of clearing the old ones, so a map taken earlier from a getter
     * keeps its entries and no longer receives updates.
     */
    public void setCollections(List<RssCollectionsInfo> listNames) {
        collections = listNames;
        offlineSelected = new HashMap<String, RssCollectionsInfo>();
        offlineUnselected = new HashMap<String, RssCollectionsInfo>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return collections != null ? collections.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return collections.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SettingItemHolder holder;
        RssCollectionsInfo info = collections.get(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.download_setting_list_item,
                    null);
            holder = new SettingItemHolder();
            holder.nameText = (TextView) convertView
                    .findViewById(R.id.tv_downsetting_selectedName);
            holder.checkBox = (CheckBox) convertView
                    .findViewById(R.id.cb_downSetting_selectedName);
            convertView.setTag(holder);
        } else {
            holder = (SettingItemHolder) convertView.getTag();
        }
        holder.nameText.setText(info.getSiteName());
        // The position is captured on each bind, so a recycled checkbox updates the item it
        // currently shows.
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    updateReadOffline(1, position);
                } else {
                    updateReadOffline(0, position);
                }
            }
        };
        // The listener is attached before setChecked, and setChecked fires it whenever the box's
        // state changes. So binding a recycled row whose box had the other state records the item
        // in a map with its current value.
        holder.checkBox.setOnCheckedChangeListener(listener);
        if (info.getReadOffline() == 1) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        return convertView;
    }

    /**
     * Each site id ends up in at most one map, because adding it to one removes it from the other.
     * For example, checking and then unchecking site A leaves A only in offlineUnselected, with
     * readOffline 0.
     */
    public final void updateReadOffline(int readOffline, int position) {
        RssCollectionsInfo info = collections.get(position);
        info.setReadOffline(readOffline);
        if (readOffline == 1) {
            offlineSelected.put(info.getSiteId(), info);
            offlineUnselected.remove(info.getSiteId());
        } else {
            offlineSelected.remove(info.getSiteId());
            offlineUnselected.put(info.getSiteId(), info);
        }
    }
}
