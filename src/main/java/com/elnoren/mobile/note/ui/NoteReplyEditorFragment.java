/*
 * Reply editor fragment for note comments, extended with cooperative notes and comments on a note
 * part. readArguments reads the note id, title, cooperation flags, position info, sid2 and the
 * part text, sets the source to note and keys the draft by note id; it fails without a note id.
 * getPostUrl builds the submit URL from three choices: cooperative or not, part comment or whole
 * note, and edit or new reply. Attaching a live item goes through a real-name check before a web
 * page opens. After a red packet is attached, the note and reply details are posted to it.
 */
package com.elnoren.mobile.note.ui;

import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttRedPacket;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.group.ReplyResult;
import com.elnoren.mobile.group.ui.BaseReplyEditorFragment;
import com.elnoren.mobile.live.LiveRoomState;
import com.elnoren.mobile.login.RealNameHelper;
import com.elnoren.mobile.note.util.NoteApiCalls;
import com.elnoren.mobile.redpaper.RedPaperParam;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.content.GsonHolder;

public class NoteReplyEditorFragment extends BaseReplyEditorFragment {
    public String noteCid;
    public String noteTitle;
    public boolean isCooperate;
    public boolean isPartComment2;
    /**
     * Defaults to "", and readArguments also falls back to "" when "posInfo" is missing.
     */
    public String posInfo="";
    public String sid2;
    public String notePartContent;
    public NoteReplyEditorFragment() {
    }

    public static NoteReplyEditorFragment newInstance(Bundle bundle) {
        NoteReplyEditorFragment fragment = new NoteReplyEditorFragment();
        // With a null bundle, no arguments are set.
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public boolean readArguments(Bundle bundle) {
        super.readArguments(bundle);
        noteCid = bundle.getString("noteCid");
        noteTitle = bundle.getString("noteTitle");
        isCooperate = bundle.getBoolean("isCooperate");
        // Selects the "notepart" branch in getPostUrl, which uses the cooperative reply fields
        // instead of editReply and parentReply.
        isPartComment2 = bundle.getBoolean("isPartComment");
        posInfo = bundle.getString("posInfo","");
        sid2 = bundle.getString("sid2");
        notePartContent = bundle.getString("notePartContent");
        sourceId=CommonConstants.SOURCE_TYPE_NOTE;

        if (!StringUtils3.isEmpty(noteCid)) {
            // Example: note id "abc" gives the draft key "note_abc"; a missing or empty id returns
            // false without setting a key.
            draftKey = "note_" + noteCid;
            return true;
        }

        return false;
    }

    @Override
    public void onAttachLive() {
        // Routed through the certification check rather than acting directly.
        checkLoginAndSubmit();
    }

    @Override
    public void onRedPacketAttached(final AttRedPacket redPacket, final ReplyResult result2, List<Attachment> cardAttachments) {
        // Uses the same layout as the activity version: the note id and title, the type "7", and
        // the new reply's id and text.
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
            jsonObject.put("attachs", GsonHolder.gson().toJson(param));
            jsonArray.put(jsonObject);

            // The array always holds one element at this point, so the post always runs.
            if(jsonArray.length() > 0){
                String url = ApiUrls.updateAttachsUrl();
                HashMap<String, String> param2 = new HashMap<>();
                param2.put("redpacketAttach", jsonArray.toString());

                // No callback is given, so errors are ignored.
                NoteApiCalls.postFormString(this, url, param2, null);
            }
        } catch (JSONException e) {
            // A JSON error is only printed, and the post is skipped.
            e.printStackTrace();
        }
    }
    
    @Override
    public void onAttachmentsChanged(List<Attachment> attachments) {

    }

    public final void checkLoginAndSubmit() {
        // Uses the base class's context field. Only the success callback continues.
        RealNameHelper.checkCertifyWithNotice(context, new RealNameHelper.RealNameCallback() {
            @Override
            public void onSuccess() {
                resumeAfterLogin(NoteReplyEditorFragment.this);
            }
        });
    }

    public static void resumeAfterLogin(NoteReplyEditorFragment noteReplyEditorFragment) {
        noteReplyEditorFragment.openRedPacketWebView();
    }

