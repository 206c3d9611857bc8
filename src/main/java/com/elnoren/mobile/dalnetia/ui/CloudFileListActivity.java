/*
 * Hosts the cloud file list in a single hub fragment and decides whether it may be shown. onCreate
 * reads the cloud type from the extras, reuses a hub fragment restored from saved state, sends a
 * personal cloud through RealNameHelper when the real-name check is enabled, and otherwise calls
 * openCloudList directly. openCloudList records an analytics event, installs the swipe-back
 * interceptor and adds the hub fragment, which from then on gets first say over Back presses and
 * swipes. A cancel from the helper, or a cancelled result for loginRequestCode, closes the
 * activity.
 */
package com.elnoren.mobile.dalnetia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.library.app.swipeback.SwipeBackCallback;
import com.elnoren.mobile.R;
import com.elnoren.mobile.login.RealNameHelper;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.umeng.analytics.MobclickAgent;

import config.AppConfig;

@NBSInstrumented
public class CloudFileListActivity extends BaseActivity {

    public CloudListHubFragment hubFragment;
    public NBSTraceUnit traceUnit;
    /**
     * Unit cloud is the default only when there are no extras at all; with extras, a missing
     * "yunPanType" key falls back to personal.
     */
    public int cloudType = CloudFragment.CLOUD_TYPE.TYPE_UNIT_CLOUD.ordinal();
    /**
     * Request code given to the real-name check and matched again in onActivityResult.
     */
    public int loginRequestCode = 17493;

    public SwipeBackCallback backPressListener = new SwipeBackCallback() {
        @Override
        public boolean interceptSwipeBack() {
            // While the hub fragment has a previous level, a swipe returns to it instead of closing the screen.
            return hubFragment != null && hubFragment.hasPrevious();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(com.gartetor.R.layout.activity_common_fragment);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            cloudType = bundle.getInt("yunPanType", CloudFragment.CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal());
        }

        // A hub fragment restored from the saved state is reused instead of adding another one.
        Fragment restored = getSupportFragmentManager().findFragmentById(R.id.flContainer);
        if (savedInstanceState != null && restored instanceof CloudListHubFragment) {
            hubFragment = (CloudListHubFragment) restored;
            // The restored path returns before openCloudList, so the swipe-back interceptor has to
            // be set again here.
            SwipeBackHelper.of(this).setInterceptor(backPressListener);
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }

        // Every type other than unit counts as personal here, so the real-name check covers all of
        // them.
        if (isPersonalType()){
            // 个人云盘需先完成实名认证
            if (AppConfig.realNameCheckEnabled){
                // openCloudList runs only from the success callback, so the fragment is added
                // after certification passes; a cancel finishes the activity with no list shown.
                RealNameHelper.checkLiveCertifyForResult(this, "当前账号暂未实名认证，根据法律法规规定，使用云盘功能时，需要您上传身份信息完成实名认证。", new RealNameHelper.RealNameCallback() {
                                                             @Override
                                                             public void onSuccess() {
                                                                 openCloudList();
                                                             }
                                                         }, new RealNameHelper.CancelCallback() {
                                                             @Override
                                                             public void onCancel() {
                                                                 finish();
                                                             }
                                                         }, loginRequestCode);
            } else {
                openCloudList();
            }
        } else {
            openCloudList();
        }

        NBSAppInstrumentation.activityCreateEndIns();
    }

    public final void openCloudList(){
        MobclickAgent.onEvent(this,"openMyCloudList");
        //设置右滑返回的条件
        SwipeBackHelper.of(this).setInterceptor(backPressListener);

        // All launch extras, including yunPanType, are forwarded to the fragment.
        hubFragment = CloudListHubFragment.newInstance(getIntent().getExtras());

        // The fragment is added, not replaced; the restored-state check in onCreate keeps a
        // recreated activity from stacking a second hub.
        getSupportFragmentManager().beginTransaction().add(R.id.flContainer, hubFragment).commit();
    }

    /** 判断是否是个人类型云盘 */
    public final boolean isPersonalType() {
        // Compares against the unit ordinal, so any other ordinal returns true, not only the
        // personal one.
        return cloudType != CloudFragment.CLOUD_TYPE.TYPE_UNIT_CLOUD.ordinal();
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
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode 0 is Activity.RESULT_CANCELED, so backing out of the check screen closes this
        // activity as well; any other result leaves it open.
        if (requestCode == loginRequestCode && resultCode == 0) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The hub fragment may consume Back; only when it returns false, or before it exists, does
        // the activity handle Back itself.
        if (hubFragment != null && hubFragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
