/*
 * Shows one WebAppViewerFragment in R.id.fragment1 for the URL passed in the "url" intent extra,
 * and routes the fragment's bridge callbacks back into it as JS events. onCreate reads the extra
 * before loadFragment builds or reuses the fragment. The lifecycle overrides wrap their superclass
 * calls in NBS instrumentation hooks.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import app.web.BridgeCallback;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class SegmentControlActivity   extends BaseActivity {

  public String url ;

  public static WebAppViewerFragment getFragment(SegmentControlActivity activity){
    return activity.fragment;
  }

  public NBSTraceUnit _nbs_trace;
  public WebAppViewerFragment fragment;

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // Records the gesture for instrumentation, then dispatches as usual without changing the
    // result.
    NBSGestureInstrument.dispatchTouchEvent(ev);
    return super.dispatchTouchEvent(ev);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Tracing starts before super.onCreate and the end hook runs after loadFragment, so the traced
    // span covers both.
    NBSTraceEngine.startTracing(getClass().getName());
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_book_reader_rank);
    // Must be read before loadFragment, which copies it into the params; a missing extra gives a
    // null url.
    url = getIntent().getStringExtra("url");
    loadFragment();
    NBSAppInstrumentation.activityCreateEndIns();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    return super.onKeyDown(keyCode, event);
  }

  public final void loadFragment() {
    // These params only reach a newly created fragment; a restored fragment keeps the state it was
    // restored with.
    WebViewerParams webViewerParams = new WebViewerParams();
    webViewerParams.setUrl(url);
    webViewerParams.setUseClientTool(1);
    webViewerParams.setTitle(" ");
    Object existing = getSupportFragmentManager().findFragmentById(R.id.fragment1);
    if (existing instanceof WebAppViewerFragment) {
      fragment = (WebAppViewerFragment) existing;
    } else {
      fragment = WebAppViewerFragment.newInstance(webViewerParams);
    }
    // Set on both new and restored fragments; invoke receives (data, type) and passes them to
    // sendJsEvent as (type, data), looking the fragment up when the callback fires.
    fragment.setFragmentListener(new BridgeCallback() {
      @Override
      public void invoke(String data, String type) {
        getFragment(SegmentControlActivity.this).sendJsEvent(type,data);
      }
    });
    // The fragment is added only when none was restored, such as after a configuration
    // change.
    if (existing != fragment) {
      getSupportFragmentManager().beginTransaction().add(R.id.fragment1, fragment).commit();
    }
  }
  @Override
  public void onRestart() {
    // Each lifecycle override brackets its super call with the matching NBS hooks; onStart and
    // onStop report to the state monitor before calling super.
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
