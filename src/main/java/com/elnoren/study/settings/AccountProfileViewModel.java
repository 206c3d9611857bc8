/*
 * Holds two observable pieces of settings-screen state, the extended info for the signed-in
 * account and the face-collection status, and starts fetching both as soon as the view model is
 * built. Each load asks ApiRepository for a LiveData of wrapped responses and attaches it as a
 * source of a MediatorLiveData. That source's observer unwraps successful results into the exposed
 * value. A MediatorLiveData only listens to its sources while it has active observers, so the
 * screen must observe these for the loads to land.
 */
package com.elnoren.study.settings;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.elnoren.mobile.login.personalInfo.UnitAccountData;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.study.account.AccountManager;

import app.net2.Resource2;
import app.network.api.ApiRepository;

public class AccountProfileViewModel extends AndroidViewModel {

    public ApiRepository repository;
    public final MediatorLiveData<UnitAccountData> unitAccountData;
    public final MediatorLiveData<FaceCollectionStatus> faceCollectionStatus;

    public AccountProfileViewModel(@NonNull Application application) {
        super(application);
        repository = new ApiRepository();
        unitAccountData = new MediatorLiveData<>();
        faceCollectionStatus = new MediatorLiveData<>();
        // Both loads start in the constructor, so an observer that subscribes later receives
        // whatever value has already been delivered.
        loadUnitAccount();
        loadFaceCollectionStatus();
    }

    public MediatorLiveData<UnitAccountData> getUnitAccountLiveData() {
        return unitAccountData;
    }

    public MutableLiveData<FaceCollectionStatus> getFaceStatusLiveData() {
        return faceCollectionStatus;
    }

    /**
     * Guests get a null value right away and no request is made. A signed-in user's request is
     * keyed by the account's puid, and only a response whose result code is 1 updates the value,
     * so a failed or rejected request leaves the previous value in place.
     */
    public void loadUnitAccount() {
        if (AccountManager.getInstance().isGuest()) {
            unitAccountData.postValue(null);
            return;
        }
        LiveData<Resource2<ResponseResult<UnitAccountData>>> data = repository.getExtendUserInfo(AccountManager.getInstance().getAccount().getPuid());
        unitAccountData.addSource(data, new Observer<Resource2<ResponseResult<UnitAccountData>>>() {
            @Override
            public void onChanged(@Nullable Resource2<ResponseResult<UnitAccountData>> resource) {
                if (resource.isSuccess()) {
                    ResponseResult<UnitAccountData> result = resource.data;
                    if (result.getResult() == 1) {
                        unitAccountData.postValue(result.getData());
                    }
                }
            }
        });
    }

    public void loadFaceCollectionStatus() {
        LiveData<Resource2<FaceCollectionStatus>> data = repository.getFaceStatus();
        faceCollectionStatus.addSource(data, new Observer<Resource2<FaceCollectionStatus>>() {
            @Override
            public void onChanged(@Nullable Resource2<FaceCollectionStatus> resource) {
                if (resource.isSuccess()) {
                    // A successful payload is stored as-is, even when it is null.
                    faceCollectionStatus.setValue(resource.data);
                }
            }
        });
    }


}
