/*
 * Draws a group avatar inside a RelativeLayout as one photo or a composite of member photos.
 * setPhotoList is the entry point: it clears earlier children, passes each URL through
 * ImageUrlUtils.squareUrl with 120, and calls layoutPhotos. layoutPhotos picks a single full-size
 * image or a 2, 3 or 4 tile layout, which fillImages populates. loadImage shows a placeholder,
 * then either a cached bitmap decoded synchronously at the configured avatar size or a load
 * through ImageLoader2. Tile sizes come from this view's own LayoutParams, so those must be set
 * before multi-photo layouts are built.
 */
package com.elnoren.mobile.group.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.gartetor.R;
import com.gartetor.loader.SSImageLoader;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import resource.cache.CacheFileUtil;
import image.CornerRadiusDisplayer;
import image.ImageSize;
import app.util4.ImageUrlUtils;

import java.util.ArrayList;
import java.util.List;

public class GroupHead extends RelativeLayout {

    public Context context;
    public SSImageLoader imageLoader;
    public ImageSize imageSize;
    public List<String> photoUrls;
    public boolean loaded;

    public GroupHead(Context context) {
        this(context, null);
    }

    public GroupHead(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here. imageSize comes from the avatar_width and avatar_height integer
     * resources and bounds the synchronous cache decode in loadImage.
     */
    public GroupHead(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        imageLoader = SSImageLoader.getInstance();
        int w = context.getResources().getInteger(com.elnoren.mobile.R.integer.avatar_width);
        int h = context.getResources().getInteger(com.elnoren.mobile.R.integer.avatar_height);
        imageSize = new ImageSize(w, h);
    }

    /**
     * Wraps a single URL as a one-element list, which produces the single-image layout.
     */
    public void setUrl(String url) {
        List<String> photoList = new ArrayList<String>();
        photoList.add(ImageUrlUtils.squareUrl(url, 120));
        setPhotoList(photoList);
    }

    private void setViewParams(ImageView ivPhoto) {
        ivPhoto.setImageResource(R.drawable.ic_group_head_item);
        ViewGroup.LayoutParams params = ivPhoto.getLayoutParams();
        // Each tile is half of this view's size minus 2 pixels, using integer division; for
        // example, a 100 by 100 head gives 49 by 49 tiles. getLayoutParams must be non-null here.
        params.width = (getLayoutParams().width - 2) / 2;
        params.height = (getLayoutParams().height - 2) / 2;
        ivPhoto.setLayoutParams(params);
    }

    /**
     * Fills the whole view with the default group drawable. setPhotoList uses this when there are
     * no photos.
     */
    public void addPlaceholder() {
        ImageView ivPhoto;
        ivPhoto = new ImageView(getContext());
        ivPhoto.setScaleType(ImageView.ScaleType.FIT_XY);
        ivPhoto.setImageResource(R.drawable.ic_group_head_item);
        setPadding(0, 0, 0, 0);
        addView(ivPhoto, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public final void addLayout(int layoutRes) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        setPadding(0, 0, 0, 0);
        LinearLayout layout = inflateLayout(layoutRes);
        addView(layout, layoutParams);
    }

    /**
     * Walks the inflated layout depth first, recursing into nested LinearLayout rows, and gives
     * each ImageView the next URL. It returns the index after the last URL used, so the next row
     * continues from there; for example, two rows of two images use 0 and 1 and then 2 and 3,
     * returning 4. Only the first four children of each level are visited. Any other kind of child
     * fails the ImageView cast, and more image slots than photoUrls entries throw
     * IndexOutOfBoundsException.
     */
    public final int fillImages(ViewGroup layout, int index) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (i >= 4) {
                break;
            }
            if (child instanceof LinearLayout) {
                index = fillImages((LinearLayout) child, index);
            } else {
                ImageView ivPhoto = (ImageView) child;
                setViewParams(ivPhoto);
                loadImage(photoUrls.get(index), ivPhoto, false);
                index++;
            }
        }
        return index;
    }

