/*
 * Moves groups between folders and removes groups for the current account. A blank account id is
 * replaced with an empty string before the call is delegated to GroupManager2.
 */
package com.elnoren.mobile.group.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.SimpleData;

import app.net2.Resource2;

import app.util4.CommonUtils2;

import app.group.topic.GroupManager2;

public class GroupListEditorViewModel extends AndroidViewModel {

    public GroupListEditorViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * egids, moveFids and enterFid are forwarded as given. Only puid is read from the account.
     */
    public LiveData<Resource2<SimpleData>> moveGroupsToFolder(String egids, String moveFids, String enterFid) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        puid = CommonUtils2.isBlank(puid) ? "" : puid;
        return GroupManager2.getInstance().moveGroupsToFolder(puid, egids, moveFids, enterFid);
    }

    /**
     * Uses uid rather than puid, and forwards to deleteGroups.
     */
    public LiveData<Resource2<SimpleData>> quitGroups(String groupIds) {
        String uid = AccountManager.getInstance().getAccount().getUid();
        uid = CommonUtils2.isBlank(uid) ? "" : uid;
        return GroupManager2.getInstance().deleteGroups(uid, groupIds);
    }
}
