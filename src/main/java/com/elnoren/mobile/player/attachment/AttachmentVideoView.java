/*
 * Layout that wraps an AttachmentVideoPlayer to play a video attachment with a cover image. Each
 * constructor inflates the layout, sizes the player to 16:9 of the screen width, and installs the
 * player options and the start-button listener. setVideo then binds an activity, creates the
 * PlayerController, loads the cover, and gives the player an HD/SD clarity list. Screenshots go to
 * BitmapSaver, and start clicks and progress are forwarded to the VideoListener; activity and
 * playerHelper stay null until setVideo runs.
 */
package com.elnoren.mobile.player.attachment;

import callback.LockClickListener;
import callback.ScreenshotCallback;
import callback.VideoProgressCallback;
import callback.VideoStateCallback;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.elnoren.android.util.ScreenUtil;
import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.CloudObject;
import com.elnoren.mobile.player.BitmapSaver;
import com.elnoren.videoplayer.model.ClarityItem;
import com.elnoren.videoplayer.model.VideoAddress;
import com.elnoren.videoplayer.model.VideoItem;
import com.elnoren.videoplayer.player.AttachmentVideoPlayer;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.gartetor.util.StringUtils3;

import player.config.PlayerOptionsBuilder;

import im.PlayerController;

import resource.cache.CacheFileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.request.target.SimpleTarget;

import com.bumptech.glide.request.transition.Transition;

/**
 * 视频附件播放界面
 */

public class AttachmentVideoView extends RelativeLayout {

    public AttachmentVideoPlayer videoPlayer;
    /**
     * Set only by setVideo. The screenshot save uses it as the host, and the back-button handler
     * checks it.
     */
    public FragmentActivity activity;
    public PlayerController playerHelper;

    /**
     * Optional; while it is null, start clicks and progress updates are dropped.
     */
    public VideoListener videoListener;
    public ViewGroup containerView;

    public AttachmentVideoView(Context context) {
        super(context);
        initView();
    }

    public AttachmentVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AttachmentVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * 更新封面图片
     */
    public final void applyThumbnail(Bitmap resource) {
        if (resource == null) {
            return;
        }
        int width = resource.getWidth();
        int height = resource.getHeight();
        float scaleWidth;
        float scaleHeight;
        //视频宽度>视频高度,说明以宽度为准
        if (width > height) {
            int screenWidth = ScreenUtil.getScreenSize(ScreenUtil.getDisplay(getContext())).getWidth();
            scaleWidth = ((float) screenWidth / width);
            scaleHeight = scaleWidth;
        } else {
            int screenHeight = ScreenUtil.getScreenSize(ScreenUtil.getDisplay(getContext())).getHeight();
            scaleWidth = ((float) screenHeight / height);
            scaleHeight = scaleWidth;
        }
        Matrix matrix = new Matrix();
        matrix.setScale(scaleWidth, scaleHeight);
        Bitmap bitmap = Bitmap.createBitmap(resource, 0, 0, resource.getWidth(), resource.getHeight(), matrix, true);

        // Centres the image inside a new RelativeLayout sized to the scaled bitmap, which replaces
        // the player's thumbnail view. Making it visible undoes the hiding done by loadCover.
        RelativeLayout view = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
        ll.addRule(RelativeLayout.CENTER_IN_PARENT);
        ImageView imageView = new ImageView(getContext());
        imageView.setImageBitmap(bitmap);
        imageView.setLayoutParams(ll);
        view.addView(imageView);
        videoPlayer.setThumbImageView(view);
        videoPlayer.getThumbImageViewLayout().setVisibility(View.VISIBLE);
    }

