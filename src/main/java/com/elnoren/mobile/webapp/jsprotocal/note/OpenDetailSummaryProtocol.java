/*
 * Opens a note summary in ShowNoteActivity and refreshes the page afterwards. execute copies six
 * required JSON fields into Intent extras and starts the activity for result through
 * getFragment(); onActivityResult calls back to JavaScript with CLIENT_REFRESH_EVENT when that
 * request returns RESULT_OK.
 */
package com.elnoren.mobile.webapp.jsprotocal.note;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_OPEN_DETAIL_SUMMARY")
public class OpenDetailSummaryProtocol extends BaseJsExecutor {
    /**
     * Used both for the launch in execute and the check in onActivityResult; changing one without
     * the other stops the refresh.
     */
    public static final int REQUEST_CODE_SUMMARY = 2;

    public OpenDetailSummaryProtocol( Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled return, or a result for another request code, leaves the page unrefreshed.
        if (requestCode == REQUEST_CODE_SUMMARY && resultCode == Activity.RESULT_OK) {
            webClient.callbackToJs("CLIENT_REFRESH_EVENT");
        }
    }

    @Override
    public void execute(String param) {
        if (StringUtils3.isEmpty(param)) {
            return;
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(param);
            // getString and getInt throw JSONException for a missing key, so if any of cid, uuid,
            // receiveParams, ccParams, sendTag or status is absent, nothing is launched.
            String noteCid = jsonObject.getString("cid");
            String uuid = jsonObject.getString("uuid");
            String receiveParams = jsonObject.getString("receiveParams");
            String ccParams = jsonObject.getString("ccParams");
            String sendTag = jsonObject.getString("sendTag");
            int state = jsonObject.getInt("status");
            Intent intent = new Intent(activity, ShowNoteActivity.class);
            intent.putExtra("noteId", noteCid);
            intent.putExtra("summary_uuid", uuid);
            intent.putExtra("receiveParams", receiveParams);
            intent.putExtra("ccParams", ccParams);
            intent.putExtra("sendTag", sendTag);
            intent.putExtra("summaryStatus", state);
            getFragment().startActivityForResult(intent, REQUEST_CODE_SUMMARY);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
