/*
 * Retrofit declarations for the account, reminder, messaging and app-version endpoints, with the
 * base URLs of the four hosts they live on. Relative paths are resolved against whichever base URL
 * the caller builds its Retrofit client with. Password change is the exception: it takes a
 * complete URL built from renewPwdUrl.
 */
package account;

import androidx.lifecycle.LiveData;

import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.mobile.main.branch.model.WXNoticeResult;
import com.elnoren.mobile.settings.GrayApkInfoResponse;
import com.elnoren.mobile.settings.loader.SetPwdResult;

import app.net2.Resource2;

import retrofit2.http.Query;
import retrofit2.http.GET;
import retrofit2.http.Url;

import retrofit2.Call;

public interface AccountApi {
    String messageBaseUrl = "https://notify.example/";
    String learnBaseUrl = "https://study.example/";
    String passportBaseUrl = "https://login.example/";
    String appsBaseUrl = "https://store.example/";


    /**
     * Format template whose four %s slots take, in order, the account, old password, new password
     * and device code; values must already be URL-safe, since String.format inserts them verbatim.
     */
    String renewPwdUrl = passportBaseUrl + "api/renew-pwd" + "?name=%s&pwd=%s&newPwd=%s&hddUid=%s";

    @GET("apis/apk/apkInfos.jspx")
    LiveData<Resource2<String>> getApkInfo(@Query("apkid") String apkid,
                                           @Query("puid") String puid);

    @GET("apis/cuser/updateUserRemind")
    Call<ResponseResult<WXNoticeResult>> updateRemindState(@Query("puid") String puid, @Query("remindState") int remindState);

    @GET("apis/cuser/getUserRemind")
    Call<ResponseResult<WXNoticeResult>> getRemindState(@Query("puid") String puid);

    @GET("apis/im/getImUserinfo")
    Call<ResponseResult> getImUserInfo(@Query("puid") String puid);

    @GET("apis/im/setNotification")
    Call<ResponseResult> setNotificationStyle(@Query("puid") String puid, @Query("notification_display_style") int notificationDisplayStyle);

    @GET("apis/apk/apkInfos4show.jspx")
    Call<GrayApkInfoResponse> getGrayApkInfo(@Query("apkid") String apkid);

    @GET
    Call<SetPwdResult> setPassword(@Url String url);


    /** The app's published release (the version check at start reads it as text). */
    @GET("apis/resource/appInfo")
    LiveData<Resource2<String>> getUpdateInfo(@Query("appId") String appId, @Query("puid") String puid);
}
