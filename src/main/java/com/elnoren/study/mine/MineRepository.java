/*
 * Client-side data access for the personal profile area. Most methods create a Retrofit instance
 * for one service host on every call, with or without the login token, and return the LiveData
 * that MineApi or CareApi yields, so callers observe a Resource2 wrapper instead of blocking. A
 * few calls install their own ResponseConverter that turns raw JSON into a Result or
 * UserStatistic, and several add a signature made by hashing request values with a fixed key.
 * Local data goes through ContactPersonDao on a background job and through HomeBackgroundStore,
 * and uploadBanner posts a multipart request with OkHttp on a retry job, reporting through a
 * MutableLiveData; with no fields, calls are independent.
 */
package com.elnoren.study.mine;

import android.content.Context;
import android.os.ParcelFileDescriptor;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.elnoren.android.file.UriFile;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.library.network.ApiDataEmptyException;
import com.elnoren.library.network.ApiException;
import com.elnoren.library.network.ServerException;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.login.model.AttentionState;
import com.elnoren.mobile.login.model.UserUnitClass;
import com.elnoren.mobile.login.personalInfo.UnitAccountData;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.mobile.main.branch.model.UserUnit;
import com.elnoren.mobile.note.bean.TDataDynamicList;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.bean.ResponseCareUserBean;
import com.elnoren.study.contacts.bean.TContactDataList;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.to.TMsg;

import app.net2.Resource2;
import app.net2.RetrofitProvider;

import retrofit2.http.Query;

import app.util4.CommonUtils2;
import app.util4.HashUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.ContentBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.http.NetworkClient;
import app.http.UriRequestBody;
import app.mirror.PanConfig;
import app.error.ErrorMessages;
import app.json.JsonUtils;
import app.contacts.ContactPersonDao;
import app.contacts.api.CareApi;
import network.HttpClientBuilder;
import network.ResponseConverter;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

public class MineRepository {

    /**
     * Uses the group host with the token; puids and status go to MineApi.updateShieldingUser
     * unchanged.
     */
    public LiveData<Resource2<TMsg<String>>> updateGroupStatus(String puid, String puids, int status) {
        return RetrofitProvider.createTokenRetrofit("https://group.example/")
                .create(MineApi.class)
                .updateShieldingUser(puid, puids, status);
    }

    /**
     * editFans and checkFans share the token-bearing Retrofit for the im host but call CareApi
     * rather than MineApi.
     */
    public LiveData<Resource2<TData<String>>> editFans(String myTuid, String fTuid, int type) {
        return RetrofitProvider.createTokenRetrofit("https://im.example/")
                .create(CareApi.class)
                .editFans(myTuid, fTuid, type);
    }

    /**
     * 检查是否添加关注
     */
    public LiveData<Resource2<TData<ResponseCareUserBean>>> checkFans(String myTuid, String fTuid) {
        return RetrofitProvider.createTokenRetrofit("https://im.example/")
                .create(CareApi.class)
                .checkFans(myTuid, fTuid);
    }

