/*
 * Holds string message codes with a channel alias and builds a small JSON payload. The codes are
 * public non-final statics, so they can be reassigned at run time. CHANNEL_CODE copies CODE_1000's
 * value once, when the class initialises.
 */
package com.elnoren.mobile.group;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupMessageCodes {

    public static String CODE_1000 = "1000";
    public static String CODE_1001 = "1001";
    public static String CODE_1002 = "1002";
    public static String CODE_1003 = "1003";
    public static String CODE_1004 = "1004";
    public static String CODE_1005 = "1005";
    public static String CODE_1006 = "1006";
    public static String CODE_1007 = "1007";
    public static String CODE_1008 = "1008";
    public static String CODE_2000 = "2000";
    public static String CODE_2001 = "2001";
    public static String CODE_2002 = "2002";
    public static String CODE_2003 = "2003";
    public static String CODE_2004 = "2004";
    public static String CODE_2005 = "2005";
    public static String CODE_3000 = "3000";
    public static String CODE_3001 = "3001";
    // A subscribed channel's topic list: the first of the resource codes (books take 1006-1008,
    // web resource entries 3000-3001).
    public static String CHANNEL_CODE = CODE_1000;

    // 生成包含 sid、type、name 的 json 字符串
    public static String buildPayload(String sid, String type, String name) {
        // put with these fixed keys and string values does not throw, so the catch is not reached.
        // A null argument removes that key, leaving it out of the output.
        JSONObject payload = new JSONObject();
        try {
            payload.put("sid", sid);
            payload.put("type", type);
            payload.put("name", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payload.toString();
    }

}
