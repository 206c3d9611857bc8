/*
 * Hosts the player's overlay controls by inflating a fixed layout into itself, keeping its child
 * views in public fields, and turning button clicks and control-view gestures into calls on one
 * optional LiveOperationListener. Each constructor runs initialize, which inflates before binding
 * because binding uses the fields that inflation fills. Clicks arrive through onClick, which maps
 * view ids to notify methods. Gestures arrive through an adapter set on controlView, which mostly
 * routes through the static relay methods back into the same notify methods. Every notify method
 * does nothing while no listener is set, and the visibility and content setters return this so
 * calls can be chained.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.gartetor.util.ImageLoader2;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import master.flame.danmaku.ui.widget.DanmakuView;

/**
 * 播放器操作布局。
 */
@NBSInstrumented
public class LivePlayerOperationLayout extends RelativeLayout implements View.OnClickListener {
    /**
     * The view fields below are assigned by inflateViews from view_player_operation; findViewById
     * yields null for an id the layout lacks, and the setters require these fields to be non-null.
     */
    public RelativeLayout topBar;
    public ImageButton leftButton;
    public RoundedImageView anchorAvatar;
    public TextView anchorName;
    public ImageButton rotateSurfaceButton, forwardButton, rightButton;
    public RelativeLayout bottomBar;
    public TextView zoomButton;
    public Button screenShotButton, writeNoteButton;
    public LiveChatView chatView;
    public TextView rewardCountView, praiseCountView;
    public LiveVideoControlView controlView;
    /**
     * Built in inflateViews by wrapping the danmaku_view child with DanmakuManager.create, and
     * handed out through getDanmakuProxy.
     */
    public DanmakuManager danmakuProxy;
    /**
     * Single receiver for every notification; null until setOnLiveOperationListener is called. The
     * controlView adapter reads this field when each event happens rather than capturing it, so
     * replacing the listener also redirects later gesture events.
     */
    public LiveOperationListener liveOperationListener;

    /**
     * All three constructors call the matching RelativeLayout constructor and then initialize, so
     * the child views exist as soon as construction returns, including when the view is inflated
     * from XML.
     */
    public LivePlayerOperationLayout(Context context) {
        super(context);
        initialize();
    }

    public LivePlayerOperationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public LivePlayerOperationLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    /**
     * 设置点赞数量
     */
    public LivePlayerOperationLayout setPraiseCount(CharSequence praiseCount) {
        praiseCountView.setText(praiseCount);
        return this;
    }

    /**
     * 设置点赞数量view是否可见
     */
    public LivePlayerOperationLayout setPraiseVisibility(int visibility) {
        praiseCountView.setVisibility(visibility);
        return this;
    }

    /**
     * 设置打赏数量
     */
    public LivePlayerOperationLayout setRewardCount(CharSequence count) {
        rewardCountView.setText(count);
        return this;
    }

    /**
     * Reached from the left button through onClick and forwarded as onBack.
     */
    public final void notifyBackPressed() {
        if (liveOperationListener != null) {
            liveOperationListener.onBack();
        }
    }

    public DanmakuManager getDanmakuProxy() {
        return danmakuProxy;
    }

    /**
     * 获取打赏数量
     */
    public CharSequence getRewardCount() {
        // Returns whatever text the reward view shows now, which is the last value given to
        // setRewardCount or the layout's initial text.
        return rewardCountView.getText();
    }

    /**
     * 设置打赏数量view是否可见
     */
    public LivePlayerOperationLayout setRewardVisibility(int visibility) {
        rewardCountView.setVisibility(visibility);
        return this;
    }

    /**
     * 设置截屏按钮是否可见
     */
    public LivePlayerOperationLayout setScreenShotVisibility(int visibility) {
        screenShotButton.setVisibility(visibility);
        return this;
    }

    /**
     * 通知亮度发生改变
     */
    public final void notifyBrightnessChanged(float brightness) {
        if (liveOperationListener != null) {
            liveOperationListener.onBrightnessChanged(brightness);
        }
    }

    /**
     * 快进
     */
    public final void notifyFastForward() {
        if (liveOperationListener != null) {
            liveOperationListener.onForward();
        }
    }

