/*
 * Runs the phone-number and SMS-code login screen. It checks the number and code fields, then asks
 * AccountManager to send a text or voice code or to log in, and listener objects react by toggling
 * a loading overlay and showing toasts. Sending a text code is throttled by a static timestamp and
 * starts a one-second countdown on the request view. When the countdown ends, the voice-code link
 * appears if the country code is 86 and the fetched LoginConfig allows voice. Login proceeds only
 * once the privacy view reports agreement, and back and swipe-back are ignored while a login is in
 * progress.
 */
package com.elnoren.mobile.study.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Observer;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.swipeback.SwipeBackCallback;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.library.helper.KeyboardUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.study.account.privacy.UserPrivacyView;
import com.elnoren.mobile.study.bean.LoginConfig;
import com.elnoren.study.account.AccountChangeAdapter;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.LoginFlowListener;
import com.elnoren.study.account.LoginStateListener;
import com.elnoren.webkit.WebLink;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import privacydialog.PrivacyDialogHelper;
import app.text.span.SpannableBuilder;
import app.text.span.SpanString;
import app.util4.CommonUtils2;
import web.launcher.WebBridgeManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 用验证码登陆的activity
 * 用户登录界面的手机验证码获取界面
 */
@NBSInstrumented
public class LoginByCodeActivity extends BaseActivity {

    /**
     * Request code passed when starting NationalCodeActivity and matched in onActivityResult to
     * read the chosen country code.
     */
    public static final int REQUEST_CAPTURE_IMAGE = 0x9999;

    public NBSTraceUnit _nbs_trace;

    public TextView backView;
    public TextView titleView;
    public EditText accountInput;
    public ImageView clearAccountButton;
    public EditText codeInput;
    public TextView requestCodeView;
    public TextView voiceCodeView;
    public Button loginButton;
    public View loadingView;
    public TextView nationalCodeView;
    public UserPrivacyView privacyView;

    /**
     * Created lazily by showPrivacyDialog, then reused; it is dismissed after the 2 s delay or in
     * onPause.
     */
    public PrivacyDialogHelper privacyDialog;
    /**
     * Two handlers keep work apart: delayHandler carries only the privacy-dialog dismissal, so
     * onPause can clear it without stopping the countdown, and mainHandler carries the countdown
     * ticks, which are cleared in onDestroy.
     */
    public Handler delayHandler = new Handler();
    public Handler mainHandler = new Handler();
    /**
     * Dial prefix without the "+", sent with every code and login request; only onActivityResult
     * changes it, and startCountdown reads it to decide on the voice link.
     */
    public String countryCode = "86";
    /**
     * Static, so the 60-second throttle outlives this activity instance; at 0 the first request
     * always passes, because the current time minus 0 is far above 60000.
     */
    public static long lastCodeSentTime = 0L;

