package http;

import androidx.annotation.NonNull;

import java.io.IOException;

import app.http2.ResponseTransformer;
import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * An OkHttp interceptor that hands every response to its response handler, which may read it or
 * replace it; with no handler the response passes unchanged.
 */
public class NetUtils implements Interceptor {
    private ResponseTransformer responseHandler;

    public NetUtils() {
    }

    public NetUtils(ResponseTransformer responseHandler) {
        this.responseHandler = responseHandler;
    }

    public void setResponseHandler(ResponseTransformer responseHandler) {
        this.responseHandler = responseHandler;
    }

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        ResponseTransformer handler = responseHandler;
        return handler != null ? handler.transform(response) : response;
    }
}
