/*
 * Routes each MSG_REFRESH message back into SelectChatFragment.loadConversations on the handler's
 * thread. This lets the fragment delay and merge repeated reload requests; other message values
 * are ignored.
 */
package com.elnoren.mobile.chat.ui;

import android.os.Handler;
import android.os.Message;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class ChatFragmentHandler extends Handler {
    final SelectChatFragment chatFragment;

    public ChatFragmentHandler(SelectChatFragment fragment) {
        this.chatFragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case SelectChatFragment.MSG_REFRESH:
                chatFragment.loadConversations();
                break;
        }
    }
}
