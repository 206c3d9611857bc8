/*
 * Loads daily attendance statistics and publishes each kind of result through its own
 * MediatorLiveData. Each load method asks the shared StatisticsApi for a LiveData of Resource2 and
 * attaches it as a source to the matching mediator. The matching handler ignores loading
 * emissions, then detaches that source and publishes only result.data, so observers never see the
 * wrapper. The loading flag has no source and changes only through setLoading. A MediatorLiveData
 * observes its sources only while it has an active observer, so a load's result arrives only after
 * the screen observes the matching getter.
 */
package com.elnoren.mobile.office.attendance.statistics;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.elnoren.mobile.office.apiresponse.AttendanceGroupResponse;
import com.elnoren.mobile.office.apiresponse.DailyCountResponse;
import com.elnoren.mobile.office.apiresponse.DailyDetailsResponse;
import com.elnoren.mobile.office.apiresponse.DailyUnPunchedResponse;
import com.elnoren.mobile.office.apiresponse.DailyWorkHoursResponse;
import com.elnoren.mobile.office.apiresponse.DepartmentResponse;
import com.elnoren.mobile.office.apiresponse.DeptStructureResponse;
import com.elnoren.mobile.office.bean.ASQueryParams;

import app.net2.Resource2;

import app.attendance.StatisticsApi;

public class DailyStatisticsViewModel extends AndroidViewModel {
    /**
     * countLiveData and summaryLiveData carry the same response type but are fed by different
     * calls (getDailyCount and getDailyStatistics), so observers must subscribe to the right one.
     */
    public final MediatorLiveData<DailyCountResponse> countLiveData = new MediatorLiveData<>();
    public final MediatorLiveData<DailyCountResponse> summaryLiveData = new MediatorLiveData<>();
    public final MediatorLiveData<DailyDetailsResponse> detailsLiveData = new MediatorLiveData<>();
    public final MediatorLiveData<DailyUnPunchedResponse> unPunchedLiveData = new MediatorLiveData<>();
    /**
     * No request writes this flag; callers drive it through setLoading around their own loads.
     */
    public final MediatorLiveData<Boolean> loadingLiveData = new MediatorLiveData<>();
    public final MediatorLiveData<DailyWorkHoursResponse> workHoursLiveData = new MediatorLiveData<>();
    public final MediatorLiveData<DepartmentResponse> departmentLiveData = new MediatorLiveData<>();
    public final MediatorLiveData<DeptStructureResponse> deptStructureLiveData = new MediatorLiveData<>();
    public final MediatorLiveData<AttendanceGroupResponse> groupLiveData = new MediatorLiveData<>();

    /**
     * One repository instance obtained through getInstance serves every load method here.
     */
    public final StatisticsApi repository = StatisticsApi.getInstance();

    public DailyStatisticsViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * The lambda that calls this captures the same LiveData it was registered with, which lets the
     * handler detach exactly that source and no other pending one.
     */
    private void handleDetailsResult(LiveData<Resource2<DailyDetailsResponse>> liveData, Resource2<DailyDetailsResponse> result) {
        // Loading emissions are dropped and the source stays attached, so observers only see the
        // settled value.
        if (result.isLoading()) return;
        // Detaching before publishing stops any later emission of this request from being
        // forwarded again.
        detailsLiveData.removeSource(liveData);
        // result.data is passed on unchanged, so a settled result with null data reaches observers
        // as null.
        detailsLiveData.setValue(result.data);
    }

    /**
     * Same settle, detach and publish steps as the details handler, applied to the summary
     * mediator.
     */
    private void handleSummaryResult(LiveData<Resource2<DailyCountResponse>> liveData, Resource2<DailyCountResponse> result) {
        if (result.isLoading()) return;
        summaryLiveData.removeSource(liveData);
        summaryLiveData.setValue(result.data);
    }

    private void handleUnPunchedResult(LiveData<Resource2<DailyUnPunchedResponse>> liveData, Resource2<DailyUnPunchedResponse> result) {
        if (result.isLoading()) return;
        unPunchedLiveData.removeSource(liveData);
        unPunchedLiveData.setValue(result.data);
    }

    private void handleGroupResult(LiveData<Resource2<AttendanceGroupResponse>> liveData, Resource2<AttendanceGroupResponse> result) {
        if (result.isLoading()) return;
        groupLiveData.removeSource(liveData);
        groupLiveData.setValue(result.data);
    }

    private void handleWorkHoursResult(LiveData<Resource2<DailyWorkHoursResponse>> liveData, Resource2<DailyWorkHoursResponse> result) {
        if (result.isLoading()) return;
        workHoursLiveData.removeSource(liveData);
        workHoursLiveData.setValue(result.data);
    }

