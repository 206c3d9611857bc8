/*
 * Search screen for notes that shows its results in a NoteListResultFragment. A keyword from the
 * launching intent is handed to the first result fragment created. Outside choice mode, the right
 * button switches the results into batch reorder mode and is shown or hidden as results come and
 * go. Back first leaves batch mode when there are results. In choice mode, back asks the fragment
 * to set its result before closing. Selection callbacks are not passed to the base class during
 * batch editing.
 */
package com.elnoren.mobile.note.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SwipeBackSearchForChoiceModelActivity;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import attachment2.AttachmentSupportCheck;
import chat.listener2.SearchPresenter;

@NBSInstrumented
public class NoteSearchActivity extends SwipeBackSearchForChoiceModelActivity
        implements NoteListResultFragment.SearchDataListener, AttachmentSupportCheck {

	public NoteListResultFragment resultFragment;
	/**
	 * Latest state reported by the fragment; onBackPressed reads it.
	 */
	public boolean hasResults;
	/**
	 * Keyword from the intent, kept until the fragment is created.
	 */
	public String keyword6;
	@Override
	public void onItemSelected(int selCount) {
		// During batch editing, selection counts do not reach the base class.
		if (resultFragment != null && resultFragment.isBatchMode()) {
			return;
		}
		super.onItemSelected(selCount);
	}

	@Override
	public SearchPresenter createChoiceFragment() {
		resultFragment = new NoteListResultFragment();
		// The keyword is passed on once and then cleared, so any later fragment starts without it.
		if (!TextUtils.isEmpty(keyword6)) {
			resultFragment.setSearchKeyword(keyword6);
			keyword6 = "";
		}
		resultFragment.setSearchDataListener(this);
		return resultFragment;
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		NBSGestureInstrument.dispatchTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
	@Override
	public void onSearchStateChanged(boolean hasResults) {
		this.hasResults = hasResults;
		// The button only changes outside batch and choice mode; in batch mode it stays hidden
		// after reorderResults.
		if (resultFragment != null && !resultFragment.isBatchMode() && !choiceModel) {
			if (hasResults) {
				rightButton.setVisibility(View.VISIBLE);
			} else {
				rightButton.setVisibility(View.GONE);
			}
		}
	}
public NBSTraceUnit _nbs_trace;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		com.networkbench.agent.impl.instrumentation.NBSTraceEngine.startTracing(this.getClass().getName());
		// These are set before super.onCreate, and keyword6 must be in place before
		// createChoiceFragment reads it.
		searchType = 5;
		setAutoSearch(true);
		keyword6 = getIntent().getStringExtra("keyword");
		super.onCreate(savedInstanceState);
		// In choice mode the right button is not set up for reordering.
		if (!choiceModel) {
			rightButton.setTextColor(getResources().getColor(R.color.normal_blue));
			rightButton.setText(R.string.pcenter_notes_my_reorder);
			rightButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				    com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation.onClickEventEnter(v);
					NoteSearchActivity.this.reorderResults();
                    com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation.onClickEventExit();
                }
			});
		}
		com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation.activityCreateEndIns();
	}


	public final void reorderResults() {
		if (resultFragment != null) {
			// Switches the fragment into batch edit and hides the button until back leaves that
			// mode.
			resultFragment.setBatchEdit(true);
			rightButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {
		// With batch mode on but no results, back falls through to the normal path instead of only
		// leaving batch mode.
		if (resultFragment != null && resultFragment.isBatchMode() && hasResults) {
			resultFragment.setBatchEdit(false);
			rightButton.setVisibility(View.VISIBLE);
		} else {
			if (resultFragment != null && choiceModel) {
				resultFragment.setResultWithHolder();
			}
			super.onBackPressed();
		}
	}

	@Override
	public boolean isSupported() {
		// Always reports support, whatever is being checked.
		return true;
	}
	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}@Override
	public void onRestart() {
		com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
		super.onRestart();

		com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onResume() {
		com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
		super.onResume();

		com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation.activityResumeEndIns();
	}


	@Override
	public void onStart() {
		com.networkbench.agent.impl.background.NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
		super.onStart();

		com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation.activityStartEndIns();
	}


	@Override
	public void onStop() {
		com.networkbench.agent.impl.background.NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
		super.onStop();
	}
}
