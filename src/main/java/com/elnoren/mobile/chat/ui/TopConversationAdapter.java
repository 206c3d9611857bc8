/*
 * Rebinds rows built by ConversationAdapter for a list that marks sortable conversations and lets
 * them be picked. Each row gets its unread count zeroed and its time, content line and action
 * buttons hidden. A sort icon shows when the conversation's top value is not negative. While
 * chooseMode is on, every type gets a checkbox and the row divider is re-laid out. Group (type 2)
 * and course (type 11) rows get a fixed bracketed tag appended to their name, and a box is ticked
 * when the caller-owned selectedList holds a conversation with the same id.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.chat.ConversationInfo;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TopConversationAdapter extends ConversationAdapter {
    /**
     * Starts true, so checkboxes show until setChooseMode(false) is called.
     */
    public boolean chooseMode = true;

    public interface ItemCheckBoxListener {
        void onItemChecked(ConversationInfo conversationInfo);
    }

    public ItemCheckBoxListener checkBoxListener;
    /**
     * Kept by reference through setSelectedList, so changes the caller makes are seen on the next
     * bind.
     */
    public ArrayList<ConversationInfo> selectedList;

    public TopConversationAdapter(Context context, List<ConversationInfo> conversationInfos) {
        super(context, conversationInfos);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ConversationInfo conversation = (ConversationInfo) getItem(position);
        // Zeroes the count on the shared model object before the parent binds the row, and the
        // change stays on the object.
        conversation.setUnReadCount(0);
        View conView = super.getView(position, convertView, parent);
        ViewHolder conversationViewHolder = (ViewHolder) conView.getTag();
        // A top value of -1 hides the sort icon, while 0 or any positive value shows it.
        if (conversation.getTop() < 0) {
            conversationViewHolder.sortIcon.setVisibility(View.GONE);
        } else {
            conversationViewHolder.sortIcon.setVisibility(View.VISIBLE);
        }
        conversationViewHolder.updateButtonLayout(0, false, false, false);
        if (chooseMode) {
            conversationViewHolder.checkBox.setVisibility(View.VISIBLE);
            conversationViewHolder.checkArea.setVisibility(View.VISIBLE);
            // Gives the spinner view full width, a height of 1px, a left margin of 95dp converted
            // to pixels and a bottom margin of 1px. New params are built on every bind.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            layoutParams.setMargins((int)DimensionUtils.dpToPx(this.context, 95), 0 , 0 , 1);
            conversationViewHolder.spinner.setLayoutParams(layoutParams);
        } else {
            conversationViewHolder.checkBox.setVisibility(View.GONE);
            conversationViewHolder.checkArea.setVisibility(View.GONE);
        }
        conversationViewHolder.timeView.setVisibility(View.GONE);
        conversationViewHolder.contentView.setVisibility(View.GONE);
        // Read after the parent has set the name, so the tag is appended to it. Only types 2 and
        // 11 produce a tag.
        CharSequence charSequence = conversationViewHolder.nameView.getText();
        String tip = "";
        if (conversation.getType() == 2) {
            //群聊
            tip = "（群聊）";
        } else if (conversation.getType() == 11) {
            //课程
            tip = "（课程）";
        }
        if (!TextUtils.isEmpty(tip)) {
            // Appends in place when possible, keeping styling; otherwise it builds a new String.
            // The text is set again so the view shows the result.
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
        // Set in both directions on every bind so a reused row never keeps a stale tick.
        if (isItemSelected(conversation)) {
            conversationViewHolder.checkBox.setChecked(true);
        } else {
            conversationViewHolder.checkBox.setChecked(false);
        }
        // Tapping the check area reports to actionListener.onConversationRead rather than to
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
        // Installed on every bind and null-checked only at tap time, so a listener set later still
        // takes effect.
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
     * Linear scan that matches by id with equals rather than by object identity. A null list means
     * nothing is selected.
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
