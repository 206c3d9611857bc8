/*
 * Shows the user's kept resources and folders at top level. ResourceListHelper loads the full list
 * and calls onDataReady, which drops each item lying inside a folder present in the same list and
 * swaps the rest into the shared shown list on the UI thread. A local receiver, registered in
 * onActivityCreated and removed in onDestroyView, restarts the helper's observing whenever either
 * refresh action arrives. Tapping a folder row pushes a FolderShelfFragment child, and any other
 * row goes to ResourceOpener with a login check.
 */
package com.elnoren.mobile.resource.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elnoren.core.ChildFragment;
import com.elnoren.mobile.R;
import com.elnoren.mobile.main.OnDataReadyListener;
import com.elnoren.mobile.main.ResourceListHelper;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceHelper;
import com.elnoren.mobile.resource.ResourceOpener;
import com.gartetor.util.StringUtils3;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The subscription tab's first page: the resources and folders the user keeps (ResourceListHelper),
 * reloaded whenever another screen sends the refresh broadcast. A folder opens as a FolderShelfFragment.
 */
public class MyAndFriendsSubDataFragment extends ChildFragment implements OnDataReadyListener<Resource> {

    /** The page's own refresh action. */
    public static final String ACTION_REFRESH = "com.elnoren.mobile.resource.ui.MyAndFriendsSubDataFragment";
    /** FolderShelfFragment.ACTION_REFRESH_FOLDER: open folders reload. */
    public static final String ACTION_REFRESH_FOLDER = "action_broadcast_resource_refresh_folder";

    public ListView listView;
    public ResourceSelectorAdapter adapter;
    /**
     * The adapter is given this list by reference, so it is only changed on the UI thread and
     * followed by notifyDataSetChanged.
     */
    public List<Resource> shown = new ArrayList<>();
    public ResourceListHelper listHelper;
    public BroadcastReceiver refreshReceiver;

    public static MyAndFriendsSubDataFragment newInstance() {
        return new MyAndFriendsSubDataFragment();
    }

    /**
     * The broadcast is local, so only receivers registered in this app process hear it.
     */
    public static void sendRefreshBroadcast(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_REFRESH));
    }

    /**
     * Folders changed: open folder shelves and this page reload.
     */
    public static void sendFolderRefreshBroadcast(Context context) {
        // The folder action is sent first and the page action second. This page's receiver listens
        // for both, so it restarts observing once for each.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_REFRESH_FOLDER));
        sendRefreshBroadcast(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_sub_data, container, false);
        listView = view.findViewById(R.id.lvResource);
        listView.setEmptyView(view.findViewById(R.id.tvEmpty));
        adapter = new ResourceSelectorAdapter(getContext(), shown);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                openResource(adapter.getItem(position));
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listHelper = new ResourceListHelper(this, getContext());
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (listHelper != null) {
                    listHelper.startObserving();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_REFRESH);
        filter.addAction(ACTION_REFRESH_FOLDER);
        // The receiver is registered before the first startObserving, so it is in place before the
        // first load begins.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(refreshReceiver, filter);
        listHelper.startObserving();
    }

    @Override
    public void onDestroyView() {
        // Unregistering here pairs with the registration in onActivityCreated. Nulling the field
        // stops a second onDestroyView from unregistering again.
        if (refreshReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(refreshReceiver);
            refreshReceiver = null;
        }
        if (listHelper != null) {
            listHelper.stopObserving();
        }
        super.onDestroyView();
    }

    /**
     * Shows the top level: what lies in no folder of the list.
     */
    @Override
    public void onDataReady(List<Resource> data) {
        // Filtering runs on whatever thread the helper calls from; only the list swap is posted
        // with runOnUiThread.
        final List<Resource> top = topLevel(data);
        // A fragment that is no longer attached has no activity, so results that arrive after
        // detach are dropped.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                shown.clear();
                shown.addAll(top);
                // adapter stays null until onCreateView has run.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Works in two passes. The first collects the cfid from the folder info of each folder row.
     * The second keeps each resource whose own cfid is not in that set. For example, with one
     * folder whose info cfid is 7, rows with cfid 7 are dropped and rows with cfid 9 are kept. An
     * empty list gives an empty result.
     */
    public static List<Resource> topLevel(List<Resource> data) {
        Set<Long> folderIds = new HashSet<>();
        for (Resource resource : data) {
            if (StringUtils3.isEqual(resource.getCataid(), ResourceSelectorFragment.FOLDER_CATAID)) {
                folderIds.add(ResourceHelper.getFolderInfo(resource).getCfid());
            }
        }
        List<Resource> top = new ArrayList<>();
        for (Resource resource : data) {
            if (!folderIds.contains(resource.getCfid())) {
                top.add(resource);
            }
        }
        return top;
    }

    public final void openResource(Resource resource) {
        // A folder is recognised by its cataid, the same test that topLevel uses.
        if (StringUtils3.isEqual(resource.getCataid(), ResourceSelectorFragment.FOLDER_CATAID)) {
            startChildFragment(FolderShelfFragment.newInstance(ResourceHelper.getFolderInfo(resource), null, null));
        } else {
            new ResourceOpener().openWithLoginCheck(getContext(), this, resource);
        }
    }

    @Override
    public void onBackStackPopped() {
        super.onBackStackPopped();
        if (listView != null) {
            listView.setSelection(0);
        }
    }
}
