/*
 * Fetches one page of per-user counts from StatisticsApi, picking the endpoint by type, and
 * republishes the outcome through a single MediatorLiveData. Each request's LiveData is added as a
 * source and ignored while it reports loading. It is removed on its first other state, so at most
 * one final value per request reaches observers: the data on success or null on error. Observers
 * read getMediatorResult, and loadStatistics can be called again for further pages.
 */
package com.elnoren.mobile.office.attendance.statistics;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.elnoren.mobile.office.bean.ASQueryParams;
import com.elnoren.mobile.office.bean.UserCountParams;

import app.net2.Resource2;

import app.attendance.StatisticsApi;

public class SpecificMonthlyUserCountViewModel extends AndroidViewModel {

    private final MediatorLiveData<UserCountParams> mediatorResult = new MediatorLiveData<>();

    private final StatisticsApi repository = StatisticsApi.getInstance();

    public SpecificMonthlyUserCountViewModel(@NonNull Application application) {
        super(application);
    }

    // type 4: attendance, 2: out, 3: overtime; any other type loads nothing
    public void loadStatistics(int pageNum, int pageSize, ASQueryParams params, int type) {
        // Stays null for any type other than 4, 2 or 3, which observeResult treats as nothing to
        // do.
        LiveData<Resource2<UserCountParams>> liveData = null;
        if (type == 4) {
            liveData = repository.getUserCounts(pageNum, pageSize, params);
        } else if (type == 2) {
            liveData = repository.getUserCountList(pageNum, pageSize, params);
        } else if (type == 3) {
            liveData = repository.getUserCountSummary(pageNum, pageSize, params);
        }
        observeResult(liveData);
    }

    private void observeResult(LiveData<Resource2<UserCountParams>> liveData) {
        if (liveData == null) return;
        mediatorResult.addSource(
                liveData,
                result -> {
                    onResultChanged(liveData, result);
                }
        );
    }

    private void onResultChanged(LiveData liveData, Resource2<UserCountParams> result) {
        if (result.isLoading()) {
            return;
        }
        // Removing the source before publishing stops later emissions of the same request from
        // overwriting this result.
        mediatorResult.removeSource(liveData);

        if (result.isSuccess()) {
            mediatorResult.setValue(result.data);
        } else if (result.isError()) {
            // A null value lets observers tell a failed page from a loaded one. A state that is
            // neither success nor error removes the source without publishing anything.
            mediatorResult.setValue(null);
        }
    }

    public LiveData<UserCountParams> getMediatorResult() {
        return mediatorResult;
    }
}
