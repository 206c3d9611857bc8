/*
 * Screen for editing the signed-in user's name. initView reads the Account passed under
 * "args"/"userInfo", caps input at MAX_NAME_LENGTH and pre-fills the field. The toolbar's left
 * action closes the screen, and its right action hides the keyboard and calls saveName. saveName
 * closes right away when the trimmed text equals the current name. Otherwise it disables the save
 * action, shows the wait view and asks PersonViewModel to update the name. On a result of 1 it
 * writes the name into AccountManager and closes; any other result shows an error, and the save
 * action is enabled again.
 */
package com.elnoren.mobile.login.personalInfo;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.elnoren.library.helper.KeyboardUtils;
import app.util4.CommonUtils2;

import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.login.viewmodel.PersonViewModel;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.AccountMatcher;
import com.elnoren.study.account.model.Account;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

/**
 * 个人信息编辑用户名称
 */
@NBSInstrumented
public class PersonNameEditActivity extends BaseActivity implements View.OnClickListener {
    private CToolbar topBar;
    private EditText nameEdit;
    private ImageView clearButton;
    private View waitView;
    /**
     * Stays null if no "args" bundle was passed; then the current name is treated as empty.
     */
    private Account account;
    /**
     * Set to this in onCreate and used inside observer callbacks for finishing and toasts.
     */
    private Activity hostActivity;
    /**
     * Applied both as the input filter and to cut the pre-filled name, so a 60-character stored
     * name shows its first 48 characters.
     */
    public static final int MAX_NAME_LENGTH = 48;
    public NBSTraceUnit traceUnit;


    private CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View actionView) {
            if (actionView == topBar.getLeftAction()) {
                PersonNameEditActivity.this.finish();
            } else if (actionView == topBar.getRightAction()) {
                KeyboardUtils.hideSoftInput(getWindow().getDecorView());
                saveName();
            }
        }
    };

    private PersonViewModel viewModel;

    private void saveName() {
        final String name = nameEdit.getText().toString().trim();
        // The trimmed text is compared, so typing " Li " when the stored name is "Li" closes the
        // screen without a request.
        if (TextUtils.equals(name, this.account == null ? "" : this.account.getName())) {
            this.finish();
        } else {
            // Disabled so a second tap cannot send another update while one is pending; re-enabled
            // after any result.
            topBar.getRightAction().setClickable(false);
            TextView tv = (TextView) waitView.findViewById(R.id.tvLoading);
            tv.setText("正在修改信息，请稍候…");
            waitView.setVisibility(View.VISIBLE);
            viewModel.updateName(name, this).observe(this, new Observer<ResponseResult>() {
                @Override
                public void onChanged(@Nullable ResponseResult result) {
                    waitView.setVisibility(View.GONE);
                    if (result.getResult() == 1) {

                        AccountManager.getInstance().updateAccount(new AccountMatcher() {

                            @Override
                            public boolean matches(Account account) {
                                // Sets the new name on the account it is handed and returns true,
                                // so the update applies to that account.
                                account.setName(name);
                                return true;
                            }

                        });
                        hostActivity.finish();
                    } else {
                        String errMsg = result.getErrorMsg();
                        if (CommonUtils2.isBlank(errMsg)) {
                            errMsg = "修改失败";
                        }
                        CxToast.makeText(hostActivity, errMsg).show();
                    }
                    topBar.getRightAction().setClickable(true);
                }
            });
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);

    }

    private void initView() {
        topBar = (CToolbar) findViewById(R.id.topBar);
        topBar.getRightAction().setTextColor(Color.parseColor("#0099ff"));
        topBar.getRightAction().setText(R.string.commen_Save);
        topBar.getRightAction().setVisibility(View.VISIBLE);

        nameEdit = (EditText) findViewById(R.id.editName);
        nameEdit.requestFocus();
        nameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_NAME_LENGTH)});

        clearButton = (ImageView) findViewById(R.id.iv_delete);
        waitView = findViewById(R.id.pbWait);

        // A clickable wait view consumes taps, so views beneath it cannot be used while the
        // request runs.
        waitView.setClickable(true);

        topBar.setTitle("姓名修改");
        Bundle args = getIntent().getBundleExtra("args");
        if (null != args) {
            this.account = args.getParcelable("userInfo");
        }

        String name = this.account == null ? "" : this.account.getName();
        if (name == null) {
            name = "";
        }
        // Truncated before setText so the pre-filled text never exceeds the limit that typing is
        // held to.
        if (name.length() > MAX_NAME_LENGTH) {
            name = name.substring(0, MAX_NAME_LENGTH);
        }
        nameEdit.setText(name);
        // Puts the cursor after the last character so the user can keep typing at the end.
        nameEdit.setSelection(nameEdit.length());
        topBar.setOnActionClickListener(toolbarListener);
        clearButton.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v == clearButton) {
            nameEdit.setText("");
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_name_edit);
        this.hostActivity = this;
        // Created before initView. Initializing in this order makes the view model ready before
        // any toolbar click can reach saveName.
        viewModel = new ViewModelProvider(this).get(PersonViewModel.class);
        initView();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);

    }

    @Override
    public void finish() {
        // Hides the soft keyboard on every close path, including the toolbar's back action and a
        // successful save, so it does not stay open over the previous screen.
        KeyboardUtils.hideSoftInput(getWindow().getDecorView());
        super.finish();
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
    }
}
