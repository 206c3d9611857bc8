/*
 * Hosts a stack of child fragments in one container, adding each under its class name as both tag
 * and back-stack entry name. addFragment pauses the current top child tree before pushing the new
 * fragment. onBackPressed first lets the top child handle the press; otherwise it pops that child
 * and resumes the tree now on top. The pause and resume steps call onPause and onResume directly
 * on every live fragment in a tree, since the FragmentManager sends neither when a fragment is
 * merely added on top of another. Right after a restore from saved state, the first add or back
 * press skips that manual step.
 */
package com.elnoren.android.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.elnoren.android.res.R;

import java.util.ArrayDeque;
import java.util.List;

public class HubFragment extends BaseFragment implements BackPressHandler {

    /**
     * Set from saved state in onCreate and cleared by the first call to addFragmentWithAnimation
     * or onBackPressed, whichever comes first.
     */
    public boolean restoring;

    public void addFragment(@NonNull Fragment fragment) {
        addFragmentWithAnimation(fragment, true, true);
    }

    /**
     * showInAnim picks the new fragment's enter animation and closeOutAnim its pop-exit animation;
     * the other two slots always use the empty animation. Does nothing while this hub is not
     * added.
     */
    public void addFragmentWithAnimation(@NonNull Fragment fragment, boolean showInAnim, boolean closeOutAnim) {

        if (!isAdded()) {
            return;
        }

        // The flag is read and cleared up front, so only one call after a restore skips the pause
        // step.
        boolean restoring = this.restoring;

        this.restoring = false;

        // Entry names equal tags, so the name of the top back-stack entry finds the fragment
        // currently shown.
        if (!restoring && getChildFragmentManager().getBackStackEntryCount() > 0) {
            FragmentManager childFragmentManager = getChildFragmentManager();
            Fragment prevFragment = childFragmentManager.findFragmentByTag(childFragmentManager
                    .getBackStackEntryAt(childFragmentManager.getBackStackEntryCount() - 1).getName());
            if (prevFragment != null) {
                pauseFragmentTree(prevFragment);
            }
        }

        // Two fragments of the same class get the same tag and entry name, so a tag lookup cannot
        // tell them apart.
        String fragmentName = fragment.getClass().getName();

        // commitAllowingStateLoss lets this run after state has been saved without throwing, but
        // the transaction may then be lost if the activity is recreated.
        getChildFragmentManager().beginTransaction()
                .setCustomAnimations(showInAnim ? R.anim.cx_fragment_open_enter
                                : R.anim.cx_empty,
                        R.anim.cx_empty,
                        R.anim.cx_empty,
                        closeOutAnim ? R.anim.cx_fragment_close_exit
                                : R.anim.cx_empty)
                .add(com.elnoren.library.R.id.fragment_host, fragment, fragmentName)
                .addToBackStack(fragmentName)
                .commitAllowingStateLoss();
    }

    /**
     * Collects the fragment and all its added, non-removing descendants breadth first, then calls
     * onPause on each, parents before children. A null, detached or removing start fragment yields
     * no calls.
     */
    public void pauseFragmentTree(Fragment fragment) {
        ArrayDeque<Fragment> fragments = new ArrayDeque<>();
        ArrayDeque<Fragment> queue = new ArrayDeque<>();
        queue.add(fragment);
        while (queue.size() > 0) {
            Fragment next = queue.poll();
            if (next != null && next.isAdded() && !next.isRemoving()) {
                fragments.add(next);
                List<Fragment> childFragments = next.getChildFragmentManager()
                        .getFragments();
                for (Fragment frag : childFragments) {
                    if (frag != null && frag.isAdded() && !frag.isRemoving()) {
                        queue.add(frag);
                    }
                }
            }
        }
        // Callbacks run only after the walk has finished, so a callback that changes child lists
        // cannot disturb the traversal.
        for (Fragment frag : fragments) {
            frag.onPause();
        }
    }

    /**
     * Mirror of pauseFragmentTree, calling onResume in the same breadth-first order.
     */
    public void resumeFragmentTree(Fragment fragment) {
        ArrayDeque<Fragment> fragments = new ArrayDeque<>();
        ArrayDeque<Fragment> queue = new ArrayDeque<>();
        queue.add(fragment);
        while (queue.size() > 0) {
            Fragment next = queue.poll();
            if (next != null && next.isAdded() && !next.isRemoving()) {
                fragments.add(next);
                List<Fragment> childFragments = next.getChildFragmentManager()
                        .getFragments();
                for (Fragment frag : childFragments) {
                    if (frag != null && frag.isAdded() && !frag.isRemoving()) {
                        queue.add(frag);
                    }
                }
            }
        }
        for (Fragment frag : fragments) {
            frag.onResume();
        }
    }

    @Override
    public boolean hasPrevious() {
        // Needs more than one entry, so back never pops the first fragment added; that press is
        // reported as unhandled and left to the caller.
        return isAdded() && getChildFragmentManager().getBackStackEntryCount() > 1;
    }

    @Override
    public boolean onBackPressed() {
        // Cleared here as in addFragmentWithAnimation, so a back press right after a restore skips
        // the resume step.
        boolean restoring = this.restoring;

        this.restoring = false;

        if (hasPrevious()) {
            FragmentManager childFragmentManager = getChildFragmentManager();
            Fragment trashFragment = childFragmentManager.findFragmentByTag(childFragmentManager.getBackStackEntryAt(
                    childFragmentManager.getBackStackEntryCount() - 1)
                    .getName());
            // The top child gets the first chance; if it returns true, the stack is left
            // untouched.
            if (trashFragment instanceof BackPressHandler) {
                if (((BackPressHandler) trashFragment).onBackPressed()) {
                    return true;
                }
            }
            // Pops synchronously, so the entry count read next already reflects the removal.
            boolean done = childFragmentManager.popBackStackImmediate();
            if (done && !restoring && childFragmentManager.getBackStackEntryCount() > 0) {
                Fragment prevFragment = childFragmentManager.findFragmentByTag(
                        childFragmentManager.getBackStackEntryAt(
                                childFragmentManager.getBackStackEntryCount()
                                        - 1)
                                .getName());
                // The check is on the popped fragment; a null prevFragment is still passed on, and
                // resumeFragmentTree makes no calls for a null start.
                if (null != trashFragment) {
                    resumeFragmentTree(prevFragment);
                }
            }
            // A pop that found nothing to pop is reported as unhandled.
            return done;
        }
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only a recreated fragment receives a bundle, and onSaveInstanceState always stores true,
        // so restoring becomes true only after a restore.
        if (savedInstanceState != null) {
            this.restoring = savedInstanceState.getBoolean("saveInstanceState");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The layout must contain fragment_host, the container that every child is added to.
        return inflater.inflate(com.elnoren.library.R.layout.cx_android_fragment_hub, container, false);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("saveInstanceState", true);
    }
}
