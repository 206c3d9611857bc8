/*
 * Drives a live password screen: loadVerification asks the repository whether a password is
 * needed, and verifyPassword submits one. Each feeds its own MediatorLiveData, which the screen
 * observes. Each request's LiveData is added as a source and removed once it leaves the loading
 * state, so a finished request stops pushing values. params must be set before verifyPassword or
 * the two text getters are called, because they read the live id, date and user name from it.
 */
package com.elnoren.mobile.rklive.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.elnoren.mobile.R;
import com.elnoren.mobile.rklive.RkLiveVerificationActivity;
import com.elnoren.mobile.rklive.bean.response.LorreRia;
import com.elnoren.mobile.rklive.bean.response.PwdVerification;

import app.net2.Resource2;

import live.pwd.LorreRiaRepository;

public class RkLiveVerificationViewModel extends AndroidViewModel {

    public final MediatorLiveData<PwdVerification> verificationResult = new MediatorLiveData<>();
    public final MediatorLiveData<LorreRia> lorreRiaResult = new MediatorLiveData<>();
    public RkLiveVerificationActivity.Params params;
    public boolean passwordShow;


    public RkLiveVerificationViewModel(@NonNull Application application) {
        super(application);
    }


    // Detaches the source once loading has finished; an error yields a null value
    private void handleVerificationResult(LiveData<Resource2<PwdVerification>> result, Resource2<PwdVerification> resource) {
        // Null and loading states are skipped, so the source stays attached until a final success
        // or error arrives.
        if (resource == null || resource.isLoading()) return;
        verificationResult.removeSource(result);
        if (resource.isSuccess()) {
            verificationResult.setValue(resource.data);
        } else if (resource.isError()) {
            verificationResult.setValue(null);
        }
    }

    private void handleLorreRiaResult(LiveData<Resource2<LorreRia>> result, Resource2<LorreRia> resource) {
        if (resource == null || resource.isLoading()) return;

        // The source is removed before the value is set, so this request cannot deliver again; an
        // error gives observers null.
        lorreRiaResult.removeSource(result);

        if (resource.isSuccess()) {
            lorreRiaResult.setValue(resource.data);
        } else if (resource.isError()) {
            lorreRiaResult.setValue(null);
        }
    }

    public void loadVerification(String liveId) {
        LiveData<Resource2<PwdVerification>> result = LorreRiaRepository.fetchPwdStatus(liveId);
        // Each call adds a new source, and the lambda captures this call's result, so only that
        // source is detached when it finishes.
        verificationResult.addSource(result, re -> handleVerificationResult(result, re));

    }


    public void verifyPassword(String pwd) {
        // params must already be set; a null params throws NullPointerException here.
        LiveData<Resource2<LorreRia>> result = LorreRiaRepository.submitPassword(params.getLiveParams().getLiveId(), pwd);
        lorreRiaResult.addSource(result, re -> handleLorreRiaResult(result, re));
    }

    public int getTitleResId() {
        return R.string.live;
    }

    public RkLiveVerificationActivity.Params getParams() {
        return params;
    }

    public void setParams(RkLiveVerificationActivity.Params params) {
        this.params = params;
    }

    public boolean isPasswordShow() {
        return passwordShow;
    }

    public void setPasswordShow(boolean passwordShow) {
        this.passwordShow = passwordShow;
    }

    public MediatorLiveData<PwdVerification> getVerificationResult() {
        return verificationResult;
    }

    public MediatorLiveData<LorreRia> getLorreRiaResult() {
        return lorreRiaResult;
    }


    public String getYgDateText() {
        // Prefixes the date taken from params with a localized label; no formatting is applied
        // here.
        return getApplication().getResources().getString(R.string.live_yd_time) + params.getLiveParams().getYgDate();
    }

    public String getUserNameText() {
        return getApplication().getResources().getString(R.string.live_user) + params.getLiveParams().getUserName();
    }


}
