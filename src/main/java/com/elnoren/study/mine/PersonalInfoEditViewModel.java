/*
 * Supplies the profile-edit screen with the user's unit account and a head-image URL, both as
 * MediatorLiveData fed by LiveData sources from MineRepository. The constructor posts the URL
 * cached in HomeBackgroundStore for the current puid, then calls loadAvatar, which replaces it
 * with the server value and writes that back to the store. uploadFromUri chains loading a file
 * from a URI into uploading it, and saveHomeBackground stores a chosen URL and shows it at once.
 * The static access methods give the anonymous observers and lambdas a way to reach the fields.
 */
package com.elnoren.study.mine;

import android.app.Application;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.arch.core.util.Function;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;

import app.net2.Resource2;

import com.elnoren.android.file.UriFile;
import com.elnoren.mobile.login.personalInfo.UnitAccountData;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;
import com.gartetor.util.ImageLoader2;

public class PersonalInfoEditViewModel extends AndroidViewModel {
    public MineRepository repository;
    public final MediatorLiveData<UnitAccountData> unitAccountLiveData = new MediatorLiveData<>();
    /**
     * Holds the URL first from the local store, then from the server, or from saveHomeBackground.
     */
    public MediatorLiveData<String> avatarLiveData = new MediatorLiveData<>();
    /**
     * Base address only; buildUploadHeadUrl appends the query string on each use.
     */
    public String uploadHeadUrl = "https://learn.example/apis/user/uploadhead?";

    public PersonalInfoEditViewModel(@NonNull Application application) {
        super(application);

        repository = new MineRepository();
        // The cached value is posted before the network request so observers have something to
        // show while it runs.
        String homeBackground = HomeBackgroundStore.getHomeBackground(application, AccountManager.getInstance().getAccount().getPuid());
        avatarLiveData.postValue(homeBackground);
        loadAvatar();
    }

    public static MediatorLiveData<UnitAccountData> accessUnitAccountLiveData(PersonalInfoEditViewModel model) {
        return model.unitAccountLiveData;
    }

    public static MineRepository accessRepository(PersonalInfoEditViewModel model) {
        return model.repository;
    }

    public static MediatorLiveData<String> accessAvatarLiveData(PersonalInfoEditViewModel model) {
        return model.avatarLiveData;
    }

    public static String accessUploadHeadUrl(PersonalInfoEditViewModel model) {
        return model.buildUploadHeadUrl();
    }

    public final String buildUploadHeadUrl() {
        // The query string is fetched on every call, so each upload URL is built fresh.
        return uploadHeadUrl + ImageLoader2.getQueryString();
    }

    public MediatorLiveData<UnitAccountData> getUnitAccountLiveData() {
        return unitAccountLiveData;
    }

    public MediatorLiveData<String> getAvatarLiveData() {
        return avatarLiveData;
    }

    public void loadUnitAccount() {
        // Guests get null without any request.
        if (AccountManager.getInstance().isGuest()) {
            unitAccountLiveData.postValue(null);
            return;
        }

        LiveData<Resource2<ResponseResult<UnitAccountData>>> data = repository.getUnitAccounts(AccountManager.getInstance().getAccount().getPuid());
        unitAccountLiveData.addSource(data, new Observer<Resource2<ResponseResult<UnitAccountData>>>() {
            @Override
            public void onChanged(@Nullable Resource2<ResponseResult<UnitAccountData>> apiResponse) {
                // A value is posted only when the request succeeded and the result code is 1; any
                // other response leaves the current value unchanged.
                if (apiResponse.isSuccess()) {
                    ResponseResult<UnitAccountData> responseResult = apiResponse.data;
                    if (responseResult.getResult() == 1) {
                        accessUnitAccountLiveData(PersonalInfoEditViewModel.this).postValue(responseResult.getData());
                    }
                }
            }
        });
    }

    public void loadAvatar() {
        LiveData<Resource2<Result<String>>> data = repository.getPhotoUrl(AccountManager.getInstance().getAccount().getPuid());
        avatarLiveData.addSource(data, new Observer<Resource2<Result<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result<String>> apiResponse) {
                if (apiResponse.isSuccess()) {
                    Result<String> result = apiResponse.data;
                    if (result.getResult() == 1) {
                        String url = result.getData();
                        // The server URL is stored before it is posted, so the next construction
                        // starts from the same cached value.
                        accessRepository(PersonalInfoEditViewModel.this).setHomeBackground(PersonalInfoEditViewModel.this.getApplication(),
                                AccountManager.getInstance().getAccount().getPuid(),
                                url);

                        accessAvatarLiveData(PersonalInfoEditViewModel.this).postValue(url);
                    }
                }
            }
        });
    }

    public void saveHomeBackground(String url) {
        repository.setHomeBackground(getApplication(), AccountManager.getInstance().getAccount().getPuid(), url);
        // Unlike the observers above, this uses setValue, which LiveData allows only on the main
        // thread.
        avatarLiveData.setValue(url);
    }

    public LiveData<Resource2<Result<String>>> uploadFromUri(Uri uri) {
        // Any URI that is neither a file nor a media URI gets a LiveData that never emits.
        if (!(UriFile.isFileUri(uri) || UriFile.isMediaUri(uri))) {
            return new MutableLiveData<>();
        }

        LiveData<UriFile> fileData = UriFile.factory().getLoader().loadFile(getApplication(), uri);
        // Each file emitted starts an upload to a freshly built URL, and switchMap passes on only
        // the latest upload's results.
        return Transformations.switchMap(fileData, (UriFile input) -> {
                return accessRepository(PersonalInfoEditViewModel.this)
                        .uploadFile(accessUploadHeadUrl(PersonalInfoEditViewModel.this), input);
        });
    }

    public LiveData<Result<String>> uploadFile(UriFile uriFile) {
        // Uploads through uploadBanner; the result is returned to the caller and avatarLiveData is
        // not updated.
        return repository.uploadBanner(getApplication(), uriFile);
    }
}
