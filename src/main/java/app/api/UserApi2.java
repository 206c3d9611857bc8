/*
 * Declares the Retrofit endpoints for user profiles, follow and shielding state, circle
 * membership, reports and unit classes, and the base URLs that callers pair with them. Each method
 * returns LiveData wrapping a Resource2, so the Retrofit instance that creates this interface must
 * have a call adapter that produces that type. Relative paths resolve against the base URL that
 * Retrofit was built with; the two @Url methods take a full address instead.
 */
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

import retrofit2.http.Query;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

import java.util.List;

import okhttp3.MultipartBody;

/**
 * Holds no state, so UserDataSource chooses a base URL constant for each call and creates this
 * interface on a Retrofit built for that host.
 */
public interface UserApi2 {
    /**
     * Base URLs end with a slash so that Retrofit appends the relative paths below to them.
     * GROUP_URL and GROUP_URL2 hold the same value, as do LEARN_URL and LEARN_URL_ALT.
     */
    static final String USER_URL = "https://profile.example/";
    static final String LEARN_URL = "https://study.example/";
    static final String GROUP_URL = "https://groups.example/";
    static final String GROUP_URL2 = "https://groups.example/";
    static final String GROUP2_URL = "https://groups2.example/";
    static final String APPS_URL = "https://appcenter.example/";
    static final String LEARN_URL_ALT = "https://study.example/";
    static final String UC_ANS_URL = "http://unit-center.example/";

    /**
     * Uses the same path and query keys as getUserAuth. Only the type the body is converted into
     * differs, so the same response can be read as a profile or as auth data.
     */
    @GET("apis/user/getUser")
    LiveData<Resource2<TMsg<UserProfile>>> getUser(@Query("myPuid") String myPuid,
                                                   @Query("puid") String toPuid,
                                                   @Query("uid") String toUid);

    @GET("apis/user/getUser")
    LiveData<Resource2<TMsg<UserAuth>>> getUserAuth(@Query("myPuid") String myPuid,
                                                    @Query("puid") String toPuid,
                                                    @Query("uid") String toUid);

    /**
     * The Java parameter names differ from the wire keys: myPuid is sent as puid, toPuid as psuids
     * and type as status.
     */
    @GET("apis/user/updateShieldingUser")
    LiveData<Resource2<TMsg<String>>> updateShieldingUser(@Query("puid") String myPuid, @Query("psuids") String toPuid, @Query("status") String type);

    @GET("apis/school/getUserSchoolPrivacyConfig")
    LiveData<Resource2<ResponseResult<UserUnit>>> getUserSchoolPrivacyConfig(@Query("puid") String puid, @Query("myPuid") String myPuid);

    /**
     * Posts a multipart body to the same path that updateAuthUserWithBan reaches by GET with query
     * parameters.
     */
    @POST("apis/user/updateAuthUser2")
    LiveData<Resource2<ResponseResult>> updateAuthUser(@Body MultipartBody user);

    @GET("apis/user/updateAuthUser2")
    LiveData<Resource2<ResponseResult>> updateAuthUserWithBan(@Query("puid") String puid, @Query("fpuid") String fpuid, @Query("sign_ban") String allowHisJC);

    @POST("apis/friend/updateUserFollowAlias")
    LiveData<Resource2<ResponseResult<ListData<PersonGroup>>>> updateFollowAlias(@Body MultipartBody factors);

    /**
     * schoolPuid is sent as myPuid and fromApp as type. page and pageSize are sent exactly as
     * passed, with no defaults applied.
     */
    @GET("apis/circle/getUserJoinCircles")
    LiveData<Resource2<ResponseResult<ListData<Group>>>> getUserJoinCircles(@Query("myPuid") String schoolPuid,
                                                                            @Query("puid") String puid,
                                                                            @Query("type") int fromApp,
                                                                            @Query("page") int page,
                                                                            @Query("pageSize") int pageSize);

    @GET("v2apis/friend/isFollower")
    LiveData<Resource2<ResponseResult<AttentionState>>> isFollower(@Query("followedUid") String followedUid,
                                                                   @Query("followedPuid") String followedPuid);

    @POST("apis/report/addReportNew")
    LiveData<Resource2<ResponseResult<String>>> addReport(@Body MultipartBody report);

    @GET("apis/subscribe/isExistsSharedSubscribe.jspx")
    LiveData<Resource2<ResponseResult<String>>> isExistsSharedSubscribe(@Query("uid") String uid, @Query("puid") String puid);

    @GET
    LiveData<Resource2<ResponseStatus<List<UserUnitClass>>>> fetchUserUnitClasses(@Url String url);

    /**
     * Works the same way as fetchUserUnitClasses, but the body is read as a raw ResponseResult.
     */
    @GET
    LiveData<Resource2<ResponseResult>> fetchByUrl(@Url String url);
}
