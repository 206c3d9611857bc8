/*
 * Answers a page query about the floating entry. It reads the enabled flag and any saved link and
 * logo URLs through ReadSubjectController, then returns them to the page as one JSON object
 * through triggerCallback.
 */
package com.elnoren.mobile.webapp.jsprotocal.subject;

import android.app.Activity;

import app.util4.CommonUtils2;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.ReadSubjectController;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

import org.json.JSONObject;

@Protocol(name = "CLIENT_OPEN_GET_FLOATSTATE")
public class GetFloatStateProtocol extends BaseJsExecutor {

	public GetFloatStateProtocol(Activity fragment, WebClient webClient) {
		super(fragment, webClient);
	}

	@Override
	public void execute(String params) {
		try {
		    boolean floatState = ReadSubjectController.isFloatEnabled(activity);
		    
		    JSONObject json = new JSONObject();
		    json.put("floatState", floatState);
		    
		    String specialUrl = ReadSubjectController.getSavedOpenUrl(getFragment().getContext());
		    // Blank URLs are left out of the reply, so with nothing saved the page receives only
		    // the flag, for example {"floatState":true}.
		    if (CommonUtils2.isNotBlank(specialUrl)) {
		        json.put("specialUrl", specialUrl);
		    }
		    
		    String specialImageUrl = ReadSubjectController.getSavedLogoUrl(getFragment().getContext());
		    if (CommonUtils2.isNotBlank(specialImageUrl)) {
		        json.put("specialImageUrl", specialImageUrl);
		    }
		    
		    // Any exception before this line skips the callback, so the page then gets no reply at
		    // all.
		    triggerCallback(json.toString());
		} catch (Exception e) {
		    e.printStackTrace();
		}
	}

}
