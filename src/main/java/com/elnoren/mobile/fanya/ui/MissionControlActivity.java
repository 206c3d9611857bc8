/*
 * Shows a screen for one class, where the back button calls onBackPressed and the scan button
 * opens a code scanner. The class comes from the clazz extra in onCreate, which also registers the
 * scanner launcher. The first content string of a scan result is treated as a URL, given a backurl
 * parameter pointing at that class's course-begin page, and opened in WebAppViewerActivity. The
 * lifecycle, touch and click overrides also call the instrumentation agent around their normal
 * handling.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;

import com.elnoren.android.scan.ScanOptions;
import com.elnoren.android.scan.ScanResult;
import com.elnoren.android.scan.ScannerActivityResultContract;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

@NBSInstrumented
public class MissionControlActivity extends BaseActivity implements View.OnClickListener {
    public Button backButton;
    public Button scanButton;
    public TextView titleView;
    public ImageView headerImage;
    /**
     * Read from the launching intent; openWebViewer uses its id, so a scan needs this extra to
     * have been supplied.
     */
    public Clazz clazz;
    /**
     * Registered in onCreate, since AndroidX requires registration before the activity is started,
     * so it cannot be created lazily in the click handler.
     */
    public ActivityResultLauncher<ScanOptions> scanLauncher;
    public NBSTraceUnit _nbs_trace;

    /**
     * Static entry used by the scan callback; it only forwards to the instance method.
     */
    public static void openUrl(MissionControlActivity missionControlActivity, String rawResult) {
        missionControlActivity.openWebViewer(rawResult);
    }

    public final void openWebViewer(String url) {
        try {
            WebViewerParams mWebViewerParams = new WebViewerParams();
            // A null URL opens nothing.
            if (url != null) {
                // Append the course page as the return target of the scanned page
                String backUrl = ApiUrls.buildCourseBeginUrl(clazz.id);
                // The separator depends on whether a query already exists: an address without '?'
                // gets ?backurl=, one with a query gets &backurl=. The course URL is then UTF-8
                // percent-encoded so its own ? and & do not split the outer query.
                if (url.contains("?")) {
                    url = url + "&backurl=" + URLEncoder.encode(backUrl, "utf-8");
                } else {
                    url = url + "?backurl=" + URLEncoder.encode(backUrl, "utf-8");
                }
                mWebViewerParams.setUrl(url);
                mWebViewerParams.setUseClientTool(2);
                Intent intent = new Intent(MissionControlActivity.this, WebAppViewerActivity.class);
                intent.putExtra("webViewerParams", mWebViewerParams);
                startActivity(intent);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    public final void launchScanner() {
        // Passes no scan options; the result arrives in the callback registered in onCreate.
        scanLauncher.launch(null);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each touch is reported before normal dispatch, and the framework's return value is
        // passed through unchanged.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // The enter and exit calls bracket the handling so the agent sees each click as one
        // action.
        NBSActionInstrumentation.onClickEventEnter(v);
        int id = v.getId();
        if (id == R.id.btnLeft) {
            onBackPressed();
        } else if (id == R.id.iv_scan) {
            launchScanner();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so creation, including layout inflation, falls
        // inside the trace, and activityCreateEndIns at the end closes it.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mission_control);
        clazz = getIntent().getParcelableExtra("clazz");

        findViewById(R.id.btnLeft).setOnClickListener(this);
        findViewById(R.id.iv_scan).setOnClickListener(this);
        scanLauncher = registerForActivityResult(new ScannerActivityResultContract(), new ActivityResultCallback<ScanResult>() {
            @Override
            public void onActivityResult(ScanResult result) {
                // A null result does nothing; a non-null one is read at index 0, so it must carry
                // at least one scan.
                if (result != null) {
                    MissionControlActivity.openUrl(MissionControlActivity.this, result.scans[0].content);
                }
            }
        });
        NBSAppInstrumentation.activityCreateEndIns();
    }


    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        // Start and stop report this activity's class name to the shared state monitor, around the
        // super calls.
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }


    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

}
