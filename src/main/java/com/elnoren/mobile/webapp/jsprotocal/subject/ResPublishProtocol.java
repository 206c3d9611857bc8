/*
 * Publishes a resource from the page into a group. execute reads the request, builds forward
 * parameters and opens the group forward editor, waiting for its result. onActivityResult receives
 * the outcome and either shows the stored success dialog and reports to the page or shows the
 * stored error in a toast. The two share successMessage, errorMessage and targetGroup through
 * fields, so execute must run before the result arrives.
 */
package com.elnoren.mobile.webapp.jsprotocal.subject;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.ForwardParams;
import com.elnoren.mobile.forward.ForwardToGroupEditorActivity;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.GroupUtils;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import app.content.GsonHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_RES_PUBLISH") 
public class ResPublishProtocol extends BaseJsExecutor {
	
	public static final int REQUEST_FORWARD = 62854;
	/**
	 * Only requests whose cataid equals this value are forwarded; any other request is parsed and
	 * then dropped.
	 */
	public static final String GROUP_CATA_ID = "100000001";
	public String successMessage;
	public String errorMessage;
	public Group targetGroup;//目标群
	public int sourceType; //资源来源
	/**
	 * Bound to the main looper, so work posted here runs on the UI thread whichever thread
	 * notifySubmitResult runs on.
	 */
	public Handler mainHandler = new Handler(Looper.getMainLooper());

	public ResPublishProtocol(Activity activity, WebClient webClient) {
		super(activity, webClient);
	}
	
	public final void openGroupTopics() {
		GroupUtils.openTopicList(getActivity(), targetGroup);
	}
	
	public final void notifySubmitResult() {
		// The dialog appears only when there is a success message. The page notification below is
		// sent either way.
		if (!StringUtils3.isEmpty(successMessage)) {
			CustomerDialog dialog = new CustomerDialog(activity);
			dialog.setTitleText("提示");
			dialog.addMessage(successMessage);
			dialog.setPositiveButton("去看看", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Opens the topic list of targetGroup as it was set by the most recent
					// execute.
					openGroupTopics();
				}
			});
			dialog.setNegativeButton(activity.getString(R.string.dialog_btn_add_group_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
			dialog.show();
		}
		
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("result", 1);
			// Posting defers the bridge call to the main thread's queue, so the page receives
			// {"result":1} after this method returns.
			mainHandler.post(new Runnable() {
				public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
				
				@Override
				public void run() {
					NBSRunnableInstrumentation.preRunMethod(this);
					triggerJsBridge(protocolName, jsonObject.toString());
					NBSRunnableInstrumentation.sufRunMethod(this);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_FORWARD
				&& resultCode == Activity.RESULT_OK && data != null) {
			// A non-empty "success" extra counts as success. Any other result shows the error text
			// from the request in a toast.
			if(!StringUtils3.isEmpty(data.getStringExtra("success"))) {
				notifySubmitResult();
			} else {
				CxToast.makeText(activity, errorMessage).show();	
			} 
		}
	}

	@Override
	public void execute(String params) {
		if (StringUtils3.isEmpty(params)) {
			return;
		}

		try {
			JSONObject jsonObject = new JSONObject(params);
			String cataid = jsonObject.optString("cataid");
			JSONObject target = jsonObject.optJSONObject("target");
			// optJSONObject returns null when target is absent, so this line throws and the catch
			// below drops the whole request.
			int type = target.optInt("type");

			JSONObject tipMsg = target.optJSONObject("tipMsg");
			// Both messages are cleared first so that a request without tipMsg does not reuse text
			// from an earlier request.
			successMessage = null;
			errorMessage = null;
			if (tipMsg != null) {
				successMessage = tipMsg.optString("sucMsg");
				errorMessage = tipMsg.optString("errMsg");
			}

			sourceType = 0;
			if (GROUP_CATA_ID.equals(cataid)) {
				sourceType = 3;
				// The attachment is built from the whole params string, tagged with source type 3.
				Attachment attachment = ForwardAttachmentFactory
						.createAttachmentFromJson(params, sourceType);
				// Only type 0 opens the editor; any other type ends here with nothing shown.
				if (type == 0) {
					String targetInfo = target.optString("targetInfo");
					// targetInfo is read as a string and decoded with Gson. The resulting group is
					// kept for the success dialog's "go and see" button.
					targetGroup = GsonHolder.gson().fromJson(
							targetInfo, Group.class);
					List<Attachment> list = new ArrayList<Attachment>();
					list.add(attachment);

					ArrayList<Group> groupList = new ArrayList<>();
					groupList.add(targetGroup);
					SourceData sourceData = new SourceData();
					sourceData.setSubjectJson(params);
					sourceData.setSourceType(sourceType);
					ForwardParams forwardParams = new ForwardParams();
					forwardParams.setAttachmentList(list);
					forwardParams
							.setForwardMode(0);
					forwardParams.setSourceType(sourceType);
					forwardParams.setSourceData(sourceData);

					Intent intent = new Intent(activity, ForwardToGroupEditorActivity.class);
					Bundle bundle = new Bundle();
					bundle.putParcelable("forwardParams", forwardParams);
					bundle.putParcelableArrayList("selectedGroups", groupList);
					// from=3 marks the forward as made by this protocol.
					bundle.putInt("from", 3);
					intent.putExtras(bundle);
					// Started through the fragment with REQUEST_FORWARD so that the outcome is
					// matched in onActivityResult above.
					getFragment().startActivityForResult(intent,
							REQUEST_FORWARD);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
