/*
 * A RecyclerView adapter that shows a list of TopicTagsInfo folders, each as a TopicFolderListItem
 * row. All rows share one view type. The choiceModel flag decides how a row behaves. In choice
 * mode the checkbox and sort handle show, taps toggle selection through ItemSelectedListener, and
 * long press and sliding are turned off. Otherwise taps, long presses, edit and delete go to
 * FolderOperationListener. Listeners are set after construction and are null-checked when used, so
 * any of them may be absent. Changing the flag only affects rows bound afterwards.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicTagsInfo;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class TopicTagInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * FOLDER has ordinal 0, which is the value onBindViewHolder matches with case 0.
     */
    public enum ViewType {
        FOLDER,
    }

    /**
     * The constructor casts the item root to TopicFolderListItem, so item_sub_topic_tag_folder
     * must have that view as its root or a ClassCastException is thrown.
     */
    public class FolderViewHolder extends RecyclerView.ViewHolder {

        public TopicFolderListItem folderItem;
        public View contentView;
        public ImageView folderIcon;
        public TextView nameView;
        public TextView editView;
        public TextView deleteView;
        public TextView groupCountView;
        public View coverView;
        public CheckBox selectorBox;
        public ImageView sortView;

        public FolderViewHolder(View convertView) {
            super(convertView);
            folderItem = (TopicFolderListItem) convertView;
            contentView = convertView.findViewById(R.id.content_view);
            folderIcon = (ImageView) convertView.findViewById(R.id.iv_folder);
            nameView = (TextView) convertView.findViewById(R.id.tv_name);
            editView = (TextView) convertView.findViewById(R.id.tv_edit);
            deleteView = (TextView) convertView.findViewById(R.id.tv_delete);
            groupCountView = (TextView) convertView.findViewById(R.id.tv_group_count);
            coverView = convertView.findViewById(R.id.view_cover);
            selectorBox = convertView.findViewById(R.id.cb_selector);
            sortView = convertView.findViewById(R.id.iv_sort);
        }
    }

    /**
     * onDrop is called for every touch event on a row's sort handle, with that row's holder.
     */
    public interface ItemDropListener {
        void onDrop(FolderViewHolder fromViewHolder);
    }

    /**
     * The selection state lives with the implementer. The adapter reads it through isItemSelected
     * and reports each toggle through onSelectionChanged.
     */
    public interface ItemSelectedListener {
        boolean isItemSelected(TopicTagsInfo item);

        void onSelectionChanged(boolean selected, TopicTagsInfo item);
    }

    /**
     * 处理文件夹操作
     */
    public interface FolderOperationListener {
        void onFolderLongPressed(TopicFolderListItem itemView, TopicTagsInfo item);

        void onDeleteClicked(TopicFolderListItem itemView, TopicTagsInfo item);

        void onEditClicked(TopicFolderListItem itemView, TopicTagsInfo item);

        void onFolderClicked(TopicTagsInfo folder, View view);

        /**
         * In bindCheckBox a folder that isFolderChecked reports as true is checked without asking
         * isFolderSelected.
         */
        boolean isFolderChecked(TopicTagsInfo folder);

        boolean isFolderSelected(TopicTagsInfo folder);

        void onFolderSelectionChanged(TopicTagsInfo folder, boolean isSelected);
    }

    /**
     * The flag is read on each bind and on each tap. setChoiceModel does not notify the adapter,
     * so visible rows keep their old look until they are rebound.
     */
    public boolean choiceModel = false;

    /**
     * The list is kept by reference. Its size is read on every getItemCount call, so changes show
     * once the adapter is notified.
     */
    public List<TopicTagsInfo> folders;

    public Context context;

    public ItemDropListener dropListener;

    public ItemSelectedListener selectedListener;

    public FolderOperationListener folderListener;

    public TopicTagInfoAdapter(Context context, List<TopicTagsInfo> folders) {
        this.context = context;
        this.folders = folders;

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
    }

    public Object getItem(int position) {
        return folders.get(position);
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so an id follows the slot and not the folder when items
        // move.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return ViewType.FOLDER.ordinal();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder pViewHolder, int position) {
        // getItemViewType always returns 0, so every row is bound as a folder and the default case
        // is never reached.
        switch (getItemViewType(position)) {
            case 0:
                bindFolderView((FolderViewHolder) pViewHolder, (TopicTagsInfo) getItem(position));
                break;
            default:
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching keeps the layout params of the root view in
        // item_sub_topic_tag_folder.
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_sub_topic_tag_folder, parent, false);
        // Every viewType yields a FolderViewHolder, which matches the single FOLDER type.
        return new FolderViewHolder(itemView);
    }

    public final Context getContext() {
        return context;
    }

    public int getViewTypeCount() {
        // Returns 1 while FOLDER is the only constant.
        return ViewType.values().length;
    }

    public boolean isChoiceModeEnabled() {
        return choiceModel;
    }

    public final void bindCheckBox(CheckBox pCheckBox, final Topic group, final TopicTagsInfo folder) {
        // The old listener is removed first, so the setChecked calls below do not fire a listener
        // left over from an earlier bind of the recycled view.
        pCheckBox.setOnCheckedChangeListener(null);
        if (choiceModel) {
            pCheckBox.setVisibility(View.VISIBLE);
        } else {
            pCheckBox.setVisibility(View.GONE);
        }
        // Both flags stay false when the folder or folderListener is null, which leaves the box
        // unchecked. For example, isFolderChecked false and isFolderSelected true gives a checked
        // box.
        boolean isChecked = false;
        boolean isSelected = false;

        if (folder != null && folderListener != null) {
            isChecked = folderListener.isFolderChecked(folder);
        }

        if (isChecked) {
            pCheckBox.setChecked(true);
        } else {
            if (folder != null && folderListener != null) {
                isSelected = folderListener.isFolderSelected(folder);
            }

            pCheckBox.setChecked(isSelected);

        }

        // An enabled box gets the group-member checkbox drawable. A disabled one gets
        // checkbox_unnable.
        if (pCheckBox.isEnabled()) {
            pCheckBox.setButtonDrawable(com.gartetor.R.drawable.checkbox_group_member);
            // 选择框
            pCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                }
            });
        } else {
            pCheckBox.setButtonDrawable(R.drawable.checkbox_unnable);
        }
    }

    public void setChoiceModel(boolean choiceModel) {
        this.choiceModel = choiceModel;
    }

    public final void bindFolderView(final FolderViewHolder holder, final TopicTagsInfo folder) {
        // Null is passed for the group. Running bindCheckBox first lets the choice-mode block
        // below override the checked state.
        bindCheckBox(holder.selectorBox, null, folder);
        if (choiceModel) {
            holder.sortView.setVisibility(View.VISIBLE);
            if (selectedListener != null) {
                // In choice mode the ItemSelectedListener's answer replaces whatever bindCheckBox
                // set.
                holder.selectorBox.setChecked(selectedListener.isItemSelected(folder));
            }
            holder.selectorBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if (selectedListener != null) {
                        // The new state is computed from the listener and not from the box, which
                        // has already toggled itself. If isItemSelected is false, the box is set
                        // checked and onSelectionChanged(true, folder) is reported.
                        boolean selected = selectedListener.isItemSelected(folder);
                        holder.selectorBox.setChecked(!selected);
                        selectedListener.onSelectionChanged(!selected, folder);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else {
            holder.sortView.setVisibility(View.GONE);
        }
        holder.editView.setVisibility(View.GONE);
        holder.deleteView.setVisibility(View.GONE);
        holder.nameView.setText(folder.getName());
        holder.editView.setVisibility(View.VISIBLE);
        holder.deleteView.setVisibility(View.VISIBLE);
        // The long-click listener is set here and cleared below when in choice mode. This order
        // keeps the null from being overwritten.
        holder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                NBSActionInstrumentation.onLongClickEventEnter(v, this);
                if (folderListener != null) {
                    folderListener.onFolderLongPressed(holder.folderItem, folder);
                }
                NBSActionInstrumentation.onLongClickEventExit();
                return true;
            }
        });

        if (choiceModel) {
            holder.contentView.setOnLongClickListener(null);
            // In choice mode the row cannot slide open, and the right arrow next to the group
            // count is removed.
            holder.folderItem.setCanSlide(false);
            holder.groupCountView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            holder.folderItem.setCanSlide(true);
            holder.groupCountView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right_arrow, 0);
        }

        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (folderListener != null) {
                    folderListener.onDeleteClicked(holder.folderItem, folder);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        holder.editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (folderListener != null) {
                    folderListener.onEditClicked(holder.folderItem, folder);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // The holder is stored as the content view's tag, so code that holds only the view can get
        // back to its row.
        holder.contentView.setTag(holder);
        holder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // In choice mode a tap on the row toggles the selection the same way the checkbox
                // does. Otherwise the tap opens the folder through onFolderClicked.
                if (choiceModel) {
                    if (selectedListener != null) {
                        boolean selected = selectedListener.isItemSelected(folder);
                        holder.selectorBox.setChecked(!selected);
                        selectedListener.onSelectionChanged(!selected, folder);
                    }
                } else {
                    if (folderListener != null) {
                        folderListener.onFolderClicked(folder, holder.contentView);
                    }
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        holder.sortView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // onDrop runs on down, move and up alike. Returning false leaves the event to the
                // handle's other handling.
                if (dropListener != null) {
                    dropListener.onDrop(holder);
                }
                return false;
            }
        });
    }


    /**
     * Click handlers read the listener fields when they fire, so a new listener works on rows
     * already bound. Checkbox states read during binding only update on the next bind.
     */
    public void setFolderListener(FolderOperationListener onFolderOperationListener) {
        folderListener = onFolderOperationListener;
    }

    public void setDropListener(ItemDropListener onItemDropListener) {
        this.dropListener = onItemDropListener;
    }

    public void setSelectedListener(ItemSelectedListener onItemSelectedListener) {
        selectedListener = onItemSelectedListener;
    }

}
