/*
 * Builds on the danmaku player with a "more" button that opens a settings dialog for choosing a
 * video, a speed or a clarity. It also adds centre previous/next controls. initViews wires the
 * more button and looks up the centre views, and the dialog is built on the first showSettings and
 * reused after that. startWindowFullscreen adjusts the parent's new fullscreen instance by
 * orientation. createFullscreenPlayer and takeOverFrom instead hand playback between two players
 * through the video manager's current and last player slots.
 */
package com.elnoren.videoplayer.player;


import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elnoren.videoplayer.R;
import com.elnoren.videoplayer.base.ABSBaseVideoPlayer;
import com.elnoren.videoplayer.base.ABSVideoPlayer;
import com.elnoren.videoplayer.model.ClarityItem;
import com.elnoren.videoplayer.model.SpeedItem;
import com.elnoren.videoplayer.model.VideoItem;
import com.elnoren.videoplayer.view.VideoSettingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 传递视频列表的视频播放器
 */
public class AttachmentVideoPlayer extends ExtendVideoPlayer {

    public ImageView centerPlayPre;// 中心播放控制后退
    public ImageView centerPlayNext;// 中心播放控制前进
    public View centerControlLayout;

    /**
     * onSwitchView and setShowMoreButton apply this flag, but startWindowFullscreen always hides
     * the button on the fullscreen copy.
     */
    public boolean showMoreButton = true;//是否显示更多设置按钮

    /**
     * Created lazily in showSettings and then kept, so the clarity and video lists are read from
     * videoSource only on the first call.
     */
    public VideoSettingDialog settingsDialog;//设置窗口

    public AttachmentVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public AttachmentVideoPlayer(Context context) {
        super(context);
    }

    public AttachmentVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void initViews(Context context) {
        super.initViews(context);
        // Any click on moreButton opens the settings dialog; the listener checks which view was
        // clicked before doing so.
        moreButton.setOnClickListener(new MoreButtonClickListener());

        centerPlayPre = findViewById(R.id.iv_center_play_pre);
        centerPlayNext = findViewById(R.id.iv_center_play_next);
        centerControlLayout = findViewById(R.id.layout_center_control);

    }

    @Override
    public void onSwitchView(View oldF, ViewGroup vp, ABSVideoPlayer gsyVideoPlayer) {
        super.onSwitchView(oldF, vp, gsyVideoPlayer);
        moreButton.setVisibility(showMoreButton ? VISIBLE : GONE);
        // After a view switch, the more button follows showMoreButton and screenshots are
        // disabled; startWindowFullscreen re-enables screenshots on the fullscreen copy.
        setShotscreenEnable(false);
    }

