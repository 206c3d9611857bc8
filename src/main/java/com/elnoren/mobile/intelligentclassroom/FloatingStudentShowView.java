/*
 * Floating overlay that captures the device screen and pushes it as an RTSP stream to the address
 * in PushParams, and that the user can drag around the display. Creating it starts the capture
 * service. beginPush stores the push parameters and starts the stream into the surface 300 ms
 * later. While the view is attached, push results arrive on the EventBus: success hands the push
 * URL to ScreenSocketClient, failure shows a dialog that closes the float view, and the end stops
 * the capture service. While attached it also keeps the screen on and opens an error screen when
 * connectivity is lost.
 */
package com.elnoren.mobile.intelligentclassroom;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.intelligentclassroom.bean.PushParams;

import app.util4.CommonUtils2;
import app.push4.PushResult;
import app.push4.PushingToggle;

import org.easydarwin.easyscreenlive.config.Config;
import org.easydarwin.easyscreenlive.screen_live.CapScreenService;
import org.easydarwin.easyscreenlive.screen_live.EasyScreenLiveAPI;
import org.easydarwin.easyscreenlive.screen_live.LiveRtspConfig;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FloatingStudentShowView extends RelativeLayout {
    public FloatingStudentShowView(Context context) {
        super(context);
        init();
    }

    /**
     * Render target passed to EasyScreenLiveAPI.startPush; it is drawn above other windows with a
     * translucent pixel format.
     */
    public SurfaceView surfaceView;

    public WindowManager windowManager;
    /**
     * Supplied by the owner through setWindowLayoutParams; moveWindow does nothing until these are
     * set.
     */
    public WindowManager.LayoutParams layoutParams;

    /**
     * Finger position inside the view at ACTION_DOWN. It is subtracted from the raw position so
     * the window follows the finger without jumping.
     */
    public float touchOffsetY;
    public float touchOffsetX;
    /**
     * Latest raw screen position of the finger, refreshed on every touch event before the action
     * is handled.
     */
    public float touchRawY;
    public float touchRawX;

    /**
     * Set by beginPush; onPushSuccess and stopPushWithMessage dereference it, so beginPush must
     * run before either of them.
     */
    public PushParams pushParams;

    public final Point displaySize = new Point();

    /**
     * Raw position at ACTION_DOWN, compared at ACTION_UP to tell a tap from a drag.
     */
    public float downRawX;
    public float downRawY;

    /**
     * Runs from the constructor, so the capture service starts as soon as the view exists, before
     * any push parameters are set.
     */
    public final void init() {
        setupView();
        startCaptureService();
    }

    public final void startCaptureService() {
        Intent capIntent = new Intent(getContext(), CapScreenService.class);
        getContext().startService(capIntent);
    }

    public final void setupView() {
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater.from(getContext()).inflate(R.layout.view_student_show, this);
        surfaceView = findViewById(R.id.sv);
        // The callbacks are empty; the surface only reaches the push library in startLivePush.
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            }
        });
        surfaceView.setZOrderOnTop(true);
        surfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
    }

    /**
     * EventBus calls this only while the view is attached and registered. Status 0 carries the
     * push URL, 2 shows the failure dialog and 1 handles the end; any other status is ignored.
     */
    @Subscribe
    public void handlePush(PushResult result) {
        int state = result.getStatus();
        //推流开启
        if (state == 0) {
            String rtspUrl = result.getPushUrl();
            onPushSuccess(rtspUrl);
        } else if (state == 2) {
            showPushFailDialog(result.getMsg());
        } else if (state == 1) {
            onPushEnded();
        }
    }

    /**
     * Not cancelable, so the confirm button, which also closes the float view, is the only way
     * out.
     */
    public final void showPushFailDialog(String msg) {
        CustomerDialog dialog = new CustomerDialog(getContext());
        dialog.setTitleText(R.string.common_dialog_title);
        dialog.addMessage(R.string.ic_push_fail);
        dialog.setCancelable(false);
        dialog.setPositiveButton(R.string.sure, (dialog1, which) -> onFailConfirmed(dialog1, which));
        dialog.show();
    }

    private void onFailConfirmed(DialogInterface dialog, int which) {
        //推流失败则主动悬浮窗关闭
        dialog.dismiss();
        FloatWindowManager.getInstance(getContext()).closeFloatView();
    }

    public final void onPushSuccess(String rtspUrl) {
        CxToast.makeText(getContext(), R.string.ic_push_success).show();

        // Replaces whatever listener the shared ScreenSocketClient held; when that client reports
        // a stop, the float view closes.
        ScreenSocketClient.getInstance().setListener(new ScreenSocketClient.ScreenSocketListener() {
            @Override
            public void onSuccess() {
                // 什么都不做，且没有什么可做的
            }

            @Override
            public void onStop() {
                FloatWindowManager.getInstance(getContext()).closeFloatView();
            }
        });
        ScreenSocketClient.getInstance().startRtsp(getContext(), pushParams.getCommand(),
                pushParams.getIp(), pushParams.getPort(), rtspUrl);
    }


    public final void onPushEnded() {
        LogFacade.getInstance().info("推流已结束");
        // The capture service is stopped only on API level 26 and above; on lower levels it is
        // left running here.
        if (Build.VERSION.SDK_INT >= 26) {
            Intent capIntent = new Intent(getContext(), CapScreenService.class);
            getContext().stopService(capIntent);
        }
    }

    public void beginPush(Intent intent, int instantRequestCode, PushParams pushParams) {
        this.pushParams = pushParams;
        // The push starts 300 ms after this call, through the view's message queue. pushParams is
        // stored first because startLivePush reads it.
        postDelayed(() -> {
            startLivePush(intent, instantRequestCode);
        }, 300);
    }

    private void startLivePush(Intent capScreenIntent, int capScreenCode) {
        LiveRtspConfig config = new LiveRtspConfig();
        // The capture intent and request code come straight from the beginPush caller.
        config.pushdev = 1;
        config.capScreenIntent = capScreenIntent;
        config.capScreenCode = capScreenCode;
        // The audio setting is written as a string before initLiveRtspConfig is called.
        Config.saveEnableAudio(getContext(), "" + pushParams.getAudioType());
        config.initLiveRtspConfig(getContext());
        EasyScreenLiveAPI.startPush(config, surfaceView);
    }

    public NetworkChangeReceiver receiver;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerEventBus();
        // The same receiver object is kept across attaches and registered again on each attach.
        if (receiver == null) {
            receiver = new NetworkChangeReceiver();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getContext().registerReceiver(receiver, intentFilter);
        setKeepScreenOn(true);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterEventBus();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; that case is logged and ignored. Nulling receiver makes a second detach skip
        // the call.
        try {
            if (receiver != null) {
                getContext().unregisterReceiver(receiver);
                receiver = null;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        setKeepScreenOn(false);
    }

    public final void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    public final void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    public void setWindowLayoutParams(WindowManager.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
    }

    /**
     * ACTION_DOWN records where the drag starts, ACTION_MOVE repositions the window, and ACTION_UP
     * treats movement under 4 px on both axes as a tap. Example: down at (100, 200) and up at
     * (102, 203) give 2 and 3, so the float view hides and StudentShowFinishActivity opens.
     * Returning true keeps the rest of the gesture coming to this view.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchRawX = event.getRawX();
        touchRawY = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                touchOffsetX = event.getX();
                touchOffsetY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                moveWindow();
                break;
            case MotionEvent.ACTION_UP:
                touchOffsetX = 0;
                touchOffsetY = 0;
                float x = Math.abs(touchRawX - downRawX);
                float y = Math.abs(touchRawY - downRawY);

                if (x < 4 && y < 4) {
                    FloatWindowManager.getInstance(getContext()).hideFloatView();
                    Intent intent = new Intent(getContext(), StudentShowFinishActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK lets the activity start from a view context that may
                    // not be an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Acts only on the connectivity broadcast; the Wi-Fi state action it is also registered for
     * falls through. When CommonUtils2 reports no network, the network error screen opens.
     */
    public class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                if (!CommonUtils2.isNetworkAvailable(context)) {
                    openStudentShowError();
                }
            }
        }
    }


    public final void openStudentShowError() {
        Intent intent = new Intent(getContext(), StudentShowNetActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    /**
     * Places the window's top-left corner at the finger's raw position minus the down offset,
     * clamped so the view stays on the real display. Example: on a 1080 x 1920 display a 300 x 400
     * view has maxX 780; raw x 1000 with offset 50 gives 950, which is clamped to 780. y is
     * clamped the same way, to at most 1520.
     */
    public final void moveWindow() {
        if (layoutParams == null) {
            return;
        }
        Display display = windowManager.getDefaultDisplay();
        display.getRealSize(displaySize);
        float maxX = displaySize.x - getWidth();
        float maxY = displaySize.y - getHeight();
        float newX = touchRawX - touchOffsetX;
        float newY = touchRawY - touchOffsetY;
        // Start and top gravity make x and y offsets from the display's top-left corner.
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        if (newX < 0) {
            newX = 0;
        }
        if (newY < 0) {
            newY = 0;
        }
        if (newX > maxX) {
            newX = maxX;
        }
        if (newY > maxY) {
            newY = maxY;
        }
        layoutParams.x = (int) newX;
        layoutParams.y = (int) newY;
        windowManager.updateViewLayout(this, layoutParams);
    }

    public void showFinishMessage() {
        showMessageRes(R.string.ic_show_finish2);
    }

    public void showMessageRes(int showFinishRes) {
        String msg = getContext().getResources().getString(showFinishRes);
        stopPushWithMessage(msg);
    }

    /**
     * Shows the message, stops the socket sharing and the push, then sends a status chosen by the
     * command in pushParams. Command 10 sends 11, 21 sends 22, and 4 sends 5 and also posts
     * PushingToggle(false); any other command sends nothing.
     */
    public void stopPushWithMessage(String msg) {
        CxToast.makeText(getContext(), msg).show();
        ScreenSocketClient.getInstance().stopSharing();
        EasyScreenLiveAPI.stopPush();

        if (pushParams.getCommand() == 10) {
            ScreenSocketClient.getInstance().
                    startStatus(getContext(),
                            11,
                            pushParams.getIp(),
                            pushParams.getPort());
        }
        if (pushParams.getCommand() == 21) {
            ScreenSocketClient.getInstance().
                    startStatus(getContext(),
                            22,
                            pushParams.getIp(),
                            pushParams.getPort());
        }
        if (pushParams.getCommand() == 4) {
            ScreenSocketClient.getInstance().
                    startStatus(getContext(),
                            5,
                            pushParams.getIp(),
                            pushParams.getPort());
            EventBus.getDefault().post(new PushingToggle(false));
        }
    }
}
