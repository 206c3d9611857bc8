/*
 * Short-lived activity that makes sure the app can draw overlays and then starts
 * FeituBoxMasterControlService. In onCreate, devices reported as high-compatible skip the check
 * and broadcast message 4099. Other devices with a nonzero float-permission result are sent to the
 * system overlay settings with request code 1001. In onActivityResult the permission is checked
 * again after a delay: a zero result starts the service if none is running, otherwise message 4110
 * is broadcast. Every path finishes the activity.
 */
package com.torsavel.mobile.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.widget.Toast;

import com.torsavel.mobile.R;
import com.torsavel.mobile.base.HandlerManager;
import com.torsavel.mobile.smallball.FeituBoxMasterControlService;
import com.torsavel.mobile.utils.LogHelper;
import app.control.ClientApplication;
import app.state.DeviceManager;
import app.state.GlobalData;

public class OverlayPermissionActivity extends Activity
{
	/**
	 * Last result of DeviceManager.checkFloatPermission; it is shared with the delayed runnable in
	 * onActivityResult, and it sets that runnable's delay.
	 */
	public int permissionState = 0;
	public static final String TAG = "c";

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		LogHelper.logMessageWithCaller("mRequestCode=" + requestCode + ", resultCode=" + resultCode + ", data=" + data);
		if (1001 == requestCode)
		{
			permissionState = DeviceManager.checkFloatPermission();
			LogHelper.logErrorFormat("before f_permission=" + permissionState);

			// The delay comes from the first check: a nonzero result waits 500 ms before checking
			// again, while zero runs on the next pass of this thread's looper.
			Handler handle = new Handler();
			handle.postDelayed(new Runnable()
			{

				@Override
				public void run()
				{
					permissionState = DeviceManager.checkFloatPermission();
					LogHelper.logErrorFormat("after f_permission=" + permissionState);

					if (permissionState == 0)
					{
						// Checks the permission again and starts the service only when the
						// application holds no master control service, so a second one is not
						// started.
						if (DeviceManager.checkFloatPermission() == 0 && ClientApplication.getInstance().masterControlService == null)
						{
							GlobalData.activeState = 1; // 启动小球

							startService(new Intent(OverlayPermissionActivity.this, FeituBoxMasterControlService.class));
						}
					}
					else
					{
						// Permission still missing after the wait: 4110 is broadcast with object 1
						// through HandlerManager to any registered handlers.
						Message msg = Message.obtain();
						msg.what = 4110;
						msg.obj = 1;
						HandlerManager.getInstance().broadcastMessage(msg);
					}
				}
			}, permissionState != 0 ? 500 : 0);

		}

		// Finishing here comes before the posted check, which still runs later on the same looper.
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mirror);
		LogHelper.logErrorFormat(TAG, "onCreate()");
		// High-compatible devices skip the overlay check completely and finish straight away after
		// the broadcast.
		boolean isSupported = DeviceManager.isHighCompatibleId();
		if (isSupported)
		{
			DeviceManager.isPlaying = false;

			HandlerManager.getInstance().broadcastMessageWithObject(4099, 0);
		}
		else
		{
			permissionState = DeviceManager.checkFloatPermission();
			if (permissionState != 0)
			{
				Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
				intent.setData(Uri.parse("package:" + getPackageName()));
				// Returns without finishing so the activity stays alive to receive the settings
				// result under request code 1001.
				startActivityForResult(intent, 1001);
				Toast.makeText(this, R.string.haveno_float_permission2, Toast.LENGTH_SHORT).show();
				return;
			}
		}

		finish();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		LogHelper.logErrorFormat(TAG, "onDestroy()");
	}

	@Override
	public void onPause()
	{
		super.onPause();
		LogHelper.logErrorFormat(TAG, "onPause()");
	}

	@Override
	public void onRestart()
	{
		super.onRestart();
		LogHelper.logErrorFormat(TAG, "onRestart()");
	}

	@Override
	public void onResume()
	{
		super.onResume();
		LogHelper.logErrorFormat(TAG, "onResume()");
	}

	@Override
	public void onStart()
	{
		super.onStart();
		LogHelper.logErrorFormat(TAG, "onStart()");
	}

	@Override
	public void onStop()
	{
		super.onStop();
		LogHelper.logErrorFormat(TAG, "onStop()");
	}

	@Override
	public void onUserLeaveHint()
	{
		super.onUserLeaveHint();
		LogHelper.logErrorFormat(TAG, "onUserLeaveHint()");
	}

}
