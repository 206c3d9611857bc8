/*
 * Declares, for Retrofit, the GET and form POST requests of the attendance service. Each method's
 * annotations give the path, relative to the base URL, and the name of each query or form field.
 * Every method returns LiveData of a Resource2, so the Retrofit that builds this interface needs a
 * call adapter that turns a call into LiveData. int arguments are always sent, zero included,
 * while Retrofit leaves a null String argument out of the request. Paged lists use cPage and
 * pageSize; the daily calls are keyed by date and the monthly ones by month.
 */
package api;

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
import com.elnoren.mobile.office.bean.AbsentParams;
import com.elnoren.mobile.office.bean.BaseStatisticsDataParams;
import com.elnoren.mobile.office.bean.LeaveParams;
import com.elnoren.mobile.office.bean.LeaveTypeParams;
import com.elnoren.mobile.office.bean.OutParams;
import com.elnoren.mobile.office.bean.OvertimeParams;
import com.elnoren.mobile.office.bean.UserCountParams;

import app.net2.Resource2;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Requests of the office attendance service (punching in and the statistics of a department). Every
 * request carries the dateTime, sign and enc the caller signed it with.
 */
public interface AttendanceService {

    /**
     * Returns a page of one department's list for one date. The answer is parsed as AbsentParams,
     * a bean, not a response class.
     */
    @GET("api/attendance/getAbsentList")
    LiveData<Resource2<AbsentParams>> getAbsentList(@Query("cPage") int cPage, @Query("date") String date, @Query("dateTime") String dateTime, @Query("deptId") int deptId, @Query("orgId") int orgId, @Query("pageSize") int pageSize, @Query("uid") int uid, @Query("sign") String sign, @Query("enc") String enc);

    /**
     * Keyed by deptId and uid and not paged; the answer is AttendanceGroupResponse.
     */
    @GET("api/attendance/getAttendanceGroups")
    LiveData<Resource2<AttendanceGroupResponse>> getAttendanceGroups(@Query("deptId") int deptId, @Query("uid") int uid, @Query("dateTime") String dateTime, @Query("sign") String sign, @Query("enc") String enc);

    /**
     * Takes the same query fields as getAttendanceGroups and differs only in its path and answer
     * type.
     */
    @GET("api/attendance/getAttendanceRules")
    LiveData<Resource2<AttendanceRulesResponse>> getAttendanceRules(@Query("deptId") int deptId, @Query("uid") int uid, @Query("dateTime") String dateTime, @Query("sign") String sign, @Query("enc") String enc);

    /**
     * Keyed by one date and department and not paged. It shares DailyCountResponse and its fields
     * with getDailyStatistics under another path.
     */
    @GET("api/attendance/getDailyCount")
    LiveData<Resource2<DailyCountResponse>> getDailyCount(@Query("date") String date, @Query("dateTime") String dateTime, @Query("deptId") int deptId, @Query("orgId") int orgId, @Query("uid") int uid, @Query("sign") String sign, @Query("enc") String enc);

    /**
     * Returns a page of rows filtered by duty and seq. Both are sent exactly as given, even zero,
     * because int fields are never omitted.
     */
    @GET("api/attendance/getDailyDetails")
    LiveData<Resource2<DailyDetailsResponse>> getDailyDetails(@Query("cPage") int cPage, @Query("date") String date, @Query("dateTime") String dateTime, @Query("deptId") int deptId, @Query("duty") int duty, @Query("seq") int seq, @Query("orgId") int orgId, @Query("pageSize") int pageSize, @Query("uid") int uid, @Query("sign") String sign, @Query("enc") String enc);

    /**
     * Returns a page of one date's list. LateEarlyListResponse is shared with the late list and
     * the four monthly lists below.
     */
    @GET("api/attendance/getDailyEarlyList")
    LiveData<Resource2<LateEarlyListResponse>> getDailyEarlyList(@Query("cPage") int cPage, @Query("date") String date, @Query("dateTime") String dateTime, @Query("deptId") int deptId, @Query("orgId") int orgId, @Query("pageSize") int pageSize, @Query("uid") int uid, @Query("sign") String sign, @Query("enc") String enc);

