/*
 * Hosts one WebAppViewerFragment and routes device events, activity results and back presses
 * between the web page and Android. onCreate builds WebViewerParams from the intent, falling back
 * to plain "url", "title" and "extras" extras, and creates the fragment only when params exist. It
 * starts the orientation sensor unless a guest still has to accept the privacy policy, and
 * registers a local refresh receiver. Orientation changes and volume keys reach the page as JSON
 * events through fragment.sendJsEvent. Back presses pass through a JsCondition set via
 * onCondition, the fragment's history, a double-press exit confirm and full-screen callbacks
 * before the activity closes; onDestroy undoes the receiver, sensor, callbacks and timer.
 */
package com.elnoren.mobile.webapp.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.webkit.ValueCallback;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.library.app.swipeback.SwipeBackCallback;
import com.elnoren.mobile.R;
import com.elnoren.mobile.activity.BlockIntentListener;
import com.elnoren.mobile.activity.PrivacyPolicyHelper;
import com.elnoren.mobile.webapp.ActivityFinisher;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.jsprotocal.ConditionListener;
import com.elnoren.mobile.webapp.jsprotocal.JsCondition;
import com.elnoren.study.account.AccountManager;
import com.gartetor.ui.WebClient;
import com.gartetor.util.ImageLoader2;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

@NBSInstrumented
public class WebAppViewerActivity extends BaseActivity implements ConditionListener {

    /**
     * Local broadcast action that makes FragmentReceiver reload the current page; registered in
     * onCreate, unregistered in onDestroy.
     */
    public static final String ACTIVITY_ACTION = "com.elnoren.mobile.webapp.ui.MapWebAppViewerActivity";
    public WebViewerParams viewerParams;
    public WebAppViewerFragment fragment;
    public WebAppViewerFragment.OnLoadUrlListener loadUrlListener;
    public JsCondition backInterceptor;
    public FragmentReceiver fragmentReceiver;
    public OrientationSensor orientationSensor;
    public ActivityFinisher fullScreenHelper;
    /**
     * Replaced by a fresh Timer on each first press in handleExitConfirm, because a cancelled
     * java.util.Timer cannot schedule again.
     */
    public Timer exitTimer = new Timer();
    /**
     * Counted by handleExitConfirm and reset to 0 either by the timer two seconds after the first
     * press or when the second press exits. Written from the timer thread too, so access goes
     * through this activity's monitor.
     */
    public int backPressCount;
    /**
     * Main-thread handler used only to debounce onTopResumedActivityChanged.
     */
    public Handler handler = new Handler();
    public NBSTraceUnit _nbs_trace;

    /**
     * Blocks swipe-to-close while the fragment has previous history or asks to intercept swipes;
     * with no fragment, swipes are never blocked.
     */
    public SwipeBackCallback swipeBackListener = new SwipeBackCallback() {
        @Override
        public boolean interceptSwipeBack() {
            return fragment != null && (fragment.hasPrevious() || fragment.isInterceptSwipeBack());
        }
    };

    /**
     * Current orientation band: 0 portrait, 1 landscape, 2 reverse portrait, 3 reverse landscape,
     * matching applyRequestedOrientation.
     */
    public int orientationMode = 0;
    /**
     * Read once in onCreate from the system auto-rotate setting; later changes to that setting are
     * not seen.
     */
    public boolean systemRotationOn = false;
    /**
     * Set in onPause and cleared in onResume so the delayed top-resumed event is not posted while
     * paused.
     */
    public boolean paused = false;
    /**
     * Time in ms of the last posted top-resumed event; 0 means none yet, which canRefresh treats
     * as due.
     */
    public long lastRefreshTime = 0;

    public BlockIntentListener privacyCallback;

