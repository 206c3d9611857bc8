/*
 * Shows a draggable floating window with the camera preview while the current account pushes a
 * live stream, and keeps that stream in step with a polled server status. The constructors run
 * initialize, which starts a lifecycle, inflates the layout, creates the streamer through the
 * LiveStreamManager singleton and registers StreamListener with it. bindLive stores the params and
 * starts checkLiveStatus, whose result goes to onLiveStatusChanged. That method may stop or resume
 * pushing and schedules the next check after 5 s on hideHandler. Touches move the window through
 * WindowManager, and a tap hands over to the full live page; manager callbacks update the status
 * panel or retry after a delay.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ImageLoader2;
import api.LiveApi;
import chat.StreamStartedEvent;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import app.util4.SpUtils;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播悬浮窗
 */
public class LiveStreamerFloatView extends RelativeLayout implements LifecycleOwner {

    // SharedPreferences配置文件名
    public static final String SP_NAME_LIVE = "sp_name_live";
    // SharedPreferences摄像头状态键
    public static final String SP_KEY_CAMERA_STATUS_PREFIX = "sp_key_camera_status_";
    // 摄像头状态：未打开
    public static final int CAMERA_OFF = 0;
    // 摄像头状态：已打开
    public static final int CAMERA_ON = 1;

    // 流状态：未知
    public static final int STATUS_UNKNOWN = 3856;
    // 流状态：错误/异常
    public static final int STATUS_ERROR = 0;
    // 流状态：隐藏
    public static final int STATUS_HIDE = 1;

    // 推流提示面板
    public View statusPanel;
    // 加载框
    public ProgressBar loadingBar;
    /**
     * Shown by stopPreview and hidden again only in onPushSucceeded, so it covers the preview
     * while a push is being restarted.
     */
    public ProgressBar pushLoadingBar;
    // 状态文本
    public TextView statusText;
    // 操作按钮
    public TextView operateButton;
    // 推流预览视图
    public GLSurfaceView previewView;

    /**
     * Used by endLiveCallback to remove this view from the window manager.
     */
    public View rootView = this;
    public WindowManager windowManager;
    /**
     * Supplied through setParams; moveWindow does nothing until it is set.
     */
    public WindowManager.LayoutParams layoutParams;
    // 手指按下时与View边界的距离
    public float touchOffsetX;
    public float touchOffsetY;
    // 手指在窗口中的X坐标
    public float rawX;
    // 手指在窗口中的Y坐标
    public float rawY;
    /**
     * Raw position at ACTION_DOWN, compared at ACTION_UP to tell a tap from a drag.
     */
    public float downRawX;
    public float downRawY;
    /**
     * Largest allowed window offsets, recomputed from the display and view size on every move.
     */
    public float maxX = 0;
    public float maxY = 0;
    /**
     * Drives the LiveData observers in checkLiveStatus; set to RESUMED at creation and to
     * DESTROYED on hand-over or end of live.
     */
    public LifecycleRegistry lifecycleRegistry;

    public EndLiveDialog endLiveDialog;
    public LiveParams liveParams;
    public SharedPreferences preferences;
    public String subTitle;
    // 设备是否需要重新开启摄像头
    public boolean pendingStart;
    public final LiveStreamListener streamListener = new StreamListener();
    public final Handler hideHandler = new Handler();
    /**
     * Holds the delayed hand-over in openLive and the retries posted by StreamListener, while
     * hideHandler holds only the periodic status check.
     */
    public final Handler delayHandler = new Handler();
    public String accountPuid;

    public final Runnable statusCheckTask = new Runnable() {
        @Override
        public void run() {
            checkLiveStatus();
        }
    };

