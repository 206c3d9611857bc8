/*
 * Lazily created singleton, whose constructor stores itself as instance, that asks the chat SDK
 * client whether an earlier login session exists.
 */
package com.elnoren.mobile.chat.manager;

import com.hyphenate.chat.EMClient;

public class ChatLoginState {

	public static ChatLoginState instance;
	
	public ChatLoginState() {
		instance = this;
	}
	
	public static ChatLoginState getInstance() {
		if (instance == null) {
			new ChatLoginState();
		}
		return instance;
	}
	
	public boolean isLoggedIn() {
    	return EMClient.getInstance().isLoggedInBefore();
    }
}
