/*
 * Displays a chat video message as a sized cover image with a play icon, and opens a player screen
 * when tapped. bindVideoMessage sets the bubble side and the tap handling. It then either loads a
 * cached cover through Glide, or shows a placeholder and downloads the cover through
 * saveCoverThumbnail. The view's tag holds the remote URL of the cover being loaded, so stale
 * Glide results are dropped in recycled views. As a DownloadListener it hides the play icon, shows
 * progress, and posts PlayerStateEvent on EventBus when a download completes or fails.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.download.DownloadListener;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.note.manager.NoteVideoPlayer;
import com.elnoren.mobile.player.attachment.AttachmentVideoActivity;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.ImageSizeUtil;
import com.gartetor.util.StringUtils3;
import com.hyphenate.chat.EMMessage;
import com.weltarix.facesdk.util.CloseUtil;

import event.PlayerStateEvent;

import app.util4.CommonUtils2;
import app.util4.ImageUrlUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import resource.cache.CacheFileUtil;

import com.bumptech.glide.request.target.SimpleTarget;

import com.bumptech.glide.request.transition.Transition;

import org.greenrobot.eventbus.EventBus;

public class VideoMessageView extends RelativeLayout implements DownloadListener {

    public AutoVideoView videoView;
    public View coverView;

    public NoteVideoPlayer videoController;

    public VideoMessageView(Context context) {
        super(context);

    }

    public VideoMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void onFinishInflate() {
        videoController = new NoteVideoPlayer(getContext());

        super.onFinishInflate();

        videoView = findViewById(R.id.v_auto_video_message);
        coverView = findViewById(R.id.iv_cover);
    }

    /**
     * Returns false when there is no attachment or no remote cover URL, and true otherwise,
     * whether the cover was loaded, downloaded or left as a placeholder.
     */
    public boolean bindVideoMessage(final EMMessage emMessage, final String remoteUrl, final AttVideo attVideo) {
        if (attVideo == null) {
            return false;
        }
        coverView.setVisibility(View.VISIBLE);
        // Outgoing messages use the right-hand bubble style and incoming ones the left.
        videoView.setType(emMessage.direct() == EMMessage.Direct.SEND
                ? AutoVideoView.TYPE.TYPE_CHAT_RIGHT : AutoVideoView.TYPE.TYPE_CHAT_LEFT);
        videoView.setAttVideo(attVideo);
        videoView.playIcon.setVisibility(View.VISIBLE);
        videoView.playIcon.setImageResource(R.drawable.icon_video_play);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (attVideo != null) {
                    // On mobile data, a video that has an object id and is larger than 5 × 1024 ×
                    // 1024 = 5242880 bytes goes through a confirmation dialog first; every other
                    // tap plays directly.
                    if (CommonUtils2.isMobileConnected(getContext()) &&
                            (!StringUtils3.isEmpty(attVideo.getObjectId()) ||
                                    !StringUtils3.isEmpty(attVideo.getObjectId2())) &&
                            attVideo.getFileLength() > 5 * 1024 * 1024) {
                        warnBeforePlay(VideoMessageView.this, attVideo);
                    } else {
                        playVideo(VideoMessageView.this, attVideo);
                    }
                }
            }
        });

        if (TextUtils.isEmpty(remoteUrl)) {
            resetPlaceholder(attVideo);
            setTag(null);
            return false;
        }

        // The cover URL is shaped to the video's dimensions, and its cache path is derived from
        // that URL, so the same message finds the same file on later binds.
        String thumbnailUrl = ImageUrlUtils.shapedUrl(remoteUrl, attVideo.getVideoWidth(),
                attVideo.getVideoHeight(), 1);
        String path = CacheFileUtil.getImagePath(thumbnailUrl);
        final File coverFile = new File(path);
        if (!TextUtils.isEmpty(path) && coverFile.isFile()) {
            // The cached image's size only decides portrait versus landscape in computeVideoSize;
            // the bubble is then set to that fixed size.
            int[] option = ImageSizeUtil.getImageSize(path);
            Point point = new Point(option[0], option[1]);
            point = computeVideoSize(point);
            ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
            layoutParams.width = point.x;
            layoutParams.height = point.y;
            videoView.setLayoutParams(layoutParams);
            videoView.playIcon.setVisibility(View.VISIBLE);
            setTag(remoteUrl);

            // RESOURCE disk caching keeps the decoded, resized result, and override makes Glide
            // decode at the bubble's size.
            RequestOptions requestOptions = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE)
                    .placeholder(R.drawable.dynamic_place_holder)
                    .error(R.drawable.ic_default_chat_image)
                    .override(point.x, point.y)
                    .centerCrop();
            Glide.with(getContext())
                    .applyDefaultRequestOptions(requestOptions)
                    .asBitmap()
                    .load(coverFile)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> glideTransition) {
                            // A result that arrives after the hosting activity is destroyed is
                            // dropped.
                            if (ImageLoader2.isActivityDestroyed(getContext())) {
                                return;
                            }
                            // The bitmap is only applied if the view's tag still equals remoteUrl,
                            // so a recycled view bound to another message is not overwritten.
                            // The tag is set to remoteUrl before this load starts.
                            if (videoView != null && !(bitmap == null || bitmap.isRecycled()) && remoteUrl.equals(getTag())) {
                                videoView.coverView.setImageBitmap(bitmap);
                            } else {
                                setTag(null);
                            }

                        }
                    });
        } else if (!TextUtils.isEmpty(remoteUrl)) {
            //图片不存在下载store图片
            resetPlaceholder(attVideo);
            setTag(null);
            // The cover is not fetched while the message is still in progress; the placeholder
            // stays until a later bind.
            if (emMessage.status() != EMMessage.Status.INPROGRESS) {
                saveCoverThumbnail(coverFile, thumbnailUrl);
            }
        }
        return true;
    }

    /**
     * 根据图片宽高比例,计算视频预览图真实显示大小
     *
     * @param psize 图片大小
     * @return 视频封面大小
     */
    public final Point computeVideoSize(Point psize) {
        // Only the input's orientation matters. A portrait image such as 720×1280 becomes 88dp ×
        // 148dp, while a landscape or square one such as 1000×1000 becomes 148dp × 88dp. The input
        // point is copied, not modified.
        Point size = new Point(psize);
        int minSize = (int) DimensionUtils.dpToPx(getContext(), 88);
        int maxSize = (int) DimensionUtils.dpToPx(getContext(), 148);

        if (size.x < size.y) {
            //竖图
            size.x = minSize;
            size.y = maxSize;
        } else {
            //横图和正方形
            size.x = maxSize;
            size.y = minSize;
        }
        return size;

    }

    /**
     * 打开视频播放页
     */
    public final void startVideoActivity(AttVideo videoAttachment) {
        // The video is wrapped in an Attachment and passed under the "videoAttachment" extra for
        // AttachmentVideoActivity.
        Intent intent = new Intent(getContext(), AttachmentVideoActivity.class);

        Attachment attachment = new Attachment();
        attachment.setAttachmentType(29);
        attachment.setAtt_video(videoAttachment);
        intent.putExtra("videoAttachment", attachment);
        getContext().startActivity(intent);

    }

    public static void playVideo(VideoMessageView container, AttVideo attVideo) {
        container.startVideoActivity(attVideo);
    }

    /**
     * 保存封面缩略图
     */
    public void saveCoverThumbnail(final File coverFile, String imageUrl) {
        Glide.with(getContext().getApplicationContext())
                .asBitmap()
                .load(imageUrl)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> glideTransition) {
                        // An existing file is left as it is and only the event is posted.
                        if (!coverFile.isFile()) {
                            BufferedOutputStream out = null;
                            try {
                                out = new BufferedOutputStream(new FileOutputStream(coverFile));
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                                out.flush();
                                out.close();
                                out = null;
                            } catch (IOException e) {
                                e.printStackTrace();
                                CloseUtil.close(out);
                                coverFile.delete();
                                return;
                            }
                        }

                        EventBus.getDefault().post(new PlayerStateEvent());
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                    }
                });
    }

    /**
     * 重置视频图片的占位图,视频大小等
     */
    public boolean resetPlaceholder(AttVideo attVideo) {
        //占位图片
        setTag(null);
        ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
        //重置一下默认大小
        if (attVideo != null && attVideo.getVideoWidth() < attVideo.getVideoHeight()) {
            layoutParams.width = (int) DimensionUtils.dpToPx(getContext(), 88);
            layoutParams.height = (int) DimensionUtils.dpToPx(getContext(), 148);
        } else {
            layoutParams.width = (int) DimensionUtils.dpToPx(getContext(), 148);
            layoutParams.height = (int) DimensionUtils.dpToPx(getContext(), 88);
        }
        videoView.setLayoutParams(layoutParams);
        videoView.coverView.setImageResource(R.drawable.dynamic_place_holder);
        return true;
    }

    /**
     * 如果网络环境是移动网络
     */
    public final void showNoWifiDialog(final AttVideo attVideo) {
        // Cancel only closes the dialog; Continue plays the video.
        CustomerDialog dialog = new CustomerDialog(getContext());
        dialog.addMessage(R.string.comment_no_wifi_message_without_size);
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.setPositiveButton(R.string.continuation, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                playVideo(VideoMessageView.this, attVideo);
            }
        });
        dialog.show();
    }

    public static void warnBeforePlay(VideoMessageView container, AttVideo attVideo) {
        container.showNoWifiDialog(attVideo);
    }

    @Override
    public void onPrepare(String id) {

    }

    @Override
    public void onProgress(String id, long completedSize, long totalSize, long bytesPerSecond) {
        // When download progress arrives, the play icon is hidden and the cover shows completed
        // bytes against the total.
        videoView.playIcon.setVisibility(View.GONE);
        videoView.coverView.setProgress(completedSize, totalSize);
    }

    @Override
    public boolean confirmDownload(String id, Context context, long completedSize, long totalSize) {
        return false;
    }

    @Override
    public void onCompleted(String id) {
        // Completion and errors both post PlayerStateEvent, so EventBus subscribers learn that the
        // download has ended.
        EventBus.getDefault().post(new PlayerStateEvent());

    }

    @Override
    public void onError(String url, Throwable e) {
        EventBus.getDefault().post(new PlayerStateEvent());
    }

    @Override
    public void onStopped(String id) {

    }

    @Override
    public void onStart(String id) {
        videoView.playIcon.setVisibility(View.GONE);

    }

    @Override
    public void onRestart(String id) {

    }
}
