/*
 * Shows the image of a quoted chat message, downloading its thumbnail when the local cache has no
 * file for it. loadImage resolves the cache path and then takes one of several routes: it shows an
 * error, shows a placeholder while a download runs or its recent result stands, or draws the
 * cached file, decoding GIFs directly and other images through Glide. Download results are stored
 * per message id with a timestamp in MessageStatusCache. A successful download asks the chat list
 * to refresh, so a later bind finds the file. The view tag and the bound message id keep late
 * async results from landing on a view that now shows another message.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.LeftTopCropTransformation;
import com.elnoren.mobile.chat.manager.MessageStatusCache;
import resource.cache.CacheFileUtil;
import com.gartetor.util.ImageFileUtil;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.ImageSizeUtil;
import com.gartetor.util.StringUtils3;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMMessage;

import java.io.File;
import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public class ImageMessageReplyView extends ImageMessageView {

    /**
     * This holds the id from the latest loadImage call. Error callbacks compare their own id with
     * it before changing the view.
     */
    private String boundMessageId;

    public ImageMessageReplyView(Context context) {
        super(context);
    }

    public ImageMessageReplyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean showErrorView(EMMessage message, String messageId, String fileName) {
        boolean bl = super.showErrorView(message, messageId, fileName);
        // The error and placeholder states are made non-clickable so they cannot be tapped. The
        // parent's return value is passed through unchanged.
        setClickable(false);
        return bl;
    }

    @Override
    public boolean showPlaceHolder() {
        boolean bl = super.showPlaceHolder();
        setClickable(false);
        return bl;
    }

    public void loadImage(String thumbHttpPath, String messageId) {
        boundMessageId = messageId;
        setGifIconVisibility(View.GONE);
        final String path = CacheFileUtil.getImagePath(thumbHttpPath);
        // When the cache gives no path, the error view is shown at once and nothing is downloaded.
        if (!StringUtils3.isEmpty(path)) {
            ViewGroup.LayoutParams layoutParams = messageImageView.getLayoutParams();
            // The view is sized as a square of placeholderSize before the file is checked, so both
            // the download branch and the placeholder branch start at that size.
            layoutParams.width = layoutParams.height = placeholderSize;
            messageImageView.setLayoutParams(layoutParams);
            final File file = new File(path);
            if (!file.isFile()) {
                // Clearing the tag stops a pending Glide result for an earlier path from being
                // drawn, because its callback requires the tag to equal its path.
                setTag(null);
                MessageStatusCache.MessageStatus status = MessageStatusCache.getInstance().get(messageId);

                // A stored status counts for 30000 ms. If it was recorded at time t, a bind at
                // t+12000 reuses it, while a bind at t+45000 starts a new download. FAIL shows the
                // error view, and any other stored status shows the placeholder.
                if (status != null && System.currentTimeMillis() - status.timestamp <= 30000) {//30s 之内有效
                    //已经下载过了，但没有下载成功
                    if (status.status == EMMessage.Status.FAIL.ordinal()) {
                        showErrorView(null, null, null);
                    } else {
                        showPlaceHolder();
                    }
                } else {
                    // 之前没有下载过下载成功
                    showPlaceHolder();
                    // Marking the message INPROGRESS before the download starts makes binds within
                    // the next 30 s show a placeholder instead of starting another download.
                    MessageStatusCache.getInstance().putStatus(messageId, EMMessage.Status.INPROGRESS.ordinal());
                    loadThumbnail(thumbHttpPath, path, new EMCallBack() {

                        @Override
                        public void onSuccess() {
                            MessageStatusCache.getInstance().putStatus(messageId, EMMessage.Status.SUCCESS.ordinal());
                            if (chatRecordCallback != null) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The refresh is posted to the main thread. The list then
                                        // binds this message again, and this time the file is
                                        // present.
                                        chatRecordCallback.notifyDataSetChanged();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(int code, String error) {
                            MessageStatusCache.getInstance().putStatus(messageId, EMMessage.Status.FAIL.ordinal());
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The error view is shown only if this view still displays the
                                    // message that failed.
                                    if (TextUtils.equals(messageId, boundMessageId)) {
                                        showErrorView(null, null, null);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onProgress(int progress, String progressStatus) {

                        }
                    });


                }
            } else {
                // The tag records which path this view expects, and the Glide callback checks it
                // before drawing.
                setTag(path);
                int[] ints = ImageSizeUtil.getImageSize(path);
                // The view is sized to the image's pixel dimensions after scaledSize, and Glide
                // decodes to that same size through override.
                Point size = scaledSize(new Point(ints[0], ints[1]));
                layoutParams.width = size.x;
                layoutParams.height = size.y;
                messageImageView.setLayoutParams(layoutParams);
                RequestOptions options = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE)
                        .placeholder(R.drawable.dynamic_place_holder)
                        .error(R.drawable.ic_chat_image_error)
                        .override(size.x, size.y);
                options = options.transform(new LeftTopCropTransformation());
                // GIFs are decoded straight from the file without Glide. A decode failure clears
                // the tag and shows the default image.
                if (ImageFileUtil.isGif(file)) {//是gif图
                    GifDrawable gifDrawable = null;
                try {
                    gifDrawable = new GifDrawable(file);
                    messageImageView.setImageDrawable(gifDrawable);
                }catch (IOException e){
                    setTag(null);
                    messageImageView.setImageResource(R.drawable.ic_default_chat_image);
                    }
                } else {
                    Glide.with(getContext()).applyDefaultRequestOptions(options).asBitmap().load(file).into(new SimpleTarget<Bitmap>() {

                        @Override
                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                            // The result is dropped if the hosting activity has already been
                            // destroyed.
                            if (ImageLoader2.isActivityDestroyed(getContext())) {
                                return;
                            }
                            // The bitmap is applied only if the tag still equals this path.
                            // Otherwise the view has been rebound to another image, and the tag is
                            // cleared.
                            boolean isValid = messageImageView != null && bitmap != null && !bitmap.isRecycled() && path.equals(getTag());
                            if (isValid) {
                                messageImageView.setImageBitmap(bitmap);
                            } else {
                                setTag(null);
                            }
                        }
                    });

                }
            }
        } else {
            showErrorView(null, null, null);
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The size used for placeholder and download states is 100 dp, converted to pixels for
        // this display.
        placeholderSize = (int) DimensionUtils.dpToPx(getContext(), 100.0F);
        // The GIF download indicators from the parent layout are hidden in this view.
        gifDownloadView.setVisibility(GONE);
        gifProgressBar.setVisibility(GONE);
    }
}
