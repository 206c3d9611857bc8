/*
 * Composes a group avatar from member photo URLs inside a RelativeLayout. setPhotoList clears the
 * children, then adds a placeholder (no URLs), a single rounded image (one URL) or an inflated
 * two-, three- or four-tile layout. fillImageViews walks that layout, and loadImage fills each
 * tile in order: from the local cache first, otherwise through ImageLoader2. photoUrls is shared
 * between setPhotoList and the fill step, so it must be set before buildPhotoLayout runs.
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

import com.makeramen.roundedimageview.RoundedImageView;
import com.gartetor.R;
import com.gartetor.loader.SSImageLoader;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;

import app.util4.ImageUrlUtils;
import resource.cache.CacheFileUtil;
import image.CornerRadiusDisplayer;
import image.ImageSize;

import java.util.ArrayList;
import java.util.List;

public class GroupCircleHead extends RelativeLayout {

    public List<String> photoUrls;
    public SSImageLoader imageLoader;
    public ImageSize imageSize;
    public Context context;
    public boolean loaded;

    public GroupCircleHead(Context context) {
        this(context, null);
    }

    public GroupCircleHead(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The cache decode size comes from the avatar_width and avatar_height integer resources.
     */
    public GroupCircleHead(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        imageLoader = SSImageLoader.getInstance();
        int avatarWidth = context.getResources().getInteger(com.elnoren.mobile.R.integer.avatar_width);
        int avatarHeight = context.getResources().getInteger(com.elnoren.mobile.R.integer.avatar_height);
        imageSize = new ImageSize(avatarWidth, avatarHeight);
    }

    /**
     * Tile size comes from this view's own layout-params width and height, so the view needs
     * explicit pixel dimensions before photos are set. For example, 82 gives (82 − 2) / 2 = 40 per
     * tile.
     */
    private void setViewParams(ImageView imageView) {
        imageView.setImageResource(R.drawable.ic_group_head_item);
        ViewGroup.LayoutParams para;
        para = imageView.getLayoutParams();
        para.width = (this.getLayoutParams().width - 2) / 2;
        para.height = (this.getLayoutParams().height - 2) / 2;
        imageView.setLayoutParams(para);
    }

    public void addPlaceholderImage(){
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageResource(R.drawable.ic_group_head_item);
        setPadding(0, 0, 0, 0);
        addView(imageView, -1, -1);
    }

    public final void addLayoutHead(int layoutId) {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_IN_PARENT);
        setPadding(0, 0, 0, 0);
        addView(inflateLayout(layoutId), layoutParams);
    }


    /**
     * Recurses into nested LinearLayout rows and passes the running index along, so URLs continue
     * across rows: two rows of two images get indices 0 and 1, then 2 and 3. Every other child is
     * cast to ImageView, and at most four children per level are visited.
     */
    public final int fillImageViews(ViewGroup layout, int index) {
        for (int i = 0; i < layout.getChildCount() && i < 4; i++) {
            View view = layout.getChildAt(i);
            if (view instanceof LinearLayout) {
                index = fillImageViews((LinearLayout) view, index);
            } else {
                ImageView imageView = (ImageView) view;
                setViewParams(imageView);
                loadImage(photoUrls.get(index), imageView, false);
                index++;
            }
        }
        return index;
    }

    /**
     * Five or more URLs share the four-tile layout, and only as many URLs are used as that layout
     * has image views.
     */
    public final void buildPhotoLayout() {
        if (photoUrls.size() == 1) {
            RoundedImageView imageView = new RoundedImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            setPadding(0, 0, 0, 0);
            addView(imageView, -1, -1);
            imageView.setImageResource(R.drawable.ic_group_head_item);
            // Radius 60 applies to the single-photo case only; tiles loaded through loadImage use
            // no rounding.
            imageView.setCornerRadius(60);
            imageView.setBorderWidth(0);
            loadImage(photoUrls.get(0), imageView, true);
        } else if (photoUrls.size() == 2) {
            addLayoutHead(com.elnoren.mobile.R.layout.group_head_item_2);
            
        } else if (photoUrls.size() == 3) {
           addLayoutHead(com.elnoren.mobile.R.layout.group_head_item_3);
        } else if (photoUrls.size() >= 4) {
           addLayoutHead(com.elnoren.mobile.R.layout.group_head_item_4);
        }
    }

    public final LinearLayout inflateLayout(int layout) {
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(layout, null);
        fillImageViews(linearLayout, 0);
        return linearLayout;
    }

    /**
     * The placeholder is set first, so a reused ImageView shows it until a bitmap arrives; empty
     * URLs stop there. A cached file is decoded synchronously at imageSize and rounded with radius
     * 10 when isRound is true. A cache miss falls back to ImageLoader2 with the same placeholder.
     */
    public final void loadImage(final String photoUrl, final ImageView imageView, final boolean isRound) {
        imageView.setImageResource(R.drawable.ic_group_head_item);
        if (StringUtils3.isEmpty(photoUrl))
            return;
        String cacheFilePath = CacheFileUtil.getImagePath(photoUrl);
        Bitmap btp = imageLoader.loadLocalImageSync(cacheFilePath, imageSize);
        if (btp != null) {
            if(isRound) {
                new CornerRadiusDisplayer(10).display(btp, imageView);
            }else {
                imageView.setImageBitmap(btp);
            }
        } else {
            ImageLoader2.loadImage(context, photoUrl, imageView, R.drawable.ic_group_head_item);
        }
    }

    /**
     * Adds a full-size child on top of any existing children; unlike setPhotoList, this does not
     * call removeAllViews.
     */
    public void setImageBitmap(Bitmap bmp){
        ImageView ib = new ImageView(getContext());
        ib.setScaleType(ImageView.ScaleType.FIT_XY);
        setPadding(0, 0, 0, 0);
        addView(ib, -1, -1);
        new CornerRadiusDisplayer(10).display(bmp, ib);
    }

    public void  setImageResource(int resId){
        ImageView ib = new ImageView(getContext());
        ib.setScaleType(ImageView.ScaleType.FIT_XY);
        // Values below 1 are replaced by the default head image.
        if(resId < 1)
            resId =  R.drawable.ic_group_head_item;
        setPadding(0, 0, 0, 0);
        addView(ib, -1, -1);
        ib.setImageResource(resId);
    }

    public void setPhotoList(List<String> paths) {
        this.removeAllViews();
        // Null and empty lists both end with a single full-size placeholder.
        if (paths == null || paths.isEmpty()) {
            addPlaceholderImage();
            return;
        }
        photoUrls = new ArrayList<>();
        for (int i = 0; i < paths.size(); i++) {
            // Each URL is passed through squareUrl with size 120 before it is loaded.
            photoUrls.add(ImageUrlUtils.squareUrl(paths.get(i), 120));
        }
        buildPhotoLayout();
    }

    /**
     * Routes one URL through setPhotoList, so it takes the single rounded-image branch.
     */
    public void setUrl(String url){
        List<String> urls = new ArrayList<>();
        urls.add(ImageUrlUtils.squareUrl(url, 120));
        setPhotoList(urls);
    }


}
