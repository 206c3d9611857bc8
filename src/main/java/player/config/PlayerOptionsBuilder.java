/*
 * Collects player options in public fields, set through with- and set-prefixed methods that store
 * one value and return the same builder for chaining, then copies them onto a player view in one
 * pass. applyStandard does that copying; applyExtend sets danmu modes and state first,
 * applyAttachment sets the more and next buttons before calling applyExtend, and applyList loads
 * the video list, runs applyExtend and may then start playback. Many null listeners and
 * non-positive numbers are skipped on apply, so the player keeps its own setting for them, while
 * the plain boolean flags are always sent. The builder keeps no reference to a player.
 */
package player.config;

import playerlistener.ClarityChangeListener;
import callback.LockClickListener;
import callback.PlayerActionAdapter;
import callback.VideoProgressCallback;

import android.view.View;

import com.elnoren.videoplayer.danmu.DanmuSetting;
import com.elnoren.videoplayer.model.VideoItem;
import com.elnoren.videoplayer.player.AttachmentVideoPlayer;
import com.elnoren.videoplayer.player.ExtendVideoPlayer;
import com.elnoren.videoplayer.player.ListVideoPlayer;
import com.elnoren.videoplayer.player.StandardVideoPlayer;

import java.io.File;
import java.util.List;
import java.util.Map;

public class PlayerOptionsBuilder {
    /**
     * Only resource ids above zero are applied, so the -1 defaults here and in enlargeImageRes
     * leave the player's icons unchanged.
     */
    public int shrinkImageRes = -1;
    public int enlargeImageRes = -1;
    /**
     * Sent on every apply with no check, the default included.
     */
    public int playPositionTag = -22;
    /**
     * Passed unchanged; withDismissControlTime does no range check.
     */
    public int dismissControlTime = 3500;
    /**
     * Only values above zero are applied, so both -1 and 0 leave the player's start position
     * alone.
     */
    public long seekOnStart = -1;
    /**
     * withSeekRatio refuses negatives, so this stays at zero or above; zero itself is accepted.
     */
    public float seekRatio = 5;
    /**
     * Read only by applyStandard, which hands it to setVideoSource together with videoItem,
     * cacheWithPlay and videoTitle.
     */
    public File cachePath;
    public Map<String, String> headData;
    public LockClickListener lockClickListener;

    /**
     * Registered on the player only when non-null, so applying with null leaves whatever listener
     * the player already has.
     */
    public PlayerOptionsBuilder withVideoProgressListener(VideoProgressCallback videoProgressListener) {
        this.videoProgressListener = videoProgressListener;
        return this;
    }

