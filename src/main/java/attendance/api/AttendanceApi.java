/*
 * Declares the Retrofit HTTP endpoints for attendance: department and group lookups, department
 * Wi-Fi lists, manual and automatic punches with face checks, and daily and monthly statistics.
 * Each method maps its arguments to query parameters (@GET) or form fields (@POST with
 * @FormUrlEncoded) by the annotation name, not by argument position. Every method except
 * getDeptsByManager carries datetime, sign and enc, which the caller supplies; nothing here
 * computes them. Most methods return LiveData<Resource2<...>>, which needs a LiveData call adapter
 * on the Retrofit instance, while the auto-punch calls and listMonthlyStatistics return a plain
 * Call that the caller must execute or enqueue.
 */
package attendance.api;

import androidx.lifecycle.LiveData;

import com.elnoren.mobile.office.apiresponse.AttendanceGroupResponse;
import com.elnoren.mobile.office.apiresponse.AttendanceRulesResponse;
import com.elnoren.mobile.office.apiresponse.CommonResponse;
import com.elnoren.mobile.office.bean.CommonFieldsBean;
import com.elnoren.mobile.office.apiresponse.DailyCountResponse;
import com.elnoren.mobile.office.apiresponse.DailyDetailsResponse;
import com.elnoren.mobile.office.apiresponse.DailyUnPunchedResponse;
import com.elnoren.mobile.office.apiresponse.DailyWorkHoursResponse;
import com.elnoren.mobile.office.apiresponse.DepartmentResponse;
import com.elnoren.mobile.office.apiresponse.DeptStructureResponse;
import com.elnoren.mobile.office.apiresponse.LateEarlyListResponse;
import com.elnoren.mobile.office.apiresponse.LeaveTypeResponse;
import com.elnoren.mobile.office.apiresponse.MonthlyCountResponse;
import com.elnoren.mobile.office.apiresponse.PunchRecordResponse;
import com.elnoren.mobile.office.apiresponse.PunchResponse;
import com.elnoren.mobile.office.apiresponse.WiFiBaseResponse;
import com.elnoren.mobile.office.apiresponse.WiFiListBeanResponse;
import com.elnoren.mobile.office.bean.AbsentParams;
import com.elnoren.mobile.office.bean.BaseStatisticsDataParams;
import com.elnoren.mobile.office.bean.LeaveParams;
import com.elnoren.mobile.office.bean.LeaveTypeParams;
import com.elnoren.mobile.office.bean.OutParams;
import com.elnoren.mobile.office.bean.OvertimeParams;
import com.elnoren.mobile.office.bean.UserCountParams;

import app.net2.Resource2;
import retrofit2.http.Query;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.Call;

/**
 * Holds only abstract request methods, and Retrofit builds the implementation at runtime from the
 * annotations. A misspelled key or a wrong HTTP verb therefore compiles fine and only shows up as
 * a server-side error.
 */
public interface AttendanceApi {

    /**
     * The path has no leading slash, so Retrofit resolves it against the base URL's path instead
     * of the host root. This is the one request without datetime, sign and enc. All five arguments
     * are int, so swapping two of them still compiles.
     */
    @GET("apis/dept/getDeptsByManager")
    LiveData<Resource2<DepartmentResponse>> getDeptsByManager(@Query("fid") int fid,
                                                             @Query("mode") int mode,
                                                             @Query("serviceId") int serviceId,
                                                             @Query("puid") int puid,
                                                             @Query("pageSize") int pageSize);

    /**
     * The leading slash makes this path replace any path segment of the base URL. A null datetime,
     * sign or enc is dropped from the query string rather than sent empty.
     */
    @GET("/api/apps/punch/getDeptStructure")
    LiveData<Resource2<DeptStructureResponse>> getDeptStructure(
            @Query("deptId") int deptId,
            @Query("datetime") String datetime,
            @Query("sign") String sign,
            @Query("enc") String enc
    );

