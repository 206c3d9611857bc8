/*
 * Backs a screen that edits one member's permissions on a cloud folder. loadSettings gets
 * AuthSetting rows built from params.folder and params.person and publishes them through
 * settingList. updateSetting applies a toggle to both the matching row and params.person.
 * saveSettings sends the rows, serialized by buildSaveJson, to updateMemberAuth, and
 * handleSaveResponse updates loading, toastMessage, saved and finishRequest. setParams must run
 * first, as every method here reads params.
 */
package com.elnoren.mobile.dalnetia.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.elnoren.mobile.dalnetia.bean.AuthSetting;
import com.elnoren.mobile.dalnetia.bean.CloudBaseResponse;
import com.elnoren.mobile.dalnetia.ui.UnitCloudPersonSettingActivity;
import com.elnoren.mobile.mirror.bean.MirrorConfig;
import com.elnoren.study.account.AccountManager;

import app.net2.Resource2;

import cloud.belrafen.api.CloudMemberApi;

import app.util4.CommonUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnitCloudEditAuthViewModel extends AndroidViewModel {
    public UnitCloudPersonSettingActivity.Params params;

    public MediatorLiveData<List<AuthSetting>> settingList = new MediatorLiveData<>();
    public MediatorLiveData<String> toastMessage = new MediatorLiveData<>();
    public MediatorLiveData<Boolean> loading = new MediatorLiveData<>();
    /**
     * Posted true after each toggle in updateSetting and set false after a successful save; it
     * stays null until one of these happens.
     */
    public MediatorLiveData<Boolean> finishRequest = new MediatorLiveData<>();
    public List<AuthSetting> settings = new ArrayList<>();
    /**
     * Set true on the first successful save and never reset here.
     */
    public boolean saved = false;

    public CloudMemberApi repository = new CloudMemberApi();

    public UnitCloudEditAuthViewModel(@NonNull Application application) {
        super(application);
    }

    public MediatorLiveData<List<AuthSetting>> getSettingList() {
        return settingList;
    }

    public UnitCloudPersonSettingActivity.Params getParams() {
        return params;
    }

    public void loadSettings() {
        // The rows are derived from params.folder and params.person, so reloading after
        // params.person changes reflects the new flags.
        LiveData<List<AuthSetting>> liveData = repository.buildAuthSettings(params.folder, params.person);
        settingList.addSource(liveData, new Observer<List<AuthSetting>>() {
            @Override
            public void onChanged(@Nullable List<AuthSetting> authSettings) {
                // The source is removed on its first emission, so each call gives one update.
                settingList.removeSource(liveData);
                // A result that CommonUtils2.allCollectionsNotEmpty rejects leaves settings and
                // settingList as they were.
                if (CommonUtils2.allCollectionsNotEmpty(authSettings)) {
                    settings.clear();
                    settings.addAll(authSettings);
                    settingList.postValue(settings);
                }
            }
        });
    }

    public MediatorLiveData<Boolean> getLoading() {
        return loading;
    }

    public MediatorLiveData<Boolean> getFinishRequest() {
        return finishRequest;
    }

    public MediatorLiveData<String> getToastMessage() {
        return toastMessage;
    }

    public boolean isSaved() {
        return saved;
    }

    public void setParams(UnitCloudPersonSettingActivity.Params params) {
        if (params.mirrorConfig == null)
            params.mirrorConfig = new MirrorConfig(AccountManager.getInstance().getAccount().getFid(),
                    0, "");
        this.params = params;
    }

    public void saveSettings() {
        final LiveData<Resource2<CloudBaseResponse>> liveData = repository.updateMemberAuth(
                params.fid, params.folder != null ? params.folder.getResid() : "0",
                params.mirrorConfig, buildSaveJson());
        // The source is detached from toastMessage once the save completes.
        toastMessage.addSource(liveData, resource -> {
            // Loading emissions keep the source attached; every state, including the final one, is
            // still passed to handleSaveResponse.
            if (resource.isSuccess() || resource.isError()) toastMessage.removeSource(liveData);
            handleSaveResponse(resource);
        });
    }

    /**
     * Builds a one-element array holding the person's id, isChange 1 and a 1/0 flag per row
     * option; e.g. open checked, create unchecked and download checked give
     * [{"id":…,"isChange":1,"open":1,"create":0,"upload":0,"download":1,"save":1,"forward":1}]. A
     * throw from put still returns the array, which may be empty.
     */
    public final String buildSaveJson() {
        JSONArray array = new JSONArray();
        try {
            JSONObject json = new JSONObject();
            json.put("id", params.person.getId());
            json.put("isChange", 1);
            for (AuthSetting setting : settings) {
                if ("create".equals(setting.getOptions())) {
                    json.put(setting.getOptions(), setting.isChecked() ? 1 : 0);
                    // The create row also sets upload, and the download row also sets save and
                    // forward, matching the links that updateSetting applies to params.person.
                    json.put("upload", setting.isChecked() ? 1 : 0);
                } else if ("download".equals(setting.getOptions())) {
                    json.put(setting.getOptions(), setting.isChecked() ? 1 : 0);
                    json.put("save", setting.isChecked() ? 1 : 0);
                    json.put("forward", setting.isChecked() ? 1 : 0);
                } else {
                    json.put(setting.getOptions(), setting.isChecked() ? 1 : 0);
                }
            }
            array.put(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array.toString();
    }

    private void handleSaveResponse(Resource2<CloudBaseResponse> response) {
        if (response.isLoading()) {
            loading.postValue(true);
        } else if (response.isSuccess()) {
            loading.postValue(false);
            if (response.data != null) {
                String msg = response.data.getMsg();
                if (response.data.getResult()) {
                    if (CommonUtils2.isEmpty(msg)) msg = "操作成功";
                    // Only a successful result marks the edits as saved; a failed result just
                    // shows the message.
                    saved = true;
                    finishRequest.setValue(false);
                } else {
                    if (CommonUtils2.isEmpty(msg)) msg = "操作失败";
                }
                toastMessage.setValue(msg);
            }
        } else if (response.isError()) {
            // On error no toast is posted, so the user gets no message from this path.
            loading.postValue(false);
        }
    }

    /**
     * Finds the row whose option equals the item's, mirrors the toggle into params.person with the
     * same create/upload and download/save/forward links used in buildSaveJson, then sets the
     * row's checked flag.
     */
    public void updateSetting(boolean isChecked, AuthSetting item) {
        for (AuthSetting setting : settings) {
            if (Objects.equals(item.getOptions(), setting.getOptions())) {
                if ("open".equals(setting.getOptions())) {
                    params.person.setOpen(isChecked ? 1 : 0);
                    // Toggling open also rebuilds the rows from the updated person through
                    // loadSettings.
                    loadSettings();
                } else if ("create".equals(setting.getOptions())) {
                    params.person.setCreate(isChecked ? 1 : 0);
                    params.person.setUpload(isChecked ? 1 : 0);
                } else if ("delete".equals(setting.getOptions())) {
                    params.person.setDelete(isChecked ? 1 : 0);
                } else if ("download".equals(setting.getOptions())) {
                    params.person.setDownload(isChecked ? 1 : 0);
                    params.person.setSave(isChecked ? 1 : 0);
                    params.person.setForward(isChecked ? 1 : 0);
                } else if ("rename".equals(setting.getOptions())) {
                    params.person.setRename(isChecked ? 1 : 0);
                } else if ("move".equals(setting.getOptions())) {
                    params.person.setMove(isChecked ? 1 : 0);
                }
                setting.setChecked(isChecked);
                break;
            }
        }
        // Both posts happen even when no row matched the item.
        finishRequest.postValue(true);
        settingList.postValue(settings);
    }
}
