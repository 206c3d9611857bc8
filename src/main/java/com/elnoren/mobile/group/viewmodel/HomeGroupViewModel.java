/*
 * Loads the home-page group list for the current account and passes per-group actions to
 * GroupManager2. loadHomeGroups feeds the single groupsLiveData mediator shared by all calls: it
 * attaches the manager's source, copies each emission into the mediator and detaches the source
 * once a non-loading result arrives. Observers stay on the same object across reloads, and
 * removeGroupObservers detaches a lifecycle owner from it. The action methods turn a blank puid or
 * uid into an empty string and return the manager's LiveData directly.
 */
package com.elnoren.mobile.group.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.elnoren.mobile.group.Group;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Data2;
import com.gartetor.loader.Result;

import app.net2.Resource2;

import app.util4.CommonUtils2;

import app.group.topic.GroupManager2;

public class HomeGroupViewModel extends AndroidViewModel {
    public MediatorLiveData<Resource2<Data2<Group>>> groupsLiveData = new MediatorLiveData<>();

    public HomeGroupViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Returns the raw mediator. The observer in loadHomeGroups reaches the field through it.
     */
    public static MediatorLiveData getGroupsLiveData(HomeGroupViewModel homeGroupViewModel) {
        return homeGroupViewModel.groupsLiveData;
    }

    public void removeGroupObservers(LifecycleOwner lifecycleOwner) {
        groupsLiveData.removeObservers(lifecycleOwner);
    }

    /**
     * Calls quitGroup with puid, groupId and bbsid.
     */
    public LiveData<Resource2<Result>> getGroupBbs(String groupId, String bbsid) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        puid = CommonUtils2.isBlank(puid) ? "" : puid;
        return GroupManager2.getInstance().quitGroup(puid, groupId, bbsid);
    }

    public LiveData<Resource2<Result>> deleteBbsById(String id) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        puid = CommonUtils2.isBlank(puid) ? "" : puid;
        return GroupManager2.getInstance().dismissGroup(puid, id);
    }

    public LiveData<Resource2<Data2<Group>>> loadHomeGroups() {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        puid = CommonUtils2.isBlank(puid) ? "" : puid;

        // Passes puid along with the fixed arguments "1", 1 and 100.
        final LiveData<Resource2<Data2<Group>>> source = GroupManager2.getInstance().getGroupsByCategory(puid, "1", 1, 100);
        // Each call adds a new source to the same mediator, so observers see whichever source
        // emitted last.
        groupsLiveData.addSource(source, new Observer<Resource2<Data2<Group>>>() {
            @Override
            public void onChanged(@Nullable Resource2<Data2<Group>> data) {
                // stop following the source once it is no longer loading
                if (!data.isLoading()) {
                    getGroupsLiveData(HomeGroupViewModel.this).removeSource(source);
                }
                // The final non-loading result is still published after the source is detached.
                // data is used without a null check, so the source must not emit null.
                getGroupsLiveData(HomeGroupViewModel.this).setValue(data);
            }
        });
        return groupsLiveData;
    }

    public LiveData<Resource2<Result>> markGroupRead(String egid) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        puid = CommonUtils2.isBlank(puid) ? "" : puid;
        return GroupManager2.getInstance().setGroupType(puid, egid, "1");
    }

    public LiveData<Resource2<Result>> markBbsRead(String bbsId) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        puid = CommonUtils2.isBlank(puid) ? "" : puid;
        return GroupManager2.getInstance().setBbsType(puid, bbsId, "1");
    }

    /**
     * If isMyGroup is true, it calls setGroupTop with puid; if false, it calls exitGroup with uid,
     * groupId and bbsid.
     */
    public LiveData<Resource2<Result>> quitOrDismissGroup(String groupId, boolean isMyGroup, String bbsid) {
        if (isMyGroup) {
            String puid = AccountManager.getInstance().getAccount().getPuid();
            puid = CommonUtils2.isBlank(puid) ? "" : puid;
            return GroupManager2.getInstance().setGroupTop(puid, groupId);
        } else {
            String uid = AccountManager.getInstance().getAccount().getUid();
            uid = CommonUtils2.isBlank(uid) ? "" : uid;
            return GroupManager2.getInstance().exitGroup(uid, groupId, bbsid);
        }
    }

    /**
     * Calls unpinGroup with puid, egid and bbsid.
     */
    public LiveData<Resource2<Result>> deleteGroupBbs(String egid, String bbsid) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        puid = CommonUtils2.isBlank(puid) ? "" : puid;
        return GroupManager2.getInstance().unpinGroup(puid, egid, bbsid);
    }

    public LiveData<Resource2<Result>> setBbsTop(String egid, int top) {
        String uid = AccountManager.getInstance().getAccount().getUid();
        uid = CommonUtils2.isBlank(uid) ? "" : uid;
        return GroupManager2.getInstance().setTop(uid, egid, top);
    }
}
