/*
 * Shows a refuse-or-accept dialog for a pull-play request inside an activity whose content is one
 * empty View. onCreate takes the message from an application string resource and passes this
 * activity to both button listeners. The dialog is closed and the activity finished on message
 * 4257 or when the user leaves; onDestroy also dismisses it if it is still showing.
 */
package com.torsavel.mobile.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.torsavel.mobile.R;
import com.torsavel.mobile.base.BaseActivity;
import com.torsavel.mobile.utils.LogHelper;

import dialogs.ButtonDialog;

import app.control.ClientApplication;
import listeners.AcceptClickListener;
import listeners.PullPlayDismissListener;

public class PullPlayMirrorDialogActivity  extends BaseActivity 
{
	public Context context;
	public ButtonDialog dialog;
	
	private static final String TAG = "PullPlayMirrorDialog";
	
	@Override
	public void dispatchMessage(Message msg, int what) {
		super.dispatchMessage(msg, what);
		// Only message 4257 is handled here; every other value is left to the superclass call
		// above.
		switch (what) {
		// pull-play wait timeout
		case 4257:
			LogHelper.logInfoFormat(TAG, "case What.MSG_PULLPLAY_WAIT_TIMEOUT:");
			
			// The activity finishes only when a dialog exists, the same rule as onUserLeaveHint;
			// with no dialog it stays open.
			if(dialog != null)
			{
				dialog.dismiss();
				this.finish();
			}
			break;
		}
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
		
		View view = new View(context);
		
		setContentView(view);
		
		CharSequence msgs = ClientApplication.getInstance().getText(R.string.if_accept_pull_play);
		String msg_str = msgs.toString();
		
		if(dialog == null)
		{
			dialog = new ButtonDialog(this);
			dialog.setMessage(msg_str);
			
			dialog.setLeftButtonText(R.string.refuse_pull);
			dialog.setRightButtonText(R.string.accept_pull);
			
			dialog.setRightListener(new AcceptClickListener(this));
			dialog.setLeftListener(new PullPlayDismissListener(this));
			
		}
		
		if(!dialog.isShowing())
		{
			dialog.show();
		}
		
	}
	
	@Override
	public void onPause() 
	{
		super.onPause();
		
		LogHelper.logInfoFormat(TAG, "onPause()");
	}
	
	@Override
	public void onDestroy() 
	{
		// The dialog is dismissed before super.onDestroy runs, and only while it is still showing.
		if(dialog != null && dialog.isShowing())
		{
			dialog.dismiss();
		}
		
		super.onDestroy();
	}
	
	
	@Override
	public void onStop() 
	{
		super.onStop();
		
		LogHelper.logInfoFormat(TAG, "onStop()");
		
		
	}
	
		
	@Override
    public void onUserLeaveHint()
    {
		super.onUserLeaveHint();
		
		LogHelper.logInfoFormat(TAG, "onUserLeaveHint()");
		
		if(dialog != null)
		{
			dialog.dismiss();
			this.finish();
		}
    }

	public static ButtonDialog getDialog(PullPlayMirrorDialogActivity pullPlayMirrorDialogActivity) 
	{
		return pullPlayMirrorDialogActivity.dialog;
	}
}
