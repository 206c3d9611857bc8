/*
 * Extends ABSVideoPlayer with the standard control layer: show and clear layouts for each player
 * state, seek, brightness and volume overlays for gestures, selection panels for clarity, speed
 * and language, a confirmation before starting on a mobile connection, saving and restoring the
 * playback position, screenshots and timed subtitles. A clarity switch prepares the new address on
 * a temporary PlayerManager held in playerManager while the current playback continues. The
 * anonymous playerListener then either passes that manager to PlayerManager.changeManager
 * (onRestore) or rolls back to the previous clarity (onError). toggleControls chooses the show or
 * clear layout from currentState and from whether bottomContainer is visible. videoSource carries
 * the item, clarity and speeds, and cloneParams gives the same object to the fullscreen copy.
 */
package com.elnoren.videoplayer.player;

import am.ActivityLifecycleListener;
import im.PlayerController;
import playerlistener.ClarityChangeListener;
import am.PlayerListener;
import callback.ScreenshotCallback;
import app.videoshot.VideoShotSaveListener;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.CustomDialog;
import com.elnoren.videoplayer.R;
import com.elnoren.videoplayer.base.ABSBaseVideoPlayer;
import com.elnoren.videoplayer.base.ABSVideoPlayer;
import com.elnoren.videoplayer.model.ClarityItem;
import com.elnoren.videoplayer.model.SpeedItem;
import com.elnoren.videoplayer.model.VideoItem;
import com.elnoren.videoplayer.playermanager.PlayerManager;
import com.elnoren.videoplayer.playermanager.PlayerManagerBase;
import com.elnoren.videoplayer.view.CXClarityView;
import com.elnoren.videoplayer.view.CXSpeedView;
import com.elnoren.videoplayer.view.LanguageListView;

import app.net2.NetworkManager;

import player.config.PlaybackSettings;

import app.util4.NightModeHelper.OverlayCallback;

import fm.BrightnessDialog;
import fm.SeekDialog;
import fm.VolumeDialog;

import app.util4.CommonUtils2;

import app.player2.LogUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 普通视频播放器
 */
public class StandardVideoPlayer extends ABSVideoPlayer {
    /**
     * Optional in the layout: initViews attaches a click only when it exists, and the preparing
     * and complete layouts switch its enabled state through setViewEnabled.
     */
    public TextView translateView;
    /**
     * Visible in most full layouts; hidden by the error layout, by clearUi and by hideControls.
     */
    public View rightButton;
    public ImageView shareButton;
    public ImageView writeNoteButton;
    public ImageView moreButton;
    public ImageView reportButton;
    /**
     * Given to languageView each time the language panel opens, so a source set later takes effect
     * at the next opening.
     */
    public LanguageListView.LanguageDataSource languageDataSource;
    /**
     * Created the first time the language panel opens and reused after that.
     */
    public LanguageListView languageView;

    /**
     * Built by getDefaultClarityView on first use unless setClarityView supplied one;
     * refreshClarityView fills it only when it is a CXClarityView.
     */
    public View clarityView;
    /**
     * Built once by getSpeedView the first time the speed panel opens, so a speed list set after
     * that does not reach the existing view.
     */
    public View speedView;
    /**
     * Told whether the user confirmed or cancelled the mobile-network dialog.
     */
    public OverlayCallback wifiDialogListener;
    /**
     * Kept so startWindowFullscreen can attach the same handler to the share button of the
     * fullscreen copy.
     */
    public OnClickListener shareClickListener;

    public StandardVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public StandardVideoPlayer(Context context) {
        super(context);
    }

    public StandardVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageView getShareButton() {
        return shareButton;
    }


    public ImageView getReportButton() {
        return reportButton;
    }

    public ImageView getWriteNoteButton() {
        return writeNoteButton;
    }

    /**
     * Runs after super.initViews so the inherited views already exist. It looks up the extra
     * buttons, any of which may be absent from a layout, and sets an Accept-Language request
     * header from NetworkManager through setMapHeadData.
     */
    @Override
    public void initViews(Context context) {
        super.initViews(context);
        shareButton = findViewById(R.id.ivShare);
        rightButton = findViewById(R.id.right_button);
        writeNoteButton = findViewById(R.id.write_note);
        moreButton = findViewById(R.id.ivMore);
        reportButton = findViewById(R.id.ivReport);
        Map<String, String> head = new HashMap<>();
        head.put("Accept-Language", NetworkManager.getAcceptLanguage());
        setMapHeadData(head);
        translateView = findViewById(R.id.tv_translate);
        if (translateView != null) {
            // Opens or closes the language panel through onTranslateClick.
            translateView.setOnClickListener((v) -> onTranslateClick(v));
        }
    }

    /**
     * Holds the video item, chosen clarity and speed list. cloneParams assigns this same object to
     * the fullscreen copy, so a change made through either player is seen by both.
     */
    public PlaybackSettings videoSource = new PlaybackSettings();
    /**
     * The three gesture overlays are created lazily by the show overlay methods and set back to
     * null when dismissed.
     */
    public BrightnessDialog brightnessDialog;
    public SeekDialog seekDialog;
    public VolumeDialog volumeDialog;
    /**
     * Built on the first start over a mobile connection and reused; its button handlers read
     * player state at click time.
     */
    public CustomDialog wifiDialog;
    /**
     * Temporary manager that prepares a newly chosen clarity. It is set by switchClarity and
     * cleared by resetPlayback or releasePlayerManager; updateCacheParams does nothing while it is
     * null.
     */
    public PlayerManager playerManager;
    /**
     * Notified after a clarity switch succeeds or fails.
     */
    public ClarityChangeListener clarityChangeListener;
    /** Turns the screen with the video; back to portrait on resetPlayerHelper. */
    public PlayerController playerHelper;

