/*
 * Fetches attendance statistics from AttendanceService and returns each request as the service's
 * LiveData: absence, leave, out and overtime lists, late and early lists, daily and monthly
 * counts, work hours, and department data. Each method builds its own Retrofit through
 * RetrofitProvider and decodes the response in one of three ways. A converter may pass the body's
 * data member through extractDataField, a converter may parse the whole body with JsonUtils, or
 * the provider's default converter applies when none is set. Query values come from a
 * caller-filled ASQueryParams, and most paged methods take cPage and pageSize as separate
 * arguments. The class holds no fields and is reached through a lazily created holder singleton.
 */
package app.attendance;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;

import com.elnoren.mobile.office.apiresponse.AttendanceGroupResponse;
import com.elnoren.mobile.office.apiresponse.DailyCountResponse;
import com.elnoren.mobile.office.apiresponse.DailyDetailsResponse;
import com.elnoren.mobile.office.apiresponse.DailyUnPunchedResponse;
import com.elnoren.mobile.office.apiresponse.DailyWorkHoursResponse;
import com.elnoren.mobile.office.apiresponse.DepartmentResponse;
import com.elnoren.mobile.office.apiresponse.DeptStructureResponse;
import com.elnoren.mobile.office.apiresponse.LateEarlyListResponse;
import com.elnoren.mobile.office.apiresponse.LeaveTypeResponse;
import com.elnoren.mobile.office.apiresponse.MonthlyCountResponse;
import com.elnoren.mobile.office.bean.ASQueryParams;
import com.elnoren.mobile.office.bean.AbsentParams;
import com.elnoren.mobile.office.bean.BaseStatisticsDataParams;
import com.elnoren.mobile.office.bean.LeaveParams;
import com.elnoren.mobile.office.bean.LeaveTypeParams;
import com.elnoren.mobile.office.bean.OutParams;
import com.elnoren.mobile.office.bean.OvertimeParams;
import com.elnoren.mobile.office.bean.UserCountParams;

import app.net2.Resource2;
import app.net2.RetrofitProvider;

import api.AttendanceService;

import network.ResponseConverter;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import app.json.JsonUtils;

public  class StatisticsApi {
    /**
     * Returns the body's data member decoded as clazz, or null for a null or empty string and for
     * any JSONException, such as text that is not JSON or has no data key. Android's
     * JSONObject.getString turns a nested object into its JSON text, so for
     * {"code":0,"data":{"list":[]}} dataStr becomes {"list":[]} and that text goes to
     * JsonUtils.fromJson. Callers cast the Object result to the class they passed in.
     */
    public final Object extractDataField(String jsonStr,Class<?> clazz){
        if(TextUtils.isEmpty(jsonStr)){
            return null;
        }
        try {
            JSONObject json = new JSONObject(jsonStr);
            String  dataStr = json.getString("data");
            return JsonUtils.fromJson(dataStr,clazz);
        }catch (JSONException e){
            // The error is only printed; the converter then hands back null as the parsed value
            // instead of failing the request.
            e.printStackTrace();
            return null;
        }
    }

    public static  StatisticsApi getInstance(){
        return InstanceHolder.getInstance();
    }

    /**
     * InstanceHolder is initialized on its first use, so the instance is created on the first
     * getInstance call, and JVM class initialization makes that creation happen once even across
     * threads.
     */
    public static class InstanceHolder{
        public final static StatisticsApi INSTANCE = new StatisticsApi();

        public static StatisticsApi getInstance(){
            return INSTANCE;
        }
    }
    public LiveData<Resource2<AbsentParams>> getAbsentList(int cPage, int pageSize, ASQueryParams params){
        // Only the data member is decoded into AbsentParams; a body that lacks it yields null
        // rather than an error.
        return RetrofitProvider.createRetrofitBuilder().setJsonConverter(new ResponseConverter<AbsentParams>() {
            @Override
            public AbsentParams convert(ResponseBody value) throws IOException {
                return (AbsentParams) extractDataField(value.string(),AbsentParams.class);
            }
        }).build("https://office.example").create(AttendanceService.class).getAbsentList(cPage,params.getDate(),params.getDateTime(),params.getDeptId()
        ,params.getOrgId(),pageSize,params.getUid(),params.getSign(),params.getEnc());
    }

