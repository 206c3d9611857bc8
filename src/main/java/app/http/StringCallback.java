/*
 * Reads the response body as text and posts one ApiResponse to its StringLiveData. A 2xx body
 * posts success. Transport failures, read errors, a missing body and non-2xx statuses post an
 * error.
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

public class StringCallback implements Callback {

    public final StringLiveData liveData;

    public StringCallback(StringLiveData liveData) {
        this.liveData = liveData;
    }

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException ex) {
        StringLiveData.postFailure(liveData, ApiResponse.error(ex));
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
        if (response.isSuccessful()) {
            ResponseBody value = response.body();
            String string;
            try {
                // string() reads the whole body and closes it. An empty body yields an empty
                // string rather than null, so only a missing body reaches the null check.
                string = value != null ? value.string() : null;
            } catch (IOException ex) {
                // A read failure is reported like a network failure, so it carries no response.
                onFailure(call, ex);
                return;
            }
            if (string == null && HttpCall.getConfig(liveData.httpCall).config.retryOnFailure) {
                StringLiveData.postNullBodyError(liveData, ApiResponse.error(response, new NullBodyException()));
            } else {
                StringLiveData.postSuccess(liveData, ApiResponse.success(response, string));
            }
        } else {
            // Statuses outside 200 to 299 carry ServerException with the code; e.g. a 401 gives
            // ServerException(401).
            StringLiveData.postServerError(liveData, ApiResponse.error(response, new ServerException(response.code())));
        }
    }
}
