/*
 * Exposes group network calls to the UI as LiveData of Resource2 results. Every call except
 * fetchGroupResult builds a fresh GroupApi from a token-carrying Retrofit builder against the same
 * base URL and returns the API's LiveData directly. fetchGroupResult goes through GroupManager2
 * instead. No state is kept between calls. fetchMembers and fetchGroupResult read the current
 * account's puid from AccountManager rather than taking it from the caller.
 */
package com.elnoren.mobile.group;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import app.circle.GroupApi;
import app.group.topic.GroupManager2;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import app.util4.CommonUtils2;
import com.elnoren.mobile.group.module.MemberData;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;
import com.gartetor.to.TData;

import java.util.HashMap;
import java.util.Map;

public class GroupViewModel extends AndroidViewModel {


    public GroupViewModel(@NonNull Application application) {
        super(application);
    }


    /**
     * puid is passed to getCircle before bbsid, the reverse of this method's parameter order, and
     * 256 and an empty map are always sent as fixed extra arguments.
     */
    public LiveData<Resource2<TData<Group>>> fetchGroup(String bbsid, String puid) {
        GroupApi groupApi = RetrofitProvider.createRetrofitBuilderWithToken().build("https://group-api.example/")
                .create(GroupApi.class);
        return groupApi.getCircle(puid, bbsid, 256, new HashMap<>());
    }

    /**
     * The paging cursor (lastJoinTime and lastId as strings) and page/pageSize are passed through
     * unchanged, while puid always comes from the logged-in account.
     */
    public LiveData<Resource2<TData<MemberData<GroupMember>>>> fetchMembers(String circleId, String bbsid, String lastJoinTime,
            String lastId, int page, int pageSize) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        GroupApi groupApi = RetrofitProvider.createRetrofitBuilderWithToken().build("https://group-api.example/")
                .create(GroupApi.class);
        return groupApi.getCircleMembers(bbsid, circleId, puid, lastJoinTime, lastId, page, pageSize);
    }


    /**
     * Sends the given map to the quitCircle endpoint, whatever the method's name suggests. The map
     * is shallow-copied into a new HashMap, so later changes to the caller's map do not reach the
     * request.
     */
    public LiveData<Resource2<TData>> fetchGroupData(Map<String, ?> data) {
        GroupApi groupApi = RetrofitProvider.createRetrofitBuilderWithToken().build("https://group-api.example/")
                .create(GroupApi.class);
        return groupApi.quitCircle(new HashMap<>(data));
    }

    public LiveData<Resource2<Result>> fetchGroupResult(String groupId) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        // A puid that CommonUtils2.isBlank reports as blank is replaced by an empty string before
        // setGroupTop is called.
        String fid = CommonUtils2.isBlank(puid) ? "" : puid;
        return GroupManager2.getInstance().setGroupTop(fid, groupId);
    }

    /**
     * Sends a shallow copy of the map to updateCircleLive.
     */
    public LiveData<Resource2<TData>> postGroupData(Map<String, ?> data) {
        GroupApi groupApi = RetrofitProvider.createRetrofitBuilderWithToken().build("https://group-api.example/")
                .create(GroupApi.class);
        return groupApi.updateCircleLive(new HashMap<>(data));
    }

    /**
     * Uses the same copy-then-call pattern as postGroupData, but targets updateCircleExtendLive.
     */
    public LiveData<Resource2<TData>> updateGroupData(Map<String, ?> data) {
        GroupApi groupApi = RetrofitProvider.createRetrofitBuilderWithToken().build("https://group-api.example/")
                .create(GroupApi.class);
        return groupApi.updateCircleExtendLive(new HashMap<>(data));
    }

}
