/*
 * Handles the confirm click of the course-chat dialog by opening the chat screen above the main
 * tab screen.
 */
package com.elnoren.mobile.chat.manager;

import android.content.DialogInterface;
import android.content.Intent;

import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.chat.ui.CourseChatActivity;
import com.elnoren.mobile.main.ui.MainTabActivity;

public class CourseChatDialogListener implements DialogInterface.OnClickListener {
	public final CourseChatDialogTask task;
	public CourseChatDialogListener(final CourseChatDialogTask task) {
		this.task = task;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent;
		// With course info, the course chat screen opens and receives that info; otherwise the
		// plain chatting screen opens. Both get the chat id as imGroupName.
		if (task.courseInfo != null) {
			intent = new Intent(ChatCmdManager.contextOf(task.manager), CourseChatActivity.class);
			intent.putExtra("chatCourseInfo", task.courseInfo);
		} else {
			intent = new Intent(ChatCmdManager.contextOf(task.manager), ChattingActivity.class);
		}
		intent.putExtra("imGroupName", task.chatId);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Intent mainTabIntent = new Intent(ChatCmdManager.contextOf(task.manager), MainTabActivity.class);
		mainTabIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mainTabIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// The main tab intent starts first, cleared to top, so the chat screen started next sits
		// above it.
		task.manager.startActivities(task.activity, new Intent[] { mainTabIntent, intent });
	}
}
