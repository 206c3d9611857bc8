/*
 * Loads course units through CourseUnitRepository and republishes successful payloads on one
 * MediatorLiveData, which callers read through getCourseUnits. loadCourseUnits attaches the
 * repository LiveData as a source. A MediatorLiveData only observes its sources while it has an
 * active observer, so the UI should observe getCourseUnits for values to flow.
 */
package com.elnoren.mobile.resource.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import app.net2.Resource2;

import com.elnoren.library.app.BaseActivity;
import com.gartetor.to.TData;
import com.elnoren.mobile.resource.bean.CourseUnitDataList;
import com.elnoren.mobile.resource.persistence.CourseUnitRepository;

public class CreateCourseViewModel extends AndroidViewModel {

    public CourseUnitRepository repository;

    public MediatorLiveData<TData<CourseUnitDataList>> courseUnitData;

    public CreateCourseViewModel(@NonNull Application application) {
        super(application);
        repository = new CourseUnitRepository();
        courseUnitData = new MediatorLiveData<>();
    }

    public void loadCourseUnits(BaseActivity activity) {
        final LiveData<Resource2<TData<CourseUnitDataList>>> source = repository.loadCourseUnits(activity);
        courseUnitData.addSource(source, new Observer<Resource2<TData<CourseUnitDataList>>>() {
            @Override
            public void onChanged(Resource2<TData<CourseUnitDataList>> apiResponse) {
                // Loading states are skipped. On success the source is detached, so later
                // emissions from it are dropped, and only non-null data is posted. An error state
                // neither posts nor detaches, so the source stays attached.
                if (apiResponse.isLoading()) {
                    return;
                }
                if (apiResponse.isSuccess()) {
                    courseUnitData.removeSource(source);
                    if (apiResponse.data != null) {
                        courseUnitData.postValue(apiResponse.data);
                    }
                } else {
                    apiResponse.isError();
                }
            }
        });
    }

    public MediatorLiveData<TData<CourseUnitDataList>> getCourseUnits() {
        return courseUnitData;
    }
}
