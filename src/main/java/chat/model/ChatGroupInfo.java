/*
 * Reads a chat group's settings from a JSON object parsed out of the EMGroup's description text.
 * When extra is null, each getter returns a fixed default: null, false, or the current time.
 * setFromEmGroup always sets the id. It leaves extra unchanged when the description is empty or is
 * not valid JSON.
 */
package chat.model;

import android.text.TextUtils;

import com.hyphenate.chat.EMGroup;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatGroupInfo {

    public String groupId;

    public JSONObject extra;

    /**
     * optString without a fallback returns an empty string for a missing key. getGroupType passes
     * null instead.
     */
    public String getAid() {
        if (extra == null) {
            return null;
        }
        return extra.optString("aid");
    }

    public JSONObject getExtra() {
        return extra;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupType() {
        if (extra == null) {
            return null;
        }
        return extra.optString("groupType", null);
    }

    /**
     * Reports the current time when there is no extra, and 0 when the key is missing.
     */
    public long getActiveTime() {
        if (extra == null) {
            return System.currentTimeMillis();
        }
        return extra.optLong("atime");
    }

    /**
     * A missing groupType compares as an empty string, so these type checks return false rather
     * than throwing.
     */
    public boolean isType103Group() {
        return extra != null
                && "103".equals(extra.optString("groupType", ""));
    }

    public boolean isType101Group() {
        return extra != null
                && "101".equals(extra.optString("groupType", ""));
    }

    /**
     * Flags are true only when the value reads as the integer 1. A missing or non-numeric value
     * reads as 0.
     */
    public boolean isVerifyRequired() {
        if (extra == null) {
            return false;
        }
        return extra.optInt("needVerify") == 1;
    }

    public boolean isType105Group() {
        return extra != null
                && "105".equals(extra.optString("groupType", ""));
    }

    public boolean isShowQrCode() {
        if (extra == null) {
            return false;
        }
        return extra.optInt("showQRCode") == 1;
    }

    /**
     * Gives the same result as isType103Group.
     */
    public boolean isType103GroupSet() {
        return extra != null
                && isType103Group();
    }

    public boolean isSilent() {
        if (extra == null) {
            return false;
        }
        return extra.optInt("silent") == 1;
    }

    public boolean isStuFeedbackEnabled() {
        if (extra == null) {
            return false;
        }
        return extra.optInt("stuFeedback") == 1;
    }

    public void setExtra(JSONObject extra) {
        this.extra = extra;
    }

    /**
     * An empty description leaves extra as it was. Parse failures are only printed.
     */
    public void setFromEmGroup(EMGroup emGroup) {
        String extraString = emGroup.getDescription();
        setGroupId(emGroup.getGroupId());
        if (!TextUtils.isEmpty(extraString)) {
            try {
                extra = new JSONObject(extraString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
