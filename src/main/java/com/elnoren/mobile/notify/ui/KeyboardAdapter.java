/*
 * Supplies the twelve keys of a numeric keypad grid: digits 1 to 9, then a bottom row of either a
 * decimal point or a blank, 0, and a delete key. getView picks per key which of three subviews is
 * visible: the digit text, a backing group, or the delete icon.
 */
package com.elnoren.mobile.notify.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;

import java.util.ArrayList;
import java.util.List;

public class KeyboardAdapter extends BaseAdapter {

    public List<String> keys;

    /**
     * Defaults to the blank key instead of a decimal point.
     */
    public KeyboardAdapter() {
        this(false);
    }

    /**
     * Builds the keys in grid order: positions 0 to 8 hold 1 to 9, position 9 holds "." when
     * withPoint is true or an empty string when false, position 10 holds 0 and position 11 holds
     * del.
     */
    public KeyboardAdapter(boolean withPoint) {
        keys = new ArrayList<>();
        for (int i = 1; i < 10; i++) {
            keys.add(i + "");
        }
        if (withPoint) {
            keys.add(".");
        } else {
            keys.add("");
        }
        keys.add("0");
        keys.add("del");
    }

    @Override
    public String getItem(int position) {
        return keys.get(position);
    }

    @Override
    public int getCount() {
        return keys.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        KeyHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_keyboard, null);
            holder = new KeyHolder();
            holder.numberView = convertView.findViewById(R.id.tv_num_key);
            holder.blackView = convertView.findViewById(R.id.vg_black);
            holder.deleteView = convertView.findViewById(R.id.iv_delete);
            convertView.setTag(holder);
        } else {
            holder = (KeyHolder) convertView.getTag();
        }
        String number = getItem(position);
        // The blank key shows only the backing group, with no digit text and no icon.
        if ("".equals(number)) {
            holder.numberView.setVisibility(View.GONE);
            holder.blackView.setVisibility(View.VISIBLE);
            holder.deleteView.setVisibility(View.GONE);
        } else if ("del".equals(number)) {
            holder.numberView.setVisibility(View.GONE);
            holder.blackView.setVisibility(View.VISIBLE);
            holder.deleteView.setVisibility(View.VISIBLE);
        } else {
            // Digits and the point show their text and hide the backing group.
            holder.numberView.setVisibility(View.VISIBLE);
            holder.numberView.setText(number);
            holder.blackView.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Not static, so each holder keeps a reference to its enclosing adapter.
     */
    public class KeyHolder {
        public TextView numberView;
        public ViewGroup blackView;
        public ImageView deleteView;

    }

}
