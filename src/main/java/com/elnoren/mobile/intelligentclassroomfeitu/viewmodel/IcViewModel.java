/*
 * Holds three observable values (connect-code info, its validation result and a status string),
 * each filled from a request made through the ConnectCodeRepository singleton. Each load or
 * validate call gets a LiveData of Resource2 from the repository and attaches it as a source to
 * the matching MediatorLiveData. The matching apply method then publishes the result once that
 * request finishes. Screens observe the mediators through the getters, and a mediator only listens
 * to its sources while it has active observers.
 */
package com.elnoren.mobile.intelligentclassroomfeitu.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.elnoren.mobile.intelligentclassroomfeitu.bean.ConnectCodeInfo;
import com.elnoren.mobile.intelligentclassroomfeitu.bean.ConnectCodeValidateInfo;

import app.connectcode.ConnectCodeRepository;
import app.net2.Resource2;

public class IcViewModel extends AndroidViewModel {
    public final MediatorLiveData<ConnectCodeInfo> connectCodeInfo = new MediatorLiveData<>();
    public final MediatorLiveData<ConnectCodeValidateInfo> connectCodeValidateInfo = new MediatorLiveData<>();
    public final MediatorLiveData<String> status = new MediatorLiveData<>();

    public IcViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Null resources and loading states are ignored, so the value shown stays as it was until the
     * request finishes. A finished resource first detaches its source, so later emissions from
     * that request have no effect. Then success publishes the data and error publishes null. A
     * finished resource that is neither success nor error is only detached.
     */
    private void applyStatus(LiveData data, Resource2<String> resource) {
        if (resource == null) {
            return;
        }
        if (!resource.isLoading()) {
            status.removeSource(data);
            if (resource.isSuccess()) {
                status.setValue(resource.data);
            } else if (resource.isError()) {
                status.setValue(null);
            }
        }
    }

    /**
     * Same steps as applyStatus, applied to the connect-code info mediator.
     */
    private void applyConnectCodeInfo(LiveData data, Resource2<ConnectCodeInfo> resource) {
        if (resource == null) {
            return;
        }
        if (!resource.isLoading()) {
            connectCodeInfo.removeSource(data);
            if (resource.isSuccess()) {
                connectCodeInfo.setValue(resource.data);
            } else if (resource.isError()) {
                connectCodeInfo.setValue(null);
            }
        }
    }

    /**
     * Same steps as applyStatus, applied to the validation mediator, so a failed check shows as
     * null.
     */
    private void applyConnectCodeValidateInfo(LiveData data, Resource2<ConnectCodeValidateInfo> resource) {
        if (resource == null) {
            return;
        }
        if (!resource.isLoading()) {
            connectCodeValidateInfo.removeSource(data);
            if (resource.isSuccess()) {
                connectCodeValidateInfo.setValue(resource.data);
            } else if (resource.isError()) {
                connectCodeValidateInfo.setValue(null);
            }
        }
    }

    /**
     * The parameter shadows the field, which is why the mediator is reached through this.status.
     * The result that comes back is the new status string, not the value passed in.
     */
    public void loadStatus(String status) {
        LiveData<Resource2<String>> data = ConnectCodeRepository.getInstance().updateStatus(status);
        this.status.addSource(data, resource -> {
            applyStatus(data, resource);
        });
    }

    public LiveData<String> getStatus() {
        return status;
    }

    public void loadConnectCodeInfo() {
        LiveData<Resource2<ConnectCodeInfo>> data = ConnectCodeRepository.getInstance().fetchConnectCode();
        connectCodeInfo.addSource(data, resource -> {
            applyConnectCodeInfo(data, resource);
        });
    }

    public LiveData<ConnectCodeInfo> getConnectCodeInfo() {
        return connectCodeInfo;
    }

    public LiveData<ConnectCodeValidateInfo> getConnectCodeValidateInfo() {
        return connectCodeValidateInfo;
    }

    /**
     * The validation result reaches observers of getConnectCodeValidateInfo only after the request
     * finishes. Until then the previous result stays visible.
     */
    public void validateConnectCode(int connectCode) {
        LiveData<Resource2<ConnectCodeValidateInfo>> data = ConnectCodeRepository.getInstance().validateConnectCode(connectCode);
        connectCodeValidateInfo.addSource(data, resource -> {
            applyConnectCodeValidateInfo(data, resource);
        });
    }

}
