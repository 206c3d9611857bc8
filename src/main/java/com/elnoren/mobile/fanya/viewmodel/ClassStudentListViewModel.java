package com.elnoren.mobile.fanya.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.elnoren.mobile.fanya.persistence.CourseBaseRepository;

import app.net2.Resource2;

/**
 * Holds a class's student list for a screen and a loading flag that follows each request until it
 * succeeds or fails.
 */
public class ClassStudentListViewModel extends AndroidViewModel {

    public MediatorLiveData<CourseBaseResponse> courseData = new MediatorLiveData<>();
    public CourseBaseRepository repository;
    public MediatorLiveData<Boolean> loading = new MediatorLiveData<>();

    public void loadStudentList(LifecycleOwner owner, String groupId, String courseId, String classId, String personId) {
        LiveData<Resource2<CourseBaseResponse>> liveData = repository.loadCourseDetail(owner,groupId,courseId,classId,personId);
        // Each call adds a new source, so several loads can be in flight at once and the last
        // success to arrive wins.
        courseData.addSource(liveData, response -> handleLoadResult(liveData, response));
    }

    public ClassStudentListViewModel(@NonNull Application application) {
        super(application);
        repository = new CourseBaseRepository();
    }

    /**
     * The source is removed only on a success with data, so a success with null data leaves it
     * attached. An error sets loading to false, so the indicator clears after a failure.
     */
    private void handleLoadResult(LiveData<Resource2<CourseBaseResponse>> liveData, Resource2<CourseBaseResponse> response) {
        if (response.isLoading()) {
            loading.postValue(true);
        } else if (response.isSuccess()) {
            if (null != response.data) {
                courseData.removeSource(liveData);
                courseData.postValue(response.data);
                loading.postValue(false);
            }
        } else if (response.isError()) {
            loading.postValue(false);
        }
    }

    public MediatorLiveData<CourseBaseResponse> getCourseData() {
        return courseData;
    }

    public MediatorLiveData<Boolean> getLoading() {
        return loading;
    }

    public void refreshStudentList(LifecycleOwner owner, String groupId, String courseId, String classId, String personId) {
        // Same handling as loadStudentList, but it goes through the repository's alternate fetch.
        LiveData<Resource2<CourseBaseResponse>> liveData = repository.loadCourseDetailAlt(owner,groupId,courseId,classId,personId);
        courseData.addSource(liveData, response -> handleRefreshResult(liveData, response));
    }

    /**
     * Matches handleLoadResult exactly: loading is cleared after an error, and a success with null
     * data posts nothing.
     */
    private void handleRefreshResult(LiveData<Resource2<CourseBaseResponse>> liveData, Resource2<CourseBaseResponse> response) {
        if (response.isLoading()) {
            loading.postValue(true);
        } else if (response.isSuccess()) {
            if (null != response.data) {
                courseData.removeSource(liveData);
                courseData.postValue(response.data);
                loading.postValue(false);
            }
        } else if (response.isError()) {
            loading.postValue(false);
        }
    }
}
