/*
 * Hosts MyAndFriendsSubDataFragment as the root child and returns the child stack to it when a
 * local ACTION_CLEAN_CHILDREN broadcast arrives. The receiver is registered in onCreateView and
 * unregistered in onDestroyView. Selecting the tab, or going back until one stack entry is left,
 * calls onBackStackPopped on the child found under the root's class-name tag. setEditMode forwards
 * to a SubscriptionFragment child looked up by its class-name tag, if one is present.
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

import com.elnoren.core.ChildFragment;
import com.elnoren.core.ParentFragment;
import com.elnoren.mobile.resource.ui.MyAndFriendsSubDataFragment;
import com.gartetor.widget.FragmentTabHost;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class SubscriptionParentFragment extends ParentFragment implements FragmentTabHost.OnTabSelectListener {
    public MyAndFriendsSubDataFragment subDataFragment;
    public SubscriptionFragment.EditModeListener editModeListener;
    /**
     * Action for the local broadcast posted by sendCleanBroadcast and received by
     * CleanChildrenFragment.
     */
    public static final String ACTION_CLEAN_CHILDREN = "action_broadcast_clean_children_fragment";
    /**
     * Null until onCreateView registers it; onDestroyView unregisters it only when it is non-null.
     */
    public CleanChildrenFragment cleanReceiver;
    public NBSTraceUnit traceUnit;


    /**
     * Creates a new root child on every call and adds it; subDataFragment keeps the latest one for
     * the clean receiver.
     */
    @Override
    public void initViews() {
        subDataFragment = MyAndFriendsSubDataFragment.newInstance();
        addFragment(subDataFragment, false);
    }


    /**
     * Only a child found under the root's class-name tag that is a ChildFragment gets
     * onBackStackPopped; otherwise nothing happens.
     */
    @Override
    public void onTabSelected() {
        Fragment fragment = getChildFragmentManager().findFragmentByTag(MyAndFriendsSubDataFragment.class.getName());
        if (fragment != null && fragment instanceof ChildFragment) {
            ((ChildFragment) fragment).onBackStackPopped();
        }
    }

    public MyAndFriendsSubDataFragment getSubDataFragment() {
        return subDataFragment;
    }

    @Override
    public void onTabReselected() {
    }

    /**
     * The parent handles back first; if one entry then remains on the child back stack, the root
     * child is told it is showing again.
     */
    @Override
    public void onChildBackPressed() {
        super.onChildBackPressed();
        if (getChildFragmentManager().getBackStackEntryCount() == 1) {
            //回到主频道
            Fragment fragment = getChildFragmentManager().findFragmentByTag(MyAndFriendsSubDataFragment.class.getName());
            if (fragment != null && fragment instanceof ChildFragment) {
                ((ChildFragment) fragment).onBackStackPopped();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.elnoren.mobile.main.ui" +
                ".SubscriptionParentFragment", container);
        View content = super.onCreateView(inflater, container, savedInstanceState);

        //监听切换回主页面的事件，然后清空当前的子页面
        registerCleanReceiver();
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.main.ui" +
                ".SubscriptionParentFragment");

        return content;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (cleanReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(cleanReceiver);
        }
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.elnoren.mobile.main.ui" +
                ".SubscriptionParentFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.mobile.main.ui" +
                ".SubscriptionParentFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.elnoren.mobile.main" +
                ".ui.SubscriptionParentFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.elnoren.mobile.main.ui" +
                ".SubscriptionParentFragment");
    }

    public final void registerCleanReceiver() {
        //注册广播接收
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_CLEAN_CHILDREN);
        cleanReceiver = new CleanChildrenFragment();
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(cleanReceiver, intentFilter);
    }

    public class CleanChildrenFragment extends BroadcastReceiver {

        /**
         * Ignored when this fragment is not added or has no root child. Otherwise
         * replaceChildFragment puts the root back as the shown child.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isAdded() || subDataFragment == null) {
                return;
            }
            replaceChildFragment(subDataFragment);
        }
    }

    /**
     * A null context is a no-op; the intent carries only the action.
     */
    public static void sendCleanBroadcast(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(ACTION_CLEAN_CHILDREN);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void setEditModeListener(SubscriptionFragment.EditModeListener listener) {
        editModeListener = listener;
    }

    /**
     * Does nothing when no child is found under the SubscriptionFragment class-name tag or the
     * child found is of another type.
     */
    public void setEditMode(boolean editMode) {
        Fragment fragment = getChildFragmentManager().findFragmentByTag(SubscriptionFragment.class.getName());
        if (fragment != null && fragment instanceof SubscriptionFragment) {
            ((SubscriptionFragment) fragment).setEditMode(editMode);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
