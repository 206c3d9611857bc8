package com.calvodor.chat;

/** A group chat; its chat id is the group id the server gave it. */
public class GroupChat extends ZalveToChatBaseChat {

	@Override
	public String getChatType() {
		return "GROUP";
	}
}