    /**
     * Sends deptId and uid together in the query. The configured converter deserializes the body
     * into AttendanceGroupResponse.
     */
    @GET("/api/figure/attend/group/list/bymanager")
    LiveData<Resource2<AttendanceGroupResponse>> listGroupsByManager(@Query("deptId") int deptId,
                                                                    @Query("uid") int uid,
                                                                    @Query("datetime") String datetime,
                                                                    @Query("sign") String sign,
                                                                    @Query("enc") String enc);

    @POST("/api/apps/punch/dept/wifi/list")
    @FormUrlEncoded
    LiveData<Resource2<WiFiListBeanResponse>> listDeptWifi(
            @Field("deptId") int deptId,
            @Field("datetime") String datetime,
            @Field("sign") String sign,
            @Field("enc") String enc
    );

    /**
     * deptId and uid are Strings here, unlike the int ids elsewhere, so callers must convert them.
     * wifiJson goes out as one form field holding whatever JSON text the caller built, and
     * Retrofit URL-encodes it. The argument order starts with datetime.
     */
    @POST("/api/apps/punch/dept/wifi/add")
    @FormUrlEncoded
    LiveData<Resource2<WiFiBaseResponse>> addDeptWifi(@Field("datetime") String datetime,
                                                     @Field("deptId") String deptId,
                                                     @Field("sign") String sign,
                                                     @Field("uid") String uid,
                                                     @Field("wifiJson") String wifiJson,
                                                     @Field("enc") String enc);

    /**
     * Returns a Call rather than LiveData, so it can be run with execute() off the main thread or
     * with enqueue(), and no lifecycle owner has to observe it. Unlike addPunch, it sends no code,
     * remark, objectId or facePicture. Null Strings such as wifiName or wifiMac are left out of
     * the body.
     */
    @POST("/api/apps/punch/auto/user/add")
    @FormUrlEncoded
    Call<PunchResponse> addAutoPunch(
            @Field("deptId") int deptId,
            @Field("uid") int uid,
            @Field("device") String device,
            @Field("msign") String msign,
            @Field("duty") int duty,
            @Field("seq") int seq,
            @Field("address") String address,
            @Field("automatic") int automatic,
            @Field("lngLat") String lngLat,
            @Field("wifiName") String wifiName,
            @Field("wifiMac") String wifiMac,
            @Field("datetime") String datetime,
            @Field("sign") String sign,
            @Field("enc") String enc
    );

    /**
     * Call-based counterpart of validatePunch, with the same fields and the body typed as
     * CommonResponse<CommonFieldsBean>. The location key is latLng here, while the add endpoints
     * use lngLat, so keep each key as written.
     */
    @POST("/api/apps/punch/auto/user/validate")
    @FormUrlEncoded
    Call<CommonResponse<CommonFieldsBean>> validateAutoPunch(
            @Field("deptId") int deptId,
            @Field("wifiMac") String wifiMac,
            @Field("latLng") String latLng,
            @Field("datetime") String datetime,
            @Field("sign") String sign,
            @Field("enc") String enc
    );

    /**
     * Same fields as validateAutoPunch, but delivered as LiveData and typed with the raw
     * CommonResponse. Any payload inside is therefore untyped to the compiler and needs a cast.
     */
    @POST("/api/apps/punch/user/validate")
    @FormUrlEncoded
    LiveData<Resource2<CommonResponse>> validatePunch(
            @Field("deptId") int deptId,
            @Field("wifiMac") String wifiMac,
            @Field("latLng") String latLng,
            @Field("datetime") String datetime,
            @Field("sign") String sign,
            @Field("enc") String enc
    );

    /**
     * Manual punch, sending addAutoPunch's fields plus code, remark, objectId and facePicture.
     * Thirteen of its eighteen parameters are Strings, so swapped arguments compile silently.
     * facePicture travels inside the form body, so its size adds directly to the request.
     */
    @POST("/api/apps/punch/user/add")
    @FormUrlEncoded
    LiveData<Resource2<PunchResponse>> addPunch(
            @Field("deptId") int deptId,
            @Field("uid") int uid,
            @Field("device") String device,
            @Field("msign") String msign,
            @Field("duty") int duty,
            @Field("seq") int seq,
            @Field("address") String address,
            @Field("automatic") int automatic,
            @Field("code") int code,
            @Field("remark") String remark,
            @Field("objectId") String objectId,
            @Field("lngLat") String lngLat,
            @Field("wifiName") String wifiName,
            @Field("wifiMac") String wifiMac,
            @Field("facePicture") String facePicture,
            @Field("datetime") String datetime,
            @Field("sign") String sign,
            @Field("enc") String enc
    );

