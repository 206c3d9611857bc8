/*
 * Retrofit interface declaring GET requests for notes. Each call returns LiveData wrapping a
 * Resource2, so callers observe the result instead of blocking. The three constants hold base URLs
 * for separate hosts.
 */
package com.elnoren.mobile.note;

import androidx.lifecycle.LiveData;

import app.net2.Resource2;

import com.elnoren.mobile.note.bean.NoteRecyclebinResouceCount;
import com.gartetor.to.TData;

import retrofit2.http.Query;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface NoteApi {

    String NOTE_BASE_URL = "https://notes.example/";
    String SHARE_BASE_URL = "https://sharing.example/";
    String COOPERATE_BASE_URL = "https://collab.example/";

    @GET("")
    LiveData<Resource2<TData<NoteBook>>> getNoteBook(@Url String url);

    @GET("apis/resource/getCooperatorResNum")
    LiveData<Resource2<TData<Integer>>> getCooperatorResourceCount(
            @Query("cooperatorPuid") String puid);

    @GET("apis/recyclebin/getResourceCount")
    LiveData<Resource2<TData<NoteRecyclebinResouceCount>>> getRecyclebinResourceCount(
            @Query("puid") String puid);

    @GET("")
    LiveData<Resource2<String>> getUrlContent(@Url String url);

}
