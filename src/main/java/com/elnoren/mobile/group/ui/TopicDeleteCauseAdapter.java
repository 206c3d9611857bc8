/*
 * Binds a list of TopicTagsInfo entries into swipeable rows of a RecyclerView, where each row's
 * root view is a TopicFolderListItem held by FolderViewHolder. Every position maps to the single
 * FOLDER view type, so onBindViewHolder always goes to bindFolder. bindFolder first resets the
 * checkbox through bindCheckBox, then wires the click, long-click, delete and edit handlers. Two
 * optional listeners, which can be set at any time, supply state and receive events:
 * FolderOperationListener answers checked and selected queries and takes folder actions, and
 * ItemSelectListener owns selection while choiceMode is on. choiceMode is read at bind time, so
 * after setChoiceMode the rows show the new mode only once they are bound again.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.library.helper.KeyboardUtils;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicTagsInfo;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class TopicDeleteCauseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public enum ViewType {
        FOLDER
    }

    public Context context;
    /**
     * Kept as the caller's list; getItemCount and getItem read it directly, so edits to it reach
     * the screen only after the adapter is notified.
     */
    public List<TopicTagsInfo> folders;
    public TopicDeleteCauseAdapter.FolderOperationListener folderListener;
    public TopicDeleteCauseAdapter.ItemSelectListener itemSelectListener;
    /**
     * When true, rows show a checkbox, cannot slide, and a tap toggles selection. When false,
     * checkboxes are hidden and a tap goes to onFolderClick.
     */
    public boolean choiceMode = false;

    public TopicDeleteCauseAdapter(Context context, List<TopicTagsInfo> folders) {
        this.context = context;
        this.folders = folders;
        new BitmapFactory.Options().inPreferredConfig =
                Bitmap.Config.RGB_565;
    }

    /**
     * Returns the TopicTagsInfo at position i. An index outside 0..size-1 throws from List.get.
     */
    public Object getItem(int i) {
        return folders.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id names the same folder only while the list order
        // stays unchanged.
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row is a FOLDER row, whatever the position.
        return ViewType.FOLDER.ordinal();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the root's XML layout params are not resolved against
        // the RecyclerView. The layout's root must be a TopicFolderListItem for the cast in
        // FolderViewHolder to succeed.
        View convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_sub_topic_delete_cause, null);
        return new TopicDeleteCauseAdapter.FolderViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = getItem(position);
        int viewType = getItemViewType(position);
        if (viewType == TopicDeleteCauseAdapter.ViewType.FOLDER.ordinal()) {
            bindFolder((TopicDeleteCauseAdapter.FolderViewHolder) holder, (TopicTagsInfo) item);
        }
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    public final Context getContext() {
        return context;
    }

    /**
     * RecyclerView.Adapter never calls this; it returns 1 because the enum has one constant.
     */
    public int getViewTypeCount() {
        return TopicDeleteCauseAdapter.ViewType.values().length;
    }

    public boolean isChoiceMode() {
        return choiceMode;
    }

    public final void bindCheckBox(CheckBox checkBox, Topic topic, TopicTagsInfo folder) {
        // The listener is cleared before the checked state changes, so on a recycled view no
        // handler from an earlier bind fires.
        checkBox.setOnCheckedChangeListener(null);
        if (choiceMode) {
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
        }


        // Selected wins over checked: if isFolderSelected is true, isFolderChecked is never asked.
        // With no listener or a null folder the box ends unchecked.
        boolean selected = (folder != null && folderListener != null) && folderListener.isFolderSelected(folder);
        if (selected) {
            checkBox.setChecked(true);
        } else {
            boolean checked = (folder != null && folderListener != null) && folderListener.isFolderChecked(folder);
            checkBox.setChecked(checked);
        }
        // The enabled state is whatever the view already has; this method only picks the drawable
        // that matches it.
        if (checkBox.isEnabled()) {
            checkBox.setButtonDrawable(com.gartetor.R.drawable.checkbox_group_member);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                }
            });
        } else {
            checkBox.setButtonDrawable(R.drawable.checkbox_unnable);
        }
    }

    public void setChoiceMode(boolean choiceModel) {
        this.choiceMode = choiceModel;
    }

    public final void bindFolder(FolderViewHolder holder, TopicTagsInfo folder) {
        // The topic argument is null here; bindCheckBox never reads it.
        bindCheckBox(holder.checkBox, null, folder);
        if (choiceMode) {
            // In choice mode, ItemSelectListener's answer replaces the state bindCheckBox took
            // from FolderOperationListener.
            if (itemSelectListener != null) {
                holder.checkBox.setChecked(itemSelectListener.isSelected(folder));
            }
            // A tap flips the stored state. For example, if isSelected returns false, the box is
            // checked and onSelectChanged(true, folder) is called. The next tap reads the new
            // state only if the listener has stored it.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if (itemSelectListener != null) {
                        boolean isSelected = itemSelectListener.isSelected(folder);
                        holder.checkBox.setChecked(!isSelected);
                        itemSelectListener.onSelectChanged(!isSelected, folder);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }

        holder.editView.setVisibility(View.GONE);
        holder.deleteView.setVisibility(View.GONE);
        holder.nameView.setText(folder.getName());
        holder.editView.setVisibility(View.GONE);
        // Net result in every mode: edit hidden and delete shown.
        holder.deleteView.setVisibility(View.VISIBLE);
        // Set on every bind and removed just below in choice mode, so a reused holder never keeps
        // the long-click handler of the other mode.
        holder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                NBSActionInstrumentation.onLongClickEventEnter(v, this);
                if (folderListener != null) {
                    folderListener.onFolderLongClick(holder.folderItem, folder);
                }
                NBSActionInstrumentation.onLongClickEventExit();
                return true;
            }
        });
        // Both branches run on every bind because holders are reused across modes. Choice mode
        // locks sliding and drops the arrow; normal mode restores both.
        if (choiceMode) {
            holder.contentView.setOnLongClickListener(null);
            holder.folderItem.setCanSlide(false);
            holder.groupCountView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            holder.folderItem.setCanSlide(true);
            holder.groupCountView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right_arrow, 0);
        }

        // Delete and edit pass the sliding row itself along with the folder, so the listener can
        // act on that row view.
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (folderListener != null) {
                    folderListener.onFolderDelete(holder.folderItem, folder);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        holder.editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (folderListener != null) {
                    folderListener.onFolderEdit(holder.folderItem, folder);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // The holder is stored as the content view's tag, so code that has only the view can get
        // back to the row's holder.
        holder.contentView.setTag(holder);
        holder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // The mode is read when the tap happens, not when the row was bound.
                if (isChoiceMode()) {
                    if (itemSelectListener != null) {
                        boolean isSelected = itemSelectListener.isSelected(folder);
                        holder.checkBox.setChecked(!isSelected);
                        itemSelectListener.onSelectChanged(!isSelected, folder);
                    }
                } else if (folderListener != null) {
                    folderListener.onFolderClick(folder, holder.contentView);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    public void setFolderOperationListener(TopicDeleteCauseAdapter.FolderOperationListener onFolderOperationListener) {
        this.folderListener = onFolderOperationListener;
    }

    public void setItemSelectListener(TopicDeleteCauseAdapter.ItemSelectListener onItemSelectedListener) {
        this.itemSelectListener = onItemSelectedListener;
    }

    /**
     * An inner class, so each holder keeps a reference to its adapter.
     */
    public class FolderViewHolder extends RecyclerView.ViewHolder {
        public TopicFolderListItem folderItem;
        public View contentView;
        public TextView nameView;
        public TextView editView;
        public TextView deleteView;
        public TextView groupCountView;
        public CheckBox checkBox;

        public FolderViewHolder(View convertView) {
            super(convertView);
            // Throws ClassCastException if the inflated root is not a TopicFolderListItem.
            folderItem = (TopicFolderListItem) convertView;
            contentView = convertView.findViewById(R.id.content_view);
            nameView = convertView.findViewById(R.id.tv_name);
            editView = convertView.findViewById(R.id.tv_edit);
            deleteView = convertView.findViewById(R.id.tv_delete);
            groupCountView = convertView.findViewById(R.id.tv_group_count);
            checkBox = convertView.findViewById(R.id.cb_selector);
        }
    }

    /**
     * Callbacks for row actions and for the checkbox state bindCheckBox shows; every call site
     * checks for a null listener first.
     */
    public interface FolderOperationListener {
        boolean isFolderChecked(TopicTagsInfo folder);

        boolean isFolderSelected(TopicTagsInfo folder);

        void onFolderClick(TopicTagsInfo folder, View cardView);

        void onFolderLongClick(TopicFolderListItem sliderView, TopicTagsInfo folder);

        void onFolderDelete(TopicFolderListItem sliderView, TopicTagsInfo folder);

        void onFolderEdit(TopicFolderListItem sliderView, TopicTagsInfo folder);

        void onFolderCheckChanged(TopicTagsInfo folder, boolean isChecked);
    }

    /**
     * Holds the selection while in choice mode; both the checkbox and the row tap read it and then
     * report the flipped value.
     */
    public interface ItemSelectListener {
        void onSelectChanged(boolean isChecked, TopicTagsInfo folder);

        boolean isSelected(TopicTagsInfo folder);
    }

    public void releaseView(final View view){
        KeyboardUtils.hideSoftInput(view);
    }

}
