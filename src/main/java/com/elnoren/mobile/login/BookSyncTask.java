/*
 * Runs a login check in the background: it sends the fields of a ValidateParams to the third-party
 * login address and turns the reply into a TData holding LoginCredentials. onPreExecute and
 * onPostExecute pass through to the TaskListener given to setListener, so the listener has to be
 * set before the task runs to receive both calls. doInBackground builds the query with buildParams
 * and parses a non-empty reply through Gson, using the type that createParameterizedType makes.
 */
package com.elnoren.mobile.login;

import android.content.Context;

import app.content.GsonHolder;
import app.util4.CommonUtils2;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.gartetor.task.TaskListener;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskListener;
import com.gartetor.to.TData;
import com.gartetor.util.HttpUtil2;
import com.gartetor.util.StringUtils3;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 校验账号信息并获取登录信息
 */

public class BookSyncTask extends MyAsyncTask<ValidateParams, Void, TData<LoginCredentials>> {
    public static final String LOG_TAG = "o";
    public Context context;
    public TaskListener listener;

    public BookSyncTask(Context context) {
        this.context = context;
    }

    @Override
    public TaskListener getAsyncTaskListener() {
        return this.listener;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        if (this.listener != null) {
            this.listener.onPreExecute();
        }
    }

    @Override
    public TData<LoginCredentials> doInBackground(ValidateParams... params) {
        // Only the first argument is read; calling with no arguments throws
        // ArrayIndexOutOfBoundsException.
        ValidateParams validateParams = params[0];
        String validateResult = HttpUtil2.get(ApiUrls.thirdPartyLoginUrl(buildParams(validateParams)));
        TData<LoginCredentials> result = new TData<>();

        // An empty reply is split by cause: result -2 with the resource message when no network is
        // available, otherwise result 0 with a generic network message.
        if (StringUtils3.isEmpty(validateResult)) {
            if (!CommonUtils2.isNetworkAvailable(context)) {
                result.setResult(-2);
                result.setErrorMsg(context.getString(R.string.validate_error_tip));
            } else {
                result.setResult(0);
                result.setErrorMsg("网络出错了，请稍后重试吧");
            }
        } else {
            try {
                // Gson cannot see generic arguments at runtime, so a hand-built
                // TData<LoginCredentials> type makes it fill the nested data as LoginCredentials.
                ParameterizedType parameterizedType = createParameterizedType(TData.class, LoginCredentials.class);
                result = GsonHolder.gson().fromJson(validateResult, parameterizedType);
            } catch (Exception e) {
                result.setResult(0);
                result.setErrorMsg("数据出错");
            }
        }
        return result;
    }

    /**
     * Returns a type with raw as its raw type and args as its type arguments; the owner is null,
     * as for a top-level class.
     */
    public static ParameterizedType createParameterizedType(final Class raw, final Type... args) {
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

    /**
     * The four required fields always go in, turned into text, so a schoolId of 0 is sent as "0".
     * phone, email and upwd go in only when StringUtils3.isEmpty says they are not empty, and
     * areaid only when it is not 0.
     */
    public final List<NameValuePair> buildParams(ValidateParams validataParams) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("username", validataParams.getUserName()));
        params.add(new BasicNameValuePair("password", validataParams.getPassword()));
        params.add(new BasicNameValuePair("schoolid", validataParams.getSchoolId() + ""));
        params.add(new BasicNameValuePair("accounttypeid", validataParams.getAccountTypeId() + ""));
        if (!StringUtils3.isEmpty(validataParams.getPhone())) {
            params.add(new BasicNameValuePair("phone", validataParams.getPhone()));
        }
        if (!StringUtils3.isEmpty(validataParams.getEmail())) {
            params.add(new BasicNameValuePair("email", validataParams.getEmail()));
        }
        if (!StringUtils3.isEmpty(validataParams.getUpwd())) {
            params.add(new BasicNameValuePair("upwd", validataParams.getUpwd()));
        }
        if (validataParams.getAreaId() != 0) {
            params.add(new BasicNameValuePair("areaid", validataParams.getAreaId() + ""));
        }
        return params;
    }

    @Override
    public void onPostExecute(TData<LoginCredentials> result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onPostExecute(result);
        }
        // Clearing the listener after the call means it is notified at most once and is not held
        // after the task ends.
        listener = null;
    }

    public void setListener(TaskListener asyncTaskListenerImpl) {
        this.listener = asyncTaskListenerImpl;
    }
}
