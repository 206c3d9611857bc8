package attendance.api;

import androidx.lifecycle.LiveData;

import com.elnoren.mobile.office.apiresponse.AttendanceGroupResponse;
import com.elnoren.mobile.office.apiresponse.AttendanceRulesResponse;
import com.elnoren.mobile.office.apiresponse.CommonResponse;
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

import data.Resource;
import http.ApiParam;
import http.Field;
import http.FormUrlEncoded;
import http.GetRequest;
import http.POST;
import retrofit2.Call;

/**
 * Each request carries the same trailing datetime, sign and enc values; callers must supply all
 * three together.
 */
public interface AttendanceApi {

    /**
     * The only endpoint shown with a mode and serviceId. pageSize limits how many departments come
     * back.
     */
    @GetRequest("apis/dept/getDeptsByManager")
    LiveData<Resource<DepartmentResponse>> getDeptsByManager(@ApiParam("fid") int fid,
                                                             @ApiParam("mode") int mode,
                                                             @ApiParam("serviceId") int serviceId,
                                                             @ApiParam("puid") int puid,
                                                             @ApiParam("pageSize") int pageSize);

    /**
     * Looks up a single department by deptId and needs no uid.
     */
    @GetRequest("/api/apps/punch/getDeptStructure")
    LiveData<Resource<DeptStructureResponse>> getDeptStructure(
            @ApiParam("deptId") int deptId,
            @ApiParam("datetime") String datetime,
            @ApiParam("sign") String sign,
            @ApiParam("enc") String enc
    );

    /**
     * Groups are requested for one deptId and one uid pair.
     */
    @GetRequest("/api/figure/attend/group/list/bymanager")
    LiveData<Resource<AttendanceGroupResponse>> listGroupsByManager(@ApiParam("deptId") int deptId,
                                                                    @ApiParam("uid") int uid,
                                                                    @ApiParam("datetime") String datetime,
                                                                    @ApiParam("sign") String sign,
                                                                    @ApiParam("enc") String enc);

    /**
     * Posted as a form rather than sent as a GET, although it only lists.
     */
    @POST("/api/apps/punch/dept/wifi/list")
    @FormUrlEncoded
    LiveData<Resource<WiFiListBeanResponse>> listDeptWifi(
            @Field("deptId") int deptId,
            @Field("datetime") String datetime,
            @Field("sign") String sign,
            @Field("enc") String enc
    );

    @POST("/api/apps/punch/dept/wifi/add")
    @FormUrlEncoded
    LiveData<Resource<WiFiBaseResponse>> addDeptWifi(@Field("datetime") String datetime,
                                                     @Field("deptId") String deptId,
                                                     @Field("sign") String sign,
                                                     @Field("uid") String uid,
                                                     @Field("wifiJson") String wifiJson,
                                                     @Field("enc") String enc);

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

    @POST("/api/apps/punch/auto/user/validate")
    @FormUrlEncoded
    Call<CommonResponse> validateAutoPunch(
            @Field("deptId") int deptId,
            @Field("wifiMac") String wifiMac,
            @Field("latLng") String latLng,
            @Field("datetime") String datetime,
            @Field("sign") String sign,
            @Field("enc") String enc
    );

    @POST("/api/apps/punch/user/validate")
    @FormUrlEncoded
    LiveData<Resource<CommonResponse>> validatePunch(
            @Field("deptId") int deptId,
            @Field("wifiMac") String wifiMac,
            @Field("latLng") String latLng,
            @Field("datetime") String datetime,
            @Field("sign") String sign,
            @Field("enc") String enc
    );