    public LiveData<Resource2<DailyCountResponse>> getDailyCount(ASQueryParams params){
         // No converter is set, so decoding rests on the provider's default. The fixed string
         // "officeApp" fills the argument slot between uid and enc, where the converter-based
         // methods pass params.getSign().
         return RetrofitProvider.createRetrofit("https://office.example").create(AttendanceService.class)
                 .getDailyCount(params.getDate(),params.getDateTime(),params.getDeptId(),params.getOrgId(),params.getUid(),"officeApp",params.getEnc());
    }

    public LiveData<Resource2<LeaveParams>> getLeaveList(int cPage, int pageSize, ASQueryParams params){
        // Same query shape as getAbsentList, decoding the data member as LeaveParams.
        return RetrofitProvider.createRetrofitBuilder().setJsonConverter(new ResponseConverter<LeaveParams>() {
            @Override
            public LeaveParams convert(ResponseBody value) throws IOException {
                return (LeaveParams) extractDataField(value.string(),LeaveParams.class);
            }
        }).build("https://office.example").create(AttendanceService.class).getLeaveList(cPage,params.getDate(),params.getDateTime(),params.getDeptId()
                ,params.getOrgId(),pageSize,params.getUid(),params.getSign(),params.getEnc());
    }

    public LiveData<Resource2<LeaveTypeParams>> getLeaveTypes(ASQueryParams params){
        // Not paged: only date, dateTime, deptId, orgId, uid, sign and enc are sent.
        return RetrofitProvider.createRetrofitBuilder().setJsonConverter(new ResponseConverter<LeaveTypeParams>() {
            @Override
            public LeaveTypeParams convert(ResponseBody value) throws IOException {
                return (LeaveTypeParams) extractDataField(value.string(),LeaveTypeParams.class);
            }
        }).build("https://office.example").create(AttendanceService.class).getLeaveTypes(params.getDate(),params.getDateTime(),params.getDeptId()
                ,params.getOrgId(),params.getUid(),params.getSign(),params.getEnc());
    }

    public LiveData<Resource2<DailyDetailsResponse>> getDailyDetails(int cPage, int pageSize, ASQueryParams params){
        // Also filters by params.getDuty() and getSeq(), placed between deptId and orgId; the list
        // methods above do not send these.
        return RetrofitProvider.createRetrofit("https://office.example").create(AttendanceService.class)
                .getDailyDetails(cPage,params.getDate(),params.getDateTime(),params.getDeptId()
                        ,params.getDuty(),params.getSeq(),params.getOrgId(),pageSize,params.getUid(),"officeApp",params.getEnc());
    }


    public LiveData<Resource2<OutParams>> getOutList(int cPage, int pageSize, ASQueryParams params){
        // Same arguments as getLeaveList, with the data member decoded as OutParams.
        return RetrofitProvider.createRetrofitBuilder().setJsonConverter(new ResponseConverter<OutParams>() {
            @Override
            public OutParams convert(ResponseBody value) throws IOException {
                return (OutParams) extractDataField(value.string(),OutParams.class);
            }
        }).build("https://office.example").create(AttendanceService.class)
                .getOutList(cPage,params.getDate(),params.getDateTime(),params.getDeptId()
                ,params.getOrgId(),pageSize,params.getUid(),params.getSign(),params.getEnc());
    }

    public LiveData<Resource2<OvertimeParams>> getOvertimeList(int cPage, int pageSize, ASQueryParams params){
        // Same arguments again, with the data member decoded as OvertimeParams.
        return RetrofitProvider.createRetrofitBuilder().setJsonConverter(new ResponseConverter<OvertimeParams>() {
            @Override
            public OvertimeParams convert(ResponseBody value) throws IOException {
                return (OvertimeParams) extractDataField(value.string(),OvertimeParams.class);
            }
        }).build("https://office.example").create(AttendanceService.class).getOvertimeList(cPage,params.getDate(),params.getDateTime(),params.getDeptId()
                ,params.getOrgId(),pageSize,params.getUid(),params.getSign(),params.getEnc());
    }

