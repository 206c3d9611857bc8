/*
 * Shows a sample account and password login screen and hands validated input to the shared
 * AccountManager. onCreate binds the views and routes both the sign-in button and the password
 * keyboard's done action to attemptLogin. It also registers a LoginCallback that closes the screen
 * on success or cancel. attemptLogin checks the fields, then starts the login with a listener
 * whose methods drive the loading view, the soft keyboard, an error toast and finishing the
 * activity. Back is ignored while the manager reports a login in progress, and lifecycle methods
 * are wrapped with NBS tracing calls.
 */
package com.elnoren.study.account.sample;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.elnoren.android.widget.CxToast;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.EmptyAccountListener;
import com.elnoren.study.account.LoginCallback;
import com.elnoren.study.account.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.util4.CommonUtils2;

@NBSInstrumented
public class SampleLoginActivity extends AppCompatActivity {

    public EditText accountInput;
    public EditText passwordInput;

    public Button signInButton;

    public View loadingView;

    public NBSTraceUnit traceUnit;

    /**
     * Reacts only on the password field. IME_NULL covers a hardware Enter key, which carries no
     * action id. Returning true consumes the event; any other action returns false and keeps the
     * default behaviour.
     */
    public TextView.OnEditorActionListener passwordEditorListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
            if (textView.getId() == R.id.et_password && (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL)) {
                attemptLogin();        //密码键盘上按了完成键之后执行的动作
                return true;
            }
            return false;
        }
    };

    public View.OnClickListener signInClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The enter and exit calls bracket the click for the NBS agent, and both run whatever
            // view was clicked.
            NBSActionInstrumentation.onClickEventEnter(v);
            if (v.getId() == R.id.btn_sign_in) {
                attemptLogin();         //执行登陆动作
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * 尝试登陆
     */
    public final void attemptLogin() {
        // The account is trimmed before it is checked and sent. The password is used as typed, so
        // leading or trailing spaces are part of it.
        String account = accountInput.getText().toString().trim();
        String password = passwordInput.getText().toString();
        View focusView = null;
        boolean cancel = false;

        // 验证账号
        if (CommonUtils2.isBlank(account)) {
            accountInput.setError("账号不能为空");
            focusView = accountInput;
            cancel = true;
        }
        // 验证密码
        else if (CommonUtils2.isEmpty(password)) {
            passwordInput.setError("密码不能为空");
            focusView = passwordInput;
            cancel = true;
        }

        if (cancel) {
            // focusView is non-null here because every branch that sets cancel also sets it.
            focusView.requestFocus();
        } else {
            // 发起密码登陆请求
            AccountManager.getInstance().loginWithAccount(this, account, null, password, new EmptyAccountListener() {
                @Override
                public void onFinish() {
                    SampleLoginActivity.this.finish();
                }

                @Override
                public void onFailure(String errorMessage) {
                    // Hiding the loading view again leaves the form usable so the user can correct
                    // the input and retry.
                    loadingView.setVisibility(View.GONE);
                    CxToast.makeText(SampleLoginActivity.this, errorMessage).show();
                }

                @Override
                public void onCancel() {
                    // The keyboard is dismissed through the password field's window token, before
                    // the loading view is made visible.
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
                    loadingView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * 注册登录回调
     */
    public final void registerAccountCallback() {
        // Registered once from onCreate. onFailure and onSkip are empty, so a failed or skipped
        // login leaves the screen open for another attempt.
        AccountManager.getInstance().addAccountListener(this, new LoginCallback() {
            @Override
            public void onSuccess() {
                SampleLoginActivity.this.finish();
            }

            @Override
            public void onFailure() {
            }

            @Override
            public void onCancel() {
                SampleLoginActivity.this.finish();
            }

            @Override
            public void onSkip() {
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        // While a login is in progress the back press is swallowed, so the screen cannot be closed
        // mid-request.
        if (!AccountManager.getInstance().isLoggingIn()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and activityCreateEndIns runs last, so the whole
        // creation, including layout inflation, is measured.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);

        // 设置界面UI
        setContentView(R.layout.study_account_activity_simple_login);
        accountInput = (EditText) findViewById(R.id.et_account);
        passwordInput = (EditText) findViewById(R.id.et_password);
        passwordInput.setOnEditorActionListener(passwordEditorListener);
        signInButton = (Button) findViewById(R.id.btn_sign_in);
        signInButton.setOnClickListener(signInClickListener);
        loadingView = findViewById(R.id.loading_view);
        // The loading view starts hidden; only the login listener's callbacks change its
        // visibility.
        loadingView.setVisibility(View.GONE);

        // 注册登录回调
        registerAccountCallback();

        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName()); //监测Activity重新开始事件
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns(); //监测Activity重新开始事件结束
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName()); //监测Activity Resume事件
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns(); //监测Activity Resume事件结束
    }


    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName()); //启动跟踪一个Activity状态
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns(); //结束跟踪一个Activity状态
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName()); //停止跟踪一个Activity状态
        super.onStop();
    }
}
