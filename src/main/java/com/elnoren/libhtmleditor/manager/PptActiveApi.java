package com.elnoren.libhtmleditor.manager;

import androidx.lifecycle.LiveData;

import app.net2.Resource2;

import com.gartetor.to.TData;

import api.ApiParam;
import api.GetRequest;

public interface PptActiveApi {
    /**
     * Every request path below is resolved against this base.
     */
    String BASE_URL = "https://mobilelearn.example/";

    /**
     * activeIds is passed as one string, so several ids must be joined by the caller.
     */
    @GetRequest("widget/apis/ppt/getPptActiveNum")
    LiveData<Resource2<TData<String>>> getPptActiveNum(@ApiParam("activeIds") String activeIds);
}
