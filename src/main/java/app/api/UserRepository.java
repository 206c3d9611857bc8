/*
 * Issues user and account requests through UserApi and reports each outcome to the caller as a
 * LiveData value. Some methods return the LiveData made by the Retrofit call adapter. The others
 * enqueue a Call and map every outcome into the response type themselves: result 0 marks failure
 * and errorMsg carries the text, from a fixed message for HTTP errors or from
 * ErrorMessages.getMessage for thrown failures. Signed requests MD5-hash their parameters with
 * signSalt appended. Each call creates its own fresh LiveData, so results are never shared between
 * callers.
 */
package app.api;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.error.ErrorMessages;
import app.net2.RetrofitProvider;
import app.net2.Resource2;

import com.elnoren.library.exception.MessageException;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.login.FileRequestBody;
import com.elnoren.mobile.login.ProgressListener;
import com.elnoren.mobile.login.personalInfo.PhoneEditResult;
import com.elnoren.mobile.login.personalInfo.ReponseResult;
import com.elnoren.mobile.login.personalInfo.UnitAccountData;
import com.elnoren.mobile.main.branch.model.Integral;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.mobile.util.VideoUploadHelper;
import com.gartetor.to.TMsg;
import com.gartetor.util.DocumentNameUtils;

import network.ResponseConverter;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Has no instance state apart from what each method creates. The static signSalt is read by every
 * signing method, so changing it changes every signature at once.
 */
public class UserRepository {

    // Appended to the signed parameters before hashing
    public static String signSalt = "YOUR_SIGN_SALT";

    /**
     * Reads the course response as raw text instead of parsed JSON, and reports failures in the
     * same shape as the other enqueue-based methods.
     */
    public LiveData<ResponseResult> fetchMoocData() {
        MutableLiveData<ResponseResult> liveData = new MutableLiveData<>();
        // The custom converter bypasses JSON parsing, so callers get the untouched body in rawData
        // and must parse it themselves.
        RetrofitProvider.createRetrofitBuilder().setJsonConverter(new ResponseConverter<ResponseResult>() {
            @Override
            public ResponseResult convert(ResponseBody responseBody) throws IOException {
                ResponseResult result = new ResponseResult();
                // string() consumes the body stream, so the text has to be captured here; it
                // cannot be read from the body again later.
                result.setRawData(responseBody.string());
                return result;
            }
        }).build("https://course-api.example/").create(UserApi.class).getMoocData().enqueue(new Callback<ResponseResult>() {
            @Override
            public void onResponse(Call<ResponseResult> call, Response<ResponseResult> response) {
                // setValue must run on the main thread, so these callbacks depend on Retrofit
                // delivering them there.
                if (response.isSuccessful()) {
                    ResponseResult result = response.body();
                    // body() is null when Retrofit skips conversion, as it does for 204 and 205
                    // responses, so a blank result with code 0 stands in for it.
                    if (result == null) {
                        result = new ResponseResult();
                        result.setResult(0);
                    }
                    liveData.setValue(result);
                } else {
                    // Builds the error result through errorResultOf with a MessageException, so
                    // the stored message is whatever ErrorMessages.getMessage derives from that
                    // exception.
                    ResponseResult result = errorResultOf(new MessageException("网络异常"));
                    liveData.setValue(result);
                }
            }

            @Override
            public void onFailure(Call<ResponseResult> call, Throwable t) {
                // Network and conversion failures end here. IOExceptions from the converter above
                // also arrive in this callback.
                ResponseResult result = errorResultOf(t);
                liveData.setValue(result);
            }
        });
        return liveData;
    }

    /**
     * Calls an arbitrary url against the auth-api host and fills ReponseResult failures inline,
     * without going through errorResultOf.
     */
    public LiveData<ReponseResult> postPassportUrl(Context context, String url) {
        MutableLiveData<ReponseResult> liveData = new MutableLiveData<>();
        // getByUrl takes the address as its argument, so url decides the final endpoint and the
        // base URL serves as the fallback.
        RetrofitProvider.createRetrofit("https://auth-api.example/").create(UserApi.class).getByUrl(url).enqueue(new Callback<ReponseResult>() {
            @Override
            public void onResponse(Call<ReponseResult> call, Response<ReponseResult> response) {
                if (response.isSuccessful()) {
                    ReponseResult result = response.body();
                    if (result == null) {
                        result = new ReponseResult();
                        result.setResult(0);
                    }
                    liveData.setValue(result);
                } else {
                    ReponseResult result = new ReponseResult();
                    result.setResult(0);
                    result.setErrorMsg("网络异常");
                    liveData.setValue(result);
                }
            }

            @Override
            public void onFailure(Call<ReponseResult> call, Throwable t) {
                String msg = ErrorMessages.getMessage(t);
                ReponseResult result = new ReponseResult();
                result.setResult(0);
                result.setErrorMsg(msg);
                liveData.setValue(result);
            }
        });
        return liveData;
    }

