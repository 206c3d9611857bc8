/*
 * Checks an invite code passed in the "args" bundle extra and, for a user invite, opens that
 * user's profile. onCreate shows a full-screen waiting layout, turns off swipe-back and calls
 * validateInviteCode. validateInviteCode builds the request URL from the code and app version,
 * then observes the response from InvitationCodeApi with this activity as owner. A result code of
 * 6 with biz type 1 leads to openProfile. Any other result code shows the server's error message,
 * or a fixed fallback text, as a toast.
 */
package com.elnoren.mobile.resource.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.loader.app.LoaderManager;

import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.login.ValidInvitationCodeResult;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.R;
import com.gartetor.util.AppConfig;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import app.api.InvitationCodeApi;
import app.net2.Resource2;
import app.net2.RetrofitProvider;

/**
 * 用户邀请码验证
 */
@NBSInstrumented
public class ValidateUserCodeActivity extends BaseActivity {

    /**
     * Kept so the observer callback can pass this activity to the toast.
     */
    public Activity activity;
    public LoaderManager loaderManager;
    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wait_circle_bar_with_text_match_parent_transprent);

        SwipeBackHelper.get(this).setSwipeBackEnabled(false);

        activity = this;
        loaderManager = getSupportLoaderManager();
        // Expects the "args" bundle extra to be present; the code is read from its inviteCode key.
        Bundle b=getIntent().getBundleExtra("args");
        String inviteCode=b.getString("inviteCode");
        validateInviteCode(inviteCode);
NBSAppInstrumentation.activityCreateEndIns();
}

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    public final void openProfile(int uid, int puid) {
        // A zero id is passed as null and a non-zero id as a decimal string, with puid given
        // before uid. For example, uid 0 and puid 42 pass "42" and then null.
        Intent intent = ProfileIntents.createIntentWithUid(this, puid != 0 ? "" + puid : null, uid != 0 ? "" + uid : null);
        startActivity(intent);
    }

    /**
     * The request URL is built by ApiUrls.verifyInCodeUrl from the code and AppConfig.VERSION. The
     * returned call is observed with this activity as owner, so results are handled on this
     * screen.
     */
    public final void validateInviteCode(String inviteCode){
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("invitecode", inviteCode));
        pairs.add(new BasicNameValuePair("version", AppConfig.VERSION));

        String url = ApiUrls.verifyInCodeUrl(pairs);

        RetrofitProvider.createRetrofit("https://service.example/").create(InvitationCodeApi.class).validateInvitationCode(url)
                .observe(this, new Observer<Resource2<ResponseResult<ValidInvitationCodeResult>>>() {
            @Override
            public void onChanged(@Nullable Resource2<ResponseResult<ValidInvitationCodeResult>> resultResource2) {
                // Other states, such as loading, are ignored. An error is handled like a response
                // so its message can reach the toast.
                if (resultResource2.isSuccess() || resultResource2.isError()){
                    ResponseResult<ValidInvitationCodeResult> result = resultResource2.data;
                    // A missing body is replaced by an empty ResponseResult, which then goes
                    // through the same result-code check.
                    if (result == null){
                        result = new ResponseResult<>();
                    }
                    if (result.getResult() == 6){
                        ValidInvitationCodeResult resultData = result.getData();
                        // Without data or params there is no user to open, so nothing happens.
                        if (resultData == null || resultData.getParams() == null){
                            return;
                        }
                        // Only biz type 1, a user invite code, opens a profile; other types are
                        // ignored.
                        switch (resultData.getBizType()){
                            case 1://用户邀请码
                                openProfile(resultData.getParams().getUid(), resultData.getParams().getPuid());
                                break;
                            default:
                                break;
                        }
                    }else{
                        String msg = result.getErrorMsg();
                        // An empty server message is replaced by a fixed failure text, so the
                        // toast is never blank.
                        if (StringUtils3.isEmpty(msg)){
                            msg = "邀请码验证失败了";
                        }
                        CxToast.makeText(activity, msg).show();
                    }

                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * These lifecycle overrides only add tracing calls around the superclass methods.
     */
    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
NBSAppInstrumentation.activityStartEndIns();
}

    @Override
    public void onResume() {
NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
super.onResume();
NBSAppInstrumentation.activityResumeEndIns();
}

    @Override
    public void onRestart() {
NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
super.onRestart();
NBSAppInstrumentation.activityRestartEndIns();
}

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
