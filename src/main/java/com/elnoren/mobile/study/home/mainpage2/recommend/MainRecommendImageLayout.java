/*
 * Lays out the images and videos of a recommendation as one or two rows of rounded thumbnails. The
 * constructor derives pixel sizes from the screen width once. setImages then picks a cell size
 * through calculateRowSize, splits the items into rows and builds each row with createImageRow,
 * which makes an image view or a video cover for each item. Image URLs are rewritten for the cell
 * size before loading, and tapping a video cover opens AttachmentVideoActivity with that item's
 * attachment.
 */
package com.elnoren.mobile.study.home.mainpage2.recommend;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.library.util.TimeFormatter;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.player.attachment.AttachmentVideoActivity;
import com.elnoren.mobile.study.home.mainpage2.recommend.bean.ImageItem;
import com.elnoren.webkit.layer.StorageUnit;
import com.gartetor.util.ImageLoader2;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.util4.CommonUtils2;
import app.util4.ImageUrlUtils;

import java.util.List;

@NBSInstrumented
public class MainRecommendImageLayout extends LinearLayout {

    /**
     * Gap between neighbouring cells and between the two rows, equal to 5dp in pixels.
     */
    public int itemSpacing;

    public int oneImageMinHeight;  // 单个图片最小高度
    public int imageAreaWidth;  //屏幕宽度减去左右边距30dp


    public int maxImageHeight;  // 图片最大高度

    public int twoImageWidth;  // 两张图时图片的宽度
    public int mediumImageHeight;

    public int threeImageWidth;
    /**
     * Fallback size that getImageSize returns when a single item's URL carries no usable
     * dimensions.
     */
    public int defaultVideoWidth;   //默认的视频宽度

    public int defaultVideoHeight;  //默认的视频高度


    public MainRecommendImageLayout(Context context) {
        this(context, null);
    }

