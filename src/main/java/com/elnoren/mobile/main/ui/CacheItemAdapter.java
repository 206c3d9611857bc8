/*
 * Shows a list of ClearCacheItem rows, each with a checkbox, a name, a formatted size and a label
 * chosen by item type. The adapter keeps no selection state of its own. getView asks the
 * OnCacheItemListener whether each item is selected, and reports every checkbox change and
 * arrow-row tap back to it, so the listener owns selection. Rows are recycled through a ViewHolder
 * stored as the view tag, so every bind resets what an earlier item may have set. setItemListener
 * has to be called before rows are first bound, because getView reads the listener's selection
 * state with no null check.
 */
package com.elnoren.mobile.main.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elnoren.bookshelf.imports.CoverCopier;
import com.elnoren.mobile.R;
import com.elnoren.mobile.main.Model.ClearCacheItem;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class CacheItemAdapter extends BaseAdapter {

    public LayoutInflater inflater;
    /**
     * Assigned directly, not copied, so getCount and getItem always read the caller's list;
     * changes to it show after notifyDataSetChanged.
     */
    public List<ClearCacheItem> items;
    public Context context;

    public CacheItemAdapter(Context c, List<ClearCacheItem> items) {
        context = c;
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    public OnCacheItemListener itemListener;

    public OnCacheItemListener getItemListener() {
        return itemListener;
    }

    public void setItemListener(OnCacheItemListener itemOperationListener) {
        this.itemListener = itemOperationListener;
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
        // The id is just the position, so ids are not stable when the list changes.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // With a null parent, the row root's layout params from the XML are not resolved
            // against the list.
            convertView = inflater.inflate(R.layout.item_download_cache, null);
            holder = new ViewHolder();
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cbCheck);
            holder.nameView = (TextView) convertView.findViewById(R.id.tvItemName);
            holder.contentView = (TextView) convertView.findViewById(R.id.tvItemContent);
            holder.rightTextView = (TextView) convertView.findViewById(R.id.tvCleanRight);
            holder.tagView = (TextView) convertView.findViewById(R.id.tvTag);
            // Caching the holder in the tag lets recycled rows skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Hidden on every bind because a recycled row may come from a type-40960 row that made the
        // tag visible.
        holder.tagView.setVisibility(View.GONE);

        final ClearCacheItem item = items.get(position);
        holder.nameView.setText(item.getItemName());
        // Concatenating with an empty string makes the argument a String whatever formatSize
        // returns.
        holder.contentView.setText("" + CoverCopier.formatSize(item.getItemSize()));
        // Clears an arrow that a recycled row may still carry from an earlier type-40960 item.
        holder.rightTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0,0,0);
        convertView.setOnClickListener(null);
        // setOnClickListener makes the view clickable even when given null, so clickable has to be
        // turned off after it.
        convertView.setClickable(false);

        // Types other than the four tested set no label text, so the row keeps whatever label its
        // recycled view last showed.
        int itemType = item.getItemType();
        if(itemType == 40960){
            holder.rightTextView.setText("课程");
            holder.rightTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right_arrow,0);
            // Only type 40960 rows get a click listener. A recycled row has its listener cleared
            // above before reuse for another type.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if(itemListener!=null){
                        itemListener.onItemClicked(item);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            holder.tagView.setVisibility(View.VISIBLE);
        }else if(itemType == 40961){
            holder.rightTextView.setText("专题");
        }else if(itemType == 40964){
            holder.rightTextView.setText("章节");
        }else if(itemType == 40962){
            holder.rightTextView.setText("");
        }
        // The old listener is removed before setChecked so that restoring the state does not
        // report a change for this row, or for the item the recycled view last showed.
        holder.checkBox.setOnCheckedChangeListener(null);
        boolean checked = itemListener.isItemSelected(item);
        holder.checkBox.setChecked(checked);
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(itemListener!=null){
                    itemListener.onItemChecked(item,isChecked);
                }
            }
        });
        return convertView;
    }


    /**
     * Holds the row's child views so each bind only sets values and never repeats the lookups.
     */
    public static class ViewHolder {

        public CheckBox checkBox;

        public TextView tagView;

        public TextView nameView;

        public TextView contentView;

        public TextView rightTextView;

    }

    /**
     * isItemSelected is called on every bind. onItemChecked fires on each checkbox change made
     * after the bind, and onItemClicked fires only from type-40960 rows.
     */
    public interface OnCacheItemListener {

        boolean isItemSelected(ClearCacheItem item);

        void onItemChecked(ClearCacheItem item, boolean checked);

        void onItemClicked(ClearCacheItem item);

    }

}
