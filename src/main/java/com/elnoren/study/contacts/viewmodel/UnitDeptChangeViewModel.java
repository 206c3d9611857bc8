/*
 * Calls the API's getLastUpdateTimeInUnitDept for the given fid and the current account's puid,
 * and hands the result to the caller as LiveData. The API's LiveData is observed with the Context
 * cast to LifecycleOwner, so the Context must be a LifecycleOwner. Only a successful response with
 * data is posted; any other outcome posts nothing, so the returned LiveData may never emit.
 */
package com.elnoren.study.contacts.viewmodel;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;

import app.net2.Resource2;
import app.net2.RetrofitProvider;

import app.contacts.api.ContactsApi;

public class UnitDeptChangeViewModel extends AndroidViewModel {

    public UnitDeptChangeViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData changeUnitDept(Context pContext,String fid){

        // A new LiveData per call, typed as raw TData, which holds the response's TData<String>.
        MediatorLiveData<TData> result = new MediatorLiveData<>();
        RetrofitProvider.createRetrofitMaybeToken("https://contactsyd.example/", true)
                .create(ContactsApi.class)
                .getLastUpdateTimeInUnitDept(fid,AccountManager.getInstance().getAccount().getPuid())
                .observe((LifecycleOwner) pContext, new Observer<Resource2<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<String>> pTDataApiResponse) {
                        if (pTDataApiResponse.isSuccess()) {
                            if (pTDataApiResponse.data != null) {
                                result.postValue(pTDataApiResponse.data);
                            } else {
                                pTDataApiResponse.isError();
                            }
                        }
                    }
                });
        return result;
    }
}
