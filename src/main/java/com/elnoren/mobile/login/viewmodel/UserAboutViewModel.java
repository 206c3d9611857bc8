/*
 * Forwards requests about another user's profile to UserDataSource. These cover circle lists,
 * circle and bbs data, follow and shared-subscribe state, follower lists, shielding and auth
 * updates. Each method returns the data source's LiveData as is, filling in the current account's
 * puid where the request needs the viewer's identity. The methods that branch only choose which
 * request to issue.
 */
package com.elnoren.mobile.login.viewmodel;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import app.api.UserDataSource;
import app.net2.Resource2;
import app.util4.CommonUtils2;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.login.model.AttentionState;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.PersonGroup;
import com.gartetor.loader.ListData;
import com.gartetor.loader.SimpleData;
import com.gartetor.to.TMsg;

import okhttp3.MultipartBody;

public class UserAboutViewModel extends AndroidViewModel {
    public static final int TYPE_JOINED = 1;
    public static final int TYPE_CREATED = 2;
    /**
     * The number of circles requested per page by both circle-list methods.
     */
    public static final int PAGE_SIZE = 20;
    public UserDataSource repository = new UserDataSource();

    public UserAboutViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<Resource2<ResponseResult<String>>> fetchSharedSubscribeState(String uid, String puid) {
        return repository.fetchSharedSubscribeState(uid, puid);
    }

    public LiveData<Resource2<ResponseResult>> updateAuthUser(MultipartBody body) {
        return repository.updateAuthUser(body);
    }

    /**
     * Created and joined circles share one data-source call; the literal 2 here and the 1 below
     * carry the values of TYPE_CREATED and TYPE_JOINED.
     */
    public LiveData<Resource2<ResponseResult<ListData<Group>>>> fetchCreatedCircles(String puid, int page) {
        Account account = AccountManager.getInstance().getAccount();
        return repository.fetchJoinedCircles(account.getPuid(), puid, 2, page, PAGE_SIZE);
    }

    public LiveData<Resource2<ResponseResult<ListData<Group>>>> fetchJoinedCircles(String puid, int page) {
        Account account = AccountManager.getInstance().getAccount();
        return repository.fetchJoinedCircles(account.getPuid(), puid, 1, page, PAGE_SIZE);
    }

    public LiveData<Resource2<SimpleData>> fetchBbsData(Group group) {
        Account account = AccountManager.getInstance().getAccount();
        String bbsid = "";
        // The group's bbsid is used only when it is non-empty. A blank bbsid sends
        // fetchCircleBbsData by group id instead, so groups without a bbsid are looked up by their
        // id.
        if (group != null && (!TextUtils.isEmpty(group.getBbsid()))) {
            bbsid = group.getBbsid();
        }
        if (CommonUtils2.isBlank(bbsid))
            return repository.fetchCircleBbsData(account.getPuid(), group.getId(), "1");
        else
            return repository.fetchBbsPostData(account.getPuid(), bbsid, "1");
    }

    public LiveData<Resource2<ResponseResult<AttentionState>>> fetchFollowState(String followedUid, String followedPuid) {
        return repository.fetchFollowState(followedUid, followedPuid);
    }

    public LiveData<Resource2<SimpleData>> fetchCircleInfo(Group group) {
        Account account = AccountManager.getInstance().getAccount();
        // A dismiss flag of exactly 1 loads the circle data by id alone. Any other value calls
        // fetchCircleOrBbs with both the id and the bbsid.
        if (group.getGroupAuth().getDismiss() == 1){
            return repository.fetchCircleData(account.getPuid(), group.getId());
        }else {
            return repository.fetchCircleOrBbs(account.getPuid(), group.getId(), group.getBbsid());
        }
    }

    public LiveData<Resource2<ResponseResult<ListData<PersonGroup>>>> fetchFollowerList(MultipartBody params) {
        return repository.fetchFollowerList(params);
    }

    /**
     * The psuids and status strings go through unchanged alongside the viewer's puid.
     */
    public LiveData<Resource2<TMsg<String>>> updateShieldingState(String psuids, String status) {
        Account account = AccountManager.getInstance().getAccount();
        return repository.updateShieldingState(account.getPuid(), psuids, status);
    }
}
