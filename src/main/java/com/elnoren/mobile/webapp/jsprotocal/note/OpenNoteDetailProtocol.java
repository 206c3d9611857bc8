/*
 * Opens a single note in ShowNoteActivity from the web page. openNoteDetail copies fields of the
 * JSON param into Intent extras, using isCooperateExtension to turn the nested extension string
 * into a cooperative-note flag, then starts the activity from getActivity().
 */
package com.elnoren.mobile.webapp.jsprotocal.note;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_OPEN_NOTE_DETAIL")
public class OpenNoteDetailProtocol extends BaseJsExecutor {

    public OpenNoteDetailProtocol( Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    //是否为协作笔记
    public boolean isCooperateExtension(String info) {
        // Empty info gives false; otherwise cooperateVersion decides, e.g. {"cooperateVersion":2}
        // gives true while 0 or a missing key gives false. Malformed info throws a
        // RuntimeException, which openNoteDetail's catch absorbs, so no screen opens.
        if (!TextUtils.isEmpty(info)) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(info);
                int tag_cooperateVersion = jsonObject.optInt("cooperateVersion");
                if (tag_cooperateVersion > 0) {
                    return true;
                } else {
                    return false;
                }
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
        return false;

    }

    public final void openNoteDetail(String json) {
        if (StringUtils3.isEmpty(json)) {
            return;
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
            // optString yields an empty string for absent keys, so a missing uid, puid, extension
            // or noteCid still launches the activity with empty extras.
            String uid = jsonObject.optString("uid");
            String createrPuId = jsonObject.optString("puid");
            String extension = jsonObject.optString("extension");
            String noteCid = jsonObject.optString("noteCid");
            Intent intent = new Intent(getActivity(), ShowNoteActivity.class);
            intent.putExtra("createrId", uid);
            intent.putExtra("createrPuId", createrPuId);
            intent.putExtra("noteId", noteCid);
            intent.putExtra("isCooperateNoteNew", isCooperateExtension(extension));
            // Only openReply equal to 1 sets edit to true; 0, 2 or a missing key give false.
            boolean openReply = jsonObject.optInt("openReply") == 1;
            intent.putExtra("edit", openReply);
            // enterMarkType defaults to 0; isShowRecommend is always true for this entry.
            intent.putExtra("enterMarkType", jsonObject.optInt("enterMarkType", 0));
            intent.putExtra("isShowRecommend", true);
            intent.putExtra("analysisExt", jsonObject.optString("analysisExt"));
            getActivity().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void execute(String param) {
        this.openNoteDetail(param);
    }
}
