/*
 * Wraps the AccountApi calls in LiveData: each public method builds a Retrofit client for the
 * matching base URL, enqueues the call and returns a MutableLiveData that one of the two callbacks
 * sets once. Errors are never thrown to the caller. They are folded into the result object's
 * message field instead, taken from ErrorMessages for transport failures or, in most methods, a
 * fixed text for a non-2xx status. Password change first builds a complete URL with
 * buildPasswordUrl, then passes it to setPassword.
 */
package account;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.elnoren.library.network.ApiDataEmptyException;
import com.elnoren.library.network.ServerException;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.mobile.main.branch.model.WXNoticeResult;
import com.elnoren.mobile.settings.GrayApkInfoResponse;
import com.elnoren.mobile.settings.loader.SetPwdResult;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ImageLoader2;

import app.error.ErrorMessages;
import app.net2.RetrofitProvider;

import network.ResponseConverter;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds no state, so one instance can serve any number of concurrent requests; each request owns
 * its own LiveData.
 */
public class AccountRepository {

    /**
     * Turns any throwable into an otherwise empty GrayApkInfoResponse carrying only the text
     * ErrorMessages derives for it, so observers read one type for success and failure.
     */
    private GrayApkInfoResponse toErrorResponse(Throwable e) {
        String errorMessage = ErrorMessages.getMessage(e);
        GrayApkInfoResponse errorResponse = new GrayApkInfoResponse();
        errorResponse.setErrorMsg(errorMessage);
        return errorResponse;
    }

    /**
     * Observers must check the error message to tell a failure from real data, because every
     * outcome arrives as a GrayApkInfoResponse.
     */
    public LiveData<GrayApkInfoResponse> fetchGrayApkInfo(String apkid) {
        MutableLiveData<GrayApkInfoResponse> liveData = new MutableLiveData<>();
        Call<GrayApkInfoResponse> call = RetrofitProvider.createRetrofitMaybeToken(AccountApi.appsBaseUrl, true)
                .create(AccountApi.class)
                .getGrayApkInfo(apkid);
        // setValue, unlike postValue, must run on the main thread, so these callbacks rely on
        // Retrofit's callback executor delivering there.
        call.enqueue(new Callback<GrayApkInfoResponse>() {
            @Override
            public void onFailure(Call<GrayApkInfoResponse> call, Throwable t) {
                GrayApkInfoResponse response = toErrorResponse(t);
                liveData.setValue(response);
            }

            @Override
            public void onResponse(Call<GrayApkInfoResponse> call, Response<GrayApkInfoResponse> response) {
                if (response.isSuccessful()) {
                    GrayApkInfoResponse result = response.body();
                    if (result != null) {
                        liveData.setValue(response.body());
                    } else {
                        // A 2xx response with no body counts as a failure, reported through
                        // ApiDataEmptyException.
                        GrayApkInfoResponse response1 = toErrorResponse(new ApiDataEmptyException());
                        liveData.setValue(response1);
                    }
                } else {

                    // The HTTP status code, e.g. 500, travels inside ServerException so
                    // ErrorMessages can word the message from it.
                    ServerException serverException = new ServerException(response.code());
                    GrayApkInfoResponse response1 = toErrorResponse(serverException);
                    liveData.setValue(response1);
                }
            }
        });
        return liveData;
    }

