/*
 * Converts an enqueued call's response with the ParsedLiveData's converter and posts one
 * ApiResponse. IOExceptions from the call or the converter go through onFailure and carry no
 * response. Converter RuntimeExceptions, null results and non-2xx statuses are posted with the
 * response.
 */
package app.http;

import androidx.annotation.NonNull;

import com.elnoren.android.cxhttp.NullBodyException;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ParsedCallback implements Callback {

    public final ParsedLiveData liveData;

    public ParsedCallback(ParsedLiveData liveData) {
        this.liveData = liveData;
    }

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException ex) {
        ParsedLiveData.postFailure(liveData, ApiResponse.error(ex));
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
        ApiResponse<?> apiResponse;
        if (response.isSuccessful()) {
            try {
                Object value = null;
                ResponseBody body = response.body();
                if (body != null) {
                    //noinspection unchecked
                    value = liveData.converter.convert(body);
                }
                // A null result, whether from a missing body or from the converter, counts as an
                // error only when retryOnFailure is set; otherwise it is a success with a null
                // value.
                apiResponse = value == null && HttpCall.getConfig(liveData.httpCall).config.retryOnFailure
                        ? ApiResponse.error(response, new NullBodyException())
                        : ApiResponse.success(response, value);
            } catch (RuntimeException ex) {
                apiResponse = ApiResponse.error(response, ex);
            } catch (IOException ex) {
                onFailure(call, ex);
                return;
            }
        } else {
            // Unlike the other callbacks, a non-2xx status is posted with the response only and
            // carries no exception.
            apiResponse = ApiResponse.error(response, null);
        }
        // postSuccess posts every outcome here; the ApiResponse itself marks whether it is a
        // success or an error.
        ParsedLiveData.postSuccess(liveData, apiResponse);
    }
}