    /**
     * deptId and uid are boxed Integer here. A null value simply drops that field from the form
     * body.
     */
    @POST("/api/apps/punch/user/face/verify")
    @FormUrlEncoded
    LiveData<Resource2<CommonResponse>> verifyFace(
            @Field("deptId") Integer deptId,
            @Field("uid") Integer uid,
            @Field("image") String image,
            @Field("datetime") String datetime,
            @Field("sign") String sign,
            @Field("enc") String enc
    );

    /**
     * Sends two images, remoteImage and image, as form fields. As with verifyFace, a null Integer
     * id is left out of the body.
     */
    @POST("/api/apps/punch/user/face/match")
    @FormUrlEncoded
    LiveData<Resource2<CommonResponse>> matchFace(
            @Field("deptId") Integer deptId,
            @Field("uid") Integer uid,
            @Field("remoteImage") String remoteImage,
            @Field("image") String image,
            @Field("datetime") String datetime,
            @Field("sign") String sign,
            @Field("enc") String enc
    );

    /**
     * Same parameters and response type as matchFace, but a different path. Only the caller
     * decides which of the two is used; nothing here links them.
     */
    @POST("/api/apps/punch/user/face/verify/match")
    @FormUrlEncoded
    LiveData<Resource2<CommonResponse>> matchFaceVerify(
            @Field("deptId") Integer deptId,
            @Field("uid") Integer uid,
            @Field("remoteImage") String remoteImage,
            @Field("image") String image,
            @Field("datetime") String datetime,
            @Field("sign") String sign,
            @Field("enc") String enc);

    /**
     * Same fields as addPunch, plus an extra int id placed third, right after uid. A call adapted
     * from addPunch must insert id in that slot, since an int shifted into uid or duty still
     * compiles.
     */
    @POST("/api/apps/punch/user/edit")
    @FormUrlEncoded
    LiveData<Resource2<PunchResponse>> editPunch(
            @Field("deptId") int deptId,
            @Field("uid") int uid,
            @Field("id") int id,
            @Field("device") String device,
            @Field("msign") String msign,
            @Field("duty") int duty,
            @Field("seq") int seq,
            @Field("address") String address,
            @Field("automatic") int automatic,
            @Field("code") int code,
            @Field("remark") String remark,
            @Field("objectId") String objectId,
            @Field("lngLat") String lngLat,
            @Field("wifiName") String wifiName,
            @Field("wifiMac") String wifiMac,
            @Field("facePicture") String facePicture,
            @Field("datetime") String datetime,
            @Field("sign") String sign,
            @Field("enc") String enc
    );

    /**
     * Relative path without a leading slash, like getAutoAttend, so both resolve under the base
     * URL's path. The result arrives as LiveData.
     */
    @GET("api/apps/punch/user/attend")
    LiveData<Resource2<AttendanceRulesResponse>> getUserAttend(@Query("deptId") int deptId,
                                                              @Query("uid") int uid,
                                                              @Query("datetime") String datetime,
                                                              @Query("sign") String sign,
                                                              @Query("enc") String enc);

    @GET("/api/apps/punch/auto/user/list")
    Call<PunchRecordResponse> listAutoPunch(
            @Query("deptId") int deptId,
            @Query("uid") int uid,
            @Query("clockinDate") String clockinDate,
            @Query("datetime") String datetime,
            @Query("sign") String sign,
            @Query("enc") String enc
    );

    /**
     * Call version of getUserAttend, with identical parameters and the same relative path style.
     * The caller runs it and reads AttendanceRulesResponse from the response body.
     */
    @GET("api/apps/punch/auto/user/attend")
    Call<AttendanceRulesResponse> getAutoAttend(@Query("deptId") int deptId,
                                                @Query("uid") int uid,
                                                @Query("datetime") String datetime,
                                                @Query("sign") String sign,
                                                @Query("enc") String enc);

