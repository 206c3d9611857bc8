package com.gartetor.loader;

import android.content.Context;

import com.gartetor.util.HttpUtil2;

import okhttp3.RequestBody;

/**
 * Loads a url on the calling thread into a Result: status 1 and the raw reply text when the
 * server answered, status 0 and a message when it did not. The caller parses the reply.
 */
public class LoaderHelper {

    public Result load(Context context, String url) {
        return toResult(HttpUtil2.get(url));
    }

    /** Posts body to url. */
    public Result load(Context context, String url, RequestBody body) {
        return toResult(HttpUtil2.post(url, body));
    }

    static Result toResult(String text) {
        Result result = new Result();
        if (text == null) {
            result.setStatus(0);
            result.setMessage("network error");
        } else {
            result.setStatus(1);
            result.setRawData(text);
        }
        return result;
    }
}
