/*
 * Static wrappers around the NoteApi endpoints for the notes recycle area: paging recycled items,
 * fetching one note's detail, deleting by cids, and the restore call used by removeNotes. Each
 * wrapper builds a Retrofit client for the notes base URL, sends the current account's puid, and
 * observes the returned LiveData with the context cast to LifecycleOwner. The context must
 * therefore be a LifecycleOwner, or the cast throws ClassCastException, and delivery follows that
 * owner's lifecycle. Every emitted Resource2 is forwarded unchanged to the optional callback,
 * which can be null.
 */
package com.elnoren.mobile.note.util;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import ud.NoteApi;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.RecycleBean;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import network.ResponseConverter;
import app.json.JsonUtils;
import app.net2.Resource2;
import app.net2.RetrofitProvider;

import java.io.IOException;

import okhttp3.ResponseBody;

public class NoteRemoteApi {


    public static void deleteNotes(Context context, String cids, boolean isClearData, final Observer<Resource2<TData<String>>> callback) {
        // The cids are sent as a single string, and isClearData is sent as 1 or 0.
        RetrofitProvider.createRetrofitMaybeToken("https://notes.example/", true).create(NoteApi.class)
                .deleteResource(AccountManager.getInstance().getAccount().getPuid(),
                        cids, isClearData ? 1 : 0)
                .observe((LifecycleOwner) context, new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> apiResponse) {
                if (null != callback) {
                    // The observer stays attached after the first emission, so each later
                    // Resource2 from the same call is also forwarded.
                    callback.onChanged(apiResponse);
                }
            }
        });


    }

    public static void fetchNoteInfo(Context context, int contentImgMaxW, String noteId, final Observer<Resource2<TData<NoteInfo>>> callback) {
        // Unlike the other calls, this one goes through the plain builder with its own converter
        // instead of createRetrofitMaybeToken.
        RetrofitProvider.createRetrofitBuilder().
                setJsonConverter(new ResponseConverter<TData<NoteInfo>>() {
                    @Override
                    public TData<NoteInfo> convert(ResponseBody responseBody)
                            throws IOException {
                        // Reads the whole body as a string and parses it with a Gson TypeToken, so
                        // the generic TData<NoteInfo> keeps its type argument. An IOException from
                        // reading propagates to the caller of convert.
                        return JsonUtils.fromJsonType(responseBody.string(),
                                new com.google.gson.reflect.TypeToken<TData<NoteInfo>>() {
                                }.getType());
                    }
                })
                .build("https://notes.example/").create(NoteApi.class)
                .getRecycleNoteDetail(AccountManager.getInstance().getAccount().getPuid(),
                        contentImgMaxW, noteId)
                .observe((LifecycleOwner) context, new Observer<Resource2<TData<NoteInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<NoteInfo>> apiResponse) {

                if (null != callback) {
                    callback.onChanged(apiResponse);
                }
            }
        });
    }

    public static void fetchRecycleBeans(Context context, String offsetValue, int pageSize, int conSize, int mMaxW, String kw, final Observer<Resource2<TDataList<RecycleBean>>> callback) {
        // The paging offset, page size, content size, max width and keyword are passed straight
        // through in this order after the puid.
        RetrofitProvider.createRetrofitMaybeToken("https://notes.example/", true).create(NoteApi.class)
                .getRecycleResources(AccountManager.getInstance().getAccount().getPuid(), offsetValue, pageSize, conSize, mMaxW, kw)
                .observe((LifecycleOwner) context, new Observer<Resource2<TDataList<RecycleBean>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TDataList<RecycleBean>> apiResponse) {
                if (null != callback) {
                    callback.onChanged(apiResponse);
                }
            }
        });
    }

    public static void removeNotes(Context context, String cids, final Observer<Resource2<TData<String>>> callback) {
        // Despite the method name, the cids are sent to the restoreResource endpoint.
        RetrofitProvider.createRetrofitMaybeToken("https://notes.example/", true).create(NoteApi.class)
                .restoreResource(AccountManager.getInstance().getAccount().getPuid(), cids)
                .observe((LifecycleOwner) context, new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> apiResponse) {
                if (null != callback) {
                    callback.onChanged(apiResponse);
                }
            }
        });
    }
}
