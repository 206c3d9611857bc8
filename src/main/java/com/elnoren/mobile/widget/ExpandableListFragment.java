/*
 * Supplies an ExpandableListView screen that swaps a progress spinner for the list until an
 * adapter arrives. onCreateView builds a default hierarchy, and ensureList lazily binds the
 * fragment's view fields from whatever view is current, whether that is the default hierarchy or a
 * subclass layout. The listShown flag records which container is visible and is reset with the
 * view refs in onDestroyView. The adapter and empty text outlive the view and are reapplied by
 * ensureList.
 */
package com.elnoren.mobile.widget;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * ListFragment's way for an ExpandableListView: a list (android.R.id.list) in a list container, a
 * progress container shown until the list is, and an empty view. A subclass's own layout gives
 * these views the internal ids below. Group expand/collapse and child clicks come to the fragment.
 */
public class ExpandableListFragment extends Fragment implements ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupExpandListener, ExpandableListView.OnGroupCollapseListener {

    /**
     * Ids looked up by ensureList; a subclass layout must reuse them for its progress, list
     * container and empty view to be found.
     */
    public static final int INTERNAL_EMPTY_ID = 0x00ff0001;
    public static final int INTERNAL_PROGRESS_CONTAINER_ID = 0x00ff0002;
    public static final int INTERNAL_LIST_CONTAINER_ID = 0x00ff0003;

    private ExpandableListAdapter adapter;
    private ExpandableListView list;
    private View emptyView;
    private TextView standardEmptyView;
    private View progressContainer;
    private View listContainer;
    private CharSequence emptyText;
    /**
     * True while the list container, not the progress container, is visible; compared in
     * setListShownNoAnimation so a repeat call changes nothing.
     */
    private boolean listShown;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        ProgressBar progress = new ProgressBar(inflater.getContext());
        FrameLayout progressFrame = new FrameLayout(inflater.getContext());
        progressFrame.setId(INTERNAL_PROGRESS_CONTAINER_ID);
        // Starts hidden; ensureList shows it only when no adapter is set yet.
        progressFrame.setVisibility(View.GONE);
        progressFrame.addView(progress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        root.addView(progressFrame, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        FrameLayout listFrame = new FrameLayout(inflater.getContext());
        listFrame.setId(INTERNAL_LIST_CONTAINER_ID);
        TextView empty = new TextView(inflater.getContext());
        empty.setId(INTERNAL_EMPTY_ID);
        empty.setGravity(Gravity.CENTER);
        listFrame.addView(empty, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ExpandableListView lv = new ExpandableListView(inflater.getContext());
        lv.setId(android.R.id.list);
        listFrame.addView(lv, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(listFrame, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds the views right after creation so adapters set earlier take effect.
        ensureList();
    }

    @Override
    public void onDestroyView() {
        // Only view refs are cleared; adapter and emptyText stay so a recreated view is rebound
        // with them.
        list = null;
        emptyView = null;
        standardEmptyView = null;
        progressContainer = null;
        listContainer = null;
        listShown = false;
        super.onDestroyView();
    }

    public void setListAdapter(ExpandableListAdapter adapter) {
        boolean hadAdapter = this.adapter != null;
        this.adapter = adapter;
        if (list != null) {
            list.setAdapter(adapter);
            // Only the first adapter reveals the list; replacing an adapter leaves the shown state
            // as it is.
            if (!listShown && !hadAdapter) {
                setListShownNoAnimation(true);
            }
        }
    }

    public ExpandableListView getListView() {
        ensureList();
        return list;
    }

    public void setEmptyText(CharSequence text) {
        ensureList();
        emptyText = text;
        if (standardEmptyView != null) {
            standardEmptyView.setText(text);
        }
        if (list != null && list.getEmptyView() == null && emptyView != null) {
            list.setEmptyView(emptyView);
        }
    }

    public void setListShownNoAnimation(boolean shown) {
        ensureList();
        // With no progress container, as when the root is itself the list, only the flag is
        // recorded.
        if (progressContainer == null || listShown == shown) {
            listShown = shown;
            return;
        }
        listShown = shown;
        progressContainer.setVisibility(shown ? View.GONE : View.VISIBLE);
        listContainer.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    private void ensureList() {
        if (list != null) {
            return;
        }
        View root = getView();
        if (root == null) {
            return;
        }
        // A bare ExpandableListView root has no empty or progress views, so those fields stay
        // null.
        if (root instanceof ExpandableListView) {
            list = (ExpandableListView) root;
        } else {
            emptyView = root.findViewById(INTERNAL_EMPTY_ID);
            if (emptyView instanceof TextView) {
                standardEmptyView = (TextView) emptyView;
            }
            progressContainer = root.findViewById(INTERNAL_PROGRESS_CONTAINER_ID);
            listContainer = root.findViewById(INTERNAL_LIST_CONTAINER_ID);
            View rawList = root.findViewById(android.R.id.list);
            // Also throws when the id is missing, since findViewById then returns null.
            if (!(rawList instanceof ExpandableListView)) {
                throw new IllegalStateException("The content has no ExpandableListView with id android.R.id.list");
            }
            list = (ExpandableListView) rawList;
            if (emptyView != null) {
                list.setEmptyView(emptyView);
            }
        }
        // Assumes shown before the adapter check, so the call below actually hides the list.
        // Example: no adapter yet means listShown goes from true to false, the progress is visible
        // and the list gone.
        listShown = true;
        list.setOnChildClickListener(this);
        list.setOnGroupExpandListener(this);
        list.setOnGroupCollapseListener(this);
        if (emptyText != null && standardEmptyView != null) {
            standardEmptyView.setText(emptyText);
        }
        if (adapter != null) {
            list.setAdapter(adapter);
        } else if (progressContainer != null) {
            // Safe from recursion: list is already set, so the nested ensureList returns at once.
            setListShownNoAnimation(false);
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // False leaves the click unhandled; subclasses override to consume it.
        return false;
    }

    @Override
    public void onGroupExpand(int groupPosition) {
    }

    @Override
    public void onGroupCollapse(int groupPosition) {
    }
}
