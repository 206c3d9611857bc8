/*
 * Loads one page of statistics of a chosen kind and exposes the outcome through a single LiveData.
 * loadStatistics picks a StatisticsApi query from the type and passes the query's LiveData to
 * observeResult. observeResult attaches that LiveData as a source of statisticsLiveData and waits
 * until it stops loading. It then detaches the source and publishes the data on success, or null
 * on error. Every load adds its own source, so overlapping loads all report into the stream
 * returned by getStatistics.
 */
package com.elnoren.mobile.office.attendance.statistics;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.elnoren.mobile.office.bean.ASQueryParams;
import com.elnoren.mobile.office.bean.BaseStatisticsDataParams;

import app.attendance.StatisticsApi;
import app.net2.Resource2;

public class IndividualDetailViewModel extends AndroidViewModel {
    public final MediatorLiveData<BaseStatisticsDataParams> statisticsLiveData = new MediatorLiveData<>();
    public final StatisticsApi repository = StatisticsApi.getInstance();

    public IndividualDetailViewModel(@NonNull Application application) {
        super(application);
    }

    public void loadStatistics(int cPage, int countPage, ASQueryParams queryParams, int type) {
        LiveData<Resource2<BaseStatisticsDataParams>> liveData = null;
        // Type 1 selects the base query, 2 the out query and 3 the overtime query. Any other value
        // leaves liveData null, and nothing is loaded.
        if (type == 2) {
            liveData = repository.getOutStatistics(cPage, countPage, queryParams);
        } else if (type == 3) {
            liveData = repository.getOvertimeStatistics(cPage, countPage, queryParams);
        } else if (type == 1) {
            liveData = repository.getBaseStatistics(cPage, countPage, queryParams);
        }

        observeResult(liveData);
    }

    public LiveData<BaseStatisticsDataParams> getStatistics() {
        return statisticsLiveData;
    }

    public final void observeResult(LiveData<Resource2<BaseStatisticsDataParams>> liveData) {
        // Guards against an unmatched type, for which no query was made.
        if (liveData == null) return;

        statisticsLiveData.addSource(liveData, new Observer<Resource2<BaseStatisticsDataParams>>() {
            @Override
            public void onChanged(@Nullable Resource2<BaseStatisticsDataParams> dataParamsResource) {
                // Loading emissions are ignored, so observers only ever see a final result.
                if (dataParamsResource.isLoading()) {
                    return;
                }
                // The source is removed at the first non-loading value, so later emissions from
                // this query cannot overwrite the result of a newer load.
                statisticsLiveData.removeSource(liveData);
                if (dataParamsResource.isSuccess()) {
                    statisticsLiveData.setValue(dataParamsResource.data);
                } else if (dataParamsResource.isError()) {
                    // Observers see a failed load as a null value.
                    statisticsLiveData.setValue(null);
                }
            }
        });
    }
}
