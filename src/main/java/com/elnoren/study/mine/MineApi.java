package com.elnoren.study.mine;

import androidx.lifecycle.LiveData;

import com.elnoren.library.data.DataModel;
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

import http.ApiParam;
import http.BodyParam;
import http.FieldParam;
import http.FormEncoded;
import http.GetRequest;
import http.PostRequest;
import http.Url;

import java.util.List;

import okhttp3.MultipartBody;

/**
 * Request definitions. Each method names a path and binds arguments to request fields by the
 * annotation name, not by the Java parameter name.
 */
public interface MineApi {
    /**
     * testUserHost and ansHost use plain http while the others use https. photoHost lacks the
     * trailing slash the others have, so a path appended to it needs its own leading slash.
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

    @GetRequest("api/extenduserinfo")
    LiveData<Resource2<ResponseResult<UnitAccountData>>> getExtendUserInfo(@ApiParam("uid") String uid, @ApiParam("enc") String enc, @ApiParam("last") int last, @ApiParam("original") int original);

    @GetRequest("apis/user/getUser")
    LiveData<Resource2<TMsg<UserProfile>>> getUser(@ApiParam("myPuid") String myPuid, @ApiParam("puid") String puid, @ApiParam("uid") String uid);//获取用户资料

    @GetRequest("apis/getRoleByTwoUid")
    LiveData<Resource2<CourseUserRoles>> getRoleByTwoUid(@ApiParam("curUid") String curUid,@ApiParam("targetUid") String targetUid,@ApiParam("enc") String enc);

    /**
     * Not the same endpoint as getUserStatistic below. The path segment differs ("statistic" vs
     * "stat"), and so does the response type.
     */
    @GetRequest("apis/statistic/getUserStatistic")
    LiveData<Resource2<TData<StatisticCount>>> getUserStatisticCount(@ApiParam("puid") String puid,@ApiParam("otherPuid") String otherPuid);//获取用户统计

    /**
     * Paged by page and pageSize.
     */
    @GetRequest("v2apis/friend/getFollowers")
    LiveData<Resource2<TContactDataList<ContactPersonInfo>>> getFollowers(@ApiParam("puid") String puid, @ApiParam("uid") String uid, @ApiParam("isfollower") int isfollower, @ApiParam("topsign") int topsign,
                                                                         @ApiParam("page") int page, @ApiParam("pageSize") int pageSize);//获取用户的关注

    @GetRequest("apis/stat/getUserStatistic")
    LiveData<Resource2<UserStatistic>> getUserStatistic(@ApiParam("puid") String puid);//获取用户的数据统计


    @GetRequest("apis/user/updateShieldingUser")
    LiveData<Resource2<TMsg<String>>> updateShieldingUser(@ApiParam("puid") String puid, @ApiParam("psuids") String psuids, @ApiParam("status") int status);//屏蔽/取消屏蔽


    //获取用户邀请码
    @GetRequest("apis/user/getInviteCode")
    LiveData<Resource2<DataModel<QrcodeInfo>>> getInviteCode(@ApiParam("puid") String puid);//获取用户邀请码


    @GetRequest("bannerApi.do")
    LiveData<Resource2<Result<String>>> getBanner(@ApiParam("uid") String uid,
                                                  @ApiParam("enccode") String enccode);//获取首页banner


    /**
     * 获取首页的我的笔记数据
     */
    @GetRequest("apis/activity/getNewestNote3")
    LiveData<Resource2<TDataDynamicList<DynamicDataInfo>>> getNewestNotes(@ApiParam("puid") String puid,
                                                                          @ApiParam("puids") String puids,
                                                                          @ApiParam("type") int type,
                                                                          @ApiParam("order") int order,
                                                                          @ApiParam("maxW") int maxW,
                                                                          @ApiParam("index_updateTime") String index_updateTime,
                                                                          @ApiParam("index_Id") String index_Id,
                                                                          @ApiParam("pageSize") int pageSize);//获取首页的我的笔记数据

    @GetRequest("apis/user/getpersonbyuserid")
    LiveData<Resource2<ResponseResult<List<UserUnitClass>>>> getPersonByUserId(@ApiParam("userid") String userid);//获取用户单位班级信息

    @GetRequest("apis/user/updateAuthUser2")
    LiveData<Resource2<ResponseResult<String>>> updateAuthUser(@ApiParam("puid") String puid, @ApiParam("fpuid") String fpuid, @ApiParam("sign_ban") int sign_ban);


    /**
     * Only puids travels as a form field; puid is bound with ApiParam like in the GET requests.
     */
    @PostRequest("apis/flower/getUserTong")
    @FormEncoded
    LiveData<Resource2<TDataList<UserFlower>>> getUserFlowers(@ApiParam("puid") String puid, @FieldParam("puids") String puids);


    //查詢關注
    @GetRequest("v2apis/friend/isFollower")
    LiveData<Resource2<ResponseResult<AttentionState>>> isFollower(@ApiParam("followedPuid") String puid, @ApiParam("followedUid") String uid);


    /**
     * Java and wire names differ: the first argument is sent as myPuid, and the second (puid2) is
     * sent as puid.
     */
    @GetRequest("apis/school/getUserSchoolPrivacyConfig")
    LiveData<Resource2<ResponseResult<UserUnit>>> getSchoolPrivacyConfig(@ApiParam("myPuid") String puid,@ApiParam("puid") String puid2);

    @PostRequest
    LiveData<Resource2<Result<String>>> uploadFile(@Url String url, @BodyParam MultipartBody body);
}
