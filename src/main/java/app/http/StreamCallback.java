/*
 * Posts one ApiResponse holding the response body stream to its StreamLiveData. Transport
 * failures, a missing body and non-2xx statuses post an error instead.
 */
package app.http;

import androidx.annotation.NonNull;

import com.elnoren.android.cxhttp.NullBodyException;
import com.elnoren.android.cxhttp.ServerException;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class StreamCallback implements Callback {

    public final StreamLiveData liveData;

    public StreamCallback(StreamLiveData liveData) {
        this.liveData = liveData;
    }

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException ex) {
        StreamLiveData.postFailure(liveData, ApiResponse.error(ex));
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
        if (response.isSuccessful()) {
            ResponseBody value = response.body();
            // The response is left open so observers can read the stream, and whoever consumes it
            // must close it to free the connection. The stream is null only when the body is
            // missing.
            InputStream stream = value != null ? value.byteStream() : null;
            if (stream == null && HttpCall.getConfig(liveData.httpCall).config.retryOnFailure) {
                StreamLiveData.postNullBodyError(liveData, ApiResponse.error(response, new NullBodyException()));
            } else {
                StreamLiveData.postSuccess(liveData, ApiResponse.success(response, stream));
            }
        } else {
            // e.g. a 500 posts ServerException(500) together with the response.
            StreamLiveData.postServerError(liveData, ApiResponse.error(response, new ServerException(response.code())));
        }
    }
}
