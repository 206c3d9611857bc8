/*
 * Walks the current user through adding one contact whose uid and puid arrive in the launching
 * Intent's "args" bundle. A check request runs first: an existing friendship finishes with
 * success, otherwise an add request follows. The add reply either completes at once with result 1,
 * asks for a verification message with result 2, which shows the text box and keyboard, or fails;
 * the right button then sends that message as a friend request. Each request has its own loader ID
 * and callbacks class, and every exit goes through finishWithResult, which hides the keyboard and
 * sets RESULT_OK only for success.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elnoren.android.widget.CxToast;
import com.elnoren.core.DefaultFragmentActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.ImageLoader2;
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

import org.json.JSONObject;

@NBSInstrumented
public class AddFriendsActivity extends DefaultFragmentActivity {
    /**
     * Distinct IDs give each of the three requests its own loader slot, so destroying or
     * restarting one leaves the others alone.
     */
    public static final int CHECK_LOADER_ID = 0xFFE5;
    public static final int ADD_FRIEND_LOADER_ID = 0xFFE6;
    public static final int SEND_REQUEST_LOADER_ID = 0xFFE7;
    public View containerView;
    public Button leftButton;
    public TextView titleView;
    public Button rightButton;
    public EditText messageEdit;
    public View loadingView;
    public View loadingView2;
    /**
     * Set once in onCreate from the "args" bundle and used in every request URL.
     */
    public String friendUid;
    public String friendPuid;
    public LoaderManager loaderManager;
    public NBSTraceUnit traceUnit;
    public Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friends);
        // Guests are sent to login and the activity finishes before any view exists, so nothing
        // else in onCreate runs for them.
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().goToLogin();
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        Intent intent = getIntent();
        // The launching Intent must carry a Bundle under "args"; requestCheckFriend runs after
        // initView because it shows loadingView.
        Bundle args = intent.getBundleExtra("args");
        friendUid = args.getString("friendUid");
        friendPuid = args.getString("friendPuid");
        loaderManager = getSupportLoaderManager();
        initView();
        requestCheckFriend();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Reached only when the add reply has result 2; swaps the spinner for the message box and
     * opens the keyboard on it.
     */
    public final void showVerifyInput() {
        loadingView.setVisibility(View.GONE);
        containerView.setVisibility(View.VISIBLE);
        showKeyboard2();
    }

    public void hideKeyboard4() {
        InputMethodManager imm = (InputMethodManager) getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);
    }

    public void showKeyboard2() {
        messageEdit.requestFocus();
        InputMethodManager m = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
        // SHOW_FORCED opens the keyboard right after requestFocus, without waiting for the user to
        // touch the field.
        m.showSoftInput(messageEdit, InputMethodManager.SHOW_FORCED);
    }

    public final void initView() {
        containerView = findViewById(R.id.rlContainer);
        // The container stays hidden until showVerifyInput; both title-bar buttons use
        // ButtonClickListener, which branches on view ID.
        containerView.setVisibility(View.GONE);

        leftButton = (Button) findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(new ButtonClickListener());
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(getString(com.elnoren.study.contacts.R.string.pcenter_message_addfirend_AddContacts));
        rightButton = (Button) findViewById(R.id.btnRight);
        rightButton.setText("提交");
        rightButton.setTextColor(Color.parseColor("#0099FF"));
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(new ButtonClickListener());
        messageEdit = (EditText) findViewById(R.id.etMsg);
        // Prefills a fixed prefix plus the account's name, and setSelection puts the cursor at the
        // end so typing appends.
        messageEdit.setText("我是" + AccountManager.getInstance().getAccount().getName());
        messageEdit.setSelection(messageEdit.length());
        loadingView = findViewById(R.id.viewLoading);
        loadingView2 = findViewById(R.id.viewLoading2);
    }

    public final void requestCheckFriend() {
        // initLoader reuses an existing loader with the same ID and ignores new arguments, so the
        // old one is destroyed first to force a fresh request with this URL.
        loaderManager.destroyLoader(CHECK_LOADER_ID);
        loadingView.setVisibility(View.VISIBLE);
        Bundle args = new Bundle();
        String apiUrl = ApiUrls.getIsFriendUrl(friendUid, friendPuid);
        args.putString("apiUrl", apiUrl);
        loaderManager.initLoader(CHECK_LOADER_ID, args, new CheckFriendLoaderCallbacks());
    }

    public final void requestAddFriend() {
        loaderManager.destroyLoader(ADD_FRIEND_LOADER_ID);
        loadingView.setVisibility(View.VISIBLE);
        Bundle args = new Bundle();
        // The current account's uid identifies the requester; friendUid and friendPuid identify
        // the target.
        String apiUrl = ApiUrls.getAddFriendUrl(AccountManager.getInstance().getAccount().getUid(), friendUid, friendPuid);
        args.putString("apiUrl", apiUrl);
        loaderManager.initLoader(ADD_FRIEND_LOADER_ID, args, new AddFriendLoaderCallbacks());
    }

    public final void sendFriendRequest() {
        // The text is trimmed, so "  hi " is sent as "hi".
        String msg = messageEdit.getText().toString().trim();
        loaderManager.destroyLoader(SEND_REQUEST_LOADER_ID);
        loadingView2.setVisibility(View.VISIBLE);
        Bundle args = new Bundle();
        String apiUrl = ApiUrls.sendValidateUrl(AccountManager.getInstance().getAccount().getUid(), friendUid, friendPuid, msg);
        args.putString("apiUrl", apiUrl);
        loaderManager.initLoader(SEND_REQUEST_LOADER_ID, args, new SendRequestLoaderCallbacks());
        // Stays disabled until SendRequestLoaderCallbacks re-enables it, which blocks a second
        // submit while one is pending.
        rightButton.setEnabled(false);
    }

    public class CheckFriendLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            Loader<Result> loader = null;
            switch (id) {
                case CHECK_LOADER_ID:
                    loader = new DataLoader(AddFriendsActivity.this, args);
                    break;
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            // Destroying the loader on delivery stops the LoaderManager from redelivering this
            // Result after a restart, which would repeat the follow-up step.
            loaderManager.destroyLoader(CHECK_LOADER_ID);
            try {
                // With an empty body the Result's own message is shown; otherwise result 1 carries
                // a boolean in "msg", where true finishes with success and false moves on to the
                // add request.
                if (!StringUtils3.isEmpty(data.getRawData())) {
                    JSONObject jsonObject = new JSONObject(data.getRawData());
                    int result = jsonObject.optInt("result");
                    if (result == 1) {
                        boolean isFriend = jsonObject.optBoolean("msg");
                        if (isFriend) {
                            finishWithResult(1);
                        } else {
                            requestAddFriend();
                        }
                    } else {
                        String errorMsg = jsonObject.optString("errorMsg");
                        CxToast.makeText(AddFriendsActivity.this, errorMsg).show();
                        finishWithResult(-1);
                    }
                } else {
                    String msg = data.getMessage();
                    CxToast.makeText(AddFriendsActivity.this, msg).show();
                    finishWithResult(-1);
                }
            } catch (Exception e) {
                e.printStackTrace();
                CxToast.makeText(AddFriendsActivity.this, ImageLoader2.getErrorMessage(AddFriendsActivity.this, e)).show();
                finishWithResult(-1);
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    }

    public class AddFriendLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            Loader<Result> loader = null;
            switch (id) {
                case ADD_FRIEND_LOADER_ID:
                    loader = new DataLoader(AddFriendsActivity.this, args);
                    break;
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            loaderManager.destroyLoader(ADD_FRIEND_LOADER_ID);
            try {
                if (!StringUtils3.isEmpty(data.getRawData())) {
                    JSONObject jsonObject = new JSONObject(data.getRawData());
                    int result = jsonObject.optInt("result");
                    // Result 1 means the friend was added outright and the server message is
                    // shown; 2 keeps the screen open for a verification message; anything else
                    // finishes with -1.
                    if (result == 1) {
                        String msg = jsonObject.optString("msg");
                        CxToast.makeText(AddFriendsActivity.this, msg).show();
                        finishWithResult(1);
                    } else if (result == 2) {
                        showVerifyInput();
                    } else {
                        String errorMsg = jsonObject.optString("errorMsg");
                        CxToast.makeText(AddFriendsActivity.this, errorMsg).show();
                        finishWithResult(-1);
                    }
                } else {
                    String msg = data.getMessage();
                    CxToast.makeText(AddFriendsActivity.this, msg).show();
                    finishWithResult(-1);
                }
            } catch (Exception e) {
                e.printStackTrace();
                CxToast.makeText(AddFriendsActivity.this, ImageLoader2.getErrorMessage(AddFriendsActivity.this, e)).show();
                finishWithResult(-1);
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    }

    public class SendRequestLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            Loader<Result> loader = null;
            switch (id) {
                case SEND_REQUEST_LOADER_ID:
                    loader = new DataLoader(AddFriendsActivity.this, args);
                    break;
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            // The button and second spinner are restored before parsing so every branch, including
            // the catch, leaves the form usable; failures here only show a toast and keep the
            // screen open for another try.
            rightButton.setEnabled(true);
            loadingView2.setVisibility(View.GONE);
            loaderManager.destroyLoader(SEND_REQUEST_LOADER_ID);
            try {
                if (!StringUtils3.isEmpty(data.getRawData())) {
                    JSONObject jsonObject = new JSONObject(data.getRawData());
                    int result = jsonObject.optInt("result");
                    if (result == 1) {
                        finishWithResult(1);
                    } else {
                        String errorMsg = jsonObject.optString("errorMsg");
                        CxToast.makeText(AddFriendsActivity.this, errorMsg).show();
                    }
                } else {
                    String msg = data.getMessage();
                    CxToast.makeText(AddFriendsActivity.this, msg).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                CxToast.makeText(AddFriendsActivity.this, ImageLoader2.getErrorMessage(AddFriendsActivity.this, e)).show();
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    }

    @NBSInstrumented
    public class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            int id = v.getId();
            if (id == R.id.btnLeft) {
                // 0 sets no result, so the caller sees the default RESULT_CANCELED, the same as
                // the -1 failure path.
                finishWithResult(0);
            } else if (id == R.id.btnRight) {
                sendFriendRequest();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    // A status of 1 marks success and sets RESULT_OK before finishing.
    public final void finishWithResult(final int result) {
        // Posting defers finishing until the current loader callback or click handler has
        // returned; any value other than 1 finishes without setting a result.
        handler.post(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                // Uses the message box's window token, so the keyboard closes before the activity
                // does.
                hideKeyboard4();
                if (result == 1) {
                    setResult(Activity.RESULT_OK);
                }
                finish();
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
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

    /**
     * Static accessors and forwarders for outside callers; each returns the field or calls the
     * matching method with no further logic.
     */
    public static LoaderManager getLoaderManager(AddFriendsActivity addFriendsActivity) {
        return addFriendsActivity.loaderManager;
    }

    public static View getLoadingView2(AddFriendsActivity addFriendsActivity) {
        return addFriendsActivity.loadingView2;
    }

    public static Button getRightButton(AddFriendsActivity addFriendsActivity) {
        return addFriendsActivity.rightButton;
    }

    public static void invokeAddFriend(AddFriendsActivity addFriendsActivity) {
        addFriendsActivity.requestAddFriend();
    }

    public static void invokeShowVerify(AddFriendsActivity addFriendsActivity) {
        addFriendsActivity.showVerifyInput();
    }

    public static void invokeFinish(AddFriendsActivity addFriendsActivity, int result) {
        addFriendsActivity.finishWithResult(result);
    }

    public static void invokeSubmit(AddFriendsActivity addFriendsActivity) {
        addFriendsActivity.sendFriendRequest();
    }

}
