/*
 * Lays out a list of image URLs as rows of rounded, center-cropped images sized from the screen
 * width. setImages first gets one shared width and height from computeImageSize, which for a
 * single image may read size hints from its URL through computeSizeFromUrl. It then splits the
 * list into rows and builds each row with buildRowLayout. The size fields are fixed once in the
 * constructor. computeSizeFromUrl is the only code that reads the screen width again.
 */
package com.elnoren.mobile.study.home.mainpage2.active;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.mobile.R;
import com.gartetor.util.ImageLoader2;
import com.makeramen.roundedimageview.RoundedImageView;

import app.util4.CommonUtils2;
import app.util4.ImageUrlUtils;

import java.util.List;

public class HotImageLayout extends LinearLayout {

    public int imageSpacing;      // 图片间距
    public int oneImageMinHeight;   //仅一张图时最小高度
    public int maxImageWidth;     //仅一张图时最大宽度
    public int maxImageHeight;    //仅一张图时最大高度
    public int twoImageWidth;     //2大图时宽度
    public int mediumImageHeight; //2中图 小图3列时的统一高度
    public int threeImageWidth;  //3中图 小图3列时的统一宽度
    public int defaultImageWidth;  //默认图片宽度
    public int defaultImageHeight;  //图片默认高度

    public HotImageLayout(Context context) {
        this(context, null);
    }

    public HotImageLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HotImageLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        //屏幕宽度
        int windowsScreenWidth = ScreenUtil.getScreenSize(ScreenUtil.getDisplay(context)).getWidth();

        imageSpacing = (int) DimensionUtils.dpToPx(getContext(), 5);

        oneImageMinHeight = (int) context.getResources().getDimension(R.dimen.home_image_one_min_height);

        //仅一张图 宽度 减去 Activity 的 leftMargin和rightMargin
        maxImageWidth = (int) (windowsScreenWidth - DimensionUtils.dpToPx(context, 30));
        maxImageHeight = (int) context.getResources().getDimension(R.dimen.home_image_max_height);
        // Example: on a 1080 px screen where 5 dp is 15 px and 30 dp is 90 px, maxImageWidth is
        // 990 and this is (990 - 15) / 2 = 487. Integer division drops the remainder.
        twoImageWidth = (maxImageWidth - imageSpacing) / 2;
        mediumImageHeight = (int) context.getResources().getDimension(R.dimen.home_image_Medium_height);

        // Three columns with two gaps fill maxImageWidth: (990 - 30) / 3 = 320, and 3 * 320 + 2 *
        // 15 = 990.
        threeImageWidth = (maxImageWidth - (2 * imageSpacing)) / 3;

