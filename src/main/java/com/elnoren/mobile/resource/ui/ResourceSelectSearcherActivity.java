/*
 * Search screen for picking resources: it embeds a ResourceSelectorFragment built from the launch
 * extras and forwards each search text to it. It also keeps the action button's label and enabled
 * state in step with how many items are chosen. That count adds the items already held by a
 * DataSelector, looked up in onCreate by the selector_id extra, to those selected in the fragment.
 * Confirm and back both go through the fragment so it returns the result, while the NBS calls only
 * add tracing around the standard lifecycle.
 */
package com.elnoren.mobile.resource.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.library.data.DataSelector;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseSearchActivity;
import com.elnoren.mobile.resource.Resource;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.List;

@NBSInstrumented
public class ResourceSelectSearcherActivity extends BaseSearchActivity{
    /**
     * Read from the openMode extra; 0 when the key is absent.
     */
    public int openMode;

    /**
     * Stays null when the activity was launched without extras; the count listener handles that
     * case.
     */
    public DataSelector<Object> selector;
    public String selectorId;
    public ResourceSelectorFragment fragment;
    public NBSTraceUnit _nbs_trace;

    @Override
    public void updateSearchResult(String text) {
        // Text that arrives before the fragment is attached is dropped, not queued.
        if (fragment != null && fragment.isAdded()) {
            fragment.setSearchKeyword(text);
        }
    }

    @Override
    public Fragment createResultFragment() {
        // Built once and reused, so repeated calls return the same fragment with the same
        // listener.
        if (fragment == null) {
            fragment = ResourceSelectorFragment.newInstance(getIntent().getExtras());
            fragment.setOnSelectedChangedListener(new ResourceSelectorFragment.SelectedChangedListener() {
                @Override
                public void onSelectedChanged(List<Resource> selected) {

                    // count items already held by the selector plus the ones picked in this search
                    int n = 0;
                    if (selector == null) {
                        n = n + selected.size();
                    } else {
                        // Example: 2 items already in the selector plus 3 picked here give n = 5.
                        n = n + selector.getItems().size() + selected.size();
                    }
                    // With nothing chosen the button is disabled and greyed; otherwise it is
                    // enabled in blue and shows the count, for example the done label followed by
                    // (5).
                    if (n < 1) {
                        actionTextView.setEnabled(false);
                        actionTextView.setText(getString(R.string.comment_done));
                        actionTextView.setTextColor(Color.parseColor("#999999"));
                    } else {
                        actionTextView.setEnabled(true);
                        actionTextView.setText(getString(R.string.comment_done) + "(" + n + ")");
                        actionTextView.setTextColor(Color.parseColor("#0099FF"));
                    }
                }
            });
        }
        return fragment;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // The fragment closes the screen with RESULT_CANCELED; default back handling runs only
        // when no fragment was created.
        if (fragment != null) {
            fragment.goBack(RESULT_CANCELED);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        // Assigned before super.onCreate, so anything the base class reads during its creation
        // already sees this value.
        searchType = 14;
        super.onCreate(savedInstanceState);
        SwipeBackHelper.from(this).setSwipeBackEnabled(false);
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            openMode = bundle.getInt("openMode");
            selectorId = bundle.getString("selector_id");
            // Looked up by the id from the extras, so its existing items feed the count shown on
            // the action button.
            selector = DataSelector.findOrCreate(selectorId, Object.class);
        }
        // This is the starting label; the selection listener later replaces it with the done label
        // and the count.
        actionTextView.setText(getString(R.string.sure));
        actionTextView.setTextColor(Color.parseColor("#0099FF"));
        actionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // With a fragment the screen finishes through it with RESULT_OK; otherwise it
                // closes directly with result code 0, which is RESULT_CANCELED.
                if(fragment != null) {
                    fragment.finishWithResult(RESULT_OK);
                }else {
                    setResult(0);
                    finish();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        actionTextView.setVisibility(View.VISIBLE);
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

}
