/*
 * Push message holding a message id and a receipt value. parseNotifyMsg reads them from id and
 * value, and getJson writes them back with type MCS.
 */
package com.calvodor.chat.entity;

import com.calvodor.sdkbase.ZalveToLog;

import org.json.JSONException;
import org.json.JSONObject;

public class MCS extends ChatPushMsg {
    public static final String TYPE = "MCS";
    
    public String msgSerialNum;
    public String receiptValue;
    
    public static MCS parseNotifyMsg(JSONObject json) {
        MCS result = new MCS();
        result.msgSerialNum = getString(json, "id");
        result.receiptValue = getString(json, "value");
        result.sl = getSl(json);
        
        return result;
    }

    @Override
    public String getType() {
        return TYPE;
    }

    /**
     * Returns an empty string if serialization fails. A null msgSerialNum or receiptValue is
     * omitted from the output.
     */
    public String getJson() {
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("id", msgSerialNum);
            jsonObj.put("type", TYPE);
            jsonObj.put("value", receiptValue);
            return jsonObj.toString();
        } catch (JSONException e) {
            ZalveToLog.w("MCS", "getJson--parse error, info=" + e.getMessage());
        }
        return "";
    }
}
