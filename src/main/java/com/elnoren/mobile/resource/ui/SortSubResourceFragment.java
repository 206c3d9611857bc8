/*
 * Lets the user reorder the resources in one folder by dragging, then saves the new order.
 * onCreateView inflates and binds the views. onActivityCreated builds the adapter in sort mode,
 * installs the drop listener, reads folderId from the intent and loads the folder's contents into
 * both resources and originalResources. Drops reorder only resources and set changed. The right
 * button saves when something changed and otherwise just finishes. The save runs as a RunnableTask
 * that writes new order values to ResourceDao, then finishes the activity with RESULT_OK.
 */
package com.elnoren.mobile.resource.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.core.DefaultFragment;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.task.RunnableTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.StringUtils3;
import com.mobeta.android.dslv.DragSortListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;

import app.favorite.RssPrefs;

import app.resource.db.ResourceDao;

@NBSInstrumented
public class SortSubResourceFragment extends DefaultFragment implements View.OnClickListener {
    public DragSortListView listView;
    public View rootView;
    public TextView titleView;
    public Button leftButton;
    public Button rightButton;
    public ResourceAdapter3 adapter;

    /**
     * resources is the list shown and reordered by drags. originalResources keeps the loaded order
     * and, during a save, maps each position to the order value it held.
     */
    public List<Resource> resources;
    public List<Resource> originalResources;

    public View waitView;

    /**
     * Stays -1 when the intent has no extras or no "folderId" entry.
     */
    public long folderId = -1;
    /**
     * Set by any drop that moves an item. Dragging an item back to where it started still leaves
     * it true.
     */
    public boolean changed;
    public NBSTraceUnit nbsTraceUnit;


    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v.equals(leftButton)) {
            getActivity().finish();
        } else if (v.equals(rightButton)) {
            if (changed) {
                saveSortOrder();
            } else {
                getActivity().finish();
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        resources = new ArrayList<Resource>();
        originalResources = new ArrayList<Resource>();
        adapter = new ResourceAdapter3(getActivity(), resources);
        adapter.setSortMode(true);
        listView.setAdapter(adapter);
        listView.setDropListener(new DragSortListView.DropListener() {
            @Override
            public void drop(int startPosition, int dropPosition) {
                if (startPosition == dropPosition) {
                    return;
                }
                changed = true;
                Resource moved = resources.remove(startPosition);
                resources.add(dropPosition, moved);
                adapter.notifyDataSetChanged();
            }
        });

        Intent intent = getActivity().getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // A zero-length long literal keeps the default at -1 when the key is absent.
            folderId = extras.getLong("folderId", -1l);
        }
        loadResources();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    /**
     * Walks both lists position by position, skips positions whose key is unchanged, and gives the
     * resource now at a position the order that the original resource at that position had. For
     * original [A(1),B(2),C(3)] reordered to [B,A,C], B gets 1, A gets 2 and C is skipped. This
     * relies on both lists having the same size, which holds because onLoaded fills them together
     * and drops only move items.
     */
    public final void saveSortOrder() {
        RunnableTask task = new RunnableTask();
        task.setAction(new RunnableTask.Action() {
            @Override
            public void run() {
                for (int i = 0; i < resources.size(); i++) {
                    Resource resource = resources.get(i);
                    Resource original = originalResources.get(i);
                    if (StringUtils3.isEqual(resource.getKey(), original.getKey())) {
                        continue;
                    }
                    int order = original.getOrder();
                    // Each successful row update stamps the subscription version with the current
                    // time.
                    if (ResourceDao.getInstance(getActivity()).updateOrder(resource, order)) {
                        RssPrefs.setSubscriptionVersion(getActivity(), System.currentTimeMillis());
                    }
                }
            }
        });

        task.setCallback(new TaskCallback() {
            @Override
            public void onPreExecute() {
                waitView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPostExecute(Object obj) {
                // Finishes the activity only after the background updates have run.
                waitView.setVisibility(View.GONE);
                // RESULT_OK tells the caller the order was saved.
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        });
        task.execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.elnoren.mobile.resource.ui.SortSubResourceFragment", container);
        // An existing view is reused, and bindViews runs only after a fresh inflation. The layout
        // is inflated without a parent, and the container attaches it later.
        rootView = getView();
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.folder_sort_layout, null);
            bindViews(rootView);
        }

        // A view can have only one parent, so a reused root is detached before it is returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.elnoren.mobile.resource.ui.SortSubResourceFragment");
        return rootView;
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.elnoren.mobile.resource.ui.SortSubResourceFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.elnoren.mobile.resource.ui.SortSubResourceFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(),
                "com.elnoren.mobile.resource.ui.SortSubResourceFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(),
                "com.elnoren.mobile.resource.ui.SortSubResourceFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Both buttons send clicks to this fragment's onClick, which tells them apart by identity.
     */
    public final void bindViews(View rootView) {
        listView = (DragSortListView) rootView.findViewById(R.id.listView);
        titleView = (TextView) rootView.findViewById(R.id.tvTitle);
        leftButton = (Button) rootView.findViewById(R.id.btnLeft);
        rightButton = (Button) rootView.findViewById(R.id.btnRight);
        waitView = rootView.findViewById(R.id.vsWait);
        titleView.setText("收藏排序");
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);

        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText("完成");
        rightButton.setOnClickListener(this);
    }

    /**
     * Called once from onActivityCreated, after both lists were just created, so addAll starts
     * from empty. The two lists receive the same items in the same order.
     */
    public final void loadResources() {
        ResourceManager.getInstance().loadFolderContents(getActivity(), folderId, new ResourceManager.FolderContentsListener() {
            @Override
            public void onPrepared() {
                waitView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoaded(long id, List<Resource> resourceList, Account account) {
                waitView.setVisibility(View.GONE);
                resources.addAll(resourceList);
                originalResources.addAll(resourceList);
                adapter.notifyDataSetChanged();
            }
        });
    }

}
