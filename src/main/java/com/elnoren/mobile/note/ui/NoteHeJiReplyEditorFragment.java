/*
 * Reply editor for a collection notebook, built on BaseReplyEditorFragment. readArguments takes
 * the notebook cid, fixes the reply source, and derives a per-notebook draft key. getPostUrl
 * chooses an add or update endpoint depending on whether a reply is being edited and whether it
 * answers another reply. Attaching a live session first passes a real-name check, then opens a web
 * viewer unless a floating live view is active.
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
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;

import java.util.List;
import java.util.UUID;

/**
 * 笔记合集回复编辑
 */
public class NoteHeJiReplyEditorFragment extends BaseReplyEditorFragment {
    /**
     * Read from the arguments in readArguments; used in every post URL and in the draft key.
     */
    public String noteBookCid;

    public static void doReplyAfterLogin(NoteHeJiReplyEditorFragment fragment) {
        fragment.openReplyWebViewer();
    }

    /**
     * With null args, no arguments are set on the fragment.
     */
    public static NoteHeJiReplyEditorFragment newInstance(Bundle args) {
        NoteHeJiReplyEditorFragment fragment = new NoteHeJiReplyEditorFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onAttachLive() {
        checkLoginThenReply();
    }

    @Override
    public void onRedPacketAttached(AttRedPacket redPacket, ReplyResult result, List<Attachment> atts) {
    }

    @Override
    public void onAttachmentsChanged(List<Attachment> atts) {
    }

    public final void checkLoginThenReply() {
        // The web viewer opens only from onSuccess; if the check does not succeed, nothing happens
        // here.
        RealNameHelper.checkCertifyWithNotice(context, new RealNameHelper.RealNameCallback() {
            @Override
            public void onSuccess() {
                doReplyAfterLogin(NoteHeJiReplyEditorFragment.this);
            }
        });
    }

    public final void openReplyWebViewer() {

        // While a floating live view is active, a toast is shown and no viewer opens.
        if (LiveRoomState.isFloatViewLive()) {
            LiveRoomState.showLiveStatusToast(context);
            return;
        }

        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.buildNoteLiveUrl(context, 2));
        params.setUseClientTool(1);
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, 0xFFE8);
    }

    @Override
    public String getPostUrl() {
        // The uuid is created once and reused, so repeated posts of the same new reply send the
        // same id.
        if (replyUuid == null) {
            replyUuid = UUID.randomUUID();
        }
        // When editing, the same update URL with the edited reply's uuid is built whether or not a
        // parent exists; a new reply carries the parent's uuid when answering a reply, and an
        // empty parent otherwise.
        return editReply != null ?
                parentReply != null
                        ? ApiUrls.getUpdateCommonReplyEncUrl(AccountManager.getInstance().getAccount().getPuid(), editReply.getUuid() + "", noteBookCid, "notebook", "", "")
                        : ApiUrls.getUpdateCommonReplyEncUrl(AccountManager.getInstance().getAccount().getPuid(), editReply.getUuid() + "", noteBookCid, "notebook", "", "")
                : parentReply != null
                ? ApiUrls.addNoteCommonReplyUrl(AccountManager.getInstance().getAccount().getPuid(), noteBookCid, "", parentReply.getUuid() + "", replyUuid.toString(), "notebook", "", "")
                : ApiUrls.addNoteCommonReplyUrl(AccountManager.getInstance().getAccount().getPuid(), noteBookCid, "", "", replyUuid.toString(), "notebook", "", "");
    }

    @Override
    public boolean readArguments(Bundle bundle) {
        // The base arguments are read first, then sourceId is overridden. The method returns true
        // only for a non-empty cid, which also sets the draft key, for example "abc" gives
        // "notebook_abc".
        super.readArguments(bundle);
        noteBookCid = bundle.getString("noteBookCid");
        sourceId = CommonConstants.NOTEBOOK_REPLY_SOURCE;
        if (!StringUtils3.isEmpty(noteBookCid)) {
            draftKey = "notebook_" + noteBookCid;
            return true;
        }
        return false;
    }

}
