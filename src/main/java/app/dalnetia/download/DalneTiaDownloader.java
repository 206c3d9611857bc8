/*
 * Resolves a download URL for a cloud file, then downloads the file into that file's local storage
 * directory, reporting progress, completion and errors through DownloadCallbacks. dispatchDownload
 * picks one lookup. Files owned by the logged-in account go by resid, object id or parent path,
 * and other files go by a share request or by parent path. Each lookup builds a Retrofit call with
 * MirrorTokenInterceptor against PanConfig.yunPanUrl, observes the result with the given context
 * as LifecycleOwner, writes any returned URL into the file object and hands it to
 * downloadToDirectory, which enqueues an OkDownload task. The same file object is mutated along
 * this path, so its downUrl at download time is whatever the lookup left there.
 */
package app.dalnetia.download;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.dalnetia.DalneTiaStorage;
import com.elnoren.mobile.dalnetia.CloudObject;
import com.elnoren.mobile.dalnetia.bean.CloudDetailsResponse;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.HttpUtil2;
import com.gartetor.util.StringUtils3;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener1;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;

import app.net2.NetworkManager;
import app.net2.Resource2;
import app.net2.RetrofitProvider;

import app.dalnetia.DalneTiaApi;
import app.dalnetia.MirrorTokenInterceptor;

import app.mirror.PanConfig;

import app.content.GsonHolder;

import app.util4.CommonUtils2;

import app.json.JsonUtils;

import network.ResponseConverter;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

public class DalneTiaDownloader {

    /**
     * Lazily created singleton, set only through getInstance.
     */
    public static DalneTiaDownloader instance;

    /**
     * Base address read only by fetchDownloadUrlByPath to build the status URL; nothing in this
     * class assigns it, so it must be set before a path lookup runs.
     */
    public static String baseUrl;

    /**
     * Checks instance both before and after taking the class lock, so concurrent first calls
     * create a single object and later calls skip the lock entirely.
     */
    public static DalneTiaDownloader getInstance() {
        if (instance == null) {
            synchronized (DalneTiaDownloader.class) {
                if (instance == null) {
                    instance = new DalneTiaDownloader();
                }
            }
        }
        return instance;
    }

    /**
     * Public entry point; it behaves exactly like calling dispatchDownload.
     */
    public void download(Context context, DalneTiaFile1 file,
                         DownloadCallbacks downloadCallbacks) {
        dispatchDownload(context, file, downloadCallbacks);
    }

