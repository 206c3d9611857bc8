/*
 * Hub fragment that shows a FolderShelfFragment for the Resource in the host activity's intent and
 * can reset its child area to that shelf on a local broadcast. onCreateView lets HubFragment build
 * the view, then adds the shelf through addFragment and registers a receiver for
 * ACTION_CLEAN_CHILDREN; onDestroyView unregisters it, so each view creation pairs with one
 * registration. sendCleanBroadcast is the static way to fire that reset. Reselecting the tab
 * notifies the shelf child, found by its class-name tag, and edit-mode requests go to a
 * SubscriptionFragment child when one carries that tag.
 */
package com.elnoren.mobile.main.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elnoren.android.app.HubFragment;
import com.elnoren.core.ChildFragment;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.ui.FolderShelfFragment;
import com.gartetor.R;
import com.gartetor.widget.FragmentTabHost;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class FolderShelfParentFragment extends HubFragment implements FragmentTabHost.OnTabSelectListener {

    /**
     * Created in loadShelfFragment and kept so the receiver can swap it back into the container
     * after other children replaced it.
     */
    public FolderShelfFragment shelfFragment;

    /**
     * Used by both sendCleanBroadcast and the receiver's filter; the two sides match only through
     * this constant.
     */
    public static final String ACTION_CLEAN_CHILDREN = "action_broadcast_clean_children_fragment";

    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.main.ui.FolderShelfParentFragment", container);
        // HubFragment builds the view first; the shelf is added and the receiver registered only
        // afterwards.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        loadShelfFragment();
        registerCleanReceiver();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.main.ui.FolderShelfParentFragment");
        return view;
    }

    public void loadShelfFragment() {

        Intent intent = getActivity().getIntent();
        // Reads the Resource from extra "data", key "resource". A missing bundle leaves shelf
        // null, and that null is passed on to resourceToFolderInfo.
        Bundle bundle = intent.getBundleExtra("data");
        Resource shelf = null;
        if (bundle != null) {
            shelf = bundle.getParcelable("resource");
        }
        FolderInfo folder = ResourceClassBridge.resourceToFolderInfo(shelf);

        shelfFragment = FolderShelfFragment.newInstance(folder,null, null);
        addFragment(shelfFragment);
    }

    @Override
    public void onTabSelected() {

    }

    @Override
    public void onTabReselected() {

        // Looks the child up by its class-name tag, the same tag showChildFragment sets when it
        // replaces the container.
        Fragment fragment = getChildFragmentManager().findFragmentByTag(FolderShelfFragment.class.getName());
        if (fragment != null && fragment instanceof ChildFragment) {
            ((ChildFragment) fragment).onBackStackPopped();
        }
    }

    /**
     * 广播
     */
    public static void sendCleanBroadcast(Context context) {
        // A null context sends nothing.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(ACTION_CLEAN_CHILDREN);
        // A LocalBroadcastManager broadcast stays within the app process and reaches only
        // receivers registered with it.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public FolderShelfFragment getShelfFragment() {
        return shelfFragment;
    }

    public void showChildFragment(Fragment shelfFragment) {
        // Replaces whatever fl_container holds, tagging the fragment with its class name;
        // commitAllowingStateLoss keeps a broadcast that arrives after state save from throwing.
        // The parameter shadows the field of the same name.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fl_container, shelfFragment, shelfFragment.getClass().getName())
                .commitAllowingStateLoss();
    }

    public class CleanChildrenFragment extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast can arrive while this fragment is not added, and the child fragment
            // manager is only used when isAdded() holds.
            if (isAdded() && getShelfFragment() != null) {
                showChildFragment(getShelfFragment());
            }
        }
    }

    public CleanChildrenFragment cleanReceiver;

    public final void registerCleanReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_CLEAN_CHILDREN);
        cleanReceiver = new CleanChildrenFragment();
        // Registered on each view creation and unregistered in onDestroyView.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(cleanReceiver, intentFilter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check covers a view that was destroyed before registration happened.
        if (cleanReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(cleanReceiver);
        }
    }

    public void setEditMode(boolean enableEdit) {
        // Does nothing when no fragment carries that tag; the instanceof test also skips a
        // fragment of another type under it.
        Fragment fragment = getChildFragmentManager().findFragmentByTag(SubscriptionFragment.class.getName());
        if (fragment != null && fragment instanceof SubscriptionFragment) {
            ((SubscriptionFragment) fragment).setEditMode(enableEdit);
        }
    }

    public SubscriptionFragment.EditModeListener editModeListener;

    public void setEditModeListener(SubscriptionFragment.EditModeListener listener) {
        this.editModeListener = listener;
    }

    @Override
    public void onPause() {

        // The pause is reported to the session before the superclass pauses.
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(),this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.main.ui.FolderShelfParentFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.main.ui.FolderShelfParentFragment");
    }

    @Override
    public void onStart() {

        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.main.ui.FolderShelfParentFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.main.ui.FolderShelfParentFragment");
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

}
