/*
 * Turns a push payload string into a MessageProfile. parseMessage parses the JSON, unwraps an
 * inner content object in one case, and hands the result to buildMessageProfile. That method
 * copies fields from the body and body.custom objects, preferring custom values and falling back
 * to body or top-level ones. Malformed outer JSON yields null, while a payload without body or
 * custom yields a mostly empty profile rather than null.
 */
package com.elnoren.mobile.push;

import android.os.Build;
import android.text.TextUtils;

import com.elnoren.mobile.messagecenter.MessageCategory;
import com.elnoren.mobile.messagecenter.MessageProfile;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageParser
{

    /**
     * 解析自定义消息
     *
     * @param isFromNotifaction : false 表示来自透传，true表示: 系统通知栏点入的
     */
    public static MessageProfile parseMessage(String message, boolean isFromNotifaction)
    {
        if (TextUtils.isEmpty(message))
        {
            return null;
        }
        MessageProfile mProfile = null;
        //字符串转对象
        try
        {
            JSONObject jsobj = new JSONObject(message);
            //制造商为空且不是从通知栏点入时, 真正的内容放在content中
            if (isManufacturerEmpty() && !isFromNotifaction)
            {
                // A content string that is not valid JSON is printed and ignored, so the outer
                // object is used instead; an empty content keeps the outer object too.
                String strContent = jsobj.optString("content");
                if (!TextUtils.isEmpty(strContent))
                {
                    try
                    {
                        jsobj = new JSONObject(strContent);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            mProfile = buildMessageProfile(jsobj);
        }
        catch (JSONException e)
        {
            // Only a failure parsing the outer string lands here, leaving mProfile null.
            e.printStackTrace();
        }

        return mProfile;
    }

    /**
     * 制造商是否为空字符串
     */
    public static boolean isManufacturerEmpty()
    {
        // equalsIgnoreCase against an empty literal is true only when Build.MANUFACTURER is itself
        // empty.
        return "".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static MessageProfile buildMessageProfile(JSONObject jsobj)
    {
        if (jsobj == null)
        {
            return null;
        }
        // A missing body skips every field, so the profile comes back with only its defaults.
        JSONObject jsbody = (JSONObject) jsobj.opt("body");
        MessageProfile profile = new MessageProfile();
        if (jsbody != null)
        {
            JSONObject jsCusto = (JSONObject) jsbody.opt("custom");
            profile.setSound(jsbody.optString("sound"));

            if (jsCusto != null)
            {
                // Example: custom messageID "m1" gives id "m1"; with no messageID the top-level
                // msg_id is used instead.
                if (!TextUtils.isEmpty(jsCusto.optString("messageID")))
                {
                    profile.setId(jsCusto.optString("messageID"));
                }
                else
                {
                    profile.setId(jsobj.optString("msg_id"));
                }
                // Missing numeric keys read as 0 through optInt and optLong, not as an error.
                profile.setCataid(jsCusto.optInt("cataid"));
                profile.setAtype(jsCusto.optInt("atype"));
                profile.setTypeid(jsCusto.optInt("typeid"));
                profile.setTypename(jsCusto.optString("typename"));

                if (!TextUtils.isEmpty(jsCusto.optString("title")))
                {
                    profile.setTitle(jsCusto.optString("title"));
                }
                else
                {
                    profile.setTitle(jsbody.optString("title"));
                }
                // Sender and time fields are copied as they are; optString and optLong give empty
                // text or 0 for absent keys.
                profile.setSender(jsCusto.optString("sender"));
                profile.setSendername(jsCusto.optString("sendername"));
                profile.setSendtime(jsCusto.optLong("sendtime"));
                profile.setEndtime(jsCusto.optLong("endtime"));
                profile.setUpdatetime(jsCusto.optLong("updatetime"));
                profile.setDescription(jsCusto.optString("description"));
                profile.setBody(jsCusto.optString("body"));
                profile.setLogoimg(jsCusto.optString("logoimg"));

                profile.setInvaild(jsCusto.optInt("invaild"));
                profile.setUnread(jsCusto.optInt("unread"));
                profile.setMessageID(jsCusto.optString("messageID"));

                if (TextUtils.isEmpty(profile.getId()))
                {
                    profile.setId(profile.getMessageID());
                }

                // The category name prefers custom cataname and otherwise uses the body's text.
                // The same choice is repeated for the MessageCategory below, whose id is the
                // cataid read above.
                if (!TextUtils.isEmpty(jsCusto.optString("cataname")))
                {
                    profile.setCataname(jsCusto.optString("cataname"));
                }
                else
                {
                    profile.setCataname(jsbody.optString("text"));
                }

                profile.setSid(jsCusto.optString(""));
                profile.setPid(jsCusto.optString("pid"));
                MessageCategory cat = new MessageCategory();
                cat.setId(profile.getCataid());
                if (!TextUtils.isEmpty(jsCusto.optString("cataname")))
                {
                    cat.setName(jsCusto.optString("cataname"));
                }
                else
                {
                    cat.setName(jsbody.optString("text"));
                }
                profile.setCategory(cat);

                profile.setAbname(jsCusto.optString("abname"));
                profile.setWt(jsCusto.optString(""));
                profile.setWst(jsCusto.optString(""));
                profile.setWlogo(jsCusto.optString("wlogo"));

            }
        }
        return profile;
    }
}
