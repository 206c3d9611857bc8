/*
 * Buffers a session's operation logs, which are JSON strings keyed by the account puid and a
 * unique id, in a local DAO, and submits them as one JSON array to a course API. syncCourseLogs
 * and syncFileLogs use the syncing flag to refuse overlapping submissions, keep or delete the logs
 * according to the parsed reply, and can post a retry dialog. The background chain runs
 * syncPendingUploads, syncPendingLogs, an optional media upload, uploadLogs and
 * handleSyncResponse, and moves to the next pending id only after the previous one succeeds. The
 * singleton shares the lazily built DAO, the currentUniqueId that gates saveLog, and the syncing
 * flag.
 */
package com.elnoren.mobile.fanya;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.attachment.model.AttVoice;
import com.elnoren.mobile.dalnetia.CloudMicroCourseSaver;
import com.elnoren.mobile.dalnetia.UploadCallback;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.upload.CloudUploader;
import com.elnoren.mobile.fanya.model.IClassOption;
import com.elnoren.mobile.resource.ResMicroCourse;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceCatalog;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;

import app.net2.RetrofitProvider;
import app.content.GsonHolder;
import app.file.AppDirectories;
import app.resource.db.ClassOptionLogDao;
import app.util4.CommonUtils2;
import app.util4.HashUtil;

