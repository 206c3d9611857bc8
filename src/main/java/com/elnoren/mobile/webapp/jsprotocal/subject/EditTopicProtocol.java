/*
 * Lets the page open the topic editor for an existing topic and refreshes the page afterwards.
 * execute builds a CreateTopicActivity Intent from the topic, group and uuid fields and starts it
 * through the hosting fragment with REQUEST_CREATE_TOPIC. onActivityResult checks for that code
 * and, on RESULT_OK, sends CLIENT_REFRESH_EVENT back to the page.
 */
package com.elnoren.mobile.webapp.jsprotocal.subject;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.CreateTopicActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_RESCOMMENT_EDIT")
public class EditTopicProtocol extends  BaseJsExecutor{
    public static final int REQUEST_CREATE_TOPIC = 1;
	
	public EditTopicProtocol(Activity fragment, WebClient webClient) {
		super(fragment, webClient);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Only a successful result for this request triggers the refresh, so a cancelled edit
	    // leaves the page as it is.
	    if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CREATE_TOPIC) {
	        webClient.callbackToJs("CLIENT_REFRESH_EVENT");
	    }
	}

	@Override
	public void execute(String params) {
		if (params == null) {
			return; 
		}
	
		try {
			JSONObject jsonObject = new JSONObject(params);
			// optString returns an empty string for a missing key, so absent fields reach the
			// editor as empty strings rather than null.
			String topicId = jsonObject.optString("TopicId");
			String groupId = jsonObject.optString("groupid");
			String groupBbsId = jsonObject.optString("Groupbbsid");
			String uuid = jsonObject.optString("uuid");
			
			Group group = new Group();
			group.setBbsid(groupBbsId);
			group.setId(groupId);
			
			Intent intent = new Intent(activity, CreateTopicActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("topicId", topicId);
			bundle.putString("uuid", uuid);
			bundle.putParcelable("groupInfo", group);
			bundle.putInt("from", 2);
			intent.putExtra("args", bundle);
			// The request code 1 must stay equal to the one checked in onActivityResult, or the
			// page never refreshes.
			getFragment().startActivityForResult(intent, REQUEST_CREATE_TOPIC);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