        defaultImageWidth = (int) DimensionUtils.dpToPx(context, 202.5f);
        defaultImageHeight = (int) DimensionUtils.dpToPx(context, 140);

    }

    public final String buildImageUrl(String originalUrl, int width, int height) {
        return ImageUrlUtils.shapedUrl(originalUrl, width, height, ImageUrlUtils.SHAPE_CROP);
    }

    /**
     * Every image in the row gets the same width and height. Each image except the first gets a
     * left margin of imageSpacing. All of them get the given top margin, which setImages uses to
     * space the second row.
     */
    public final View buildRowLayout(List<String> subImage, int width, int height, int topMargin) {

        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(HORIZONTAL);

        for (int i = 0; i < subImage.size(); i++) {

            RoundedImageView imageView = new RoundedImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // 描边宽度
            imageView.setBorderWidth(R.dimen.home_image_border);
            // 描边颜色
            imageView.setBorderColor(getResources().getColor(R.color.home_image_border));

            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.width = width;
            layoutParams.height = height;
            layoutParams.leftMargin = i > 0 ? imageSpacing : 0;
            layoutParams.rightMargin = 0;
            layoutParams.topMargin = topMargin;
            imageView.setLayoutParams(layoutParams);
            layout.addView(imageView);


            // The request asks for a crop at the exact pixel size shown, and bg_img_default is
            // shown until the image loads.
            ImageLoader2.loadImage(getContext(),
                    buildImageUrl(subImage.get(i), width, height), imageView, R.drawable.bg_img_default);


        }

        layout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        return layout;
    }


    /**
     * Returns {width, height}, shared by every image. Only a single image can be non-square:
     * PIC1_BIG takes the full max box, and any other status defers to the URL hints. Two images
     * get twoImageWidth squares. Three or more, including the 2 + 2 layout for four, get
     * threeImageWidth squares.
     */
    public final int[] computeImageSize(int imageCount, String acStatus, List<String> photoUrls) {

        int[] result = new int[2];

        if (imageCount == 1) {

            if ("PIC1_BIG".equals(acStatus)) {
                result[0] = maxImageWidth;
                result[1] = maxImageHeight;

            } else {
                int[] calResult = computeSizeFromUrl(photoUrls.get(0));
                result[0] = calResult[0];
                result[1] = calResult[1];
            }

        } else {
            //2张图时两列等宽的正方形
            if (imageCount == 2) {
                result[0] = twoImageWidth;
                result[1] = twoImageWidth;
            }  //3中图 小图3列时的统一宽度
            else {
                result[0] = threeImageWidth;
                result[1] = threeImageWidth;
            }
        }
        return result;

    }

    public final int[] computeSizeFromUrl(String url) {

        // A blank URL, a missing or non-digit rw or rh, or a number too long for an int all give
        // the default 202.5 x 140 dp box.
        if (CommonUtils2.isBlank(url)) {
            return new int[]{defaultImageWidth, defaultImageHeight};
        } else {

            int[] result = new int[2];

            int windowsScreenWidth = ScreenUtil.getScreenSize(ScreenUtil.getDisplay(getContext())).getWidth();


            String rw = Uri.parse(url).getQueryParameter("rw");
            String rh = Uri.parse(url).getQueryParameter("rh");


            if (rw != null && TextUtils.isDigitsOnly(rw) && rh != null && TextUtils.isDigitsOnly(rh)) {

                int width;
                int height;
                try {
                    width = Integer.parseInt(rw);
                    height = Integer.parseInt(rh);
                } catch (NumberFormatException e) {
                    return new int[]{defaultImageWidth, defaultImageHeight};
                }

                // Replacing a zero side keeps the ratios below from dividing by zero, so a 0 x 0
                // hint counts as a 720 x 1280 portrait.
                if (width == 0) width = 720;
                if (height == 0) height = 1280;

                int h = 0;
                int w = 0;

                // The height is a fixed share of the screen width and the width follows the aspect
                // ratio. A square image is 648 x 648 on a 1080 px screen.
                if (width == height) {
                    //统一给定 60%
                    h = w = (int) (windowsScreenWidth * 0.60);
                } else if (height > width) {
                    //统一给定 65%
                    h = (int) (windowsScreenWidth * 0.65);
                    // Portrait example, 800 x 1200 on a 1080 px screen: h = 702 and w = 800 * 702
                    // / 1200 = 468. That is raised to the floor of half the screen width, 540.
                    w = width * h / height;
                    if (w <= windowsScreenWidth * 0.5) {
                        w = (int) (windowsScreenWidth * 0.5);
                    }


                } else {
                    //统一给定 50%
                    h = (int) (windowsScreenWidth * 0.5);
                    // Landscape example, 1600 x 900: h = 540 and w = 1600 * 540 / 900 = 960, which
                    // is under the 990 cap. The minimum of 1 keeps the width positive when integer
                    // division rounds down to 0.
                    w = width * h / height;
                    if (w <= 0) w = 1;
                    if (w > maxImageWidth) w = maxImageWidth;

                }


                result[0] = w;
                result[1] = h;
                return result;

            } else {

                result[0] = defaultImageWidth;
                result[1] = defaultImageHeight;
                return result;
            }

        }

    }

    public void setImages(List<String> photoUrls, String acStatus) {

        // A null or empty list hides the layout without removing earlier rows. Otherwise the old
        // rows are cleared before the new ones are added.
        if (photoUrls == null || photoUrls.isEmpty()) {
            setVisibility(GONE);
            return;
        }

        removeAllViews();
        int imageCount = photoUrls.size();

        int[] sizeResults = computeImageSize(imageCount, acStatus, photoUrls);

        int width = sizeResults[0];
        int height = sizeResults[1];

        // Up to three images fit in one row and four split as 2 + 2. Five or more put three in the
        // first row and all the rest in a single second row, so seven images give rows of 3 and 4.
        if (imageCount <= 3) {
            View layout = buildRowLayout(photoUrls, width, height, 0);
            addView(layout);
        } else if (imageCount == 4) {

            List<String> subImage = photoUrls.subList(0, 2);
            View layout = buildRowLayout(subImage, width, height, 0);
            addView(layout);

            subImage = photoUrls.subList(2, imageCount);
            layout = buildRowLayout(subImage, width, height, imageSpacing);

            addView(layout);

        } else {

            List<String> subImage = photoUrls.subList(0, 3);
            View layout = buildRowLayout(subImage, width, height, 0);
            addView(layout);

            subImage = photoUrls.subList(3, photoUrls.size());
            layout = buildRowLayout(subImage, width, height, imageSpacing);

            addView(layout);

        }

        setVisibility(VISIBLE);

    }

}
