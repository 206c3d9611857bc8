/*
 * Decides whether the online certificate described by source has to be fetched in place of the
 * local one. If so, it downloads the file with okdownload and checks its MD5, reporting a
 * CertUpdateInfo through LiveData. check feeds checkUpToDate, which runs isUpToDate as a parallel
 * task, into downloadIfNeeded through switchMap, so a download starts only after the check emits.
 * The file is written as a ".temp" file in the version directory and renamed to the certificate
 * file once the task completes. It is then hashed on a separate thread. Outcomes are STATUS_NONE
 * when nothing was needed, STATUS_FAILED with a message, or STATUS_DONE with version, path and
 * checksum.
 */
package app.cert2;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.elnoren.library.async2.CallData;
import com.elnoren.securitylib.cert.OnlineCert;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener1;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;

import asynctask.AsyncTasks;
import app.cert.CertChecker;
import app.cert.CertManager;
import app.cert.CertUpdateInfo;
import app.net2.NetworkManager;
import app.util4.HashUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 在线证书刷新器:下载新证书 + MD5 校验。
 *
 * <p>职责:
 * <ol>
 *   <li>对比 md5 / certificateVersion 决策是否需要下载；</li>
 *   <li>同版本下缺失/md5 不符时回落下载；</li>
 *   <li>下载到 {@code .temp} 后视情况 rename 为正式证书并重新校验；</li>
 *   <li>封装证书错误通知。</li>
 * </ol>
 */
public class OnlineCertUpdater implements CertChecker {

    /**
     * The LiveData returned here holds nothing until the inner LiveData from the check emits and
     * switchMap switches to the download or abort result.
     */
    @Override
    public LiveData<CertUpdateInfo> check(Context context, OnlineCert source, OnlineCert local) {
        return Transformations.switchMap(checkUpToDate(context, source, local),
                upToDate -> downloadIfNeeded(context, source, upToDate));
    }

    /**
     * Runs the comparison off the caller's thread and converts its CallData wrapper into a plain
     * Boolean.
     */
    public final LiveData<Boolean> checkUpToDate(final Context context, final OnlineCert source, final OnlineCert local) {
        return Transformations.map(AsyncTasks.executeParallel(() -> isUpToDate(source, local, context)).execute(),
                data -> isCheckResultUpToDate(data));
    }

    /**
     * A failed call, for example when hashing the local file throws, counts as not up to date and
     * therefore leads to a download.
     */
    public static Boolean isCheckResultUpToDate(CallData<Boolean> c) {
        return c.isSuccess() && c.getData();
    }

    // 返回 true 表示本地证书无需更新
    public static Boolean isUpToDate(OnlineCert source, OnlineCert local, Context context) throws Throwable {
        // With source 3 and local 5, the result is true, so there is no downgrade. With both at 4,
        // it is true only if the version-4 file exists and source's MD5 is empty or matches the
        // file's hash. With source 6 and local 5, it is false.
        if (source.getCertificateVersion() < local.getCertificateVersion()) {
            return Boolean.TRUE;
        } else if (source.getCertificateVersion() == local.getCertificateVersion()) {
            File cert = CertManager.getCertFile(context, local.getCertificateVersion());
            return cert.exists() && (TextUtils.isEmpty(source.getCertificateMd5()) || TextUtils.equals(HashUtil.md5OfFile(cert), source.getCertificateMd5()));
        }
        return Boolean.FALSE;
    }

    /**
     * Called by switchMap for each emitted check result; the Boolean is unboxed here.
     */
    private LiveData<CertUpdateInfo> downloadIfNeeded(final Context context, final OnlineCert source, Boolean upToDate) {
        if (upToDate) {
            // nothing to download
            MutableLiveData<CertUpdateInfo> result = new MutableLiveData<>();
            // STATUS_NONE means nothing was done, STATUS_FAILED means failed and STATUS_DONE means
            // success.
            result.postValue(abortResult());
            return result;
        } else {
            // download now
            return downloadCert(context, source);
        }
    }

    /**
     * Builds a STATUS_FAILED result carrying the given message for observers.
     */
    public final CertUpdateInfo failResultFrom(String message) {
        CertUpdateInfo result = new CertUpdateInfo();
        result.setStatus(CertUpdateInfo.STATUS_FAILED);
        result.setMessage(message);
        return result;
    }

    /**
     * A STATUS_NONE result, meaning no download was attempted.
     */
    public final CertUpdateInfo abortResult() {
        CertUpdateInfo result = new CertUpdateInfo();
        result.setStatus(CertUpdateInfo.STATUS_NONE);
        return result;
    }

