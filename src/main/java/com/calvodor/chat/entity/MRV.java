/*
 * Carries a sync notice for one message serial number: parseNotifyMsg reads the id and sl from
 * pushed JSON, and getJson writes the id back as {"id":..., "type":"MRV"}.
 */
package com.calvodor.chat.entity;

import com.calvodor.sdkbase.ZalveToLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同步消息
 */
public class MRV extends ChatPushMsg
{
	public static final String TYPE = "MRV";

	public String msgSerialNum;

	public static MRV parseNotifyMsg(JSONObject json)
	{
		final MRV mrv = new MRV();
		mrv.msgSerialNum = ChatPushMsg.getString(json, "id");
		mrv.sl = ChatPushMsg.getSl(json);

		return mrv;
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

		// Callers get an empty string when serialisation throws; the exception is logged, not
		// rethrown.
		return "";
	}

	@Override
	public String getType()
	{
		return TYPE;
	}
}
