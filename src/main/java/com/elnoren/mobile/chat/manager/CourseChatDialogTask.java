/*
 * Shows, on whatever thread runs it, a confirm dialog announcing that the named course has started
 * class. showCourseChatDialog runs it with runOnUiThread, and confirming hands this task to
 * CourseChatDialogListener to open the chat.
 */
package com.elnoren.mobile.chat.manager;

import android.app.Activity;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.gartetor.R;

public class CourseChatDialogTask implements Runnable {
	final ChatCmdManager manager;
	final Activity activity;
	final ChatCourseInfo courseInfo;
	final String chatId;
	public CourseChatDialogTask(final ChatCmdManager manager, final Activity activity, final ChatCourseInfo courseInfo,
								final String chatId) {
		this.manager = manager;
		this.activity = activity;
		this.courseInfo = courseInfo;
		this.chatId = chatId;
	}
	@Override
	public void run() {
		final CustomerDialog alertDialog = new CustomerDialog(activity);
		// courseInfo must be non-null here because its course name is read for the prompt.
		String msg = "《" + courseInfo.getCoursename() + "》开始上课了，是否进入学习？";
		alertDialog.addMessage(msg).setPositiveButton(R.string.dialog_confirm_button, new CourseChatDialogListener(this))
				.setNegativeButton(R.string.dialog_cancel_button, null);
		alertDialog.show();
	}
}
