/*
 * Loads a list from a URL on a background thread and returns it as a TContactDataList of the
 * element class given at construction. loadInBackground fetches the text with HttpHelper, builds a
 * parameterized Type with type() so Gson can fill the generic element type, and replaces a missing
 * data object or list with an empty one. An empty URL, an empty reply or a thrown exception each
 * becomes a result from buildErrorResult with result 0 rather than an exception.
 */
package com.elnoren.study.contacts.manager;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.content.AsyncTaskLoader;

import com.elnoren.study.contacts.bean.TContactDataList;
import com.gartetor.to.TList;
import com.gartetor.R;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import app.content.GsonHolder;
import app.sso.HttpHelper;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;

@Deprecated
public class DataListLoader<T> extends AsyncTaskLoader<TContactDataList<T>> {

    public Context context;
    public String url;
    public Class dataClass;

    /**
     * args must hold the URL under the key url; a missing key leaves url null, which
     * loadInBackground turns into an error result.
     */
    public DataListLoader(Context context, Bundle args, Class cls) {
        super(context);
        this.context = context;
        this.url = args.getString("url");
        dataClass = cls;
    }

    @Override
    public void onStartLoading() {
        forceLoad();
    }

    /**
     * For example, type(TContactDataList.class, StudentClassMember.class) describes
     * TContactDataList<StudentClassMember>, which lets Gson create elements of that class instead
     * of generic maps.
     */
    public static ParameterizedType type(final Class raw, final Type... args) {
        return new ParameterizedType() {
            public Type getRawType() {
                return raw;
            }

            public Type[] getActualTypeArguments() {
                return args;
            }

            public Type getOwnerType() {
                return null;
            }
        };
    }

    public TContactDataList<T> buildErrorResult(Context context, Exception e, String exceptionInfo) {
        TContactDataList<T> dataResults = new TContactDataList<>();
        dataResults.setResult(0);
        if (e != null) {
            dataResults.setErrorMsg(ImageLoader2.getErrorMessage(context, e));
        } else {
            dataResults.setErrorMsg(exceptionInfo);
        }
        return dataResults;
    }

    @Override
    public TContactDataList<T> loadInBackground() {
        TContactDataList<T> dataResults;
        try {
            if (StringUtils3.isEmpty(url)) {
                dataResults = buildErrorResult(context, null, context.getString(R.string.exception_url_is_empty));
                return dataResults;
            }
            String responseData = HttpHelper.getText(url);
            if (StringUtils3.isEmpty(responseData)) {
                dataResults = buildErrorResult(context, null, context.getString(R.string.exception_data_get_error));
                return dataResults;
            }
            Type type = type(TContactDataList.class, dataClass);
            dataResults = (TContactDataList<T>) GsonHolder.gson().fromJson(responseData, type);
            // Filling in empty containers lets callers iterate the list without null checks even
            // when the reply has no data.
            if (dataResults.getData() == null) {
                dataResults.setData(new TList<T>());
            }
            if (dataResults.getData().getList() == null) {
                dataResults.getData().setList(new ArrayList<T>());
            }
            return dataResults;

        } catch (Exception e) {
            e.printStackTrace();
            dataResults = buildErrorResult(context, e, null);
        }
        return dataResults;
    }

}
