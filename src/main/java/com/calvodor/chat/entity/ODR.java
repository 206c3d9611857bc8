/*
 * Carries the chat id of an offline conversation whose receipts are removed: parsing reads
 * "chatid" and sl, and getJson writes the same key back with the ODR tag.
 */
package com.calvodor.chat.entity;

import com.calvodor.sdkbase.ZalveToLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 离线会话回执删除
 */
public class ODR extends ChatPushMsg
{

	public static final String TYPE = "ODR";

	public String chatId;

	public static ODR parseNotifyMsg(JSONObject json)
	{
		final ODR odr = new ODR();
		odr.chatId = ChatPushMsg.getString(json, "chatid");
		odr.sl = ChatPushMsg.getSl(json);

		return odr;
	}

	public String getJson()
	{
		try
		{
			JSONObject json = new JSONObject();
			json.put("chatid", chatId);
			json.put("type", TYPE);

			return json.toString();
		}
		catch (JSONException e)
		{
			ZalveToLog.w(TYPE, "getJson--parse error, info=" + e.getMessage());
		}

		// An empty string marks a failed serialisation; the exception is only logged.
		return "";
	}

	@Override
	public String getType()
	{
		return TYPE;
	}
}