    @POST("/api/apps/punch/user/add")
    @FormUrlEncoded
    LiveData<Resource<PunchResponse>> addPunch(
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

    @POST("/api/apps/punch/user/face/verify")
    @FormUrlEncoded
    LiveData<Resource<CommonResponse>> verifyFace(
            @Field("deptId") Integer deptId,
            @Field("uid") Integer uid,
            @Field("image") String image,
            @Field("datetime") String datetime,
            @Field("sign") String sign,
            @Field("enc") String enc
    );

    @POST("/api/apps/punch/user/face/match")
    @FormUrlEncoded
    LiveData<Resource<CommonResponse>> matchFace(
            @Field("deptId") Integer deptId,
            @Field("uid") Integer uid,
            @Field("remoteImage") String remoteImage,
            @Field("image") String image,
            @Field("datetime") String datetime,
            @Field("sign") String sign,
            @Field("enc") String enc
    );

    @POST("/api/apps/punch/user/face/verify/match")
    @FormUrlEncoded
    LiveData<Resource<CommonResponse>> matchFaceVerify(
            @Field("deptId") Integer deptId,
            @Field("uid") Integer uid,
            @Field("remoteImage") String remoteImage,
            @Field("image") String image,
            @Field("datetime") String datetime,
            @Field("sign") String sign,
            @Field("enc") String enc);

    @POST("/api/apps/punch/user/edit")
    @FormUrlEncoded
    LiveData<Resource<PunchResponse>> editPunch(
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

    @GetRequest("api/apps/punch/user/attend")
    LiveData<Resource<AttendanceRulesResponse>> getUserAttend(@ApiParam("deptId") int deptId,
                                                              @ApiParam("uid") int uid,
                                                              @ApiParam("datetime") String datetime,
                                                              @ApiParam("sign") String sign,
                                                              @ApiParam("enc") String enc);

    @GetRequest("/api/apps/punch/auto/user/list")
    Call<PunchRecordResponse> listAutoPunch(
            @ApiParam("deptId") int deptId,
            @ApiParam("uid") int uid,
            @ApiParam("clockinDate") String clockinDate,
            @ApiParam("datetime") String datetime,
            @ApiParam("sign") String sign,
            @ApiParam("enc") String enc
    );

    @GetRequest("api/apps/punch/auto/user/attend")
    Call<AttendanceRulesResponse> getAutoAttend(@ApiParam("deptId") int deptId,
                                                @ApiParam("uid") int uid,
                                                @ApiParam("datetime") String datetime,
                                                @ApiParam("sign") String sign,
                                                @ApiParam("enc") String enc);

    @POST("/api/apps/punch/user/list")
    @FormUrlEncoded
    LiveData<Resource<PunchRecordResponse>> listPunchRecords(
            @Field("deptId") int deptId,
            @Field("uid") int uid,
            @Field("clockinDate") String clockinDate,
            @Field("datetime") String datetime,
            @Field("sign") String sign,
            @Field("enc") String enc
    );

    @POST("/api/apps/punch/user/day/statistics/list")
    @FormUrlEncoded
    LiveData<Resource<PunchRecordResponse>> getDailyPunchRecords(
            @Field("deptId") int deptId,
            @Field("uid") int uid,
            @Field("clockinDate") String clockinDate,
            @Field("datetime") String datetime,
            @Field("sign") String sign,
            @Field("enc") String enc
    );

    @GetRequest("/api/apps/punch/user/month/statistics/list")
    Call<String> listMonthlyStatistics(
            @ApiParam("deptId") int deptId,
            @ApiParam("uid") int uid,
            @ApiParam("yearMonth") String yearMonth,
            @ApiParam("version") int version,
            @ApiParam("datetime") String datetime,
            @ApiParam("sign") String sign,
            @ApiParam("enc") String enc
    );

    @GetRequest("/api/figure/attend/daily/counts")
    LiveData<Resource<DailyCountResponse>> countDaily(
            @ApiParam("date") String date,
            @ApiParam("datetime") String datetime,
            @ApiParam("deptId") int deptId,
            @ApiParam("groupId") int groupId,
            @ApiParam("uid") int uid,
            @ApiParam("sign") String sign,
            @ApiParam("enc") String enc
    );

    @GetRequest("/api/figure/attend/monthly/total/count")
    LiveData<Resource<MonthlyCountResponse>> countMonthlyTotal(
            @ApiParam("deptId") int deptId,
            @ApiParam("month") String month,
            @ApiParam("groupId") int groupId,
            @ApiParam("uid") int uid,
            @ApiParam("datetime") String datetime,
            @ApiParam("sign") String sign,
            @ApiParam("enc") String enc
    );

    @GetRequest("api/figure/attend/daily/unpunch/counts")
    LiveData<Resource<DailyCountResponse>> countDailyUnpunched(
            @ApiParam("date") String date,
            @ApiParam("datetime") String datetime,
            @ApiParam("deptId") int deptId,
            @ApiParam("groupId") int groupId,
            @ApiParam("uid") int uid,
            @ApiParam("sign") String sign,
            @ApiParam("enc") String enc
    );

    @GetRequest("/api/figure/attend/daily/leave/types")
    LiveData<Resource<LeaveTypeParams>> listDailyLeaveTypes(
            @ApiParam("date") String date,
            @ApiParam("datetime") String datetime,
            @ApiParam("deptId") int deptId,
            @ApiParam("groupId") int groupId,
            @ApiParam("uid") int uid,
            @ApiParam("sign") String sign,
            @ApiParam("enc") String enc
    );

    @GetRequest("/api/figure/attend/monthly/leave/types/count")
    LiveData<Resource<LeaveTypeParams>> countMonthlyLeaveTypes(
            @ApiParam("month") String month,
            @ApiParam("datetime") String datetime,
            @ApiParam("deptId") int deptId,
            @ApiParam("groupId") int groupId,
            @ApiParam("type") int type,
            @ApiParam("uid") int uid,
            @ApiParam("sign") String sign,
            @ApiParam("enc") String enc
    );

    @GetRequest("/api/figure/attend/monthly/leave/user/count")
    LiveData<Resource<LeaveTypeResponse>> countMonthlyLeave(
            @ApiParam("deptId") int deptId,
            @ApiParam("uid") int uid,
            @ApiParam("groupId") int groupId,
            @ApiParam("month") String month,
            @ApiParam("cpage") int cpage,
            @ApiParam("pageSize") int pageSize,
            @ApiParam("type") int type,
            @ApiParam("datetime") String datetime,
            @ApiParam("sign") String sign,
            @ApiParam("enc") String enc
    );

    @GetRequest("/api/figure/attend/monthly/user/early/count")
    LiveData<Resource<LateEarlyListResponse>> countMonthlyUserEarly(
            @ApiParam("cpage") int cpage,
            @ApiParam("datetime") String datetime,
            @ApiParam("deptId") int deptId,
            @ApiParam("month") String month,
            @ApiParam("groupId") int groupId,
            @ApiParam("pageSize") int pageSize,
            @ApiParam("uid") int uid,
            @ApiParam("sign") String sign,
            @ApiParam("enc") String enc
    );

    @GetRequest("/api/figure/attend/monthly/user/late/count")
    LiveData<Resource<LateEarlyListResponse>> countMonthlyUserLate(
            @ApiParam("cpage") int cpage,
            @ApiParam("datetime") String datetime,
            @ApiParam("deptId") int deptId,
            @ApiParam("month") String month,
            @ApiParam("groupId") int groupId,
            @ApiParam("pageSize") int pageSize,
            @ApiParam("uid") int uid,
            @ApiParam("sign") String sign,
            @ApiParam("enc") String enc
    );

    @GetRequest("/api/figure/attend/monthly/overtime/user/count")
    LiveData<Resource<UserCountParams>> countMonthlyOvertime(
            @ApiParam("cpage") int cpage,
            @ApiParam("datetime") String datetime,
            @ApiParam("deptId") int deptId,
            @ApiParam("month") String month,
            @ApiParam("groupId") int groupId,
            @ApiParam("pageSize") int pageSize,
            @ApiParam("uid") int uid,
            @ApiParam("sign") String sign,
            @ApiParam("enc") String enc
    );

    @GetRequest("/api/figure/attend/monthly/goout/user/count")
    LiveData<Resource<UserCountParams>> countMonthlyGoOut(
            @ApiParam("cpage") int cpage,
            @ApiParam("datetime") String datetime,
            @ApiParam("deptId") int deptId,
            @ApiParam("month") String month,
            @ApiParam("groupId") int groupId,
            @ApiParam("pageSize") int pageSize,
            @ApiParam("uid") int uid,
            @ApiParam("sign") String sign,
            @ApiParam("enc") String enc
    );

    @GetRequest("/api/figure/attend/monthly/user/attend/days")
    LiveData<Resource<UserCountParams>> getMonthlyUserAttendDays(
            @ApiParam("cpage") int cpage,
            @ApiParam("datetime") String datetime,
            @ApiParam("deptId") int deptId,
            @ApiParam("month") String month,
            @ApiParam("groupId") int groupId,
            @ApiParam("pageSize") int pageSize,
            @ApiParam("uid") int uid,
            @ApiParam("sign") String sign,
            @ApiParam("enc") String enc
    );

    @GetRequest("/api/figure/attend/monthly/user/late/list")
    LiveData<Resource<LateEarlyListResponse>> listMonthlyUserLate(
            @ApiParam("cpage") int cpage,
            @ApiParam("datetime") String datetime,
            @ApiParam("deptId") int deptId,
            @ApiParam("month") String month,
            @ApiParam("groupId") int groupId,
            @ApiParam("pageSize") int pageSize,
            @ApiParam("uid") int uid,
            @ApiParam("sign") String sign,
            @ApiParam("enc") String enc
    );

    @GetRequest("/api/figure/attend/monthly/user/early/list")
    LiveData<Resource<LateEarlyListResponse>> listMonthlyUserEarly(
            @ApiParam("cpage") int cpage,
            @ApiParam("datetime") String datetime,
            @ApiParam("deptId") int deptId,
            @ApiParam("month") String month,
            @ApiParam("groupId") int groupId,
            @ApiParam("pageSize") int pageSize,
            @ApiParam("uid") int uid,
            @ApiParam("sign") String sign,
            @ApiParam("enc") String enc
    );

    @GetRequest("/api/figure/attend/monthly/goout/user/list")
    LiveData<Resource<BaseStatisticsDataParams>> listMonthlyGoOutUsers(
            @ApiParam("cpage") int cpage,
            @ApiParam("datetime") String datetime,
            @ApiParam("deptId") int deptId,
            @ApiParam("month") String month,
            @ApiParam("pageSize") int pageSize,
            @ApiParam("uid") int uid,
            @ApiParam("sign") String sign,
            @ApiParam("enc") String enc
    );

    @GetRequest("/api/figure/attend/monthly/leave/user/list")
    LiveData<Resource<BaseStatisticsDataParams>> listMonthlyLeaveUsers(
            @ApiParam("cpage") int cpage,
            @ApiParam("datetime") String datetime,
            @ApiParam("deptId") int deptId,
            @ApiParam("month") String month,
            @ApiParam("pageSize") int pageSize,
            @ApiParam("uid") int uid,
            @ApiParam("sign") String sign,
            @ApiParam("enc") String enc
    );

    @GetRequest("/api/figure/attend/monthly/overtime/user/list")
    LiveData<Resource<BaseStatisticsDataParams>> listMonthlyOvertimeUsers(
            @ApiParam("cpage") int cpage,
            @ApiParam("datetime") String datetime,
            @ApiParam("deptId") int deptId,
            @ApiParam("month") String month,
            @ApiParam("pageSize") int pageSize,
            @ApiParam("uid") int uid,
            @ApiParam("sign") String sign,
            @ApiParam("enc") String enc
    );

    @GetRequest("/api/figure/attend/daily/late/list")
    LiveData<Resource<LateEarlyListResponse>> listDailyLate(
            @ApiParam("cpage") int cpage,
            @ApiParam("date") String date,
            @ApiParam("datetime") String datetime,
            @ApiParam("deptId") int deptId,
            @ApiParam("groupId") int groupId,
            @ApiParam("pageSize") int pageSize,
            @ApiParam("uid") int uid,
            @ApiParam("sign") String sign,
            @ApiParam("enc") String enc
    );

    @GetRequest("/api/figure/attend/daily/early/list")
    LiveData<Resource<LateEarlyListResponse>> listDailyEarly(
            @ApiParam("cpage") int cpage,
            @ApiParam("date") String date,
            @ApiParam("datetime") String datetime,
            @ApiParam("deptId") int deptId,
            @ApiParam("groupId") int groupId,
            @ApiParam("pageSize") int pageSize,
            @ApiParam("uid") int uid,
            @ApiParam("sign") String sign,
            @ApiParam("enc") String enc
    );

    @GetRequest("/api/figure/attend/daily/noAttend/list")
    LiveData<Resource<AbsentParams>> listDailyNoAttend(
            @ApiParam("cpage") int cpage,
            @ApiParam("date") String date,
            @ApiParam("datetime") String datetime,
            @ApiParam("deptId") int deptId,
            @ApiParam("groupId") int groupId,
            @ApiParam("pageSize") int pageSize,
            @ApiParam("uid") int uid,
            @ApiParam("sign") String sign,
            @ApiParam("enc") String enc
    );

    @GetRequest("/api/figure/attend/daily/punch/list")
    LiveData<Resource<DailyDetailsResponse>> listDailyPunch(
            @ApiParam("cpage") int cpage,
            @ApiParam("date") String date,
            @ApiParam("datetime") String datetime,
            @ApiParam("deptId") int deptId,
            @ApiParam("duty") int duty,
            @ApiParam("seq") int seq,
            @ApiParam("groupId") int groupId,
            @ApiParam("pageSize") int pageSize,
            @ApiParam("uid") int uid,
            @ApiParam("sign") String sign,
            @ApiParam("enc") String enc
    );

    @GetRequest("/api/figure/attend/daily/unpunch/list")
    LiveData<Resource<DailyUnPunchedResponse>> listDailyUnpunched(
            @ApiParam("cpage") int cpage,
            @ApiParam("date") String date,
            @ApiParam("datetime") String datetime,
            @ApiParam("deptId") int deptId,
            @ApiParam("duty") int duty,
            @ApiParam("seq") int seq,
            @ApiParam("groupId") int groupId,
            @ApiParam("pageSize") int pageSize,
            @ApiParam("uid") int uid,
            @ApiParam("sign") String sign,
            @ApiParam("enc") String enc
    );

    @GetRequest("/api/figure/attend/daily/overtime/list")
    LiveData<Resource<OvertimeParams>> listDailyOvertime(
            @ApiParam("cpage") int cpage,
            @ApiParam("date") String date,
            @ApiParam("datetime") String datetime,
            @ApiParam("deptId") int deptId,
            @ApiParam("groupId") int groupId,
            @ApiParam("pageSize") int pageSize,
            @ApiParam("uid") int uid,
            @ApiParam("sign") String sign,
            @ApiParam("enc") String enc
    );

    @GetRequest("/api/figure/attend/daily/goout/list")
    LiveData<Resource<OutParams>> listDailyGoOut(
            @ApiParam("cpage") int cpage,
            @ApiParam("date") String date,
            @ApiParam("datetime") String datetime,
            @ApiParam("deptId") int deptId,
            @ApiParam("groupId") int groupId,
            @ApiParam("pageSize") int pageSize,
            @ApiParam("uid") int uid,
            @ApiParam("sign") String sign,
            @ApiParam("enc") String enc
    );

    @GetRequest("/api/figure/attend/daily/leave/list")
    LiveData<Resource<LeaveParams>> listDailyLeave(
            @ApiParam("cpage") int cpage,
            @ApiParam("date") String date,
            @ApiParam("datetime") String datetime,
            @ApiParam("deptId") int deptId,
            @ApiParam("groupId") int groupId,
            @ApiParam("pageSize") int pageSize,
            @ApiParam("uid") int uid,
            @ApiParam("sign") String sign,
            @ApiParam("enc") String enc
    );

    @GetRequest("/api/figure/attend/daily/workinghours")
    LiveData<Resource<DailyWorkHoursResponse>> getDailyWorkingHours(
            @ApiParam("date") String date,
            @ApiParam("datetime") String datetime,
            @ApiParam("deptId") int deptId,
            @ApiParam("groupId") int groupId,
            @ApiParam("uid") int uid,
            @ApiParam("cpage") int cpage,
            @ApiParam("pageSize") int pageSize,
            @ApiParam("sign") String sign,
            @ApiParam("enc") String enc
    );
}
