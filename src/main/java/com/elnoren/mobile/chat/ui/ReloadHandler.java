/*
 * Calls MyChatGroupsFragment.reloadConversations on message 1, on the looper it was created on;
 * any other message is ignored.
 */
package com.elnoren.mobile.chat.ui;

import android.os.Handler;
import android.os.Message;

public class ReloadHandler extends Handler {
  final MyChatGroupsFragment fragment;

  public ReloadHandler(MyChatGroupsFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void handleMessage(Message msg) {
    if (msg.what == 1) {
      fragment.reloadConversations();
    }

  }
}
