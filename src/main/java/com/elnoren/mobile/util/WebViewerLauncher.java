/*
 * Opens a URL in the WebAppCommonViewer activity. The open methods delegate to startWebViewer,
 * using close mode 1 unless one is given, and landscape off except through openUrlLandscape.
 * startWebViewer packs the settings into a WebViewerParams extra named "webViewerParams".
 */
package com.elnoren.mobile.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;

public class WebViewerLauncher {

	public static void openUrl(Context context, String url) {
		openUrlLandscape(context, url, false);
	}
	
	public static void openUrlWithTitle(Context context, String title, String url) {
		startWebViewer(context, title, url, false, 1);
	}

	public static void openUrlWithCloseOption(Context context, String title, String url, int showCloseMode) {
		startWebViewer(context, title, url, false, showCloseMode);
	}

	public static void startWebViewer(Context context, String title, String url,
			boolean canLandscape, int showCloseMode) {
		WebViewerParams  params = new WebViewerParams();
		params.setUrl(url);
		// A null or empty title is left unset on the params.
		if (!TextUtils.isEmpty(title)) {
			params.setTitle(title);
		}
		params.setUseClientTool(1);
		params.setCanLandscape(canLandscape);
		params.setShowCloseBtnOnForwardPage(showCloseMode);
		Intent intent = new Intent(context, WebAppCommonViewer.class);
		intent.putExtra("webViewerParams", params);
		// Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
		// is not an Activity, such as an application or service context.
		if (!Activity.class.isInstance(context)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void openUrlLandscape(Context context, String url, boolean landscape) {
		startWebViewer(context, null, url, landscape, 1);
	}
	
}
