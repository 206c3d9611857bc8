/*
 * Feeds a ListView with filter options: setItems copies every option or, when folded, only the
 * first three into the adapter's own list and refreshes, and getView draws each option's name in a
 * recycled row styled by its type and checked flag.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.FilterItemBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 筛选条件弹框列表适配器
 */
public class FilterAdapter extends BaseAdapter {
    public Context context;
    /**
     * A separate list from the caller's, so later changes to the caller's list show only after
     * setItems runs again.
     */
    public List<FilterItemBean> items = new ArrayList<>();

    public FilterAdapter(Context context) {
        this.context = context;
    }

    /**
     * 设置适配器内容项
     * @param isFoldItem 筛选列表是否折叠
     */
    public void setItems(boolean isFoldItem, final List<FilterItemBean> tempData) {
        // Null or empty input returns before clear, so the options already shown stay in place.
        if (tempData == null || tempData.size() == 0) {
            return;
        }
        items.clear();
        if (!isFoldItem) {//展开
            items.addAll(tempData);
        } else {//收起
            // Folded mode reads indices 0 to 2 directly, so it needs at least three options; with
            // ten options only the first three remain.
            items.add(tempData.get(0));
            items.add(tempData.get(1));
            items.add(tempData.get(2));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        FilterViewHolder holder;
        // A row is inflated only when none is recycled; the holder kept in its tag spares the view
        // lookup on reuse.
        if (convertView == null) {
            holder = new FilterViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.filter_item, null);
            holder.nameView = convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (FilterViewHolder) convertView.getTag();
        }
        FilterItemBean item = items.get(position);
        holder.nameView.setText(item.getName());
        //类型4为“更多”项
        if (item.getFilterType() == 4) {
            // The more item keeps its blue border and text whatever its checked flag; other
            // options switch between the checked and normal looks, so a recycled row never keeps
            // the previous option's style.
            holder.nameView.setBackgroundResource(com.gartetor.R.drawable.blue_border_corner_0099ff_circle_4);
            holder.nameView.setTextColor(context.getResources().getColor(R.color.blue_0099ff));
        } else {
            if (item.isChecked()) {
                holder.nameView.setBackgroundResource(com.gartetor.R.drawable.filter_item_checked);
                holder.nameView.setTextColor(context.getResources().getColor(R.color.blue_0099ff));
            } else {
                holder.nameView.setBackgroundResource(com.gartetor.R.drawable.filter_item_normal);
                holder.nameView.setTextColor(context.getResources().getColor(R.color.color_333333));
            }
        }
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public static class FilterViewHolder {
        public TextView nameView;

        public FilterViewHolder() {
        }

    }
}