    /**
     * 读取文件内容为 ContentBody，失败时返回 null
     */
    public final ContentBody toContentBody(UriFile file) {
        // Reads the whole file into memory in 512 KiB chunks. Any failure, including a null
        // descriptor, returns null, and the descriptor and stream are closed on every path.
        try (ParcelFileDescriptor fileDescriptor = AppLifecycleManager.getInstance()
                    .getApplication()
                    .getApplicationContext()
                    .getContentResolver()
                    .openFileDescriptor(file.getUri(), "r");
             FileInputStream inputStream = new FileInputStream(fileDescriptor.getFileDescriptor())) {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // With this 524288-byte buffer a 1,200,000-byte file is copied in, for example, three
            // reads (524288, 524288 and 151424 bytes) before read returns -1.
            byte[] buffer = new byte[1024 * 512];
            int len;
            // An empty file skips the loop and still yields a ByteArrayBody with zero bytes, not
            // null.
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            return new ByteArrayBody(outputStream.toByteArray(), file.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 加载联系人
     */
    public LiveData<Resource2<TContactDataList<ContactPersonInfo>>> getContacts(String puid,
                                                                                String uid,
                                                                                int isFollower,
                                                                                int topSign,
                                                                                int page,
                                                                                int pageSize) {
        // Every argument goes unchanged to MineApi.getFollowers on the learn host, so paging
        // through page and pageSize is left entirely to the caller.
        return RetrofitProvider.createTokenRetrofit("https://learn.example/")
                .create(MineApi.class)
                .getFollowers(puid, uid, isFollower, topSign, page, pageSize);
    }

    /**
     * 获取关注状态
     */
    public LiveData<Resource2<ResponseResult<AttentionState>>> getAttentionState(String followedPuid, String followedUid) {
        return RetrofitProvider.createTokenRetrofit("https://learn.example/")
                .create(MineApi.class)
                .isFollower(followedPuid, followedUid);
    }

    /**
     * 获取用户身份信息
     */
    public LiveData<Resource2<CourseUserRoles>> getUserRoles(String puid, String puid2) {
        // The signature hashes puid, puid2, the key and today's date formatted yyyy-MM-dd in the
        // device's default time zone, so the same pair of ids gets a new sign each calendar day.
        String key = "<ROLE_SIGN_KEY>";
        String time = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String sign = HashUtil.hash(puid + puid2 + key + time);
        return RetrofitProvider.createRetrofit("https://uc.example/")
                .create(MineApi.class)
                .getRoleByTwoUid(puid, puid2, sign);
    }

    /**
     * 获取学号、工号
     */
    public LiveData<Resource2<ResponseResult<UnitAccountData>>> getUnitAccounts(String puid) {
        // Unlike getUserRoles, this sign has no date part: it is the hash of puid followed by the
        // key, so it stays the same for a given puid; the trailing 1, 1 arguments are fixed.
        final String key = "<UNIT_ACCOUNT_KEY>";
        String sign = HashUtil.hash(puid + key);
        return RetrofitProvider.createTokenRetrofit("https://passport.example/")
                .create(MineApi.class)
                .getExtendUserInfo(puid, sign, 1, 1);
    }

    public LiveData<Resource2<Result<String>>> getPhotoUrl(String puid) {
        final String key = "<PHOTO_SIGN_KEY>";
        String sign = HashUtil.hash(puid + key);
        // For malformed JSON the converter does not throw: every parsed outcome becomes a Result
        // whose status 1 means a non-blank url was found and whose message explains a status 0.
        return RetrofitProvider.createRetrofitBuilder()
                .setJsonConverter(new ResponseConverter<Result<String>>() {
                    @Override
                    public Result<String> convert(ResponseBody body) throws IOException {
                        Result<String> result = new Result<>();
                        String json = body.string();
                        // A JSONException below returns a Result with status 0 and a message
                        // describing the error.
                        if (json != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(json);
                                // optBoolean gives false when status is missing or not a boolean,
                                // so such a reply counts as failure and its msg, or an empty
                                // string, becomes the message.
                                boolean isSuccess = jsonObject.optBoolean("status");
                                result.setStatus(isSuccess ? 1 : 0);
                                if (isSuccess) {
                                    String url = jsonObject.optString("url");
                                    // A reply with status true but a blank url is downgraded to
                                    // status 0 with the empty-data message, so status 1 always
                                    // comes with non-blank data.
                                    if (!CommonUtils2.isBlank(url)) {
                                        result.setData(url);
                                    } else {
                                        result.setStatus(0);
                                        result.setMessage(ErrorMessages.getMessage(new ApiDataEmptyException()));
                                    }
                                } else {
                                    result.setMessage(jsonObject.optString("msg"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                result.setStatus(0);
                                result.setMessage(ErrorMessages.getMessage(e));
                            }
                        } else {
                            result.setStatus(0);
                            result.setMessage(ErrorMessages.getMessage(new ApiDataEmptyException()));
                        }
                        return result;
                    }
                })
                .build("https://photo.example")
                .create(MineApi.class)
                .getBanner(puid, sign);
    }

    /**
     * 花
     */
    public LiveData<Resource2<TDataList<UserFlower>>> getUserFlowers(String puid, String puids) {
        return RetrofitProvider.createTokenRetrofit("https://flower.example/")
                .create(MineApi.class)
                .getUserFlowers(puid, puids);
    }

    /**
     * 动态列表
     */
    public LiveData<Resource2<TDataDynamicList<DynamicDataInfo>>> getDynamicList(
            String puid,
            String puids,
            int type,
            int order,
            int maxW,
            long indexUpdateTime,
            int indexId,
            int pageSize) {
        // Zero or negative cursor values become empty strings, so a caller passes 0 to leave a
        // cursor out; e.g. indexUpdateTime 12345 and indexId 0 send "12345" and "".
        String _timestamp =
                indexUpdateTime > 0 ? indexUpdateTime + "" : "";
        String _id =
                indexId > 0 ? indexId + "" : "";
        return RetrofitProvider.createTokenRetrofit("https://group.example/")
                .create(MineApi.class)
                .getNewestNotes(puid, puids, type, order, maxW, _timestamp, _id, pageSize);
    }

    /**
     * 用户信息
     */
    public LiveData<Resource2<TMsg<UserProfile>>> getUserProfile(String myPuid, String puid, String uid) {
        return RetrofitProvider.createTokenRetrofit("https://user.example/")
                .create(MineApi.class)
                .getUser(myPuid, puid, uid);
    }

    /**
     * 班级列表
     */
    public LiveData<Resource2<ResponseResult<List<UserUnitClass>>>> getUnitClassList(@Query("userid") String puid) {
        return RetrofitProvider.createRetrofit("https://uc.example/")
                .create(MineApi.class)
                .getPersonByUserId(puid);
    }

    /**
     * 用户所在的组织
     */
    public LiveData<Resource2<ResponseResult<UserUnit>>> getUserUnit(String myPuid, String puid) {
        return RetrofitProvider.createTokenRetrofit("https://user.example/")
                .create(MineApi.class)
                .getSchoolPrivacyConfig(myPuid, puid);
    }

    /**
     * 用户统计信息
     */
    public LiveData<Resource2<UserStatistic>> getUserStatistic(String puid) {
        // Only the first entry of msg.list is read; a missing msg, a missing list or an empty list
        // returns a default UserStatistic rather than an error.
        return RetrofitProvider.createRetrofitBuilderWithToken()
                .setJsonConverter(new ResponseConverter<UserStatistic>() {
                    @Override
                    public UserStatistic convert(ResponseBody body) throws IOException {
                        UserStatistic statistic = new UserStatistic();
                        String json = body.string();
                        // A blank body is reported as ApiDataEmptyException, and any parsing
                        // failure below is rethrown as ApiException with a readable message, so
                        // errors leave this converter as exceptions rather than as a status field.
                        if (CommonUtils2.isBlank(json)) {
                            throw new ApiDataEmptyException();
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(json).optJSONObject("msg");
                            if (jsonObject != null) {
                                JSONArray jsonArray = jsonObject.optJSONArray("list");
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    // For a reply whose msg.list holds two objects, only the first
                                    // is mapped by JsonUtils into UserStatistic and the second is
                                    // ignored.
                                    statistic = JsonUtils.fromJson(jsonArray.getJSONObject(0)
                                            .toString(), UserStatistic.class);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            throw new ApiException(ErrorMessages.getMessage(e));
                        }
                        return statistic;
                    }
                })
                .build("https://learn.example/")
                .create(MineApi.class)
                .getUserStatistic(puid);
    }

    /**
     * 信息统计
     */
    public LiveData<Resource2<TData<StatisticCount>>> getStatisticCount(String puid, String otherPuid) {
        // Both puids go to getUserStatisticCount on the statistic host with the token.
        return RetrofitProvider.createTokenRetrofit("https://statistic.example/")
                .create(MineApi.class)
                .getUserStatisticCount(puid, otherPuid);
    }

    /**
     * 加载用户备注
     */
    public LiveData<String> loadRemark(Context context, String puid) {
        // The LiveData is returned at once and filled later by postValue from the job's callback;
        // a null alias is still posted as null, while on error nothing is posted and observers get
        // no value.
        MediatorLiveData<String> data = new MediatorLiveData<>();
        // Only the application context reaches the background work, so the caller's context is not
        // held by the job.
        Context appContext = context.getApplicationContext();
        JobFactory.createRetryJob()
                .submit(new BackgroundWork<String>() {
                    @Override
                    public String doInBackground() {
                        ContactPersonDao dao = ContactPersonDao.getInstance(appContext);
                        return dao.getAliasByPuid(puid);
                    }
                })
                .enqueue(new TaskCallback<String>() {
                    @Override
                    public void onComplete(String alias) {
                        data.postValue(alias);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
        return data;
    }

    /**
     * 签名权限设置
     */
    public LiveData<Resource2<ResponseResult<String>>> setSignBan(String puid, String fpuid, int signBan) {
        // signBan is forwarded unchanged to updateAuthUser together with both puids.
        return RetrofitProvider.createTokenRetrofit("https://user.example/")
                .create(MineApi.class)
                .updateAuthUser(puid, fpuid, signBan);
    }

    /**
     * 读取本地存储的主页背景
     */
    public String getHomeBackground(Context context, String puid) {
        // Reads the value saved for this puid through HomeBackgroundStore; no network call is
        // made.
        return HomeBackgroundStore.getHomeBackground(context, puid);
    }

    /**
     * 存储主页背景
     */
    public void setHomeBackground(Context context, String puid, String homeBackground) {
        HomeBackgroundStore.setHomeBackground(context, puid, homeBackground);
    }

    /**
     * 上传文件
     */
    public LiveData<Resource2<Result<String>>> uploadFile(String url, UriFile file) {
        // The form carries the file under the field file with its own name, plus the current
        // account's uid.
        com.elnoren.mobile.dalnetia.upload.UriRequestBody fileBody = new com.elnoren.mobile.dalnetia.upload.UriRequestBody(file, null);
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), fileBody)
                .addFormDataPart("uid", AccountManager.getInstance().getAccount().getUid())
                .build();
        // Both timeouts are Integer.MAX_VALUE milliseconds, about 24.8 days, so slow large uploads
        // are not cut off by them; DEFAULT_CLIENT and PanConfig.yunPanUrl form the base, while the
        // caller's url is passed to uploadFile as an argument.
        return new HttpClientBuilder()
                .setJsonConverter(new ResponseConverter<Result<String>>() {
                    @Override
                    public Result<String> convert(ResponseBody body) throws IOException {
                        Result<String> result = new Result<>();
                        try {
                            String json = body.string();
                            result.setRawData(json);
                            // The raw JSON is stored on the Result first so
                            // DataParser.parseMsgObject can parse it into that same Result; any
                            // exception, including a failed body read, ends as status 0 with a
                            // readable message.
                            DataParser.parseMsgObject(AppLifecycleManager.getInstance().getApplication(), result, String.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                            result.setStatus(0);
                            result.setMessage(ErrorMessages.getMessage(e));
                        }
                        return result;
                    }
                })
                .setReadTimeoutMillis(2147483647L)
                .setWriteTimeoutMillis(2147483647L)
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, PanConfig.yunPanUrl)
                .create(MineApi.class)
                .uploadFile(url, requestBody);
    }

    /**
     * 上传 banner 图片
     *
     * @param file 文件
     * @return 上传结果
     */
    public LiveData<Result<String>> uploadBanner(Context context, UriFile file) {
        final MutableLiveData<Result<String>> liveData = new MutableLiveData<>();
        Account account = AccountManager.getInstance().getAccount();
        String uid = account.getPuid();
        String username = "";
        // The username is the email whenever it is non-null, even if empty, otherwise the phone,
        // otherwise an empty string; e.g. no email and phone 12345 gives 12345.
        if (account.getEmail() != null) {
            username = account.getEmail();
        } else if (account.getPhone() != null) {
            username = account.getPhone();
        }
        String salt = "<PHOTO_SIGN_KEY>";
        // enccode hashes the puid, the chosen username and the same salt constant that getPhotoUrl
        // uses, in that order, and the same uid and username are sent in the query.
        String encCode = HashUtil.hash(uid + username + salt);
        HttpUrl url = HttpUrl.parse("https://photo.example/banner/uploadApi.do")
                .newBuilder()
                .addQueryParameter("uid", uid)
                .addQueryParameter("username", username)
                .addQueryParameter("enccode", encCode)
                .build();
        // The image part is named mfile and uses the app.http UriRequestBody, built from the
        // context, the Uri and the MIME type.
        final MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("mfile", file.getName(), new UriRequestBody(context, file.getUri(), file.getMimeType()))
                .build();
        // The request runs synchronously inside the job's background work, and each run posts one
        // Result to the LiveData after either branch or the catch.
        JobFactory.createRetryJob()
                .submit(new BackgroundWork<Void>() {
                    @Override
                    public Void doInBackground() {
                        Result<String> result = new Result<>();
                        try {
                            Response response = NetworkClient.newHttpRequest(url)
                                    .post(body)
                                    .build()
                                    .execute();
                            // For a 2xx reply the JSON fields are copied as they are, so a reply
                            // with status false still carries its msg and url, empty strings when
                            // absent.
                            if (response.isSuccessful()) {
                                String json = response.body().string();
                                JSONObject jsonObject = new JSONObject(json);
                                boolean status = jsonObject.optBoolean("status");
                                String msg = jsonObject.optString("msg");
                                String imageUrl = jsonObject.optString("url");
                                result.setStatus(status ? 1 : 0);
                                result.setMessage(msg);
                                result.setData(imageUrl);
                            } else {
                                result.setStatus(0);
                                // A non-2xx reply keeps no data; its message comes from a
                                // ServerException built from the HTTP code, e.g. 500.
                                result.setMessage(ErrorMessages.getMessage(new ServerException(response.code())));
                                response.close();
                            }
                        } catch (Exception e) {
                            // Network failures and malformed JSON both end here with status 0.
                            e.printStackTrace();
                            result.setStatus(0);
                            result.setMessage(ErrorMessages.getMessage(e));
                        }
                        liveData.postValue(result);
                        return null;
                    }
                })
                .execute();
        return liveData;
    }
}