    /**
     * Has the same fields as getDailyEarlyList and differs only in path, so swapping the two calls
     * gives no compile error.
     */
    @GET("api/attendance/getDailyLateList")
    LiveData<Resource2<LateEarlyListResponse>> getDailyLateList(@Query("cPage") int cPage, @Query("date") String date, @Query("dateTime") String dateTime, @Query("deptId") int deptId, @Query("orgId") int orgId, @Query("pageSize") int pageSize, @Query("uid") int uid, @Query("sign") String sign, @Query("enc") String enc);

    /**
     * Has the same fields and answer type as getDailyCount, under its own path.
     */
    @GET("api/attendance/getDailyStatistics")
    LiveData<Resource2<DailyCountResponse>> getDailyStatistics(@Query("date") String date, @Query("dateTime") String dateTime, @Query("deptId") int deptId, @Query("orgId") int orgId, @Query("uid") int uid, @Query("sign") String sign, @Query("enc") String enc);

    /**
     * Paged and filtered by duty and seq, with the same field order as getDailyDetails.
     */
    @GET("api/attendance/getDailyUnPunchedList")
    LiveData<Resource2<DailyUnPunchedResponse>> getDailyUnPunchedList(@Query("cPage") int cPage, @Query("date") String date, @Query("dateTime") String dateTime, @Query("deptId") int deptId, @Query("duty") int duty, @Query("seq") int seq, @Query("orgId") int orgId, @Query("pageSize") int pageSize, @Query("uid") int uid, @Query("sign") String sign, @Query("enc") String enc);

    /**
     * Paged, but cPage and pageSize come after uid here, unlike the other paged calls. Callers
     * must follow this method's own argument order.
     */
    @GET("api/attendance/getDailyWorkHours")
    LiveData<Resource2<DailyWorkHoursResponse>> getDailyWorkHours(@Query("date") String date, @Query("dateTime") String dateTime, @Query("deptId") int deptId, @Query("orgId") int orgId, @Query("uid") int uid, @Query("cPage") int cPage, @Query("pageSize") int pageSize, @Query("sign") String sign, @Query("enc") String enc);

    /**
     * The only request here without dateTime, sign or enc. mode, serviceId and pageSize are sent
     * as given, and there is no cPage.
     */
    @GET("api/attendance/getDepartments")
    LiveData<Resource2<DepartmentResponse>> getDepartments(@Query("deptId") int deptId, @Query("mode") int mode, @Query("serviceId") int serviceId, @Query("uid") int uid, @Query("pageSize") int pageSize);

    /**
     * Keyed by deptId alone plus the signing fields; no uid is sent.
     */
    @GET("api/attendance/getDeptStructure")
    LiveData<Resource2<DeptStructureResponse>> getDeptStructure(@Query("deptId") int deptId, @Query("dateTime") String dateTime, @Query("sign") String sign, @Query("enc") String enc);

    /**
     * A monthly page keyed by month instead of date.
     */
    @GET("api/attendance/getEarlyListByMonth")
    LiveData<Resource2<LateEarlyListResponse>> getEarlyListByMonth(@Query("cPage") int cPage, @Query("dateTime") String dateTime, @Query("deptId") int deptId, @Query("month") String month, @Query("orgId") int orgId, @Query("pageSize") int pageSize, @Query("uid") int uid, @Query("sign") String sign, @Query("enc") String enc);

    /**
     * Has the same fields and answer type as getEarlyListByMonth; only the path tells them apart.
     */
    @GET("api/attendance/getEarlyMonthList")
    LiveData<Resource2<LateEarlyListResponse>> getEarlyMonthList(@Query("cPage") int cPage, @Query("dateTime") String dateTime, @Query("deptId") int deptId, @Query("month") String month, @Query("orgId") int orgId, @Query("pageSize") int pageSize, @Query("uid") int uid, @Query("sign") String sign, @Query("enc") String enc);