    /**
     * POSTs deptId, uid and clockinDate as form fields. getDailyPunchRecords takes the same
     * parameters and differs only in its path.
     */
    @POST("/api/apps/punch/user/list")
    @FormUrlEncoded
    LiveData<Resource2<PunchRecordResponse>> listPunchRecords(
            @Field("deptId") int deptId,
            @Field("uid") int uid,
            @Field("clockinDate") String clockinDate,
            @Field("datetime") String datetime,
            @Field("sign") String sign,
            @Field("enc") String enc
    );

    /**
     * Same parameters and PunchRecordResponse type as listPunchRecords, so the two are
     * interchangeable at the call site. Only the endpoint path decides which list the server
     * returns.
     */
    @POST("/api/apps/punch/user/day/statistics/list")
    @FormUrlEncoded
    LiveData<Resource2<PunchRecordResponse>> getDailyPunchRecords(
            @Field("deptId") int deptId,
            @Field("uid") int uid,
            @Field("clockinDate") String clockinDate,
            @Field("datetime") String datetime,
            @Field("sign") String sign,
            @Field("enc") String enc
    );

    /**
     * Returns the raw body as Call<String>. The Retrofit instance therefore needs a converter that
     * produces String, and the caller must parse the text itself. version is sent as an int query
     * parameter exactly as given.
     */
    @GET("/api/apps/punch/user/month/statistics/list")
    Call<String> listMonthlyStatistics(
            @Query("deptId") int deptId,
            @Query("uid") int uid,
            @Query("yearMonth") String yearMonth,
            @Query("version") int version,
            @Query("datetime") String datetime,
            @Query("sign") String sign,
            @Query("enc") String enc
    );

    /**
     * Parameter order here is date, datetime, deptId, groupId, uid. countMonthlyTotal puts deptId
     * first, so calls copied between the two must be reordered by hand.
     */
    @GET("/api/figure/attend/daily/counts")
    LiveData<Resource2<DailyCountResponse>> countDaily(
            @Query("date") String date,
            @Query("datetime") String datetime,
            @Query("deptId") int deptId,
            @Query("groupId") int groupId,
            @Query("uid") int uid,
            @Query("sign") String sign,
            @Query("enc") String enc
    );

    /**
     * month takes the place of date. The argument order starts with deptId and ends with datetime,
     * just before sign and enc.
     */
    @GET("/api/figure/attend/monthly/total/count")
    LiveData<Resource2<MonthlyCountResponse>> countMonthlyTotal(
            @Query("deptId") int deptId,
            @Query("month") String month,
            @Query("groupId") int groupId,
            @Query("uid") int uid,
            @Query("datetime") String datetime,
            @Query("sign") String sign,
            @Query("enc") String enc
    );

    /**
     * Relative path without a leading slash, unlike its /api/figure siblings, so it resolves under
     * the base URL's path. It shares countDaily's parameters and its DailyCountResponse type.
     */
    @GET("api/figure/attend/daily/unpunch/counts")
    LiveData<Resource2<DailyCountResponse>> countDailyUnpunched(
            @Query("date") String date,
            @Query("datetime") String datetime,
            @Query("deptId") int deptId,
            @Query("groupId") int groupId,
            @Query("uid") int uid,
            @Query("sign") String sign,
            @Query("enc") String enc
    );

    /**
     * The body is deserialized into LeaveTypeParams, the same type that countMonthlyLeaveTypes
     * returns.
     */
    @GET("/api/figure/attend/daily/leave/types")
    LiveData<Resource2<LeaveTypeParams>> listDailyLeaveTypes(
            @Query("date") String date,
            @Query("datetime") String datetime,
            @Query("deptId") int deptId,
            @Query("groupId") int groupId,
            @Query("uid") int uid,
            @Query("sign") String sign,
            @Query("enc") String enc
    );

