/*
 * Loads a course's classes into a list that a sort screen can reorder, then submits their order as
 * comma-joined ids. loadClazzes copies the fetched class list into clazzes and publishes that same
 * list through clazzesLiveData. submitSort reads clazzes at call time, so the list's current order
 * is the order sent.
 */
package com.elnoren.mobile.course.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.gartetor.to.TData;
import com.elnoren.mobile.course.persistence.CourseApi;
import com.elnoren.mobile.fanya.persistence.CourseRepository;
import com.elnoren.mobile.study.course.VerificationCallback;

import app.net2.Resource2;

import java.util.ArrayList;
import java.util.List;

public class ClazzSortViewModel extends AndroidViewModel {
    public MediatorLiveData<List<Clazz>> clazzesLiveData = new MediatorLiveData<>();
    public List<Clazz> clazzes = new ArrayList<>();

    public ClazzSortViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Returns the backing list itself, so reordering it changes what buildClazzIds joins.
     */
    public List<Clazz> getClazzes() {
        return clazzes;
    }

    public void loadClazzes(String courseId, LifecycleOwner owner) {
        LiveData<Resource2<Course>> liveData = CourseRepository.getInstance(getApplication())
                .fetchCourseWithClazz(courseId, owner, new VerificationCallback() {
                    @Override
                    public void onVerificationDone() {
                        // After verification the load is simply started again, adding a fresh
                        // source to clazzesLiveData.
                        loadClazzes(courseId, owner);
                    }
                });
        clazzesLiveData.addSource(liveData, new Observer<Resource2<Course>>() {
            @Override
            public void onChanged(@Nullable Resource2<Course> apiResponse) {
                if (apiResponse.isLoading()) {
                    // wait for the final result
                } else {
                    // Both success and error end the wait and detach the source; a missing course
                    // or class list posts null without clearing clazzes.
                    clazzesLiveData.removeSource(liveData);
                    Course data = apiResponse.data;
                    if (data != null && data.clazzList != null) {
                        clazzes.clear();
                        clazzes.addAll(data.clazzList);
                        clazzesLiveData.setValue(clazzes);
                    } else {
                        clazzesLiveData.setValue(null);
                    }
                }
            }
        });
    }

    public LiveData<List<Clazz>> getClazzesLiveData() {
        return clazzesLiveData;
    }

    /**
     * Returns the API's LiveData directly; unlike the load method, no mediator wraps the result.
     */
    public LiveData<Resource2<TData>> submitSort(String courseId) {
        String clazzId = buildClazzIds();
        return CourseApi.getInstance().listClazzData(courseId, "", clazzId);
    }

    public final String buildClazzIds() {
        StringBuilder builder = new StringBuilder();
        for (Clazz clazz : clazzes) {
            builder.append(clazz.id).append(",");
        }
        int length = builder.length();
        int index = builder.lastIndexOf(",");
        String clazzIds;
        // Drops only a trailing comma: ids 4 and 8 build "4,8," of length 4 with its last comma at
        // 3, giving "4,8". No classes give an empty string, because lastIndexOf returns -1.
        if (index > 0 && index == length - 1) {
            clazzIds = builder.substring(0, index);
        } else {
            clazzIds = builder.toString();
        }
        return clazzIds;
    }

    @Override
    public void onCleared() {
        super.onCleared();
    }
}
