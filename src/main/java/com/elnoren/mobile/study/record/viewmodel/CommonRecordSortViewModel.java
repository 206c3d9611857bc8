package com.elnoren.mobile.study.record.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.record.persistence.RecentRecordRepository;
import com.elnoren.mobile.study.record.persistence.RecordRepository;
import com.gartetor.to.TData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.net2.Resource2;

/**
 * Batch editing of the records (all recent ones, or only the common-use ones): the records in
 * their order, which of them are selected, deleting the selection, and saving a new order.
 */
public class CommonRecordSortViewModel extends AndroidViewModel {
    public static final int RECORD_LIMIT = 200;

    public final List<ResourceLog> allRecords = new ArrayList<>();
    public final List<ResourceLog> selected = new ArrayList<>();
    public final MediatorLiveData<List<ResourceLog>> records = new MediatorLiveData<>();

    public CommonRecordSortViewModel(@NonNull Application application) {
        super(application);
    }

    /** The list the adapter shows; it is changed in place. */
    public List<ResourceLog> getAllRecords() {
        return allRecords;
    }

    public LiveData<List<ResourceLog>> getRecords() {
        return records;
    }

    public void loadRecords(final boolean commonUseOnly) {
        // common use is the records with a top sign; the recents (top sign 0) are the others
        final LiveData<List<ResourceLog>> source = commonUseOnly
                ? RecentRecordRepository.getInstance().getRecentListAsync(getApplication(), 0)
                : RecentRecordRepository.getInstance().loadRecentListAsync(getApplication(), RECORD_LIMIT);
        records.addSource(source, list -> {
            records.removeSource(source);
            allRecords.clear();
            selected.clear();
            if (list != null) {
                for (ResourceLog log : list) {
                    if (!commonUseOnly || log.getTopSign() > 0) {
                        allRecords.add(log);
                    }
                }
            }
            records.setValue(allRecords);
        });
    }

    public boolean isSelected(ResourceLog record) {
        return selected.contains(record);
    }

    public void setSelected(ResourceLog record, boolean isSelected) {
        if (isSelected) {
            if (!selected.contains(record)) {
                selected.add(record);
            }
        } else {
            selected.remove(record);
        }
    }

    public boolean hasSelection() {
        return !selected.isEmpty();
    }

    /** Whether a common-use (top signed) record is selected; those are deleted on the server too. */
    public boolean hasTopSelected() {
        for (ResourceLog log : selected) {
            if (log.getTopSign() > 0) {
                return true;
            }
        }
        return false;
    }

    /** Deletes the common-use records of the selection on the server. */
    public LiveData<Resource2<TData<String>>> syncTopRecords() {
        List<ResourceLog> tops = new ArrayList<>();
        for (ResourceLog log : selected) {
            if (log.getTopSign() > 0) {
                tops.add(log);
            }
        }
        return RecordRepository.getInstance().syncRecordsLive(tops);
    }

    /** Deletes the selected records from the store. */
    public LiveData<Boolean> deleteSelected() {
        return RecentRecordRepository.getInstance().saveLogsAsync(getApplication(), new ArrayList<>(selected));
    }

    /** Drops the selected records from the list and clears the selection. */
    public void removeSelected() {
        Iterator<ResourceLog> iterator = allRecords.iterator();
        while (iterator.hasNext()) {
            if (selected.contains(iterator.next())) {
                iterator.remove();
            }
        }
        selected.clear();
    }

    /** Saves the order of the list in the store. */
    public LiveData<Boolean> removeAllRecords() {
        return RecentRecordRepository.getInstance().reorderAndSaveAsync(getApplication(), new ArrayList<>(allRecords));
    }

    /** Sends the order of the list to the server. */
    public LiveData<Resource2<Boolean>> saveSort() {
        return RecordRepository.getInstance().removeRecords(new ArrayList<>(allRecords));
    }
}