    /**
     * Adds an int type query parameter between groupId and uid. That makes four ints in a row
     * (deptId, groupId, type, uid), so a misplaced argument compiles and sends the wrong value
     * under a key.
     */
    @GET("/api/figure/attend/monthly/leave/types/count")
    LiveData<Resource2<LeaveTypeParams>> countMonthlyLeaveTypes(
            @Query("month") String month,
            @Query("datetime") String datetime,
            @Query("deptId") int deptId,
            @Query("groupId") int groupId,
            @Query("type") int type,
            @Query("uid") int uid,
            @Query("sign") String sign,
            @Query("enc") String enc
    );

    /**
     * Sends cpage and pageSize with the query. Its order differs from the other paged monthly
     * calls, which put cpage first: here deptId, uid and groupId come first, and type follows
     * pageSize.
     */
    @GET("/api/figure/attend/monthly/leave/user/count")
    LiveData<Resource2<LeaveTypeResponse>> countMonthlyLeave(
            @Query("deptId") int deptId,
            @Query("uid") int uid,
            @Query("groupId") int groupId,
            @Query("month") String month,
            @Query("cpage") int cpage,
            @Query("pageSize") int pageSize,
            @Query("type") int type,
            @Query("datetime") String datetime,
            @Query("sign") String sign,
            @Query("enc") String enc
    );

    /**
     * Paged monthly count with cpage first. countMonthlyUserLate, the overtime, go-out and
     * attend-days counts, and the monthly late and early lists all share this exact parameter
     * order.
     */
    @GET("/api/figure/attend/monthly/user/early/count")
    LiveData<Resource2<LateEarlyListResponse>> countMonthlyUserEarly(
            @Query("cpage") int cpage,
            @Query("datetime") String datetime,
            @Query("deptId") int deptId,
            @Query("month") String month,
            @Query("groupId") int groupId,
            @Query("pageSize") int pageSize,
            @Query("uid") int uid,
            @Query("sign") String sign,
            @Query("enc") String enc
    );

    /**
     * Identical signature to countMonthlyUserEarly; only the path differs.
     */
    @GET("/api/figure/attend/monthly/user/late/count")
    LiveData<Resource2<LateEarlyListResponse>> countMonthlyUserLate(
            @Query("cpage") int cpage,
            @Query("datetime") String datetime,
            @Query("deptId") int deptId,
            @Query("month") String month,
            @Query("groupId") int groupId,
            @Query("pageSize") int pageSize,
            @Query("uid") int uid,
            @Query("sign") String sign,
            @Query("enc") String enc
    );

    /**
     * Same parameters as the other monthly counts. Its response type, UserCountParams, is shared
     * with countMonthlyGoOut and getMonthlyUserAttendDays.
     */
    @GET("/api/figure/attend/monthly/overtime/user/count")
    LiveData<Resource2<UserCountParams>> countMonthlyOvertime(
            @Query("cpage") int cpage,
            @Query("datetime") String datetime,
            @Query("deptId") int deptId,
            @Query("month") String month,
            @Query("groupId") int groupId,
            @Query("pageSize") int pageSize,
            @Query("uid") int uid,
            @Query("sign") String sign,
            @Query("enc") String enc
    );

    /**
     * Mirrors countMonthlyOvertime, with a different path.
     */
    @GET("/api/figure/attend/monthly/goout/user/count")
    LiveData<Resource2<UserCountParams>> countMonthlyGoOut(
            @Query("cpage") int cpage,
            @Query("datetime") String datetime,
            @Query("deptId") int deptId,
            @Query("month") String month,
            @Query("groupId") int groupId,
            @Query("pageSize") int pageSize,
            @Query("uid") int uid,
            @Query("sign") String sign,
            @Query("enc") String enc
    );

    /**
     * Same signature and UserCountParams type as the overtime and go-out counts.
     */
    @GET("/api/figure/attend/monthly/user/attend/days")
    LiveData<Resource2<UserCountParams>> getMonthlyUserAttendDays(
            @Query("cpage") int cpage,
            @Query("datetime") String datetime,
            @Query("deptId") int deptId,
            @Query("month") String month,
            @Query("groupId") int groupId,
            @Query("pageSize") int pageSize,
            @Query("uid") int uid,
            @Query("sign") String sign,
            @Query("enc") String enc
    );

