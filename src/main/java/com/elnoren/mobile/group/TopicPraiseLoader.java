/*
 * Loads praise data from a URL on a background job and delivers a TData<PraiseResult> to a
 * TaskCallback. An empty URL, an empty response or any exception produces an error TData with
 * result 0. Otherwise the response JSON is parsed by Gson with a hand-built parameterized type.
 */
package com.elnoren.mobile.group;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.elnoren.core.util.StringUtils2;
import com.gartetor.R;
import com.gartetor.to.TData;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import app.sso.HttpHelper;
import app.content.GsonHolder;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 点赞结果加载器。
 */
public class TopicPraiseLoader {

    /**
     * Used on the background thread for resource strings and exception messages.
     */
    public Context context;

    public TopicPraiseLoader(Context context) {
        this.context = context;
    }

    /**
     * 请求指定地址的点赞数据。
     *
     * @param owner    生命周期拥有者
     * @param url      点赞接口
     * @param callback 回调
     */
    public void fetchPraiseData(LifecycleOwner owner, final String url, TaskCallback callback) {
        JobFactory.createRetryJob().submit(new BackgroundWork<TData<PraiseResult>>() {

            @Override
            public TData<PraiseResult> doInBackground() {
                TData<PraiseResult> resultData;
                try {
                    // Both checks return early, before any network call or parse, with a message
                    // taken from string resources.
                    if (StringUtils3.isEmpty(url)) {
                        return buildErrorData(context, null,
                                context.getString(R.string.exception_url_is_empty));
                    }
                    String resultStr = HttpHelper.getText(url);
                    if (StringUtils2.isEmpty(resultStr)) {
                        return buildErrorData(context, null,
                                context.getString(R.string.exception_data_get_error));
                    }
                    // Gson needs the full TData<PraiseResult> type at runtime to fill the generic
                    // payload; TData.class alone would leave it untyped.
                    Type type = newParameterizedType(TData.class, PraiseResult.class);
                    resultData = GsonHolder.gson().fromJson(resultStr, type);
                } catch (Exception e) {
                    e.printStackTrace();
                    resultData = buildErrorData(context, e, null);
                }
                return resultData;
            }
        }).enqueueWithLifecycle(owner, callback);
    }

    /**
     * Error results carry result 0; the message comes from ImageLoader2.getErrorMessage when an
     * exception is given, otherwise from errorMsg.
     */
    public final TData<PraiseResult> buildErrorData(Context ctx, Exception e, String errorMsg) {
        TData<PraiseResult> resultData = new TData<>();
        resultData.setResult(0);
        if (e != null) {
            resultData.setErrorMsg(ImageLoader2.getErrorMessage(ctx, e));
        } else {
            resultData.setErrorMsg(errorMsg);
        }
        return resultData;
    }

    /**
     * 生成泛型类型。
     */
    public static ParameterizedType newParameterizedType(final Class rawType, final Type... typeArguments) {
        // Returns a minimal ParameterizedType over rawType and typeArguments, with a null owner
        // type as for a top-level class.
        return new ParameterizedType() {
            @Override
            public Type[] getActualTypeArguments() {
                return typeArguments;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }

            @Override
            public Type getRawType() {
                return rawType;
            }
        };
    }
}