import api.service.CourseApi;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FanyaLogHelper {
    /**
     * Created lazily by getInstance; the second check inside the synchronized block stops two
     * racing threads from each building an instance.
     */
    public static FanyaLogHelper instance;
    /**
     * clearLogs, saveLog, syncPendingUploads, syncPendingLogs and hasPendingLogs create this on
     * first use. syncCourseLogs and syncFileLogs use it without creating it, so one of those
     * methods must run first; otherwise their catch block only resets syncing.
     */
    public ClassOptionLogDao logDao;
    /**
     * Built without a looper argument, so it is bound to the thread that constructs the singleton,
     * and retry dialogs are posted to that thread.
     */
    public Handler handler = new Handler();
    /**
     * saveLog files its entries under this id and drops them while it is empty; both save-response
     * handlers set it to empty after a 200 reply.
     */
    public String currentUniqueId;
    /**
     * True while syncCourseLogs or syncFileLogs has a request in flight, and both return early
     * while it is set. It is reset on failure, during response handling and by every clearLogs
     * call.
     */
    public boolean syncing = false;

    public static FanyaLogHelper getInstance() {
        if (instance == null) {
            synchronized (FanyaLogHelper.class) {
                if (instance == null) {
                    instance = new FanyaLogHelper();
                }
            }
        }
        return instance;
}

    public String getCurrentUniqueId() {
        return currentUniqueId;
    }

    public void setCurrentUniqueId(String currentUniqueId) {
        this.currentUniqueId = currentUniqueId;
}

    /**
     * Resets syncing before deleting, so any path that deletes logs also reopens the interactive
     * sync. The delete is keyed by the current account puid and the given id, and a failure is
     * only printed.
     */
    public void clearLogs(Context ctx, String uniqueId) {
        syncing = false;
        if (logDao == null) {
            logDao = new ClassOptionLogDao(ctx.getApplicationContext());
        }
        try {
            logDao.deleteLog(AccountManager.getInstance().getAccount().getPuid(), uniqueId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores one entry under currentUniqueId with the account puid and the current time. That
     * insert time later becomes the entry's timestamp field in the submitted array. Nothing is
     * stored while currentUniqueId is null or empty.
     */
    public void saveLog(Context ctx, String logData) {
        if (logDao == null) {
            logDao = new ClassOptionLogDao(ctx);
        }
        String uniqueId = currentUniqueId;
        if (StringUtils3.isEmpty(uniqueId)) {
            return;
        }

        IClassOption iClassOption = new IClassOption();
        iClassOption.setUserId(AccountManager.getInstance().getAccount().getPuid());
        iClassOption.setUniqueId(uniqueId);
        iClassOption.setInsertTime(System.currentTimeMillis());
        iClassOption.setLogData(logData);
        logDao.insertLog(iClassOption);
    }

    /**
     * Starts the background chain by listing the stored unique ids and passing them to
     * syncPendingLogs. The application context taken here is the one that later reaches the upload
     * and network callbacks.
     */
    public void syncPendingUploads(Context ctx) {
        ctx = ctx.getApplicationContext();
        if (logDao == null) {
            logDao = new ClassOptionLogDao(ctx);
        }
        List<String> uniqueIds = logDao.listUniqueIds();
        if (!uniqueIds.isEmpty()) {
            syncPendingLogs(ctx, uniqueIds);
        }
    }

    /**
     * Handles only uniqueIds.get(0). Later ids are reached when handleSyncResponse removes that id
     * and calls back here, so the list must be non-empty and mutable.
     */
    public final void syncPendingLogs(Context ctx, List<String> uniqueIds) {
        if (logDao == null) {
            logDao = new ClassOptionLogDao(ctx);
        }
        String uniqueId = uniqueIds.get(0);
        try {
            List<IClassOption> logs = logDao.listLogs(AccountManager.getInstance().getAccount().getPuid(), uniqueId);
            // When the id has no entries, nothing happens and the remaining ids are not visited in
            // this pass.
            if (!CommonUtils2.anyCollectionEmpty(logs)) {
                // Two or fewer entries are deleted without being sent. With three or more, the
                // second entry decides the route: type 3 or an audioName key uploads audio first,
                // type 4 or a videoName key uploads video first, and anything else is submitted
                // directly. For example, three entries whose second has type 4 go to
                // handleVideoLogs.
                if (logs.size() > 2) {
                    IClassOption log = logs.get(1);
                    JSONObject json = new JSONObject(log.getLogData());
                    int type = json.optInt("type");
                    if (type == 3 || json.has("audioName")) {
                        handleAudioLogs(ctx, uniqueId, uniqueIds, logs);
                    } else if (type == 4 || json.has("videoName")) {
                        handleVideoLogs(ctx, uniqueId, uniqueIds, logs);
                    } else {
                        uploadLogs(ctx, uniqueIds, uniqueId, logs);
                    }
                } else {
                    clearLogs(ctx, uniqueId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * getVoiceDir appends this segment after the account id.
     */
    public static final String VOICE_DIR = "/voice/";
    /**
     * Finds the first entry whose top-level JSON has an audioName key, then reads audioName again
     * from that entry's nested data string, which must itself parse as JSON. If no entry matches
     * or the nested name is empty, the logs are deleted without being sent; otherwise the named
     * file in the voice directory is uploaded before the logs are sent.
     */
    public final void handleAudioLogs(Context ctx, String uniqueId, List<String> uniqueIds, List<IClassOption> logs) throws JSONException {
        if (CommonUtils2.anyCollectionEmpty(logs)) {
            return;
        }
        String name = "";
        for (IClassOption option : logs) {
            JSONObject object = new JSONObject(option.getLogData());
            if (object.has("audioName")) {
                object = new JSONObject(object.optString("data"));
                name = object.optString("audioName");
                break;
            }
        }
        if (!CommonUtils2.isEmpty(name)) {
            String audioPath = getVoiceFilePath(ctx, name);
            if (!StringUtils3.isEmpty(audioPath)) {
                uploadVoiceFile(ctx, new File(audioPath), uniqueIds, uniqueId, logs);
            }
        } else {
            clearLogs(ctx, uniqueId);
        }
    }
    /**
     * Runs the same search as handleAudioLogs on the videoName key; the file is also resolved in
     * the voice directory through getVoiceFilePath.
     */
    public final void handleVideoLogs(Context ctx, String uniqueId, List<String> uniqueIds, List<IClassOption> logs) throws JSONException {
        if (CommonUtils2.anyCollectionEmpty(logs)) {
            return;
        }

        String name = "";
        for (IClassOption option : logs) {
            JSONObject object = new JSONObject(option.getLogData());
            if (object.has("videoName")) {
                object = new JSONObject(object.optString("data"));
                name = object.optString("videoName");
                break;
            }
        }
        if (!CommonUtils2.isEmpty(name)) {
            String audioPath = getVoiceFilePath(ctx, name);
            if (!StringUtils3.isEmpty(audioPath)) {
                uploadVoiceFile(ctx, new File(audioPath), uniqueIds, uniqueId, logs);
            }
        } else {
            clearLogs(ctx, uniqueId);
        }
    }


    /**
     * A missing path or a directory deletes the logs for uniqueId instead of uploading. Start and
     * progress callbacks are ignored, and only the final result continues the chain.
     */
    public final void uploadVoiceFile(final Context ctx, File file, final List<String> uniqueIds, final String uniqueId, final List<IClassOption> logs) {

        if (file == null || !file.isFile()) {
            clearLogs(ctx, uniqueId);
            return;
        }

        CloudUploader.getInstance().upload(Uri.fromFile(file), new UploadCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(int upload, int total) {

            }

            @Override
            public void onResult(Result result) {
                recordUploadedFile(ctx, logs, uniqueId, uniqueIds, result);
            }
        });
    }

    /**
     * Appends an entry describing the uploaded file to the in-memory list only, not to the DAO,
     * and then submits the list. If there is no file with a non-blank objectId, nothing is sent
     * and the stored entries remain; data of another type fails the cast and is only printed.
     */
    public final void recordUploadedFile(Context ctx, List<IClassOption> logs, String uniqueId, List<String> uniqueIds, Result result) {
        try {
            DalneTiaFile1 file = (DalneTiaFile1) result.getData();
            if (file != null && !CommonUtils2.isBlank(file.getObjectId())) {
                logs.add(createLogOption(uniqueId, buildFileLogJson(file)));
                uploadLogs(ctx, uniqueIds, uniqueId, logs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the same fields saveLog writes, but for an explicit id, and does not store the entry.
     */
    public final IClassOption createLogOption(String uniqueId, String logData) {
        IClassOption iClassOption = new IClassOption();
        iClassOption.setUserId(AccountManager.getInstance().getAccount().getPuid());
        iClassOption.setUniqueId(uniqueId);
        iClassOption.setInsertTime(System.currentTimeMillis());
        iClassOption.setLogData(logData);
        return iClassOption;
    }

    /**
     * Produces type 3 with data holding logType 0, fileType 1 and the objectId as a serialized
     * string, not a nested object, which is the shape the handlers here re-parse with new
     * JSONObject(optString("data")). If a put fails, the partial object is returned.
     */
    public final String buildFileLogJson(DalneTiaFile1 file) {
        JSONObject object = new JSONObject();
        try {
            object.put("type", 3);
            JSONObject fileInfo = new JSONObject();
            fileInfo.put("logType", 0);
            fileInfo.put("fileType", 1);
            fileInfo.put("objectId", file.getObjectId());
            object.put("data", fileInfo.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Submits the stored entries for uniqueId at once. Each entry's JSON gains a timestamp equal
     * to its insert time, and the array goes to submitLogs with the puid, the hashed id and a
     * fixed type and label. The call is asynchronous, so syncing stays true until a callback runs.
     * A failed transport is silent, and any HTTP reply goes to handleCourseSaveResponse, with a
     * null body when it is non-2xx.
     */
    public void syncCourseLogs(final Activity context, final String uniqueId, final String course_id, final Resource folder) {
        if (syncing) {
            return;
        }
        syncing = true;
        try {
            final List<IClassOption> logs = logDao.listLogs(AccountManager.getInstance().getAccount().getPuid(), uniqueId);
            JSONArray logsArray = new JSONArray();
            if (logs != null && !logs.isEmpty()) {
                for (IClassOption log : logs) {
                    JSONObject logJson = new JSONObject(log.getLogData());
                    logJson.put("timestamp", log.getInsertTime());
                    logsArray.put(logJson);

                }
            }
            String body = logsArray.toString();
            RetrofitProvider.createTokenRetrofit("https://apps.example/").create(CourseApi.class)
                    .submitLogs(AccountManager.getInstance().getAccount().getPuid(), HashUtil.hash(uniqueId), 2, "速课", body).enqueue(new Callback<String>() {
                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    syncing = false;
                }

                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    syncing = false;
                    if (response.isSuccessful()) {
                        final String json = response.body();
                        final int status = response.code();
                        // A 2xx code other than 200, such as 204, also ends in the retry dialog
                        // downstream.
                        handleCourseSaveResponse(context, status, json, logs, course_id, uniqueId, folder);
                    } else {
                        handleCourseSaveResponse(context, response.code(), null, logs, course_id, uniqueId, folder);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // This also covers a null logDao or a malformed stored entry, and reopening the guard
            // lets the user try again.
            syncing = false;
        }
    }

    /**
     * Only status 200 parses the body; any other status posts the retry dialog. The result is used
     * only when the first stored entry is a type 100 entry from buildDataLogJson, and otherwise
     * the logs are simply deleted. Result status 1 deletes the logs and passes the course on, -1
     * keeps the logs and shows the message, and any other status deletes them and shows the
     * message.
     */
    public final void handleCourseSaveResponse(final Activity context, int status, String json, List<IClassOption> logs, String course_id, String uniqueId, Resource folder) {
        try {
            if (status == 200) {
                // Clearing the id makes later saveLog calls drop their entries until a new id is
                // set.
                setCurrentUniqueId("");
                Result result = new Result();
                result.setRawData(json);
                DataParser.parseObject(context, result, ResMicroCourse.class);
                // An empty list throws here, and the catch below absorbs it.
                String log = logs.get(0).getLogData();
                JSONObject logObj = new JSONObject(log);
                int type = logObj.optInt("type", -1);
                if (type == 100) {
                    // An empty course_id argument falls back to the courseId inside the first
                    // entry's data.
                    if (StringUtils3.isEmpty(course_id)) {
                        JSONObject data = new JSONObject(logObj.optString("data"));
                        course_id = data.optString("courseId");
                    }
                    final String courseId = course_id;
                    if (result.getStatus() == 1) {
                        clearLogs(context, uniqueId);
                        if (result.getData() != null) {
                            saveCourseIfIdPresent(context, (ResMicroCourse) result.getData(), courseId, result.getMessage(), true, folder);
                        }
                    } else if (result.getStatus() == -1) {
                        CxToast.makeText(context, result.getMessage()).show();
                    } else {
                        clearLogs(context, uniqueId);
                        CxToast.makeText(context, result.getMessage()).show();
                    }
                } else {
                    clearLogs(context, uniqueId);
                }
            } else {
                showCourseSaveRetry(context, course_id, uniqueId, folder);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void saveCourseIfIdPresent(Context ctx, ResMicroCourse course, final String courseId, String msg, boolean isCourse, Resource folder){
        if (StringUtils3.isEmpty(courseId)) {
            return;
        }
        onCourseSaved(ctx, course, courseId, msg, isCourse);
    }

    public final void onCourseSaved(Context ctx, ResMicroCourse course, final String courseId, String msg, boolean isCourse) {

    }

    public final void showCourseSaveToCloud(Activity context, final ResMicroCourse course, String message, boolean showTips, DalneTiaFile1 folder) {
        saveCourseToDalneTia(context, course, message, showTips, folder);
    }

    /**
     * Wraps the course with buildCourseResource and asks the cloud saver to store it in folder.
     * The listener toasts success for status 1 and failure for any other status.
     */
    public final void saveCourseToDalneTia(final Activity context, final ResMicroCourse course, String msg, boolean isCourse, DalneTiaFile1 folder) {
        CloudMicroCourseSaver.getInstance(context).save(context, buildCourseResource(course), folder,
                new CloudMicroCourseSaver.MicroCourseSaveListener() {
                    @Override
                    public void onResult(int status, String message) {
                        if (status == 1) {
                            CxToast.makeText(context, "速课保存到云盘成功").show();
                        } else {
                            CxToast.makeText(context, "速课保存到云盘失败").show();
                        }
                    }
                }, 4);
    }

    /**
     * Builds a Resource with a fixed catalog id, the catalog name looked up from
     * ResourceCatalog.CATA_NAMES, the course uuid as key and the Gson JSON of the course as
     * content; buildCourseSelectInfo repeats the same construction.
     */
    public final Resource buildCourseResource(ResMicroCourse course) {
        Resource resource = new Resource();
        resource.setCataid("100000026");
        resource.setCataName(ResourceCatalog.CATA_NAMES.get("100000026"));
        resource.setKey(course.getUuid());
        resource.setContent(GsonHolder.gson().toJson(course));
        return resource;
    }

    /**
     * Only status 200 is handled. Result status 1 deletes the logs for uniqueId and, when the
     * reply carries a course, removes that id and continues with the next one, so a list [a, b]
     * becomes [b] before b is sent. Any other result status resets syncing and keeps the logs.
     */
    public final void handleSyncResponse(Context ctx, int status, String body, List<String> uniqueIds, List<IClassOption> logs, String uniqueId) {
        if (status == 200) {
            try {
                Result result = new Result();
                result.setRawData(body);
                DataParser.parseObject(ctx, result, ResMicroCourse.class);
                if (result.getStatus() == 1) {
                    // The delete runs before the data check, so a status 1 reply without data
                    // deletes the logs but stops the chain.
                    clearLogs(ctx, uniqueId);
                    if (result.getData() != null) {
                        uniqueIds.remove(uniqueId);
                        if (!uniqueIds.isEmpty()) {
                            syncPendingLogs(ctx, uniqueIds);
                        }
                    }
                } else {
                    syncing = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Serializes the list like syncCourseLogs and submits it without touching syncing. Transport
     * failures and non-2xx replies are dropped, which leaves the stored entries for a later pass.
     * A malformed entry throws JSONException before any request is made.
     */
    public final void uploadLogs(final Context ctx, final List<String> uniqueIds, final String uniqueId, final List<IClassOption> logs) throws JSONException {
        JSONArray logsArray = new JSONArray();
        if (logs != null && !logs.isEmpty()) {
            for (IClassOption log : logs) {
                JSONObject logJson = new JSONObject(log.getLogData());
                logJson.put("timestamp", log.getInsertTime());
                logsArray.put(logJson);
            }
        }
        String body = logsArray.toString();
        RetrofitProvider.createTokenRetrofit("https://apps.example/").create(CourseApi.class)
                .submitLogs(AccountManager.getInstance().getAccount().getPuid(), HashUtil.hash(uniqueId), 2, "速课", body).enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    final String json = response.body();
                    final int status = response.code();
                    handleSyncResponse(ctx, status, json, uniqueIds, logs, uniqueId);
                }
            }
        });
    }

    /**
     * Uses the same guard, payload and request as syncCourseLogs. A transport failure resets
     * syncing and toasts the error, a non-2xx reply only resets syncing and shows no dialog, and a
     * 2xx reply hands control of syncing to handleFileSaveResponse.
     */
    public void syncFileLogs(final Activity context, final String uniqueId, final DalneTiaFile1 folder) {
        if (syncing) {
            return;
        }
        syncing = true;
        try {
            final List<IClassOption> logs = logDao.listLogs(AccountManager.getInstance().getAccount().getPuid(), uniqueId);
            JSONArray logsArray = new JSONArray();
            if (logs != null && !logs.isEmpty()) {
                for (IClassOption log : logs) {
                    JSONObject logJson = new JSONObject(log.getLogData());
                    logJson.put("timestamp", log.getInsertTime());
                    logsArray.put(logJson);

                }
            }
            String body = logsArray.toString();
            RetrofitProvider.createTokenRetrofit("https://apps.example/").create(CourseApi.class)
                    .submitLogs(AccountManager.getInstance().getAccount().getPuid(), HashUtil.hash(uniqueId), 2, "速课", body).enqueue(new Callback<String>() {
                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    syncing = false;
                    CxToast.makeText(context, t.getMessage()).show();
                }

                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        final String json = response.body();
                        final int status = response.code();
                        handleFileSaveResponse(context, status, json, logs, uniqueId, folder);
                    } else {
                        syncing = false;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            syncing = false;
        }
    }

    /**
     * Unlike handleCourseSaveResponse, this resets syncing itself on the -1 path and the non-200
     * path; the other completed branches reset it through clearLogs.
     */
    public final void handleFileSaveResponse(final Activity context, int status, String json, List<IClassOption> logs, String uniqueId, DalneTiaFile1 folder) {
        try {
            if (status == 200) {
                setCurrentUniqueId("");
                Result result = new Result();
                result.setRawData(json);
                DataParser.parseObject(context, result, ResMicroCourse.class);
                String log = logs.get(0).getLogData();
                JSONObject logObj = new JSONObject(log);
                int type = logObj.optInt("type", -1);
                if (type == 100) {
                    // courseId starts empty, so it is always read from the first entry's data.
                    String courseId = "";
                    if (StringUtils3.isEmpty(courseId)) {
                        JSONObject data = new JSONObject(logObj.optString("data"));
                        courseId = data.optString("courseId");
                    }
                    if (result.getStatus() == 1) {
                        clearLogs(context, uniqueId);
                        if (result.getData() != null) {
                            ResMicroCourse course = (ResMicroCourse) result.getData();
                            // An empty server message is replaced with a fixed default before it
                            // is passed to showCourseSaveToCloud.
                            if (StringUtils3.isEmpty(result.getMessage())) {
                                result.setMessage("保存成功");
                            }
                            if (!CommonUtils2.isEmpty(courseId)) {
                                onCourseSaved(context, course, courseId, "", false);
                            }
                            // The cloud save runs whether or not a course id was found.
                            showCourseSaveToCloud(context, course, result.getMessage(), true, folder);
                        }
                    } else if (result.getStatus() == -1) {
                        syncing = false;
                        CxToast.makeText(context, result.getMessage()).show();
                    } else {
                        clearLogs(context, uniqueId);
                        CxToast.makeText(context, result.getMessage()).show();
                    }
                } else {
                    clearLogs(context, uniqueId);
                }
            } else {
                syncing = false;
                showFileSaveRetry(context, uniqueId, folder);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing once the activity is destroyed. Posting through handler builds the dialog on
     * the handler's thread, and the task captures everything the retry button needs to call
     * syncCourseLogs again.
     */
    public final void showCourseSaveRetry(Activity context, String course_id, String uniqueId, Resource folder) {
        if (ImageLoader2.isActivityDestroyed(context)) {
            return;
        }
        handler.post(new CourseRetryDialogTask(this, context, uniqueId, course_id, folder));
    }

    /**
     * Works like showCourseSaveRetry for the file flow; its retry button calls syncFileLogs.
     */
    public final void showFileSaveRetry(Activity context, String uniqueId, DalneTiaFile1 folder) {
        if (ImageLoader2.isActivityDestroyed(context)) {
            return;
        }
        handler.post(new UploadRetryDialogTask(this, context, uniqueId, folder));
    }

    /**
     * Returns an object whose selectInfo value is a one-element Resource array serialized to a
     * string by Gson, or an empty string if building fails.
     */
    public final String buildCourseSelectInfo(ResMicroCourse course) {
        String logData = "";
        try {
            Resource resource = new Resource();
            resource.setCataid("100000026");
            resource.setCataName(ResourceCatalog.CATA_NAMES.get("100000026"));
            resource.setKey(course.getUuid());
            resource.setContent(GsonHolder.gson().toJson(course));
            List<Resource> resourceList = new ArrayList();
            resourceList.clear();
            resourceList.add(resource);
            String selectInfo = GsonHolder.gson().toJson(resourceList);
          JSONObject jsonObject = new JSONObject();
          jsonObject.put("selectInfo", selectInfo);
          logData = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return logData;
    }

    /**
     * Builds the cache directory path followed by /Android/data/<package>/<puid>/voice; for puid
     * 42 and package p, that is <cache>/Android/data/p/42/voice. The directory is not created
     * here.
     */
    public static File getVoiceDir(String puid, Context ctx) {
        String personDir = "/Android/data/" + ctx.getPackageName() + "/";
        puid += VOICE_DIR;
        personDir += puid;
        return new File(getCacheDirectory(ctx), personDir);
    }

    /**
     * Uses the external files directory when it exists, and otherwise the internal files
     * directory.
     */
    public static File getCacheDirectory(Context context) {
        File appCacheDir = AppDirectories.getExternalFilesDirectory(context).getDirectory();
        if (appCacheDir.exists()) {
            return appCacheDir;
        }
        return context.getFilesDir();
    }

    /**
     * Falls back to the account name when the puid is empty and creates the directory when it is
     * missing. The path is returned whether or not the file exists, and uploadVoiceFile checks
     * that.
     */
    public final String getVoiceFilePath(Context context, String name) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        if (TextUtils.isEmpty(puid)) {
            puid = AccountManager.getInstance().getAccount().getName();
        }
        File audioDir = FanyaLogHelper.getVoiceDir(puid, context);
        if (!audioDir.exists()) {
            audioDir.mkdirs();
        }

        return audioDir + "/" + name;
    }

    /**
     * Writes the type 100 entry that both save-response handlers expect first; data is omitted
     * when empty.
     */
    public static String buildDataLogJson(String data) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", 100);
            if (!CommonUtils2.isEmpty(data)) {
                json.put("data", data);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Toasts when the local path is empty or is not a regular file. After an upload with status 1
     * and a non-blank objectId, it stores a type 3 file entry and a type 200 success entry, then
     * submits the entries for uniqueId through syncFileLogs.
     */
    public void uploadVoice(final Activity context, final String uniqueId, final DalneTiaFile1 folder, AttVoice att_voice) {
        if (StringUtils3.isEmpty(att_voice.getLocal_Path())) {
            CxToast.makeText(context, "录音文件不存在").show();
            return;
        }
        File file = new File(att_voice.getLocal_Path());
        if (!file.isFile()) {
            CxToast.makeText(context, "录音文件不存在").show();
            return;
        }
        CloudUploader.getInstance().upload(Uri.fromFile(file), new UploadCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(int upload, int total) {

            }

            @Override
            public void onResult(Result result) {
                try {
                    if (result.getStatus() == 1) {
                        DalneTiaFile1 file = (DalneTiaFile1) result.getData();
                        if (file != null && !CommonUtils2.isBlank(file.getObjectId())) {
                            // These saves use currentUniqueId rather than the uniqueId argument
                            // and are dropped while it is empty, so the two ids must match for
                            // syncFileLogs to send the new entries.
                            FanyaLogHelper.getInstance().saveLog(context, buildFileLogJson(file));
                            FanyaLogHelper.getInstance().saveLog(context, buildSuccessLog());
                            syncFileLogs(context, uniqueId, folder);
                        } else {
                            CxToast.makeText(context, "录音文件上传失败").show();
                        }
                    } else {
                        CxToast.makeText(context, result.getMessage()).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CxToast.makeText(context, e.getMessage()).show();
                }
            }
        });
    }

    /**
     * Returns the type 200 marker that is stored after a successful recording upload.
     */
    public static String buildSuccessLog() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public boolean hasPendingLogs(Context context) {
        context = context.getApplicationContext();
        if (logDao == null) {
            logDao = new ClassOptionLogDao(context);
        }
        List<String> uniqueIds = logDao.listUniqueIds();
        return uniqueIds.size() > 0;
}

}