    /**
     * The signature covers puid, fid and accoutName in that order plus signSalt, but only fid,
     * accoutName and sign are sent. The server has to know puid another way to verify it. For
     * example, puid "7", fid "3" and name "a" hash "73a" followed by the salt.
     */
    public LiveData<Resource2<ResponseResult>> requestAccountBinding(String puid, String fid, String accoutName) {
        String sign = DocumentNameUtils.md5(puid + fid + accoutName + signSalt);
        return RetrofitProvider.createRetrofit("https://auth.example/").create(UserApi.class).bindAccount(fid, accoutName, sign);
    }

    /**
     * Sends only the hash of puid and salt; the puid itself is not passed to getBySign.
     */
    public LiveData<Resource2<String>> requestPuidSign(String puid) {
        String sign = DocumentNameUtils.md5(puid + signSalt);
        return RetrofitProvider.createRetrofit("https://auth.example/").create(UserApi.class).getBySign(sign);
    }

    /**
     * Central failure mapping that sets result 0 and uses the message ErrorMessages.getMessage
     * derives from the throwable. final keeps every caller's error shape fixed.
     */
    public final ResponseResult errorResultOf(Throwable t) {
        String msg = ErrorMessages.getMessage(t);
        ResponseResult result = new ResponseResult();
        result.setResult(0);
        result.setErrorMsg(msg);
        return result;
    }

    /**
     * Uses createRetrofitMaybeToken with true for the points host, and maps each outcome into
     * ResponseResult<Integral> the same way fetchMoocData does.
     */
    public LiveData<ResponseResult<Integral>> fetchIntegral() {
        MutableLiveData liveData = new MutableLiveData();
        RetrofitProvider.createRetrofitMaybeToken("https://points.example/", true).create(UserApi.class).getIntegral().enqueue(new Callback<ResponseResult<Integral>>() {
            @Override
            public void onResponse(Call<ResponseResult<Integral>> call, Response<ResponseResult<Integral>> response) {
                if (response.isSuccessful()) {
                    ResponseResult<Integral> result = response.body();
                    // An empty body yields a fresh ResponseResult left with its default fields;
                    // unlike the neighbouring methods, no result code is set.
                    if (result == null)
                        result = new ResponseResult<>();
                    liveData.setValue(result);
                } else {
                    ResponseResult<Integral> result = new ResponseResult();
                    result.setResult(0);
                    result.setErrorMsg("网络异常");
                    liveData.setValue(result);
                }
            }

            @Override
            public void onFailure(Call<ResponseResult<Integral>> call, Throwable t) {
                ResponseResult result = errorResultOf(t);
                liveData.setValue(result);
            }
        });
        return liveData;
    }

    public LiveData<ResponseResult<UnitAccountData>> fetchUnitAccount(String puid) {
        MutableLiveData liveData = new MutableLiveData();
        // Signs only puid plus signSalt, the same hash requestPuidSign builds.
        String sign = DocumentNameUtils.md5(puid + signSalt);
        // puid and sign go out with two fixed arguments of 1 to getUnitAccounts.
        RetrofitProvider.createRetrofit("https://auth.example/").create(UserApi.class).getUnitAccounts(puid, sign, 1, 1).enqueue(new Callback<ResponseResult<UnitAccountData>>() {
            @Override
            public void onResponse(Call<ResponseResult<UnitAccountData>> call, Response<ResponseResult<UnitAccountData>> response) {
                if (response.isSuccessful()) {
                    ResponseResult<UnitAccountData> result = response.body();
                    if (result == null) {
                        result = new ResponseResult<>();
                        result.setResult(0);
                    }
                    liveData.setValue(result);
                } else {
                    ResponseResult<UnitAccountData> result = new ResponseResult<>();
                    result.setResult(0);
                    result.setErrorMsg("网络异常");
                    liveData.setValue(result);
                }
            }

            @Override
            public void onFailure(Call<ResponseResult<UnitAccountData>> call, Throwable t) {
                ResponseResult result = errorResultOf(t);
                liveData.setValue(result);
            }
        });
        return liveData;
    }


