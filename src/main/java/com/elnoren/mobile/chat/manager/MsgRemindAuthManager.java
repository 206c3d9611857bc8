package com.elnoren.mobile.chat.manager;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.elnoren.mobile.notify.NoticeApi;
import com.elnoren.mobile.notify.bean.NoticeSendAuthInfo;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;

import app.net2.Resource2;
import app.net2.RetrofitProvider;

/**
 * What reminders the account may send to those who haven't read a chat message (mail, SMS,
 * voice), as the notice server answers; the answer is kept once it came.
 */
public class MsgRemindAuthManager {
    private static MsgRemindAuthManager instance;

    private NoticeSendAuthInfo authInfo;

    public static synchronized MsgRemindAuthManager getInstance(Context context) {
        if (instance == null) {
            instance = new MsgRemindAuthManager();
        }
        return instance;
    }

    /** The account's reminder rights; null when the server can't be asked or refuses. */
    public LiveData<NoticeSendAuthInfo> loadAuthInfo() {
        final MediatorLiveData<NoticeSendAuthInfo> result = new MediatorLiveData<>();
        if (authInfo != null) {
            result.setValue(authInfo);
            return result;
        }
        NoticeApi api = RetrofitProvider.createTokenRetrofit("https://notice.example/").create(NoticeApi.class);
        final LiveData<Resource2<TData<NoticeSendAuthInfo>>> source =
                api.getNoticeSendAuth(AccountManager.getInstance().getAccount().getPuid(), null, null);
        result.addSource(source, resource -> {
            if (resource == null || resource.isLoading()) {
                return;
            }
            result.removeSource(source);
            TData<NoticeSendAuthInfo> data = resource.isSuccess() ? resource.data : null;
            if (data != null && data.getResult() == 1) {
                authInfo = data.getData();
            }
            result.setValue(authInfo);
        });
        return result;
    }
}
