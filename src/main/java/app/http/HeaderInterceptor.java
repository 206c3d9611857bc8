/*
 * Adds headers to every request passing through: a subclass supplies name/value pairs, and
 * intercept copies them onto a rebuilt request before handing it down the chain. It extends
 * PriorityInterceptor so the client builder can order it among other interceptors; the no-argument
 * constructor uses priority 0.
 */
package app.http;

import android.util.Pair;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public abstract class HeaderInterceptor extends PriorityInterceptor {

    public HeaderInterceptor(int priority) {
        super(priority);
    }

    public HeaderInterceptor() {
        this(0);
    }

    @NonNull
    public abstract Pair<String, String>[] getHeaders();

    @SuppressWarnings("NullableProblems")
    @NonNull
    @Override
    public Response intercept(@NonNull Interceptor.Chain chain) throws IOException {
        // getHeaders is called for each request, so the values can change between calls.
        Pair<String, String>[] headers = getHeaders();
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        for (Pair<String, String> header : headers) {
            if (header.first != null && header.second != null) {
                // header replaces any existing value of the same name instead of adding a second
                // one; pairs with a null half are skipped.
                builder.header(header.first, header.second);
            }
        }
        return chain.proceed(builder.build());
    }
}
