/*
 * Edits a list of resource logs in memory and later pushes the differences through
 * ResourceLogSync. loadLogs fills allLogs from the recent-record repository, marks every entry as
 * synced and collects the topSign 2 entries into topLogs. addLog and removeLog change allLogs,
 * while deletedLogs remembers removals so syncLogs can build separate insert and delete lists. A
 * separate remote list is fetched by loadRemoteLogs, and markTopSigns then copies each local top
 * sign onto it. initMenu must run before addLog or removeLog, because both read params.mode.
 */
package com.elnoren.mobile.study.home.record.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.elnoren.android.util.ScreenUtil;
import com.gartetor.to.TData;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.home.record.RecordManagerActivity;
import com.elnoren.mobile.study.record.persistence.RecentRecordRepository;
import com.elnoren.mobile.study.record.persistence.RecordRepository;
import com.elnoren.study.account.AccountManager;

import app.net2.Resource2;

import app.resource.ResourceLogSync;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class RecordManagerViewModel extends AndroidViewModel {
    /**
     * Set by initMenu, and its mode field decides the menu entries and the add and remove
     * behaviour.
     */
    public RecordManagerActivity.Params params;
    public MediatorLiveData<List<ResourceLog>> listLive = new MediatorLiveData<>();
    /**
     * Posted true whenever addLog inserts or removeLog queues a deletion.
     */
    public MediatorLiveData<Boolean> addedLive = new MediatorLiveData<>();
    public List<String> menuTitles = new ArrayList<>();
    public List<ResourceLog> allLogs = new ArrayList<>();
    /**
     * deletedLogs holds logs removed in this session and not re-added, and topLogs holds the logs
     * that were loaded with topSign 2.
     */
    public List<ResourceLog> deletedLogs = new ArrayList<>();
    public List<ResourceLog> topLogs = new ArrayList<>();
    public MediatorLiveData<TData<List<ResourceLog>>> remoteLive = new MediatorLiveData<>();
    public List<ResourceLog> remoteLogs = new ArrayList<>();
    /**
     * Set once addLog restores a former topSign 2 entry, and from then on syncLogs also sends the
     * full ordered list.
     */
    public boolean topInserted;
    public int pageSize;

    public RecordManagerViewModel(@NonNull Application application) {
        super(application);
        pageSize = ScreenUtil.getScreenSize(ScreenUtil.getDisplay(application)).getHeight() * 2;
    }

    public int getPageSize() {
        return pageSize;
    }

    /**
     * Counts the fixed block of speTop 1 or topSign 2 entries; ordinary top entries are inserted
     * right after it.
     */
    public int countFixed() {
        int result = 0;
        for (ResourceLog resourceLog : allLogs) {
            if (resourceLog.getSpeTop() == 1 || resourceLog.getTopSign() == 2) {
                result++;
            }
        }
        return result;
    }

    public final int countSpeTop() {
        int result = 0;
        for (ResourceLog resourceLog : allLogs) {
            if (resourceLog.getSpeTop() == 1) {
                result++;
            }
        }
        return result;
    }

    public LiveData<Resource2<String>> updateTopSignRemote(ResourceLog log, int topSign) {
        return RecordRepository.getInstance().updateTopSign(log, topSign);
    }

    /**
     * Mode 0 offers both add and edit, mode 1 only add, and any other mode only edit. Null params
     * leaves the menu empty.
     */
    public void initMenu(RecordManagerActivity.Params params) {
        this.params = params;
        menuTitles.clear();
        if (this.params != null) {
            if (this.params.mode == 0) {
                menuTitles.add(getApplication().getResources().getString(R.string.string_home_add_common));
                menuTitles.add(getApplication().getResources().getString(R.string.string_home_edit_common));
            } else if (this.params.mode == 1) {
                menuTitles.add(getApplication().getResources().getString(R.string.string_home_add_common));
            } else {
                menuTitles.add(getApplication().getResources().getString(R.string.string_home_edit_common));
            }
        }
    }

    public LiveData<Boolean> updateTopSignLocal(ResourceLog log, int topSign) {
        final MediatorLiveData<Boolean> resultLive = new MediatorLiveData<>();
        final LiveData<Boolean> tempResultLive = RecentRecordRepository.getInstance().setTopSignAsync(getApplication(), log, topSign);
        // The temporary source is detached on its first result, so each call handles one outcome.
        resultLive.addSource(tempResultLive, aBoolean -> handleTopSignResult(resultLive, tempResultLive, topSign, log, aBoolean));
        return resultLive;
    }

    private void handleTopSignResult(MediatorLiveData<Boolean> resultLive, LiveData<Boolean> tempResultLive, int topSign, ResourceLog log, Boolean aBoolean) {
        resultLive.removeSource(tempResultLive);
        if (Boolean.TRUE == aBoolean) {
            if (topSign == 1) {
                // The fixed count is taken after the log leaves allLogs. For example, one speTop
                // entry and two topSign 2 entries put it at index 3.
                removeFromTop(log);
                allLogs.remove(log);
                int f = countFixed();
                allLogs.add(f, log);
                resultLive.postValue(true);
            } else if (topSign == 2) {
                removeFromTop(log);
                // Pinned logs go to the front of topLogs, and the index is counted before the log
                // is removed from allLogs.
                topLogs.add(0, log);
                int index = countSpeTop();
                allLogs.remove(log);
                allLogs.add(index, log);
                resultLive.postValue(true);
            }
        }
    }

    public void addLog(ResourceLog log) {
        log.setTopSign(1);
        // A log that was removed and is now added back takes over its synced flag and leaves
        // deletedLogs, so syncLogs will neither delete it nor insert it again.
        for (Iterator<ResourceLog> iterator = deletedLogs.iterator(); iterator.hasNext(); ) {
            ResourceLog e = iterator.next();
            if (isSameLog(e, log)) {
                log.setSynced(e.isSynced());
                iterator.remove();
                break;
            }
        }
        // f counts the fixed entries scanned; if the log is already present, the method returns
        // without posting anything. For example, the list [speTop, top2, top2, plain] gives f = 3.
        int f = 0;
        for (ResourceLog item : allLogs) {
            if (item.getSpeTop() == 1 || item.getTopSign() == 2) {
                f++;
            }
            if (isSameLog(item, log)) {
                return;
            }
        }
        // In mode 0, a log that was pinned before is restored as topSign 2, placed just after the
        // speTop entries.
        if (params.mode == 0 && isInTopLogs(log)) {
            f = countSpeTop();
            log.setTopSign(2);
            topInserted = true;
        }
        allLogs.add(f, log);
        listLive.postValue(allLogs);
        addedLive.postValue(true);
    }

    public final boolean isInTopLogs(ResourceLog log) {
        for (ResourceLog topLog : topLogs) {
            if (isSameLog(topLog, log)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes every matching entry, not only the first one.
     */
    public final void removeFromTop(ResourceLog log1) {
        for (Iterator<ResourceLog> iterator = topLogs.iterator(); iterator.hasNext(); ) {
            ResourceLog log2 = iterator.next();
            if (isSameLog(log2, log1)) {
                iterator.remove();
            }
        }
    }

    public final boolean isSameLog(ResourceLog log1, ResourceLog log2) {
        return Objects.equals(log1.getCataid(), log2.getCataid()) && Objects.equals(log1.getKey(), log2.getKey());
    }

    /**
     * Inserts are unsynced logs with topSign 1. Deletes are synced logs that removeLog reset to
     * topSign 0. The ordered snapshot is passed only when topInserted is set, and null otherwise.
     * Both sync calls get the same lists, and only the second one's LiveData is returned.
     */
    public LiveData<Boolean> syncLogs() {
        List<ResourceLog> insertList = new ArrayList<>();
        for (ResourceLog e : allLogs) {
            if (!e.isSynced() && e.getTopSign() == 1) {
                insertList.add(e);
            }
        }
        List<ResourceLog> deleteList = new ArrayList<>();
        for (ResourceLog e : deletedLogs) {
            if (e.isSynced() && e.getTopSign() == 0) {
                deleteList.add(e);
            }
        }
        ArrayList<ResourceLog> saveList = new ArrayList<>(allLogs);
        ResourceLogSync.syncAll(insertList, deleteList, topInserted ? saveList : null);
        return ResourceLogSync.syncOnThread(insertList, deleteList, topInserted ? saveList : null);
    }

    public LiveData<Boolean> deleteLocalLog(ResourceLog log) {
        return RecentRecordRepository.getInstance().deleteRecordAsync(getApplication(), log);
    }

    public LiveData<Resource2<String>> deleteRemoteLog(ResourceLog log) {
        return RecordRepository.getInstance().queryRecord(log);
    }

    /**
     * Only the first match is removed. In mode 2 the entry just leaves topLogs; other modes queue
     * it in deletedLogs for syncLogs.
     */
    public void removeLog(ResourceLog deletedLog) {
        deletedLog.setTopSign(0);
        for (Iterator<ResourceLog> iterator = allLogs.iterator(); iterator.hasNext(); ) {
            ResourceLog targetLog = iterator.next();
            if (!isSameLog(deletedLog, targetLog)) {
                continue;
            }
            targetLog.setTopSign(0);
            iterator.remove();
            if (this.params.mode == 2) {
                topLogs.remove(targetLog);
            } else {
                deletedLogs.add(targetLog);
                addedLive.postValue(true);
            }
            listLive.postValue(allLogs);
            break;
        }
    }

    public MediatorLiveData<Boolean> getAddedLive() {
        return addedLive;
    }

    public void loadLogs() {
        final LiveData<List<ResourceLog>> tempListLive = RecentRecordRepository.getInstance().getRecentListAsync(getApplication(), 0);
        listLive.addSource(tempListLive, list -> applyLoadedLogs(tempListLive, list));
    }

    /**
     * All three lists are reset, so a reload discards any unsynced additions and pending
     * deletions.
     */
    private void applyLoadedLogs(final LiveData<List<ResourceLog>> tempListLive, final List<ResourceLog> logs) {
        listLive.removeSource(tempListLive);
        allLogs.clear();
        deletedLogs.clear();
        topLogs.clear();
        if (logs != null) {
            for (ResourceLog log : logs) {
                log.setSynced(true);
                allLogs.add(log);
                if (log.getTopSign() == 2) {
                    topLogs.add(log);
                }
            }
        }
        listLive.postValue(allLogs);
    }

    public List<ResourceLog> getAllLogs() {
        return allLogs;
    }

    public LiveData<List<ResourceLog>> getListLive() {
        return listLive;
    }

    public List<String> getMenuTitles() {
        return menuTitles;
    }

    /**
     * Returns null for out-of-range positions instead of throwing.
     */
    public ResourceLog getLogAt(int position) {
        if (position >= 0 && position < remoteLogs.size()) {
            return remoteLogs.get(position);
        }
        return null;
    }

    public void loadRemoteLogs(String fid, String dwcode) {
        final String puid = AccountManager.getInstance().getAccount().getPuid();
        final LiveData<TData<List<ResourceLog>>> tempRemoteLive =
                RecordRepository.getInstance().loadMicroRecords(puid, fid, dwcode);
        remoteLive.addSource(tempRemoteLive, dataModel -> applyRemoteLogs(tempRemoteLive, dataModel));
    }

    /**
     * Remote entries are kept only when the result is 1 and the data is non-null. markTopSigns and
     * the post still happen otherwise, so observers also see failures and null responses.
     */
    private void applyRemoteLogs(final LiveData<TData<List<ResourceLog>>> tempRemoteLive, final TData<List<ResourceLog>> dataModel) {
        remoteLive.removeSource(tempRemoteLive);
        remoteLogs.clear();
        if (dataModel != null && dataModel.getResult() == 1 && dataModel.getData() != null) {
            remoteLogs.addAll(dataModel.getData());
        }
        markTopSigns();
        remoteLive.postValue(dataModel);
    }

    /**
     * For each remote log, the top sign of the first local log with the same cataid and key is
     * copied; remote logs with no local match get 0. Working on a snapshot keeps the scan stable
     * if allLogs changes.
     */
    public void markTopSigns() {
        List<ResourceLog> localLogs = new ArrayList<>(allLogs);
        for (ResourceLog remoteLog : remoteLogs) {
            boolean find = false;
            for (ResourceLog localLog : localLogs) {
                if (!isSameLog(localLog, remoteLog)) {
                    continue;
                }
                remoteLog.setTopSign(localLog.getTopSign());
                find = true;
                break;
            }
            if (!find) {
                remoteLog.setTopSign(0);
            }
        }
    }

    @Override
    public void onCleared() {
        super.onCleared();
    }

    public List<ResourceLog> getRemoteLogs() {
        return remoteLogs;
    }

    public LiveData<TData<List<ResourceLog>>> getRemoteLive() {
        return remoteLive;
    }

    /**
     * Returns -1 when no remote log matches by cataid and key.
     */
    public int indexOfRemote(ResourceLog targetLog) {
        for (int i = 0; i < remoteLogs.size(); i++) {
            if (isSameLog(remoteLogs.get(i), targetLog)) {
                return i;
            }
        }
        return -1;
    }

    public RecordManagerActivity.Params getParams() {
        return params;
    }
}
