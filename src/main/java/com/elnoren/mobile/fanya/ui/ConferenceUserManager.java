/*
 * Renders a list of filter labels, each as a title over a grid of selectable filter items, and
 * applies selection rules when an item is tapped. getView binds a FilterLabelBean to a recycled
 * row and gives its grid a fresh FilterAdapter. It then installs a click listener that changes the
 * checked flags in the label's own item list and pushes that list back into the adapter. The
 * checked flags therefore live in the FilterLabelBean objects passed to the constructor, so the
 * caller reads selections straight from that list. Items of filter type 4 are not toggled and
 * instead notify the OnMoreClickListener.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.FilterItemBean;
import com.elnoren.mobile.fanya.FilterLabelBean;
import com.torsavel.mobile.component.view.AutoScrollGridView;

import java.util.List;
import java.util.Objects;

/**
 * 筛选标签列表Adapter
 */
public class ConferenceUserManager extends BaseAdapter {

    public Context context;
    public List<FilterLabelBean> filterLabels;
    /**
     * Optional; the click handler checks for null before calling it, so taps on type-4 items do
     * nothing when it is unset.
     */
    public OnMoreClickListener moreClickListener;

    public ConferenceUserManager(Context context, List<FilterLabelBean> filterLabels) {
        this.context = context;
        this.filterLabels = filterLabels;
    }

    public void setMoreClickListener(OnMoreClickListener moreClickListener) {
        this.moreClickListener = moreClickListener;
    }

    @Override
    public int getCount() {
        return filterLabels.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LabelViewHolder holder;
        // A new row is inflated, and its views cached in a LabelViewHolder tag, only when no
        // convertView is given; otherwise the cached holder is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.label_item, null);
            holder = new LabelViewHolder();
            holder.labelName = (TextView) convertView.findViewById(R.id.label_name);
            holder.gridView = (AutoScrollGridView) convertView.findViewById(R.id.grid_view);
            convertView.setTag(holder);
        } else {
            holder = (LabelViewHolder) convertView.getTag();
        }

        FilterLabelBean label = filterLabels.get(position);
        holder.labelName.setText(label.getName());
        // A new FilterAdapter is created on every bind, so a recycled row never keeps the items of
        // the label it held before.
        FilterAdapter filterAdapter = new FilterAdapter(context);
        holder.gridView.setAdapter(filterAdapter);
        filterAdapter.setItems(label.isFold(), label.getFilterList());
        // The listener is replaced on each bind and captures this row's label and adapter; the
        // inner position parameter is the grid cell, not the list row.
        holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (label.getFilterList().get(position).getFilterType() == 4) {
                    if (moreClickListener != null) {
                        moreClickListener.onMoreClick();
                    }
                } else {
                    // The first cell is always set checked rather than toggled, so tapping it
                    // twice leaves it selected, while any other cell flips its flag.
                    if (position == 0) {
                        label.getFilterList().get(position).setChecked(true);
                    } else {
                        label.getFilterList().get(position).setChecked(!label.getFilterList().get(position).isChecked());
                    }

                    // Example for the type-2 label from FilterDataFactory.createDurationLabel:
                    // tapping the third cell checks it, then this loop unchecks the other three,
                    // including the first.
                    if (label.getType() == 2) { // 该标签只允许单选
                        for (int i = 0; i < label.getFilterList().size(); i++) {
                            if (i != position) {
                                label.getFilterList().get(i).setChecked(false);
                            }
                        }
                    } else if (label.getType() == 1) { //该标签是「课程」相关
                        if (position == 0) { //点选「全部」时，若此时是其它也被选中了，则取消其它项
                            for (FilterItemBean tempItem : label.getFilterList()) {
                                if (Objects.equals(tempItem.getCourseId(), "-1")) {
                                    // Items whose course id is "-1" keep their current flag and
                                    // every other item is unchecked, so only the all option stays
                                    // selected after this pass.
                                    tempItem.setChecked(tempItem.isChecked());
                                } else {
                                    tempItem.setChecked(false);
                                }
                            }
                        } else {
                            //点选 非「全部」时，若此时「全部」也被选中了，则取消「全部」
                            if (label.getFilterList().get(0) != null
                                    && Objects.equals(label.getFilterList().get(0).getCourseId(), "-1")) {
                                label.getFilterList().get(0).setChecked(false);
                            }
                        }
                    } else if (label.getType() == 0) { //该标签是「任务类型」相关涉及到「全部」时，若此时是其它也被选中了，则取消其它项
                        if (position == 0) {
                            for (FilterItemBean tempItem : label.getFilterList()) {
                                if (tempItem.getActiveType() == -1) { // activityType == -1表示所有的活动
                                    tempItem.setChecked(tempItem.isChecked());
                                } else {
                                    tempItem.setChecked(false);
                                }
                            }
                        } else {
                            // The first cell is unchecked only when its active type is -1, which
                            // matches the first item built by
                            // FilterDataFactory.createTypeFilterItems.
                            if (label.getFilterList().get(0) != null
                                    && label.getFilterList().get(0).getActiveType() == -1) {
                                label.getFilterList().get(0).setChecked(false);
                            }
                        }

                    }
                    // Re-sends the changed list so the grid redraws; without it the beans change
                    // but the screen does not.
                    filterAdapter.setItems(label.isFold(), label.getFilterList());
                }
            }
        });
        return convertView;
    }

    public static class LabelViewHolder {
        public TextView labelName;
        public AutoScrollGridView gridView;
    }

    public interface OnMoreClickListener {
        void onMoreClick();
    }
}
