/*
 * Wraps one OkHttp Call built from an HttpClient's OkHttpClient and its request. It offers
 * blocking readers for a stream, bytes, text or a converted value, plus LiveData adapters that
 * enqueue the call instead. An OkHttp Call runs only once, so each HttpCall supports only one of
 * execute, enqueue, a blocking reader or a started LiveData; a second attempt throws
 * IllegalStateException. The retryOnFailure flag of the HttpRequest2 config decides whether an
 * empty body is reported as NullBodyException or returned as is.
 */
package app.http;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import com.elnoren.android.cxhttp.NullBodyException;
import com.elnoren.android.cxhttp.ServerException;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Timeout;

public class HttpCall {

    public final Call call;
    public final HttpClient config;

    public HttpCall(@NonNull HttpClient config) {
        this.config = config;
        // The Call is created here, so the request is fixed when the HttpCall is constructed.
        this.call = config.client.newCall(config.config.request);
    }

    /**
     * Returns the live body stream without closing the response, so the caller must close the
     * stream to release the connection. A non-2xx response is closed first and raises
     * ServerException with its status code.
     */
    public InputStream openStream() throws IOException {
        Response response = execute();
        if (!response.isSuccessful()) {
            response.close();
            throw new ServerException(response.code());
        }

        ResponseBody value = response.body();
        InputStream stream = value != null ? value.byteStream() : null;
        if (stream == null && config.config.retryOnFailure) throw new NullBodyException();
        return stream;
    }

    public byte[] bytes() throws IOException {
        // try-with-resources closes the response once the body has been read fully into memory.
        try (Response response = execute()) {
            if (!response.isSuccessful()) throw new ServerException(response.code());

            // A missing body and a zero-length body both end with length 0 here.
            byte[] bytes = new byte[0];
            ResponseBody value = response.body();
            if (value != null) bytes = value.bytes();
            if (bytes.length == 0 && config.config.retryOnFailure) throw new NullBodyException();
            return bytes;
        }
    }

    public void cancel() {
        call.cancel();
    }

    public void enqueue(Callback callback) {
        call.enqueue(callback);
    }

    @NonNull
    public Response execute() throws IOException {
        return call.execute();
    }

    public boolean isCanceled() {
        return call.isCanceled();
    }

    public boolean isExecuted() {
        return call.isExecuted();
    }

    /**
     * Each adapter wraps this same call, so only the first LiveData to become active can run it.
     */
    public LiveData<ApiResponse<byte[]>> asBytesLiveData() {
        return new BytesLiveData(this);
    }

    public <T> LiveData<ApiResponse<T>> asParsedLiveData(@NonNull ResponseBodyConverter<T> converter) {
        return new ParsedLiveData(this, converter);
    }

    public LiveData<ApiResponse<InputStream>> asStreamLiveData() {
        return new StreamLiveData(this);
    }

    public LiveData<ApiResponse<String>> asStringLiveData() {
        return new StringLiveData(this);
    }

    @NonNull
    public Request request() {
        return call.request();
    }

    /**
     * Never throws. An IOException from execute or from the converter becomes an error without a
     * response. A RuntimeException from the converter becomes an error with the response. A
     * non-2xx status becomes an error with a null exception.
     */
    public <T> ApiResponse<T> parse(@NonNull ResponseBodyConverter<T> converter) {
        ApiResponse<T> apiResponse;
        try {
            Response response = execute();
            if (response.isSuccessful()) {
                T value = null;
                try {
                    ResponseBody body = response.body();
                    if (body != null) value = converter.convert(body);
                    apiResponse = value == null && config.config.retryOnFailure
                            ? ApiResponse.error(response, new NullBodyException())
                            : ApiResponse.success(response, value);
                } catch (RuntimeException ex) {
                    apiResponse = ApiResponse.error(response, ex);
                }
            } else {
                apiResponse = ApiResponse.error(response, null);
            }
        } catch (IOException ex) {
            apiResponse = ApiResponse.error(ex);
        }
        return apiResponse;
    }

    public String string() throws IOException {
        try (Response response = execute()) {
            if (!response.isSuccessful()) throw new ServerException(response.code());

            ResponseBody value = response.body();
            // string() reads the whole body using its content-type charset. An empty body gives an
            // empty, non-null string and is returned, so only a missing body reaches the null
            // check.
            String body = value != null ? value.string() : null;
            if (body == null && config.config.retryOnFailure) throw new NullBodyException();
            return body;
        }
    }

    @NonNull
    public Timeout timeout() {
        return call.timeout();
    }

    /**
     * Static accessor the callbacks use to reach the retryOnFailure flag.
     */
    public static HttpClient getConfig(HttpCall call) {
        return call.config;
    }
}
