package com.calvodor.chat;

import com.calvodor.chat.interfaces.ZalveToChatRequestCallBack;

import java.util.List;

/**
 * The chat SDK's API: sending and forwarding messages, downloading their files, groups, and the
 * locally stored chats, messages and drafts. Methods returning a count give 0 while the SDK is
 * not initialised or the arguments are invalid.
 */
public abstract class ZalveToChatMessageManager {

	/** Stores a local-only message; a chat that does not exist yet gets the type of chatClassObj. */
	public abstract long addLocalMsg(LocalMessage msgObj, Class<? extends ZalveToChatBaseChat> chatClassObj);

	/** Creates a group named name with the given members; onSuccess gets the new group id. */
	public abstract void applyGroup(List<String> users, String name, ZalveToChatRequestCallBack requestCallBack);

	/** Tells the user's other clients that the chat's new messages have been seen. */
	public abstract void clearOtherPlatformNewMMSCounts(String chatId);

	public abstract long deleteChat(String chatId, boolean delFile);

	public abstract long deleteChatMsg(String chatId, String msgSerialNum, boolean delFile);

	public abstract long deleteChatMsgs(String chatId, List<String> msgSerialNums, boolean delFile);

	public abstract long deleteAllMsgsInChat(String chatId, boolean delFile);

	/** Removes every stored chat and message of the user. */
	public abstract long clearChatsAndMsgs(boolean delFile);

	public abstract void downMediaFile(String msgId, ZalveToChatRequestCallBack callback);

	public abstract void downThumbImage(String msgId, ZalveToChatRequestCallBack callback);

	/** Sends a copy of the stored message msgId to chatId. */
	public abstract void forwardChatMsg(String msgId, String chatId, ZalveToChatRequestCallBack callback);

	public abstract int getAllUnReadMsgsCount();

	/** Longest voice message allowed, in seconds. */
	public abstract int getAudioMaxDuration();

	public abstract String getDraft(String chatId);

	public abstract int getExtensionMaxLength();

	/** Id of the oldest of the chat's last unreadCount messages, where its unread ones start. */
	public abstract long getLeastMsgIdOfUnreadMsgs(String chatId, int unreadCount);

	public abstract int getMaxNumOfCreateGroups();

	public abstract int getMaxNumOfGroupUsers();

	/** Largest file a media message may carry, in bytes. */
	public abstract long getMediaMmsMaxSize();
}
