package com.calvodor.chat;

import java.io.File;
import java.util.UUID;

import com.calvodor.sdkbase.ZalveTo;

/**
 * One chat message as the SDK stores it: the chat it belongs to, who sent it and in which
 * direction, its status, and the text or file it carries. Message times (mMsgTime) are in
 * seconds, as the server sends them; mCreatedTime, the local store time, is in milliseconds.
 */
public abstract class ZalveToChatBaseMessage {

	/** Status of a message: the SEND_ values for outgoing ones, RECEIVE_ and READED for incoming. */
	public enum MSG_STATUS {
		SEND_SENDING, SEND_SENDED, SEND_FAILED, RECEIVE_RECEIVED, RECEIVE_DOWNING, RECEIVE_DOWNED, RECEIVE_DOWNFAILED, READED
	}

	public enum MSG_DIRECTION {
		SEND, RECEIVE
	}

	/** Row id in the local message table, 0 while the message is not stored. */
	public long mMsgId;
	public String mMsgSerialNum;
	public String mChatId;
	/** "SINGLE" or "GROUP". */
	public String mChatType;
	public String mSender;
	public MSG_DIRECTION mDirection = MSG_DIRECTION.SEND;
	public MSG_STATUS mStatus = MSG_STATUS.SEND_SENDING;
	public long mMsgTime;
	public long mCreatedTime;
	public String mContent;
	public String mExtension;
	/** Server ids of the attached file and of its thumbnail. */
	public long mFileId;
	public long mThumbFileId;
	public String mFileName;
	public String mFilePath;
	public long mFileSize;
	public String mThumbPath;
	/** Length of audio and video, in seconds. */
	public int mDuration;
	public int mImgWidth;
	public int mImgHeight;
	/** Sync serial of the message on the server. */
	public long sl;
	private String mMsgSummary;

	/** "TEXT", "IMAGE", "AUDIO", "VIDEO", "FILE", "CUSTOM", "TIP" or "LOCAL". */
	public abstract String getType();

	public String getMsgSerialNum() {
		return mMsgSerialNum;
	}

	public String getChatId() {
		return mChatId;
	}

	public String getSender() {
		return mSender;
	}

	public long getMsgTime() {
		return mMsgTime;
	}

	public MSG_STATUS getStatus() {
		return mStatus;
	}

	public void setStatus(MSG_STATUS status) {
		mStatus = status;
	}

	public MSG_DIRECTION getDirection() {
		return mDirection;
	}

	public String getmMsgSummary() {
		return mMsgSummary;
	}

	public void setmMsgSummary(String msgSummary) {
		mMsgSummary = msgSummary;
	}

	/** A new serial number for a message this client sends. */
	protected static String createMsgSerialNum() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** Fills the fields every outgoing message shares: chat id in lower case, sender, times, sending state. */
	protected void initSendMsg(String chatId) {
		mChatId = chatId == null ? null : chatId.toLowerCase(java.util.Locale.US);
		mMsgSerialNum = createMsgSerialNum();
		mSender = ZalveTo.getUserName();
		mDirection = MSG_DIRECTION.SEND;
		mStatus = MSG_STATUS.SEND_SENDING;
		mMsgTime = System.currentTimeMillis() / 1000;
		mCreatedTime = System.currentTimeMillis();
	}

	/** Fills the fields every incoming message shares; the chat id is stored in lower case. */
	protected void initReceivedMsg(String chatId, String sender, String msgSerialNum, long time) {
		mChatId = chatId == null ? null : chatId.toLowerCase(java.util.Locale.US);
		mSender = sender;
		mMsgSerialNum = msgSerialNum;
		mDirection = MSG_DIRECTION.RECEIVE;
		mStatus = MSG_STATUS.RECEIVE_RECEIVED;
		mMsgTime = time;
		mCreatedTime = System.currentTimeMillis();
	}

	/** Incoming message that carries a file the server holds under fileId. */
	protected void initReceivedFile(String chatId, String sender, String msgSerialNum, long time, long fileId, String fileName, long fileSize) {
		initReceivedMsg(chatId, sender, msgSerialNum, time);
		mFileId = fileId;
		mFileName = fileName;
		mFileSize = fileSize;
	}

	/** Outgoing message that carries the local file at filePath. */
	protected void initSendFile(String chatId, String filePath) {
		initSendMsg(chatId);
		File file = new File(filePath);
		mFilePath = filePath;
		mFileName = file.getName();
		mFileSize = file.length();
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[serial=" + mMsgSerialNum + ", chatId=" + mChatId + ", sender=" + mSender
				+ ", direction=" + mDirection + ", status=" + mStatus + ", time=" + mMsgTime + "]";
	}
}