    @Override
    public void onClick(View view) {
        // The enter and exit instrumentation calls bracket the whole dispatch, so the exit call
        // has to remain the last statement.
        NBSActionInstrumentation.onClickEventEnter(view);
        // Maps the seven buttons bound in bindListeners to their notify methods; for example, a
        // tap on ibtn_right calls notifyNextClicked, which reaches the listener as onRightClick.
        // An id matching no branch is ignored.
        int id = view.getId();
        if (id == R.id.ibtn_left) {
            notifyBackPressed();
        } else if (id == R.id.btnRotateSurface) {
            notifyRotateSurface();
        } else if (id == R.id.ibtn_forward) {
            notifyFastForward();
        } else if (id == R.id.ibtn_right) {
            notifyNextClicked();
        } else if (id == R.id.ibtn_zoom) {
            notifyZoom();
        } else if (id == R.id.screen_shot) {
            notifyScreenShot();
        } else if (id == R.id.write_note) {
            notifyWriteNote();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public LivePlayerOperationLayout setTopBarVisibility(int visibility) {
        topBar.setVisibility(visibility);
        return this;
    }

    /**
     * 设置撰写笔记按钮是否可见
     */
    public LivePlayerOperationLayout setWriteNoteVisibility(int visibility) {
        writeNoteButton.setVisibility(visibility);
        return this;
    }

    public LiveChatView getChatView() {
        return chatView;
    }

    /**
     * 通知右侧按钮被点击
     */
    public final void notifyNextClicked() {
        if (liveOperationListener != null) {
            // The right button is reported under the generic name onRightClick, with no meaning
            // attached here.
            liveOperationListener.onRightClick();
        }
    }

    /**
     * 通知操作面板发生状态改变
     */
    public static void relayPanelEvent(LivePlayerOperationLayout operationLayout) {
        // The static relays take the layout explicitly so the anonymous adapter in bindListeners
        // can route through the final notify methods; a null layout argument throws
        // NullPointerException.
        operationLayout.notifyPanelEvent();
    }

    /**
     * 中继
     */
    public static void relayBrightnessChange(LivePlayerOperationLayout operationLayout, float brightness) {
        operationLayout.notifyBrightnessChanged(brightness);
    }

    /**
     * 中继
     */
    public static void relayVolumeChange(LivePlayerOperationLayout operationLayout, float volume) {
        operationLayout.notifyVolumeChanged(volume);
    }

    /**
     * 中继
     */
    public static void relayPlayerStateChange(LivePlayerOperationLayout operationLayout) {
        operationLayout.notifyPlayerStateChange();
    }

    /**
     * 中继
     */
    public static void relayPlayPause(LivePlayerOperationLayout operationLayout) {
        operationLayout.notifyPlayPause();
    }

    /**
     * 通知播放状态发生了改变，播放或暂停。
     */
    public final void notifyPlayPause() {
        if (liveOperationListener != null) {
            // The play/pause request reaches the listener as onDoubleTap, the same name under
            // which the control view reported the gesture.
            liveOperationListener.onDoubleTap();
        }
    }

    /**
     * 通知播放器状态发生改变
     */
    public final void notifyPlayerStateChange() {
        if (liveOperationListener != null) {
            // A player state change is reported to the listener as onGestureEnd, matching the
            // control-view event that triggers it.
            liveOperationListener.onGestureEnd();
        }
    }

    /**
     * 旋转画面
     */
    public final void notifyRotateSurface() {
        if (liveOperationListener != null) {
            liveOperationListener.onRotate();
        }
    }

    /**
     * 截屏
     */
    public final void notifyScreenShot() {
        if (liveOperationListener != null) {
            liveOperationListener.onScreenShot();
        }
    }

    /**
     * 通知操作面板发生状态改变
     */
    public final void notifyPanelEvent() {
        if (liveOperationListener != null) {
            // A panel event is reported as onSingleTap, mirroring the single tap that controlView
            // relays through relayPanelEvent.
            liveOperationListener.onSingleTap();
        }
    }

    /**
     * 通知音量变化
     */
    public final void notifyVolumeChanged(float currentVolume) {
        if (liveOperationListener != null) {
            liveOperationListener.onVolumeChanged(currentVolume);
        }
    }

    /**
     * 撰写笔记
     */
    public final void notifyWriteNote() {
        if (liveOperationListener != null) {
            liveOperationListener.onWriteNote();
        }
    }

    /**
     * 通知放大按钮被点击
     */
    public final void notifyZoom() {
        if (liveOperationListener != null) {
            liveOperationListener.onZoom();
        }
    }

    /**
     * The order matters: bindListeners calls setOnClickListener on fields that only inflateViews
     * assigns, so reversing the two calls would throw NullPointerException. Calling this again
     * would inflate a second copy of the layout into this view.
     */
    public final void initialize() {
        inflateViews();
        bindListeners();
    }

    /**
     * Passing null clears the receiver, which turns every notify method and the gesture-start
     * forwarding into no-ops.
     */
    public void setOnLiveOperationListener(LiveOperationListener liveOperationListener) {
        this.liveOperationListener = liveOperationListener;
    }

    public final void bindListeners() {
        leftButton.setOnClickListener(this);
        rotateSurfaceButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        zoomButton.setOnClickListener(this);
        screenShotButton.setOnClickListener(this);
        writeNoteButton.setOnClickListener(this);
        // Each override first calls the adapter's own method and then forwards. Double tap, single
        // tap, volume, brightness and gesture end go through the static relays into the notify
        // methods. Gesture start reads the listener field directly, because there is no notify
        // method for it.
        controlView.setOnLiveOperationListener(new LiveOperationListenerAdapter() {
            @Override
            public void onDoubleTap() {
                super.onDoubleTap();
                LivePlayerOperationLayout.relayPlayPause(LivePlayerOperationLayout.this);
            }

            @Override
            public void onSingleTap() {
                super.onSingleTap();
                LivePlayerOperationLayout.relayPanelEvent(LivePlayerOperationLayout.this);
            }

            @Override
            public void onVolumeChanged(float currentVolume) {
                super.onVolumeChanged(currentVolume);
                LivePlayerOperationLayout.relayVolumeChange(LivePlayerOperationLayout.this, currentVolume);
            }

            @Override
            public void onBrightnessChanged(float currentBrightness) {
                super.onBrightnessChanged(currentBrightness);
                LivePlayerOperationLayout.relayBrightnessChange(LivePlayerOperationLayout.this, currentBrightness);
            }

            @Override
            public void onGestureEnd() {
                super.onGestureEnd();
                LivePlayerOperationLayout.relayPlayerStateChange(LivePlayerOperationLayout.this);
            }

            @Override
            public void onGestureStart() {
                super.onGestureStart();
                // This null check mirrors the notify methods, so a gesture that starts before any
                // listener is set is dropped instead of throwing.
                if (liveOperationListener != null) {
                    liveOperationListener.onGestureStart();
                }
            }
        });
    }

    public final void inflateViews() {
        // Inflates with this as the root, so the children attach directly to this layout and the
        // findViewById calls below resolve against them.
        inflate(getContext(), R.layout.view_player_operation, this);
        topBar = findViewById(R.id.top_bar);
        leftButton = findViewById(R.id.ibtn_left);
        anchorAvatar = findViewById(R.id.iv_anchor);
        anchorName = findViewById(R.id.tv_anchor);
        rotateSurfaceButton = findViewById(R.id.btnRotateSurface);
        forwardButton = findViewById(R.id.ibtn_forward);
        rightButton = findViewById(R.id.ibtn_right);
        bottomBar = findViewById(R.id.bottom_bar);
        zoomButton = findViewById(R.id.ibtn_zoom);
        screenShotButton = findViewById(R.id.screen_shot);
        writeNoteButton = findViewById(R.id.write_note);
        chatView = findViewById(R.id.live_chat_view);
        rewardCountView = findViewById(R.id.reward_count);
        praiseCountView = findViewById(R.id.praise_count);
        controlView = findViewById(R.id.control_view);
        DanmakuView danmakuView = findViewById(R.id.danmaku_view);
        // Wraps the danmaku view in a DanmakuManager. Callers reach bullet-comment handling
        // through this proxy rather than through the raw view.
        danmakuProxy = DanmakuManager.create(danmakuView);
    }

    public LivePlayerOperationLayout setAnchorInfo(String avatarUrl,
                                                   View.OnClickListener avatarClickListener,
                                                   CharSequence anchorName,
                                                   View.OnClickListener anchorNameListener) {
        // Loads avatarUrl into the avatar view, passing the library's head-portrait drawable as
        // the default image.
        ImageLoader2.loadImage(getContext(), avatarUrl, anchorAvatar, com.gartetor.R.drawable.icon_user_head_portrait);
        anchorAvatar.setOnClickListener(avatarClickListener);
        // this. is needed because the anchorName parameter shadows the field. A null click
        // listener clears click handling on that view.
        this.anchorName.setText(anchorName);
        this.anchorName.setOnClickListener(anchorNameListener);
        return this;
    }

    public LivePlayerOperationLayout setBottomBarVisibility(int visibility) {
        bottomBar.setVisibility(visibility);
        return this;
    }

    public LivePlayerOperationLayout setForwardVisibility(int visibility) {
        forwardButton.setVisibility(visibility);
        return this;
    }

    public LivePlayerOperationLayout setChatVisibility(int visibility) {
        chatView.setVisibility(visibility);
        return this;
    }
}
