/*
 * Extends the attachment video player with a decorate overlay for cover, mobile-data size warning,
 * error and next-video preview. It also adds top-bar buttons that forward clicks to a
 * PlayerEventCallback, a settings dialog for clarity and speed, and a hold-to-speed overlay in
 * full screen. initPlayer configures the base player and builds the extra views, then
 * bindClickListeners routes the buttons to one listener. setVideoInfo starts each video in the
 * cover state, or with the size tip on mobile data. A delayed runnable drives the next preview,
 * and restoreStateFrom copies countdown and overlay state from another instance.
 */
package com.elnoren.mobile.study.home.mainpage2.videodetail.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.study.home.mainpage2.video.bean.VideoItem;
import com.elnoren.mobile.study.home.mainpage2.videodetail.widget.VideoSpeedView;
import com.elnoren.videoplayer.R;
import com.elnoren.videoplayer.base.ABSBaseVideoPlayer;
import com.elnoren.videoplayer.model.ClarityItem;
import com.elnoren.videoplayer.model.SpeedItem;
import com.elnoren.videoplayer.player.AttachmentVideoPlayer;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.util4.CommonUtils2;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class ZhiVideoPlayer extends AttachmentVideoPlayer implements ZhiVideoDecorateView.DecorateViewCallback {
    /**
     * Receives button and overlay events; every use checks it for null, so events are dropped
     * until setPlayerEventCallback is called.
     */
    public PlayerEventCallback eventCallback;
    /**
     * Created on first use and then reused.
     */
    public VideoSettingDialog settingDialog;
    /**
     * Page item set by setVideoInfo and copied onto the full-screen instance; showSizeTipState
     * does nothing while it is null.
     */
    public VideoItem videoItem;
    /**
     * Speed view last placed in an overlay; null until showSpeedOverlay runs, and
     * isSpeedOverlayShowing checks its visibility first.
     */
    public VideoSpeedView speedView;
    public ZhiVideoDecorateView decorateView;
    /**
     * Speed in effect before the hold-to-speed overlay raised it to 3, put back when the overlay
     * is reset.
     */
    public float savedSpeed = 1f;
    /**
     * True from startCountdown until showNextPreview or cancelCountdown runs; restoreStateFrom
     * uses it to restart the delay on a new instance.
     */
    public boolean countdownActive;
    /** Full screen only: leaves full screen where the inline player shows its full-screen button. */
    public ImageView exitFullScreenButton;

    public ZhiVideoPlayer(Context context) {
        super(context);
        initPlayer(false);
        bindClickListeners();
    }

    public ZhiVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPlayer(false);
        bindClickListeners();
    }

    /**
     * fullFlag decides in initPlayer which controls this instance enables.
     */
    public ZhiVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
        initPlayer(fullFlag);
        bindClickListeners();
    }

    /**
     * 初始化视频播放器
     * 配置播放选项，启用各种UI控件，并创建装饰视图
     */
    public final void initPlayer(boolean fullFlag) {
        // With fullFlag false the player gets the next control but no title, speed button or full
        // load; with true it gets title, top mask and speed button but no next control.
        player.config.PlayerOptionsBuilder builder = new player.config.PlayerOptionsBuilder();
        builder
                .withShowShareButton(true)
                .setShowNoteButton(false)
                .withShowMoreButton(true)
                .withShotScreenEnable(true)
                .setCloseEnabled(false)
                .setTopMaskEnabled(false)
                .setDoubleTapZoomEnabled(true)
                .withShowPauseCover(false)
                .withTouchWigetEnable(true)
                .setPositionEnabled(false)
                .setAutoHideControls(true)
                .withShowBackButton(true)
                .setNextEnabled(!fullFlag)
                .withShowCenterPlayButton(true)
                .withShowFullButton(false)
                .setShowTitle(fullFlag)
                .withNeedLoadFull(fullFlag)
                .setTopMaskEnabled(fullFlag)
                .withShowSpeedButton(fullFlag)
                .setPlayer(null)
                .applyAttachment(this);
        // Margins are set before the exit button is created, and the exit button copies the
        // full-screen button's params as they are at that point.
        adjustButtonMargins();
        if (fullscreenButton != null && fullscreenButton.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) fullscreenButton.getParent();
            exitFullScreenButton = new ImageView(getContext());
            exitFullScreenButton.setImageResource(shrinkImageRes);
            exitFullScreenButton.setVisibility(View.GONE);
            // Uses the host's full-screen listener when one is set, so leaving full screen goes
            // through the same handler; otherwise it calls exitFullScreen.
            exitFullScreenButton.setOnClickListener(v -> {
                if (fullscreenButtonListener != null) {
                    fullscreenButtonListener.onClick(v);
                } else {
                    exitFullScreen();
                }
            });
            // Placed right after fullscreenButton in the same parent with copied params, so
            // swapping visibility between the two keeps the button in the same slot.
            parent.addView(exitFullScreenButton, parent.indexOfChild(fullscreenButton) + 1, new ViewGroup.LayoutParams(fullscreenButton.getLayoutParams()));
        }
        // 初始化装饰视图
        if (upperContainer != null) {
            // The frame starts with all its children GONE and state 0, so nothing shows until a
            // show method runs.
            decorateView = new ZhiVideoDecorateView(getContext());
            decorateView.setDecorateViewCallback(this);
            upperContainer.addView(decorateView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            upperContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 绑定点击事件监听器到各个按钮
     * 包括设置、分享、详情、写笔记、截图和下一个视频预览切换按钮
     */
    public final void bindClickListeners() {
        // One shared listener serves every button and tells them apart by identity; buttons the
        // base player did not create are skipped.
        if (getMoreButton() != null) {
            getMoreButton().setOnClickListener(clickListener);
        }
        if (shareButton != null) {
            shareButton.setOnClickListener(clickListener);
        }
        if (rightButton != null) {
            rightButton.setOnClickListener(clickListener);
        }
        if (getWriteNoteButton() != null) {
            getWriteNoteButton().setOnClickListener(clickListener);
        }
        if (shotScreenButton != null) {
            shotScreenButton.setOnClickListener(clickListener);
        }
        if (centerPlayPre != null) {
            centerPlayPre.setOnClickListener(clickListener);
        }
        if (centerPlayNext != null) {
            centerPlayNext.setOnClickListener(clickListener);
        }
    }

    /**
     * 设置视频信息并根据网络状态决定是否显示封面或大小提示
     * @param info 视频项目信息
     */
    public void setVideoInfo(VideoItem info) {
        this.videoItem = info;
        setCenterControlVisibility(false);
        // The cover is shown first; on mobile data the size tip is then stacked on it, and state
        // ends as STATE_SIZE_TIP.
        showCoverState();
        // 如果当前是移动网络，显示文件大小提示
        if (CommonUtils2.isMobileConnected(getContext())) {
            showSizeTipState();
        }
    }
    public final OnClickListener clickListener = v -> {
        // The instrumentation enter and exit calls bracket the dispatch; the first identity match
        // wins.
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v == getMoreButton()) {
            showSettingDialog();
        } else if (v == shareButton) {
            onShareClicked();
        } else if (v == rightButton) {
            onDetailRequested();
        } else if (v == getWriteNoteButton()) {
            onWriteNoteClicked();
        } else if (v == shotScreenButton) {
            onScreenshotClicked();
        } else if (v == centerPlayPre) {
            // centerPlayPre leads to onNextClicked and centerPlayNext to onNextPreviewCancel; both
            // stop any pending countdown before reporting.
            onNextClicked();
        } else if (v == centerPlayNext) {
            onNextPreviewCancel();
        }
        NBSActionInstrumentation.onClickEventExit();
    };

    /**
     * 处理写笔记按钮点击事件
     * 通知事件回调当前视频变更
     */
    public final void onWriteNoteClicked() {
        if (eventCallback != null) {
            // Passes videoItem as it stands, which is null before setVideoInfo.
            eventCallback.onVideoChanged(videoItem);
        }
    }

    /**
     * 处理分享按钮点击事件
     * 通知事件回调视频已准备完成
     */
    public final void onShareClicked() {
        if (eventCallback != null) {
            eventCallback.onVideoPrepared(videoItem);
        }
    }

    /**
     * 处理详情按钮点击事件
     * 通知事件回调用户选择了当前视频
     */
    public final void onDetailRequested() {
        if (eventCallback != null) {
            eventCallback.onVideoSelected(videoItem);
        }
    }

    /**
     * 处理截图按钮点击事件
     * 启动截图功能并处理截图结果
     */
    public final void onScreenshotClicked() {
        // The bitmap handed back by takeScreenshot reaches the host only when a callback is set.
        takeScreenshot(bitmap -> onScreenshotReady(bitmap));
    }

    /**
     * 截图完成后的回调处理
     * @param bitmap 截图位图
     */
    private void onScreenshotReady(Bitmap bitmap) {
        if (eventCallback != null) {
            eventCallback.onScreenshot(bitmap);
        }
    }

    /**
     * 处理下一个视频切换按钮点击事件
     * 取消倒计时并通知事件回调
     */
    public final void onNextClicked() {
        // Stopping the countdown first keeps a delayed preview from appearing after the host
        // handles onPlayerClose.
        cancelCountdown();
        if (eventCallback != null) {
            eventCallback.onPlayerClose();
        }
    }

    /**
     * The host's listener for the back button, which leaves full screen (the same listener serves
     * the full-screen button).
     */
    public void setBackFromFullScreenListener(OnClickListener listener) {
        // Does nothing when the base player created no back button.
        if (backButton != null) {
            backButton.setOnClickListener(listener);
        }
    }

    /**
     * 设置事件回调监听器
     * @param callback 播放器事件回调
     */
    public void setPlayerEventCallback(PlayerEventCallback callback) {
        this.eventCallback = callback;
    }

    /**
     * 显示设置对话框
     * 创建或显示已存在的视频设置对话框
     */
    private void showSettingDialog() {
        if (settingDialog == null) {
            settingDialog = new VideoSettingDialog(getContext(), R.style.settingDialog);
        }
        // This is the player library's VideoItem, not the page bean held in the videoItem field.
        com.elnoren.videoplayer.model.VideoItem videoItem = getVideoSource().getVideoItem();
        // Falls back to an empty list when the source item, its address or its clarity list is
        // null, so the dialog never gets null.
        List<ClarityItem> list = videoItem != null && videoItem.getAddress() != null && videoItem.getAddress().getCarityList() != null ? videoItem.getAddress().getCarityList() : new ArrayList<>();
        settingDialog.showClarity(list,getVideoSource().getClarity());
        // The listener is set on every call, and show() runs only when the dialog is not already
        // up, so a repeat click just refreshes the clarity list.
        settingDialog.setSettingCallback(settingListener);
        if (!settingDialog.isShowing()){
            settingDialog.show();
        }
    }

    /**
     * 设置对话框监听器
     * 处理倍速选择、清晰度选择和详情请求
     */
    public final VideoSettingDialog.SettingCallback settingListener = new VideoSettingDialog.SettingCallback() {
        @Override
        public void onReportClick() {
            // The report entry reuses the detail path and reports onVideoSelected.
            ZhiVideoPlayer.this.onDetailRequested();
        }

        @Override
        public void onSpeedSelected(SpeedItem speedModel) {
            if (speedModel != null) {
                // Passes true as the second argument, whereas the hold-to-speed overlay passes the
                // soundTouch field.
                ZhiVideoPlayer.this.setSpeed(speedModel.getSpeed(), true);
            }
        }

        @Override
        public void onClaritySelected(ClarityItem clarityItem) {
            if (clarityItem != null) {
                ZhiVideoPlayer.this.switchClarity(clarityItem);
            }
        }
    };
    @Override
    public void showCompleteUi() {
        // After the base completion UI, the start button gets the refresh icon and both center
        // buttons appear; refreshPlayButtons keeps that icon while centerPlayPre is visible.
        super.showCompleteUi();
        if (startButton instanceof ImageView){
            ((ImageView) startButton).setImageResource(R.drawable.video_center_refresh);
        }
        if (startButton != null){
            startButton.setVisibility(View.VISIBLE);
        }
        if (centerPlayPre != null){
            centerPlayPre.setVisibility(View.VISIBLE);
        }
        if (centerPlayNext != null){
            centerPlayNext.setVisibility(View.VISIBLE);
        }
        setTopbarVisibility(true);
        setBottombarVisibility(true);
        setCenterControlVisibility(true);
    }
    @Override
    public void showNormalUi() {
        super.showNormalUi();
        // Restores the inline button pair, with exit hidden and full-screen shown, the reverse of
        // what startWindowFullscreen sets.
        if (exitFullScreenButton != null){
            exitFullScreenButton.setVisibility(View.GONE);
        }
        if (fullscreenButton != null){
            fullscreenButton.setVisibility(View.VISIBLE);
        }
        setBottombarVisibility(true);
    }
    /**
     * 状态切换方法：显示播放按钮状态
     */
    @Override
    public void showPauseUi() {
        // The center buttons hidden here are the ones showCompleteUi shows. The note button is
        // visible only in full screen, and hiding the decorate overlay also resets its state to 0.
        super.showPauseUi();
        if (startButton instanceof ImageView){
            ((ImageView) startButton).setImageResource(R.drawable.video_play_start);
        }
        if (centerPlayPre != null){
            centerPlayPre.setVisibility(View.GONE);
        }
        if (centerPlayNext != null){
            centerPlayNext.setVisibility(View.GONE);
        }
        if (getWriteNoteButton() != null){
            getWriteNoteButton().setVisibility(ifCurrentIsFullscreen ? View.VISIBLE : View.GONE);
        }
        if (speedButton != null){
            speedButton.setEnabled(true);
        }
        setCenterControlVisibility(true);
        setTopbarVisibility(true);
        setBottombarVisibility(true);
        setDecorateViewVisibility(false);
    }

    /*********************************************************************  下一个预览  **************************************************/
    public final Runnable countdownRunnable = this::onCountdownFinished;

    /**
     * 开始倒计时显示下一个预览
     * 延迟3秒后自动显示下一个视频预览
     */
    public void startCountdown() {
        // Does nothing without a decorate view; otherwise it posts the runnable 3000 ms ahead, and
        // posting does not remove one already pending.
        if (decorateView != null) {
            countdownActive = true;
            postDelayed(countdownRunnable, 3000);
        }
    }

    /**
     * 取消倒计时
     * 停止倒计时并隐藏下一个预览视图
     */
    public void cancelCountdown() {
        // Clears the flag and any pending post even when none is queued, then stops the preview's
        // own countdown while leaving the preview visible.
        countdownActive = false;
        removeCallbacks(countdownRunnable);
        if (decorateView != null) {
            decorateView.hideNextPreview();
        }
    }

    /**
     * 倒计时结束处理
     * 显示下一个预览
     */
    public void onCountdownFinished() {
        // Requests an 8-second preview countdown.
        showNextPreview(8);
    }

    @Override
    public ABSBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
          // The returned full-screen instance is cast to this class, and the settings below go
          // onto it, not onto this inline player.
          ZhiVideoPlayer player = (ZhiVideoPlayer) super.startWindowFullscreen(context, actionBar, statusBar);
          if (player != null) {
              // Only the page item is copied here.
              player.videoItem = videoItem;
              if (player.shareButton != null) {
                  player.shareButton.setVisibility(View.VISIBLE);
              }
              if (player.getWriteNoteButton() != null) {
                  player.getWriteNoteButton().setVisibility(View.VISIBLE);
              }
              if (player.speedButton != null) {
                  player.speedButton.setEnabled(true);
                  player.speedButton.setVisibility(View.VISIBLE);
              }
              if (player.extraView != null) {
                  player.extraView.setVisibility(View.VISIBLE);
              }
              // Requires both buttons on the new instance; exitFullScreenButton exists only when
              // initPlayer found fullscreenButton inside a ViewGroup.
              player.fullscreenButton.setVisibility(View.GONE);
              player.exitFullScreenButton.setVisibility(View.VISIBLE);
          }
        return player;
    }

    /**
     * 状态切换方法：显示错误提示状态
     */
    public void showErrorState() {
        if (decorateView != null) {
            // Overlay buttons are hidden first; the top bar stays visible while the bottom bar and
            // center controls are hidden.
            hideOverlayButtons();
            decorateView.showErrorTip();
            setCenterControlVisibility(false);
            setTopbarVisibility(true);
            setBottombarVisibility(false);
            setDecorateViewVisibility(true);
        }
    }

    /**
     * 状态切换方法：显示文件大小提示状态
     * 检测到移动网络时的提示界面配置
     */
    public void showSizeTipState() {
        if (decorateView != null && videoItem != null) {
            hideOverlayButtons();
            // 获取视频文件大小并显示提示
            long size = videoItem.getAttVideoInfo().getFileLength();

            // The size is the file length from the item's attachment info, passed unchanged to the
            // tip.
            decorateView.showSizeTip(size);
            setCenterControlVisibility(false);
            setTopbarVisibility(true);
            setBottombarVisibility(false);
            setDecorateViewVisibility(true);
        }
    }

    /**
     * 状态切换方法：显示下一个预览状态
     * @param time 倒计时时间
     */
    public void showNextPreview(int time) {
        // The flag is cleared even when the preview cannot be shown because the overlay or
        // callback is missing.
        countdownActive = false;
        if (decorateView != null && eventCallback != null) {
            hideOverlayButtons();
            // 获取当前视频信息用于下一个预览
            VideoItem info = eventCallback.getCurrentVideo();
            // The preview shows the host's current video, not videoItem; a time of 0 or less
            // becomes 8, so a countdownTime of 0 read from an old player yields 8.
            decorateView.showNextPreview(info, time <= 0 ? 8 : time);
            setCenterControlVisibility(false);
            // Unlike the tips, both bars are hidden so only the preview remains.
            setTopbarVisibility(false);
            setBottombarVisibility(false);
            setDecorateViewVisibility(true);
        }
    }

    /**
     * 状态切换方法：显示封面状态
     */
    public void showCoverState() {
        if (decorateView != null) {
            hideOverlayButtons();
            // videoItem may still be null here; the cover is bound with whatever is set.
            decorateView.showCover(videoItem);
            setDecorateViewVisibility(true);
        }
    }

    /**
     * 设置装饰视图可见性
     * @param visibility 是否可见
     */
    public void setDecorateViewVisibility(boolean visibility) {
        if (decorateView != null) {
            // Hiding with GONE also resets the overlay's state to 0 through its setVisibility
            // override.
            decorateView.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 隐藏覆盖在装饰视图上的按钮
     */
    public final void hideOverlayButtons() {
        // These buttons are hidden before every overlay state; showPauseUi and
        // startWindowFullscreen can show the note button again.
        if (lockScreenButton != null) {
            lockScreenButton.setVisibility(View.GONE);
        }
        if (shotScreenButton != null) {
            shotScreenButton.setVisibility(View.GONE);
        }
        if (getWriteNoteButton() != null) {
            getWriteNoteButton().setVisibility(View.GONE);
        }
    }

    @Override
    public void refreshPlayButtons() {
        super.refreshPlayButtons();
        // Keeps the refresh icon after the base refresh while centerPlayPre is visible, which
        // showCompleteUi sets and showPauseUi clears.
        if (startButton instanceof ImageView && centerPlayPre != null && centerPlayPre.getVisibility() == View.VISIBLE) {
            ((ImageView) startButton).setImageResource(R.drawable.video_center_refresh);
        }
    }

    @Override
    public void onReplay() {
        // The overlay's play-next action lands here; by then the overlay has already hidden
        // itself.
        showCompleteUi();
    }

    @Override
    public void onNextPreviewCancel() {
        // The countdown is stopped before the host receives onPlayStarted.
        cancelCountdown();
        if (eventCallback != null) {
            eventCallback.onPlayStarted();
        }
    }

    @Override
    public void onTipConfirm() {
        // Continue or retry from a tip cancels any countdown and starts playback, then reports
        // onPlayPaused to the host.
        cancelCountdown();
        startPlayback();
        if (eventCallback != null) {
            eventCallback.onPlayPaused();
        }
    }

    @Override
    public void release() {
        // The pending runnable is removed before the base release, so it cannot fire on a released
        // player.
        cancelCountdown();
        super.release();
    }

    @Override
    public void showPlayingUi() {
        super.showPlayingUi();
    }

    @Override
    public void showPreparingUi() {
        super.showPreparingUi();

    }

    /**
     * 横竖屏切换处理
     * @param isPortrait 是否为竖屏
     */
    public void onPortraitChanged(boolean isPortrait) {
        // Needs both the orientation helper and a video item, and returns early when the helper's
        // orientation already matches, so toggleOrientation runs only on a change.
        if (playerHelper != null) {
            if (videoItem != null) {
                if (isPortrait == isPortraitScreen()) {
                    return;
                }
                playerHelper.toggleOrientation();
            }
        }
    }

    /** The screen turned upright, as the orientation helper last asked for it. */
    public boolean isPortraitScreen() {
        // Any screen type other than the platform's portrait constant, such as landscape, counts
        // as not portrait.
        return playerHelper.getScreenType() == android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    /**
     * 方向变化回调
     * @param isPortrait 是否为竖屏
     */
    @Override
    public void onOrientationChanged(boolean isPortrait) {
        // The base handles its own layout first; the overlay then switches only the preview
        // layout.
        super.onOrientationChanged(isPortrait);
        if (decorateView != null) {
            decorateView.onOrientationChanged(isPortrait);
        }
    }

    /**
     * 调整顶部按钮的布局边距
     */
    public final void adjustButtonMargins() {
        // 为分享按钮设置边距
        if (shareButton != null) {
            // Only LinearLayout params get vertical centering plus a right margin, 14 dp for share
            // and 9 dp for detail; note and screenshot get 8 dp on any MarginLayoutParams.
            ViewGroup.LayoutParams layoutParams = getShareButton().getLayoutParams();
            if (layoutParams instanceof LinearLayout.LayoutParams){
                LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams)layoutParams;
                layoutParams1.gravity = Gravity.CENTER_VERTICAL;
                layoutParams1.rightMargin = (int) DimensionUtils.dpToPx(getContext(),14);
                shareButton.setLayoutParams(layoutParams1);
            }
        }
        // 为详情按钮设置边距
        if (rightButton != null) {
            ViewGroup.LayoutParams layoutParams = rightButton.getLayoutParams();
            if (layoutParams instanceof LinearLayout.LayoutParams){
                LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams)layoutParams;
                layoutParams1.gravity = Gravity.CENTER_VERTICAL;
                layoutParams1.rightMargin = (int) DimensionUtils.dpToPx(getContext(),9);
                rightButton.setLayoutParams(layoutParams1);
            }
        }
        // 为写笔记按钮设置边距
        if (getWriteNoteButton() != null) {
            ViewGroup.LayoutParams layoutParams = getWriteNoteButton().getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams){
                ViewGroup.MarginLayoutParams layoutParams1 = (ViewGroup.MarginLayoutParams)layoutParams;
                layoutParams1.rightMargin = (int) DimensionUtils.dpToPx(getContext(),8);
                getWriteNoteButton().setLayoutParams(layoutParams1);
            }
        }
        // 为截图按钮设置边距
        if (shotScreenButton != null) {
            ViewGroup.LayoutParams layoutParams = getShotScreenButton().getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams){
                ViewGroup.MarginLayoutParams layoutParams1 = (ViewGroup.MarginLayoutParams)layoutParams;
                layoutParams1.rightMargin = (int) DimensionUtils.dpToPx(getContext(),8);
                shotScreenButton.setLayoutParams(layoutParams1);
            }
        }
    }

    /**
     * 重置倍速覆盖层
     * 恢复到正常播放速度并隐藏倍速显示
     */
    public void resetSpeedOverlay() {
        // Each overlay is torn down only while visible: its speed view is removed, its background
        // restored and the speed from before the hold put back from savedSpeed.
        if (leftOverlayLayout != null && leftOverlayLayout.getVisibility() == VISIBLE) {
            leftOverlayLayout.removeAllViews();
            leftOverlayLayout.setVisibility(GONE);
            leftOverlayLayout.setBackgroundColor(Color.parseColor("#E61F1F1F"));
            setSpeed(savedSpeed, soundTouch);
        }
        if (rightOverlayLayout != null && rightOverlayLayout.getVisibility() == VISIBLE) {
            rightOverlayLayout.removeAllViews();
            rightOverlayLayout.setVisibility(GONE);
            rightOverlayLayout.setBackgroundColor(Color.parseColor("#E61F1F1F"));
            setSpeed(savedSpeed, soundTouch);
        }
    }

    /**
     * 检查倍速覆盖层是否正在显示
     * @return 是否正在显示倍速覆盖层
     */
    public final boolean isSpeedOverlayShowing() {
        // Returns false before any overlay has been shown, because speedView starts null;
        // otherwise it also needs at least one overlay visible.
        if (speedView != null && speedView.getVisibility() == VISIBLE) {
            return (leftOverlayLayout != null && leftOverlayLayout.getVisibility() == VISIBLE) || (rightOverlayLayout != null && rightOverlayLayout.getVisibility() == VISIBLE);
        }
        return false;
    }

    /**
     * 从旧播放器实例恢复倒计时和装饰视图状态
     * @param oldPlayer 旧播放器实例
     */
    public void restoreStateFrom(ZhiVideoPlayer oldPlayer) {
        if (oldPlayer == null) return;
        // 恢复播放状态
        if (oldPlayer.getCurrentState() == 6) {
            showCompleteUi();
        }
        // 恢复倒计时状态
        if (oldPlayer.countdownActive) {
            // A pending countdown moves across, stopped on the old player and restarted here for
            // the full 3000 ms, so elapsed time is not carried over.
            oldPlayer.cancelCountdown();
            startCountdown();
        } else {
            // 恢复装饰视图状态
            if (oldPlayer.decorateView != null) {
                // Otherwise the overlay is rebuilt from the old state; 0 matches no branch, so
                // nothing is shown.
                int state = oldPlayer.decorateView.state;
                if (state == ZhiVideoDecorateView.STATE_COVER) {
                    showCoverState();
                } else if (state == ZhiVideoDecorateView.STATE_NEXT_PREVIEW) {
                    showNextPreview(oldPlayer.decorateView.getNextPreviewCountdownTime());
                } else if (state == ZhiVideoDecorateView.STATE_SIZE_TIP) {
                    showSizeTipState();
                } else if (state == ZhiVideoDecorateView.STATE_ERROR_TIP) {
                    showErrorState();
                }
            }
        }
    }

    @Override
    public void touchSurfaceMove(float deltaX, float deltaY, float y) {
        // In full screen with the speed overlay up, drags skip the base gesture handling while the
        // hold lasts.
        if (!ifCurrentIsFullscreen || !isSpeedOverlayShowing()) {
            super.touchSurfaceMove(deltaX, deltaY, y);
        }
    }

    @Override
    public void touchSurfaceUp() {
        // Lifting the finger ends the hold: the overlay is reset and the saved speed restored in
        // place of the base up handling.
        if (ifCurrentIsFullscreen && isSpeedOverlayShowing()) {
            resetSpeedOverlay();
        } else {
            super.touchSurfaceUp();
        }
    }
    /**
     * 显示倍速覆盖层
     * 根据方向（左/右）显示不同的倍速信息
     * @param isLeft 是否显示在左侧覆盖层
     */
    public void showSpeedOverlay(boolean isLeft) {
        // Controls are hidden and their auto-hide timer stopped so they stay hidden during the
        // hold.
        hideControls();
        cancelDismissControlViewTimer();
        // A left overlay gets a speed view pointing RIGHT and a right overlay one pointing LEFT;
        // either way a new view replaces the overlay's children.
        if (isLeft) {
            if (leftOverlayLayout != null) {
                speedView = new VideoSpeedView(getContext());
                speedView.setDirection(VideoSpeedView.Direction.RIGHT);
                leftOverlayLayout.removeAllViews();
                leftOverlayLayout.addView(speedView);
                leftOverlayLayout.setBackgroundColor(Color.TRANSPARENT);
                leftOverlayLayout.setVisibility(VISIBLE);
                // Read before the change, so at 1.25x savedSpeed becomes 1.25 and
                // resetSpeedOverlay later restores it from 3.
                savedSpeed = getSpeed();
                setSpeed(3, soundTouch);
            }
        } else {
            if (rightOverlayLayout != null) {
                speedView = new VideoSpeedView(getContext());
                speedView.setDirection(VideoSpeedView.Direction.LEFT);
                rightOverlayLayout.removeAllViews();
                rightOverlayLayout.addView(speedView);
                rightOverlayLayout.setBackgroundColor(Color.TRANSPARENT);
                rightOverlayLayout.setVisibility(VISIBLE);
                savedSpeed = getSpeed();
                setSpeed(3, soundTouch);
            }
        }
    }
}