    /**
     * setValue must run on the main thread, so this must not be called from a background callback.
     */
    public void setLoading(boolean isLoading) {
        loadingLiveData.setValue(isLoading);
    }

    private void handleDepartmentResult(LiveData<Resource2<DepartmentResponse>> liveData, Resource2<DepartmentResponse> result) {
        if (result.isLoading()) return;
        departmentLiveData.removeSource(liveData);
        departmentLiveData.setValue(result.data);
    }

    public MediatorLiveData<DepartmentResponse> getDepartmentLiveData() {
        return departmentLiveData;
    }

    private void handleDeptStructureResult(LiveData<Resource2<DeptStructureResponse>> liveData, Resource2<DeptStructureResponse> result) {
        if (result.isLoading()) return;
        deptStructureLiveData.removeSource(liveData);
        deptStructureLiveData.setValue(result.data);
    }

    public MediatorLiveData<DeptStructureResponse> getDeptStructureLiveData() {
        return deptStructureLiveData;
    }

    private void handleCountResult(LiveData<Resource2<DailyCountResponse>> liveData, Resource2<DailyCountResponse> result) {
        if (result.isLoading()) return;
        countLiveData.removeSource(liveData);
        countLiveData.setValue(result.data);
    }

    /**
     * Every call registers a new source; while several are pending, each one publishes when it
     * settles and the last to settle leaves its value.
     */
    public void loadCount(ASQueryParams params) {
        LiveData<Resource2<DailyCountResponse>> liveData = repository.getDailyCount(params);
        countLiveData.addSource(liveData, result -> handleCountResult(liveData, result));
    }

    /**
     * Each page replaces detailsLiveData's value, so adding pages to a list is left to the
     * observer.
     */
    public void loadDetails(int pageIndex, int size, ASQueryParams params) {
        LiveData<Resource2<DailyDetailsResponse>> liveData = repository.getDailyDetails(pageIndex, size, params);
        detailsLiveData.addSource(liveData, result -> handleDetailsResult(liveData, result));
    }

    public void loadSummary(ASQueryParams params) {
        LiveData<Resource2<DailyCountResponse>> liveData = repository.getDailyStatistics(params);
        summaryLiveData.addSource(liveData, result -> handleSummaryResult(liveData, result));
    }

    /**
     * Paging works like loadDetails: each page overwrites the previous value.
     */
    public void loadUnPunched(int pageIndex, int size, ASQueryParams params) {
        LiveData<Resource2<DailyUnPunchedResponse>> liveData = repository.getDailyUnPunchedList(pageIndex, size, params);
        unPunchedLiveData.addSource(liveData, result -> handleUnPunchedResult(liveData, result));
    }

    public void loadGroup(ASQueryParams params) {
        LiveData<Resource2<AttendanceGroupResponse>> liveData = repository.getAttendanceGroups(params);
        groupLiveData.addSource(liveData, result -> handleGroupResult(liveData, result));
    }

    public MediatorLiveData<AttendanceGroupResponse> getGroupLiveData() {
        return groupLiveData;
    }

    public MediatorLiveData<DailyCountResponse> getCountLiveData() {
        return countLiveData;
    }

    public MediatorLiveData<DailyDetailsResponse> getDetailsLiveData() {
        return detailsLiveData;
    }

    public MediatorLiveData<DailyCountResponse> getSummaryLiveData() {
        return summaryLiveData;
    }

    public MediatorLiveData<DailyUnPunchedResponse> getUnPunchedLiveData() {
        return unPunchedLiveData;
    }

    /**
     * Work hours follow the same register, settle and detach flow as the other loads.
     */
    public void loadWorkHours(ASQueryParams params) {
        LiveData<Resource2<DailyWorkHoursResponse>> liveData = repository.getDailyWorkHours(params);
        workHoursLiveData.addSource(liveData, result -> handleWorkHoursResult(liveData, result));
    }

    /**
     * Department and department-structure loads share this pattern, each with its own mediator.
     */
    public void loadDepartment(ASQueryParams params) {
        LiveData<Resource2<DepartmentResponse>> liveData = repository.getDepartments(params);
        departmentLiveData.addSource(liveData, result -> handleDepartmentResult(liveData, result));
    }

    public void loadDeptStructure(ASQueryParams params) {
        LiveData<Resource2<DeptStructureResponse>> liveData = repository.getDeptStructure(params);
        deptStructureLiveData.addSource(liveData, result -> handleDeptStructureResult(liveData, result));
    }

    public MediatorLiveData<Boolean> getLoadingLiveData() {
        return loadingLiveData;
    }

    public MediatorLiveData<DailyWorkHoursResponse> getWorkHoursLiveData() {
        return workHoursLiveData;
    }
}
