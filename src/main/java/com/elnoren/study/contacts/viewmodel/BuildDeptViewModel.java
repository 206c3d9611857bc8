/*
 * Runs network requests for departments, unit lists, searches and group membership, each through a
 * ContactsApi built by RetrofitProvider, and returns LiveData for the caller to observe. Methods
 * that take a Context observe the API's LiveData with that Context cast to LifecycleOwner, so it
 * must be a LifecycleOwner such as an activity, and the observation ends with that owner's
 * lifecycle. The search methods and getUnitMsgList use Retrofit enqueue instead and post from its
 * callbacks. Results are delivered by postValue, so they reach observers on the main thread after
 * the method has returned. fetchDeptData reuses one shared LiveData; each other method creates a
 * new one per call.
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

import com.elnoren.android.widget.CxToast;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.MultipleUnitsInfo;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.to.TDataListNew;
import com.gartetor.to.TMsgList;

import app.net2.Resource2;
import app.net2.RetrofitProvider;

import app.contacts.api.ContactsApi;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BuildDeptViewModel extends AndroidViewModel {
    /**
     * Shared by every fetchDeptData call and by getResultLiveData, so one observer receives the
     * results of all such calls.
     */
    public MediatorLiveData<TData<String>> resultLiveData = new MediatorLiveData<>();

    public BuildDeptViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Returns the shared resultLiveData as a raw LiveData; its values are TData<String>. Each call
     * starts a new request and adds a new observer under the given Context.
     */
    public LiveData fetchDeptData(Context context, String url, String mName, Map<String, String> map_parameter) {
        RetrofitProvider.createRetrofitMaybeToken("https://learn.example/", true)
                .create(ContactsApi.class)
                .getDeptByUrl(url, mName, map_parameter)
                .observe((LifecycleOwner) context, new Observer<Resource2<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<String>> pTDataApiResponse) {
                        // Nothing is posted unless the response is successful with data. The error
                        // toast is shown when the response is an error.
                        if (pTDataApiResponse.isSuccess()) {
                            if (pTDataApiResponse.data != null) {
                                resultLiveData.postValue(pTDataApiResponse.data);
                            }
                        } else if (pTDataApiResponse.isError()) {
                            // The toast uses the Context passed in, the same object that serves as
                            // the lifecycle owner.
                            CxToast.makeText(context, "操作失败,请稍后重试").show();
                        }
                    }
                });
        return resultLiveData;
    }

    //获取单位列表
    public LiveData<TDataListNew<MultipleUnitsInfo>> getUnitMultipleList(Context pContext, String unitFid) {
        // The current account's puid is sent along with unitFid.
        String puid = AccountManager.getInstance().getAccount().getPuid();
        // A new LiveData per call, so separate calls never see each other's results.
        MediatorLiveData<TDataListNew<MultipleUnitsInfo>> result = new MediatorLiveData<>();
        String liveUnitUrl = "https://structureyd.example/";
        RetrofitProvider.createRetrofitMaybeToken(liveUnitUrl, true)
                .create(ContactsApi.class)
                .getStructures(unitFid,puid)
                .observe((LifecycleOwner) pContext, new Observer<Resource2<TDataListNew<MultipleUnitsInfo>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TDataListNew<MultipleUnitsInfo>> tMsgListApiResponse) {
                        if (tMsgListApiResponse.isSuccess()) {
                            if (tMsgListApiResponse.data != null) {
                                // A successful response that carries data is posted as is.
                                result.postValue(tMsgListApiResponse.data);
                            } else {
                                if (tMsgListApiResponse.isError()) {
                                    result.postValue(null);
                                }
                            }
                        }
                    }
                });
        return result;
    }

    //获取单位列表
    public LiveData<TDataListNew<MultipleUnitsInfo>> getUnitList(Context pContext) {
        // The current account's puid is the only request argument.
        String puid = AccountManager.getInstance().getAccount().getPuid();
        MediatorLiveData<TDataListNew<MultipleUnitsInfo>> result = new MediatorLiveData<>();
        String liveUnitUrl = "https://structureyd.example/";
        RetrofitProvider.createRetrofitMaybeToken(liveUnitUrl, true)
                .create(ContactsApi.class)
                .getUserUnitList(puid)
                .observe((LifecycleOwner) pContext, new Observer<Resource2<TDataListNew<MultipleUnitsInfo>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TDataListNew<MultipleUnitsInfo>> tMsgListApiResponse) {
                        // A success with data posts the data, and an error posts null so observers
                        // can stop waiting. A success without data posts nothing.
                        if (tMsgListApiResponse.isSuccess()) {
                            if (tMsgListApiResponse.data != null) {
                                result.postValue(tMsgListApiResponse.data);
                            }
                        } else if (tMsgListApiResponse.isError()) {
                            result.postValue(null);
                        }
                    }
                });
        return result;
    }

    /**
     * The same object that fetchDeptData returns; observing it before any call still receives the
     * values of later calls.
     */
    public MediatorLiveData<TData<String>> getResultLiveData() {
        return resultLiveData;
    }

    /**
     * No Context is needed, because enqueue runs the request asynchronously and its callbacks post
     * the result. Page and size are sent as decimal strings; for example, page 2 and pageSize 20
     * become "2" and "20".
     */
    public LiveData<TDataList<String>> searchDepts(String kw, int page, int pageSize,String fid) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        MediatorLiveData<TDataList<String>> result = new MediatorLiveData<>();
        RetrofitProvider.createRetrofitMaybeToken("https://uc1-ans.example/", true)
                .create(ContactsApi.class)
                .searchPhonePersons(fid, kw, page + "", pageSize + "")
                .enqueue(new Callback<TDataList<String>>() {
                    @Override
                    public void onResponse(Call<TDataList<String>> call, Response<TDataList<String>> response) {
                        // For a non-2xx response nothing is posted, so observers get no value at
                        // all. onFailure posts null.
                        if (response.isSuccessful()) {
                            // A 2xx response with an empty body posts null, the same value
                            // onFailure posts.
                            result.postValue(response.body());
                        }
                    }

                    @Override
                    public void onFailure(Call<TDataList<String>> call, Throwable t) {
                        // Posting null on failure lets observers tell that the request has ended.
                        result.postValue(null);
                    }
                });
        return result;
    }

    /**
     * Handles the response the same way as searchDepts; fid, page, pageSize and the parameter map
     * are passed to the API.
     */
    public LiveData<TDataList<String>> searchDeptsWithParams(String kw, int page, int pageSize,String fid,Map<String, String> map_parameter) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        MediatorLiveData<TDataList<String>> result = new MediatorLiveData<>();
        RetrofitProvider.createRetrofitMaybeToken("https://uc1-ans.example/", true)
                .create(ContactsApi.class)
                .searchPhonePersonsWithParams(fid, page + "", pageSize + "", map_parameter)
                .enqueue(new Callback<TDataList<String>>() {
                    @Override
                    public void onResponse(Call<TDataList<String>> call, Response<TDataList<String>> response) {
                        if (response.isSuccessful()) {
                            result.postValue(response.body());
                        }
                    }

                    @Override
                    public void onFailure(Call<TDataList<String>> call, Throwable t) {
                        result.postValue(null);
                    }
                });
        return result;
    }

    /**
     * Posts the whole Resource2 and not just its data, so observers can check its status. A toast
     * is shown when isError is true.
     */
    public LiveData<Resource2<String>> addToGroup(Context context, String fid, String group) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        String uid = AccountManager.getInstance().getAccount().getUid();
        // A new LiveData per call.
        MediatorLiveData<Resource2<String>> result = new MediatorLiveData<>();
        RetrofitProvider.createRetrofitMaybeToken("https://uc1-ans.example/", true)
                .create(ContactsApi.class)
                .getUserDepts(fid,puid,group)
                .observe((LifecycleOwner) context, new Observer<Resource2<String>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<String> pTDataApiResponse) {
                        // A success whose data is null posts nothing, so observers receive only
                        // successes that carry data or error results.
                        if (pTDataApiResponse.isSuccess()) {
                            if (pTDataApiResponse.data != null) {
                                result.postValue(pTDataApiResponse);
                            }
                        } else if (pTDataApiResponse.isError()) {
                            CxToast.makeText(context, "操作失败,请稍后重试").show();
                            result.postValue(pTDataApiResponse);
                        }
                    }
                });
        return result;
    }

    /**
     * Posts the body of any 2xx response, which may be null. A non-2xx response posts nothing; a
     * network failure posts null.
     */
    public LiveData<TMsgList<MultipleUnitsInfo>> getUnitMsgList() {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        MediatorLiveData<TMsgList<MultipleUnitsInfo>> result = new MediatorLiveData<>();
        // Because of enqueue, no lifecycle owner is needed, and the request runs even if nobody
        // observes the result.
        RetrofitProvider.createRetrofitMaybeToken("https://uc1-ans.example/", true)
                .create(ContactsApi.class)
                .getPhoneUserUnits(puid)
                .enqueue(new Callback<TMsgList<MultipleUnitsInfo>>() {
                    @Override
                    public void onResponse(Call<TMsgList<MultipleUnitsInfo>> call, Response<TMsgList<MultipleUnitsInfo>> response) {
                        if (response.isSuccessful()) {
                            result.postValue(response.body());
                        }
                    }

                    @Override
                    public void onFailure(Call<TMsgList<MultipleUnitsInfo>> call, Throwable t) {
                        result.postValue(null);
                    }
                });
        return result;
    }
}
