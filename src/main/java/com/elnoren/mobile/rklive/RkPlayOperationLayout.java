/*
 * Overlay for replay playback: a top bar and a bottom bar of controls over a transparent touch
 * area. It keeps its own state for the bars, video, play and danmaku, and reports user actions to
 * one OnRkPlayOperationListener. Touching the overlay toggles the bars; showing them schedules an
 * auto-hide after 5000 ms, and the bottom bar stays up while the chat input has focus. Clicks go
 * through one onClick switch on view id to small helpers that flip state, swap the button icon,
 * then call the listener. Chat sends are gated by emptiness, a duplicate check delegated to the
 * listener and a 5000 ms cooldown.
 */
package com.elnoren.mobile.rklive;

import com.elnoren.android.widget.CxToast;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

@NBSInstrumented
public class RkPlayOperationLayout extends RelativeLayout implements View.OnClickListener {

    /**
     * Null until setOnRkPlayOperationListener is called; every call site checks for null, so the
     * layout works without a host.
     */
    private OnRkPlayOperationListener listener;

    /**
     * The host implements these callbacks; boolean arguments carry the layout's new state after a
     * toggle, and isDuplicateMessage is the only query, used to block a send.
     */
    public interface OnRkPlayOperationListener {
        /**
         * toolbar 显隐回调
         *
         * @param show true 显示，否则影藏
         */
        void onToolbarVisibilityChanged(boolean show);

        /**
         * 返回
         */
        void onBack();

        /**
         * 切换课件和视频
         */
        void onSwitchDoc();

        /**
         * 切换视频显隐
         *
         * @param visible true 显示，否则隐藏
         */
        void onVideoVisibilityChanged(boolean visible);

        /**
         * 播放和暂停
         *
         * @param isPlaying true 播放，否则暂停
         */
        void onPlayStateChanged(boolean isPlaying);

        /**
         * 弹幕开关
         *
         * @param isEnabled true 开启，否则关闭
         */
        void onDanmakuToggled(boolean isEnabled);

        /**
         * 分享
         */
        void onShare();

        /**
         * 发送消息
         *
         * @param content 消息内容
         */
        void onSendMessage(String content);

        /**
         * 判断弹幕是否重复
         *
         * @param content 消息内容
         */
        boolean isDuplicateMessage(String content);

        /**
         * 放大
         */
        void onZoom();
    }


    /**
     * Fetched in findViews; used to hide the soft keyboard on touch and after a send.
     */
    private InputMethodManager imm;

    /**
     * Because a root is passed, inflate returns this layout itself, so the touch listener set on
     * it covers the whole overlay.
     */
    private View contentView;

    private RelativeLayout topBar;
    private RelativeLayout bottomBar;

    private TextView backButton;
    private TextView courseNameView;

    private TextView shareButton;
    private TextView videoToggleButton;
    private TextView docToggleButton;

    private TextView playButton;
    private TextView zoomButton;
    private TextView danmakuButton;
    private Button sendButton;

    private EditText chatInput;

    /**
     * Starts out with the bars shown, the video shown, playing and danmaku on; button icons change
     * only through the toggles and setters, so until then the inflated drawables show.
     */
    private boolean toolbarVisible = true;
    /**
     * Mirrors the chat input's focus; while it is true the bottom bar stays visible even when the
     * bars are hidden.
     */
    private boolean inputFocused = false;
    private boolean videoVisible = true;
    private boolean playing = true;
    private boolean danmakuOn = true;

    /**
     * All three constructors call initLayout, so views, listeners and the initial bar state are
     * set up for each.
     */
    public RkPlayOperationLayout(Context context) {
        super(context);

        initLayout();
    }

    public RkPlayOperationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public RkPlayOperationLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    /**
     * Posted by updateToolbarVisibility whenever the bars are shown; when it fires it clears
     * toolbarVisible, hides the bars and informs the listener.
     */
    private Runnable hideToolbarRunnable = new Runnable() {
        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

        @Override
        public void run() {
            NBSRunnableInstrumentation.preRunMethod(this);
            toolbarVisible = false;
            updateToolbarVisibility(toolbarVisible);
            if (listener != null) {
                listener.onToolbarVisibilityChanged(toolbarVisible);
            }
            NBSRunnableInstrumentation.sufRunMethod(this);
        }
    };