    /**
     * A monthly page with the same field set as the early lists by month.
     */
    @GET("api/attendance/getLateListByMonth")
    LiveData<Resource2<LateEarlyListResponse>> getLateListByMonth(@Query("cPage") int cPage, @Query("dateTime") String dateTime, @Query("deptId") int deptId, @Query("month") String month, @Query("orgId") int orgId, @Query("pageSize") int pageSize, @Query("uid") int uid, @Query("sign") String sign, @Query("enc") String enc);

    /**
     * Has the same fields and answer type as getLateListByMonth, under a different path.
     */
    @GET("api/attendance/getLateMonthList")
    LiveData<Resource2<LateEarlyListResponse>> getLateMonthList(@Query("cPage") int cPage, @Query("dateTime") String dateTime, @Query("deptId") int deptId, @Query("month") String month, @Query("orgId") int orgId, @Query("pageSize") int pageSize, @Query("uid") int uid, @Query("sign") String sign, @Query("enc") String enc);

    /**
     * Returns a page of one date's list, parsed as LeaveParams.
     */
    @GET("api/attendance/getLeaveList")
    LiveData<Resource2<LeaveParams>> getLeaveList(@Query("cPage") int cPage, @Query("date") String date, @Query("dateTime") String dateTime, @Query("deptId") int deptId, @Query("orgId") int orgId, @Query("pageSize") int pageSize, @Query("uid") int uid, @Query("sign") String sign, @Query("enc") String enc);

    /**
     * Monthly and paged, but it takes no orgId, unlike the monthly lists above.
     */
    @GET("api/attendance/getLeaveStatistics")
    LiveData<Resource2<BaseStatisticsDataParams>> getLeaveStatistics(@Query("cPage") int cPage, @Query("dateTime") String dateTime, @Query("deptId") int deptId, @Query("month") String month, @Query("pageSize") int pageSize, @Query("uid") int uid, @Query("sign") String sign, @Query("enc") String enc);

    /**
     * Adds a type field to the monthly paged query. Its parameter order starts with deptId and
     * uid, so callers must follow it.
     */
    @GET("api/attendance/getLeaveTypeStatistics")
    LiveData<Resource2<LeaveTypeResponse>> getLeaveTypeStatistics(@Query("deptId") int deptId, @Query("uid") int uid, @Query("orgId") int orgId, @Query("month") String month, @Query("cPage") int cPage, @Query("pageSize") int pageSize, @Query("type") int type, @Query("dateTime") String dateTime, @Query("sign") String sign, @Query("enc") String enc);

    /**
     * Keyed by date and not paged; the answer is parsed as LeaveTypeParams.
     */
    @GET("api/attendance/getLeaveTypes")
    LiveData<Resource2<LeaveTypeParams>> getLeaveTypes(@Query("date") String date, @Query("dateTime") String dateTime, @Query("deptId") int deptId, @Query("orgId") int orgId, @Query("uid") int uid, @Query("sign") String sign, @Query("enc") String enc);

    /**
     * The same as getLeaveTypes, with a type field added between orgId and uid.
     */
    @GET("api/attendance/getLeaveTypesByType")
    LiveData<Resource2<LeaveTypeParams>> getLeaveTypesByType(@Query("date") String date, @Query("dateTime") String dateTime, @Query("deptId") int deptId, @Query("orgId") int orgId, @Query("type") int type, @Query("uid") int uid, @Query("sign") String sign, @Query("enc") String enc);

    /**
     * Keyed by date, not month, even though it returns MonthlyCountResponse; not paged.
     */
    @GET("api/attendance/getMonthlyCount")
    LiveData<Resource2<MonthlyCountResponse>> getMonthlyCount(@Query("deptId") int deptId, @Query("date") String date, @Query("orgId") int orgId, @Query("uid") int uid, @Query("dateTime") String dateTime, @Query("sign") String sign, @Query("enc") String enc);

