package account;

import androidx.lifecycle.LiveData;

import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.mobile.main.branch.model.WXNoticeResult;
import com.elnoren.mobile.settings.GrayApkInfoResponse;
import com.elnoren.mobile.settings.loader.SetPwdResult;

import app.net2.Resource2;

import http.ApiParam;
import http.GetRequest;
import http.Url;

import retrofit2.Call;

public interface AccountApi {
    String messageBaseUrl = "https://notify.example/";
    String learnBaseUrl = "https://study.example/";
    String passportBaseUrl = "https://login.example/";
    String appsBaseUrl = "https://store.example/";


    String renewPwdUrl = passportBaseUrl + "api/renew-pwd" + "?name=%s&pwd=%s&newPwd=%s&hddUid=%s";

    @GetRequest("apis/apk/apkInfos.jspx")
    LiveData<Resource2<String>> getApkInfo(@ApiParam("apkid") String apkid,
                                           @ApiParam("puid") String puid);

    @GetRequest("apis/cuser/updateUserRemind")
    Call<ResponseResult<WXNoticeResult>> updateRemindState(@ApiParam("puid") String puid, @ApiParam("remindState") int remindState);

    @GetRequest("apis/cuser/getUserRemind")
    Call<ResponseResult<WXNoticeResult>> getRemindState(@ApiParam("puid") String puid);

    @GetRequest("apis/im/getImUserinfo")
    Call<ResponseResult> getImUserInfo(@ApiParam("puid") String puid);

    @GetRequest("apis/im/setNotification")
    Call<ResponseResult> setNotificationStyle(@ApiParam("puid") String puid, @ApiParam("notification_display_style") int notificationDisplayStyle);

    @GetRequest("apis/apk/apkInfos4show.jspx")
    Call<GrayApkInfoResponse> getGrayApkInfo(@ApiParam("apkid") String apkid);

    @GetRequest
    Call<SetPwdResult> setPassword(@Url String url);

}
