/*
 * Wraps a MyCourseFragment inside a HubFragment, so MyCourseActivity and MyCourseSearchActivity
 * can both show the course list. The arguments given to newInstance are copied onto the inner
 * fragment when the view is created. searchCourses forwards a keyword to that inner fragment. The
 * other overrides add monitoring calls around the superclass lifecycle without changing it.
 */
package com.elnoren.mobile.course.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.android.app.HubFragment;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

@NBSInstrumented
public class MyCourseHubFragment extends HubFragment {

    private MyCourseFragment courseFragment;

    /**
     * The bundle, which may be null, becomes this fragment's arguments and later reaches
     * MyCourseFragment unchanged.
     */
    public static MyCourseHubFragment newInstance(Bundle bundle) {
        MyCourseHubFragment fragment = new MyCourseHubFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public MyCourseFragment getCourseFragment() {
        return courseFragment;
    }

    /**
     * Needs onCreateView to have run first, because courseFragment is still null before that.
     */
    public void searchCourses(String keyword) {
        courseFragment.onSearchKeywordChanged(keyword);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.elnoren.mobile.course.ui.MyCourseHubFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.elnoren.mobile.course.ui.MyCourseHubFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.elnoren.mobile.course.ui.MyCourseHubFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.mobile.course.ui.MyCourseHubFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this);
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.elnoren.mobile.course.ui.MyCourseHubFragment", container);
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // A new MyCourseFragment is made each time the view is created, and getCourseFragment
        // returns the latest one. It receives the hub's own arguments, so settings such as "mode"
        // reach the list.
        courseFragment = MyCourseFragment.newInstance();
        courseFragment.setArguments(getArguments());
        addFragmentWithAnimation(courseFragment, false, true);
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.course.ui.MyCourseHubFragment");
        return view;
    }
}