    /**
     * Takes the same arguments and response type as getDailyCount but calls a different endpoint.
     */
    public LiveData<Resource2<DailyCountResponse>> getDailyStatistics(ASQueryParams params){
       return RetrofitProvider.createRetrofit("https://office.example")
               .create(AttendanceService.class).getDailyStatistics(params.getDate(),params.getDateTime(),params.getDeptId(),params.getOrgId(),params.getUid(),"officeApp",params.getEnc());
    }

    public LiveData<Resource2<DailyUnPunchedResponse>> getDailyUnPunchedList(int cPage, int pageSize, ASQueryParams params){
        // The whole body is parsed as DailyUnPunchedResponse, not just its data member, unlike the
        // extractDataField converters.
        return RetrofitProvider.createRetrofitBuilder().setJsonConverter(new ResponseConverter<DailyUnPunchedResponse>() {
            @Override
            public DailyUnPunchedResponse convert(ResponseBody value) throws IOException {
                return JsonUtils.fromJson(value.string(),DailyUnPunchedResponse.class);
            }
        }).build("https://office.example").create(AttendanceService.class)
                .getDailyUnPunchedList(cPage,params.getDate(),params.getDateTime(),params.getDeptId(),params.getDuty(),params.getSeq(),params.getOrgId(),
                        pageSize,params.getUid(),"officeApp",params.getEnc());
    }

    public LiveData<Resource2<AttendanceGroupResponse>> getAttendanceGroups(ASQueryParams params){
            // No converter is set, so the builder's default decodes the groups response.
            return RetrofitProvider.createRetrofitBuilder().build("https://office.example").create(AttendanceService.class)
                    .getAttendanceGroups(params.getDeptId(),params.getUid(),params.getDateTime(),params.getSign(),params.getEnc());
    }



    public LiveData<Resource2<DepartmentResponse>>getDepartments(ASQueryParams queryParams){
       // Uses the token-carrying builder and the structure base URL instead of the office one. It
       // sends mode, serviceId and pageSize from the params instead of dateTime, sign and enc.
       return RetrofitProvider.createRetrofitBuilderWithToken().setJsonConverter(new ResponseConverter<DepartmentResponse>() {
           @Override
           public DepartmentResponse convert(ResponseBody value) throws IOException {
               return JsonUtils.fromJson(value.string(),DepartmentResponse.class);
           }
       }).build("https://structure.example/").create(AttendanceService.class)
               .getDepartments(queryParams.getDeptId(),queryParams.getMode(),
                       queryParams.getServiceId(),queryParams.getUid(),queryParams.getPageSize());
    }

    public LiveData<Resource2<DeptStructureResponse>> getDeptStructure(ASQueryParams params){
        return RetrofitProvider.createRetrofit("https://office.example").create(AttendanceService.class)
                .getDeptStructure(params.getDeptId(),params.getDateTime(),
                params.getSign(),params.getEnc());
    }

    public LiveData<Resource2<LateEarlyListResponse>> getLateEarlyList(boolean late,int cPage,int pageSize,ASQueryParams params){
        // One service proxy is built first, then one of four endpoints is picked. With
        // isDailyEntry true, late true gives the daily late list and late false the daily early
        // list, both keyed by date. With isDailyEntry false, late picks the late or early list by
        // month, keyed by params.getMonth() instead of date.
        AttendanceService api = RetrofitProvider.createRetrofitBuilder().setJsonConverter(new ResponseConverter<LateEarlyListResponse>() {
            @Override
            public LateEarlyListResponse convert(ResponseBody value) throws IOException {
                return JsonUtils.fromJson(value.string(),LateEarlyListResponse.class);
            }
        }).build("https://office.example").create(AttendanceService.class);
        if(params.isDailyEntry()){
            return late ?api.getDailyLateList(cPage,params.getDate(),params.getDateTime(),params.getDeptId(),params.getOrgId(),pageSize,params.getUid(),"officeApp",params.getEnc()) :
                    api.getDailyEarlyList(cPage,params.getDate(),params.getDateTime(),params.getDeptId(),params.getOrgId(),pageSize,params.getUid(),"officeApp", params.getEnc());
        }else{
            return late ?api.getLateListByMonth(cPage,params.getDateTime(),params.getDeptId(),params.getMonth(),params.getOrgId(),pageSize,params.getUid(),"officeApp",params.getEnc()) :
                    api.getEarlyListByMonth(cPage,params.getDateTime(),params.getDeptId(),params.getMonth(),params.getOrgId(),pageSize,params.getUid(),"officeApp",params.getEnc());
        }

    }

