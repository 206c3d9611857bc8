/*
 * Draws the replay controls over a video: a top bar, a bottom bar with a seek bar and time labels,
 * a speed panel, and a touch surface for swipes and taps. Each constructor runs initLayout, which
 * inflates the views, binds the listeners, and then shows the bars and starts a 5 s auto-hide
 * timer. Taps, seeks and swipes change local state such as controlsVisible, playing and danmakuOn,
 * and then report it through the single RkReplayOperationListener. The set* methods let the host
 * push state in, and most of them return this so calls can be chained. Time values are
 * milliseconds, rounded to whole seconds before they reach the seek bar.
 */
package com.elnoren.mobile.rklive;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

@NBSInstrumented
public class RkReplayOperationLayout extends RelativeLayout implements View.OnClickListener {

    /**
     * Null until setOnRkReplayOperationListener is called. Every callback site checks for null, so
     * events before that are dropped. This includes the first updateToolBarVisibility call, which
     * runs inside the constructor.
     */
    public RkReplayOperationListener listener;

    /**
     * Flipped on each touch-up on focusView and cleared by hideControlsTask.
     * updateToolBarVisibility makes the bars match it.
     */
    public boolean controlsVisible = true;
    public boolean videoVisible = true;
    public boolean playing = true;
    public boolean danmakuOn = true;
    /**
     * True only while the speed panel is open. It is reset to false whenever the toolbars are
     * updated or a speed is picked.
     */
    public boolean speedPanelVisible = false;
    /**
     * Hides the toolbars after the delay posted in updateToolBarVisibility. The listener hears the
     * change once, from updateToolBarVisibility.
     */
    public Runnable hideControlsTask = new Runnable() {
        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

        @Override
        public void run() {
            NBSRunnableInstrumentation.preRunMethod(this);
            controlsVisible = false;
            updateToolBarVisibility(controlsVisible);
            NBSRunnableInstrumentation.sufRunMethod(this);
        }
    };

    /**
     * X positions in focusView's own coordinates. lastX is the previous touch sample, so each move
     * reports the step since the last event, not the distance from the first touch.
     */
    public float lastX;
    public float currentX;

    public View focusView;  //滑动View
    public TextView scrollTimeText;  //滑动时间

    public RelativeLayout topBar;
    public TextView backButton;
    public TextView courseNameText;
    public TextView shareButton;
    public TextView videoToggleButton;
    public TextView switchDocButton;
    public TextView lockButton;
    public TextView chatButton;

    public RelativeLayout bottomBar;
    public TextView playButton;
    public LinearLayout rightLayout;
    public TextView zoomButton;
    public TextView danmakuButton;
    public SeekBar videoProgress;

    public TextView currentTimeText;
    public TextView endTimeText;
    public TextView speedText;
    public LinearLayout speedLayout;
    public TextView speed1Button;
    public TextView speed2Button;
    public TextView speed3Button;


    public RkReplayOperationLayout(Context context) {
        super(context);
        initLayout();
    }

    public RkReplayOperationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public RkReplayOperationLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    /**
     * The order matters. bindListeners and updateToolBarVisibility both dereference the view
     * fields, so inflateViews must run first.
     */
    public final void initLayout() {
        inflateViews();
        bindListeners();
        updateToolBarVisibility(controlsVisible);
    }

