/*
 * Lists mission items, each with an icon, three text lines and an unread tip that is hidden when
 * getIsLook is 1. Icons load through SSImageLoader after the icon size is put into the URL. A disk
 * copy at CacheFileUtil's path is used when it exists, and a bitmap fetched from the network is
 * written to that path. hideMissionTip changes the tip of one visible row directly, without
 * rebinding the list.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.chat.bean.MissionStatusBean.MissionItem;
import com.gartetor.R;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;

import image.DisplayImageOptions2;
import image.ImageLoadingListener2;

import resource.cache.CacheFileUtil;

import java.io.File;
import java.util.List;

public class MissionAdapter extends BaseAdapter {
    public List<MissionItem> missions;
    public Context context;
    /**
     * Set first on every icon load so a recycled row does not keep showing the previous mission's
     * icon while the new one loads.
     */
    public int defaultIcon = R.drawable.ic_elnoren_default;
    public int iconWidth;
    public int iconHeight;

    public MissionAdapter(Context context, List<MissionItem> missions) {
        this.missions = missions;
        this.context = context;
        // Pixel sizes are read once here, and loadIcon puts them into icon URL templates.
        this.iconWidth = context.getResources().getDimensionPixelSize(com.elnoren.mobile.R.dimen.downloadcenter_itemicon_width);
        this.iconHeight = context.getResources().getDimensionPixelSize(com.elnoren.mobile.R.dimen.downloadcenter_itemicon_height);
    }

    @Override
    public int getCount() {
        if (missions == null) {
            return 0;
        }
        return missions.size();
    }

    @Override
    public Object getItem(int position) {
        return missions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MissionViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(com.elnoren.mobile.R.layout.item_coursemission, null);
            viewHolder = new MissionViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MissionViewHolder) convertView.getTag();
        }
        // A reused view with no MissionViewHolder tag is returned as it is, without binding.
        if (viewHolder == null) {
            return convertView;
        }
        MissionItem missionItem = missions.get(position);
        loadIcon(viewHolder.ivIcon, missionItem.getPicUrl());
        viewHolder.tvTitle.setText(missionItem.getNameOne());
        viewHolder.tvFrom.setText(missionItem.getNameTwo());
        String nameThree = missionItem.getNameThree();
        viewHolder.tvTag.setText(nameThree);
        // Only getIsLook equal to 1 hides the tip; 0 or any other value shows it.
        viewHolder.tvMissionTip.setVisibility(missionItem.getIsLook() == 1 ? View.GONE : View.VISIBLE);
        return convertView;
    }

    public final void hideTime(MissionViewHolder viewHolder) {
        viewHolder.tvTime.setVisibility(View.GONE);
    }

    /**
     * Template example: with iconWidth 120 and iconHeight 90, a URL containing {WIDTH}x{HEIGHT}
     * becomes 120x90, and the cache path is then looked up for that resolved URL.
     */
    public final void loadIcon(final ImageView imageView, String url) {
        imageView.setImageResource(defaultIcon);
        if (StringUtils3.isEmpty(url)) {
            return;
        }
        url = url.replace("{WIDTH}", (iconWidth + ""));
        url = url.replace("{HEIGHT}", (iconHeight + ""));
        boolean cacheHit = false;
        final String cachePath = CacheFileUtil.getImagePath(url);
        File cacheFile = new File(cachePath);
        // use the locally cached file when available
        if (cacheFile.exists()) {
            cacheHit = true;
            // The loader is then given the local file URI instead of the network URL.
            url = Uri.fromFile(cacheFile).toString();
        }
        // Copied into a final local so the anonymous listener can read it.
        final boolean alreadyCached = cacheHit;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // RGB_565 uses two bytes per pixel instead of four and drops the alpha channel.
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        DisplayImageOptions2 options = new DisplayImageOptions2.Builder().setDecodingOptions(opts).setCacheInMemory(true).setCacheOnDisk(true).build();
        com.gartetor.loader.SSImageLoader.getInstance().displayImage(url, imageView, options, new ImageLoadingListener2() {
            @Override
            public void onComplete(String imageUri, View view, Bitmap loadedImage) {
                // Only network loads are saved, so a bitmap that was decoded from the cache file
                // is not written back to the same path.
                if (loadedImage != null && !alreadyCached) {
                    ImageLoader2.saveBitmap(loadedImage, cachePath);
                }
            }

        }, null);
    }

    public class MissionViewHolder {
        public ImageView ivIcon;
        public TextView tvTitle;
        public TextView tvFrom;
        public TextView tvTag;
        public TextView tvTime;
        public TextView tvMissionTip;

        public MissionViewHolder(View itemView) {
            ivIcon = (ImageView) itemView.findViewById(com.elnoren.mobile.R.id.img_icon);
            tvTitle = (TextView) itemView.findViewById(com.elnoren.mobile.R.id.tvTitle);
            tvFrom = (TextView) itemView.findViewById(com.elnoren.mobile.R.id.tvFrom);
            tvTag = (TextView) itemView.findViewById(com.elnoren.mobile.R.id.tvTag);
            tvTime = (TextView) itemView.findViewById(com.elnoren.mobile.R.id.tvTime);
            tvMissionTip = (TextView) itemView.findViewById(com.elnoren.mobile.R.id.tv_mission_tip);
        }

    }

    /**
     * Acts only on rows that are on screen: positions out of view and views without a holder tag
     * are left alone. The data item is not changed, so a later rebind shows the tip again unless
     * getIsLook returns 1.
     */
    public void hideMissionTip(int position, ListView listView) {
        int firstVisibleIndex = listView.getFirstVisiblePosition();
        int lastVisibleIndex = listView.getLastVisiblePosition();
        if (position < firstVisibleIndex || position > lastVisibleIndex) {
            return;
        }
        // The child index counts from the first visible row; for example, position 12 with first
        // visible position 10 is child 2.
        View targetView = listView.getChildAt(position - firstVisibleIndex);
        if (targetView == null) {
            return;
        }
        MissionViewHolder viewHolder = (MissionViewHolder) targetView.getTag();
        if (viewHolder == null) {
            return;
        }
        viewHolder.tvMissionTip.setVisibility(View.GONE);
    }
}
