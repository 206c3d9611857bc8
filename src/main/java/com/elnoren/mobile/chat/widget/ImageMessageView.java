/*
 * Shows the picture of one chat message and sizes the inner image view from the picture's pixel
 * dimensions. showImageView is the entry point. A readable local file is drawn straight away, as a
 * GifDrawable for GIFs and through Glide for anything else. A remote url instead starts
 * loadThumbnail through downloadThumbnail, whose result is written to MessageStatusCache and then
 * either refreshes the list through chatRecordCallback or shows the error view. boundMsgId and the
 * view tag record which message and local path are bound now, so late callbacks meant for an
 * earlier binding of a recycled view are dropped. onFinishInflate must run before the size fields
 * and child views are usable.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.ContextHelper;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatPresenterView;
import com.elnoren.mobile.chat.LeftTopCropTransformation;
import com.elnoren.mobile.chat.manager.MessageStatusCache;
import com.elnoren.mobile.chat.util.ChatTimeUtil;
import com.elnoren.mobile.util.ImageUtils;
import com.gartetor.util.ImageFileUtil;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.ImageSizeUtil;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMMessage;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import pl.droidsonroids.gif.GifDrawable;

public class ImageMessageView extends RelativeLayout {
    public static final String LOG_TAG = "ImageMessageView";
    /**
     * May be null; the click and success paths check it before use, but nothing else here does.
     */
    public ChatPresenterView chatRecordCallback;
    public ImageView messageImageView;
    public ImageView gifIconView;
    public ImageView gifDownloadView;
    public ProgressBar gifProgressBar;
    public View coverView;

    /**
     * These four pixel sizes stay 0 until onFinishInflate converts them from dp, so scaledSize and
     * the layout resets before that produce zero-sized views.
     */
    public int maxSize = 0;
    public int minSize = 0;
    public int maxHeight = 0;
    public int placeholderSize = 0;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the view, and download
     * callbacks post UI work through it.
     */
    public Handler mainHandler = new Handler();

    /**
     * Id of the message last passed to showImageView; onError compares it so a recycled view does
     * not show another message's error.
     */
    private String boundMsgId;

    public ImageMessageView(Context context) {
        super(context);
    }

    public ImageMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The 80 thresholds compare raw picture pixels, while minSize, maxSize and maxHeight are
     * screen pixels. With 0 in either dimension, the division throws and is caught, so the copy
     * may come back half updated; for example 0x0 returns (minSize, 0).
     */
    public Point scaledSize(Point originSize) {
        Point point = new Point(originSize);
        try {
            if (originSize.x < originSize.y) {
                if (originSize.y < 80) {
                    // 高度小于80，高度设置为最小
                    point.y = minSize;
                    // Example at density 1 (minSize 80): a 30x60 picture becomes y 80, x 80*30/60
                    // = 40.
                    point.x = point.y * originSize.x / originSize.y;
                } else if (originSize.x * 2 < originSize.y) {
                    // 高宽比大于2
                    point.x = minSize;
                    // Example at density 1: 100x300 gives x 80 and y 240, which the next line caps
                    // at maxHeight 200, so the ratio is no longer kept once capped.
                    point.y = point.x * originSize.y / originSize.x;
                    point.y = Math.min(point.y, maxHeight);
                } else {
                    // Example: 200x300 gives y 160 (maxSize) and x 160*200/300 = 106 after integer
                    // division.
                    point.y = maxSize;
                    point.x = point.y * originSize.x / originSize.y;
                }
            } else {
                // This branch handles landscape and square pictures (x >= y); a 50x50 picture
                // becomes minSize square.
                if (originSize.x < 80) {
                    point.x = minSize;
                    point.y = point.x * originSize.y / originSize.x;
                } else if (originSize.y * 2 < originSize.x) {
                    // Very wide pictures get a fixed minSize by maxSize box whatever their real
                    // ratio; 600x200 becomes 160 wide by 80 high at density 1.
                    point.y = minSize;
                    point.x = maxSize;
                } else {
                    point.x = maxSize;
                    // Example: 400x300 gives x 160 and y 160*300/400 = 120.
                    point.y = point.x * originSize.y / originSize.x;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return point;
    }

    /**
     * showOverdue is true only when the retry click in showErrorView calls this; the automatic
     * download from showImageView passes false, so a first failure shows no toast.
     */
    public final void downloadThumbnail(final EMMessage emMessage, final String url, final String path, final boolean showOverdue) {
        LogFacade.createWriter().t().i(LOG_TAG, "downloadThumbnail emMessage =" + emMessage.getMsgId());
        loadThumbnail(url, path, new EMCallBack() {
            @Override
            public void onSuccess() {
                LogFacade.createWriter().t().i(LOG_TAG, "downloadThumbnail onSuccess ");
                emMessage.setStatus(EMMessage.Status.SUCCESS);
                // This timestamped cache entry lets showImageView skip a new download for the same
                // message for 30 seconds.
                MessageStatusCache.getInstance().putStatus(emMessage.getMsgId(), EMMessage.Status.SUCCESS.ordinal());
                if (chatRecordCallback != null) {
                    // Success does not draw anything here; it asks the list to rebind, so
                    // showImageView runs again for this message.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            chatRecordCallback.notifyDataSetChanged();
                        }
                    });
                }
            }

            @Override
            public void onError(int code, String error) {
                LogFacade.createWriter().t().i(LOG_TAG, code + "downloadThumbnail onError =" + error);
                // 图片超过7天报错,提示图片过期
                if (showOverdue && ChatTimeUtil.daysSince(emMessage.getMsgTime()) > 7) {
                    CxToast.makeText(ContextHelper.getContext(), R.string.chat_message_overdue_image).show();
                }
                emMessage.setStatus(EMMessage.Status.FAIL);
                MessageStatusCache.getInstance().putStatus(emMessage.getMsgId(), EMMessage.Status.FAIL.ordinal());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The error view is shown only if this view is still bound to the same
                        // message; a recycled view skips it.
                        if (emMessage.getMsgId() != null && emMessage.getMsgId().equals(boundMsgId)) {
                            showErrorView(emMessage, url, path);
                        }
                    }
                });
            }

            // Progress is ignored, so nothing on screen changes between the placeholder and the
            // final result.
            @Override
            public void onProgress(int progress, String status) {

            }
        });
    }

    public void loadThumbnail(final String url, final String path, final EMCallBack callBack) {
        // The thumbnail form of the address is built by appending "?thumbnail" to url and sending
        // a "thumbnail: true" header.
        GlideUrl glideUrl = new GlideUrl(url + "?thumbnail", new LazyHeaders.Builder()
                .addHeader("thumbnail", "true").build());
        // A null LiveData is reported at once as error -1 with a null message.
        LiveData<File> liveData = ImageUtils.downloadImageLiveData(getContext(), path, glideUrl);
        if (liveData != null) {
            // The cast requires the view's Context to be a LifecycleOwner, or a ClassCastException
            // is thrown. The observer stays until that owner is destroyed, so each value the
            // LiveData emits calls callBack again: a non-null file counts as success, null as
            // error -1.
            liveData.observe((LifecycleOwner) getContext(),
                    new Observer<File>() {
                        @Override
                        public void onChanged(@Nullable File file) {
                            if (null != file) {
                                if (callBack != null) callBack.onSuccess();
                            } else {
                                if (callBack != null) callBack.onError(-1, null);
                            }
                        }
                    });
        } else {
            if (callBack != null) callBack.onError(-1, null);
        }
    }

    /**
     * Divides by 1024*1024 and formats one decimal in the default locale; 1572864 bytes gives
     * "1.5M", 0 gives "0.0M".
     */
    public String formatSize(long bytes) {
        DecimalFormat df = new DecimalFormat("0.0");
        double M = bytes / (1024.0 * 1024);
        return df.format(M) + "M";
    }

    /**
     * The duration is read as milliseconds from the epoch and formatted in GMT so no zone offset
     * shifts it; 75000 gives "01:15", and hours are dropped, so 3661000 gives "01:01".
     */
    public final String formatDuration(long duration) {
        SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        return sdf.format(new Date(duration));
    }

    public void setClickListener(final EMMessage emMessage, final boolean isReplay) {
        LogFacade.createWriter().t().i(LOG_TAG, "setClickListener id = " + emMessage.getMsgId());
        // Replaces any listener set earlier, including the retry listener of showErrorView.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (chatRecordCallback != null) {
                    chatRecordCallback.updateMessageStatus(emMessage, false, isReplay);
                }
            }
        });
    }

    public boolean showImageView(final EMMessage emMessage, final String url,
                                 final String localPath, boolean isReplay) {
        LogFacade.createWriter().t().i(LOG_TAG, "showImageView id = " + emMessage.getMsgId() + ";url = " + url);
        // Recorded first so that any download error for an earlier message on this recycled view
        // is ignored from now on.
        boundMsgId = emMessage.getMsgId();

        coverView.setVisibility(VISIBLE);
        // The image view is reset to a maxSize square before a branch is picked; with neither a
        // usable local file nor a url, it stays at that size and no image is loaded.
        ViewGroup.LayoutParams params = messageImageView.getLayoutParams();
        params.height = maxSize;
        params.width = maxSize;
        messageImageView.setLayoutParams(params);
        if (!TextUtils.isEmpty(localPath) && new File(localPath).isFile()) {
            boolean needClickListener = true;
            final File file = new File(localPath);
            // getTag() is checked in the Glide callback below, so a bitmap that arrives after the
            // view is bound to another path is not shown.
            setTag(localPath); // 防止错乱
            int[] size = ImageSizeUtil.getImageSize(localPath);
            Point point = new Point(size[0], size[1]);
            point = scaledSize(point);
            params.width = point.x;
            params.height = point.y;
            messageImageView.setLayoutParams(params);
            // RESOURCE caches the transformed result on disk; override makes Glide decode at the
            // scaled size instead of full size.
            RequestOptions options = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE)
                    .placeholder(R.drawable.dynamic_place_holder)
                    .error(R.drawable.ic_chat_image_error)
                    .override(point.x, point.y);
            options = options.transform(new LeftTopCropTransformation());
            // GIFs bypass Glide and the options above and are decoded whole by GifDrawable; on an
            // IOException the tag is cleared and a default image is shown.
            if (ImageFileUtil.isGif(file)) {
                LogFacade.createWriter().t().i(LOG_TAG, "showImageView isGifFile ");
                try {
                    GifDrawable gifDrawable = new GifDrawable(file);
                    messageImageView.setImageDrawable(gifDrawable);
                } catch (IOException e) {
                    setTag(null);
                    messageImageView.setImageResource(R.drawable.ic_default_chat_image);
                }
            } else {
                Glide.with(getContext()).applyDefaultRequestOptions(options)
                     .asBitmap().load(file)
                     .into(new SimpleTarget<Bitmap>() {
                         @Override
                         public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                             // Skips the result if ImageLoader2 reports the Activity behind the
                             // Context as destroyed.
                             if (ImageLoader2.isActivityDestroyed(getContext())) {
                                 return;
                             }
                             if (messageImageView != null && resource != null && !resource.isRecycled()
                                     && localPath.equals(getTag())) {
                                 LogFacade.createWriter().t().i(LOG_TAG, "showImageView setImageBitmap");
                                 messageImageView.setImageBitmap(resource);
                             } else {
                                 LogFacade.createWriter().t().i(LOG_TAG, "showImageView null");
                                 // The tag is cleared only if it still belongs to this load, so a
                                 // newer binding's tag is left alone.
                                 if (localPath.equals(getTag())) {
                                     setTag(null);
                                 }
                             }
                         }
                     });
                // A message with a positive long attribute "gifFileSize" gets no click listener
                // from this method, though its still image is loaded.
                if (emMessage.getLongAttribute("gifFileSize", 0) > 0) {
                    needClickListener = false;
                }
            }
            if (needClickListener) {
                setClickListener(emMessage, isReplay);
            }
            return true;
        }
        if (!TextUtils.isEmpty(url)) {
            LogFacade.createWriter().t().i(LOG_TAG, "showImageView url");
            // Clearing the tag makes any Glide callback still pending for an earlier local path
            // ignore its result.
            setTag(null);
            MessageStatusCache.MessageStatus status = MessageStatusCache.getInstance().get(emMessage.getMsgId());
            // 30秒内已有状态记录时不重新下载
            if (status != null && (System.currentTimeMillis() - status.timestamp) <= 30 * 1000) {
                // A FAIL entry younger than 30 seconds shows the error view; any other recent
                // status, such as INPROGRESS or SUCCESS, keeps the placeholder without downloading
                // again.
                if (status.status == EMMessage.Status.FAIL.ordinal()) {
                    showErrorView(emMessage, url, localPath);
                } else {
                    showPlaceHolder();
                }
            } else {
                showPlaceHolder();
                // Only received messages are marked INPROGRESS before the download, so a sent
                // message has no cache entry until the callback writes one.
                if (emMessage.direct() == EMMessage.Direct.RECEIVE) {
                    MessageStatusCache.getInstance().putStatus(emMessage.getMsgId(), EMMessage.Status.INPROGRESS.ordinal());
                }
                downloadThumbnail(emMessage, url, localPath, false);
            }
        }
        // Every path returns true.
        return true;
    }

    public boolean showErrorView(final EMMessage emMessage, final String url, final String localPath) {
        // A tap retries with showOverdue set, so a second failure of an old image shows the expiry
        // toast.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadThumbnail(emMessage, url, localPath, true);
            }
        });
        // The tag is cleared so a pending Glide result for a local path cannot replace the error
        // image.
        setTag(null);
        ViewGroup.LayoutParams params = messageImageView.getLayoutParams();
        params.height = placeholderSize;
        params.width = placeholderSize;
        messageImageView.setLayoutParams(params);
        messageImageView.setImageResource(R.drawable.ic_chat_image_error);
        return true;
    }

    /**
     * The click listener is removed so a tap while the thumbnail loads does nothing, and the tag
     * is cleared as in the error view.
     */
    public boolean showPlaceHolder() {
        LogFacade.createWriter().t().i(LOG_TAG, "showImageViewPlaceHolder");
        setOnClickListener(null);
        setTag(null);

        ViewGroup.LayoutParams params = messageImageView.getLayoutParams();
        params.height = placeholderSize;
        params.width = placeholderSize;
        messageImageView.setLayoutParams(params);

        messageImageView.setImageResource(R.drawable.dynamic_place_holder);

        return true;
    }

    @Override
    public void onFinishInflate() {
        // dp values are turned into pixels for this Context's density; at density 2 maxSize
        // becomes 320.
        maxSize = (int) DimensionUtils.dpToPx(getContext(), 160);
        minSize = (int) DimensionUtils.dpToPx(getContext(), 80);
        maxHeight = (int) DimensionUtils.dpToPx(getContext(), 200);
        placeholderSize = (int) DimensionUtils.dpToPx(getContext(), 160);

        super.onFinishInflate();
        // findViewById returns null for any id missing from the inflated layout, and later calls
        // on these fields would then throw.
        messageImageView = (ImageView) findViewById(R.id.iv_image_message);
        gifIconView = (ImageView) findViewById(R.id.iv_gif_icon);
        coverView = findViewById(R.id.iv_cover);
        gifDownloadView = (ImageView) findViewById(R.id.iv_gif_download);
        gifProgressBar = (ProgressBar) findViewById(R.id.pb_gif_download);
    }

    public void setChatRecordCallback(ChatPresenterView chatRecordCallback) {
        this.chatRecordCallback = chatRecordCallback;
    }

    /**
     * Hiding the GIF icon also hides the download button and progress bar; making it visible
     * leaves those two unchanged.
     */
    public void setGifIconVisibility(int visibility) {
        gifIconView.setVisibility(visibility);
        if (visibility == GONE) {
            gifDownloadView.setVisibility(GONE);
            gifProgressBar.setVisibility(GONE);
        }
    }
}