    /**
     * Shares the monthly paged signature and the LateEarlyListResponse type with the late and
     * early count methods. A list call and its matching count call therefore take identical
     * arguments.
     */
    @GET("/api/figure/attend/monthly/user/late/list")
    LiveData<Resource2<LateEarlyListResponse>> listMonthlyUserLate(
            @Query("cpage") int cpage,
            @Query("datetime") String datetime,
            @Query("deptId") int deptId,
            @Query("month") String month,
            @Query("groupId") int groupId,
            @Query("pageSize") int pageSize,
            @Query("uid") int uid,
            @Query("sign") String sign,
            @Query("enc") String enc
    );

    /**
     * Same signature and response type as listMonthlyUserLate, with a different path.
     */
    @GET("/api/figure/attend/monthly/user/early/list")
    LiveData<Resource2<LateEarlyListResponse>> listMonthlyUserEarly(
            @Query("cpage") int cpage,
            @Query("datetime") String datetime,
            @Query("deptId") int deptId,
            @Query("month") String month,
            @Query("groupId") int groupId,
            @Query("pageSize") int pageSize,
            @Query("uid") int uid,
            @Query("sign") String sign,
            @Query("enc") String enc
    );

    /**
     * Unlike countMonthlyGoOut, the go-out, leave and overtime user lists send no groupId.
     * Filtering these by group would need a new parameter in the signature.
     */
    @GET("/api/figure/attend/monthly/goout/user/list")
    LiveData<Resource2<BaseStatisticsDataParams>> listMonthlyGoOutUsers(
            @Query("cpage") int cpage,
            @Query("datetime") String datetime,
            @Query("deptId") int deptId,
            @Query("month") String month,
            @Query("pageSize") int pageSize,
            @Query("uid") int uid,
            @Query("sign") String sign,
            @Query("enc") String enc
    );

    /**
     * Same eight parameters as listMonthlyGoOutUsers, with a BaseStatisticsDataParams body.
     */
    @GET("/api/figure/attend/monthly/leave/user/list")
    LiveData<Resource2<BaseStatisticsDataParams>> listMonthlyLeaveUsers(
            @Query("cpage") int cpage,
            @Query("datetime") String datetime,
            @Query("deptId") int deptId,
            @Query("month") String month,
            @Query("pageSize") int pageSize,
            @Query("uid") int uid,
            @Query("sign") String sign,
            @Query("enc") String enc
    );

    /**
     * Same eight parameters and BaseStatisticsDataParams body as the go-out and leave user lists.
     */
    @GET("/api/figure/attend/monthly/overtime/user/list")
    LiveData<Resource2<BaseStatisticsDataParams>> listMonthlyOvertimeUsers(
            @Query("cpage") int cpage,
            @Query("datetime") String datetime,
            @Query("deptId") int deptId,
            @Query("month") String month,
            @Query("pageSize") int pageSize,
            @Query("uid") int uid,
            @Query("sign") String sign,
            @Query("enc") String enc
    );

    /**
     * Daily paged list that takes date along with cpage and pageSize. listDailyEarly,
     * listDailyNoAttend, listDailyOvertime, listDailyGoOut and listDailyLeave use this same
     * parameter order.
     */
    @GET("/api/figure/attend/daily/late/list")
    LiveData<Resource2<LateEarlyListResponse>> listDailyLate(
            @Query("cpage") int cpage,
            @Query("date") String date,
            @Query("datetime") String datetime,
            @Query("deptId") int deptId,
            @Query("groupId") int groupId,
            @Query("pageSize") int pageSize,
            @Query("uid") int uid,
            @Query("sign") String sign,
            @Query("enc") String enc
    );

    /**
     * Same signature as listDailyLate, with a LateEarlyListResponse body.
     */
    @GET("/api/figure/attend/daily/early/list")
    LiveData<Resource2<LateEarlyListResponse>> listDailyEarly(
            @Query("cpage") int cpage,
            @Query("date") String date,
            @Query("datetime") String datetime,
            @Query("deptId") int deptId,
            @Query("groupId") int groupId,
            @Query("pageSize") int pageSize,
            @Query("uid") int uid,
            @Query("sign") String sign,
            @Query("enc") String enc
    );

