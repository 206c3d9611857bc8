/*
 * Shows a list of map points of interest, each row with a name and an address. The row whose item
 * is the one stored through setSelectedItem gets a check mark. Rows are recycled through a
 * ViewHolder kept on the view tag. The mark only moves when rows are bound again after the
 * selection changes.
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

import java.util.List;

public class PoiListAdapter extends BaseAdapter {

    public List<PoiInfo> items;
    public PoiInfo selectedItem;

    public PoiListAdapter(List<PoiInfo> items) {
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
        // A null list counts as empty, so the list asks for no rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_map_adress, null);
            ViewHolder holder = new ViewHolder(view);
            view.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) view.getTag();
        PoiInfo item = items.get(position);
        holder.tvName.setText(item.name);
        holder.tvAddress.setText(item.address);
        // Selection is by reference: only the same PoiInfo instance gets the mark. INVISIBLE is
        // used rather than GONE, so the hidden mark still keeps its space in the row.
        if (item==selectedItem){
            holder.ivSelected.setVisibility(View.VISIBLE);
        }else {
            holder.ivSelected.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    public class ViewHolder {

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
