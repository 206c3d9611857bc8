/*
 * Grid adapter for subscribed AppInfo channels, with an edit mode that shows delete buttons and a
 * null entry that acts as an add cell. getView binds a recycled ViewHolder either as that add cell
 * or, through showItem and bindView, as a channel with its logo. loadLogo takes the logo from a
 * local cache, or downloads it and caches it. Deletes go to an ItemDeleteListener with a 500 ms
 * guard against repeat taps, and moveItem reorders the list in place.
 */
package com.elnoren.mobile.main.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.gartetor.loader.SSImageLoader;
import com.gartetor.ui.BaseListAdapter;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import image.ImageSize;
import image.ImageLoadingListener2;
import resource.cache.CacheFileUtil;

import java.util.List;

public class SubscriptionAdapter extends BaseListAdapter<AppInfo> {
    public SSImageLoader imageLoader;

    /**
     * Read during binding, so the list has to be redrawn after setEditMode before delete buttons
     * change.
     */
    public boolean editMode = false;

    public ItemDeleteListener itemDeleteListener;

    /**
     * Shared by every row: one delete tap blocks all delete buttons for 500 ms.
     */
    public boolean deleteEnabled = true;

    public SubscriptionAdapter(Context context, List<AppInfo> channelList) {
        super(context, channelList);
        imageLoader = SSImageLoader.getInstance();
    }

    /**
     * The target index applies to the list after removal, e.g. moving from 0 to 2 in [A,B,C,D]
     * gives [B,C,A,D].
     */
    public void moveItem(int from, int to) {
        AppInfo item = dataList.remove(from);
        dataList.add(to, item);
        notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return editMode;
    }

    public class ViewHolder {
        public View container;
        public ImageView cover;
        public TextView title;
        public View addNotice;
        public ImageView addIcon;
        public ImageButton deleteButton;
    }

    public final void loadLogo(final ViewHolder holder, final AppInfo appInfo,
                          int defaultLogo) {

        // A non-positive defaultLogo, such as the 0 that bindView passes, falls back to
        // home_icon_default.
        final int defaut_logo = defaultLogo > 0 ? defaultLogo
                : R.drawable.home_icon_default;
        if (StringUtils3.isEmpty(appInfo.getLogoUrl())) {
            holder.cover.setImageResource(defaut_logo);
            return;
        }
        // The cache key comes from the logo URL template before size substitution, so the same
        // file is found whatever the pixel size.
        final String cacheKey = CacheFileUtil.getImagePath(appInfo.getLogoUrl());
        Bitmap bitmap = imageLoader.loadLocalImageSync(cacheKey);
        if (bitmap != null) {
            holder.cover.setImageBitmap(bitmap);
        } else {
            holder.cover.setImageResource(defaut_logo);
            int width = context.getResources().getDimensionPixelSize(
                    R.dimen.home_image_size_width);
            int height = context.getResources().getDimensionPixelSize(
                    R.dimen.home_image_size_height);
            ImageSize targetSize = new ImageSize(width, height);
            // Placeholders are replaced with the pixel size, e.g. a template ending
            // {WIDTH}x{HEIGHT} with dimens of 120 and 90 becomes 120x90.
            String logoUrl = appInfo.getLogoUrl().replace("{WIDTH}", "" + width)
                    .replace("{HEIGHT}", "" + height);

            imageLoader.loadImage(logoUrl, targetSize, null,
                    new ImageLoadingListener2() {
                        @Override
                        public void onComplete(String imageUri, View view,
                                               Bitmap loadedImage) {
                            // Saving under the cache key and then refreshing the whole list lets
                            // the next getView find the bitmap locally; the default logo shows
                            // until then.
                            ImageLoader2.saveBitmap(loadedImage, cacheKey);
                            notifyDataSetChanged();
                        }
                    }, null);
        }
    }

    public void showItem(final ViewHolder holder, final AppInfo appInfo) {
        // Cover visibility is restored because a recycled view may last have shown the add cell,
        // which hides the cover.
        holder.cover.setVisibility(View.VISIBLE);
        bindView(holder, appInfo);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Views are reused through the tag, so every field set in one branch below must be reset
        // in the other.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.subscription_content_item, null);
            holder = new ViewHolder();

            holder.container = convertView.findViewById(R.id.vContainer);
            holder.cover = (ImageView) convertView.findViewById(R.id.ivSubscriptionItemCover);
            holder.title = (TextView) convertView.findViewById(R.id.tvSubscriptionItemTitle);
            holder.addNotice = convertView.findViewById(R.id.llSubscriptionAddNotice);
            holder.deleteButton = (ImageButton) convertView.findViewById(R.id.ibtnSubscriptionDelete);
            holder.addIcon = (ImageView) convertView.findViewById(R.id.ivSubscriptionItemAdd);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final AppInfo item = dataList.get(position);
        // A null entry is the add cell: no cover, empty title, the add icon and no delete button.
        // In edit mode it is made invisible but keeps its grid slot.
        if (item == null) {
            holder.cover.setVisibility(View.GONE);
            holder.title.setText("");
            holder.title.setBackgroundResource(0);
            holder.addNotice.setVisibility(View.VISIBLE);
            holder.addIcon.setImageResource(R.drawable.grid_add_icon);
            holder.deleteButton.setVisibility(View.GONE);

            if (editMode) {
                convertView.setVisibility(View.INVISIBLE);
            } else {
                convertView.setVisibility(View.VISIBLE);
            }
        } else {
            convertView.setVisibility(View.VISIBLE);
            showItem(holder, item);
        }
        // Set on every bind, so a recycled button reports the item and position it currently
        // shows.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!deleteEnabled) {
                    return;
                } else {
                    deleteEnabled = false;
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            deleteEnabled = true;
                        }
                    }, 500);
                }
                if (itemDeleteListener != null) {
                    itemDeleteListener.onItemDelete(item, position);
                }
            }
        });
        return convertView;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setOnItemDeleteListener(ItemDeleteListener itemDeleteListener) {
        this.itemDeleteListener = itemDeleteListener;
    }

    public void bindView(final ViewHolder holder, final AppInfo item) {
        loadLogo(holder, item, 0);
        holder.title.setText(item.getName());

        holder.addNotice.setVisibility(View.GONE);
        holder.deleteButton.setVisibility(View.GONE);
        // The delete button appears only in edit mode and only for items whose focus is 0.
        if (editMode && item.getFocus() == 0) {
            holder.deleteButton.setVisibility(View.VISIBLE);
        } else {
            holder.deleteButton.setVisibility(View.GONE);
        }
    }

    public static interface ItemDeleteListener {
        void onItemDelete(AppInfo item, int position);
    }
}