    /**
     * Ignores isDailyEntry and always queries by month. It calls getLateMonthList or
     * getEarlyMonthList, which are different endpoints from the ByMonth ones chosen in
     * getLateEarlyList.
     */
    public LiveData<Resource2<LateEarlyListResponse>> getLateEarlyMonthList(boolean late,int cPage, int pageSize, ASQueryParams params){
        AttendanceService api = RetrofitProvider.createRetrofitBuilder().setJsonConverter(new ResponseConverter<LateEarlyListResponse>() {
            @Override
            public LateEarlyListResponse convert(ResponseBody value) throws IOException {
                return JsonUtils.fromJson(value.string(),LateEarlyListResponse.class);
            }
        }).build("https://office.example").create(AttendanceService.class);
        return late ? api.getLateMonthList(cPage,params.getDateTime(),params.getDeptId(),params.getMonth(),params.getOrgId(),pageSize,params.getUid(),"officeApp",params.getEnc()) :
                api.getEarlyMonthList(cPage,params.getDateTime(),params.getDeptId(),params.getMonth(),
                        params.getOrgId(),pageSize,params.getUid(),"officeApp",params.getEnc());

    }

    /**
     * Paging comes from params.getcPage() and getPageSize() rather than from method arguments, so
     * those fields need to be set on the params before the call.
     */
    public LiveData<Resource2<DailyWorkHoursResponse>> getDailyWorkHours(ASQueryParams params){
        return RetrofitProvider.createRetrofitBuilder().build("https://office.example").create(AttendanceService.class)
                .getDailyWorkHours(params.getDate(),params.getDateTime(),params.getDeptId(),params.getOrgId(),params.getUid(),params.getcPage(),
                        params.getPageSize(),params.getSign(),params.getEnc());
    }

    public LiveData<Resource2<UserCountParams>> getUserCounts(int cPage, int pageSize, ASQueryParams params){
        // Decodes only the data member into UserCountParams, and is keyed by month rather than by
        // date.
        return RetrofitProvider.createRetrofitBuilder().setJsonConverter(new ResponseConverter<UserCountParams>() {
            @Override
            public UserCountParams convert(ResponseBody value) throws IOException {
                return (UserCountParams) extractDataField(value.string(),UserCountParams.class);
            }
        }).build("https://office.example").create(AttendanceService.class)
                .getUserCounts(cPage,params.getDateTime(),params.getDeptId(),params.getMonth(),params.getOrgId(),
                        pageSize,params.getUid(),params.getSign(),params.getEnc());
    }

    public LiveData<Resource2<MonthlyCountResponse>> getMonthlyCount(ASQueryParams params){
        // Argument order differs from the daily methods: deptId leads, and dateTime follows uid.
        // No converter is set.
        return RetrofitProvider.createRetrofit("https://office.example")
                .create(AttendanceService.class).getMonthlyCount(params.getDeptId(),params.getDate(),params.getOrgId(),params.getUid(),params.getDateTime(),
                        params.getSign(),params.getEnc());
    }

    public LiveData<Resource2<LeaveTypeParams>> getLeaveTypesByType(ASQueryParams params,int type){
        // Same as getLeaveTypes except that the caller's type value is sent between orgId and uid.
        return RetrofitProvider.createRetrofitBuilder().setJsonConverter(new ResponseConverter<LeaveTypeParams>() {
            @Override
            public LeaveTypeParams convert(ResponseBody value) throws IOException {
                return (LeaveTypeParams) extractDataField(value.string(),LeaveTypeParams.class);
            }
        }).build("https://office.example").create(AttendanceService.class)
                .getLeaveTypesByType(params.getDate(),params.getDateTime(),params.getDeptId(),params.getOrgId(),type,params.getUid(),params.getSign(),params.getEnc());
    }