    /**
     * Read once when the activity is constructed and may be null if the config has not been
     * fetched yet, in which case onCreate observes and fetches it.
     */
    public LoginConfig loginConfig = LoginConfigManager.getInstance().getLoginConfig().getValue();
    /**
     * Opens the user agreement or the privacy policy page through WebBridgeManager when the
     * matching link inside privacyView is tapped.
     */
    public UserPrivacyView.PrivacyClickListener privacyClickListener = new UserPrivacyView.PrivacyClickListener() {
        @Override
        public void onAgreementClick() {
            WebLink webLink = new WebLink().setUrl("https://agreement.example/agree/userAgreement?appId=YOUR_APP_ID&type=2");
            WebBridgeManager.getInstance().getHandler().open(LoginByCodeActivity.this, webLink);
        }

        @Override
        public void onPolicyClick() {
            WebLink webLink = new WebLink().setUrl("https://agreement.example/agree/agreement?appId=YOUR_APP_ID&type=7");
            WebBridgeManager.getInstance().getHandler().open(LoginByCodeActivity.this, webLink);
        }
    };

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            // Taps that come too fast after the last one are dropped; the exit call still runs
            // before returning so each instrumentation enter is paired with an exit.
            if (CommonUtils.isFastClick()) {
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            // Dispatches on the tapped view's id; ids not listed here do nothing but the exit
            // call.
            int id = v.getId();
            if (id == R.id.tv_left) {
                onBackPressed();
            } else if (id == R.id.iv_clear_account) {
                accountInput.setText("");
            } else if (id == R.id.tv_request_code) {
                sendCode();
            } else if (id == R.id.btn_login) {
                login();
            } else if (id == R.id.tv_national_code) {
                // The chosen code comes back through onActivityResult.
                NationalCodeActivity.startFromActivity(LoginByCodeActivity.this, REQUEST_CAPTURE_IMAGE);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * 键盘完成监听器
     */
    public TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            int id = v.getId();
            // Only the code field submits: IME "done", or IME_NULL as sent by a hardware Enter
            // key, starts login, and returning true consumes the key.
            if (id == R.id.et_password) {
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
                    login();
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * Receives the outcome of loginWithMobile; onFinish and onFailure hide the loading overlay,
     * and onRedirect stores a non-blank account with LoginRecordStore so initView can prefill it
     * next time.
     */
    public LoginFlowListener loginCallback = new LoginFlowListener() {
        @Override
        public void onFinish() {
            loadingView.setVisibility(View.GONE);
        }

        @Override
        public void onRedirect(String account) {
            if (CommonUtils2.isNotBlank(account)) {
                AccountRecord record = new AccountRecord();
                record.setAccount(account);
                LoginRecordStore.saveRecord(LoginByCodeActivity.this, record);
            }
        }

        @Override
        public void onFailure(String message) {
            loadingView.setVisibility(View.GONE);
            CxToast.makeText(LoginByCodeActivity.this, message).show();
        }

        @Override
        public void onCancel() {
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onBindRequired(String bindUrl, String ignoreUrl) {
            StudentIdBindHelper.showBindDialogForActivity(LoginByCodeActivity.this, bindUrl, ignoreUrl);
        }
    };

    /**
     * Receives the result of a text-code request; success and error messages are both toasted, and
     * the countdown has already started before the request, so an error does not stop it.
     */
    public LoginStateListener sendCodeCallback = new LoginStateListener() {
        @Override
        public void onSuccess(String message) {
            CxToast.makeText(LoginByCodeActivity.this, message).show();
        }

        @Override
        public void onError(String message) {
            CxToast.makeText(LoginByCodeActivity.this, message).show();
        }

        @Override
        public void onCancel() {
        }
    };

    /**
     * Blocks the swipe-back gesture while AccountManager reports a login in progress, matching
     * onBackPressed.
     */
    public SwipeBackCallback swipeBackCallback = new SwipeBackCallback() {
        @Override
        public boolean interceptSwipeBack() {
            return AccountManager.getInstance().isLoggingIn();
        }
    };

    /**
     * The swipe interceptor and the account listener are set up before the views are bound. If no
     * config was cached, the lifecycle-bound observer stores the value that fetchLoginConfig
     * delivers, so startCountdown can later check isAllowVoice.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_by_code);
        SwipeBackHelper.from(this).setInterceptor(swipeBackCallback);
        registerLoginListener();
        initView();
        if (loginConfig == null) {
            LoginConfigManager.getInstance().getLoginConfig().observe(this, new Observer<LoginConfig>() {
                @Override
                public void onChanged(@Nullable LoginConfig loginConfig) {
                    LoginByCodeActivity.this.loginConfig = loginConfig;
                }
            });
            LoginConfigManager.getInstance().fetchLoginConfig();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Binds every view and listener, builds the voice-code text, and prefills the account from the
     * most recent stored record.
     */
    public final void initView() {
        backView = findViewById(R.id.tv_left);
        backView.setOnClickListener(clickListener);

        titleView = findViewById(R.id.tv_title);
        titleView.setText(R.string.login_phone_number);

        accountInput = findViewById(R.id.et_account);
        // The watcher is added before clearAccountButton is assigned; that is sound only because
        // the first text change, the prefill at the end of this method, comes after the
        // assignment.
        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is visible only while the account field holds at least one
                // character.
                if (s.length() > 0) {
                    clearAccountButton.setVisibility(View.VISIBLE);
                } else {
                    clearAccountButton.setVisibility(View.GONE);
                }
            }
        });
        clearAccountButton = findViewById(R.id.iv_clear_account);
        clearAccountButton.setOnClickListener(clickListener);

        codeInput = findViewById(R.id.et_password);
        codeInput.setOnEditorActionListener(editorActionListener);

        requestCodeView = findViewById(R.id.tv_request_code);
        requestCodeView.setOnClickListener(clickListener);

        voiceCodeView = findViewById(R.id.tv_request_code_by_voice);
        // Builds the voice hint as a grey prefix followed by a blue, non-underlined clickable
        // phrase, which opens a confirmation dialog whose positive button calls sendVoiceCode.
        SpannableString content = SpannableBuilder.create()
                .appendSpanString(
                        SpanString.createBuilder(getString(R.string.login_request_code_try_))
                                .addSpanWithFlags(new ForegroundColorSpan(0xFF999999), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                                .build())
                .appendSpanString(
                        SpanString.createBuilder(getString(R.string.login_request_by_voice))
                                .addSpanWithFlags(new ClickableSpan() {
                                    @Override
                                    public void onClick(@NonNull View widget) {
                                        NBSActionInstrumentation.onClickEventEnter(widget);
                                        new AlertDialog.Builder(LoginByCodeActivity.this)
                                                .setTitle(R.string.login_request_voice_code)
                                                .setMessage(R.string.login_request_voice_code_hint)
                                                .setNegativeButton(android.R.string.cancel, null)
                                                .setPositiveButton(R.string.login_answer,
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                sendVoiceCode();
                                                            }
                                                        })
                                                .show();
                                        NBSActionInstrumentation.onClickEventExit();
                                    }

                                    @Override
                                    public void updateDrawState(@NonNull TextPaint ds) {
                                        super.updateDrawState(ds);
                                        ds.setColor(0xFF0099FF);
                                        ds.setUnderlineText(false);
                                    }
                                }, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                                .build())
                .build();
        voiceCodeView.setText(content);
        // LinkMovementMethod lets the ClickableSpan receive taps, highlight color 0 hides the tap
        // highlight, and INVISIBLE keeps the view's layout space until startCountdown reveals it.
        voiceCodeView.setMovementMethod(LinkMovementMethod.getInstance());
        voiceCodeView.setHighlightColor(0);
        voiceCodeView.setVisibility(View.INVISIBLE);

        loginButton = findViewById(R.id.btn_login);
        loginButton.setText(R.string.login);
        loginButton.setOnClickListener(clickListener);

        loadingView = findViewById(R.id.loading_transparent);
        loadingView.setVisibility(View.GONE);

        nationalCodeView = findViewById(R.id.tv_national_code);
        nationalCodeView.setOnClickListener(clickListener);

        privacyView = findViewById(R.id.user_agreement_tips);
        privacyView.setOnPrivacyClickListener(privacyClickListener);

        // Index 0 is taken as the record to prefill; the cursor moves to the end of the number and
        // focus goes to the code field.
        List<AccountRecord> records = LoginRecordStore.getValidRecords(this);
        if (CommonUtils2.allCollectionsNotEmpty(records)) {
            accountInput.setText(records.get(0).getAccount());
            accountInput.setSelection(accountInput.length());
            codeInput.requestFocus();
        }
    }

    /**
     * Registered with this activity as owner; when AccountManager reports a failure, LoginActivity
     * is launched with argument 2.
     */
    public final void registerLoginListener() {
        AccountManager.getInstance().addAccountListener(this, new AccountChangeAdapter() {
            @Override
            public void onFailure() {
                LoginActivity.launch(LoginByCodeActivity.this, 2);
            }
        });
    }

    /**
     * The account is trimmed but the code is not. The checks run in order, so only the first
     * missing field is reported: with both blank, only the phone-number toast shows and focus goes
     * to the account field.
     */
    public final void login() {
        boolean hasError = false;
        View focusView = null;
        String account = accountInput.getText().toString().trim();
        String code = codeInput.getText().toString();
        // 检查手机号和验证码
        if (CommonUtils2.isBlank(account)) {
            CxToast.makeText(this, R.string.string_account_enter_phone_number).show();
            hasError = true;
            focusView = accountInput;
        } else if (CommonUtils2.isBlank(code)) {
            CxToast.makeText(this, R.string.string_account_enter_verification_code).show();
            hasError = true;
            focusView = codeInput;
        }
        if (hasError) {
            if (focusView != null) {
                focusView.requestFocus();
            }
            return;
        }
        // The keyboard is hidden before the privacy check, so it is also gone when the agreement
        // dialog appears instead of a login request.
        KeyboardUtils.hideSoftInput(getCurrentFocus());
        if (privacyView.isAgreed()) {
            AccountManager.getInstance().loginWithMobile(this, account, countryCode, code, loginCallback);
        } else {
            showPrivacyDialog();
        }
    }

    /**
     * Requests a text code after checking the number and the throttle. Example: a code sent at
     * time T and a tap at T+30000 gives 30000 < 60000, so it shows a toast and returns; a tap at
     * T+61000 passes.
     */
    public final void sendCode() {
        boolean hasError = false;
        View focusView = null;
        String account = accountInput.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            CxToast.makeText(this, R.string.string_account_enter_phone_number).show();
            hasError = true;
            focusView = accountInput;
        }
        if (hasError) {
            if (focusView != null) {
                focusView.requestFocus();
            }
            return;
        }
        if (System.currentTimeMillis() - lastCodeSentTime < 60000L) {
            // The message is formatted with the constant 60.
            CxToast.makeText(this, getString(R.string.time_left_to_send, 60L)).show();
            return;
        }
        // The timestamp and the countdown are set before the request is made, so they apply
        // whatever the request's outcome.
        lastCodeSentTime = System.currentTimeMillis();
        startCountdown(60);
        // The channel argument is null here and "voice" in sendVoiceCode; results go to
        // sendCodeCallback.
        AccountManager.getInstance().checkLoginState(this, account, countryCode, null, sendCodeCallback);
    }

