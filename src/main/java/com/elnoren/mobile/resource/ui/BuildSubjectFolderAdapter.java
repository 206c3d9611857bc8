/*
 * Shows a list of Resource items in a RecyclerView with two row kinds, folder rows and resource
 * rows. getItemViewType picks the kind from each item's cataid, onCreateViewHolder inflates the
 * matching layout and holder, and onBindViewHolder sends each holder to bindResourceItem or
 * bindFolderItem. Those methods read the item's contents as an AppInfo or a FolderInfo, fill the
 * cached views and attach click listeners. The listeners call the single OnItemClickListener,
 * which is read at click time, so it can be set before or after binding. The caller's list is
 * stored as given, not copied.
 */
package com.elnoren.mobile.resource.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;
import com.gartetor.R;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.util4.ImageUrlUtils;

import java.util.List;

public class BuildSubjectFolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    public List<Resource> resources;
    /**
     * View-type codes. The two values must differ, because onCreateViewHolder tests only for
     * typeResource and treats every other type as a folder.
     */
    public int typeResource = 0;
    public int typeFolder = 1;
    public OnItemClickListener itemClickListener;

    public BuildSubjectFolderAdapter(Context context, List<Resource> resources) {
        this.context = context;
        this.resources = resources;
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty list rather than failing.
        return resources == null ? 0 : resources.size();
    }

    @Override
    public int getItemViewType(int position) {
        // For example, an item whose cataid equals "100000017" returns typeFolder (1) and gets the
        // folder layout, while any other cataid returns typeResource (0).
        if (StringUtils3.isEqual(resources.get(position).getCataid(), "100000017")) {
            return typeFolder;
        } else {
            return typeResource;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than typeResource falls through to the folder layout.
        if (viewType == typeResource) {
            View view = LayoutInflater.from(parent.getContext()).inflate(com.elnoren.mobile.R.layout.item_buildsubject_resource, parent, false);
            return new ResourceViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(com.elnoren.mobile.R.layout.item_share_buildself_folder, parent, false);
            return new FolderViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binding is chosen by the holder's class, so each item is bound with the same holder type
        // that was created for its view type.
        if (holder instanceof ResourceViewHolder) {
            bindResourceItem((ResourceViewHolder) holder, resources.get(position));
        } else if (holder instanceof FolderViewHolder) {
            bindFolderItem((FolderViewHolder) holder, resources.get(position));
        }
    }

    public final void bindResourceItem(ResourceViewHolder holder, final Resource resource) {
        // Both tags are hidden first because holders are recycled; if the contents are not an
        // AppInfo the row returns with tags hidden and its text, icon and listeners cleared.
        TextView tagSelf = ResourceViewHolder.getTagSelf(holder);
        tagSelf.setVisibility(View.GONE);
        TextView topTag = ResourceViewHolder.getTopTag(holder);
        topTag.setVisibility(View.GONE);
        Object contents = resource.getContents();
        if (!(contents instanceof AppInfo)) {
            ResourceViewHolder.getTitle(holder).setText(null);
            ResourceViewHolder.getContent(holder).setText(null);
            ResourceViewHolder.getIcon(holder).setImageResource(R.drawable.ic_resource_default);
            ResourceViewHolder.getCollection(holder).setOnClickListener(null);
            ResourceViewHolder.getItemView(holder).setOnClickListener(null);
            return;
        }
        AppInfo app = (AppInfo) contents;
        String logoUrl = app.getLogoUrl();
        // The logo URL is passed through ImageUrlUtils.squareUrl with 120 before it is loaded, and
        // ic_resource_default is passed along to ImageLoader2 with it.
        logoUrl = ImageUrlUtils.squareUrl(logoUrl, 120);
        ImageLoader2.loadImage(context, logoUrl, ResourceViewHolder.getIcon(holder),
                R.drawable.ic_resource_default);
        // The self tag is shown only when otherConfigs exists and its puid equals the puid of the
        // current account. A null otherConfigs leaves the tag hidden by the reset above.
        if (app.getOtherConfigs() != null) {
            String userId = app.getOtherConfigs().getPuid();
            if (StringUtils3.isEqual(userId, AccountManager.getInstance().getAccount().getPuid())) {
                tagSelf.setVisibility(View.VISIBLE);
            }
        }
        ResourceViewHolder.getTitle(holder).setText(app.getName());
        ResourceViewHolder.getContent(holder).setText(app.getAuthor());
        // Only a topsign of exactly 1 shows the top tag. Any other value keeps the tag hidden by
        // the reset at the start of the method.
        if (resource.getTopsign() == 1) {
            topTag.setVisibility(View.VISIBLE);
        }
        // The collection button's text, color and background are set again on every bind, so a
        // recycled holder always shows the same button.
        ResourceViewHolder.getCollection(holder).setText("收藏");
        ResourceViewHolder.getCollection(holder).setTextColor(0xFF0099FF);
        ResourceViewHolder.getCollection(holder).setBackgroundResource(com.elnoren.mobile.R.drawable.border_radius_blue);
        // The listener captures this bind's resource, so after recycling the click reports the
        // item bound last. Clicks do nothing while no listener is set.
        ResourceViewHolder.getCollection(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (itemClickListener != null) {
                    itemClickListener.onCollectClick(resource);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // A click anywhere on the row reports onTagClick, while the collection button reports
        // onCollectClick.
        ResourceViewHolder.getItemView(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (itemClickListener != null) {
                    itemClickListener.onTagClick(resource);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * If the contents are not a FolderInfo, the method returns without changing any views.
     */
    public final void bindFolderItem(FolderViewHolder holder, final Resource resource) {
        Object contents = resource.getContents();
        if (!(contents instanceof FolderInfo)) {
            return;
        }
        FolderInfo folderInfo = (FolderInfo) contents;
        FolderViewHolder.getName(holder).setText(folderInfo.getFolderName());
        FolderViewHolder.getIcon(holder).setImageResource(R.drawable.ic_folder_private);
        // Both branches set the visibility, so a recycled folder row never keeps the top tag from
        // an earlier item.
        if (resource.getTopsign() == 1) {
            FolderViewHolder.getTopTag(holder).setVisibility(View.VISIBLE);
        } else {
            FolderViewHolder.getTopTag(holder).setVisibility(View.GONE);
        }
        FolderViewHolder.getItemView(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (itemClickListener != null) {
                    itemClickListener.onFolderClick(resource);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Looks up the row's views once when the holder is created, so binding does not search the
     * view tree again. The static getters return these cached references.
     */
    public static class ResourceViewHolder extends RecyclerView.ViewHolder {
        public RoundedImageView icon;
        public TextView title;
        public TextView topTag;
        public TextView content;
        public TextView collection;
        public TextView tagSelf;
        public View itemView;

        public ResourceViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            icon = itemView.findViewById(com.elnoren.mobile.R.id.ivIcon);
            title = itemView.findViewById(com.elnoren.mobile.R.id.tvTitle);
            topTag = itemView.findViewById(com.elnoren.mobile.R.id.tvTop);
            content = itemView.findViewById(com.elnoren.mobile.R.id.tvContent);
            collection = itemView.findViewById(com.elnoren.mobile.R.id.tvCollection);
            tagSelf = itemView.findViewById(com.elnoren.mobile.R.id.tvTagSelf);
        }

        public static TextView getTagSelf(ResourceViewHolder holder) {
            return holder.tagSelf;
        }

        public static TextView getTopTag(ResourceViewHolder holder) {
            return holder.topTag;
        }

        public static RoundedImageView getIcon(ResourceViewHolder holder) {
            return holder.icon;
        }

        public static TextView getTitle(ResourceViewHolder holder) {
            return holder.title;
        }

        public static TextView getContent(ResourceViewHolder holder) {
            return holder.content;
        }

        public static TextView getCollection(ResourceViewHolder holder) {
            return holder.collection;
        }

        public static View getItemView(ResourceViewHolder holder) {
            return holder.itemView;
        }
    }

    /**
     * The folder layout names its top tag tv_top, while the resource layout uses tvTop, so each
     * holder looks up its own ID.
     */
    public static class FolderViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView name;
        public TextView topTag;
        public View itemView;

        public FolderViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            icon = itemView.findViewById(com.elnoren.mobile.R.id.ivIcon);
            name = itemView.findViewById(com.elnoren.mobile.R.id.tvName);
            topTag = itemView.findViewById(com.elnoren.mobile.R.id.tv_top);
        }

        public static TextView getTopTag(FolderViewHolder holder) {
            return holder.topTag;
        }

        public static View getItemView(FolderViewHolder holder) {
            return holder.itemView;
        }

        public static TextView getName(FolderViewHolder holder) {
            return holder.name;
        }

        public static ImageView getIcon(FolderViewHolder holder) {
            return holder.icon;
        }
    }

    /**
     * Replaces any earlier listener. Rows that are already bound use the new listener, because
     * their click handlers read this field when clicked.
     */
    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public static OnItemClickListener getItemClickListener(BuildSubjectFolderAdapter adapter) {
        return adapter.itemClickListener;
    }

    /**
     * Row callbacks: the collection button calls onCollectClick, a resource row calls onTagClick
     * and a folder row calls onFolderClick, each with the Resource bound to that row.
     */
    public interface OnItemClickListener {
        void onItemClick(Resource resource);

        /**
         * 收藏按钮点击回调
         */
        void onCollectClick(Resource resource);

        /**
         * 资源条目点击回调
         */
        void onTagClick(Resource resource);

        /**
         * 文件夹点击
         */
        void onFolderClick(Resource resource);
    }
}
