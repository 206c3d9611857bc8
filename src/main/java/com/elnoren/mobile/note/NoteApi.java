package com.elnoren.mobile.note;

import androidx.lifecycle.LiveData;

import app.net2.Resource2;

import com.elnoren.mobile.note.bean.NoteRecyclebinResouceCount;
import com.gartetor.to.TData;

import api.ApiParam;
import api.GetRequest;
import api.Url;

/**
 * Request definitions for note, sharing and collaboration endpoints.
 */
public interface NoteApi {

    String NOTE_BASE_URL = "https://notes.example/";
    String SHARE_BASE_URL = "https://sharing.example/";
    String COOPERATE_BASE_URL = "https://collab.example/";

    @GetRequest("")
    LiveData<Resource2<TData<NoteBook>>> getNoteBook(@Url String url);

    @GetRequest("apis/resource/getCooperatorResNum")
    LiveData<Resource2<TData<Integer>>> getCooperatorResourceCount(
            @ApiParam("cooperatorPuid") String puid);

    @GetRequest("apis/recyclebin/getResourceCount")
    LiveData<Resource2<TData<NoteRecyclebinResouceCount>>> getRecyclebinResourceCount(
            @ApiParam("puid") String puid);

    @GetRequest("")
    LiveData<Resource2<String>> getUrlContent(@Url String url);

}
