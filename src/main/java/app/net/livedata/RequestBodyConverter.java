/*
 * A named converter type from a value to an OkHttp request body.
 */
package app.net.livedata;

import okhttp3.RequestBody;

import retrofit2.Converter;

public interface RequestBodyConverter<T> extends Converter<T, RequestBody> {
}
