/*
 * Feeds a list of camera filter choices, one row per filter. Each position shows a name and an
 * icon taken from two parallel static arrays, in a portrait or landscape item layout chosen at
 * construction. The selected position is drawn in bold. setSelectedPosition does not call
 * notifyDataSetChanged, so rows show the new bold item only when the list is refreshed.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;

public class LiveFilterAdapter extends BaseAdapter {
    /**
     * Index-aligned with filterIcons: name i goes with icon i. getCount uses this array's length,
     * so both arrays need the same 14 entries in the same order.
     */
    public static final String[] filterNames = {"原图", "小清新", "靓丽", "甜美", "怀旧", "蓝调", "老照片",
            "樱花", "樱花(补光)", "红润(补光)", "阳光(补光)", "红润", "阳光", "自然"};

    public static final int[] filterIcons = {
            R.drawable.live_se_orig, R.drawable.live_se_freshy, R.drawable.live_se_beauty,
            R.drawable.live_se_sweety, R.drawable.live_se_sepia, R.drawable.live_se_blue, R.drawable.live_se_nostalgia,
            R.drawable.live_se_sakura, R.drawable.live_se_sakura_night, R.drawable.live_se_ruddy_night,
            R.drawable.live_se_sunshine_night, R.drawable.live_se_ruddy,
            R.drawable.live_se_sunshine, R.drawable.live_se_nature
    };

    public Context context;
    public boolean landscape;
    /**
     * Defaults to 1, the second filter, rather than the first.
     */
    public int selectedPosition = 1;

    public LiveFilterAdapter(Context context, boolean isLandScape) {
        this.context = context;
        this.landscape = isLandScape;
    }

    public void setSelectedPosition(int selPosition) {
        this.selectedPosition = selPosition;
    }

    @Override
    public int getCount() {
        return filterNames.length;
    }

    @Override
    public Object getItem(int position) {
        // No item object is exposed; row content comes only from the static arrays, by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled through the ViewHolder tag; orientation is fixed per adapter, so a
        // recycled view always has the layout this adapter inflates.
        if (convertView == null) {
            if (!landscape) {
                // Inflating with a null parent means the layout params declared on the item root
                // in XML are not applied.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_view_filter_portrait, null);
                holder = new ViewHolder();
                holder.title = convertView.findViewById(R.id.filter_title);
                holder.image = convertView.findViewById(R.id.filter_image);
                convertView.setTag(holder);
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_view_filter_landscape, null);
                holder = new ViewHolder();
                holder.title = convertView.findViewById(R.id.filter_title);
                holder.image = convertView.findViewById(R.id.filter_image);
                convertView.setTag(holder);
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title.setText(filterNames[position]);
        holder.image.setBackgroundResource(filterIcons[position]);

        // Text colour and weight are reset on every bind, including recycled rows, so a row that
        // was selected earlier goes back to normal.
        if (landscape) {
            holder.title.setTextColor(context.getResources().getColor(R.color.white));

            if (position == selectedPosition) {
                holder.title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else {
                holder.title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
        } else {
            holder.title.setTextColor(context.getResources().getColor(R.color.color_333333));

            if (position == selectedPosition) {
                holder.title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else {
                holder.title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
        }

        return convertView;
    }

    public class ViewHolder {
        public TextView title;
        public ImageView image;
    }
}
