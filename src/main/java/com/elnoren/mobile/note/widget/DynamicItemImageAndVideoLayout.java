/*
 * Lays out a post's media as a grid of at most six tiles, with videos placed before images and a
 * "more" icon in the bottom-right corner when items were cut. Callers load data through setItems,
 * which moves video attachments out of the list they pass in. Each onMeasure then runs
 * refreshItems, which reads missing image sizes from local files, drops tiny images, trims to six
 * items and rebuilds the children. A single item is sized from its aspect ratio, two items share
 * one row of squares, and three or more fill a three-column square grid placed by onLayout.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.group.TopicImage;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 社团动态内容区域的多媒体数据
 */
@NBSInstrumented
public class DynamicItemImageAndVideoLayout extends ViewGroup {

    /**
     * Static, so every instance rewrites these in initViews and all instances share the last pixel
     * values written; spacing is the gap between tiles.
     */
    public static int spacing = 0;
    /**
     * Pixel margin that a landscape single item leaves free beside it in computeMediaSize.
     */
    public static int minSideWidth = 0;

    public List<AttVideo> videos = new ArrayList<>(); // 视频对象
    public List<TopicImage> images = new ArrayList<>(); // 要展示的图片对象
    /**
     * Filled once, from the filtered but untrimmed images, and passed to the click callback so a
     * viewer can page past the six shown tiles.
     */
    public List<TopicImage> allImages = new ArrayList<>(); // 所有参与传递的图片对象
    public List<Attachment> attachments = new ArrayList<>();
    public List<DynamicItemImageView> imageViews = new ArrayList<>();
    public List<DynamicItemVideoView> videoViews = new ArrayList<>();
    public ImageView moreIcon;
    public boolean hasOverflow;
    /**
     * Image count reported by the caller; setItems replaces it with the list size when it is zero
     * or negative, and refreshItems compares it with the shown images to decide on the "more"
     * icon.
     */
    public int totalCount;//原始图片的个数
    public boolean removeSmall;
    public int type;
    public int tagType;
    public int typeReply;
    /**
     * Inset of the "more" icon from the bottom-right corner.
     */
    public int padding;

    public OnOperateItemCallbacks operateItemCallbacks;
    public OnOperateItemImageCallbacks operateItemImageCallbacks;

    public DynamicItemImageAndVideoLayout(Context context) {
        this(context, null);
    }

    public DynamicItemImageAndVideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public final void initViews() {
        // Converts dp to pixels once per instance, so sizes follow screen density.
        padding = (int) DimensionUtils.dpToPx(getContext(), 2);
        spacing = (int) DimensionUtils.dpToPx(getContext(), 5);
        minSideWidth = (int) DimensionUtils.dpToPx(getContext(), 30);
        moreIcon = new ImageView(getContext());
        moreIcon.setImageResource(R.drawable.pic_more);
        setClickable(false);
        setLongClickable(false);
    }

    /**
     * 是否包含多媒体数据对象
     *
     * @return 如果image和video都为空则返回true
     */
    public boolean isEmpty() {
        return images.isEmpty() && videos.isEmpty();
    }

