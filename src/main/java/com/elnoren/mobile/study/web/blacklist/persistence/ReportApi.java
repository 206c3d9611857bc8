/*
 * Retrofit interface for the report service: both calls GET apis/report/getBans relative to
 * BASE_URL, with pageSize and type as query parameters.
 */
package com.elnoren.mobile.study.web.blacklist.persistence;

import androidx.lifecycle.LiveData;

import com.gartetor.to.TData;
import com.elnoren.library.data.ListModel;
import com.elnoren.mobile.study.web.blacklist.model.BlacklistEntity;
import com.elnoren.mobile.study.web.blacklist.model.WhitelistEntity;

import app.net2.Resource2;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * <p>
 * Description 黑白名单Api
 */
public interface ReportApi {

    String BASE_URL = "https://reports.example/";

    /**
     * 屏蔽
     */
    @GET("apis/report/getBans")
    LiveData<Resource2<TData<ListModel<BlacklistEntity>>>> getBlacklist(@Query("pageSize") int pageSize, @Query("type") int type);

    /**
     * Adds fid as a query parameter; Retrofit leaves it out of the URL when fid is null.
     */
    @GET("apis/report/getBans")
    LiveData<Resource2<TData<ListModel<WhitelistEntity>>>> getWhitelist(@Query("pageSize") int pageSize, @Query("type") int type, @Query("fid") String fid);
}
