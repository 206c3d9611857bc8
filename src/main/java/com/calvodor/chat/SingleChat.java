package com.calvodor.chat;

/** A one-to-one chat; its chat id is the peer's account. */
public class SingleChat extends ZalveToChatBaseChat {

	@Override
	public String getChatType() {
		return "SINGLE";
	}
}
