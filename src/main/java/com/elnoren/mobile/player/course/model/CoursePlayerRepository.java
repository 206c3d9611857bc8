/*
 * Wraps the course player's remote and local data work: it fetches next or bookmarked videos,
 * subtitle language lists, subtitle files and test items over Retrofit, reports a url to the
 * server, and reads or writes play records in the player database. Each network method builds its
 * own client with a converter that turns the raw body into a Result or LanguageData. Most methods
 * hand back LiveData, either straight from the API method or filled later by enqueue callbacks.
 * loadVideoFile and downloadToFile share the public resultLiveData field, so a subtitle lookup,
 * its cache hit and its download all end on the same observable. Saving and updating records are
 * wrapped in Singles that touch the database only when subscribed.
 */
package com.elnoren.mobile.player.course.model;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.elnoren.android.log.LogFacade;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.note.NoteApi;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.player.course.db.CoursePlayRecord;
import com.elnoren.mobile.player.db.PlayerDatabase;
import com.elnoren.mobile.study.course.VerificationCallback;
import com.elnoren.mobile.study.course.VerificationResponseHandler;
import com.elnoren.mobile.study.course.VerifiedResponseParser;
import com.elnoren.videoplayer.model.LanguageData;
import com.elnoren.videoplayer.model.LanguageItem;
import com.gartetor.loader.Result;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils3;
import com.google.gson.reflect.TypeToken;

import app.config.AppConstants;
import app.config.DomainConfig;
import app.content.GsonHolder;
import app.error.ErrorMessages;
import app.json.JsonUtils;
import app.net2.RetrofitProvider;
import app.net2.Resource2;
import app.util4.CommonUtils2;
import app.util4.ErrorUtils;
import app.util4.HashUtil;

import network.HttpClientBuilder;
import network.ResponseConverter;

import io.reactivex.Single;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Callback;
import retrofit2.Call;
import retrofit2.Response;

public class CoursePlayerRepository {

    /**
     * Shared by loadVideoFile and downloadToFile, so each call of either posts its outcome here
     * and every observer of one lookup also sees later lookups. Values are set with setValue,
     * which LiveData accepts only on the main thread, so the callbacks that post here assume they
     * run there.
     */
    public MutableLiveData<Result> resultLiveData = new MutableLiveData<>();

    /**
     * Returns the LiveData produced by the API method itself. The arguments are passed by position
     * to getNextKnowledgeVideo, whose first query is clazzId, so their order must match.
     */
    public LiveData<Resource2<Result<NextPlayerVideo>>> getNextVideo(String clazzId, String courseId,
                                                                     String knowledgeId,
                                                                     String cardId,
                                                                     String cpi,
                                                                     String attachmentId,
                                                                     int isPhone) {
        // Builds a client per call with a converter that maps the TData envelope into Result;
        // a blank body yields an empty Result rather than an error.
        return new HttpClientBuilder()
                .setJsonConverter(new ResponseConverter<Result<NextPlayerVideo>>() {
                    @Override
                    public Result<NextPlayerVideo> convert(ResponseBody body) throws IOException {
                        Result result = new Result();
                        String rawData = body.string();
                        LogFacade.createWriter().logger().d("coursePlayer_next_video_", rawData);
                        if (CommonUtils2.isNotBlank(rawData)) {
                            // If parsing yields null, the Result carries only the raw body, and
                            // its result and data stay unset.
                            TData model = JsonUtils.fromJsonType(rawData, new TypeToken<TData<NextPlayerVideo>>() {
                            }.getType());
                            result.setRawData(rawData);
                            if (model != null) {
                                result.setResult(model.getResult());
                                // The envelope's result field chooses the message: 1 takes msg and
                                // any other value takes errorMsg. For example
                                // {"result":0,"errorMsg":"none"} gives result 0, message "none"
                                // and whatever data the envelope held.
                                if (model.getResult() == 1) {
                                    result.setMessage(model.getMsg());
                                } else {
                                    result.setMessage(model.getErrorMsg());
                                }
                                result.setData(model.getData());
                            }
                        }
                        return result;
                    }
                }).build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(PlayerApi.class)
                .getNextKnowledgeVideo(clazzId, courseId, knowledgeId, cardId, cpi, attachmentId, isPhone);
    }