    public VideoProgressCallback videoProgressListener;
    /**
     * Sent together with soundTouch in one setPlaySpeed call.
     */
    public float speed = 1;
    /**
     * Read twice: by setVideoSource in applyStandard and by setVideoList in applyList.
     */
    public boolean cacheWithPlay;
    /**
     * From here on, boolean flags have no unset state: each apply sends its value, so these
     * defaults reach the player unless changed.
     */
    public boolean hideKey = true;
    public boolean showFullAnimation = true;
    public boolean autoFullWithSize = false;
    public boolean needShowWifiTip = true;
    public boolean thumbPlay;
    public boolean rotateViewAuto = true;
    public boolean lockLand = false;
    public boolean looping = false;
    public boolean touchWigetEnable = true;
    public boolean touchWigetFullEnable = true;
    public boolean showPauseCover = true;
    public boolean rotateWithSystem = true;
    /**
     * Sent through setNeedLockFull.
     */
    public boolean needLoadFull = false;
    public boolean startAfterPrepared = true;
    public boolean releaseWhenLossAudio = true;
    public boolean fullHideActionBar = false;
    public boolean fullHideStatusBar = false;
    public boolean shotScreenEnable = false;
    /**
     * Button flags like this one are applied only when the player returns that button view, so a
     * layout without the button ignores them.
     */
    public boolean showClarity = true;
    public boolean showSpeedButton = true;
    /**
     * Unlike the other button flags it goes straight to setFullscreenButtonVisibility, with no
     * check for the view.
     */
    public boolean showFullButton = false;
    public boolean showBackButton = true;
    public boolean showCenterPlayButton = false;
    public boolean showCollectionButton = true;
    public boolean soundTouch;
    /**
     * The three danmu flags are read only by applyExtend, so a bare applyStandard ignores them.
     */
    public boolean openDanmu;
    public boolean isNormalShow;
    public boolean isFullShow;
    /**
     * When null, applyStandard sets no source; applyList can supply one from videoItems instead.
     */
    public VideoItem videoItem;
    public View thumbView;
    public View clarityView;
    public String playTag = "";
    /**
     * A null title is passed to setVideoSource as is.
     */
    public String videoTitle = null;
    /**
     * Sent through setDefaultClarity on every apply; it is the same string PlaybackSettings starts
     * its clarityType with.
     */
    public String defaultClarity = "HD";
    /**
     * Non-null: applyList hands this list, cacheWithPlay and playPosition to setVideoList; null:
     * only playPosition is sent, through setPlayingPosition.
     */
    public List<VideoItem> videoItems;
    /**
     * Read only by applyList.
     */
    public int playPosition = 0;
    public View upperView;
    public View.OnClickListener backButtonClickListener;
    public View.OnClickListener fullButtonClickListener;
    public PlayerActionAdapter videoAllCallBack;
    public ClarityChangeListener clarityChangeListener;
    public boolean showShareButton = false;
    /**
     * Unlike the other listeners it is passed even when null, as long as the player has a share
     * button.
     */
    public View.OnClickListener shareButtonClickListener;
    public View.OnClickListener shotScreenButtonListener;
    public boolean showTopbar = true;
    public boolean showBottombar = true;
    public boolean showMoreButton = false;
    public boolean savePlayRecord = false;
    public boolean showTranslate = false;
    public boolean showReport = false;

    public DanmuSetting danmuSetting;

    public PlayerOptionsBuilder() {

    }


