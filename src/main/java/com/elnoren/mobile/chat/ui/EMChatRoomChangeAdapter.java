package com.elnoren.mobile.chat.ui;

import com.hyphenate.EMChatRoomChangeListener;

/** Hears chat room changes; a listener overrides only the events it cares about. */
public abstract class EMChatRoomChangeAdapter implements EMChatRoomChangeListener {
}