    /**
     * Same signature as listDailyLate, but the body is deserialized into AbsentParams.
     */
    @GET("/api/figure/attend/daily/noAttend/list")
    LiveData<Resource2<AbsentParams>> listDailyNoAttend(
            @Query("cpage") int cpage,
            @Query("date") String date,
            @Query("datetime") String datetime,
            @Query("deptId") int deptId,
            @Query("groupId") int groupId,
            @Query("pageSize") int pageSize,
            @Query("uid") int uid,
            @Query("sign") String sign,
            @Query("enc") String enc
    );

    /**
     * Adds int duty and seq between deptId and groupId, giving seven int parameters in all. The
     * argument order must match exactly. listDailyUnpunched has the same shape.
     */
    @GET("/api/figure/attend/daily/punch/list")
    LiveData<Resource2<DailyDetailsResponse>> listDailyPunch(
            @Query("cpage") int cpage,
            @Query("date") String date,
            @Query("datetime") String datetime,
            @Query("deptId") int deptId,
            @Query("duty") int duty,
            @Query("seq") int seq,
            @Query("groupId") int groupId,
            @Query("pageSize") int pageSize,
            @Query("uid") int uid,
            @Query("sign") String sign,
            @Query("enc") String enc
    );

    /**
     * Same signature as listDailyPunch, with a DailyUnPunchedResponse body.
     */
    @GET("/api/figure/attend/daily/unpunch/list")
    LiveData<Resource2<DailyUnPunchedResponse>> listDailyUnpunched(
            @Query("cpage") int cpage,
            @Query("date") String date,
            @Query("datetime") String datetime,
            @Query("deptId") int deptId,
            @Query("duty") int duty,
            @Query("seq") int seq,
            @Query("groupId") int groupId,
            @Query("pageSize") int pageSize,
            @Query("uid") int uid,
            @Query("sign") String sign,
            @Query("enc") String enc
    );

    /**
     * Same daily paged signature as listDailyLate; the body is OvertimeParams.
     */
    @GET("/api/figure/attend/daily/overtime/list")
    LiveData<Resource2<OvertimeParams>> listDailyOvertime(
            @Query("cpage") int cpage,
            @Query("date") String date,
            @Query("datetime") String datetime,
            @Query("deptId") int deptId,
            @Query("groupId") int groupId,
            @Query("pageSize") int pageSize,
            @Query("uid") int uid,
            @Query("sign") String sign,
            @Query("enc") String enc
    );

    /**
     * Same daily paged signature; the body is OutParams.
     */
    @GET("/api/figure/attend/daily/goout/list")
    LiveData<Resource2<OutParams>> listDailyGoOut(
            @Query("cpage") int cpage,
            @Query("date") String date,
            @Query("datetime") String datetime,
            @Query("deptId") int deptId,
            @Query("groupId") int groupId,
            @Query("pageSize") int pageSize,
            @Query("uid") int uid,
            @Query("sign") String sign,
            @Query("enc") String enc
    );

    /**
     * Same daily paged signature; the body is LeaveParams.
     */
    @GET("/api/figure/attend/daily/leave/list")
    LiveData<Resource2<LeaveParams>> listDailyLeave(
            @Query("cpage") int cpage,
            @Query("date") String date,
            @Query("datetime") String datetime,
            @Query("deptId") int deptId,
            @Query("groupId") int groupId,
            @Query("pageSize") int pageSize,
            @Query("uid") int uid,
            @Query("sign") String sign,
            @Query("enc") String enc
    );

    /**
     * cpage and pageSize come after uid here, not first as in the daily lists. A call built in
     * listDailyLate's argument order would send swapped values.
     */
    @GET("/api/figure/attend/daily/workinghours")
    LiveData<Resource2<DailyWorkHoursResponse>> getDailyWorkingHours(
            @Query("date") String date,
            @Query("datetime") String datetime,
            @Query("deptId") int deptId,
            @Query("groupId") int groupId,
            @Query("uid") int uid,
            @Query("cpage") int cpage,
            @Query("pageSize") int pageSize,
            @Query("sign") String sign,
            @Query("enc") String enc
    );
}
