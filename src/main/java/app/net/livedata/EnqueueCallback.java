/*
 * A Retrofit callback that turns the outcome of a call into an ApiResponse and posts it to the
 * owning CallLiveData. A transport or conversion failure becomes an error carrying the throwable;
 * an HTTP response is split by its status code.
 */
package app.net.livedata;

import androidx.annotation.NonNull;

import com.elnoren.android.cxhttp.NullBodyException;
import com.elnoren.android.cxhttp.ServerException;

import app.http.ApiResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EnqueueCallback implements Callback {

    public final CallLiveData callLiveData;

    public EnqueueCallback(CallLiveData callLiveData) {
        this.callLiveData = callLiveData;
    }

    @Override
    public void onFailure(@NonNull Call call, @NonNull Throwable e) {
        callLiveData.postValue(ApiResponse.error(e));
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) {
        // isSuccessful covers status codes 200 to 299.
        if (response.isSuccessful()) {
            Object data = response.body();
            // A successful response can still have a null body, for example a 204. Unless the
            // adapter's throwOnNullBody is set, it is posted as a success with null data.
            if (data == null) {
                if (callLiveData.adapter.throwOnNullBody) {
                    callLiveData.postValue(ApiResponse.error(response.raw(), new NullBodyException()));
                    return;
                }
            }
            callLiveData.postValue(ApiResponse.success(response.raw(), data));
        } else {
            // For a non-2xx status such as 404, the code is wrapped in a ServerException and
            // posted together with the raw response.
            callLiveData.postValue(ApiResponse.error(response.raw(), new ServerException(response.code())));
        }
    }
}
