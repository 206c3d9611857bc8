/*
 * Loads one page of overtime records through StatisticsApi into a single MediatorLiveData that
 * observers read through getOvertimeParams. Each loadOvertime call attaches a new repository
 * source. The first non-loading result detaches it and sets the value to the payload on success or
 * to null on error. When requests overlap, whichever finishes last leaves its value.
 */
package com.elnoren.mobile.office.attendance.statistics;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.elnoren.mobile.office.bean.ASQueryParams;
import com.elnoren.mobile.office.bean.OvertimeParams;

import app.net2.Resource2;

import app.attendance.StatisticsApi;

public class DailyOvertimeViewModel extends AndroidViewModel {

    public final MediatorLiveData<OvertimeParams> overtimeLiveData = new MediatorLiveData<>();
    public final StatisticsApi repository = StatisticsApi.getInstance();

    public DailyOvertimeViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<OvertimeParams> getOvertimeParams() {
        return overtimeLiveData;
    }

    public void loadOvertime(int cPage, int pageSize, ASQueryParams queryParams) {
        LiveData<Resource2<OvertimeParams>> result = repository.getOvertimeList(cPage, pageSize, queryParams);
        overtimeLiveData.addSource(result, data -> onOvertimeResult(result, data));
    }

    private void onOvertimeResult(LiveData<Resource2<OvertimeParams>> result, Resource2<OvertimeParams> data) {
        // An in-progress state leaves both the source and the current value untouched.
        if (data.isLoading()) {
            return;
        }
        // Detached before setting the value, so a request sets it at most once. Any final state
        // besides success and error only detaches the source.
        overtimeLiveData.removeSource(result);
        if (data.isSuccess()) {
            overtimeLiveData.setValue(data.data);
        } else if (data.isError()) {
            overtimeLiveData.setValue(null);
        }
    }
}
