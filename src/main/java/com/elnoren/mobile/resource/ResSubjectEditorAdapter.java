/*
 * Binds a list of Resource items to rows of one layout and shapes each row by a show mode stored
 * as an int: the ordinal of NORMAL, EDIT or MOVE. Each bind first resets every optional view. It
 * then parses the resource's contents with ResourceClassBridge and fills the row as a folder
 * (FolderInfo) or an app (AppInfo). The owner supplies three callbacks: ItemSelectionListener
 * drives the checkbox and the folder title colors, ItemDragListener starts drags, and
 * SubFolderListener decides which folders are hidden or can be entered in MOVE mode. Binding reads
 * the mode and listeners directly, so they must be set before rows bind.
 */
package com.elnoren.mobile.resource;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

import app.util4.ImageUrlUtils;

public class ResSubjectEditorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    public LayoutInflater inflater;
    public List<Resource> resources;
    public ItemSelectionListener selectionListener;
    public ItemDragListener itemOperationListener;
    public SubFolderListener subFolderListener;

    public static final int VIEW_TYPE_NORMAL = 0;
    public static final int VIEW_TYPE_EDIT = 1;
    /**
     * Holds a ShowMode ordinal: 0 for NORMAL, 1 for EDIT, 2 for MOVE. It starts at 0, so an
     * adapter whose mode is never set binds as NORMAL.
     */
    public int showMode;
    /**
     * Holds the title colors captured from the first inflated row. These are used to undo the
     * fixed colors that MOVE mode applies to folder titles.
     */
    private ColorStateList defaultTitleColors;

    public ResSubjectEditorAdapter(Context context, List<Resource> resources) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.resources = resources;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, giving 0 rows.
        return resources == null ? 0 : resources.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ResViewHolder viewHolder = (ResViewHolder) holder;
        final Resource resource = resources.get(position);
        // Every optional view is hidden and the icon shown before binding, because a recycled
        // holder still carries the visibility from its previous row. For example, a row whose last
        // resource had getTopsign() of 1 would otherwise keep its tag.
        viewHolder.title.setVisibility(View.GONE);
        viewHolder.content.setVisibility(View.GONE);
        viewHolder.tag.setVisibility(View.GONE);
        viewHolder.folderEnter.setVisibility(View.GONE);
        viewHolder.sortIcon.setVisibility(View.GONE);
        viewHolder.icon.setVisibility(View.VISIBLE);
        // Restores the layout's original title color. Without this, a fixed color set by
        // bindFolder in MOVE mode would stay on a recycled holder that is later bound to an app.
        if (defaultTitleColors != null) {
            viewHolder.title.setTextColor(defaultTitleColors);
        }

        // Contents that are neither a FolderInfo nor an AppInfo get only the checkbox and the
        // reset state, so no title, author or tag is shown.
        Object contents = ResourceClassBridge.parseContentByCataid(resource);
        bindCheckBox(viewHolder, resource);

        if (contents instanceof FolderInfo) {
            FolderInfo folderInfo = (FolderInfo) contents;
            bindFolder(viewHolder, resource, folderInfo);
        } else if (contents instanceof AppInfo) {
            AppInfo app = (AppInfo) contents;
            bindApp(viewHolder, resource, app);
        }

        // The listeners are set only in EDIT mode, and in other modes the ones set by an earlier
        // bind are cleared.
        if (showMode == ShowMode.EDIT.ordinal()) {
            // Any touch on the sort handle, not only a press, starts a drag and consumes the event
            // when an ItemDragListener is set. With no listener set, the touch falls through.
            viewHolder.sortIcon.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (itemOperationListener != null) {
                        itemOperationListener.startDrag(viewHolder);
                        return true;
                    }

                    return false;
                }
            });

            // A long press anywhere on the row starts the same drag as the handle and is consumed
            // only when a drag listener exists.
            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    NBSActionInstrumentation.onLongClickEventEnter(v, this);
                    if (itemOperationListener != null) {
                        itemOperationListener.startDrag(viewHolder);
                        NBSActionInstrumentation.onLongClickEventExit();
                        return true;
                    }

                    NBSActionInstrumentation.onLongClickEventExit();
                    return false;
                }
            });
        } else {
            viewHolder.sortIcon.setOnTouchListener(null);
            viewHolder.itemView.setOnLongClickListener(null);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row inflates the same layout, whatever the viewType.
        View itemView = inflater.inflate(R.layout.item_res_edit_suject, parent, false);
        ResViewHolder viewHolder = new ResViewHolder(itemView);
        if (defaultTitleColors == null) {
            defaultTitleColors = viewHolder.title.getTextColors();
        }
        return viewHolder;
    }

    /**
     * In MOVE mode, isSelectable picks the title color and canEnter adds an enter button that
     * calls onEnterFolder. In any other mode, a folder shows the common_stick tag when
     * getTopsign() is 1 and always shows the sort handle. As a result, folders show the handle
     * even in NORMAL mode, while apps show it only in EDIT mode.
     */
    public final void bindFolder(ResViewHolder viewHolder, final Resource resource, FolderInfo folderInfo) {
        viewHolder.icon.setScaleType(ImageView.ScaleType.FIT_XY);
        viewHolder.icon.setImageResource(com.gartetor.R.drawable.ic_folder_private);
        viewHolder.title.setText(folderInfo.getFolderName());
        viewHolder.title.setVisibility(View.VISIBLE);
        if (showMode == ShowMode.MOVE.ordinal()) {
            // The icon is set to visible or gone here only in MOVE mode; other binds keep it
            // visible from the reset in onBindViewHolder.
            if (subFolderListener != null && subFolderListener.isHiddenFolder(folderInfo)) {
                viewHolder.icon.setVisibility(View.GONE);
            } else {
                viewHolder.icon.setVisibility(View.VISIBLE);
            }
            // selectionListener is called without a null check, so it must be set before any row
            // binds in MOVE mode.
            if (selectionListener.isSelectable(resource)) {
                // 可选中的文件夹
                viewHolder.title.setTextColor(0xFF333333);
            } else {
                // 不可选中的文件夹
                viewHolder.title.setTextColor(0xFF999999);
            }

            if (subFolderListener != null && subFolderListener.canEnter(resource)) {
                viewHolder.folderEnter.setText(context.getString(R.string.common_enter));
                viewHolder.folderEnter.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right_arrow, 0);
                // The click listener captures this row's resource, so entering always opens the
                // folder this row was bound to.
                viewHolder.folderEnter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        subFolderListener.onEnterFolder(resource);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                viewHolder.folderEnter.setVisibility(View.VISIBLE);
            }

        } else {
            // Only a topsign of exactly 1 shows the tag. Any other value leaves the tag hidden
            // from the reset.
            if (resource.getTopsign() == 1) {
                viewHolder.tag.setText(R.string.common_stick);
                viewHolder.tag.setVisibility(View.VISIBLE);
            }

            viewHolder.sortIcon.setVisibility(View.VISIBLE);
        }
    }

    public final void bindApp(ResViewHolder viewHolder, Resource resource, AppInfo app) {
        viewHolder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader2.loadImage(context, ImageUrlUtils.squareUrl(app.getLogoUrl(), 120),
                viewHolder.icon, com.gartetor.R.drawable.ic_resource_default);
        viewHolder.title.setText(app.getName());
        viewHolder.title.setVisibility(View.VISIBLE);
        String content = app.getAuthor();
        // An app with no author keeps the content line hidden from the reset in onBindViewHolder
        // and shows only its icon and title.
        if (!StringUtils3.isEmpty(content)) {
            viewHolder.content.setText(content);
            viewHolder.content.setVisibility(View.VISIBLE);
        }

        if (resource.getTopsign() == 1) {
            viewHolder.tag.setText(R.string.common_stick);
            viewHolder.tag.setVisibility(View.VISIBLE);
        }

        if (showMode == ShowMode.EDIT.ordinal()) {
            viewHolder.sortIcon.setVisibility(View.VISIBLE);
        }
    }

    public final void bindCheckBox(ResViewHolder viewHolder, final Resource resource) {
        // In EDIT mode the checkbox is shown and seeded from isSelected, so selectionListener must
        // be set before binding. In every other mode the checkbox is hidden.
        if (showMode == ShowMode.EDIT.ordinal()) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);

            // The old listener is detached before setChecked. setChecked fires the listener even
            // when called from code, and on a recycled holder the old listener would report the
            // change for the previously bound resource.
            viewHolder.checkBox.setOnCheckedChangeListener(null);
            viewHolder.checkBox.setChecked(selectionListener.isSelected(resource));
            viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    selectionListener.onSelectionChanged(isChecked, resource);
                }
            });
        } else {
            viewHolder.checkBox.setVisibility(View.GONE);
        }
    }

    /**
     * Expects a ShowMode ordinal. The adapter does not rebind itself, so rows already on screen
     * change only after the caller notifies the adapter.
     */
    public void setShowMode(int showMode) {
        this.showMode = showMode;
    }

    public void setSelectionListener(ItemSelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setItemOperationListener(ItemDragListener itemOperationListener) {
        this.itemOperationListener = itemOperationListener;
    }

    public void setSubFolderListener(SubFolderListener subFolderListener) {
        this.subFolderListener = subFolderListener;
    }

    public enum ShowMode {
        NORMAL, EDIT, MOVE
    }

    /**
     * Looks up the row's child views once per inflated layout, so binds read the fields instead of
     * searching the view tree again.
     */
    public static class ResViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public View itemContainer;
        public CheckBox checkBox;
        public RoundedImageView icon;
        public TextView title;
        public TextView tag;
        public TextView content;
        public TextView folderEnter;
        public ImageView sortIcon;

        public ResViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.itemContainer = itemView.findViewById(R.id.itemContainer);
            this.checkBox = itemView.findViewById(R.id.cb_selector);
            this.icon = itemView.findViewById(R.id.ga_icon);
            this.title = itemView.findViewById(R.id.tv_title);
            this.tag = itemView.findViewById(R.id.tv_tag);
            this.content = itemView.findViewById(R.id.tv_content);
            this.folderEnter = itemView.findViewById(R.id.tv_folder_enter);
            this.sortIcon = itemView.findViewById(R.id.iv_sort);
        }
    }

    /**
     * isSelected seeds the EDIT checkbox, onSelectionChanged reports each toggle, and isSelectable
     * picks the folder title color in MOVE mode.
     */
    public interface ItemSelectionListener {
        boolean isSelectable(Resource resource);

        boolean isSelected(Resource resource);

        void onSelectionChanged(boolean isChecked, Resource resource);
    }

    public interface ItemDragListener {
        void startDrag(RecyclerView.ViewHolder viewHolder);
    }

    /**
     * Consulted only for folders in MOVE mode. With no SubFolderListener set, every folder icon
     * stays visible and no enter button appears.
     */
    public interface SubFolderListener {
        boolean isHiddenFolder(FolderInfo folderInfo);

        boolean canEnter(Resource resource);

        void onEnterFolder(Resource resource);
    }
}
