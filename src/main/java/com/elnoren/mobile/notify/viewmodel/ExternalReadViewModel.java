/*
 * Fetches external-reader data for a notice over the network and hands it to the UI as LiveData.
 * Each method builds a service from RetrofitProvider, gets the NoticeApi LiveData, observes it
 * with the caller's context as lifecycle owner, and copies only successful, non-null payloads into
 * a new MediatorLiveData that it returns. That result never receives loading or failure states.
 * The context passed in must therefore implement LifecycleOwner.
 */
package com.elnoren.mobile.notify.viewmodel;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.notify.NoticeApi;
import com.elnoren.mobile.notify.bean.ExternalReadDetailsInfo;
import com.elnoren.mobile.notify.bean.ExternalReadListInfo;
import com.elnoren.mobile.notify.bean.TListNewData;

import app.net2.Resource2;
import app.net2.RetrofitProvider;

public class ExternalReadViewModel extends AndroidViewModel {

    public ExternalReadViewModel(@NonNull Application application) {
        super(application);
    }

    //获取外部人员阅读详情
    public LiveData<TListNewData<ExternalReadDetailsInfo>> getExternalDetails(Context context, String type, String sid,
                                                                              String browserType, String offVal, String pageSize){
        // A new holder is made on each call, with no sources added. It only gives the observer
        // below somewhere to post, so separate calls never share results.
        MediatorLiveData<TListNewData<ExternalReadDetailsInfo>> result = new MediatorLiveData<>();
        LiveData<Resource2<TListNewData<ExternalReadDetailsInfo>>> source = RetrofitProvider.createRetrofitMaybeToken("https://reader.example/",true)
                .create(NoticeApi.class).getReadLogList(type,sid,browserType,offVal,pageSize);
        // The cast throws ClassCastException unless the context is a LifecycleOwner such as an
        // activity, and the observation ends when that owner is destroyed.
        source.observe((LifecycleOwner) context, new Observer<Resource2<TListNewData<ExternalReadDetailsInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TListNewData<ExternalReadDetailsInfo>> pTDataApiResponse) {
                if (pTDataApiResponse.isSuccess()) {
                    if (pTDataApiResponse.data != null) {
                        // postValue is used, so the value reaches observers on a later main-thread
                        // pass rather than at once.
                        result.postValue(pTDataApiResponse.data);
                    } else if (pTDataApiResponse.isError()) {
                        CxToast.makeText(context, "").show();
                    }
                }
            }
        });
        return result;
    }

    //外部人员阅读列表
    public LiveData<TListNewData<ExternalReadListInfo>> getExternalList(Context context, String type, String sid, String needCount){
        MediatorLiveData<TListNewData<ExternalReadListInfo>> result = new MediatorLiveData<>();
        // Same flow as getExternalDetails, but it asks for the external read list and passes
        // needCount through unchanged.
        LiveData<Resource2<TListNewData<ExternalReadListInfo>>> source = RetrofitProvider.createRetrofitMaybeToken("https://reader.example/",true)
                .create(NoticeApi.class).getExternalReadList(type,sid,needCount);
        source.observe((LifecycleOwner) context, new Observer<Resource2<TListNewData<ExternalReadListInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TListNewData<ExternalReadListInfo>> pTDataApiResponse) {
                if (pTDataApiResponse.isSuccess()) {
                    if (pTDataApiResponse.data != null) {
                        result.postValue(pTDataApiResponse.data);
                    } else if (pTDataApiResponse.isError()) {
                        CxToast.makeText(context, "").show();
                    }
                }
            }
        });
        return result;
    }
}
