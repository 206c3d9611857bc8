/*
 * Runs a user search through Retrofit and publishes the first match in personData, or null. Each
 * search cancels the previous call, and a cancelled call posts nothing, so only the newest keyword
 * can produce a result. A missing body, data or list, an empty list, a null first entry, or any
 * failure that is not a cancellation all post null.
 */
package com.elnoren.mobile.chat.ui;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MediatorLiveData;

import com.elnoren.android.log.LogFacade;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.to.TDataList;

import app.chat3.CustomerServiceApi;
import app.net2.RetrofitProvider;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddFriendSearchViewModel extends AndroidViewModel {
    /**
     * Only the first page of 20 is requested, and only its first entry is used.
     */
    public static final int PAGE_SIZE = 20;
    public static final int FIRST_PAGE = 1;
    public MediatorLiveData<ContactPersonInfo> personData = new MediatorLiveData<>();
    public Call<TDataList<ContactPersonInfo>> call;

    public AddFriendSearchViewModel(@NonNull Application application) {
        super(application);
    }

    public MediatorLiveData<ContactPersonInfo> getPersonData() {
        return personData;
    }

    public void search(String keyword) {
        // Cancels the previous request so that a slower, older search does not post after the
        // newer one.
        if (call != null) {
            call.cancel();
        }
        // A new service is built for every search, using the token-carrying builder.
        CustomerServiceApi serviceApi = RetrofitProvider
                .createRetrofitBuilderWithToken()
                .build("https://learn.example/")
                .create(CustomerServiceApi.class);
        call = serviceApi.searchUsers(keyword, FIRST_PAGE, PAGE_SIZE);
        call.enqueue(new Callback<TDataList<ContactPersonInfo>>() {
            @Override
            public void onFailure(Call<TDataList<ContactPersonInfo>> call, Throwable t) {
                LogFacade.createWriter().log("onFailure = " + t.getMessage());
                // Retrofit reports cancellation through onFailure; returning here keeps a
                // superseded search from posting null over the newer result.
                if (call.isCanceled()) {
                    return;
                }
                // postValue can be called from any thread; observers see null, the same value as
                // "no match".
                personData.postValue(null);
            }

            @Override
            public void onResponse(Call<TDataList<ContactPersonInfo>> call,
                          Response<TDataList<ContactPersonInfo>> response) {
                LogFacade.createWriter().log("onResponse");
                // Stays null unless every level down to the first list entry is present; for
                // example, a list of size 0 posts null.
                ContactPersonInfo info = null;
                if (response != null && response.body() != null) {
                    TDataList<ContactPersonInfo> tData = response.body();
                    if (tData != null && tData.getData() != null
                            && tData.getData().getList() != null) {
                        List<ContactPersonInfo> persons = tData.getData().getList();
                        if (persons.size() > 0 && persons.get(0) != null) {
                            info = persons.get(0);
                        }
                    }
                }
                personData.postValue(info);
            }
        });
    }
}
