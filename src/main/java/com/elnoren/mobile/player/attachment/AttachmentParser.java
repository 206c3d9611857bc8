/*
 * Extracts the video attachment from a JSON payload. The first element of the "videolist" array
 * carries an "attachment" string holding JSON, and that string is deserialized into an Attachment.
 */
package com.elnoren.mobile.player.attachment;

import android.text.TextUtils;

import app.json.JsonUtils;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.study.account.AccountManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 附件解析器
 */

public class AttachmentParser {
    public static Attachment parseAttachment(String videoJson) {
        try {
            JSONObject jo = new JSONObject(videoJson);
            int playPosition = jo.optInt("playPosition", 0);
            String videoInfoUrl = jo.optString("videoInfoURLStr");
            StringBuffer buffer = new StringBuffer(videoInfoUrl);
            if (!TextUtils.isEmpty(videoInfoUrl) && videoInfoUrl.contains("?")) {
                buffer.append("puid=" + AccountManager.getInstance().getAccount().getPuid());
            }
            final JSONArray videoList = jo.optJSONArray("videolist");


            // A missing or empty videolist, malformed JSON or any other exception during parsing
            // all end in a null return, so callers must check for null.
            if (videoList != null && videoList.length() > 0) {
                JSONObject video0 = (JSONObject) videoList.get(0);
                return JsonUtils.fromJson(video0.optString("attachment"), Attachment.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
