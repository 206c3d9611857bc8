/*
 * Hosts the folder chooser as a stack of FolderChooserFragment levels inside a HubFragment. The
 * first level is added in onCreateView, after the hub's own view exists, and receives the hub's
 * arguments unchanged. Each deeper level is added later by a level's onOperate through
 * getParentFragment(). The remaining lifecycle methods wrap the superclass calls with NBS
 * instrumentation.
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
public class FolderChooserHubFragment extends HubFragment {
    public NBSTraceUnit traceUnit;

    /**
     * The bundle should carry the FolderChooserFragment argument keys, since it is forwarded to
     * the first level as is.
     */
    public static FolderChooserHubFragment newInstance(Bundle bundle) {
        FolderChooserHubFragment fragment = new FolderChooserHubFragment();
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
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.resource.FolderChooserHubFragment", container);
        // The superclass builds the container view first, so the first level has somewhere to be
        // added.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Passing the hub's own arguments means the caller's FOLDER_KEY, PLACEHOLDER_FOLDER_KEY
        // and HOLD_RESOURCE_LIST_KEY decide what the first level shows and forbids.
        addFragmentWithAnimation(FolderChooserFragment.newInstance(getArguments()), false, true);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.resource.FolderChooserHubFragment");
        return view;
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.resource.FolderChooserHubFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.resource.FolderChooserHubFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.resource.FolderChooserHubFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.resource.FolderChooserHubFragment");
    }
}