    /**
     * Returns the LiveData at once; the listener and the verify thread post the outcome into it
     * later.
     */
    public final LiveData<CertUpdateInfo> downloadCert(Context context, final OnlineCert source) {
        final MutableLiveData<CertUpdateInfo> result = new MutableLiveData<>();
        // download new cert
        final File certDir = CertManager.getVersionDir(context, source.getCertificateVersion());
        // Creates the version directory before okdownload writes into it.
        if (!certDir.exists()) {
            certDir.mkdirs();
        }
        final String certFileName = CertManager.getCertFileName(context);
        final String tempName = certFileName + ".temp";
        File tempFile = new File(certDir, tempName);
        // Removes a leftover temp file so the new download starts from empty rather than reusing
        // partial bytes.
        if (tempFile.exists()) {
            tempFile.delete();
        }
        // Uses a single connection, sends progress callbacks no more often than every 20 ms, and
        // adds the headers from buildHeaders.
        DownloadTask.Builder builder = new DownloadTask.Builder(source.getCertificateUrl(), certDir)
                .setFilename(tempName).setHeaderMapFields(buildHeaders())
                .setMinIntervalMillisCallbackProcess(20).setConnectionCount(1);
        // setPassIfAlreadyCompleted(false) and build() build the task; enqueue(...) registers the listener that posts the outcome
        // into result.
        DownloadTask task = builder.setPassIfAlreadyCompleted(false).build();
        task.enqueue(new DownloadListener1() {
            @Override
            public void connected(@NonNull DownloadTask task, int blockCount, long currentOffset, long totalLength) {

            }

            @Override
            public void taskStart(@NonNull DownloadTask task, @NonNull Listener1Assist.Listener1Model info) {

            }

            @Override
            public void retry(@NonNull DownloadTask task, @NonNull ResumeFailedCause cause) {
                // the task goes on; taskEnd posts the final result
            }

            // Only a COMPLETED end with the temp file present promotes the download. Every other
            // cause posts a failure with realCause's message or a fixed text.
            @Override
            public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause, @NonNull Listener1Assist.Listener1Model info) {
                if (cause == EndCause.COMPLETED) {
                    File tempFile = new File(certDir, tempName);
                    if (tempFile.exists()) {
                        File newCert = new File(certDir, certFileName);
                        // Any existing certificate is deleted first so the renamed temp file can
                        // take its name.
                        if (newCert.exists()) {
                            newCert.delete();
                        }
                        tempFile.renameTo(newCert);
                        // The MD5 is computed on a new thread, and postValue is used because the
                        // result is posted from off the main thread.
                        new Thread(() -> postVerifiedResult(newCert, source, result)).start();
                    } else {
                        result.postValue(failResultFrom(realCause != null ? realCause.getMessage() : "oaid cert download fail"));
                    }
                } else {
                    result.postValue(failResultFrom(realCause != null ? realCause.getMessage() : "oaid cert download fail"));
                }
            }

            @Override
            public void progress(@NonNull DownloadTask task, long currentOffset, long totalLength) {

            }
        });
        return result;
    }

    /**
     * The hash must equal source's MD5 exactly; the empty-MD5 allowance in isUpToDate does not
     * apply here.
     */
    private void postVerifiedResult(File cert, OnlineCert source, MutableLiveData<CertUpdateInfo> result) {
        // verify
        String md5 = HashUtil.md5OfFile(cert);
        if (TextUtils.equals(md5, source.getCertificateMd5())) {
            CertUpdateInfo success = new CertUpdateInfo();
            success.setStatus(CertUpdateInfo.STATUS_DONE);
            success.setVersion(source.getCertificateVersion());
            success.setFilePath(cert.getAbsolutePath());
            success.setChecksum(source.getCertificateMd5());
            result.postValue(success);
        } else {
            // checksum判断返回失败结果
            result.postValue(failResultFrom("md5 check fail"));
        }
    }

    /**
     * okdownload takes each header as a list of values; each list here holds one value, User-Agent
     * and Accept-Language from NetworkManager.
     */
    public final Map<String, List<String>> buildHeaders() {
        Map<String, List<String>> m = new HashMap<>();
        List<String> ua = new ArrayList<>();
        ua.add(NetworkManager.getUserAgent());
        List<String> lan = new ArrayList<>();
        lan.add(NetworkManager.getDefaultAcceptLanguage());
        m.put("User-Agent", ua);
        m.put("Accept-Language", lan);
        return m;
    }
}
