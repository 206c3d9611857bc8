/*
 * Shows a one-field screen whose title and hint come from the intent, and submits the entered
 * value with an invite code and account type through InvitationCodeTask. The task's result code
 * decides what happens next. Code 1 stores the invite code if the account has none, then closes.
 * Code 0 shows an error, logs out, or shows a dialog, depending on the error code. Code 2 returns
 * a refresh result, code 3 sends the user to login, and code 4 opens another instance of this
 * screen with new title, hint and code. backEnabled blocks Back while the task is running.
 */
package com.elnoren.mobile.login.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.android.widget.CxToast;
import com.elnoren.core.DefaultFragmentActivity;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.login.InvitationCodeTask;
import com.elnoren.mobile.login.ValidInvitationCodeResult;
import com.elnoren.mobile.login.util.AppInitializer;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.AccountMatcher;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.ContactManager;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TMsgNew;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class CompleteValueActivity extends DefaultFragmentActivity implements View.OnClickListener {
    public TextView titleView;//标题
    public EditText editText;
    /**
     * Taken from the application context in onCreate, and used only by hideKeyboard.
     */
    public InputMethodManager inputMethodManager;
    public View loadingView;
    public Button rightButton;//右侧按钮
    /**
     * Read from the intent. It is sent with the task and, on success, copied into an account that
     * has no invite code yet.
     */
    public String inviteCode;//邀请码
    public int accountType;//账户类型
    public NBSTraceUnit traceUnit;
    /**
     * False from onPreExecute until the end of onPostExecute, so Back cannot close the screen
     * while a validation is in flight.
     */
    public boolean backEnabled = true;

    /**
     * Must run before readIntentExtras, which writes into titleView and editText.
     */
    public final void initViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);

        editText = (EditText) findViewById(R.id.editGroupName);
        loadingView = findViewById(R.id.pbWait);
        loadingView.setVisibility(View.GONE);

        rightButton = (Button) findViewById(R.id.btnRight);
        rightButton.setText(R.string.btn_right_save);
        rightButton.setTextColor(getResources().getColor(R.color.user_change_btn));
        rightButton.setTextSize(16);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);

        ((Button) findViewById(R.id.btnLeft)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.iv_delete)).setOnClickListener(this);
    }

    public final void readIntentExtras() {
        inviteCode = getIntent().getStringExtra("inviteCode");
        // Defaults to 0 when the extra is missing. The value is passed unchanged to the task and
        // to any nested screen started for result code 4.
        accountType = getIntent().getIntExtra("accountType", 0);
        titleView.setText(getIntent().getStringExtra("title"));
        editText.setHint(getIntent().getStringExtra("hint"));
        // Puts the cursor after any text the field already holds.
        editText.setSelection(editText.getText().length());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(
                INPUT_METHOD_SERVICE);
        setContentView(R.layout.edite_folder_name);
        initViews();
        readIntentExtras();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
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
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    public void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Ignored while the task runs. The left button still finishes the screen, because it calls
        // finish directly.
        if (backEnabled)
            super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v.getId() == R.id.btnRight) {
            submitValue();
        } else if (v.getId() == R.id.iv_delete) {
            editText.setText("");
        } else if (v.getId() == R.id.btnLeft) {
            // The keyboard is hidden before finishing so it does not stay on screen after this
            // window is gone.
            hideKeyboard();
            finish();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public final void submitValue() {
        // The value is trimmed, so input made only of spaces counts as empty and is rejected
        // before any task starts.
        String value = editText.getText().toString().trim();
        if (StringUtils3.isEmpty(value)) {
            CxToast.makeText(this, "").show();
            return;
        }
        // A new task is created for each submit. Its callbacks share backEnabled and loadingView
        // with the activity.
        InvitationCodeTask task = new InvitationCodeTask(this);
        task.setListener(new TaskCallback() {
            @Override
            public void onPreExecute() {
                backEnabled = false;
                ((TextView) loadingView.findViewById(R.id.tvLoading)).setText(R.string.validating);
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPostExecute(Object obj) {
                loadingView.setVisibility(View.GONE);
                TMsgNew tmn = (TMsgNew) obj;
                if (tmn.getResult() == 1) {
                    // The invite code is written only when the stored account's code is blank, so
                    // an existing code is never overwritten. The matcher returns true to apply the
                    // change.
                    if (StringUtils3.isBlank(AccountManager.getInstance().getAccount().getInvitecode())) {
                        AccountManager.getInstance().updateAccount(new AccountMatcher() {
                            @Override
                            public boolean matches(Account account) {
                                account.setInvitecode(inviteCode);
                                return true;
                            }
                        });
                    }
                    finish();
                } else if (tmn.getResult() == 0) {
                    // Without an error code the server message is shown as is.
                    if (tmn.getErrorCode() == null) {
                        CxToast.makeText(CompleteValueActivity.this, tmn.getErrorMsg()).show();
                    } else {
                        // This code shows the message, logs the account out and closes the screen.
                        if (StringUtils3.isEqual(tmn.getErrorCode(), "-3")) {
                            CxToast.makeText(CompleteValueActivity.this, tmn.getErrorMsg()).show();
                            AccountManager.getInstance().logout();
                            finish();
                        } else if (StringUtils3.isEqual(tmn.getErrorCode(), "-4")) {
                            String errorMsg = tmn.getErrorMsg();
                            if (!StringUtils3.isEmpty(errorMsg)) {
                                new CustomerDialog(CompleteValueActivity.this).addMessage(errorMsg)
                                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }).show();
                            }
                        } else {
                            // Any other error code shows a toast. A missing message is replaced
                            // before display.
                            String errorMsg = tmn.getErrorMsg();
                            if (StringUtils3.isEmpty(errorMsg)) {
                                errorMsg = "";
                            }
                            CxToast.makeText(CompleteValueActivity.this, errorMsg).show();
                        }
                    }
                } else if (tmn.getResult() == 2) {
                    // The screen returns RESULT_OK with refreshTabHost set to true, so the caller
                    // can refresh its tabs.
                    CxToast.makeText(CompleteValueActivity.this, tmn.getMsgOk()).show();
                    Intent data = new Intent();
                    data.putExtra("refreshTabHost", true);
                    setResultAndFinish(RESULT_OK, data);
                } else if (tmn.getResult() == 3) {
                    // Login is started through AccountManager. This screen itself is not finished
                    // here.
                    clearAccountSession();
                } else if (tmn.getResult() == 4) {
                    // The payload is cast to ValidInvitationCodeResult. This screen stays open
                    // beneath the new one.
                    startCompleteValueForResult((ValidInvitationCodeResult) tmn.getMsg());
                }
                // Runs for every result, including unlisted codes. For those, the loading view is
                // hidden and the screen stays open with Back working again.
                backEnabled = true;
            }
        });
        // The task receives its arguments in this order: invite code, account type as a string,
        // then the trimmed value.
        task.execute(new String[]{inviteCode, String.valueOf(accountType), value});
    }

    /**
     * A null result does nothing. Otherwise the next screen's title comes from the description,
     * its hint from the field name, and it gets the result's invite code and the current account
     * type.
     */
    public final void startCompleteValueForResult(ValidInvitationCodeResult result) {
        if (result != null) {
            String des = result.getDes();
            if (StringUtils3.isEmpty(des)) {
                des = "";
            }

            String field = result.getField();

            // This starts a new instance of this same activity, so the chain repeats whenever the
            // server answers with code 4 again.
            Intent intent = new Intent(CompleteValueActivity.this, CompleteValueActivity.class);
            intent.putExtra("title", des);
            intent.putExtra("hint", field);
            intent.putExtra("inviteCode", result.getInvitecode());
            intent.putExtra("accountType", accountType);
            startActivityForResult(intent, 885);
        }
    }

    public final void clearAccountSession() {
        AccountManager.getInstance().goToLogin();
    }

    public final void setResultAndFinish(int result, Intent data) {
        setResult(result, data);
        finish();
    }

    /**
     * Only request code 884 with RESULT_OK re-runs app initialisation, reloads contacts and
     * returns isSwitchAccount true to the caller.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 884 && resultCode == RESULT_OK) {
            AppInitializer.initialize(this);
            ContactManager.getInstance(this).loadContactData(null);
            Intent intent = new Intent();
            intent.putExtra("isSwitchAccount", true);
            setResultAndFinish(RESULT_OK, intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
