/*
 * Handles the host's side of a live: it builds a camera preview with a status line, a title panel
 * and an end button in code. The preview and stream come from the LiveStreamManager singleton. For
 * a new live, prepareLive shows the panel, createLive asks the server to create it, and startLive
 * stores the result and pushes. Pushing either starts at once, if the streamer is ready, or waits
 * for streamListener.onInitialized. Start, stop and window changes go to pushListener, and release
 * stops the stream and camera.
 */
package com.elnoren.mobile.live;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.gartetor.util.StringUtils3;

import org.json.JSONObject;

import app.content.GsonHolder;
import app.net2.RetrofitProvider;
import live.LiveService2;

/**
 * The host's side of a live in LiveActivity: the camera preview and the push of the stream
 * (through LiveStreamManager), and, for a live that is still to be made, the title field and the
 * button that creates it. It tells its LiveController when the live starts, stops or moves to the
 * floating window.
 */
public class LiveStreamer extends RelativeLayout {
    public LiveController liveController;
    /**
     * Receives live started, stopped and window-change events; it may be null, and each call
     * checks that first.
     */
    public LiveControlListener pushListener;
    public LiveParams liveParams;
    public String subTitle;
    public String showInvite;
    public String source;
    public String sourceKey;
    public boolean landscape;
    public GLSurfaceView previewView;
    public TextView statusText;
    public LinearLayout preparePanel;
    public EditText titleInput;
    public Button startButton;
    public Button endButton;

    /**
     * Registered with the manager in startPreview and removed in release. onInitialized pushes
     * only when a live is set and not already streaming, so a preview from prepareLive never
     * pushes on its own.
     */
    public final LiveStreamListener streamListener = new LiveStreamListener() {
        @Override
        public void onInitialized() {
            if (liveParams != null && !LiveStreamManager.getInstance().isStreaming()) {
                startPushing();
            }
        }

        @Override
        public void onPushSucceeded() {
            statusText.setText(R.string.live_streamer_pushing);
            if (pushListener != null) {
                pushListener.onLiveStarted(liveParams);
            }
        }

        @Override
        public void onCaptureError(int what, String msg) {
            statusText.setText(R.string.live_streamer_error);
        }

        @Override
        public void onCameraExited() {
            statusText.setText(R.string.live_streamer_error);
        }

        @Override
        public void onStreamError() {
            statusText.setText(R.string.live_streamer_error);
        }
    };

    public LiveStreamer(Context context) {
        this(context, null);
    }

