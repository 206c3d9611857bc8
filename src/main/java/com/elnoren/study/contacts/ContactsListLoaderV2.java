/*
 * Fetches JSON text from a URL and parses it with Gson into a TMsgList2 whose element class is
 * passed at run time through a hand-built ParameterizedType. Every failure path gives a TMsgList2
 * with result 0 and an error message, so loadList never returns null. The failure paths are an
 * empty URL, an empty or unparseable reply, and any exception during the fetch or the parse.
 */
package com.elnoren.study.contacts;

import android.content.Context;
import android.text.TextUtils;

import com.gartetor.to.TMsgList2;
import com.gartetor.util.ImageLoader2;

import app.content.GsonHolder;

import app.sso.HttpHelper;

import com.elnoren.android.log.LogFacade;
import com.elnoren.core.util.StringUtils2;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class ContactsListLoaderV2<T> {

    public static final String TAG = "ContactsListLoader2";
    public Context context;

    public ContactsListLoaderV2(Context context) {
        this.context = context;
    }


    /**
     * Result 0 marks failure; when e is given, the message derived from it replaces errMsg.
     */
    public final TMsgList2<T> buildErrorResult(Context context, Exception e, String errMsg) {
        TMsgList2<T> result = new TMsgList2<T>();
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
     * clazz must match T, because the parse type is built from clazz and the result is used as
     * TMsgList2<T> without a check.
     */
    public TMsgList2<T> loadList(String url, final Class clazz) {
        TMsgList2<T> msgList = null;

        if (StringUtils2.isEmpty(url)) {
            msgList = buildErrorResult(context, null, context.getString(com.gartetor.R.string.exception_url_is_empty));
            return msgList;
        }
        try {
            String jsonData = HttpHelper.getText(url);
            if (!TextUtils.isEmpty(jsonData)) {
                // For clazz Foo, Gson is asked for TMsgList2<Foo>.
                ParameterizedType type = parameterizedType(TMsgList2.class, clazz);
                msgList = GsonHolder.gson().fromJson(jsonData, type);
            }
            // An empty reply skips parsing and lands here with the syntax-error message.
            if (msgList == null) {
                msgList = buildErrorResult(context, null, context.getString(com.gartetor.R.string.exception_json_syntax));
            }

        } catch (Exception e) {
            e.printStackTrace();
            msgList = buildErrorResult(context, e, null);
        }

        return msgList;
    }

    /**
     * getOwnerType returns null, so this only describes top-level generic types such as
     * TMsgList2<Foo>.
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
