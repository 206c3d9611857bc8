/*
 * Retrofit endpoint declarations for user profiles, roles, statistics, follow and shield
 * relations, notes, banners, flowers, school privacy settings and file upload, together with a set
 * of host base URLs. Every method returns LiveData wrapping Resource2, so the Retrofit instance
 * that creates this interface needs a call adapter that turns calls into that type. Each relative
 * path resolves against the base URL that instance was built with, so one instance serves only the
 * endpoints living on its host. The single exception is uploadFile, whose full address is passed
 * in per call.
 */
package com.elnoren.study.mine;

import androidx.lifecycle.LiveData;

import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.login.model.AttentionState;
import com.elnoren.mobile.login.model.UserUnitClass;
import com.elnoren.mobile.login.personalInfo.UnitAccountData;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.mobile.main.branch.model.UserUnit;
import com.elnoren.mobile.note.bean.TDataDynamicList;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.bean.TContactDataList;
import com.gartetor.loader.Result;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.to.TMsg;

import app.net2.Resource2;

import retrofit2.http.Query;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

import java.util.List;

import okhttp3.MultipartBody;

public interface MineApi {
    /**
     * Interface fields are implicitly public static final; these constants are the candidate base
     * URLs for building Retrofit instances and are not referenced by the annotations below.
     */
    public String testUserHost = "http://testuser.example/";//测试环境主机域名
    public String passportHost = "https://passport.example/";//登录主机域名
    public String flowerHost = "https://flower.example/";//鲜花主机域名
    public String learnHost = "https://learn.example/";//学习主机域名
    public String statisticHost = "https://statistic.example/";//统计主机域名
    public String photoHost = "https://photo.example";//图片主机域名
    public String userHost = "https://user.example/";
    public String groupHost = "https://group.example/";//群组
    public String ansHost = "http://ans.example/";

    @GET("api/extenduserinfo")
    LiveData<Resource2<ResponseResult<UnitAccountData>>> getExtendUserInfo(@Query("uid") String uid, @Query("enc") String enc, @Query("last") int last, @Query("original") int original);

    @GET("apis/user/getUser")
    LiveData<Resource2<TMsg<UserProfile>>> getUser(@Query("myPuid") String myPuid, @Query("puid") String puid, @Query("uid") String uid);//获取用户资料

    @GET("apis/getRoleByTwoUid")
    LiveData<Resource2<CourseUserRoles>> getRoleByTwoUid(@Query("curUid") String curUid,@Query("targetUid") String targetUid,@Query("enc") String enc);

    @GET("apis/statistic/getUserStatistic")
    LiveData<Resource2<TData<StatisticCount>>> getUserStatisticCount(@Query("puid") String puid,@Query("otherPuid") String otherPuid);//获取用户统计

    /**
     * Paged lookup: the caller advances page itself, with pageSize setting the batch size;
     * isfollower and topsign are passed through unchanged as integer flags.
     */
    @GET("v2apis/friend/getFollowers")
    LiveData<Resource2<TContactDataList<ContactPersonInfo>>> getFollowers(@Query("puid") String puid, @Query("uid") String uid, @Query("isfollower") int isfollower, @Query("topsign") int topsign,
                                                                         @Query("page") int page, @Query("pageSize") int pageSize);//获取用户的关注

    @GET("apis/stat/getUserStatistic")
    LiveData<Resource2<UserStatistic>> getUserStatistic(@Query("puid") String puid);//获取用户的数据统计


    /**
     * psuids is sent as one string, so several ids must already be joined by the caller; status
     * selects shielding or unshielding.
     */
    @GET("apis/user/updateShieldingUser")
    LiveData<Resource2<TMsg<String>>> updateShieldingUser(@Query("puid") String puid, @Query("psuids") String psuids, @Query("status") int status);//屏蔽/取消屏蔽


    //获取用户邀请码
    @GET("apis/user/getInviteCode")
    LiveData<Resource2<TData<QrcodeInfo>>> getInviteCode(@Query("puid") String puid);//获取用户邀请码


    @GET("bannerApi.do")
    LiveData<Resource2<Result<String>>> getBanner(@Query("uid") String uid,
                                                  @Query("enccode") String enccode);//获取首页banner


    /**
     * 获取首页的我的笔记数据
     */
    @GET("apis/activity/getNewestNote3")
    LiveData<Resource2<TDataDynamicList<DynamicDataInfo>>> getNewestNotes(@Query("puid") String puid,
                                                                          @Query("puids") String puids,
                                                                          @Query("type") int type,
                                                                          @Query("order") int order,
                                                                          @Query("maxW") int maxW,
                                                                          @Query("index_updateTime") String index_updateTime,
                                                                          @Query("index_Id") String index_Id,
                                                                          @Query("pageSize") int pageSize);//获取首页的我的笔记数据

    @GET("apis/user/getpersonbyuserid")
    LiveData<Resource2<ResponseResult<List<UserUnitClass>>>> getPersonByUserId(@Query("userid") String userid);//获取用户单位班级信息

    @GET("apis/user/updateAuthUser2")
    LiveData<Resource2<ResponseResult<String>>> updateAuthUser(@Query("puid") String puid, @Query("fpuid") String fpuid, @Query("sign_ban") int sign_ban);


    @POST("apis/flower/getUserTong")
    @FormUrlEncoded
    LiveData<Resource2<TDataList<UserFlower>>> getUserFlowers(@Query("puid") String puid, @Field("puids") String puids);


    //查詢關注
    @GET("v2apis/friend/isFollower")
    LiveData<Resource2<ResponseResult<AttentionState>>> isFollower(@Query("followedPuid") String puid, @Query("followedUid") String uid);


    /**
     * Both parameters are named puid in Java, but they map to different query keys: myPuid for the
     * viewer and puid for the profile owner.
     */
    @GET("apis/school/getUserSchoolPrivacyConfig")
    LiveData<Resource2<ResponseResult<UserUnit>>> getSchoolPrivacyConfig(@Query("myPuid") String puid,@Query("puid") String puid2);

    @POST
    LiveData<Resource2<Result<String>>> uploadFile(@Url String url, @Body MultipartBody body);
}
