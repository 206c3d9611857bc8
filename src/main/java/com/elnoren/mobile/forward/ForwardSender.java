/*
 * Sends forward data to the server on a new thread for each call and hands a Result back through
 * the handler to the callback. Both post methods follow the same flow: post, copy the server's
 * errorMsg when the status is 0, set status 0 on any exception, then deliver the result. The
 * callback is read only at delivery time, so it can be set after a call starts; if it is still
 * null at that point, the result is dropped.
 */
package com.elnoren.mobile.forward;

import android.content.Context;
import android.os.Handler;

import com.elnoren.mobile.ApiUrls;
import com.gartetor.R;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.HttpUtil2;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class ForwardSender {
    /**
     * Made with the no-argument constructor, so it binds to the Looper of the thread that creates
     * the sender; that thread must have a Looper, and every callback runs on it.
     */
    public Handler handler = new Handler();
    public ResultCallback2 callback;

    public void postForwardJson(final Context mContext, final String paramJson) {
        new Thread() {
            @Override
            public void run() {
                final Result result = new Result();
                try {
                    String url = ApiUrls.addRecommendUrl();
                    // The whole JSON string is sent as a single "resinfo" form field.
                    RequestBody f = new FormBody.Builder().add("resinfo", paramJson).build();
                    String response = HttpUtil2.post(url, f);
                    if (StringUtils3.isEmpty(response)) {
                        DataParser.processError(mContext, result, null,
                                mContext.getString(R.string.exception_data_get_error));
                    } else {
                        result.setRawData(response);
                        JSONObject jsonObject = new JSONObject(response);

                        // A missing "result" field reads as 0 and so counts as a failure.
                        int status = jsonObject.optInt("result");
                        result.setStatus(status);

                        if (status == 0) {
                            String error = jsonObject.optString("errorMsg");
                            result.setMessage(error);
                        }
                    }
                } catch (Exception e) {
                    // Network errors and malformed JSON both end here with status 0 and no
                    // message.
                    result.setStatus(0);
                    e.printStackTrace();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResult(result);
                        }
                    }
                });
            }
        }.start();
    }

    public void postForwardBody(final Context mContext, final RequestBody requestBody) {
        // A null body, which buildRequestBody can return, ends the call here and no callback is
        // made.
        if (requestBody == null) return;
        new Thread() {
            @Override
            public void run() {
                final Result result = new Result();
                try {
                    // Uses ApiUrls.addCommendUrl, while postForwardJson uses addRecommendUrl; the
                    // parsing that follows is the same.
                    String url = ApiUrls.addCommendUrl();
                    String response = HttpUtil2.post(url, requestBody);
                    if (StringUtils3.isEmpty(response)) {
                        DataParser.processError(mContext, result, null,
                                mContext.getString(R.string.exception_data_get_error));
                    } else {
                        result.setRawData(response);
                        JSONObject jsonObject = new JSONObject(response);

                        int status = jsonObject.optInt("result");
                        result.setStatus(status);

                        if (status == 0) {
                            String error = jsonObject.optString("errorMsg");
                            result.setMessage(error);
                        }
                    }
                } catch (Exception e) {
                    result.setStatus(0);
                    e.printStackTrace();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResult(result);
                        }
                    }
                });
            }
        }.start();
    }

    public ResultCallback2 getCallback() {
        return callback;
    }

    public void setCallback(ResultCallback2 callback) {
        this.callback = callback;
    }

    public interface ResultCallback2 {
        void onResult(Result result);
    }
}
