/*
 * Binds a list of ClassPPT entries to a RecyclerView in two row shapes: entries of type 4 or 7
 * become folder rows, and every other type becomes a file row. getItemViewType picks one of four
 * view types from the entry type and its topsign flag. onCreateViewHolder maps those to
 * FolderHolder or PptHolder, and onBindViewHolder dispatches on the holder class. When selectMode
 * is on, file rows also show a checkbox that reads and reports selection through the owner's
 * ItemOperationCallbacks; folder rows never show one.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.ClassPPT;
import com.gartetor.util.StringUtils3;
import com.makeramen.roundedimageview.RoundedImageView;

import app.util4.CommonUtils2;
import app.util4.ImageLoader2;

import java.util.List;

public class ClassPPTAdapter extends RecyclerView.Adapter {

    /**
     * getItemViewType returns these ordinals and onCreateViewHolder compares against the same
     * ordinals, so the two stay consistent whatever order the constants are in.
     */
    public enum ItemType {
        ITEM_TYPE_FOLDER, ITEM_TYPE_PPT, ITEM_TYPE_FOLDER_UN_TOP, ITEM_TYPE_PPT_UN_TOP
    }

    public Context context;
    public List<ClassPPT> tasks;
    public boolean selectMode = false;
    public ItemOperationCallbacks callbacks;

    public ClassPPTAdapter(Context context, List<ClassPPT> classPPTs) {
        this.context = context;
        this.tasks = classPPTs;
    }

    @Override
    public int getItemCount() {
        return tasks.size();
    }

    @Override
    public int getItemViewType(int position) {
        ClassPPT data = getItem(position);
        // Example: type 8 with topsign 1 gives ITEM_TYPE_PPT_UN_TOP (ordinal 3), a file row; type
        // 7 with topsign 0 gives ITEM_TYPE_FOLDER (ordinal 0), a folder row.
        if (data.getType() == 4 || data.getType() == 7) {
            if (data.getTopsign() == 1) {
                return ItemType.ITEM_TYPE_FOLDER_UN_TOP.ordinal();
            } else {
                return ItemType.ITEM_TYPE_FOLDER.ordinal();
            }
        } else {
            if (data.getTopsign() == 1) {
                return ItemType.ITEM_TYPE_PPT_UN_TOP.ordinal();
            } else {
                return ItemType.ITEM_TYPE_PPT.ordinal();
            }
        }
    }

    public ClassPPT getItem(int position) {
        // Yields null when the adapter was built without a list.
        return tasks == null ? null : tasks.get(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ClassPPT task = tasks.get(position);
        // The binder is chosen by holder class, not view type, so the top and non-top variants of
        // each shape share one binder.
        if (holder instanceof PptHolder) {
            bindPpt((PptHolder) holder, task);
        } else if (holder instanceof FolderHolder) {
            bindFolder((FolderHolder) holder, task);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == ItemType.ITEM_TYPE_FOLDER.ordinal() || viewType == ItemType.ITEM_TYPE_FOLDER_UN_TOP.ordinal()) { // 文件夹
            View view = LayoutInflater.from(context).inflate(R.layout.class_ppt_folder_item, null);
            holder = new FolderHolder(view);
        } else { // 文件
            View view = LayoutInflater.from(context).inflate(R.layout.class_ppt_item, null);
            holder = new PptHolder(view);
        }
        return holder;
    }

    public ItemOperationCallbacks getCallbacks() {
        return callbacks;
    }

    public final void bindPpt(PptHolder viewHolder, ClassPPT task) {
        String title = task.getTitle();
        // An empty title is replaced by the type title in square brackets.
        if (StringUtils3.isEmpty(title)) {
            title = "[" + task.getTypeTitle() + "]";
        }
        viewHolder.titleView.setText(title);
        // A blank subtitle hides the line entirely instead of leaving an empty text view.
        if (StringUtils3.isBlank(task.getSubtitle())) {
            viewHolder.contentView.setVisibility(View.GONE);
        } else {
            viewHolder.contentView.setVisibility(View.VISIBLE);
            viewHolder.contentView.setText(task.getSubtitle());
        }
        // Both branches are needed because holders are recycled and could still show the previous
        // entry's tag.
        if (task.getTopsign() == 1) {
            viewHolder.topTag.setVisibility(View.VISIBLE);
        } else {
            viewHolder.topTag.setVisibility(View.GONE);
        }
        bindLogo(viewHolder, task);
        bindSelection(viewHolder, task);
    }

    public final void bindLogo(PptHolder viewHolder, ClassPPT task) {
        // Starting value; case 1 leaves it unchanged, so type 1 keeps this icon.
        int imgResId = R.drawable.course_task_pptactive_normal;
        switch (task.getType()) {
            case 1:
                break;
            case 5:
                imgResId = R.drawable.course_task_teach_plan_normal;
                break;
            case 8:
                imgResId = R.drawable.ic_pdf_file;
                break;
            case 9:
                imgResId = R.drawable.ic_word_file;
                break;
            default:
                imgResId = R.drawable.course_task_default_normal;
                break;
        }
        // With a non-blank logo URL the image is loaded through ImageLoader2, with imgResId passed
        // for both resource arguments; otherwise the type icon is set directly.
        if (CommonUtils2.isNotBlank(task.getLogo())) {
            ImageLoader2.loadError(context, task.getLogo(), viewHolder.logoView, imgResId, imgResId);
        } else {
            viewHolder.logoView.setImageResource(imgResId);
        }
    }

    public final void bindFolder(FolderHolder viewHolder, ClassPPT task) {
        // shareType 2 selects the private folder icon and label; every other value gets the
        // shared-folder icon and label.
        if (task.getShareType() == 2) {
            viewHolder.logoView.setImageResource(com.gartetor.R.drawable.ic_folder_private);
            viewHolder.subtitleView.setText(context.getResources().getString(R.string.cloud_private));
        } else {
            viewHolder.logoView.setImageResource(com.gartetor.R.drawable.ic_cloud_share_folder);
            viewHolder.subtitleView.setText(context.getResources().getString(R.string.share_to_teacher));
        }
        viewHolder.subtitleView.setVisibility(View.VISIBLE);
        // Folder rows take no part in selection, so the checkbox is hidden whatever selectMode is.
        viewHolder.checkBox.setVisibility(View.GONE);

        viewHolder.titleView.setText(task.getTitle());
        // Cleared on every bind so a recycled view does not keep text from another row.
        viewHolder.countView.setText("");
        if (task.getTopsign() == 1) {
            viewHolder.topTag.setVisibility(View.VISIBLE);
        } else {
            viewHolder.topTag.setVisibility(View.GONE);
        }
    }

    public final void bindSelection(PptHolder viewHolder, ClassPPT task) {
        // Dropping the old listener first stops setChecked below from reporting a change for the
        // task this recycled holder was bound to before.
        viewHolder.checkBox.setOnCheckedChangeListener(null);
        if (selectMode) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);

            // Without callbacks the checkbox is shown, but its checked state and listener are left
            // unset.
            if (callbacks != null) {
                boolean hasSelected = callbacks.isSelected(task);
                viewHolder.checkBox.setEnabled(true);
                viewHolder.checkBox.setChecked(hasSelected);
                viewHolder.checkBox.setButtonDrawable(com.gartetor.R.drawable.checkbox_group_member);

                viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Reports the task captured at this bind; the listener is replaced on
                        // every rebind, so a recycled row never reports an older task.
                        callbacks.onSelectionChanged(isChecked, task);
                    }
                });
            }
        } else {
            viewHolder.checkBox.setVisibility(View.GONE);
        }
    }

    public void setCallbacks(ItemOperationCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Only stores the flag. Rows already on screen change only when rebound, so the owner has to
     * refresh the adapter afterwards.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public static class PptHolder extends RecyclerView.ViewHolder {
        public CheckBox checkBox;
        public RoundedImageView logoView;
        public TextView titleView;
        public TextView contentView;
        public TextView topTag;

        public PptHolder(View itemView) {
            super(itemView);
            logoView = itemView.findViewById(R.id.iv_task);
            titleView = itemView.findViewById(R.id.tv_task_title);
            contentView = itemView.findViewById(R.id.tv_task_content);
            topTag = itemView.findViewById(R.id.tv_top_tag);
            checkBox = itemView.findViewById(R.id.cb_selector);
        }
    }

    public class FolderHolder extends RecyclerView.ViewHolder {
        public CheckBox checkBox;
        public ImageView logoView;
        public TextView topTag;
        public TextView titleView;
        public TextView subtitleView;
        public TextView countView;

        public FolderHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.cb_selector);
            logoView = itemView.findViewById(R.id.iv_logo);
            topTag = itemView.findViewById(R.id.tv_top_tag);
            titleView = itemView.findViewById(R.id.tv_title);
            subtitleView = itemView.findViewById(R.id.tv_subtitle);
            countView = itemView.findViewById(R.id.tv_count);
        }
    }

    /**
     * Implemented by the owner, which holds the actual selection; the adapter stores none itself.
     */
    public interface ItemOperationCallbacks {
        void onSelectionChanged(boolean selected, ClassPPT task);

        boolean isSelected(ClassPPT task);
    }
}
