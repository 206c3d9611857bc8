/*
 * Lists Resource folders and then GroupFolder entries as one list for a folder picker. Positions
 * below the base adapter's dataList size map to resources, and the rest map to groupFolders. Each
 * row is bound through a view holder kept in the row's tag. The optional listener decides whether
 * a row shows an action button, which folder is current and which rows are disabled, and it
 * receives row and button clicks. Without a listener no action button appears, text colour is not
 * set and clicks go nowhere.
 */
package com.elnoren.mobile.resource.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.group.widget.GroupFolder;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.gartetor.R;
import com.gartetor.ui.BaseListAdapter;

import java.util.ArrayList;
import java.util.List;

public class FolderListAdapter extends BaseListAdapter<Resource> {

    public interface FolderActionListener {
        boolean hasActionButton(Resource folder);
        void onActionClick(Resource folder);
        long getCurrentFolderId();
        void onItemClick(int position, Object itemObject);
        boolean isDisabled(Resource resource);
    }

    /**
     * May be null; each use checks for null before calling it or is only reachable after such a
     * check.
     */
    public FolderActionListener listener;
    /**
     * Never null after construction; a null argument is replaced by an empty list, so the adapter
     * then shows only resources.
     */
    public List<GroupFolder> groupFolders;
    /**
     * Only stored and returned here; getView does not read it.
     */
    public int selectedPosition;

    public FolderListAdapter(Context context, List<Resource> folders) {
        this(context, folders, null);
    }

    public FolderListAdapter(Context context, List<Resource> folders, List<GroupFolder> groupFolders) {
        super(context, folders);
        if (groupFolders == null) {
            this.groupFolders = new ArrayList<>();
        } else {
            this.groupFolders = groupFolders;
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setListener(FolderActionListener listener) {
        this.listener = listener;
    }

    /**
     * With 3 resources and 2 group folders this gives 5 rows, and getItem maps positions 3 and 4
     * to groupFolders 0 and 1.
     */
    @Override
    public int getCount() {
        return dataList.size() + groupFolders.size();
    }

    @Override
    public Object getItem(int position) {
        if (position < dataList.size()) {
            return dataList.get(position);
        }
        return groupFolders.get(position - dataList.size());
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FolderViewHolder mHolder;
        if (convertView == null) {
            // Inflated without a parent, so layout params come from the ListView when the row is
            // attached.
            convertView = android.view.LayoutInflater.from(parent.getContext()).inflate(com.elnoren.mobile.R.layout.move_folder_item_layout, null);
            mHolder = new FolderViewHolder();
            mHolder.iconLayout = convertView.findViewById(com.elnoren.mobile.R.id.icon);
            mHolder.iconImage = convertView.findViewById(com.elnoren.mobile.R.id.iv_icon);
            mHolder.nameText = convertView.findViewById(com.elnoren.mobile.R.id.tvName);
            mHolder.nextButton = convertView.findViewById(com.elnoren.mobile.R.id.btnNext);
            mHolder.topText = convertView.findViewById(com.elnoren.mobile.R.id.tv_top);
            convertView.setTag(mHolder);
        } else {
            mHolder = (FolderViewHolder) convertView.getTag();
        }
        final Object item = getItem(position);
        // Recycled rows may still show the button from an earlier item, so it is hidden first and
        // shown again only when the listener asks for it.
        mHolder.nextButton.setVisibility(View.GONE);
        if (item instanceof Resource) {
            Resource folder = (Resource) item;
            bindResourceFolder(mHolder, folder);
            if (listener != null && listener.hasActionButton(folder)) {
                mHolder.nextButton.setVisibility(View.VISIBLE);
                final Resource fFolder = folder;
                mHolder.nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onActionClick(fFolder);
                    }
                });
            }
            // A topsign of 1 shows the top label. Both branches set visibility because the row
            // view may be reused.
            if(folder.getTopsign() == 1) {
                mHolder.topText.setVisibility(View.VISIBLE);
            } else {
                mHolder.topText.setVisibility(View.GONE);
            }
        } else if (item instanceof GroupFolder) {
            GroupFolder groupFolder = (GroupFolder) item;
            bindGroupFolder(mHolder, groupFolder.getId(), groupFolder.getName());
            mHolder.topText.setVisibility(View.GONE);
        }
        // Captures position and item at bind time and replaces any click listener left from a
        // previous binding of this recycled row.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position, item);
                }
            }
        });
        return convertView;
    }

    public final void bindResourceFolder(FolderViewHolder mHolder, Resource folder) {
        FolderInfo info = ResourceClassBridge.resourceToFolderInfo(folder);
        mHolder.nameText.setText(info.getFolderName());
        mHolder.nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        long fid = info.getCfid();
        // && binds tighter than ||, so the icon is hidden when fid is 0 even with no listener, or
        // when a listener exists and fid is its current folder id.
        if (listener != null && fid == listener.getCurrentFolderId() || fid == 0) {
            mHolder.iconLayout.setVisibility(View.GONE);
        } else {
            // Starts with the private icon. Share types 0 and 3 switch to the shared icon, and 2
            // or any other value keeps the private icon.
            int drawableId = R.drawable.ic_folder_private;
            if(info.getShareType() == 0) {
                drawableId = R.drawable.ic_cloud_share_folder;
            } else if(info.getShareType() == 2) { // 私有
                drawableId = R.drawable.ic_folder_private;
            } else if(info.getShareType() == 3) {
                drawableId = R.drawable.ic_cloud_share_folder;
            }
            mHolder.iconImage.setImageResource(drawableId);
            mHolder.iconLayout.setVisibility(View.VISIBLE);
        }

        // Text colour is only set when a listener exists. Otherwise the row keeps whatever colour
        // it already has.
        if (listener != null) {
            if(listener.isDisabled(folder)){
                mHolder.nameText.setTextColor(Color.parseColor("#999999"));
            } else {
                mHolder.nameText.setTextColor(Color.parseColor("#333333"));
            }
        }
    }

    /**
     * Uses the same hide rule as bindResourceFolder, but draws the folder icon as a left drawable
     * on the name text instead of in iconLayout.
     */
    public final void bindGroupFolder(FolderViewHolder mHolder, long fid, String name) {
        mHolder.nameText.setText(name);
        if (listener != null && fid == listener.getCurrentFolderId() || fid == 0) {
            mHolder.nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            mHolder.nameText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_folder_private, 0, 0, 0);
        }
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    /**
     * Cached in the row view's tag so a recycled row skips the findViewById lookups.
     */
    public class FolderViewHolder {
        public View iconLayout;
        public ImageView iconImage;
        public TextView nameText;
        public Button nextButton;
        public TextView topText;
    }
}
