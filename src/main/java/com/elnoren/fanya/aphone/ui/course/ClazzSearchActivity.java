/*
 * Search screen for classes that places a TeacherClazzListFragment in the BaseSearchActivity flow.
 * onCreate reads the search type and the course parameters from the intent before calling
 * super.onCreate, so they are set before any base-class setup runs. createResultFragment packs the
 * parameters into the fragment's arguments. Each search string reaches the fragment through
 * updateSearchResult, and only while the fragment is attached.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.elnoren.fanya.aphone.ui.chapter.detail.bean.CourseParams;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseSearchActivity;
import com.elnoren.mobile.fanya.ui.TeacherClazzListFragment;
import com.gartetor.util.ImageLoader2;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class ClazzSearchActivity extends BaseSearchActivity {
    public TeacherClazzListFragment clazzListFragment;
    public Clazz clazz;
    public CourseParams courseParams;

    public ClazzSearchActivity() {
    }
    public NBSTraceUnit _nbs_trace;
    @Override
    public Fragment createResultFragment() {
        if (clazzListFragment == null) {
            clazzListFragment = new TeacherClazzListFragment();
        }
        Bundle b = new Bundle();
        b.putParcelable("params", this.courseParams);
        b.putInt("from", 1);
        clazzListFragment.setArguments(b);
        return clazzListFragment;
    }

    @Override
    public void updateSearchResult(String searchContent) {
        if (clazzListFragment != null && clazzListFragment.isAdded()) {
            clazzListFragment.searchClazz(searchContent);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent mv) {
        NBSGestureInstrument.dispatchTouchEvent(mv);
        return super.dispatchTouchEvent(mv);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        // Auto-search is switched off and the fields are filled before super.onCreate, so they
        // hold their values from the start of base-class setup.
        setAutoSearch(false);
        Intent intent = getIntent();
        // If the extras are missing, the default search type is used and courseParams stays null.
        // That null is then passed on to the fragment's arguments.
        searchType = intent.getIntExtra("searchType", 0x1f);
        courseParams = intent.getParcelableExtra("params");
        super.onCreate(savedInstanceState);

        keywordEditText.setHint(getString(R.string.search_clazz));
        keywordEditText.setTextColor(Color.parseColor(""));
        // A tap on the action view searches the current text. The view is hidden just below, so
        // this runs only if something makes it visible again.
        actionTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                searchCurrentText();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        actionTextView.setVisibility(View.GONE);
        historyFragment.setShowDeleteDialog(true);
        NBSAppInstrumentation.activityCreateEndIns();//Instrumentation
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

    /**
     * Hides the keyboard, using the action view, before the normal back handling closes the
     * screen.
     */
    @Override
    public void onBackPressed() {
        ImageLoader2.hideSoftInput(this, actionTextView);
        super.onBackPressed();
    }
}
