/*
 * Renders chat history rows from a list of ChatMessageEntry, each drawn by a ChatRecordItemView.
 * Display settings such as choice mode, mark info, the chat-room flag, the chat id and the user's
 * own avatar are stored through setters and pushed to every row in getView, so they take effect on
 * the next redraw. For received messages, sender details come from a per-adapter contactMap, which
 * is filled from the presenter's chat manager or else from the shared ContactPersonCache. Sent
 * messages show selfIcon.
 */
package com.elnoren.mobile.chat.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatMessageEntry;
import com.elnoren.mobile.chat.ChatPresenterView;
import com.elnoren.mobile.chat.bean.MsgMarkInfo;
import com.elnoren.mobile.chat.widget.ChatRecordItemView;
import com.elnoren.study.contacts.ContactPersonCache;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.hyphenate.chat.EMMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatRecordAdapter extends BaseAdapter {
    public static final String TAG = "ChatRecordAdapter";
    /**
     * Held by reference from the constructor; getItem returns the EMMessage inside each entry
     * rather than the entry.
     */
    public List<ChatMessageEntry> messages;
    public String chatId;
    public String selfIcon;
    public ChatPresenterView chatRecordCallback;
    public Activity activity;
    /**
     * When true, rows are drawn for selection and avatar clicks and long clicks are turned off.
     */
    public boolean choiceModel;
    public MsgMarkInfo msgMarkInfo;
    public boolean fromChatRoom = false;

    public ChatRecordAdapter(Activity activity, List<ChatMessageEntry> list_message) {
        this.messages = list_message;
        this.activity = activity;
    }

    public String getChatId() {
        return chatId;
    }

    @Override
    public EMMessage getItem(int position) {
        // Returns the wrapped EMMessage rather than the ChatMessageEntry, narrowing the base
        // Object return type.
        return messages.get(position).message;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public void setChatRecordCallback(ChatPresenterView chatRecordCallback) {
        this.chatRecordCallback = chatRecordCallback;
    }

    /**
     * Caches contacts by sender id so scrolling does not look each sender up again; only non-null
     * results are stored, so a sender with no contact is looked up again on each bind.
     */
    public Map<String, ContactPersonInfo> contactMap = new HashMap<>();

    public void setChoiceModel(boolean choiceModel) {
        this.choiceModel = choiceModel;
    }

    public void setFromChatRoom(boolean fromChatRoom) {
        this.fromChatRoom = fromChatRoom;
    }

    @Override
    public int getCount() {
        if (messages == null) {
            return 0;
        }
        return messages.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View reuseView, ViewGroup parent) {
        if (reuseView == null) {
            // Only a missing view is inflated; the cast below requires item_chat_his to have a
            // ChatRecordItemView as its root.
            reuseView = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.item_chat_his, null);
        }
        ChatRecordItemView view = (ChatRecordItemView) reuseView;
        // All row settings are reapplied on every call because the same item view may have shown
        // another message.
        view.setChatRecordCallback(chatRecordCallback);
        ChatMessageEntry chatMessageEntry = messages.get(position);
        final EMMessage message = chatMessageEntry.message;
        view.setChoiceModel(choiceModel);
        view.setMsgMarkInfo(msgMarkInfo);
        view.setFromChatRoom(fromChatRoom);
        view.setChatId(chatId);
        // A true result means the entry was drawn as a special row, so the avatar and sender
        // handling below is skipped.
        if (view.bindSpecialItem(chatMessageEntry)) {
            return reuseView;
        }
        // Clears any long-click listener left from the row's previous message before deciding
        // whether to set a new one.
        view.avatarView.setOnLongClickListener(null);
        if (message.direct() == EMMessage.Direct.RECEIVE) {
            // Each received message notifies the callback with its id; when that id equals the
            // callback's conversation id, the input is cleared.
            chatRecordCallback.showNotice(message.getMsgId());
            String conversationId = chatRecordCallback.getConversationId();
            if (message.getMsgId().equals(conversationId))
            {
                chatRecordCallback.clearInput();
            }
            // Lookup order: contactMap first, then the chat manager when the callback provides
            // one, then ContactPersonCache.
            ContactPersonInfo contact = contactMap.get(message.getFrom());
            if (contact == null) {
                if (chatRecordCallback != null && chatRecordCallback.getChatManager() != null) {
                    contact = chatRecordCallback.getChatManager().getPersonInfo(message.getFrom());
                } else {
                    contact = ContactPersonCache.getInstance().getPerson(message.getFrom());
                }
                if (contact != null) {
                    contactMap.put(message.getFrom(), contact);
                }
            }
            if (contact != null) {
                // Sender names are set only for chat types other than one-to-one Chat.
                if (message.getChatType() != EMMessage.ChatType.Chat) {
                    view.setUserName(contact.getShowName(activity));
                }
                view.setPicUrl(contact.getPic());
                final ContactPersonInfo finalContact = contact;
                if (!choiceModel) {
                    view.avatarView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            // A long press sends the sender's contact card, except for messages
                            // from the fixed id course_user_id, which return false so the press is
                            // not consumed.
                            if (!"course_user_id".equals(message.getFrom())) {
                                chatRecordCallback.sendContactCard(finalContact);
                                return true;
                            }
                            return false;
                        }
                    });
                }
            } else {
                // With no contact found, the avatar is reset; in non one-to-one chats the sender
                // id is logged and shown as the name.
                view.setPicUrl(null);
                if (message.getChatType() != EMMessage.ChatType.Chat) {
                    LogFacade.createWriter().t().i(TAG, "user null = " + message.getFrom());
                    view.setUserName(message.getFrom());
                }
            }
        } else {
            // Own messages use the icon given to setSelfIcon, which stays null until that setter
            // is called.
            view.setPicUrl(selfIcon);
        }

        // Disables avatar interaction in choice mode; for received messages the long-click
        // listener was already left unset above.
        if (choiceModel) {
            view.avatarView.setLongClickable(false);
            view.avatarView.setClickable(false);
        }
        return reuseView;
    }

    public void setMsgMarkInfo(MsgMarkInfo msgMarkInfo) {
        this.msgMarkInfo = msgMarkInfo;
    }

    public void setSelfIcon(String selfIcon) {
        this.selfIcon = selfIcon;
    }

    /**
     * Only replaces contacts already cached, so a sender not yet shown is ignored; visible rows
     * change only after notifyDataSetChanged.
     */
    public void updateContact(ContactPersonInfo contactPersonInfo) {
        if (contactMap.containsKey(contactPersonInfo.getUid())) {
            contactMap.put(contactPersonInfo.getUid(), contactPersonInfo);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
