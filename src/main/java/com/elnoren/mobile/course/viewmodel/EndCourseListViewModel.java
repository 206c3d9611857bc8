/*
 * Loads a list of finished courses and keeps it observable, along with a status Result and an
 * empty flag. loadResources fetches using the two mode values in params. A status of 0 posts only
 * the Result, and any other status also publishes the data as the list and sets isEmpty.
 * performOperation runs an action on one course; a non-zero status also removes the resource
 * chosen by setResource from the current list. Network errors post a Result carrying a fixed
 * message. setParams must come before loadResources, and setResource before performOperation
 * succeeds.
 */
package com.elnoren.mobile.course.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.elnoren.mobile.R;
import com.elnoren.mobile.course.persistence.CourseStudyRepository;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.MyCourseManager;
import com.elnoren.mobile.resource.ui.AlreadyEndClassActivity;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils3;

import app.net2.Resource2;

import app.util4.CommonUtils2;

import java.util.List;

public class EndCourseListViewModel extends AndroidViewModel {

    private MediatorLiveData<List<Resource>> resources = new MediatorLiveData<>();
    private MediatorLiveData<Result> resultLiveData = new MediatorLiveData<>();
    /**
     * Serves only as the holder for the source of performOperation. Its results are posted to
     * resultLiveData, never here.
     */
    private MediatorLiveData<Result> operationResult = new MediatorLiveData<>();
    private MediatorLiveData<Boolean> isEmpty = new MediatorLiveData<>();
    private CourseStudyRepository repository;
    private AlreadyEndClassActivity.Params params;
    /**
     * When true, refreshIfNeeded reloads the shared course list held by MyCourseManager.
     */
    private boolean refresh;
    private Resource resource;

    public MediatorLiveData<Boolean> getEmpty() {
        return isEmpty;
    }

    public EndCourseListViewModel(@NonNull Application application) {
        super(application);
        repository = CourseStudyRepository.getInstance();
    }

    // 获取结课列表
    public void loadResources() {
        final LiveData<Resource2<Result>> liveData =
                repository.fetchByShowMode(params.getMode(), params.getCurrentShowMode());
        resources.addSource(liveData, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> apiResponse) {
                if (apiResponse.isLoading()) {
                    return;
                }
                if (apiResponse.isSuccess()) {
                    resources.removeSource(liveData);
                    // A status of 0 posts only the Result, leaving the list and the empty flag as
                    // they were.
                    if (apiResponse.data.getStatus() == 0) {
                        resultLiveData.postValue(apiResponse.data);
                    } else {
                        // The data is cast unchecked to a List. isEmpty follows
                        // CommonUtils2.anyCollectionEmpty, so an empty list posts true and a
                        // non-empty one posts false.
                        if (CommonUtils2.anyCollectionEmpty((List) apiResponse.data.getData())) {
                            isEmpty.postValue(true);
                        } else {
                            isEmpty.postValue(false);
                        }
                        resultLiveData.postValue(apiResponse.data);
                        resources.postValue((List) apiResponse.data.getData());
                    }
                } else if (apiResponse.isError()) {
                    Result result = new Result<>();
                    result.setMessage("网络异常,获取数据失败");
                    resultLiveData.postValue(result);
                }
            }
        });
    }

    public MediatorLiveData<List<Resource>> getResources() {
        return resources;
    }

    public MediatorLiveData<Result> getOperationResult() {
        return operationResult;
    }

    public MediatorLiveData<Result> getResultLiveData() {
        return resultLiveData;
    }

    /**
     * A current show mode of 1 selects the teacher footer and any other mode the student footer.
     * Null params falls back to the teacher footer.
     */
    public int getFooterResId() {
        if (params != null) {
            return params.getCurrentShowMode() == 1 ?
                    R.string.course_tea_end_footer :
                    R.string.course_stu_end_footer;
        }
        return R.string.course_tea_end_footer;
    }

    /**
     * True only when params is set and its mode is exactly 26929.
     */
    public boolean isSpecialMode() {
        return params != null && params.getMode() == 26929;
    }

    public void performOperation(int type, String courseId, int handle, long catalogId) {
        final LiveData<Resource2<Result>> data =
                repository.fetchStudyDataById(type, courseId, handle, catalogId);
        // This source is removed once the request leaves the loading state.
        operationResult.addSource(data, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> apiResponse) {
                if (apiResponse.isLoading()) {
                    return;
                }
                operationResult.removeSource(data);
                if (apiResponse.isSuccess()) {
                    if (apiResponse.data.getStatus() == 0) {
                        resultLiveData.postValue(apiResponse.data);
                    } else {
                        // Both status branches post the Result; only a non-zero status also drops
                        // the chosen resource from the list.
                        resultLiveData.postValue(apiResponse.data);
                        removeResource();
                    }
                } else if (apiResponse.isError()) {
                    Result result = new Result<>();
                    result.setMessage("网络异常,获取数据失败");
                    resultLiveData.postValue(result);
                }
            }
        });
    }

    public void refreshIfNeeded() {
        if (refresh) {
            // Calls fetchCourses with the application context and null as its second argument.
            MyCourseManager.getInstance().fetchCourses(getApplication(), null);
        }
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    public void setResource(Resource resource) {
        this.resource = resource;
    }

    public void setParams(AlreadyEndClassActivity.Params params) {
        this.params = params;
    }

    /**
     * Removes the first entry whose key equals the key of the resource given to setResource,
     * working on the list already held by resources. The list is changed in place and then
     * reposted, and isEmpty is recomputed. For example, removing the single remaining entry posts
     * isEmpty true.
     */
    public void removeResource() {
        List<Resource> values = resources.getValue();
        for (Resource value : values) {
            if (StringUtils3.isEqual(value.getKey(), resource.getKey())) {
                values.remove(value);
                break;
            }
        }
        if (CommonUtils2.anyCollectionEmpty(values)) {
            isEmpty.postValue(true);
        } else {
            isEmpty.postValue(false);
        }
        resources.postValue(values);
    }

}
