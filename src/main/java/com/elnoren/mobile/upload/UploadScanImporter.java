/*
 * Adapts the scan-import popup for uploads: the result screen is UplaodScanResultActivity, started
 * for a result with request code 65281, so the context passed in must be an Activity.
 */
package com.elnoren.mobile.upload;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnoren.bookshelf.imports.ImportScanPopup;

public class UploadScanImporter extends ImportScanPopup {

	public UploadScanImporter(Context context, String url, int importImageType) {
		super(context, url, importImageType);
	}
	
	@Override
	public void startResultActivity(Context context, Intent intent) {
		((Activity) context).startActivityForResult(intent, 65281);
	}
	
	@Override
	public Intent createResultIntent() {
		return new Intent(context, UplaodScanResultActivity.class);
	}

}
