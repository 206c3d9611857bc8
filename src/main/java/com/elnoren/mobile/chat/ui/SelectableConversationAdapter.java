/*
 * Rebinds rows built by ConversationAdapter for picking conversations. Each row gets its unread
 * count zeroed, its time and action buttons hidden and a checkbox shown while chooseMode is on.
 * Group (type 2) and course (type 11) rows get a tag string appended to their name. A box is
 * ticked when selectedList holds a conversation with the same id. The caller owns the selection:
 * it passes the list through setSelectedList and receives checkbox taps through checkBoxListener,
 * and the adapter reads that list only when a row is bound again.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ConversationInfo;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SelectableConversationAdapter extends ConversationAdapter {
    /**
     * Starts true, so checkboxes show until setChooseMode(false) is called.
     */
    public boolean chooseMode = true;

    public interface ItemCheckBoxListener {
        void onItemChecked(ConversationInfo conversationInfo);
    }

    public ItemCheckBoxListener checkBoxListener;
    /**
     * Kept by reference, not copied, so edits the caller makes to its list show up on the next
     * bind.
     */
    public ArrayList<ConversationInfo> selectedList;

    public SelectableConversationAdapter(Context context, List<ConversationInfo> conversationInfos) {
        super(context, conversationInfos);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ConversationInfo conversation = (ConversationInfo) getItem(position);
        // Zeroes the count on the shared model object itself, before the parent binds the row. The
        // parent therefore sees zero, and the change stays on the object afterwards.
        conversation.setUnReadCount(0);
        View conView = super.getView(position, convertView, parent);
        // Relies on the parent having stored its ViewHolder as the row's tag.
        ViewHolder conversationViewHolder = (ViewHolder) conView.getTag();
        conversationViewHolder.updateButtonLayout(0, false, false, false);
        // Rows of type 21 never get a checkbox, even in choose mode.
        if (chooseMode && conversation.getType() != 21) {
            conversationViewHolder.checkBox.setVisibility(View.VISIBLE);
            conversationViewHolder.checkArea.setVisibility(View.VISIBLE);
        } else {
            conversationViewHolder.checkBox.setVisibility(View.GONE);
            conversationViewHolder.checkArea.setVisibility(View.GONE);
        }
        conversationViewHolder.timeView.setVisibility(View.GONE);
        // Read after the parent has set the name, so the tag is appended to that name.
        CharSequence charSequence = conversationViewHolder.nameView.getText();
        String tip = "";
        // A group row hides its content line. A course row shows its content only when that
        // content is non-empty. Every other type leaves the content line as the parent set it.
        if (conversation.getType() == 2) {
            //群聊
            conversationViewHolder.contentView.setVisibility(View.GONE);
            tip = context.getString(R.string.message_chat_tag);
        } else if (conversation.getType() == 11) {
            //课程
            tip = context.getString(R.string.message_course_tag);
            if (!TextUtils.isEmpty(conversation.getContent())) {
                conversationViewHolder.contentView.setVisibility(View.VISIBLE);
                conversationViewHolder.contentView.setText(conversation.getContent());
            } else {
                conversationViewHolder.contentView.setVisibility(View.GONE);
            }
        }
        if (!TextUtils.isEmpty(tip)) {
            // An appendable CharSequence, such as a builder, is extended in place and keeps any
            // styling. Otherwise a new String is made, which drops spans. Setting the text again
            // makes the view show the result in both cases.
            if (charSequence instanceof Appendable) {
                Appendable appendable = (Appendable) charSequence;
                try {
                    appendable.append(tip);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                charSequence = charSequence.toString() + tip;
            }
            conversationViewHolder.nameView.setText(charSequence);
        }
        // Set on every bind, in both directions, because a reused row may still carry another
        // conversation's tick.
        if (isItemSelected(conversation)) {
            conversationViewHolder.checkBox.setChecked(true);
        } else {
            conversationViewHolder.checkBox.setChecked(false);
        }
        // Tapping the check area reports to actionListener.onConversationRead, not to
        // checkBoxListener.
        if (this.actionListener != null) {
            conversationViewHolder.checkArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    actionListener.onConversationRead(conversation);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
        // Installed on every bind and null-checked at tap time, so a checkBoxListener set after
        // binding still receives taps.
        conversationViewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (checkBoxListener != null) {
                    checkBoxListener.onItemChecked(conversation);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        return conView;
    }

    /**
     * Linear scan that compares ids with equals, so a different object with the same id counts as
     * selected. A null list means nothing is selected.
     */
    public final boolean isItemSelected(ConversationInfo conversationInfo){
        if (selectedList == null){
            return false;
        }
        for (ConversationInfo _conversationInfo : selectedList){
            if (conversationInfo.getId().equals(_conversationInfo.getId())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isChatType(ConversationInfo mConversation) {
        // True only for type codes 1, 8, 16, 17, 27, 28 and 29.
        return mConversation.getType() == 1
                || mConversation.getType() == 17
                || mConversation.getType() == 16
                || mConversation.getType() == 27
                || mConversation.getType() == 28
                || mConversation.getType() == 29
                || mConversation.getType() == 8;
    }

    public void setChooseMode(boolean chooseMode) {
        this.chooseMode = chooseMode;
    }

    public void setSelectedList(ArrayList<ConversationInfo> listSelected) {
        this.selectedList = listSelected;
    }

    public void setCheckBoxListener(ItemCheckBoxListener mItemCheckBoxListener) {
        this.checkBoxListener = mItemCheckBoxListener;
    }
}
