/*
 * Adapts a flat list of chapter items for a RecyclerView, showing layer-1 items as plain title
 * rows and all other items as checkable rows. Selection state is not kept in the adapter: each
 * bind asks the registered OnItemCheckedChangedListener whether the item is checked, and each tap
 * on a row toggles its checkbox and reports the change back through the same listener. Titles come
 * from the item's resource contents when those are a ResWeb.
 */
package com.elnoren.mobile.downloadspecial;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.downloadspecial.bean.SubjectChapterItem;
import com.elnoren.mobile.resource.ResWeb;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;

public class SelectSubChapterAdapter extends RecyclerView.Adapter {

    public OnItemCheckedChangedListener itemCheckedListener;
    public final LayoutInflater inflater;
    public int selectMode;
    public Activity activity;
    public ArrayList<SubjectChapterItem> items = new ArrayList<>();

    /**
     * Keeps the caller's list reference instead of copying it, replacing the empty list from the
     * field initializer, so later changes to that list show up once the adapter is notified.
     */
    public SelectSubChapterAdapter(Activity activity, ArrayList<SubjectChapterItem> datas) {
        this.selectMode = 0;
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        items = datas;
    }

    @Override
    public int getItemCount() {
        // Reports zero rows for a null list, so RecyclerView never asks the other callbacks, which
        // index items directly, for a position.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        SubjectChapterItem item = items.get(position);
        // Enum ordinals serve as view type ids that onCreateViewHolder compares against; layer 1
        // maps to ITEM_NODE (0) and any other layer, such as 2, maps to ITEM_SUB (1).
        if (item.getLayer() == 1) {
            return ItemType.ITEM_NODE.ordinal();
        }
        return ItemType.ITEM_SUB.ordinal();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SubjectChapterItem subjectChapterItem = items.get(position);
        if (holder instanceof ChapterNodeHolder) {
            bindNodeHolder((ChapterNodeHolder) holder, subjectChapterItem);
        } else if (holder instanceof ChapterHolder) {
            bindChapterHolder((ChapterHolder) holder, subjectChapterItem);
        }
    }

    /**
     * Sets the title only when the contents are a ResWeb; otherwise a recycled holder keeps the
     * title it showed before.
     */
    public final void bindNodeHolder(final ChapterNodeHolder holder, final SubjectChapterItem item) {
        Object object = item.getResource().getContents();
        if (object instanceof ResWeb) {
            ResWeb res = (ResWeb) object;
            holder.titleView.setText(res.getResTitle());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ItemType.ITEM_NODE.ordinal()) {
            View view = inflater.inflate(R.layout.item_select_subchapter_node, parent, false);
            return new ChapterNodeHolder(view);
        }
        //子章节
        View view = inflater.inflate(R.layout.item_select_subchapter, parent, false);
        return new ChapterHolder(view);
    }

    public final void bindChapterHolder(final ChapterHolder holder, final SubjectChapterItem item) {
        // Cleared first so the setChecked calls below cannot fire a change listener left on a
        // recycled checkbox.
        holder.checkBox.setOnCheckedChangeListener(null);
        Object object = item.getResource().getContents();
        if (object instanceof ResWeb) {
            ResWeb res = (ResWeb) object;
            holder.titleView.setText(res.getResTitle());
        }
        holder.checkBox.setVisibility(View.VISIBLE);
        holder.checkBox.setEnabled(true);
        // With no listener registered, the checkbox keeps whatever state the recycled view had.
        if (itemCheckedListener != null) {
            boolean isChecked = itemCheckedListener.isItemChecked(item);
            if (isChecked) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
        }
        holder.checkBox.setButtonDrawable(com.gartetor.R.drawable.checkbox_group_member);

        // Toggles the checkbox by hand and reports based on its state before the toggle: checked
        // becomes deselected, unchecked becomes selected. The listener is called without a null
        // check, so one must be registered before rows can be tapped.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                final boolean isChecked = holder.checkBox.isChecked();
                holder.checkBox.setChecked(!isChecked);
                if (isChecked) {
                    itemCheckedListener.onItemDeselected(item);
                } else {
                    itemCheckedListener.onItemSelected(item);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

    }

    public enum ItemType {
        ITEM_NODE,
        ITEM_SUB
    }

    public void setItemCheckedListener(OnItemCheckedChangedListener itemCheckedListener) {
        this.itemCheckedListener = itemCheckedListener;
    }

    /**
     * The implementer owns the selection, and isItemChecked must agree with the selected and
     * deselected calls or rows show stale ticks after rebinding.
     */
    public interface OnItemCheckedChangedListener {

        void onItemSelected(SubjectChapterItem item);

        void onItemDeselected(SubjectChapterItem item);

        boolean isItemChecked(SubjectChapterItem item);
    }

    public class ChapterNodeHolder extends RecyclerView.ViewHolder {

        public TextView titleView;

        public ChapterNodeHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tvTitle);
        }
    }

    public class ChapterHolder extends RecyclerView.ViewHolder {

        public CheckBox checkBox;
        public TextView titleView;
        public View container;

        public ChapterHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.llContainer);
            titleView = itemView.findViewById(R.id.tvTitle);
            checkBox = itemView.findViewById(R.id.cb_checked);
        }
    }

    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
    }
}
