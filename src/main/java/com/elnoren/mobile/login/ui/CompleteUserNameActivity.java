/*
 * Shows a screen that asks for a user name, sends it to the server through a loader, and on
 * success writes it into the stored account and closes. onCreate binds the views and reads the
 * force-input flag. Tapping OK stores the typed text in userName and starts the request. When the
 * loader finishes, the account is renamed from that same userName field and the screen finishes.
 * Force-input mode hides Cancel and ignores Back, so the only way out is a successful submit.
 */
package com.elnoren.mobile.login.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CircleProgressBar;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.mobile.ApiUrls2;
import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.AccountMatcher;
import com.elnoren.study.account.model.Account;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class CompleteUserNameActivity extends BaseActivity implements View.OnClickListener {

    /**
     * One id is shared by submitUserName and the callbacks. Destroying it before initLoader makes
     * each submit start a new request instead of reattaching to a loader that already holds a
     * result.
     */
    public static final int LOADER_ID = 1;
    public EditText editName;
    public Button okButton;
    public Button cancelButton;
    public CircleProgressBar progressBar;
    public NBSTraceUnit traceUnit;
    /**
     * When true, Back and Cancel cannot close the screen. Swipe-back and outside touches are also
     * disabled in onCreate, so only a successful submit finishes it.
     */
    public boolean isForceInput = false;
    public String userName;

    /**
     * If the "args" bundle is absent, the current flag is kept. If the bundle is present, its
     * value replaces the flag, with false as the default. Cancel is only ever hidden here, never
     * made visible again.
     */
    public final void initForceInput() {
        Bundle args = getIntent().getBundleExtra("args");
        if (args != null) {
            isForceInput = args.getBoolean("isForceInput", false);
        }
        if (isForceInput) {
            cancelButton.setVisibility(View.GONE);
        }
    }

    public final void submitUserName(String userName) {
        progressBar.setVisibility(View.VISIBLE);
        // Drops any earlier loader so a repeated tap sends a new request rather than delivering
        // the old result.
        getSupportLoaderManager().destroyLoader(LOADER_ID);
        Bundle args = new Bundle();
        // The URL combines the current account's uid with the raw typed name. The request goes out
        // as the "url" argument that DepDataLoader receives in onCreateLoader.
        args.putString("url", ApiUrls2.buildUpdateUserNameUrl(getCurrentUid(), userName));
        getSupportLoaderManager().initLoader(LOADER_ID, args, new UserNameLoaderCallbacks());
    }

    public final String getCurrentUid() {
        return AccountManager.getInstance().getAccount().getUid();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that initForceInput reads the new extras and not the ones
        // the screen was first started with.
        setIntent(intent);
        initForceInput();
    }

    public class UserNameLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<String>> {

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            return new DepDataLoader(CompleteUserNameActivity.this, args, String.class);
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> data) {
            // The loader is destroyed as soon as its result arrives, so the result is handled once
            // and the next submit starts clean.
            getSupportLoaderManager().destroyLoader(LOADER_ID);
            progressBar.setVisibility(View.GONE);
            // Only a result of 1 renames the account and closes the screen. Any other value shows
            // the server's error text and leaves the screen open for another try.
            if (data.getResult() == 1) {
                updateAccountName();
                finish();
            } else {
                CxToast.makeText(CompleteUserNameActivity.this, data.getErrorMsg()).show();
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {

        }
    }

    /**
     * The matcher returns true for every account it sees and uses matches as a hook to set the
     * name. It relies on userName having been set by onClick before the request was sent.
     */
    public final void updateAccountName() {
        AccountManager.getInstance().updateAccount(new AccountMatcher() {
            @Override
            public boolean matches(Account account) {
                account.setName(userName);
                return true;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // Cancel also routes here, so in force-input mode both Back and Cancel do nothing.
        if (!isForceInput) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        setFinishOnTouchOutside(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.complete_username);
        SwipeBackHelper.get(this).setSwipeBackEnabled(false);
        progressBar = (CircleProgressBar) findViewById(R.id.pbLoading);
        editName = (EditText) findViewById(R.id.etName);
        okButton = (Button) findViewById(R.id.btnOk);
        okButton.setOnClickListener(this);
        cancelButton = (Button) findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(this);
        // Must run after cancelButton is looked up, because it may hide that button.
        initForceInput();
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v.getId() == R.id.btnOk) {
            // The text is stored in the field before validation, so updateAccountName later writes
            // exactly what was submitted. It is not trimmed.
            userName = editName.getText().toString();
            if (StringUtils3.isEmpty(userName)) {
                CxToast.makeText(this, "").show();
            } else {
                submitUserName(userName);
            }
        } else if (v.getId() == R.id.btnCancel) {
            onBackPressed();
        }
        NBSActionInstrumentation.onClickEventExit();
    }
}
