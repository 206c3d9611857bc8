/*
 * Exposes three request results to the UI as LiveData: a connect code, a connect code validation
 * and a connection status, each fetched through ConnectCodeRepository. Each request method adds
 * the repository's LiveData as a source of a MediatorLiveData; the matching handler waits past
 * loading states, detaches that source and publishes either the data or null on error. A
 * MediatorLiveData only observes its sources while it has active observers, so a result arrives
 * only once the UI observes the matching getter.
 */
package com.elnoren.mobile.intelligentclassroom.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.elnoren.mobile.intelligentclassroom.bean.ConnectCodeInfo;
import com.elnoren.mobile.intelligentclassroom.bean.ConnectCodeValidateInfo;

import app.net2.Resource2;

import classroom.connect.ConnectCodeRepository;

public class IcViewModel extends AndroidViewModel {
    public final MediatorLiveData<ConnectCodeInfo> connectCodeResult = new MediatorLiveData<>();
    public final MediatorLiveData<ConnectCodeValidateInfo> connectCodeValidateResult = new MediatorLiveData<>();
    public final MediatorLiveData<String> statusResult = new MediatorLiveData<>();


    public IcViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * A null or loading resource keeps the source attached so later updates still arrive. Once a
     * final state is seen the source is removed, making each request one-shot; a state that is
     * neither success nor error is dropped without changing the value.
     */
    private void handleStatusResource(LiveData<Resource2<String>> liveData, Resource2<String> resource) {
        if (resource == null || resource.isLoading()) {
            return;
        }
        statusResult.removeSource(liveData);
        if (resource.isSuccess()) {
            statusResult.setValue(resource.data);
        } else if (resource.isError()) {
            // Null is the failure signal observers must check for; a success carrying null data
            // looks the same.
            statusResult.setValue(null);
        }
    }

    private void handleConnectCodeResource(LiveData<Resource2<ConnectCodeInfo>> liveData, Resource2<ConnectCodeInfo> resource) {
        if (resource == null || resource.isLoading()) {
            return;
        }
        connectCodeResult.removeSource(liveData);
        if (resource.isSuccess()) {
            connectCodeResult.setValue(resource.data);
        } else if (resource.isError()) {
            connectCodeResult.setValue(null);
        }
    }

    private void handleConnectCodeValidateResource(LiveData<Resource2<ConnectCodeValidateInfo>> liveData, Resource2<ConnectCodeValidateInfo> resource) {
        if (resource == null || resource.isLoading()) {
            return;
        }
        connectCodeValidateResult.removeSource(liveData);
        if (resource.isSuccess()) {
            connectCodeValidateResult.setValue(resource.data);
        } else if (resource.isError()) {
            connectCodeValidateResult.setValue(null);
        }
    }

    public void requestStatus(String connectCode){
        LiveData<Resource2<String>> liveData = ConnectCodeRepository.getInstance().updateConnectStatus(connectCode);
        // Overlapping calls, each with its own source, stay attached until each finishes, so the
        // value ends as whichever request finished last.
        statusResult.addSource(liveData, resource -> handleStatusResource(liveData, resource));
    }

    public LiveData<String> getStatusResult(){
        return statusResult;
    }

    public void requestConnectCode() {
        LiveData<Resource2<ConnectCodeInfo>> liveData = ConnectCodeRepository.getInstance().getConnectCode();
        connectCodeResult.addSource(liveData, resource -> handleConnectCodeResource(liveData, resource));
    }

    public LiveData<ConnectCodeInfo> getConnectCodeResult() {
        return connectCodeResult;
    }

    public LiveData<ConnectCodeValidateInfo> getConnectCodeValidateResult() {
        return connectCodeValidateResult;
    }

    public void validateConnectCode(int connectCode) {
        LiveData<Resource2<ConnectCodeValidateInfo>> liveData = ConnectCodeRepository.getInstance().validateConnectCode(connectCode);
        // Unlike requestStatus, the code is passed on as an int.
        connectCodeValidateResult.addSource(liveData, resource -> handleConnectCodeValidateResource(liveData, resource));
    }

}