    /**
     * Builds the renew-password URL: the passwords are encrypted with a fixed key, the device code
     * is URL-encoded, and then all four values fill renewPwdUrl. Note the argument order: newPwd
     * comes before oldPwd here, but the template takes the old one first. If UTF-8 encoding of the
     * device code fails, the raw value is used.
     */
    public String buildPasswordUrl(String account, String newPwd, String oldPwd, String deviceUniqueCode, String fid) {
        String encryptedNewPwd = ImageLoader2.encrypt("ENCRYPT_KEY_PLACEHOLDER", newPwd);
        String encryptedOldPwd = ImageLoader2.encrypt("ENCRYPT_KEY_PLACEHOLDER", oldPwd);
        try {
            deviceUniqueCode = URLEncoder.encode(deviceUniqueCode, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Example: account "a b", device "x/y" and fid "12" give ...?name=a+b&pwd=<enc
        // old>&newPwd=<enc new>&hddUid=x%2Fy&schoolid=12. The encrypted strings are inserted
        // without further encoding.
        String url = String.format(AccountApi.renewPwdUrl, encodeQueryValue(account), encryptedOldPwd, encryptedNewPwd, deviceUniqueCode);
        // The schoolid parameter is appended only when fid is non-empty; a null or empty fid
        // leaves the URL ending at hddUid.
        if (!StringUtils3.isEmpty(fid)) {
            url += "&schoolid=" + encodeQueryValue(fid);
        }
        return url;
    }

    /**
     * URL-encodes a query value in UTF-8. Null is returned unchanged, and if the encoding is
     * unsupported the raw value is returned so the URL can still be built.
     */
    private static String encodeQueryValue(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return value;
        }
    }

    /**
     * Reads the reminder state. On a 2xx response with no body, observers get an empty result with
     * result set to 0 rather than null; a non-2xx status gives a result carrying only the message
     * "网络异常".
     */
    public LiveData<ResponseResult<WXNoticeResult>> fetchRemindState(String puid) {
        MutableLiveData<ResponseResult<WXNoticeResult>> liveData = new MutableLiveData<>();
        Call<ResponseResult<WXNoticeResult>> call = RetrofitProvider.createRetrofitMaybeToken(AccountApi.messageBaseUrl, true)
                .create(AccountApi.class)
                .getRemindState(puid);
        call.enqueue(new Callback<ResponseResult<WXNoticeResult>>() {
            @Override
            public void onFailure(Call<ResponseResult<WXNoticeResult>> call, Throwable t) {
                String message = ErrorMessages.getMessage(t);
                ResponseResult<WXNoticeResult> r = new ResponseResult<>();
                r.setMsg(message);
                liveData.setValue(r);
            }

            @Override
            public void onResponse(Call<ResponseResult<WXNoticeResult>> call, Response<ResponseResult<WXNoticeResult>> response) {
                if (response.isSuccessful()) {
                    ResponseResult<WXNoticeResult> r = response.body();
                    if (r == null) {
                        r = new ResponseResult<>();
                        r.setResult(0);
                    }
                    liveData.setValue(r);
                } else {
                    ResponseResult<WXNoticeResult> r = new ResponseResult<>();
                    r.setMsg("网络异常");
                    liveData.setValue(r);
                }
            }
        });
        return liveData;
    }

    /**
     * Fetches IM user info without JSON parsing: the custom converter copies the whole body text
     * into rawData, leaving the caller to parse it. A 2xx response whose body is null is passed on
     * as is, so observers may receive null.
     */
    public LiveData<com.elnoren.mobile.main.branch.model.ResponseResult> fetchImUserInfo(String puid) {
        MutableLiveData<com.elnoren.mobile.main.branch.model.ResponseResult> liveData = new MutableLiveData<>();
        Call<com.elnoren.mobile.main.branch.model.ResponseResult> call = RetrofitProvider.createRetrofitBuilderWithToken().setJsonConverter(new ResponseConverter<ResponseResult>() {
            @Override
            public ResponseResult convert(ResponseBody responseBody) throws java.io.IOException {
                ResponseResult r = new ResponseResult();
                // ResponseBody.string() reads and closes the stream, so the body can be consumed
                // only here.
                r.setRawData(responseBody.string());
                return r;
            }
        }).build(AccountApi.learnBaseUrl)
                .create(AccountApi.class)
                .getImUserInfo(puid);
        call.enqueue(new Callback<com.elnoren.mobile.main.branch.model.ResponseResult>() {
            @Override
            public void onFailure(Call<com.elnoren.mobile.main.branch.model.ResponseResult> call, Throwable t) {
                String message = ErrorMessages.getMessage(t);
                ResponseResult r = new ResponseResult();
                r.setMsg(message);
                liveData.setValue(r);
            }

            @Override
            public void onResponse(Call<com.elnoren.mobile.main.branch.model.ResponseResult> call, Response<com.elnoren.mobile.main.branch.model.ResponseResult> response) {
                if (response.isSuccessful()) {
                    liveData.setValue(response.body());
                } else {
                    ResponseResult r = new ResponseResult();
                    r.setMsg("网络异常");
                    liveData.setValue(r);
                }
            }
        });
        return liveData;
    }

    /**
     * Sets how notifications are displayed, using the same raw-text converter as fetchImUserInfo,
     * so the reply arrives unparsed in rawData.
     */
    public LiveData<com.elnoren.mobile.main.branch.model.ResponseResult> setImNotificationStyle(String puid, int notificationStyle) {
        MutableLiveData<com.elnoren.mobile.main.branch.model.ResponseResult> liveData = new MutableLiveData<>();
        Call<com.elnoren.mobile.main.branch.model.ResponseResult> call = RetrofitProvider.createRetrofitBuilderWithToken().setJsonConverter(new ResponseConverter<ResponseResult>() {
            @Override
            public ResponseResult convert(ResponseBody responseBody) throws IOException {
                ResponseResult r = new ResponseResult();
                r.setRawData(responseBody.string());
                return r;
            }
        }).build(AccountApi.learnBaseUrl)
                .create(AccountApi.class)
                .setNotificationStyle(puid, notificationStyle);
        call.enqueue(new Callback<com.elnoren.mobile.main.branch.model.ResponseResult>() {
            @Override
            public void onFailure(Call<com.elnoren.mobile.main.branch.model.ResponseResult> call, Throwable t) {
                String message = ErrorMessages.getMessage(t);
                ResponseResult r = new ResponseResult();
                r.setMsg(message);
                liveData.setValue(r);
            }

            @Override
            public void onResponse(Call<com.elnoren.mobile.main.branch.model.ResponseResult> call, Response<com.elnoren.mobile.main.branch.model.ResponseResult> response) {
                if (response.isSuccessful()) {
                    liveData.setValue(response.body());
                } else {
                    ResponseResult r = new ResponseResult();
                    r.setMsg("网络异常");
                    liveData.setValue(r);
                }
            }
        });
        return liveData;
    }

    /**
     * 修改密码
     *
     * @param account          账号
     * @param newPwd           新密码
     * @param oldPwd           旧密码
     * @param deviceUniqueCode 设备标识
     * @param fid              单位 id
     */
    public LiveData<SetPwdResult> changePassword(String account, String newPwd, String oldPwd, String deviceUniqueCode, String fid) {
        // The URL must be complete before the call is created, because setPassword uses it in
        // place of the base URL. This client is built with createRetrofit rather than the token
        // variants the other methods use.
        MutableLiveData<SetPwdResult> liveData = new MutableLiveData<>();
        String url = buildPasswordUrl(account, newPwd, oldPwd, deviceUniqueCode, fid);
        Call<SetPwdResult> call = RetrofitProvider.createRetrofit(AccountApi.passportBaseUrl)
                .create(AccountApi.class)
                .setPassword(url);
        call.enqueue(new Callback<SetPwdResult>() {
            @Override
            public void onFailure(Call<SetPwdResult> call, Throwable t) {
                String message = ErrorMessages.getMessage(t);
                SetPwdResult r = new SetPwdResult();
                r.setErrorMsg(message);
                liveData.setValue(r);
            }

            @Override
            public void onResponse(Call<SetPwdResult> call, Response<SetPwdResult> response) {
                if (response.isSuccessful()) {
                    SetPwdResult r = response.body();
                    // A missing body becomes an empty SetPwdResult with no error message, so
                    // observers never receive null here.
                    if (r == null) {
                        r = new SetPwdResult();
                    }
                    liveData.setValue(r);
                } else {
                    SetPwdResult r = new SetPwdResult();
                    r.setErrorMsg("网络异常");
                    liveData.setValue(r);
                }
            }
        });
        return liveData;
    }

    /**
     * 更新提醒状态
     */
    public LiveData<ResponseResult<WXNoticeResult>> updateRemindStateLive(String puid, int remind) {
        MutableLiveData<ResponseResult<WXNoticeResult>> liveData = new MutableLiveData<>();
        Call<ResponseResult<WXNoticeResult>> call = RetrofitProvider.createRetrofitMaybeToken(AccountApi.messageBaseUrl, true)
                .create(AccountApi.class).updateRemindState(puid,remind);
        call.enqueue(new Callback<ResponseResult<WXNoticeResult>>() {
            @Override
            public void onFailure(Call<ResponseResult<WXNoticeResult>> call, Throwable t) {
                String message = ErrorMessages.getMessage(t);
                ResponseResult<WXNoticeResult> r = new ResponseResult<>();
                r.setMsg(message);
                liveData.setValue(r);
            }

            @Override
            public void onResponse(Call<ResponseResult<WXNoticeResult>> call, Response<ResponseResult<WXNoticeResult>> response) {
                if (response.isSuccessful()) {
                    ResponseResult<WXNoticeResult> r = response.body();
                    if (r == null) {
                        r = new ResponseResult<>();
                        r.setResult(0);
                    }
                    liveData.setValue(r);
                } else {
                    ResponseResult<WXNoticeResult> r = new ResponseResult<>();
                    r.setMsg("网络异常");
                    liveData.setValue(r);
                }
            }
        });
        return liveData;
    }

}