    /**
     * Copies what a fresh player cannot rebuild itself: the shared videoSource, the max, progress,
     * secondary progress and enabled flag of both progress bars, and the four time labels. Each
     * pair is copied only when both players have that view, so a layout without, for example, the
     * landscape time labels is skipped rather than failing.
     */
    @Override
    public void cloneParams(ABSBaseVideoPlayer originPlayer, ABSBaseVideoPlayer targetPlayer) {
        super.cloneParams(originPlayer, targetPlayer);
        StandardVideoPlayer standardVideoPlayer = (StandardVideoPlayer) originPlayer;
        StandardVideoPlayer standardExtendsPlayer = (StandardVideoPlayer) targetPlayer;
        standardExtendsPlayer.videoSource = standardVideoPlayer.videoSource;
        if (standardExtendsPlayer.progressBar != null && standardVideoPlayer.progressBar != null) {
            standardExtendsPlayer.progressBar.setMax(standardVideoPlayer.progressBar.getMax());
            standardExtendsPlayer.progressBar.setProgress(standardVideoPlayer.progressBar.getProgress());
            standardExtendsPlayer.progressBar.setSecondaryProgress(standardVideoPlayer.progressBar.getSecondaryProgress());
            standardExtendsPlayer.progressBar.setEnabled(standardVideoPlayer.progressBar.isEnabled());
        }
        if (standardExtendsPlayer.bottomProgressBar != null && standardVideoPlayer.bottomProgressBar != null) {
            standardExtendsPlayer.bottomProgressBar.setMax(standardVideoPlayer.bottomProgressBar.getMax());
            standardExtendsPlayer.bottomProgressBar.setProgress(standardVideoPlayer.bottomProgressBar.getProgress());
            standardExtendsPlayer.bottomProgressBar.setSecondaryProgress(standardVideoPlayer.bottomProgressBar.getSecondaryProgress());
            standardExtendsPlayer.bottomProgressBar.setEnabled(standardVideoPlayer.bottomProgressBar.isEnabled());
        }
        if (standardExtendsPlayer.currentTimeText != null && standardVideoPlayer.currentTimeText != null) {
            standardExtendsPlayer.currentTimeText.setText(standardVideoPlayer.currentTimeText.getText());
        }
        if (standardExtendsPlayer.totalTimeText != null && standardVideoPlayer.totalTimeText != null) {
            standardExtendsPlayer.totalTimeText.setText(standardVideoPlayer.totalTimeText.getText());
        }
        if (standardExtendsPlayer.landCurrentTimeText != null && standardVideoPlayer.landCurrentTimeText != null) {
            standardExtendsPlayer.landCurrentTimeText.setText(standardVideoPlayer.landCurrentTimeText.getText());
        }
        if (standardExtendsPlayer.landTotalTimeText != null && standardVideoPlayer.landTotalTimeText != null) {
            standardExtendsPlayer.landTotalTimeText.setText(standardVideoPlayer.landTotalTimeText.getText());
        }
    }

    public PlaybackSettings getVideoSource() {
        return videoSource;
    }

    /**
     * 设置播放清晰度及地址
     *
     * @param videoItem
     * @param videoTitle
     */
    public boolean setVideoItem(VideoItem videoItem, boolean cacheWithPlay, String videoTitle) {
        // Delegates with a null save file.
        return setVideoSource(videoItem,cacheWithPlay,null,videoTitle);
    }

    /**
     * Stores the item first so that resolveUrl and getClarityString reflect it, updates the
     * clarity label when the layout has one, then returns whatever setUp reports.
     */
    public boolean setVideoSource(VideoItem videoItem,boolean cacheWithPlay,File saveFile,String videoTitle){
        videoSource.setVideoItem(videoItem);
        String startUrl = videoSource.resolveUrl();
        if (clarityButton != null) {
            clarityButton.setText(videoSource.getClarityString());
        }
        return setUp(startUrl, cacheWithPlay, saveFile, videoTitle);
    }


    /**
     * 播放记录
     */
    public final void savePlayRecord() {
        // Returns early when recording is switched off. In state 6, which toggleControls pairs
        // with the complete layouts, the duration replaces the position, so a finished video is
        // saved as played to the end; with a duration of 120000, 120000 is saved whatever the
        // current position reads.
        if (!com.elnoren.videoplayer.db.PlayRecordManager.getInstance().getRecordEnabled()) {
            return;
        }
        VideoItem item = videoSource.getVideoItem();
        int duration = getDuration();
        int position = getCurrentPositionWhenPlaying();
        if (getCurrentState()== 6) {
            position = duration;
        }
        com.elnoren.videoplayer.db.PlayRecordManager.getInstance().saveProgress(getContext(), item, position, duration);
    }

    /**
     * 播放记录
     */
    public final void loadPlayRecord() {
        // Reads the stored position for the current item. A negative result leaves seekOnStart
        // unchanged, while 0 is accepted and stored.
        if (!com.elnoren.videoplayer.db.PlayRecordManager.getInstance().getRecordEnabled()) {
            return;
        }
        VideoItem item = videoSource.getVideoItem();
        int position = com.elnoren.videoplayer.db.PlayRecordManager.getInstance().getPlayTime(getContext(), item);
        // 从上次退出界面时候的进度开始播放
        if (position >= 0) {
            seekOnStart = position;
        }
    }

    /**
     * The switch lives in the PlayRecordManager singleton, so it governs saving and loading for
     * every player that reads it.
     */
    public void setSavePlayRecord(boolean savePlayRecord) {
        com.elnoren.videoplayer.db.PlayRecordManager.getInstance().setRecordEnabled(savePlayRecord);
    }

    /**
     * Also drops any temporary clarity manager, so a switch that is still preparing does not go on
     * after the video ends.
     */
    @Override
    public void onCompletion() {
        super.onCompletion();
        releasePlayerManager();
    }

    /**
     * Saves the position after the base release, then frees any temporary clarity manager.
     */
    @Override
    public void release() {
        super.release();
        savePlayRecord();
        releasePlayerManager();
    }

    public void resetPlayerHelper() {
        if (playerHelper != null) {
            playerHelper.restore();
        }
    }


    /**
     * The loading view shows while play and rewind are hidden; the top, bottom and side bars
     * follow their visibility flags, and the lock button is hidden.
     */
    @Override
    public void showBufferingUi() {
        LogUtils.log("changeUiToPlayingBufferingShow");
        setViewShowState(topContainer, topContainerVisible ? View.VISIBLE : View.GONE);
        setViewShowState(bottomContainer, bottomContainerVisible ? View.VISIBLE : View.GONE);
        setViewShowState(startButton, View.INVISIBLE);
        setViewShowState(rewindForwardButton, View.INVISIBLE);
        setViewShowState(rewindBackButton, View.INVISIBLE);
        setViewShowState(loadingView, View.VISIBLE);
        setViewShowState(thumbLayout, View.INVISIBLE);
        setViewShowState(lockScreenButton, View.GONE);
        setViewShowState(sideControlView, sideControlVisible ? View.VISIBLE : View.GONE);
        setViewShowState(rightButton, View.VISIBLE);
    }

    /**
     * Shows the play and rewind buttons, hides the loading view, the thumbnail and any open panel,
     * and shows the lock button only in fullscreen with needLockFull. It then sets the play icons
     * for currentState.
     */
    @Override
    public void showPlayingUi() {
        LogUtils.log("changeUiToPlayingShow");
        setViewShowState(topContainer, topContainerVisible ? View.VISIBLE : View.GONE);
        setViewShowState(bottomContainer, bottomContainerVisible ? View.VISIBLE : View.GONE);
        setViewShowState(startButton, View.VISIBLE);
        setViewShowState(rewindForwardButton, View.VISIBLE);
        setViewShowState(rewindBackButton, View.VISIBLE);
        setViewShowState(loadingView, View.INVISIBLE);
        setViewShowState(thumbLayout, View.INVISIBLE);
        setViewShowState(panelMask, View.INVISIBLE);
        setViewShowState(panelContainer, View.INVISIBLE);
        setViewShowState(lockScreenButton, ifCurrentIsFullscreen && needLockFull ? View.VISIBLE : View.GONE);
        setViewShowState(sideControlView, sideControlVisible ? View.VISIBLE : View.GONE);
        setViewShowState(rightButton, View.VISIBLE);
        refreshPlayButtons();
    }

