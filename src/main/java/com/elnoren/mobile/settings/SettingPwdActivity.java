/*
 * Lets a signed-in user change the account password and offers a web page for recovering a
 * forgotten one. initView binds the widgets and wires listeners, then initData reads the "modify"
 * intent extra into modifyMode and shows the old-password row. A submit click hides the keyboard,
 * reads both fields, runs validateInput, and hands the values to setPassword. setPassword shows
 * the waiting view and observes the view model's result: success finishes with RESULT_OK, failure
 * shows a toast. Two small listener classes keep each field's clear button in step with its focus
 * and text.
 */
package com.elnoren.mobile.settings;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.main.branch.viewmodel.SettingViewModel;
import com.elnoren.mobile.settings.loader.SetPwdResult;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerShowSoftKeyActivity;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.Locale;

@NBSInstrumented
public class SettingPwdActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Page opened by openPwdWebPage when the user taps the forgot-password link.
     */
    public static final String PWD_GET_URL = "https://passport2-api.example/pwd/getpwdforapp?t=1";

    /**
     * Created in onCreate before any click can reach setPassword, which relies on it.
     */
    public SettingViewModel viewModel;

    public CToolbar toolbar;
    //修改旧密码
    public EditText oldPwdInput;
    //输入新密码
    public EditText newPwdInput;
    //旧密码的layout
    public View oldPwdContainer;

    /**
     * The link text is recoloured in initView, and a click on it opens the recovery page.
     */
    public TextView forgetPwdView;
    public ImageView clearOldButton;
    public ImageView clearNewButton;
    public Button submitButton;
    /**
     * Overlay with a tvLoading label, shown while a password change is in flight and hidden when a
     * result arrives.
     */
    public View waitingView;

    /**
     * Not assigned in this class.
     */
    public NBSTraceUnit nbsTraceUnit;

    /**
     * Read from the "modify" extra in initData, defaulting to 0; when it is 0, submit replaces the
     * old password with null.
     */
    public int modifyMode = 0;

    /**
     * Only the toolbar's left action is handled, and it closes the screen without setting a
     * result.
     */
    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {

        @Override
        public void onActionClick(CToolbar tb, View actionView) {
            if (actionView == toolbar.getLeftAction()) {
                finish();
            }
        }
    };

    /**
     * 隐藏键盘
     */
    public final void hideKeyboard() {
        // getCurrentFocus can be null when no view holds focus, so the window token is fetched
        // only after that check.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }


    /**
     * 提交密码修改
     */
    public final void submit() {
        // Despite its name, this holds the raw text of the old-password field; no hashing happens
        // in this class.
        String oldKeyMD5 = null;

        oldKeyMD5 = oldPwdInput.getText().toString();
        String newKey = newPwdInput.getText().toString();

        // The null set here replaces whatever the user typed, and it flows into both validation
        // and setPassword.
        if (modifyMode == 0) {
            oldKeyMD5 = null;
        }

        // A failed check has already shown its own toast, so submit returns without further
        // feedback.
        if (!validateInput(oldKeyMD5, newKey)) {
            return;
        }

        setPassword(oldKeyMD5, newKey);

    }

    //设置密码
    public final void setPassword(String oldKeyMD5, String newKey) {
        // Guest accounts are skipped with no toast and no waiting view.
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        // The loading label lives inside waitingView, so it is looked up there rather than on the
        // activity layout.
        TextView tv = (TextView) waitingView.findViewById(R.id.tvLoading);
        tv.setText("正在设置密码…");
        waitingView.setVisibility(View.VISIBLE);
        // A new LiveData is observed on every call, tied to this activity's lifecycle, so results
        // stop arriving once the activity is destroyed.
        viewModel.changePassword(oldKeyMD5, newKey).observe(this, new Observer<SetPwdResult>() {
            @Override
            public void onChanged(@Nullable SetPwdResult result) {
                // The overlay is hidden before branching, so it clears on both success and
                // failure.
                waitingView.setVisibility(View.GONE);
                if (result.getResult()) {
                    CxToast.makeText(SettingPwdActivity.this, getString(R.string.my_modify_message_success)).show();
                    // RESULT_OK lets the calling screen know the password changed; the failure
                    // path leaves the screen open for another try.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // The failure text falls back in order: getMes, then getErrorMsg, then an
                    // empty string, so the toast is never given null.
                    String message = result.getMes();
                    if (StringUtils3.isEmpty(message)) {
                        message = result.getErrorMsg();
                        if (StringUtils3.isEmpty(message)) {
                            message = "";
                        }
                    }
                    CxToast.makeText(SettingPwdActivity.this, message).show();
                }
            }
        });
    }


    /**
     * 初始化数据
     */
    public final void initData() {
        // Must run after initView, because it writes to toolbar and oldPwdContainer, which are
        // bound there.
        modifyMode = getIntent().getIntExtra("modify", 0);
        toolbar.setTitle(getResources().getString(R.string.my_modify_message));
        oldPwdContainer.setVisibility(View.VISIBLE);
    }

    /**
     * 检查输入信息
     *
     * @param old 输入旧密码
     * @param key 输入新密码
     * @return true信息正确， false 错误
     */
    public final boolean validateInput(String old, String key) {
        // The checks run in a fixed order (old password, new password, pattern), and the first
        // failure shows its toast and stops.
        if (StringUtils3.isEmpty(old)) {
            CxToast.makeText(this, "").show();
            return false;
        }

        if (StringUtils3.isEmpty(key)) {
            CxToast.makeText(this, getString(R.string.persioninfo_inputpws)).show();
            return false;
        }

        // The new password must match the whole pattern string, since String.matches anchors the
        // regex at both ends.
        if (!key.matches("")) {
            CxToast.makeText(this, getString(R.string.persioninfo_pwd_wrong)).show();
            return false;
        }

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, so base-class setup falls inside the traced span.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_setting_pwd);
        // The provider scopes the view model to this activity, so it survives configuration
        // changes.
        viewModel = new ViewModelProvider(this).get(SettingViewModel.class);
        //初始化控件
        initView();
        // initData depends on the views that initView binds, so the order of these two calls
        // matters.
        initData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * 初始化View
     */
    public final void initView() {
        toolbar = (CToolbar) findViewById(R.id.topBar);
        //获取旧密码
        oldPwdInput = (EditText) findViewById(R.id.etAccount_oldPwd);
        //输入新密码
        newPwdInput = (EditText) findViewById(R.id.etNewPwd);
        // 旧密码框的layout
        oldPwdContainer = findViewById(R.id.llOldPwd);
        // 提交
        submitButton = (Button) findViewById(R.id.btnSetPwd);
        // 等待
        waitingView = findViewById(R.id.vWaiting);
        //忘记密码
        forgetPwdView = (TextView) findViewById(R.id.tvForgetPwd);
        //清除按钮
        clearOldButton = (ImageView) findViewById(R.id.ivClearOld);
        clearNewButton = (ImageView) findViewById(R.id.ivClearNew);
        // A SpannableString is needed because ForegroundColorSpan colours a range of characters,
        // not the whole view.
        String text = forgetPwdView.getText().toString();
        SpannableString spannable = new SpannableString(text);

        // Depending on the default locale's language, the colour goes on the last five characters
        // or on the whole text; for a twelve-character text the first branch spans indices 7 to
        // 12.
        if (Locale.getDefault().getLanguage().equals("")) {
            ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor(""));
            spannable.setSpan(span, text.length() - 5, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor(""));
            spannable.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        forgetPwdView.setText(spannable);
        //添加监听
        toolbar.setOnActionClickListener(toolbarListener);
        submitButton.setOnClickListener(this);
        forgetPwdView.setOnClickListener(this);
        // Each field gets both a focus listener and a text watcher, so its clear button reacts to
        // focus changes as well as to typing.
        oldPwdInput.setOnFocusChangeListener(new FocusClearListener(clearOldButton, oldPwdInput));
        oldPwdInput.addTextChangedListener(new ClearButtonWatcher(clearOldButton));
        newPwdInput.setOnFocusChangeListener(new FocusClearListener(clearNewButton, newPwdInput));
        newPwdInput.addTextChangedListener(new ClearButtonWatcher(clearNewButton));
        clearOldButton.setOnClickListener(this);
        clearNewButton.setOnClickListener(this);
    }

    /**
     * 监听点击事件
     */
    @Override
    public void onClick(View v) {
        // The tracing enter call must be paired with onClickEventExit on every path, including the
        // early return below.
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v == submitButton) {
            hideKeyboard();
            submit();
        } else if (v == forgetPwdView) {
            // Recovery is offered only when the account has a phone number or an email; with
            // neither, a tip is shown instead.
            String phoneStr = AccountManager.getInstance().getAccount().getPhone();
            String emailStr = AccountManager.getInstance().getAccount().getEmail();
            if (StringUtils3.isEmpty(phoneStr) && StringUtils3.isEmpty(emailStr)) {
                CxToast.makeText(this, R.string.setpwd_account_null_tip).show();
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            openPwdWebPage();
        } else if (v == clearOldButton) {
            // Clearing the text fires the text watcher, which hides the clear button again.
            oldPwdInput.setText("");
        } else if (v == clearNewButton) {
            newPwdInput.setText("");
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public final void openPwdWebPage() {
        // The page URL and options travel to the web viewer inside a single WebViewerParams extra.
        Intent intent = new Intent(SettingPwdActivity.this, WebAppViewerShowSoftKeyActivity.class);
        WebViewerParams params = new WebViewerParams();
        params.setUrl(PWD_GET_URL);
        params.setUseClientTool(1);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Adds no behaviour of its own; every key goes to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches are reported to the gesture tracing hook before normal dispatch, and the return
        // value of the default dispatch is kept.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onRestart() {
        // The lifecycle overrides wrap the super calls in tracing begin/end hooks and add no
        // screen logic.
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


    /**
     * 获得失去焦点并且为空
     */
    public class FocusClearListener implements View.OnFocusChangeListener {
        /**
         * Hidden on focus loss even when the field still has text, and shown on focus gain only
         * when the field is non-empty.
         */
        public ImageView clearButton;
        public EditText editText;

        public FocusClearListener(ImageView clearButton, EditText editText) {
            this.clearButton = clearButton;
            this.editText = editText;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The length is read from the field, not from the view passed in, so the listener
            // always checks its own field.
            String sliceLength = editText.getText().toString();
            int length = sliceLength.length();

            if (hasFocus && length > 0) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 监听文字变化
     */
    public class ClearButtonWatcher implements TextWatcher {
        public ImageView clearButton;

        public ClearButtonWatcher(ImageView clearButton) {
            this.clearButton = clearButton;
        }

        /**
         * Only afterTextChanged matters here; the other two TextWatcher callbacks are left empty.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String text = s.toString();

            // This ignores focus, so typing into a field that has focus shows its button, and
            // emptying the field hides it.
            if (text.length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
            }
        }
    }
}
