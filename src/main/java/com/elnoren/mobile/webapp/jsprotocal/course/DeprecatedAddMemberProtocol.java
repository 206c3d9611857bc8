/*
 * Keeps the CLIENT_ADD_MEMBER name registered but does no work: execute ignores its argument and
 * only shows a toast built from a string resource.
 */
package com.elnoren.mobile.webapp.jsprotocal.course;

import android.app.Activity;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

@Protocol(name = "CLIENT_ADD_MEMBER")
@Deprecated
public class DeprecatedAddMemberProtocol extends BaseJsExecutor {

	public static final int requestCode = 0xffe8;

	public Activity activity;

	public WebClient webClient;

	/**
	 * Stores the activity and client in this class's own fields as well as passing them to the
	 * base constructor.
	 */
	public DeprecatedAddMemberProtocol(Activity context, WebClient client) {
		super(context, client);
		this.activity = context;
		this.webClient = client;
	}

	@Override
	public void execute(String cmd) {
		CxToast.makeText(activity,activity.getResources().getString(R.string.string_deprecated_js_executor)).show();
	}
	
}
