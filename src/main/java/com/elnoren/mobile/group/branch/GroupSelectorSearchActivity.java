/*
 * Hosts a group selector fragment beneath a search bar, forwards each search key to it, and
 * mirrors its selection in the toolbar action view. The fragment is built once in
 * createResultFragment and then reused. Its selection listener relabels and enables the action
 * view. Clicking that view asks the fragment to finish selection with true, and pressing back asks
 * it to finish with false. The selectMode extra decides whether the action view is shown, and the
 * lifecycle overrides wrap the superclass calls in performance-instrumentation hooks.
 */
package com.elnoren.mobile.group.branch;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseSearchActivity;
import com.elnoren.mobile.group.Group;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.List;

@NBSInstrumented
public class GroupSelectorSearchActivity extends BaseSearchActivity {

    /**
     * Read from the launching intent's extras in onCreate, and stays 0 when there are no extras.
     */
    public int selectMode;
    public GroupSelectorFragment selectorFragment;
    public NBSTraceUnit traceUnit;

    /**
     * Builds the fragment only on the first call and passes the intent extras straight through, so
     * later calls return the same instance with the same listener.
     */
    @Override
    public Fragment createResultFragment() {
        if (selectorFragment == null) {
            Bundle args = getIntent().getExtras();
            selectorFragment = GroupSelectorFragment.newInstance(args);
            selectorFragment.setSelectedChangedListener(new GroupSelectorFragment.OnSelectedChangedListener() {
                @Override
                public void onSelectedGroupsChanged(List<Group> selectedList) {
                    // With nothing selected, the action view is disabled and muted. Otherwise it
                    // shows the count: three groups, for example, give the done label followed by
                    // "(3)".
                    if (selectedList.isEmpty()) {
                        actionTextView.setEnabled(false);
                        actionTextView.setText(getString(R.string.comment_done));
                        actionTextView.setTextColor(Color.parseColor("#999999"));
                    } else {
                        actionTextView.setEnabled(true);
                        actionTextView.setText(getString(R.string.comment_done) + "(" + selectedList.size() + ")");
                        actionTextView.setTextColor(Color.parseColor("#0099FF"));
                    }
                }
            });
        }
        return selectorFragment;
    }

    @Override
    public void updateSearchResult(String searchKey) {
        // Keys that arrive before the fragment is attached, or after it is removed, are dropped
        // rather than queued.
        if (selectorFragment != null && selectorFragment.isAdded()) {
            selectorFragment.setSearchKeyword(searchKey);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        // Set, along with auto search, before super.onCreate, so both values are already in place
        // while the base class creates itself.
        searchType = 2;
        setAutoSearch(true);
        super.onCreate(savedInstanceState);
        SwipeBackHelper.get(this).setSwipeBackEnabled(false);
        Bundle args = this.getIntent().getExtras();
        if (args != null) {
            selectMode = args.getInt("selectMode");
        }
        // Starts with the search label, which the first selection change from the fragment
        // replaces with the done label.
        actionTextView.setText(getString(R.string.comment_serarch));
        actionTextView.setTextColor(Color.parseColor("#999999"));
        actionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // Clicks are ignored until the fragment is attached.
                if (selectorFragment != null && selectorFragment.isAdded()) {
                    selectorFragment.finishSelection(true);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // Mode 1 hides the action view entirely, so its click path cannot be reached in that mode.
        if (selectMode == 1) {
            actionTextView.setVisibility(View.GONE);
        } else {
            actionTextView.setVisibility(View.VISIBLE);
        }
        NBSAppInstrumentation.activityCreateEndIns();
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Back is handled by the fragment instead of closing the activity directly
        if (selectorFragment != null && selectorFragment.isAdded()) {
            selectorFragment.finishSelection(false);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
