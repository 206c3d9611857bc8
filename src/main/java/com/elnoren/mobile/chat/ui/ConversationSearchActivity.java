/*
 * Hosts a conversation search screen whose mode is set by the launching intent. onCreate sets
 * searchType to 60, lets the intent extras override it and the hint, and only then calls the
 * superclass onCreate. createChoiceFragment picks the result fragment from searchType, and
 * notifySearchKeyword sends each trimmed keyword to whichever searchResultFragment the superclass
 * holds. The lifecycle and touch overrides wrap the superclass calls in begin and end
 * instrumentation calls without changing their behaviour.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SwipeBackSearchForChoiceModelActivity;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import chat.listener2.SearchController;
import chat.listener2.SearchPresenter;

@NBSInstrumented
public class ConversationSearchActivity extends SwipeBackSearchForChoiceModelActivity {

    /**
     * Optional hint from the intent; when it is null or empty, getHintText uses the default hint
     * for searchType.
     */
    public String searchHint;
    public NBSTraceUnit _nbs_trace;

    @Override
    public String getHintText() {
        // TextUtils.isEmpty is true for both null and "", so a missing extra and a blank one both
        // fall back to the hint for the type.
        if (!TextUtils.isEmpty(searchHint)) {
            return searchHint;
        } else {
            return getHintForType(searchType);
        }
    }

    /**
     * Every type other than 60 gets ConversationSearchFragment, including 61 to 64 and unknown
     * values.
     */
    @Override
    public SearchPresenter createChoiceFragment() {
        // 60: search across all conversations
        return searchType == 60 ? new ConversationListFragment() : new ConversationSearchFragment();
    }

    @Override
    public void notifySearchKeyword(String text) {
        // The field is read once so the instanceof check and the call see the same reference. A
        // SearchController also receives searchType, a plain presenter only the text, and a null
        // fragment drops the keyword. text must be non-null because trim() is called on it.
        SearchPresenter searchResultFragment = this.searchResultFragment;
        if (searchResultFragment instanceof SearchController) {
            ((SearchController) searchResultFragment).showResult(text.trim(), searchType);
        } else if (searchResultFragment != null) {
            searchResultFragment.onQueryChanged(text.trim());
        }
    }

    /**
     * Types 61 to 64 each map to their own string resource; 60 and any other value get the
     * default, so type 99 shows the same hint as 60.
     */
    public final String getHintForType(int type) {
        switch (type) {
            case 61:
                return getString(R.string.pcenter_contents_contants);
            case 62:
                return getString(R.string.pcenter_wechat_groupchatname);
            case 63:
                return getString(R.string.message_chat_history);
            case 64:
                return getString(R.string.in_box);
            default:
                return getString(R.string.comment_serarch);
        }
    }

    public final void loadIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            // getIntExtra returns 60 when the key is absent, so a missing extra keeps the default.
            // A null intent leaves both fields untouched.
            searchType = intent.getIntExtra("searchType", 60);
            searchHint = intent.getStringExtra("searchHint");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        // Order matters: the type and hint are settled before super.onCreate, so anything the
        // superclass builds during creation sees the final values.
        setAutoSearch(true);
        searchType = 60;
        loadIntentExtras();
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


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The touch event is reported first, and the superclass result is returned unchanged.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