    /**
     * Downloads cloudFile.getDownUrl() into the storage directory keyed by the file's object id
     * and saves it under the file's name. Results reach the caller only through downloadCallbacks.
     */
    public final void downloadToDirectory(final Context context, final DalneTiaFile1 cloudFile, final DownloadCallbacks downloadCallbacks) {
        final File directory = DalneTiaStorage.getStorage(context, cloudFile.getObjectId()).getDirectory();
        // The file's directory is created first when it does not exist yet
        if (!directory.exists()) {
            directory.mkdirs();
        }
            // A blank name yields no target file, so no task is started and no callback fires.
            if (!StringUtils3.isBlank(cloudFile.getName())) {
                final File target = new File(directory, cloudFile.getName());
                // Both checks resolve canonical paths, so a name such as "../x" that escapes the
                // directory makes the method return without downloading or calling back.
                if (!isInsideDirectory(directory, target)
                        || !isInsideDirectory(directory, new File(target.getParentFile(), cloudFile.getName()))) {
                    return;
                }
                // Each header maps to a one-element list because OkDownload's header map holds
                // several values per header name.
                Map<String, List<String>> headers = new HashMap<>();
                List<String> userAgent = new ArrayList<>();
                userAgent.add(HttpUtil2.USER_AGENT);
                List<String> acceptLanguage = new ArrayList<>();
                acceptLanguage.add(NetworkManager.getDefaultAcceptLanguage());
                headers.put("User-Agent", userAgent);
                headers.put("Accept-Language", acceptLanguage);
                // Progress callbacks come at most about every 30 ms. Passing false to
                // setPassIfAlreadyCompleted makes the task download again even when a completed
                // copy is already on disk.
                new DownloadTask.Builder(cloudFile.getDownUrl(), target)
                        .setFilename(cloudFile.getName())
                        .setHeaderMapFields(headers)
                        .setMinIntervalMillisCallbackProcess(30)
                        .setPassIfAlreadyCompleted(false)
                        .build()
                        .enqueue(new DownloadListener1() {

                            // Connection, start and retry events are ignored; only progress and
                            // task end reach the callbacks.
                            @Override
                            public void connected(@NonNull DownloadTask task, int blockCount, long currentOffset, long totalLength) {

                            }

                            @Override
                            public void taskStart(@NonNull DownloadTask task, @NonNull Listener1Assist.Listener1Model model) {

                            }

                            @Override
                            public void retry(@NonNull DownloadTask task, @NonNull ResumeFailedCause cause) {

                            }

                            @Override
                            public void progress(@NonNull DownloadTask task, long currentOffset, long totalLength) {
                                downloadCallbacks.onProgress(currentOffset, totalLength);
                            }

                            @Override
                            public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause, @NonNull Listener1Assist.Listener1Model model) {
                                // Only COMPLETED counts as success, and onComplete is called only
                                // when the target file exists on disk.
                                if (cause == EndCause.COMPLETED) {
                                    if (target != null && target.exists()) {
                                        downloadCallbacks.onComplete(target);
                                    }
                                } else {
                                    // Any other end cause is reported as an error, using the
                                    // underlying exception's message when there is one, otherwise
                                    // the enum name, for example "CANCELED".
                                    downloadCallbacks.onError(realCause != null ? realCause.getMessage() : cause.name());
                                }
                            }
                        });
            }
    }

    /**
     * Chooses a lookup by ownership and by which identifiers the file carries. For example, a file
     * owned by the current account with an empty resid but an object id goes to
     * fetchDownloadUrlByObjectId. A file owned by someone else that has only an object id goes to
     * fetchDownloadUrlByShare with an empty share id.
     */
    public void dispatchDownload(Context context, DalneTiaFile1 cloudFile, DownloadCallbacks downloadCallbacks) {
        // The current user owns the file
        if (!StringUtils3.isEmpty(AccountManager.getInstance().getAccount().getPuid()) && StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), cloudFile.getPuid())) {
            // Identifiers are tried in the order resid, object id, parent path; when all three are
            // empty nothing is requested and no callback fires.
            if (!StringUtils3.isEmpty(cloudFile.getResid())) {
                fetchDownloadUrlByResid(context, cloudFile, downloadCallbacks);
            } else if (!StringUtils3.isEmpty(cloudFile.getObjectId())) {
                fetchDownloadUrlByObjectId(context, cloudFile, downloadCallbacks);
            } else if (!StringUtils3.isEmpty(cloudFile.getParentPath())) {
                fetchDownloadUrlByPath(context, cloudFile, downloadCallbacks);
            }
        } else {
            // The resid serves as the share id and is normalised to an empty string, so the share
            // request never receives null.
            String shareId = cloudFile.getResid();
            if (StringUtils3.isEmpty(shareId)) {
                shareId = "";
            }
            // Only when both the share id and the object id are empty does this branch fall back
            // to a parent-path lookup; otherwise the share request runs, even with an empty share
            // id.
            if (StringUtils3.isEmpty(shareId) && StringUtils3.isEmpty(cloudFile.getObjectId())) {
                if (!StringUtils3.isEmpty(cloudFile.getParentPath())) {
                    fetchDownloadUrlByPath(context, cloudFile, downloadCallbacks);
                }
            } else {
                fetchDownloadUrlByShare(context, shareId, cloudFile, downloadCallbacks);
            }
        }
    }

    /**
     * Requests a download URL keyed by the owner's puid and the object id, parsing the body with
     * parseDetails.
     */
    public final void fetchDownloadUrlByObjectId(final Context context, final DalneTiaFile1 cloudFile, final DownloadCallbacks downloadCallbacks) {
        RetrofitProvider.createRetrofitBuilder()
                        .addInterceptor(new MirrorTokenInterceptor())
                        .setJsonConverter(new ResponseConverter<CloudDetailsResponse>() {

                            @Override
                            public CloudDetailsResponse convert(ResponseBody response) throws IOException {
                                String responseStr = response.string();
                                return parseDetails(responseStr);
                            }
                        })
                        .build(PanConfig.yunPanUrl)
                        .create(DalneTiaApi.class)
                        .getDownloadUrlByObjectId(cloudFile.getPuid(), cloudFile.getObjectId())
                        .observe((LifecycleOwner) context, new Observer<Resource2<CloudDetailsResponse>>() {
                            @Override
                            public void onChanged(@Nullable Resource2<CloudDetailsResponse> apiResponse) {
                                // Loading updates are ignored; the observer acts only on success
                                // or error.
                                if (apiResponse.isLoading()) {
                                } else {
                                    if (apiResponse.isSuccess()) {
                                        if (apiResponse.data != null) {
                                            // The returned URL replaces downUrl only when result
                                            // is true and the URL is not blank; otherwise the
                                            // download still starts with whatever downUrl the file
                                            // already had.
                                            if (apiResponse.data.getResult() && CommonUtils2.isNotBlank(apiResponse.data.getUrl())) {
                                                cloudFile.setDownUrl(apiResponse.data.getUrl());
                                            }
                                            downloadToDirectory(context, cloudFile, downloadCallbacks);
                                        } else {
                                            // A success without a body is reported with the same
                                            // fixed message as a failed request.
                                            downloadCallbacks.onError("获取下载地址出错");
                                        }
                                    } else if (apiResponse.isError()) {
                                        downloadCallbacks.onError("获取下载地址出错");
                                    }
                                }
                            }
                        });
    }

    /**
     * Looks the file up by parent path through a status URL built from baseUrl. The converter
     * writes the download URL straight into cloudFile, so the observer only checks that data
     * arrived before downloading.
     */
    public final void fetchDownloadUrlByPath(final Context context, final DalneTiaFile1 cloudFile, final DownloadCallbacks downloadCallbacks) {
        try {
            // The parent path is URL-encoded as UTF-8. Any exception while building the request is
            // printed and reported through the error callback.
            String url = ApiUrls.ananasStatusUrl(baseUrl, URLEncoder.encode(cloudFile.getParentPath(), "utf-8"));
            RetrofitProvider.createRetrofitBuilder()
                            .addInterceptor(new MirrorTokenInterceptor())
                            .setJsonConverter(new ResponseConverter<DalneTiaFile1>() {

                                @Override
                                public DalneTiaFile1 convert(ResponseBody response) throws IOException {
                                    String responseStr = response.string();
                                    // setObjectDownloadUrl mutates cloudFile and returns it, which
                                    // is how the URL reaches downloadToDirectory.
                                    return setObjectDownloadUrl(responseStr, cloudFile);
                                }
                            })
                            .build(PanConfig.yunPanUrl)
                            .create(DalneTiaApi.class)
                            .fetchUrlData(url)
                            .observe((LifecycleOwner) context, new Observer<Resource2<DalneTiaFile1>>() {
                                @Override
                                public void onChanged(@Nullable Resource2<DalneTiaFile1> apiResponse) {
                                    if (apiResponse.isLoading()) {
                                    } else {
                                        if (apiResponse.isSuccess()) {
                                            if (apiResponse.data != null) {
                                                downloadToDirectory(context, cloudFile, downloadCallbacks);
                                            } else {
                                                downloadCallbacks.onError("获取下载地址出错");
                                            }
                                        } else if (apiResponse.isError()) {
                                            downloadCallbacks.onError("获取下载地址出错");
                                        }
                                    }
                                }
                            });
        } catch (Exception e) {
            e.printStackTrace();
            downloadCallbacks.onError("获取下载地址出错");
        }
    }

    /**
     * Same flow as fetchDownloadUrlByObjectId, except that the request is keyed by the owner's
     * puid and the resid.
     */
    public final void fetchDownloadUrlByResid(final Context context, final DalneTiaFile1 cloudFile, final DownloadCallbacks downloadCallbacks) {
        RetrofitProvider.createRetrofitBuilder()
                        .addInterceptor(new MirrorTokenInterceptor())
                        .setJsonConverter(new ResponseConverter<CloudDetailsResponse>() {

                            @Override
                            public CloudDetailsResponse convert(ResponseBody response) throws IOException {
                                String responseStr = response.string();
                                return parseDetails(responseStr);
                            }
                        })
                        .build(PanConfig.yunPanUrl)
                        .create(DalneTiaApi.class)
                        .getDownloadUrl(cloudFile.getPuid(), cloudFile.getResid())
                        .observe((LifecycleOwner) context, new Observer<Resource2<CloudDetailsResponse>>() {
                            @Override
                            public void onChanged(@Nullable Resource2<CloudDetailsResponse> apiResponse) {
                                if (apiResponse.isLoading()) {
                                } else {
                                    if (apiResponse.isSuccess()) {
                                        if (apiResponse.data != null) {
                                            if (apiResponse.data.getResult() && CommonUtils2.isNotBlank(apiResponse.data.getUrl())) {
                                                cloudFile.setDownUrl(apiResponse.data.getUrl());
                                            }
                                            downloadToDirectory(context, cloudFile, downloadCallbacks);
                                        } else {
                                            downloadCallbacks.onError("获取下载地址出错");
                                        }
                                    } else if (apiResponse.isError()) {
                                        downloadCallbacks.onError("获取下载地址出错");
                                    }
                                }
                            }
                        });
    }

    /**
     * Requests a share download URL using the current account's puid, the owner's puid, the object
     * id and the share id. The response is handled the same way as in the other
     * CloudDetailsResponse lookups.
     */
    public final void fetchDownloadUrlByShare(final Context context, String shareId, final DalneTiaFile1 cloudFile,
                                         final DownloadCallbacks downloadCallbacks) {
        RetrofitProvider.createRetrofitBuilder()
                        .addInterceptor(new MirrorTokenInterceptor())
                        .setJsonConverter(new ResponseConverter<CloudDetailsResponse>() {

                            @Override
                            public CloudDetailsResponse convert(ResponseBody response) throws IOException {
                                String responseStr = response.string();
                                return parseDetails(responseStr);
                            }
                        })
                        .build(PanConfig.yunPanUrl)
                        .create(DalneTiaApi.class)
                        .getShareDownloadUrl(AccountManager.getInstance().getAccount().getPuid(), cloudFile.getPuid(),
                                             cloudFile.getObjectId(), shareId)
                        .observe((LifecycleOwner) context, new Observer<Resource2<CloudDetailsResponse>>() {
                            @Override
                            public void onChanged(@Nullable Resource2<CloudDetailsResponse> apiResponse) {
                                if (apiResponse.isLoading()) {
                                } else {
                                    if (apiResponse.isSuccess()) {
                                        if (apiResponse.data != null) {
                                            if (apiResponse.data.getResult() && CommonUtils2.isNotBlank(apiResponse.data.getUrl())) {
                                                cloudFile.setDownUrl(apiResponse.data.getUrl());
                                            }
                                            downloadToDirectory(context, cloudFile, downloadCallbacks);
                                        } else {
                                            downloadCallbacks.onError("获取下载地址出错");
                                        }
                                    } else if (apiResponse.isError()) {
                                        downloadCallbacks.onError("获取下载地址出错");
                                    }
                                }
                            }
                        });
    }

    /**
     * Compares canonical paths after adding a trailing separator to the directory. For directory
     * /data/a, the file /data/a/x.pdf passes, while /data/ab/x.pdf and /data/a itself fail. An
     * IOException while resolving counts as outside.
     */
    private static boolean isInsideDirectory(File directory, File file) {
        try {
            String base = directory.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Deserialises the raw response body into CloudDetailsResponse through JsonUtils.
     */
    public final CloudDetailsResponse parseDetails(String responseStr) {
        return JsonUtils.fromJson(responseStr, CloudDetailsResponse.class);
    }

    /**
     * An empty body leaves the file unchanged. Otherwise the body is read as a CloudObject and its
     * download field becomes downUrl, even when that field is null. The method returns the same
     * object it received.
     */
    public final DalneTiaFile1 setObjectDownloadUrl(String responseStr, DalneTiaFile1 file) {
        if (!StringUtils3.isEmpty(responseStr)) {
            CloudObject object = GsonHolder.gson().fromJson(responseStr, CloudObject.class);
            if (object != null) {
                file.setDownUrl(object.getDownload());
            }
        }
        return file;
    }

    /**
     * Caller-supplied listener for one download request, fed by the lookups and the OkDownload
     * task above.
     */
    public interface DownloadCallbacks {

        void onStatus(String status);

        void onProgress(long out, long total);

        void onComplete(File file);

        void onError(String msg);
    }
}
