/*
 * Loads the signed-in account's privacy settings, shows one labelled switch per setting and sends
 * a change to the server whenever a switch is flipped. loadPrivacyList and requestPrivacyUpdate
 * each start a DataLoader under their own loader id, passing the request URL in a Bundle. Parsing
 * runs in the loader's background callback, and the result comes back to
 * PrivacyListLoaderCallbacks or PrivacySwitchLoaderCallbacks on the UI thread. Both paths share
 * waitView as the busy indicator, and both destroy their loader before starting and again once a
 * result arrives, so each request runs a new loader. A failed update puts the switch back without
 * sending another request.
 */
package com.elnoren.mobile.main.ui;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.main.Model.PersonalPrivacy;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DataLoader;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.Switch;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.List;

/**
 * 个人隐私设置
 *
 */
@NBSInstrumented
public class PersonalPrivacySetActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Separate ids keep the list load and a switch update from replacing each other in the
     * LoaderManager.
     */
    public final static int LOADER_PRIVACY_LIST = 0xff11;
    public final static int LOADER_PRIVACY_SET = 0xff12;

    public LoaderManager loaderManager;

    public LinearLayout itemContainer;
    /**
     * Busy indicator shared by both requests; requestPrivacyUpdate changes its tvLoading text and
     * nothing sets it back.
     */
    public View waitView;

    public Button leftButton;
    public TextView titleView;
    public NBSTraceUnit traceUnit;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v == leftButton) {
            onBackPressed();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_personal_set);
        loaderManager = getSupportLoaderManager();
        itemContainer = (LinearLayout) findViewById(R.id.llItemContain);
        waitView = findViewById(R.id.pbWait);
        leftButton = (Button) findViewById(R.id.btnLeft);
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(R.string.personcenter_personalPrivacy);
        leftButton.setOnClickListener(this);
        loadPrivacyList();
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

    /**
     * initLoader would hand back an existing loader with the same id and ignore the new args, so
     * the old one is destroyed first. The URL is built from the account uid, an empty string and
     * "4,32", passed as they are.
     */
    public final void loadPrivacyList() {
        loaderManager.destroyLoader(LOADER_PRIVACY_LIST);
        waitView.setVisibility(View.VISIBLE);
        String uid = AccountManager.getInstance().getAccount().getUid();
        String url = ApiUrls.getUserRightsUrl(uid, "", "4,32");
        Bundle args = new Bundle();
        args.putString("apiUrl", url);
        loaderManager.initLoader(LOADER_PRIVACY_LIST, args, new PrivacyListLoaderCallbacks());
    }

    public class PrivacyListLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        public PrivacyListLoaderCallbacks() {
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // The Bundle from the caller, with the URL under "apiUrl", goes to DataLoader
            // unchanged.
            DataLoader loader = new DataLoader(PersonalPrivacySetActivity.this, args);
            loader.setOnCompleteListener(new DataLoader.OnCompleteListener() {
                @Override
                public void onCompleteInBackground(int id, Result result) {
                    // Runs off the UI thread, so the list is already parsed into PersonalPrivacy
                    // objects when onLoadFinished casts result.getData to that list type.
                    DataParser.parseList4(PersonalPrivacySetActivity.this, result, PersonalPrivacy.class);
                }
            });
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            // Destroying the finished loader stops the LoaderManager from delivering this result
            // again and lets the next loadPrivacyList start fresh. The wait view is hidden on
            // every outcome, including a null result, which ends quietly with no message.
            loaderManager.destroyLoader(LOADER_PRIVACY_LIST);
            waitView.setVisibility(View.GONE);
            if (result == null) {
                return;
            }
            // Status 1 counts as success; any other status shows the server message, or the
            // built-in fallback text when that message is empty.
            if (result.getStatus() == 1) {
                List<PersonalPrivacy> privacys = (List<PersonalPrivacy>) result.getData();
                // An empty list adds no rows and shows no message.
                if (privacys.size() > 0) {
                    buildPrivacyItems(privacys);
                }
            } else {
                String msg = result.getMessage();
                if (StringUtils3.isEmpty(msg)) {
                    msg = "获取数据失败了";
                }
                CxToast toast = CxToast.makeText(PersonalPrivacySetActivity.this, msg);
                toast.show();
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    }

    /**
     * Rows are appended to itemContainer without clearing it, so a second successful load would
     * show every setting twice. setChecked runs before the listener is attached, so showing the
     * stored state sends no update. A status of 1 means on and anything else off: an entry with
     * status 0 gets an unchecked switch, and turning it on calls requestPrivacyUpdate with true
     * and that entry's code.
     */
    public final void buildPrivacyItems(List<PersonalPrivacy> privacys) {
        for (int i = 0; i < privacys.size(); ++i) {
            PersonalPrivacy pp = privacys.get(i);
            View item = LayoutInflater.from(this).inflate(R.layout.item_personal_privacy, null);
            TextView tvLabel = (TextView) item.findViewById(R.id.tvLabel);
            Switch cbSet = (Switch) item.findViewById(R.id.cbSet);
            tvLabel.setText(pp.getTypeName());
            boolean status = pp.getStatus() == 1 ? true : false;
            cbSet.setChecked(status);
            cbSet.setOnCheckedChangeListener(new SwitchCheckedListener(cbSet, pp.getCode()));
            itemContainer.addView(item);
        }
    }

    /**
     * Holds the switch and the setting code so each row's flip reports which setting changed;
     * isChecked is the new state the user chose.
     */
    public class SwitchCheckedListener implements CompoundButton.OnCheckedChangeListener {

        public Switch cbSet;
        public long code;

        public SwitchCheckedListener(Switch cbSet, long code) {
            this.cbSet = cbSet;
            this.code = code;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            requestPrivacyUpdate(cbSet, isChecked, code);
        }
    }

    /**
     * Destroying LOADER_PRIVACY_SET first means a still-running update from an earlier flip is
     * dropped and its result never reaches its callbacks, so that switch is neither confirmed nor
     * reverted. The hint text is changed to the update message before the wait view is shown.
     */
    public final void requestPrivacyUpdate(Switch cbSet, boolean status, long code) {
        loaderManager.destroyLoader(LOADER_PRIVACY_SET);
        TextView tvHint = (TextView) waitView.findViewById(R.id.tvLoading);
        tvHint.setText(R.string.set_personalprivacy_status_tip);
        waitView.setVisibility(View.VISIBLE);
        String uid = AccountManager.getInstance().getAccount().getUid();
        String url = ApiUrls.updateUserRightsUrl(uid, code);
        Bundle args = new Bundle();
        args.putString("apiUrl", url);
        loaderManager.initLoader(LOADER_PRIVACY_SET, args, new PrivacySwitchLoaderCallbacks(cbSet, status, code));
    }

    /**
     * status is the state the user switched to; cbSet and code let a failure restore the row and
     * rebuild its listener.
     */
    public class PrivacySwitchLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        public Switch cbSet;
        public boolean status;
        public long code;

        public PrivacySwitchLoaderCallbacks(Switch cbSet, boolean status, long code) {
            this.cbSet = cbSet;
            this.status = status;
            this.code = code;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            // Same cleanup as the list load: the finished loader is destroyed and the wait view
            // hidden. A null result leaves the switch in its new state with no message.
            loaderManager.destroyLoader(LOADER_PRIVACY_SET);
            waitView.setVisibility(View.GONE);
            if (result == null) {
                return;
            }
            if (result.getStatus() == 1) {
                CxToast toast = CxToast.makeText(PersonalPrivacySetActivity.this, result.getMessage());
                toast.show();
            } else {
                // 设置失败，恢复开关原状态且不触发监听
                cbSet.setOnCheckedChangeListener(null);
                // Example: the user turns a setting on, so status is true; a non-1 status from the
                // server sets the switch back to false. A new SwitchCheckedListener for the same
                // code is attached afterwards so later flips still send updates.
                cbSet.setChecked(!status);
                cbSet.setOnCheckedChangeListener(new SwitchCheckedListener(cbSet, code));
                CxToast toast = CxToast.makeText(PersonalPrivacySetActivity.this, result.getMessage());
                toast.show();
            }
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(PersonalPrivacySetActivity.this, args);
            loader.setOnCompleteListener(new DataLoader.OnCompleteListener() {
                @Override
                public void onCompleteInBackground(int id, Result result) {
                    // Only the result status and message are parsed, since onLoadFinished reads
                    // nothing else.
                    DataParser.parseResultStatus(PersonalPrivacySetActivity.this, result);
                }
            });
            return loader;
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    }
}