    /**
     * Like the playing layout, except that play and rewind follow playButtonsVisible and
     * updatePauseCover runs last.
     */
    @Override
    public void showPauseUi() {
        LogUtils.log("changeUiToPauseShow");
        setViewShowState(topContainer, topContainerVisible ? View.VISIBLE : View.GONE);
        setViewShowState(bottomContainer, bottomContainerVisible ? View.VISIBLE : View.GONE);
        setViewShowState(startButton, playButtonsVisible ? View.VISIBLE : View.GONE);
        setViewShowState(rewindBackButton, playButtonsVisible ? View.VISIBLE : View.GONE);
        setViewShowState(rewindForwardButton, playButtonsVisible ? View.VISIBLE : View.GONE);
        setViewShowState(loadingView, View.INVISIBLE);
        setViewShowState(thumbLayout, View.INVISIBLE);
        setViewShowState(lockScreenButton, ifCurrentIsFullscreen && needLockFull ? View.VISIBLE : View.GONE);
        setViewShowState(sideControlView, sideControlVisible ? View.VISIBLE : View.GONE);
        setViewShowState(panelMask, View.GONE);
        setViewShowState(panelContainer, View.GONE);
        setViewShowState(rightButton, View.VISIBLE);
        refreshPlayButtons();
        updatePauseCover();
    }

    /**
     * Enables the speed, clarity and translate buttons again after showCompleteUi disabled them,
     * so a new preparation restores them.
     */
    @Override
    public void showPreparingUi() {
        LogUtils.log("changeUiToPreparingShow");
        setViewShowState(topContainer, topContainerVisible ? View.VISIBLE : View.GONE);
        setViewShowState(bottomContainer, bottomContainerVisible ? View.VISIBLE : View.GONE);
        setViewShowState(startButton, View.INVISIBLE);
        setViewShowState(rewindForwardButton, View.INVISIBLE);
        setViewShowState(rewindBackButton, View.INVISIBLE);
        setViewShowState(loadingView, View.VISIBLE);
        setViewShowState(lockScreenButton, View.GONE);
        setViewShowState(sideControlView, View.GONE);
        setViewShowState(rightButton, View.VISIBLE);
        setViewEnabled(speedButton, true);
        setViewEnabled(clarityButton, true);
        setViewEnabled(translateView, true);
    }

    /**
     * Shows the thumbnail and keeps the side controls hidden.
     */
    @Override
    public void showNormalUi() {
        LogUtils.log("changeUiToNormal");
        setViewShowState(topContainer, topContainerVisible ? View.VISIBLE : View.GONE);
        setViewShowState(bottomContainer, bottomContainerVisible ? View.VISIBLE : View.GONE);
        setViewShowState(startButton, playButtonsVisible ? View.VISIBLE : View.GONE);
        setViewShowState(rewindBackButton, playButtonsVisible ? View.VISIBLE : View.GONE);
        setViewShowState(rewindForwardButton, playButtonsVisible ? View.VISIBLE : View.GONE);
        setViewShowState(loadingView, View.INVISIBLE);
        setViewShowState(thumbLayout, View.VISIBLE);
        setViewShowState(lockScreenButton, ifCurrentIsFullscreen && needLockFull ? View.VISIBLE : View.GONE);
        setViewShowState(sideControlView, View.GONE);
        setViewShowState(rightButton, View.VISIBLE);
        refreshPlayButtons();
    }

    /**
     * The only full layout that hides rightButton. Play and rewind stay visible so
     * refreshPlayButtons can set the error icon.
     */
    @Override
    public void showErrorUi() {
        LogUtils.log("changeUiToError");
        setViewShowState(topContainer, topContainerVisible ? View.VISIBLE : View.GONE);
        setViewShowState(bottomContainer, bottomContainerVisible ? View.VISIBLE : View.GONE);
        setViewShowState(startButton, View.VISIBLE);
        setViewShowState(rewindForwardButton, View.VISIBLE);
        setViewShowState(rewindBackButton, View.VISIBLE);
        setViewShowState(loadingView, View.INVISIBLE);
        setViewShowState(thumbLayout, View.INVISIBLE);
        setViewShowState(lockScreenButton, ifCurrentIsFullscreen && needLockFull ? View.VISIBLE : View.GONE);
        setViewShowState(sideControlView, View.GONE);
        setViewShowState(rightButton, View.GONE);
        refreshPlayButtons();
    }

    /**
     * Starts from clearUi, then changes play and rewind from GONE to INVISIBLE so they keep their
     * space in the layout.
     */
    public void showPlayingClearUi() {
        LogUtils.log("changeUiToPlayingClear");
        clearUi();
        setViewShowState(startButton, View.INVISIBLE);
        setViewShowState(rewindForwardButton, View.INVISIBLE);
        setViewShowState(rewindBackButton, View.INVISIBLE);
    }


    /**
     * Clears every control and then updates the pause cover.
     */
    public void showPauseClearUi() {
        LogUtils.log("changeUiToPauseClear");
        clearUi();
        updatePauseCover();
    }

    /**
     * Unlike clearUi, it keeps the play and rewind buttons and the thumbnail subject to
     * playButtonsVisible. refreshRewindButtons then hides the rewind pair outside state 2 when
     * both are TextViews.
     */
    public void showCompleteClearUi() {
        LogUtils.log("changeUiToCompleteClear");
        setViewShowState(topContainer, View.INVISIBLE);
        setViewShowState(bottomContainer, View.INVISIBLE);
        setViewShowState(startButton, playButtonsVisible ? View.VISIBLE : View.GONE);
        setViewShowState(rewindBackButton, playButtonsVisible ? View.VISIBLE : View.GONE);
        setViewShowState(rewindForwardButton, playButtonsVisible ? View.VISIBLE : View.GONE);
        setViewShowState(loadingView, View.INVISIBLE);
        setViewShowState(thumbLayout, View.VISIBLE);
        setViewShowState(lockScreenButton, ifCurrentIsFullscreen && needLockFull ? View.VISIBLE : View.GONE);
        setViewShowState(sideControlView, View.GONE);
        refreshPlayButtons();
        refreshRewindButtons();
    }

    /**
     * Disables the speed, clarity and translate buttons until showPreparingUi enables them again,
     * and closes any open panel.
     */
    @Override
    public void showCompleteUi() {
        LogUtils.log("changeUiToCompleteShow");
        setViewShowState(topContainer, topContainerVisible ? View.VISIBLE : View.GONE);
        setViewShowState(bottomContainer, bottomContainerVisible ? View.VISIBLE : View.GONE);
        setViewShowState(startButton, playButtonsVisible ? View.VISIBLE : View.GONE);
        setViewShowState(rewindBackButton, playButtonsVisible ? View.VISIBLE : View.GONE);
        setViewShowState(rewindForwardButton, playButtonsVisible ? View.VISIBLE : View.GONE);
        setViewShowState(loadingView, View.INVISIBLE);
        setViewShowState(thumbLayout, View.VISIBLE);
        setViewShowState(lockScreenButton, ifCurrentIsFullscreen && needLockFull ? View.VISIBLE : View.GONE);
        setViewEnabled(speedButton, false);
        setViewEnabled(clarityButton, false);
        setViewEnabled(translateView, false);
        setViewShowState(sideControlView, View.GONE);
        setViewShowState(panelMask, View.GONE);
        setViewShowState(panelContainer, View.GONE);
        setViewShowState(rightButton, View.VISIBLE);
        refreshPlayButtons();
    }

