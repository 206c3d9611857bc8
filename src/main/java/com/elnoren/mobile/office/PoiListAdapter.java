/*
 * Backs a list view of nearby points of interest, showing a name and address per row and a check
 * icon beside the one selected item. Callers set the selection through setSelectedItem, and
 * getView reads it on every bind, but nothing here notifies observers, so the caller must refresh
 * the list itself. Row views are reused through a ViewHolder stored in each view's tag.
 */
package com.elnoren.mobile.office;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.elnoren.mobile.R;
import com.elnoren.mobile.util.CollectionUtils;

import java.util.List;

public class PoiListAdapter extends BaseAdapter {
    public final List<PoiInfo> poiList;
    /**
     * Compared by reference in getView, so only the same PoiInfo object from poiList gets the
     * check mark, not an equal copy.
     */
    public PoiInfo selectedItem;

    public PoiListAdapter(List<PoiInfo> poiInfos) {
        this.poiList = poiInfos;
    }

    public PoiInfo getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(PoiInfo selItem) {
        this.selectedItem = selItem;
    }

    @Override
    public int getCount() {
        // A null list is reported as zero rows, so getView is never asked for a position in that
        // case.
        return poiList == null ? 0 : poiList.size();
    }

    @Override
    public Object getItem(int position) {
        return poiList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Inflated without a parent, so the root layout parameters from the row layout are not
            // applied by the list.
            convertView = inflater.inflate(R.layout.item_near_location_view, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (!CollectionUtils.isEmpty(poiList)) {
            PoiInfo poiInfo = poiList.get(position);
            // The first row is treated as the current position: its name is inserted into the
            // location_current_position format string, while every later row shows the bare name.
            if (position == 0) {
                ViewHolder.getNameTv(viewHolder).setText(
                        String.format(ViewHolder.getItemView(viewHolder).getContext().getResources().getString(R.string.location_current_position),
                                poiInfo.name));
            } else {
                ViewHolder.getNameTv(viewHolder).setText(poiInfo.name);
            }
            ViewHolder.getAddressTv(viewHolder).setText(poiInfo.address);

            if (poiInfo == selectedItem) {
                ViewHolder.getSelectedIcon(viewHolder).setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the icon's space, so the row layout does not
                // shift when the selection moves.
                ViewHolder.getSelectedIcon(viewHolder).setVisibility(View.INVISIBLE);
            }
        }

        return convertView;
    }

    /**
     * Caches the three row views found once at inflation, so rebinding a reused row skips repeated
     * findViewById calls. The static getters just return its fields.
     */
    public static class ViewHolder {
        public final TextView nameTv;
        public final TextView addressTv;
        public final ImageView selectedIcon;
        public final View itemView;

        public ViewHolder(View itemView) {
            this.nameTv = itemView.findViewById(R.id.tvName);
            this.addressTv = itemView.findViewById(R.id.tvAddress);
            this.selectedIcon = itemView.findViewById(R.id.ivSelected);
            this.itemView = itemView;
        }

        public static View getItemView(ViewHolder viewHolder) {
            return viewHolder.itemView;
        }

        public static TextView getNameTv(ViewHolder viewHolder) {
            return viewHolder.nameTv;
        }

        public static TextView getAddressTv(ViewHolder viewHolder) {
            return viewHolder.addressTv;
        }

        public static ImageView getSelectedIcon(ViewHolder viewHolder) {
            return viewHolder.selectedIcon;
        }
    }
}
