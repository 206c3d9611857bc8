/*
 * Reply editor activity for comments on a note. parseArgs takes the note id and title, marks the
 * source as a note and keys the draft by note id. Without a note id it returns false. getReplyUrl
 * chooses between an update URL and an add URL, depending on whether an existing reply is being
 * edited and whether there is a parent reply. Inserting a live item first goes through a real-name
 * check and then opens a web page. After a red packet is sent with a reply, the note and reply
 * details are posted as that packet's attachment data. The remaining overrides wrap lifecycle and
 * touch calls with performance tracing hooks.
 */
package com.elnoren.mobile.note.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttRedPacket;
import com.elnoren.mobile.group.ReplyResult;
import com.elnoren.mobile.live.LiveRoomState;
import com.elnoren.mobile.login.RealNameHelper;
import com.elnoren.mobile.note.util.NoteApiCalls;
import com.elnoren.mobile.redpaper.RedPaperParam;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.content.GsonHolder;
import com.elnoren.mobile.common.CommonConstants;

@NBSInstrumented
public class NoteReplyEditorActivity extends BaseReplyEditorActivity {
    public String noteCid;
    public String noteTitle;

    @Override
    public boolean parseArgs(Bundle bundle) {
        super.parseArgs(bundle);

        noteCid = bundle.getString("noteCid");
        noteTitle = bundle.getString("noteTitle");
        sourceType=CommonConstants.SOURCE_TYPE_NOTE;

        if (!StringUtils3.isEmpty(noteCid)) {
            // Each note gets its own draft slot. Example: cid "abc" gives the key "note_abc".
            draftKey = "note_" + noteCid;
            return true;
        }

        return false;
    }

    @Override
    public void insertLive() {
        // Nothing is inserted directly here; the request goes through the certification check in
        // checkLoginAndSubmit.
        checkLoginAndSubmit();
    }

    @Override
    public void onRedPacketSent(final AttRedPacket redPacket, final ReplyResult result2) {
        // sid and name describe the note, and sid3 and name3 describe the reply just created.
        RedPaperParam param = new RedPaperParam();
        param.setSid(noteCid);
        param.setName(noteTitle);
        param.setStype("7");
        param.setSid3(result2.getReplyId() + "");
        param.setName3(result2.getUpdateText());
        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", redPacket.getId());
            // The param object is serialized by Gson to a string, so "attachs" holds JSON text
            // nested inside the outer JSON.
            jsonObject.put("attachs", GsonHolder.gson().toJson(param));
            jsonArray.put(jsonObject);

            // The array has exactly one element here, so this branch always runs.
            if(jsonArray.length() > 0){
                String url = ApiUrls.updateAttachsUrl();
                HashMap<String, String> param2 = new HashMap<>();
                param2.put("redpacketAttach", jsonArray.toString());

                // The null callback means the response is not handled.
                NoteApiCalls.postFormString(this, url, param2, null);
            }
        } catch (JSONException e) {
            // If building the JSON fails, the error is only printed and no request is sent.
            e.printStackTrace();
        }
    }

    public final void checkLoginAndSubmit() {
        // Only success is handled; if certification does not pass, nothing further happens here.
        RealNameHelper.checkCertifyWithNotice(this, new RealNameHelper.RealNameCallback() {
            @Override
            public void onSuccess() {
                resumeAfterLogin(NoteReplyEditorActivity.this);
            }
        });
    }

    public static void resumeAfterLogin(NoteReplyEditorActivity noteReplyEditorActivity) {
        noteReplyEditorActivity.openRedPacketWebView();
    }

    public final void openRedPacketWebView() {
        // While a floating live view is active, a toast is shown instead of opening the page.
        if (LiveRoomState.isFloatViewLive()) {
            LiveRoomState.showLiveStatusToast(this);
        } else {
            WebViewerParams params = new WebViewerParams();
            params.setUrl(ApiUrls.buildNoteLiveUrl(this, 2));
            params.setUseClientTool(1);

            Intent intent = new Intent(this, WebAppViewerActivity.class);
            intent.putExtra("webViewerParams", params);
            startActivityForResult(intent, 65512);
        }
    }

    @Override
    public void onAttachmentsSent(List<Attachment> attachments) {

    }

    @Override
    public String getReplyUrl() {
        List<String> list = new ArrayList<>();
        // The UUID is created once and reused by later calls, so repeated submissions of the same
        // new reply carry the same request id.
        if (requestUuid == null) {
            requestUuid = UUID.randomUUID();
        }
        // There are four cases. Edit with a parent passes the parent's numeric id. Edit without a
        // parent passes "". A new reply with a parent passes the parent's uuid. A new reply
        // without a parent passes "". Each case uses the current account's puid.
        if (editReply != null) {
            if (parentReply != null) {
                return ApiUrls.getUpdateCommonReplyUrl(
                        AccountManager.getInstance().getAccount().getPuid(),
                        editReply.getUuid() + "", parentReply.getId() + "", resultImageWidth, noteCid);
            }
            return ApiUrls.getUpdateCommonReplyUrl(
                    AccountManager.getInstance().getAccount().getPuid(),
                    editReply.getUuid() + "", "", resultImageWidth, noteCid);
        }
        if (parentReply != null) {
            return ApiUrls.addInvitationReplyUrl(AccountManager.getInstance().getAccount().getPuid(),
                    noteCid, String.valueOf(parentReply.getUuid()), resultImageWidth,
                    requestUuid.toString());
        }
        return ApiUrls.addInvitationReplyUrl(AccountManager.getInstance().getAccount().getPuid(),
                noteCid, "", resultImageWidth, requestUuid.toString());
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touch events are reported to the gesture hook before normal dispatch.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    public NBSTraceUnit _nbs_trace;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, and the end marker is set after it, so the timing
        // covers the base setup.
        com.networkbench.agent.impl.instrumentation.NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }@Override
    public void onRestart() {
        com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();

        com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();

        com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation.activityResumeEndIns();
    }


    @Override
    public void onStart() {
        com.networkbench.agent.impl.background.NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();

        com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation.activityStartEndIns();
    }


    @Override
    public void onStop() {
        com.networkbench.agent.impl.background.NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