    /**
     * Base of the clear layouts: the bars, the loading view and the thumbnail become INVISIBLE,
     * while the lock, side, right, play and rewind controls become GONE.
     */
    public void clearUi() {
        LogUtils.log("changeUiToClear");
        setViewShowState(topContainer, View.INVISIBLE);
        setViewShowState(bottomContainer, View.INVISIBLE);
        setViewShowState(loadingView, View.INVISIBLE);
        setViewShowState(thumbLayout, View.INVISIBLE);
        setViewShowState(lockScreenButton, View.GONE);
        setViewShowState(sideControlView, View.GONE);
        setViewShowState(rightButton, View.GONE);
        setViewShowState(startButton, View.GONE);
        setViewShowState(rewindBackButton, View.GONE);
        setViewShowState(rewindForwardButton, View.GONE);
    }

    /**
     * Gives the same visible result as showPlayingClearUi; toggleControls uses it for state 1.
     */
    public void clearUiWhilePreparing() {
        LogUtils.log("changeUiToPrepareingClear");
        clearUi();
        setViewShowState(startButton, View.INVISIBLE);
        setViewShowState(rewindForwardButton, View.INVISIBLE);
        setViewShowState(rewindBackButton, View.INVISIBLE);
    }

    /**
     * Called again and again during a seek gesture. The dialog is created once per gesture and
     * repositioned each time from this view's size and on-screen location. It is shown only when
     * not already showing, so repeated calls update it in place.
     */
    @Override
    public void showSeekOverlay(float deltaX, String currentSeekTime, int seekTime, String totalTime, int totalTimeDuration) {
        int[] location = new int[2];
        getLocationOnScreen(location);

        if (seekDialog == null) {
            seekDialog = new SeekDialog(getActivityContext());
        }
        seekDialog.updateLocation(getWidth(), getHeight(), location);
        seekDialog.setSeekTime(currentSeekTime,totalTime);
        seekDialog.setDeltaX(deltaX);
        if (!seekDialog.isShowing()) {
            seekDialog.show();
        }
    }

    /**
     * Follows the same lazy pattern as the seek overlay, with percent passed straight to the
     * dialog.
     */
    @Override
    public void showBrightnessOverlay(float percent) {
        int[] location = new int[2];
        getLocationOnScreen(location);

        if (brightnessDialog == null) {
            brightnessDialog = new BrightnessDialog(getActivityContext());
        }
        brightnessDialog.updateLocation(getWidth(), getHeight(), location);
        brightnessDialog.setPercent(percent);
        if (!brightnessDialog.isShowing()) {
            brightnessDialog.show();
        }
    }

    /**
     * Only current reaches the dialog; deltaY is not used here.
     */
    @Override
    public void showVolumeOverlay(float deltaY, int current) {
        int[] location = new int[2];
        getLocationOnScreen(location);

        if (volumeDialog == null) {
            volumeDialog = new VolumeDialog(getActivityContext());
        }
        volumeDialog.updateLocation(getWidth(), getHeight(), location);
        volumeDialog.setVolume(current);
        if (!volumeDialog.isShowing()) {
            volumeDialog.show();
        }
    }

    /**
     * Nulling the field makes the next gesture build a new dialog with the activity context
     * current at that time.
     */
    @Override
    public void dismissSeekDialog() {
        if (seekDialog != null) {
            seekDialog.dismiss();
            seekDialog = null;
        }
    }

    @Override
    public void dismissVolumeDialog() {
        if (volumeDialog != null) {
            volumeDialog.dismiss();
            volumeDialog = null;
        }
    }


    @Override
    public void dismissBrightnessDialog() {
        if (brightnessDialog != null) {
            brightnessDialog.dismiss();
            brightnessDialog = null;
        }
    }

