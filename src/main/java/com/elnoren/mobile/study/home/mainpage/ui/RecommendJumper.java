/*
 * Launches follow-up screens from home-page recommendation items through static methods that share
 * no state. forwardResource wraps a recommended resource in a forward attachment, the two
 * micro-read methods open their activities, and openNote opens the note viewer for a recommended
 * note. Each launch adds FLAG_ACTIVITY_NEW_TASK when the context is not an Activity, because
 * Android will not start an activity from such a context without it.
 */
package com.elnoren.mobile.study.home.mainpage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.resource.ResNote;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;
import com.elnoren.mobile.study.home.mainpage2.microread.channel.MicroReadChannelActivity;
import com.elnoren.mobile.study.home.mainpage2.microread.history.MicroReadHistoryActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import java.util.ArrayList;

import app.util4.CommonUtils2;

public class RecommendJumper {
    /**
     * Builds one attachment from the resource and the current account, copies its attachment type
     * into the source data, and passes a one-element list to the forward flow.
     */
    public static void forwardResource(Context context, RecommendData data) {
        Account account = AccountManager.getInstance().getAccount();
        Resource res = data.getResource();
        SourceData sourceData = new SourceData();
        Attachment attachment = ForwardAttachmentFactory.createResourceAttachment(res, account);
        sourceData.setSourceType(attachment.getAttachmentType());
        ArrayList<Attachment> attachments = new ArrayList<>();
        attachments.add(attachment);
        ForwardAttachmentFactory.startForward(context, 1, sourceData, attachments);
    }

    public static void openMicroReadChannel(Context context) {
        Intent i = new Intent(context, MicroReadChannelActivity.class);
        if (!(context instanceof Activity)) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(i);
    }

    public static void openMicroReadHistory(Context context) {
        Intent i = new Intent(context, MicroReadHistoryActivity.class);
        if (!(context instanceof Activity)) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(i);
    }

    public static void openNote(Context context, RecommendData data) {
        // Returns early, opening nothing, when the click throttle check with 1000L reports true.
        if (CommonUtils2.isClickThrottledFor(1000L)) return;
        // The cast needs the parsed content to be a ResNote; any other type throws
        // ClassCastException, and a null result makes the getters below throw.
        ResNote note = (ResNote) ResourceClassBridge.parseContentByCataid(data.getResource());
        // The viewer gets the creator id and note id from the parsed note, plus fixed flags for
        // recommend display and scrolling to replies.
        Intent intent = new Intent(context, ShowNoteActivity.class);
        intent.putExtra("uId", note.getCreaterId());
        intent.putExtra("noteId", note.getCid());
        intent.putExtra("enterMarkType", 1);
        intent.putExtra("isShowRecommend", true);
        intent.putExtra("isScrollToReply", true);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
