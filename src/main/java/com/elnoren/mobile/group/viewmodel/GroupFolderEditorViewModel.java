/*
 * Creates and renames group folders for the signed-in account. Each method reads ids from the
 * AccountManager's current account, then delegates to GroupManager2 and returns its LiveData.
 */
package com.elnoren.mobile.group.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.elnoren.mobile.group.bean.CreatedGroupFolder;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Data1;
import com.gartetor.loader.SimpleData;

import app.net2.Resource2;

import app.util4.CommonUtils2;

import app.group.topic.GroupManager2;

public class GroupFolderEditorViewModel extends AndroidViewModel {

    public GroupFolderEditorViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<Resource2<Data1<CreatedGroupFolder>>> createGroupFolder(String title, String pid) {
        String uid = AccountManager.getInstance().getAccount().getUid();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        // Only uid is normalized; puid goes to the manager as read, even if it is blank.
        uid = CommonUtils2.isBlank(uid) ? "" : uid;
        // A blank pid means a top-level folder. Otherwise the folder is created under pid.
        if (CommonUtils2.isBlank(pid)) {
            return GroupManager2.getInstance().createFolder(uid, puid, title);
        } else {
            return GroupManager2.getInstance().createSubFolder(uid, puid, title, pid);
        }
    }

    public LiveData<Resource2<SimpleData>> renameGroupFolder(String folderId, String title) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        // A blank puid is sent as an empty string.
        puid = CommonUtils2.isBlank(puid) ? "" : puid;
        return GroupManager2.getInstance().renameFolder(puid, folderId, title);
    }
}
