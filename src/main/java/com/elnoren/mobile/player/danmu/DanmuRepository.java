/*
 * Loads chat data for a video over HTTP. Each method builds a fresh Retrofit client that adds the
 * mirror token interceptor and points at PanConfig.yunPanUrl. It then calls DanmuApi with the
 * current account's puid and the given objectId. Results come back as LiveData wrapped in
 * Resource2.
 */
package com.elnoren.mobile.player.danmu;

import androidx.lifecycle.LiveData;

import app.dalnetia.MirrorTokenInterceptor;
import app.mirror.PanConfig;
import app.net2.Resource2;
import app.net2.RetrofitProvider;

import com.elnoren.mobile.player.DanmuApi;
import com.elnoren.mobile.player.danmu.model.RoomData;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

public class DanmuRepository {

    public LiveData<Resource2<String>> loadMessages(String resId, String objectId) {
        // The account is read on every call, so the request always uses whoever is logged in at
        // that moment.
        Account account = AccountManager.getInstance().getAccount();
        return RetrofitProvider.createRetrofitBuilder()
                .addInterceptor(new MirrorTokenInterceptor())
                .build(PanConfig.yunPanUrl)
                .create(DanmuApi.class)
                .createChatRoom(
                        account.getPuid(),
                        objectId
                );
    }

    /**
     * Like loadMessages, but it calls getRoomBarrage and returns the result as RoomData.
     */
    public LiveData<Resource2<RoomData>> loadRoomData(String resId, String objectId) {
        Account account = AccountManager.getInstance().getAccount();
        return RetrofitProvider.createRetrofitBuilder()
                .addInterceptor(new MirrorTokenInterceptor())
                .build(PanConfig.yunPanUrl)
                .create(DanmuApi.class)
                .getRoomBarrage(
                        account.getPuid(),
                        objectId
                );
    }
}