    /**
     * The fullscreen player is a separate instance, so the lock and screenshot listeners, the lock
     * setting and the state of the speed, clarity and share buttons are copied across. The clarity
     * label comes from videoSource, which cloneParams shares with the copy. A null result from the
     * base is returned unchanged.
     */
    @Override
    public ABSBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        ABSBaseVideoPlayer plr = super.startWindowFullscreen(context, actionBar, statusBar);
        if (null != plr) {
            //copy
            StandardVideoPlayer player = (StandardVideoPlayer) plr;
            player.setLockClickListener(lockClickListener);
            player.setShotScreenButtonListener(shotScreenButtonListener);
            player.setNeedLockFull(isNeedLockFull());
            player.speedButton.setVisibility(speedButton.getVisibility());
            player.clarityButton.setText(videoSource.getClarityString());
            player.clarityButton.setEnabled(clarityButton.isEnabled());
            player.shareButton.setVisibility(shareButton.getVisibility());
            player.shareButton.setOnClickListener(shareClickListener);
        }
        return plr;
    }

    /**
     * Saves the playback position after the base stop handling.
     */
    @Override
    public void onPlayerStop() {
        super.onPlayerStop();
        savePlayRecord();
    }

    /**
     * Only saves the position; no base pause handling is called from here.
     */
    @Override
    public void saveOnPause() {
        savePlayRecord();
    }

    /**
     * Refreshes the clarity label from videoSource after the view switch, but only when a player
     * was passed.
     */
    @Override
    public void onSwitchView(View oldF, ViewGroup vp, ABSVideoPlayer absPlayer) {
        super.onSwitchView(oldF,vp,absPlayer);
        if (absPlayer != null) {
            clarityButton.setText(videoSource.getClarityString());
        }
    }

    /**
     * Layout resources that the base class inflates for the bottom bars, the control container and
     * the top bar.
     */
    @Override
    public int getBottomLandViewId() {
        return R.layout.view_video_land_extend_bottom;
    }

    @Override
    public int getBottomPortViewId() {
        return R.layout.view_video_port_bottom;
    }

    @Override
    public int getControlContainerId() {
        return R.layout.view_video_control;
    }

    /**
     * Used before a selection panel opens and during a clarity switch, so the panel or the loading
     * view is not covered. Unlike clearUi, it leaves the loading view, the thumbnail and the lock
     * button as they are.
     */
    @Override
    public void hideControls() {
        setViewShowState(bottomContainer, INVISIBLE);
        setViewShowState(topContainer, INVISIBLE);
        setViewShowState(startButton, INVISIBLE);
        setViewShowState(rewindBackButton, INVISIBLE);
        setViewShowState(rewindForwardButton, INVISIBLE);
        setViewShowState(sideControlView, View.GONE);
        setViewShowState(rightButton, View.GONE);
    }

    @Override
    public int getTopViewId() {
        return R.layout.view_video_top;
    }


    /**
     * A locked fullscreen player only shows the lock button again. Otherwise the state picks a
     * pair of layouts and the visibility of bottomContainer chooses between them: if it is visible
     * the clear layout is applied, else the full one. A null bottomContainer or a state other than
     * 1, 2, 3, 5 or 6 changes nothing.
     */
    @Override
    public void toggleControls() {
        if (ifCurrentIsFullscreen && lockCurScreen && needLockFull) {
            setViewShowState(lockScreenButton, VISIBLE);
        } else if (currentState == 1) {
            if (bottomContainer != null) {
                if (bottomContainer.getVisibility() == View.VISIBLE) {
                    clearUiWhilePreparing();
                } else {
                    showPreparingUi();
                }
            }
        } else if (currentState == 2) {
            if (bottomContainer != null) {
                if (bottomContainer.getVisibility() == View.VISIBLE) {
                    showPlayingClearUi();
                } else {
                    showPlayingUi();
                }
            }
        } else if (currentState == 5) {
            if (bottomContainer != null) {
                if (bottomContainer.getVisibility() == View.VISIBLE) {
                    showPauseClearUi();
                } else {
                    showPauseUi();
                }
            }
        } else if (currentState == 6) {
            if (bottomContainer != null) {
                if (bottomContainer.getVisibility() == View.VISIBLE) {
                    showCompleteClearUi();
                } else {
                    showCompleteUi();
                }
            }
        } else if (currentState == 3) {
            if (bottomContainer != null) {
                if (bottomContainer.getVisibility() == View.VISIBLE) {
                    showBufferingClearUi();
                } else {
                    showBufferingUi();
                }
            }
        }
    }


    /**
     * Keeps the loading view visible while every other control is hidden, so buffering stays
     * visible with the controls down.
     */
    public void showBufferingClearUi() {
        LogUtils.log("changeUiToPlayingBufferingClear");
        setViewShowState(topContainer, View.INVISIBLE);
        setViewShowState(bottomContainer, View.INVISIBLE);
        setViewShowState(startButton, View.INVISIBLE);
        setViewShowState(rewindForwardButton, View.INVISIBLE);
        setViewShowState(rewindBackButton, View.INVISIBLE);
        setViewShowState(loadingView, View.VISIBLE);
        setViewShowState(thumbLayout, View.INVISIBLE);
        setViewShowState(lockScreenButton, View.GONE);
        setViewShowState(sideControlView, View.GONE);
        refreshPlayButtons();
    }

    /**
     * Acts only when both rewind buttons are TextViews. In state 2 it sets the back and forward
     * arrows as start and end compound drawables; in every other state it hides both buttons.
     */
    public final void refreshRewindButtons() {
        if (rewindBackButton instanceof TextView && rewindForwardButton instanceof TextView) {
            TextView rewindBackText = (TextView) this.rewindBackButton;
            TextView rewindForwardText = (TextView) this.rewindForwardButton;
            if (currentState == 2) {
                rewindBackText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_rewind_pre, 0, 0, 0);
                rewindForwardText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_rewind_next, 0);
            } else if (currentState == 7) {
                setViewShowState(rewindBackButton, INVISIBLE);
                setViewShowState(rewindForwardButton, INVISIBLE);
            } else {
                setViewShowState(rewindBackButton, INVISIBLE);
                setViewShowState(rewindForwardButton, INVISIBLE);
            }
        }
    }

    /**
     * Sets the icon and accessibility text of each start button that is an ImageView, based on
     * currentState. When startButton is an ImageView, states other than 2 also hide the rewind
     * pair.
     */
    public void refreshPlayButtons() {
        if (startButton instanceof ImageView) {
            ImageView play = (ImageView) this.startButton;
            if (currentState == 2) {
                play.setImageResource(R.drawable.video_click_pause);
                play.setContentDescription(getResources().getString(R.string.accessibility_pause_content_description));
            } else if (currentState == 7) {
                play.setContentDescription(getResources().getString(R.string.accessibility_error_content_description));
                play.setImageResource(R.drawable.video_click_error_selector);
                setViewShowState(rewindBackButton, INVISIBLE);
                setViewShowState(rewindForwardButton, INVISIBLE);
            } else {
                play.setImageResource(R.drawable.video_play_start);
                play.setContentDescription(getResources().getString(R.string.accessibility_play_content_description));
                setViewShowState(rewindBackButton, INVISIBLE);
                setViewShowState(rewindForwardButton, INVISIBLE);
            }
        }
        if (bottomStartButton instanceof ImageView) {
            ImageView restart = (ImageView) this.bottomStartButton;
            if (currentState == 2) {
                restart.setImageResource(R.drawable.video_click_pause);
                restart.setContentDescription(getResources().getString(R.string.accessibility_play_content_description));
            } else if (currentState == 7) {
                restart.setImageResource(R.drawable.video_click_play);
                restart.setContentDescription(getResources().getString(R.string.accessibility_pause_content_description));
            } else {
                restart.setImageResource(R.drawable.video_click_play);
                restart.setContentDescription(getResources().getString(R.string.accessibility_pause_content_description));
            }
        }
        if (landStartButton instanceof ImageView) {
            ImageView play = (ImageView) this.landStartButton;
            if (currentState == 2) {
                play.setImageResource(R.drawable.video_click_pause);
                play.setContentDescription(getResources().getString(R.string.accessibility_play_content_description));
            } else if (currentState == 7) {
                play.setImageResource(R.drawable.video_click_play);
                play.setContentDescription(getResources().getString(R.string.accessibility_pause_content_description));
            } else {
                play.setImageResource(R.drawable.video_click_play);
                play.setContentDescription(getResources().getString(R.string.accessibility_pause_content_description));
            }
        }
    }

    /**
     * Notifies videoCallback with the original URL and title before preparing, then starts the
     * timer that hides the controls.
     */
    @Override
    public void startPlayback() {
        if (videoCallback != null) {
            LogUtils.log("onClickStartThumb");
            videoCallback.onClickStartThumb(originUrl, title, this);
        }

        prepareVideo();
        startDismissControlViewTimer();
    }

    /**
     * Loads the saved position before super.onPrepared, so seekOnStart already holds it when the
     * base handling runs.
     */
    @Override
    public void onPrepared() {
        loadPlayRecord();
        super.onPrepared();

    }

    /**
     * Finishes a clarity switch or its rollback: the label and the URL fields follow the clarity
     * in videoSource, with an empty URL when none is set. updateCacheParams must run while
     * playerManager is still set, because it returns at once otherwise. Clearing playerManager
     * afterwards stops later releasePlayerManager calls from touching that manager.
     */
    public final void resetPlayback() {
        clarityButton.setText(videoSource.getClarityString());
        String videoUrl = videoSource.getClarity() == null ? "" : videoSource.getClarity().getUrl();
        updateCacheParams(cacheWithPlay, cachePath, videoUrl);
        setViewShowState(loadingView, View.GONE);
        playerManager = null;
    }

    /**
     * Restarts the progress timer and the timer that hides the controls.
     */
    public void refreshPlayback() {
        startProgressTimer();
        startDismissControlViewTimer();
    }

    // 仅在切换清晰度的临时播放器存在时更新缓存参数和地址
    public final void updateCacheParams(boolean cacheWithPlay, File cachePath, String videoUrl) {
        // With no temporary manager the fields stay as they are, so this takes effect only during
        // a clarity switch. originUrl and url both receive the new address.
        if (this.playerManager == null) {
            return;
        }
        this.cacheWithPlay = cacheWithPlay;
        this.cachePath = cachePath;
        this.originUrl = videoUrl;
        this.url = videoUrl;
    }

    // 自定义无流量播放提示弹窗
    @Override
    public void handleStartClick() {
        // 非移动网络直接播放
        if (!CommonUtils2.isMobileConnected(playerContext)) {
            // Not on a mobile connection: resume when already in a playing state, otherwise go
            // through startPlayback.
            if (isInPlayingState()) {
                startAfterPrepared();
            } else {
                startPlayback();
            }
            return;
        }
        // A missing, finishing or destroyed activity cannot host the dialog, so the start is
        // dropped.
        Context context = getActivityContext();
        if (context == null) return;
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
        }

        // The confirmation is asked only for addresses starting with http. The dialog and its two
        // handlers are built once and reused.
        if (CommonUtils2.isNotEmpty(originUrl) && (originUrl.startsWith("https") || originUrl.startsWith("http"))) {
            if (wifiDialog == null) {
                wifiDialog = new CustomDialog(getActivityContext());
                wifiDialog.addMessage(getResources().getString(R.string.tips_not_wifi));
                wifiDialog.setOkButton(getResources().getString(R.string.tips_not_wifi_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Evaluated at click time, so it reflects the state at the moment the user
                        // confirms.
                        if (isInPlayingState()
                                && speedEnabled && autoPlay) {
                            startAfterPrepared();
                        } else {
                            startPlayback();
                        }

                        if (null != wifiDialogListener) {
                            wifiDialogListener.onConfirm();
                        }
                        dialog.dismiss();
                    }
                });
                wifiDialog.setCancelButton(getResources().getString(R.string.tips_not_wifi_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (null != wifiDialogListener) {
                            wifiDialogListener.onCancel();
                        }
                        dialog.dismiss();
                    }
                });
            }
            if (!wifiDialog.isShowing()) {
                wifiDialog.show();
            }
        }
    }

    /**
     * 切换语言
     *
     * @param v
     */
    private void onTranslateClick(View v) {
        // Closes the shared panel whatever it holds, or opens the language list when the panel is
        // closed.
        if (panelContainer == null) {
            return;
        }
        if (panelContainer.getVisibility() != View.VISIBLE) {
            toggleLanguageView();
        } else {
            panelContainer.setVisibility(View.GONE);
        }
    }

    /**
     * 切换语言
     */
    public void toggleLanguageView() {
        // The shared panelContainer holds one panel at a time. An open panel of any kind is
        // closed; otherwise the controls are hidden, the container is emptied, and the reused
        // language list is added, given the current data source and told to load.
        if (panelContainer == null) {
            return;
        }
        // 如果已经显示了，则隐藏
        if (panelContainer.getVisibility() == View.VISIBLE) {
            panelContainer.setVisibility(View.GONE);
            // 语言选择列表
        } else {
            hideControls();
            panelContainer.removeAllViews();
            if (languageView == null) {
                languageView = new LanguageListView(getContext());
            }
            panelContainer.addView(languageView);
            panelContainer.setVisibility(View.VISIBLE);
            languageView.setDataSource(languageDataSource);
            languageView.loadData();
        }
    }

    /**
     * 切换清晰度面板
     */
    @Override
    public void toggleClarityPanel() {
        // Follows the same open and close rule as the language panel. The clarity view is
        // refreshed before each opening so it shows the current list and selection.
        if (panelContainer == null) {
            return;
        }

        // 如果已经显示了，则隐藏
        if (panelContainer.getVisibility() == View.VISIBLE) {
            panelContainer.setVisibility(View.GONE);
            // 清晰度选择
        } else {
            hideControls();
            panelContainer.removeAllViews();
            if (clarityView == null) {
                clarityView = getDefaultClarityView();
            }

            refreshClarityView();
            panelContainer.addView(clarityView);
            panelContainer.setVisibility(View.VISIBLE);
        }
    }

    public void refreshClarityView() {
        // Fills the list only when the item, its address and its clarity list are all present; a
        // custom clarity view that is not a CXClarityView is left alone.
        if (clarityView instanceof CXClarityView) {
            CXClarityView defaultClarityView = (CXClarityView) this.clarityView;
            VideoItem video = videoSource.getVideoItem();
            if (video != null && video.getAddress() != null && video.getAddress().getCarityList() != null) {
                defaultClarityView.setClarityData(video.getAddress().getCarityList());
                defaultClarityView.setSelectedClarity(videoSource.getClarity());
            }
        }
    }


    /**
     * 获取默认的清晰度选择View
     */
    public View getDefaultClarityView() {
        // Routes clicks through getClarityListener to switchClarity.
        CXClarityView clarityView = new CXClarityView(getContext());
        clarityView.setClarityListener(getClarityListener());
        return clarityView;
    }


    /**
     * 切换速度面板
     */
    @Override
    public void toggleSpeedPanel() {
        // Does nothing while speedEnabled is false, so the panel cannot open.
        if (!speedEnabled) {
            return;
        }

        if (panelContainer == null) {
            return;
        }

        // 如果已经显示了，则隐藏
        if (panelContainer.getVisibility() == View.VISIBLE) {
            panelContainer.setVisibility(View.GONE);

            // 速度选择
        } else {
            hideControls();
            panelContainer.removeAllViews();
            if (speedView == null) {
                speedView = getSpeedView();
            }

            panelContainer.addView(speedView);
            panelContainer.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 获取速度View
     */
    public View getSpeedView() {
        // The speed list is applied only when it is non-empty; otherwise the view keeps its own
        // list. A last position above 0 is restored as the selection.
        CXSpeedView speedView = new CXSpeedView(getContext());
        if (videoSource.getSpeedItems() != null && !videoSource.getSpeedItems().isEmpty()) {
            speedView.setSpeedList(videoSource.getSpeedItems());
        }
        if (speedView.getLastSpeedPosition() > 0) {
            speedView.setSelectedPosition(speedView.getLastSpeedPosition());
        }
        speedView.setSpeedListener(new CXSpeedView.SpeedListener() {

            @Override
            public void onSpeedClick(SpeedItem speed) {
                // Applies the speed to playback first, then records it in videoSource.
                setSpeed(speed.getSpeed(), true);
                videoSource.setSpeed(speed);
            }
        });
        return speedView;
    }

    /**
     * 获取清晰度的点击事件
     */
    public CXClarityView.ClarityListener getClarityListener() {
        return new CXClarityView.ClarityListener() {
            @Override
            public void onClarityClick(ClarityItem clarity) {
                // A null clarity is ignored.
                if (clarity == null) return;
                switchClarity(clarity);
            }
        };
    }

    public ViewGroup getUpperView() {
        return upperContainer;
    }

    /**
     * Replaces whatever the upper container held and makes it visible; does nothing when the
     * layout has no upper container.
     */
    public void setUpperView(View view) {
        if (upperContainer != null) {
            upperContainer.removeAllViews();
            upperContainer.addView(view);
            upperContainer.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Takes a normal-quality shot; the listener is not called when the current player has no
     * render proxy.
     */
    public void takeScreenshot(final ScreenshotCallback videoShotListener) {
        takeShotWithQuality(videoShotListener, false);
    }

    public void takeShotWithQuality(final ScreenshotCallback videoShotListener, final boolean high) {
        if (null != getCurrentPlayer().getRenderProxy()) {
            getCurrentPlayer().getRenderProxy().takeVideoShotHigh(videoShotListener, high);
        }
    }

    public void takeVideoShot(final File file, final VideoShotSaveListener videoShotSaveListener) {
        takeVideoShotToFile(file, false, videoShotSaveListener);
    }

    /**
     * Saves through the current player's render proxy; without a proxy nothing is written and the
     * listener is not called.
     */
    public void takeVideoShotToFile(final File file, final boolean high, final VideoShotSaveListener videoShotSaveListener) {
        if (null != getCurrentPlayer().getRenderProxy()) {
            getCurrentPlayer().getRenderProxy().saveVideoShotHigh(file, high, videoShotSaveListener);
        }
    }

    /**
     * 切换清晰度
     *
     * @param clarity
     */
    public void switchClarity(ClarityItem clarity) {
        // Acts only in states 2 and 5, which toggleControls pairs with the playing and pause
        // layouts. Playback continues while a temporary manager built with playerListener prepares
        // the new address. playerListener.onPrepared then starts that manager at the current
        // position, and onRestore or onError completes the switch. Any earlier temporary manager
        // is released first, so only one prepares at a time.
        int state = currentState;
        if (state == 2 || state == 5) {
            setViewShowState(loadingView, View.VISIBLE);
            cancelDismissControlViewTimer();
            hideControls();
            videoSource.setClarity(clarity);
            clarityButton.setText(videoSource.getClarityString());

            if (playerManager != null) {
                playerManager.releaseMediaPlayer();
            }
            playerManager = PlayerManager.tmpInstance(playerListener);
            playerManager.initContext(getContext().getApplicationContext());
            // Must follow the assignment above: updateCacheParams returns at once while
            // playerManager is null, and prepare below reads the url it sets.
            updateCacheParams(cacheWithPlay, cachePath, clarity.getUrl());
            playerManager.prepare(url, mapHeadData, looping, speed, cacheWithPlay, cachePath, null);
            // Records the state so that onError can start the main manager again when the switch
            // began from state 5.
            getVideoManager().setLastState(currentState);
            showBufferingUi();
        }
        // The panel closes even when no switch was started.
        panelContainer.setVisibility(View.GONE);
    }

    public TextView getTvTranslate() {
        return translateView;
    }

    public TextView getTvClarity() {
        return clarityButton;
    }

    /**
     * Clearing the field stops a second call from releasing the same manager again.
     */
    public final void releasePlayerManager() {
        if (playerManager != null) {
            playerManager.releaseMediaPlayer();
            playerManager = null;
        }
    }

    public void setClarityView(View clarityView) {
        this.clarityView = clarityView;
    }

    public void setDefaultClarity(String defaultClarity) {
        videoSource.setClarityType(defaultClarity);
    }

    public void setLanguageDataSource(LanguageListView.LanguageDataSource dataSource) {
        this.languageDataSource = dataSource;
    }

    /**
     * Read by getSpeedView when the speed view is first built.
     */
    public void setSpeedData(List<SpeedItem> speedList) {
        videoSource.setSpeedItems(speedList);
    }

    public void setClarityChangeListener(ClarityChangeListener switchClarityListener) {
        this.clarityChangeListener = switchClarityListener;
    }

    public void setSpeedView(View speedView) {
        this.speedView = speedView;
    }

    public void setWifiDialogClickListener(OverlayCallback wifiDialogListener) {
        this.wifiDialogListener = wifiDialogListener;
    }

    /**
     * Stored as well as applied, so the fullscreen copy receives the same listener.
     */
    public void setShareButtonClickListener(OnClickListener sharebuttonClickListener) {
        shareClickListener = sharebuttonClickListener;
        if (shareButton != null) {
            shareButton.setOnClickListener(sharebuttonClickListener);
        }
    }

    /**
     * Given to each temporary clarity manager; its callbacks decide whether the new clarity takes
     * over or the old one is restored.
     */
    public PlayerListener playerListener = new ActivityLifecycleListener() {
        @Override
        public void onPrepared() {
            // Starts the new stream and seeks it to the main player's current position, so
            // playback carries on from the same moment.
            if (playerManager != null) {
                playerManager.start();
                playerManager.seekTo(getCurrentPositionWhenPlaying());
            }
        }

        @Override
        public void onRestore() {
            // Keeps a reference to the current PlayerManager instance, passes the temporary
            // manager to changeManager and copies both listeners from the old instance. It then
            // attaches a surface: the existing one when valid, otherwise a new Surface over the
            // TextureView's SurfaceTexture. Without a texture it returns before the state, fields
            // or old manager change.
            if (playerManager != null) {
                PlayerManagerBase manager = PlayerManager.instance();
                PlayerManager.changeManager(playerManager);
                playerManager.setLastListener(manager.lastListener());
                playerManager.setListener(manager.listener());
                if (surface != null && surface.isValid()) {
                    playerManager.setDisplay(surface);
                } else {
                    TextureView textureView = (TextureView) renderView.getRenderView();
                    if (textureView == null || textureView.getSurfaceTexture() == null) {
                        return;
                    }
                    surface = new Surface(textureView.getSurfaceTexture());
                    playerManager.setDisplay(surface);
                }
                // Marks the player as state 2 and applies the new URL through resetPlayback, which
                // also clears playerManager. Only then is the old manager released and the
                // progress timer restarted, before success is reported.
                currentState = 2;
                playerManager.setLastState(currentState);
                showPlayingClearUi();
                resetPlayback();
                manager.releaseMediaPlayer();
                startProgressTimer();

                if (clarityChangeListener != null) {
                    clarityChangeListener.onClarityChanged(videoSource.getClarity());
                }
            }
        }

        @Override
        public void onError(int what, int extra) {
            // When videoSource reports a previous clarity, the switch is rolled back: that clarity
            // is restored, the temporary manager is released, and resetPlayback puts the old URL
            // back into the fields. If the switch began from state 5, the main manager is started,
            // and the player is marked as state 2.
            if (videoSource.getPreviousClarity() != null) { //刚尝试切换过
                ClarityItem oldClariry = videoSource.getPreviousClarity();
                videoSource.setClarity(oldClariry);
                if (playerManager != null) {
                    playerManager.releaseMediaPlayer();
                }
                resetPlayback();
                if (getVideoManager().getLastState() == 5) {
                    getVideoManager().start();
                }
                currentState = 2;
                getVideoManager().setLastState(currentState);
                startProgressTimer();
                showPlayingClearUi();
            } else {
                // Without a previous clarity, only the temporary manager is released; the field
                // keeps its reference until resetPlayback or releasePlayerManager clears it.
                if (playerManager != null) {
                    playerManager.releaseMediaPlayer();
                }
            }
            // Reports the failure with the previous clarity, which may be null in the second
            // branch.
            if (clarityChangeListener != null) {
                clarityChangeListener.onClarityChangeFailed(videoSource.getPreviousClarity());
            }
            CxToast.makeText(playerContext, "").setDuration(1).show();
        }
    };

    /** The timed lines of the subtitle shown over the picture: start and end in milliseconds. */
    public static class SubtitleCue {
        public final long start;
        public final long end;
        public final String text;

        public SubtitleCue(long start, long end, String text) {
            this.start = start;
            this.end = end;
            this.text = text;
        }
    }

    /**
     * Filled by setSubtitleContent in source order; showSubtitleAt uses the first cue that covers
     * a position.
     */
    public final java.util.List<SubtitleCue> subtitleCues = new java.util.ArrayList<>();
    /**
     * Created the first time a cue is shown and added at the bottom of this view.
     */
    public TextView subtitleView;

    /** Fetches the subtitle at url (SRT or timed-text XML) and shows it as the video plays. */
    public void loadSubtitle(final String url) {
        // Old cues are cleared before the fetch, so the previous subtitle stops showing while the
        // new one loads; a blank url leaves subtitles off. The download runs on a new thread, and
        // post hands the text back to the UI thread, where the cues and the TextView are changed.
        closeSubtitle();
        if (url == null || url.trim().isEmpty()) {
            return;
        }
        new Thread(() -> {
            final String content = com.gartetor.util.HttpUtil2.get(url);
            post(() -> setSubtitleContent(content));
        }).start();
    }

    /**
     * The subtitle's text: SRT blocks ("00:00:01,000 --> 00:00:02,500" then the lines) or timed
     * text elements (p begin="00:00:01.000" end="00:00:02.500").
     */
    public void setSubtitleContent(String content) {
        // Replaces all cues. Content whose trimmed form starts with a less-than sign is read as
        // timed text, anything else as SRT, and null content leaves the list empty. In every case
        // the cue for the current position is shown at once instead of waiting for the next
        // progress update.
        subtitleCues.clear();
        if (content != null) {
            if (content.trim().startsWith("<")) {
                // Matches each p element whose begin attribute comes before its end attribute.
                // DOTALL lets a cue span lines, and the lazy group stops at the first closing p
                // tag.
                java.util.regex.Matcher m = java.util.regex.Pattern
                        .compile("<p[^>]*begin=\"([^\"]+)\"[^>]*end=\"([^\"]+)\"[^>]*>(.*?)</p>", java.util.regex.Pattern.DOTALL)
                        .matcher(content);
                while (m.find()) {
                    // br tags become line breaks and the remaining tags are stripped; for example
                    // a<br/>b<span>c</span> gives a, a line break, then bc.
                    String text = m.group(3).replaceAll("<br\\s*/?>", "\n").replaceAll("<[^>]+>", "").trim();
                    subtitleCues.add(new SubtitleCue(parseSubtitleTime(m.group(1)), parseSubtitleTime(m.group(2)), text));
                }
            } else {
                // Carriage returns are dropped and the content is split into blocks on blank or
                // whitespace-only lines.
                for (String block : content.replace("\r", "").split("\n\\s*\n")) {
                    String[] lines = block.trim().split("\n");
                    for (int i = 0; i < lines.length; i++) {
                        // The first line with an arrow gives the times. Lines before it, such as
                        // the cue number, are skipped, and every line after it becomes text,
                        // trimmed and joined with newlines.
                        if (lines[i].contains("-->")) {
                            String[] times = lines[i].split("-->");
                            StringBuilder text = new StringBuilder();
                            for (int j = i + 1; j < lines.length; j++) {
                                text.append(j > i + 1 ? "\n" : "").append(lines[j].trim());
                            }
                            // An unreadable time becomes -1, so a cue with an unreadable end never
                            // matches a position of zero or more.
                            subtitleCues.add(new SubtitleCue(parseSubtitleTime(times[0]), parseSubtitleTime(times[1]), text.toString()));
                            break;
                        }
                    }
                }
            }
        }
        showSubtitleAt(getCurrentPositionWhenPlaying());
    }

    public void closeSubtitle() {
        subtitleCues.clear();
        if (subtitleView != null) {
            subtitleView.setVisibility(GONE);
        }
    }

    /** "01:02:03,450", "01:02:03.450" or "02:03.450" as milliseconds; -1 when unreadable. */
    public static long parseSubtitleTime(String time) {
        // Seconds may carry a fraction after a comma or a dot, and a missing hour or minute field
        // counts as 0. For 01:02:03,450 this gives 3.45 s, 2 min and 1 h, so (3600 + 120) * 1000 +
        // 3450 = 3723450; for 02:03.450 it gives 123450. Null or unparsable input is caught as a
        // RuntimeException and gives -1.
        try {
            String[] parts = time.trim().replace(',', '.').split(":");
            double seconds = Double.parseDouble(parts[parts.length - 1]);
            long minutes = parts.length > 1 ? Long.parseLong(parts[parts.length - 2]) : 0;
            long hours = parts.length > 2 ? Long.parseLong(parts[parts.length - 3]) : 0;
            return (hours * 3600 + minutes * 60) * 1000 + Math.round(seconds * 1000);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /**
     * Cue ranges are half-open: a cue from 1000 to 2500 shows at 1000 and at 2499 but not at 2500.
     * The first matching cue in list order wins, and with no match an existing view is hidden.
     */
    public final void showSubtitleAt(long position) {
        String text = null;
        for (SubtitleCue cue : subtitleCues) {
            if (position >= cue.start && position < cue.end) {
                text = cue.text;
                break;
            }
        }
        if (text == null) {
            if (subtitleView != null) {
                subtitleView.setVisibility(GONE);
            }
            return;
        }
        // Built lazily as centered white text with a dark shadow, full width and anchored to the
        // bottom, raised by 40 dp; at density 2.0 the margin is 80 px.
        if (subtitleView == null) {
            subtitleView = new TextView(getContext());
            subtitleView.setTextColor(0xFFFFFFFF);
            subtitleView.setShadowLayer(2, 1, 1, 0xFF000000);
            subtitleView.setGravity(android.view.Gravity.CENTER);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                    android.view.Gravity.BOTTOM);
            params.bottomMargin = (int) (getResources().getDisplayMetrics().density * 40);
            addView(subtitleView, params);
        }
        subtitleView.setText(text);
        subtitleView.setVisibility(VISIBLE);
    }

    /**
     * Updates the subtitle on each progress update after the base handling, and skips the lookup
     * entirely when no cues are loaded.
     */
    @Override
    public void setProgressAndTime(int progress, int currentTime, int totalTime) {
        super.setProgressAndTime(progress, currentTime, totalTime);
        if (!subtitleCues.isEmpty()) {
            showSubtitleAt(currentTime);
        }
    }
}
