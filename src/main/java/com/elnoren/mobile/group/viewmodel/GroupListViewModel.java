/*
 * Wraps the group-list actions of GroupManager2 for the current account. Every method that needs
 * an account id reads uid, puid or fid from AccountManager, turns a blank value into an empty
 * string and passes it with the caller's ids to one manager call. It then returns that LiveData,
 * and no state is kept between calls. Which id is sent differs by method, so check the manager
 * signature before switching one.
 */
package com.elnoren.mobile.group.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Data2;
import com.gartetor.loader.Result;

import app.net2.Resource2;

import app.util4.CommonUtils2;

import app.group.topic.GroupManager2;

public class GroupListViewModel extends AndroidViewModel {

    public GroupListViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * uid comes from the account; egid and attention pass through unchanged.
     */
    public LiveData<Resource2<Result>> setGroupAttention(String egid, int attention) {
        String uid = AccountManager.getInstance().getAccount().getUid();
        uid = CommonUtils2.isBlank(uid) ? "" : uid;
        return GroupManager2.getInstance().updateAttention(egid, uid, attention);
    }

    public LiveData<Resource2<Result>> setCircleShowActivity(String circleId, int isShowActivity) {
        String uid = AccountManager.getInstance().getAccount().getUid();
        uid = CommonUtils2.isBlank(uid) ? "" : uid;
        return GroupManager2.getInstance().updateShowActivity(circleId, uid, isShowActivity);
    }

    /**
     * Calls quitGroup with puid, groupId and bbsid.
     */
    public LiveData<Resource2<Result>> getGroupBbs(String groupId, String bbsid) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        puid = CommonUtils2.isBlank(puid) ? "" : puid;
        return GroupManager2.getInstance().quitGroup(puid, groupId, bbsid);
    }

    /**
     * Forwards id to dismissGroup with puid.
     */
    public LiveData<Resource2<Result>> deleteBbsById(String id) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        puid = CommonUtils2.isBlank(puid) ? "" : puid;
        return GroupManager2.getInstance().dismissGroup(puid, id);
    }

    /**
     * Sends both uid and the account's fid. keyword, curType, page and size pass through
     * unchanged.
     */
    public LiveData<Resource2<Data2<Group>>> searchGroups(String keyword, int curType, int page, int size) {
        String uid = AccountManager.getInstance().getAccount().getUid();
        uid = CommonUtils2.isBlank(uid) ? "" : uid;
        String fid = AccountManager.getInstance().getAccount().getFid();
        fid = CommonUtils2.isBlank(fid) ? "" : fid;
        return GroupManager2.getInstance().searchFolderGroups(uid, fid, keyword, curType, page, size);
    }

    /**
     * The url is passed straight through; no account id is added.
     */
    public LiveData<Resource2<Data2<DynamicDataInfo>>> loadDynamicData(String url) {
        return GroupManager2.getInstance().getDynamicList(url);
    }

    /**
     * The constant "1" is passed to setGroupType. markBbsRead does the same for setBbsType.
     */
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
     * isPraise selects the call: true goes to cancelTop and false to removeGroup, both with uuid
     * and puid.
     */
    public LiveData<Resource2<Result>> setPraise(String uuid, boolean isPraise) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        puid = CommonUtils2.isBlank(puid) ? "" : puid;
        if (isPraise) {
            return GroupManager2.getInstance().cancelTop(uuid, puid);
        } else {
            return GroupManager2.getInstance().removeGroup(uuid, puid);
        }
    }

    /**
     * The two branches send different ids. If isMyGroup is true, it calls setGroupTop with puid
     * and groupId; if false, it calls exitGroup with uid, groupId and bbsid.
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

    /**
     * top is forwarded unchanged to setTop together with uid.
     */
    public LiveData<Resource2<Result>> setBbsTop(String egid, int top) {
        String uid = AccountManager.getInstance().getAccount().getUid();
        uid = CommonUtils2.isBlank(uid) ? "" : uid;
        return GroupManager2.getInstance().setTop(uid, egid, top);
    }
}
