/*
 * Keeps one app-wide LiveData of the login configuration and fills it from a network request on
 * demand. Callers observe getLoginConfig and call fetchLoginConfig; each fetch adds a one-shot
 * source to the shared MediatorLiveData, which forwards only a successful result.
 */
package com.elnoren.mobile.study.account;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import app.net2.Resource2;
import app.net2.RetrofitProvider;
import api.service.LoginApi;

import com.gartetor.to.TData;
import com.elnoren.mobile.study.bean.LoginConfig;

public class LoginConfigManager {

    /**
     * Created eagerly, so every caller observes the same loginConfigLiveData.
     */
    private static LoginConfigManager sInstance = new LoginConfigManager();
    private MediatorLiveData<LoginConfig> loginConfigLiveData = new MediatorLiveData<>();

    public static LoginConfigManager getInstance() {
        return sInstance;
    }

    public LiveData<LoginConfig> getLoginConfig() {
        return loginConfigLiveData;
    }

    public void fetchLoginConfig() {
        LoginApi api = RetrofitProvider.createRetrofit("https://passport2-api.example/").create(LoginApi.class);
        LiveData<Resource2<TData<LoginConfig>>> source = api.loadLoginConfig();
        // A MediatorLiveData only observes its sources while it has an active observer itself, so
        // the response is handled only once something is observing getLoginConfig.
        loginConfigLiveData.addSource(source, new Observer<Resource2<TData<LoginConfig>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<LoginConfig>> apiResponse) {
                if (!apiResponse.isLoading()) {
                    // Removing the source on the first non-loading response makes this observer
                    // one-shot; a failure or a result other than 1 leaves the previously posted
                    // config unchanged.
                    loginConfigLiveData.removeSource(source);
                    if (apiResponse.isSuccess() && apiResponse.data != null) {
                        TData<LoginConfig> dataModel = apiResponse.data;
                        if (dataModel.getResult() == 1) {
                            loginConfigLiveData.postValue(dataModel.getData());
                        }
                    }
                }
            }
        });
    }
}
