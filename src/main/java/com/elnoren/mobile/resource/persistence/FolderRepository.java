/*
 * Writes local folder records through ResourceDao: adding, editing and reordering folders, each
 * stamped with the current account's uid and fid. The public synchronous methods do the work and
 * return a boolean. The Async variants run them on a new Thread and deliver that boolean through
 * postValue, or post false at once when the argument is null. A lazily created singleton holds the
 * application Context taken from AppLifecycleManager, which every DAO and ResourceManager lookup
 * here uses.
 */
package com.elnoren.mobile.resource.persistence;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.resource.db.ResourceDao;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceManager;
import com.elnoren.mobile.resource.bean.SortResource;
import com.elnoren.study.account.AccountManager;

import java.util.ArrayList;
import java.util.List;

public class FolderRepository {
    public Context context;

    public FolderRepository() {
        context = AppLifecycleManager.getInstance().getApplication();
    }

    /**
     * volatile makes the double-checked locking in getInstance work, so no thread sees a partly
     * constructed instance.
     */
    public volatile static FolderRepository instance = null;

    public static FolderRepository getInstance() {
        if (instance == null) {
            // The second null check inside the lock stops two threads that both passed the outer
            // check from creating two instances.
            synchronized (FolderRepository.class) {
                if (instance == null)
                    instance = new FolderRepository();
            }
        }
        return instance;
    }

    private void postAddFolder(MutableLiveData<Boolean> booleanMutableLiveData, Resource resource) {
        // postValue is used because this runs on the worker thread started by the Async method.
        booleanMutableLiveData.postValue(addFolder(resource));
    }

    private void postEditFolder(MutableLiveData<Boolean> booleanMutableLiveData, Resource resource, String key) {
        booleanMutableLiveData.postValue(editFolder(resource, key));
    }

    private void postSortFolders(MutableLiveData<Boolean> booleanMutableLiveData, List<SortResource> data) {
        booleanMutableLiveData.postValue(sortFolders(data));
    }

    public LiveData<Boolean> addFolderAsync(Resource resource) {
        MutableLiveData<Boolean> booleanMutableLiveData = new MutableLiveData<>();
        if (resource != null) {
            // Each call starts its own Thread, and the returned LiveData is filled later by that
            // worker with the DAO result.
            new Thread(() -> postAddFolder(booleanMutableLiveData, resource)).start();
        } else booleanMutableLiveData.postValue(false);
        return booleanMutableLiveData;
    }

    public LiveData<Boolean> editFolderAsync(Resource resource, String editFolderKey) {
        MutableLiveData<Boolean> booleanMutableLiveData = new MutableLiveData<>();
        // Only resource is checked, so a null editFolderKey still reaches editFolder and the root
        // lookup.
        if (resource != null) {
            new Thread(() -> postEditFolder(booleanMutableLiveData, resource, editFolderKey)).start();
        } else booleanMutableLiveData.postValue(false);
        return booleanMutableLiveData;
    }

    public LiveData<Boolean> sortFoldersAsync(List<SortResource> data) {
        MutableLiveData<Boolean> booleanMutableLiveData = new MutableLiveData<>();
        // Only null is rejected here; an empty list still starts a thread, and sortFolders then
        // posts false.
        if (data != null) {
            new Thread(() -> postSortFolders(booleanMutableLiveData, data)).start();
        } else booleanMutableLiveData.postValue(false);
        return booleanMutableLiveData;
    }

    public boolean addFolder(Resource resource) {
        if (resource != null) {
            // Owner and unit are overwritten from the current account, so any values the caller
            // set are replaced.
            resource.setOwner(AccountManager.getInstance().getAccount().getUid());
            resource.setUnitId(AccountManager.getInstance().getAccount().getFid());
            // nextOrder and insert are separate DAO calls, so they run under one lock to keep
            // concurrent adds from reading the same order value.
            synchronized (FolderRepository.class) {
                // The class monitor is the same one getInstance locks on, so adds also contend
                // with the first singleton creation.
                resource.setOrder(ResourceDao.getInstance(context).nextOrder());
                return ResourceDao.getInstance(context).insert(resource);
            }
        } else return false;
    }

    public boolean editFolder(Resource resource, String key) {
        if (resource != null) {
            resource.setOwner(AccountManager.getInstance().getAccount().getUid());
            resource.setUnitId(AccountManager.getInstance().getAccount().getFid());
            // The DAO copy is updated before the share-type comparison, which reads the root entry
            // separately through ResourceManager.
            ResourceDao.getInstance(context).updateContent(resource);
            //如果文件夹更改了分享类型，则同步更新分享类型
            Resource tempRsResource = ResourceManager.getInstanceFor(context).findInRoot("100000017", key);
            // Both contents are cast to FolderInfo; updateShareType runs only when a root entry
            // for key exists and the share types differ, e.g. stored 0 and new 1 triggers it,
            // while equal values skip it.
            if (tempRsResource != null && ((FolderInfo) resource.getContents()).getShareType() != ((FolderInfo) tempRsResource.getContents()).getShareType()) {
                ResourceManager.getInstanceFor(context).updateShareType(context, tempRsResource, ((FolderInfo) resource.getContents()).getShareType());
            }
            // The result of updateContent is not read, so any non-null resource yields true.
            return true;
        } else return false;
    }

    public boolean sortFolders(List<SortResource> data) {
        // A null or empty list returns false without touching the DAO.
        if (data == null || data.isEmpty()) return false;
        List<Resource> resourceList = new ArrayList<>();
        // Each row carries only identity (cataid, key), owner, unit and the new norder, and
        // updateOrders receives all of them in one batch.
        for (SortResource sortResource : data) {
            Resource resource = new Resource();
            resource.setOwner(AccountManager.getInstance().getAccount().getUid());
            resource.setUnitId(AccountManager.getInstance().getAccount().getFid());
            resource.setCataid(sortResource.getCataid());
            resource.setKey(sortResource.getKey());
            resource.setOrder(sortResource.getNorder());
            resourceList.add(resource);
        }
        ResourceDao.getInstance(context).updateOrders(resourceList);
        return true;
    }
}
