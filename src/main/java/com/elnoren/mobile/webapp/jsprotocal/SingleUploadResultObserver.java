/*
 * Sends the first per-file JSON object of a successful single upload to JS under
 * CHOOSE_IMAGE_RESULT_ACTION, then hides the wait indicator.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.gartetor.loader.Result;

import java.util.ArrayList;

import org.json.JSONObject;

public class SingleUploadResultObserver implements Observer<Result> {

    private final SingleFileUploadObserver outer;

    public SingleUploadResultObserver(SingleFileUploadObserver outer) {
        this.outer = outer;
    }

    @Override
    public void onChanged(@Nullable Result result) {
        // Returns before hideLoading when the Activity is finishing.
        if(outer.activity.isFinishing())return;
        if(result != null && result.getStatus() == 1){
            ArrayList<JSONObject> data = (ArrayList<JSONObject>) result.getData();
            if(data != null && !data.isEmpty()){
                // Only element 0 is sent; status 1 with null or empty data sends nothing but still
                // hides the indicator.
                JSONObject jsonObject = data.get(0);
                String jsonStr = jsonObject.toString();
                outer.executor.triggerJsBridge(MediaSelectProtocol.CHOOSE_IMAGE_RESULT_ACTION, jsonStr);
            }
        }
        outer.executor.webClient.hideLoading();
    }
}
