/*
 * Turns plain arguments into single network calls. Each method asks RetrofitProvider for a
 * Retrofit bound to one base URL, creates UserApi2 or CircleApi on it, and returns that call's
 * LiveData unchanged. The class has no fields, so the constant chosen inside each method alone
 * decides which host an endpoint is called on. Callers observe the returned LiveData for the
 * Resource2 outcome.
 */
package app.api;

import androidx.lifecycle.LiveData;

import app.circle.CircleApi;
import app.net2.RetrofitProvider;
import app.net2.Resource2;
import app.util4.CommonUtils2;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.login.model.AttentionState;
import com.elnoren.mobile.login.model.ResponseStatus;
import com.elnoren.mobile.login.model.UserUnitClass;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.mobile.main.branch.model.UserUnit;
import com.elnoren.study.contacts.PersonGroup;
import com.gartetor.loader.ListData;
import com.gartetor.loader.SimpleData;
import com.gartetor.to.TMsg;

import java.util.List;

import okhttp3.MultipartBody;

public class UserDataSource {

    /**
     * Chooses between the two CircleApi quit calls according to CommonUtils2.isEmpty(bbsid).
     */
    public LiveData<Resource2<SimpleData>> fetchCircleOrBbs(String puid, String circleId, String bbsid) {
        // When bbsid counts as empty, quitCircle gets circleId. Otherwise quitCircleBbs gets bbsid
        // and circleId is dropped; for example, bbsid "42" sends quitCircleBbs(puid, "42").
        if (CommonUtils2.isEmpty(bbsid))
            return RetrofitProvider.createRetrofit(UserApi2.GROUP_URL).create(CircleApi.class).quitCircle(puid, circleId);
        else
            return RetrofitProvider.createRetrofit(UserApi2.GROUP_URL).create(CircleApi.class).quitCircleBbs(puid, bbsid);
    }

    /**
     * Sends params to updateFollowAlias on the LEARN_URL host, so the caller must build the
     * multipart body with the fields that endpoint reads.
     */
    public LiveData<Resource2<ResponseResult<ListData<PersonGroup>>>> fetchFollowerList(MultipartBody params) {
        return RetrofitProvider.createRetrofit(UserApi2.LEARN_URL).create(UserApi2.class).updateFollowAlias(params);
    }

    /**
     * Calls CircleApi.quitCircleToCreator on the GROUP_URL host and returns its SimpleData result.
     */
    public LiveData<Resource2<SimpleData>> fetchCircleData(String puid, String circleId) {
        return RetrofitProvider.createRetrofit(UserApi2.GROUP_URL).create(CircleApi.class).quitCircleToCreator(puid, circleId);
    }

    /**
     * Calls CircleApi.joinCircle with a circle id. fetchBbsPostData below is the bbs-id
     * counterpart and goes through joinBbsCircle.
     */
    public LiveData<Resource2<SimpleData>> fetchCircleBbsData(String puid, String circleId, String type) {
        return RetrofitProvider.createRetrofit(UserApi2.GROUP_URL).create(CircleApi.class).joinCircle(puid, circleId, type);
    }

    public LiveData<Resource2<SimpleData>> fetchBbsPostData(String puid, String bbsid, String type) {
        return RetrofitProvider.createRetrofit(UserApi2.GROUP_URL).create(CircleApi.class).joinBbsCircle(puid, bbsid, type);
    }

    /**
     * Uses APPS_URL, so the .jspx path of isExistsSharedSubscribe resolves against that host
     * rather than the profile host.
     */
    public LiveData<Resource2<ResponseResult<String>>> fetchSharedSubscribeState(String uid, String puid) {
        return RetrofitProvider.createRetrofit(UserApi2.APPS_URL).create(UserApi2.class).isExistsSharedSubscribe(uid, puid);
    }

    public LiveData<Resource2<ResponseResult>> updateAuthUser(MultipartBody params) {
        return RetrofitProvider.createRetrofit(UserApi2.USER_URL).create(UserApi2.class).updateAuthUser(params);
    }

    /**
     * curPage and pageSize go straight to the page and pageSize query keys, and type fills the key
     * that UserApi2 calls fromApp.
     */
    public LiveData<Resource2<ResponseResult<ListData<Group>>>> fetchJoinedCircles(String myPuid,
                                                                                   String puid,
                                                                                   int type,
                                                                                   int curPage,
                                                                                   int pageSize) {
        return RetrofitProvider.createRetrofit(UserApi2.GROUP_URL).create(UserApi2.class).getUserJoinCircles(myPuid, puid, type, curPage, pageSize);
    }

    public LiveData<Resource2<ResponseResult<AttentionState>>> fetchFollowState(String followedUid, String followedPuid) {
        return RetrofitProvider.createRetrofit(UserApi2.LEARN_URL).create(UserApi2.class).isFollower(followedUid, followedPuid);
    }

    public LiveData<Resource2<ResponseStatus<List<UserUnitClass>>>> fetchPersonByUserId(String puid) {
        // puid is inserted verbatim by %s, so "1001" gives a query ending in userid=1001; the
        // value must already be valid in a query string.
        String unitClassUrl = String.format("http://unit-center.example/apis/user/getpersonbyuserid?userid=%s", puid);
        return RetrofitProvider.createRetrofit("http://unit-center.example/").create(UserApi2.class).fetchUserUnitClasses(unitClassUrl);
    }

    public LiveData<Resource2<TMsg<UserProfile>>> fetchUserProfileData(String myPuid, String puid, String uid) {
        return RetrofitProvider.createRetrofit(UserApi2.USER_URL).create(UserApi2.class).getUser(myPuid, puid, uid);
    }

    public LiveData<Resource2<ResponseResult<UserUnit>>> fetchUserSchoolPrivacy(String puid, String myPuid) {
        return RetrofitProvider.createRetrofit(UserApi2.USER_URL).create(UserApi2.class).getUserSchoolPrivacyConfig(puid, myPuid);
    }


    /**
     * The only method that uses GROUP2_URL. puid, psuids and status are forwarded in the order
     * updateShieldingUser declares them.
     */
    public LiveData<Resource2<TMsg<String>>> updateShieldingState(String puid,String psuids, String status) {
        return RetrofitProvider.createRetrofit(UserApi2.GROUP2_URL).create(UserApi2.class).updateShieldingUser(puid, psuids, status);
    }

    /**
     * banState fills the sign_ban query key through the GET form of updateAuthUser2 on USER_URL.
     */
    public LiveData<Resource2<ResponseResult>> updateBanState(String puid, String fpuid, String banState) {
        return RetrofitProvider.createRetrofit(UserApi2.USER_URL).create(UserApi2.class).updateAuthUserWithBan(puid, fpuid, banState);
    }
}
