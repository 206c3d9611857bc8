/*
 * Sends note and cooperation requests to remote services and hands each result to a caller's
 * observer. Each method builds a new token-carrying Retrofit client for its base address, creates
 * NoteApi and makes one call. It then observes the returned result with the given Context cast to
 * LifecycleOwner, so the context must implement LifecycleOwner or the cast throws
 * ClassCastException. Every Resource2 update, including intermediate ones, is passed on unchanged
 * to the listener when one is given.
 */
package com.elnoren.mobile.note.util;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import app.net2.Resource2;
import app.net2.RetrofitProvider;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;
import com.gartetor.to.TDataPageOffList;

import ud.NoteApi;

import java.util.HashMap;

public class CloudNoteApi {

    /**
     * The account puid comes from AccountManager's current account; updateTime, pageSize, mMaxW
     * and kw are passed through in that order, and the result is a paged list of NoteInfo.
     */
    public static void fetchNoteList(Context context, String updateTime, int pageSize, int mMaxW, String kw, Observer<Resource2<TDataPageOffList<NoteInfo>>> listener) {
        RetrofitProvider.createTokenRetrofit("https://noteyd.service.example/")
                .create(NoteApi.class).getCooperateNotes(AccountManager.getInstance().getAccount().getPuid(), updateTime, pageSize, mMaxW, kw)
                .observe((LifecycleOwner) context, new Observer<Resource2<TDataPageOffList<NoteInfo>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TDataPageOffList<NoteInfo>> apiResponse) {
                        // With a null listener the request is still sent, but its results are
                        // dropped.
                        if (listener != null) {
                            listener.onChanged(apiResponse);
                        }
                    }
                });
    }

    /**
     * 检查协作者
     *
     * @param resourceCid    资源cid
     * @param resourceCids   资源cid列表
     * @param cooperatorPuid 协作者puid
     */
    public static void checkIsCooperator(Context context, String resourceCid, String resourceCids, String cooperatorPuid, Observer<Resource2<TData<HashMap<String, Integer>>>> listener) {
        // The cooperator puid is passed first to checkIsCooperator, ahead of the single resource
        // cid and the cid list.
        RetrofitProvider.createTokenRetrofit("https://cooperateyd.service.example/")
                .create(NoteApi.class).checkIsCooperator(cooperatorPuid, resourceCid, resourceCids)
                .observe((LifecycleOwner) context, new Observer<Resource2<TData<HashMap<String, Integer>>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<HashMap<String, Integer>>> apiResponse) {
                        if (listener != null) {
                            listener.onChanged(apiResponse);
                        }
                    }
                });
    }

    /**
     * 取消授权
     *
     * @param puid           用户puid
     * @param resourceCid    资源cid
     * @param cooperatorPuid 协作者puid
     */
    public static void fetchCooperatorStatus(Context context, String puid, String resourceCid, String cooperatorPuid, Observer<Resource2<TData<String>>> listener) {
        // Sends deleteResourceCooperator with the owner puid, resource cid and cooperator puid;
        // the reply body is a string wrapped in TData.
        RetrofitProvider.createTokenRetrofit("https://cooperateyd.service.example/")
                .create(NoteApi.class).deleteResourceCooperator(puid, resourceCid, cooperatorPuid)
                .observe((LifecycleOwner) context, new Observer<Resource2<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<String>> apiResponse) {
                        if (listener != null) {
                            listener.onChanged(apiResponse);
                        }
                    }
                });
    }

    /**
     * 添加授权
     *
     * @param puid           用户puid
     * @param resourceCid    资源cid
     * @param cooperatorPuid 协作者puid
     */
    public static void fetchCooperatorInfo(Context context, String puid, String resourceCid, String cooperatorPuid, Observer<Resource2<TData<String>>> listener) {
        // Sends addResourceCooperator with the same three arguments as the delete call above.
        RetrofitProvider.createTokenRetrofit("https://cooperateyd.service.example/")
                .create(NoteApi.class).addResourceCooperator(puid, resourceCid, cooperatorPuid)
                .observe((LifecycleOwner) context, new Observer<Resource2<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<String>> apiResponse) {
                        if (listener != null) {
                            listener.onChanged(apiResponse);
                        }
                    }
                });
    }
}
