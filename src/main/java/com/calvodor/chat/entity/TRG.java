/*
 * Parses a group-change notice from pushed JSON into the group id, the owner, the time and the
 * sender name, and renders them for logging; getType returns the TRG tag.
 */
package com.calvodor.chat.entity;

import org.json.JSONObject;

/**
 * 群变更消息
 */
public class TRG extends ChatPushMsg
{
	public static final String TYPE = "TRG";

	// 流水号
	public String msgSerialNum;

	public String groupId;

	public String groupCreater;

	public long time;

	public String sender;

	/**
	 * Reads gid, owner, time, srcname and sl; msgSerialNum is not filled here and stays null after
	 * parsing.
	 */
	public static TRG parseNotifyMsg(JSONObject json)
	{
		final TRG trg = new TRG();
		trg.groupId = ChatPushMsg.getString(json, "gid");
		trg.groupCreater = ChatPushMsg.getString(json, "owner");
		trg.time = ChatPushMsg.getLong(json, "time");
		trg.sender = ChatPushMsg.getString(json, "srcname");
		trg.sl = ChatPushMsg.getSl(json);

		return trg;
	}

	@Override
	public String getType()
	{
		return TYPE;
	}
	
	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(TYPE);
		sb.append("[");
		sb.append("groupId=").append(groupId).append(", ");
		sb.append("groupCreater=").append(groupCreater).append(", ");
		sb.append("time=").append(time).append(", ");
		sb.append("sender=").append(sender);
		sb.append("]");
		return sb.toString();
	}
}
