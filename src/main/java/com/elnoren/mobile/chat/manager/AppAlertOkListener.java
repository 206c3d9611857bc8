/*
 * Click listener for the single OK button of a type-1 app alert; a click runs no extra action.
 */
package com.elnoren.mobile.chat.manager;

import android.content.DialogInterface;

public class AppAlertOkListener implements DialogInterface.OnClickListener {
	public final AppAlertDialogTask task;
	public AppAlertOkListener(final AppAlertDialogTask task) {
		this.task = task;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
