/*
 * Retrofit callback that turns the outcome of one call into an ApiResponse and posts it to the
 * ApiLiveData that enqueued it. HTTP replies of any status go through fromResponse, and transport
 * failures go through error.
 */
package network;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApiCallback implements Callback {

    public final ApiLiveData apiLiveData;

    public ApiCallback(ApiLiveData apiLiveData) {
        this.apiLiveData = apiLiveData;
    }

    @Override
    public void onResponse(Call call,
                           Response response) {
        ApiLiveData.publishResult(apiLiveData, ApiResponse.fromResponse(response, ApiResponseCallAdapter.isThrowApiDataEmptyException(apiLiveData.callAdapter)));
    }

    @Override
    public void onFailure(Call call,
                          Throwable t) {
        ApiLiveData.publishError(apiLiveData, ApiResponse.error(t));
    }
}
