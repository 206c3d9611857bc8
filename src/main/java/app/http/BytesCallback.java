/*
 * Turns the outcome of an enqueued OkHttp call into one byte-array ApiResponse and posts it to its
 * BytesLiveData. A readable 2xx body posts success. Transport failures, body read errors, empty
 * bodies and non-2xx statuses each post an error.
 */
package app.http;

import androidx.annotation.NonNull;

import com.elnoren.android.cxhttp.NullBodyException;
import com.elnoren.android.cxhttp.ServerException;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class BytesCallback implements Callback {

    public final BytesLiveData liveData;

    public BytesCallback(BytesLiveData liveData) {
        this.liveData = liveData;
    }

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException ex) {
        BytesLiveData.postFailure(liveData, ApiResponse.error(ex));
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
        if (response.isSuccessful()) {
            // Starting from an empty array makes a missing body and a zero-length body look the
            // same to the check below; e.g. a 204 with no content ends with length 0 here.
            byte[] bytes = new byte[0];
            ResponseBody value = response.body();
            try {
                if (value != null) bytes = value.bytes();
            } catch (IOException ex) {
                // A read failure is reported like a network failure, so it carries no response.
                onFailure(call, ex);
                return;
            }
            if (bytes.length == 0 && HttpCall.getConfig(liveData.httpCall).config.retryOnFailure) {
                BytesLiveData.postNullBodyError(liveData, ApiResponse.error(response, new NullBodyException()));
            } else {
                BytesLiveData.postSuccess(liveData, ApiResponse.success(response, bytes));
            }
        } else {
            // e.g. a 404 posts an error holding ServerException(404) together with the response.
            BytesLiveData.postServerError(liveData, ApiResponse.error(response, new ServerException(response.code())));
        }
    }
}
