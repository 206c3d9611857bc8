package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * The main tabs' host: besides switching the tab fragments it tells a fragment implementing
 * {@link OnTabSelectListener} when its tab is left, chosen, or chosen again.
 */
public class FragmentTabHost extends androidx.fragment.app.FragmentTabHost {

    /** A tab's fragment that wants to know when its tab is chosen or left. */
    public interface OnTabSelectListener {
        default void onTabSelected() {
        }

        default void onTabUnselected() {
        }

        default void onTabReselected() {
        }
    }

    public FragmentManager fragmentManager;
    public String currentTag;

    public FragmentTabHost(Context context) {
        super(context);
    }

    public FragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setup(Context context, FragmentManager manager, int containerId) {
        super.setup(context, manager, containerId);
        fragmentManager = manager;
    }

    @Override
    public void onTabChanged(String tabId) {
        String previous = currentTag;
        super.onTabChanged(tabId);
        currentTag = tabId;
        if (fragmentManager == null) return;
        fragmentManager.executePendingTransactions();
        if (tabId != null && tabId.equals(previous)) {
            OnTabSelectListener same = listenerOf(tabId);
            if (same != null) same.onTabReselected();
            return;
        }
        OnTabSelectListener left = listenerOf(previous);
        if (left != null) left.onTabUnselected();
        OnTabSelectListener chosen = listenerOf(tabId);
        if (chosen != null) chosen.onTabSelected();
    }

    public OnTabSelectListener listenerOf(String tag) {
        if (tag == null) return null;
        Fragment f = fragmentManager.findFragmentByTag(tag);
        return f instanceof OnTabSelectListener ? (OnTabSelectListener) f : null;
    }
}
