/*
 * Adapter for group categories; each row shows a name and a round logo. getView binds each
 * GroupCategory and then calls loadLogo. loadLogo maps the logo URL to a local cache path: if that
 * file exists, the bitmap is decoded synchronously on the calling thread. Otherwise it is fetched
 * through SSImageLoader and saved to that path once it loads. The cache path is stored as the logo
 * view's tag, so the asynchronous callbacks can tell whether the row has since been rebound to
 * another category.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.GroupCategory;
import com.gartetor.loader.LoadingException;
import com.gartetor.util.ImageLoader2;
import com.gartetor.widget.CircleImageView;

import image.ImageLoadListener;

import resource.cache.CacheFileUtil;

import java.io.File;
import java.util.List;

public class GroupCategoryAdapter extends BaseAdapter {

    public Context context;
    /**
     * Held by reference; count and items are read from it on every call.
     */
    public List<GroupCategory> categories;

    public com.gartetor.loader.SSImageLoader imageLoader = com.gartetor.loader.SSImageLoader.getInstance();

    public GroupCategoryAdapter(Context context, List<GroupCategory> categories) {
        this.context = context;
        this.categories = categories;
    }


    /**
     * The width and height read here are not used for loading. An empty cache path means the logo
     * is neither shown from cache nor fetched, so the view shows the default icon.
     */
    public final void loadLogo(GroupCategory category, final CircleImageView logoView) {
        int w = context.getResources().getDimensionPixelSize(R.dimen.home_image_size_width);
        int h = context.getResources().getDimensionPixelSize(R.dimen.home_image_size_height);
        String logoImageUrl = category.getLogo();

        // The same path serves three purposes: it is the file checked for a cached copy, the view
        // tag used to detect recycling, and the place a fetched bitmap is saved.
        final String cachePath = CacheFileUtil.getImagePath(category.getLogo());

        boolean queryLocalCache = !com.gartetor.util.StringUtils3.isEmpty(cachePath);
        // The tag is set before any loading starts, so callbacks from an earlier binding of this
        // view compare against the newest path and are ignored.
        logoView.setTag(cachePath);
        if (!queryLocalCache) {
            setLogoImage(logoView, null, "icon_logo_category", R.drawable.app_list_default);
        }
        Bitmap originImage = null;
        // This decode runs on the caller's thread, which for getView is the UI thread. If it
        // yields null, setLogoImage shows the default drawable.
        if (queryLocalCache && new File(cachePath).exists()) {//本地存在已缩放的图片，则取出显示
            originImage = imageLoader.loadLocalImageSync(cachePath);
            setLogoImage(logoView, originImage, "icon_logo_category", R.drawable.app_list_default);
        }

        // On a cache miss the logo is fetched asynchronously. A recycled row only takes the result
        // if it is still bound to the same logo.
        if (!com.gartetor.util.StringUtils3.isEmpty(cachePath) && !new File(cachePath).exists()) {//本地不存在已缩放的图片，则网络获取，获取成功后本地缓存起来
            imageLoader.loadImage(logoImageUrl, new ImageLoadListener() {
                @Override
                public void onStarted(String s, View view) {

                }

                @Override
                public void onFailed(String s, View view, LoadingException e) {
                    if (cachePath.equals(logoView.getTag()))
                        setLogoImage(logoView, null, "icon_logo_category", R.drawable.app_list_default);
                }

                @Override
                public void onComplete(String s, View view, Bitmap bitmap) {
                    if (cachePath.equals(logoView.getTag()))
                        setLogoImage(logoView, bitmap, "icon_logo_category", R.drawable.app_list_default);
                    // The bitmap is saved even if the row has been rebound, so the next binding of
                    // this logo finds the file and takes the synchronous path.
                    if (bitmap != null)
                        ImageLoader2.saveBitmap(bitmap, cachePath);
                }

                @Override
                public void onCancelled(String s, View view) {
                }
            });
        }

    }

    /**
     * A null bitmap shows the given drawable resource instead, which covers an empty cache path,
     * failed loads and failed decodes.
     */
    public final void setLogoImage(CircleImageView logoView, Bitmap logo, String targetId, int channelDefaultIcon) {
        if (logo != null) {
            logoView.setImageBitmap(logo);
        } else {
            logoView.setImageResource(channelDefaultIcon);
        }
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CategoryViewHolder holder;
        if (convertView == null) {
            holder = new CategoryViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.group_category_item, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.tvCategoryName);
            holder.logoView = (CircleImageView) convertView.findViewById(R.id.ivCategoryLogo);
            holder.lineView = convertView.findViewById(R.id.list_line_category);
            convertView.setTag(holder);
        } else {
            holder = (CategoryViewHolder) convertView.getTag();
        }

        GroupCategory category = categories.get(position);
        // The logo and divider are made visible on every bind, so a recycled row always shows
        // both.
        holder.logoView.setVisibility(View.VISIBLE);
        holder.lineView.setVisibility(View.VISIBLE);
        holder.nameText.setText(category.getName());
        loadLogo(category, holder.logoView);
        return convertView;
    }

    public class CategoryViewHolder {
        public TextView nameText;
        public CircleImageView logoView;
        public ImageView icon;
        public View lineView;
    }
}
