/*
 * Callbacks through which reply rows pass user actions, such as liking, editing, deleting,
 * reporting, pinning, sharing and opening sub-replies, back to the screen that owns the list.
 * ZhiVideoReplyAdapter.setReplyListener gives one instance to both reply providers, and
 * SubReplyProvider copies it into each nested adapter it builds.
 */
package com.elnoren.mobile.group.zhi;

import android.view.View;
import android.widget.PopupWindow;

import com.elnoren.mobile.group.zhi.bean.ReplyInfoBean;

public interface ReplyListener {
    View getContentView();

    void showPopup(PopupWindow popupWindow);

    void onAtUserClicked(String commentCreatorName, String commentCreatorPuid);

    void onEditReply(ReplyInfoBean replyInfo);

    void onLikeClicked(ReplyInfoBean replyInfo, int position);

    void onDeleteReply(ReplyInfoBean replyInfo, int position);

    void onPraiseChanged(ReplyInfoBean replyInfo, int position, boolean isClick, int replySize);

    void onReplyClicked(ReplyInfoBean replyInfo);

    void onReportReply(ReplyInfoBean replyInfo);

    void onTopChanged(int replyId, ReplyInfoBean replyInfo, boolean isTop);

    void onUserClicked(ReplyInfoBean replyInfo);

    void onReplyLongClicked(ReplyInfoBean replyInfo);

    void onSubReplyClicked(ReplyInfoBean secondCommentInfo, ReplyInfoBean replyInfo, int position);

    void onMoreSubReplies(ReplyInfoBean replyInfo, int position, int replySize);

    void onShareReply(ReplyInfoBean replyInfo);

    void onDataChanged();

    /**
     * SubReplyProvider passes the sub-reply row item as parentReply and the full size of the
     * parent's secondComment list as totalSubCount.
     */
    void onShowMoreSubReplies(ReplyInfoBean parentReply, int totalSubCount);

    void onReplyToOther(ReplyInfoBean replyInfo, ReplyInfoBean subReplyInfo);
}
