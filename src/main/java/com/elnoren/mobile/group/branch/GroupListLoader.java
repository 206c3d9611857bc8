/*
 * Loads the root-level groups from the shared GroupManager and hands them to an
 * OnDataReadyListener. The constructor registers an inner load listener with the manager, and
 * unregisterListener removes it again. loadGroups returns early while the loading flag is set;
 * otherwise it delivers whatever the manager has cached right away. When that list is empty, it
 * also asks the server for groups. Failure and error callbacks redeliver the cached list.
 */
package com.elnoren.mobile.group.branch;

import android.content.Context;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.main.OnDataReadyListener;

import java.util.ArrayList;
import java.util.List;

public class GroupListLoader {
    public OnDataReadyListener<Group> dataListener;
    public List<Group> groups = new ArrayList<Group>();
    public boolean dataLoaded = false;
    public boolean loading = false;
    public BaseGroupLoader groupLoadListener;

    public Context context;

    public GroupListLoader(OnDataReadyListener<Group> dataListener, Context context) {
        this.dataListener = dataListener;
        this.context = context;

        groupLoadListener = new GroupLoadListener(context);
        GroupManager.getInstance(context).addLoader(groupLoadListener);
    }

    public void loadGroups() {
        if (loading) {
            return;
        }
        loading = true;
        deliverGroups();
    }

    public final void deliverGroups() {
        groups = GroupManager.getInstance(context).getGroupsInRoot();
        // dataLoaded turns true once a server load starts or fails. An empty list therefore
        // triggers a request only until then, which keeps redelivery from the failure callbacks
        // from starting new requests.
        if (groups.isEmpty() && !dataLoaded) {
            requestGroupLoad();
        }
        dataListener.onDataReady(groups);
    }

    public final void requestGroupLoad() {
        GroupManager.getInstance(context).loadGroupsFromServer(context, GroupManager.LoadMode.LOAD);
    }

    public void unregisterListener() {
        GroupManager.getInstance(context).removeLoader(groupLoadListener);
    }

    public class GroupLoadListener extends BaseGroupLoader {
        public GroupLoadListener(Context context) {
            super(context);
        }

        @Override
        public void onLoadStart(GroupManager.LoadMode mode) {
            // Start only marks the flag; success leaves delivery to the manager's other listeners.
            dataLoaded = true;
        }

        @Override
        public void onLoadSuccess(GroupManager.LoadMode mode) {

        }


        @Override
        public void onLoadFailed(GroupManager.LoadMode mode, String errorMsg) {
            dataLoaded = true;
            deliverGroups();
        }

        @Override
        public void onLoadError(GroupManager.LoadMode mode, String errorMsg) {
            dataLoaded = true;
            deliverGroups();
        }
    }
}
