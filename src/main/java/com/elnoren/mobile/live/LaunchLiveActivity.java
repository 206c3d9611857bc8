/*
 * Decides whether a live-class launch request ends in starting the user's own broadcast, watching
 * someone else's stream, playing a replay or a screen cast, then hands off to that screen and
 * finishes itself. onCreate reads the "method" extra and the launch fields from the intent. For
 * "live" with liveParamsStr set, the path runs through a mobile-data confirmation, a server status
 * request and routeToLive; with no liveParamsStr it runs through the invite flow. "replay" goes
 * straight to openReplay after the same data check. Starting one's own live also needs login
 * certification and a per-user accepted protocol, which re-enters openLiveScreen through
 * onActivityResult.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;

import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.mobile.R;
import com.elnoren.mobile.login.RealNameHelper;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import live.LiveService2;
import app.net2.RetrofitProvider;
import app.net2.Resource2;
import app.util4.CommonUtils2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播的跳转页面，处理网络的判断
 */
@NBSInstrumented
public class LaunchLiveActivity extends BaseActivity {

    /**
     * Raw launch string from the intent; openLiveScreen only tests whether it is empty, and empty
     * means a new broadcast carrying the invite extras rather than one described by liveParams.
     */
    public String liveParamsStr;

    /**
     * Parsed from the intent in onCreate; routeToLive reads this field rather than its own
     * parameter when checking ownership and building the cast URL.
     */
    public LiveParams liveParams;

    public String subTitle;

    /**
     * When true, the mobile-data dialog and the login check are skipped, and the flag is forwarded
     * to LiveActivity and ReplayActivity.
     */
    public boolean isStartFromFloatView;  //是否从悬浮窗进来

    /**
     * Invite extras: set from the intent in onCreate, set again by startLiveWithInvite, and
     * forwarded only on the empty-liveParamsStr path of openLiveScreen.
     */
    public String showInvite;
    public String source;
    public String sourceKey;

    public NBSTraceUnit traceUnit;

    /**
     * Request code matched in onActivityResult so that only the protocol screen's result restarts
     * openLiveScreen.
     */
    public static final int REQUEST_CODE_PROTOCOL = 65377;

    public static final int REQUEST_CODE_SCAN = 52354;

    /**
     * Status sent to routeToLive when the server reply is an error, is not valid JSON or has no
     * "livestatus" value; it shows an error toast and opens nothing.
     */
    public static final int LIVE_STATUS_CLOSED = 3856;

    /**
     * Observer callback for requestLiveStatus. For example, data {"livestatus":"4"} parses to 4
     * and routes to replay, while {} gives an empty optString and routes as closed.
     */
    private void handleLiveStatus(Context context, final LiveParams liveParams, final String subTitle, Resource2<String> resource2) {
        // A null emission is ignored, so no route or toast happens for it.
        if (resource2 == null) {
            return;
        }

        // A result that is neither success nor error, or a success with null data, also does
        // nothing here.
        if (resource2.isSuccess() && resource2.data != null) {
            try {
                JSONObject object = new JSONObject(resource2.data);
                String s = object.optString("livestatus");
                if (!StringUtils3.isEmpty(s)) {
                    routeToLive(context, liveParams, subTitle, Integer.parseInt(s));
                } else {
                    routeToLive(context, liveParams, subTitle, LIVE_STATUS_CLOSED);
                }
            } catch (JSONException e) {
                routeToLive(context, liveParams, subTitle, LIVE_STATUS_CLOSED);
                e.printStackTrace();
            }
        } else if (resource2.isError()) {
            routeToLive(context, liveParams, subTitle, LIVE_STATUS_CLOSED);
        }
    }


    /**
     * Opens the live screen only after the real-name certification callback reports success; there
     * is no handling here for a failed check.
     */
    public final void loginThenStart() {
        RealNameHelper.checkCertifyWithNotice(this, new RealNameHelper.RealNameCallback() {
            @Override
            public void onSuccess() {
                openLiveScreen();
            }
        });
    }

