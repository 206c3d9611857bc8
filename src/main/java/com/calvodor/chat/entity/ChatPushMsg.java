/*
 * Base type and JSON decoder for chat push messages. build parses a JSON string, reads its type
 * field and hands the object to the matching subclass parser. It then sets chatId for some types
 * and overwrites sl from the same JSON. Empty input or an unknown type yields null, and an
 * exception from a subclass parser is logged and also leaves the result null. The static helpers
 * turn missing or unreadable values into 0 or an empty string, so parsers can read optional keys
 * without try blocks.
 */
package com.calvodor.chat.entity;

import android.text.TextUtils;

import com.calvodor.sdkbase.ZalveTo;
import com.calvodor.sdkbase.ZalveToLog;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ChatPushMsg {
    private static final String TAG = ChatPushMsg.class.getSimpleName();

    /**
     * Stays 0 when getSl finds no sl key or a value that is not a number.
     */
    public long sl = 0;

    /**
     * Set by build rather than by the parsers. CMG and MCS keep it null.
     */
    public String chatId;

    public abstract String getType();

    public static ChatPushMsg build(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        ChatPushMsg notify = null;
        try {
            JSONObject jo = new JSONObject(json);

            // Strict getString: a JSON object without a type throws here, and build returns null.
            String type = jo.getString("type");
            if ("MMS".equals(type)) {
                notify = MMS.parseNotifyMsg(jo);
                
                // The chat peer depends on direction. If srcname "alice" equals the current user
                // name and dest is "bob", chatId is "bob". Otherwise it is srcname.
                if(getString(jo, "srcname").equals(ZalveTo.getUserName())) {
                    // 自己发给别人
                    notify.chatId = getString(jo, "dest");
                } else {
                    // 接收别人给自己发
                    notify.chatId = getString(jo, "srcname");
                }
            } else if (GMG.TYPE.equals(type)) {
                notify = GMG.parseNotifyMsg(jo);
                // GMG, JMG, LMG and GUP key their chat by group. TRG uses gid instead.
                notify.chatId = getString(jo, "group");
            } else if (JMG.TYPE.equals(type)) {
                notify = JMG.parseNotifyMsg(jo);
                notify.chatId = getString(jo, "group");
            } else if (LMG.TYPE.equals(type)) {
                notify = LMG.parseNotifyMsg(jo);
                notify.chatId = getString(jo, "group");
            } else if (GUP.TYPE.equals(type)) {
                notify = GUP.parseNotifyMsg(jo);
                notify.chatId = getString(jo, "group");
            } else if ("MSR".equals(type)) {
                notify = RevokeMessage.parseNotifyMsg(jo);
            }else if(CMG.TYPE.equals(type)){
                notify = CMG.parseNotifyMsg(jo);
            }else if("MRV".equals(type)){
                notify = MRV.parseNotifyMsg(jo);
            } else if("MRD".equals(type)){
                notify = MRD.parseNotifyMsg(jo);    
            } else if(MCS.TYPE.equals(type)) {
                notify = MCS.parseNotifyMsg(jo);
            }else if("TRG".equals(type)){
                notify = TRG.parseNotifyMsg(jo);
                notify.chatId = getString(jo, "gid");
            }else if("ODR".equals(type)){
                notify = ODR.parseNotifyMsg(jo);
            }

            if (notify != null) {
                // Runs for every parsed type, so an sl the subclass read another way is replaced
                // by getSl's result.
                notify.sl = getSl(jo);
            }
        } catch (Exception e) {
            ZalveToLog.w(TAG, "build -- error info=" + e.getMessage());
        }

        return notify;
    }

    public static int getInt(JSONObject json, String key) {
        int result = 0;

        try {
            // A missing key gives 0. A value that cannot be read as an int is logged and also
            // gives 0.
            result = json.has(key) ? json.getInt(key) : 0;
        } catch (JSONException e) {
            ZalveToLog.w(TAG, "getInt -- not find key =" + key);
        } catch (Exception e) {
            // just return default value
            e.printStackTrace();
        }

        return result;
    }

    public static long getLong(JSONObject json, String key) {
        long result = 0l;

        try {
            // Same defaults as getInt, for long values.
            result = json.has(key) ? json.getLong(key) : 0l;
        } catch (JSONException e) {
            ZalveToLog.w(TAG, "getLong -- not find key =" + key);
        } catch (Exception e) {
            // just return default value
            e.printStackTrace();
        }

        return result;
    }

    public static String getString(JSONObject json, String key) {
        String result = "";

        try {
            // Missing or unreadable keys give an empty string, never null.
            result = json.has(key) ? json.getString(key) : "";
        } catch (JSONException e) {
            ZalveToLog.w(TAG, "getString -- not find key =" + key);
        } catch (Exception e) {
            // just return default value
            e.printStackTrace();
        }

        return result;
    }

    public static long getSl(JSONObject json) {
        long sl = 0;
        String slStr = null;
        try {
            // Reads sl as text and parses it, so both "sl":"42" and "sl":42 give 42. An absent,
            // empty or non-numeric value gives 0.
            slStr = json.optString("sl", null);
            if (!TextUtils.isEmpty(slStr)) {
                sl = Long.parseLong(slStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sl;
    }
}