    /**
     * Maps every outcome to a Result on a fresh LiveData. Each failure path puts the url itself
     * into data with status 0, so an observer can see which url was not reported.
     */
    public LiveData<Result> commitServerUrl(Context context, String url, LifecycleOwner owner, VerificationCallback verificationCallback) {
        MutableLiveData<Result> resultMutableLiveData = new MutableLiveData<>();
        LogFacade.createWriter().logger().d("dot_commit_server_url", url);
        // The request is enqueued and the LiveData returned before any reply arrives; values
        // appear later from the callbacks.
        new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<Result>(AppLifecycleManager.getInstance().getApplication(), owner, verificationCallback, true) {
                    @Override
                    public Result convert(String rawData) throws IOException {
                        LogFacade.createWriter().logger().d("dot_commit_server", rawData);
                        Result r = new Result();
                        // A null rawData gives a Result with nothing set. Because that Result is
                        // not null, onResponse posts it as is.
                        if (rawData == null) {
                            return r;
                        }
                        // An empty reply counts as failure, with status 0 and the url in data. Any
                        // non-empty text counts as success, with the text kept as raw data.
                        if (StringUtils3.isEmpty(rawData)) {
                            r.setStatus(0);
                            r.setData(url);
                        } else {
                            r.setStatus(1);
                            r.setRawData(rawData);
                        }
                        return r;
                    }
                }).build(RetrofitProvider.ClientHolder.SIGN_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(PlayerApi.class)
                .reportDotServerUrl(url)
                .enqueue(new Callback<Result>() {
                    @Override
                    public void onResponse(Call<Result> call, Response<Result> response) {
                        if (response.isSuccessful()) {
                            Result result = response.body();
                            // A successful HTTP status with no converted body is still reported as
                            // a failure for this url.
                            if (result == null) {
                                result = new Result();
                                result.setData(url);
                                result.setStatus(0);
                            }
                            resultMutableLiveData.setValue(result);
                        } else {
                            Result errorResult = new Result();
                            errorResult.setData(url);
                            errorResult.setStatus(0);
                            errorResult.setMessage("网络异常");
                            resultMutableLiveData.setValue(errorResult);
                        }
                    }

                    @Override
                    public void onFailure(Call<Result> call, Throwable t) {
                        LogFacade.createWriter().logger().d("dot_commit_server_fail", t.getMessage());
                        // Turns the throwable into a user-facing message through ErrorUtils, again
                        // keeping the url in data.
                        String error = ErrorUtils.getErrorMessage(context, t);
                        Result result = new Result();
                        result.setStatus(0);
                        result.setMessage(error);
                        result.setData(url);
                        resultMutableLiveData.setValue(result);
                    }
                });
        return resultMutableLiveData;
    }

    public PlayerDatabase getPlayerDatabase(Context context) {
        // Hands the database the application context rather than the caller's context, which may
        // be an Activity.
        return PlayerDatabase.getInstance(context.getApplicationContext());
    }