    /**
     * Fetches the profile through UserApi as a plain TMsg. UserDataSource reaches the same host
     * through UserApi2 wrapped in Resource2.
     */
    public LiveData<TMsg<UserProfile>> fetchUserProfile(String myPuid, String puid, String uid) {
        MutableLiveData liveData = new MutableLiveData();
        RetrofitProvider.createRetrofitMaybeToken("https://profile.example/", true).create(UserApi.class).getUserProfile(myPuid, puid, uid).enqueue(new Callback<TMsg<UserProfile>>() {
            @Override
            public void onResponse(Call<TMsg<UserProfile>> call, Response<TMsg<UserProfile>> response) {
                if (response.isSuccessful()) {
                    TMsg<UserProfile> result = response.body();
                    if (result == null) {
                        result = new TMsg<>();
                        result.setResult(0);
                    }
                    liveData.setValue(result);
                } else {
                    TMsg<UserProfile> result = new TMsg<>();
                    result.setResult(0);
                    result.setErrorMsg("网络异常");
                    liveData.setValue(result);
                }
            }

            @Override
            public void onFailure(Call<TMsg<UserProfile>> call, Throwable t) {
                // Network and conversion failures become result 0 with the derived message,
                // written directly into a raw TMsg.
                String msg = ErrorMessages.getMessage(t);
                TMsg result = new TMsg<>();
                result.setResult(0);
                result.setErrorMsg(msg);
                liveData.setValue(result);
            }
        });
        return liveData;
    }

    public LiveData<Resource2<ResponseResult>> fetchSignedResult(String id, String puid) {
        // Hash order is puid then id then salt, while the request sends id and sign, so the server
        // must know puid to check it.
        String sign = DocumentNameUtils.md5(puid + id + signSalt);
        return RetrofitProvider.createRetrofit("https://auth.example/").create(UserApi.class).getSignedById(id, sign);
    }

    /**
     * The methods from here to fetchById return the adapter-made LiveData directly and apply none
     * of the manual error mapping used elsewhere in this class.
     */
    public LiveData<Resource2<ResponseResult<java.util.List<com.elnoren.mobile.login.personalInfo.UnitItem>>>> fetchDeletedUnits(String puid) {
        return RetrofitProvider.createRetrofit("https://auth.example/").create(UserApi.class).getDeletedUnits(puid);
    }

    public LiveData<Resource2<ResponseResult>> recoverUnit(String puid, String recoverId) {
        return RetrofitProvider.createRetrofit("https://auth.example/").create(UserApi.class).recoverUnit(puid, recoverId);
    }

    public LiveData<Resource2<ResponseResult>> deleteUnit(String puid, String fid, String uname) {
        return RetrofitProvider.createRetrofit("https://auth.example/").create(UserApi.class).deleteUnit(puid, fid, uname);
    }

    public LiveData<Resource2<ResponseResult>> fetchById(long id) {
        return RetrofitProvider.createRetrofit("https://auth.example/").create(UserApi.class).getById(id);
    }