    /**
     * Prepares the data for a given content width and rebuilds the children; onMeasure calls it on
     * every pass, and its trimming changes the lists for good until the next setItems.
     */
    public final void refreshItems(int width) {
        // 加载图片的宽和高
        for (TopicImage image : images) {
            loadImageSize(image);
        }
        //去除比较小的图片
        filterSmallImages(width);
        // Runs only on the first pass after clearItems, so allImages keeps every image that passed
        // the size filter and stays unchanged by later trimming.
        if (allImages.isEmpty()) {
            allImages.addAll(images);
        }
        int imagesSize = images.size() + videos.size();//图片和视频总数
        // Despite its name, maxVideoCount is the number of images kept, and 6 minus it is the
        // number of videos kept. For example, 8 images and 2 videos keep min(5, 8) = 5 images and
        // 1 video, while 0 images and 9 videos keep 0 images and 6 videos.
        if (imagesSize > 6) {
            hasOverflow = true;
            int maxVideoCount = 6;
            if (!videos.isEmpty()) {//有视频
                maxVideoCount = Math.min(5, images.size());
            }

            for (int i = maxVideoCount; i < images.size(); i++) {
                // Removing at i and then stepping i back deletes from the end of the kept range
                // until the list length equals the limit.
                images.remove(i);
                i--;
            }

            for (int i = 6 - maxVideoCount; i < videos.size(); i++) {
                videos.remove(i);
                // The attachment is removed at the same index because addItemViews pairs videos
                // and attachments by position.
                attachments.remove(i);
                i--;
            }
        } else if (imagesSize == 6 && (totalCount + videos.size()) > 6) {
            hasOverflow = true;
        }
        if (isEmpty()) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            addItemViews();
        }
    }


    /**
     * 去除小图
     */
    public final void filterSmallImages(int width) {
        // Only works when setItems asked for it; images whose width or height is still 0 are
        // always kept.
        if (removeSmall && !images.isEmpty()) {
            for (int i = 0; i < images.size(); i++) {
                // With three or more items each tile is a third of the row, so an image is dropped
                // when a side is under a fifth of that. With a width of 1000 and a spacing of 14,
                // the cell is 324, so a side under 65 is dropped.
                if ((images.size() + videos.size()) >= 3 && !images.isEmpty()) {
                    int screenWidth = (width - spacing * 2) / 3;
                    TopicImage imgM = images.get(i);
                    if (imgM.getWidth() != 0 && imgM.getHeight() != 0
                            && ((imgM.getHeight() * 5 < screenWidth) || imgM.getWidth() * 5 < screenWidth)) {
                        // The index is stepped back so the next image, which moved into this slot,
                        // is checked too.
                        images.remove(i--);
                        // Once the count falls below three, the tiles grow into the two-item
                        // layout, so the check restarts from the first image against the larger
                        // size, and the break stops this loop.
                        if ((images.size() + videos.size()) < 3 && !images.isEmpty()) {//需要从第一次开始找
                            filterSmallImages(width);
                            break;
                        }
                    }
                } else if ((images.size() + videos.size()) == 2 && !images.isEmpty()) {
                    // With two items each tile is half the row minus the gap, so the size limit is
                    // higher than in the three-item case.
                    int screenWidth = (width - spacing) / 2;
                    TopicImage imgM = images.get(i);
                    if (imgM.getWidth() != 0 && imgM.getHeight() != 0
                            && (imgM.getHeight() * 5 < screenWidth || imgM.getWidth() * 5 < screenWidth)) {
                        images.remove(i--);
                        if ((images.size() + videos.size()) < 2 && !images.isEmpty()) {
                            filterSmallImages(width);
                            break;
                        }
                    }
                } else if ((images.size() + videos.size()) == 1 && !images.isEmpty()) {
                    // A lone image is compared with the size computeMediaSize would give it, so it
                    // is dropped only when a side is under a fifth of its own displayed side.
                    Size size = getImageSize(images.get(0), width);
                    TopicImage imgM = images.get(i);
                    if (imgM.getWidth() != 0 && imgM.getHeight() != 0
                            && (imgM.getHeight() * 5 < size.getHeight() || imgM.getWidth() * 5 < size.getWidth())) {
                        images.remove(i--);
                        continue;
                    }
                }
            }
        }
    }

    /**
     * 清空所有的数据
     */
    public void clearItems() {
        // Clears the data lists only; the pooled imageViews and videoViews, the callbacks and the
        // type fields stay as they are.
        images.clear();
        videos.clear();
        attachments.clear();
        allImages.clear();
        hasOverflow = false;
        totalCount = 0;
        removeSmall = false;
    }

    public void setItems(List<? extends TopicImage> images, List<Attachment> attachments) {
        setItems(images, 0, attachments);
    }

    public void setItems(List<? extends TopicImage> images, int total, List<Attachment> attachments) {
        setItems(images, total, attachments, false);
    }

    /**
     * The attachments argument is changed in place: each type-29 attachment that carries a video
     * is removed from it and kept here, and other attachments stay with the caller.
     */
    public void setItems(final List<? extends TopicImage> existImages, int total, final List<Attachment> attachments,
                         boolean removeSmall) {
        clearItems();
        this.removeSmall = removeSmall;
        totalCount = total;
        if (existImages != null) {
            if (total <= 0) {
                // A total of zero or less means the caller did not say how many images exist, so
                // the given list length is used.
                total = existImages.size();
                totalCount = total;
            }
            for (TopicImage img : existImages) {
                this.images.add(img);
            }
        }
        if (attachments != null) {
            for (int i = 0; i < attachments.size(); i++) {
                Attachment attachment = attachments.get(i);
                if (attachment.getAttachmentType() == 29 && attachment.getAtt_video() != null) {
                    videos.add(attachment.getAtt_video());
                    this.attachments.add(attachment);
                    attachments.remove(i);
                    // The index is stepped back after each removal so the element that moved into
                    // slot i is not skipped.
                    i--;
                }
            }
        }

        // Old children are dropped at once; new ones are only added by refreshItems during the
        // next measure pass.
        removeAllViews();
        setVisibility(VISIBLE);
    }

    /**
     * 将所有的 图片添加到 容器里
     */
    public final void addItemViews() {
        // Child order sets grid position: videos come first and images follow, and onLayout and
        // onMeasure rely on that order.
        removeAllViews();
        int count = videos.size() + images.size();
        //先添加视频
        int videoIndex = 0;
        for (int i = 0; i < videos.size(); i++) {
            final DynamicItemVideoView videoView;
            // Views from earlier passes are reused by position before new ones are created, so
            // rebinding a recycled item does not allocate views again.
            if (videoIndex < videoViews.size()) {
                videoView = videoViews.get(videoIndex++);
            } else {
                videoView = new DynamicItemVideoView(getContext());
                videoViews.add(videoView);
                videoIndex++;
            }
            // The attachment at the same index as the video is the one it was paired with in
            // setItems.
            final Attachment attachment = attachments.get(i);
            videoView.setAttVideo(videos.get(i));
            videoView.setAttachment(attachment);
            videoView.setType(type);
            videoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    NBSActionInstrumentation.onLongClickEventEnter(v, this);
                    if (operateItemCallbacks != null) {
                        operateItemCallbacks.onItemLongClick(attachment, videoView);
                    }
                    NBSActionInstrumentation.onLongClickEventExit();
                    // Returning true consumes the long click even when no callback is set.
                    return true;
                }
            });
            addView(videoView);
        }

        //添加图片
        int mImageIndex = 0;
        for (int i = 0; i < images.size(); i++) {
            final DynamicItemImageView imageView;
            if (mImageIndex < imageViews.size()) {
                imageView = imageViews.get(mImageIndex++);
            } else {
                imageView = new DynamicItemImageView(getContext());
                imageViews.add(imageView);
                mImageIndex++;
            }
            // Passes 720 when this image is the only item and 320 for grid tiles.
            imageView.setTopicImage(images.get(i), count == 1 ? 720 : 320);
            // The click handler is attached only when typeReply is 1.
            if (typeReply == 1) {
                // The index is copied to a final local so the listener can capture it; it matches
                // the position in allImages because trimming only removes images from the end.
                final int p = i;
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        if (operateItemImageCallbacks != null && p < allImages.size()) {
                            operateItemImageCallbacks.onImageClick(allImages, p);
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
            addView(imageView);
        }
        // When hasOverflow is set there are six media children, so the icon becomes child 6, which
        // onLayout pins to the corner.
        if (hasOverflow) {
            addView(moreIcon);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        if (isEmpty()) {
            return;
        }
        int childCount = getChildCount();
        if (childCount <= 0) {
            return;
        }
        Point point = new Point(0, 0);
        View child = getChildAt(0);
        //布局第一个
        child.layout(point.x, point.y,
                point.x + child.getMeasuredWidth(),
                point.y + child.getMeasuredHeight());
        // One child fills the top-left origin at the size onMeasure gave it, so nothing else is
        // placed.
        if (childCount == 1) {
            return;
        }
        point.x += child.getMeasuredWidth() + spacing;
        child = getChildAt(1);
        //布局第二个
        child.layout(point.x, point.y,
                point.x + child.getMeasuredWidth(),
                point.y + child.getMeasuredHeight());
        if (childCount == 2) {
            return;
        }
        // With four children the cursor skips the third column so the wrap check below moves the
        // third child to the second row, which gives a two-by-two grid.
        if (childCount == 4) {
            point.x += child.getMeasuredWidth() + spacing;
        }
        //布局其他图片
        for (int i = 2; i < childCount; i++) {
            if (i < 6) {
                point.x += child.getMeasuredWidth() + spacing;
                // Three cells plus gaps exceed the measured width, so the cursor wraps to the next
                // row after the third column. With five children, children 3 and 4 land in row two
                // at columns 0 and 1.
                if (point.x >= getMeasuredWidth()) {
                    point.x = 0;
                    point.y += child.getMeasuredHeight() + spacing;
                }
                child = getChildAt(i);
                child.layout(point.x, point.y,
                        point.x + child.getMeasuredWidth(),
                        point.y + child.getMeasuredHeight());
            } else {
                child = getChildAt(i);
                // Every child after the sixth, which is only the "more" icon, is placed in the
                // bottom-right corner over the last tile, inset by padding.
                child.layout(getMeasuredWidth() - child.getMeasuredWidth() - padding,
                        getMeasuredHeight() - child.getMeasuredHeight() - padding,
                        getMeasuredWidth() - padding,
                        getMeasuredHeight() - padding);
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The data is refreshed here because the real width is known only during measuring, and
        // the filters and the single-item size depend on it.
        refreshItems(width);
        int height = 0;
        if (isEmpty()) {
            setMeasuredDimension(width, height);
            return;
        }
        if (getChildCount() == 1) {
            Size size;
            if (!videos.isEmpty()) {//有视频
                if (tagType == 20) {
                    // For this tag type a single video uses a fixed width-to-height ratio of 1.77
                    // instead of its own size.
                    size = new Size(width, (int) (width / 1.77));
                } else {
                    size = getVideoSize(videos.get(0), width);
                }
            } else {
                size = getImageSize(images.get(0), width);
            }
            //单图测量
            getChildAt(0).measure(MeasureSpec.makeMeasureSpec(size.getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(size.getHeight(), MeasureSpec.EXACTLY));
            height = size.getHeight();
        } else if (getChildCount() == 2) {
            int childWidth = (width - spacing) / 2;
            int measureSpecWidth = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
            for (int i = 0; i < getChildCount(); i++) {
                // Both children get the same exact spec for width and height, so they are squares
                // whose side is half the row minus the gap.
                getChildAt(i).measure(measureSpecWidth, measureSpecWidth);
            }
            height = childWidth;
        } else if (getChildCount() > 2) {
            int childWidth = (width - spacing * 2) / 3;
            int measureSpecWidth = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
            for (int i = 0; i < getChildCount(); i++) {
                if (i < 6) {
                    getChildAt(i).measure(measureSpecWidth, measureSpecWidth);
                } else {
                    // The icon is measured unspecified so it keeps its drawable's own size.
                    moreIcon.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                }
            }
            // More than three children means a second row, so the height is two cells plus one
            // gap.
            if (getChildCount() > 3) {
                height = childWidth * 2 + spacing;
            } else {
                height = childWidth;
            }
        }
        setMeasuredDimension(width, height);
    }

    public final Size getImageSize(TopicImage topicImage, int parentWidth) {
        return computeMediaSize(topicImage.getWidth(), topicImage.getHeight(), parentWidth);
    }

    public final Size getVideoSize(AttVideo attVideo, int parentWidth) {
        return computeMediaSize(attVideo.getVideoWidth(), attVideo.getVideoHeight(), parentWidth);
    }

    /**
     * Sizes a lone item from its aspect ratio against the parent width. Square or unknown sizes
     * use 0.6 of the width; with a parent of 1000 that is 600 by 600. Landscape 1600x900 gets a
     * height of 500 and a width of min(888, 1000 minus minSideWidth). Portrait 900x1600 gets a
     * height of 650 and a width of max(365, 500), which is 500.
     */
    public final Size computeMediaSize(int mediaWidth, int mediaHeight, int parentWidth) {
        double ambitusScale = 0.6;

        int base;
        int width;
        if (mediaWidth == mediaHeight || mediaWidth == 0 || mediaHeight == 0) {
            base = (int) (ambitusScale * parentWidth);
            width = base;
        } else if (mediaWidth > mediaHeight) {//横图
            base = (int) (parentWidth * 0.5);
            width = Math.min(mediaWidth * base / mediaHeight, parentWidth - minSideWidth);
        } else {
            base = (int) (parentWidth * 0.65);
            width = Math.max(mediaWidth * base / mediaHeight, parentWidth / 2);
        }

        //扁图，高度减半
        int height = mediaHeight * 4 < base ? base / 2 : base;
        return new Size(width, height);
    }

    /**
     * Fills in a missing size from the local file by decoding its bounds only, so no pixels are
     * loaded; images without a readable local file keep zero sizes, which the filter and
     * computeMediaSize treat as unknown.
     */
    public final void loadImageSize(TopicImage topicImage) {
        if (topicImage.getWidth() == 0 || topicImage.getHeight() == 0) {
            if (!TextUtils.isEmpty(topicImage.getLocalPath()) && new File(topicImage.getLocalPath()).isFile()) {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                NBSBitmapFactoryInstrumentation.decodeFile(topicImage.getLocalPath(), options);
                // These two fields are reset after the bounds decode, but the options object is
                // not used again.
                options.inSampleSize = 1;
                options.inJustDecodeBounds = false;
                topicImage.setWidth(options.outWidth);
                topicImage.setHeight(options.outHeight);
            }
        }
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
    }

    public void setOnOperateItemCallbacks(OnOperateItemCallbacks operateItemCallbacks) {
        this.operateItemCallbacks = operateItemCallbacks;
    }

    public void setOnOperateItemImageCallbacks(OnOperateItemImageCallbacks operateItemImageCallbacks) {
        this.operateItemImageCallbacks = operateItemImageCallbacks;
    }

    public void setTagType(int tagType) {
        this.tagType = tagType;
    }


    public void setType(int type) {
        this.type = type;
    }


    public void setTypeReply(int typeReply) {
        this.typeReply = typeReply;
    }

    public interface OnOperateItemCallbacks {
        boolean onItemLongClick(Attachment attachment, View view);
    }

    public interface OnOperateItemImageCallbacks {

        /**
         * position indexes into the images list passed in, which holds every filtered image and
         * not only the ones shown.
         */
        void onImageClick(List<TopicImage> images, int position);
    }
}
