/*
 * Holds no state of its own. Each method passes its arguments straight to the GroupManager2
 * singleton and returns the LiveData it gives back, without caching it, so callers observe that
 * object directly.
 */
package com.elnoren.mobile.group.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.gartetor.to.TData;
import com.elnoren.mobile.group.Group;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.gartetor.loader.Data1;
import com.gartetor.loader.Result;

import app.net2.Resource2;

import java.util.Map;

import app.group.topic.GroupManager2;

public class CreateGroupViewModel extends AndroidViewModel {

    public CreateGroupViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * 加载部门信息
     *
     * @param deptid  部门id
     * @param groupId 群组id
     */
    public LiveData<Resource2<Data1<ContactsDepartmentInfo>>> loadDepartmentInfo(String deptid, String groupId) {
        return GroupManager2.getInstance().getDepartmentInfo(deptid, groupId);
    }

    /**
     * All five strings, including the avatar path, are forwarded unchanged. No account values are
     * added here.
     */
    public LiveData<Resource2<Result<Group>>> createGroup(String url, String uids, String eps_name, String deptids, String avatarPath) {
        return GroupManager2.getInstance().createGroupWithAvatar(url, uids, eps_name, deptids, avatarPath);
    }

    /**
     * Forwards the map to GroupManager2.fetchGroupsByParams as given.
     */
    public LiveData<Resource2<TData<Group>>> createGroupWithParams(Map<String, String> params) {
        return GroupManager2.getInstance().fetchGroupsByParams(params);
    }

    /**
     * Forwards the map to GroupManager2.queryGroupPage; the map is not copied or changed here.
     */
    public LiveData<Resource2<TData<Group>>> updateGroupWithParams(Map<String, String> params) {
        return GroupManager2.getInstance().queryGroupPage(params);
    }

}
