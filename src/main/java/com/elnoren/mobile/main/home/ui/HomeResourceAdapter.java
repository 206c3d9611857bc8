/*
 * Adapts a list of IResourceInfo to grid cells, reusing each cell's views through a ViewHolder
 * stored as the view's tag. getView inflates the subclass's itemLayout once per cell view, then
 * onBindItem fills in title, cover and selection. A tap goes to onCellClick, which in edit mode
 * toggles the item in selectedItems and reports the count, and otherwise passes the tap to the
 * item click listener. Covers are read from the disk cache; on a miss a network fetch saves the
 * bitmap to the cache path and redraws, so the next bind finds it. items is the caller's list, not
 * a copy, and moveItem edits it in place.
 */
package com.elnoren.mobile.main.home.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.IResourceInfo;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.gartetor.loader.SSImageLoader;
import com.gartetor.util.ImageLoader2;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import resource.cache.CacheFileUtil;
import image.ImageLoadingListener2;

/**
 * The grid of the home subscriptions (newspapers, journals, audio, rss, subjects): each cell shows a
 * cover and a title; in edit mode a tap selects the cell instead of opening it. A null item is the
 * "add" cell, drawn by resetViewHolder. Subclasses give the cell layout and how cover and title look.
 */
public abstract class HomeResourceAdapter extends BaseAdapter {

    public interface OnItemClickListener {
        /** isControl: the tap was on the cell's control (the audio badge), not the cell. */
        void onItemClick(int position, boolean isControl);
    }

    public interface OnSelectedNumListener {
        void onSelectedNumChanged(int count);
    }

    /**
     * findViews fills only six of these fields; badgeImage and badgeView are left for subclasses
     * to find.
     */
    public static class ViewHolder {
        public ImageView coverImage;
        public ImageView coverTopImage;
        public ImageView selectBg;
        public TextView titleText;
        public TextView episodeText;
        public View titleLayout;
        public ImageView badgeImage;
        public View badgeView;
    }

    public final Context context;
    public final List<IResourceInfo> items;
    public final int itemLayout;
    public final SSImageLoader imageLoader = SSImageLoader.getInstance();
    /**
     * Holds each item once and keeps the order of selection; membership relies on the items'
     * equals and hashCode.
     */
    public final Set<IResourceInfo> selectedItems = new LinkedHashSet<>();
    public boolean editMode;
    public OnItemClickListener itemClickListener;
    public OnSelectedNumListener selectedNumListener;

