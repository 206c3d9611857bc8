/*
 * Displays a fixed QR-code image for downloading the app, choosing one of two drawables based on
 * AppInfo2.isVariantBuild.
 */
package com.elnoren.mobile.settings;

import android.os.Bundle;
import android.widget.ImageView;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.mobile.R;
import appinfo.AppInfo2;

public class ShowAppQRCodeActivity extends BaseActivity {

	public ImageView qrCodeView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_app_qrcode);
		
		// Swipe-back is turned off for this screen.
		SwipeBackHelper.get(this).setSwipeBackEnabled(false);
		
		// The extra is read but its value is not used; the image comes only from bundled
		// drawables.
		getIntent().getStringExtra("appDownloadUrl");
		qrCodeView = (ImageView) findViewById(R.id.ivQRCode);
		if(AppInfo2.isVariantBuild()){
			qrCodeView.setImageResource(com.gartetor.R.drawable.qrcode_app_elnoren_com_t);
		}else{
			qrCodeView.setImageResource(com.gartetor.R.drawable.qrcode_app_elnoren_com);
		}
	}

}
