/*
 * Runs a resource search inside a course, choosing a student or teacher result fragment from the
 * CourseArgs parcelled into the intent and sending each query to whichever one exists. onCreate
 * sets args, searchType and the auto-search flag before super.onCreate, so createResultFragment
 * and updateSearchResult, which both dereference args, have them in place from the start. In
 * teacher mode the fragment reports selection changes, which restyle the single action text view
 * into a confirm control carrying the selection count. Tapping it asks the teacher fragment to
 * finish with its selection, or cancels when there is none. The NBS calls bracket lifecycle and
 * input events for monitoring and leave the flow unchanged.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseSearchActivity;
import com.elnoren.mobile.resource.Resource;
import com.gartetor.util.ImageLoader2;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.List;

@NBSInstrumented
public class ResourceDataSearchActivity extends BaseSearchActivity {
    /**
     * Parcelled course arguments; in teacher mode the search settings are written into this object
     * before it is passed to TeacherCourseDataFragment.newInstance.
     */
    public CourseArgs args;
    /**
     * Built lazily in createResultFragment; only the branch matching args.isTeacher() builds its
     * fragment, so the other field stays null.
     */
    public StudentCourseDataFragment studentFragment;
    public TeacherCourseDataFragment teacherFragment;
    public NBSTraceUnit traceUnit;

    @Override
    public Fragment createResultFragment() {
        if (!args.isTeacher()) {
            if (studentFragment == null) {
                // Built once, so later calls return the same instance instead of replacing an
                // attached fragment.
                studentFragment = StudentCourseDataFragment.newInstance(args.getCourseId(),
                        args.getClazzId(),
                        args.getRootId(), "", 1, args.getPersonId(), args.getClazzState());
            }
        } else {
            if (teacherFragment == null) {
                // These settings are written into args before newInstance so the teacher fragment
                // starts as a search list on page 1 with an empty key and without its toolbar,
                // search bar or quote button.
                args.setSearchKey("");
                args.setmNextPage(1);
                args.setSearch(true);
                args.setShowToolBar(false);
                args.setShowSearchBar(false);
                args.setShowQuoteButton(false);
                teacherFragment = TeacherCourseDataFragment.newInstance(args);
                teacherFragment.setSearch(true);
            }
            // Set on every call, not only on creation, so a reused fragment still reports to this
            // activity.
            teacherFragment.setSelectedChangedListener(new TeacherCourseDataFragment.OnSelectedChangedListener() {
                @Override
                public void onSelectedChanged(List<Resource> data) {
                    // Zero selections disable the action and show the plain done text in grey; any
                    // count enables it and appends the count, e.g. 3 selected gives the done text
                    // followed by (3) in blue.
                    int selectedCount = data.size();
                    if (selectedCount < 1) {
                        getConfirmButton(ResourceDataSearchActivity.this).setEnabled(false);
                        getConfirmLabel(ResourceDataSearchActivity.this).setText(getString(R.string.comment_done));
                        getConfirmTextView(ResourceDataSearchActivity.this).setTextColor(Color.parseColor("#999999"));
                    } else {
                        getSelectButton(ResourceDataSearchActivity.this).setEnabled(true);
                        getSelectLabel(ResourceDataSearchActivity.this).setText(getString(R.string.comment_done) + "(" + selectedCount + ")");
                        getSelectTextView(ResourceDataSearchActivity.this).setTextColor(Color.parseColor("#0099FF"));
                    }
                }
            });
        }
        return args.isTeacher() ? teacherFragment : studentFragment;
    }

    /**
     * Each of these six static accessors returns actionTextView, so every confirm, select, button
     * and label change in onSelectedChanged restyles that one view.
     */
    public static TextView getConfirmTextView(ResourceDataSearchActivity activity) {
        return activity.actionTextView;
    }

    public static TextView getSelectTextView(ResourceDataSearchActivity activity) {
        return activity.actionTextView;
    }

    public static TextView getConfirmButton(ResourceDataSearchActivity activity) {
        return activity.actionTextView;
    }

    public static TextView getSelectButton(ResourceDataSearchActivity activity) {
        return activity.actionTextView;
    }

    public static TextView getConfirmLabel(ResourceDataSearchActivity activity) {
        return activity.actionTextView;
    }

    public static TextView getSelectLabel(ResourceDataSearchActivity activity) {
        return activity.actionTextView;
    }

    /**
     * Null unless a teacher search built the fragment, which is how the action click tells teacher
     * mode from student mode.
     */
    public static TeacherCourseDataFragment getTeacherFragment(ResourceDataSearchActivity activity) {
        return activity.teacherFragment;
    }

    @Override
    public void updateSearchResult(String content) {
        // Queries are dropped while the chosen fragment is null or not yet added. Students get a
        // reset-and-reload with course, class, root and person ids; teachers get the course title
        // set before searchCourseResources runs.
        if (!args.isTeacher()) {
            if (studentFragment != null && studentFragment.isAdded()) {
                studentFragment.resetAndLoad(args.getRootId(), args.getCourseId(),
                        content, args.getClazzId(), args.getPersonId());
            }
        } else {
            if (teacherFragment != null && teacherFragment.isAdded()) {
                teacherFragment.title = args.getTitle();
                teacherFragment.searchCourseResources(args.getCourseId(),
                        content,
                        args.getRootId());
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Records the gesture for monitoring before normal dispatch; the result is the
        // superclass's.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard, using actionTextView as the anchor view, before the normal back
        // handling runs.
        ImageLoader2.hideSoftInput(this, actionTextView);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        NBSTraceEngine.startTracing(getClass().getName());

        Intent intent = getIntent();
        args = intent.getParcelableExtra("courseArgs");
        // Falls back to 30 when the intent carries no searchType.
        searchType = intent.getIntExtra("searchType", 30);
        setAutoSearch(false);
        super.onCreate(savedInstanceState);
        // Swipe-to-go-back is turned off for this screen.
        SwipeBackHelper.get(this).setEnabled(false);
        // The action view starts as a blue confirm label; onSelectedChanged later retitles and
        // recolours it.
        actionTextView.setText(getString(R.string.sure));
        actionTextView.setTextColor(Color.parseColor("#0099FF"));
        actionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // A teacher search returns its selection through finishWithSelection; with no
                // teacher fragment the screen closes with RESULT_CANCELED.
                if (getTeacherFragment(ResourceDataSearchActivity.this) != null) {
                    getTeacherFragment(ResourceDataSearchActivity.this).finishWithSelection();
                } else {
                    setResult(RESULT_CANCELED);
                    finish();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // The action view is visible only when the select mode equals 36865 and gone for any other
        // mode.
        if (args.getSelectMode() == 36865) {
            actionTextView.setVisibility(View.VISIBLE);
        } else {
            actionTextView.setVisibility(View.GONE);
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Delegates unchanged to the base class.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // The remaining lifecycle overrides only wrap the superclass call in monitoring begin and
        // end hooks.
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
