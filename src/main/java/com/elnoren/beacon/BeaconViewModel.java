/*
 * Holds one observable Boolean state. setState publishes a value through LiveData.setValue, which
 * must be called on the main thread.
 */
package com.elnoren.beacon;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

public class BeaconViewModel extends AndroidViewModel {

    public MutableLiveData<Boolean> stateLiveData = new MutableLiveData<>();

    public BeaconViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<Boolean> getStateLiveData() {
        return stateLiveData;
    }

    public void setState(Boolean b) {
        stateLiveData.setValue(b);
    }
}
