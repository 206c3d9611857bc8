/*
 * Provides a person search screen built on TopicSearchBaseActivity2, optionally used to pick
 * people to add to a group. Each non-empty keyword pushes a new SearchPersonFragment onto the back
 * stack, given the intent extras plus the keyword. An empty keyword shows the search history
 * instead. In choice mode the Done button tracks the selection carried by ContactListResult
 * events, and onSubmit returns that selection to the caller.
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.group.TopicSearchBaseActivity2;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.bean.ContactListResult;
import com.elnoren.study.contacts.ui.SearchPersonFragment;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

@NBSInstrumented
public class AddGroupMemberSearchActivity extends TopicSearchBaseActivity2 {

	public SearchPersonFragment searchFragment;
	public NBSTraceUnit traceUnit;
	public boolean choiceMode = false;
	public int sourceType = 0;
	public ArrayList<ContactPersonInfo> selectedPersons = new ArrayList<>();
	public int selectedCount = 0;

	@Override
	public String getSearchHint() {
		// Also stores the source type as a side effect; SOURCE_TYPE_FINDING picks the
		// elnoren_finding hint, and any other value picks the contacts hint.
		sourceType = getIntent().getIntExtra(
				CommonConstants.KEY_SOURCE_TYPE, 0);
		if (sourceType == CommonConstants.SOURCE_TYPE_FINDING) {
			return getString(com.elnoren.mobile.R.string.elnoren_finding);
		} else {
			return getString(com.elnoren.study.contacts.R.string.elnoren_finding_hint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		NBSGestureInstrument.dispatchTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}

	@Override
	public void onSearchKeyword(String kw) {
		if (StringUtils3.isEmpty(kw)) {
			showSearchHistory();
		} else {
			searchFragment = new SearchPersonFragment();
			// The activity's extras, including choiceModel, are handed on to each search fragment
			// with "kw" added; a new Bundle is used when the intent has none.
			Bundle arguments = getIntent().getExtras();
			if (arguments == null) {
				arguments = new Bundle();
			}
			arguments.putString("kw", kw);
			searchFragment.setArguments(arguments);
			// Each search adds a fragment on top of the previous one and records it on the back
			// stack, so pressing back returns to the earlier result.
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment_search, searchFragment)
					.addToBackStack(getClass().getName()).commit();
		}
	}

	@Override
	public void onSubmit() {
		super.onSubmit();
		// At least one person must be selected: the list goes back under "selectedItems" with
		// RESULT_OK; otherwise a toast asks for a selection and the screen stays open.
		if (selectedCount > 0) {
			Intent intent = new Intent();
			intent.putParcelableArrayListExtra("selectedItems", selectedPersons);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			CxToast.makeText(AddGroupMemberSearchActivity.this, "至少选中一个要添加的人").show();
		}
	}

	public final void updateDoneButton() {
		// The initial state comes from the caller's "selCount" extra. For example, 3 gives the
		// comment_done label followed by "(3)", blue and clickable; 0 or an absent extra gives the
		// bare label, grey and unclickable.
		int selCount = getIntent().getIntExtra("selCount", 0);
		if (selCount > 0) {
			submitButton.setText(getString(R.string.comment_done) + "(" + selCount + ")");
			submitButton.setClickable(true);
			submitButton.setTextColor(getResources().getColor(R.color.normal_blue));
		} else {
			submitButton.setText(getString(R.string.comment_done));
			submitButton.setClickable(false);
			submitButton.setTextColor(getResources().getColor(R.color.normal_gray));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(getClass().getName());
		// These extras and searchType are set before super.onCreate, so they are already in place
		// when the base class's onCreate runs.
		getIntent().putExtra("isShowSearchHistory", true);
		getIntent().putExtra("isShowSearchButton", false);
		searchType = 10;
		super.onCreate(savedInstanceState);
		choiceMode = getIntent().getBooleanExtra("choiceModel", false);

		sourceType = getIntent().getIntExtra(
				CommonConstants.KEY_SOURCE_TYPE, 0);

		if (choiceMode) {
			submitButton.setVisibility(View.VISIBLE);
			updateDoneButton();
		}
		NBSAppInstrumentation.activityCreateEndIns();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Subscribe
	public void onEventMainThread(ContactListResult event) {
		if (!choiceMode) {
			return;
		}
		// The event replaces the selection instead of merging with it, and the count shown comes
		// from msgCode rather than from the list size. Events are ignored outside choice mode.
		selectedPersons = event.contactList;
		selectedCount = event.msgCode;
		if (selectedCount > 0) {
			submitButton.setText(getString(R.string.comment_done) + "(" + selectedCount + ")");
			submitButton.setClickable(true);
			submitButton.setTextColor(getResources().getColor(R.color.normal_blue));
		} else {
			submitButton.setText(getString(R.string.comment_done));
			submitButton.setClickable(false);
			submitButton.setTextColor(getResources().getColor(R.color.normal_gray));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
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
