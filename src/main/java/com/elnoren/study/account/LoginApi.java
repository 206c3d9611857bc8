/*
 * Sends login, account-switch, captcha and SSO requests through Retrofit and passes each outcome
 * to a ResultCallback2. Each method builds a new Retrofit client and enqueues the call
 * asynchronously. Every response is mapped the same way: a non-2xx status becomes a
 * ServerException carrying the HTTP code, an empty body becomes ApiDataEmptyException, and
 * anything else goes to onResponse. Exceptions thrown while preparing a request are printed and
 * reported through onFailure on the calling thread. The passport calls add AccountInterceptor and
 * longer timeouts, and the captcha call attaches a hash.
 */
package com.elnoren.study.account;

import app.crypto.CryptoFactory;
import app.net2.RetrofitProvider;
import app.util4.HashUtil;
import com.elnoren.android.crypto.Plaintext;
import com.elnoren.library.network.ApiDataEmptyException;
import com.elnoren.library.network.ServerException;
import com.elnoren.library.network.okhttp.interceptor.RequestInterceptor;
import network.ResultCallback2;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import okhttp3.FormBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONObject;

public class LoginApi {

    public void loginWithUrl(String url, String data, ResultCallback2<LoginResult> callback) {
        try {
            FormBody.Builder builder = new FormBody.Builder();
            // A null data gives an empty form body rather than a "data" field with no value.
            if (data != null) {
                builder.add("data", data);
            }
            RetrofitProvider.createRetrofit(UrlConstants.SSO_URL).create(AccountService.class)
                    .postFormLogin(url, builder.build())
                    .enqueue(new Callback<LoginResult>() {
                        @Override
                        public void onFailure(Call<LoginResult> call, Throwable t) {
                            // Connection errors, timeouts and cancellations reach the caller
                            // unchanged.
                            callback.onFailure(t);
                        }

                        @Override
                        public void onResponse(Call<LoginResult> call, Response<LoginResult> response) {
                            //网络接口调用失败
                            if (!response.isSuccessful()) {
                                // An HTTP error such as 500 arrives as ServerException(500), so
                                // the caller handles it through the same failure path as a network
                                // error.
                                callback.onFailure(new ServerException(response.code()));
                                return;
                            }
                            LoginResult result = response.body();
                            if (result == null) {
                                // A 2xx response with no body, for example a 204, counts as a
                                // failure, so onResponse never receives null.
                                callback.onFailure(new ApiDataEmptyException());
                                return;
                            }
                            callback.onResponse(result);
                        }
                    });
        } catch (Throwable e) {
            // Anything thrown while the request is built or queued reaches the caller through
            // onFailure before this method returns.
            e.printStackTrace();
            callback.onFailure(e);
        }
    }

    /**
     * Same flow as loginWithUrl, but through postUserLogin and with the URL as the last argument.
     */
    public void loginUser(ResultCallback2<LoginResult> callback, String data, String url) {
        try {
            if (url == null) {
                // A null url falls back to the fixed user-login endpoint in UrlConstants.
                url = UrlConstants.USER_LOGIN_URL;
            }
            FormBody.Builder builder = new FormBody.Builder();
            if (data != null) {
                builder.add("data", data);
            }
            RetrofitProvider.createRetrofit(UrlConstants.SSO_URL).create(AccountService.class)
                    .postUserLogin(url, builder.build())
                    .enqueue(new Callback<LoginResult>() {
                        @Override
                        public void onFailure(Call<LoginResult> call, Throwable t) {
                            callback.onFailure(t);
                        }

                        @Override
                        public void onResponse(Call<LoginResult> call, Response<LoginResult> response) {
                            //网络接口调用失败
                            if (!response.isSuccessful()) {
                                callback.onFailure(new ServerException(response.code()));
                                return;
                            }
                            LoginResult result = response.body();
                            if (result == null) {
                                callback.onFailure(new ApiDataEmptyException());
                                return;
                            }
                            callback.onResponse(result);
                        }
                    });
        } catch (Throwable e) {
            e.printStackTrace();
            callback.onFailure(e);
        }
    }

