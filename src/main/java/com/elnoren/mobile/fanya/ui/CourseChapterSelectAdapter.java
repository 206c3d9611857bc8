/*
 * Lists course chapters as rows with a check box, while the checked state itself lives outside the
 * adapter in an OnItemSelectedListener. replaceItems copies a new list in and redraws. Each bind
 * asks the listener whether its item is checked and reports every user change back to it, so the
 * listener must be set before the first bind. Layer-1 items get a heading style, and all other
 * layers get a smaller title, a fixed color and a visible divider.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.mobile.R;

import java.util.ArrayList;
import java.util.List;

public class CourseChapterSelectAdapter extends RecyclerView.Adapter {

    public LayoutInflater inflater;
    public Context context;
    /**
     * This list belongs to the adapter and is filled only by replaceItems, which copies the
     * caller's items into it instead of keeping the caller's list.
     */
    public ArrayList<Knowledge> items = new ArrayList<>();
    public OnItemSelectedListener listener;

    public CourseChapterSelectAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Returns Object, so callers must cast; onBindViewHolder casts the result to Knowledge.
     */
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void replaceItems(List<Knowledge> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final Knowledge knowledge = (Knowledge) getItem(position);
        bindItem((ChapterViewHolder) holder, knowledge);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with a null parent means the layout root's own layout parameters are not
        // applied to the row.
        View convertView = inflater.inflate(R.layout.course_chapter_item, null);
        return new ChapterViewHolder(convertView);
    }

    public final void bindItem(ChapterViewHolder holder, final Knowledge knowledge) {
        // A recycled holder still carries the previous item's listener. Clearing it first stops
        // the setChecked call below from reporting the new item's state against that old item.
        holder.checkBox.setOnCheckedChangeListener(null);
        // Layer 1 shows no divider and a 17sp title in normal_title_color. Any other layer shows
        // the divider and a 16sp title, with a fixed parsed color on both texts.
        if (knowledge.layer == 1) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.GONE);
            // The checked state is read from the listener on every bind, so the row follows the
            // outside selection and not any state the view kept.
            boolean checked = listener.isItemChecked(knowledge);
            holder.checkBox.setChecked(checked);
            holder.checkBox.setButtonDrawable(com.gartetor.R.drawable.checkbox_group_member);
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    listener.onItemChecked(isChecked, knowledge);
                }
            });

            holder.indexView.setText(knowledge.label);
            holder.indexView.setTextColor(context.getResources().getColor(R.color.normal_title_color));

            holder.titleView.setText(knowledge.name);
            holder.titleView.setTextSize(17);
            holder.titleView.setTextColor(context.getResources().getColor(R.color.normal_title_color));
        } else {
            holder.divider.setVisibility(View.VISIBLE);
            holder.checkBox.setVisibility(View.VISIBLE);
            boolean checked = listener.isItemChecked(knowledge);
            holder.checkBox.setChecked(checked);
            holder.checkBox.setButtonDrawable(com.gartetor.R.drawable.checkbox_group_member);
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    listener.onItemChecked(isChecked, knowledge);
                }
            });

            holder.indexView.setText(knowledge.label);
            holder.indexView.setTextColor(Color.parseColor("#808080"));

            holder.titleView.setText(knowledge.name);
            holder.titleView.setTextSize(16);
            holder.titleView.setTextColor(Color.parseColor("#808080"));
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Implemented by the screen that owns the selection: onItemChecked receives user toggles, and
     * isItemChecked answers during binding.
     */
    public interface OnItemSelectedListener {

        void onItemChecked(boolean isChecked, Knowledge knowledge);

        boolean isItemChecked(Knowledge knowledge);

    }

    /**
     * Looks up the row's four views once when the row is inflated, so binding only sets values on
     * them.
     */
    public static class ChapterViewHolder extends RecyclerView.ViewHolder {

        public CheckBox checkBox;
        public TextView indexView;
        public TextView titleView;
        public View divider;

        public ChapterViewHolder(View convertView) {
            super(convertView);
            checkBox = convertView.findViewById(R.id.cbSelector);
            indexView = convertView.findViewById(R.id.tv_part_index);
            titleView = convertView.findViewById(R.id.tv_part_title);
            divider = convertView.findViewById(R.id.item_divider);
        }
    }
}
