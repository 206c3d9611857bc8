/*
 * Hosts a stack of course-list pages inside a HubFragment. When its view is created, it builds the
 * first CourseListFragment from its own arguments and adds it to itself. Deeper folder pages are
 * then pushed onto the same hub by those children. The other lifecycle overrides wrap the base
 * calls with tracing-session hooks.
 */
package com.elnoren.mobile.resource.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.android.app.HubFragment;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class CourseListHubFragment extends HubFragment {
    /**
     * The root page only, null until onCreateView has run; folder pages pushed later are not
     * tracked here.
     */
    public CourseListFragment fragment;
    public NBSTraceUnit traceUnit;
    public static CourseListHubFragment newInstance(Bundle args) {
        CourseListHubFragment fragment = new CourseListHubFragment();
        fragment.setArguments(args);
        return fragment;
    }
    public CourseListFragment getFragment(){
        return fragment;
    }
    /**
     * 可见时启动统计
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * 打入启动时间等信息
     */
    @Override
    public void onCreate(Bundle bundle) {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(bundle);
    }

    /**
     * 启动统计
     */
    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.elnoren.mobile.resource.ui.CourseListHubFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.elnoren.mobile.resource.ui.CourseListHubFragment");
    }

    /**
     * 实例化开始结束
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.elnoren.mobile.resource.ui.CourseListHubFragment", viewGroup);
        View onCreateView = super.onCreateView(layoutInflater, viewGroup, bundle);
        // The hub's arguments are passed through unchanged, so they must be non-null, and a
        // "folder" entry in them would start the root page in folder mode.
        fragment = CourseListFragment.newInstance(getArguments());
        addFragmentWithAnimation(fragment, false, true);
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.resource.ui.CourseListHubFragment");
        return onCreateView;
    }

    /**
     * 可见状态
     */
    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.elnoren.mobile.resource.ui.CourseListHubFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.mobile.resource.ui.CourseListHubFragment");
    }

    /**
     * 不可见状态
     */
    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this);
        super.onPause();
    }
}
