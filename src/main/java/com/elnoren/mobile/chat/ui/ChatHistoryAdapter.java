/*
 * Turns a list of chat messages into time-ordered display entries for a list view, and marks which
 * entries start a new time group. refresh() rebuilds the entries from the held message list and
 * then notifies the view. getView binds each entry and, for entries that carry a message, fills in
 * the contact's display name and picture. setContactInfo must therefore be called before rows with
 * messages are drawn.
 */
package com.elnoren.mobile.chat.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatMessageEntry;
import com.elnoren.mobile.chat.widget.ChatRecordItemView;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChatHistoryAdapter extends BaseAdapter {
    public static final long TIME_GAP_MS = 60 * 1000L;
    public List<EMMessage> messages;
    public List<ChatMessageEntry> messageItems;
    /**
     * This value carries over between builds, so the first message of a later build is compared
     * with the last time from the previous build.
     */
    public long lastMsgTime = 0;
    public ContactPersonInfo contactInfo;

    public ChatHistoryAdapter(List<EMMessage> messages) {
        this.messages = messages;
    }

    public void setContactInfo(ContactPersonInfo contactInfo) {
        this.contactInfo = contactInfo;
    }

    /**
     * Sorts ascending by message time. Collections.sort is stable, so messages with equal times
     * keep their input order.
     */
    public final void sortByTime(List<EMMessage> messages) {
        Collections.sort(messages, new Comparator<EMMessage>() {
            @Override
            public int compare(EMMessage msg1, EMMessage msg2) {
                // 比较的结果为int类型，-1代表小于 0代表等于 1代表大于
                if (msg1.getMsgTime() == msg2.getMsgTime()) {
                    return 0;
                }
                return msg1.getMsgTime() < msg2.getMsgTime() ? -1 : 1;
            }
        });
    }

    public final void buildItems(List<EMMessage> messages) {

        List<ChatMessageEntry> items = new ArrayList<ChatMessageEntry>();
        // Sorting a copy leaves the caller's list order untouched.
        List<EMMessage> msgs = new ArrayList<EMMessage>(messages);
        sortByTime(msgs);
        ChatMessageEntry entry = null;
        for (EMMessage message : msgs) {
            entry = new ChatMessageEntry();
            entry.message = message;
            // An entry is marked when there is no previous time, when time did not increase, or
            // when the gap exceeds one minute. Example on a fresh adapter with times 1000, 30000
            // and 100000 ms: the first is marked, the second is not (gap 29000), and the third is
            // marked (gap 70000).
            if (lastMsgTime == 0
                    || lastMsgTime >= message.getMsgTime()
                    || message.getMsgTime() - lastMsgTime > TIME_GAP_MS) {
                // A zero time is never marked, even for the first entry.
                if (message.getMsgTime() == 0) {
                    entry.selected = false;
                } else {
                    entry.selected = true;
                }
            } else {
                entry.selected = false;
            }
            items.add(entry);
            lastMsgTime = message.getMsgTime();
        }
        this.messageItems = items;
    }

    public void refresh() {
        buildItems(messages);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messageItems == null ? 0 : messageItems.size();
    }

    @Override
    public Object getItem(int position) {
        return messageItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_his,
                    null);
        }
        // The root of the inflated layout must be a ChatRecordItemView, or this cast fails.
        ChatRecordItemView recordView = (ChatRecordItemView) view;
        ChatMessageEntry messageEntry = messageItems.get(position);
        EMMessage lastMessage = messageEntry.message;
        recordView.bindEntry(messageEntry);
        if (lastMessage == null) {
            return view;
        }
        recordView.setUserName(contactInfo.getShowName(parent.getContext()));
        recordView.setPicUrl(contactInfo.getPic());
        return view;
    }
}
