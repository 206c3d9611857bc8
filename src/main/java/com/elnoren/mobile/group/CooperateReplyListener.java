/*
 * Declares callbacks around CooperateNoteReply objects: a lookup by numeric id, notifications for
 * each change to a reply (count, favor, praise, time, edit, add, remove, quote, status, copy and
 * more), and hooks for the reply view, popup, dialog and messages. It holds no state; implementers
 * own both the reply data and the views.
 */
package com.elnoren.mobile.group;

import android.view.View;
import android.widget.PopupWindow;

public interface CooperateReplyListener {

	public CooperateNoteReply findReplyById(long replyId);
	public void onReplyCountChanged(CooperateNoteReply courseReply, int changedValues);
	public void onReplyFavored(CooperateNoteReply courseReply);
	public void onReplyPraised(CooperateNoteReply courseReply);
	public void onReplyTimeChanged(CooperateNoteReply courseReply, long time,
			int operation);
	public void onReplyUpdated(CooperateNoteReply courseReply, long operateTime);
	public View getReplyView();
	/**
	 * Besides the new reply, it receives the reply it follows and its target position, so the
	 * implementer can place it in order.
	 */
	public void onReplyAdded(CooperateNoteReply courseReply, CooperateNoteReply beforReply, int replyPosition);
	public void onReplyEdited(CooperateNoteReply courseReply);
	public void onReplyReported(CooperateNoteReply reply);
	public void onReplyHidden(CooperateNoteReply reply);
	public void onReplyRemoved(CooperateNoteReply reply);
	public void onReplySelected(CooperateNoteReply reply);
	public void onReplyShared(CooperateNoteReply reply);
	public void onReplyRefreshed(CooperateNoteReply reply);
	public void onReplyQuoted(CooperateNoteReply reply, CooperateNoteReply quoteReply);
	public void onReplyStatusChanged(CooperateNoteReply reply, int status);
	public void onReplyCopied(CooperateNoteReply reply);
	public void setReplyState(int state, CooperateNoteReply replyClicked, boolean isPressed);
	public void showReplyPopup(PopupWindow popupWindow);
	public void dismissReplyDialog();
	public void showMessage(String msg, String log);
}