    public MainRecommendImageLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainRecommendImageLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);

        // Measured only here, so the cached sizes do not follow later changes in display width.
        int screenWidth = ScreenUtil.getSize(ScreenUtil.getDisplay(context)).getWidth();

        //5dp
        itemSpacing = (int)(DimensionUtils.dpToPx(getContext(), 5));
        oneImageMinHeight = (int)context.getResources().getDimension(R.dimen.home_image_one_min_height);

        imageAreaWidth = (int)(screenWidth - DimensionUtils.dpToPx(context, 30f));
        maxImageHeight = (int)context.getResources().getDimension(R.dimen.home_image_max_height);

        // On a 1080 px wide screen at density 3, imageAreaWidth is 990 and itemSpacing is 15, so
        // each two-image cell is (990 - 15) / 2 = 487 px wide.
        twoImageWidth = (imageAreaWidth - itemSpacing) / 2;
        mediumImageHeight = (int)context.getResources().getDimension(R.dimen.home_image_Medium_height);

        // Three cells have two gaps between them, giving (990 - 30) / 3 = 320 px on the same
        // screen.
        threeImageWidth = (imageAreaWidth - itemSpacing * 2) / 3;

        //视频的默认宽高
        defaultVideoWidth = (int)DimensionUtils.dpToPx(context, 202.5f);
        defaultVideoHeight = (int)DimensionUtils.dpToPx(context, 140f);
    }


    public void setImages(List<ImageItem> imageList) {
        // Returns before removeAllViews, so rows from an earlier call stay attached but hidden.
        if(imageList == null || imageList.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        // Clears the rows from any previous call, so binding again does not stack new rows under
        // old ones.
        removeAllViews();

        int imageCount = imageList.size();
        int[] imageSize = calculateRowSize(imageCount, imageList);
        int singleImageWidth = imageSize[0];
        int singleImageHeight = imageSize[1];


        // For example, 2 items form one row of two 487 px squares, 4 items form two rows of two
        // 320 px squares, and 6 items form two rows of three. Each second row gets itemSpacing as
        // its top margin.
        if(imageCount <= 3) {   // 一行即放的下
            addView(createImageRow(imageList, singleImageWidth, singleImageHeight,  0));
        } else {
            if(imageCount == 4) {
                // 2 2图
                addView(createImageRow(imageList.subList(0, 2), singleImageWidth, singleImageHeight, 0));
                addView(createImageRow(imageList.subList(2, imageCount), singleImageWidth, singleImageHeight, itemSpacing));
            } else {
                // 第一行3张 其余放第二行
                addView(createImageRow(imageList.subList(0, 3), singleImageWidth, singleImageHeight, 0));
                addView(createImageRow(imageList.subList(3, imageList.size() ), singleImageWidth, singleImageHeight, itemSpacing));
            }
        }

        setVisibility(VISIBLE);





    }


    /**
     * Only a single item keeps its own aspect ratio, through getImageSize. Two items share square
     * cells of twoImageWidth, and three or more items use square cells of threeImageWidth.
     */
    public final int[] calculateRowSize(int imageCount, List<ImageItem> imageItemList) {
        if(imageCount == 1) {
            return getImageSize(imageItemList.get(0).getUrl());
        }

        if(imageCount == 2) {
            return new int[] {twoImageWidth, twoImageWidth};
        }

        return new int[] {threeImageWidth, threeImageWidth};

    }

    public final View createImageRow(List<ImageItem> imageItemList, int singleImageWidth, int singleImageHeight,  int topMargin) {
        LinearLayout rowLayout = new LinearLayout(getContext());
        rowLayout.setOrientation(HORIZONTAL);

        int imageCount = imageItemList.size();
        for (int i = 0; i < imageCount; i ++) {
            ImageItem imageItem = imageItemList.get(i);
            // The margin depends only on the index, so a cell keeps its left gap even when a video
            // item before it is left out.
            int leftMargin = i > 0 ? itemSpacing : 0;

            if(imageItem.isVideo()) {   //是视频
                View videoView = createVideoView(imageItem, singleImageWidth, singleImageHeight, leftMargin,  topMargin);
                // createVideoView returns null for an item without attachment video data, and such
                // an item adds nothing to the row.
                if(videoView != null) {
                    videoView.setOnClickListener(view -> onVideoClick(imageItem, view));
                    rowLayout.addView(videoView);
                }
            } else {    //是图片项
                View itemView = createImageView(imageItem, singleImageWidth, singleImageHeight, leftMargin, topMargin);
                rowLayout.addView(itemView);
            }
        }

        LayoutParams rowLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rowLayout.setLayoutParams(rowLayoutParams);
        return rowLayout;
    }

    public final String buildImageUrl(String imageUrl, int singleImageWidth, int singleImageHeight) {
        // Asks ImageUrlUtils.shapedUrl for a URL matching the cell's pixel size, with the crop
        // flag set to 1.
        int isCrop = 1;
        return ImageUrlUtils.shapedUrl(imageUrl, singleImageWidth, singleImageHeight, isCrop);
    }

    public final View createImageView(ImageItem imageItem, int singleImageWidth, int singleImageHeight, int  leftMargin, int topMargin) {
        RoundedImageView imageView = new RoundedImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setBorderWidth(R.dimen.home_image_border);
        imageView.setCornerRadius(DimensionUtils.dpToPx(getContext(), 4));  //单位px
        imageView.setBorderColor(getResources().getColor(R.color.home_image_border));  //边框颜色
        // Width and height are immediately overwritten with the exact cell size, and the margins
        // create the gaps between cells and between rows.
        LayoutParams viewLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        viewLayoutParams.width = singleImageWidth;
        viewLayoutParams.height = singleImageHeight;
        viewLayoutParams.leftMargin = leftMargin;
        viewLayoutParams.topMargin = topMargin;


        imageView.setLayoutParams(viewLayoutParams);
        String imageUrl = imageItem.getUrl();


        String newImageUrl = buildImageUrl(imageUrl,  singleImageWidth, singleImageHeight);
        ImageLoader2.loadImage(getContext(), newImageUrl, imageView,  R.drawable.bg_img_default);

        return imageView;
    }

    public final View createVideoView(ImageItem imageItem, int singleImageWidth, int singleImageHeight, int  leftMargin, int topMargin) {
        View convertView = null;
        if(imageItem.getAttachment() != null && imageItem.getAttachment().getAtt_video() != null) {
            AttVideo attVideo = imageItem.getAttachment().getAtt_video();

            // Inflated without a parent, so the root view has its layout params set explicitly
            // below before the row adds it.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.view_main_record_recommend_video, null);

            RoundedImageView videoView = (RoundedImageView)convertView.findViewById(R.id.iv_video);
            LayoutParams viewLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            viewLayoutParams.width = singleImageWidth;
            viewLayoutParams.height = singleImageHeight;


            viewLayoutParams.leftMargin = leftMargin;
            viewLayoutParams.topMargin = topMargin;

            //视频的时间和大小
            convertView.setLayoutParams(viewLayoutParams);
            TextView sizeView = (TextView)convertView.findViewById(R.id.tv_size);
            TextView timeView = (TextView)convertView.findViewById(R.id.tv_time);


            String imageUrl = imageItem.getUrl();
            String newImageUrl = buildImageUrl(imageUrl,  singleImageWidth, singleImageHeight);
            ImageLoader2.loadImage(getContext(), newImageUrl, videoView,  R.drawable.bg_img_default);
            sizeView.setText(StorageUnit.BYTES.size(attVideo.getFileLength()));
            // The video length is multiplied by 1000 in long arithmetic, so a large value cannot
            // overflow int before formatting.
            timeView.setText(TimeFormatter.formatDurationWithLevel(attVideo.getVideoLength() * (long)1000, TimeFormatter.Format.TT, 2));

        }


        return convertView;
    }


    private void onVideoClick(ImageItem imageItem, View view) {
        // The enter and exit calls bracket the click handler, and playVideo must stay between
        // them.
        NBSActionInstrumentation.onClickEventEnter(view);
        playVideo(imageItem.getAttachment());
        NBSActionInstrumentation.onClickEventExit();
    }


    /**
     * Reads a width and height from the URL's "rw" and "rh" query parameters and scales a cell
     * from them relative to the current screen width. Missing, non-digit or unparseable values
     * give the default video size. For example, on a 1080 px screen, rw=720 and rh=1280 give a
     * height of 702 and a width of 702 * 720 / 1280 = 394, which is raised to the 540 minimum for
     * a 540 x 702 cell. rw=1920 and rh=1080 give a cell 960 wide and 540 high.
     */
    public final int[] getImageSize(String imageUrl) {
        if(CommonUtils2.isBlank(imageUrl)) {
            return new int[]{defaultVideoWidth, defaultVideoHeight};
        }

        int screenWidth = ScreenUtil.getSize(ScreenUtil.getDisplay(getContext())).getWidth();

        Uri uri = Uri.parse(imageUrl);
        String w = uri.getQueryParameter("rw");
        String h = uri.getQueryParameter("rh");

        if(w == null ||  !TextUtils.isDigitsOnly(w)
        || h == null ||  !TextUtils.isDigitsOnly(h)) {   //无法正确解析宽高
            return new int[]{defaultVideoWidth, defaultVideoHeight};
        } else {
            int resolutionWidth;
            int resolutionHeight;
            // isDigitsOnly accepts values too long for an int, and parseInt throws on those, so
            // they also fall back to the default size.
            try {
                resolutionWidth = Integer.parseInt(w);
                resolutionHeight = Integer.parseInt(h);
            } catch (NumberFormatException e) {
                return new int[]{defaultVideoWidth, defaultVideoHeight};
            }

            int itemWidth;  //最终view的宽
            int itemHeight; //最终view的高

            // A zero in either dimension is replaced on its own by 720 or 1280, so rw=0 with rh=0
            // is treated as a 720 x 1280 portrait source.
            if(resolutionWidth == 0) {
                resolutionWidth = 720;
            }

            if(resolutionHeight == 0) {
                resolutionHeight = 1280;
            }



            // A square source becomes a square 0.6 times the screen width, which is 648 px on a
            // 1080 px screen.
            if(resolutionWidth == resolutionHeight) { // 1:1
                itemWidth =  (int)(screenWidth * 0.6);
                itemHeight = (int)(screenWidth * 0.6);

            } else if(resolutionHeight > resolutionWidth){  //9:16或更长
                double videoAreaHeightRatio = 0.65;
                itemHeight = (int)(screenWidth * videoAreaHeightRatio);//代表视频区域的高
                itemWidth = itemHeight * resolutionWidth / resolutionHeight;

                // Any computed width up to half the screen becomes exactly half, so very tall
                // sources do not shrink into a narrow strip.
                int minWidth = (int)(screenWidth * 0.5) ; //最小宽度为屏幕宽度0.5
                if(itemWidth <= minWidth) {
                    itemWidth = minWidth;
                }
            } else {
                itemHeight = (int)(screenWidth * 0.5);//代表视频区域的高

                //以视频区域高为基准 计算视频实际宽
                itemWidth = itemHeight * resolutionWidth / resolutionHeight;
                if(itemWidth <= 0) {
                    itemWidth = 1;
                }

                // Wide sources are capped at the image area width: 3840 x 1080 on a 1080 px screen
                // at density 3 gives 540 * 3840 / 1080 = 1920, which is capped to 990.
                if(itemWidth > imageAreaWidth) {
                    itemWidth = imageAreaWidth;
                }
            }

            return new int[]{itemWidth, itemHeight};
        }
    }


    public final void playVideo(Attachment att) {
        Intent intent = new Intent(getContext(), AttachmentVideoActivity.class);
        // The attachment is passed under the "videoAttachment" extra key, the same key
        // ZhiVideoView uses to start this activity.
        intent.putExtra("videoAttachment", att);
        getContext().startActivity(intent);
    }
}
