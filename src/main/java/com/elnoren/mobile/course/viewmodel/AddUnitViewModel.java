/*
 * Creates a new unit under the course held in the view model and publishes the outcome through
 * unitLiveData. setCourse must be called before createUnit, since the request reads the course id.
 * The LiveData from the repository is attached as a source of unitLiveData and detached once a
 * final successful response is handled.
 */
package com.elnoren.mobile.course.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.course.bean.CourseUnit;
import com.gartetor.to.TData;
import com.elnoren.mobile.course.persistence.CourseUnitRepository;
import com.elnoren.mobile.course.ui.AddUnitActivity;
import com.elnoren.mobile.study.model.Data;

import app.net2.Resource2;

public class AddUnitViewModel extends AndroidViewModel {

    public CourseUnitRepository repository;
    public MediatorLiveData<CourseUnit> unitLiveData = new MediatorLiveData<>();
    public MediatorLiveData<Data> dataLiveData = new MediatorLiveData<>();

    public Course course;
    public CourseUnit unit;

    public AddUnitViewModel(@NonNull Application application) {
        super(application);
        this.repository = CourseUnitRepository.getInstance();
    }

    /**
     * Each call adds a new source, so repeated calls can have several requests feeding
     * unitLiveData, and observers see whichever result is posted last.
     */
    public void createUnit(AddUnitActivity addUnitActivity, String unitName) {

        LiveData<Resource2<TData<CourseUnit>>> liveData = repository.addUnit(this.course.id, unitName);
        unitLiveData.addSource(liveData, new Observer<Resource2<TData<CourseUnit>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<CourseUnit>> apiResponse) {
                if (apiResponse.isLoading()) {
                    // wait for the final result
                } else if (apiResponse.isSuccess()) {
                    // A result code of 1 counts as created; any other code, or a missing body,
                    // posts null so observers can treat null as failure.
                    if (apiResponse.data != null && apiResponse.data.getResult() == 1) {
                        if (apiResponse.data.getData() != null) {
                            CourseUnit createdUnit = apiResponse.data.getData();
                            // Overwrites the returned unit's name with the name that was
                            // submitted, so observers see exactly what the user entered.
                            createdUnit.setUnitName(unitName);
                            unitLiveData.removeSource(liveData);
                            unitLiveData.postValue(createdUnit);
                        }
                    } else {
                        unitLiveData.removeSource(liveData);
                        unitLiveData.postValue(null);
                    }
                } else if (apiResponse.isError()) {
                    // errors are not reported
                }
            }
        });
    }

    public MediatorLiveData<CourseUnit> getUnitLiveData() {
        return unitLiveData;
    }

    public Course getCourse() {
        return course;
    }

    public MediatorLiveData<Data> getDataLiveData() {
        return dataLiveData;
    }

    public CourseUnit getUnit() {
        return unit;
    }

    public void setCourse(Course course) {
        this.course = course;
    }

    public void setUnit(CourseUnit mUnit) {
        this.unit = mUnit;
    }
}