    public final void openRedPacketWebView() {
        // While a floating live view is active, only a toast is shown.
        if (LiveRoomState.isFloatViewLive()) {
            LiveRoomState.showLiveStatusToast(context);
        } else {
            WebViewerParams params = new WebViewerParams();
            params.setUrl(ApiUrls.buildNoteLiveUrl(context, 2));
            params.setUseClientTool(1);

            Intent intent = new Intent(context, WebAppViewerActivity.class);
            intent.putExtra("webViewerParams", params);
            startActivityForResult(intent, 65512);
        }
    }

    @Override
    public String getPostUrl() {
        // Generated once and kept, so repeated posts of the same new reply reuse one id.
        if (replyUuid == null) {
            replyUuid = UUID.randomUUID();
        }
        // Cooperative notes use the encoded or common URLs with a type string: "notepart" for part
        // comments and "coopnote" otherwise. Both pass posInfo and notePartContent.
        if (isCooperate) {

            if(isPartComment2){
                if(editCooperateReply != null){
                    if (parentCooperateReply != null) {
                        return ApiUrls.getUpdateCommonReplyEncUrl(
                                AccountManager.getInstance().getAccount().getPuid(),
                                editCooperateReply.getUuid() + "", noteCid, "notepart", posInfo, notePartContent);
                    }
                    return ApiUrls.getUpdateCommonReplyEncUrl(
                            AccountManager.getInstance().getAccount().getPuid(),
                            editCooperateReply.getUuid() + "", noteCid, "notepart", posInfo, notePartContent);
                }else{
                    if (parentCooperateReply != null) {
                        // An empty or null sid2 is sent as "". The parent's uuid goes in the
                        // parent slot.
                        return ApiUrls.addNoteCommonReplyUrl(AccountManager.getInstance().getAccount().getPuid(),
                                noteCid, StringUtils3.isEmpty(sid2) ? "" : sid2, String.valueOf(parentCooperateReply.getUuid()), replyUuid.toString(), "notepart", posInfo, notePartContent);
                    }

                    return ApiUrls.addNoteCommonReplyUrl(AccountManager.getInstance().getAccount().getPuid(),
                            noteCid, StringUtils3.isEmpty(sid2) ? "" : sid2, "", replyUuid.toString(), "notepart", posInfo, notePartContent);
                }
            }else{
                // The whole-note cooperative branch reads editReply and parentReply instead of the
                // cooperative fields.
                if(editReply != null){
                    if (parentReply != null) {
                        return ApiUrls.getUpdateCommonReplyEncUrl(
                                AccountManager.getInstance().getAccount().getPuid(),
                                editReply.getUuid() + "", noteCid, "coopnote", posInfo, notePartContent);
                    }
                    return ApiUrls.getUpdateCommonReplyEncUrl(
                            AccountManager.getInstance().getAccount().getPuid(),
                            editReply.getUuid() + "", noteCid, "coopnote", posInfo, notePartContent);
                }else{
                    if (parentReply != null) {
                        return ApiUrls.addNoteCommonReplyUrl(AccountManager.getInstance().getAccount().getPuid(),
                                noteCid, StringUtils3.isEmpty(sid2) ? "" : sid2, String.valueOf(parentReply.getUuid()), replyUuid.toString(), "coopnote", posInfo, notePartContent);
                    }

                    return ApiUrls.addNoteCommonReplyUrl(AccountManager.getInstance().getAccount().getPuid(),
                            noteCid, StringUtils3.isEmpty(sid2) ? "" : sid2, "", replyUuid.toString(), "coopnote", posInfo, notePartContent);
                }
            }


        } else {
            // Plain notes use the same four cases as the activity version. Edits pass the parent's
            // numeric id, and new replies pass the parent's uuid.
            if(editReply != null){
                if (parentReply != null) {
                    return ApiUrls.getUpdateCommonReplyUrl(
                            AccountManager.getInstance().getAccount().getPuid(),
                            editReply.getUuid() + "", parentReply.getId() + "", resultImageWidth, noteCid);
                }
                return ApiUrls.getUpdateCommonReplyUrl(
                        AccountManager.getInstance().getAccount().getPuid(),
                        editReply.getUuid() + "", "", resultImageWidth, noteCid);
            }else{
                if (parentReply != null) {
                    return ApiUrls.addInvitationReplyUrl(AccountManager.getInstance().getAccount().getPuid(),
                            noteCid, String.valueOf(parentReply.getUuid()), resultImageWidth,
                            replyUuid.toString());
                }
                return ApiUrls.addInvitationReplyUrl(AccountManager.getInstance().getAccount().getPuid(),
                        noteCid, "", resultImageWidth, replyUuid.toString());
            }
        }
    }
}