    /**
     * Builds the clarity list in order. The HD entry is always added first, even when httpHd is
     * blank, and the SD entry only when httpSd is not blank; with a blank httpSd the list holds
     * only HD.
     */
    public final VideoItem buildVideoItem(String name, String httpHd, String httpSd) {
        VideoItem item = new VideoItem();
        VideoAddress videoAddress = new VideoAddress();
        List<ClarityItem> carityList = new ArrayList<>();
        ClarityItem zRLhdItem = new ClarityItem();
        zRLhdItem.setType("HD");
        zRLhdItem.setUrl(httpHd);
        zRLhdItem.setClarityString(getContext().getString(com.elnoren.videoplayer.R.string.clarity_HD));
        carityList.add(zRLhdItem);
        if (!StringUtils3.isBlank(httpSd)) {
            ClarityItem zRLsdItem = new ClarityItem();
            zRLsdItem.setType("SD");
            zRLsdItem.setUrl(httpSd);
            zRLsdItem.setClarityString(getContext().getString(com.elnoren.videoplayer.R.string.clarity_SD));
            carityList.add(zRLsdItem);
        }
        videoAddress.setCarityList(carityList);
        item.setAddress(videoAddress);
        item.setName(name);
        return item;
    }

    public final void initView() {
        // Inflation must come first: the player and container are looked up from the inflated
        // layout, and adjustPlayerHeight reads the player's layout params.
        View.inflate(getContext(), R.layout.view_note_video, this);
        videoPlayer = (AttachmentVideoPlayer) findViewById(R.id.vPlayer);
        containerView = findViewById(R.id.llContainer);
        adjustPlayerHeight();
        // Sets up playback with no looping, auto-play once prepared, no auto-rotation, a
        // screenshot button, a back button for leaving full screen, and progress and error
        // callbacks. applyAttachment then applies these settings to videoPlayer.
        new PlayerOptionsBuilder()
                .withLooping(false)
                .setAutoComplete(true)//设置是否自动播放完成
                .withStartAfterPrepared(true)//设置是否一开始加载就启动播放
                .withRotateViewAuto(false)//设置横竖屏是否根据显示角度自切换
                .withLockLand(false)//是横屏放大到全屏还是竖直放大到全屏
                .withShotScreenButtonListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        videoPlayer.takeScreenshot(new ScreenshotCallback() {
                            @Override
                            public void onScreenshot(Bitmap bitmap) {
                                // Null screenshots are skipped. BitmapSaver requests storage
                                // permission before writing.
                                if (bitmap != null) {
                                    BitmapSaver.checkPermissionAndSave(activity, bitmap);
                                }
                            }
                        });
                    }
                })  //截图事件回调
                .withLockClickListener(new LockClickListener() {
                    @Override
                    public void onLockClick(View view, boolean lock) {
                    }
                })   //锁频事件回调
                .withHideKey(true) //是否需要隐藏虚拟按键
                .withShowSpeedButton(false)//播放倍数
                .setLongPressDoubleSpeed(true) //长按快进
                .setAutoHideControls(false)// dismiss回调
                .withSavePlayRecord(true)// 是否需要保存播放记录
                .withBackButtonClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Acts only after setVideo has set both fields, and restores the
                        // controller before the player leaves full screen.
                        if (playerHelper != null && activity != null) {
                            playerHelper.restore();
                            videoPlayer.exitFullScreen();
                        }
                    }
                })//退出全屏的地方
                .withVideoProgressListener(new ProgressCallback()) //播放进度回调
                .setShowVolume(true) //是否显示音量
                .withVideoAllCallBack(new ErrorCallback()) //播放出错重试回调
                .setLongPressDoubleSpeed(true)    //是否长按两倍速
                .applyAttachment(videoPlayer);

        // setOnClickListener replaces any listener already on the start button. This one only
        // notifies videoListener.
        videoPlayer.getStartButton().setOnClickListener((view)-> {
            if(null != videoListener) {
                videoListener.onStartClick();
            }
        });
    }

    /**
     * 调整播放器大小
     */
    public final void adjustPlayerHeight() {
        int screenWidth = ScreenUtil.getScreenSize(ScreenUtil.getDisplay(getContext())).getWidth();
        // The height is 9/16 of the screen width, but the division is truncated to an int before
        // multiplying. A 1080-pixel width gives 67.5, cut to 67, times 9 = 603 rather than 607.
        int playerHeight = (int) (screenWidth / 16.0F) * 9;
        ViewGroup.LayoutParams layoutParams = videoPlayer.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = playerHeight;
        videoPlayer.setLayoutParams(layoutParams);
    }

    public void pause() {
        if (videoPlayer != null && videoPlayer.isPlaying()) {
            videoPlayer.onPauseVideo();
        }
    }

    public void onDestroy() {
        if (videoPlayer != null) {
            videoPlayer.onResumeVideo();
        }
    }

    public void onHostPause() {
        // videoPlayer is assigned in initView during construction. The controller is disabled only
        // if setVideo has created one.
        videoPlayer.onPauseVideo();
        if (playerHelper != null) {
            playerHelper.setEnabled(false);
        }
    }

    public void seekTo(long time) {
        if (videoPlayer != null) {
            // While playing, the seek applies directly. Otherwise the position is stored as the
            // start offset and playback starts from it.
            if (videoPlayer.isPlaying()) {
                videoPlayer.seekTo(time);
            } else {
                videoPlayer.setSeekOnStart(time);
                videoPlayer.startPlay();
            }
        }
    }

    public final void loadCover(String cover) {
        // An empty cover returns before the thumbnail is hidden, so any earlier cover stays
        // visible.
        if (StringUtils3.isEmpty(cover)) {
            return;
        }
        videoPlayer.getThumbImageViewLayout().setVisibility(GONE);
        String filePath = CacheFileUtil.getImagePath(cover);
        // If no cache path can be derived, the method stops without loading anything, not even
        // from the cover URL.
        if (StringUtils3.isBlank(filePath)) {
            return;
        }
        File targetFile = new File(filePath);
        // Uses the cached file when it exists and otherwise fetches from the cover string. Both
        // branches use the same options and pass non-recycled bitmaps to applyThumbnail.
        if (!StringUtils3.isBlank(filePath) && targetFile.isFile()) {
            RequestOptions options = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE)
                    .placeholder(R.drawable.dynamic_place_holder)
                    .error(R.drawable.ic_default_chat_image)
                    .centerCrop();
            Glide.with(this)
                    .applyDefaultRequestOptions(options)
                    .asBitmap()
                    .load(targetFile)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                            if (resource != null && !resource.isRecycled()) {
                                applyThumbnail(resource);
                            }
                        }
                    });
        } else {
            RequestOptions options = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE)
                    .placeholder(R.drawable.dynamic_place_holder)
                    .error(R.drawable.ic_default_chat_image)
                    .centerCrop();
            Glide.with(this)
                    .applyDefaultRequestOptions(options)
                    .asBitmap()
                    .load(cover)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                            if (resource != null && !resource.isRecycled()) {
                                applyThumbnail(resource);
                            }
                        }
                    });
        }
    }

    public void setVideo(FragmentActivity activity, CloudObject videofile, String title) {
        if (videofile == null) {
            return;
        }
        this.activity = activity;
        // Each call makes a new PlayerController, and it starts disabled.
        playerHelper = new PlayerController(activity, videoPlayer);
        playerHelper.setEnabled(false);
        loadCover(videofile.getScreenshot());
        // The httphd address becomes the HD entry and http the SD entry. The title becomes the
        // item name.
        VideoItem videoItem = buildVideoItem(title, videofile.getHttphd(), videofile.getHttp());
        videoPlayer.setVideoItem(videoItem, true, videoItem.getName());
        videoPlayer.showCenterControls();
    }

    public void setContainerVisible(int visibility) {
        containerView.setVisibility(visibility);
    }

    public void setVideoListener(VideoListener videoListener) {
        this.videoListener = videoListener;
    }

    public class ProgressCallback extends VideoProgressCallback {
        @Override
        public void onProgress(int progress, int currentPosition, int duration) {
            if (videoListener != null) {
                videoListener.onProgress(currentPosition, duration);
            }
        }
    }

    public class ErrorCallback extends VideoStateCallback {
        @Override
        public void onPlayEvent(String url, Object... objects) {
            super.onPlayEvent(url, objects);
        }

        @Override
        public void onPlayError(String url, Object... objects) {
            // On a playback error, the controller is restored if setVideo has created one.
            if (playerHelper != null) {
                playerHelper.restore();
            }
        }
    }

    public interface VideoListener {
        void onStartClick();
        void onProgress(long currentPosition, long totalTime);
    }
}
