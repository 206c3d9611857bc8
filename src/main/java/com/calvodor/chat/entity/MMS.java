/*
 * Builds a rich-media chat message from a pushed JSON object. The header fields (id, sender, time,
 * extension, destination, summary, sl) are always read, and then the upper-cased mime value picks
 * which payload keys are read. TEXT and CUSTOM fill content; IMAGE, AUDIO, VIDEO and FILE fill the
 * attachment fields. Only IMAGE reads the image size, AUDIO and VIDEO read a duration, and only
 * VIDEO reads a thumbnail id. getType reports the fixed tag, and toString renders a subset of the
 * fields for logging.
 */
package com.calvodor.chat.entity;

import java.util.Locale;

import org.json.JSONObject;

/**
 * 富媒体消息：透传、定制消息、IM消息内容
 */
public class MMS extends ChatPushMsg
{
	public static final String TYPE = "MMS";

	public String msgSerialNum;

	public String sender;

	public long time;

	public String extension;

	// 发送者uid
	String senderUid;

	public String dest;

	public String msgSummary;

	public String msgType;

	// 文本或自定义消息的内容
	public String content;

	//附件id
	public long fileId;
	
	//缩略图id
	public long thumbFileId;

	//附件实际大小
	public long fileSize;

	//附件名称 
	public String fileName;

	// 如果是音频或视频，返回时长
	public int duration;

	// 图片的宽
	public int imgWidth;
	
	// 图片的高
	public int imgHeight;

	/**
	 * Each call creates a fresh instance and reads only the keys of the matching mime branch.
	 * Payload fields outside that branch keep their defaults: null for strings and 0 for numbers.
	 * For example, an AUDIO message has imgWidth and imgHeight of 0 and a null content.
	 */
	public static MMS parseNotifyMsg(JSONObject json)
	{
		final MMS mms = new MMS();
		mms.msgSerialNum = ChatPushMsg.getString(json, "id");
		mms.senderUid = ChatPushMsg.getString(json, "src");
		mms.time = ChatPushMsg.getLong(json, "time");
		mms.sender = ChatPushMsg.getString(json, "srcname");
		mms.extension = ChatPushMsg.getString(json, "ext");
		mms.dest = ChatPushMsg.getString(json, "dest");
		mms.sl = ChatPushMsg.getSl(json);
		mms.msgSummary = ChatPushMsg.getString(json, "msgsum");
		// Upper-casing with Locale.ROOT lets "image" or "Image" match the IMAGE branch whatever
		// case rules the device locale has.
		mms.msgType = ChatPushMsg.getString(json, "mime").toUpperCase(Locale.ROOT);
		if ("TEXT".equals(mms.msgType))
		{
			mms.content = ChatPushMsg.getString(json, "text");
		}
		else if ("IMAGE".equals(mms.msgType))
		{
			mms.fileId = ChatPushMsg.getLong(json, "fid");
			mms.fileSize = ChatPushMsg.getLong(json, "size");
			mms.fileName = ChatPushMsg.getString(json, "filename");
			mms.imgWidth = ChatPushMsg.getInt(json, "width");
			mms.imgHeight = ChatPushMsg.getInt(json, "height");
		}
		else if ("AUDIO".equals(mms.msgType))
		{
			mms.duration = ChatPushMsg.getInt(json, "duration");
			mms.fileId = ChatPushMsg.getLong(json, "fid");
			mms.fileSize = ChatPushMsg.getLong(json, "size");
			mms.fileName = ChatPushMsg.getString(json, "filename");
		}
		else if("VIDEO".equals(mms.msgType))
		{
			mms.duration = ChatPushMsg.getInt(json, "duration");
			mms.fileId = ChatPushMsg.getLong(json, "fid");
			mms.fileSize = ChatPushMsg.getLong(json, "size");
			mms.fileName = ChatPushMsg.getString(json, "filename");
			mms.thumbFileId = ChatPushMsg.getLong(json, "ftid");
		}
		else if ("FILE".equals(mms.msgType))
		{
			mms.fileId = ChatPushMsg.getLong(json, "fid");
			mms.fileSize = ChatPushMsg.getLong(json, "size");
			mms.fileName = ChatPushMsg.getString(json, "filename");
		}
		else if("CUSTOM".equals(mms.msgType))
		{
			mms.content = ChatPushMsg.getString(json, "text");
		}

		// A mime value that matches none of the six branches still yields a message, carrying only
		// the header fields.
		return mms;
	}

	@Override
	public String getType()
	{
		return TYPE;
	}
	
	@Override
	public String toString()
	{
		// The rendered text leaves out dest, msgSummary, senderUid, thumbFileId and the image
		// dimensions.
		StringBuffer sb = new StringBuffer();
		sb.append(TYPE);
		sb.append("[");
		sb.append("msgSerialNum=").append(msgSerialNum).append(", ");
		sb.append("sender=").append(sender).append(", ");
		sb.append("time=").append(time).append(", ");
		sb.append("msgType=").append(msgType).append(", ");
		sb.append("extension=").append(extension).append(", ");
		sb.append("content=").append(content).append(", ");
		sb.append("fileId=").append(fileId).append(", ");
		sb.append("fileSize=").append(fileSize).append(", ");
		sb.append("fileName=").append(fileName).append(", ");
		sb.append("duration=").append(duration);
		sb.append("]");
		return sb.toString();
	}
}
