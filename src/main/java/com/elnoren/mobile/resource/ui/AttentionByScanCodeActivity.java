/*
 * Started with uid, puid and optional from extras while showing only a wait spinner, this activity
 * follows the user named by those ids. If either id matches the signed-in account, it opens the
 * user's own profile and finishes. Otherwise it builds a follow URL and requests it through
 * Retrofit as LiveData. Once that request succeeds or fails, accounts whose fid is "0" open the
 * target's profile, and other accounts go through the QR limit check, which either toasts a
 * message or opens a chat. In both cases the activity then finishes.
 */
package com.elnoren.mobile.resource.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import app.api.UserApi2;
import app.net2.Resource2;
import app.net2.RetrofitProvider;

import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.manager.MessageLimitManager;
import app.callback2.CallBackHub;
import com.elnoren.mobile.login.ui.PersonActivityLauncher;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

/**
 * 第三方成员通过二维码来加关注
 */
@NBSInstrumented
public class AttentionByScanCodeActivity extends BaseActivity {

    /**
     * Taken from the from extra, defaulting to an empty string, and passed into the follow URL.
     */
    public String fromSource;

    /**
     * 检查扫码关注的次数限制
     */
    public final void checkLimitAndFollow(final String truncuid, String truncpuid) {
        // An empty uid shows a toast and stops before the limit manager is asked.
        if (StringUtils3.isEmpty(truncuid)) {
            CxToast.makeText(this, R.string.uid_empty_tip).show();
            return;
        }

        // Only onQRCheck acts; the person and message callbacks are left empty.
        MessageLimitManager.getInstance(this).checkQRLimit(truncuid, new MessageLimitManager.LimitCallback() {
            @Override
            public void onPersonCheck(boolean isLimited, String msg) {
            }

            @Override
            public void onMessageCheck(boolean isLimited, int canSendCount, String msg) {

            }

            @Override
            public void onQRCheck(boolean isLimited, String msg) {
                // When the check is limited and the message is blank, nothing is shown.
                if (isLimited) {// 有限制
                    if (!StringUtils3.isBlank(msg)) {
                        CxToast.makeText(AttentionByScanCodeActivity.this, msg).setGravity(Gravity.CENTER, 0, 0)
                                .show();
                    }
                } else {// 无限制
                    CallBackHub.getUserProfileCallBack().openChat(AttentionByScanCodeActivity.this, truncuid, truncpuid);
                }
            }
        });
    }

    /**
     * The URL combines the signed-in puid, the target ids and fromSource. The observer ignores any
     * state that is neither success nor error, so the spinner stays up until the request ends.
     */
    public final void sendFollowRequest(String puid, String truncuid, String truncpuid) {
        String url = ApiUrls.addUserFollowUrl(puid, truncpuid, truncuid, fromSource);
        UserApi2 api = RetrofitProvider.createRetrofit("https://api.example/").create(UserApi2.class);
        LiveData<Resource2<ResponseResult>> result = api.fetchByUrl(url);
        result.observe(this, new Observer<Resource2<ResponseResult>>() {
            @Override
            public void onChanged(@Nullable Resource2<ResponseResult> resource) {
                if (resource.isSuccess() || resource.isError()) {
                    ResponseResult r = resource.data;
                    if (r == null) {
                        r = new ResponseResult();
                    }
                    // In this branch the target's profile opens; in the other, the limit check is
                    // given a null puid.
                    if (TextUtils.equals("0", AccountManager.getInstance().getAccount().getFid())) {
                        PersonActivityLauncher.startPersonDetail(AttentionByScanCodeActivity.this, truncuid, truncpuid);
                    } else {
                        checkLimitAndFollow(truncuid, null);
                    }
                    finish();
                }
            }
        });
    }

    /**
     * A match on either puid or uid counts as the user themselves, so the follow request is
     * skipped and their own profile opens.
     */
    public final void followUser(String truncuid, String truncpuid) {
        Account acc = AccountManager.getInstance().getAccount();
        String myPuid = acc.getPuid();
        String myUid = acc.getUid();

        if (StringUtils3.isEqual(myPuid, truncpuid) || StringUtils3.isEqual(myUid, truncuid)) {
            PersonActivityLauncher.startPersonDetail(this, myUid, myPuid);
            finish();
        } else {
            sendFollowRequest(myPuid, truncuid, truncpuid);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());

        super.onCreate(savedInstanceState);
        // The layout is only a spinner; all the work happens in followUser.
        setContentView(com.gartetor.R.layout.wait_circle_bar_with_text_match_parent_transprent);

        // Swipe-back is turned off, so the user cannot swipe this screen away while the request
        // runs.
        SwipeBackHelper.from(this).setEnabled(false);
        Bundle bundle = getIntent().getExtras();
        String truncuid = bundle.getString("uid");
        String truncpuid = bundle.getString("puid");
        fromSource = bundle.getString("from", "");

        followUser(truncuid, truncpuid);

        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
