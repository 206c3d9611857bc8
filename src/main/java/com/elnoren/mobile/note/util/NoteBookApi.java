/*
 * Sends notebook requests to remote services using the current account's puid, each on a freshly
 * built token-carrying Retrofit client for ud.NoteBookApi. The three lookups that take a
 * LifecycleOwner observe their results against that owner. updateNoteBook and fetchUpdatedNotes
 * use observeForever and need no owner, so code without a lifecycle can call them. Most methods
 * forward each Resource2 update unchanged to the listener. getNoteBookList is the exception: it
 * waits out loading states and hands over only the unwrapped data.
 */
package com.elnoren.mobile.note.util;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import app.net2.Resource2;
import app.net2.RetrofitProvider;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;


public class NoteBookApi {

    /**
     * 获取默认的笔记本
     *
     * @param owner
     * @param type
     * @param listener
     */
    public static void getNoteBook(LifecycleOwner owner, int type, String tag, Observer<Resource2<TData<NoteBook>>> listener) {
        // Calls getFixedNotebook with the puid, the type and the tag.
        RetrofitProvider.createTokenRetrofit("https://noteyd.service.example/")
                .create(ud.NoteBookApi.class).getFixedNotebook(AccountManager.getInstance().getAccount().getPuid(), type, tag)
                .observe(owner, new Observer<Resource2<TData<NoteBook>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<NoteBook>> apiResponse) {
                        if (listener != null) {
                            listener.onChanged(apiResponse);

                        }
                    }
                });
    }

    /**
     * 获取默认的笔记本
     *
     * @param owner
     * @param listener
     */
    public static void getNoteBookList(LifecycleOwner owner, Observer<TDataList<NoteBook>> listener) {
        // Calls getDefaultNotebooks with only the puid.
        RetrofitProvider.createTokenRetrofit("https://noteyd.service.example/")
                .create(ud.NoteBookApi.class).getDefaultNotebooks(AccountManager.getInstance().getAccount().getPuid())
                .observe(owner, new Observer<Resource2<TDataList<NoteBook>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TDataList<NoteBook>> tDataListApiResponse) {
                        // Loading updates are skipped, so the listener sees only later updates.
                        if (tDataListApiResponse.isLoading()) {
                            return;
                        }
                        if (listener != null) {
                            // Only the data field is passed on, so the listener gets no status or
                            // error message from the Resource2.
                            listener.onChanged(tDataListApiResponse.data);
                        }
                    }
                });
    }

    /**
     * 获取书籍对应的笔记本
     *
     * @param owner
     * @param cid
     * @param tag
     * @param listener
     */
    public static void getBookNotebook(LifecycleOwner owner, String cid, String name, String introduce, int openedState, String tag, Observer<Resource2<TData<String>>> listener) {
        // Uses the book service's base address rather than the note service; the puid goes first,
        // followed by cid, name, introduce, openedState and tag.
        RetrofitProvider.createTokenRetrofit("https://bookyd.service.example/")
                .create(ud.NoteBookApi.class).getBookNotebook(AccountManager.getInstance().getAccount().getPuid(), cid, name, introduce, openedState, tag)
                .observe(owner, new Observer<Resource2<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<String>> apiResponse) {
                        if (listener != null) {
                            listener.onChanged(apiResponse);
                        }
                    }
                });

    }

    /**
     * 上传变更笔记本列表
     *
     * @param cid         主键
     * @param name        名称
     * @param pcid        父级id
     * @param openedState 分享
     * @param top         置顶
     * @param sort        排序
     * @param delete      删除
     * @param introduce   笔记本介绍
     */
    public static void updateNoteBook(String cid, String name, String pcid, int openedState, int top, double sort, boolean delete, String friendsGroupIds, String circleGroupIds,  int version, String introduce, String usersGroupId, String deptIds, String tag, Observer<Resource2<String>> listener) {
        // The puid goes first, followed by all fourteen notebook fields in the order of this
        // method's parameters, so the order must match uploadNotebook's signature.
        RetrofitProvider.createTokenRetrofit("https://noteyd.service.example/")
                .create(ud.NoteBookApi.class).uploadNotebook(AccountManager.getInstance().getAccount().getPuid(), cid, name, pcid, openedState, top, sort, delete, friendsGroupIds, circleGroupIds, version, introduce, usersGroupId, deptIds, tag)
                .observeForever(new Observer<Resource2<String>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<String> apiResponse) {
                        if (listener != null) {
                            listener.onChanged(apiResponse);
                        }
                    }
                });
    }
    /**
     * Calls getNotebookList with the puid, lastUpdateTime, pageNum and pageSize; the reply arrives
     * as a raw string.
     */
    public static void fetchUpdatedNotes(long lastUpdateTime, int pageNum, int pageSize, Observer<Resource2<String>> listener) {
        RetrofitProvider.createTokenRetrofit("https://noteyd.service.example/")
                .create(ud.NoteBookApi.class).getNotebookList(AccountManager.getInstance().getAccount().getPuid(), lastUpdateTime, pageNum, pageSize)
                .observeForever(new Observer<Resource2<String>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<String> apiResponse) {
                        if (listener != null) {
                            listener.onChanged(apiResponse);
                        }
                    }
                });
    }

}
