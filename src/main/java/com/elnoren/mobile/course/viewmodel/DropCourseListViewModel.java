/*
 * Backs the screen that lists courses already dropped. loadDroppedCourses fills
 * resourceListLiveData and reports, through statusLiveData, whether the list is empty.
 * removeCourse sends a drop request for a Clazz entry, and on success removeDroppedCourse deletes
 * the matching entry from the list already held in resourceListLiveData and posts it again.
 * removeDroppedCourse matches against the dropCourse field, so setDropCourse must be called with
 * the same resource before removeCourse succeeds. Server and network outcomes are reported through
 * resultLiveData.
 */
package com.elnoren.mobile.course.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.R;
import com.elnoren.mobile.course.persistence.ClazzRepository2;
import com.elnoren.mobile.resource.MyCourseManager;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.AlreadyDropClassActivity;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils3;

import app.net2.Resource2;

import app.util4.CommonUtils2;

import java.util.List;

public class DropCourseListViewModel extends AndroidViewModel {
    public ClazzRepository2 repository;
    /**
     * Holds the list that loadDroppedCourses posts. removeDroppedCourse later edits this same list
     * object in place.
     */
    public MediatorLiveData<List<Resource>> resourceListLiveData = new MediatorLiveData<>();
    public MediatorLiveData<Result> resultLiveData = new MediatorLiveData<>();

    /**
     * This mediator only carries the drop request's source. The outcomes themselves are posted to
     * resultLiveData.
     */
    public MediatorLiveData<Result> dropResultLiveData = new MediatorLiveData<>();
    /**
     * The value is true when the list is empty and false otherwise.
     */
    public MediatorLiveData<Boolean> statusLiveData = new MediatorLiveData<>();
    /**
     * When true, refreshResources asks MyCourseManager to fetch courses again.
     */
    public boolean refresh;
    /**
     * removeDroppedCourse matches list entries by this resource's key.
     */
    public Resource dropCourse;
    public AlreadyDropClassActivity.Params params;


    public DropCourseListViewModel(@NonNull Application application) {
        super(application);
        repository = ClazzRepository2.getInstance();
    }

    public MediatorLiveData<List<Resource>> getResourceListLiveData() {
        return resourceListLiveData;
    }

    public static MediatorLiveData<List<Resource>> listOf(DropCourseListViewModel viewModel){
        return viewModel.resourceListLiveData;
    }
    public void loadDroppedCourses() {
        // Success always detaches the source. Error posts a fixed network-failure message and
        // leaves the source attached.
        final LiveData<Resource2<Result>> source = repository.loadDefaultData();
        resourceListLiveData.addSource(source, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> apiResponse) {
                if (apiResponse.isLoading()){

                }else if (apiResponse.isSuccess()){
                    listOf(DropCourseListViewModel.this).removeSource(source);
                    // A status of 0 posts only the Result, so the list and the empty flag stay
                    // unchanged.
                    if (apiResponse.data.getStatus() == 0){
                        resultOf(DropCourseListViewModel.this).postValue(apiResponse.data);
                    }else{
                        // The payload is cast to a list of Resource without a check. The empty
                        // flag is posted before the Result and the list.
                        if (CommonUtils2.anyCollectionEmpty((List) apiResponse.data.getData())){
                            statusOf(DropCourseListViewModel.this).postValue(true);
                        }else{
                            statusOf(DropCourseListViewModel.this).postValue(false);
                        }
                        resultOf(DropCourseListViewModel.this).postValue(apiResponse.data);
                        listOf(DropCourseListViewModel.this).postValue((List<Resource>) apiResponse.data.getData());
                    }
                }else if (apiResponse.isError()){
                    Result result = new Result();
                    result.setMessage("网络异常,获取数据失败");
                    resultOf(DropCourseListViewModel.this).postValue(result);
                }else{

                }
            }
        });
    }

    public MediatorLiveData<Boolean> getStatusLiveData() {
        return statusLiveData;
    }

    public static MediatorLiveData<Result> resultOf(DropCourseListViewModel resultLiveData){
        return resultLiveData.resultLiveData;
    }

    public static MediatorLiveData<Boolean> statusOf(DropCourseListViewModel listLiveData){
        return listLiveData.statusLiveData;
    }

    public MediatorLiveData<Result> getDropResultLiveData() {
        return dropResultLiveData;
    }

    public MediatorLiveData<Result> getResultLiveData() {
        return resultLiveData;
    }

    /**
     * The screen title always comes from this one string resource.
     */
    public int getTitleResId(){
        return R.string.already_drop_courses;
    }

    /**
     * Only entries whose contents are a Clazz send a request. Any other entry does nothing and
     * posts no result.
     */
    public void removeCourse(Resource dropCourse){
        Object cl = dropCourse.getContents();
        if (cl instanceof Clazz){
            final LiveData<Resource2<Result>> source = repository.dropClazzRecord(((Clazz) cl).id);
            // This source is removed once a success or error response arrives.
            dropResultLiveData.addSource(source, new Observer<Resource2<Result>>() {
                @Override
                public void onChanged(@Nullable Resource2<Result> apiResponse) {
                    if (apiResponse.isLoading()){

                    }else if (apiResponse.isSuccess()){
                        dropResultLiveData.removeSource(source);
                        // Both branches post the server's Result. Only a non-zero status also
                        // removes the course from the local list.
                        if (apiResponse.data.getStatus() == 0){
                            resultOf(DropCourseListViewModel.this).postValue(apiResponse.data);
                        }else{
                            resultOf(DropCourseListViewModel.this).postValue(apiResponse.data);
                            removeDroppedCourse();
                        }
                    }else if (apiResponse.isError()){
                        dropResultLiveData.removeSource(source);
                        Result result = new Result();
                        result.setMessage("网络异常,获取数据失败");
                        resultOf(DropCourseListViewModel.this).postValue(result);
                    }else{

                    }
                }
            });
        }
    }

    /**
     * This does nothing unless setRefresh(true) was called. The second argument passed to
     * fetchCourses is null.
     */
    public void refreshResources() {
        if (refresh){
            MyCourseManager.getInstance().fetchCourses(getApplication(), null);
        }
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }


    public void setDropCourse(Resource dropCourse) {
        this.dropCourse = dropCourse;
    }

    public void setParams(AlreadyDropClassActivity.Params params) {
        this.params = params;
    }

    /**
     * 只在本地列表中移除已退的课程
     */
    public void removeDroppedCourse(){
        // This requires a list to have been posted already. The list is edited in place, so the
        // object held by the LiveData changes before the new post is delivered.
        List<Resource> resources = resourceListLiveData.getValue();
        for (Resource res : resources){
            if (StringUtils3.isEqual(res.getKey(), dropCourse.getKey())){
                // The break is needed: if the for-each loop went on after remove, the next step
                // would throw ConcurrentModificationException. Only the first entry with a
                // matching key is removed.
                resources.remove(res);
                break;
            }
        }
        // The empty flag is recomputed after the removal. Removing the last entry, for example,
        // posts true.
        if (CommonUtils2.anyCollectionEmpty(resources)){
            statusOf(this).postValue(true);
        }else{
            statusOf(this).postValue(false);
        }
        listOf(this).postValue(resources);
    }
}
