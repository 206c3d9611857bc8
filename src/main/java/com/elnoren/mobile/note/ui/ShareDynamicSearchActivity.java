/*
 * Search screen that hosts a ShareDynamicListFragmentNew as its choice fragment and keeps a
 * right-hand button in step with it. createChoiceFragment creates the fragment and registers this
 * activity as its listener, whose callbacks are onLoadingChanged, onItemSelected and
 * onBatchEditRequested. onLoadingChanged stores its flag in hasKeyword and, outside batch mode,
 * shows the button while the flag is true. The button and onBatchEditRequested both enter choice
 * mode through hideSearchList, and onBackPressed leaves it again while the flag is set. getKeyword
 * builds the search text from the fragment's selected ids.
 */
package com.elnoren.mobile.note.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SwipeBackSearchForChoiceModelActivity;
import com.elnoren.mobile.editor.LocalScriptDebugger;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.List;

import attachment2.AttachmentSupportCheck;
import chat.listener2.SearchPresenter;

@NBSInstrumented
public class ShareDynamicSearchActivity extends SwipeBackSearchForChoiceModelActivity implements ShareDynamicListFragmentNew.OnSearchDataListener,AttachmentSupportCheck {
    /**
     * Null until createChoiceFragment runs; every method that uses it checks for null first and
     * otherwise skips its fragment work.
     */
    public ShareDynamicListFragmentNew listFragment;
    /**
     * Last value passed to onLoadingChanged, recorded even when the button is left unchanged;
     * onBackPressed only reverts choice mode while it is true.
     */
    public boolean hasKeyword;
    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        // Both are set before super.onCreate, so they are already in place for anything the base
        // class does while creating the screen.
        searchType = 21;
        setAutoSearch(true);
        super.onCreate(savedInstanceState);
        // The button starts hidden; only onLoadingChanged and onBackPressed make it visible again.
        rightButton.setVisibility(View.GONE);
        rightButton.setTextColor(getResources().getColor(R.color.normal_blue));
        rightButton.setText(R.string.pcenter_notes_my_reorder);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // Clicking the button enters choice mode and hides the button itself.
                hideSearchList();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        this.hasKeyword = isLoading;
        // The flag is already recorded, but while the fragment is missing or in batch mode the
        // button's visibility is not touched.
        if (listFragment == null || listFragment.isBatchMode()) {
            return;
        }
        if (isLoading) {
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemSelected(int selCount) {
    }

    @Override
    public void onBatchEditRequested() {
        hideSearchList();
    }

    @Override
    public String getKeyword() {
        // Each selected id is followed by a comma, so ["7","9"] gives "7,9,". An absent fragment,
        // a null list or an empty list leaves the text empty, and the base class keyword is used
        // instead.
        StringBuilder sb = new StringBuilder();
        if (listFragment != null) {
            List<String> tags = listFragment.getSelectedFriendIds();
            if (tags != null) {
                for (String tag : tags) {
                    sb.append(tag);
                    sb.append(",");
                }
            }
        }
        String keywords = sb.toString();
        if (StringUtils3.isEmpty(keywords)) {
            keywords = super.getKeyword();
        }
        return keywords;
    }

    @Override
    public SearchPresenter createChoiceFragment() {
        // Stored so the other methods can reach it; the activity is registered as the fragment's
        // listener before the fragment is handed back.
        listFragment = new ShareDynamicListFragmentNew();
        listFragment.setSearchDataListener(this);
        return listFragment;
    }

    @Override
    public void notifySearchKeyword(String kwd) {
        super.notifySearchKeyword(kwd);
        // Exact, case-sensitive match; the base handling has already run for every keyword, this
        // one included.
        if ("editorTest".equals(kwd)) {
            LocalScriptDebugger.getInstance().checkNearbyLocation(this);
        }
    }

    public final void hideSearchList() {
        if (listFragment != null) {
            // Passing true switches the fragment into choice mode; onBackPressed passes false to
            // undo it.
            listFragment.setChoiceMode(true);
            rightButton.setVisibility(View.GONE);
        }

    }

    @Override
    public void onBackPressed() {
        // While in batch mode with the last loading flag true, back leaves choice mode and
        // restores the button instead of closing; otherwise the default back handling runs.
        if (listFragment != null && listFragment.isBatchMode() && hasKeyword) {
            listFragment.setChoiceMode(false);
            rightButton.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean isSupported() {
        // Reports support unconditionally.
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The touch is reported to the gesture instrumentation before normal dispatch, whose
        // result is returned unchanged.
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // Restart and resume bracket the super call with instrumentation begin and end hooks keyed
        // by the class name; start and stop also report to the application state monitor.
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
