/*
 * Retrofit converter factory that serializes request bodies to JSON with its own Gson and parses
 * every response body with one supplied ResponseConverter.
 */
package network;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class ConverterFactory extends Converter.Factory {

    public Gson gson = new Gson();

    public ResponseConverter<?> converter;

    public ConverterFactory(ResponseConverter<?> converter) {
        this.converter = converter;
    }

    public static ConverterFactory create(ResponseConverter<?> converter) {
        return new ConverterFactory(converter);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                          Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations,
                                                          Retrofit retrofit) {
        // Unchecked cast so the adapter can take any value of the declared type.
        TypeAdapter<Object> adapter = (TypeAdapter<Object>) gson.getAdapter(com.google.gson.reflect.TypeToken.get(type));
        return new GsonRequestConverter<>(gson, adapter);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type,
                                                            Annotation[] annotations,
                                                            Retrofit retrofit) {
        // The declared type is ignored and null is never returned, so every response, whatever its
        // type, goes to the same converter and no later converter factory is asked.
        return new GsonResponseConverter(converter);
    }
}
