/*
 * Keeps an ordered in-memory list of resource logs and the subset of them that is selected, and
 * publishes both, along with the selection flags, through LiveData. loadCommonUse reads the recent
 * list from RecentRecordRepository, and applyLoadedLogs restores earlier selections by cataid and
 * key. selectLog and selectTopItems edit the selection, and each ends in updateSelectionState,
 * which recomputes allSelected, hasSelection and allSelectedFlag. Top-sign changes move a log
 * inside allLogs only after the repository reports success. Deletions either go to the remote
 * RecordRepository or drop the selected entries from the local list.
 */
package com.elnoren.mobile.study.home.record.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.elnoren.android.util.ScreenUtil;
import com.gartetor.to.TData;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.home.mainpage.ui.ResourceOpenHelper;
import com.elnoren.mobile.study.record.persistence.RecentRecordRepository;
import com.elnoren.mobile.study.record.persistence.RecordRepository;

import app.net2.Resource2;

import app.util4.CommonUtils2;

import app.resource.ResourceLogSync;

import task.JobFactory;

import app.error.ErrorMessages;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class MainRecordManagerViewModel extends AndroidViewModel {
    /**
     * listLive carries the whole list after a load or a bulk select, while resultLive carries the
     * list left after removeSelectedLocal.
     */
    public final MediatorLiveData<List<ResourceLog>> listLive = new MediatorLiveData<>();
    public final MediatorLiveData<List<ResourceLog>> resultLive = new MediatorLiveData<>();
    public final MutableLiveData<Boolean> allSelected = new MutableLiveData<>();
    public final MutableLiveData<Boolean> hasSelection = new MutableLiveData<>();
    /**
     * allLogs is the ordered working list, and selectedLogs is the subset counted as selected;
     * selectLog and selectTopItems rebuild selectedLogs from scratch rather than patching it.
     */
    public final List<ResourceLog> allLogs = new ArrayList<>();
    public final List<ResourceLog> selectedLogs = new ArrayList<>();
    /**
     * Mirrors the last value written to allSelected, so selectTopItems can toggle without reading
     * the LiveData.
     */
    public boolean allSelectedFlag;
    public boolean dirty;
    public final int pageSize;

    public MainRecordManagerViewModel(@NonNull Application application) {
        super(application);
        // Twice the screen height, so a 1920-pixel-high display gives 3840.
        pageSize = ScreenUtil.getScreenSize(ScreenUtil.getDisplay(application)).getHeight() * 2;
    }

    public int getPageSize() {
        return pageSize;
    }

    /**
     * The result is the insertion index for a log pinned with topSign 2, which places it right
     * after the leading speTop entries.
     */
    public final int countSpeTop() {
        int result = 0;
        for (ResourceLog resourceLog : allLogs) {
            if (resourceLog.getSpeTop() == 1) {
                result++;
            }
        }
        return result;
    }

    /**
     * The result is the insertion index for a log set to topSign 1, which places it right after
     * the topSign 2 entries.
     */
    public int countTopSignTwo() {
        int result = 0;
        for (ResourceLog resourceLog : allLogs) {
            if (resourceLog.getTopSign() == 2) {
                result++;
            }
        }
        return result;
    }

    /**
     * Matching uses cataid and key, not identity, so objects built by a fresh load still match
     * entries that were selected before it.
     */
    public final boolean isSelectedLog(ResourceLog log) {
        if (selectedLogs.isEmpty()) {
            return false;
        }
        for (ResourceLog selected : selectedLogs) {
            if (isSameLog(selected, log)) {
                return true;
            }
        }
        return false;
    }

    public boolean hasSelected() {
        return selectedLogs.size() > 0;
    }

    public final boolean isSameLog(ResourceLog log1, ResourceLog log2) {
        return Objects.equals(log1.getCataid(), log2.getCataid()) && Objects.equals(log1.getKey(), log2.getKey());
    }

    /**
     * After flipping one flag, selectedLogs is rebuilt from every log's flag, but only logs with
     * topSign of at least 1 that shouldOpenNormally accepts are counted.
     */
    public void selectLog(ResourceLog log, boolean check) {
        log.setSelected(check);
        selectedLogs.clear();
        for (ResourceLog resourceLog : allLogs) {
            if (resourceLog.isSelected() && resourceLog.getTopSign() >= 1
                    && ResourceOpenHelper.shouldOpenNormally(resourceLog)) {
                selectedLogs.add(resourceLog);
            }
        }
        updateSelectionState(allLogs);
    }

    public LiveData<Resource2<String>> updateTopSignRemote(ResourceLog log, int topSign) {
        return RecordRepository.getInstance().updateTopSign(log, topSign);
    }

    /**
     * Toggles on allSelectedFlag: when everything is already selected, every flag is cleared;
     * otherwise each eligible log is selected and all others are cleared.
     */
    public void selectTopItems() {
        boolean allSelected = !allSelectedFlag;
        selectedLogs.clear();
        for (ResourceLog log : allLogs) {
            if (allSelected && log.getTopSign() >= 1 && ResourceOpenHelper.shouldOpenNormally(log)) {
                log.setSelected(true);
                selectedLogs.add(log);
            } else {
                log.setSelected(false);
            }
        }
        updateSelectionState(allLogs);
        // Posting the same list lets observers redraw the changed flags.
        listLive.postValue(allLogs);
    }

    public LiveData<Boolean> saveList() {
        // The snapshot gives the background job and syncRecords a fixed copy of the order,
        // unaffected by later edits to allLogs.
        final ArrayList<ResourceLog> allRecord = new ArrayList<>(allLogs);
        JobFactory.createBatchJob().submit(() -> querySyncResult(allRecord)).execute();
        return ResourceLogSync.syncRecords(getApplication(), allRecord);
    }

    public static Boolean querySyncResult(List<ResourceLog> allRecord) {
        return ResourceLogSync.syncSortList(allRecord);
    }

    public LiveData<Boolean> updateTopSignLocal(ResourceLog log, int topSign) {
        final MediatorLiveData<Boolean> resultLive = new MediatorLiveData<>();
        final LiveData<Boolean> tempResultLive = RecentRecordRepository.getInstance().setTopSignAsync(getApplication(), log, topSign);
        // The source is removed on its first emission, so each call reacts to exactly one
        // repository result.
        resultLive.addSource(tempResultLive, aBoolean -> handleTopSignResult(resultLive, tempResultLive, topSign, log, aBoolean));
        return resultLive;
    }

    private void handleTopSignResult(MediatorLiveData<Boolean> resultLive, LiveData<Boolean> tempResultLive, int topSign, ResourceLog log, Boolean aBoolean) {
        resultLive.removeSource(tempResultLive);
        if (Boolean.TRUE == aBoolean) {
            // Positions are counted after the log is removed. For example, with three topSign 2
            // logs ahead of it, the log is reinserted at index 3. If the result is not TRUE, or
            // topSign is neither 1 nor 2, resultLive never gets a value.
            if (topSign == 1) {
                allLogs.remove(log);
                int topTwoCount = countTopSignTwo();
                allLogs.add(topTwoCount, log);
                resultLive.postValue(true);
            } else if (topSign == 2) {
                allLogs.remove(log);
                int index = countSpeTop();
                allLogs.add(index, log);
                resultLive.postValue(true);
            }
        }
    }

    public LiveData<Boolean> deleteSelectedLogs() {
        // A snapshot copy, so the selection can change while the save runs.
        final List<ResourceLog> list = new ArrayList<>(selectedLogs);
        return RecentRecordRepository.getInstance().saveValidLogsAsync(getApplication(), list);
    }

    public LiveData<TData<String>> deleteLogs() {
        MediatorLiveData<TData<String>> resultLive = new MediatorLiveData<>();
        List<ResourceLog> list = new ArrayList<>(selectedLogs);
        // With nothing selected, the returned LiveData never emits.
        if (list.isEmpty()) {
            return resultLive;
        }
        final TData<String> dataModel = new TData<>();
        resultLive.addSource(RecordRepository.getInstance().syncRecordsLive(list),
                (Observer<Resource2>) stringResource2 -> handleDeleteResult(dataModel, resultLive, stringResource2));
        return resultLive;
    }

    /**
     * Loading states are ignored. A success whose TData result is 1 posts result 1. Any other
     * success posts the server's message, or the fixed fallback text when that message is blank.
     * An error posts the message ErrorMessages derives from the throwable.
     */
    public static void handleDeleteResult(TData<String> dataModel, MediatorLiveData<TData<String>> resultLive, Resource2 stringResource2) {
        if (stringResource2.isLoading()) {
            return;
        }
        if (stringResource2.isSuccess()) {
            TData<String> data = (TData<String>) stringResource2.data;
            if (data != null && data.getResult() == 1) {
                dataModel.setResult(1);
            } else {
                dataModel.setErrorMsg(data != null && CommonUtils2.isNotBlank(data.getErrorMsg())
                        ? data.getErrorMsg() : "删除失败");
            }
        } else if (stringResource2.isError()) {
            dataModel.setErrorMsg(ErrorMessages.getMessage(stringResource2.throwable));
        }
        resultLive.postValue(dataModel);
    }

    public void removeSelectedLocal() {
        // Clearing first makes updateSelectionState report no selection, so both allSelected and
        // hasSelection become false.
        selectedLogs.clear();
        // Works on a copy, writes the result back into allLogs and posts the copy to resultLive.
        List<ResourceLog> logs = new ArrayList<>(allLogs);
        // Removal goes through the iterator, which avoids ConcurrentModificationException while
        // filtering by each log's selected flag.
        for (Iterator<ResourceLog> iterator = logs.iterator(); iterator.hasNext(); ) {
            if (iterator.next().isSelected()) {
                iterator.remove();
            }
        }
        allLogs.clear();
        allLogs.addAll(logs);
        updateSelectionState(logs);
        resultLive.postValue(logs);
    }

    public List<ResourceLog> getAllLogs() {
        return allLogs;
    }

    public LiveData<List<ResourceLog>> getResultLive() {
        return resultLive;
    }

    public LiveData<List<ResourceLog>> getListLive() {
        return listLive;
    }

    public LiveData<Boolean> getAllSelected() {
        return allSelected;
    }

    public LiveData<Boolean> getHasSelection() {
        return hasSelection;
    }

    public void loadCommonUse() {
        final LiveData<List<ResourceLog>> tempListLive = RecentRecordRepository.getInstance().getRecentListAsync(getApplication(), 0);
        listLive.addSource(tempListLive, list -> applyLoadedLogs(tempListLive, list));
    }

    /**
     * Detaching the temporary source first means any later emissions from the same load are
     * ignored.
     */
    private void applyLoadedLogs(final LiveData<List<ResourceLog>> tempListLive, final List<ResourceLog> logs) {
        listLive.removeSource(tempListLive);
        allLogs.clear();
        if (logs != null) {
            List<ResourceLog> selected = new ArrayList<>();
            for (ResourceLog log : logs) {
                log.setSynced(true);
                // This must run before selectedLogs is cleared below, because isSelectedLog reads
                // the old selection.
                log.setSelected(isSelectedLog(log));
                allLogs.add(log);
                if (log.isSelected()) {
                    selected.add(log);
                }
            }
            selectedLogs.clear();
            selectedLogs.addAll(selected);
        }
        updateSelectionState(allLogs);
        listLive.postValue(allLogs);
    }

    /**
     * Uses setValue, so calls must happen on the main thread. The list counts as fully selected
     * when every entry is either selected or an ineligible top entry. For example, with 5 logs, 3
     * selected and 2 ineligible, 5 == 3 + 2 gives true.
     */
    public final void updateSelectionState(List<ResourceLog> logs) {
        int selectedCount = selectedLogs.size();
        int nonSpecialTop = countNonSpecialTop(logs);
        boolean all = selectedCount > 0 && logs.size() == selectedCount + nonSpecialTop;
        allSelectedFlag = all;
        allSelected.setValue(all);
        hasSelection.setValue(selectedCount > 0);
    }

    /**
     * Counts the logs with topSign of at least 1 that shouldOpenNormally rejects, which can never
     * join selectedLogs.
     */
    public final int countNonSpecialTop(List<ResourceLog> logs) {
        int result = 0;
        for (ResourceLog log : logs) {
            if (log.getTopSign() >= 1 && !ResourceOpenHelper.shouldOpenNormally(log)) {
                result++;
            }
        }
        return result;
    }

    @Override
    public void onCleared() {
        super.onCleared();
    }
}