    /**
     * Sets the manager's released flag before ending the live, so stopPushing in the callback also
     * releases the streamer.
     */
    public final OnClickListener finishClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (endLiveDialog != null) {
                LiveStreamManager.getInstance().setReleased(true);
                endLiveDialog.finishLive(-1, endLiveCallback);
            }
        }
    };

    public final EndLiveDialog.EndLiveCallback endLiveCallback = new EndLiveDialog.EndLiveCallback() {
        @Override
        public void onComplete() {
            // Both handlers are cleared first so no pending status check or retry runs against the
            // window after it is removed.
            delayHandler.removeCallbacksAndMessages(null);
            hideHandler.removeCallbacksAndMessages(null);
            stopPushing();
            LiveRoomState.setFloatViewLive(false);
            LiveRoomState.resetLiveType();
            lifecycleRegistry.markState(Lifecycle.State.DESTROYED);
            windowManager.removeView(rootView);
        }
    };

    public LiveStreamerFloatView(Context context) {
        super(context);
        initialize();
    }

    public LiveStreamerFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public LiveStreamerFloatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    /**
     * Camera state is stored per account, e.g. under "sp_key_camera_status_12345" for puid 12345,
     * with CAMERA_OFF when nothing is stored.
     */
    private int getCameraStatus() {
        return getSharedPreferences().getInt(getSpKeyCameraStatus(), CAMERA_OFF);
    }

    private SharedPreferences getSharedPreferences() {
        if (preferences == null) {
            preferences = getContext().getSharedPreferences(SP_NAME_LIVE, Context.MODE_PRIVATE);
        }
        return preferences;
    }

    private String getSpKeyCameraStatus() {
        return SP_KEY_CAMERA_STATUS_PREFIX + accountPuid;
    }

    public final void stopPreview() {
        pushLoadingBar.setVisibility(VISIBLE);
        if (LiveStreamManager.getInstance().getStreamer() != null) {
            LiveStreamManager.getInstance().getStreamer().stopCameraPreview();
            LiveStreamManager.getInstance().getStreamer().stopStream();
        }
    }

    /**
     * True only when the params carry the same puid as the logged-in account; null params give
     * false.
     */
    public final boolean isSamePuid(LiveParams liveParams) {
        return null != liveParams && StringUtils3.isEqual(puidOf(liveParams), accountPuid);
    }

    /**
     * Returns at once until bindLive has set liveParams.
     */
    public final void checkLiveStatus() {
        if (null == liveParams) {
            return;
        }

        final LiveData<Resource2<String>> statusData = RetrofitProvider.createRetrofit("https://live.example/")
                .create(LiveApi.class)
                .getLiveStatus(liveParams.getStreamName(), liveParams.getVdoid());
        // The observer is tied to this view's lifecycle, so LiveData stops delivering once it is
        // DESTROYED. It removes itself on success or error, so each call reports at most once;
        // other states keep it waiting.
        statusData.observe(this, new Observer<Resource2<String>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<String> stringApiResponse) {
                        if (stringApiResponse.isSuccess()) {
                            statusData.removeObserver(this);
                            try {
                                JSONObject dataJson = new JSONObject(stringApiResponse.data);
                                String status = dataJson.optString("livestatus");
                                if (!StringUtils3.isEmpty(status)) {
                                    // A present livestatus is parsed as an int; a missing one is
                                    // reported as STATUS_UNKNOWN, which only reschedules the next
                                    // check.
                                    onLiveStatusChanged(liveParams.getStreamName(), Integer.parseInt(status));
                                } else {
                                    onLiveStatusChanged(liveParams.getStreamName(), STATUS_UNKNOWN);
                                }
                            } catch (JSONException e) {
                                // On a parse failure no status is reported, so no further check is
                                // scheduled from this call.
                                e.printStackTrace();
                            }
                        } else if (stringApiResponse.isError()) {
                            statusData.removeObserver(this);
                            onLiveStatusChanged(liveParams.getStreamName(), STATUS_UNKNOWN);
                        }
                    }
                });
    }

    /**
     * 注入直播数据
     * @param liveParams 直播数据
     */
    public void bindLive(LiveParams liveParams, String subTitle) throws LiveException {
        if (null == liveParams) {
            CxToast.makeText(getContext(), R.string.live_params_empty).show();
        }

        this.liveParams = liveParams;
        this.subTitle = subTitle;
        // A new dialog is built per binding so ending the live uses the current params.
        endLiveDialog = new EndLiveDialog(getContext(), this.liveParams);
        checkLiveStatus();
    }

    /**
     * With an initialized streamer it starts pushing unless already streaming; otherwise it only
     * starts the preview and pushing waits for onInitialized with pendingStart set.
     */
    public final void resumeStreaming() {
        if (LiveStreamManager.getInstance().isInitialized()) {
            if (!LiveStreamManager.getInstance().isStreaming()) {
                startPushing();
            }
        } else {
            startPreview();
        }
    }

    /**
     * Passes the stored per-account camera state to the streamer, so the preview opens the camera
     * the account last used.
     */
    public final void startPreview() {
        int status = getCameraStatus();
        if (LiveStreamManager.getInstance().getStreamer() != null) {
            LiveStreamManager.getInstance().getStreamer().startCameraPreview(status);
        }
    }

    /**
     * 打开直播页面
     */
    public final void openLive() {
        // The hand-over runs after 400 ms; a repeat within 1000 ms is ignored. Otherwise the
        // params are passed as Gson JSON and the floating window is removed.
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (CommonUtils.isFastClick(1000)) {
                    return;
                }

                LiveLauncher.parseAndPlayLive(getContext(), new Gson().toJson(liveParams), subTitle, true, true, false);
                delayHandler.removeCallbacksAndMessages(null);
                windowManager.removeView(LiveStreamerFloatView.this);
            }
        }, 400);

        // Done at once, before the delayed hand-over, so no status check or stream callback
        // reaches this view while the full page takes over.
        hideHandler.removeCallbacksAndMessages(null);
        lifecycleRegistry.markState(Lifecycle.State.DESTROYED);
        LiveStreamManager.getInstance().removeListener(streamListener);
        LiveRoomState.setFloatViewLive(false);
        LiveRoomState.resetLiveType();
        setKeepScreenOn(false);
    }

    /**
     * Needs liveParams from bindLive for the push URL.
     */
    public final void startPushing() {
        startPreview();
        if (LiveStreamManager.getInstance().getStreamer() != null) {
            LiveStreamManager.getInstance().getStreamer().setUrl(liveParams.getPushUrl());
            LiveStreamManager.getInstance().getStreamer().startStream();
            // The manager's streaming flag, the status store and the posted event are set together
            // so other screens see that pushing has started.
            LiveStreamManager.getInstance().setStreaming(true);
            LiveStatusStore.setStatusValue(true);
            EventBus.getDefault().post(new StreamStartedEvent());
        }
    }

    public final void stopPushing() {
        if (LiveStreamManager.getInstance().getStreamer() != null) {
            LiveStreamManager.getInstance().getStreamer().stopCameraPreview();
            LiveStreamManager.getInstance().getStreamer().stopStream();
            LiveStreamManager.getInstance().setStreaming(false);
            LiveStreamManager.getInstance().removeListener(streamListener);

            // Only true after finishClickListener set it, so other stops keep the streamer for
            // reuse.
            if (LiveStreamManager.getInstance().isReleased()) {
                LiveStreamManager.getInstance().release();
            }
        }

        LiveStatusStore.setStatusValue(false);
        setKeepScreenOn(false);
    }

    /**
     * When showPanel is false only the panel is hidden and the child views keep their previous
     * visibility.
     */
    public final void updatePanel(boolean showPanel, boolean showLoading, boolean showMessage, String message,
            boolean showOperation, OnClickListener operationOnclickListener) {
        if (showPanel) {
            if (showLoading) {
                loadingBar.setVisibility(VISIBLE);
            } else {
                loadingBar.setVisibility(GONE);
            }

            if (showMessage) {
                statusText.setText(message);
                statusText.setVisibility(VISIBLE);
            } else {
                statusText.setVisibility(GONE);
            }

            if (showOperation) {
                operateButton.setOnClickListener(operationOnclickListener);
                operateButton.setVisibility(VISIBLE);
            } else {
                operateButton.setVisibility(GONE);
            }

            statusPanel.setVisibility(VISIBLE);
        } else {
            statusPanel.setVisibility(GONE);
        }
    }

    public final void moveWindow() {
        if (null == layoutParams) {
            return;
        }

        // Example: display width 1080 and view width 300 give maxX 780; rawX 900 with touchOffsetX
        // 50 gives 850, which is clamped to 780.
        maxX = windowManager.getDefaultDisplay().getWidth() - this.getWidth();
        maxY = windowManager.getDefaultDisplay().getHeight() - this.getHeight();

        // Subtracting the touch offset keeps the point under the finger fixed instead of jumping
        // the view's corner to it.
        float moveX = rawX - this.touchOffsetX;
        float moveY = rawY - this.touchOffsetY;

        // Top-left gravity makes x and y absolute offsets from the screen's top-left corner.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        moveX = moveX < 0 ? 0 : moveX;
        moveY = moveY < 0 ? 0 : moveY;
        moveX = moveX > maxX ? maxX : moveX;
        moveY = moveY > maxY ? maxY : moveY;
        layoutParams.x = (int) moveX;
        layoutParams.y = (int) moveY;

        windowManager.updateViewLayout(this, layoutParams);
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw coordinates are screen-based, so they stay valid while the window itself moves.
        rawX = event.getRawX();
        rawY = event.getRawY();
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                // Position of the finger inside the view, used by moveWindow as the drag offset.
                touchOffsetX = event.getX();
                touchOffsetY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                moveWindow();
                break;
            case MotionEvent.ACTION_UP:
                touchOffsetX = touchOffsetY = 0;
                // A release within 3 px of the press counts as a tap, e.g. down at (100,200) and
                // up at (102,201) opens the live page.
                if (Math.abs(rawX - downRawX) < 3 && Math.abs(rawY - downRawY) < 3) {
                    openLive();
                }
                break;
        }
        // Consuming every event keeps MOVE and UP coming to this view.
        return true;
    }

    /**
     * Only STATUS_ERROR and STATUS_HIDE change the panel; other values do nothing.
     */
    public final void updateStatus(int status, String message) {
        if (status == STATUS_ERROR) {
            updatePanel(true, false, true, message, true, finishClickListener);
        } else if (status == STATUS_HIDE) {
            hideStatusPanel();
        }
    }

    public void setParams(WindowManager.LayoutParams params) {
        layoutParams = params;
    }

    /**
     * Turns the puid into a String by concatenation, e.g. 12345 becomes "12345"; null params give
     * null.
     */
    public final String puidOf(LiveParams params) {
        return null == params ? null : params.getPuid() + "";
    }

    public final void onLiveStatusChanged(String liveId, int status) {
        // When the network is unavailable this only schedules the next check and returns.
        if (ImageLoader2.isNetworkUnavailable(getContext())) {
            hideHandler.removeCallbacksAndMessages(null);
            hideHandler.postDelayed(statusCheckTask, 5000);
            return;
        }

        // A result for another stream, or one arriving after the params changed, is dropped
        // without rescheduling.
        if (null == liveParams || !StringUtils3.isEqual(liveId, liveParams.getStreamName())) {
            return;
        }

        // STATUS_UNKNOWN skips this block and falls through to scheduling the next check.
        if (status != STATUS_UNKNOWN) {
            if (isSamePuid(liveParams)) {
                // Status 4 stops the preview and shows the panel with the finish message and end
                // button; the check at the end is then skipped, so polling stops.
                if (status == 4) {
                    stopPreview();
                    updatePanel(true, false, true, getResources().getString(R.string.live_finish), true, finishClickListener);
                } else if (!LiveStreamManager.getInstance().isStreaming() && status != 1) {
                    pendingStart = true;
                    resumeStreaming();
                }
            } else {
                // A live owned by another account stops polling here.
                return;
            }
        }

        if (status != 4) {
            // Clearing before posting keeps at most one pending status check.
            hideHandler.removeCallbacksAndMessages(null);
            hideHandler.postDelayed(statusCheckTask, 5000);
        }
    }

    public final void hideStatusPanel() {
        statusPanel.setVisibility(GONE);
        loadingBar.setVisibility(GONE);
    }

    /**
     * inflateViews must run before initStreamer, which hands previewView to the streamer.
     */
    public final void initialize() {
        initLifecycle();
        inflateViews();
        initStreamer();
        // Marks the shared room state as having a live floating window, reset by openLive or by
        // ending the live.
        LiveRoomState.setFloatViewLive(true);
        LiveRoomState.setCurrentLiveType(0);
    }

    public final void initLifecycle() {
        lifecycleRegistry = new LifecycleRegistry(this);
        // The lifecycle is marked RESUMED at once, so LiveData observers receive updates for as
        // long as the view lives. It moves to DESTROYED when the window closes or hands over.
        lifecycleRegistry.markState(Lifecycle.State.RESUMED);
        // The account puid read here keys the camera state and is matched by isSamePuid.
        accountPuid = AccountManager.getInstance().getAccount().getPuid();
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    }

    public final void inflateViews() {
        inflate(getContext(), R.layout.view_livestreamer_float, this);
        previewView = (GLSurfaceView) findViewById(R.id.sv_previewer);
        // Keeps the GL preview surface drawn above other surfaces in the window.
        previewView.setZOrderMediaOverlay(true);
        pushLoadingBar = (ProgressBar) findViewById(R.id.pb_push_loading);
        pushLoadingBar.setVisibility(View.GONE);
        statusPanel = findViewById(R.id.status_panel);
        statusPanel.setVisibility(GONE);
        loadingBar = (ProgressBar) findViewById(R.id.pb_loading);
        statusText = (TextView) findViewById(R.id.tv_status);
        operateButton = (TextView) findViewById(R.id.btn_status_operate);
    }

    public final void initStreamer() {
        // Quality level is read per account from the "sp_quality_level" store, with 2 when nothing
        // is stored.
        LiveStreamManager.getInstance().createStreamer(getContext(),
                SpUtils.getInt(getContext(), "sp_quality_level",
                        "sp_quality_level_key_" + AccountManager.getInstance().getAccount().getPuid(), 2));
        LiveStreamManager.getInstance().getStreamer().setDisplayPreview(previewView);
        LiveStreamManager.getInstance().addListener(streamListener);
    }

    public class StreamListener implements LiveStreamListener {

        public StreamListener() {
        }

        @Override
        public void onInitialized() {
            // Starts pushing once the streamer is ready, only if a status check asked for it and
            // it is not already streaming.
            if (!LiveStreamManager.getInstance().isStreaming() && pendingStart) {
                resumeStreaming();
            }
        }

        @Override
        public void onPushSucceeded() {
            pushLoadingBar.setVisibility(GONE);
            updateStatus(STATUS_HIDE, null);
            // The preview is started again after a successful push, using the stored camera state.
            startPreview();
        }

        @Override
        public void onCaptureError(int errorCode, String errorMessage) {
            stopPreview();
            // An empty message is replaced by the code, e.g. code 101 gives "[101] 推流失败"; the
            // error panel then offers the end-live button.
            String errorMsg = StringUtils3.isEmpty(errorMessage) ? "[" + errorCode + "] 推流失败" : errorMessage;
            updateStatus(STATUS_ERROR, errorMsg);
        }

        @Override
        public void onCameraExited() {
            if (LiveStreamManager.getInstance().getStreamer() != null) {
                LiveStreamManager.getInstance().getStreamer().stopCameraPreview();
            }
            // The preview is retried once after 5 s on delayHandler, which endLiveCallback and
            // openLive clear.
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startPreview();
                }
            },5000);
        }

        @Override
        public void onStreamError() {
            stopPreview();
            // The push is retried after 3 s through startPushing, which starts the preview again
            // too.
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startPushing();
                }
            }, 3000);
        }
    }
}