    /**
     * Views must be found before listeners bind. The last call applies the initial shown state,
     * which also starts the first 5000 ms auto-hide timer.
     */
    private void initLayout() {
        findViews();
        bindListeners();

        updateToolbarVisibility(toolbarVisible);
    }

    private void findViews() {
        imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        contentView = inflate(getContext(), R.layout.view_rk_operation_play, this);

        setBackgroundColor(getResources().getColor(R.color.transparent));

        topBar = (RelativeLayout) findViewById(R.id.top_bar);
        backButton = (TextView) findViewById(R.id.back);
        courseNameView = (TextView) findViewById(R.id.course_name);

        shareButton = (TextView) findViewById(R.id.share);
        videoToggleButton = (TextView) findViewById(R.id.switch_video_visible);
        docToggleButton = (TextView) findViewById(R.id.switch_video_doc);

        bottomBar = (RelativeLayout) findViewById(R.id.bottom_bar);
        playButton = (TextView) findViewById(R.id.play);
        zoomButton = (TextView) findViewById(R.id.zoom);
        danmakuButton = (TextView) findViewById(R.id.switch_danmaku);
        sendButton = (Button) findViewById(R.id.send);
        chatInput = (EditText) findViewById(R.id.edit_chat);
    }

    private void bindListeners() {
        // Hides the keyboard, then flips the bar state on each touch event delivered here;
        // returning false leaves the event unconsumed.
        contentView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hideKeyboard();

                toolbarVisible = !toolbarVisible;
                updateToolbarVisibility(toolbarVisible);

                return false;
            }
        });

        backButton.setOnClickListener(this);

        shareButton.setOnClickListener(this);
        videoToggleButton.setOnClickListener(this);
        docToggleButton.setOnClickListener(this);

        playButton.setOnClickListener(this);
        zoomButton.setOnClickListener(this);
        danmakuButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        chatInput.setOnClickListener(this);
        // Keeps inputFocused current for updateToolbarVisibility's bottom-bar rule.
        chatInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                inputFocused = hasFocus;
            }
        });
    }

    /**
     * The top bar follows show, and the bottom bar is visible if show or inputFocused is true. For
     * example, show=false with inputFocused=true keeps only the bottom bar. Any pending auto-hide
     * is removed before reposting, so each show restarts the 5000 ms countdown instead of stacking
     * runnables.
     */
    private void updateToolbarVisibility(boolean show) {
        topBar.setVisibility(show ? VISIBLE : GONE);
        bottomBar.setVisibility((inputFocused || show) ? VISIBLE : GONE);

        if (listener != null) {
            // Passes show to the listener.
            listener.onToolbarVisibilityChanged(show);
        }

        if (show) {
            removeCallbacks(hideToolbarRunnable);
            postDelayed(hideToolbarRunnable, 5000);
        } else {
            removeCallbacks(hideToolbarRunnable);
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // The chat input's own click also lands here but matches no branch.
        int id = v.getId();
        if (id == R.id.back) {
            notifyBack();
        } else if (id == R.id.switch_video_doc) {
            notifySwitchDoc();
        } else if (id == R.id.switch_video_visible) {
            toggleVideoVisible();
        } else if (id == R.id.share) {
            notifyShare();
        } else if (id == R.id.play) {
            togglePlay();
        } else if (id == R.id.zoom) {
            notifyZoom();
        } else if (id == R.id.switch_danmaku) {
            toggleDanmaku();
        } else if (id == R.id.send) {
            String content = chatInput.getText().toString();
            sendMessage(content);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Wall-clock time of the last accepted send, 0 before any send.
     */
    private long lastSendTime = 0L;
    /**
     * The gap computed by the latest cooldown check; sendMessage reuses it in its toast.
     */
    private long lastElapsed = 0L;

    /**
     * Checks run in order: empty, duplicate, cooldown, so an empty or duplicate message is
     * rejected before the cooldown clock is read. Only an accepted message updates lastSendTime,
     * reaches the listener and, 200 ms later, clears the input and hides the keyboard.
     */
    private void sendMessage(String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }

        if (isRepeatMessage(content)) {
            CxToast.makeText(getContext(), R.string.cc_chat_not_repeat).show();
            return;
        }

        if (isSendCooldown()) {
            // The number shown is lastElapsed divided by 1000 with integer division, e.g. 3400 ms
            // gives 3.
            CxToast.makeText(getContext(), getResources().getString(R.string.cc_talk_prefix)
                    + Math.round( lastElapsed / 1000) + getResources().getString(R.string.cc_talk_suffix)).show();
            return;
        }

        lastSendTime = System.currentTimeMillis();

        if (listener != null) {
            listener.onSendMessage(content);
        }

        postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                clearChatInput();
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, 200);
    }

    /**
     * True while 5000 ms or less have passed since lastSendTime. On the first send lastSendTime is
     * 0, so the gap is the whole current time and the check passes. Storing the gap in lastElapsed
     * is a side effect that sendMessage relies on.
     */
    private boolean isSendCooldown() {
        lastElapsed = System.currentTimeMillis() - lastSendTime;
        return lastElapsed <= 5000;
    }

    /**
     * With no listener set, no message counts as a duplicate.
     */
    private boolean isRepeatMessage(String content) {
        return listener != null && listener.isDuplicateMessage(content);
    }

    private void clearChatInput() {
        chatInput.setText("");
        hideKeyboard();
    }

    private void hideKeyboard() {
        // Uses the chat input's window token, so it works whichever child holds focus in that
        // window.
        imm.hideSoftInputFromWindow(chatInput.getWindowToken(), 0);
    }

    private void notifySwitchDoc() {
        if (listener != null) {
            listener.onSwitchDoc();
        }
    }

    /**
     * Flips the flag, swaps the icon through updateVideoToggleIcon, then reports the new value.
     */
    private void toggleVideoVisible() {
        videoVisible = !videoVisible;
        updateVideoToggleIcon();

        if (listener != null) {
            listener.onVideoVisibilityChanged(videoVisible);
        }
    }

    private void notifyZoom() {
        if (listener != null) {
            listener.onZoom();
        }
    }

    private void notifyBack() {
        if (listener != null) {
            listener.onBack();
        }
    }

    private void notifyShare() {
        if (listener != null) {
            listener.onShare();
        }
    }

    /**
     * Flips playing, then shows rk_play while playing and rk_pause otherwise, then reports the new
     * state. Bounds are set to the drawable's minimum size because setCompoundDrawables draws with
     * the bounds it is given.
     */
    private void togglePlay() {
        playing = !playing;

        if (playing) {
            Drawable play = getResources().getDrawable(R.drawable.rk_play);
            play.setBounds(0, 0, play.getMinimumWidth(), play.getMinimumHeight());
            playButton.setCompoundDrawables(play, null, null, null);
        } else {
            Drawable pause = getResources().getDrawable(R.drawable.rk_pause);
            pause.setBounds(0, 0, pause.getMinimumWidth(), pause.getMinimumHeight());
            playButton.setCompoundDrawables(pause, null, null, null);
        }

        if (listener != null) {
            listener.onPlayStateChanged(playing);
        }
    }

    /**
     * Same pattern as togglePlay: flip danmakuOn, pick the on or off drawable, set its bounds,
     * then notify.
     */
    private void toggleDanmaku() {
        danmakuOn = !danmakuOn;

        if (danmakuOn) {
            Drawable on = getResources().getDrawable(R.drawable.rk_switch_danmaku_on);
            on.setBounds(0, 0, on.getMinimumWidth(), on.getMinimumHeight());
            danmakuButton.setCompoundDrawables(on, null, null, null);
        } else {
            Drawable off = getResources().getDrawable(R.drawable.rk_switch_danmaku_off);
            off.setBounds(0, 0, off.getMinimumWidth(), off.getMinimumHeight());
            danmakuButton.setCompoundDrawables(off, null, null, null);
        }

        if (listener != null) {
            listener.onDanmakuToggled(danmakuOn);
        }
    }

    /**
     * Shared by toggleVideoVisible and setVideoVisible so both pick the icon the same way.
     */
    private void updateVideoToggleIcon() {
        if (videoVisible) {
            Drawable visible = getResources().getDrawable(R.drawable.rk_show_video);
            visible.setBounds(0, 0, visible.getMinimumWidth(), visible.getMinimumHeight());
            videoToggleButton.setCompoundDrawables(visible, null, null, null);
        } else {
            Drawable invisible = getResources().getDrawable(R.drawable.rk_hide_video);
            invisible.setBounds(0, 0, invisible.getMinimumWidth(), invisible.getMinimumHeight());
            videoToggleButton.setCompoundDrawables(invisible, null, null, null);
        }
    }

    /**
     * Replaces any previous listener; passing null turns all callbacks off.
     */
    public void setOnRkPlayOperationListener(OnRkPlayOperationListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the input's live Editable, not a snapshot, so later edits show through.
     */
    public CharSequence getContent() {
        return chatInput.getText();
    }

    public int getSelection() {
        return chatInput.getSelectionStart();
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Updates the state and icon without calling the listener, unlike the toggle, so a change made
     * by the host is not echoed back.
     */
    public RkPlayOperationLayout setVideoVisible(boolean videoVisible) {
        this.videoVisible = videoVisible;

        updateVideoToggleIcon();

        return this;
    }

    /**
     * Sets the state and icon like togglePlay, but does not notify the listener.
     */
    public RkPlayOperationLayout setPlaying(boolean playing) {
        this.playing = playing;

        if (playing) {
            Drawable play = getResources().getDrawable(R.drawable.rk_play);
            play.setBounds(0, 0, play.getMinimumWidth(), play.getMinimumHeight());
            playButton.setCompoundDrawables(play, null, null, null);
        } else {
            Drawable pause = getResources().getDrawable(R.drawable.rk_pause);
            pause.setBounds(0, 0, pause.getMinimumWidth(), pause.getMinimumHeight());
            playButton.setCompoundDrawables(pause, null, null, null);
        }

        return this;
    }

    public RkPlayOperationLayout setCourseName(CharSequence text) {
        courseNameView.setText(text);
        return this;
    }

    public RkPlayOperationLayout setChatContent(CharSequence text) {
        // Requesting focus first sets inputFocused through the focus listener, so the bottom bar
        // stays visible on the next bar update.
        chatInput.requestFocus();
        chatInput.setText(text);

        return this;
    }

    public RkPlayOperationLayout setChatSelection(int pos) {
        // pos must lie within the current text length, or EditText.setSelection throws
        // IndexOutOfBoundsException.
        chatInput.setSelection(pos);
        return this;
    }

    /**
     * This and the following visibility setters only show or hide a control; state flags and
     * listener calls are unaffected.
     */
    public RkPlayOperationLayout setDanmakuVisible(boolean visible) {
        danmakuButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public RkPlayOperationLayout setVideoToggleVisible(boolean visible) {
        videoToggleButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public RkPlayOperationLayout setDocToggleVisible(boolean visible) {
        docToggleButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public RkPlayOperationLayout setShareVisible(boolean visible) {
        shareButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public RkPlayOperationLayout setZoomVisible(boolean visible) {
        zoomButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public RkPlayOperationLayout setSendButtonVisible(boolean visible) {
        sendButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public RkPlayOperationLayout setChatInputVisible(boolean visible) {
        chatInput.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * Returns the live bar; its visibility is still rewritten by every updateToolbarVisibility
     * call.
     */
    public RelativeLayout getBottomBar() {
        return bottomBar;
    }
}
