/*
 * Builds a Retrofit DanmuApi service for each request and returns its LiveData result. The danmaku
 * list and send calls go to the MOOC API host through the token client; the other two go to the
 * PanConfig host with MirrorTokenInterceptor and pass the current account's puid.
 */
package com.elnoren.mobile.player.course.danmu;

import androidx.lifecycle.LiveData;

import com.gartetor.to.TData;
import com.elnoren.mobile.player.DanmuApi;
import com.elnoren.mobile.player.danmu.model.RoomData;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.loader.SimpleData;

import app.dalnetia.MirrorTokenInterceptor;
import app.config.DomainConfig;
import app.mirror.PanConfig;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import network.HttpClientBuilder;

import java.util.List;

public class DanmuRepository {

    /**
     * Calls the createChatRoom endpoint with the account's puid and objectId; getAccount must
     * return an account, since it is dereferenced.
     */
    public LiveData<Resource2<String>> getPersonInfo(String resId, String objectId) {
        Account account = AccountManager.getInstance().getAccount();
        return RetrofitProvider.createRetrofitBuilder()
                .addInterceptor(new MirrorTokenInterceptor())
                .build(PanConfig.yunPanUrl)
                .create(DanmuApi.class)
                .createChatRoom(account.getPuid(), objectId);
    }

    /**
     * Time bounds are passed as strings, and the fixed last argument "2000" is sent with every
     * list request.
     */
    public LiveData<Resource2<TData<List<DanmuData>>>> getDanmuList(String courseid, String classid, String mid, String timebegin, String timeend) {
        return new HttpClientBuilder()
                .build(RetrofitProvider.ClientHolder.TOKEN_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(DanmuApi.class)
                .getDanmuList(courseid, classid, mid, timebegin, timeend, "2000");
    }

    /**
     * Requests the room barrage for objectId under the current account's puid; getAccount must
     * return an account.
     */
    public LiveData<Resource2<RoomData>> getRoomData(String resId, String objectId) {
        Account account = AccountManager.getInstance().getAccount();
        return RetrofitProvider.createRetrofitBuilder()
                .addInterceptor(new MirrorTokenInterceptor())
                .build(PanConfig.yunPanUrl)
                .create(DanmuApi.class)
                .getRoomBarrage(account.getPuid(), objectId);
    }

    /**
     * time is the position in whole seconds as a string, as DanmuHelper.sendToServer prepares it.
     */
    public LiveData<Resource2<SimpleData>> sendDanmu(String courseid, String classid, String mid, String content, String time) {
        return new HttpClientBuilder()
                .build(RetrofitProvider.ClientHolder.TOKEN_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(DanmuApi.class)
                .sendDanmu(courseid, classid, mid, content, time);
    }
}
