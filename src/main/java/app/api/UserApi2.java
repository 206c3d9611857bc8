package app.api;

import androidx.lifecycle.LiveData;

import app.net2.Resource2;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.login.model.AttentionState;
import com.elnoren.mobile.login.model.ResponseStatus;
import com.elnoren.mobile.login.model.UserUnitClass;
import com.elnoren.mobile.main.Model.UserAuth;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.mobile.main.branch.model.UserUnit;
import com.elnoren.study.contacts.PersonGroup;
import com.gartetor.loader.ListData;
import com.gartetor.to.TMsg;

import http.ApiParam;
import http.Body;
import http.GetRequest;
import http.PostRequest;
import http.Url;

import java.util.List;

import okhttp3.MultipartBody;

/**
 * Every base URL ends with a slash, because the relative paths below are resolved against it.
 * GROUP_URL and GROUP_URL2 are equal, as are LEARN_URL and LEARN_URL_ALT.
 */
public interface UserApi2 {
    static final String USER_URL = "https://profile.example/";
    static final String LEARN_URL = "https://study.example/";
    static final String GROUP_URL = "https://groups.example/";
    static final String GROUP_URL2 = "https://groups.example/";
    static final String GROUP2_URL = "https://groups2.example/";
    static final String APPS_URL = "https://appcenter.example/";
    static final String LEARN_URL_ALT = "https://study.example/";
    static final String UC_ANS_URL = "http://unit-center.example/";

    /**
     * The same endpoint is also bound by getUserAuth, with the response decoded as UserAuth
     * instead of UserProfile.
     */
    @GetRequest("apis/user/getUser")
    LiveData<Resource2<TMsg<UserProfile>>> getUser(@ApiParam("myPuid") String myPuid,
                                                   @ApiParam("puid") String toPuid,
                                                   @ApiParam("uid") String toUid);

    @GetRequest("apis/user/getUser")
    LiveData<Resource2<TMsg<UserAuth>>> getUserAuth(@ApiParam("myPuid") String myPuid,
                                                    @ApiParam("puid") String toPuid,
                                                    @ApiParam("uid") String toUid);

    @GetRequest("apis/user/updateShieldingUser")
    LiveData<Resource2<TMsg<String>>> updateShieldingUser(@ApiParam("puid") String myPuid, @ApiParam("psuids") String toPuid, @ApiParam("status") String type);

    @GetRequest("apis/school/getUserSchoolPrivacyConfig")
    LiveData<Resource2<ResponseResult<UserUnit>>> getUserSchoolPrivacyConfig(@ApiParam("puid") String puid, @ApiParam("myPuid") String myPuid);

    /**
     * The multipart form goes by POST. updateAuthUserWithBan calls the same path by GET with query
     * parameters.
     */
    @PostRequest("apis/user/updateAuthUser2")
    LiveData<Resource2<ResponseResult>> updateAuthUser(@Body MultipartBody user);

    @GetRequest("apis/user/updateAuthUser2")
    LiveData<Resource2<ResponseResult>> updateAuthUserWithBan(@ApiParam("puid") String puid, @ApiParam("fpuid") String fpuid, @ApiParam("sign_ban") String allowHisJC);

    @PostRequest("apis/friend/updateUserFollowAlias")
    LiveData<Resource2<ResponseResult<ListData<PersonGroup>>>> updateFollowAlias(@Body MultipartBody factors);

    /**
     * The type, page and pageSize parameters are sent as integers, and paging follows the server's
     * own numbering.
     */
    @GetRequest("apis/circle/getUserJoinCircles")
    LiveData<Resource2<ResponseResult<ListData<Group>>>> getUserJoinCircles(@ApiParam("myPuid") String schoolPuid,
                                                                            @ApiParam("puid") String puid,
                                                                            @ApiParam("type") int fromApp,
                                                                            @ApiParam("page") int page,
                                                                            @ApiParam("pageSize") int pageSize);

    @GetRequest("v2apis/friend/isFollower")
    LiveData<Resource2<ResponseResult<AttentionState>>> isFollower(@ApiParam("followedUid") String followedUid,
                                                                   @ApiParam("followedPuid") String followedPuid);

    @PostRequest("apis/report/addReportNew")
    LiveData<Resource2<ResponseResult<String>>> addReport(@Body MultipartBody report);

    @GetRequest("apis/subscribe/isExistsSharedSubscribe.jspx")
    LiveData<Resource2<ResponseResult<String>>> isExistsSharedSubscribe(@ApiParam("uid") String uid, @ApiParam("puid") String puid);

    @GetRequest
    LiveData<Resource2<ResponseStatus<List<UserUnitClass>>>> fetchUserUnitClasses(@Url String url);

    @GetRequest
    LiveData<Resource2<ResponseResult>> fetchByUrl(@Url String url);
}
