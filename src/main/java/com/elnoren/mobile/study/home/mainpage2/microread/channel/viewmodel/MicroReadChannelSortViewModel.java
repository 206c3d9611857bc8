/*
 * Sends a chosen channel order to the repository and reports the outcome through resultData.
 * loadSortChannels reads the current account's puid and calls submitChannelSelection with "MOBILE"
 * and the id string, which can come from MicroReadChannelSortAdapter.getIdsString. It then adds
 * the returned LiveData as a source. onSourceChanged skips loading states, and at the first final
 * state it posts either the response data or a TData that carries an error message.
 */
package com.elnoren.mobile.study.home.mainpage2.microread.channel.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.gartetor.to.TData;
import com.elnoren.mobile.study.home.mainpage.viewmodel.RecommendRepository;
import com.elnoren.study.account.AccountManager;

import app.net2.Resource2;

import app.error.ErrorMessages;

public class MicroReadChannelSortViewModel extends AndroidViewModel {

    public final MediatorLiveData<TData<String>> resultData = new MediatorLiveData<>();

    public MicroReadChannelSortViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<TData<String>> getResult() {
        return resultData;
    }

    public void loadSortChannels(String channelIds) {
        final String puid = AccountManager.getInstance().getAccount().getPuid();
        LiveData<Resource2<TData<String>>> source = RecommendRepository.getInstance().submitChannelSelection("MOBILE", puid, channelIds);
        resultData.addSource(source, v -> onSourceChanged(source, v));
    }

    private void onSourceChanged(LiveData<Resource2<TData<String>>> source, Resource2<TData<String>> resource) {
        if (resource.isLoading()) {
            return;
        }
        // The source is removed after its first final state, so each call delivers once; repeated
        // calls each add their own source.
        resultData.removeSource(source);
        // A state that is neither success nor error posts nothing.
        if (resource.isSuccess()) {
            resultData.postValue(resource.data);
        } else if (resource.isError()) {
            TData<String> model = new TData<>();
            model.setErrorMsg(ErrorMessages.getMessage(resource.throwable));
            resultData.postValue(model);
        }
    }

    @Override
    public void onCleared() {
        super.onCleared();
    }
}
