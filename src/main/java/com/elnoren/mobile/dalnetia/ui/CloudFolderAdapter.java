/*
 * Feeds a RecyclerView with a list of cloud entries, showing each one as a folder row or a file
 * row depending on the entry's isfile flag. getItemViewType picks the type, onCreateViewHolder
 * inflates the matching layout and holder, and onBindViewHolder dispatches on the holder's class
 * to bindFolderHolder or bindFileHolder. Long presses on any row go to the ItemOperationCallbacks.
 * The FolderActionListener decides for each folder whether its name is drawn as selectable and
 * whether an enter button appears, and it receives the tap on that button. Both callbacks are
 * optional and are read when a row is bound or clicked, so they can be set after construction.
 */
package com.elnoren.mobile.dalnetia.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.DalneTiaFileUtils;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;
import com.makeramen.roundedimageview.RoundedImageView;

import app.util4.CommonUtils2;

import java.util.List;
import java.util.Objects;

public class CloudFolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type ids returned by getItemViewType and tested in onCreateViewHolder; any value other
     * than TYPE_FOLDER gets a file holder.
     */
    public static final int TYPE_FOLDER = 0;
    public static final int TYPE_FILE = 1;


    /**
     * The constructor stores the caller's list by reference, so later changes to it show up here,
     * and the caller must use the adapter's notify methods after changing it.
     */
    public List<DalneTiaFile1> files;
    public Context context;

    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public int getItemViewType(int position) {
        return files.get(position).isIsfile() ? TYPE_FILE : TYPE_FOLDER;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Dispatch goes by holder class rather than by view type; the two agree because
        // onCreateViewHolder builds a FolderViewHolder only for TYPE_FOLDER.
        if (holder instanceof FolderViewHolder) {
            bindFolderHolder((FolderViewHolder) holder, getItem(position));
        } else {
            bindFileHolder((FileViewHolder) holder, getItem(position));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Folder rows use the folder layout with an enter button and two dividers; file rows use
        // the file layout with a checkbox.
        if (viewType == TYPE_FOLDER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_folder_move, parent, false);
            return new FolderViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_file, parent, false);
            return new FileViewHolder(view);
        }
    }

    public CloudFolderAdapter(Context context, List<DalneTiaFile1> mList) {
        this.context = context;
        this.files = mList;
    }

    /**
     * There is no bounds check, so an out-of-range position throws from the list.
     */
    public DalneTiaFile1 getItem(int position) {
        return files.get(position);
    }


    /**
     * Optional; when it is null, folder rows keep their current name colour and never show the
     * enter button.
     */
    public FolderActionListener folderListener;

    public void setFolderListener(FolderActionListener callbackListener) {
        this.folderListener = callbackListener;
    }

    public static final int REQUEST_CODE_SELECT_FOLDER = 32920;
    public static final int REQUEST_CODE_SAVE_FOLDER = 32921;
    public static final int REQUEST_CODE_CREATE_FOLDER = 32919;
    public static final int REQUEST_CODE_MOVE_FILE = 33023 + 1;

    /**
     * Caches the views of a file row; the checkbox is looked up but hidden on every bind.
     */
    public class FileViewHolder extends RecyclerView.ViewHolder {
        public View itemView;

        public RoundedImageView icon;
        public TextView nameView;
        public CheckBox checkBox;


        public FileViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            icon = (RoundedImageView) itemView.findViewById(R.id.iv_icon);
            nameView = (TextView) this.itemView.findViewById(R.id.tv_name);
            checkBox = (CheckBox) this.itemView.findViewById(R.id.cb_selector);

        }
    }

    /**
     * Caches the views of a folder row; root folders switch to the second divider and the others
     * use the first.
     */
    public class FolderViewHolder extends RecyclerView.ViewHolder {
        public View itemView;

        public ImageView icon;
        public TextView nameView;
        public Button nextButton;
        public View divider1;
        public View divider2;
        public TextView subtitleView;

        public FolderViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            icon = (ImageView) itemView.findViewById(R.id.iv_icon);
            nameView = (TextView) this.itemView.findViewById(R.id.tv_name);
            nextButton = (Button) this.itemView.findViewById(R.id.btn_next);
            subtitleView = (TextView) this.itemView.findViewById(R.id.tv_subtitle);
            divider1 = this.itemView.findViewById(R.id.divier1);
            divider2 = this.itemView.findViewById(R.id.divier2);
        }
    }

    public final void bindFileHolder(FileViewHolder holder, final DalneTiaFile1 file) {
        // Holders are reused across positions, so any checked-change listener left from an earlier
        // binding is dropped before the row is updated.
        holder.checkBox.setOnCheckedChangeListener(null);


        // The listener captures this row's entry and replaces the old one on each bind, so a
        // reused holder reports the entry it now shows. Returning true consumes the long press
        // even when no callbacks are set.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (operationCallbacks != null) {
                    operationCallbacks.onItemLongClick(file);
                }
                return true;
            }
        });

        holder.checkBox.setVisibility(View.GONE);
        holder.nameView.setText(file.getName());

        // The icon resource is chosen from the entry by the file helper, not by this method.
        int resourceId = DalneTiaFileUtils.getCloudFileIconRes(context, file);
        holder.icon.setImageResource(resourceId);
    }

    public final void bindFolderHolder(FolderViewHolder holder, final DalneTiaFile1 file) {
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (operationCallbacks != null) {
                    operationCallbacks.onItemLongClick(file);
                }
                return true;
            }
        });

        // Both flags default to false, so without a folder listener the row counts as not
        // selectable and has no enter button.
        boolean isSelectable = false;
        boolean shouldShowEnter = false;
        if (folderListener != null) {
            isSelectable = folderListener.isSelectable(file);
            shouldShowEnter = folderListener.shouldShowEnter(file);
            // Selectable folders get the dark text colour and all others the light grey one, which
            // gives them a disabled look.
            if (isSelectable) {
                holder.nameView.setTextColor(context.getResources().getColor(R.color.color_333333));
            } else {
                holder.nameView.setTextColor(context.getResources().getColor(R.color.color_cccccc));
            }
        }
        holder.nameView.setText(file.getName());


        // Divider and subtitle visibility are reset on every bind because a recycled holder may
        // still carry the root-folder layout from its last entry.
        holder.divider1.setVisibility(View.VISIBLE);
        holder.divider2.setVisibility(View.GONE);

        holder.subtitleView.setVisibility(View.GONE);


        // The else branch sets the icon visible again, so a reused holder that hid it for a "-1"
        // entry shows it for the next entry.
        if ("-1".equals(file.getObjectId())) {
            holder.icon.setVisibility(View.GONE);
        } else {
            holder.icon.setVisibility(View.VISIBLE);
            if (DalneTiaFileUtils.isRootFolder(file)) {
                holder.nextButton.setText("");
                holder.icon.setImageResource(com.gartetor.R.drawable.ic_cloud_other_share_folder);
                holder.divider2.setVisibility(View.VISIBLE);
                holder.divider1.setVisibility(View.GONE);
            } else if (StringUtils3.isEqual(DalneTiaFile1.FOLDER_TYPE.RES_TYPE_YUNPAN_SHARED_RWFOLDER.name(), file.getRestype())) {
                // For shared read-write folders the icon depends on the owner. An owner equal to
                // the signed-in account's puid shows the shared icon, and a different non-blank
                // owner shows the private icon. A blank owner or missing share info falls back to
                // the shared icon.
                if (file.getShareInfo() != null) {
                    if (CommonUtils2.isNotBlank(file.getShareInfo().getOwner())) {
                        if (Objects.equals(file.getShareInfo().getOwner(), AccountManager.getInstance().getAccount().getPuid())) {
                            holder.icon.setImageResource(com.gartetor.R.drawable.ic_cloud_share_folder);
                        } else {
                            holder.icon.setImageResource(com.gartetor.R.drawable.ic_folder_private);
                        }
                    } else {
                        holder.icon.setImageResource(com.gartetor.R.drawable.ic_cloud_share_folder);
                    }

                } else {
                    holder.icon.setImageResource(com.gartetor.R.drawable.ic_cloud_share_folder);
                }
            } else {
                // Any other resource type gets the private folder icon.
                holder.icon.setImageResource(com.gartetor.R.drawable.ic_folder_private);
            }
        }

        // The enter button appears only for non-empty folders that the listener also approves;
        // root folders get it with blank text, and other folders get the common enter label.
        if (!file.isIsempty() && shouldShowEnter) {
            if (DalneTiaFileUtils.isRootFolder(file)) {
                // The root folder gets a visible button with no text.
                holder.nextButton.setText("");
                holder.nextButton.setVisibility(View.VISIBLE);
            } else {
                holder.nextButton.setText(context.getResources().getString(R.string.common_enter));
                holder.nextButton.setVisibility(View.VISIBLE);
            }
            // The listener field is read when the button is tapped, not when the row is bound, so
            // a listener set later still receives the click.
            holder.nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (folderListener != null) {
                        folderListener.onEnterFolder(file);
                    }
                }
            });

        } else {
            holder.nextButton.setVisibility(View.GONE);
        }
    }

    /**
     * Optional; in this adapter it is read only when a row is long-pressed.
     */
    public ItemOperationCallbacks operationCallbacks;

    public void setOperationCallbacks(ItemOperationCallbacks onItemOperationCallbacks) {
        this.operationCallbacks = onItemOperationCallbacks;
    }


    /**
     * Host callbacks for row operations; the long-press handler receives the entry bound to the
     * pressed row.
     */
    public interface ItemOperationCallbacks {

        void onItemLongClick(DalneTiaFile1 file);
        boolean isSelected(DalneTiaFile1 file);
        void onSelectionChanged(boolean selected, DalneTiaFile1 file);
    }

    /**
     * Host rules for folder rows: isSelectable and shouldShowEnter are asked once per bind, and
     * onEnterFolder gets the folder whose enter button was tapped.
     */
    public interface FolderActionListener {

        boolean isSelectable(DalneTiaFile1 file);
        boolean shouldShowEnter(DalneTiaFile1 file);
        void onEnterFolder(DalneTiaFile1 folder);
    }


}
