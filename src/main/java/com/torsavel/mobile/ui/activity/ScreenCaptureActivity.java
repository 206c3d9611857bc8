/*
 * Short-lived activity that gets screen-capture consent and hands it to the UDP service to start
 * mirroring. In onCreate, high-compatible devices broadcast 4099 and finish. Other devices first
 * need a zero float-permission result: a nonzero result sends the user to the overlay settings
 * under request code 1001, while zero asks for screen capture at once under request code 129.
 * onActivityResult handles both codes. Code 1001 re-checks the permission after a delay and then
 * either requests capture or broadcasts 4110. Code 129 passes the granted result data to the UDP
 * service.
 */
package com.torsavel.mobile.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.widget.Toast;

import com.torsavel.mobile.R;
import com.torsavel.mobile.base.HandlerManager;
import com.torsavel.mobile.utils.LogHelper;
import app.control.ClientApplication;
import app.state.DeviceManager;

public class ScreenCaptureActivity extends Activity {
	/**
	 * Holds the latest float-permission check; the delayed runnable reads and updates it, and its
	 * value at posting time picks the delay.
	 */
	public int permissionState = 0;
	public static final String TAG = "b";
	/**
	 * Obtained from the system service each time capture consent is requested, either in onCreate
	 * or in the delayed runnable.
	 */
	public MediaProjectionManager mediaProjectionManager;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogHelper.logMessageWithCaller("mRequestCode=" + requestCode
				+ ", resultCode=" + resultCode + ", data=" + data);
		// The capture consent result; a result other than RESULT_OK sends nothing, and the
		// activity still finishes below.
		if (requestCode == 129) {
			if (resultCode == Activity.RESULT_OK) {
				// The projection data is stored before the play request is sent, which uses it.
				ClientApplication.getInstance().udpService.setProjectionIntent(data);
				// The play request needs a target address; with no current IP only the projection
				// data is kept.
				if (DeviceManager.currentIp != null)
					ClientApplication.getInstance().udpService
							.sendMirrorPlay2(DeviceManager.currentIp);
			}
		} else if (1001 == requestCode) {
			permissionState = DeviceManager.checkFloatPermission();
			LogHelper.logErrorFormat("before f_permission=" + permissionState);

			Handler handle = new Handler();
			// Waits 500 ms when the first check after settings still fails, else runs on the next
			// looper pass. Example: state 2 gives 500 ms, then a second check.
			handle.postDelayed(new Runnable() {

				@Override
				public void run() {
					permissionState = DeviceManager.checkFloatPermission();
					LogHelper.logErrorFormat("after f_permission="
							+ permissionState);

					// Permission granted: the capture request goes out from this still-open
					// activity, so its result comes back here under request code 129.
					if (permissionState == 0) {
						mediaProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
						Intent captureIntent = mediaProjectionManager
								.createScreenCaptureIntent();
						startActivityForResult(captureIntent, 129);
					}

					else {
						// Still no permission: 4110 is broadcast with no data and the activity
						// closes, with no capture request made.
						HandlerManager.getInstance().broadcastEmptyMessage(4110);
						finish();
					}
				}
			}, permissionState != 0 ? 500 : 0);
		}

		// Finishes right away, except after the overlay-permission screen. There the delayed
		// runnable either launches the capture request or finishes the activity itself.
		if (requestCode != 1001)
			finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mirror);
		LogHelper.logErrorFormat(TAG, "onCreate()");
		// High-compatible devices do not need capture consent here; playing is cleared and the
		// broadcast goes out before finishing.
		boolean isSupported = DeviceManager.isHighCompatibleId();
		if (isSupported) {
			DeviceManager.isPlaying = false;

			HandlerManager.getInstance().broadcastMessageWithObject(4099, 0);
			finish();
		} else {
			permissionState = DeviceManager.checkFloatPermission();
			if (permissionState != 0) {
				Intent intent = new Intent(
						Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
				intent.setData(Uri.parse("package:" + getPackageName()));
				// The activity stays open to receive the settings result under request code 1001.
				startActivityForResult(intent, 1001);
				Toast.makeText(this, R.string.haveno_float_permission,
						Toast.LENGTH_SHORT).show();
			} else {
				// Overlay permission is already present, so the consent dialog is shown straight
				// away.
				mediaProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
				 Intent captureIntent = mediaProjectionManager.createScreenCaptureIntent();
				 startActivityForResult(captureIntent, 129);
			}

		}


	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogHelper.logErrorFormat(TAG, "onDestroy()");
	}

	@Override
	public void onPause() {
		super.onPause();
		LogHelper.logErrorFormat(TAG, "onPause()");
	}

	@Override
	public void onRestart() {
		super.onRestart();
		LogHelper.logErrorFormat(TAG, "onRestart()");
	}

	@Override
	public void onResume() {
		super.onResume();
		LogHelper.logErrorFormat(TAG, "onResume()");
	}

	@Override
	public void onStart() {
		super.onStart();
		LogHelper.logErrorFormat(TAG, "onStart()");
	}

	@Override
	public void onStop() {
		super.onStop();
		LogHelper.logErrorFormat(TAG, "onStop()");
	}

	@Override
	public void onUserLeaveHint() {
		super.onUserLeaveHint();
		LogHelper.logErrorFormat(TAG, "onUserLeaveHint()");
	}

}
