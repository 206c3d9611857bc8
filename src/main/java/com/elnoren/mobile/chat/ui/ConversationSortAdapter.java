package com.elnoren.mobile.chat.ui;

import android.content.Context;

import com.elnoren.mobile.chat.ConversationInfo;

import java.util.List;

/** The rows of the pinned-conversation sorting screen: pinned rows with their drag handle, no check boxes. */
public class ConversationSortAdapter extends TopConversationAdapter {

    public ConversationSortAdapter(Context context, List<ConversationInfo> conversations) {
        super(context, conversations);
        chooseMode = false;
    }
}