    /**
     * 组装播放参数
     */
    public void applyStandard(StandardVideoPlayer baseVideoPlayer) {
        // The source is set first; with videoItem null this step is skipped and the player keeps
        // any source it already has.
        if (videoItem != null) {
            baseVideoPlayer.setVideoSource(videoItem, cacheWithPlay, cachePath, videoTitle);
        }
        // The back button may be absent from a layout; its visibility and listener are set only
        // when it exists.
        if (baseVideoPlayer.getBackButton() != null) {
            baseVideoPlayer.getBackButton().setVisibility(showBackButton ? View.VISIBLE : View.GONE);
            if (backButtonClickListener != null) {
                baseVideoPlayer.getBackButton().setOnClickListener(backButtonClickListener);
            }
        }
        baseVideoPlayer.setPlayTag(playTag);
        baseVideoPlayer.setPlayPositionTag(playPositionTag);
        baseVideoPlayer.setThumbPlay(thumbPlay);
        if (thumbView != null) {
            baseVideoPlayer.setThumbImageView(thumbView);
        }
        baseVideoPlayer.setNeedLockFull(needLoadFull);
        if (lockClickListener != null) {
            baseVideoPlayer.setLockClickListener(lockClickListener);
        }
        baseVideoPlayer.setDismissControlTime(dismissControlTime);
        // Example: the default -1 and a value of 0 both skip this call; 1500 would be sent as is.
        if (seekOnStart > 0) {
            baseVideoPlayer.setSeekOnStart(seekOnStart);
        }
        baseVideoPlayer.setShowFullAnimation(showFullAnimation);
        baseVideoPlayer.setLooping(looping);
        if (videoAllCallBack != null) {
            baseVideoPlayer.setVideoAllCallBack(videoAllCallBack);
        }
        if (videoProgressListener != null) {
            baseVideoPlayer.setVideoProgressListener(videoProgressListener);
        }
        baseVideoPlayer.setAutoFullWithSize(autoFullWithSize);
        baseVideoPlayer.setRotateViewAuto(rotateViewAuto);
        baseVideoPlayer.setLockLand(lockLand);
        // Speed and soundTouch travel together, so both are sent even when only one was changed.
        baseVideoPlayer.setPlaySpeed(speed, soundTouch);
        baseVideoPlayer.setHideKey(hideKey);
        baseVideoPlayer.setIsTouchWiget(touchWigetEnable);
        baseVideoPlayer.setIsTouchWigetFull(touchWigetFullEnable);
        baseVideoPlayer.setNeedShowWifiTip(needShowWifiTip);
        baseVideoPlayer.setStartAfterPrepared(startAfterPrepared);
        baseVideoPlayer.setReleaseWhenLossAudio(releaseWhenLossAudio);
        baseVideoPlayer.setFullHideActionBar(fullHideActionBar);
        baseVideoPlayer.setFullHideStatusBar(fullHideStatusBar);
        baseVideoPlayer.setShotscreenEnable(shotScreenEnable);
        // A -1 or 0 resource id fails this test and the player keeps its own image.
        if (enlargeImageRes > 0) {
            baseVideoPlayer.setEnlargeImageRes(enlargeImageRes);
        }
        if (shrinkImageRes > 0) {
            baseVideoPlayer.setShrinkImageRes(shrinkImageRes);
        }
        baseVideoPlayer.setShowPauseCover(showPauseCover);
        baseVideoPlayer.setSeekRatio(seekRatio);
        baseVideoPlayer.setRotateWithSystem(rotateWithSystem);
        // Speed and clarity views are optional; their flags only take effect when the player
        // returns them.
        if (baseVideoPlayer.getSpeedButton() != null) {
            baseVideoPlayer.getSpeedButton().setVisibility(showSpeedButton ? View.VISIBLE : View.GONE);
        }
        if (baseVideoPlayer.getTvClarity() != null) {
            baseVideoPlayer.getTvClarity().setVisibility(showClarity ? View.VISIBLE : View.GONE);
        }
        baseVideoPlayer.setFullscreenButtonVisibility(showFullButton ? View.VISIBLE : View.GONE);
        if (fullButtonClickListener != null) {
            baseVideoPlayer.setFullscreenButtonListener(fullButtonClickListener);
        }
        baseVideoPlayer.setShowCenterPlayButton(showCenterPlayButton);
        // These two may be turned off again further down when hideControls is set.
        baseVideoPlayer.setTopbarVisibility(showTopbar);
        baseVideoPlayer.setBottombarVisibility(showBottombar);
        if (shotScreenButtonListener != null) {
            baseVideoPlayer.setShotScreenButtonListener(shotScreenButtonListener);
        }

        // Default clarity is set before the clarity view and clarity listener are attached.
        baseVideoPlayer.setDefaultClarity(defaultClarity);
        if (clarityView != null) {
            baseVideoPlayer.setClarityView(clarityView);
        }
        if (upperView != null) {
            baseVideoPlayer.setUpperView(upperView);
        }
        // The share listener is set only when the share button exists, even if the listener is
        // non-null.
        if (baseVideoPlayer.getShareButton() != null) {
            baseVideoPlayer.getShareButton().setVisibility(showShareButton ? View.VISIBLE : View.GONE);
            baseVideoPlayer.setShareButtonClickListener(shareButtonClickListener);
        }
        if (clarityChangeListener != null) {
            baseVideoPlayer.setClarityChangeListener(clarityChangeListener);
        }
        baseVideoPlayer.setSavePlayRecord(savePlayRecord);
        // Translate, report and write-note views follow the same rule: the flag counts only when
        // the view exists.
        if (baseVideoPlayer.getTvTranslate() != null) {
            baseVideoPlayer.getTvTranslate().setVisibility(showTranslate ? View.VISIBLE : View.GONE);
        }
        if (baseVideoPlayer.getReportButton() != null) {
            baseVideoPlayer.getReportButton().setVisibility(showReport ? View.VISIBLE : View.GONE);
        }
        if (baseVideoPlayer.getWriteNoteButton() != null) {
            baseVideoPlayer.getWriteNoteButton().setVisibility(showNoteButton ? View.VISIBLE : View.GONE);
        }
        // These are player fields written directly, not through setters; volumeEnabled takes its
        // value from showVolume.
        baseVideoPlayer.horizontalGesture = horizontalGesture;
        baseVideoPlayer.verticalGesture = verticalGesture;
        baseVideoPlayer.brightnessEnabled = brightnessEnabled;
        baseVideoPlayer.volumeEnabled = showVolume;
        baseVideoPlayer.doubleTapEnabled = doubleTapEnabled;
        baseVideoPlayer.longPressDoubleSpeed = longPressDoubleSpeed;
        baseVideoPlayer.autoHideControls = autoHideControls;
        baseVideoPlayer.autoComplete = autoComplete;
        baseVideoPlayer.closeEnabled = closeEnabled;
        baseVideoPlayer.doubleTapZoomEnabled = doubleTapZoomEnabled;
        // There is no else branch: turning topMaskEnabled off and applying again leaves a colour
        // set by an earlier apply in place.
        if (topMaskEnabled && baseVideoPlayer.topContainer != null) {
            baseVideoPlayer.topContainer.setBackgroundColor(0x66000000);
        }
        // Hides the portrait and landscape time labels; setting positionEnabled back to true does
        // not show them again, as nothing here makes them visible.
        if (!positionEnabled) {
            for (View timeView : new View[]{baseVideoPlayer.currentTimeText, baseVideoPlayer.totalTimeText,
                    baseVideoPlayer.landCurrentTimeText, baseVideoPlayer.landTotalTimeText}) {
                if (timeView != null) {
                    timeView.setVisibility(View.GONE);
                }
            }
        }
        // A null controller leaves the player's current one in place.
        if (playerHelper != null) {
            baseVideoPlayer.playerHelper = playerHelper;
        }
        // Written as a field; the lock side goes through setLockOnLeft.
        baseVideoPlayer.showLoading = showLoading;
        baseVideoPlayer.setLockOnLeft(showLockOnLeft);
        if (baseVideoPlayer.getTitleTextView() != null) {
            baseVideoPlayer.getTitleTextView().setVisibility(showTitle ? View.VISIBLE : View.GONE);
        }
        // The bottom bar is hidden with the default false and shown only when showBottomProgress
        // is set.
        if (baseVideoPlayer.bottomProgressBar != null) {
            baseVideoPlayer.bottomProgressBar.setVisibility(showBottomProgress ? View.VISIBLE : View.GONE);
        }
        // Runs after the top bar, bottom bar and center play button were set from their own flags,
        // so it overrides them; when false, those flags stand.
        if (hideControls) {
            baseVideoPlayer.setTopbarVisibility(false);
            baseVideoPlayer.setBottombarVisibility(false);
            baseVideoPlayer.setShowCenterPlayButton(false);
        }
        // Mute is stored on the player's video manager, so getVideoManager() must not return null
        // here.
        baseVideoPlayer.getVideoManager().needMute = mute;
    }

