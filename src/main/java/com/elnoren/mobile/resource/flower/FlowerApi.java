package com.elnoren.mobile.resource.flower;

import androidx.lifecycle.LiveData;

import com.elnoren.mobile.attention.model.SelfAction;
import com.elnoren.mobile.main.Model.PersonalPrivacy;
import com.gartetor.to.TDataList;
import com.gartetor.to.TMsgList;

import http.ApiParam;
import http.FormEncoded;
import http.FormField;
import http.GetRequest;
import http.PostRequest;
import app.net2.Resource2;
import retrofit2.Call;

public interface FlowerApi {
    String FLOWER_BASE_URL = "https://flower-api.example/";
    String APPS_BASE_URL = "https://apps-api.example/";
    String LEARN_BASE_URL = "https://learn-api.example/";
    String GROUP_BASE_URL = "https://group-api.example/";

    /**
     * uid and puid are sent as query parameters; the response body is returned as a raw string.
     */
    @GetRequest("apis/subscribe/isExistsSharedSubscribe.jspx")
    LiveData<Resource2<String>> isExistsSharedSubscribe(
            @ApiParam("uid") String myPuid,
            @ApiParam("puid") String subPuid);


    /**
     * page and pageSize page through the activity list for the given users and types.
     */
    @GetRequest("apis/activity/getActivity")
    LiveData<Resource2<TDataList<SelfAction>>> getActivities(@ApiParam("myPuid") String myPuid, @ApiParam("uid") String puidOther,
                                                             @ApiParam("puid") String puids, @ApiParam("types") String type,
                                                             @ApiParam("page") int page, @ApiParam("pageSize") int pageSize);

    /**
     * curPuid goes in the query while puids and f go in the form body; this variant returns a Call
     * for synchronous or callback use.
     */
    @PostRequest("apis/flower/getUserTong")
    @FormEncoded
    Call<TDataList<UserFlower>> getUserTongCall(@ApiParam("puid") String curPuid, @FormField("puids") String puids,
                                                @FormField("f") int detail);

    /**
     * Same endpoint as getUserTongCall but without the f field, observed as LiveData.
     */
    @PostRequest("apis/flower/getUserTong")
    @FormEncoded
    LiveData<Resource2<TDataList<UserFlower>>> getUserTong(@ApiParam("puid") String curPuid, @FormField("puids") String puids);

    /**
     * 查询权限
     */
    @GetRequest("apis/user/getUserRights")
    LiveData<Resource2<TMsgList<PersonalPrivacy>>> getUserRights(@ApiParam("uid") String uid,
                                                                 @ApiParam("puid") String authorPuid,
                                                                 @ApiParam("rights") String rights);
}
