/*
 * Hosts a live-stream viewer that joins the player returned by LivePlayer2.getInstance(), a
 * TextureView surface, a danmaku overlay, a chat bar and gesture controls, and switches between a
 * NORMAL inline layout and a LARGE full-screen layout. The constructors run initComponents;
 * playLive then stores the LiveParams, fetches stream details and records the view, while
 * onResumeLive starts status polling and the heartbeat. Status answers go through
 * updateLiveStatusView, which starts, stops or covers playback and re-polls every 5 s until the
 * status is 1 or 4. Three handlers own the timers: controlsHandler for auto-hide and the delayed
 * large layout, overlayHandler for status re-polls, and pollHandler for the 30 s heartbeat.
 * EventBus carries chat, mute, praise and danmaku events in, and the host reacts through
 * LiveEventListener callbacks.
 */
package com.elnoren.mobile.live;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import api.LiveApi;
import config.AppConfig;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;
import chat.ChatMute;
import chat.ChatPlaceholder;
import chat.ClosePanelEvent;
import chat.CountHolder;
import chat.DanmakuMessage;
import chat.InputEnabledEvent;
import chat.MessageHolder;
import chat.PraiseEvent;
import chat.Verifiable;
import app.content.GsonHolder;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import permission.FloatWindowPermission;
import resource.cache.CacheFileUtil;
import app.util4.CommonUtils2;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.libhtmleditor.manager.AttachmentSelectionManager;
import com.elnoren.library.helper.KeyboardUtils;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.ui.GroupReportActivity;
import com.elnoren.mobile.live.voicelive.DanmakuTagModel;
import com.elnoren.mobile.login.ui.PersonActivityLauncher;
import com.elnoren.mobile.note.util.NoteLauncher;
import com.elnoren.mobile.redpaper.RedPaperListActivity;
import com.elnoren.mobile.redpaper.RedPaperParam;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.ksyun.media.player.IMediaPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import master.flame.danmaku.controller.IDanmakuView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements NoteLaunchListener so that onNoteLaunched is called after a note is started;
 * bindListeners registers this view with NoteLauncher.setListener and releasePlayer clears it
 * again.
 */
public class LivePlayer extends RelativeLayout implements NoteLauncher.NoteLaunchListener {
    /** 直播状态接口未返回状态或请求失败时使用的本地状态码 */
    public static final int STATUS_NO_STREAM = 3856;


    /**
     * Current layout mode; it changes only when applyNormalLayout or applyLargeLayout runs, and
     * most handlers read it to choose which controls, danmaku and report popups to show.
     */
    private WindowStyle windowStyle = WindowStyle.NORMAL;
    private int statusBarHeight;
    private NoteLauncher forwardManager;
    /**
     * Read by onPauseLive: when false, the media player keeps running after the host pauses.
     * handleBack and showFloatWindowIfPlaying set it to the negation of the float-window
     * permission check.
     */
    private boolean pauseWhenHidden = true;
    private int screenWidth;
    private int screenHeight;
    /**
     * Height of the NORMAL container; initScreenSize replaces the 640 default with 9/16 of the
     * screen width, so a 1080 px wide screen gives (int) 607.5 = 607.
     */
    private int playerHeight = 640;
    private LiveController liveController;
    private boolean controlsVisible = true;

    /**
     * Stream being watched; it stays null until playLive receives a non-null value, and the
     * status, heartbeat, detail, view-record, job and leave requests all return early while it is
     * null. Being volatile, methods that use it many times first copy it to a local.
     */
    @Nullable
    private volatile LiveParams liveParams;

    @Nullable
    private LiveEventListener pullListener;

    /**
     * The same instance is added in initPlayerManager and removed in releasePlayer, so removal
     * matches the registration.
     */
    private final LivePlayerListener playerListener = new PlayerCallback();
    private AudioManager audioManager;
    private boolean rewardEnabled;
    private boolean showUserCount;
    private boolean forwardEnabled;
    /**
     * Schedules the 5 s status re-poll (hideOverlayRunnable) posted by updateLiveStatusView;
     * onPauseLive, releasePlayer and showLiveDeleted clear it.
     */
    private final Handler overlayHandler = new Handler();
    /**
     * Schedules the 30 s heartbeat loop through pollRunnable; each reschedule clears it first, so
     * at most one heartbeat is pending.
     */
    private final Handler pollHandler = new Handler();
    /**
     * Runs the 10 s auto-hide of the controls and the 200 ms delayed large layout;
     * setControlsVisible removes only hideControlsRunnable, so a pending layout step survives a
     * tap, while removeCallbacksAndMessages(null) cancels both.
     */
    private final Handler controlsHandler = new Handler();
    /**
     * Remembers whether the danmaku report popup was dismissed so applyLargeLayout can restore it;
     * applyNormalLayout forces it back to true.
     */
    private boolean reportHidden = true;
    /**
     * True while the emoji panel is open; the keyboard observer uses it so that hiding the
     * keyboard in favour of the emoji panel does not reset the chat header to its default state.
     */
    private boolean emojiPanelOpen = false;

    /**
     * Cover image and preview time shown on liveCover while the status is 0; both remain empty
     * until getLiveDetail fills them.
     */
    private String coverUrl = "";
    private String previewText = "";
    private String subTitle;
    /**
     * Last status given to updateLiveStatusView, starting at 0; while it is 0, STATUS_NO_STREAM or
     * 4, sendHeartbeat only reschedules itself.
     */
    private int liveStatus = 0;

