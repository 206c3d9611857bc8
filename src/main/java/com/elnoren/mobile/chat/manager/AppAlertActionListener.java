/*
 * Opens the web page carried by an app alert when the alert dialog's positive button is clicked,
 * using the task's manager and data.
 */
package com.elnoren.mobile.chat.manager;

import android.content.DialogInterface;

public class AppAlertActionListener implements DialogInterface.OnClickListener {
	public final AppAlertDialogTask task;
	public AppAlertActionListener(final AppAlertDialogTask task) {
		this.task = task;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		task.manager.openWebAppPage(task.appAlertData);
	}
}