    public final void bindListeners() {
        focusView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Handles only down, move and up. Other actions, such as cancel, leave both the
                // state and the scroll-time text unchanged.
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = event.getX();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // Calc x offset
                        currentX = event.getX();
                        // Example: lastX 100 and x 104 give an offset of 4, so the time label
                        // appears and the listener gets 4.0. A move to 102 after that gives -2,
                        // which is below the 3 px threshold and is not reported.
                        float offsetX = currentX - lastX;
                        if (Math.abs(offsetX) >= 3) {
                            if (scrollTimeText.getVisibility() != View.VISIBLE) {
                                scrollTimeText.setVisibility(View.VISIBLE);
                            }
                        }
                        // lastX advances on every move, even below the threshold. A slow drag of
                        // under 3 px per event therefore never reports any progress.
                        lastX = currentX;
                        if (Math.abs(offsetX) >= 3 && listener != null) {
                            // Progress + slide value
                            listener.onScrollProgress(offsetX);
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        // Any touch-up toggles the bars, so the end of a swipe toggles them just
                        // like a plain tap does. The scroll-time label is hidden on every release.
                        controlsVisible = !controlsVisible;
                        updateToolBarVisibility(controlsVisible);
                        if (scrollTimeText.getVisibility() != View.GONE) {
                            scrollTimeText.setVisibility(View.GONE);
                        }
                        break;
                }
                // Returning true consumes the down event, so this view also receives the move and
                // up events that follow.
                return true;
            }

        });

        videoProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Holds the most recent progress value, so that onStopTrackingTouch can report where
            // the thumb ended.
            public int lastProgress = 0;

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (null != listener) {
                    listener.onSeekTo(lastProgress);
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is not checked, so setCurrentTime's programmatic updates also overwrite
                // lastProgress. A seek is only reported when a drag stops, though.
                lastProgress = progress;
            }
        });

        // All these buttons share onClick, which tells them apart by view id. lockButton and
        // chatButton get no click listener here; only their visibility is controlled.
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        videoToggleButton.setOnClickListener(this);
        switchDocButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        zoomButton.setOnClickListener(this);
        danmakuButton.setOnClickListener(this);
        speedText.setOnClickListener(this);
        speed1Button.setOnClickListener(this);
        speed2Button.setOnClickListener(this);
        speed3Button.setOnClickListener(this);
    }

    public final void inflateViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_rk_operation_replay, this);

        // Set to the color resource, so any area not covered by the bars shows the video
        // underneath.
        setBackgroundColor(getResources().getColor(R.color.transparent));

        topBar = (RelativeLayout) findViewById(R.id.top_bar);
        backButton = (TextView) findViewById(R.id.back);
        courseNameText = (TextView) findViewById(R.id.course_name);
        shareButton = (TextView) findViewById(R.id.share);
        videoToggleButton = (TextView) findViewById(R.id.switch_video_visible);
        switchDocButton = (TextView) findViewById(R.id.switch_video_doc);
        lockButton = (TextView) findViewById(R.id.rk_lock);
        chatButton = (TextView) findViewById(R.id.rk_chat);

        bottomBar = (RelativeLayout) findViewById(R.id.bottom_bar);
        playButton = (TextView) findViewById(R.id.play);
        rightLayout = (LinearLayout) findViewById(R.id.llo_right);
        zoomButton = (TextView) findViewById(R.id.zoom);
        danmakuButton = (TextView) findViewById(R.id.switch_danmaku);
        videoProgress = (SeekBar) findViewById(R.id.video_progress);
        currentTimeText = (TextView) findViewById(R.id.current_time);
        endTimeText = (TextView) findViewById(R.id.end_time);
        speedText = (TextView) findViewById(R.id.video_speed);
        speedLayout = (LinearLayout) findViewById(R.id.select_speed_layout);
        speed1Button = (TextView) findViewById(R.id.video_speed_1);
        speed2Button = (TextView) findViewById(R.id.video_speed_2);
        speed3Button = (TextView) findViewById(R.id.video_speed_3);
        // The speed panel starts hidden and only toggleSpeedPanel shows it.
        speedLayout.setVisibility(View.GONE);

        focusView = findViewById(R.id.focus_view);
        scrollTimeText = (TextView) findViewById(R.id.scroll_time);
        scrollTimeText.setVisibility(View.GONE);
    }

    public final void updateToolBarVisibility(boolean isToolBarVisible) {
        topBar.setVisibility(isToolBarVisible ? View.VISIBLE : View.GONE);
        bottomBar.setVisibility(isToolBarVisible ? View.VISIBLE : View.GONE);
        // Any change to toolbar visibility, including one that leaves the bars shown, also closes
        // the speed panel.
        speedLayout.setVisibility(View.GONE);
        speedPanelVisible = false;

        if (listener != null) {
            listener.onToolBarVisibilityChanged(isToolBarVisible);
        }

        // The pending hide is always removed first, so repeated calls restart the 5000 ms
        // countdown instead of queueing several hides. Hiding the bars cancels the countdown.
        if (isToolBarVisible) {
            removeCallbacks(hideControlsTask);
            postDelayed(hideControlsTask, 5 * 1000);
        } else {
            removeCallbacks(hideControlsTask);
        }
    }

    public RkReplayOperationLayout setCourseName(CharSequence name) {
        courseNameText.setText(name);
        return this;
    }

    public RkReplayOperationLayout setCurrentTime(long time) {
        // Rounds to the nearest whole second. For example, 61499 becomes 61000 and 61500 becomes
        // 62000, so the label and the seek bar move in whole seconds.
        time = Math.round(time / 1000.0) * 1000;
        currentTimeText.setText(TimeFormatter2.formatClock(time));
        videoProgress.setProgress((int) time);
        return this;
    }

    public RkReplayOperationLayout setEndTime(long time) {
        time = Math.round(time / 1000.0) * 1000;
        endTimeText.setText(TimeFormatter2.formatClock(time));
        // The seek bar max uses the same rounded-millisecond scale as setCurrentTime, so
        // progress/max is the fraction played. onSeekTo receives values on this scale.
        videoProgress.setMax((int) time);
        return this;
    }

    public RkReplayOperationLayout setShareVisible(boolean visible) {
        shareButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public RkReplayOperationLayout setDanmakuVisible(boolean visible) {
        danmakuButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public RkReplayOperationLayout setVideoToggleVisible(boolean visible) {
        videoToggleButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public RkReplayOperationLayout setSwitchDocVisible(boolean visible) {
        switchDocButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * Takes a View visibility constant such as VISIBLE, INVISIBLE or GONE, unlike the boolean
     * setters, which only switch between VISIBLE and GONE.
     */
    public RkReplayOperationLayout setSpeedTextVisibility(int visibility) {
        speedText.setVisibility(visibility);
        return this;
    }

    public RkReplayOperationLayout setZoomVisible(boolean visible) {
        zoomButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * Updates only the icon and does not call onVideoVisibleChanged. Only a tap through
     * toggleVideoVisible notifies the listener.
     */
    public RkReplayOperationLayout setVideoVisible(boolean visible) {
        videoVisible = visible;
        updateVideoIcon();
        return this;
    }

    /**
     * Sets the icon without calling onPlayStateChanged, so the host can sync the state without
     * getting a callback. togglePlay is the path that notifies.
     */
    public RkReplayOperationLayout setPlaying(boolean isPlaying) {
        playing = isPlaying;
        if (playing) {
            Drawable icon = getResources().getDrawable(R.drawable.rk_play);
            icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
            playButton.setCompoundDrawables(icon, null, null, null);
        } else {
            Drawable icon = getResources().getDrawable(R.drawable.rk_pause);
            icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
            playButton.setCompoundDrawables(icon, null, null, null);
        }
        return this;
    }

    public RkReplayOperationLayout setSeekBarVisibility(int visibility) {
        videoProgress.setVisibility(visibility);
        return this;
    }

    public RkReplayOperationLayout setSwitchEnabled(boolean enabled) {
        switchDocButton.setEnabled(enabled);
        return this;
    }

    /** The toggle of the pushed (camera) video. */
    public RkReplayOperationLayout setPushVisible(boolean visible) {
        return setVideoToggleVisible(visible);
    }

    public RkReplayOperationLayout setLockVisible(boolean visible) {
        lockButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public RkReplayOperationLayout setChatVisible(boolean visible) {
        chatButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * The text is only on screen while a swipe on focusView is past the 3 px threshold. The touch
     * handler shows and hides it.
     */
    public RkReplayOperationLayout setScrollTime(String scrollTime) {
        scrollTimeText.setText(scrollTime);
        return this;
    }

    public RelativeLayout getBottomBar() {
        return bottomBar;
    }

    public SeekBar getVideoProgress() {
        return videoProgress;
    }

    /**
     * setCompoundDrawables draws the drawable using its own bounds, so each icon is first given
     * bounds equal to its intrinsic minimum size.
     */
    public final void updateVideoIcon() {
        if (videoVisible) {
            Drawable drawable = getResources().getDrawable(R.drawable.rk_show_video);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            videoToggleButton.setCompoundDrawables(drawable, null, null, null);
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.rk_hide_video);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            videoToggleButton.setCompoundDrawables(drawable, null, null, null);
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // Dispatches by view id. A view with any other id gets no action, but the instrumentation
        // exit call still runs.
        int id = v.getId();
        if (id == R.id.back) {
            onBackClick();
        } else if (id == R.id.switch_video_doc) {
            onSwitchDocClick();
        } else if (id == R.id.switch_video_visible) {
            toggleVideoVisible();
        } else if (id == R.id.share) {
            onShareClick();
        } else if (id == R.id.play) {
            togglePlay();
        } else if (id == R.id.zoom) {
            onZoomClick();
        } else if (id == R.id.switch_danmaku) {
            toggleDanmaku();
        } else if (id == R.id.video_speed) {
            toggleSpeedPanel();
        } else if (id == R.id.video_speed_1) {
            // The three fixed rates are 1.0, 1.3 and 1.5. selectSpeed displays them as "x1.0",
            // "x1.3" and "x1.5".
            selectSpeed(1.0f);
        } else if (id == R.id.video_speed_2) {
            selectSpeed(1.3f);
        } else if (id == R.id.video_speed_3) {
            selectSpeed(1.5f);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public final void onBackClick() {
        if (listener != null) {
            listener.onBack();
        }
    }

    public final void onSwitchDocClick() {
        if (listener != null) {
            listener.onSwitchDocClick();
        }
    }

    /**
     * Flips the flag before redrawing the icon, so the listener receives the new visibility.
     */
    public final void toggleVideoVisible() {
        videoVisible = !videoVisible;
        updateVideoIcon();
        if (listener != null) {
            listener.onVideoVisibleChanged(videoVisible);
        }
    }

    public final void onShareClick() {
        if (listener != null) {
            listener.onShareClick();
        }
    }

    public final void togglePlay() {
        // The rk_play icon is shown while playing is true, and rk_pause is shown while it is
        // false.
        playing = !playing;
        if (playing) {
            Drawable icon = getResources().getDrawable(R.drawable.rk_play);
            icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
            playButton.setCompoundDrawables(icon, null, null, null);
        } else {
            Drawable icon = getResources().getDrawable(R.drawable.rk_pause);
            icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
            playButton.setCompoundDrawables(icon, null, null, null);
        }
        if (listener != null) {
            listener.onPlayStateChanged(playing);
        }
    }

    public final void onZoomClick() {
        if (listener != null) {
            listener.onZoomClick();
        }
    }

    /**
     * danmakuOn starts true. The first tap turns it off and swaps in the off icon, then notifies
     * the listener.
     */
    public final void toggleDanmaku() {
        danmakuOn = !danmakuOn;
        if (danmakuOn) {
            Drawable drawable = getResources().getDrawable(R.drawable.rk_switch_danmaku_on);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            danmakuButton.setCompoundDrawables(drawable, null, null, null);
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.rk_switch_danmaku_off);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            danmakuButton.setCompoundDrawables(drawable, null, null, null);
        }
        if (listener != null) {
            listener.onDanmakuToggled(danmakuOn);
        }
    }

    public final void toggleSpeedPanel() {
        speedPanelVisible = !speedPanelVisible;
        // The panel is given fixed params each time it is toggled: 44 dp wide, 90 dp tall, placed
        // above bottom_bar, with a 5 dp bottom margin and 5 dp padding.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) DimensionUtils.dpToPx(getContext(), 44.0F),
                (int) DimensionUtils.dpToPx(getContext(), 90.0F));
        params.addRule(ABOVE, R.id.bottom_bar);
        // This uses rightLayout's left edge from the last layout pass. Example: at a density of 2,
        // a left edge of 600 px minus 10 dp (20 px) gives a left margin of 580 px.
        params.leftMargin = (int) (rightLayout.getLeft() - DimensionUtils.dpToPx(getContext(), 10.0F));
        params.bottomMargin = (int) DimensionUtils.dpToPx(getContext(), 5.0F);
        speedLayout.setLayoutParams(params);
        int padding = (int) (DimensionUtils.dpToPx(getContext(), 5.0F));
        speedLayout.setPadding(padding, padding, padding, padding);
        speedLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        speedLayout.setVisibility(speedPanelVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Closes the panel and clears speedPanelVisible, so the next tap on the speed text opens it
     * again.
     */
    public final void selectSpeed(float speed) {
        speedLayout.setVisibility(View.GONE);
        speedPanelVisible = false;
        // Float concatenation gives labels such as "x1.0" and "x1.3".
        speedText.setText("x" + speed);
        if (listener != null) {
            listener.onSpeedSelected(speed);
        }
    }

    public void setOnRkReplayOperationListener(RkReplayOperationListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces any touch listener already on the seek bar. The progress-change listener set in
     * bindListeners is separate and keeps working.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void setOnVideoProgressTouchListener(OnTouchListener onTouchListener) {
        videoProgress.setOnTouchListener(onTouchListener);
    }

    /**
     * onSeekTo receives a position on the rounded-millisecond seek bar scale. onScrollProgress
     * receives the raw x step in pixels of one move event, which is always at least 3 in
     * magnitude.
     */
    public interface RkReplayOperationListener {
        void onBack();

        void onShareClick();

        void onSwitchDocClick();

        void onVideoVisibleChanged(boolean visible);

        void onPlayStateChanged(boolean playing);

        void onZoomClick();

        void onDanmakuToggled(boolean enabled);

        void onSeekTo(long positionInMillis);

        void onSpeedSelected(float speed);

        void onToolBarVisibilityChanged(boolean visible);

        void onScrollProgress(float movedX);
    }
}
