/*
 * A Retrofit converter factory that hands out up to three fixed converters (response body, request
 * body and string) no matter which type or annotations are asked for. A slot left null falls back
 * to the base Converter.Factory method, which returns null so Retrofit moves on to the next
 * registered factory. Because a non-null slot answers every lookup of its kind, registering this
 * factory ahead of others makes it win for all types.
 */
package app.net.livedata;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class ConverterFactory extends Converter.Factory {

    @Nullable
    public final Converter<ResponseBody, ?> responseConverter;

    @Nullable
    public final Converter<?, RequestBody> requestConverter;

    @Nullable
    public final Converter<?, String> stringConverter;

    /**
     * Any of the three converters may be null; only the non-null ones take part in lookups.
     */
    public ConverterFactory(@Nullable ResponseBodyConverter<?> responseConverter, @Nullable RequestBodyConverter<?> requestConverter, @Nullable StringConverter<?> stringConverter) {
        this.responseConverter = responseConverter;
        this.requestConverter = requestConverter;
        this.stringConverter = stringConverter;
    }

    public static ConverterFactory create(@Nullable ResponseBodyConverter<?> responseConverter, @Nullable RequestBodyConverter<?> requestConverter, @Nullable StringConverter<?> stringConverter) {
        return new ConverterFactory(responseConverter, requestConverter, stringConverter);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(@NonNull Type type, @NonNull Annotation[] parameterAnnotations, @NonNull Annotation[] methodAnnotations, @NonNull Retrofit retrofit) {

        if (requestConverter != null) {
            return requestConverter;
        }
        return super.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
    }

    /**
     * The same response converter is returned for every declared body type.
     */
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(@NonNull Type type, @NonNull Annotation[] annotations, @NonNull Retrofit retrofit) {
        if (responseConverter != null) {
            return responseConverter;
        }
        return super.responseBodyConverter(type, annotations, retrofit);
    }

    @Override
    public Converter<?, String> stringConverter(@NonNull Type type, @NonNull Annotation[] annotations, @NonNull Retrofit retrofit) {
        if (stringConverter != null) {
            return stringConverter;
        }
        return super.stringConverter(type, annotations, retrofit);
    }
}
