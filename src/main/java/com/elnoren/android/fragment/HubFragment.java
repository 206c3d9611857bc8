/*
 * Hosts a stack of child fragments in one container and handles back navigation for it.
 * pushFragmentWithAnimation adds each new fragment on top of the current one through the child
 * fragment manager and records it on the back stack under its class name. onBackPressed first
 * offers the event to the top fragment and then pops one entry. Because fragments are added rather
 * than replaced, a covered fragment stays resumed, so pushing calls pauseFragmentTree on it and
 * popping calls resumeFragmentTree on the fragment that becomes the top again.
 */
package com.elnoren.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.elnoren.android.res.R;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import com.elnoren.android.app.BackPressHandler;

import java.util.ArrayDeque;
import java.util.List;

/**
 * Implements BackPressHandler so that an enclosing screen can pass back presses here, and hubs can
 * be nested because top fragments are themselves asked through the same interface.
 */
@NBSInstrumented
@Deprecated
public class HubFragment extends Fragment implements BackPressHandler {
    public NBSTraceUnit traceUnit;

    /**
     * Pushes with both the enter animation and the pop-exit animation turned on.
     */
    public void pushFragment(@NonNull Fragment fragment) {
        pushFragmentWithAnimation(fragment, true, true);
    }

    public void pushFragmentWithAnimation(@NonNull Fragment fragment, boolean enterAnimate, boolean popExitAnimate) {
        // Without an attached host the child fragment manager cannot be used, so the call does
        // nothing.
        if (!isAdded()) return;

        // The class name serves as both the tag and the back-stack name. Two pushed instances of
        // the same class therefore share a tag, and a lookup by name cannot tell them apart.
        final String name = fragment.getClass().getName();
        // The four animations follow the order enter, exit, pop enter, pop exit. Only the new
        // fragment can animate, on entry and when it is popped. The fragment is added to the
        // fragment_host container, so the view below stays in place. commitAllowingStateLoss lets
        // a push go through even after state has been saved.
        getChildFragmentManager()
                .beginTransaction()
                .setCustomAnimations(enterAnimate ? R.anim.cx_fragment_open_enter : R.anim.cx_empty,
                        R.anim.cx_empty,
                        R.anim.cx_empty,
                        popExitAnimate ? R.anim.cx_fragment_close_exit : R.anim.cx_empty
                )
                .add(com.elnoren.library.R.id.fragment_host, fragment, name)
                .addToBackStack(name)
                .commitAllowingStateLoss();

        // The commit is only scheduled, so the back-stack count read here does not yet include
        // this push. The top entry found is the fragment being covered, and it gets paused
        // together with its subtree.
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            FragmentManager manager = getChildFragmentManager();
            Fragment tempFragment = manager.findFragmentByTag(manager.getBackStackEntryAt(manager.getBackStackEntryCount() - 1).getName());
            if (tempFragment != null) {
                pauseFragmentTree(tempFragment);
            }
        }
    }

    // Pauses the given fragment and all of its added descendants.
    public void pauseFragmentTree(Fragment previousFragment) {

        // Nodes are collected breadth-first, parents before children, and onPause is called only
        // after the walk finishes.
        ArrayDeque<Fragment> queueCache = new ArrayDeque<>();
        ArrayDeque<Fragment> pauseQueue = new ArrayDeque<>();
        pauseQueue.add(previousFragment);
        while (pauseQueue.size() > 0) {
            Fragment popFragment = pauseQueue.poll();
            // A null or detached fragment is skipped, and its children are never visited.
            if (popFragment != null && popFragment.isAdded()) {
                queueCache.add(popFragment);
                FragmentManager childFm = popFragment.getChildFragmentManager();
                List<Fragment> fragments = childFm.getFragments();
                for (Fragment fragment : fragments) {
                    if (fragment != null && fragment.isAdded()) {
                        pauseQueue.add(fragment);
                    }
                }
            }
        }

        for (Fragment fragment : queueCache) {
            // The callback is invoked directly rather than through a fragment manager transaction.
            fragment.onPause();
        }
    }

    // Resumes the given fragment and all of its added descendants.
    public void resumeFragmentTree(Fragment previousFragment) {

        // This mirrors pauseFragmentTree: it collects breadth-first and calls onResume on each
        // added node after the walk.
        ArrayDeque<Fragment> queueCache = new ArrayDeque<>();
        ArrayDeque<Fragment> resumeQueue = new ArrayDeque<>();
        resumeQueue.add(previousFragment);
        while (resumeQueue.size() > 0) {
            Fragment popFragment = resumeQueue.poll();
            if (popFragment != null && popFragment.isAdded()) {
                queueCache.add(popFragment);
                FragmentManager childFm = popFragment.getChildFragmentManager();
                List<Fragment> fragments = childFm.getFragments();
                for (Fragment fragment : fragments) {
                    if (fragment != null && fragment.isAdded()) {
                        resumeQueue.add(fragment);
                    }
                }
            }
        }

        for (Fragment fragment : queueCache) {
            fragment.onResume();
        }
    }

    @Override
    public boolean hasPrevious() {
        if (isAdded()) {
            // The first pushed entry acts as the root. With a count of 1 this returns false, so a
            // back press never pops the last fragment.
            return getChildFragmentManager().getBackStackEntryCount() > 1;
        }
        return false;
    }

    @Override
    public boolean onBackPressed() {
        if (hasPrevious()) {
            FragmentManager manager = getChildFragmentManager();
            Fragment tempFragment = manager.findFragmentByTag(manager.getBackStackEntryAt(manager.getBackStackEntryCount() - 1).getName());
            // The top fragment may consume the back press itself, for example a nested HubFragment
            // popping its own stack.
            if (tempFragment instanceof BackPressHandler) {
                if (((BackPressHandler) tempFragment).onBackPressed()) {
                    return true;
                }
            }

            // The pop runs synchronously, so the count read afterwards already reflects the
            // removal.
            boolean isBackSuccess = manager.popBackStackImmediate();
            if (isBackSuccess) {
                if (manager.getBackStackEntryCount() > 0) {
                    Fragment previousFragment = manager.findFragmentByTag(manager.getBackStackEntryAt(manager.getBackStackEntryCount() - 1).getName());
                    if (previousFragment != null) {
                        // This undoes the pause that was applied when the now-exposed fragment was
                        // covered by a push.
                        resumeFragmentTree(previousFragment);
                    }

                }
            }

            // False tells the caller that nothing was popped and that it should handle back
            // itself.
            return isBackSuccess;
        }
        return false;
    }

	/**
	 * The lifecycle overrides below wrap their super calls in trace session calls keyed by the
	 * runtime class name, so subclasses are reported under their own names.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracingInFragment(this.getClass().getName());
		super.onCreate(savedInstanceState);

	}

	@Override
	@Nullable
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(),"com.elnoren.android.fragment.HubFragment",container );
		// The inflated layout must contain the fragment_host container that
		// pushFragmentWithAnimation adds into.
		View view = inflater.inflate(com.elnoren.library.R.layout.cx_android_fragment_hub, container, false);
		NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(),"com.elnoren.android.fragment.HubFragment" );
		return view;
	}

	@Override
	public void onPause() {
		NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(),this);
		super.onPause();
	}

	@Override
	public void onResume() {
		NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(),"com.elnoren.android.fragment.HubFragment");
		super.onResume();
		NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(),"com.elnoren.android.fragment.HubFragment");
	}

	@Override
	public void onStart() {
		NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(),"com.elnoren.android.fragment.HubFragment",this);
		super.onStart();
		NBSFragmentSession.fragmentStartEnd(this.getClass().getName(),"com.elnoren.android.fragment.HubFragment");
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		NBSFragmentSession.setUserVisibleHint(isVisibleToUser,this.getClass().getName());
		super.setUserVisibleHint(isVisibleToUser);
	}
}
