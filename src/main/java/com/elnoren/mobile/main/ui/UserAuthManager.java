/*
 * Holds the current user's operation permissions for the whole process, as a singleton created by
 * double-checked locking on a volatile field. getUserAuth returns the cached value; when nothing
 * is cached and the account is not a guest, it starts a fetch. The fetch result arrives later
 * through an observer, so that first call still returns null. The loading flag stops a second
 * request while one is under way. getRole reports 0 until a value is cached.
 */
package com.elnoren.mobile.main.ui;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.elnoren.mobile.main.Model.CurrentUserAuth;
import com.elnoren.mobile.main.Model.UserAuth;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TMsg;

import app.api.UserApi2;
import app.net2.Resource2;
import app.net2.RetrofitProvider;

public class UserAuthManager {

    public volatile static UserAuthManager instance = null;
    public CurrentUserAuth userAuth;
    public boolean loading;

    public static UserAuthManager getInstance() {
        if (instance == null) {
            synchronized (UserAuthManager.class) {
                if (instance == null) {
                    instance = new UserAuthManager();
                }
            }
        }

        return instance;
    }

    public void fetchUserAuth() {
        if (loading) {
            return;
        }

        loading = true;
        String uid = AccountManager.getInstance().getAccount().getUid();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        UserApi2 userApi = RetrofitProvider.createTokenRetrofit("https://user.service.example/").create(UserApi2.class);
        // Observed without a lifecycle owner; an update that is neither success nor error leaves
        // loading true, which blocks new fetches until a later success or error.
        userApi.getUserAuth(puid, puid, uid).observeForever(new Observer<Resource2<TMsg<UserAuth>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TMsg<UserAuth>> response) {
                if (response.isSuccess()) {
                    loading = false;
                    TMsg<UserAuth> tMsg = response.data;
                    // The value is cached only when the result code is 1 and a message is present;
                    // otherwise the previous value stays.
                    if (tMsg != null && tMsg.getResult() == 1 && tMsg.getMsg() != null) {
                        userAuth = tMsg.getMsg().getOperationAuth();
                    }
                } else if (response.isError()) {
                    loading = false;
                }
            }
        });
    }

    public CurrentUserAuth getUserAuth() {
        if (userAuth == null && !AccountManager.getInstance().isGuest()) {
            fetchUserAuth();
        }
        return userAuth;
    }

    public int getRole() {
        return userAuth == null ? 0 : userAuth.getRole();
    }

    public void setUserAuth(CurrentUserAuth userAuth) {
        this.userAuth = userAuth;
    }

}
