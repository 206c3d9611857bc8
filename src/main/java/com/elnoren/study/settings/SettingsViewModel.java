/*
 * Sends settings changes to the server and reports each outcome as a one-shot LiveData<Boolean>.
 * Each update call creates a fresh MediatorLiveData and attaches the repository request as its
 * source. A static handler then skips loading states, detaches the source on the first final
 * state, and posts true only when the response succeeded with result code 1. A successful
 * recommendation change is also written into the locally stored account config.
 */
package com.elnoren.study.settings;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.gartetor.to.TData;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Recommend;
import com.elnoren.study.account.model.UserConfig;

import java.util.HashMap;

import app.json.JsonUtils;
import app.net2.Resource2;
import app.network.api.ApiRepository;

public class SettingsViewModel extends AndroidViewModel {


    public ApiRepository repository;

    public SettingsViewModel(@NonNull Application application) {
        super(application);
        repository = new ApiRepository();
    }


    /**
     * The query map is passed straight to uploadProblemLog. The returned LiveData reports nothing
     * until someone observes it, because the mediator only listens to its source while active.
     */
    public LiveData<Boolean> updateSettings(HashMap<String, String> queryMap) {
        MediatorLiveData<Boolean> result = new MediatorLiveData<>();
        LiveData<Resource2<TData>> data = repository.uploadProblemLog(queryMap);

        result.addSource(data, resource -> handleSettingsResult(result, data, resource));

        return result;
    }

    public static void handleSettingsResult(MediatorLiveData<Boolean> result, LiveData<Resource2<TData>> data, Resource2<TData> resource) {
        if (resource.isLoading()) {
            return;
        }
        // Removing the source after the first non-loading state makes later emissions from the
        // same request ignored, so each returned LiveData reports one outcome.
        result.removeSource(data);
        // For example, a success whose data has result 0 posts false, as do an error state and a
        // null payload.
        if (resource.isSuccess() && resource.data != null && resource.data.getResult() == 1) {
            result.postValue(true);
        } else {
            result.postValue(false);
        }
    }


    public LiveData<Boolean> updateRecommend(boolean allowRecommend) {
        MediatorLiveData<Boolean> result = new MediatorLiveData<>();

        // Guests are answered with false without sending a request or touching the stored account.
        if (AccountManager.getInstance().isGuest()) {
            result.postValue(false);
            return result;
        }

        Recommend recommend = new Recommend();
        // The server flag is an int, with true sent as 1 and false as 0, serialized to JSON before
        // sending.
        recommend.setAll(allowRecommend ? 1 : 0);
        String recommendJson = JsonUtils.toJson(recommend);
        LiveData<Resource2<TData>> data = repository.setRecommendConfig(recommendJson);

        result.addSource(data, resource -> handleRecommendResult(result, data, allowRecommend, resource));

        return result;
    }

    public static void handleRecommendResult(MediatorLiveData<Boolean> result, LiveData<Resource2<TData>> data, boolean allowRecommend, Resource2<TData> resource) {
        if (resource.isLoading()) {
            return;
        }
        result.removeSource(data);
        if (resource.isSuccess() && resource.data != null && resource.data.getResult() == 1) {
            //save local recommend config

            AccountManager.getInstance().updateAccount(account -> {
            // Existing UserConfig and Recommend objects are reused when present, so any other
            // settings they hold are kept; new ones are created only when missing.
            UserConfig userConfig;
                if (account.getUserConfig() != null) {
                    userConfig = account.getUserConfig();
                } else {
                    userConfig = new UserConfig();
                }

                Recommend recommend;
                if (userConfig.getRecommend() != null) {
                    recommend = userConfig.getRecommend();
                } else {
                    recommend = new Recommend();
                }

                recommend.setAll(allowRecommend ? 1 : 0);
                userConfig.setRecommend(recommend);
                account.setUserConfig(userConfig);
                return true;
            });

            result.postValue(true);
        } else {
            result.postValue(false);
        }
    }

}