    /**
     * Reloads the page and sends refresh event 1 to it; does nothing if the fragment or its
     * WebClient is absent.
     */
    public class FragmentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (fragment != null) {
                if (fragment.getWebClient() != null) {
                    fragment.getWebClient().reload();
                    fragment.sendRefreshEvent(1);
                }
            }
        }
    }

    public WebAppViewerActivity(){
        // Only the secondary choice of the privacy dialog starts the orientation sensor; onCreate
        // registers this callback in place of starting the sensor when a guest has not accepted
        // the policy.
        privacyCallback = new BlockIntentListener() {
            @Override
            public void onPrimary() {

            }

            @Override
            public void onSecondary() {
                enableOrientationSensor();
            }

            @Override
            public void onDismiss() {

            }
        };
    }

    public class OrientationSensor extends OrientationEventListener {

        public OrientationSensor(Context context) {
            super(context);
        }

        /**
         * orientation is in degrees 0–359. Four bands map to modes, and readings in the gaps
         * between them keep the previous mode. For example, 95° gives mode 3, and a reading of 40°
         * right after leaves mode 3. Each band returns early when its mode is already current, so
         * the page hears only real changes.
         */
        @Override
        public void onOrientationChanged(int orientation) {
            if(orientation==ORIENTATION_UNKNOWN){
                return;
            }
            if(orientation>350||orientation<20){
                if(orientationMode==0){//竖直
                    return;
                }
                orientationMode=0;
                notifyOrientationChanged();
            }
            else if(orientation>70&&orientation<110){
                if(orientationMode==3){//反向横排
                    return;
                }
                orientationMode=3;
                notifyOrientationChanged();
            }
            else if(orientation>160&&orientation<200){
                if(orientationMode==2){//相反竖直
                    return;
                }
                orientationMode=2;
                notifyOrientationChanged();
            }
            else if(orientation>250&&orientation<290){
                if(orientationMode==1){//正向横排
                    return;
                }
                orientationMode=1;
                notifyOrientationChanged();
            }
            // Reached after a mode change or for a gap reading; with auto-rotate flag 1 the screen
            // is locked to the current mode's orientation.
            if(viewerParams!=null&&viewerParams.getAutoRotateFlag()==1){
                applyRequestedOrientation();
            }
        }
    }

    public final String buildOrientationJson(int code) {
        JSONObject json = new JSONObject();
        try {
            json.put("orientation", code);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Builds {"status":1} for volume up and {"status":2} for volume down; any other key yields an
     * empty object.
     */
    public final String buildVolumeJson(int keyCode) {
        JSONObject json = new JSONObject();
        try {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                json.put("status", 1);
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                json.put("status", 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * The page hears orientation changes only when system auto-rotate was on at creation and a
     * fragment exists; orientationMode is tracked either way.
     */
    public final void notifyOrientationChanged() {
        if (systemRotationOn) {
            if (fragment != null) {
                fragment.sendJsEvent("CLIENT_ORIENTATION_EVENT", this.buildOrientationJson(orientationMode));
            }
        }
    }

    /**
     * Each call creates a new listener; on a device that cannot detect orientation it is left
     * disabled and delivers no readings.
     */
    public final void enableOrientationSensor() {
        orientationSensor = new OrientationSensor(this);
        if (orientationSensor.canDetectOrientation()) {
            orientationSensor.enable();
        } else {
            orientationSensor.disable();
        }
    }

    public final void applyRequestedOrientation() {
        switch (orientationMode){
            case 0:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            break;
            case 1:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case 2:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                break;
            case 3:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
        }
    }

    /**
     * The page id comes from the "WebAppViewerFragment_pageId" extra; onCreate calls this only
     * after viewerParams is non-null.
     */
    @NonNull
    public WebAppViewerFragment createFragment() {
        return WebAppViewerFragment.newInstance(
                getIntent().getStringExtra("WebAppViewerFragment_pageId"),
                viewerParams);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A screen a page's protocol handler started answers that handler.
        if (fragment != null && fragment.onProtocolResult(requestCode, resultCode, data)) {
            return;
        }
        // The "level" extra closes a chain of screens. With level 2, this screen returns level 1
        // with RESULT_OK and finishes; a caller handling this code the same way returns 0 and
        // finishes; the screen that receives 0 stays open. Without "level", a "value" extra goes
        // to the page as CLIENT_WEB_EXTRAINFO, and "goBack" true closes this screen as well.
        if (requestCode == 20565) {
            if (data != null) {
                int level = data.getIntExtra("level", -1);
                if (level != -1) {
                    if (level > 0) {
                        data.putExtra("level", --level);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                    return;
                } else {
                    String extras = data.getStringExtra("value");
                    if (extras != null) {
                        if (fragment != null) {
                            fragment.sendJsEvent("CLIENT_WEB_EXTRAINFO", extras);
                        }
                    }
                    Boolean back = data.getBooleanExtra("goBack", false);
                    if (back) {
                        setResult(RESULT_OK, data);
                        finish();
                        return;
                    }
                }
            }
        } else if (requestCode == 34928) {
            // Passes the data to this activity's caller as RESULT_OK whatever the result code, and
            // closes this screen too.
            setResult(RESULT_OK, data);
            finish();
        } else if (requestCode == 12) {
            ValueCallback<Uri> valueCallback = fragment.getWebClient().getUploadCallback();
            if (valueCallback == null) {
                return;
            }

            if (resultCode == RESULT_OK) {
                Uri uri = null;
                if (data != null && resultCode == RESULT_OK) {
                    uri = data.getData();
                }
                // With no returned Intent, the uri falls back to the WebClient's captured file
                // path if that file exists, and a media scan is requested for it; otherwise null
                // is delivered.
                if (uri == null && data == null) {
                    File file = new File(fragment.getWebClient().getCapturedFilePath() == null ? "" : fragment.getWebClient().getCapturedFilePath());
                    if (file.exists()) {
                        uri = Uri.fromFile(file);
                        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
                    }
                }

                LogFacade.createWriter().i(WebAppViewerActivity.class.getSimpleName(),
                        "path:" + fragment.getWebClient().getCapturedFilePath()
                                + ", " + uri);
                valueCallback.onReceiveValue(uri);
                // Clearing the callback means a later result for this request code finds nothing
                // pending and returns early.
                fragment.getWebClient().setUploadCallback(null);
            } else {
                // 取消选择时也必须回调，否则网页无法再次选择文件
                valueCallback.onReceiveValue(null);
                fragment.getWebClient().setUploadCallback(null);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Each step below can end the press before the default back action: hiding the keyboard,
        // the fragment's own history, the exit confirm, stopping subject audio and closing
        // full-screen callbacks.
        View focus = getCurrentFocus();
        if (focus == null) {
            // When nothing has focus, a throwaway View is passed so hideSoftInput still gets a
            // view.
            focus = new View(this);
        }
        ImageLoader2.hideSoftInput(this, focus);
        if ((fragment != null && fragment.isAdded()) && fragment.hasPrevious()) {
            // 优先由Fragment处理
            fragment.onBackPressed();
            return;
        }

        // With systemBtnCanBack set to 1, back never closes this screen alone; it goes to the exit
        // confirm, which calls exitApp on a second press.
        if (viewerParams != null && viewerParams.getSystemBtnCanBack() == 1) {
            handleExitConfirm();
            return;
        }

        if (fragment != null && fragment.isAdded()) {
            fragment.stopSubjectAudio();
        }

        // Open full-screen callbacks take this press instead of closing the activity.
        if (fullScreenHelper.hasCallbacks()) {
            fullScreenHelper.closeAll();
            return;
        }
        super.onBackPressed();
    }

    // 与onBackPressed相同，但不经过Fragment的页面历史
    public void backWithoutHistory() {
        View focus = getCurrentFocus();
        if (focus == null) {
            focus = new View(this);
        }
        ImageLoader2.hideSoftInput(this, focus);

        if (viewerParams != null && viewerParams.getSystemBtnCanBack() == 1) {
            handleExitConfirm();
            return;
        }

        if (fragment != null && fragment.isAdded()) {
            fragment.stopSubjectAudio();
        }

        if (fullScreenHelper.hasCallbacks()) {
            fullScreenHelper.closeAll();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The tracing calls bracket the whole of onCreate.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_app_viewer);
        SwipeBackHelper.get(this).setInterceptor(swipeBackListener);
        fullScreenHelper = new ActivityFinisher(this);
        fragmentReceiver = new FragmentReceiver();
        systemRotationOn = isSystemRotationOn();
        // The "webViewerParams" extra wins. The "url" fallback applies only when that extra is
        // missing and the url is non-empty; otherwise viewerParams stays null and no fragment is
        // created.
        viewerParams = getIntent().getParcelableExtra("webViewerParams");
        if (viewerParams == null) {
            String url = getIntent().getStringExtra("url");
            if (!TextUtils.isEmpty(url)) {
                String extras = getIntent().getStringExtra("extras");
                String title = getIntent().getStringExtra("title");
                viewerParams = new WebViewerParams();
                viewerParams.setUrl(url);
                viewerParams.setTitle(title);
                viewerParams.setExtras(extras);
                viewerParams.setUseClientTool(getIntent().getIntExtra("useClientTool", 0));
            }
        }
        // Guests who have not accepted the privacy policy start the sensor later through
        // privacyCallback; everyone else starts it now.
        if (!PrivacyPolicyHelper.isAccepted(this) && AccountManager.getInstance().isGuest()) {
            PrivacyPolicyHelper.addListener(this,privacyCallback);
        } else {
            enableOrientationSensor();
        }
        if (viewerParams != null) {
            fragment = createFragment();
            // Only a listener set through setLoadUrlListener before onCreate reaches the fragment;
            // setLoadUrlListener does not pass it to an existing fragment.
            fragment.setLoadUrlListener(loadUrlListener);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, fragment)
                    .commit();
        }
        registerFragmentReceiver();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onSwipeToCloseBefore() {
        if (fullScreenHelper.hasCallbacks()) {
            fullScreenHelper.closeAll();
        }
    }

    @Override
    public void onTopResumedActivityChanged(boolean isTopResumedActivity) {
        super.onTopResumedActivityChanged(isTopResumedActivity);
        // Dropping pending work makes this a debounce: of several changes within one second, only
        // the last one runs.
        handler.removeCallbacksAndMessages(null);


        handler.postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                // canRefresh rejects true, so the value posted here is always false. Posting also
                // stamps lastRefreshTime, which spaces later posts by the fragment's timeout.
                if (!paused && canRefresh(isTopResumedActivity)) {
                    lastRefreshTime = System.currentTimeMillis();
                    app.livedata.EventBus2.getLiveDataByKey("TopResumedActivityChanged").postValue(isTopResumedActivity);
                }
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, 1000);
    }

    public void setLoadUrlListener(WebAppViewerFragment.OnLoadUrlListener listener) {
        this.loadUrlListener = listener;
    }

    @Override
    public void onDestroy() {
        if (fragmentReceiver != null){
            LocalBroadcastManager.getInstance(this).unregisterReceiver(fragmentReceiver);
        }

        if (orientationSensor != null) {
            orientationSensor.disable();
        }

        fullScreenHelper.clearCallbacks();

        exitTimer.cancel();

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A JsCondition set through onCondition decides the back key entirely; its check result
        // replaces the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && backInterceptor != null) {
            return backInterceptor.check();
        }
        // Volume keys go to the page only when volumeEnable is 1 and are then consumed, so the
        // system volume does not change; otherwise default handling applies.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (fragment != null && viewerParams != null
                    && viewerParams.getVolumeEnable() == 1) {
                fragment.sendJsEvent("CLIENT_VOLUME_CONTROL", buildVolumeJson(keyCode));
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (fragment != null && viewerParams != null
                    && viewerParams.getVolumeEnable() == 1) {
                fragment.sendJsEvent("CLIENT_VOLUME_CONTROL", buildVolumeJson(keyCode));
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * True only when ACCELEROMETER_ROTATION is 1; a missing setting or any error counts as off.
     */
    public final boolean isSystemRotationOn() {
        try {
            return Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION) == 1;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Two presses within two seconds call exitApp. The first press shows a hint and schedules a
     * reset on a new Timer. The reset runs on the timer thread, hence the lock on this activity.
     */
    public final synchronized void handleExitConfirm() {
        backPressCount++;
        if (backPressCount >= 2) {
            AppLifecycleManager.getInstance().exitApp();
            backPressCount = 0;
        } else {
            CxToast.makeText(this, R.string.hint_app_exit).show();
            exitTimer.cancel();
            exitTimer = new Timer();
            exitTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    synchronized (WebAppViewerActivity.this) {
                        backPressCount = 0;
                    }
                }
            }, 2000);
        }
    }

    @Override
    public void finish() {
        if (fullScreenHelper != null && fullScreenHelper.hasCallbacks()) {
            fullScreenHelper.closeAll();
        }
        // finish is skipped entirely while the fragment reports allProtocolsReady false, including
        // the finish calls in onActivityResult; full-screen callbacks are still closed first.
        if (fragment != null && !fragment.allProtocolsReady()) {
            return;
        }
        super.finish();
    }

    public ActivityFinisher getFullScreenHelper() {
        return fullScreenHelper;
    }

    /**
     * Null when onCreate found no viewerParams and so made no fragment.
     */
    public WebClient getWebClient() {
        if (fragment != null) {
            return fragment.getWebClient();
        }
        return null;
    }

    @Override
    public void onCondition(JsCondition androidBackInterceptor) {
        this.backInterceptor = androidBackInterceptor;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        paused = false;
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * Detached fragments, gaining top-resumed, or a disabled timeout always give false. Example:
     * with a 30000 ms timeout and a previous post 20 s ago this returns false; once 30 s or more
     * have passed it returns true.
     */
    public final boolean canRefresh(boolean isTopResumedActivity) {
        if (fragment == null || !fragment.isAdded()) {
            return false;
        }

        if (isTopResumedActivity) {
            // 成为顶部Resumed时不刷新
			return false;
        }

        if (!fragment.isTimeoutEnabled()) {
            return false;
        }

        if (lastRefreshTime == 0) {
            // 之前没有刷新过
            return true;
        }

        return System.currentTimeMillis() - lastRefreshTime >= fragment.getTimeoutMillis();
    }

    /**
     * fragmentReceiver must already exist, as onCreate ensures before calling this; onDestroy
     * unregisters it.
     */
    public void registerFragmentReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WebAppViewerActivity.ACTIVITY_ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(fragmentReceiver, intentFilter);
    }

}
