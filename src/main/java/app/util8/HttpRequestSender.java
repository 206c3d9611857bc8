/*
 * Sends HTTP requests described by RKHttpRequest through one shared OkHttp client and reports each
 * outcome as an HttpResult carrying a numeric result code. processRequest builds a GET, a JSON
 * POST, an empty POST or a multipart upload with progress reporting. It enqueues the call
 * asynchronously and stores it in the calls map under the requester id, so cancelRequest can reach
 * it. On completion, parseHttpResponse maps the HTTP status and either keeps the body text or
 * streams it to a local file, and then the callback runs. SslUtils supplies TLS pieces that pass
 * certificate and host checks to the platform defaults.
 */
package app.util8;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebSettings;

import com.elnoren.mobile.util.ProgressListener;
import com.elnoren.mobile.util.ProgressRequestBody;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSOkHttp3Instrumentation;
import com.zalveto.conferenceengine.ZalveToConferenceEngine;
import com.zalveto.conferenceengine.common.http.RKHttpProgress;
import com.zalveto.conferenceengine.common.http.RKHttpRequest;

import app.http2.HttpCallback2;
import app.http3.HttpResult;
import app.rtc.AppLog;
import util.log.Logger2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class HttpRequestSender {

    /**
     * Next number for generated requester ids; only generateTempName reads and advances it,
     * cycling from 1 to 1000.
     */
    public static int requestCounter = 1;// id tag

    /**
     * Calls in flight, keyed by requester id; an entry is added on enqueue and removed on
     * response, failure or cancellation. A second request with the same id replaces the first
     * entry, and the earlier call can then no longer be reached by id.
     */
    public static final ConcurrentHashMap<String, Call> calls = new ConcurrentHashMap<String, Call>();

    /**
     * Routes OkHttp's log lines to AppLog; at the BODY level set below, headers and full request
     * and response bodies are logged.
     */
    public static final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
        @Override
        public void log(String message) {
            AppLog.debug("RKConfHttpUtils", "LoggingInterceptor--: " + message);
        }
    });
    /**
     * Built once when the class loads and shared by every request. Connection failures are not
     * retried, so they go straight to onFailure with code 3; connecting may take up to 120
     * seconds.
     */
    public static final OkHttpClient client = NBSOkHttp3Instrumentation.builderInit(new OkHttpClient.Builder()
            .addInterceptor(loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY))
            .retryOnConnectionFailure(false)
            .connectTimeout(120, TimeUnit.SECONDS)
            .sslSocketFactory(SslUtils.createSocketFactory(),SslUtils.getDefaultTrustManager())
            .hostnameVerifier(SslUtils.createHostnameVerifier()));

    /**
     * Exposes the same live map as calls, not a copy.
     */
    public static ConcurrentHashMap getCalls() {
        return calls;
    }

    /**
     * Thin entry point that delegates to parseHttpResponse, which fills result from the status and
     * body.
     */
    public static void handleResponse(RKHttpRequest request, HttpResult result, Response response){
        parseHttpResponse(request, result, response);
    }

    /**
     * For the early error paths the result is delivered synchronously before returning; once the
     * call is enqueued, it is delivered later on OkHttp's callback thread. A null callback is
     * allowed and simply skips reporting.
     */
    public static void processRequest(final RKHttpRequest request, final HttpCallback2 callback) {
        // A request without an id gets a generated temp name, so its call can still be stored and
        // cancelled by id.
        if (request.requesterId == null || "".equals(request.requesterId)) {
            request.requesterId = generateTempName();
        }
        // One HttpResult is shared by every path below and filled in place before it reaches the
        // callback.
        final HttpResult result = new HttpResult(request.extraData, request.requesterId);

        // 检测本地路径是否为空
        if (RKHttpRequest.RequestType.FILE == request.requestType) {
            // A FILE request downloads into filePath, so without a path it fails with code 2
            // before any network use.
            if (request.filePath == null || "".equals(request.filePath)) {
                result.setResultCode(2);

                if (callback != null) {
                    callback.onResult(result);
                }
                return;
            }
        }

        // Stays null if the method is neither GET nor POST; that case is answered with code 2
        // further down.
        Request httpRequest = null;
        // GET sends only the URL; params and files are not used.
        if (RKHttpRequest.Method.GET == request.method) {
            httpRequest = new Request.Builder().url(request.url).get().removeHeader("User-Agent")
                    .addHeader("User-Agent", getUserAgent()).build();
        } else if (RKHttpRequest.Method.POST == request.method) {
            // With no files, the params go as one JSON object; with files, everything goes as
            // multipart form data.
            if (request.files == null || request.files.size() == 0) {
                if (request.params.size() > 0) {
                    MediaType jsonType = MediaType.parse("application/json; charset=utf-8");

                    JSONObject jsonObject = new JSONObject();

                    try {
                        for (String key : request.params.keySet()) {
                            Object value = request.params.get(key);
                            // org.json drops a key whose value is put as null, so null values
                            // become empty strings to keep every key in the body. Example: params
                            // {a=null, b=1} are sent as {"a":"","b":1}.
                            if (value == null) {
                                value = "";
                            }
                            jsonObject.put(key, value);
                        }
                    } catch (JSONException e) {
                        // Reached when put rejects a value, for example a NaN or infinite double;
                        // nothing is sent.
                        Logger2.logWithThrowable(Log.ERROR, "RKConfHttpUtils", String.format("processRequest--request=%s, exception info: %s", request.toString(), e.getMessage()), e);
                        result.setResultCode(2);//json的拼接异常，属于执行操作参数异常，返回错误码2
                        if (callback != null) {
                            callback.onResult(result);
                        }
                        return;
                    }

                    // String.valueOf calls toString on the object, which gives compact JSON text.
                    RequestBody paramsBody = RequestBody.create(jsonType, String.valueOf(jsonObject));

                    httpRequest = new Request.Builder().url(request.url).post(paramsBody).removeHeader("User-Agent")
                            .addHeader("User-Agent", getUserAgent()).build();
                } else {
                    // OkHttp requires a body for POST, so an empty one with no content type is
                    // sent when there are no params.
                    httpRequest = new Request.Builder().url(request.url).post(RequestBody.create((MediaType) null, new byte[0])).removeHeader("User-Agent")
                            .addHeader("User-Agent", getUserAgent()).build();
                }
            } else {
                MultipartBody.Builder bodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);

                if (request.params.size() > 0) {
                    for (String key : request.params.keySet()) {
                        // Text parts use the toString of each value; a null value becomes an empty
                        // field.
                        bodyBuilder.addFormDataPart(key, (request.params.get(key) != null ? request.params.get(key).toString() : ""));
                    }
                }

                for (String name : request.files.keySet()) {
                    File file = request.files.get(name);
                    // Null file entries are skipped; each other file is sent under its map key,
                    // with its own name as the filename.
                    if (file != null) {
                        // The content type is guessed from the path, falling back to
                        // application/octet-stream.
                        RequestBody fileBody = RequestBody.create(MediaType.parse(getMimeType(file.getAbsolutePath())), file);
                        bodyBuilder.addFormDataPart(name, file.getName(), fileBody);
                    }
                }

                RequestBody requestBody = bodyBuilder.build();

                // Wraps the multipart body so upload progress can be reported as bytes are
                // written.
                ProgressRequestBody progressRequestBody = new ProgressRequestBody(requestBody, new ProgressListener() {
                    @Override
                    public void onProgress(long progress, long total, boolean done) {
                        Logger2.log(Log.DEBUG, "RKConfHttpUtils", String.format("processRequest--onProgress--request=%s，total: %d, progress: %d", request, total, progress));

                        if (callback != null) {
                            // The percent is rounded up: 1 of 3 bytes gives ceil(33.3) = 34, and
                            // progress equal to total gives 100.
                            RKHttpProgress rkHttpProgress = new RKHttpProgress(request.requesterId,
                                    (int) (Math.ceil(progress * 100.0 / total)));
                            callback.onProgress(rkHttpProgress);
                        }
                    }
                });

                httpRequest = new Request.Builder().url(request.url).post(progressRequestBody).removeHeader("User-Agent")
                        .addHeader("User-Agent", getUserAgent()).build();
            }
        }

        // Only an unsupported method leaves httpRequest null at this point.
        if (httpRequest == null) {
            result.setResultCode(2);

            if (callback != null)
                callback.onResult(result);

            return;
        }

        Call call = client.newCall(httpRequest);
        // Registered before enqueue, so the call can be cancelled while it waits or runs.
        calls.put(request.requesterId, call);
        call.enqueue(new Callback() {

            @Override
            public void onResponse(Call call, Response response) {
                // Fills result from the status and body before the body is closed below; by this
                // point a file download has already streamed its data to disk.
                handleResponse(request, result, response);
                // Closing releases the connection even when the body was not read, for example on
                // a non-200 status.
                response.body().close();
                // Removes by id, so a newer call stored under the same id is removed as well.
                getCalls().remove(request.requesterId);
                Logger2.log(Log.DEBUG, "RKConfHttpUtils", String.format("processRequest--onResponse--request=%s, response result=%s", request.toString(), result.toString()));
                if (callback != null)
                    callback.onResult(result);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // Network errors, timeouts and cancellation all map to code 3; no HTTP status is
                // recorded.
                result.setResultCode(3);
                Logger2.logWithThrowable(Log.ERROR, "RKConfHttpUtils", String.format("processRequest--onFailure--request=%s，exception info: %s", request, e.getMessage()), e);
                getCalls().remove(request.requesterId);
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }


    /**
     * Copies the response body to file in 10 KB chunks, setting code 0 on success or 14 on any
     * exception. Both streams are closed in finally, and a partly written file is left in place on
     * failure.
     */
    public static void writeFile(File file, Response response, HttpResult result) {
        InputStream is = response.body().byteStream();
        byte[] buf = new byte[10240];
        int len = 0;
        OutputStream fos = null;
        try {
            fos = new FileOutputStream(file);

            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            result.setResultCode(0);
        } catch (Exception e) {
            result.setResultCode(14);
            Logger2.logWithThrowable(Log.ERROR, "RKConfHttpUtils", String.format("writeFile------requestId:%s--------Exception info = " + e.getMessage(), result.getRequesterId()), e);
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * The id "-1" cancels every tracked call and empties the map. Any other non-empty id removes
     * and cancels just that call, and unknown, null or empty ids do nothing. A call cancelled
     * before it completes still reports through onFailure.
     */
    public static void cancelRequest(String requestId) {
        if ("-1".equals(requestId)) {
            for (String id : calls.keySet()) {
                Call call = calls.get(id);
                if (call != null && !call.isCanceled()) {
                    call.cancel();
                }
            }
            calls.clear();
        } else {
            Call call = null;
            if (requestId != null && !"".equals(requestId)) {
                call = calls.remove(requestId);
            }
            if (call != null && !call.isCanceled()) {
                call.cancel();
            }
        }
    }

    /**
     * Synchronized, so concurrent callers never read and advance requestCounter at the same time.
     * Names run from temp1 to temp1000 and then restart at temp1, so ids repeat after 1000
     * generated names.
     */
    public static synchronized String generateTempName() {
        String name = String.format("temp%d", requestCounter);
        if (requestCounter >= 1000) {
            requestCounter = 1;
        } else {
            requestCounter++;
        }
        return name;
    }


    public static String getMimeType(String filePath) {
        // Unknown extensions give null or empty here, which falls back to the generic binary type
        // below.
        String contentTypeFor = URLConnection.getFileNameMap().getContentTypeFor(filePath);
        if (TextUtils.isEmpty(contentTypeFor)) contentTypeFor = "application/octet-stream";
        return contentTypeFor;
    }

    /**
     * Maps HTTP status to result codes: 0 -> 1, 200 -> 0, 404 -> 5, 408 and 504 -> 11, anything
     * else -> 12. On 200, exceptions while reading the body are logged; a file download's gives 14.
     */
    public static void parseHttpResponse(RKHttpRequest request, HttpResult result, Response response) {
        // The raw status is stored on result before it is mapped, so callers see both values.
        int httpCode = response.code();
        result.setHttpCode(httpCode);
        if (0 == httpCode) {
            result.setResultCode(1);
        } else {
            if (200 == httpCode) {
                result.setResultCode(0);
                try {
                    if (RKHttpRequest.RequestType.FILE == request.requestType) {
                        // A FILE request treats filePath as the download target.
                        File absolutePath = new File(request.filePath);

                        // Missing parent folders are created. For a bare name with no parent,
                        // getParentFile returns null, and the resulting exception lands in the
                        // catch below with code 14.
                        if (!absolutePath.getParentFile().exists()) {
                            absolutePath.getParentFile().mkdirs();
                        }

                        // Any existing file is deleted and recreated, so the download starts from
                        // an empty file.
                        if (absolutePath.exists()) {
                            absolutePath.delete();
                        }
                        absolutePath.createNewFile();
                        writeFile(absolutePath, response, result);
                    } else {
                        // string() reads the whole body into memory; a failure here is logged and
                        // leaves code 0 with no response text.
                        result.setResponseString(response.body().string());
                    }
                } catch (Exception e) {
                    if (RKHttpRequest.RequestType.FILE == request.requestType) {
                        result.setResultCode(14);
                    }
                    Logger2.logWithThrowable(Log.ERROR, "RKConfHttpUtils", String.format("parseHttpResponse--parseHttpResponse--request=%s, exception info=%s", request.toString(), e.getMessage()), e);
                }
            } else if (404 == httpCode) {
                result.setResultCode(5);
            } else if (408 == httpCode || 504 == httpCode) {
                result.setResultCode(11);
            } else {
                result.setResultCode(12);
            }
        }
    }

    /**
     * Prefers the WebView default user agent for the engine's app context and falls back to the
     * http.agent system property when that call throws.
     */
    public static String getUserAgent() {
        String userAgent = null;
        try {
            userAgent = WebSettings.getDefaultUserAgent(ZalveToConferenceEngine.appContext);
        } catch (Exception e) {
            userAgent = System.getProperty("http.agent");
        }

        StringBuffer sb = new StringBuffer();
        int length = userAgent.length();
        for (int i = 0; i < length; i++) {
            char c = userAgent.charAt(i);
            if (c > 31 && c < 127) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }

        return sb.toString();
    }


    /**
     * TLS helpers for the shared client: a socket factory whose trust checks go to the platform
     * default trust manager, and a host name verifier that uses the platform default.
     */
    public static class SslUtils {

        /**
         * Checks the host name with the platform's default verifier
         */
        public static HostnameVerifier createHostnameVerifier() {
            return new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    // The default verifier is looked up on every call, so a later
                    // HttpsURLConnection.setDefaultHostnameVerifier change takes effect here too.
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                }
            };
        }

        /**
         * Any setup failure is rethrown unchecked; because the shared client calls this during
         * class initialisation, such a failure stops the class from loading.
         */
        public static SSLSocketFactory createSocketFactory() {
            try {
                SSLContext sc = SSLContext.getInstance("SSL");
                // Certificate chains are checked by the system's default trust manager
                sc.init(null, createTrustManagers(), new java.security.SecureRandom());

                return sc.getSocketFactory();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * Returns one X509TrustManager that fetches the default trust manager on every check and
         * forwards to it. When none is available, client and server checks throw
         * CertificateException and the accepted issuer list is empty.
         */
        public static TrustManager[] createTrustManagers() {
            return new TrustManager[]{
                    new X509TrustManager() {
                        @Override
                        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                            X509TrustManager trustManager = getDefaultTrustManager();
                            if (trustManager == null) {
                                throw new CertificateException("No default trust manager");
                            }
                            trustManager.checkClientTrusted(chain, authType);
                        }

                        @Override
                        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                            X509TrustManager trustManager = getDefaultTrustManager();
                            if (trustManager == null) {
                                throw new CertificateException("No default trust manager");
                            }
                            trustManager.checkServerTrusted(chain, authType);
                        }

                        @Override
                        public X509Certificate[] getAcceptedIssuers() {
                            X509TrustManager trustManager = getDefaultTrustManager();
                            return trustManager != null ? trustManager.getAcceptedIssuers() : new X509Certificate[0];
                        }
                    }
            };
        }

        /**
         * Builds a fresh TrustManagerFactory on each call; initialising it with a null KeyStore
         * selects the system's default trusted certificates.
         */
        public static X509TrustManager getDefaultTrustManager() {
            try {
                TrustManagerFactory trustManagerFactory = TrustManagerFactory
                        .getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init((KeyStore) null);
                TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
                // Exactly one X509TrustManager is expected; any other arrangement throws, is
                // caught below and yields null.
                if (trustManagers.length != 1
                        || !(trustManagers[0] instanceof X509TrustManager)) {
                    throw new IllegalStateException("Unexpected default trust managers:"
                            + Arrays.toString(trustManagers));
                }
                return (X509TrustManager) trustManagers[0];
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
