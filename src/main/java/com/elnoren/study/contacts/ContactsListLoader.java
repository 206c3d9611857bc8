/*
 * Downloads a JSON reply and parses it into a TMsgList whose element class is chosen at run time.
 * loadList uses parameterizedType to build the type TMsgList<clazz>, so Gson creates elements of
 * that class. Every failure becomes a TMsgList with result 0 and an error message, so callers
 * always get a non-null result.
 */
package com.elnoren.study.contacts;

import android.content.Context;
import android.text.TextUtils;

import com.gartetor.to.TMsgList;
import com.gartetor.util.ImageLoader2;

import app.content.GsonHolder;

import app.sso.HttpHelper;

import com.elnoren.android.log.LogFacade;
import com.elnoren.core.util.StringUtils2;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class ContactsListLoader<T> {

    public static final String TAG = "ContactsListLoader";
    public Context context;

    public ContactsListLoader(Context context) {
        this.context = context;
    }


    /**
     * Result 0 marks failure; when an exception is given, its message takes priority over errMsg.
     */
    public final TMsgList<T> buildErrorResult(Context context, Exception e, String errMsg) {
        TMsgList<T> result = new TMsgList();
        result.setResult(0);
        if (e != null) {
            result.setErrorMsg(ImageLoader2.getErrorMessage(context, e));
        } else {
            result.setErrorMsg(errMsg);
        }
        LogFacade.createWriter().defaultLogger().e(TAG, "generateErrorResult,errorMsg=" + result.getErrorMsg());
        return result;
    }

    /**
     * T is not checked against clazz, so the caller must pass the class that matches T.
     */
    public TMsgList<T> loadList(String url, final Class clazz) {
        TMsgList<T> msgList = null;

        if (StringUtils2.isEmpty(url)) {
            msgList = buildErrorResult(context, null, context.getString(com.gartetor.R.string.exception_url_is_empty));
            return msgList;
        }
        try {
            String jsonData = HttpHelper.getText(url);
            if (!TextUtils.isEmpty(jsonData)) {
                // For clazz Foo this describes TMsgList<Foo>.
                ParameterizedType type = parameterizedType(TMsgList.class, clazz);
                msgList = GsonHolder.gson().fromJson(jsonData, type);
            } else {
                LogFacade.createWriter().defaultLogger().w(TAG, "result is empty");
            }
            // Reached both for an empty reply and for JSON that parses to null.
            if (msgList == null) {
                msgList = buildErrorResult(context, null, context.getString(com.gartetor.R.string.exception_json_syntax));
            }

        } catch (Exception e) {
            LogFacade.createWriter().defaultLogger().w(TAG, "getDataList =" + e);
            msgList = buildErrorResult(context, e, null);
        }

        return msgList;
    }

    /**
     * A minimal ParameterizedType for raw<args>; the owner is null because the raw type is treated
     * as top-level.
     */
    public static ParameterizedType parameterizedType(final Class<?> raw, final Type... args) {
        return new ParameterizedType() {
            @Override
            public Type getRawType() {
                return raw;
            }

            @Override
            public Type[] getActualTypeArguments() {
                return args;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }
        };
    }
}
