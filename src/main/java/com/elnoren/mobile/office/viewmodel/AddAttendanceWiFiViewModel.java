/*
 * Holds the results of two one-shot requests for the screen. Each call asks the shared repository
 * for a LiveData and attaches it to its mediator. It waits past the loading states, then detaches
 * the source and posts the final resource, so observers of the mediator see only finished results.
 */
package com.elnoren.mobile.office.viewmodel;

import android.app.Application;
import android.net.wifi.ScanResult;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.elnoren.mobile.office.apiresponse.WiFiBaseResponse;
import com.elnoren.mobile.office.apiresponse.WiFiListBeanResponse;

import java.util.List;

import app.attendance.WifiScanRepository;
import app.net2.Resource2;

/**
 * The add-attendance-Wi-Fi screen's data: the scanned networks the department has not registered yet, and the
 * result of registering the chosen ones.
 */
public class AddAttendanceWiFiViewModel extends AndroidViewModel {

    /**
     * The repository comes from a shared instance, and both requests go through it.
     */
    public final WifiScanRepository repository = WifiScanRepository.getInstance();
    public final MediatorLiveData<Resource2<WiFiListBeanResponse>> wifiListLiveData = new MediatorLiveData<>();
    public final MediatorLiveData<Resource2<WiFiBaseResponse>> addWifiLiveData = new MediatorLiveData<>();

    public AddAttendanceWiFiViewModel(@NonNull Application application) {
        super(application);
    }

    public MediatorLiveData<Resource2<WiFiListBeanResponse>> getWifiListLiveData() {
        return wifiListLiveData;
    }

    public MediatorLiveData<Resource2<WiFiBaseResponse>> getAddWifiLiveData() {
        return addWifiLiveData;
    }

    /**
     * Each call adds a new source, and that source is removed once it finishes, so repeated calls
     * do not pile up. Two calls still in flight both post to the same mediator, in whichever order
     * they finish.
     */
    public void loadWifiList(String dateTime, String enc, List<ScanResult> scanResults) {
        LiveData<Resource2<WiFiListBeanResponse>> liveData = repository.uploadWifiList(getApplication(), dateTime, enc, scanResults);
        wifiListLiveData.addSource(liveData, resource -> {
            // A null resource does not count as loading, so it also ends the wait and is posted as
            // null.
            if (resource != null && resource.isLoading()) return;
            wifiListLiveData.removeSource(liveData);
            wifiListLiveData.setValue(resource);
        });
    }

    /**
     * Works like loadWifiList: the upload result for the chosen networks is posted once it is no
     * longer loading.
     */
    public void addWifi(String dateTime, String wifiJson, String enc) {
        LiveData<Resource2<WiFiBaseResponse>> liveData = repository.uploadWifi(dateTime, wifiJson, enc);
        addWifiLiveData.addSource(liveData, resource -> {
            if (resource != null && resource.isLoading()) return;
            addWifiLiveData.removeSource(liveData);
            addWifiLiveData.setValue(resource);
        });
    }
}