    /**
     * 组装播放参数
     */
    public void applyExtend(ExtendVideoPlayer baseVideoPlayer) {
        // With the default flags this sends false, false and then a closed state before the
        // standard options.
        baseVideoPlayer.setDanmuModes(isNormalShow, isFullShow);
        baseVideoPlayer.setDanmuOpen(openDanmu);
        applyStandard(baseVideoPlayer);
    }

    /**
     * 组装播放参数
     */
    public void applyAttachment(AttachmentVideoPlayer baseVideoPlayer) {
        // Attachment-only options come first, then applyExtend, which in turn runs applyStandard,
        // so this player gets all three layers.
        baseVideoPlayer.setShowMoreButton(showMoreButton);
        // The next button may be absent; nextEnabled changes whether it responds to taps, not
        // whether it shows.
        if (baseVideoPlayer.centerPlayNext != null) {
            baseVideoPlayer.centerPlayNext.setEnabled(nextEnabled);
        }
        applyExtend(baseVideoPlayer);
    }

    /**
     * 组装播放参数
     */
    public void applyList(ListVideoPlayer baseVideoPlayer) {
        // Example: a list of three items with playPosition 1 calls setVideoList(list,
        // cacheWithPlay, 1); with a null list only the position moves to 1. If videoItem is also
        // set, applyStandard later calls setVideoSource after this.
        if (videoItems != null) {
            baseVideoPlayer.setVideoList(videoItems, cacheWithPlay, playPosition);
        } else {
            baseVideoPlayer.setPlayingPosition(playPosition);
        }
        baseVideoPlayer.setCollectionButtonVisibility(showCollectionButton);
        // A field write that only this list path makes.
        baseVideoPlayer.showEndListInPortrait = showEndListInPortrait;
        applyExtend(baseVideoPlayer);
        // Playback starts only after every option, the standard ones included, has been applied.
        if (prepareImmediately) {
            baseVideoPlayer.startPlayVideo();
        }
    }

