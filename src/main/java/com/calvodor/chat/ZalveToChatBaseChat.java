package com.calvodor.chat;

/**
 * A chat (conversation) as the SDK stores it. Times are in milliseconds; mRemindStatus 1 means new
 * messages are announced, 0 that they are muted.
 */
public abstract class ZalveToChatBaseChat {

	public String mChatId;
	public String mChatName;
	public String mCreater;
	public long mCreatedTime;
	public int mRemindStatus = 1;
	/** 1 when members may invite others (groups). */
	public int mInviteAuth = 1;
	public long mInfoLastSyncTime;
	public long mUserLastSyncTime;
	public int mTotalUsersCount;
	public String mGroupDescription;
	/** Row id and store time of the newest message of the chat. */
	public long mLastMsgId;
	public long mLastMsgCreatedTime;
	/** Sync serial of the newest message fetched for this chat. */
	public long sl;

	/** "SINGLE" or "GROUP", as stored in the chat table. */
	public abstract String getChatType();

	public String getChatId() {
		return mChatId;
	}

	public String getChatName() {
		return mChatName;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[chatId=" + mChatId + ", name=" + mChatName + ", creater=" + mCreater + "]";
	}
}
