/*
 * Keeps the launch Params and the last QrcodeInfo stored by the dialog, and exposes the
 * invite-code request as LiveData.
 */
package com.elnoren.study.mine;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.gartetor.to.TData;

import app.net2.Resource2;
import app.net2.RetrofitProvider;

public class QrcodeViewModel extends AndroidViewModel {

    public QrcodeDialogFragment.Params params;
    public QrcodeInfo qrcodeInfo;

    public QrcodeViewModel(@NonNull Application application, @NonNull QrcodeDialogFragment.Params params) {
        super(application);
        this.params = params;
    }

    public QrcodeDialogFragment.Params getParams() {
        return this.params;
    }

    public QrcodeInfo getQrcodeInfo() {
        return qrcodeInfo;
    }

    /**
     * 请求拉取获取信息
     */
    public LiveData<Resource2<TData<QrcodeInfo>>> fetchQrcode() {
        // Each call builds a new Retrofit client and API call for the profile's puid, so params
        // and its personalInfo must be non-null. The returned LiveData reports the loading,
        // success and error states.
        return RetrofitProvider.createRetrofit("https://api.example/").create(MineApi.class).getInviteCode(params.personalInfo.getPuid());
    }

    public void setQrcodeInfo(QrcodeInfo qrcodeInfo) {
        this.qrcodeInfo = qrcodeInfo;
    }
}
