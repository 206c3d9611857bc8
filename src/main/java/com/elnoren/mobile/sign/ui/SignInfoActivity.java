/*
 * Runs one scan-based sign-in. On creation it opens the scanner. The scanned text is parsed for a
 * sign id and a time, signed with an MD5 over those values plus the user and device ids, and sent
 * as a Volley GET request. The reply goes through ResultHandler, which fills this activity's
 * public result fields and then calls showSignResult to replace the loading view with the success
 * or failure layout. The failure layout offers a rescan that reuses the same launcher and
 * callback. onCreate must set context, run initView and register the launcher before startScan,
 * because each step uses what the one before it set.
 */
package com.elnoren.mobile.sign.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.scan.ScanOptions;
import com.elnoren.android.scan.ScanResult;
import com.elnoren.android.scan.ScannerActivityResultContract;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.DefaultActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.ui.WebViewerUtil;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.DocumentNameUtils;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import com.elnoren.mobile.ApiUrls;
import app.zenvario.DeviceIdentity;
import app.util4.CommonUtils2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据二维码执行签到操作
 */
@NBSInstrumented
public class SignInfoActivity extends DefaultActivity {
    public static final int SCAN_REQUEST_CODE = 0xca09;

    public NBSTraceUnit traceUnit;

    public TextView timeView;
    public TextView userView;
    public TextView teacherView;
    public TextView courseView;
    public TextView failMsgView;
    public TextView messageView;
    public LinearLayout successLayout;
    public LinearLayout failLayout;
    public LinearLayout loadingLayout;
    public LinearLayout courseLayout;
    public LinearLayout teacherLayout;

    public Button backButton, againButton;

    /**
     * Set by ResultHandler from the reply; 300 means the server accepted the request.
     */
    public int statusCode;

    public String signId;
    public String userId;
    public String signTime;
    public String phoneId;

    /**
     * userName, courseName, className and addTime are filled by ResultHandler only on a successful
     * reply and are read by showSignResult; stuName starts empty and is set on any 300 reply.
     */
    public String userName;
    public String courseName;
    public String className;
    public String addTime;
    public String stuName = "";

    /**
     * Points at this activity once onCreate runs; it is used for toasts and to build the Volley
     * queue.
     */
    public Context context;

    public RequestQueue requestQueue;

    private final Object signRequestTag = new Object();

    public ActivityResultLauncher<ScanOptions> scanLauncher;
    /**
     * Built during field initialisation, so the implicit no-argument Handler constructor binds it
     * to the Looper of the thread creating the activity, which is the main thread; replies are
     * handled there.
     */
    public Handler handler = new ResultHandler(this);

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * 提交扫码结果
     *
     * @param code 扫码内容
     */
    public final void submitScanResult(String code) {
        LogFacade.createWriter().log("userId==" + userId);
        // With no user id, no request is sent: the toast shows and the activity closes.
        if (userId == null || TextUtils.isEmpty(userId)) {
            CxToast.makeText(this, R.string.user_error).setDuration(1).show();
            finish();
            return;
        }
        requestSignByCode(code, userId);
    }

    /**
     * Maps the server's failure codes to user-facing text for ResultHandler; 300 and any code not
     * listed return null.
     */
    public String getErrorMessage(int statusCode) {
        switch (statusCode) {
            case 301:
                return "签到失败（数据库插入失败）";

            case 306:
                return "enc验证错误";
            case 307:
                return "二维码时间过期";
            case 308:
                return "签到id不存在";
            case 309:
                return "用户不存在";
            case 310:
                return "用户单位信息错误";
            case 311:
                return "用户角色错误 ";
            case 312:
                return "系统错误";
        }
        return null;
    }

    /**
     * The scanned text must be JSON with string fields time and signId; anything else lands in the
     * JSONException branch, which shows a toast and the failure layout.
     */
    public final void requestSignByCode(String content, String userId) {
        try {
            JSONObject json = new JSONObject(content);
            signTime = json.getString("time");
            signId = json.getString("signId");// 签到ID
            phoneId = DeviceIdentity.getUniqueIdString();
            // The check value is the MD5 of the four values joined by hyphens; for example, signId
            // 12, userId 34, time 56 and phoneId ab hash the string 12-34-56-ab.
            String enc = DocumentNameUtils.md5(signId + "-" + userId + "-" + signTime + "-" + phoneId);

            // SIGN_IN_URL must already end where a query parameter can follow, since signId= is
            // appended with no separator; ctype is fixed to stusign.
            String url = ApiUrls.SIGN_IN_URL + "signId=" + signId + "&userId=" + userId + "&time=" + signTime + "&phoneId=" + phoneId + "&enc=" + enc + "&ctype=stusign";
            LogFacade.createWriter().log(url);
            sendSignRequest(url);
        } catch (JSONException e) {
            CxToast.makeText(context, R.string.json_unusual).show();
            e.printStackTrace();
            showSignResult(false, "");
        }

    }