    public LiveData<Resource2<BaseStatisticsDataParams>> getBaseStatistics(int cPage, int pageSize, ASQueryParams params){
        // Calls the leave statistics endpoint and decodes its data member as LeaveParams, returned
        // under the BaseStatisticsDataParams type. It sends month but no orgId.
        return RetrofitProvider.createRetrofitBuilder().setJsonConverter(new ResponseConverter<LeaveParams>() {
            @Override
            public LeaveParams convert(ResponseBody value) throws IOException {
                return (LeaveParams) extractDataField(value.string(),LeaveParams.class);
            }
        }).build("https://office.example").create(AttendanceService.class)
                .getLeaveStatistics(cPage,params.getDateTime(),params.getDeptId(),params.getMonth(),pageSize,params.getUid(),params.getSign(),params.getEnc());
    }

    public LiveData<Resource2<UserCountParams>> getUserCountList(int cPage, int pageSize, ASQueryParams params){
        // Same arguments as getUserCounts, sent to the getUserCountList endpoint.
        return RetrofitProvider.createRetrofitBuilder().setJsonConverter(new ResponseConverter<UserCountParams>() {
            @Override
            public UserCountParams convert(ResponseBody value) throws IOException {
                return (UserCountParams) extractDataField(value.string(),UserCountParams.class);
            }
        }).build("https://office.example").create(AttendanceService.class).getUserCountList(cPage,params.getDateTime(),params.getDeptId(),params.getMonth(),
                params.getOrgId(),pageSize,params.getUid(),params.getSign(),params.getEnc());
    }
    public LiveData<Resource2<BaseStatisticsDataParams>> getOutStatistics(int cPage,int pageSize,ASQueryParams params){
        // The convert override narrows its return type to OutParams, which compiles only because
        // OutParams is a subtype of BaseStatisticsDataParams. Like the leave statistics call, it
        // sends month but no orgId.
        return RetrofitProvider.createRetrofitBuilder().setJsonConverter(new ResponseConverter<BaseStatisticsDataParams>() {
            @Override
            public OutParams convert(ResponseBody value) throws IOException {
                return (OutParams) extractDataField(value.string(),OutParams.class);
            }
        }).build("https://office.example").create(AttendanceService.class)
                .getOutStatistics(cPage,params.getDateTime(),params.getDeptId(),params.getMonth(),
                        pageSize,params.getUid(),params.getSign(),params.getEnc());
    }

    public LiveData<Resource2<UserCountParams>> getUserCountSummary(int cPage, int pageSize, ASQueryParams params){
        // Same arguments once more, sent to the summary endpoint.
        return RetrofitProvider.createRetrofitBuilder().setJsonConverter(new ResponseConverter<UserCountParams>() {
            @Override
            public UserCountParams convert(ResponseBody value) throws IOException {
                return (UserCountParams) extractDataField(value.string(),UserCountParams.class);
            }
        }).build("https://office.example").create(AttendanceService.class)
                .getUserCountSummary(cPage,params.getDateTime(),params.getDeptId(),params.getMonth(),params.getOrgId(),pageSize,params.getUid(),params.getSign(),params.getEnc());
    }

    public LiveData<Resource2<BaseStatisticsDataParams>> getOvertimeStatistics(int cPage, int pageSize, ASQueryParams params){
        // Overtime statistics decoded from the data member as OvertimeParams; it sends month but
        // no orgId.
        return RetrofitProvider.createRetrofitBuilder().setJsonConverter(new ResponseConverter<OvertimeParams>() {
            @Override
            public OvertimeParams convert(ResponseBody value) throws IOException {
                return (OvertimeParams) extractDataField(value.string(),OvertimeParams.class);
            }
        }).build("https://office.example").create(AttendanceService.class)
                .getOvertimeStatistics(cPage,params.getDateTime(),params.getDeptId(),params.getMonth(),pageSize,params.getUid(),params.getSign(),params.getEnc());
    }

    public LiveData<Resource2<LeaveTypeResponse>> getLeaveTypeResponses(ASQueryParams params,int type,int cPage,int pageSize){
        // The parameters come in the order type, cPage, pageSize, unlike the other paged methods,
        // which take cPage and pageSize first. The service receives them as cPage, pageSize, type
        // after month.
        return RetrofitProvider.createRetrofit("https://office.example").create(AttendanceService.class)
            .getLeaveTypeStatistics(params.getDeptId(),params.getUid(),params.getOrgId(),params.getMonth(),cPage,pageSize,type,
                    params.getDateTime(),params.getSign(),params.getEnc());
    }

}
