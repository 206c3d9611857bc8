/*
 * Holds a revoke notice parsed from pushed JSON: the notice's own id, the id of the withdrawn
 * message, the sender's uid and name, and the time. The fields are private, and only the withdrawn
 * id is exposed, through getRevokeMsgId. toString renders all of them for logging.
 */
package com.calvodor.chat.entity;

import org.json.JSONObject;

/**
 * 功能描述：消息撤销
 */

public class RevokeMessage extends ChatPushMsg
{
	/**
	 * The wire tag is MSR, which differs from the class name, so any lookup by tag has to use this
	 * constant.
	 */
	public static final String TYPE = "MSR";
	private String mId;
	private String mRevokedId;
	private String mSrcUid;
	private String mSrcName;
	private long mTime;

	/**
	 * 功能描述：解析接收到的消息
	 */
	public static RevokeMessage parseNotifyMsg(JSONObject jsonObject)
	{
		RevokeMessage revokeMessage = new RevokeMessage();
		revokeMessage.mId = ChatPushMsg.getString(jsonObject, "id");
		revokeMessage.mRevokedId = ChatPushMsg.getString(jsonObject, "revokeid");
		revokeMessage.mSrcUid = ChatPushMsg.getString(jsonObject, "src");
		revokeMessage.mSrcName = ChatPushMsg.getString(jsonObject, "srcname");
		revokeMessage.mTime = ChatPushMsg.getLong(jsonObject, "time");
		revokeMessage.sl = ChatPushMsg.getSl(jsonObject);

		return revokeMessage;
	}

	/**
	 * 功能描述：获取被撤销消息的id
	 */
	public String getRevokeMsgId()
	{
		return mRevokedId;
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
		sb.append("mId=").append(mId).append(", ");
		sb.append("mRevokedId=").append(mRevokedId).append(", ");
		sb.append("mSrcUid=").append(mSrcUid).append(", ");
		sb.append("mSrcName=").append(mSrcName).append(", ");
		sb.append("mTime=").append(mTime).append(", ");
		sb.append("TYPE=").append(TYPE);
		sb.append("]");
		return sb.toString();
	}
}