    /**
     * NORMAL is applied at once; LARGE first posts ClosePanelEvent and then runs
     * adjustLayoutForVideoSize 200 ms later on controlsHandler, so a call that clears
     * controlsHandler in between cancels the switch.
     */
    private void setWindowStyle(WindowStyle style) {
        switch (style) {
            case NORMAL:
                applyNormalLayout();
                break;
            case LARGE:
                EventBus.getDefault().post(new ClosePanelEvent());
                controlsHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adjustLayoutForVideoSize();
                    }
                }, 200);

                break;
        }
    }

    /**
     * 绑定监听事件
     */
    private void bindListeners() {
        // Taps on the blank area of the keyboard layout post ClosePanelEvent, the same event the
        // tap and danmaku-view handlers send.
        keyboardLayout.setOnClickListener(v -> {
            // 点击屏幕留白处，收起软件盘
            EventBus.getDefault().post(new ClosePanelEvent());
        });
        // The three volume fields belong to one gesture: onGestureStart snapshots the current and
        // maximum music-stream volume, and each onVolumeChanged adds its delta to that running
        // value.
        operationLayout.setOnLiveOperationListener(new LiveOperationListenerAdapter() {

            private float initialVolume = 0;
            private float currentVolume = 0;
            private float maxVolume = 0;

            @Override
            public void onZoom() {
                super.onZoom();
                // Zoom toggles between NORMAL and LARGE through setWindowStyle, including its 200
                // ms delay for LARGE.
                toggleWindowStyleAction();
            }

            @Override
            public void onGestureEnd() {
                super.onGestureEnd();
                // One fade-out animation is shared by both indicators; its end listener hides both
                // views whichever one was animating, and a view that is already hidden is not
                // animated.
                Animation animation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
                animation.setDuration(300);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        brightnessView.setVisibility(View.GONE);
                        volumeView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                if (brightnessView.getVisibility() == View.VISIBLE) {
                    brightnessView.startAnimation(animation);
                }
                if (volumeView.getVisibility() == View.VISIBLE) {
                    volumeView.startAnimation(animation);
                }

            }

            @Override
            public void onSingleTap() {
                super.onSingleTap();
                // A tap flips the controls; hiding here passes isDelayedHidden = false, so in
                // LARGE the praise and chat buttons disappear too, unlike the 10 s auto-hide.
                showControls(!controlsVisible);
                EventBus.getDefault().post(new ClosePanelEvent());
            }

            @Override
            public void onVolumeChanged(float percent) {
                super.onVolumeChanged(percent);
                // Adds the gesture percent scaled by 1.7 times the maximum, then clamps to 0..max.
                // Example: max 15, current 7, percent 0.1 gives 7 + 2.55 = 9.55, so the stream
                // volume is set to 9 and the indicator shows (int) (9.55 / 15 * 100) = 63.
                currentVolume = currentVolume + percent * maxVolume * 1.7f;
                if (currentVolume > maxVolume) {
                    currentVolume = maxVolume;
                }
                if (currentVolume < 0) {
                    currentVolume = 0;
                }
                // The stored float is truncated to whole volume steps, and flag 0 asks
                // AudioManager for no system volume UI, so only volumeView shows the change.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) currentVolume, 0);
                volumeView.setVolume((int) (currentVolume / maxVolume * 100));
                // At zero the mute icon is shown; any positive value uses the normal volume icon.
                volumeView.setVolumeImage(currentVolume <= 0 ? com.elnoren.videoplayer.R.drawable.video_volume_icon_mute : com.elnoren.videoplayer.R.drawable.video_volume_icon);
                if (volumeView.getVisibility() != View.VISIBLE) {
                    volumeView.setVisibility(View.VISIBLE);
                    Animation animation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
                    animation.setDuration(300);
                    volumeView.startAnimation(animation);
                }
            }

            @Override
            public void onBrightnessChanged(float percent) {
                super.onBrightnessChanged(percent);
                // A window brightness of zero or below, as for the negative "use system setting"
                // value, is treated as 0.5 before the delta is added. Example: -1 becomes 0.5, a
                // delta of 0.2 gives 0.7 and the indicator shows 70; the result is clamped to
                // 0.01..1.0.
                float brightness = ((Activity) getContext()).getWindow().getAttributes().screenBrightness;
                if (brightness <= 0.00f) {
                    brightness = 0.50f;
                } else if (brightness < 0.01f) {
                    brightness = 0.01f;
                }
                WindowManager.LayoutParams attributes = ((Activity) getContext()).getWindow().getAttributes();
                attributes.screenBrightness = brightness + percent;
                if (attributes.screenBrightness > 1.0f) {
                    attributes.screenBrightness = 1.0f;
                } else if (attributes.screenBrightness < 0.01f) {
                    attributes.screenBrightness = 0.01f;
                }
                brightnessView.setBrightness((int) (attributes.screenBrightness * 100));
                if (brightnessView.getVisibility() != View.VISIBLE) {
                    brightnessView.setVisibility(View.VISIBLE);
                    Animation animation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
                    animation.setDuration(300);
                    brightnessView.startAnimation(animation);
                }
                ((Activity) getContext()).getWindow().setAttributes(attributes);
            }

            @Override
            public void onScreenShot() {
                // Screenshots and shares are throttled to one per 1000 ms; a throttled tap returns
                // before the superclass call as well.
                if (CommonUtils2.isClickThrottledFor(1000)) {
                    return;
                }
                super.onScreenShot();
                shareWithScreenshot();
            }

            @Override
            public void onExit() {
                // Exit is delegated to the controller passed in through setLiveController.
                liveController.onFinish();
            }

            @Override
            public void onGestureStart() {
                super.onGestureStart();
                // Snapshots the real stream volume at the start of each gesture so that changes
                // made by hardware keys between gestures are picked up.
                initialVolume = currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            }

            @Override
            public void onForward() {
                super.onForward();
                shareLiveToFriends();
            }

            @Override
            public void onRightClick() {
                super.onRightClick();
                // The right-hand button opens the LivePopup options window built by
                // showFloatPlayer.
                showFloatPlayer();
            }

            @Override
            public void onRewardCountClick() {
                super.onRewardCountClick();
                // Opens the reward list, which parses the count text shown in operationLayout.
                openRedPaperListActivity();
            }

            @Override
            public void onShare() {
                if (CommonUtils2.isClickThrottledFor(1000)) {
                    return;
                }
                super.onShare();
                // Shares only the link; shareWithScreenshot is the variant that also attaches a
                // player screenshot.
                shareLiveLinkOnly();
            }


            @Override
            public void onBack() {
                super.onBack();
                // The operation bar back button follows the same path as the system back key.
                handleBack();
            }
        });
        statusView.setOnLiveStatusListener(new LiveStatusView.LiveStatusListener() {
            @Override
            public void onFinish() {
                // The status view action, shown with the finished text for status 4, stops
                // playback and tells the host through stopPlayback.
                exitPlayer();
            }
        });
        operationLayout.getChatView().setOnLiveChatHeaderListener(new LiveChatBaseHeader.DefaultLiveChatHeaderListener() {
            @Override
            public void onRewardClick() {
                super.onRewardClick();
                // Guests cannot reward. When liveParams has no live id, the id is fetched from the
                // stream info first; either way the sid is "live" plus the id, e.g. id "42" gives
                // "live42".
                if (AccountManager.getInstance().isGuest()) {
                    return;
                }
                if (liveParams == null) {
                    return;
                }
                if (StringUtils3.isBlank(liveParams.getLiveId())) {
                    RetrofitProvider.createRetrofit("https://stream.example/").create(LiveApi.class)
                            .getLiveInfo(liveParams.getStreamName(), liveParams.getVdoid())
                            .observe((LifecycleOwner) getContext(), new Observer<Resource2<String>>() {
                                @Override
                                public void onChanged(@Nullable Resource2<String> stringApiResponse) {
                                    if (stringApiResponse != null && stringApiResponse.isSuccess()) {
                                        try {
                                            // The response body holds a "data" string whose JSON
                                            // holds a "description" string that is itself JSON;
                                            // each level is parsed separately, and a parse failure
                                            // only prints the stack trace, so no reward page
                                            // opens.
                                            JSONObject data = new JSONObject(new JSONObject(stringApiResponse.data).getString("data"));
                                            JSONObject object = new JSONObject(data.optString("description"));
                                            String liveId = object.optString("liveId");
                                            String sid = "live" + liveId;
                                            sendRewardRequest(sid);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                } else {
                    String sid = "live" + liveParams.getLiveId();
                    sendRewardRequest(sid);
                }
            }

            @Override
            public void onPraiseClick() {
                super.onPraiseClick();
                // Praise closes any open input before posting PraiseEvent.
                operationLayout.getChatView().resetInputState();
                EventBus.getDefault().post(new PraiseEvent());
            }

            @Override
            public void onKeyboardClick() {
                super.onKeyboardClick();
                // Switching from the emoji panel back to the keyboard clears emojiPanelOpen first,
                // so the keyboard observer can reset the header once the keyboard hides.
                emojiPanelOpen = false;
                operationLayout.getChatView().applyLargeScreenHeaderStatus(LiveChatView.PlayLargeScreenHeaderStatus.PLAY_LARGE_SCREEN_KEYBOARD_HEADER_STATUS, rewardEnabled);
                operationLayout.getChatView().showKeyboardAfterHidingPanel();
                operationLayout.getChatView().setBackgroundColor(getResources().getColor(R.color.bg_note_linker));
                operationLayout.getChatView().getHeader().setEmojiBackground(R.drawable.live_chat_emoj).setKeyboardBackground(R.drawable.live_keyboard);
            }

            @Override
            public void onSendClick(CharSequence msg) {
                super.onSendClick(msg);
                // Sending only acts in LARGE. waitingDanmaku lets the next DanmakuMessage be drawn
                // even when the view is not shown, see onAddDanmakuEvent.
                if (WindowStyle.LARGE.equals(windowStyle)) {
                    waitingDanmaku = true;
                    String content = msg == null ? "" : msg.toString();
                    // A big emoji leaves the input text and header state as they are; any other
                    // message clears the input and restores the default large-screen header and
                    // backgrounds.
                    if (!BigEmojis.isBigEmoji(content)) {
                        //重置输入区域状态
                        operationLayout.getChatView().getEditText().setText("");
                        emojiPanelOpen = false;
                        operationLayout.getChatView().resetInputState();
                        operationLayout.getChatView().applyLargeScreenHeaderStatus(LiveChatView.PlayLargeScreenHeaderStatus.PLAY_LARGE_SCREEN_DEFAULT_HEADER_STATUS, rewardEnabled);
                        operationLayout.getChatView().setBackground(getResources().getDrawable(R.drawable.live_bg_bottom_bar));
                        operationLayout.getChatView().getHeader().setEmojiBackground(R.drawable.live_chat_big_emoj).setKeyboardBackground(R.drawable.live_big_keyboard);
                    }
                    // The message is posted for every send in LARGE, big emoji included.
                    EventBus.getDefault().post(new MessageHolder(msg));// 直播发布消息
                }
            }

            @Override
            public void onEmojiClick() {
                super.onEmojiClick();
                // Sets emojiPanelOpen before opening the panel, so the keyboard observer will not
                // reset the header when the soft keyboard hides.
                emojiPanelOpen = true;
                operationLayout.getChatView().applyLargeScreenHeaderStatus(LiveChatView.PlayLargeScreenHeaderStatus.PLAY_LARGE_SCREEN_EMOJI_HEADER_STATUS, rewardEnabled);
                operationLayout.getChatView().showEmojiPanelAndKeyboard();
                operationLayout.getChatView().setBackgroundColor(getResources().getColor(R.color.bg_note_linker));
                operationLayout.getChatView().getHeader().setEmojiBackground(R.drawable.live_chat_emoj).setKeyboardBackground(R.drawable.live_keyboard);
            }

            @Override
            public void onTextChanged(CharSequence cs) {
                super.onTextChanged(cs);
                //编辑文本状态
                operationLayout.getChatView().applyLargeScreenHeaderStatus(LiveChatView.PlayLargeScreenHeaderStatus.PLAY_LARGE_SCREEN_EDIT_HEADER_STATUS, rewardEnabled);
            }
        });
        // Reacts to soft-keyboard changes for the whole activity; the view's context must be an
        // Activity, as in the other casts in this class.
        KeyboardUtils.observeKeyboard((Activity) getContext(), new KeyboardUtils.KeyboardListener() {
            @Override
            public boolean onKeyboardVisibilityChanged(Activity activity, boolean isVisible, int keyboardHeight) {

                // Only when the keyboard closes with no emoji panel open is the chat bar returned
                // to its default background, icons and header.
                if (!isVisible && !emojiPanelOpen) {
                    operationLayout.getChatView().setBackground(getResources().getDrawable(R.drawable.live_bg_bottom_bar));
                    operationLayout.getChatView().getHeader().setEmojiBackground(R.drawable.live_chat_big_emoj).setKeyboardBackground(R.drawable.live_big_keyboard);
                    operationLayout.getChatView().applyLargeScreenHeaderStatus(LiveChatView.PlayLargeScreenHeaderStatus.PLAY_LARGE_SCREEN_DEFAULT_HEADER_STATUS, rewardEnabled);
                    operationLayout.getChatView().resetInputState();
                }
                // In LARGE, screenshot and note buttons are hidden while the keyboard or emoji
                // panel is up and shown again otherwise.
                if (windowStyle == WindowStyle.LARGE) {
                    operationLayout.setScreenShotVisibility(isVisible || emojiPanelOpen ? View.GONE : View.VISIBLE)
                            .setWriteNoteVisibility(isVisible || emojiPanelOpen ? View.GONE : View.VISIBLE);
                }
                return false;
            }
        });
        // Set after inflateViews so the surface callbacks reach surfaceListener from the first
        // available texture.
        textureView.setSurfaceTextureListener(surfaceListener);
        operationLayout.getDanmakuProxy().setClickListener(new IDanmakuView.OnDanmakuClickListener() {
            @Override
            public boolean onDanmakuClick(IDanmakus danmakus) {
                return false;
            }

            @Override
            public boolean onViewClick(IDanmakuView view) {
                // Tapping the danmaku area closes the report popup and posts ClosePanelEvent;
                // returning false leaves the click unconsumed.
                reportView.setVisibility(View.GONE);
                EventBus.getDefault().post(new ClosePanelEvent());
                return false;
            }

            @Override
            public boolean onDanmakuLongClick(IDanmakus danmakus) {
                // Long press only works in LARGE, and every branch returns true, so the long press
                // is consumed even when nothing is shown.
                if (windowStyle != WindowStyle.LARGE) {
                    return true;
                }
                // Uses the last danmaku of the hit set; with no hit, nothing happens.
                BaseDanmaku danmaku = danmakus.last();
                if (danmaku == null) {
                    return true;
                }
                // Key 1 holds the DanmakuTagModel attached in onAddDanmakuEvent; danmaku without
                // that tag get no report popup.
                Object tag = danmaku.getTag(1);
                DanmakuTagModel danmakuTagModel = null;
                if (tag instanceof DanmakuTagModel) {
                    danmakuTagModel = (DanmakuTagModel) tag;
                    // Your own messages cannot be reported: the account uid is compared with the
                    // tag's sender uid as a string.
                    if (AccountManager.getInstance().getAccount().getUid().equals(String.valueOf(danmakuTagModel.getSendUid()))) {
                        return true;
                    }
                    reportView.setContent(danmaku.text.toString());
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    // The popup is placed 50 dp below the danmaku's top edge; with top 120 px on a
                    // density-3 screen the top margin is 120 + 150 = 270 px.
                    params.setMargins(0, (int) ((int) danmaku.getTop() + DimensionUtils.dpToPx(getContext(), 50)), 0, 0);
                    reportView.setLayoutParams(params);
                    reportView.setVisibility(View.VISIBLE);
                    // The popup grows from zero to full size around its centre over 500 ms.
                    Animation animation = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    animation.setDuration(500);
                    reportView.setAnimation(animation);
                    reportView.startAnimation(animation);
                    reportHidden = false;
                    // The report listener is replaced on each long press and captures this
                    // danmaku, so the report goes to startReportActivity with the message id from
                    // its tag.
                    reportView.setOnReportListener(new LiveReportView.ReportListener() {
                        @Override
                        public void onReport() {
                            reportHidden = true;
                            startReportActivity(false, danmaku);
                            reportView.setVisibility(View.GONE);
                        }
                    });
                }
                return true;
            }
        });
        NoteLauncher.setListener(this);
    }

    /**
     * Runs requestLiveStatus; updateLiveStatusView posts it 5 s after any status other than 1 or
     * 4, which forms the status polling loop.
     */
    private final Runnable hideOverlayRunnable = new Runnable() {
        @Override
        public void run() {
            requestLiveStatus();
        }
    };

    /**
     * Reads the display size once at start-up; screenWidth, screenHeight and playerHeight feed
     * applyNormalLayout and showFloatPlayer.
     */
    private void initScreenSize() {
        playerHeight = 640;
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        // Without a WindowManager the metrics stay at zero, so the screen size and playerHeight
        // become 0.
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(outMetrics);
        }
        screenWidth = outMetrics.widthPixels;
        screenHeight = outMetrics.heightPixels;
        // Example: widthPixels 1080 gives (int) (9 * 1080 / 16f) = 607.
        playerHeight = (int) (9 * screenWidth / 16f);//widthPixels和heightPixels，横摆手机的时候，widthPixels也为长边长度
    }

    /**
     * Owns the Surface handed to the media player; it is built from the SurfaceTexture when one
     * becomes available and released when the texture is destroyed.
     */
    private final TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            surfaceTexture = surface;
            // The Surface is created only once; if the player does not exist yet, it is only
            // stored in the field.
            if (LivePlayer.this.surface == null) {
                LivePlayer.this.surface = new Surface(surfaceTexture);
                if (LivePlayer2.getInstance().isPlayerCreated()) {
                    LivePlayer2.getInstance().getMediaPlayer().setSurface(LivePlayer.this.surface);
                }
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            // On a size change the scaling mode is set again, but only while the player is
            // actually playing.
            if (LivePlayer2.getInstance().isPlayerCreated() && LivePlayer2.getInstance().getMediaPlayer().isPlaying()) {
                LivePlayer2.getInstance().getMediaPlayer().setVideoScalingMode(1);
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // The player is detached before the Surface is released, so it no longer holds a
            // released Surface.
            if (LivePlayer2.getInstance().isPlayerCreated()) {
                LivePlayer2.getInstance().getMediaPlayer().setSurface(null);
            }
            if (LivePlayer.this.surface != null) {
                LivePlayer.this.surface.release();
                LivePlayer.this.surface = null;
            }

            surfaceTexture = null;
            // Returning true tells the TextureView to release the SurfaceTexture itself, so the
            // field is only cleared here.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };

    private LiveStatusView statusView;
    private LiveBrightnessView brightnessView;
    private LiveVolumeView volumeView;
    private LiveReportView reportView;
    private LivePlayerOperationLayout operationLayout;
    private LiveCover liveCover;
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    private boolean keyboardShown = false;

    /**
     * 初始化播放器管理者
     */
    private void initPlayerManager() {
        // Creates the player for this context and registers playerListener, which receives the
        // buffering, prepare, size and error callbacks handled in PlayerCallback.
        LivePlayer2.getInstance().initPlayer(getContext());
        LivePlayer2.getInstance().addListener(playerListener);
    }

    private void inflateViews() {
        // Inflates into this view and puts each overlay in its start state: status, chat, report,
        // brightness, volume and cover are hidden until events or statuses show them.
        inflate(getContext(), R.layout.view_player_window, this);
        keyboardLayout = (KeyboardLayout) findViewById(R.id.keyboard_layout);
        playerContent = findViewById(R.id.player_content);
        textureView = findViewById(R.id.sv_player);

        statusView = findViewById(R.id.view_status);

        statusView.setVisibility(View.GONE);
        operationLayout = findViewById(R.id.operation_layout);
        operationLayout.getChatView().setBackground(getResources().getDrawable(R.drawable.live_bg_bottom_bar));
        operationLayout.getChatView().getHeader().setEmojiBackground(R.drawable.live_chat_big_emoj).setKeyboardBackground(R.drawable.live_big_keyboard);
        operationLayout.getChatView().applyLargeScreenHeaderStatus(LiveChatView.PlayLargeScreenHeaderStatus.PLAY_LARGE_SCREEN_DEFAULT_HEADER_STATUS, rewardEnabled);
        // Send and emoji start disabled with the alternate input background; initChatForbidden
        // enables them when an InputEnabledEvent arrives.
        operationLayout.getChatView().getHeader().edit().setSendEnabled(false).setEmojiEnabled(false).setInputBackground(R.drawable.bg_live_chat_input2);
        operationLayout.getChatView().setVisibility(View.GONE);
        operationLayout.getDanmakuProxy().initDefault(5);
        reportView = findViewById(R.id.view_report);
        reportView.setVisibility(View.GONE);
        brightnessView = findViewById(R.id.brightness);
        brightnessView.setVisibility(View.GONE);
        volumeView = findViewById(R.id.volume);
        volumeView.setVisibility(View.GONE);
        liveCover = findViewById(R.id.live_cover);
        liveCover.setVisibility(View.GONE);
    }

    /**
     * True when the stream's puid, as a string, equals the logged-in account's puid;
     * updateLiveStatusView skips all status handling for such streams.
     */
    private boolean isOwnLive(LiveParams liveParams) {
        return liveParams != null && StringUtils3.isEqual(getPuidString(liveParams), AccountManager.getInstance().getAccount().getPuid());
    }

    /**
     * Handles a stream whose detail has a non-zero delete flag: playback stops and all three
     * handlers are cleared, so polling, heartbeat and auto-hide end before the dialog shows.
     */
    private void showLiveDeleted() {
        stopPlaybackSafely();
        resetChatView();
        controlsHandler.removeCallbacksAndMessages(null);
        overlayHandler.removeCallbacksAndMessages(null);
        pollHandler.removeCallbacksAndMessages(null);
        setKeepScreenOn(false);
        // 该条直播不存在
        CustomerDialog dialog = new CustomerDialog(getContext());
        dialog.setTitleText(R.string.live_tip);
        dialog.addMessage(R.string.live_deleted);
        // The dialog cannot be cancelled, so the button is the only way out; it marks the player
        // released, which makes the next releasePlayer free it, and tells the host.
        dialog.setCancelable(false);
        dialog.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (pullListener != null) {
                    LivePlayer2.getInstance().setReleased(true);
                    pullListener.onLiveStopped(liveParams);
                }
            }
        });
        dialog.show();
    }

    /**
     * Queries the live status for the current stream and passes the number to
     * updateLiveStatusView; the observer is bound to the host's lifecycle.
     */
    private void requestLiveStatus() {
        if (liveParams == null) {
            return;
        }
        final LiveApi liveApi = RetrofitProvider.createRetrofit("https://stream.example/").create(LiveApi.class);
        liveApi.getLiveStatus(liveParams.getStreamName(), liveParams.getVdoid())
                .observe((LifecycleOwner) getContext(), stringApiResponse -> {
                    if (stringApiResponse == null) {
                        return;
                    }
                    if (stringApiResponse.isSuccess()) {
                        try {
                            JSONObject object = new JSONObject(stringApiResponse.data);
                            // A missing or empty "livestatus" and a failed request both map to
                            // STATUS_NO_STREAM; a null response changes nothing.
                            String livestatus = object.optString("livestatus");
                            if (!StringUtils3.isEmpty(livestatus)) {
                                updateLiveStatusView(liveParams.getStreamName(), Integer.parseInt(livestatus));
                            } else {
                                updateLiveStatusView(liveParams.getStreamName(), STATUS_NO_STREAM);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else if (stringApiResponse.isError()) {
                        updateLiveStatusView(liveParams.getStreamName(), STATUS_NO_STREAM);
                    }
                });
    }

    private View playerContent;
    private KeyboardLayout keyboardLayout;
    private TextureView textureView;

    /**
     * Back is always consumed here; handleBack decides whether to shrink, hand off to the host or
     * stop.
     */
    public boolean onBackPressed() {
        handleBack();
        return true;
    }

    /**
     * 释放资源
     */
    public void releasePlayer() {
        // Clears all three handlers first so no poll, heartbeat or hide task runs after release,
        // then reports leaving the stream.
        controlsHandler.removeCallbacksAndMessages(null);
        overlayHandler.removeCallbacksAndMessages(null);
        pollHandler.removeCallbacksAndMessages(null);
        leaveLive();
        //移除回调接口
        LivePlayer2.getInstance().removeListener(playerListener);
        // The player is freed only once stopPlayback or the deleted-stream dialog has marked it
        // released; otherwise it stays available.
        if (LivePlayer2.getInstance().isReleased()) {
            LivePlayer2.getInstance().release();
        }
        operationLayout.getDanmakuProxy().release();
        NoteLauncher.clearListener();
    }

    /**
     * 暂停播放和弹幕
     */
    public void onPauseLive() {
        // Pauses only when pauseWhenHidden allows it and the player is really playing, then marks
        // it paused; status polling and heartbeat stop until onResumeLive.
        if (pauseWhenHidden && LivePlayer2.getInstance().isPlayerCreated() && LivePlayer2.getInstance().isPlaying()) {
            LivePlayer2.getInstance().getMediaPlayer().pause();
            LivePlayer2.getInstance().setPaused(true);
        }
        pollHandler.removeCallbacksAndMessages(null);
        overlayHandler.removeCallbacksAndMessages(null);
        operationLayout.getDanmakuProxy().pause();//页面暂停，让弹幕暂停
    }

    /**
     * 重新开始播放
     */
    public void onResumeLive() {
        // Restarts only if the shared flags say playback is on, then restarts status polling and
        // the heartbeat, which stops at onPauseLive.
        if (LivePlayer2.getInstance().isPlayerCreated() && LivePlayer2.getInstance().isPlaying()) {
            LivePlayer2.getInstance().getMediaPlayer().start();
            LivePlayer2.getInstance().setPaused(false);
        }
        requestLiveStatus();
        sendHeartbeat();
        operationLayout.getDanmakuProxy().resume();//页面恢复，让弹幕恢复
    }

    /**
     * A null parameter shows a toast and returns without touching the current stream. Otherwise
     * the stream is stored, the layout reset to NORMAL and the anchor header bound.
     */
    public void playLive(@Nullable LiveParams liveParams, String subTitle, boolean isStartFromFloatView) throws LiveException {
        if (liveParams == null) {
            CxToast.makeText(getContext(), R.string.live_params_empty).show();
            return;
        }
        this.liveParams = liveParams;
        this.subTitle = subTitle;

        if (pullListener != null) {

            pullListener.onControlsChanged(true, false, false, false);
        }
        setWindowStyle(WindowStyle.NORMAL);
        resetChatView();

        bindHeader(getPuidString(this.liveParams), this.liveParams.getIconUrl(), this.liveParams.getUserName());

        // While nothing is playing, a transparent spinner replaces the hidden video view; a status
        // of 1 later starts the stream.
        if (!LivePlayer2.getInstance().isPlaying()) {
            statusView
                    .setStatusBackgroundColor(R.color.transparent)
                    .setProgressVisibility(View.VISIBLE)
                    .setStatusTextVisibility(View.GONE)
                    .setOperateVisibility(View.GONE)
                    .setVisibility(View.VISIBLE);
            hideVideoView();
        }

        // The view record and job report are skipped when the player was reopened from the float
        // view, so a return does not count as a second view.
        getLiveDetail();
        recordViewing(isStartFromFloatView);
        fetchFunconfigJob(isStartFromFloatView);
    }

    /**
     * Guests cannot open profiles. With float-window permission the profile opens and playback
     * moves to the float window; with the float-view preference off only the profile opens.
     */
    private void openPrivateChat(String puid) {
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        if (FloatWindowPermission.hasPermission(getContext())) {
            PersonActivityLauncher.startPersonDetail(getContext(), null, puid);
            showFloatWindowIfPlaying();
            return;
        }
        if (!LiveLauncher.isFloatViewOpen(getContext())) {
            PersonActivityLauncher.startPersonDetail(getContext(), null, puid);
            return;
        }
        // Otherwise a dialog asks for the permission: the positive button opens system settings,
        // the negative one turns the preference off; neither opens the profile.
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.alert_title_float_window_permission)
                .setMessage(R.string.alert_message_float_window_permission)
                .setPositiveButton(R.string.alert_ok_float_window_permission,
                        (dialog, which) -> {
                            Intent intent = FloatWindowPermission.getSettingsIntent(getContext());
                            getContext().startActivity(intent);
                        })
                .setNegativeButton(R.string.alert_cancel_float_window_permission,
                        (dialog, which) -> {
                            LiveLauncher.setFloatViewOpen(getContext(), false);
                        })
                .setCancelable(false)
                .show();
    }

    /**
     * A null or blank URL is ignored. The source is loaded and prepared asynchronously, and
     * onPrepared starts playback; any exception is only logged.
     */
    private void playUrl(String url) {
        try {
            if (null == url || url.trim().length() == 0) {
                return;
            }
            if (LivePlayer2.getInstance().isPlayerCreated()) {
                LivePlayer2.getInstance().loadSource(url);
                LivePlayer2.getInstance().getMediaPlayer().prepareAsync();
                LivePlayer2.getInstance().setPlaying(true);
            }
        } catch (Exception e) {
            LogFacade.createWriter().e("live_tag", null, e);
        }
    }

    private void playRtmpUrl() {
        // Reads the volatile field once so the pull URL comes from one LiveParams instance.
        LiveParams liveInfo = liveParams;
        playUrl(liveInfo.getPullUrl().getRtmpPullUrl());
    }

    private void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    /**
     * Clears the anchor avatar and name and hides the status view.
     */
    private void resetChatView() {
        operationLayout.setAnchorInfo("", null, "", null);
        statusView.setVisibility(View.GONE);
    }

    @Override
    public void onNoteLaunched() {
        if (FloatWindowPermission.hasPermission(getContext())) {
            showFloatWindowIfPlaying();
        }
    }

    /**
     * 记录观看直播任务
     */
    private void fetchFunconfigJob(boolean isStartFromFloatView) {
        // Reports a viewing job from the stream's funconfig JSON, skipped when started from the
        // float view or when funconfig is empty.
        if (isStartFromFloatView) {
            return;
        }
        if (liveParams == null) {
            return;
        }
        String funconfig = liveParams.getFunconfig();
        if (StringUtils3.isEmpty(funconfig)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(funconfig);
            String userId = object.optString("userId");
            String courseId = object.optString("courseId");
            String knowledgeId = object.optString("knowledgeId");
            String jobId = object.optString("jobId");
            String classId = object.optString("classId");
            //是否记录任务
            if (!Boolean.parseBoolean(object.optString("isjob", "false"))) {
                return;
            }
            // The ids are parsed as longs; a missing key yields "" and a NumberFormatException,
            // which the catch below absorbs, so the report is skipped.
            RetrofitProvider.createRetrofit("https://broadcast.example/").create(LiveApi.class)
                    .recordJob(Long.parseLong(courseId)
                            , knowledgeId
                            , jobId
                            , liveParams.getLiveId()
                            , Long.parseLong(userId)
                            , Long.parseLong(classId))
                    .observe((LifecycleOwner) getContext(), response -> {
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Guests and streams without params send nothing. The loop is kept alive by pollRunnable every
     * 30 s.
     */
    private void sendHeartbeat() {
        if (liveParams == null || AccountManager.getInstance().isGuest()) {
            return;
        }
        // 未开始、无直播或已结束时不上报，只定时重试
        if (liveStatus == 0 || liveStatus == STATUS_NO_STREAM || liveStatus == 4) {
            // The 30 s retry keeps the loop going, so sending starts on its own once
            // updateLiveStatusView records an active status.
            pollHandler.removeCallbacksAndMessages(null);
            pollHandler.postDelayed(pollRunnable, 30000);
            return;
        }

        LiveParams liveParams = this.liveParams;
        final LiveApi liveApi = RetrofitProvider.createRetrofit("https://stream.example/").create(LiveApi.class);
        Observer<Resource2<String>> observer = new Observer<Resource2<String>>() {
            @Override
            public void onChanged(@Nullable Resource2<String> stringApiResponse) {

                if (stringApiResponse == null) {
                    return;
                }
                if (stringApiResponse.isSuccess()) {
                    //首次请求完成则变为心跳状态
                    LivePlayer2.getInstance().setFirstSendStatus(false);
                    pollHandler.removeCallbacksAndMessages(null);
                    pollHandler.postDelayed(pollRunnable, 30000);
                } else if (stringApiResponse.isError()) {
                    // An error reschedules the same 30 s retry as a success, so a failure does not
                    // end the loop.
                    pollHandler.removeCallbacksAndMessages(null);
                    pollHandler.postDelayed(pollRunnable, 30000);
                }

            }
        };

        // Blank avatar, name, course id and funconfig are sent as empty strings.
        liveApi.sendHeartbeat(
                liveParams.getStreamName(),
                liveParams.getVdoid(),
                AccountManager.getInstance().getAccount().getPuid(),
                StringUtils3.isBlank(AccountManager.getInstance().getAccount().getPic()) ? "" : AccountManager.getInstance().getAccount().getPic(),
                StringUtils3.isBlank(AccountManager.getInstance().getAccount().getName()) ? "" : AccountManager.getInstance().getAccount().getName(),
                LivePlayer2.getInstance().isFirstSendStatus() ? "0" : "1",
                StringUtils3.isBlank(liveParams.getCourseId()) ? "" : liveParams.getCourseId(),
                !StringUtils3.isBlank(liveParams.getFunconfig()) ? liveParams.getFunconfig() : "")
                .observe((LifecycleOwner) getContext(), observer);
    }

    /**
     * Posted on pollHandler by sendHeartbeat; each run sends one heartbeat and schedules the next.
     */
    private final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            sendHeartbeat();
        }
    };

    /**
     * Avatar and name share one click action that opens the anchor's profile through
     * openPrivateChat.
     */
    private void bindHeader(final String puid, String avatarUrl, String tutorName) {
        operationLayout.setAnchorInfo(avatarUrl, new OnClickListener() {
            @Override
            public void onClick(View v) {
                openPrivateChat(puid);
            }
        }, tutorName, new OnClickListener() {
            @Override
            public void onClick(View v) {
                openPrivateChat(puid);
            }
        });

    }

    /**
     * A ChatPlaceholder event moves playback to the float window when it is playing.
     */
    @Subscribe
    public void closeLive(ChatPlaceholder placeholder) {
        showFloatWindowIfPlaying();
    }

    /**
     * Order matters: services and screen size come before inflation because layouts read
     * statusBarHeight and playerHeight, views are inflated before listeners bind to them, and the
     * player listener is registered last.
     */
    private void initComponents() {
        initServices();
        initScreenSize();
        registerEventBus();
        inflateViews();
        bindListeners();
        initPlayerManager();
    }

    private void initServices() {
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        statusBarHeight = ScreenUtil.getStatusBarHeight(getContext());
        // forwardManager is later used by shareLive to launch the note editor.
        forwardManager = new NoteLauncher(getContext());
    }

    /**
     * 恢复成大屏
     */
    public void restoreLargeScreen() {
        if (floatWindow != null) {
            floatWindow.dismiss();
        }
        applyLargeLayout();
        if (pullListener != null) {
            pullListener.onWindowChanged(liveParams, windowStyle, playerContent.getWidth(), playerContent.getHeight());
        }
    }

    /**
     * Fits the video into the screen minus the status bar while keeping its aspect ratio. Example:
     * 1080x2340 with an 80 px status bar gives 1080x2260; a 1280x720 video first gets width 4017,
     * which is too wide, so it becomes 1080x607.
     */
    private void applyLargeLayout() {
        windowStyle = WindowStyle.LARGE;
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(outMetrics);
        }
        int screenWidth = outMetrics.widthPixels;
        int screenHeight = outMetrics.heightPixels - statusBarHeight;

        ViewGroup.LayoutParams params = playerContent.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        playerContent.setLayoutParams(params);
        playerContent.setBackgroundColor(getContext().getResources().getColor(R.color.black));
        playerContent.invalidate();
        params = textureView.getLayoutParams();
        // With an unknown video size, the view takes the full screen width and height.
        int width = LivePlayer2.getInstance().getVideoWidth() > 0 && LivePlayer2.getInstance().getVideoHeight() > 0
                ? (int) (screenHeight * (LivePlayer2.getInstance().getVideoWidth() / (float) LivePlayer2.getInstance().getVideoHeight())) : screenWidth;
        int height = screenHeight;

        // Width overflow shrinks the height by the same ratio; a 720x1280 video gives width 1271,
        // so it becomes 1080x(int) (2260 * 1080 / 1271) = 1080x1920.
        if (width > screenWidth) {
            height = (int) (screenHeight * (screenWidth / (float) width));
            width = screenWidth;
        }

        params.width = width;
        params.height = height;
        textureView.setLayoutParams(params);

        showVideoView();

        // Danmaku visibility follows the shared switch set in the options popup.
        if (LivePlayer2.getInstance().isControlsVisible()) {
            operationLayout.getDanmakuProxy().show();
        } else {
            operationLayout.getDanmakuProxy().hide();
        }

        // Restores a report popup that was open before leaving LARGE.
        reportView.setVisibility(reportHidden ? View.GONE : View.VISIBLE);

        getRewardCount();
        showControls(true);
    }

    private void getRewardCount() {
    }

    /**
     * Closes the popup and returns to the inline layout, which also reports the size to the host.
     */
    public void exitFullscreen() {
        if (floatWindow != null) {
            floatWindow.dismiss();
        }
        applyNormalLayout();
    }

    private void showVideoView() {
        textureView.setVisibility(View.VISIBLE);
    }

    private void hideVideoView() {
        textureView.setVisibility(View.GONE);
    }

    /**
     * Formats the player position with DurationFormatter, or returns "0" when no player exists.
     */
    public String getDanmakuTimeBySecond() {
        if (LivePlayer2.getInstance().isPlayerCreated()) {
            long progress = LivePlayer2.getInstance().getMediaPlayer().getCurrentPosition();
            return DurationFormatter.toSecondsString(progress);
        }
        return "0";
    }

    public TextureView getSvPlayer() {
        return textureView;
    }

    /**
     * chatForbidden mirrors the last ChatMute event; waitingDanmaku is set by a send in LARGE and
     * cleared by the next DanmakuMessage.
     */
    private boolean chatForbidden = false;
    private boolean waitingDanmaku = false;

    /**
     * Opens the reward web page; the red-paper parameters are serialised to JSON and posted along
     * with the sid. Any exception is only printed, so nothing opens.
     */
    private void sendRewardRequest(String sid) {
        try {

            RedPaperParam redPaperParam = new RedPaperParam();
            redPaperParam.setAppid("1");
            redPaperParam.setName(liveParams.getViewerName());
            redPaperParam.setDiscription(getContext().getString(R.string.live_reward));

            redPaperParam.setStype("8");
            redPaperParam.setSid(liveParams.getStreamName());
            redPaperParam.setLiveInfo(liveParams);

            Intent intent = new Intent(getContext(), WebAppCommonViewer.class);
            WebViewerParams params = new WebViewerParams();
            params.setTitle(getContext().getString(R.string.common_reward));
            params.setUrl(ApiUrls.getRewardUrl());
            params.setUseClientTool(2);

            // LinkedHashMap keeps the post fields in insertion order.
            HashMap<String, String> param = new LinkedHashMap<String, String>();
            param.put("category", "12");
            param.put("puid", getPuidString(liveParams));
            param.put("sid", sid);
            param.put("res", GsonHolder.gson().toJson(redPaperParam));
            params.setPostFields(param);
            intent.putExtra("webViewerParams", params);
            getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private LivePopup floatWindow;

    /**
     * Stops only when the shared flag says playing, and clears the flag even if no player exists.
     */
    private void stopPlaybackSafely() {
        if (!LivePlayer2.getInstance().isPlaying()) {
            return;
        }
        if (LivePlayer2.getInstance().isPlayerCreated()) {
            LivePlayer2.getInstance().getMediaPlayer().stop();
        }
        LivePlayer2.getInstance().setPlaying(false);
    }

    /**
     * Enables send, emoji and text input and switches to the normal input background.
     */
    @Subscribe
    public void initChatForbidden(InputEnabledEvent inputEnabledEvent) {
        operationLayout.getChatView().getHeader().edit().setSendEnabled(true).setEmojiEnabled(true).setInputEnabled(true).edit().setInputBackground(R.drawable.bg_live_chat_input);
    }

    public void exitLiveAction() {
        exitPlayer();
    }

    /**
     * Stops and resets, then marks the player released and tells the host only when a listener is
     * set; keep-screen-on is turned off in every case.
     */
    private void stopPlayback() {
        stopPlaybackSafely();
        resetChatView();

        if (pullListener != null) {
            LivePlayer2.getInstance().setReleased(true);
            pullListener.onLiveStopped(liveParams);
        }
        setKeepScreenOn(false);
    }

    /**
     * 处理返回按钮
     */
    private void handleBack() {
        if (WindowStyle.LARGE.equals(windowStyle)) {
            if (LivePlayer2.getInstance().getVideoWidth() > LivePlayer2.getInstance().getVideoHeight()) {
                if (pullListener != null) {
                    pullListener.onControlsChanged(true, false, false, false);
                }
            } else {
                if (pullListener != null) {
                    pullListener.onControlsChanged(true, false, false, false);
                }
                setWindowStyle(WindowStyle.NORMAL);
            }
        } else {
            // All four checks must pass: the playing flag, not paused, a created player, and the
            // player reporting it is playing.
            if (LivePlayer2.getInstance().isPlaying() && !LivePlayer2.getInstance().isPaused() && LivePlayer2.getInstance().isPlayerCreated() && LivePlayer2.getInstance().getMediaPlayer().isPlaying()) {
                if (pullListener != null) {
                    pauseWhenHidden = !FloatWindowPermission.hasPermission(getContext());
                    pullListener.onPlayUrlChanged(liveParams,subTitle);
                }
            } else {
                exitPlayer();
            }
        }
    }

    /**
     * Same check as handleBack; when playing, the host gets the stream and subtitle, and
     * pauseWhenHidden is set from the float-window permission.
     */
    private void showFloatWindowIfPlaying() {
        if (LivePlayer2.getInstance().isPlaying() && !LivePlayer2.getInstance().isPaused() && LivePlayer2.getInstance().isPlayerCreated() && LivePlayer2.getInstance().getMediaPlayer().isPlaying()) {
            if (pullListener != null) {
                pauseWhenHidden = !FloatWindowPermission.hasPermission(getContext());
                pullListener.onPlayUrlChanged(liveParams,subTitle);
            }
        }
    }

    private void exitPlayer() {
        stopPlayback();
    }

    /**
     * 切换控制器的显隐
     */
    private void showControls(boolean toggle) {
        // Thin wrapper that hides or shows at once, not as the delayed auto-hide.
        setControlsVisible(toggle, false);
    }

    /**
     * Guests cannot forward; the permission and preference logic matches openPrivateChat, with
     * forwardToChat as the action.
     */
    private void shareLiveToFriends() {
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        if (FloatWindowPermission.hasPermission(getContext())) {
            forwardToChat();
            showFloatWindowIfPlaying();
            return;
        }
        if (!LiveLauncher.isFloatViewOpen(getContext())) {
            forwardToChat();
            return;
        }
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.alert_title_float_window_permission)
                .setMessage(R.string.alert_message_float_window_permission)
                .setPositiveButton(R.string.alert_ok_float_window_permission,
                        (dialog, which) -> {
                            Intent intent = FloatWindowPermission.getSettingsIntent(getContext());
                            getContext().startActivity(intent);
                        })
                .setNegativeButton(R.string.alert_cancel_float_window_permission,
                        (dialog, which) -> LiveLauncher.setFloatViewOpen(getContext(), false))
                .setCancelable(false)
                .show();
    }

    /**
     * Shows or hides the overlay controls for the current layout; each show restarts the 10 s
     * timer that hides them with isDelayedHidden = true.
     */
    private void setControlsVisible(boolean toggle, boolean isDelayedHidden) {
        controlsHandler.removeCallbacks(hideControlsRunnable);
        if (toggle) {
            // controlsVisible records which of the two branches was applied.
            controlsVisible = true;

            if (WindowStyle.NORMAL.equals(windowStyle)) {
                operationLayout
                        .setTopBarVisibility(View.VISIBLE)
                        .setForwardVisibility(forwardEnabled ? View.VISIBLE : View.GONE)
                        .setBottomBarVisibility(View.VISIBLE)
                        .setScreenShotVisibility(AppConfig.toolsEnabled ? View.VISIBLE : View.GONE)
                        .setWriteNoteVisibility(View.GONE)
                        .setRewardVisibility(View.GONE)
                        .setPraiseVisibility(View.GONE)
                        .setChatVisibility(View.GONE);
            } else if (WindowStyle.LARGE.equals(windowStyle)) {
                operationLayout
                        .setTopBarVisibility(View.VISIBLE)
                        .setForwardVisibility(forwardEnabled ? View.VISIBLE : View.GONE)
                        .setBottomBarVisibility(View.GONE)
                        .setScreenShotVisibility(AppConfig.toolsEnabled ? View.VISIBLE : View.GONE)
                        .setWriteNoteVisibility(AppConfig.toolsEnabled ? View.VISIBLE : View.GONE)
                        .setRewardVisibility(View.GONE)
                        .setPraiseVisibility(View.VISIBLE)
                        .setChatVisibility(View.VISIBLE);

                emojiPanelOpen = false;
                // The reward button is offered only when rewards are enabled and the status is not
                // 0.
                operationLayout.getChatView().applyLargeScreenHeaderStatus(LiveChatView.PlayLargeScreenHeaderStatus.PLAY_LARGE_SCREEN_DEFAULT_HEADER_STATUS, liveStatus != 0 && rewardEnabled);
                operationLayout.getChatView().resetInputState();
                operationLayout.getChatView().setBackground(getResources().getDrawable(R.drawable.live_bg_bottom_bar));
                operationLayout.getChatView().getHeader().setEmojiBackground(R.drawable.live_chat_big_emoj).setKeyboardBackground(R.drawable.live_big_keyboard);
                operationLayout.getChatView().getEditText().requestFocus();

            }
            // For status 0 the cover with preview time is shown; margins differ by layout, 10/15
            // dp in NORMAL and 9/65 dp in LARGE.
            if (liveStatus == 0) {
                liveCover.setCoverUrl(coverUrl).setTime(previewText).setTimeVisibility(StringUtils3.isBlank(previewText) ? View.GONE : View.VISIBLE)
                        .setTimeMargin((int) (windowStyle == WindowStyle.NORMAL ? DimensionUtils.dpToPx(getContext(), 10) : DimensionUtils.dpToPx(getContext(), 9)), (int) (windowStyle == WindowStyle.NORMAL ? DimensionUtils.dpToPx(getContext(), 15) : DimensionUtils.dpToPx(getContext(), 65)))
                        .setVisibility(View.VISIBLE);
            } else {
                liveCover.setVisibility(View.GONE);
            }

            controlsHandler.postDelayed(hideControlsRunnable, 10 * 1000);
        } else {
            controlsVisible = false;
            operationLayout
                    .setTopBarVisibility(View.GONE)
                    .setBottomBarVisibility(View.GONE)
                    .setScreenShotVisibility(View.GONE)
                    .setWriteNoteVisibility(View.GONE);
            if (WindowStyle.LARGE.equals(windowStyle)) {
                // The auto-hide keeps praise and chat visible in LARGE; a manual hide removes them
                // and the cover time.
                if (isDelayedHidden) {
                    operationLayout.setRewardVisibility(View.GONE)
                            .setPraiseVisibility(View.VISIBLE)
                            .setChatVisibility(View.VISIBLE);
                } else {
                    operationLayout.setRewardVisibility(View.GONE)
                            .setPraiseVisibility(View.GONE)
                            .setChatVisibility(View.GONE);
                    liveCover.setTimeVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Shares with a screenshot; the permission and preference logic matches openPrivateChat, with
     * shareLive(true) as the action.
     */
    private void shareWithScreenshot() {

        if (FloatWindowPermission.hasPermission(getContext())) {
            shareLive(true);
            return;
        }
        if (!LiveLauncher.isFloatViewOpen(getContext())) {
            shareLive(true);
            return;
        }
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.alert_title_float_window_permission)
                .setMessage(R.string.alert_message_float_window_permission)
                .setPositiveButton(R.string.alert_ok_float_window_permission,
                        (dialog, which) -> {
                            Intent intent = FloatWindowPermission.getSettingsIntent(getContext());
                            getContext().startActivity(intent);
                        })
                .setNegativeButton(R.string.alert_cancel_float_window_permission,
                        (dialog, which) -> LiveLauncher.setFloatViewOpen(getContext(), false))
                .setCancelable(false)
                .show();
    }

    private void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Builds the options popup; orientation comes from the current display, and the danmaku switch
     * starts from the shared controls flag.
     */
    private void showFloatPlayer() {
        LiveConfig liveConfig = new LiveConfig();
        boolean isLandscape;
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(outMetrics);
        }
        isLandscape = outMetrics.widthPixels > outMetrics.heightPixels;

        liveConfig.setLandscape(isLandscape);
        liveConfig.setWindowStyle(windowStyle);
        liveConfig.setLiveType(LiveType.PLAY);
        liveConfig.setDanmakuing(LivePlayer2.getInstance().isControlsVisible());

        // Content size is {playerHeight, MATCH_PARENT} in landscape; in portrait it is 118 dp high
        // in NORMAL and playerHeight high in LARGE, e.g. {MATCH_PARENT, 607}.
        liveConfig.setContentSize(
                isLandscape
                        ? new int[]{playerHeight, ViewGroup.LayoutParams.MATCH_PARENT}
                        : WindowStyle.NORMAL == windowStyle
                        ? new int[]{ViewGroup.LayoutParams.MATCH_PARENT, (int) DimensionUtils.dpToPx(getContext(), 118)}
                        : new int[]{ViewGroup.LayoutParams.MATCH_PARENT, playerHeight});
        floatWindow = new LivePopup(getContext(), liveConfig, new NoOpLiveChatListener() {

            @Override
            public void onStart() {
                super.onStart();
                if (floatWindow != null) {
                    floatWindow.dismiss();
                }
                // The popup's start action closes it and opens a live-type report for the stream's
                // live id.
                startReportActivity(true, liveParams.getLiveId());
            }

            @Override
            public void onCheckedChanged(boolean isChecked) {
                super.onCheckedChanged(isChecked);
                // The switch updates the shared flag that applyLargeLayout and showFloatPlayer
                // read back.
                LivePlayer2.getInstance().setControlsVisible(isChecked);
                if (isChecked) {
                    operationLayout.getDanmakuProxy().show();//开启默认显示弹幕
                } else {
                    operationLayout.getDanmakuProxy().hide(); //开启默认隐藏弹幕
                }
            }

            @Override
            public void onClose() {
                super.onClose();
                if (floatWindow != null) {
                    floatWindow.dismiss();
                }
            }
        });
        floatWindow.show();
        // Overlay controls are hidden while the popup is open.
        showControls(false);
    }

    /**
     * Applies the mute state; when muted, any open input is also reset.
     */
    private void updateChatHeaderStatus() {
        if (chatForbidden) {
            operationLayout.getChatView().applyHeaderStatus(LiveChatView.HeaderStatus.PULL_CHAT_FORBIDDEN);
            operationLayout.getChatView().resetInputState();
        } else {
            operationLayout.getChatView().applyHeaderStatus(LiveChatView.HeaderStatus.PULL_CHAT_NOT_FORBIDDEN);
        }
    }

    /**
     * Draws incoming chat as danmaku in LARGE, tagging each item with message id, text and sender
     * uid for long-press reporting.
     */
    @Subscribe
    public void onAddDanmakuEvent(DanmakuMessage danmakuMessage) {
        CharSequence danmaku = danmakuMessage.getMessage();
        String sendUid = danmakuMessage.getSendUid();
        String messageId = danmakuMessage.getMessageId();
        // The first message after a send is drawn even when the view is not shown, then the flag
        // is cleared in either layout.
        if (waitingDanmaku) {
            if (WindowStyle.LARGE.equals(windowStyle)) {
                BaseDanmaku item = operationLayout.getDanmakuProxy().createDanmaku(danmaku);
                DanmakuTagModel danmakuTagModel = new DanmakuTagModel();
                danmakuTagModel.setMessageId(messageId);
                danmakuTagModel.setMessage(danmaku);
                danmakuTagModel.setSendUid(sendUid);
                item.setTag(1, danmakuTagModel);
                operationLayout.getDanmakuProxy().addDanmaku(item);
            }
            waitingDanmaku = false;
        } else {
            // Other messages are drawn only while the view and its ancestors are visible and the
            // layout is LARGE.
            if (isShown()) {
                if (WindowStyle.LARGE.equals(windowStyle)) {
                    CharSequence sb = danmakuMessage.getMessage();
                    BaseDanmaku item = operationLayout.getDanmakuProxy().createDanmaku(sb);
                    DanmakuTagModel danmakuTagModel = new DanmakuTagModel();
                    danmakuTagModel.setMessageId(messageId);
                    danmakuTagModel.setMessage(danmaku);
                    danmakuTagModel.setSendUid(sendUid);
                    item.setTag(1, danmakuTagModel);
                    operationLayout.getDanmakuProxy().addDanmaku(item);
                }
            }
        }
    }

    /**
     * The constructor already registers with EventBus, so this checks first to avoid a second
     * registration.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!EventBus.getDefault().isRegistered(this)) {
            registerEventBus();
        }
    }

    /**
     * Unregistering on detach stops chat and mute events while off screen; onAttachedToWindow
     * registers again.
     */
    @Override
    protected void onDetachedFromWindow() {
        unregisterEventBus();
        super.onDetachedFromWindow();
    }

    /**
     * Receives the shared player's callbacks and turns them into spinner visibility, layout
     * updates and status checks.
     */
    private class PlayerCallback implements LivePlayerListener {

        @Override
        public void onReload() {
            // The spinner is shown only when a media player exists.
            if(LivePlayer2.getInstance().getMediaPlayer() != null){
                statusView
                        .setStatusBackgroundColor(R.color.transparent)
                        .setProgressVisibility(View.VISIBLE)
                        .setStatusTextVisibility(View.GONE)
                        .setOperateVisibility(View.GONE)
                        .setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onBufferingStart() {
            statusView
                    .setStatusBackgroundColor(R.color.transparent)
                    .setProgressVisibility(View.VISIBLE)
                    .setStatusTextVisibility(View.GONE)
                    .setOperateVisibility(View.GONE)
                    .setVisibility(View.VISIBLE);
        }

        @Override
        public void onReloadSucceeded() {
            statusView.setVisibility(View.GONE);
        }

        @Override
        public void onBufferingEnd() {
            statusView.setVisibility(View.GONE);
        }

        @Override
        public void onCompletion() {
            // At the end of the stream the status is checked again, which may show the interrupted
            // or finished state.
            requestLiveStatus();
        }

        /**
         * Stores the video size in the shared player, re-applies the current layout when the size
         * is positive, then sets the scaling mode and starts playback.
         */
        @Override
        public void onPrepared() {
            statusView.setVisibility(View.GONE);
            if (LivePlayer2.getInstance().isPlayerCreated()) {
                LivePlayer2.getInstance().setVideoWidth(LivePlayer2.getInstance().getMediaPlayer().getVideoWidth());
                LivePlayer2.getInstance().setVideoHeight(LivePlayer2.getInstance().getMediaPlayer().getVideoHeight());
                if (LivePlayer2.getInstance().getVideoWidth() > 0 && LivePlayer2.getInstance().getVideoHeight() > 0) {
                    setWindowStyle(windowStyle);
                }
                LogFacade.createWriter().debug("live_tag", "Video Width : " + LivePlayer2.getInstance().getVideoWidth() + " Height : " + LivePlayer2.getInstance().getVideoHeight());

                LivePlayer2.getInstance().getMediaPlayer().setVideoScalingMode(1);
                LivePlayer2.getInstance().getMediaPlayer().start();
            }
        }

        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
            if (width > 0 && height > 0) {
                // An unchanged size returns early, so repeated callbacks cause no new layout.
                if (width == LivePlayer2.getInstance().getVideoWidth() && height == LivePlayer2.getInstance().getVideoHeight()) {
                    return;
                }
                LivePlayer2.getInstance().setVideoWidth(mp.getVideoWidth());
                LivePlayer2.getInstance().setVideoHeight(mp.getVideoHeight());
                switch (windowStyle) {
                    case NORMAL:
                        applyNormalLayout();
                        break;
                    case LARGE:
                        // In LARGE both orientations re-apply the large layout; a landscape video
                        // also signals the host, while a portrait one first closes panels.
                        if (LivePlayer2.getInstance().getVideoWidth() > LivePlayer2.getInstance().getVideoHeight()) { // 横屏仍然正常播放

                            applyLargeLayout();
                            if (pullListener != null) {
                                pullListener.onWindowChanged(liveParams, windowStyle, playerContent.getWidth(), playerContent.getHeight());
                            }
                            if (pullListener != null) {
                                pullListener.onControlsChanged(false, false, true, false);
                            }
                        } else {
                            EventBus.getDefault().post(new ClosePanelEvent());
                            applyLargeLayout();
                            if (pullListener != null) {
                                pullListener.onWindowChanged(liveParams, windowStyle, playerContent.getWidth(), playerContent.getHeight());
                            }
                        }
                        break;
                }
                if (LivePlayer2.getInstance().isPlayerCreated()) {
                    LivePlayer2.getInstance().getMediaPlayer().setVideoScalingMode(1);
                }
            }
        }

        /**
         * On error the status is checked and the player reloads the stream's pull URL.
         */
        @Override
        public void onError(int errorCode, int extra) {
            requestLiveStatus();
            if (LivePlayer2.getInstance().isPlayerCreated()) {
                LivePlayer2.getInstance().getMediaPlayer().reload(liveParams.getPullUrl().getRtmpPullUrl(), false);
            }
        }

    }

    /**
     * Posted by setControlsVisible 10 s after showing; it hides with isDelayedHidden = true.
     */
    private final Runnable hideControlsRunnable = new Runnable() {

        @Override
        public void run() {
            setControlsVisible(false, true);
        }

    };

    private final Runnable restartPlayRunnable = new Runnable() {
        @Override
        public void run() {
            if (LivePlayer2.getInstance().isPlaying() && !LivePlayer2.getInstance().isPaused()) {
                try {
                    if (LivePlayer2.getInstance().isPlayerCreated()) {
                        LivePlayer2.getInstance().getMediaPlayer().softReset();
                        LivePlayer2.getInstance().loadSource(LivePlayer2.getInstance().getMediaPlayer().getDataSource());
                        LivePlayer2.getInstance().getMediaPlayer().prepareAsync();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                statusView.setVisibility(GONE);
            }
        }
    };

    /**
     * 切换为普通窗口布局
     */
    private void applyNormalLayout() {

        // Fits the video into a full-width container of height playerHeight and reports the new
        // size to the host.
        windowStyle = WindowStyle.NORMAL;

        if (LivePlayer2.getInstance().getVideoWidth() <= 0 || LivePlayer2.getInstance().getVideoHeight() <= 0) {
            // Example with unknown size: 607 * 1080 / (2340 - 80) = 290.1, so the view is 290x607.
            int height = playerHeight;
            // Only reached while the video size is unknown; the width follows the screen aspect
            // below the status bar.
            int width = (int) ((float) height * screenWidth / (screenHeight - statusBarHeight));
            ViewGroup.LayoutParams params = playerContent.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = height;
            playerContent.setLayoutParams(params);
            playerContent.setBackgroundColor(getContext().getResources().getColor(R.color.black));

            params = textureView.getLayoutParams();
            params.width = width;
            params.height = height;
            textureView.setLayoutParams(params);

            showVideoView();

            playerContent.invalidate();
        } else {
            int height = playerHeight;
            // Example: a 1280x720 video gives (int) (607 * 1.7778) = 1079, which fits 1080, so it
            // stays 1079x607; a 720x1280 video gives 341x607.
            int width = (int) (height * (LivePlayer2.getInstance().getVideoWidth() / (float) LivePlayer2.getInstance().getVideoHeight()));

            // 控制最大宽度和高度，防止超出屏幕
            if (width > screenWidth) {
                height = (int) (height * (screenWidth / (float) width));
                width = screenWidth;
            }

            ViewGroup.LayoutParams params = playerContent.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = playerHeight;
            playerContent.setLayoutParams(params);
            playerContent.setBackgroundColor(getContext().getResources().getColor(R.color.black));
            params = textureView.getLayoutParams();
            params.width = width;
            params.height = height;
            textureView.setLayoutParams(params);

            showVideoView();

            playerContent.invalidate();
        }

        // NORMAL has no danmaku or report popup, so both are hidden and the report flag reset
        // before the controls are shown.
        reportHidden = true;
        operationLayout.getDanmakuProxy().hide();//隐藏弹幕
        reportView.setVisibility(View.GONE);//隐藏举报
        showControls(true);
        if (pullListener != null) {
            // Reports playerHeight rather than the measured container height, since the new layout
            // params may not be applied yet.
            pullListener.onWindowChanged(liveParams, windowStyle, playerContent.getWidth(), playerHeight);
        }
    }

    /**
     * Returns null for null params; otherwise the puid string-converted.
     */
    private String getPuidString(LiveParams liveParams) {
        return liveParams == null ? null : liveParams.getPuid() + "";
    }

    /**
     * Stores the mute flag from the event and refreshes the header.
     */
    @Subscribe
    public void updateChatForbidden(ChatMute event) {
        this.chatForbidden = event.isMuted();
        updateChatHeaderStatus();
    }

    @Subscribe
    public void updatePraiseCount(CountHolder countHolder) {
        operationLayout.setPraiseCount(countHolder.getCount());
    }

    @Subscribe
    public void updateVerifiableStatus(Verifiable verifiable) {
        // Applies the verifiable or non-verifiable header state from the event.
        operationLayout.getChatView().applyHeaderStatus(verifiable.isVerifiable() ? LiveChatView.HeaderStatus.CHAT_VERIFIABLE : LiveChatView.HeaderStatus.CHAT_NOT_VERIFIABLE);
    }

    /**
     * Builds the "message" object for a danmaku report with sender uid, message id and text.
     */
    private JSONObject buildDanmakuJson(DanmakuTagModel danmakuTagModel) {
        JSONObject messageBean = null;
        try {
            messageBean = new JSONObject();
            messageBean.put("sendUid", danmakuTagModel.getSendUid());
            messageBean.put("messageId", danmakuTagModel.getMessageId());
            if (danmakuTagModel.getMessage() != null) {
                String message = danmakuTagModel.getMessage().toString();
                String[] space = message.split("\uff1a");
                if (space.length == 2) {
                    messageBean.put("message", space[1]);
                }
            } else {
                messageBean.put("message", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return messageBean;
    }

    /**
     * Central reaction to a live status: it records the status, shows the cover or status panel,
     * starts or stops playback and decides whether to poll again.
     */
    private  void updateLiveStatusView(String liveId, int status){
        // Recorded before the checks below, so sendHeartbeat sees the new status even if the view
        // is not updated.
        this.liveStatus = status;
        // Nothing is drawn once the host activity is destroyed, and nothing is scheduled either.
        if (ImageLoader2.isActivityDestroyed(getContext())) {
            return;
        }
        if (liveParams == null) {
            return;
        }
        // Answers for a stream other than the current one are ignored.
        if (!StringUtils3.isEqual(liveId, liveParams.getStreamName())) {
            return;
        }
        if (status != STATUS_NO_STREAM) {
            // The viewer's own stream returns here, before the re-poll is scheduled.
            if (isOwnLive(liveParams)) {
                return;
            }
            // Status 0 shows the cover and stops playback.
            if (status == 0) {
                liveCover.setCoverUrl(coverUrl).setTime(previewText).setTimeVisibility(StringUtils3.isBlank(previewText) ? View.GONE : View.VISIBLE)
                        .setTimeMargin((int) (windowStyle == WindowStyle.NORMAL ? DimensionUtils.dpToPx(getContext(), 10) : DimensionUtils.dpToPx(getContext(), 9)), (int) (windowStyle == WindowStyle.NORMAL ? DimensionUtils.dpToPx(getContext(), 15) : DimensionUtils.dpToPx(getContext(), 65)))
                        .setVisibility(View.VISIBLE);

                statusView.setVisibility(View.GONE);

                stopPlaybackSafely();
            } else if (status == 1) {
                // Status 1 hides the cover and starts the stream only if nothing is playing.
                liveCover.setVisibility(View.GONE);
                if (!LivePlayer2.getInstance().isPlaying()) {
                    statusView
                            .setStatusBackgroundColor(R.color.transparent)
                            .setProgressVisibility(View.VISIBLE)
                            .setStatusTextVisibility(View.GONE)
                            .setOperateVisibility(View.GONE)
                            .setVisibility(View.VISIBLE);

                    playRtmpUrl();
                    statusView.setVisibility(View.GONE);
                }
            } else if (status == 3) {
                // Status 3 shows a black panel with the interrupting text and spinner, and stops
                // playback; polling continues.
                liveCover.setVisibility(View.GONE);
                statusView
                        .setStatusBackgroundColor(R.color.black)
                        .setProgressVisibility(View.VISIBLE)
                        .setStatusTextVisibility(View.VISIBLE)
                        .setStatusTextResource(R.string.live_interrupting)
                        .setOperateVisibility(View.GONE)
                        .setVisibility(View.VISIBLE);
                stopPlaybackSafely();
            } else if (status == 4) {
                // Status 4 shows the finished panel with its action button, stops playback and
                // reports leaving; polling stops.
                liveCover.setVisibility(View.GONE);
                statusView
                        .setStatusBackgroundColor(R.color.black)
                        .setProgressVisibility(View.GONE)
                        .setStatusTextVisibility(View.VISIBLE)
                        .setStatusTextResource(R.string.live_finished)
                        .setOperateVisibility(View.VISIBLE)
                        .setVisibility(View.VISIBLE);
                stopPlaybackSafely();
                leaveLive();
            }
        }
        // Any other status, including STATUS_NO_STREAM and unhandled values, schedules another
        // check in 5 s; e.g. status 3 now is followed by a new request at 5 s.
        if (status != 1 && status != 4) {
            overlayHandler.removeCallbacksAndMessages(null);
            overlayHandler.postDelayed(hideOverlayRunnable, 5000);
        }

    }

    /**
     * Fetches stream details and fills the cover, preview time and feature flags; a deleted stream
     * triggers showLiveDeleted.
     */
    private void getLiveDetail() {
        if (liveParams == null) {
            return;
        }
        final LiveApi liveApi = RetrofitProvider.createRetrofit("https://stream.example/").create(LiveApi.class);
        Observer<Resource2<String>> observer = new Observer<Resource2<String>>() {
            @Override
            public void onChanged(@Nullable Resource2<String> stringApiResponse) {
                if (stringApiResponse == null) {
                    return;
                }
                if (stringApiResponse.isSuccess()) {
                    try {
                        JSONObject object = new JSONObject(stringApiResponse.data);
                        String description = new JSONObject(object.getString("data")).optString("description");
                        // The "description" JSON is mapped onto LiveParams; a null result leaves
                        // the current values in place.
                        LiveParams detail = GsonHolder.gson().fromJson(description, LiveParams.class);
                        if (detail == null) {
                            return;
                        }
                        coverUrl = detail.getCoverImgUrl();
                        previewText = detail.getYgDate();
                        // Each feature is on only when its field equals 1; when reward or forward
                        // is on, the controls are shown again so the buttons reflect it.
                        rewardEnabled = detail.getReward() == 1;
                        forwardEnabled = detail.getForward() == 1;
                        showUserCount = detail.getShowUserCountInLivingRoom() == 1;
                        if (rewardEnabled || forwardEnabled) {
                            showControls(true);
                        }
                        if (detail.getDeleteInfo() != 0) {
                            showLiveDeleted();
                        }
                    } catch (JSONException | JsonParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        liveApi.getLiveInfo(liveParams.getStreamName(), liveParams.getVdoid())
                .observe((LifecycleOwner) getContext(), observer);
    }

    /**
     * Opens the report screen; a String argument is a live id, a BaseDanmaku gives the message id
     * from its tag, and both include the serialised LiveParams.
     */
    private <T> void startReportActivity(boolean isLiveType, T t) {
        Intent intent = new Intent(getContext(), GroupReportActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("uid", AccountManager.getInstance().getAccount().getUid());//举报人uid
        bundle.putString("puid", AccountManager.getInstance().getAccount().getPuid());
        bundle.putString("type", isLiveType ? "live" : "danmaku");//举报类型，直播或者弹幕
        // For a live report, the id argument and the serialised LiveParams become the report's
        // source fields.
        if (t instanceof String) {
            bundle.putString("sourceIdstr", String.valueOf(t));//直播id
            try {
                JSONObject sourceContentObj = new JSONObject();
                sourceContentObj.putOpt("liveParams", new JSONObject(GsonHolder.gson().toJson(liveParams, LiveParams.class)));
                bundle.putString("sourceContent", sourceContentObj.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (t instanceof BaseDanmaku) {
            // A danmaku without a DanmakuTagModel still opens the screen, but with no source
            // fields.
            Object tag = ((BaseDanmaku) t).getTag(1);
            DanmakuTagModel danmakuTagModel = null;
            if (tag instanceof DanmakuTagModel) {
                danmakuTagModel = (DanmakuTagModel) tag;
                bundle.putString("sourceIdstr", danmakuTagModel.getMessageId());
                try {
                    JSONObject sourceContentObj = new JSONObject();
                    sourceContentObj.putOpt("liveParams", new JSONObject(GsonHolder.gson().toJson(liveParams, LiveParams.class)));
                    sourceContentObj.putOpt("message", buildDanmakuJson(danmakuTagModel));
                    bundle.putString("sourceContent", sourceContentObj.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The bundle travels under the single extra "args".
        intent.putExtra("args", bundle);
        getContext().startActivity(intent);
    }

    /**
     * Records one view of the stream unless it was started from the float view.
     */
    private void recordViewing(boolean isStartFromFloatView) {
        if (isStartFromFloatView) {
            return;
        }
        if (liveParams == null) {
            return;
        }
        RetrofitProvider.createRetrofit("https://broadcast.example/").create(LiveApi.class)
                .addViewRecord(liveParams.getLiveId())
                .observe((LifecycleOwner) getContext(), response -> {
                });
    }

    /**
     * Opens the reward list for the stream, with the count taken from the displayed reward text.
     */
    private void openRedPaperListActivity() {
        Intent filtrateRedPaper = new Intent(getContext(), RedPaperListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("byUid", null);
        bundle.putString("byPuid", AccountManager.getInstance().getAccount().getPuid());
        bundle.putInt("category", 12);
        bundle.putString("sid", liveParams.getStreamName());
        // The last character of the count text is removed before parsing, e.g. "12" plus one
        // trailing character gives 12; the text must hold digits followed by exactly one other
        // character.
        bundle.putInt("redPaperCount", Integer.parseInt(operationLayout.getRewardCount().subSequence(0, operationLayout.getRewardCount().length() - 1).toString()));
        filtrateRedPaper.putExtras(bundle);
        getContext().startActivity(filtrateRedPaper);
    }

    /**
     * Reports leaving the stream; the observer ignores the result.
     */
    private void leaveLive() {
        if (liveParams == null) {
            return;
        }
        final LiveApi liveApi = RetrofitProvider.createRetrofit("https://broadcast.example/").create(LiveApi.class);
        Observer<Resource2<String>> observer = new Observer<Resource2<String>>() {
            @Override
            public void onChanged(@Nullable Resource2<String> stringApiResponse) {
            }
        };

        liveApi.leaveLive(liveParams.getStreamName(), liveParams.getVdoid())
                .observe((LifecycleOwner) getContext(), observer);
    }

    /**
     * Shares only the link; the permission and preference logic matches openPrivateChat, with
     * shareLive(false) as the action.
     */
    private void shareLiveLinkOnly() {
        if (FloatWindowPermission.hasPermission(getContext())) {
            shareLive(false);
            return;
        }
        if (!LiveLauncher.isFloatViewOpen(getContext())) {
            shareLive(false);
            return;
        }
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.alert_title_float_window_permission)
                .setMessage(R.string.alert_message_float_window_permission)
                .setPositiveButton(R.string.alert_ok_float_window_permission,
                        (dialog, which) -> {
                            Intent intent = FloatWindowPermission.getSettingsIntent(getContext());
                            getContext().startActivity(intent);
                        })
                .setNegativeButton(R.string.alert_cancel_float_window_permission,
                        (dialog, which) -> LiveLauncher.setFloatViewOpen(getContext(), false))
                .setCancelable(false)
                .show();
    }

    /**
     * Builds a live attachment and, if requested, a screenshot saved to the cache under a name
     * made unique with elapsedRealtime.
     */
    private void shareLive(boolean needScreenshot) {
        // The sid joins stream name and vdoid with an underscore, e.g. "abc" and 7 give "abc_7".
        String sid = liveParams.getStreamName() + "_" + liveParams.getVdoid();
        ArrayList<Attachment> attachments = new ArrayList<>();
        Attachment attachment = ForwardAttachmentFactory.createLiveAttachmentFromJson(new Gson().toJson(liveParams), liveParams.getLiveTitle());
        attachments.add(attachment);
        ArrayList<ForwardPictureInfo> picInfos = new ArrayList<>();
        if (needScreenshot) {
            ForwardPictureInfo picInfo = new ForwardPictureInfo();
            if (LivePlayer2.getInstance().isPlayerCreated()) {
                Bitmap bitmap = LivePlayer2.getInstance().getMediaPlayer().getScreenShot();
                String path = CacheFileUtil.getImagePath("live_screenshot_" + SystemClock.elapsedRealtime());
                ImageLoader2.saveBitmap(bitmap, path);
                picInfo.setLocalPath(path);
                picInfos.add(picInfo);
            }
        }
        // If an attachment listener is waiting, the attachments go to it and playback moves to the
        // float window instead of opening the note editor.
        if (AttachmentSelectionManager.getInstance().getListener() != null) {
            AttachmentSelectionManager.getInstance().getListener().onAttachmentsSelected(picInfos, attachments);
            showFloatWindowIfPlaying();
            return;
        }
        forwardManager.launchNoteFromContextWithFrom(11, sid, attachments, false, true, true, false, true, picInfos, CommonConstants.FROM_LIVE);
    }

    /**
     * Flips between the two layouts; LARGE goes through setWindowStyle and its 200 ms delay.
     */
    private void toggleWindowStyleAction() {
        if (WindowStyle.NORMAL.equals(windowStyle)) {
            setWindowStyle(WindowStyle.LARGE);
        } else {
            setWindowStyle(WindowStyle.NORMAL);
        }
    }

    /**
     * Landscape videos only tell the host, leaving layout changes to it; others, including square
     * videos, apply the large layout at once and report its size.
     */
    private void adjustLayoutForVideoSize() {
        if (LivePlayer2.getInstance().getVideoWidth() > LivePlayer2.getInstance().getVideoHeight()) { // 横屏仍然正常播放

            if (pullListener != null) {
                pullListener.onControlsChanged(false, false, true, false);
            }
        } else {
            if (pullListener != null) {
                pullListener.onControlsChanged(true, false, false, false);
            }
            applyLargeLayout();
            if (pullListener != null) {
                pullListener.onWindowChanged(liveParams, windowStyle, playerContent.getWidth(), playerContent.getHeight());
            }
        }
    }

    public void setLiveController(LiveController liveController) {
        this.liveController = liveController;
    }

    public void setOnPullListener(LiveEventListener onPullListener) {
        this.pullListener = onPullListener;
    }

    /**
     * Forwards the stream to a chat as a single attachment built from the params and subtitle.
     */
    private void forwardToChat() {

        Attachment attachment = ForwardAttachmentFactory.createLiveAttachment(liveParams, subTitle);
        SourceData data = new SourceData();
        data.setSourceType(9);
        data.setChatAttachment(attachment);
        ForwardAttachmentFactory.startForwardSingle(getContext(), data);
    }


    /**
     * Every constructor runs initComponents, so inflation, EventBus registration and player setup
     * happen once the view is created.
     */
    public LivePlayer(Context context) {
        super(context);
        initComponents();
    }

    public LivePlayer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initComponents();
    }

    public LivePlayer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponents();
    }
}