    /**
     * Returns a page of one date's list, parsed as OutParams.
     */
    @GET("api/attendance/getOutList")
    LiveData<Resource2<OutParams>> getOutList(@Query("cPage") int cPage, @Query("date") String date, @Query("dateTime") String dateTime, @Query("deptId") int deptId, @Query("orgId") int orgId, @Query("pageSize") int pageSize, @Query("uid") int uid, @Query("sign") String sign, @Query("enc") String enc);

    /**
     * Has the fields of getLeaveStatistics, without orgId, and the same answer type,
     * BaseStatisticsDataParams.
     */
    @GET("api/attendance/getOutStatistics")
    LiveData<Resource2<BaseStatisticsDataParams>> getOutStatistics(@Query("cPage") int cPage, @Query("dateTime") String dateTime, @Query("deptId") int deptId, @Query("month") String month, @Query("pageSize") int pageSize, @Query("uid") int uid, @Query("sign") String sign, @Query("enc") String enc);

    /**
     * Returns a page of one date's list, parsed as OvertimeParams.
     */
    @GET("api/attendance/getOvertimeList")
    LiveData<Resource2<OvertimeParams>> getOvertimeList(@Query("cPage") int cPage, @Query("date") String date, @Query("dateTime") String dateTime, @Query("deptId") int deptId, @Query("orgId") int orgId, @Query("pageSize") int pageSize, @Query("uid") int uid, @Query("sign") String sign, @Query("enc") String enc);

    /**
     * The third call sharing getLeaveStatistics' fields and answer type; only the path differs.
     */
    @GET("api/attendance/getOvertimeStatistics")
    LiveData<Resource2<BaseStatisticsDataParams>> getOvertimeStatistics(@Query("cPage") int cPage, @Query("dateTime") String dateTime, @Query("deptId") int deptId, @Query("month") String month, @Query("pageSize") int pageSize, @Query("uid") int uid, @Query("sign") String sign, @Query("enc") String enc);

    /**
     * Keyed by deptId, uid and date; the answer is PunchRecordResponse.
     */
    @GET("api/attendance/getPunchRecords")
    LiveData<Resource2<PunchRecordResponse>> getPunchRecords(@Query("deptId") int deptId, @Query("uid") int uid, @Query("date") String date, @Query("dateTime") String dateTime, @Query("sign") String sign, @Query("enc") String enc);

    /**
     * Has the same fields and answer type as getPunchRecords, under its own path.
     */
    @GET("api/attendance/getSharedPunchRecords")
    LiveData<Resource2<PunchRecordResponse>> getSharedPunchRecords(@Query("deptId") int deptId, @Query("uid") int uid, @Query("date") String date, @Query("dateTime") String dateTime, @Query("sign") String sign, @Query("enc") String enc);

    /**
     * Monthly and paged, with orgId; the answer is UserCountParams.
     */
    @GET("api/attendance/getUserCountList")
    LiveData<Resource2<UserCountParams>> getUserCountList(@Query("cPage") int cPage, @Query("dateTime") String dateTime, @Query("deptId") int deptId, @Query("month") String month, @Query("orgId") int orgId, @Query("pageSize") int pageSize, @Query("uid") int uid, @Query("sign") String sign, @Query("enc") String enc);

    /**
     * Has the same fields and answer type as getUserCountList; only the path differs.
     */
    @GET("api/attendance/getUserCountSummary")
    LiveData<Resource2<UserCountParams>> getUserCountSummary(@Query("cPage") int cPage, @Query("dateTime") String dateTime, @Query("deptId") int deptId, @Query("month") String month, @Query("orgId") int orgId, @Query("pageSize") int pageSize, @Query("uid") int uid, @Query("sign") String sign, @Query("enc") String enc);

    /**
     * The third call with getUserCountList's fields and answer type.
     */
    @GET("api/attendance/getUserCounts")
    LiveData<Resource2<UserCountParams>> getUserCounts(@Query("cPage") int cPage, @Query("dateTime") String dateTime, @Query("deptId") int deptId, @Query("month") String month, @Query("orgId") int orgId, @Query("pageSize") int pageSize, @Query("uid") int uid, @Query("sign") String sign, @Query("enc") String enc);

