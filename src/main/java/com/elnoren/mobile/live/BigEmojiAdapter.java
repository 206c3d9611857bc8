/*
 * Feeds the big-emoji items to an AdapterView, one row per BigEmojiItem, showing each item's
 * drawable as the background of the row's image view. The list is kept as passed in, not copied,
 * so the count and the items follow any change the caller makes to it.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.live.BigEmojis.BigEmojiItem;

import java.util.List;

class BigEmojiAdapter extends BaseAdapter {
    Context context;
    List<BigEmojiItem> items;

    public BigEmojiAdapter(Context context, List<BigEmojiItem> datas) {
        this.context = context;
        items = datas;
    }

    @Override
    public BigEmojiItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * The position is used as the id, so an item's id changes whenever items before it are added
     * or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are inflated once and then reused; the ViewHolder stored in the tag saves the image
        // view lookup, and only the background resource is set again for each position.
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.row_elnoren_big_emoji, null);
            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.iv_expression);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BigEmojiItem item = getItem(position);
        holder.imageView.setBackgroundResource(item.getResId());
        return convertView;
    }

    static class ViewHolder {
        ImageView imageView;
    }
}
