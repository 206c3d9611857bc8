// Stand-in for the Umeng push SDK (com.umeng.message): plain no-op, nothing is reported outward.
package com.umeng.message.entity;

import org.json.JSONObject;

public class UMessage {
    public String msg_id;
    public String custom;
    public String title;
    public String text;
    public int builder_id;
    /**
     * This stub never fills extra, so it stays null; Umeng's UMessage reads it from the message's
     * extra object.
     */
    public java.util.Map<String, String> extra;

    private final JSONObject raw;

    public UMessage(JSONObject json) {
        raw = json;
        msg_id = json.optString("msg_id");
        JSONObject body = json.optJSONObject("body");
        if (body != null) {
            custom = body.optString("custom");
            title = body.optString("title");
            text = body.optString("text");
            builder_id = body.optInt("builder_id");
        }
    }

    public JSONObject getRaw() {
        return raw;
    }

    @Override
    public String toString() {
        return "UMessage{msg_id=" + msg_id + ", custom=" + custom + "}";
    }
}
