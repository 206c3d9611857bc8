/*
 * Hosts a confirm-or-cancel dialog inside an activity whose content is one empty View. onCreate
 * reads a title and four integer device values from the launching Intent, builds the ButtonDialog,
 * gives the confirm listener those four values and the dismiss listener this activity, then shows
 * it. The dialog is dismissed when the user leaves or the activity is destroyed, and destruction
 * also resets the shared DeviceManager.isGiveupDialogShowing flag.
 */
package com.torsavel.mobile.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.torsavel.mobile.R;
import com.torsavel.mobile.base.BaseActivity;
import com.torsavel.mobile.utils.LogHelper;

import app.state.DeviceManager;

import dialogs.ButtonDialog;

import listeners.ConfirmClickListener;
import listeners.GiveupDismissListener;

public class GiveupHostPermissionDialogActivity extends BaseActivity 
{
	public Context context;
	public ButtonDialog dialog;
	
	private static final String TAG = "GiveupHostDialog";
	
	@Override
	public void dispatchMessage(Message msg, int what) {
		super.dispatchMessage(msg, what);
	}

	@Override
	public void initViews() 
	{
		initDefaultViews();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		LogHelper.logErrorFormat(TAG, "onCreate()");
		
		context = this;
		
		// A blank View is set as content, so the activity shows nothing behind the dialog.
		View view = new View(context);
		
		setContentView(view);
		
		Intent intent = getIntent();
		
		// These zeros stay in use for any extra missing from the Intent, because getIntExtra
		// returns its second argument then.
		int dev_ip_3 = 0;
		int dev_ip_4 = 0;
		int dev_zk_lock = 0;
		int dev_zk_host=0;

		
		if(intent != null)
		{
			String msg_str = intent.getStringExtra("dlg_title");
			dev_ip_3 = intent.getIntExtra("dev_ip_3", 0);
			dev_ip_4 = intent.getIntExtra("dev_ip_4", 0);
			dev_zk_lock = intent.getIntExtra("dev_zk_lock", 0);
			dev_zk_host = intent.getIntExtra("dev_zk_host", 0);			
			
			Log.e(TAG, 
					 "GiveupHostPermissionDialogactivity "
			       + "onCreate() "
			       + "intent info: "
			       + "dlg_title="  + msg_str+ ","
				   + "dev_ip_3="   + dev_ip_3 + ","
				   + "dev_ip_4="   + dev_ip_4+ ","
				   + "dev_zk_lock="+ dev_zk_lock + ","
				   + "dev_zk_host="+ dev_zk_host			
			        );
			
			
			// The dialog is built only when this instance has none yet, so its confirm listener
			// captures the device values read above.
			if(dialog == null)
			{
				dialog = new ButtonDialog(this);
				dialog.setMessage(msg_str);
								
				dialog.setLeftButtonText(R.string.cancel);
				dialog.setRightButtonText(R.string.confirm);
				
				dialog.setRightListener(new ConfirmClickListener(this, dev_ip_3, dev_ip_4, dev_zk_lock,dev_zk_host));
				dialog.setOnDismissListener(new GiveupDismissListener(this));
			}
			
			if(!dialog.isShowing())
			{
				dialog.show();
			}
		}
		else
		{
			// Without an Intent there is nothing to show, so the activity closes without building
			// a dialog.
			this.finish();
		}
	}
	
	@Override
	public void onStart() 
	{
		super.onStart();
		
		LogHelper.logErrorFormat(TAG, "onStart()");
	}

	@Override
	public void onRestart()
	{
		super.onRestart();
		
		LogHelper.logErrorFormat(TAG, "onRestart()");
	}
	
	@Override
	public void onPause() 
	{
		super.onPause();
		
		LogHelper.logErrorFormat(TAG, "onPause()");
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		
		LogHelper.logErrorFormat(TAG, "onResume()");
	}
	
	@Override
	public void onStop() 
	{
		super.onStop();
	
		LogHelper.logErrorFormat(TAG, "onStop()");
	}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		
		LogHelper.logErrorFormat(TAG, "onDestroy()");
		
		// Resets the static flag to false whenever this activity is destroyed, whichever path
		// closed it.
		DeviceManager.isGiveupDialogShowing = false;
		if(dialog!=null)
		{
			dialog.dismiss();
		}
	}
	
	@Override
    public void onUserLeaveHint()
    {
		super.onUserLeaveHint();
		
		LogHelper.logErrorFormat(TAG, "onUserLeaveHint()");
		
		// When the user navigates away, the dialog and activity close together; if no dialog was
		// built, the activity stays open.
		if(dialog != null)
		{
			dialog.dismiss();
			this.finish();
		}
    }

	public static ButtonDialog getDialog(GiveupHostPermissionDialogActivity giveupHostPermissionDialogActivity)
	{
		return giveupHostPermissionDialogActivity.dialog;
	}
}
