/*
 * Renders share options as grid cells: each item is a label key, and its icon is looked up in a
 * label-to-icon map. getView reuses recycled cells by keeping their ImageView and TextView in a
 * ViewHolder stored as the view's tag, then bindHolder fills those views for the key at that
 * position.
 */
package com.elnoren.mobile.main.branch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.elnoren.mobile.R;

import java.util.List;
import java.util.Map;

/**
 * 网格分享的item
 */
public class ShareOptionAdapter extends ArrayAdapter<String> {

    public static class ViewHolder {
        public ImageView icon;
        public TextView label;
    }

    /**
     * This is the list given to the ArrayAdapter super constructor, so getItem reads positions
     * from it.
     */
    public List<String> optionKeys;                // 分享的key值
    public Map<String, Integer> optionIcons;       // key-icon的map
    public LayoutInflater inflater;

    public ShareOptionAdapter(Context context, List<String> objects, Map<String, Integer> optionIcons) {
        super(context, R.layout.item_resource_selector_option, objects);
        this.optionKeys = objects;
        this.optionIcons = optionIcons;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * The key must exist in optionIcons. get returns an Integer that is unboxed to int, so a
     * missing key throws a NullPointerException.
     */
    public final void bindHolder(ViewHolder holder, String key) {
        holder.icon.setImageResource(optionIcons.get(key));
        holder.label.setText(key);
    }

    @Override
    public @NonNull
    View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflating with a null parent means layout params declared on the item layout's root
            // are not applied.
            convertView = inflater.inflate(R.layout.item_resource_selector_option, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.label = (TextView) convertView.findViewById(R.id.tv_option);
            convertView.setTag(holder);
        } else {
            // A recycled view always carries a holder, because the only views handed back are ones
            // this method created and tagged.
            holder = (ViewHolder) convertView.getTag();
        }
        String item = getItem(position);
        this.bindHolder(holder, item);
        return convertView;
    }
}
