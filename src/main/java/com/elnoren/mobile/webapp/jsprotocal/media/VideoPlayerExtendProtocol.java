/*
 * Routes the page's video request by its type field. execute passes the JSON to openVideoPlayer.
 * For type 1 it opens WebVideoPlayerExtendActivity with the whole string; for type 2 it parses the
 * same string as an attachment and opens AttachmentVideoActivity.
 */
package com.elnoren.mobile.webapp.jsprotocal.media;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.player.attachment.AttachmentParser;
import com.elnoren.mobile.player.attachment.AttachmentVideoActivity;
import com.elnoren.mobile.player.web.WebVideoPlayerExtendActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

import org.json.JSONObject;

@Protocol(name = "CLIENT_VIDEO_PLAYER_EXTEND")
public class VideoPlayerExtendProtocol extends BaseJsExecutor {

    public VideoPlayerExtendProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    public final void playAttachmentVideo(String videoListJsonString) {
        Attachment attachment = AttachmentParser.parseAttachment(videoListJsonString);
        // Only attachments that carry video data open the player; anything else is dropped without
        // notice.
        if (attachment == null || attachment.getAtt_video() == null) {
            return;
        }
        Intent intent = new Intent(activity, AttachmentVideoActivity.class);
        intent.putExtra("videoAttachment", attachment);
        getActivity().startActivity(intent);
    }

    public void openVideoPlayer(String videoListJsonString) {
        try {
            JSONObject jsonObject = new JSONObject(videoListJsonString);
            // A missing type reads as 0 and, like any value other than 1 or 2, opens nothing.
            int type = jsonObject.optInt("type");
            if (type == 1) {
                Intent intent = new Intent(getActivity(), WebVideoPlayerExtendActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("videoListString", videoListJsonString);
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
            } else if (type == 2) {
                playAttachmentVideo(videoListJsonString);
            }
        } catch (Exception e) {
            // Malformed JSON or a failure to start the activity is printed, and the page gets no
            // reply.
            e.printStackTrace();
        }
    }

    @Override
    public void execute(String url) {
        openVideoPlayer(url);
    }
}
