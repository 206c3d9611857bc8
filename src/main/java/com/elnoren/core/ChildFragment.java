/*
 * Fragment base that does no navigation of its own; it forwards start requests to a listener
 * supplied by its container. Each new ChildFragment started this way gets the same listener, so a
 * chain of child fragments keeps using one container. Back handling pops the fragment manager's
 * back stack and tells every ChildFragment in that manager through onBackStackPopped; without a
 * manager it finishes the host activity.
 */
package com.elnoren.core;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

/**
 * 通过监听器在外部容器中启动子Fragment的Fragment基类
 */
public class ChildFragment extends DefaultFragment implements View.OnTouchListener {

    public OnStartFragmentInChildListener onStartFragmentInChildListener;

    public interface OnStartFragmentInChildListener {
        void replaceFragment(Fragment fragment);

        void addFragment(Fragment fragment,boolean addToBackStack);
    }

    /**
     * Returns true here; subclasses override it to opt out.
     */
    public boolean isSwipeBackEnabled() {
        return true;
    }

    @Override
    public void onChildBackPressed() {
        try {
            FragmentManager manager = getFragmentManager();
            if (manager != null) {
                // With an empty back stack nothing happens, and the activity is not finished.
                if (manager.getBackStackEntryCount() > 0) {
                    // popBackStack only enqueues the pop, so the fragments notified below are
                    // those listed before the pop runs.
                    manager.popBackStack();

                    // 通知当前所有ChildFragment有Fragment出栈
                    List<Fragment> fragments = manager.getFragments();
                    if (fragments != null) {
                        for (Fragment item : fragments) {
                            if (item instanceof ChildFragment) {
                                ((ChildFragment) item).onBackStackPopped();
                            }
                        }
                    }
                }
            } else {
                activity.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pops without notifying other child fragments, unlike onChildBackPressed.
     */
    public void popBackStackFragment() {
        try {
            FragmentManager manager = getFragmentManager();
            if (manager != null && manager.getBackStackEntryCount() > 0) {
                manager.popBackStack();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onBackStackPopped() {

    }

    public OnStartFragmentInChildListener getOnStartFragmentInChildListener() {
        return onStartFragmentInChildListener;
    }

    public void setOnStartFragmentInChildListener(OnStartFragmentInChildListener onStartFragmentInChildListener) {
        this.onStartFragmentInChildListener = onStartFragmentInChildListener;
    }

    /**
     * With no listener set, the request is silently dropped; otherwise the new fragment inherits
     * this listener for its own children.
     */
    public void startChildFragment(Fragment fragment) {
        if (this.onStartFragmentInChildListener != null) {
            this.onStartFragmentInChildListener.replaceFragment(fragment);
            if (fragment instanceof ChildFragment) {
                ((ChildFragment) fragment).setOnStartFragmentInChildListener(this.onStartFragmentInChildListener);
            }
        }
    }

    /**
     * Same as startChildFragment, but the listener's addFragment decides whether to push onto the
     * back stack.
     */
    public void startChildFragmentWithBackStack(Fragment fragment,boolean addToBackStack) {
        if (this.onStartFragmentInChildListener != null) {
            this.onStartFragmentInChildListener.addFragment(fragment,addToBackStack);
            if (fragment instanceof ChildFragment) {
                ((ChildFragment) fragment).setOnStartFragmentInChildListener(this.onStartFragmentInChildListener);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void onChildReady() {

    }
}