    public PlayerOptionsBuilder withPlayPositionTag(int playPositionTag) {
        this.playPositionTag = playPositionTag;
        return this;
    }

    public PlayerOptionsBuilder withPlayTag(String playTag) {
        this.playTag = playTag;
        return this;
    }

    public PlayerOptionsBuilder withReleaseWhenLossAudio(boolean releaseWhenLossAudio) {
        this.releaseWhenLossAudio = releaseWhenLossAudio;
        return this;
    }

    public PlayerOptionsBuilder withRotateViewAuto(boolean rotateViewAuto) {
        this.rotateViewAuto = rotateViewAuto;
        return this;
    }

    public PlayerOptionsBuilder withRotateWithSystem(boolean rotateWithSystem) {
        this.rotateWithSystem = rotateWithSystem;
        return this;
    }

    public PlayerOptionsBuilder withSavePlayRecord(boolean isSaveRecord) {
        this.savePlayRecord = isSaveRecord;
        return this;
    }

    /**
     * No check here; apply ignores values of zero or less.
     */
    public PlayerOptionsBuilder withSeekOnStart(long seekOnStart) {
        this.seekOnStart = seekOnStart;
        return this;
    }

    /**
     * Negative ratios are dropped silently and the earlier value stays.
     */
    public PlayerOptionsBuilder withSeekRatio(float seekRatio) {
        if (seekRatio < 0) return this;
        this.seekRatio = seekRatio;
        return this;
    }

    public PlayerOptionsBuilder withShareButtonClickListener(View.OnClickListener shareButtonClickListener) {
        this.shareButtonClickListener = shareButtonClickListener;
        return this;
    }

    public PlayerOptionsBuilder withShotScreenEnable(boolean shotScreenEnable) {
        this.shotScreenEnable = shotScreenEnable;
        return this;
    }

    public PlayerOptionsBuilder withShotScreenButtonListener(View.OnClickListener clickListener) {
        this.shotScreenButtonListener = clickListener;
        return this;
    }

    /**
     * 显示返回按钮
     */
    public PlayerOptionsBuilder withShowBackButton(boolean showBackButton) {
        this.showBackButton = showBackButton;
        return this;
    }

    /**
     * 切换播放控制栏是否可见
     */
    public PlayerOptionsBuilder withBottombarVisibility(boolean bottombar) {
        this.showBottombar = bottombar;
        return this;
    }

    public PlayerOptionsBuilder withShowCenterPlayButton(boolean showCenterPlayButton) {
        this.showCenterPlayButton = showCenterPlayButton;
        return this;
    }

    public PlayerOptionsBuilder withShowClarity(boolean showClarity) {
        this.showClarity = showClarity;
        return this;
    }

    public PlayerOptionsBuilder withShowCollectionButton(boolean collectionButton) {
        this.showCollectionButton = collectionButton;
        return this;
    }

    public PlayerOptionsBuilder withShowFullAnimation(boolean showFullAnimation) {
        this.showFullAnimation = showFullAnimation;
        return this;
    }

    public PlayerOptionsBuilder withShowFullButton(boolean showFullButton) {
        this.showFullButton = showFullButton;
        return this;
    }

    public PlayerOptionsBuilder withShowMoreButton(boolean showMoreButton) {
        this.showMoreButton = showMoreButton;
        return this;
    }

    public PlayerOptionsBuilder withShowPauseCover(boolean showPauseCover) {
        this.showPauseCover = showPauseCover;
        return this;
    }

    public PlayerOptionsBuilder withShowReport(boolean showReport) {
        this.showReport = showReport;
        return this;
    }

    public PlayerOptionsBuilder withShowShareButton(boolean showShareButton) {
        this.showShareButton = showShareButton;
        return this;
    }

    public PlayerOptionsBuilder withShowSpeedButton(boolean showSpeedButton) {
        this.showSpeedButton = showSpeedButton;
        return this;
    }

    /**
     * 切换标题栏是否可见
     */
    public PlayerOptionsBuilder withTopbarVisibility(boolean topbar) {
        this.showTopbar = topbar;
        return this;
    }

