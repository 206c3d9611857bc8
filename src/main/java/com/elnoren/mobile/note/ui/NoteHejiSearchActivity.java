/*
 * Search screen for note collections: it sets search type 5 with auto search, and it creates a
 * NoteHeJiListFragment as its choice fragment, which reports back through this activity. The
 * fragment's selection counts and search visibility drive the right button, unless the fragment is
 * in batch edit mode. Back either leaves batch edit mode or closes the screen, and it hands back
 * the selection first when in choice mode. The lifecycle overrides wrap their super calls in
 * tracing calls.
 */
package com.elnoren.mobile.note.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SwipeBackSearchForChoiceModelActivity;
import attachment2.AttachmentSupportCheck;
import chat.listener2.SearchPresenter;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

/**
 * 笔记搜索界面
 */
@NBSInstrumented
public class NoteHejiSearchActivity extends SwipeBackSearchForChoiceModelActivity
        implements AttachmentSupportCheck,
        NoteHeJiListFragment.SearchDataListener {

    public NoteHeJiListFragment listFragment;
    /**
     * The last value passed to setSearchVisible; onBackPressed uses it to decide whether back only
     * leaves batch edit mode.
     */
    public boolean hasSearchResult;
    public NBSTraceUnit _nbs_trace;


    @Override
    public void onItemSelected(int selCount) {
        // In batch edit mode the right button is left as it is; selection counts drive it only
        // outside that mode.
        if (listFragment != null && listFragment.isBatchEditMode()) {
            return;
        }
        if (rightButton != null) {
            // With nothing selected, the done button is greyed and made unclickable. Any other
            // count makes it clickable in the highlight color.
            if (0 == selCount) {
                rightButton.setTextColor(Color.parseColor("#999999"));
                rightButton.setText(getString(R.string.comment_done));
                rightButton.setClickable(false);
            } else {
                rightButton.setTextColor(Color.parseColor("#0099ff"));
                rightButton.setText(getString(R.string.comment_done));
                rightButton.setClickable(true);
            }
        }
    }

    @Override
    public SearchPresenter createChoiceFragment() {
        // The fragment is kept in listFragment so the other callbacks can check its batch edit
        // state, and this activity registers as its search data listener.
        listFragment = new NoteHeJiListFragment();
        listFragment.setSearchDataListener(this);
        return listFragment;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void setSearchVisible(boolean visible) {
        hasSearchResult = visible;
        // The right button follows search results only outside batch edit and choice mode; in
        // those modes this method leaves its visibility unchanged.
        if (listFragment != null && !listFragment.isBatchEditMode() && !choiceModel) {
            if (visible) {
                rightButton.setVisibility(View.VISIBLE);
            } else {
                rightButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean isSupported() {
        return true;
    }


    @Override
    public void onBackPressed() {
        // When results are showing, back first leaves batch edit mode and shows the right button
        // again. Only otherwise does it close the screen, returning the selection first in choice
        // mode.
        if (listFragment != null && listFragment.isBatchEditMode() && hasSearchResult) {
            listFragment.setBatchEditMode(false);
            rightButton.setVisibility(View.VISIBLE);
        } else {
            if (listFragment != null && choiceModel) {
                listFragment.returnDataHolderResult();
            }
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        // Both settings are made before super.onCreate, so they already hold while the base
        // class's onCreate runs.
        this.searchType = 5;
        setAutoSearch(true);
        super.onCreate(savedInstanceState);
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