    /**
     * Key for loginWithPassport. Its UTF-8 bytes are passed directly to the DES encryptor.
     */
    public String getSignKey() {
        return "nmnua8WZ8YSgUUirbxxYgaZUCxBxGfAH";
    }

    /**
     * A third form-login variant, posting through postDynamicLogin. The response handling is
     * identical.
     */
    public void loginByUrl(String url, String data, ResultCallback2<LoginResult> callback) {
        try {
            FormBody.Builder builder = new FormBody.Builder();
            if (data != null) {
                builder.add("data", data);
            }
            RetrofitProvider.createRetrofit(UrlConstants.SSO_URL).create(AccountService.class)
                    .postDynamicLogin(url, builder.build())
                    .enqueue(new Callback<LoginResult>() {
                        @Override
                        public void onFailure(Call<LoginResult> call, Throwable t) {
                            callback.onFailure(t);
                        }

                        @Override
                        public void onResponse(Call<LoginResult> call, Response<LoginResult> response) {
                            //网络接口调用失败
                            if (!response.isSuccessful()) {
                                callback.onFailure(new ServerException(response.code()));
                                return;
                            }
                            LoginResult result = response.body();
                            if (result == null) {
                                callback.onFailure(new ApiDataEmptyException());
                                return;
                            }
                            callback.onResponse(result);
                        }
                    });
        } catch (Throwable e) {
            e.printStackTrace();
            callback.onFailure(e);
        }
    }

    /**
     * 使用验证码登录
     */
    public void loginWithPassport(String cfid, String phone, String countrycode, String code, int loginType, final ResultCallback2<PassportResult> callback) {
        //加密 数据类型为json
        try {
            // Only the user name and the code go into the encrypted JSON. cfid, the country code
            // and the login type travel as plain form fields, and roleSelect is always sent as
            // true.
            JSONObject object = new JSONObject();
            object.put("uname", phone);
            object.put("code", code);
            String info = object.toString();
            // The JSON text is DES-encrypted with the getSignKey bytes, then hex-encoded, and the
            // result is sent as the logininfo field.
            String data = CryptoFactory.createDesEncryptor(getSignKey().getBytes(StandardCharsets.UTF_8)).encrypt(new Plaintext(info)).getBytes_Hex();
            // A custom builder adds AccountInterceptor and allows 15 s to connect and 30 s each to
            // read and write.
            RetrofitProvider.createRetrofitBuilder()
                    .addInterceptor(new AccountInterceptor())
                    .setConnectTimeoutMillis(15000L)
                    .setReadTimeoutMillis(30000L)
                    .setWriteTimeoutMillis(30000L)
                    .build(UrlConstants.PASSPORT_API_URL).create(AccountService.class)
                    .loginRegister(data, cfid, countrycode, loginType, true)
                    .enqueue(new Callback<PassportResult>() {
                        @Override
                        public void onFailure(Call<PassportResult> call, Throwable t) {
                            callback.onFailure(t);
                        }

                        @Override
                        public void onResponse(Call<PassportResult> call, Response<PassportResult> response) {
                            //网络接口调用失败
                            if (!response.isSuccessful()) {
                                // Same status and empty-body mapping as the form logins, typed for
                                // PassportResult.
                                callback.onFailure(new ServerException(response.code()));
                                return;
                            }
                            PassportResult result = response.body();
                            if (result == null) {
                                callback.onFailure(new ApiDataEmptyException());
                                return;
                            }
                            callback.onResponse(result);
                        }
                    });
        } catch (Throwable e) {
            // A JSONException from building the payload, or an encryption error, lands here.
            e.printStackTrace();
            callback.onFailure(e);
        }
    }