    /**
     * Refuses to start while LiveStatusStore reports a voice live in progress, showing a toast and
     * leaving this screen open.
     */
    public final void checkVoiceLiveAndStart() {
        if (LiveStatusStore.getStatusValue()) {
            CxToast.makeText(LaunchLiveActivity.this, R.string.vl_is_voice_living).show();
        } else {
            loginThenStart();
        }
    }

    /**
     * Chooses the screen from the server status: the closed value shows an error, 4 opens the
     * replay, and any other value is treated as live and split by whether the current account owns
     * it.
     */
    public final void routeToLive(Context context, LiveParams liveParams, String subTitle, int liveStatus) {

        if (liveStatus == LIVE_STATUS_CLOSED) {
            CxToast.makeText(context, R.string.live_status_error).show();
        } else if (liveStatus == 4) {
            openReplay(context, liveParams, subTitle);
        } else {
            // Own live: blocked with a toast if a live is already running, unless re-entering from
            // the floating window, which goes straight to openLiveScreen without login.
            if (isOwnLive(this.liveParams)) {
                if (!isStartFromFloatView && LiveStatusStore.getStatusValue()) {
                    CxToast.makeText(LaunchLiveActivity.this, R.string.vl_is_living).show();
                } else {
                    if (isStartFromFloatView) {  //如果是从悬浮窗进来，就不需要登录
                        openLiveScreen();
                    } else {
                        loginThenStart();
                    }
                }

            } else {
                //如果正在投屏状态，则按投屏开始直播
                ClassCastScreenManager manager = ClassCastScreenManager.getInstance();
                // Viewer of another's live: when the cast manager reports status 1, the RTMP pull
                // URL is sent to the cast instead of opening LiveActivity.
                if (manager.getStatus() == 1) {  //如果正在播放中
                    manager.openWebCast(this, this.liveParams.getPullUrl().getRtmpPullUrl(), "", "", "", this.subTitle);
                } else {
                    Intent intent = new Intent(context, LiveActivity.class);
                    intent.putExtra("liveParams", liveParams);
                    intent.putExtra("subTitle", subTitle);
                    intent.putExtra("isStartFromFloatView", isStartFromFloatView);
                    startActivity(intent);
                    finish();
                }
            }
        }
    }

    /**
     * The result comes back through onActivityResult with REQUEST_CODE_PROTOCOL.
     */
    public final void openLiveProtocol() {
        Intent intent = new Intent(this, LiveProtocolActivity.class);
        startActivityForResult(intent, REQUEST_CODE_PROTOCOL);
    }

    /**
     * Acceptance is stored per account. For uid 77 the key is "status_77"; only a stored value of
     * 1 counts, and a missing key reads as 0.
     */
    public final boolean isProtocolAccepted() {
        SharedPreferences sp = getSharedPreferences("liveProtocol", Context.MODE_PRIVATE);
        return sp.getInt("status_" + AccountManager.getInstance().getAccount().getUid(), 0) == 1;
    }

    /**
     * Asynchronous: the answer is delivered to handleLiveStatus, and the context must also be a
     * LifecycleOwner for the cast in this method to succeed.
     */
    public final void requestLiveStatus(Context context, LiveParams liveParams, String subTitle) {
        RetrofitProvider.createRetrofit("https://live.example/")
                .create(LiveService2.class)
                .getLiveStatus(liveParams.getStreamName(), liveParams.getVdoid())
                .observe((LifecycleOwner) context, resource -> handleLiveStatus(context, liveParams, subTitle, resource));
    }

    /**
     * Needs a non-empty m3u8 URL in the download address; without it a "no address" toast is shown
     * and the activity finishes.
     */
    public final void openReplay(Context context, LiveParams liveParams, String subTitle) {
        if (liveParams != null && liveParams.getDownUrl() != null
                && !StringUtils3.isEmpty(liveParams.getDownUrl().getM3u8Url())) {

            //点击回放按钮，如果正要投屏，则按投屏处理
            ClassCastScreenManager manager = ClassCastScreenManager.getInstance();
            // As in routeToLive, an active cast (status 1) receives the m3u8 URL in place of
            // ReplayActivity.
            if (manager.getStatus() == 1) {
                manager.openWebCast(context, liveParams.getDownUrl().getM3u8Url(), "", "", "", subTitle);
            } else {
                Intent intent = new Intent(context, ReplayActivity.class);
                intent.putExtra("liveParams", liveParams);
                intent.putExtra("subTitle", subTitle);
                intent.putExtra("isStartFromFloatView", isStartFromFloatView);
                startActivity(intent);
                finish();
            }
        } else {
            CxToast.makeText(context, context.getResources().getString(R.string.live_no_address)).show();
            finish();
        }
    }

