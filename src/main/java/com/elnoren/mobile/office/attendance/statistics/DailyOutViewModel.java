/*
 * Loads one page of out records through StatisticsApi into a single MediatorLiveData. Each loadOut
 * call attaches the repository's LiveData as a source. The first non-loading result detaches that
 * source and sets the value to the payload on success or to null on error. Overlapping loads each
 * set the value when they finish, so the load that finishes last wins.
 */
package com.elnoren.mobile.office.attendance.statistics;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.elnoren.mobile.office.bean.ASQueryParams;
import com.elnoren.mobile.office.bean.OutParams;

import app.net2.Resource2;

import app.attendance.StatisticsApi;

public class DailyOutViewModel extends AndroidViewModel {

    public final MediatorLiveData<OutParams> outLiveData = new MediatorLiveData<>();

    public final StatisticsApi repository = StatisticsApi.getInstance();

    public DailyOutViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<OutParams> getOutParams() {
        return outLiveData;
    }

    public void loadOut(int cPage, int pageSize, ASQueryParams queryParams) {
        LiveData<Resource2<OutParams>> result = repository.getOutList(cPage, pageSize, queryParams);
        outLiveData.addSource(result, data -> onOutResult(result, data));
    }

    private void onOutResult(LiveData<Resource2<OutParams>> result, Resource2<OutParams> data) {
        // Loading states are skipped so that the source stays attached until a final result
        // arrives.
        if (data.isLoading()) {
            return;
        }
        // Removing the source first stops a finished request from emitting again. A final state
        // other than success or error changes nothing.
        outLiveData.removeSource(result);
        if (data.isSuccess()) {
            outLiveData.setValue(data.data);
        } else if (data.isError()) {
            outLiveData.setValue(null);
        }
    }
}
