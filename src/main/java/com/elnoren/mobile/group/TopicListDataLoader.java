/*
 * Background loader that fetches JSON text from the URL passed in its Bundle under "url". It
 * parses the text into a TTopicDataList whose element type is the dataClass given at construction.
 * loadInBackground does not let exceptions escape: an empty URL, an empty response or any thrown
 * exception becomes an error result with result 0 and a message. onStartLoading forces a fresh
 * load every time the loader starts.
 */
package com.elnoren.mobile.group;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.content.AsyncTaskLoader;

import com.elnoren.library.network.ApiDataEmptyException;
import com.gartetor.R;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.StringUtils3;

import app.error.ErrorMessages;
import app.sso.HttpHelper;
import app.content.GsonHolder;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 从接口加载数据的Loader
 */
public class TopicListDataLoader<T> extends AsyncTaskLoader<TTopicDataList<T>> {
    /**
     * Bundle key the constructor reads the URL from. With no Bundle the URL stays null and loading
     * returns the empty-URL error.
     */
    public static final String URL_KEY = "url";
    public String url;
    public Context context;
    public Class dataClass;

    public TopicListDataLoader(Context context, Bundle args, Class dataClass) {
        super(context);
        this.context = context;
        if (args != null) {
            url = args.getString(URL_KEY);
        }
        this.dataClass = dataClass;
    }

    /**
     * Builds a ParameterizedType by hand so Gson learns the element type, which type erasure
     * removes at runtime. For example, type(TTopicDataList.class, X.class) stands for
     * TTopicDataList<X>. The owner is null because the type is not nested.
     */
    public static ParameterizedType type(final Class raw, final Type... args) {
        return new ParameterizedType() {
            @Override
            public Type getRawType() {
                return raw;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }

            @Override
            public Type[] getActualTypeArguments() {
                return args;
            }
        };
    }


    @Override
    public TTopicDataList<T> loadInBackground() {
        TTopicDataList<T> result = null;
        try {
            // A missing URL returns an error at once, without any network call.
            if (StringUtils3.isEmpty(url)) {
                String errorMsg = context.getString(R.string.exception_url_is_empty);
                return buildErrorResult(context, null, errorMsg);
            }
            String response = HttpHelper.getText(url);
            if (StringUtils3.isEmpty(response)) {
                // Thrown here so the catch below turns it into an error result with the
                // exception's message.
                throw new ApiDataEmptyException();
            }

            final ParameterizedType type = type(TTopicDataList.class, dataClass);
            result = (TTopicDataList<T>) GsonHolder.gson().fromJson(response, type);

            // On success, data and its list are set to empty values when absent. Callers can then
            // read getData().getList() without checking for null.
            if (result.getData() == null) {
                result.setData(new TTopicList<T>());
            }

            if (result.getData().getList() == null) {
                result.getData().setList(new ArrayList<T>());
            }

        } catch (Exception e) {
            e.printStackTrace();
            result = buildErrorResult(context, e, null);
        }
        return result;
    }

    @Override
    public void onStartLoading() {
        // Forces a load on every start instead of keeping an earlier result.
        forceLoad();
    }

    /**
     * Result 0 marks a failure. When an exception is given, its message is used and errorMsg is
     * ignored.
     */
    public final TTopicDataList<T> buildErrorResult(Context context, Exception e, String errorMsg) {
        TTopicDataList<T> errorResult = new TTopicDataList<T>();
        errorResult.setResult(0);
        if (e != null) {
            errorResult.setErrorMsg(ErrorMessages.getMessage(e));
        } else {
            errorResult.setErrorMsg(errorMsg);
        }
        return errorResult;
    }
}