    /**
     * Uses the convert service base address instead of the main API host, and decodes the body
     * through parseLanguageData.
     */
    public LiveData<Resource2<LanguageData>> getSubtitles(String objectId) {
        return new HttpClientBuilder()
                .setJsonConverter(new ResponseConverter<LanguageData>() {
                    @Override
                    public LanguageData convert(ResponseBody body) throws IOException {
                        String rawData = body.string();
                        return parseLanguageData(rawData);
                    }
                })
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, PlayerApi.CONVERT_SERVICE_URL)
                .create(PlayerApi.class)
                .querySubtitles(objectId);
    }

    /**
     * Uses the same envelope mapping as getNextVideo, but logs only non-blank bodies. It posts a
     * form built from the attachment's course video, which is read five times before the request,
     * so getAtt_course_video() must not return null.
     */
    public LiveData<Resource2<Result<NextPlayerVideo>>> getNoteMarkVideo(Attachment attachment) {
        return new HttpClientBuilder()
                .setJsonConverter(new ResponseConverter<Result<NextPlayerVideo>>() {
                    @Override
                    public Result<NextPlayerVideo> convert(ResponseBody body) throws IOException {
                        Result result = new Result();
                        String rawData = body.string();
                        if (CommonUtils2.isNotBlank(rawData)) {
                            LogFacade.createWriter().logger().d("coursePlayer_note_mark_video_", rawData);
                            TData model = JsonUtils.fromJsonType(rawData, new TypeToken<TData<NextPlayerVideo>>() {
                            }.getType());
                            result.setRawData(rawData);
                            if (model != null) {
                                result.setResult(model.getResult());
                                if (model.getResult() == 1) {
                                    result.setMessage(model.getMsg());
                                } else {
                                    result.setMessage(model.getErrorMsg());
                                }
                                result.setData(model.getData());
                            }
                        }
                        return result;
                    }
                }).build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(PlayerApi.class)
                .getCurrentKnowledgeVideo(attachment.getAtt_course_video().getCourseId(),
                        attachment.getAtt_course_video().getClazzId(),
                        attachment.getAtt_course_video().getKnowledgeId(),
                        attachment.getAtt_course_video().getCpi(),
                        attachment.getAtt_course_video().getMid());
    }

    public LiveData<Resource2<TData<NoteBook>>> getNoteBooks() {
        // Unlike the other calls, this goes through NoteApi with a client from createTokenRetrofit
        // rather than HttpClientBuilder.
        String url = ApiUrls.getFixedNotebookUrl("13", "");
        return RetrofitProvider.createTokenRetrofit("https://noteyd.example/")
                .create(NoteApi.class)
                .getNoteBook(url);
    }

    public CoursePlayRecord getPlayRecord(Context context,
                                          String videoId,
                                          String chapterId,
                                          String puid) {
        // Queries the database on the caller's thread, unlike saveRecordAsync and
        // updateRecordAsync, which defer their work into a Single.
        return getPlayerDatabase(context)
                .getDao()
                .findRecord(videoId, chapterId, puid);
    }

    public final String buildCachePath(Context context, String url) {
        // The file name is the hash of the full url plus the extension taken from its last dot, so
        // the same url always maps to the same file. For example a url ending in track.srt gives
        // <hash>.srt in the subtitles directory. A url with no dot makes substring throw.
        String fileName = HashUtil.hash(url);
        String extension = url.substring(url.lastIndexOf("."), url.length());
        return AppConstants.getSubtitlesDirectory(context).getAbsolutePath() + File.separator + fileName + extension;
    }

    /**
     * Posts status 1 with the file path once the body has been written in full; if the write fails
     * and no file is in place, status 0 is posted instead.
     */
    public final void downloadToFile(Context context, String url, String filePath, LifecycleOwner lifecycleOwner, VerificationCallback callback) {
        // Builds a separate Retrofit instance so the verification handler can be added as a
        // network interceptor. The url is fetched as a raw, unconverted body.
        Call<ResponseBody> responseBodyCall = RetrofitProvider.createRetrofitBuilder()
                .addNetworkInterceptors(new VerificationResponseHandler(context, lifecycleOwner, callback))
                .build(DomainConfig.MOOC1_API_URL)
                .create(PlayerApi.class)
                .downloadFile(url);
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    // The write runs inside the response callback and swallows its own errors.
                    // Success is therefore judged afterwards only by whether a file now exists at
                    // filePath.
                    writeBodyToFile(response.body(), filePath);
                    Result result = new Result();
                    if (new File(filePath).exists()) {
                        result.setStatus(1);
                        result.setData(filePath);
                    } else {
                        result.setStatus(0);
                        result.setMessage("网络异常");
                    }
                    // Posted to the shared resultLiveData, which is the LiveData that
                    // loadVideoFile returned to its caller.
                    resultLiveData.setValue(result);
                } else {
                    Result result = new Result();
                    result.setStatus(0);
                    result.setMessage("网络异常");
                    resultLiveData.setValue(result);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A transport failure carries the ErrorUtils message and status 0, with no path in
                // data.
                String errorMsg = ErrorUtils.getErrorMessage(context.getApplicationContext(), t);
                Result result = new Result();
                result.setStatus(0);
                result.setMessage(errorMsg);
                resultLiveData.setValue(result);
            }
        });
    }

    public LiveData<Result> loadVideoFile(Context context,
                                          String mid,
                                          LifecycleOwner lifecycleOwner,
                                          VerificationCallback callback) {
        // With no mid, nothing is requested or posted; the caller just gets the shared LiveData
        // holding whatever value it already had.
        if (StringUtils3.isEmpty(mid)) {
            return resultLiveData;
        }
        new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<Result>(context, lifecycleOwner, callback) {
                    @Override
                    public Result convert(String rawData) throws IOException {
                        return CourseVideoParser.parseResult(rawData);
                    }
                })
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(PlayerApi.class)
                .getSubtitle(mid, "json")
                .enqueue(new Callback<Result>() {
                    @Override
                    public void onResponse(Call<Result> call, Response<Result> response) {
                        if (response.isSuccessful()) {
                            Result result = response.body();
                            if (result == null) {
                                result = new Result();
                            }
                            // parseResult sets status 1 only for a non-empty JSON array and puts
                            // the first element's url in data. For example [{"url":".../a.srt"}]
                            // reaches this point with that url, which maps to <hash>.srt in the
                            // cache.
                            if (result.getStatus() == 1) {
                                // Both early returns leave resultLiveData untouched, so observers
                                // receive no value for a success reply without a usable url.
                                if (result.getData() == null) {
                                    return;
                                }
                                String url = (String) result.getData();
                                if (StringUtils3.isEmpty(url)) {
                                    return;
                                }
                                String filePath = buildCachePath(context, url);
                                File file = new File(filePath);
                                // An existing file is reused as is; downloads are written to a side
                                // file and moved to this path only when complete.
                                if (file.exists()) {
                                    result.setData(filePath);
                                    resultLiveData.setValue(result);
                                } else {
                                    // The download posts a new Result to the same resultLiveData
                                    // from its own callback, with the file path in data on
                                    // success.
                                    downloadToFile(context, url, filePath, lifecycleOwner, callback);
                                }
                            } else {
                                // 没有获取到字幕文件地址
                                resultLiveData.setValue(result);
                            }
                        } else {
                            // A non-success HTTP status posts status 0 together with a fixed
                            // network error message.
                            Result result = new Result();
                            result.setStatus(0);
                            result.setMessage("网络异常");
                            resultLiveData.setValue(result);
                        }
                    }

                    @Override
                    public void onFailure(Call<Result> call, Throwable t) {
                        String errorMsg = ErrorUtils.getErrorMessage(context.getApplicationContext(), t);
                        Result result = new Result();
                        result.setStatus(0);
                        result.setMessage(errorMsg);
                        resultLiveData.setValue(result);
                    }
                });
        return resultLiveData;
    }

    public Single<Boolean> saveRecordAsync(Context context,
                                        final CoursePlayRecord record) {
        // Single.fromCallable runs nothing until subscribed, then inserts on whatever scheduler
        // the subscriber chose. An exception from the insert reaches the subscriber as an error
        // instead of TRUE.
        return Single.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                getPlayerDatabase(context)
                        .getDao()
                        .insert(record);
                return Boolean.TRUE;
            }
        });
    }

    /**
     * Each call gets its own LiveData. A successful response posts its body as parsed by
     * parseTestItems, and a non-success status posts status 0 with no message.
     */
    public LiveData<Result> fetchUrlResult(Context context, String url, LifecycleOwner owner, VerificationCallback callback) {
        MutableLiveData<Result> liveData = new MutableLiveData<>();
        new HttpClientBuilder().setJsonConverter(new VerifiedResponseParser<Result>(context, owner, callback, true) {
            @Override
            public Result convert(String rawData) throws IOException {
                return CourseVideoParser.parseTestItems(rawData);
            }
        })
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(PlayerApi.class)
                .fetchResult(url)
                .enqueue(new Callback<Result>() {
                    @Override
                    public void onResponse(Call<Result> call, Response<Result> response) {
                        if (response.isSuccessful()) {
                            // A successful response with no body posts null, so observers must
                            // handle a null Result.
                            liveData.setValue(response.body());
                        } else {
                            Result result = new Result();
                            result.setStatus(0);
                            liveData.setValue(result);
                        }
                    }

                    @Override
                    public void onFailure(Call<Result> call, Throwable t) {
                        String errorMsg = ErrorUtils.getErrorMessage(context, t);
                        Result result = new Result();
                        result.setStatus(0);
                        result.setMessage(errorMsg);
                        liveData.setValue(result);
                    }
                });
        return liveData;
    }


    /**
     * Sends a GET whose reply is parsed into a Result holding the raw text and then dropped. Both
     * callbacks are empty, so neither success nor failure is reported anywhere.
     */
    public void fetchAndIgnore(Context context, String url, LifecycleOwner owner, VerificationCallback callback) {
        new HttpClientBuilder().setJsonConverter(new VerifiedResponseParser<Result>(context, owner, callback) {
            @Override
            public Result convert(String rawData) throws IOException {
                Result result = new Result();
                result.setData(rawData);
                return result;
            }
        })
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(PlayerApi.class)
                .fetchIgnoringResult(url)
                .enqueue(new Callback<Result>() {
                    @Override
                    public void onResponse(Call<Result> call, Response<Result> response) {

                    }

                    @Override
                    public void onFailure(Call<Result> call, Throwable t) {

                    }
                });
    }

    public Single<Boolean> updateRecordAsync(Context context,
                                          final CoursePlayRecord record) {
        // Uses the same deferred pattern as saveRecordAsync but calls update instead of insert;
        // nothing runs until subscribed.
        return Single.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                getPlayerDatabase(context)
                        .getDao()
                        .update(record);
                return Boolean.TRUE;
            }
        });
    }

    /**
     * Streams in 1 KB chunks into a side file that is moved to the target path only when complete.
     * Any exception is only printed and the side file is removed; streams are always closed.
     */
    public final void writeBodyToFile(ResponseBody responseBody, String filePath) {
        File dest = new File(filePath);
        File part = new File(filePath + ".part");
        try {
            // getParentFile() is null for a bare file name, which throws here and is handled by
            // the catch like any other failure. The result of mkdirs is not checked, so a missing
            // directory only surfaces when the stream is opened.
            if (!dest.getParentFile().exists()) {
                dest.getParentFile().mkdirs();
            }
            if (!part.exists()) {
                part.createNewFile();
            }
            // FileOutputStream opens the side file without append, so leftovers from an earlier
            // failed attempt are overwritten. A null responseBody throws here and ends in the
            // catch. Both streams are closed before the rename.
            try (InputStream is = responseBody.byteStream();
                 OutputStream os = new FileOutputStream(part)) {
                byte[] buffer = new byte[1024];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                }
            }
            // Turning a failed rename into an exception sends it to the same cleanup, so the side
            // file is removed instead of lingering next to the target.
            if (!part.renameTo(dest)) {
                throw new IOException("rename failed: " + part.getAbsolutePath());
            }
        } catch (Exception e) {
            e.printStackTrace();
            part.delete();
        }
    }

    public final LanguageData parseLanguageData(String rawData) {
        LanguageData data = new LanguageData();
        // A blank body returns an empty LanguageData with result unset. A parsed list sets result
        // 1. Any Throwable from Gson leaves result unset and puts an error text in msg.
        if (CommonUtils2.isNotBlank(rawData)) {
            try {
                List<LanguageItem> items = GsonHolder.gson().fromJson(rawData, new TypeToken<List<LanguageItem>>() {
                }.getType());
                data.setResult(1);
                data.setData(items);
                return data;
            } catch (Throwable e) {
                data.setMsg(ErrorMessages.getMessage(e));
            }
        }
        return data;
    }


    /**
     * Fills an existing Result from a JSON body by hand with org.json rather than through TData. A
     * result of 1 takes msg plus data decoded as NextPlayerVideo; any other value takes errorMsg.
     */
    public final void fillNextVideoResult(Result<NextPlayerVideo> result, String rawData) {
        if (CommonUtils2.isNotBlank(rawData)) {
            try {
                JSONObject json = new JSONObject(rawData);
                int re = json.optInt("result");
                if (re == 1) {
                    result.setMessage(json.optString("msg"));
                    if (json.optString("data") != null) {
                        result.setData(JsonUtils.fromJson(json.optString("data"), NextPlayerVideo.class));
                    }
                } else {
                    // 接口无数据
                    result.setMessage(json.optString("errorMsg"));
                }
                // Raw data is stored only when the body parsed as a JSON object; on JSONException
                // the Result is left exactly as it was passed in.
                result.setRawData(rawData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
