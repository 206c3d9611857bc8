/*
 * Plays a shared screen as an RTSP stream in a TextureView and checks the sharing device over
 * HTTP. The stream URL and device IP come from intent extras. The player is built once the
 * texture's surface is available and stopped when that surface is destroyed, when the activity is
 * destroyed, or through stopAndFinish. Player events arrive on the main thread through
 * resultReceiver; they record the video size, schedule frame grabs, or close the screen on one
 * error code. Each onResume queries the device's status endpoint, and any failure there shows a
 * blocking dialog whose only button ends playback.
 */
package com.elnoren.mobile.intelligentclassroom;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.widget.ImageButton;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.net2.RetrofitProvider;

import org.easydarwin.video.EasyPlayerClient;
import org.json.JSONException;
import org.json.JSONObject;

import screencode.ScreenApi;

@NBSInstrumented
public class ShareScreenActivity extends BaseIcActivity {
    public static final String EXTRA_RTSP_URL = "share_screen_rtsp_url";
    public static final String EXTRA_RTSP_IP = "share_screen_rtsp_ip";
    public static final String EXTRA_TYPE = "type";
    @SuppressLint("StaticFieldLeak")
    public static ShareScreenActivity instance;
    public ResultReceiver resultReceiver;
    public EasyPlayerClient playerClient;
    public TextureView textureView;
    public String rtspUrl;
    public String rtspIp;
    /**
     * Fixed to 1 in init and passed unchanged to the player's start call.
     */
    public int transportType;
    /**
     * videoWidth and videoHeight stay 0 until a result code 2 reports them, and captureFrame does
     * nothing while either is 0.
     */
    public int videoWidth;
    public int videoHeight;
    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_screen);
        SwipeBackHelper.with(this).setSwipeBackEnabled(false);
        instance = this;
        init();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        // Runs on every resume, so coming back from the Wi-Fi settings opened by the network
        // dialog checks the device again.
        queryDeviceStatus(rtspIp);
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // stopPlayer nulls playerClient, so a stop already done by the surface callback or
        // stopAndFinish makes this call a no-op.
        stopPlayer();
        instance = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key, so only the close button or a dialog button leaves the screen;
        // other keys return false without reaching super.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    public final void init() {
        rtspUrl = getIntent().getStringExtra(EXTRA_RTSP_URL);
        rtspIp = getIntent().getStringExtra(EXTRA_RTSP_IP);
        transportType = 1;

        textureView = (TextureView) findViewById(R.id.player);
        textureView.setKeepScreenOn(true);
        // Non-opaque, so the layout behind shows through until frames arrive; the identity matrix
        // sets no extra scaling or offset.
        textureView.setOpaque(false);
        textureView.setTransform(new Matrix());
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // Playback can start only here, once a surface exists to draw into.
                startPlayer(surface);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                stopPlayer();
                // Returning true lets the TextureView release the SurfaceTexture; the player is
                // stopped first so it no longer draws into it.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });
        ((ImageButton) findViewById(R.id.close)).setOnClickListener((v) -> {
            NBSActionInstrumentation.onClickEventEnter(v);
            stopAndFinish();
            NBSActionInstrumentation.onClickEventExit();
        });
        // new Handler() binds to the main thread running onCreate, so results are delivered there
        // and may touch views.
        resultReceiver = new ResultReceiver(new Handler()) {
            @Override
            public void onReceiveResult(int resultCode, Bundle resultData) {
                super.onReceiveResult(resultCode, resultData);
                // Code 1 schedules a frame grab, code 2 carries the video size, and codes 3 to 6
                // close the screen only when errorcode is -115; any other code or error value is
                // ignored. A missing size key reads as 0, which keeps captureFrame disabled.
                if (resultCode == 1) {
                    postCaptureFrame();
                } else if (resultCode == 2) {
                    videoWidth = resultData.getInt("extra-video-width");
                    videoHeight = resultData.getInt("extra-video-height");
                } else if (resultCode == 3 ||
                        resultCode == 6 ||
                        resultCode == 5 || resultCode == 4) {
                    int errorCode = resultData.getInt("errorcode");
                    if (errorCode == -115) {
                        stopAndFinish();
                    }
                }
            }
        };
    }

    public final void postCaptureFrame() {
        // Queued on the view's message queue, so the grab runs on the UI thread after the current
        // event.
        textureView.post(() -> {
            captureFrame();
        });
    }

    public final void stopAndFinish() {
        stopPlayer();
        finish();
    }

    private void captureFrame() {
        // The bitmap matches the reported video size, e.g. 1280 by 720 in ARGB_8888 takes 1280 *
        // 720 * 4 = 3,686,400 bytes.
        if (videoWidth != 0 && videoHeight != 0) {
            Bitmap bitmap = Bitmap.createBitmap(videoWidth, videoHeight, Bitmap.Config.ARGB_8888);
            textureView.getBitmap(bitmap);
            bitmap.recycle();
        }
    }

    public final void startPlayer(SurfaceTexture surface) {
        playerClient = new EasyPlayerClient(this, "79393674363536526D343241564B46636F313645634F786A623230755932686862336870626D6375625739696157786C567778576F4E6A773430566863336C4559584A33615735555A57467453584E55614756435A584E30514449774D54686C59584E35", new Surface(surface), resultReceiver);
        try {
            // Anything start throws is only printed; the activity stays open with no stream.
            playerClient.start(rtspUrl, transportType, 3, 1, "", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void stopPlayer() {
        if (playerClient != null) {
            // Nulled after stopping so repeated calls do nothing.
            playerClient.stop();
            playerClient = null;
        }
    }


    @Override
    public void onNetworkStateChanged(boolean network, boolean networkType) {
        super.onNetworkStateChanged(network, networkType);
        // Only a loss of network shows the dialog; regaining it neither dismisses it nor restarts
        // the player, and each loss builds a new dialog.
        if (!network) {
            showNetworkDialog();
        }
    }

    public final void showNetworkDialog() {
        // No dialog once finish has been called, e.g. after stopAndFinish.
        if (!isFinishing()) {
            CustomerDialog dialog = new CustomerDialog(this);
            dialog.setTitleText(R.string.common_dialog_title);
            dialog.addMessage(R.string.ic_network_interrupt);
            dialog.setCancelable(false);
            // The negative button ends playback and closes; the positive one opens Wi-Fi settings
            // and leaves the player running. Being non-cancelable, the dialog needs one of the
            // two.
            dialog.setNegativeButton(R.string.pcenter_contents_button_hint3, (d,i)->{
                d.dismiss();
                stopAndFinish();
            });
            dialog.setPositiveButton(R.string.course_teacher_student_setting, (d,i)->{
                d.dismiss();
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            });
            dialog.show();
        }
    }

    public void showErrorDialog() {
        if (!isFinishing()) {
            CustomerDialog dialog = new CustomerDialog(this);
            dialog.setTitleText(R.string.common_dialog_title);
            dialog.addMessage(R.string.ic_finish);
            dialog.setCancelable(false);
            // The only way out of this dialog ends playback and closes the screen.
            dialog.setPositiveButton(R.string.sure, (d,i)->{
                d.dismiss();
                stopAndFinish();
            });
            dialog.show();
        }
    }

    public final void queryDeviceStatus(String ip) {
        // Connects to port 8123 on the device IP with a 2-second connect timeout, and observes the
        // result with this activity as owner.
        RetrofitProvider.createRetrofitBuilder()
                .setConnectTimeoutMillis(2000L)
                .build("http://"+ip+":8123/")
                .create(ScreenApi.class)
                .getScreenSharedStatus()
                .observe(this, resource -> {
                    ShareScreenActivity activity = ShareScreenActivity.this;
                    // A null resource, an empty body, a status other than 1 or an error result
                    // each show the error dialog. optInt gives 0 for a missing "status", so that
                    // case shows it too. Unparseable JSON is only printed and playback continues.
                    // A resource that is neither success nor error does nothing.
                    if (resource == null) {
                        activity.showErrorDialog();
                    } else if (resource.isSuccess()) {
                        String data = resource.data;
                        if (TextUtils.isEmpty(data)) {
                            activity.showErrorDialog();
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(data);
                                int status = jsonObject.optInt("status");
                                if (status != 1) {
                                    activity.showErrorDialog();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (resource.isError()) {
                        //请求失败，退出播放
                        activity.showErrorDialog();
                    }
                });
    }
}
