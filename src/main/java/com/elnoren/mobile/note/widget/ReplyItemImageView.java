/*
 * A rounded image view that loads one TopicImage through Glide at its measured size. setImage
 * stores the image and benchmark and calls loadImage, and every size change calls it again.
 * loadImage waits for a positive measured width, then builds an ImageInfo of source and view size.
 * It starts a request only when that info differs from shownInfo, which it then replaces. The
 * bitmap callback applies its result only if its info is still shownInfo, so a late response for
 * an older image or size is dropped.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.transition.Transition;
import app.util4.ImageUrlUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.TopicImage;
import com.gartetor.util.ImageLoader2;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.util.Objects;

import com.bumptech.glide.request.target.SimpleTarget;

/**
 * 回复项图片
 */

public class ReplyItemImageView extends RoundedImageView {

    /**
     * The info of the request now expected to fill the view. It is null when the current image has
     * no source.
     */
    public ImageInfo shownInfo;

    public int benchmark;

    public TopicImage topicImage;//当前显示的图片

    public ReplyItemImageView(Context context) {
        this(context, null);
    }

    public ReplyItemImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setClickable(false);
    }

    /**
     * A remote URL wins over a local path. If the image's width and height are both known, the URL
     * goes through resizeUrl with benchmark; otherwise it is used as is. Width and height are left
     * for loadImage to fill.
     */
    private ImageInfo getImageInfo() {
        if (topicImage == null || !hasSource(topicImage)) {
            return null;
        }

        ImageInfo info = new ImageInfo();
        if (!TextUtils.isEmpty(topicImage.getImgUrl())) {
            if (topicImage.getWidth() == 0 || topicImage.getHeight() == 0) {
                info.url = topicImage.getImgUrl();
            } else {
                int width = topicImage.getWidth();
                int height = topicImage.getHeight();
                info.url = ImageUrlUtils.resizeUrl(topicImage.getImgUrl(), width, height, benchmark);
            }
        } else {
            info.url = topicImage.getLocalPath();
        }

        return info;
    }

    /**
     * Example: for a 300x300 view, a 120x140 bitmap has 240 < 300, so it is doubled to 240x280 and
     * centred without cropping. A 200x200 bitmap gives 400 ≥ 300 and is centre-cropped. shownInfo
     * is non-null here because the only caller checks info == shownInfo.
     */
    private void setImageBitmapData(Bitmap data) {
        if (data == null) {
            return;
        }

        if (data.getWidth() * 2 < shownInfo.width || data.getHeight() * 2 < shownInfo.height) {
            // 图片过小时放大两倍后居中显示
            android.graphics.Matrix matrix = new android.graphics.Matrix();
            matrix.postScale(2, 2);
            data = Bitmap.createBitmap(data, 0, 0, data.getWidth(), data.getHeight(), matrix,
                    true);
            setScaleType(ImageView.ScaleType.CENTER);
        } else {
            setScaleType(ScaleType.CENTER_CROP);
        }
        setImageBitmap(data);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The view size is part of ImageInfo, so a resize can require a new request.
        loadImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public final void loadImage() {
        int width = getMeasuredWidth();
        // Before the first measure the width is 0. onSizeChanged retries once the size is known.
        if (width <= 0) {
            return;
        }

        ImageInfo info = getImageInfo();
        if (info != null) {
            info.width = getMeasuredWidth();
            info.height = getMeasuredHeight();

            // The same URL at the same size starts no new request.
            if (isChanged(info)) {
                shownInfo = info;

                RequestOptions options = RequestOptions
                        .diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC)
                        .placeholder(R.drawable.bg_img_default)
                        .error(R.drawable.bg_img_default)
                        .fallback(R.drawable.bg_img_default);
                // The catch logs any exception thrown while the request is being built, such as
                // Glide.with rejecting a destroyed activity.
                try {
                    Glide.with(getContext()).applyDefaultRequestOptions(options).asBitmap()
                            .load(info.url)
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    // Returns early when ImageLoader2.isActivityDestroyed is true
                                    // for this view's context.
                                    if(ImageLoader2.isActivityDestroyed(ReplyItemImageView.this.getContext())) return;

                                    // This is an identity check, so a response for a replaced
                                    // request is ignored even if its contents are equal.
                                    if (info == shownInfo && resource != null) {
                                        setImageBitmapData(resource);
                                    }
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Clearing shownInfo makes the next image with a source count as changed.
            shownInfo = null;
            int defResId = R.drawable.bg_img_default;
            ImageLoader2.loadImage(getContext(), "", this, defResId, defResId);
        }
    }

    /**
     * A null shownInfo never equals a new info, so the first load always counts as changed.
     */
    public final boolean isChanged(ImageInfo showImageInfo) {
        if (showImageInfo == shownInfo) {
            return false;
        } else if (showImageInfo == null) {
            return true;
        } else {
            return !showImageInfo.equals(shownInfo);
        }
    }

    /**
     * An inner class with value equality on url, width and height. isChanged relies on it to skip
     * repeat requests.
     */
    public class ImageInfo {
        public String url;
        public int width;
        public int height;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            ImageInfo imageInfo = (ImageInfo) o;
            return width == imageInfo.width &&
                    height == imageInfo.height &&
                    Objects.equals(url, imageInfo.url);
        }

        @Override
        public int hashCode() {
            return Objects.hash(url, width, height);
        }
    }

    /**
     * getImageInfo passes topicImage itself. A non-empty URL is enough; otherwise the local path
     * must name an existing file.
     */
    public final boolean hasSource(TopicImage topicImage) {
        if (topicImage == null) {
            return false;
        }
        if (!TextUtils.isEmpty(this.topicImage.getImgUrl())) {
            return true;
        }
        return !TextUtils.isEmpty(this.topicImage.getLocalPath()) && new File(this.topicImage.getLocalPath()).isFile();
    }

    /**
     * Calling this before layout only stores the values. The actual load then comes from
     * onSizeChanged.
     */
    public void setImage(TopicImage image, int benchmark) {
        this.topicImage = image;
        this.benchmark = benchmark;
        loadImage();
    }
}
