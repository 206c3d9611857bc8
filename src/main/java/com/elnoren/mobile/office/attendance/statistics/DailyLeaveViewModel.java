/*
 * Serves two independent requests through StatisticsApi, a page of leave records and the list of
 * leave types, each published in its own MediatorLiveData. A load attaches the repository's
 * LiveData as a source. The first non-loading result detaches the source and sets the value. The
 * two handlers treat failure differently: the leave list is set to null only on error, while the
 * leave types are set to null for any final state other than success.
 */
package com.elnoren.mobile.office.attendance.statistics;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.elnoren.mobile.office.bean.ASQueryParams;
import com.elnoren.mobile.office.bean.LeaveParams;
import com.elnoren.mobile.office.bean.LeaveTypeParams;

import app.net2.Resource2;

import app.attendance.StatisticsApi;

public class DailyLeaveViewModel extends AndroidViewModel {

    public final MediatorLiveData<LeaveParams> leaveLiveData = new MediatorLiveData<>();

    public final MediatorLiveData<LeaveTypeParams> leaveTypeLiveData = new MediatorLiveData<>();

    public final StatisticsApi repository = StatisticsApi.getInstance();

    public DailyLeaveViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<LeaveParams> getLeaveParams() {
        return leaveLiveData;

}

    public LiveData<LeaveTypeParams> getLeaveTypeParams() {
        return leaveTypeLiveData;
    }

    /**
     * cPage and pageSize are passed to the repository as they are, with no range check.
     */
    public void loadLeave(int cPage, int pageSize, ASQueryParams queryParams) {
        LiveData<Resource2<LeaveParams>> result = repository.getLeaveList(cPage, pageSize, queryParams);
        leaveLiveData.addSource(result, data -> onLeaveResult(result, data));
    }

    private void onLeaveResult(LiveData<Resource2<LeaveParams>> result, Resource2<LeaveParams> data) {
        if (data.isLoading()) {
            return;
        }
        // Detaching here means each request sets the value at most once. A final state that is
        // neither success nor error leaves the previous list in place.
        leaveLiveData.removeSource(result);
        if (data.isSuccess()) {
            leaveLiveData.setValue(data.data);
        } else if (data.isError()) {
            leaveLiveData.setValue(null);
        }
    }

    public void loadLeaveType(ASQueryParams queryParams) {
        LiveData<Resource2<LeaveTypeParams>> result = repository.getLeaveTypes(queryParams);
        leaveTypeLiveData.addSource(result, data -> onLeaveTypeResult(result, data));
    }

    /**
     * Unlike onLeaveResult, any final state that is not success clears the value to null, so
     * observers must handle null here even when no error was flagged.
     */
    private void onLeaveTypeResult(LiveData<Resource2<LeaveTypeParams>> result, Resource2<LeaveTypeParams> data) {
        if (data.isLoading()) {
            return;
        }
        leaveTypeLiveData.removeSource(result);
        if (data.isSuccess()) {
            leaveTypeLiveData.setValue(data.data);
        } else {
            leaveTypeLiveData.setValue(null);
        }
    }
}
