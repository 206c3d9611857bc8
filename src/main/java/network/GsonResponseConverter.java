/*
 * Adapts a ResponseConverter to Retrofit's Converter interface, passing the raw body straight to
 * it without looking at the target type.
 */
package network;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public class GsonResponseConverter<T> implements Converter<ResponseBody, T> {

    public ResponseConverter<T> converter;

    public GsonResponseConverter(ResponseConverter<T> converter) {
        this.converter = converter;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        return converter.convert(value);
    }
}