    /**
     * One photo is drawn full size with rounded corners. Two and three photos each have their own
     * layout, and four or more share the four-tile layout, so only that layout's slots get photos.
     * An empty list never reaches here, because setPhotoList adds a placeholder instead.
     */
    public final void layoutPhotos() {
        if (photoUrls.size() == 1) {
            ImageView photoView = new ImageView(getContext());
            photoView.setScaleType(ImageView.ScaleType.FIT_XY);
            setPadding(0, 0, 0, 0);
            addView(photoView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            photoView.setImageResource(R.drawable.ic_group_head_item);
            loadImage(photoUrls.get(0), photoView, true);
        } else if (photoUrls.size() == 2) {
            addLayout(com.elnoren.mobile.R.layout.group_head_item_2);
        } else if (photoUrls.size() == 3) {
            addLayout(com.elnoren.mobile.R.layout.group_head_item_3);
        } else if (photoUrls.size() >= 4) {
            addLayout(com.elnoren.mobile.R.layout.group_head_item_4);
        }
    }

    public final LinearLayout inflateLayout(int layoutRes) {
        // The layout is inflated without a parent and filled here; addLayout then attaches it full
        // width and centered.
        LinearLayout layout = (LinearLayout) LayoutInflater.from(getContext()).inflate(layoutRes, null);
        fillImages(layout, 0);
        return layout;
    }

    public final void loadImage(final String url, final ImageView imageView, final boolean addRound/*是否添加圆角*/) {
        // The placeholder is set first, so an empty URL or a pending network load still shows the
        // default drawable. Rounding is applied only on the cached-bitmap path; the ImageLoader2
        // load gets no corner radius here.
        imageView.setImageResource(R.drawable.ic_group_head_item);
        if (StringUtils3.isEmpty(url)) {
            return;
        }
        String path = CacheFileUtil.getImagePath(url);
        Bitmap bitmap = imageLoader.loadLocalImageSync(path, imageSize);
        if (bitmap != null) {
            if (addRound) {
                new CornerRadiusDisplayer(10).display(bitmap, imageView);
            } else {
                imageView.setImageBitmap(bitmap);
            }
        } else {
            ImageLoader2.loadImage(context, url, imageView, R.drawable.ic_group_head_item);
        }
    }

    /**
     * Adds a rounded full-size image on top of any existing children without removing them;
     * setPhotoList is the call that clears old views.
     */
    public void setImageBitmap(Bitmap imageBitmap) {
        ImageView ivPhoto;
        ivPhoto = new ImageView(getContext());
        ivPhoto.setScaleType(ImageView.ScaleType.FIT_XY);
        setPadding(0, 0, 0, 0);
        addView(ivPhoto, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        new CornerRadiusDisplayer(10).display(imageBitmap, ivPhoto);
    }

    public void setImageResource(int resId) {
        ImageView ivPhoto;
        ivPhoto = new ImageView(getContext());
        ivPhoto.setScaleType(ImageView.ScaleType.FIT_XY);
        // Resource ids below 1, such as 0, fall back to the default group drawable.
        if (resId < 1) {
            resId = R.drawable.ic_group_head_item;
        }
        setPadding(0, 0, 0, 0);
        addView(ivPhoto, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        ivPhoto.setImageResource(resId);
    }

    public void setPhotoList(List<String> photoList) {
        // Clearing first keeps repeated calls from stacking avatars on top of one another.
        removeAllViews();
        if (photoList == null || photoList.isEmpty()) {
            addPlaceholder();
            return;
        }
        photoUrls = new ArrayList<String>();
        //从头像列表和照片URL中提取大小是头像要求的大小的链接
        for (int i = 0; i < photoList.size(); i++) {
            photoUrls.add(ImageUrlUtils.squareUrl(photoList.get(i), 120));
        }
        layoutPhotos();
    }
}
