/*
 * Shows one note image in a rounded, bordered view and draws a GIF badge in its bottom-right
 * corner. The image comes from a remote URL loaded through Glide, or is decoded from a local file.
 * setTopicImage and onSizeChanged both call updateImage, which builds an ImageInfo from
 * topicImage, benchmark and the measured size, and does nothing until the view has a positive
 * measured width. A new ImageInfo is compared with shownImageInfo, so a repeat call with the same
 * URL and size loads nothing. A Glide result is applied only while its ImageInfo is still the one
 * shown.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.elnoren.core.ContextHelper;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.TopicImage;
import com.gartetor.util.ImageLoader2;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.util4.ImageUrlUtils;

import java.io.File;
import java.util.Objects;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

@NBSInstrumented
public class DynamicItemImageView extends RoundedImageView {
    /**
     * Largest side in pixels aimed for when setImage subsamples a local file; only files with a
     * side larger than this are reduced.
     */
    public static final int MAX_DECODE_SIZE = 720;
    /**
     * Shared by every instance and rasterized once, when the class is first loaded.
     */
    public static Bitmap gifBadge;

    static {
        // Runs at class load with the application context from ContextHelper and draws the
        // drawable at its intrinsic size, so the badge never scales with the view.
        Drawable drawable = ContextCompat.getDrawable(ContextHelper.getContext(), R.drawable.icon_gif_log);
        gifBadge = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(gifBadge);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
    }

    /**
     * ImageInfo last applied, or null when there is no valid source; the Glide callback compares
     * against it by identity to drop stale results.
     */
    public ImageInfo shownImageInfo;

    @Nullable
    public TopicImage topicImage;

    public Paint badgePaint;
    /**
     * Passed unchanged to ImageUrlUtils.resizeUrl when a remote URL is sized.
     */
    public int benchmark;
    public int styleMode;

    public DynamicItemImageView(Context context) {
        this(context, null);
    }

    public DynamicItemImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(false);
        initStyle();
    }

    /**
     * Returns null when there is no topicImage or no usable source; otherwise a remote URL is
     * preferred over the local path. A remote URL is GIF if it contains ".gif" anywhere,
     * case-insensitively, so "a.GIF?x=1" counts; a local path must end with ".gif".
     */
    private ImageInfo getImageInfo() {
        if (topicImage == null)
            return null;

        if (!hasValidSource(topicImage)) {
            return null;
        }

        ImageInfo info = new ImageInfo();
        String url = topicImage.getImgUrl();
        if (!TextUtils.isEmpty(url)) {
            if (url.toLowerCase().contains(".gif")) {
                info.gif = true;
            } else {
                info.gif = false;
            }
            // The URL is resized only when both source dimensions are known; with either one at
            // zero the original URL is used.
            if (topicImage.getWidth() == 0 || topicImage.getHeight() == 0) {
                info.url = url;
            } else {
                url = ImageUrlUtils.resizeUrl(url, topicImage.getWidth(), topicImage.getHeight(),benchmark);
                info.url = url;
            }
        } else {
            info.url = topicImage.getLocalPath();
            if (info.url != null && info.url.toLowerCase().endsWith(".gif")) {
                info.gif = true;
            } else {
                info.gif = false;
            }
        }
        return info;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // ImageInfo is rebuilt on every draw, so whether the badge shows follows the current
        // topicImage, not shownImageInfo.
        ImageInfo info = getImageInfo();
        if (info != null && info.gif && gifBadge != null) {
            // Inset 4dp from the right and bottom edges; for example a 200px-wide view, a 40px
            // badge and 4dp = 8px at density 2 give x = 152.
            canvas.drawBitmap(gifBadge, getWidth() - gifBadge.getWidth() - DimensionUtils.dpToPx(getContext(), 4f),
                    getHeight() - gifBadge.getHeight() - DimensionUtils.dpToPx(getContext(), 4f), badgePaint);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public final void updateImage() {
        // The target width and height stored in ImageInfo come from the measured size, and
        // onSizeChanged calls this again once the view has been laid out.
        if (getMeasuredWidth() <= 0) { // not measured yet
            return;
        }
        ImageInfo info = getImageInfo();
        if (info != null) {
            info.width = getMeasuredWidth();
            info.height = getMeasuredHeight();

            // Equality looks at url, width and height, so the same source at a new size still
            // reloads.
            if (isDifferentInfo(info)) {
                shownImageInfo = info;
            } else {
                return;
            }
            // Any URL that does not start with "http" is treated as a file path, which covers the
            // local path taken from getImageInfo.
            if (!TextUtils.isEmpty(shownImageInfo.url)) {
                if (!shownImageInfo.url.startsWith("http")) { // 从本地加载图片
                    File file = new File(shownImageInfo.url);
                    setImage(file);
                    return;
                }
            }
            // 显示loading图片
            setImageResource(R.drawable.bg_img_default);
            // Placeholder, fallback and error all show the same default background, and both
            // source and decoded data are kept in Glide's disk cache.
            RequestOptions options = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.bg_img_default)
                    .fallback(R.drawable.bg_img_default)
                    .error(R.drawable.bg_img_default);

            try {
                Glide.with(getContext())
                        .applyDefaultRequestOptions(options)
                        .asBitmap()
                        .load(shownImageInfo.url)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                // If updateImage has since replaced shownImageInfo, this bitmap
                                // belongs to an older request and is dropped instead of
                                // overwriting the newer image.
                                if (!ImageLoader2.isActivityDestroyed(getContext()) && info == shownImageInfo && resource != null) {
                                    setImageBitmapData(resource);
                                }
                            }
                        });
            } catch (Exception e) {
                // Exceptions raised while starting the request are only printed; the default image
                // set above stays on screen.
                e.printStackTrace();
            }
        } else {
            // Clearing the shown info makes the next valid source always count as different, so it
            // is loaded.
            shownImageInfo = null;
            setImageResource(R.drawable.bg_img_default);
        }
    }

    /**
     * Decodes on the calling thread; a missing file falls back to the default background.
     */
    private void setImage(File file) {
        if (file == null || !file.exists()) {
            setImageResource(R.drawable.bg_img_default);
            return;
        }
        //二次采样
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;//只解析出outWidth, outHeight, 并不加载图片
        Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeFile(file.getAbsolutePath(), opts);
        int w = opts.outWidth;
        int h = opts.outHeight;
        int size = 1;

        // The sample size is the longer side divided by MAX_DECODE_SIZE, using integer division:
        // 2000x1500 gives 2000 / 720 = 2, while 1000x800 gives 1, so no reduction.
        if (w > MAX_DECODE_SIZE || h > MAX_DECODE_SIZE) {
            if (w >= h) {
                size = w / MAX_DECODE_SIZE;
            } else {
                size = h / MAX_DECODE_SIZE;
            }
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = size;//设置采样率

        bitmap = NBSBitmapFactoryInstrumentation.decodeFile(file.getAbsolutePath(), opts);
        setScaleType(ScaleType.CENTER_CROP);
        setImageBitmap(bitmap);
    }

    /**
     * Sizes are compared against shownImageInfo, so this must be called only while shownImageInfo
     * is set, as the Glide callback does.
     */
    private void setImageBitmapData(Bitmap bounds) {
        Bitmap bitmap = bounds;
        if (bitmap == null) {
            setImageResource(R.drawable.bg_img_default);
            return;
        }
        // small bitmaps are scaled up twice and centered instead of cropped
        if (bitmap.getWidth() * 2 >= shownImageInfo.width
                && bitmap.getHeight() * 2 >= shownImageInfo.height) {
            setScaleType(ScaleType.CENTER_CROP);
        } else {
            Matrix matrix = new Matrix();
            matrix.postScale(2F, 2F);
            // Builds a new, filtered bitmap at twice the width and height of the source.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            setScaleType(ScaleType.CENTER);
        }
        setImageBitmap(bitmap);
    }

    /**
     * Called from the constructor; the paint's grey matches the border colour set below.
     */
    public final void initStyle() {
        badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int color = Color.parseColor("#d9d9d9");
        badgePaint.setColor(color);
        badgePaint.setStrokeWidth(1f);
        badgePaint.setStyle(Paint.Style.STROKE);

        styleMode = 1;
        setOval(false);
        // 4dp corners with a 1-pixel border.
        setCornerRadius(DimensionUtils.dpToPx(getContext(), 4f));
        setBorderWidth(1f);
        setBorderColor(Color.parseColor("#d9d9d9"));
        setScaleType(ScaleType.CENTER_CROP);
    }

    /**
     * Returns false only when info is the very object already shown or equals it; a null info
     * counts as different unless shownImageInfo is also null.
     */
    public final boolean isDifferentInfo(@Nullable ImageInfo info) {
        if (info == shownImageInfo)
            return false;
        return info == null || !info.equals(shownImageInfo);
    }

    /**
     * A non-empty remote URL is accepted without checking it; a local path is accepted only if it
     * names an existing regular file.
     */
    public final boolean hasValidSource(TopicImage image) {
        if (image == null)
            return false;

        if (!TextUtils.isEmpty(topicImage.getImgUrl())) {
            return true;
        }

        if (!TextUtils.isEmpty(topicImage.getLocalPath()) && new File(topicImage.getLocalPath()).isFile()) {
            return true;
        }

        return false;
    }

    /**
     * benchmark is stored before updateImage runs, because getImageInfo reads it when it resizes
     * the URL.
     */
    public void setTopicImage(@Nullable TopicImage image, int benchmark) {
        this.topicImage = image;
        this.benchmark = benchmark;
        updateImage();
    }

    public TopicImage getTopicImage() {
        return topicImage;
    }

    /**
     * Snapshot of one display request: source URL or path, GIF flag, and target size in pixels
     * taken from the view's measured size.
     */
    public class ImageInfo {
        public boolean gif;
        public int width;
        public int height;
        public String url;

        /**
         * Compares width, height and url only; the GIF flag is not part of equality.
         */
        @Override
        public boolean equals(@Nullable Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;
            ImageInfo imageInfo = (ImageInfo) obj;
            return width == imageInfo.width &&
                    height == imageInfo.height && Objects.equals(url, imageInfo.url);
        }

        @Override
        public int hashCode() {
            return Objects.hash(url, width, height, gif);
        }
    }
}
