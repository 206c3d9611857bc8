/*
 * Declares the callbacks a chat screen implements so other code can drive it: showing menus,
 * notices and toasts, refreshing or updating message rows, editing the input box, and exposing the
 * conversation id and a ChatRecordManager. It holds no state or logic of its own.
 */
package com.elnoren.mobile.chat;

import android.view.View;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.bean.AnswerInfoBean;
import com.elnoren.mobile.chat.manager.ChatRecordManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactPickListener;
import com.hyphenate.chat.EMMessage;

/**
 * 聊天view接口
 */
public interface ChatPresenterView {

    /**
     * 展示弹出菜单
     */
    void showPopupMenu(View view, EMMessage message, final String userName);

    void showNotice(String show);

    void notifyDataSetChanged();

    boolean isGroupChat();

    /**
     * Receives the long-pressed message plus an isEasemob flag; what the returned boolean means is
     * decided by the implementing class.
     */
    boolean handleMessageLongPress(final EMMessage message, boolean isEasemob);

    /**
     * refresh data
     */
    void refreshMessages();

    /**
     * Toast
     */
    void showToast(String content);

    /**
     * 展示联系人界面提供选择
     * @param forwardCommand
     */
    void showContactDialog(String forwardCommand, ContactPickListener pickListener);

    void showAnswer(EMMessage message, AnswerInfoBean.AnswerItemBean item);

    void setTitle3(String text);

    void setInputText(String text);

    void setBottomVisible(boolean isVisible);

    void showUserName(String userName);

    void resendMessage(EMMessage message);

    void clearInput();

    String getConversationId();

    void updateMessageStatus(final EMMessage message, boolean isSent, boolean forcedRefresh);

    void sendContactCard(ContactPersonInfo personInfo);

    void showAttachmentMenu(View v, final EMMessage message, final Attachment attachment);

    String getMessageText(EMMessage message);

    ChatRecordManager getChatManager();
}
