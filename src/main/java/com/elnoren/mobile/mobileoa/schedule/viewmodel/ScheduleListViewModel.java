/*
 * Gives the UI schedule lists as LiveData, read through the shared ScheduleLoader for the
 * application.
 */
package com.elnoren.mobile.mobileoa.schedule.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.elnoren.mobile.mobileoa.schedule.ScheduleInfo;
import com.elnoren.mobile.mobileoa.schedule.ScheduleLoader;

import java.util.List;

public class ScheduleListViewModel extends AndroidViewModel {

    public ScheduleListViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * The load runs on the calling thread and setValue fills the result before the LiveData is
     * returned, so this must be called on the main thread. An observer added later gets the list
     * at once, and each call makes a new LiveData.
     */
    public LiveData<List<ScheduleInfo>> loadSchedules(int sortFlag) {
        MutableLiveData<List<ScheduleInfo>> schedules = new MediatorLiveData<>();
        schedules.setValue(ScheduleLoader.getInstance(getApplication()).loadSchedules(sortFlag));
        return schedules;

    }

    /**
     * Holds no value, so observers are not called until something sets one.
     */
    public LiveData<List<ScheduleInfo>> emptySchedules() {
        MediatorLiveData<List<ScheduleInfo>> schedules = new MediatorLiveData<>();
        return schedules;

    }
}
