/*
 * Passes StatisticsApi requests on to the screen. Each load call attaches the returned LiveData to
 * its mediator and skips the loading states. It then detaches the source and posts only the
 * resource's data, or null, so the screen observes plain results. The loading and empty flags are
 * plain values: loadLeaveRanking raises loading, and any lowering is left to callers through
 * setLoading.
 */
package com.elnoren.mobile.office.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.elnoren.mobile.office.apiresponse.LeaveTypeResponse;
import com.elnoren.mobile.office.bean.ASQueryParams;
import com.elnoren.mobile.office.bean.LeaveTypeParams;

import app.attendance.StatisticsApi;
import app.net2.Resource2;

/**
 * The leave ranking screen's data: the leave types of the month (for the header), one page of the ranking of a
 * type, and the loading and empty states the screen shows.
 */
public class LeaveRankingViewModel extends AndroidViewModel {

    /**
     * Shared instance; both loads go through it.
     */
    public final StatisticsApi repository = StatisticsApi.getInstance();
    public final MutableLiveData<Boolean> loadingLiveData = new MutableLiveData<>();
    public final MutableLiveData<Boolean> emptyLiveData = new MutableLiveData<>();
    public final MediatorLiveData<LeaveTypeParams> leaveTypeLiveData = new MediatorLiveData<>();
    public final MediatorLiveData<LeaveTypeResponse> leaveRankingLiveData = new MediatorLiveData<>();

    public LeaveRankingViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<Boolean> getLoadingLiveData() {
        return loadingLiveData;
    }

    public MutableLiveData<Boolean> getEmptyLiveData() {
        return emptyLiveData;
    }

    public MediatorLiveData<LeaveTypeParams> getLeaveTypeLiveData() {
        return leaveTypeLiveData;
    }

    public MediatorLiveData<LeaveTypeResponse> getLeaveRankingLiveData() {
        return leaveRankingLiveData;
    }

    /**
     * setValue must run on the main thread, as LiveData requires, so both setters belong to UI
     * code.
     */
    public void setLoading(boolean loading) {
        loadingLiveData.setValue(loading);
    }

    public void setEmpty(boolean empty) {
        emptyLiveData.setValue(empty);
    }

    /**
     * leaveType selects which kind's types are fetched, and each result replaces any earlier
     * header value.
     */
    public void loadLeaveTypes(ASQueryParams params, int leaveType) {
        LiveData<Resource2<LeaveTypeParams>> liveData = repository.getLeaveTypesByType(params, leaveType);
        leaveTypeLiveData.addSource(liveData, resource -> {
            if (resource != null && resource.isLoading()) return;
            leaveTypeLiveData.removeSource(liveData);
            // A failed request gives null, which the screen shows as empty.
            leaveTypeLiveData.setValue(resource == null ? null : resource.data);
        });
    }

    /**
     * pageIndex and pageSize are passed through unchanged. Each page's data replaces the previous
     * value rather than adding to it, so joining pages is up to the observer.
     */
    public void loadLeaveRanking(ASQueryParams params, int leaveType, int pageIndex, int pageSize) {
        // Raised before the request starts; nothing in this class sets it back to false after the
        // result.
        setLoading(true);
        LiveData<Resource2<LeaveTypeResponse>> liveData = repository.getLeaveTypeResponses(params, leaveType, pageIndex, pageSize);
        leaveRankingLiveData.addSource(liveData, resource -> {
            if (resource != null && resource.isLoading()) return;
            leaveRankingLiveData.removeSource(liveData);
            leaveRankingLiveData.setValue(resource == null ? null : resource.data);
        });
    }
}
