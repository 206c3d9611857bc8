/*
 * Sends attendance punches and reads punch records and attendance rules through the
 * AttendanceService Retrofit interface, one method per endpoint, each returning the LiveData that
 * the service call yields. Every method builds a fresh Retrofit from RetrofitProvider against the
 * office base URL. Most of them install a ResponseConverter that reads the whole body as a string
 * and parses it with the shared Gson from GsonHolder. Request fields such as deptId, uid,
 * dateTime, sign and enc come from an ASQueryParams or PunchRecord the caller has already filled;
 * nothing here computes or checks them. Instances hold no fields, so the one shared instance
 * serves every caller.
 */
package app.attendance;

import androidx.lifecycle.LiveData;

import com.elnoren.mobile.office.apiresponse.AttendanceRulesResponse;
import com.elnoren.mobile.office.apiresponse.CommonResponse;
import com.elnoren.mobile.office.bean.CommonFieldsBean;
import com.elnoren.mobile.office.apiresponse.PunchRecordResponse;
import com.elnoren.mobile.office.apiresponse.PunchResponse;
import com.elnoren.mobile.office.bean.ASQueryParams;
import com.elnoren.mobile.office.bean.PunchRecord;

import api.AttendanceService;

import app.net2.Resource2;
import app.net2.RetrofitProvider;

import app.content.GsonHolder;
import com.elnoren.mobile.office.utils.VerifyInfo;
import com.google.gson.reflect.TypeToken;

import network.ResponseConverter;

import java.io.IOException;

import okhttp3.ResponseBody;

public class AttendanceApi {
    /**
     * Published through double-checked locking in getInstance; volatile makes a thread that sees a
     * non-null reference also see the fully constructed object.
     */
    public static volatile AttendanceApi INSTANCE;

