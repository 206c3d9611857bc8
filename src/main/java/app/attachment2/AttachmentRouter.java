/*
 * Routes reminder callbacks to screens. Live-stream JSON goes to one of two live players, and
 * attachment JSON is routed by type to a notice, topic or note screen. A reminder is wrapped for
 * single forwarding, and a local picture path is forwarded to chat. No state is kept; each
 * callback parses or wraps its input and starts the target through the given context.
 */
package app.attachment2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.RemindBean;
import com.elnoren.mobile.attachment.model.AttNote;
import com.elnoren.mobile.attachment.model.AttNotice;
import com.elnoren.mobile.attachment.model.AttTopic;
import com.elnoren.mobile.chat.util.ChatShareUtil;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.group.ui.TopicBodyFragment;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LiveLauncher;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.elnoren.mobile.rklive.RkLiveLauncher;
import com.gartetor.util.StringUtils3;

import app.content.GsonHolder;

import app.util4.CommonUtils2;

import app.remind.RemindCallback;

public class AttachmentRouter implements RemindCallback {
    @Override
    public void showDescription(Context context, String liveJson) {
        // A null parse result, as Gson gives for an empty string, ends the call without launching
        // anything.
        LiveParams liveParams = GsonHolder.gson().fromJson(liveJson, LiveParams.class);
        if (liveParams == null) return;
        // A flag of 1 selects the Rk launcher with the stream title. Any other value uses the
        // default player, which is handed the raw JSON rather than the parsed object.
        if (liveParams.getIsYunShi() == 1) {
            RkLiveLauncher.launchLive(context, liveParams, liveParams.getLiveTitle());
        } else {
            // Falls back to the viewer name when the live title is null or empty.
            String name = TextUtils.isEmpty(liveParams.getLiveTitle()) ?
                    liveParams.getViewerName() : liveParams.getLiveTitle();
            LiveLauncher.playLive(context, liveJson, name);
        }
    }

    @Override
    public void dismissRemind(Context context, String attachmentJsonString) {
        // Returns without action when the 1000 ms throttle check reports true.
        if(CommonUtils2.isClickThrottledFor(1000L)){
            return;
        }
        if(StringUtils3.isEmpty(attachmentJsonString)){
            return;
        }
        Attachment attachment = GsonHolder.gson().fromJson(attachmentJsonString,Attachment.class);
        if(attachment == null){
            return;
        }

        // Type 8 opens a notice, 1 a topic and 2 a note, and any other type does nothing. Each
        // branch passes only the matching sub-object, which may be null and is checked by the
        // helper.
        switch (attachment.getAttachmentType()){
            case 8:
                openNotice(context,attachment.getAtt_notice());
                break;
            case 1:
                openTopic(context,attachment.getAtt_topic());
                break;
            case 2:
                openNote(context,attachment.getAtt_note());
                break;
        }

    }

    @Override
    public void showRemind(Context context, RemindBean reminder) {
        SourceData sourceData = new SourceData();
        // Wraps the reminder in forward data with source type 27 and starts a single-target
        // forward.
        sourceData.setSourceType(27);
        sourceData.setReminder(reminder);
        ForwardAttachmentFactory.startForwardSingle(context, sourceData);
    }

    @Override
    public void openRemind(Context context, String localUrl) {
        ChatShareUtil.forwardPictureToChat(context, localUrl);
    }

    private void openNotice(Context context,AttNotice attNotice){
        if(attNotice == null){
            return;
        }
        Intent intent = new Intent(context, NoticeBodyActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("noticeId", attNotice.getId());
        intent.putExtras(bundle);
        // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a context that
        // is not an activity, such as the application context.
        if(!Activity.class.isInstance(context)){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private void openTopic(Context context,AttTopic attTopic){
        if(attTopic == null){
            return;
        }
        long topicId = attTopic.getId();
        // Opens the topic body with the attached group's id, empty strings for the two text
        // arguments, and the topic id.
        TopicBodyFragment.launchTopicBody(context,attTopic.getAtt_group().getId(),"","",topicId);
    }

    private void openNote(Context context,AttNote attNote){
        if(attNote == null){
            return;
        }
        Intent intent = new Intent(context,ShowNoteActivity.class);
        intent.putExtra("notebookCid",attNote.getNoteBookCid());
        intent.putExtra("notebookName",attNote.getNoteBookName());
        intent.putExtra("isCooperateNoteNew",attNote.isCooperateNote());
        intent.putExtra("noteId",attNote.getCid());
        if(!Activity.class.isInstance(context)){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
