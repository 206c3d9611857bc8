/*
 * Loads a course's class details for a class list screen through the shared CourseRepository. Two
 * methods pass their LiveData straight to the caller. loadClazzResult and refreshClazzResult both
 * feed one mediator, clazzResult, which emits one value for each finished request.
 */
package com.elnoren.mobile.fanya.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.course.bean.TeacherAssignClazz;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.elnoren.mobile.fanya.persistence.CourseRepository;
import com.elnoren.mobile.study.course.VerificationCallback;

import app.net2.Resource2;

public class CourseClazzListModel extends AndroidViewModel {

    public final CourseRepository repository;

    public MediatorLiveData<CourseBaseResponse> clazzResult = new MediatorLiveData<>();

    public CourseClazzListModel(@NonNull Application application) {
        super(application);
        this.repository = CourseRepository.getInstance(application);
    }

    /**
     * Returns the repository's LiveData unchanged and keeps nothing here, so the caller must
     * observe it.
     */
    public LiveData<Resource2<CourseBaseResponse>> getClassCourse(String courseId, String classId, String isfiled, LifecycleOwner owner, VerificationCallback callback) {
        return repository.fetchClassCourse(courseId, classId, isfiled, owner, callback);
    }

    public LiveData<Resource2<Course>> getCourseWithClazz(String courseId, LifecycleOwner owner, VerificationCallback callback) {
        return repository.fetchCourseWithClazz(courseId, owner, callback);
    }

    public MediatorLiveData<CourseBaseResponse> getClazzResult() {
        return clazzResult;
    }

    public void loadClazzResult(String courseId, TeacherAssignClazz clazz, LifecycleOwner owner, VerificationCallback callback) {
        // Only the class id is read from clazz, and clazz must not be null.
        LiveData<Resource2<CourseBaseResponse>> data = repository.fetchCourseDetail(courseId, clazz.getId(), owner, callback);
        clazzResult.addSource(data, new Observer<Resource2<CourseBaseResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CourseBaseResponse> apiResponse) {
                // Loading emissions are skipped, and the first finished response detaches the
                // source, so each call yields at most one value.
                if (apiResponse.isLoading()) {
                    return;
                }
                clazzResult.removeSource(data);

                if (apiResponse.isSuccess()) {
                    clazzResult.postValue(apiResponse.data);
                } else {
                    // Any outcome other than success posts null, so observers cannot tell a
                    // failure from a success that carries null data.
                    clazzResult.postValue(null);
                }
            }
        });
    }

    public void refreshClazzResult(String courseId, TeacherAssignClazz clazz, LifecycleOwner owner, VerificationCallback callback) {
        // Follows the same flow as loadClazzResult but goes through fetchCourseStatus. Both
        // methods post into clazzResult, so observers cannot tell which call produced a value.
        LiveData<Resource2<CourseBaseResponse>> data = repository.fetchCourseStatus(courseId, clazz.getId(), owner, callback);
        clazzResult.addSource(data, new Observer<Resource2<CourseBaseResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CourseBaseResponse> apiResponse) {
                if (apiResponse.isLoading()) {
                    return;
                }
                clazzResult.removeSource(data);

                if (apiResponse.isSuccess()) {
                    clazzResult.postValue(apiResponse.data);
                } else {
                    clazzResult.postValue(null);
                }
            }
        });
    }
}