    /**
     * Uses the same number check as sendCode but no throttle and no countdown; success is silent
     * and only errors are toasted.
     */
    public final void sendVoiceCode() {
        boolean hasError = false;
        View focusView = null;
        String account = accountInput.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            CxToast.makeText(this, R.string.string_account_enter_phone_number).show();
            hasError = true;
            focusView = accountInput;
        }
        if (hasError) {
            if (focusView != null) {
                focusView.requestFocus();
            }
            return;
        }
        AccountManager.getInstance().checkLoginState(this, account, countryCode, "voice", new LoginStateListener() {
            @Override
            public void onSuccess(String s) {
            }

            @Override
            public void onError(String s) {
                CxToast.makeText(LoginByCodeActivity.this, s).show();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * 多等待时间，再显示语音验证码按钮
     */
    public final void startCountdown(final int count) {
        if (isFinishing())
            return;
        if (count > 0) {
            requestCodeView.setEnabled(false);
            // The label is the remaining seconds followed by the retry-later text, for example 60
            // followed by "s" and the retry wording.
            requestCodeView.setText(count + "s" + "后重新获取");
            requestCodeView.setTextColor(0xFF999999);
            mainHandler.postDelayed(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    mainHandler.removeCallbacks(null);
                    startCountdown(count - 1);
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }, 1000);
        } else {
            requestCodeView.setEnabled(true);
            requestCodeView.setText("重新获取");
            requestCodeView.setTextColor(0xFF0099FF);
            mainHandler.removeCallbacks(null);
            // The voice link appears only for country code 86 and a loaded config that allows
            // voice; with a null config it stays hidden.
            if ("86".equals(countryCode) && loginConfig != null && loginConfig.isAllowVoice()) {
                voiceCodeView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows a single-message agreement prompt tied to privacyView, then posts its dismissal on
     * delayHandler 2000 ms later.
     */
    public final void showPrivacyDialog() {
        if (privacyDialog == null) {
            privacyDialog = new PrivacyDialogHelper();
        }
        List<String> contents = new ArrayList<>();
        String content = "请先阅读并同意协议";
        contents.add(content);
        privacyDialog.show(this, contents);
        privacyDialog.setAgreementView(privacyView);
        // 2秒后，取消弹窗
        delayHandler.postDelayed(this::dismissPrivacyDialog, 2000);
    }

    /**
     * Only the helper is checked for null before its dialog is dismissed.
     */
    private void dismissPrivacyDialog() {
        if (privacyDialog != null) {
            privacyDialog.getDialog().dismiss();
        }
    }

    /**
     * Acts only on an OK result from NationalCodeActivity with extras, reading the parcelable
     * stored under "nationalCode". Example: picking code "1" shows "+1", sets countryCode to "1"
     * inside the condition, and hides the voice link if it was visible.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAPTURE_IMAGE && resultCode == RESULT_OK && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }
            NationalCode nationalCode = bundle.getParcelable("nationalCode");
            if (!StringUtils3.isEmpty(nationalCode.getCode())) {
                nationalCodeView.setText("+" + nationalCode.getCode());
                if (!"86".equals(countryCode = nationalCode.getCode())
                        && voiceCodeView.getVisibility() == View.VISIBLE) {
                    voiceCodeView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Removes pending countdown ticks so no tick touches the views after the activity is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Removes the pending auto-dismissal and closes the privacy dialog right away when the screen
     * leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        delayHandler.removeCallbacksAndMessages(null);
        if (privacyDialog != null) {
            privacyDialog.getDialog().dismiss();
        }
    }

    /**
     * Back is ignored while AccountManager reports a login in progress.
     */
    @Override
    public void onBackPressed() {
        if (!AccountManager.getInstance().isLoggingIn()) {
            super.onBackPressed();
        }
    }

    /**
     * This lifecycle hook and the ones after it report to the NBS instrumentation around the
     * normal super calls.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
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
