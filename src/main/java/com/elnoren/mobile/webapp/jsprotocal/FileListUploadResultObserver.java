/*
 * Receives the result of a multi-file upload and drops per-file objects that have no keys. The
 * remaining objects go to JS as {"files":[...]} under CHOOSE_IMAGE_RESULT_ACTION, and then the
 * wait indicator is hidden.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.gartetor.loader.Result;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileListUploadResultObserver implements Observer<Result> {
    private final FileListUploadObserver outer;

    public FileListUploadResultObserver(FileListUploadObserver outer) {
        this.outer = outer;
    }

    @Override
    public void onChanged(@Nullable Result result) {
        // Returns before hideLoading when the Activity is finishing.
        if(outer.activity.isFinishing())return;
        // Status 1 means success; data is cast to a list of per-file JSON objects.
        if(result != null && result.getStatus() == 1){
            ArrayList<JSONObject> data = (ArrayList<JSONObject>) result.getData();
            if(data != null && !data.isEmpty()){
                try {
                    JSONArray jsonArray = new JSONArray();
                    JSONObject all = new JSONObject();
                    for (JSONObject item : data) {
                        // 只收集非空的结果
                        Iterator iterator = item.keys();
                        // An object with no keys counts as an empty result and is left out.
                        if (iterator.hasNext()) {
                            jsonArray.put(item);
                        }
                    }
                    // If every object was empty, no bridge call is made.
                    if(jsonArray.length() > 0){
                        all.put("files",jsonArray);
                        String jsonObject = all.toString();
                        outer.executor.triggerJsBridge(MediaSelectProtocol.CHOOSE_IMAGE_RESULT_ACTION, jsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Also reached on failure and on empty data, so the indicator shown by
        // UploadProgressCallback is closed in those cases as well.
        outer.executor.webClient.hideLoading();
    }
}
