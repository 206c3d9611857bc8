/*
 * Holds the state of a password screen for a live: the screen params, whether the password is
 * shown in plain text, and two observable results. requestVerification asks whether a live needs a
 * password, and verifyPassword checks one. Each attaches a fresh repository LiveData to a
 * MediatorLiveData, waits for the first update that is not loading, then detaches it and publishes
 * the data or null. Observers therefore get at most one value per request, with null meaning the
 * request failed. setParams must run before getUserText, getYgTimeText or verifyPassword, which
 * all read through params.
 */
package com.elnoren.mobile.live.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.elnoren.mobile.R;
import com.elnoren.mobile.live.LiveVerificationActivity;
import com.elnoren.mobile.live.bean.response.LorreRia;
import com.elnoren.mobile.live.bean.response.PwdVerification;

import app.live.LorreRiaRepository;
import app.net2.Resource2;

public class LiveVerificationViewModel extends AndroidViewModel {

    public LiveVerificationActivity.Params params;

    public final MediatorLiveData<PwdVerification> verificationResult = new MediatorLiveData<>();
    public final MediatorLiveData<LorreRia> lorreRiaResult = new MediatorLiveData<>();

    public boolean passwordShow;

    public LiveVerificationViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Null and loading updates are ignored; the first other update removes the source, so later
     * emissions from that LiveData are not forwarded. Success publishes resource.data, error
     * publishes null, and any other status publishes nothing.
     */
    private void handleLorreRia(LiveData<Resource2<LorreRia>> source, Resource2<LorreRia> resource) {
        if (resource != null && !resource.isLoading()) {
            lorreRiaResult.removeSource(source);
            if (resource.isSuccess()) {
                lorreRiaResult.setValue(resource.data);
            } else if (resource.isError()) {
                lorreRiaResult.setValue(null);
            }
        }
    }

    /**
     * Same flow as handleLorreRia; a null on verificationResult means the query failed, which
     * observers must tell apart from an object whose data is not 1.
     */
    private void handleVerification(LiveData<Resource2<PwdVerification>> source, Resource2<PwdVerification> resource) {
        if (resource != null && !resource.isLoading()) {
            verificationResult.removeSource(source);
            if (resource.isSuccess()) {
                verificationResult.setValue(resource.data);
            } else if (resource.isError()) {
                verificationResult.setValue(null);
            }
        }
    }

    public int getTitleRes() {
        return R.string.live;
    }

    public LiveVerificationActivity.Params getParams() {
        return params;
    }

    /**
     * Joins the localized label with the user name from the live params.
     */
    public String getUserText() {
        return getApplication().getResources().getString(R.string.live_user) + params.getLiveParams().getUserName();
    }

    public String getYgTimeText() {
        return getApplication().getResources().getString(R.string.live_yd_time) + params.getLiveParams().getYgDate();
    }

    public boolean isPasswordShow() {
        return passwordShow;
    }

    /**
     * Each call adds its own source, so overlapping calls stay attached side by side and each sets
     * the value once it settles.
     */
    public void requestVerification(String liveId) {
        LiveData<Resource2<PwdVerification>> source = LorreRiaRepository.fetchPwdVerification(liveId);
        verificationResult.addSource(source, resource -> handleVerification(source, resource));
    }

    /**
     * The live id comes from params, not from an argument.
     */
    public void verifyPassword(String pwd) {
        LiveData<Resource2<LorreRia>> source = LorreRiaRepository.checkLorreRia(params.getLiveParams().getLiveId(), pwd);
        lorreRiaResult.addSource(source, liveResource -> handleLorreRia(source, liveResource));
    }

    public void setParams(LiveVerificationActivity.Params params) {
        this.params = params;
    }

    public MediatorLiveData<PwdVerification> getVerificationResult() {
        return verificationResult;
    }

    public void setPasswordShow(boolean passwordShow) {
        this.passwordShow = passwordShow;
    }

    public MediatorLiveData<LorreRia> getLorreRiaResult() {
        return lorreRiaResult;
    }
}