    @Override
    public ABSBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        // The parent's result is cast to this class. When it is null, nothing is adjusted and null
        // is returned.
        AttachmentVideoPlayer result = (AttachmentVideoPlayer) super.startWindowFullscreen(context, actionBar, statusBar);
        if (result != null) {
            result.setShotscreenEnable(true);
            result.extraView.setVisibility(extraView.getVisibility());
            result.moreButton.setVisibility(GONE);
            // A vertical video keeps the portrait bottom bar in fullscreen and hides the
            // landscape-only view. It falls back to landOnlyLayout only when landOnlyView is null.
            // Otherwise the landscape bar is shown.
            if (isVerticalVideo()) {
                result.portBottomContainer.setVisibility(VISIBLE);
                if (result.landOnlyView != null) {
                    result.landOnlyView.setVisibility(GONE);
                } else if (result.landOnlyLayout != null) {
                    result.landOnlyLayout.setVisibility(GONE);
                }
            } else {
                result.landBottomContainer.setVisibility(VISIBLE);
            }
            result.getShotScreenButton().setVisibility(VISIBLE);
        }
        return result;
    }

    /**
     * 从其他播放器复制信息
     *
     * @param videoPlayer
     */
    public void takeOverFrom(AttachmentVideoPlayer videoPlayer) {
        //设置所有控件
        copyViewsFrom(videoPlayer);
        //同步Manager
        currentState = getVideoManager().getLastState();
        // netUtils is saved before cloneParams and restored afterwards, so copying from the old
        // player does not overwrite this player's value.
        String netState = netUtils;
        //释放旧的播放器
        if (videoPlayer.ViewInflater.getChildCount() > 0) {
            videoPlayer.ViewInflater.removeAllViews();
        }
        //设置旧surface到新播放器
        cloneParams(videoPlayer, this);
        //设置状态
        netUtils = netState;
        //设置视频
        initVideo();

        //重置了视频
        getVideoManager().setCurrentPlayer(getVideoManager().getLastPlayer());
        // The manager's last player is promoted to current and the last slot is cleared, reversing
        // what createFullscreenPlayer set up. setStateAndUi then restores the state read from the
        // manager at the start.
        getVideoManager().setLastPlayer(null);
        setStateAndUi(currentState);
    }


    /**
     * Steps run in a fixed order: hide the bars, empty this player's ViewInflater, copy parameters
     * into a new instance and initialise its video. Finally this player is recorded as the
     * manager's last player and the new one as current.
     */
    public AttachmentVideoPlayer createFullscreenPlayer(Context context) {
        // 隐藏ActionBar、状态栏，并横屏
        hideActionBarAndStatusBar();
        //清理以前的调用
        if (ViewInflater.getChildCount() > 0) {
            ViewInflater.removeAllViews();
        }
        prepareFullscreen();

        AttachmentVideoPlayer attachmentVideoPlayer = new AttachmentVideoPlayer(context);
        attachmentVideoPlayer.setIfCurrentIsFullscreen(true);
        attachmentVideoPlayer.portBottomContainer.setVisibility(GONE);
        attachmentVideoPlayer.landBottomContainer.setVisibility(VISIBLE);

        cloneParams(this, attachmentVideoPlayer);

        attachmentVideoPlayer.setFullscreenButtonImage(getShrinkImageRes());

        attachmentVideoPlayer.initVideo();
        attachmentVideoPlayer.applyFullscreenState();
        getVideoManager().setLastPlayer(this);
        getVideoManager().setCurrentPlayer(attachmentVideoPlayer);


        syncFullscreenState();


        return attachmentVideoPlayer;
    }

    public void setCenterControlVisibility(boolean isShow) {
        if (centerControlLayout != null) {
            centerControlLayout.setVisibility(isShow ? VISIBLE : GONE);
        }
    }

    @Override
    public int getControlContainerId() {
        return R.layout.view_video_attachment_control;
    }

    @Override
    public int getTopViewId() {
        return R.layout.view_video_attachment_top;
    }

    @Override
    public int getBottomPortViewId() {
        return R.layout.view_video_port_attachement_bottom;
    }

    public ImageView getCenterPlayNext() {
        return centerPlayNext;
    }

    public ImageView getCenterPlayPre() {
        return centerPlayPre;
    }

    public ImageView getMoreButton() {
        return moreButton;
    }

    public void showCenterControls(){
        topControlView.setVisibility(View.INVISIBLE);
        bottomControlView.setVisibility(View.INVISIBLE);
        centerButton.setVisibility(View.VISIBLE);
    }


    /**
     * Only the first call builds the dialog. A missing video item, address or clarity list gives
     * an empty clarity list, and the video list holds at most the current item. Later calls just
     * show the existing dialog if it is not already showing.
     */
    public final void showSettings(){
        if (settingsDialog == null){
            settingsDialog = new VideoSettingDialog(getContext(),R.style.settingDialog);
            VideoItem videoItem = videoSource.getVideoItem();
            List<ClarityItem> clarityItems;
            if (videoItem == null || videoItem.getAddress() == null || videoItem.getAddress().getCarityList() == null){
                clarityItems = new ArrayList<>();
            }else {
                clarityItems = videoItem.getAddress().getCarityList();
            }
            settingsDialog.setClarityItems(clarityItems,videoSource.getClarity());
            settingsDialog.setVideoItems(getVideoList());

            settingsDialog.setListener(new VideoSettingDialog.SettingListener() {
                @Override public void onVideoSelected(VideoItem videoItem){
                    if (videoItem == null) return;
                    // Reloads the player with the chosen item, keeping this player's cacheWithPlay
                    // and cachePath and passing the item's name as the last argument.
                    setVideoSource(videoItem, cacheWithPlay, cachePath, videoItem.getName());
                }

                @Override public void onSpeedSelected(SpeedItem speedItem){
                    if (speedItem == null) return;
                    setSpeed(speedItem.getSpeed(),true);
                }

                @Override public void onClaritySelected(ClarityItem clarityItem){
                    if (clarityItem == null) return;
                    switchClarity(clarityItem);
                }
            });

        }
        if (!settingsDialog.isShowing()) {
            settingsDialog.show();
        }
    }

    /**
     * Always returns a new list with zero or one element: the current video item, if videoSource
     * has one.
     */
    public List<VideoItem> getVideoList() {
        List<VideoItem> videoItems = new ArrayList<>();
        VideoItem currentVideoItem = videoSource.getVideoItem();
        if (currentVideoItem != null){
            videoItems.add(currentVideoItem);
        }
        return videoItems;
    }

    /**
     * Stores the flag for later view switches and applies it at once if moreButton already exists.
     */
    public void setShowMoreButton(boolean showMoreButton) {
        this.showMoreButton = showMoreButton;
        if (moreButton != null){
            moreButton.setVisibility(showMoreButton ? VISIBLE : GONE);
        }
    }

    public class MoreButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v == moreButton) {
                showSettings();
            }
        }
    }

}