    public PlayerOptionsBuilder withShowTranslate(boolean showTranslate) {
        this.showTranslate = showTranslate;
        return this;
    }

    /**
     * Only ids above zero reach the player.
     */
    public PlayerOptionsBuilder withShrinkImageRes(int shrinkImageRes) {
        this.shrinkImageRes = shrinkImageRes;
        return this;
    }

    public PlayerOptionsBuilder withSoundTouch(boolean soundTouch) {
        this.soundTouch = soundTouch;
        return this;
    }

    /**
     * No range check; the value reaches setPlaySpeed unchanged.
     */
    public PlayerOptionsBuilder withSpeed(float speed) {
        this.speed = speed;
        return this;
    }

    public PlayerOptionsBuilder withStartAfterPrepared(boolean startAfterPrepared) {
        this.startAfterPrepared = startAfterPrepared;
        return this;
    }

    public PlayerOptionsBuilder withThumbView(View thumbView) {
        this.thumbView = thumbView;
        return this;
    }

    /**
     * Sets all three danmu flags and the setting in one call; withOpenDanmu changes only the open
     * flag.
     */
    public PlayerOptionsBuilder withDanmu(boolean isNormal, boolean isFullscreen, boolean open, DanmuSetting setting) {
        isNormalShow = isNormal;
        isFullShow = isFullscreen;
        openDanmu = open;
        danmuSetting = setting;
        return this;
    }

    public PlayerOptionsBuilder withThumbPlay(boolean thumbPlay) {
        this.thumbPlay = thumbPlay;
        return this;
    }

    public PlayerOptionsBuilder withAutoFullWithSize(boolean autoFullWithSize) {
        this.autoFullWithSize = autoFullWithSize;
        return this;
    }

    public PlayerOptionsBuilder withUpperView(View upperView) {
        this.upperView = upperView;
        return this;
    }

    public PlayerOptionsBuilder withBackButtonClickListener(View.OnClickListener backButtonClickListener) {
        this.backButtonClickListener = backButtonClickListener;
        return this;
    }

    public PlayerOptionsBuilder withVideoAllCallBack(PlayerActionAdapter videoAllCallBack) {
        this.videoAllCallBack = videoAllCallBack;
        return this;
    }

    public PlayerOptionsBuilder withCachePath(File cachePath) {
        this.cachePath = cachePath;
        return this;
    }

    /**
     * Overwrites any earlier item; the source is only set on the player during apply.
     */
    public PlayerOptionsBuilder withVideoItem(VideoItem videoItem) {
        this.videoItem = videoItem;
        return this;
    }

    public PlayerOptionsBuilder withCacheWithPlay(boolean cacheWithPlay) {
        this.cacheWithPlay = cacheWithPlay;
        return this;
    }

    /**
     * Only applyList reads this position.
     */
    public PlayerOptionsBuilder withPlayPosition(int playPosition) {
        this.playPosition = playPosition;
        return this;
    }

    public PlayerOptionsBuilder withClarityChangeListener(ClarityChangeListener clarityChangeListener) {
        this.clarityChangeListener = clarityChangeListener;
        return this;
    }

    public PlayerOptionsBuilder withClarityView(View clarityView) {
        this.clarityView = clarityView;
        return this;
    }