    public LiveStreamer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Children are added in drawing order: the preview sits below the status line, the title panel
     * and the end button.
     */
    public final void initViews() {
        previewView = new GLSurfaceView(getContext());
        addView(previewView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        statusText = new TextView(getContext());
        statusText.setTextColor(0xFFFFFFFF);
        LayoutParams statusParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        statusParams.addRule(ALIGN_PARENT_TOP);
        statusParams.addRule(CENTER_HORIZONTAL);
        addView(statusText, statusParams);
        preparePanel = new LinearLayout(getContext());
        preparePanel.setOrientation(LinearLayout.VERTICAL);
        preparePanel.setGravity(Gravity.CENTER_HORIZONTAL);
        titleInput = new EditText(getContext());
        titleInput.setId(R.id.et_title);
        titleInput.setHint(R.string.live_streamer_title_hint);
        titleInput.setTextColor(0xFFFFFFFF);
        titleInput.setHintTextColor(0xFFBBBBBB);
        preparePanel.addView(titleInput, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        startButton = new Button(getContext());
        startButton.setText(R.string.live_streamer_start);
        startButton.setOnClickListener(v -> createLive());
        preparePanel.addView(startButton, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        LayoutParams panelParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        panelParams.addRule(CENTER_IN_PARENT);
        // The title panel stays hidden until prepareLive; the end button stays hidden until
        // startLive.
        preparePanel.setVisibility(GONE);
        addView(preparePanel, panelParams);
        endButton = new Button(getContext());
        endButton.setText(R.string.live_streamer_end);
        endButton.setVisibility(GONE);
        // The end options dialog gets the current live and calls endLive once the live has ended.
        endButton.setOnClickListener(v -> new EndLiveDialog(getContext(), liveParams).showOptions(v, this::endLive));
        LayoutParams endParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        endParams.addRule(ALIGN_PARENT_TOP);
        endParams.addRule(ALIGN_PARENT_RIGHT);
        addView(endButton, endParams);
    }

    /** The live ended from the end options (EndLiveDialog told the server): the push stops and the page closes. */
    public final void endLive() {
        // Stops the stream and camera and reports the stop before the page closes; a context that
        // is not an Activity is left open.
        release();
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).finish();
        }
    }

    public void setLiveController(LiveController liveController) {
        this.liveController = liveController;
    }

    public void setOnPushListener(LiveControlListener pushListener) {
        this.pushListener = pushListener;
    }

    /**
     * Registers streamListener before the camera starts, so an initialized callback that follows
     * is not missed.
     */
    public final void startPreview() {
        LiveStreamManager.getInstance().createStreamer(getContext());
        LiveStreamManager.getInstance().addListener(streamListener);
        LiveStreamManager.getInstance().getStreamer().setDisplayPreview(previewView);
        LiveStreamManager.getInstance().getStreamer().startCameraPreview();
    }

    /**
     * A live still to be made: the preview runs and the host gives it a title; the start button
     * creates it for the source (a course, a group ...) and then pushes.
     */
    public void prepareLive(String showInvite, String source, String sourceKey) {
        this.showInvite = showInvite;
        this.source = source;
        this.sourceKey = sourceKey;
        startPreview();
        statusText.setText(R.string.live_streamer_preparing);
        preparePanel.setVisibility(VISIBLE);
    }

    /**
     * The context must be a LifecycleOwner for the observe call below. A blank title sends no
     * request and only focuses the field.
     */
    public final void createLive() {
        String title = titleInput.getText().toString().trim();
        if (StringUtils3.isEmpty(title)) {
            titleInput.requestFocus();
            return;
        }
        // Disabled so that a second tap cannot create a second live while the request is pending.
        startButton.setEnabled(false);
        RetrofitProvider.createRetrofit("https://live.example/")
                .create(LiveService2.class)
                .createLive(source, sourceKey, title)
                .observe((LifecycleOwner) getContext(), resource -> {
                    // Loading states are skipped; any final result, success or failure, enables
                    // the button again.
                    if (resource == null || resource.isLoading()) {
                        return;
                    }
                    startButton.setEnabled(true);
                    // A failed request and an unparsable answer both give null and a toast. The
                    // trimmed title becomes the live's subtitle.
                    LiveParams created = resource.isSuccess() ? parseLiveParams(resource.data) : null;
                    if (created == null) {
                        CxToast.makeText(getContext(), R.string.live_params_empty).show();
                        return;
                    }
                    startLive(created, title, false);
                });
    }

    /** The created live: the answer's data object, or the answer itself. */
    public static LiveParams parseLiveParams(String json) {
        // An empty answer gives null.
        if (StringUtils3.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            // For {"data":{...}} the inner object is parsed. For an answer without an object under
            // "data" (missing, or "data":"x"), the whole answer is parsed as the live.
            JSONObject data = object.optJSONObject("data");
            return GsonHolder.gson().fromJson((data != null ? data : object).toString(), LiveParams.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Called after createLive, or by the page with an existing live, for example one returning
     * from the floating window.
     */
    public void startLive(LiveParams liveParams, String subTitle, boolean isStartFromFloatView) {
        this.liveParams = liveParams;
        this.subTitle = subTitle;
        preparePanel.setVisibility(GONE);
        endButton.setVisibility(VISIBLE);
        startPreview();
        // If the streamer is not initialized yet and the live does not come from the float view,
        // pushing waits for streamListener.onInitialized.
        if (LiveStreamManager.getInstance().isInitialized() || isStartFromFloatView) {
            startPushing();
        }
        if (pushListener != null) {
            // The size reported is the view's current width and height, which are 0 before the
            // first layout.
            pushListener.onWindowChanged2(liveParams, WindowStyle.NORMAL, getWidth(), getHeight());
        }
    }

    /**
     * Does nothing without a push url, so a live without one shows only the preview.
     */
    public final void startPushing() {
        if (liveParams == null || StringUtils3.isEmpty(liveParams.getPushUrl())) {
            return;
        }
        LiveStreamManager.getInstance().getStreamer().setUrl(liveParams.getPushUrl());
        // The start time is set only while it is 0. A push resumed from the float view keeps the
        // first start time, so the air time counts from the original start.
        if (LiveStreamManager.getInstance().getStartTime() == 0) {
            LiveStreamManager.getInstance().setStartTime(SystemClock.elapsedRealtime());
        }
        LiveStreamManager.getInstance().getStreamer().startStream();
        LiveStreamManager.getInstance().setStreaming(true);
    }

    public void onHostResume() {
        if (LiveStreamManager.getInstance().hasStreamer()) {
            LiveStreamManager.getInstance().getStreamer().onResume();
        }
    }

    public void onHostPause() {
        if (LiveStreamManager.getInstance().hasStreamer()) {
            LiveStreamManager.getInstance().getStreamer().onPause();
        }
    }

    /**
     * While on air, back hands the live to the floating window and is consumed; otherwise the
     * page may close.
     */
    public boolean onBackPressed() {
        // The back press is consumed only while streaming and with a listener; otherwise false
        // lets the page close.
        if (LiveStreamManager.getInstance().isStreaming() && pushListener != null) {
            pushListener.onPlayUrlChanged2(liveParams, subTitle);
            return true;
        }
        return false;
    }

    public void release() {
        // The listener is removed first, so no callback reaches this view after the stream stops.
        LiveStreamManager.getInstance().removeListener(streamListener);
        if (LiveStreamManager.getInstance().hasStreamer()) {
            LiveStreamManager.getInstance().getStreamer().stopStream();
            LiveStreamManager.getInstance().getStreamer().stopCameraPreview();
            LiveStreamManager.getInstance().setStreaming(false);
        }
        // The stop is reported only if a live was started, so a released preparation reports
        // nothing.
        if (pushListener != null && liveParams != null) {
            pushListener.onLiveStopped2(liveParams);
        }
    }

    /** The orientation the page is put in: the pushed picture turns with it. */
    public void setScreenOrientation(int orientation) {
        // Only SCREEN_ORIENTATION_LANDSCAPE turns the picture, by 90 degrees; every other value,
        // reverse or sensor orientations included, gives 0. Without a streamer only the flag
        // changes.
        landscape = orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        if (LiveStreamManager.getInstance().hasStreamer()) {
            LiveStreamManager.getInstance().getStreamer().setRotateDegrees(landscape ? 90 : 0);
        }
    }

    public void onPortrait() {
        setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /** Landscape: the reversed one (landscapeAt90) pushes the picture turned the other way. */
    public void setLandScape(boolean landscapeAt90) {
        landscape = true;
        if (LiveStreamManager.getInstance().hasStreamer()) {
            // landscapeAt90 true gives 270 degrees and false gives 90; setScreenOrientation also
            // uses 90 for landscape.
            LiveStreamManager.getInstance().getStreamer().setRotateDegrees(landscapeAt90 ? 270 : 90);
        }
    }

    /** Without a floating window the page only goes to the background; the push goes on. */
    public void onMinimize() {
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).moveTaskToBack(true);
        }
    }

    /** Seconds on air, pauses left out: where a danmaku sent now belongs. */
    public String getDanmakuTimeBySecond() {
        // A start time of 0 means the push has not started yet, so the time is "0".
        long start = LiveStreamManager.getInstance().getStartTime();
        if (start == 0) {
            return "0";
        }
        // Example: start 10,000 ms, now 70,000 ms, paused 5,000 ms gives 55,000 ms on air before
        // formatting; a negative result is clamped to 0.
        long onAir = SystemClock.elapsedRealtime() - start - LiveStreamManager.getInstance().getPausedTime();
        return DurationFormatter.toSecondsString(Math.max(0, onAir));
    }
}
