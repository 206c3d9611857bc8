/*
 * Acts as a HubFragment container whose onCreateView immediately pushes a ResourceFragment built
 * from this fragment's own arguments. As a result, the bundle given to newInstance reaches the
 * inner fragment as passed. The lifecycle and user-visibility callbacks wrap the superclass calls
 * with NBS fragment-session hooks, with begin hooks placed before and end hooks after those calls.
 */
package com.elnoren.mobile.resource;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.elnoren.android.app.HubFragment;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class ResourceHubFragment extends HubFragment {

    public NBSTraceUnit nbsTraceUnit;

    /**
     * Arguments are set through setArguments, which the fragment manager keeps across recreation,
     * so onCreateView can forward them each time the view is built.
     */
    public static ResourceHubFragment newInstance(Bundle bundle) {
        ResourceHubFragment fragment = new ResourceHubFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The begin and end hooks bracket both the superclass view creation and the inner fragment
        // add, so the measured span covers both steps.
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),"com.elnoren.mobile.resource.ResourceHubFragment", container);
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // The inner ResourceFragment is added only after super.onCreateView has returned the hub's
        // root view; the two boolean flags are passed to HubFragment exactly as given.
        addFragmentWithAnimation(ResourceFragment.newInstance(getArguments()), false, true);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),"com.elnoren.mobile.resource.ResourceHubFragment");
        return rootView;
    }


    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(),this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),"com.elnoren.mobile.resource.ResourceHubFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),"com.elnoren.mobile.resource.ResourceHubFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(),"com.elnoren.mobile.resource.ResourceHubFragment",this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(),"com.elnoren.mobile.resource.ResourceHubFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Visibility is reported to NBS before the superclass records the new hint.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser,this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
