/*
 * Starts late or early statistics requests and passes each result to one MediatorLiveData that the
 * list screen observes. Each call adds the request's LiveData as a source and removes it once a
 * non-loading result arrives, so the mediator emits once per request. The emitted value is the
 * resource's data, which the observer treats as failure when it is null.
 */
package com.elnoren.mobile.office.attendance.statistics;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.elnoren.mobile.office.apiresponse.LateEarlyListResponse;
import com.elnoren.mobile.office.bean.ASQueryParams;

import app.attendance.StatisticsApi;
import app.net2.Resource2;

/**
 * 迟到早退统计 ViewModel
 */
public class LateEarlyViewModel extends AndroidViewModel {

    public final StatisticsApi repository;

    /**
     * The same mediator serves both loadStatistics and loadDetails, so observers cannot tell which
     * call produced a value.
     */
    public final MediatorLiveData<LateEarlyListResponse> responseLiveData = new MediatorLiveData<>();

    public LateEarlyViewModel(@NonNull Application application) {
        super(application);
        this.repository = StatisticsApi.getInstance();
    }

    public MediatorLiveData<LateEarlyListResponse> getResponseLiveData() {
        return responseLiveData;
    }

    public void loadStatistics(boolean isLate, int cPage, int pageSize, ASQueryParams params) {
        LiveData<Resource2<LateEarlyListResponse>> liveData =
                repository.getLateEarlyList(isLate, cPage, pageSize, params);
        // A new source is added for every call; the lambda keeps a reference to its own LiveData
        // so the callback can detach exactly that source.
        responseLiveData.addSource(liveData, resource -> onStatisticsResult(liveData, resource));
    }

    private void onStatisticsResult(LiveData<Resource2<LateEarlyListResponse>> liveData,
                                     Resource2<LateEarlyListResponse> resource) {
        // Loading states are skipped, so only the final success or error result reaches observers.
        if (resource.isLoading()) {
            return;
        }
        // The source is removed before the value is set, so later emissions from this request
        // cannot reach the observer again.
        responseLiveData.removeSource(liveData);
        responseLiveData.setValue(resource.data);
    }

    /**
     * Works like loadStatistics, but fetches the month list from getLateEarlyMonthList.
     */
    public void loadDetails(boolean isLate, int cPage, int pageSize, ASQueryParams params) {
        LiveData<Resource2<LateEarlyListResponse>> liveData =
                repository.getLateEarlyMonthList(isLate, cPage, pageSize, params);
        responseLiveData.addSource(liveData, resource -> onDetailsResult(liveData, resource));
    }

    private void onDetailsResult(LiveData<Resource2<LateEarlyListResponse>> liveData,
                                  Resource2<LateEarlyListResponse> resource) {
        if (resource.isLoading()) {
            return;
        }
        responseLiveData.removeSource(liveData);
        responseLiveData.setValue(resource.data);
    }
}
