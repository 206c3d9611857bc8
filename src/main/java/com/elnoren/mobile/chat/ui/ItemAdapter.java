/*
 * Fills the cells of one tool-grid page from a list of ChatToolbarItem. Each cell is inflated once
 * from item_operation_tool and reused when it is recycled. A null list gives an empty page.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatToolbarItem;

import java.util.List;

/**
 * One page of an editor's or chat's "more" panel: a grid cell per tool, its icon above its name.
 * rows is the number of text lines a name may take.
 */
public class ItemAdapter extends BaseAdapter {

    private final Context context;
    private final int rows;
    private final List<ChatToolbarItem> items;

    public ItemAdapter(Context context, int rows, List<ChatToolbarItem> items) {
        this.context = context;
        this.rows = rows;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public ChatToolbarItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_operation_tool, parent, false);
        }
        ChatToolbarItem item = getItem(position);
        ImageView icon = convertView.findViewById(R.id.iv_tool_icon);
        TextView name = convertView.findViewById(R.id.tv_tool_name);
        // A resource id of 0 means none. The icon and name are cleared in that case so a recycled
        // cell does not keep the previous tool's picture or label.
        if (item.getImageRes() != 0) {
            icon.setImageResource(item.getImageRes());
        } else {
            icon.setImageDrawable(null);
        }
        if (item.getTextRes() != 0) {
            name.setText(item.getTextRes());
        } else {
            name.setText(null);
        }
        // Allows at least one line, so a rows value of 0 or below still shows the name.
        name.setMaxLines(Math.max(1, rows));
        return convertView;
    }
}
