/*
 * Builds and shows the app-alert dialog on whatever thread runs it; ChatCmdManager.handleAppAlert
 * posts it to the main handler with the alert's display text, its type and its web-page data. The
 * task is also the shared holder that its two button listeners read from.
 */
package com.elnoren.mobile.chat.manager;

import android.app.Activity;
import android.text.TextUtils;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.push.po.AppAlert;
import com.elnoren.mobile.push.po.AppAlertData;
import com.elnoren.mobile.push.po.AppAlertInfo;

public class AppAlertDialogTask implements Runnable {
	final ChatCmdManager manager;
	final Activity activity;
	final AppAlertInfo appAlertInfo;
	final AppAlert appAlert;
	final AppAlertData appAlertData;
	public AppAlertDialogTask(final ChatCmdManager manager, final Activity activity, final AppAlertInfo appAlertInfo,
			final AppAlert appAlert, final AppAlertData appAlertData) {
		this.manager = manager;
		this.activity = activity;
		this.appAlertInfo = appAlertInfo;
		this.appAlert = appAlert;
		this.appAlertData = appAlertData;
	}
	@Override
	public void run() {
		CustomerDialog alertDialog = new CustomerDialog(activity);
		String ok = appAlertInfo.getOkTitle();
		// Empty or null button titles fall back to the app's string resources, read through the
		// manager's context.
		if (TextUtils.isEmpty(ok)) {
			ok = ChatCmdManager.contextOf(manager).getString(R.string.ok_button);
		}
		String cancel = appAlertInfo.getCancelTitle();
		if (TextUtils.isEmpty(cancel)) {
			cancel = ChatCmdManager.contextOf(manager).getString(R.string.cancel);
		}

		if (!TextUtils.isEmpty(appAlertInfo.getTitle())) {
			alertDialog.setTitleText(appAlertInfo.getTitle());
		}

		// Type 1 shows a single neutral OK button whose listener runs no action. Any other type
		// shows a positive button that opens the alert's web page and a cancel button with no
		// listener.
		if (appAlert.getType() == 1) {
			alertDialog.addMessage(appAlertInfo.getMsg()).setNeutralButton(ok, new AppAlertOkListener(this)).show();
		} else {
			alertDialog.addMessage(appAlertInfo.getMsg())
					.setPositiveButton(ok, new AppAlertActionListener(this)).setNegativeButton(cancel, null).show();

		}
	}
}
