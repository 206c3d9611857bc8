/*
 * AudioSearchResultActivity shows audio search results for the "keyWord" intent extra in an
 * AudioContentFragment in search mode, under a fixed title and a back button. On first creation it
 * adds a new fragment to R.id.fg_audio. After a recreation it looks up the fragment that the
 * fragment manager restored there instead. The lifecycle and touch overrides add NBS tracing calls
 * around the superclass behaviour.
 */
package com.elnoren.mobile.contentcenter.audio.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.core.DefaultFragmentActivity;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class AudioSearchResultActivity extends DefaultFragmentActivity implements View.OnClickListener {

    public ImageView backButton;
    public TextView titleView;
    public AudioContentFragment contentFragment;
    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        NBSTraceEngine.startTracing(this.getClass().getName());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_search_result);
        backButton = (ImageView) findViewById(R.id.btnBack);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText("搜索结果");
        backButton.setOnClickListener(this);

        // Adding a fragment only when there is no saved state avoids stacking a second copy on the
        // one restored by the fragment manager.
        if (savedInstanceState == null) {
            addContentFragment();
        } else {
            contentFragment = (AudioContentFragment) getSupportFragmentManager().findFragmentById(R.id.fg_audio);
        }

        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Runs only from the first onCreate; after a recreation the fragment manager restores the
     * earlier fragment.
     */
    public final void addContentFragment() {

        // A missing extra gives a null keyWord, and the fragment then starts no load because it
        // requires a non-null keyword in search mode.
        String keyWord = getIntent().getStringExtra("keyWord");
        contentFragment = new AudioContentFragment();
        Bundle args = new Bundle();
        args.putString("keyWord", keyWord);
        // The fragment reads this flag in onActivityCreated to pick the search URL and show the
        // no-result toast.
        args.putBoolean("isSearch", true);
        contentFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(R.id.fg_audio, contentFragment).commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Keys are passed on unchanged to the superclass.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {

        NBSActionInstrumentation.onClickEventEnter(view);
        // The back button is the only view registered here, and it closes the activity.
        if (view.getId() == R.id.btnBack) {
            finish();
        }
        NBSActionInstrumentation.onClickEventExit();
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

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each touch is reported to the tracer before normal dispatch, and the superclass result
        // is returned unchanged.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