    public final void initView() {
        // Created before any scan can finish, because sendSignRequest adds its requests to this
        // queue.
        requestQueue = Volley.newRequestQueue(context);

        // 课程名称
        courseView = (TextView) findViewById(R.id.sign_course);
        // 签到时间
        timeView = (TextView) findViewById(R.id.sign_time);
        // 签到人
        userView = (TextView) findViewById(R.id.sign_user);
        // 老师
        teacherView = (TextView) findViewById(R.id.sign_tea);
        // 失败信息
        failMsgView = (TextView) findViewById(R.id.sign_fail_msg);

        // 再次扫码按钮
        againButton = (Button) findViewById(R.id.bt_again);
        backButton = (Button) findViewById(R.id.btnBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // The on-screen back button behaves like the system back key.
                onBackPressed();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // 签到成功
        successLayout = (LinearLayout) findViewById(R.id.sign_success);
        // 签到失败
        failLayout = (LinearLayout) findViewById(R.id.sign_false);
        loadingLayout = (LinearLayout) findViewById(R.id.sign_loading);
        // Only the loading layout stays visible until showSignResult picks an outcome.
        successLayout.setVisibility(View.GONE);
        failLayout.setVisibility(View.GONE);

        // 课程部分
        courseLayout = (LinearLayout) findViewById(R.id.ll_course);
        // 老师部分
        teacherLayout = (LinearLayout) findViewById(R.id.ll_teacher);

        // 提示信息
        messageView = (TextView) findViewById(R.id.tv_message);

    }


    /**
     * Launches the scanner with no options, and the result arrives in the callback registered in
     * onCreate. Called on creation and by the rescan button.
     */
    public final void startScan() {
        // 启动扫码
        scanLauncher.launch(null);
    }

    public final void sendSignRequest(String url) {
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Volley delivers this callback on the main thread; posting the string to handler
                // moves parsing into ResultHandler.handleMessage on a later loop pass.
                Message message = handler.obtainMessage();
                message.obj = response;
                handler.sendMessage(message);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                // Network and HTTP errors skip the handler and go straight to the failure layout
                // with no server message.
                CxToast.makeText(context, R.string.request_unusual).setDuration(1).show();
                showSignResult(false, "");
            }
        });
        request.setTag(signRequestTag);
        requestQueue.add(request);
    }

    /**
     * 显示扫码是否成功
     */
    public final void showSignResult(boolean isSuccess, String message) {
        // Both outcomes hide the loading layout first.
        loadingLayout.setVisibility(View.GONE);

        if (!isSuccess) {
            successLayout.setVisibility(View.GONE);
            failLayout.setVisibility(View.VISIBLE);
            againButton.setVisibility(View.VISIBLE);
            // A blank message leaves messageView with whatever text it already had.
            if (CommonUtils2.isNotBlank(message)) {
                messageView.setText(message);
            }
            // The listener is set again on each failure; a rescan sends a new request for the new
            // code without showing the loading layout again.
            againButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    NBSActionInstrumentation.onClickEventEnter(arg0);
                    // 再次扫码
                    startScan();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else if (isSuccess) {
            successLayout.setVisibility(View.VISIBLE);
            failLayout.setVisibility(View.GONE);
            // These views read the fields ResultHandler set just before this call; the teacher
            // line shows userName from the reply data, and the user line shows stuName.
            courseView.setText(courseName);
            timeView.setText(addTime);
            userView.setText(stuName);
            teacherView.setText(userName);
            // 通知刷新
            WebViewerUtil.getInstance().notifyRefresh();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signinfo);
        // context must be set before initView, which builds the Volley queue from it.
        context = this;
        // The current account's puid is read once here and used as userId for every scan during
        // this activity's life.
        userId = AccountManager.getInstance().getAccount().getPuid();
        initView();
        // Registered during onCreate, before the activity is started, as the Activity Result API
        // requires; startScan below needs scanLauncher to be assigned already.
        scanLauncher = registerForActivityResult(new ScannerActivityResultContract(), new ActivityResultCallback<ScanResult>() {
            @Override
            public void onActivityResult(ScanResult result) {
                // A null result counts as cancellation; otherwise the first scan's text is
                // submitted, so a non-null result must hold at least one scan.
                if (result != null) {
                    submitScanResult(result.scans[0].content);
                } else {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }
        });
        startScan();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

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
        if (requestQueue != null) {
            // Cancels requests tagged with this activity; requests added in sendSignRequest use
            // their own tag and are cancelled in onDestroy.
            requestQueue.cancelAll(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            // Volley does not call the listeners of a cancelled request, so a late reply no longer
            // reaches handler or the views.
            requestQueue.cancelAll(signRequestTag);
        }
    }
}