    /**
     * Compares the live's puid, turned into a string, with the account's puid. For example puid
     * 1024 becomes "1024"; a null liveParams is never owned.
     */
    public final boolean isOwnLive(LiveParams liveParams) {
        return liveParams != null && StringUtils3.isEqual("" + liveParams.getPuid(), AccountManager.getInstance().getAccount().getPuid());
    }

    /**
     * The lls argument is not read; the route is decided only after the status request returns.
     */
    public final void startLive(Context context, String lls, LiveParams liveParams, String subTitle) {
        requestLiveStatus(context, liveParams, subTitle);
    }

    /**
     * Shows a non-cancelable confirmation when on mobile data; Cancel finishes the activity,
     * Continue proceeds to the status request.
     */
    public void startLiveWithWifiCheck(Context context, String lls, LiveParams liveParams, String subTitle) {
        if (isStartFromFloatView) {
            startLive(context, lls, liveParams, subTitle);
        } else {
            if (CommonUtils2.isMobileConnected(context)) {
                CustomerDialog dialog = new CustomerDialog(context);
                dialog.setTitleText(R.string.live_tip);
                dialog.addMessage(R.string.not_wifi_tip);
                dialog.setCancelable(false);
                dialog.setNegativeButton(R.string.cancel, (dialogInterface, which) -> {
                    dialogInterface.dismiss();
                    finish();
                });
                dialog.setPositiveButton(R.string.live_go_on, (dialogInterface, which) -> {
                    dialogInterface.dismiss();
                    startLive(context, lls, liveParams, subTitle);
                });
                dialog.show();
            } else {
                startLive(context, lls, liveParams, subTitle);
            }
        }
    }

    /**
     * Stores the invite extras first so openLiveScreen can forward them after the asynchronous
     * dialog, certification or protocol steps return.
     */
    public final void startLiveWithInvite(Context context, String showInvite, String source, String key) {
        this.showInvite = showInvite;
        this.source = source;
        this.sourceKey = key;
        if (CommonUtils2.isMobileConnected(context)) {
            CustomerDialog dialog = new CustomerDialog(context);
            dialog.setTitleText(R.string.live_tip);
            dialog.addMessage(R.string.not_wifi_tip);
            dialog.setCancelable(false);
            dialog.setNegativeButton(R.string.cancel, (dialogInterface, which) -> {
                dialogInterface.dismiss();
                finish();
            });
            dialog.setPositiveButton(R.string.live_go_on, (dialogInterface, which) -> {
                dialogInterface.dismiss();
                checkVoiceLiveAndStart();
            });
            dialog.show();
        } else {
            checkVoiceLiveAndStart();
        }
    }


