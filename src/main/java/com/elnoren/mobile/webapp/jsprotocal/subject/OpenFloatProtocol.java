/*
 * Saves the floating entry settings that the page sends and hides the floating view when the page
 * turns it off. The config is saved whatever the flag's value.
 */
package com.elnoren.mobile.webapp.jsprotocal.subject;

import android.app.Activity;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.ReadSubjectController;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_OPEN_FLOAT")
public class OpenFloatProtocol extends BaseJsExecutor{

	public OpenFloatProtocol(Activity activity, WebClient webClient) {
		super(activity, webClient);
	}

	@Override
	public void execute(String params) {
	    try {
	        JSONObject jsonObj = new JSONObject(params);
	        
	        String specialImageUrl = jsonObj.optString("specialImageUrl");
	        String specialUrl = jsonObj.optString("specialUrl");
	        // optBoolean returns false for a missing flag, so a request without it also hides the
	        // view below.
	        boolean folatValue = jsonObj.optBoolean("folatValue", false);
	        
	        ReadSubjectController.saveFloatConfig(activity, specialImageUrl, specialUrl, folatValue);
	        
	        // Only the off case touches the view here; turning it on just stores the config.
	        if (!folatValue) {
	        	ReadSubjectController.getInstance().hideFloatView();
	        }
	    } catch (JSONException e) {
	        e.printStackTrace();
	    }
	}

    /**
     * Overrides destory with an empty body and no super call, so no teardown runs for this
     * executor.
     */
    @Override
    public void destory() {
    }

}