    /**
     * 切换登录账号
     */
    public void switchPassportAccount(String accountId, final ResultCallback2<PassportResult> callback) {
        try {
            // The account ID is sent as the "info" field, with the same interceptor and timeouts
            // as the code login.
            RetrofitProvider.createRetrofitBuilder()
                    .addInterceptor(new AccountInterceptor())
                    .setConnectTimeoutMillis(15000L)
                    .setReadTimeoutMillis(30000L)
                    .setWriteTimeoutMillis(30000L)
                    .build(UrlConstants.PASSPORT_API_URL).create(AccountService.class)
                    .switchLogin(accountId)
                    .enqueue(new Callback<PassportResult>() {
                        @Override
                        public void onFailure(Call<PassportResult> call, Throwable t) {
                            callback.onFailure(t);
                        }

                        @Override
                        public void onResponse(Call<PassportResult> call, Response<PassportResult> response) {
                            //网络接口调用失败
                            if (!response.isSuccessful()) {
                                callback.onFailure(new ServerException(response.code()));
                                return;
                            }
                            PassportResult result = response.body();
                            if (result == null) {
                                callback.onFailure(new ApiDataEmptyException());
                                return;
                            }
                            callback.onResponse(result);
                        }
                    });
        } catch (Throwable e) {
            e.printStackTrace();
            callback.onFailure(e);
        }
    }

    /**
     * 请求验证码信息
     */
    public void requestCaptcha(String phone, String countyId, String type, final ResultCallback2<RequestCodeResult> callback) {
        try {
            // The same timestamp is hashed and sent as the time field, so the two always match.
            long time = System.currentTimeMillis();
            // enc hashes the phone, a fixed string and the timestamp, joined in that order. For
            // example, phone 123 at time 1000 hashes "123", then the fixed text, then "1000".
            String sb = phone +
                    "jsDyctOCnay7uotq" +
                    time;
            String enc = HashUtil.hash(sb);
            // Captcha requests use the default client, without AccountInterceptor or the longer
            // timeouts.
            RetrofitProvider.createRetrofit(UrlConstants.PASSPORT_API_URL).create(AccountService.class)
                    .sendCaptcha(phone, countyId, type, time, enc)
                    .enqueue(new Callback<RequestCodeResult>() {
                        @Override
                        public void onFailure(Call<RequestCodeResult> call, Throwable t) {
                            callback.onFailure(t);
                        }

                        @Override
                        public void onResponse(Call<RequestCodeResult> call, Response<RequestCodeResult> response) {
                            //网络接口调用失败
                            if (!response.isSuccessful()) {
                                callback.onFailure(new ServerException(response.code()));
                                return;
                            }
                            RequestCodeResult result = response.body();
                            if (result == null) {
                                callback.onFailure(new ApiDataEmptyException());
                                return;
                            }
                            callback.onResponse(result);
                        }
                    });
        } catch (Throwable e) {
            e.printStackTrace();
            callback.onFailure(e);
        }
    }

    /**
     * Fysso登录
     */
    public void loginWithFysso(Map<String, String> params, final ResultCallback2<PassportResult> callback) {
        try {
            // loginBySso declares no parameters, so params reach the request only through the
            // RequestInterceptor set for POST and added as a network interceptor.
            // AccountInterceptor is not added here.
            RetrofitProvider.createRetrofitBuilder()
                    .setConnectTimeoutMillis(15000L)
                    .setReadTimeoutMillis(30000L)
                    .setWriteTimeoutMillis(30000L)
                    .addNetworkInterceptors(new RequestInterceptor(RequestInterceptor.METHOD.POST, params))
                    .build(UrlConstants.FYSSO_URL).create(AccountService.class)
                    .loginBySso()
                    .enqueue(new Callback<PassportResult>() {
                        @Override
                        public void onFailure(Call<PassportResult> call, Throwable t) {
                            callback.onFailure(t);
                        }

                        @Override
                        public void onResponse(Call<PassportResult> call, Response<PassportResult> response) {
                            //网络接口调用失败
                            if (!response.isSuccessful()) {
                                callback.onFailure(new ServerException(response.code()));
                                return;
                            }
                            PassportResult result = response.body();
                            if (result == null) {
                                callback.onFailure(new ApiDataEmptyException());
                                return;
                            }
                            callback.onResponse(result);
                        }
                    });
        } catch (Throwable e) {
            e.printStackTrace();
            // A failure while building the client or queueing the call is reported synchronously,
            // just as in the other methods.
            callback.onFailure(e);
        }
    }
}
