/*
 * Screen where the user picks male (1) or female (0) and saves the choice. onCreate takes the
 * Account from the intent and closes at once if none is present; otherwise initView wires the
 * views and preselects the stored value. Tapping a row updates selectedSex and the check marks.
 * The toolbar's right action submits through PersonViewModel.updateSex, and on success it writes
 * the new value into the stored account and closes. The lifecycle overrides bracket their super
 * calls with instrumentation hooks.
 */
package com.elnoren.mobile.login.personalInfo;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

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

import app.util4.CommonUtils2;

@NBSInstrumented
public class PersonSexEditActivity extends BaseActivity implements View.OnClickListener {

    public CToolbar toolbar;

    public View maleLayout;
    public TextView serrettemale;
    public View femaleLayout;
    public TextView secretefemale;

    public View progressBar;

    /**
     * Assigned in onCreate before initView runs. The activity finishes instead whenever no account
     * arrives.
     */
    public Account userInfo;

    /**
     * Always 1 or 0 once initView has run, because both initView and onClick assign only those
     * values.
     */
    public int selectedSex;
    public PersonViewModel viewModel;

    public NBSTraceUnit traceUnit;

    /**
     * The left action closes without saving; the right action saves.
     */
    public CToolbar.OnActionClickListener actionClickListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View view) {
            if (view == PersonSexEditActivity.this.toolbar.getLeftAction()) {
                finish();
            } else if (view == PersonSexEditActivity.this.toolbar.getRightAction()) {
                submitSex();
            }
        }
    };

    /**
     * Any value other than 1 or 0 leaves both check marks as they were.
     */
    public final void showSexCheck(int sex) {
        if (sex == 1) {
            serrettemale.setVisibility(View.VISIBLE);
            secretefemale.setVisibility(View.GONE);
        } else if (sex == 0) {
            serrettemale.setVisibility(View.GONE);
            secretefemale.setVisibility(View.VISIBLE);
        }
    }

    public final void submitSex() {
        final int sex = selectedSex;
        // An unchanged choice closes the screen without a network request.
        if (sex == userInfo.getSex()) {
            this.finish();
            return;
        }
        // Disabled to block a second submit while the request is in flight. It is re-enabled after
        // either outcome.
        toolbar.getRightAction().setClickable(false);
        progressBar.setVisibility(View.VISIBLE);
        LiveData<ResponseResult> responseResultLiveData = viewModel.updateSex(sex, this);
        // The observer is bound to this activity, so no callback runs after the activity is
        // destroyed.
        responseResultLiveData.observe(this, new Observer<ResponseResult>() {
            @Override
            public void onChanged(@Nullable ResponseResult responseResult) {
                progressBar.setVisibility(View.GONE);
                if (responseResult.getResult() == 1) {
                    // The matcher is used to write the new sex into the account it receives and
                    // returns true.
                    AccountManager.getInstance().updateAccount(new AccountMatcher() {
                        @Override
                        public boolean matches(Account account) {
                            account.setSex(sex);
                            return true;
                        }
                    });

                    String msg = responseResult.getMsg();
                    // A blank server message falls back to a fixed success text. The failure
                    // branch below does the same with a fixed failure text.
                    if (CommonUtils2.isBlank(msg)) {
                        msg = "修改成功";
                    }
                    CxToast.makeText(PersonSexEditActivity.this, msg).show();
                    PersonSexEditActivity.this.finish();
                } else {
                    String msg = responseResult.getErrorMsg();
                    if (CommonUtils2.isBlank(msg)) {
                        msg = "修改失败";
                    }
                    CxToast.makeText(PersonSexEditActivity.this, msg).show();
                }
                // Re-enabling after a failure lets the user retry.
                toolbar.getRightAction().setClickable(true);
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    public final void initView() {
        toolbar = (CToolbar) findViewById(R.id.topBar);
        toolbar.getRightAction().setTextColor(Color.parseColor("#0099ff"));
        toolbar.getRightAction().setText(getString(R.string.comment_done));
        toolbar.getRightAction().setVisibility(View.VISIBLE);

        maleLayout = findViewById(R.id.rlMale);
        serrettemale = (TextView) findViewById(R.id.tvMaleCheck);

        femaleLayout = findViewById(R.id.rlFemale);
        secretefemale = (TextView) findViewById(R.id.tvFemaleCheck);
        progressBar = findViewById(R.id.pbWait);

        // Making the progress view clickable lets it consume taps that land on it while it is
        // shown.
        progressBar.setClickable(true);
        toolbar.setTitle("");

        // Any stored value other than 0 or 1 is shown and submitted as 1. For example, a stored 2
        // preselects male, and tapping done then sends 1 because it differs from 2.
        int sex = userInfo.getSex();
        // 界面要求只能选男或女
        if (sex != 1 && sex != 0) {
            sex = 1; // 不选默认为“男”
        }
        selectedSex = sex;

        showSexCheck(selectedSex);

        toolbar.setOnActionClickListener(actionClickListener);
        maleLayout.setOnClickListener(this);
        femaleLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The enter and exit calls bracket the whole click handling for instrumentation.
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v == maleLayout) {
            selectedSex = 1;
            showSexCheck(1);
        } else if (v == femaleLayout) {
            selectedSex = 0;
            showSexCheck(0);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, and activityCreateEndIns is called on both the
        // early-finish path and the normal path.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_sex_edit);
        viewModel = new ViewModelProvider(this).get(PersonViewModel.class);

        // The caller must put a Bundle under "args" that holds a Parcelable Account under
        // "userInfo".
        Bundle bundle = getIntent().getBundleExtra("args");
        Account user = null;
        if (bundle != null) {
            user = bundle.getParcelable("userInfo");
        }

        if (user == null) {
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        } else {
            userInfo = user;
            initView();
        }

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
    }
}