    public PlayerOptionsBuilder withVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
        return this;
    }

    /**
     * Stored as given; negative or zero values are not refused.
     */
    public PlayerOptionsBuilder withDismissControlTime(int dismissControlTime) {
        this.dismissControlTime = dismissControlTime;
        return this;
    }

    public PlayerOptionsBuilder withDefaultClarity(String defaultClarity) {
        this.defaultClarity = defaultClarity;
        return this;
    }

    public PlayerOptionsBuilder withEnlargeImageRes(int enlargeImageRes) {
        this.enlargeImageRes = enlargeImageRes;
        return this;
    }

    /**
     * Keeps the caller's list itself, so changes made to it before apply show up in setVideoList.
     */
    public PlayerOptionsBuilder withVideoItems(List<VideoItem> videoItems) {
        this.videoItems = videoItems;
        return this;
    }

    public PlayerOptionsBuilder withFullButtonClickListener(View.OnClickListener fullButtonClickListener) {
        this.fullButtonClickListener = fullButtonClickListener;
        return this;
    }

    public PlayerOptionsBuilder withFullHideActionBar(boolean fullHideActionBar) {
        this.fullHideActionBar = fullHideActionBar;
        return this;
    }

    public PlayerOptionsBuilder withFullHideStatusBar(boolean fullHideStatusBar) {
        this.fullHideStatusBar = fullHideStatusBar;
        return this;
    }

    public PlayerOptionsBuilder withHideKey(boolean hideKey) {
        this.hideKey = hideKey;
        return this;
    }

    public PlayerOptionsBuilder withTouchWigetEnable(boolean touchWigetEnable) {
        this.touchWigetEnable = touchWigetEnable;
        return this;
    }

    public PlayerOptionsBuilder withTouchWigetFullEnable(boolean touchWigetFullEnable) {
        this.touchWigetFullEnable = touchWigetFullEnable;
        return this;
    }

    public PlayerOptionsBuilder withLockClickListener(LockClickListener lockClickListener) {
        this.lockClickListener = lockClickListener;
        return this;
    }

    public PlayerOptionsBuilder withLockLand(boolean lockLand) {
        this.lockLand = lockLand;
        return this;
    }

    public PlayerOptionsBuilder withLooping(boolean looping) {
        this.looping = looping;
        return this;
    }

    public PlayerOptionsBuilder withHeadData(Map<String, String> headData) {
        this.headData = headData;
        return this;
    }

    public PlayerOptionsBuilder withNeedLoadFull(boolean needLoadFull) {
        this.needLoadFull = needLoadFull;
        return this;
    }

    public PlayerOptionsBuilder withNeedShowWifiTip(boolean needShowWifiTip) {
        this.needShowWifiTip = needShowWifiTip;
        return this;
    }
    /**
     * Leaves the normal and full-screen modes as they were.
     */
    public PlayerOptionsBuilder withOpenDanmu(boolean isOpen) {
        openDanmu = isOpen;
        return this;
    }

    /**
     * Options the screens set by the player's own names: gestures on the picture (horizontal drags
     * seek, vertical ones set brightness on the left and volume on the right, a double tap starts or
     * pauses, a long press plays at double speed until released), the controls hiding by
     * themselves, the loading circle, the lock button's side, the write-note button, the list shown
     * at the end in portrait and preparing the list's video at once.
     */
    public boolean horizontalGesture = true;
    public boolean verticalGesture = true;
    public boolean brightnessEnabled = true;
    public boolean showVolume = true;
    /**
     * Off by default, unlike the drag gestures above.
     */
    public boolean doubleTapEnabled;
    public boolean longPressDoubleSpeed;
    public boolean autoHideControls = true;
    public boolean autoComplete = true;
    public boolean closeEnabled = true;
    /** A dark shade behind the top bar, so its title and buttons read over a bright picture. */
    public boolean topMaskEnabled;
    /**
     * Off by default; copied to the player's field on apply.
     */
    public boolean doubleTapZoomEnabled;
    /** The played and total time beside the progress bar. */
    public boolean positionEnabled = true;
    /** The centre next button answers taps. */
    public boolean nextEnabled = true;
    /** Turns the screen with the device and on the full-screen button; none when null. */
    public im.PlayerController playerHelper;
    /**
     * Copied to the player's field on every apply.
     */
    public boolean showLoading = true;
    /**
     * Sent through setLockOnLeft; true by default.
     */
    public boolean showLockOnLeft = true;
    /**
     * Takes effect only when the player returns a write-note button.
     */
    public boolean showNoteButton = true;
    /**
     * Read only by applyList.
     */
    public boolean showEndListInPortrait;
    /**
     * When true, applyList calls startPlayVideo once all options are in place.
     */
    public boolean prepareImmediately;

    /**
     * The set-prefixed methods work like the with-prefixed ones: store the value and return this
     * builder.
     */
    public PlayerOptionsBuilder setHorizontalGesture(boolean horizontalGesture) {
        this.horizontalGesture = horizontalGesture;
        return this;
    }

    public PlayerOptionsBuilder setVerticalGesture(boolean verticalGesture) {
        this.verticalGesture = verticalGesture;
        return this;
    }

    public PlayerOptionsBuilder setBrightnessEnabled(boolean brightnessEnabled) {
        this.brightnessEnabled = brightnessEnabled;
        return this;
    }

    public PlayerOptionsBuilder setShowVolume(boolean showVolume) {
        this.showVolume = showVolume;
        return this;
    }

    public PlayerOptionsBuilder setDoubleTapEnabled(boolean doubleTapEnabled) {
        this.doubleTapEnabled = doubleTapEnabled;
        return this;
    }

    public PlayerOptionsBuilder setLongPressDoubleSpeed(boolean longPressDoubleSpeed) {
        this.longPressDoubleSpeed = longPressDoubleSpeed;
        return this;
    }

    public PlayerOptionsBuilder setAutoHideControls(boolean autoHideControls) {
        this.autoHideControls = autoHideControls;
        return this;
    }

    public PlayerOptionsBuilder setAutoComplete(boolean autoComplete) {
        this.autoComplete = autoComplete;
        return this;
    }

    public PlayerOptionsBuilder setCloseEnabled(boolean closeEnabled) {
        this.closeEnabled = closeEnabled;
        return this;
    }

    public PlayerOptionsBuilder setTopMaskEnabled(boolean topMaskEnabled) {
        this.topMaskEnabled = topMaskEnabled;
        return this;
    }

    public PlayerOptionsBuilder setDoubleTapZoomEnabled(boolean doubleTapZoomEnabled) {
        this.doubleTapZoomEnabled = doubleTapZoomEnabled;
        return this;
    }

    public PlayerOptionsBuilder setPositionEnabled(boolean positionEnabled) {
        this.positionEnabled = positionEnabled;
        return this;
    }

    public PlayerOptionsBuilder setNextEnabled(boolean nextEnabled) {
        this.nextEnabled = nextEnabled;
        return this;
    }

    /**
     * Null leaves the player's current controller, since apply skips a null here.
     */
    public PlayerOptionsBuilder setPlayer(im.PlayerController playerHelper) {
        this.playerHelper = playerHelper;
        return this;
    }

    public PlayerOptionsBuilder setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
        return this;
    }

    public PlayerOptionsBuilder setShowLockOnLeft(boolean showLockOnLeft) {
        this.showLockOnLeft = showLockOnLeft;
        return this;
    }

    public PlayerOptionsBuilder setShowNoteButton(boolean showNoteButton) {
        this.showNoteButton = showNoteButton;
        return this;
    }

    public PlayerOptionsBuilder setShowEndListInPortrait(boolean showEndListInPortrait) {
        this.showEndListInPortrait = showEndListInPortrait;
        return this;
    }

    public PlayerOptionsBuilder setPrepareImmediately(boolean prepareImmediately) {
        this.prepareImmediately = prepareImmediately;
        return this;
    }

    /**
     * Applied only when the player returns a title view.
     */
    public boolean showTitle = true;
    public boolean showBottomProgress;
    /**
     * When true, apply turns off the top bar, bottom bar and center play button after their own
     * flags were sent.
     */
    public boolean hideControls;
    /**
     * Sent to the player's video manager as needMute.
     */
    public boolean mute;

    /** Both drag directions at once: seeking, and brightness/volume. */
    public PlayerOptionsBuilder setGestureEnabled(boolean gestureEnabled) {
        // Example: setGestureEnabled(false) then setVerticalGesture(true) leaves only vertical
        // drags on, since the later call wins.
        this.horizontalGesture = gestureEnabled;
        this.verticalGesture = gestureEnabled;
        return this;
    }

    public PlayerOptionsBuilder setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
        return this;
    }

    /** The thin progress line along the bottom edge. */
    public PlayerOptionsBuilder setShowBottomProgress(boolean showBottomProgress) {
        this.showBottomProgress = showBottomProgress;
        return this;
    }

    /** Top bar, bottom bar and center play button stay hidden. */
    public PlayerOptionsBuilder setHideControls(boolean hideControls) {
        this.hideControls = hideControls;
        return this;
    }

    /** Plays without sound. */
    public PlayerOptionsBuilder setMute(boolean mute) {
        this.mute = mute;
        return this;
    }

}
