package app.api;

import androidx.lifecycle.LiveData;

import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.login.personalInfo.PhoneEditResult;
import com.elnoren.mobile.login.personalInfo.ReponseResult;
import com.elnoren.mobile.login.personalInfo.UnitAccountData;
import com.elnoren.mobile.main.branch.model.Integral;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.gartetor.to.TMsg;

import java.util.Map;

import app.http.ApiResponse;
import app.net2.Resource2;
import com.elnoren.study.httpclient.ApiData;
import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The account's own data as UserRepository asks for it: the profile (as UserApi2.getUser), its
 * edits (submitForm posts the changed fields with the uid), the avatar upload, the phone change,
 * the units the account belongs to and binding another unit's account, and the points.
 */
public interface UserApi {

    @GET("apis/user/getMoocData")
    Call<ResponseResult> getMoocData();

    @GET
    Call<ReponseResult> getByUrl(@Url String url);

    @GET("apis/user/bindAccount")
    LiveData<Resource2<ResponseResult>> bindAccount(@Query("fid") String fid, @Query("uname") String uname, @Query("sign") String sign);

    /** The units of the account whose puid the sign was made from (loginInfoList). */
    @GET("apis/user/getUserUnits")
    LiveData<Resource2<String>> getBySign(@Query("sign") String sign);

    @GET("apis/user/getIntegral")
    Call<ResponseResult<Integral>> getIntegral();

    /** The account's student and staff numbers in its units, signed with enc (a hash of the uid and the salt). */
    @GET("api/extenduserinfo")
    LiveData<ApiResponse<ApiData<UnitAccountData>>> extendUserInfoLive(@Query("uid") String uid, @Query("enc") String enc,
                                                                      @Query("last") int last, @Query("original") int original);

    @GET("apis/user/getUnitAccounts")
    Call<ResponseResult<UnitAccountData>> getUnitAccounts(@Query("puid") String puid, @Query("sign") String sign,
                                                         @Query("page") int page, @Query("pageSize") int pageSize);

    @GET("apis/user/getUser")
    Call<TMsg<UserProfile>> getUserProfile(@Query("myPuid") String myPuid, @Query("puid") String puid, @Query("uid") String uid);

    @GET("apis/user/getUnitBySign")
    LiveData<Resource2<ResponseResult>> getSignedById(@Query("id") String id, @Query("sign") String sign);

    @GET("apis/user/getUnitById")
    LiveData<Resource2<ResponseResult>> getById(@Query("id") long id);

    /** The units the account left (deleted), each with the recoverId that brings it back. */
    @GET("apis/user/getDeletedUnits")
    LiveData<Resource2<ResponseResult<java.util.List<com.elnoren.mobile.login.personalInfo.UnitItem>>>> getDeletedUnits(@Query("puid") String puid);

    @GET("apis/user/recoverUnit")
    LiveData<Resource2<ResponseResult>> recoverUnit(@Query("puid") String puid, @Query("recoverId") String recoverId);

    /** Leaves the unit (fid) with the account name in it. */
    @GET("apis/user/deleteUnit")
    LiveData<Resource2<ResponseResult>> deleteUnit(@Query("puid") String puid, @Query("fid") String fid, @Query("uname") String uname);

    /** The avatar picture (part "file") of the user (part "uid"); msg is the new picture's address. */
    @POST("apis/user/uploadPhoto")
    Call<TMsg<String>> uploadFile(@Body MultipartBody body);

    @GET("apis/user/updatePhone")
    Call<PhoneEditResult> editPhone(@Query("countrycode") String countrycode, @Query("phone") String phone, @Query("rcode") String rcode);

    /** Changes the fields given (name, sex, dept ...) of the user named by "uid". */
    @FormUrlEncoded
    @POST("apis/user/updateUserInfo")
    Call<ResponseResult> submitForm(@FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST
    Call<String> uploadImage(@Url String url, @FieldMap Map<String, String> fields);
}
