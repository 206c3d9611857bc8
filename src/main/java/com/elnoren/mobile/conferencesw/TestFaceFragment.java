/*
 * Supplies pages 1 and 2 of the classroom pager: a fragment that inflates one layout and holds no
 * state or listener of its own. Each lifecycle override reports to the tracing instrumentation
 * around its super call, and view creation is timed the same way.
 */
package com.elnoren.mobile.conferencesw;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class TestFaceFragment extends BaseFragment {

    public NBSTraceUnit _nbs_trace;

    /**
     * Takes no arguments and sets none, so a new instance is identical to one rebuilt by the
     * fragment manager.
     */
    public static TestFaceFragment newInstance() {
        return new TestFaceFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.elnoren.mobile.conferencesw.TestFaceFragment", container);
        // The view is not attached to the container here, because the fragment manager adds the
        // returned view itself.
        View v = inflater.inflate(R.layout.fragment_test_face, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.conferencesw.TestFaceFragment");
        return v;
    }

    @Override
    public void onPause() {
        // Pause is reported before super, while the other overrides report before super and close
        // their trace after it.
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this);
        super.onPause();
    }

    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.elnoren.mobile.conferencesw.TestFaceFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.mobile.conferencesw.TestFaceFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.elnoren.mobile.conferencesw.TestFaceFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.elnoren.mobile.conferencesw.TestFaceFragment");
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
