/*
 * Turns one-shot repository calls into results the fragment can observe. Each request method takes
 * a LiveData from StatisticsApi and adds it as a source of the matching MediatorLiveData. Loading
 * emissions are skipped. The first non-loading emission detaches the source and publishes that
 * resource's data, which may be null. The loading flag changes only through setLoading.
 */
package com.elnoren.mobile.office.attendance.statistics;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.elnoren.mobile.office.apiresponse.AttendanceGroupResponse;
import com.elnoren.mobile.office.apiresponse.DepartmentResponse;
import com.elnoren.mobile.office.apiresponse.DeptStructureResponse;
import com.elnoren.mobile.office.apiresponse.MonthlyCountResponse;
import com.elnoren.mobile.office.bean.ASQueryParams;

import app.net2.Resource2;

import app.attendance.StatisticsApi;

public class MonthlyStatisticsViewModel extends AndroidViewModel {

    /**
     * Each MediatorLiveData only forwards its sources while it has an active observer, so a
     * request made while the screen is stopped publishes once it is observed again.
     */
    public final MediatorLiveData<MonthlyCountResponse> monthlyCountLiveData = new MediatorLiveData<>();
    public final MediatorLiveData<DepartmentResponse> departmentLiveData = new MediatorLiveData<>();
    public final MediatorLiveData<DeptStructureResponse> deptStructureLiveData = new MediatorLiveData<>();
    public final MediatorLiveData<Boolean> loadingState = new MediatorLiveData<>();
    public final MediatorLiveData<AttendanceGroupResponse> attendanceGroupLiveData = new MediatorLiveData<>();
    public final StatisticsApi repository = StatisticsApi.getInstance();


    public MonthlyStatisticsViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Every call adds a fresh source. When two calls overlap, both results are published in the
     * order they arrive.
     */
    public void requestMonthlyCount(ASQueryParams params) {
        LiveData<Resource2<MonthlyCountResponse>> originSource = repository.getMonthlyCount(params);

        Observer<Resource2<MonthlyCountResponse>> targetObserver = new Observer<Resource2<MonthlyCountResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<MonthlyCountResponse> resource) {
                // Loading states are ignored without detaching the source, so the source's later
                // final result still reaches the observer.
                if (resource.isLoading()) {
                    return;
                }

                // Detaches the source before publishing, so any further emissions from this
                // request are dropped.
                monthlyCountLiveData.removeSource(originSource);
                // Publishes the raw response body. A failed call can publish null, which the
                // fragment's observer treats as a failure.
                monthlyCountLiveData.setValue(resource.data);
            }
        };
        monthlyCountLiveData.addSource(originSource, targetObserver);
    }

    /**
     * Shared tail for the group request. It follows the same skip-loading, detach-then-publish
     * steps as the monthly count observer.
     */
    private void onAttendanceGroupResult(LiveData<Resource2<AttendanceGroupResponse>> originSource, Resource2<AttendanceGroupResponse> resource) {
        if (resource.isLoading()) {
            return;
        }

        attendanceGroupLiveData.removeSource(originSource);
        attendanceGroupLiveData.setValue(resource.data);
    }

    private void onDepartmentResult(LiveData<Resource2<DepartmentResponse>> originSource, Resource2<DepartmentResponse> resource) {
        if (resource.isLoading()) {
            return;
        }

        departmentLiveData.removeSource(originSource);
        departmentLiveData.setValue(resource.data);
    }

    private void onDeptStructureResult(LiveData<Resource2<DeptStructureResponse>> originSource, Resource2<DeptStructureResponse> resource) {
        if (resource.isLoading()) {
            return;
        }

        deptStructureLiveData.removeSource(originSource);
        deptStructureLiveData.setValue(resource.data);
    }

    public void requestAttendanceGroups(ASQueryParams queryParams) {
        LiveData<Resource2<AttendanceGroupResponse>> originSource = repository.getAttendanceGroups(queryParams);
        // The lambda captures originSource, so the handler can remove exactly this request's
        // source.
        Observer<Resource2<AttendanceGroupResponse>> targetObserver = resource -> onAttendanceGroupResult(originSource, resource);
        attendanceGroupLiveData.addSource(originSource, targetObserver);
    }

    public MediatorLiveData<AttendanceGroupResponse> getAttendanceGroupLiveData() {
        return attendanceGroupLiveData;
    }

    public MediatorLiveData<MonthlyCountResponse> getMonthlyCountLiveData() {
        return monthlyCountLiveData;
    }

    public void requestDepartments(ASQueryParams params) {
        LiveData<Resource2<DepartmentResponse>> originSource = repository.getDepartments(params);
        Observer<Resource2<DepartmentResponse>> targetObserver = resource -> onDepartmentResult(originSource, resource);
        departmentLiveData.addSource(originSource, targetObserver);
    }

    public void requestDeptStructure(ASQueryParams params) {
        LiveData<Resource2<DeptStructureResponse>> originSource = repository.getDeptStructure(params);
        Observer<Resource2<DeptStructureResponse>> targetObserver = resource -> onDeptStructureResult(originSource, resource);
        deptStructureLiveData.addSource(originSource, targetObserver);
    }

    public MediatorLiveData<DepartmentResponse> getDepartmentLiveData() {
        return departmentLiveData;
    }

    public MediatorLiveData<DeptStructureResponse> getDeptStructureLiveData() {
        return deptStructureLiveData;
    }

    public MediatorLiveData<Boolean> getLoadingLiveData() {
        return loadingState;
    }

    /**
     * setValue must be called on the main thread. Observers then get the new flag on their next
     * delivery.
     */
    public void setLoading(boolean isLoading) {
        this.loadingState.setValue(isLoading);
    }
}