    /**
     * Three branches: an empty liveParamsStr starts a new broadcast with invite extras; an owned
     * live opens LiveActivity with liveParams; both need the protocol accepted. Any other live
     * goes to a cast or to LiveActivity without that check.
     */
    public final void openLiveScreen() {
        if (StringUtils3.isEmpty(liveParamsStr)) {
            if (!isProtocolAccepted()) {
                openLiveProtocol();
            } else {
                Intent intent = new Intent(this, LiveActivity.class);
                intent.putExtra("showInvite", showInvite);
                intent.putExtra("source", source);
                intent.putExtra("sourceKey", sourceKey);
                startActivity(intent);
                finish();
            }
        } else if (isOwnLive(liveParams)) {
            if (!isProtocolAccepted()) {
                openLiveProtocol();
            } else {
                Intent intent = new Intent(this, LiveActivity.class);
                intent.putExtra("liveParams", liveParams);
                intent.putExtra("subTitle", subTitle);
                intent.putExtra("isStartFromFloatView", isStartFromFloatView);
                startActivity(intent);
                finish();
            }
        } else {
            //如果正在投屏状态，则按投屏开始直播
            ClassCastScreenManager manager = ClassCastScreenManager.getInstance();
            if (manager.getStatus() == 1) {  //如果正在播放中
                // This path sends the original pull URL, while routeToLive sends the RTMP pull
                // URL.
                manager.openWebCast(this, liveParams.getPullUrl().getOriginalPullUrl(), "", "", "", subTitle);
            } else {
                Intent intent = new Intent(this, LiveActivity.class);
                intent.putExtra("liveParams", liveParams);
                intent.putExtra("subTitle", subTitle);
                intent.putExtra("isStartFromFloatView", isStartFromFloatView);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Same mobile-data confirmation as startLiveWithWifiCheck, but Continue opens the replay
     * directly with no status request.
     */
    public final void startReplayWithWifiCheck(Context context, LiveParams liveParams, String subTitle) {
        if (isStartFromFloatView) {
            openReplay(context, liveParams, subTitle);
        } else {
            if (CommonUtils2.isMobileConnected(context)) {
                CustomerDialog dialog = new CustomerDialog(context);
                dialog.setTitleText(R.string.live_tip);
                dialog.addMessage(R.string.not_wifi_tip);
                dialog.setCancelable(false);
                dialog.setNegativeButton(R.string.cancel, (dialogInterface, which) -> {
                    dialogInterface.dismiss();
                    finish();
                });
                dialog.setPositiveButton(R.string.live_go_on, (dialogInterface, which) -> {
                    dialogInterface.dismiss();
                    openReplay(context, liveParams, subTitle);
                });
                dialog.show();
            } else {
                openReplay(context, liveParams, subTitle);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Accepting the protocol re-runs openLiveScreen, which now passes isProtocolAccepted if
        // the protocol screen saved status 1; any other result closes this screen.
        if (requestCode == REQUEST_CODE_PROTOCOL){
            if (resultCode == RESULT_OK) {
                openLiveScreen();
            } else {
                finish();
            }
        }
    }

    /**
     * The tracing start and end calls bracket the whole method, including the early return, so
     * every exit reports the end of creation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch_live);
        SwipeBackHelper.of(this).setSwipeBackEnabled(false);
        Intent intent = getIntent();
        String method = intent.getStringExtra("method");
        // A missing or blank "method" ends the launch immediately, before any fields are read.
        if (StringUtils3.isBlank(method)) {
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }

        // Fields are filled before dispatch because the later asynchronous callbacks read them
        // rather than the intent.
        liveParamsStr = intent.getStringExtra("liveParamsStr");
        liveParams = intent.getParcelableExtra("liveParams");
        subTitle = intent.getStringExtra("subTitle");
        isStartFromFloatView = intent.getBooleanExtra("isStartFromFloatView", false);
        showInvite = intent.getStringExtra("showInvite");
        source = intent.getStringExtra("source");
        sourceKey = intent.getStringExtra("sourceKey");

        // Unrecognised method values finish the activity.
        if (StringUtils3.isEqual(method, "live")) {
            if (StringUtils3.isEmpty(liveParamsStr)) {
                startLiveWithInvite(this, showInvite, source, sourceKey);
            } else {
                startLiveWithWifiCheck(this, liveParamsStr, liveParams, subTitle);
            }
        } else if (StringUtils3.isEqual(method, "replay")) {
            startReplayWithWifiCheck(this, liveParams, subTitle);
        } else {
            finish();
        }

        // Tapping anywhere on the container closes this screen, for example while a dialog is not
        // shown.
        findViewById(R.id.container).setOnClickListener(view -> {
            NBSActionInstrumentation.onClickEventEnter(view);
            finish();
            NBSActionInstrumentation.onClickEventExit();
        });
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Passes each touch to gesture instrumentation before normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        NBSGestureInstrument.dispatchTouchEvent(motionEvent);
        return super.dispatchTouchEvent(motionEvent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The lifecycle overrides only wrap the superclass call with instrumentation begin and end
     * hooks.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
