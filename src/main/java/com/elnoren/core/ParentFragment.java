/*
 * A fragment that hosts a stack of child fragments in its parent_fragment container, inflating a
 * layout with a hidden wait indicator and leaving view setup to initViews. Children are added or
 * replaced through the child fragment manager, tagged and back-stacked under their class name.
 * ChildFragment instances get this fragment as their start listener, so they can open siblings
 * through it. Back presses reach it from the host activity through canHandleBack and
 * onChildBackPressed, and activity results are forwarded to every child. The lifecycle overrides
 * wrap the superclass calls with performance tracing hooks.
 */
package com.elnoren.core;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.List;

@NBSInstrumented
public abstract class ParentFragment extends DefaultFragment implements ChildFragment.OnStartFragmentInChildListener {
    /**
     * Progress view found in onCreateView and hidden there before initViews runs.
     */
    public View waitView;
    public NBSTraceUnit _nbs_trace;

    /**
     * Called once per fresh inflation, after waitView is set; a reused view skips it.
     */
    public abstract void initViews();

    @Override
    public boolean canHandleBack() {
        // Claims back whenever any child entry is on the stack, so the host activity handles back
        // only when the stack is empty.
        return getChildFragmentManager().getBackStackEntryCount() > 0;
    }

    @Override
    public void onChildBackPressed() {
        FragmentManager fragmentManager = getChildFragmentManager();
        // The top child is asked only when there are two or more entries. It is looked up by the
        // back stack entry name, which addFragmentIn sets to the class name, the same as the tag.
        // A top ChildFragment with swipe back disabled consumes the press without popping. With
        // one entry the pop happens regardless.
        if (fragmentManager.getBackStackEntryCount() > 1) {
            Fragment currentFragment = fragmentManager.findFragmentByTag(
                    fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName());
            if (currentFragment instanceof ChildFragment) {
                if (!((ChildFragment) currentFragment).isSwipeBackEnabled()) {
                    return;
                }
            }
        }
        try {
            // popBackStack is asynchronous, so the fragment list read below may still include the
            // child being popped.
            fragmentManager.popBackStack();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Every ChildFragment is told that a pop happened, not just the one now on top.
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null) {
            for (Fragment f : fragments) {
                if (f instanceof ChildFragment) {
                    ((ChildFragment) f).onBackStackPopped();
                }
            }
        }
    }

    public void replaceFragment2(Fragment fragment) {
        replaceFragmentIn(fragment, R.id.parent_fragment);
    }

    public final void replaceFragmentIn(Fragment fragment, int containerId) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Replace adds no back stack entry, so back does not undo it.
        transaction.replace(containerId, fragment, fragment.getClass().getName());
        transaction.commitAllowingStateLoss();
    }

    public void addFragment(Fragment fragment) {
        addFragment(fragment, true);
    }

    public void addFragmentWithoutBackStack(Fragment fragment) {
        addFragment(fragment, false);
    }

    @Override
    public void addFragment(Fragment fragment, boolean addToBackStack) {
        addFragmentIn(fragment, R.id.parent_fragment, addToBackStack);
    }

    public void addFragmentIn(Fragment fragment, int containerId, boolean addToBackStack) {
        // A call after the host activity is finishing or destroyed is dropped without adding
        // anything.
        if (activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        FragmentManager fragmentManager = getChildFragmentManager();
        // Routes the child's own start requests back to this fragment's addFragment and
        // replaceFragment.
        if (fragment instanceof ChildFragment) {
            ((ChildFragment) fragment).setOnStartFragmentInChildListener(this);
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(containerId, fragment, fragment.getClass().getName());
        // Tag and back stack name are both the class name, which onChildBackPressed relies on to
        // find the top child; two instances of one class share a tag.
        if (addToBackStack) {
            transaction.addToBackStack(fragment.getClass().getName());
        }
        try {
            // Commits even after state is saved, so the change can be lost when state is restored.
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Children also receive every result, since the host activity forwards all results to this
        // fragment.
        super.onActivityResult(requestCode, resultCode, data);
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, so the whole creation is measured.
        NBSTraceEngine.startTracingInFragment(ParentFragment.this.getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.core.ParentFragment", container);
        View view = getView();
        // A view that survives an earlier creation is detached from its old parent and reused, so
        // initViews and the waitView lookup are not redone.
        if (view == null) {
            // Inflated without a parent, so the container's layout params are not applied to the
            // root.
            view = inflater.inflate(R.layout.parent_fragment, null);
            waitView = findViewIn(view, R.id.pbWait);
            waitView.setVisibility(View.GONE);
            initViews();
        } else {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.core.ParentFragment");
        return view;
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.core.ParentFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.core.ParentFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.core.ParentFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.core.ParentFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void replaceFragment(Fragment fragment) {
        // A child's replace request goes to the parent_fragment container without a back stack
        // entry.
        replaceChildFragment(fragment);
    }

    public void replaceChildFragment(Fragment fragment) {
        getChildFragmentManager().beginTransaction()
                .replace(R.id.parent_fragment, fragment, fragment.getClass().getName()).commitAllowingStateLoss();
    }

}