    /**
     * Uploads one file together with uid as a multipart form and reports the outcome as
     * TMsg<String>.
     */
    public LiveData<TMsg<String>> uploadFile(String uid, String path, ProgressListener listener) {

        MutableLiveData liveData = new MutableLiveData();

        // The File is used only to take the name sent as the part's filename; the upload body
        // itself is built from the path.
        File file = new File(path);
        FileRequestBody fileBody = new FileRequestBody(path);
        // The listener is attached before the body joins the request, so progress reporting covers
        // the whole send.
        fileBody.setProgressListener(listener);

        // FORM type makes this multipart/form-data, with the file under the name "file" and uid as
        // a plain text field.
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), fileBody)
                .addFormDataPart("uid", uid)
                .build();

        RetrofitProvider.createRetrofitMaybeToken("https://study.example/", true).create(UserApi.class).uploadFile(requestBody).enqueue(new Callback<TMsg<String>>() {
            @Override
            public void onResponse(Call<TMsg<String>> call, Response<TMsg<String>> response) {
                if (response.isSuccessful()) {
                    TMsg<String> result = response.body();
                    if (result == null) {
                        result = new TMsg<>();
                        result.setResult(0);
                    }
                    liveData.setValue(result);
                } else {
                    TMsg<String> result = new TMsg<>();
                    result.setResult(0);
                    result.setErrorMsg("网络异常");
                    liveData.setValue(result);
                }
            }

            @Override
            public void onFailure(Call<TMsg<String>> call, Throwable t) {
                String msg = ErrorMessages.getMessage(t);
                TMsg result = new TMsg<>();
                result.setResult(0);
                result.setErrorMsg(msg);
                liveData.setValue(result);
            }
        });

        return liveData;
    }

    /**
     * Sends the country code, phone and code to editPhone on the auth-api host and maps the
     * outcome into PhoneEditResult with the same rules as the other enqueue methods.
     */
    public LiveData<PhoneEditResult> verifyPhoneEdit(Context context, String countrycode, String phone, String rcode) {
        MutableLiveData liveData = new MutableLiveData();
        RetrofitProvider.createRetrofit("https://auth-api.example/").create(UserApi.class).editPhone(countrycode, phone, rcode).enqueue(new Callback<PhoneEditResult>() {
            @Override
            public void onResponse(Call<PhoneEditResult> call, Response<PhoneEditResult> response) {
                if (response.isSuccessful()) {
                    PhoneEditResult result = response.body();
                    if (result == null) {
                        result = new PhoneEditResult();
                        result.setResult(0);
                    }
                    liveData.setValue(result);
                } else {
                    PhoneEditResult result = new PhoneEditResult();
                    result.setResult(0);
                    result.setErrorMsg("网络异常");
                    liveData.setValue(result);
                }
            }

            @Override
            public void onFailure(Call<PhoneEditResult> call, Throwable t) {
                String msg = ErrorMessages.getMessage(t);
                PhoneEditResult result = new PhoneEditResult();
                result.setResult(0);
                result.setErrorMsg(msg);
                liveData.setValue(result);
            }
        });
        return liveData;
    }

    /**
     * Sends the caller's map to submitForm and maps the outcome into ResponseResult.
     */
    public LiveData<ResponseResult> submitForm(Map<String, String> params) {

        MutableLiveData<ResponseResult> liveData = new MutableLiveData<>();

        RetrofitProvider.createRetrofitMaybeToken("https://study.example/", true).create(UserApi.class).submitForm(params).enqueue(new Callback<ResponseResult>() {
            @Override
            public void onResponse(Call<ResponseResult> call, Response<ResponseResult> response) {
                if (response.isSuccessful()) {
                    ResponseResult result = response.body();
                    if (result == null) {
                        result = new ResponseResult();
                        result.setResult(0);
                    }
                    liveData.setValue(result);
                } else {
                    // An HTTP error goes through errorResultOf with a MessageException, so its
                    // message follows ErrorMessages.getMessage as fetchMoocData does.
                    ResponseResult result = errorResultOf(new MessageException("网络异常"));
                    liveData.setValue(result);
                }
            }

            @Override
            public void onFailure(Call<ResponseResult> call, Throwable t) {
                ResponseResult r = errorResultOf(t);
                liveData.setValue(r);
            }
        });
        return liveData;
    }

    /**
     * Posts a Base64-encoded file to url and delivers the response text. An empty string signals a
     * missing file, an encoding error or a failed request.
     */
    public LiveData<String> uploadImage(String url, File file) {
        MutableLiveData<String> liveData = new MutableLiveData<>();
        // A null, missing or non-regular file returns at once with "", and no request is made.
        if (file == null || !file.exists() || !file.isFile()) {
            // postValue is used here and in the callbacks so the value can be published from any
            // thread.
            liveData.postValue("");
            return liveData;
        }
        try {
            // The whole file is encoded in memory before the request starts. If encoding throws,
            // the exception is caught below and an empty string is posted.
            String imageStr = VideoUploadHelper.encodeFileToBase64(file.getAbsolutePath());
            // The encoded image travels in the "imageData" field of the map passed to uploadImage.
            Map<String, String> params = new HashMap<>();
            params.put("imageData", imageStr);
            // Connect and read timeouts are set to Integer.MAX_VALUE milliseconds, about 24.8
            // days, so a large upload is not cut off by a short default.
            RetrofitProvider.createRetrofitBuilder().setConnectTimeoutMillis(Integer.MAX_VALUE).setReadTimeoutMillis(Integer.MAX_VALUE).build("https://portal.example/").create(UserApi.class).uploadImage(url, params).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // Starts as "" so that an HTTP error posts the failure marker. A successful
                    // response with a null body posts null instead.
                    String result = "";
                    try {
                        if (response.isSuccessful()) {
                            result = response.body();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    liveData.postValue(result);
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // Transport failures post "", the same marker used for a missing file.
                    liveData.postValue("");
                }
            });
        } catch (Exception e) {
            // Catches failures from encoding and from building or enqueuing the call. These post
            // "" so the observer still receives a value.
            e.printStackTrace();
            liveData.postValue("");
        }
        return liveData;
    }
}
