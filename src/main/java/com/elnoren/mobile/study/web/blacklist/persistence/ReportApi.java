package com.elnoren.mobile.study.web.blacklist.persistence;

import androidx.lifecycle.LiveData;

import com.elnoren.library.data.DataModel;
import com.elnoren.library.data.ListModel;
import com.elnoren.mobile.study.web.blacklist.model.BlacklistEntity;
import com.elnoren.mobile.study.web.blacklist.model.WhitelistEntity;

import app.net2.Resource2;

import ey.f_2;
import ey.t_2;

/**
 * <p>
 * Description 黑白名单Api
 */
public interface ReportApi {

    /**
     * Base address every ReportApi call is resolved against.
     */
    String BASE_URL = "https://reports.example/";

    /**
     * 屏蔽
     */
    @f_2("apis/report/getBans")
    LiveData<Resource2<DataModel<ListModel<BlacklistEntity>>>> getBlacklist(@t_2("pageSize") int pageSize, @t_2("type") int type);

    /**
     * Uses the same path as getBlacklist; the type argument and the extra fid query decide which
     * list comes back.
     */
    @f_2("apis/report/getBans")
    LiveData<Resource2<DataModel<ListModel<WhitelistEntity>>>> getWhitelist(@t_2("pageSize") int pageSize, @t_2("type") int type, @t_2("fid") String fid);
}