    public HomeResourceAdapter(Context context, List<IResourceInfo> items, int itemLayout) {
        this.context = context;
        this.items = items;
        this.itemLayout = itemLayout;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public IResourceInfo getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Passing the parent with attachToRoot false gives the cell the grid's layout params
            // without adding it; holder and touch listener are set only here, so reused views keep
            // theirs.
            convertView = LayoutInflater.from(context).inflate(itemLayout, parent, false);
            ViewHolder holder = new ViewHolder();
            findViews(convertView, holder);
            convertView.setTag(holder);
            setupTouchListener(convertView);
        }
        onBindItem((ViewHolder) convertView.getTag(), position);
        final int index = position;
        // Set on every bind, not only at creation, because a reused view may now show another
        // position; a listener kept from creation would open the wrong item.
        convertView.setOnClickListener(v -> onCellClick(index));
        return convertView;
    }

    public void findViews(View convertView, ViewHolder holder) {
        holder.coverImage = convertView.findViewById(R.id.ivCover);
        holder.coverTopImage = convertView.findViewById(R.id.ivCoverTop);
        holder.selectBg = convertView.findViewById(R.id.selectbg);
        holder.titleText = convertView.findViewById(R.id.tvTitle);
        holder.episodeText = convertView.findViewById(R.id.tvEpisode);
        holder.titleLayout = convertView.findViewById(R.id.rlTitle);
    }

    public void onBindItem(ViewHolder holder, int index) {
        IResourceInfo item = items.get(index);
        // The "add" cell returns before title, cover and selection are bound, so anything an
        // earlier item drew in a reused holder stays unless resetViewHolder resets it.
        if (item == null) {
            resetViewHolder(holder);
            return;
        }
        bindTitle(holder, item);
        bindCover(holder, loadCoverBitmap(item));
        // Set on every bind so a reused cell does not show another item's selection.
        holder.selectBg.setSelected(selectedItems.contains(item));
    }

    public abstract void resetViewHolder(ViewHolder holder);

    public void bindCover(ViewHolder holder, Bitmap bmp) {
        holder.coverImage.setImageBitmap(bmp);
    }

    public void setupTouchListener(View convertView) {
    }

    public void bindTitle(ViewHolder holder, IResourceInfo item) {
        // Cleared on each bind, so a background set on a reused cell does not carry over.
        holder.titleText.setBackgroundResource(android.R.color.transparent);
        if (item instanceof RssChannelInfo) {
            holder.titleText.setText(((RssChannelInfo) item).getChannel());
        } else if (item instanceof AppInfo) {
            holder.titleText.setText(((AppInfo) item).getName());
        }
    }

    /** The cover cached on disk; when there is none yet it is fetched, and the grid redraws when it comes. */
    public Bitmap loadCoverBitmap(IResourceInfo item) {
        String url = null;
        if (item instanceof RssChannelInfo) {
            url = ((RssChannelInfo) item).getImgUrl();
        } else if (item instanceof AppInfo) {
            url = ((AppInfo) item).getLogoUrl();
        }
        // Covers the null or empty URL and items that are neither rss channels nor apps: no bitmap
        // and no fetch.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Bitmap bmp = imageLoader.loadLocalImageSync(CacheFileUtil.getImagePath(url));
        if (bmp == null) {
            fetchCover(url);
        }
        return bmp;
    }

    public void fetchCover(final String imageUrl) {
        imageLoader.loadImage(imageUrl, null, new ImageLoadingListener2() {
            @Override
            public void onComplete(String imageUri, View view, Bitmap bitmap) {
                // A failed load is neither saved nor redrawn, so the cell stays without a cover
                // and a later bind tries again.
                if (bitmap != null) {
                    ImageLoader2.saveBitmap(bitmap, CacheFileUtil.getImagePath(imageUrl));
                    notifyDataSetChanged();
                }
            }
        });
    }

    public final void onCellClick(int index) {
        IResourceInfo item = items.get(index);
        // The "add" cell is null, so in edit mode it skips selection and still reaches the click
        // listener.
        if (editMode && item != null) {
            // remove returns false when the item is absent, so one call toggles it: with {A}
            // selected, tapping A gives {} and count 0, and tapping B gives {A, B} and count 2.
            if (!selectedItems.remove(item)) {
                selectedItems.add(item);
            }
            notifyDataSetChanged();
            if (selectedNumListener != null) {
                selectedNumListener.onSelectedNumChanged(selectedItems.size());
            }
        } else if (itemClickListener != null) {
            itemClickListener.onItemClick(index, false);
        }
    }

    public boolean isEditMode() {
        return editMode;
    }

    /** Leaving edit mode drops the selection. */
    public void setEditMode(boolean editMode) {
        // Leaving clears the selection and redraws, so no cell keeps its selected background;
        // entering keeps whatever is in the set.
        this.editMode = editMode;
        if (!editMode) {
            selectedItems.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live set, so a caller's changes reach the adapter without a redraw.
     */
    public Set<IResourceInfo> getSelectedItems() {
        return selectedItems;
    }

    /**
     * The target index applies after removal: [A, B, C] with from 0 and to 2 gives [B, C, A].
     * Selection holds items, not positions, so it follows the move. An index out of range throws.
     */
    public void moveItem(int from, int to) {
        IResourceInfo item = items.remove(from);
        items.add(to, item);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setSelectedNumListener(OnSelectedNumListener listener) {
        this.selectedNumListener = listener;
    }
}
