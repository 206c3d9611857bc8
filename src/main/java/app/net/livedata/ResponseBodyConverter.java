/*
 * A named converter type from an OkHttp response body to a value.
 */
package app.net.livedata;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public interface ResponseBodyConverter<T> extends Converter<ResponseBody, T> {
}
