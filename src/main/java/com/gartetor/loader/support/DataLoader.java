/*
 * Runs one HTTP request per load on the background thread that AsyncTaskLoader supplies, and
 * caches the outcome so a restarted loader delivers the cached Result instead of fetching again.
 * loadInBackground picks the url and request sends it. The loading listener and then the complete
 * hook see the Result before the loader returns it for delivery. fetch runs the same request on
 * the calling thread and returns only the text.
 */
package com.gartetor.loader.support;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.content.AsyncTaskLoader;

import com.gartetor.loader.Result;
import com.gartetor.util.HttpUtil2;
import com.gartetor.util.StringUtils3;

import java.io.File;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Loads the text at args "apiUrl" (or "url") into a Result: a GET, or a POST of the form fields in
 * "fieldsMap" with the files of "filesMap". Listeners see the result on the loader's thread.
 */
public class DataLoader extends AsyncTaskLoader<Result> {

    public interface OnCompleteListener {
        void onCompleteInBackground(Context context, int id, Result result);
    }

    public interface OnLoadingListener {
        void onLoadingInBackground(DataLoader loader, Result result);
    }

    public final Bundle args;
    public Result result;
    public OnCompleteListener onCompleteListener;
    public OnLoadingListener onLoadingListener;

    public DataLoader(Context context, Bundle args) {
        super(context);
        // A null args becomes an empty Bundle, so the lookups below never meet null and the url
        // check fails with "no url".
        this.args = args == null ? new Bundle() : args;
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        onCompleteListener = listener;
    }

    public void setOnLoadingListener(OnLoadingListener listener) {
        onLoadingListener = listener;
    }

    @Override
    protected void onStartLoading() {
        // A cached result is handed back at once, and forceLoad runs only when nothing was loaded
        // yet; a new request needs a new loader or result set back to null.
        if (result != null) {
            deliverResult(result);
        } else {
            forceLoad();
        }
    }

    @Override
    public void deliverResult(Result data) {
        // Caching here rather than in loadInBackground means the cache always holds whatever was
        // last delivered.
        result = data;
        super.deliverResult(data);
    }

    @Override
    public Result loadInBackground() {
        Result r = new Result();
        String url = args.getString("apiUrl");
        if (StringUtils3.isBlank(url)) url = args.getString("url");
        if (StringUtils3.isBlank(url)) {
            r.setStatus(0);
            r.setMessage("no url");
        } else {
            String text = request(args, url);
            if (text == null) {
                r.setStatus(0);
                r.setMessage("network error");
            } else {
                r.setStatus(1);
                r.setRawData(text);
            }
        }
        // Both hooks run on the background thread before delivery, the loading listener first;
        // subclasses override complete to add their own notice.
        if (onLoadingListener != null) onLoadingListener.onLoadingInBackground(this, r);
        complete(r);
        return r;
    }

    protected void complete(Result r) {
        if (onCompleteListener != null) onCompleteListener.onCompleteInBackground(getContext(), getId(), r);
    }

    /** The text the request that args describe answers with, or null when it fails. */
    public static String fetch(Bundle args) {
        String url = args.getString("apiUrl");
        if (StringUtils3.isBlank(url)) url = args.getString("url");
        return StringUtils3.isBlank(url) ? null : request(args, url);
    }

    @SuppressWarnings("unchecked")
    private static String request(Bundle args, String url) {
        // Both maps must have been put into the Bundle as Serializable. With files present the
        // request is multipart; otherwise a fieldsMap, even an empty one, makes a form POST, and
        // only its absence gives a GET.
        Map<String, String> fields = (Map<String, String>) args.getSerializable("fieldsMap");
        Map<String, File> files = (Map<String, File>) args.getSerializable("filesMap");
        if (files != null && !files.isEmpty()) {
            MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
            if (fields != null) {
                for (Map.Entry<String, String> e : fields.entrySet()) {
                    // A null field value is sent as an empty string.
                    body.addFormDataPart(e.getKey(), e.getValue() == null ? "" : e.getValue());
                }
            }
            for (Map.Entry<String, File> e : files.entrySet()) {
                // Each file part uses its map key as the field name and the file's own name as the
                // filename.
                body.addFormDataPart(e.getKey(), e.getValue().getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), e.getValue()));
            }
            return HttpUtil2.post(url, body.build());
        }
        if (fields != null) return HttpUtil2.post(url, fields);
        return HttpUtil2.get(url);
    }
}
