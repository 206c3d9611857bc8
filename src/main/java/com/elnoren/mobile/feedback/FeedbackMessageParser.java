/*
 * Downloads a feedback message list over HTTP and turns the msg array of the JSON reply into
 * FeedbackMessage objects, copying only the keys that are present. Returns null when the body is
 * null or has no msg key, and otherwise a list that may be empty; malformed JSON raises a
 * JSONException.
 */
package com.elnoren.mobile.feedback;

import com.elnoren.android.log.LogFacade;
import com.gartetor.util.HttpUtil2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedbackMessageParser {

    public static final String TAG = FeedbackMessageParser.class.getSimpleName();

    public static List<FeedbackMessage> loadFeedbackMessages(String url, boolean can401) throws Exception {
        String body;

        if (can401) {
            body = HttpUtil2.get(url);
        } else {
            body = HttpUtil2.get(url);
        }

        LogFacade.createWriter().d(TAG, "feedback message str : " + body);

        if (body == null) {
            return null;
        }

        JSONObject json = new JSONObject(body);
        if (!json.has("msg")) {
            return null;
        }
        JSONArray msgs = json.getJSONArray("msg");
        if (msgs == null) {
            return null;
        }

        List<FeedbackMessage> feedbackMsgList = new ArrayList<FeedbackMessage>();
        for (int i = 0; i < msgs.length(); i++) {
            // Entries for which opt returns null are skipped.
            JSONObject msgJson = (JSONObject) msgs.opt(i);
            if (msgJson == null) {
                continue;
            }
            FeedbackMessage msg = new FeedbackMessage();
            if (msgJson.has("id")) {
                msg.setId(msgJson.getInt("id"));
            }
            if (msgJson.has("type")) {
                msg.setMessageType(msgJson.getInt("type"));
            }
            if (msgJson.has("content")) {
                msg.setContent(msgJson.getString("content"));
            }
            if (msgJson.has("image")) {
                msg.setImageUrl(msgJson.getString("image"));
            }
            if (msgJson.has("imageName")) {
                msg.setImageName(msgJson.getString("imageName"));
            }
            if (msgJson.has("inserttime")) {
                msg.setTime(msgJson.getLong("inserttime"));
            }

            // The media type is derived, not read: a non-blank image URL makes the message an
            // image (0), and anything else makes it text (1); the adapter uses this to choose the
            // bubble.
            if (msg.getImageUrl() != null && !msg.getImageUrl().trim().equals("")) {
                msg.setMediaType(0);
            } else {
                msg.setMediaType(1);
            }

            feedbackMsgList.add(msg);
        }

        return feedbackMsgList;
    }
}
