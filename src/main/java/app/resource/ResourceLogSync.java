/*
 * Pushes changes to resource logs to the server and mirrors them in local storage. Remote sync
 * runs add, then delete, then reorder requests synchronously, so it must run off the main thread;
 * syncAll hands it to a retry job. Local saving runs on a new thread or a serial task and reports
 * through LiveData. Ordered saves clear the user's rows through deletePositiveTopByUser and insert
 * the given list renumbered from zero and flagged for display.
 */
package app.resource;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.library.async2.CallData;
import com.gartetor.to.TData;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.record.persistence.RecentRecordRepository;
import com.elnoren.mobile.study.record.persistence.RecordRepository;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import java.io.IOException;
import java.util.List;

import retrofit2.Response;

import task.JobFactory;

import asynctask.AsyncTasks;

import app.resource.db.ResourceLogDao;

/**
 * 记录同步的工具类。
 */
public class ResourceLogSync {
    /**
     * A null or empty list counts as success so syncChanges can skip the step; otherwise success
     * needs an HTTP success and a body whose result is 1. Any throwable gives false.
     */
    public static boolean syncAddList(List<ResourceLog> addList) {
        if (addList == null || addList.isEmpty()) {
            return true;
        }
        try {
            Response<TData<String>> response = RecordRepository.getInstance()
                    .syncRecordContents(addList).execute();
            if (response != null && response.isSuccessful()) {
                TData<String> dataModel = response.body();
                return dataModel != null && dataModel.getResult() == 1;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void syncAll(List<ResourceLog> addList, List<ResourceLog> delList, List<ResourceLog> sortList) {
        // Retry behaviour lives in JobFactory; this returns at once and no sync result reaches the
        // caller.
        JobFactory.createRetryJob()
                .submit( () -> syncChanges(addList, delList, sortList))
                .execute();
    }

    /**
     * Succeeds only when the response body is true; a null body gives false. Unlike the add and
     * delete steps, only IOException is caught, so other exceptions reach the caller.
     */
    public static boolean syncSortList(List<ResourceLog> sortList) {
        if (sortList == null || sortList.isEmpty()) {
            return true;
        }
        try {
            Response<Boolean> response = RecordRepository.getInstance()
                    .removeRecordsSync(sortList).execute();
            if (response != null && response.isSuccessful()) {
                Boolean result = response.body();
                return Boolean.TRUE == result;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sends the deleted records' keys through syncRecordKeys; null or empty is success, otherwise
     * the result must be 1, as in syncAddList.
     */
    public static boolean syncDelList(List<ResourceLog> delList) {
        if (delList == null || delList.isEmpty()) {
            return true;
        }
        try {
            Response<TData<String>> response = RecordRepository.getInstance()
                    .syncRecordKeys(delList).execute();
            if (response != null && response.isSuccessful()) {
                TData<String> dataModel = response.body();
                return dataModel != null && dataModel.getResult() == 1;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Order is add, then delete, then sort; sort is attempted only if both earlier steps succeed.
     * If add, delete or sort fails the method returns FALSE, so any failed step is reported as
     * failure.
     */
    public static Boolean syncChanges(List addList, List delList, List sortList) {
        if (syncAddList(addList) && syncDelList(delList))
            return syncSortList(sortList);
        return Boolean.FALSE;
    }

    public static void postSyncResult(List sortList, MutableLiveData<Boolean> data, List delList, List addList) {
        // A non-empty sortList selects the ordered save, which ignores addList; otherwise adds and
        // deletes are saved without reordering. postValue is used because this runs off the main
        // thread.
        if (sortList != null && !sortList.isEmpty()) {
            data.postValue(saveLocallyOrdered(delList, sortList));
        } else {
            data.postValue(saveLocally(addList, delList));
        }
    }

    public static Boolean saveRecordsOrdered(Context ctx, Account account, List recordList) throws Throwable {
        // Reordering happens only if the delete removed at least one row; with zero, nothing is
        // inserted and FALSE comes back. For a list of three, order numbers become 0, 1, 2.
        int count = ResourceLogDao.getInstance(ctx).deletePositiveTopByUser(account.getUid());
        if (count > 0) {
            int size = recordList.size();
            for (int i = 0; i < size; i++) {
                ResourceLog item = (ResourceLog) recordList.get(i);
                item.setOrderNumber(i);
                item.setShowInHp(1);
            }
            ResourceLogDao.getInstance(ctx).insertAll(recordList);
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    public static Boolean isSuccess(CallData data) {
        // Identity check against Boolean.TRUE, so a null or false payload, or a failed call, maps
        // to false.
        return data != null && data.isSuccess() && data.getData() == Boolean.TRUE;
    }

    public static LiveData<Boolean> syncOnThread(List<ResourceLog> addList, List<ResourceLog> delList, List<ResourceLog> sortList) {
        MutableLiveData<Boolean> data = new MutableLiveData<>();
        // A plain new thread per call; the returned LiveData receives one value when the local
        // save ends.
        new Thread(() -> postSyncResult(sortList, data, delList, addList)).start();
        return data;
    }

    public static LiveData<Boolean> syncRecords(Context appContext, List<ResourceLog> recordList) {
        // The account is captured when this is called, before the serial task runs.
        Account account = AccountManager.getInstance().getAccount();
        return Transformations.map(AsyncTasks.executeSerial( () -> saveRecordsOrdered(appContext, account, recordList)).execute(),
                data -> isSuccess(data));
    }

    /**
     * Deleted logs go to saveValidLogs before each added log goes through addToRecentTop in list
     * order; any throwable yields false, possibly after partial writes.
     */
    public static boolean saveLocally(List<ResourceLog> addList, List<ResourceLog> delList) {
        try {
            Application app = AppLifecycleManager.getInstance().getApplication();
            if (delList != null && !delList.isEmpty()) {
                RecentRecordRepository.getInstance().saveValidLogs(app, delList);
            }
            if (addList != null && !addList.isEmpty()) {
                for (ResourceLog resource : addList) {
                    RecentRecordRepository.getInstance().addToRecentTop(app, resource);
                }
            }
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean saveLocallyOrdered(List<ResourceLog> delList, List<ResourceLog> recordList) {
        try {
            Application app = AppLifecycleManager.getInstance().getApplication();
            if (delList != null && !delList.isEmpty()) {
                RecentRecordRepository.getInstance().saveValidLogs(app, delList);
            }
            // Unlike saveRecordsOrdered, this builds its own ResourceLogDao instead of the shared
            // instance and reads the uid from the current account.
            ResourceLogDao mMaster = new ResourceLogDao(app);
            String uid = AccountManager.getInstance().getAccount().getUid();
            int count = mMaster.deletePositiveTopByUser(uid);
            if (count > 0) {
                int size = recordList.size();
                for (int i = 0; i < size; i++) {
                    ResourceLog item = recordList.get(i);
                    item.setOrderNumber(i);
                    item.setShowInHp(1);
                }
                mMaster.insertAll(recordList);
                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }
}
