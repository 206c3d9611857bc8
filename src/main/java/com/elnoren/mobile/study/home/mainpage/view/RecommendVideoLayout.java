/*
 * Lays out one to three video thumbnails of a recommendation in a single horizontal row of
 * HomeVideoImageView cells, using the same screen-width-based sizes as the image row. setImages
 * sizes every cell through calcImageSizes, rewrites each RecommendVideo's image URL for that size
 * and binds the video to its cell. Unlike the image row, a single video always fills the row at
 * maxHeight.
 */
package com.elnoren.mobile.study.home.mainpage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import app.util4.ImageUrlUtils;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendVideo;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class RecommendVideoLayout extends LinearLayout {

    public int cornerRadius;
    public int imageDivider;

    public int contentWidth;                               // 一图占满
    public int oneMinHeight;                              // 一图占满时高度较小的保护
    public int maxHeight;                                  // 一图占满时高度较大的保护

    public int twoImageWidth;
    public int mediumHeight;                               // 二图 等比缩放 以高为准时的另一边大小

    public int threeImageWidth;                            // 三图是 重新分配 每个图片大小


    public RecommendVideoLayout(Context context) {
        this(context, null);
    }

    public RecommendVideoLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecommendVideoLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        int screenWidthPixels = ScreenUtil.getDisplay(ScreenUtil.getWindowManager(context)).getWidth();
        cornerRadius = (int) DimensionUtils.dpToPx(context, 4);             // 默认圆角 4Dp
        imageDivider = (int) (context.getResources().getDimension(R.dimen.home_image_divider));

        oneMinHeight = (int) (context.getResources().getDimension(R.dimen.home_image_one_min_height));
        // Row width is the screen width minus 30dp of side margins; the two- and three-cell widths
        // below subtract one or two dividers from it before splitting.
        contentWidth = (int) (screenWidthPixels - DimensionUtils.dpToPx(context, 30));    // 总宽 - 两边的 margin
        maxHeight = (int) (context.getResources().getDimension(R.dimen.home_image_max_height));

        twoImageWidth = (contentWidth - imageDivider) / 2;

        mediumHeight = (int) (context.getResources().getDimension(R.dimen.home_image_Medium_height));
        threeImageWidth = (contentWidth - 2 * imageDivider) / 3;

    }

    /**
     * @param imageList 视频列表
     */
    public void setImages(List<RecommendVideo> imageList) {
        // A null or empty list only hides the layout and returns before removeAllViews, so earlier
        // thumbnails stay attached but invisible.
        if (imageList == null || imageList.isEmpty()) {
            setVisibility(GONE);
            return;
        }

        removeAllViews();

        int imageCount = imageList.size();
        int widthHeight[] = calcImageSizes(imageCount);
        int imageWidth = widthHeight[0];
        int imageHeight = widthHeight[1];
        // 循环添加图片
        for (int i = 0; i < imageCount; i++) {
            RecommendVideo video = imageList.get(i);
            // 设置长宽
            // 设置边距
            HomeVideoImageView imageView = new HomeVideoImageView(getContext());
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.width = imageWidth;
            layoutParams.height = imageHeight;
            layoutParams.leftMargin = i > 0 ? imageDivider : 0;
            layoutParams.rightMargin = 0;
            imageView.setLayoutParams(layoutParams);
            addView(imageView);
            String url = video.getImageUrl();
            String imageUrl = buildImageUrl(url, imageWidth, imageHeight);
            // The RecommendVideo objects passed in are changed in place: their image URL is
            // replaced by the sized URL before bind, so the caller's list afterwards holds
            // rewritten URLs.
            video.setImageUrl(imageUrl);
            imageView.bind(video);
        }

        setVisibility(VISIBLE);
    }

    public final void applyCornerRadii(RoundedImageView imageView, int index, int imageCount) {
        if (imageCount == 1) {
            // 1图时 四个角设置圆角(默认配置，可不写)
            imageView.setCornerRadius(cornerRadius, cornerRadius, cornerRadius, cornerRadius);
        } else if (imageCount == 2) {
            // 2图时 仅左边或右边两个圆角
            if (index == 0) {
                // 左边
                imageView.setCornerRadius(cornerRadius, 0, cornerRadius, 0);
            } else {
                // 右边
                imageView.setCornerRadius(0, cornerRadius, 0, cornerRadius);
            }
        } else {
            // 3图时 仅最左、最右两侧圆角
            if (index == 0) {
                // 左边
                imageView.setCornerRadius(cornerRadius, 0, cornerRadius, 0);
            } else if (index == 1) {
                // 中间
                imageView.setCornerRadius(0, 0, 0, 0);
            } else {
                // 右边
                imageView.setCornerRadius(0, cornerRadius, 0, cornerRadius);
            }
        }
    }

    /**
     * Sizes depend only on the count: one video fills the row at maxHeight, two are square
     * half-width cells, and three or more are square third-width cells.
     */
    public final int[] calcImageSizes(int imageCount) {
        int[] sizes = null;
        if (imageCount == 1) {
            sizes = new int[] {contentWidth, maxHeight};
        } else if (imageCount == 2) {
            sizes = new int[] {twoImageWidth, twoImageWidth};
        } else {
            sizes = new int[] {threeImageWidth, threeImageWidth};
        }
        return sizes;
    }



    public final String buildImageUrl(String originUrl, int w, int h) {
        return ImageUrlUtils.shapedUrl(originUrl, w, h, 1);
    }
}
