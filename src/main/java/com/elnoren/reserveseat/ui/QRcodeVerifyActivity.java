/*
 * Signs the user in by sending the scanned code, taken from the "codeInfo" entry of the intent's
 * "args" bundle, to the sign-in URL through a loader. It shows the outcome text. The activity then
 * finishes with RESULT_OK for status 1 or RESULT_CANCELED otherwise, either 3.5 seconds later or
 * as soon as the user taps the page. After recreation it reattaches to a running request instead
 * of starting a new one.
 */
package com.elnoren.reserveseat.ui;

import android.app.Activity;
import androidx.loader.app.LoaderManager;
import android.content.Intent;
import androidx.loader.content.Loader;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import reserveseat.api.SeatApiUrls;

import com.elnoren.core.DefaultActivity;
import com.elnoren.reserveseat.R;
import com.gartetor.loader.DataLoader;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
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

/**
 * 二维码验证
 */
@NBSInstrumented
public class QRcodeVerifyActivity extends DefaultActivity {

    /**
     * The only loader id used by this activity.
     */
    public static final int LOADER_VERIFY = 0x9901;

    public Activity activity;
    public TextView resultView;
    public View parentView;

    public LoaderManager loaderManager;
    /**
     * Created on the UI thread; it posts the delayed auto-finish.
     */
    public Handler handler = new Handler();

    /**
     * Maps the loader status to the activity result: 1 gives RESULT_OK, and any other value, such
     * as 0 or -1, gives RESULT_CANCELED.
     */
    public final void finishVerify(int mStatus) {
        if (mStatus == 1) {
            setResult(Activity.RESULT_OK);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        activity.finish();
    }

    public final void startVerify(String mCodeInfo) {
        // Destroying first makes initLoader create a new loader for this code instead of reusing
        // one with old args.
        loaderManager.destroyLoader(LOADER_VERIFY);
        resultView.setText("正在签到");

        String url = SeatApiUrls.signUrl(mCodeInfo);
        Bundle args = new Bundle();
        args.putString("apiUrl", url);
        loaderManager.initLoader(LOADER_VERIFY, args, new VerifyLoaderCallbacks());
    }

    /**
     * The background step only parses the result status; onLoadFinished turns that status into a
     * message and finishes the activity.
     */
    public class VerifyLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(activity, args);
            loader.setOnCompleteListener(new DataLoader.OnCompleteListener() {

                @Override
                public void onCompleteInBackground(int id, Result result) {
                    DataParser.parseResultStatus(activity, result);
                }
            });
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            // A success always shows the fixed success text. A failure shows the server message,
            // or a fixed failure text when that message is empty.
            String resultMsg = result.getMessage();
            int status = result.getStatus();
            if (status == 1) {
                resultMsg = "签到成功";
            } else if (StringUtils3.isEmpty(resultMsg)) {
                resultMsg = "签到失败";
            }
            resultView.setText(resultMsg);
            // After 3500 ms the activity finishes with the captured status, unless it is already
            // finishing, for example because the user tapped first.
            handler.postDelayed(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    if (activity.isFinishing()) {
                        NBSRunnableInstrumentation.sufRunMethod(this);
                        return;
                    }
                    finishVerify(status);
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }, 3500);

            // The tap listener is attached only after a result arrives, so tapping during the
            // request does nothing.
            parentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    finishVerify(status);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_verify);

        activity = this;
        loaderManager = getSupportLoaderManager();
        Intent intent = getIntent();
        Bundle args = intent.getBundleExtra("args");
        // Without the "args" bundle there is no code to verify, so the activity closes right away.
        // It still makes the create-end instrumentation call before returning.
        if (args == null) {
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        String mCodeInfo = args.getString("codeInfo");
        resultView = (TextView) findViewById(R.id.tvVerifyResult);
        parentView = findViewById(R.id.parentView);
        // After recreation with a loader still registered, initLoader with null args reattaches to
        // it and its pending or cached result. In every other case startVerify sends a fresh
        // request.
        if (savedInstanceState != null && loaderManager.getLoader(LOADER_VERIFY) != null) {
            resultView.setText("正在签到");
            loaderManager.initLoader(LOADER_VERIFY, null, new VerifyLoaderCallbacks());
        } else {
            startVerify(mCodeInfo);
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    // 方法插桩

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

    // 方法插桩
    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    // 方法插桩
    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    public NBSTraceUnit _nbs_trace;

}
