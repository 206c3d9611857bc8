/*
 * Lays out one to three images of a recommendation in a single horizontal row of rounded,
 * centre-cropped views. The constructor precomputes pixel sizes from the screen width: the usable
 * row width and the width of each cell when two or three images share the row. setImages chooses
 * one size for all images through calcImageSizes, which for a single image may derive the size
 * from rw and rh query parameters in the URL. It then requests each image at that size through a
 * rewritten URL.
 */
package com.elnoren.mobile.study.home.mainpage.view;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import app.util4.CommonUtils2;
import app.util4.ImageUrlUtils;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.mobile.R;
import com.gartetor.util.ImageLoader2;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class RecommendImageLayout extends LinearLayout {

    public int cornerRadius;
    public int imageDivider;

    public int contentWidth;                               // 一图占满
    public int oneMinHeight;                              // 一图占满时高度较小的保护
    public int maxHeight;                                  // 一图占满时高度较大的保护

    public int twoImageWidth;
    public int mediumHeight;                               // 二图 等比缩放 以高为准时的另一边大小

    public int threeImageWidth;                            // 三图是 重新分配 每个图片大小

    public int defaultWidth;
    public int defaultHeight;

    public RecommendImageLayout(Context context) {
        this(context, null);
    }

    public RecommendImageLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecommendImageLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        int screenWidthPixels = ScreenUtil.getDisplay(ScreenUtil.getWindowManager(context)).getWidth();
        cornerRadius = (int) DimensionUtils.dpToPx(context, 4);             // 默认圆角 4Dp
        imageDivider = (int) (context.getResources().getDimension(R.dimen.home_image_divider));

        oneMinHeight = (int) (context.getResources().getDimension(R.dimen.home_image_one_min_height));
        // Row width is the screen width minus 30dp of side margins; for example a 1080px screen at
        // density 3 gives 1080 - 90 = 990px.
        contentWidth = (int) (screenWidthPixels - DimensionUtils.dpToPx(context, 30));    // 总宽 - 两边的 margin
        maxHeight = (int) (context.getResources().getDimension(R.dimen.home_image_max_height));

        // The row width minus one divider, split in two; with a 990px row and a 10px divider each
        // cell is (990 - 10) / 2 = 490px. The three-image width below subtracts two dividers and
        // splits in three, giving (990 - 20) / 3 = 323px.
        twoImageWidth = (contentWidth - imageDivider) / 2;

        mediumHeight = (int) (context.getResources().getDimension(R.dimen.home_image_Medium_height));
        threeImageWidth = (contentWidth - 2 * imageDivider) / 3;

        // Fallback size used by calcSizeFromUrl when the URL is blank or lacks rw or rh.
        defaultWidth = (int) DimensionUtils.dpToPx(context, 202.5f);
        defaultHeight = (int) DimensionUtils.dpToPx(context, 140);
    }

    /**
     * @param imageList 图片地址
     * @param imageSize 展示样式，如 PIC1_BIG
     */
    public void setImages(List<String> imageList, String imageSize) {
        // A null or empty list only hides the layout and returns before removeAllViews, so any
        // earlier images stay attached but invisible.
        if (imageList == null || imageList.isEmpty()) {
            setVisibility(GONE);
            return;
        }

        removeAllViews();

        int imageCount = imageList.size();
        int widthHeight[] = calcImageSizes(imageCount, imageSize, imageList);
        int imageWidth = widthHeight[0];
        int imageHeight = widthHeight[1];
        // 循环添加图片
        for (int i = 0; i < imageCount; i++) {
            RoundedImageView imageView = new RoundedImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // 给图片的四个角添加圆角
            imageView.setCornerRadius(cornerRadius);


            imageView.setBorderWidth(R.dimen.home_image_border);
            imageView.setBorderColor(getResources().getColor(R.color.home_image_border));


            // 设置长宽
            // 设置边距
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.width = imageWidth;
            layoutParams.height = imageHeight;
            // Every image after the first gets the divider as its left margin, so gaps appear only
            // between images and the row starts flush.
            layoutParams.leftMargin = i > 0 ? imageDivider : 0;
            layoutParams.rightMargin = 0;
            imageView.setLayoutParams(layoutParams);
            addView(imageView);
            String url = imageList.get(i);
            // The URL is rebuilt for the exact pixel size of its cell, so each image is requested
            // at the size it will be shown.
            String imageUrl = buildImageUrl(url, imageWidth, imageHeight);
            ImageLoader2.loadImage(getContext(), imageUrl, imageView, R.drawable.bg_img_default);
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
     * One image fills the row at maxHeight only when imageSize is PIC1_BIG, and otherwise takes
     * its size from its own URL. Two images are square half-width cells, and three or more are
     * square third-width cells.
     */
    public final int[] calcImageSizes(int imageCount, String imageSize, List<String> imageList) {
        int[] sizes = null;
        if (imageCount == 1) {
            if ("PIC1_BIG".equals(imageSize)) {
                // 一图：占整个宽度
                sizes = new int[] {contentWidth, maxHeight};
            } else {
                sizes = calcSizeFromUrl(imageList.get(0));
            }
        } else if (imageCount == 2) {
            sizes = new int[] {twoImageWidth, twoImageWidth};
        } else {
            sizes = new int[] {threeImageWidth, threeImageWidth};
        }
        return sizes;
    }

    /**
     * Derives a display size for a single image from the rw and rh query parameters of its URL,
     * using the fallback size when the URL is blank or either parameter is missing. A non-numeric
     * value makes Integer.parseInt throw NumberFormatException, which is not caught here.
     */
    public final int[] calcSizeFromUrl(String firstImage) {
        if (CommonUtils2.isBlank(firstImage)) {
            return new int[] {defaultWidth, defaultHeight};
        }
        Display display = ScreenUtil.getDisplay(ScreenUtil.getWindowManager(getContext()));
        int screenWidth = display.getWidth();
        String width = Uri.parse(firstImage).getQueryParameter("rw");
        String height = Uri.parse(firstImage).getQueryParameter("rh");
        if (TextUtils.isEmpty(width) || TextUtils.isEmpty(height)) {
            return new int[] {defaultWidth, defaultHeight};
        } else {
            int w = Integer.parseInt(width);
            int h = Integer.parseInt(height);
            // 宽或高为 0 时按 720*1280 处理
            int iw = w == 0 ? (16 * 45) : w;
            int ih = h == 0 ? 1280 : h;
            int sourceHeight = ih;
            // Worked cases on a 1080px screen with a 990px row: a square image becomes 648 by 648.
            // A portrait image with rw=600 and rh=900 gets height 702 and width 600 * 702 / 900 =
            // 468, which is raised to the 540 floor. A landscape image with rw=1200 and rh=600
            // gets height 540 and width 1080, which is capped at 990.
            if (iw == ih) {
                // 等宽高
                // 宽是屏幕宽度 0.6;
                iw = (int) (screenWidth * 0.6);
                ih = iw;
            } else if (ih > iw) {
                // 竖版图片;
                // 高度是屏幕宽度的0.65;
                ih = (int) (screenWidth * 0.65);
                iw = iw * ih / sourceHeight;
                if (iw <= screenWidth * 0.5) {
                    iw = (int) (screenWidth * 0.5);
                }
            } else if (iw > ih) {
                // 宽版图片;等比缩放到高度为屏幕宽度的 0.5
                ih = (int) (screenWidth * 0.5);
                iw = iw * ih / sourceHeight;
                // Keeps the width at least 1px when integer division rounds a very narrow result
                // down to 0.
                if (iw <= 0) {
                    iw = 1;
                }
                if (iw > contentWidth) {
                    iw = contentWidth;
                }
            } else {
                iw = 0;
                ih = 0;
            }
            return new int[] {iw, ih};
        }
    }


    public final String buildImageUrl(String originUrl, int w, int h) {
        return ImageUrlUtils.shapedUrl(originUrl, w, h, 1);
    }
}
