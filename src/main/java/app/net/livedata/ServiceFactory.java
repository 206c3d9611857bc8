/*
 * Assembles a Retrofit instance from options gathered in ServiceFactoryBuilder and exposes it for
 * creating service interfaces. Base URL, client, call factory, executor and validation settings go
 * straight into the wrapped Retrofit.Builder. Converters and call adapter factories are held in
 * fields until the ServiceFactory constructor registers them. That order matters, because Retrofit
 * consults factories in the order they were added and the first non-null answer wins.
 */
package app.net.livedata;

import androidx.annotation.NonNull;

import app.http.ClientProvider;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;

public class ServiceFactory {

    public final Retrofit retrofit;

    public ServiceFactory(ServiceFactoryBuilder builder) {

        // The single-converter slots are registered first, ahead of every added factory, so a set
        // slot takes every lookup of its kind.
        if (builder.responseConverter != null || builder.requestConverter != null || builder.stringConverter != null) {
            builder.retrofitBuilder.addConverterFactory(ConverterFactory.create(builder.responseConverter, builder.requestConverter, builder.stringConverter));
        }

        // Added converter factories keep the order in which addConverterFactory was called.
        for (Converter.Factory factory : builder.converterFactories) {
            builder.retrofitBuilder.addConverterFactory(factory);
        }

        // The factory from setConverterFactory is registered after the list, so it is consulted
        // last among these.
        if (builder.converterFactory != null) {
            builder.retrofitBuilder.addConverterFactory(builder.converterFactory);
        }

        // Added call adapter factories come before the LiveData factory, so they get first pick of
        // each return type.
        for (CallAdapter.Factory factory : builder.callAdapterFactories) {
            builder.retrofitBuilder.addCallAdapterFactory(factory);
        }
        if (builder.callAdapterFactory != null) {
            builder.retrofitBuilder.addCallAdapterFactory(builder.callAdapterFactory);
        }
        // Retrofit.Builder.build throws without a base URL, so one of the setBaseUrl overloads
        // must be called before build or create.
        retrofit = builder.retrofitBuilder.build();

    }

    /**
     * A mutable collector of options; every setter returns this so calls can be chained.
     */
    public static class ServiceFactoryBuilder {

        public LiveDataCallAdapterFactory callAdapterFactory;

        public List<CallAdapter.Factory> callAdapterFactories = new ArrayList<>();

        public Converter.Factory converterFactory;

        public List<Converter.Factory> converterFactories = new ArrayList<>();

        public ResponseBodyConverter<?> responseConverter;

        public RequestBodyConverter<?> requestConverter;

        public StringConverter<?> stringConverter;

        public Retrofit.Builder retrofitBuilder;

        {
            // Every builder starts with the LiveData adapter that posts null bodies as successes;
            // setCallAdapterFactory replaces it.
            callAdapterFactory = LiveDataCallAdapterFactory.createDefault();
        }

        /**
         * The client given here can be replaced later by either setClient overload.
         */
        public ServiceFactoryBuilder(@NonNull OkHttpClient client) {
            retrofitBuilder = new Retrofit.Builder().client(client);
        }

        public ServiceFactoryBuilder setBaseUrl(@NonNull String url) {
            retrofitBuilder.baseUrl(url);
            return this;
        }

        public ServiceFactoryBuilder setBaseUrl(@NonNull URL url) {
            retrofitBuilder.baseUrl(url);
            return this;
        }

        public ServiceFactoryBuilder setBaseUrl(@NonNull HttpUrl baseUrl) {
            retrofitBuilder.baseUrl(baseUrl);
            return this;
        }

        public ServiceFactoryBuilder setCallFactory(@NonNull Call.Factory factory) {
            retrofitBuilder.callFactory(factory);
            return this;
        }

        public ServiceFactoryBuilder setCallbackExecutor(@NonNull Executor executor) {
            retrofitBuilder.callbackExecutor(executor);
            return this;
        }

        public ServiceFactoryBuilder setValidateEagerly(boolean validateEagerly) {
            retrofitBuilder.validateEagerly(validateEagerly);
            return this;
        }

        public ServiceFactoryBuilder setClient(@NonNull OkHttpClient client) {
            retrofitBuilder.client(client);
            return this;
        }

        /**
         * The provider's client is read once, at the moment this is called.
         */
        public ServiceFactoryBuilder setClient(@NonNull ClientProvider provider) {
            retrofitBuilder.client(provider.getClient());
            return this;
        }

        public ServiceFactoryBuilder addCallAdapterFactory(@NonNull CallAdapter.Factory factory) {
            callAdapterFactories.add(factory);
            return this;
        }

        public ServiceFactoryBuilder setCallAdapterFactory(@NonNull LiveDataCallAdapterFactory factory) {
            callAdapterFactory = factory;
            return this;
        }

        public ServiceFactoryBuilder addConverterFactory(@NonNull Converter.Factory factory) {
            converterFactories.add(factory);
            return this;
        }

        public ServiceFactoryBuilder setConverterFactory(@NonNull Converter.Factory factory) {
            converterFactory = factory;
            return this;
        }

        public ServiceFactoryBuilder setResponseConverter(@NonNull ResponseBodyConverter<?> converter) {
            responseConverter = converter;
            return this;
        }

        public ServiceFactoryBuilder setRequestConverter(@NonNull RequestBodyConverter<?> converter) {
            requestConverter = converter;
            return this;
        }

        public ServiceFactoryBuilder setStringConverter(@NonNull StringConverter<?> converter) {
            stringConverter = converter;
            return this;
        }

        @NonNull
        public ServiceFactory build() {
            return new ServiceFactory(this);
        }

        /**
         * Builds a new ServiceFactory, and with it a new Retrofit, on each call, then creates the
         * proxy for the interface cls.
         */
        @NonNull
        public <T> T create(Class<T> cls) {
            return build().retrofit.create(cls);
        }
    }
}
