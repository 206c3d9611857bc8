/*
 * Newspaper search screen on top of BaseSearchActivity. It sets searchType to 8 before the base
 * onCreate and gives the search box a journal hint afterwards. On a search it hands the keyword to
 * NPCommonListFragmentActivity and closes itself. The lifecycle and touch overrides wrap the super
 * call with NBS instrumentation calls.
 */
package com.elnoren.mobile.main.home.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.elnoren.mobile.R;
import com.elnoren.mobile.contentcenter.newspaper.ui.NPCommonListFragmentActivity;
import com.elnoren.mobile.search.ui.BaseSearchActivity;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class NewspaperSearchActivity extends BaseSearchActivity {

	@Override
	public void onSearch(String keyword) {
		Intent intent = new Intent(this, NPCommonListFragmentActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("isSearch", true);
		// The keyword is passed through StringUtils3.encodeParam before it is stored.
		bundle.putString("keyWord", StringUtils3.encodeParam(keyword));
		// The extras are nested: the whole bundle sits under the key "bundle" instead of being
		// merged into the intent with putExtras.
		intent.putExtra("bundle", bundle);
		startActivity(intent);
		// Finishing right after the start removes this screen, so going back from the results
		// skips it.
		finish();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev){
		NBSGestureInstrument.dispatchTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
	
	public NBSTraceUnit _nbs_trace;
	@Override
    public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(getClass().getName());
		// Assigned before super.onCreate so the value is already set when the base setup runs.
		searchType = 8;
		super.onCreate(savedInstanceState);
		// searchEdit is used only after super.onCreate has returned.
		searchEdit.setHint(R.string.journal_search);

		NBSAppInstrumentation.activityCreateEndIns();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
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
