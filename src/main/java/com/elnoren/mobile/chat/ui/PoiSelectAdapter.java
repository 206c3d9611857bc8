/*
 * Binds points of interest into rows, like a plain address list, but the name goes through
 * TextHighlightUtils.setHighlighted and the address line collapses when it is empty. The row whose
 * item is the same instance as selectedItem shows the selected mark. Rows reuse their views
 * through a static ViewHolder stored on the view tag.
 */
package com.elnoren.mobile.chat.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.elnoren.mobile.R;
import com.elnoren.mobile.util.TextHighlightUtils;
import com.gartetor.util.StringUtils3;

import java.util.List;

public class PoiSelectAdapter extends BaseAdapter {

    public List<PoiInfo> items;
    public PoiInfo selectedItem;

    public PoiSelectAdapter(List<PoiInfo> items) {
        this.items = items;
    }

    public PoiInfo getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(PoiInfo selectedItem) {
        this.selectedItem = selectedItem;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A new row gets a ViewHolder on its tag; a recycled row reuses the one already there.
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_map_adress, null);
            ViewHolder holder = new ViewHolder(view);
            view.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) view.getTag();
        PoiInfo item = items.get(position);
        TextHighlightUtils.setHighlighted(holder.tvName, item.name);
        // An empty address, as judged by StringUtils3.isEmpty, uses GONE so the row drops that
        // line. A non-empty address must set VISIBLE again, because a recycled row may have hidden
        // it.
        if (!StringUtils3.isEmpty(item.address)) {
            holder.tvAddress.setText(item.address);
            holder.tvAddress.setVisibility(View.VISIBLE);
        } else {
            holder.tvAddress.setVisibility(View.GONE);
        }

        // Compared by reference, so a different PoiInfo with the same data stays unmarked.
        if (item == selectedItem) {
            holder.ivSelected.setVisibility(View.VISIBLE);
        } else {
            holder.ivSelected.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    /**
     * Static, so it holds no reference to the adapter.
     */
    public static class ViewHolder {

        public TextView tvName;
        public ImageView ivSelected;
        public TextView tvAddress;

        public ViewHolder(View view) {
            tvName = view.findViewById(R.id.tvName);
            tvAddress = view.findViewById(R.id.tvAddress);
            ivSelected = view.findViewById(R.id.ivSelected);
        }

    }
}
