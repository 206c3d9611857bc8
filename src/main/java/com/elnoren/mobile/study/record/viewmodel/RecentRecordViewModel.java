package com.elnoren.mobile.study.record.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Transformations;

import com.elnoren.android.util.ScreenUtil;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.record.persistence.RecentRecordRepository;
import com.elnoren.mobile.study.record.persistence.RecordRepository;

import java.util.ArrayList;
import java.util.List;

import app.net2.Resource2;

/**
 * The user's recent records (or only the common-use ones, those with a top sign) for the record
 * lists, and what those lists do to a record: open it as common use, take it out of common use,
 * delete it, or clear the list. Local changes go to the record store, and the matching server call
 * is made alongside.
 */
public class RecentRecordViewModel extends AndroidViewModel {
    public static final int RECORD_LIMIT = 200;

    public final MediatorLiveData<List<ResourceLog>> records = new MediatorLiveData<>();
    public final List<ResourceLog> recordList = new ArrayList<>();
    public final int pageSize;

    public RecentRecordViewModel(@NonNull Application application) {
        super(application);
        pageSize = ScreenUtil.getScreenSize(ScreenUtil.getDisplay(application)).getHeight() * 2;
    }

    /** Scroll distance after which the lists offer "back to top". */
    public int getPageSize() {
        return pageSize;
    }

    public LiveData<List<ResourceLog>> getCommonRecords() {
        return records;
    }

    public LiveData<List<ResourceLog>> getRecentRecords() {
        return records;
    }

    public ResourceLog getRecentRecord(int position) {
        return position >= 0 && position < recordList.size() ? recordList.get(position) : null;
    }

    /**
     * Loads the records from the store; with commonUsedOnly only those with a top sign stay.
     */
    public void loadCommonRecords(final boolean commonUsedOnly) {
        final LiveData<List<ResourceLog>> source = RecentRecordRepository.getInstance().loadRecentListAsync(getApplication(), RECORD_LIMIT);
        records.addSource(source, list -> {
            records.removeSource(source);
            recordList.clear();
            if (list != null) {
                for (ResourceLog log : list) {
                    if (!commonUsedOnly || log.getTopSign() > 0) {
                        recordList.add(log);
                    }
                }
            }
            records.setValue(new ArrayList<>(recordList));
        });
    }

    public void loadRecentRecords() {
        loadCommonRecords(false);
    }

    /** Moves a common-use record to the front of the common-use records in the store. */
    public LiveData<Boolean> toggleCommonUse(ResourceLog log) {
        return RecentRecordRepository.getInstance().pinRecordAsync(getApplication(), log);
    }

    /** Tells the server a common-use record was opened. */
    public LiveData<Resource2<String>> saveCommonUse(ResourceLog log) {
        return RecordRepository.getInstance().updateResource(log);
    }

    /** Takes the record out of common use in the store: 1 when done, 0 when not. */
    public LiveData<Integer> getRecordProgress(ResourceLog log) {
        return Transformations.map(RecentRecordRepository.getInstance().setTopSignAsync(getApplication(), log, 0),
                done -> done == Boolean.TRUE ? 1 : 0);
    }

    /** Takes the record out of common use on the server. */
    public LiveData<Resource2<String>> getRecordDetail(ResourceLog log) {
        return RecordRepository.getInstance().updateTopSign(log, 0);
    }

    /** Deletes the record from the store; true when a record was deleted. */
    public LiveData<Boolean> isRecordFavorite(ResourceLog log) {
        return RecentRecordRepository.getInstance().deleteRecordAsync(getApplication(), log);
    }

    /** Deletes the record on the server. */
    public LiveData<Resource2<String>> getRecordShareUrl(ResourceLog log) {
        return RecordRepository.getInstance().queryRecord(log);
    }

    /** Deletes every record of the list from the store. */
    public LiveData<Boolean> isRecordEnabled() {
        return RecentRecordRepository.getInstance().saveLogsAsync(getApplication(), new ArrayList<>(recordList));
    }
}