    public static AttendanceApi getInstance() {
        // The unlocked check skips synchronization once the instance exists; the second check
        // inside the lock stops two threads that both saw null from each creating one.
        if (INSTANCE == null) {
            synchronized (AttendanceApi.class) {
                if (INSTANCE == null) {
                    INSTANCE = new AttendanceApi();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 提交打卡信息
     */
    public LiveData<Resource2<CommonResponse>> submitPunchWithImages(ASQueryParams params,String remoteImage,String image){
        // value.string() reads and consumes the body, so it can be read once, and a read failure
        // surfaces as IOException from convert. Parsing into the raw CommonResponse.class leaves
        // any generic payload untyped, unlike the TypeToken used by the next two methods.
        return RetrofitProvider.createRetrofitBuilder().setJsonConverter(new ResponseConverter<CommonResponse>() {
            @Override
            public CommonResponse convert(ResponseBody value) throws IOException {
                return GsonHolder.gson().fromJson(value.string(),CommonResponse.class);
            }
        }).build("https://office.example").create(AttendanceService.class).submitPunchImages(params.getDeptId(),
                params.getUid(),remoteImage,image,params.getDateTime(),params.getSign(),params.getEnc());
    }

    public  LiveData<Resource2<CommonResponse<VerifyInfo>>> submitPunchImage(ASQueryParams params,String image){
        // The raw LiveData local lets the service result be returned under the parameterized
        // CommonResponse<VerifyInfo> type as an unchecked conversion.
        LiveData data = RetrofitProvider.createRetrofitBuilder().setJsonConverter(new ResponseConverter<CommonResponse>() {
            @Override
            public CommonResponse convert(ResponseBody responseBody) throws IOException {
                // The anonymous TypeToken subclass keeps CommonResponse<VerifyInfo> available at
                // runtime despite erasure, so Gson builds the payload as VerifyInfo rather than a
                // generic map.
                return GsonHolder.gson().fromJson(responseBody.string(), new TypeToken<CommonResponse<VerifyInfo>>() {
                }.getType());
            }
        }).build("https://office.example").create(AttendanceService.class).submitPunchImage(params.getDeptId(),params.getUid(),image,
                params.getDateTime(),params.getSign(),params.getEnc());
        return data;
    }

    /**
     * Same shape as submitPunchImage, but sends both a remote image reference and a local image
     * through the submitPunchImageUrls endpoint.
     */
    public LiveData<Resource2<CommonResponse<VerifyInfo>>> submitPunchWithImageUrls(ASQueryParams params,String remoteImage,String image){
        LiveData data = RetrofitProvider.createRetrofitBuilder().setJsonConverter(new ResponseConverter<CommonResponse>() {
            @Override
            public CommonResponse convert(ResponseBody value) throws IOException {
                return GsonHolder.gson().fromJson(value.string(), new TypeToken<CommonResponse<VerifyInfo>>() {
                }.getType());
            }
        }).build("https://office.example").create(AttendanceService.class).submitPunchImageUrls(params.getDeptId(),
                params.getUid(),remoteImage,image,params.getDateTime(),params.getSign(),params.getEnc());
        return data;
    }

    public LiveData<Resource2<PunchRecordResponse>> getPunchRecords(ASQueryParams params){
        // Only a share value of exactly 1 goes to the shared-records endpoint; 0, 2 or any other
        // value falls through to the ordinary one below. Both branches send the same six arguments
        // and parse into the same PunchRecordResponse type.
        if(params.getShare() == 1){
            return  RetrofitProvider.createRetrofitBuilder().setJsonConverter(new ResponseConverter<PunchRecordResponse>() {
                @Override
                public PunchRecordResponse convert(ResponseBody responseBody) throws IOException {
                    return GsonHolder.gson().fromJson(responseBody.string(),PunchRecordResponse.class);
                }
            }).build("https://office.example").create(AttendanceService.class)
                    .getSharedPunchRecords(params.getDeptId(),params.getUid(),params.getDate(),params.getDateTime(),params.getSign(),params.getEnc());
        }
        return RetrofitProvider.createRetrofitBuilder().setJsonConverter(new ResponseConverter<PunchRecordResponse>() {
            @Override
            public PunchRecordResponse convert(ResponseBody responseBody) throws IOException {
                return GsonHolder.gson().fromJson(responseBody.string(), PunchRecordResponse.class);
            }
        }).build("https://office.example").create(AttendanceService.class)
                .getPunchRecords(params.getDeptId(),params.getUid(),params.getDate(),params.getDateTime(),params.getSign(),params.getEnc());
    }
    /**
     * get punch rule list
     */
    public LiveData<Resource2<AttendanceRulesResponse>> getAttendanceRules(ASQueryParams params){
        return RetrofitProvider.createRetrofitBuilder().setJsonConverter(new ResponseConverter<AttendanceRulesResponse>() {
            @Override
            public AttendanceRulesResponse convert(ResponseBody value) throws IOException {
                return GsonHolder.gson().fromJson(value.string(), AttendanceRulesResponse.class);
            }
        }).build("https://office.example").create(AttendanceService.class).
               getAttendanceRules(params.getDeptId(),params.getUid(),params.getDateTime(),params.getSign(),params.getEnc());
    }

    public LiveData<Resource2<CommonResponse<CommonFieldsBean>>> submitLocationPunch(ASQueryParams params,String mac,String lntLat){
        // No converter is set here, so the builder's default decides how the body becomes
        // CommonResponse<CommonFieldsBean>; the second request argument is the mac, not a uid.
        return RetrofitProvider.createRetrofitBuilder().build("https://office.example").create(AttendanceService.class)
                .submitLocation(params.getDeptId(),mac,lntLat,params.getDateTime(),params.getSign(),params.getEnc());
    }

    /**
     * 应用: 提交打卡信息(位置签到相关接口)
     */
    public LiveData<Resource2<PunchResponse>> submitPunchRecord(PunchRecord data){
        // Integer.parseInt turns the string deptId and uid into ints before the request exists.
        // "0012" is sent as 12, while a null or non-numeric value such as "12a" throws
        // NumberFormatException from this method itself.
        return RetrofitProvider.createRetrofitBuilder().setJsonConverter(new ResponseConverter<PunchResponse>() {
            @Override
            public PunchResponse convert(ResponseBody value) throws IOException {
                return GsonHolder.gson().fromJson(value.string(),PunchResponse.class);
            }
        }).build("https://office.example").create(AttendanceService.class).submitPunch(Integer.parseInt(data.getDeptId()),
                Integer.parseInt(data.getUid()),data.getId(),data.getDevice(),data.getMsign(),data.getDuty(),
                data.getSeq(),data.getClockinAddress(),data.getAutomatic(),data.getCode(),data.getRemark(),data.getObjectId(),
                data.getClockinLngLat(),data.getWifiName(),data.getWifiMac(),data.getFacePicture(),data.getDatetime(),
                data.getSign(),data.getEnc());
    }
    /**
     * 应用: 提交打卡信息(位置签到相关接口)
     */
    public LiveData<Resource2<PunchResponse>> submitPunchRecordWithoutId(PunchRecord data){
        // Identical to submitPunchRecord except that data.getId() is left out of the request; the
        // same parseInt rule on deptId and uid applies.
        return RetrofitProvider.createRetrofitBuilder().setJsonConverter(new ResponseConverter<PunchResponse>() {
            @Override
            public PunchResponse convert(ResponseBody value) throws IOException {
                return GsonHolder.gson().fromJson(value.string(),PunchResponse.class);
            }
        }).build("https://office.example").create(AttendanceService.class).submitPunchWithoutId(Integer.parseInt(data.getDeptId()),
                Integer.parseInt(data.getUid()),data.getDevice(),data.getMsign(),data.getDuty(),
                data.getSeq(),data.getClockinAddress(),data.getAutomatic(),data.getCode(),data.getRemark(),data.getObjectId(),
                data.getClockinLngLat(),data.getWifiName(),data.getWifiMac(),data.getFacePicture(),data.getDatetime(),
                data.getSign(),data.getEnc());
    }
}
