/*
 * Declares the callbacks that reply items use to report user actions on a TopicReply, covering
 * praise, quote, edit, recall and delete as well as attachment, author and mention taps, plus a
 * refresh request. Several methods also receive an adapter position, and getAnchorView and
 * showPopup let the implementer supply a view and show a PopupWindow.
 */
package com.elnoren.mobile.group;

import android.view.View;
import android.widget.PopupWindow;

/**
 * 回复项相关的交互回调。
 */
public interface TopicReplyCallback {

    void onRefresh();

    void onReplyPraise(TopicReply reply);

    void onReplyReport(TopicReply reply);

    void onReplyItemClick(TopicReply reply, int adapterPosition);

    void onReplyOptionClick(TopicReply reply, int adapterPosition);

    void onReplyQuote(TopicReply reply);

    void onReplyCopy(TopicReply reply);

    void onReplyTop(TopicReply reply);

    void onReplyCollect(TopicReply reply);

    void onReplyEdit(TopicReply reply, TopicReply editTo);

    void onSubReplyClick(TopicReply reply, TopicReply subReply, int adapterPosition);

    void onReplyRecall(TopicReply reply);

    void onReplyShare(TopicReply reply);

    void onUserMention(String uid, String mentionInfo);

    void onReplyDelete(TopicReply reply);

    void onReplyAttachClick(TopicReply reply, long attachId, int adapterPosition);

    void onReplyStatusChanged(int status, TopicReply reply, boolean selected);

    void onReplyTimeUpdate(TopicReply replyTime, long messageTime);

    void onReplyAuthorClick(TopicReply reply);

    View getAnchorView();

    void showPopup(PopupWindow pw);
}
