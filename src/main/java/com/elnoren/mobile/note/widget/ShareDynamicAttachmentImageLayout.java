/*
 * Shows a row of up to three square thumbnails sized from the screen width, plus a "more"
 * indicator when there are more than three images. The constructors compute the sizes,
 * onFinishInflate finds the child views, and setImageList sizes each slot, loads its URL and sets
 * the row's height. The layout must be inflated from XML with those child ids before setImageList
 * is called.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.core.util.AndroidUtil;
import com.elnoren.mobile.R;
import com.gartetor.util.ImageLoader2;

import java.util.List;

public class ShareDynamicAttachmentImageLayout extends RelativeLayout {

    public ImageView thumbnailView1;
    public ImageView thumbnailView2;
    public ImageView thumbnailView3;
    public ImageView[] thumbnailViews;
    public View imagesLayout;
    public ImageView firstImageView;
    public ImageView moreImageView;
    /**
     * 扣除左右边距之后的屏幕宽度
     */
    public int contentWidth;
    public int narrowContentWidth;
    public int twoImageSize;
    public int threeImageSize;
    public int screenWidth;
    public int screenHeight;
    public int maxImageSize;

    public ShareDynamicAttachmentImageLayout(Context context) {
        super(context);
        computeSizes();
    }

    public ShareDynamicAttachmentImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        computeSizes();
    }

    /**
     * An empty URL returns before any change, so the slot keeps its earlier visibility; otherwise
     * the slot is made visible again, since an earlier list may have left it INVISIBLE, and one
     * default drawable serves as both placeholder and error image.
     */
    public final void loadImage(final ImageView iv_note_image, final String imgUrl, int width, int height) {
        if (TextUtils.isEmpty(imgUrl)) {
            return;
        }
        iv_note_image.setVisibility(View.VISIBLE);
        ImageLoader2.loadImage(getContext(), imgUrl, iv_note_image, R.drawable.bg_img_default, R.drawable.bg_img_default, width, height);
    }

    /**
     * On a 1080 px screen at density 3: contentWidth = 1080 - 90 = 990, narrowContentWidth = 1080
     * - 135 = 945, twoImageSize = (990 - 15) / 2 = 487 and threeImageSize = (990 - 30) / 3 = 320,
     * leaving 5dp for each gap between squares.
     */
    public final void computeSizes() {
        // computes the sizes of the images
        screenWidth = ScreenUtil.getScreenSize(ScreenUtil.getDisplay(getContext())).getWidth();
        screenHeight = ScreenUtil.getScreenSize(ScreenUtil.getDisplay(getContext())).getHeight();

        contentWidth = (int) (screenWidth - DimensionUtils.dpToPx(getContext(), 30));
        narrowContentWidth = (int) (screenWidth - DimensionUtils.dpToPx(getContext(), 45));
        twoImageSize = (int) ((contentWidth - DimensionUtils.dpToPx(getContext(), 5)) / 2f);
        threeImageSize = (int) ((contentWidth - DimensionUtils.dpToPx(getContext(), 10)) / 3f);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        firstImageView = (ImageView) AndroidUtil.findChildView(this, R.id.iv_image0);
        thumbnailView1 = (ImageView) AndroidUtil.findChildView(this, R.id.iv_image);
        thumbnailView2 = (ImageView) AndroidUtil.findChildView(this, R.id.iv_image_2);
        thumbnailView3 = (ImageView) AndroidUtil.findChildView(this, R.id.iv_image_3);
        imagesLayout = AndroidUtil.findChildView(this, R.id.ll_images);
        moreImageView = (ImageView) AndroidUtil.findChildView(this, R.id.iv_more);
        thumbnailViews = new ImageView[]{thumbnailView1, thumbnailView2, thumbnailView3};
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setImageList(final List<String> image_List) {
        firstImageView.setVisibility(View.GONE);
        // A null list only hides firstImageView and leaves the thumbnails, the row height and the
        // more icon as they were.
        if (image_List != null) {
            int size = image_List.size();
            int width = 0;
            // More than two images use the three-per-row size, otherwise the two-per-row size; an
            // empty list still gets the two-per-row height with all three slots invisible.
            if (size > 2) {
                width = threeImageSize;
            } else {
                width = twoImageSize;
            }

            for (int i = 0; i < 3; i++) {
                ImageView iv_image = thumbnailViews[i];
                // Set size
                ViewGroup.LayoutParams params = iv_image.getLayoutParams();
                params.height = width;
                params.width = width;
                iv_image.setLayoutParams(params);

                int index = i;
                // With exactly four images, slots 0 and 1 show images 0 and 1 and slot 2 is left
                // invisible.
                if (size == 4 && i >= 2) {
                    if (i == 2) {
                        // 为了让四张图居中，中间不显示一张
                        iv_image.setVisibility(View.INVISIBLE);
                        continue;
                    }
                    index--; // 如果是四张图中间不显示
                }

                if (index < image_List.size()) {
                    loadImage(iv_image,
                            image_List.get(index),
                            params.width,
                            params.height);
                } else {
                    // Slots without an image become INVISIBLE rather than GONE, so they still take
                    // up their space in the row.
                    iv_image.setVisibility(View.INVISIBLE);
                }
            }

            // The layout's height is set to one square's size, so it holds a single row of
            // thumbnails.
            ViewGroup.LayoutParams params = getLayoutParams();
            params.height = width;
            setLayoutParams(params);
            if (image_List.size() > 3) {
                moreImageView.setVisibility(View.VISIBLE);
            } else {
                moreImageView.setVisibility(View.GONE);
            }
        }
    }
}
