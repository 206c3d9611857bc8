/*
 * Joins the current account to a group, either through a request popup when the group needs
 * approval or directly by loading a join URL through a LoaderManager loader. joinGroup and
 * joinGroupWithMessage choose the path. startLoading builds the URL from the account's puid, the
 * group's id, folderId and bbsid, then starts a DepDataLoader whose result arrives in
 * JoinLoaderCallbacks. The optional JoinGroupListener hears onStart before the request; when the
 * request ends it hears onFinish, then onSuccess or onError, then onJoinResult.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.group.Group;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.to.TData;

/**
 * 加入组织辅助类
 */
public class GroupJoinHelper {

    public Activity activity;
    public LoaderManager loaderManager;
    public int loaderId;
    public Group group;
    public JoinGroupListener joinGroupListener;
    /**
     * Sent as the folder part of the join URL; only the five-argument constructor overrides it.
     */
    public String folderId = "0";

    public GroupJoinHelper(Activity activity, Group group, LoaderManager loaderManager, int loaderId) {
        this.activity = activity;
        this.loaderManager = loaderManager;
        this.loaderId = loaderId;
        this.group = group;
    }

    public GroupJoinHelper(Activity activity, Group group, LoaderManager loaderManager, int loaderId, String folderId) {
        this.activity = activity;
        this.loaderManager = loaderManager;
        this.loaderId = loaderId;
        this.group = group;
        this.folderId = folderId;
    }

    public static GroupJoinHelper newInstance(Activity activity, Group group, LoaderManager loaderManager, int loaderId) {
        return new GroupJoinHelper(activity, group, loaderManager, loaderId);
    }

    public static GroupJoinHelper newInstance(Activity activity, Group group, LoaderManager loaderManager, int loaderId, String folderId) {
        return new GroupJoinHelper(activity, group, loaderManager, loaderId, folderId);
    }

    public void startLoading() {
        // initLoader hands back an existing loader with the same id, so destroying it first makes
        // each call send a fresh request instead of delivering an earlier result again.
        loaderManager.destroyLoader(loaderId);
        if (joinGroupListener != null) {
            joinGroupListener.onStart();
        }

        Bundle args = new Bundle();
        String bbsId = "";
        // The bbsid stays empty when the group has none, and it is still passed to the URL
        // builder.
        if (group != null && !TextUtils.isEmpty(group.getBbsid())) {
            bbsId = group.getBbsid();
        }
        String url = ApiUrls.getJoinCircleFolderUrl(AccountManager.getInstance().getAccount().getPuid(), group.getId(), folderId, bbsId);
        args.putString("url", url);
        loaderManager.initLoader(loaderId, args, new JoinLoaderCallbacks());
    }

    public void joinGroup(View v, GroupJoinRequestPopup.JoinRequestListener listener) {
        joinGroupWithMessage(v, null, listener);
    }

    public void joinGroupWithMessage(View v, String message, GroupJoinRequestPopup.JoinRequestListener listener) {
        // An isCheck of 1 goes through GroupJoinRequestPopup, which gets the same loader manager
        // and id; any other value joins at once and ignores the message.
        if (group.getIsCheck() == 1) {
            new GroupJoinRequestPopup(activity, group, message, loaderManager, loaderId).show(v, listener);
        } else {
            startLoading();
        }
    }

    public void setJoinGroupListener(JoinGroupListener joinGroupListener) {
        this.joinGroupListener = joinGroupListener;
    }

    public interface JoinGroupListener {
        void onJoinResult(TData<String> data);

        void onError(String errorMsg);

        void onFinish();

        void onStart();

        void onSuccess();
    }

    public class JoinLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<String>> {

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            if (id == loaderId) {
                return new DepDataLoader<String>(activity, args, String.class);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> data) {
            // Destroying the loader here keeps this result from being delivered again, and lets
            // the next startLoading begin from a clean state.
            loaderManager.destroyLoader(loaderId);
            if (joinGroupListener != null) {
                joinGroupListener.onFinish();
            }
            // Only a result of 1 counts as success; any other value reports the returned error
            // message. onJoinResult then gets the raw data in both cases.
            if (data.getResult() == 1) {
                if (joinGroupListener != null) {
                    joinGroupListener.onSuccess();
                }
            } else {
                if (joinGroupListener != null) {
                    joinGroupListener.onError(data.getErrorMsg());
                }
            }
            if (joinGroupListener != null) {
                joinGroupListener.onJoinResult(data);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {

        }
    }
}
