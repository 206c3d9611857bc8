/*
 * Loads one page of absence records through StatisticsApi and publishes the result in a single
 * MediatorLiveData that the UI observes. Each loadAbsent call attaches the repository's LiveData
 * as a source. The first non-loading Resource2 that arrives detaches that source and sets the
 * value to the payload on success or to null on error. When loads overlap, each one sets the value
 * as it finishes, so the load that finishes last wins.
 */
package com.elnoren.mobile.office.attendance.statistics;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.elnoren.mobile.office.bean.ASQueryParams;
import com.elnoren.mobile.office.bean.AbsentParams;

import app.net2.Resource2;

import app.attendance.StatisticsApi;

public class DailyAbsentViewModel extends AndroidViewModel {

    public final MediatorLiveData<AbsentParams> absentLiveData = new MediatorLiveData<>();
    public final StatisticsApi repository = StatisticsApi.getInstance();

    public DailyAbsentViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<AbsentParams> getAbsentParams() {
        return absentLiveData;
    }

    public void loadAbsent(int cPage, int pageSize, ASQueryParams queryParams) {
        LiveData<Resource2<AbsentParams>> result = repository.getAbsentList(cPage, pageSize, queryParams);
        absentLiveData.addSource(result, data -> onAbsentResult(result, data));
    }

    private void onAbsentResult(LiveData<Resource2<AbsentParams>> result, Resource2<AbsentParams> data) {
        // Loading states are ignored and the source stays attached until a final state arrives.
        if (data.isLoading()) {
            return;
        }
        // The source is detached before the value is set, so later emissions from the same request
        // cannot overwrite the result. A final state that is neither success nor error only
        // detaches the source and leaves the value unchanged.
        absentLiveData.removeSource(result);
        if (data.isSuccess()) {
            absentLiveData.setValue(data.data);
        } else if (data.isError()) {
            absentLiveData.setValue(null);
        }
    }
}
