/*
 * Represents a receipt for one message, identified by its serial number: parseNotifyMsg reads it
 * from pushed JSON, and getJson writes it back with the MRD tag.
 */
package com.calvodor.chat.entity;

import com.calvodor.sdkbase.ZalveToLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回执消息
 */
public class MRD extends ChatPushMsg
{
	public static final String TYPE = "MRD";

	public String msgSerialNum;

	public static MRD parseNotifyMsg(JSONObject json)
	{
		final MRD mrd = new MRD();
		mrd.msgSerialNum = ChatPushMsg.getString(json, "id");
		mrd.sl = ChatPushMsg.getSl(json);

		return mrd;
	}

	public String getJson()
	{
		try
		{
			JSONObject json = new JSONObject();
			json.put("id", msgSerialNum);
			json.put("type", TYPE);

			return json.toString();
		}
		catch (JSONException e)
		{
			ZalveToLog.w(TYPE, "getJson--parse error, info=" + e.getMessage());
		}

		// An empty string, not null, tells the caller that building the JSON failed; the failure
		// is only logged.
		return "";
	}

	@Override
	public String getType()
	{
		return TYPE;
	}
}