    /**
     * A form POST, so the fields go in the request body rather than the URL. The position is one
     * string in lntLat, and the answer's data is read as CommonFieldsBean.
     */
    @FormUrlEncoded
    @POST("api/attendance/submitLocation")
    LiveData<Resource2<CommonResponse<CommonFieldsBean>>> submitLocation(@Field("deptId") int deptId, @Field("mac") String mac, @Field("lntLat") String lntLat, @Field("dateTime") String dateTime, @Field("sign") String sign, @Field("enc") String enc);

    /**
     * Sends a punch for an existing id. The time field is named datetime in lower case, not
     * dateTime as elsewhere, and the request carries exactly that name. automatic and code are
     * always sent, while a null String such as facePicture or wifiMac is left out.
     */
    @FormUrlEncoded
    @POST("api/attendance/submitPunch")
    LiveData<Resource2<PunchResponse>> submitPunch(@Field("deptId") int deptId, @Field("uid") int uid, @Field("id") int id, @Field("device") String device, @Field("msign") String msign, @Field("duty") int duty, @Field("seq") int seq, @Field("clockinAddress") String clockinAddress, @Field("automatic") int automatic, @Field("code") int code, @Field("remark") String remark, @Field("objectId") String objectId, @Field("clockinLngLat") String clockinLngLat, @Field("wifiName") String wifiName, @Field("wifiMac") String wifiMac, @Field("facePicture") String facePicture, @Field("datetime") String datetime, @Field("sign") String sign, @Field("enc") String enc);

    /**
     * Sends one image string in the image field. CommonResponse is used without a type argument,
     * so its data type is not checked.
     */
    @FormUrlEncoded
    @POST("api/attendance/submitPunchImage")
    LiveData<Resource2<CommonResponse>> submitPunchImage(@Field("deptId") int deptId, @Field("uid") int uid, @Field("image") String image, @Field("dateTime") String dateTime, @Field("sign") String sign, @Field("enc") String enc);

    /**
     * Sends both remoteImage and image, with the same field set and answer type as
     * submitPunchImages.
     */
    @FormUrlEncoded
    @POST("api/attendance/submitPunchImageUrls")
    LiveData<Resource2<CommonResponse>> submitPunchImageUrls(@Field("deptId") int deptId, @Field("uid") int uid, @Field("remoteImage") String remoteImage, @Field("image") String image, @Field("dateTime") String dateTime, @Field("sign") String sign, @Field("enc") String enc);

    /**
     * Has the same fields and answer type as submitPunchImageUrls; only the path differs.
     */
    @FormUrlEncoded
    @POST("api/attendance/submitPunchImages")
    LiveData<Resource2<CommonResponse>> submitPunchImages(@Field("deptId") int deptId, @Field("uid") int uid, @Field("remoteImage") String remoteImage, @Field("image") String image, @Field("dateTime") String dateTime, @Field("sign") String sign, @Field("enc") String enc);

    /**
     * Has the fields of submitPunch without id, in the same order, and the lower-case datetime
     * field name applies here too.
     */
    @FormUrlEncoded
    @POST("api/attendance/submitPunchWithoutId")
    LiveData<Resource2<PunchResponse>> submitPunchWithoutId(@Field("deptId") int deptId, @Field("uid") int uid, @Field("device") String device, @Field("msign") String msign, @Field("duty") int duty, @Field("seq") int seq, @Field("clockinAddress") String clockinAddress, @Field("automatic") int automatic, @Field("code") int code, @Field("remark") String remark, @Field("objectId") String objectId, @Field("clockinLngLat") String clockinLngLat, @Field("wifiName") String wifiName, @Field("wifiMac") String wifiMac, @Field("facePicture") String facePicture, @Field("datetime") String datetime, @Field("sign") String sign, @Field("enc") String enc);
}
