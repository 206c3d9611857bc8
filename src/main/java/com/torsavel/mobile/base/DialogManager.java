/*
 * Keeps the app's dialogs to one on screen at a time and lets the rest wait their turn. Requests
 * are stored by index in pendingDialogs through addDialogInfo. When no dialog is shown,
 * refreshQueue hands the oldest stored entry to dialogQueue; DialogQueueThread takes it and posts
 * it to DialogHandler with the index as the message code, and DialogHandler calls the matching
 * show method. Each show method builds its dialog into the shared currentDialog and tags it with
 * that index. Closing a dialog through dismissCurrentDialog or dismissListener removes its entry
 * and calls refreshQueue, which lets the next entry through.
 */
package com.torsavel.mobile.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.control.ClientApplication;
import app.state.DeviceManager;
import app.state.GlobalData;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.torsavel.mobile.R;
import com.torsavel.mobile.bean.DeviceInfo;
import com.torsavel.mobile.common.AppStatusManager;
import com.torsavel.mobile.smallball.PapaDevice;
import com.torsavel.mobile.ui.activity.MainActivityNew;
import com.torsavel.mobile.utils.ByteUtils;
import com.torsavel.mobile.utils.IpCodec;
import com.torsavel.mobile.utils.LogHelper;
import com.torsavel.mobile.utils.PreferenceStore;
import dialogs.BaseDialog2;
import dialogs.ButtonDialog;
import dialogs.IKnowDialog;
import app.model.DialogInfo;
import callback.DialogCallback;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * 弹框管理类:统一管理弹框的显示与关闭，以及按顺序依次显示多个弹框
 */
public class DialogManager {
	/**
	 * The one dialog on screen or being built, shared by every show and dismiss path; each show
	 * method builds a new dialog only when this is null.
	 */
	public static BaseDialog2 currentDialog;
	/**
	 * Set by showUpdatingDialog to the bar inside the updating dialog; no method here writes
	 * progress to it.
	 */
	public static NumberProgressBar progressBar;
	/**
	 * Name field of the latest dialog built by showDevNameDialog; its confirm listener reads this
	 * field at click time.
	 */
	public static EditText devNameInput;
	/**
	 * Shared by showHostPinCodeDialog and showPinCodeInputDialog; whichever built a dialog last
	 * owns it, and both dialogs' listeners read this field when clicked.
	 */
	public static EditText pinCodeInput;
	/**
	 * Requests waiting or on screen, one per index; putting an existing index replaces its
	 * DialogInfo but keeps its place in insertion order. An entry stays here while its dialog is
	 * shown and is removed only when that dialog is closed or the request is discarded, so
	 * refreshQueue picks the oldest unfinished request.
	 */
	public static LinkedHashMap<Integer, DialogInfo> pendingDialogs = new LinkedHashMap<Integer, DialogInfo>();
	/**
	 * Hand-off to DialogQueueThread with room for six; refreshQueue offers only when it is empty,
	 * so that path keeps at most one entry in it.
	 */
	public static BlockingQueue<DialogInfo> dialogQueue = new ArrayBlockingQueue<DialogInfo>(6);
	/**
	 * Created and started on first use by refreshQueue or addDialogInfo; it is assigned only while
	 * null, so it is never replaced here.
	 */
	public static DialogQueueThread queueThread = null;
	/**
	 * Loop condition of DialogQueueThread; nothing in this class sets it to false.
	 */
	public static boolean running = true;

	/**
	 * Built with the no-argument Handler constructor when the class loads, so it is bound to the
	 * Looper of the thread that first initialises DialogManager.
	 */
	public static Handler handler = new DialogHandler();
	
	/**
	 * 说明： 自定义广播，监听系统语言改变的动作
	 */
	static public class  LocaleChangeReceiver extends BroadcastReceiver {
	      @Override
	      public void onReceive(Context context, Intent intent) {
	    	  //当系统语言改变时，将当前显示的弹框关闭
			  if(intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)){
				  // Dismissing also drops this dialog's pending entry and, through refreshQueue,
				  // lets the next waiting request through.
				  Log.e("DialogManager", "Language changed !!!");
				 //关闭当前显示的弹框
				  DialogManager.dismissCurrentDialog();
			  }	
	      }
	}
	
    /**
     * Attached to every dialog built here, so closes that bypass dismissCurrentDialog, such as
     * back or an outside touch, still release the queue. It acts on whatever currentDialog holds
     * when it runs, not on the dialog passed in, and only while that dialog's index is still
     * pending.
     */
    public static DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener(){
		@Override
		public void onDismiss(DialogInterface dialog) {
			if(getCurrentDialog()!=null && getInfoMap().containsKey(getCurrentDialog().getDialogIndex())){
				int dialogIndex = getCurrentDialog().getDialogIndex();
				getInfoMap().remove(getCurrentDialog().getDialogIndex());
				clearCurrent(null);
				refreshQueue();
			}
		}	
    };
    
    public static BaseDialog2 getCurrentDialog(){
    	return currentDialog;
    }
    
    /**
     * Show methods compare this with the requested index to decide whether the current dialog has
     * to be closed first; -1 stands for no dialog.
     */
    public static int getCurrentIndex() {
    	return currentDialog==null ? -1 : currentDialog.getDialogIndex();
    }
    
    /**
     * Ignores its argument: it clears currentDialog and returns null.
     */
    public static BaseDialog2 clearCurrent(BaseDialog2 dlg) {
    	currentDialog = null;
    	
    	return null;
    }
    
    public static LinkedHashMap getInfoMap() {
    	return pendingDialogs;
    }
    
    public static BlockingQueue getQueue() {
    	return dialogQueue;
    }
    
    public static Handler getHandler() {
    	return handler;
    }

    /**
     * Moves at most one request toward the screen: only when no dialog is up and dialogQueue is
     * empty does it offer the oldest pending entry. The entry is not removed here, so while its
     * dialog is shown it still holds back later entries. Example: pending {3, 7} with nothing
     * shown queues 3; once 3 is closed and removed, the next call queues 7.
     */
    public static void refreshQueue() {
    	if(queueThread == null) {
    		queueThread = new DialogQueueThread();
    		queueThread.start();
    	}
    	
    	// A dialog that was built but is no longer on screen counts as gone, so a stale reference
    	// does not hold back the queue.
    	if(currentDialog!=null && !currentDialog.isShowing()){
			currentDialog = null;
    	}
    	
    	if(currentDialog==null && getQueue().size() == 0){
    		try 
			{
				// The iterator is advanced once, so only the first entry in insertion order is
				// offered.
				Iterator it=pendingDialogs.entrySet().iterator();
				Map.Entry me;
				if(it.hasNext()) {
					me = (Map.Entry)it.next();
					getQueue().offer((DialogInfo)me.getValue());
				}
			} 
			catch (Exception e) {
				e.getStackTrace();
			}	
    	}
	}
    
    /**
     * Returns the pending request for this index so callers can change it in place; otherwise a
     * fresh DialogInfo that is not stored until it is passed to addDialogInfo.
     */
    public static DialogInfo getDialogInfo(int index) {
    	DialogInfo info = null;
    	if(pendingDialogs.containsKey(index)) {
    		info = pendingDialogs.get(index);
    	}
    	if(info == null) {
    		info = new DialogInfo(index);
    	}
    	
    	return info;
    }
    /**
     * 添加连接设备对话框
     */
    public static void showAcrossIpDialog(final DialogInfo dialogInfo){
    	
			// A request for another index closes the current dialog first, which also drops its
			// pending entry; a request for the same index keeps the existing dialog instead of
			// rebuilding it.
			if(getCurrentIndex() != dialogInfo.index){
				dismissCurrentDialog();
			}
			
    		// appContext must be an Activity, since it is cast below to get its LayoutInflater.
    		if(currentDialog== null && DeviceManager.appContext != null){
    			currentDialog = new ButtonDialog(DeviceManager.appContext);
    			currentDialog.setDialogIndex(dialogInfo.index);
    			// The shared listener makes a close by back or outside touch clean up the same way
    			// as the buttons.
    			currentDialog.setOnDismissListener(dismissListener);
    			
    			String msg = null;
    			//显示连接跨屏ip 界面
    			if(dialogInfo.type == 0){
    				msg = DeviceManager.appContext.getString(R.string.across_ip_connect);
    			}
    			else if(dialogInfo.type == 1){
    				msg =DeviceManager.appContext.getString(R.string.mobile_dev_connect_failed_title);
    			}
    			((ButtonDialog)currentDialog).setMessage(msg);
    			
        		//构建ContentView
        		LayoutInflater layoutInflater = ((Activity)DeviceManager.appContext).getLayoutInflater();
    			View content = layoutInflater.inflate(R.layout.acrossip_input, null);
         	    final EditText ipInput = (EditText)content.findViewById(R.id.et_across_ip);
         	   //填入保存的IP 
         	    String ipInfo = PreferenceStore.getValue("spkey_last_input_acrossip", "");
         	    ipInput.setText(ipInfo);
         	    ((ButtonDialog)currentDialog).setCustomView(content);
    			
    			((ButtonDialog)currentDialog).setLeftListener(new View.OnClickListener(){

    				@Override
    				public void onClick(View v) 
					{
    					DialogManager.dismissCurrentDialog();
    				}
         		});
         		
         		((ButtonDialog)currentDialog).setRightListener(new View.OnClickListener(){

    				@Override
    				public void onClick(View v) {
    					Context ctx;//Toast 使用用到的Context
    					
    					// The input may be a pincode or an address; inputs shorter than 6
    					// characters are rejected before any lookup.
    					String acrossIpStr = ipInput.getText().toString().trim();
    					String errMsg;
    					if(TextUtils.isEmpty(acrossIpStr)){
    						ctx = DeviceManager.appContext;
    						errMsg = ctx.getString(R.string.ip_empty);
    						Toast.makeText(ctx, errMsg, Toast.LENGTH_SHORT).show();
    					}
    					else if(acrossIpStr.length() >= 6){
    						// Uppercased for both the pincode match and the address decoding; the
    						// trimmed text as typed is what gets saved.
    						String upperIpStr = acrossIpStr.toUpperCase();
    						//取输入串的前8个字节作为Pincode 首先在列表中进行匹配
    						byte[] pincodeBytes = {0, 0, 0, 0, 0, 0, 0, 0};
    						byte[] inputBytes = upperIpStr.getBytes();
    						int copyLen = inputBytes.length>8?8:inputBytes.length;
    						System.arraycopy(inputBytes, 0, pincodeBytes, 0, copyLen);
    						String deviceIp = "";
    						
    						//检查列表中是否已有相同Pincode的设备
                            for(DeviceInfo dev : DeviceManager.getDeviceInfos()) 
                            {
                            	// Only devices that use a pincode take part; if several match, the
                            	// last one in the list supplies the address.
                            	if(dev.isUsePinCode ==1 && ByteUtils.bytesEqual(dev.pincodeBytes, pincodeBytes)) 
                            	{
                            	    LogHelper.logInfo("Pincode", "pincodeBytes = " + Arrays.toString(pincodeBytes) + ", ip already exist, ip = " + dev.ip, null);
                            	    deviceIp = dev.ip;
                            	}
                            }
                            
                            // The address is decoded from the input only when no listed device
                            // matched.
                            if(TextUtils.isEmpty(deviceIp))
                            {
                            	//从输入串解析设备地址
                 			    deviceIp = IpCodec.decodeIp(upperIpStr);
                            }
                            
                            LogHelper.logInfo("Pincode", "acrossIpStr = " + upperIpStr + ", after parsePincodeStr  acrossIp= " + deviceIp, null);
    						
    						//如果解析出了设备地址 则发起连接
    						if(!TextUtils.isEmpty(deviceIp))
    						{
    							// Only inputs that produced an address are remembered.
    							PreferenceStore.put("spkey_last_input_acrossip", acrossIpStr);
    							
    							//避免重复连接 当前连接的设备 
    	     			        if(!TextUtils.isEmpty(DeviceManager.currentIp) && deviceIp.equals(DeviceManager.currentIp))
    	     			        {
    	     			        	// The dialog is closed before the toast, and no connection is
    	     			        	// attempted.
    	     			        	DialogManager.dismissCurrentDialog();
    	     			        	
    	     			        	//给出提示  不再继续连接
    	     			        	ctx = DeviceManager.appContext;
    								errMsg = ctx.getText(R.string.tip_connected_target_device).toString();
    									
    								Toast.makeText(ctx, errMsg, Toast.LENGTH_SHORT).show();
    							
    	     			        }
    	     			        else
    	     			        {
    	     			        	//断开现有连接 并切换至连接 现有的设备
    	     			        	if(ClientApplication.getInstance().udpService != null) {
    	     			        		
    	     			        		// A stop notice is sent only when AppStatusManager reports
    	     			        		// the app busy; the disconnect to DeviceManager.currentIp
    	     			        		// follows in either case, and both go out before the list
    	     			        		// and selection are reset below.
    	     			        		if(AppStatusManager.isFree() == false) {
    	     			        		    ClientApplication.getInstance().udpService.sendStopAllNotify2(AppStatusManager.getIpAddress());
    	     			        		}
    	     			                ClientApplication.getInstance().udpService.sendDevDisconnectNoReply(DeviceManager.currentIp);
    	     			        	}

    	     			            if(DeviceManager.appContext instanceof MainActivityNew) {
    	     			        	  ((MainActivityNew) DeviceManager.appContext).clearDeviceListUi();
    	     			            }
    	     			            // Shared send state is reset and 4242 and 4238 are broadcast
    	     			            // around clearing the selected address, all before the new
    	     			            // connection is opened.
    	     			            GlobalData.counter    = 0;
    	     			    	    GlobalData.waitForSend(0);
    	     			            HandlerManager.getInstance().broadcastEmptyMessageDelayed(4242, 0L);
    	     			            DeviceManager.setCurrentSelectedIp(null);
    	     			            HandlerManager.getInstance().broadcastEmptyMessageDelayed(4238, 0L);
    	     			            
    	     			            // The uppercased input is passed as a second argument only
    	     			            // when it is not a plain IPv4 string; for an IPv4 input an
    	     			            // empty string is passed.
    	     			            if(!GlobalData.isValidIpv4(upperIpStr)) {
    	     			            	ClientApplication.getInstance().udpService.openTcpSocketAndTryConnect2(deviceIp, upperIpStr);
    	     			            }
    	     			            else {
    	     			            	ClientApplication.getInstance().udpService.openTcpSocketAndTryConnect2(deviceIp, "");
    	     			            }
    	     			            
    	     						DialogManager.dismissCurrentDialog();
    	     			        }
    						}
    						else
    						{
    							ctx = DeviceManager.appContext;
    							errMsg = ctx.getString(R.string.ip_illegal);
    							Toast.makeText(ctx, errMsg, Toast.LENGTH_SHORT).show();
    						}
    					}
    					else{
    						ctx = DeviceManager.appContext;
    						errMsg = ctx.getString(R.string.ip_illegal);
    						Toast.makeText(ctx, errMsg, Toast.LENGTH_SHORT).show();
    					}
    				}
         		});
    		}			
            
    		// A dialog just built is shown. Otherwise the else branch runs: if the same-index
    		// dialog was already showing, it is closed and its entry dropped, so a repeated
    		// request toggles it off; if nothing could be built because appContext is null,
    		// currentDialog is null and nothing happens. Every show method ends this way.
    		if(currentDialog !=null && !currentDialog.isShowing()){
    			currentDialog.show();
    		}
    		else{
    			DialogManager.dismissCurrentDialog();
    		}
    }

	public static boolean isRunning() {
		return running;
	}

    /**
     * Closes the current dialog, forgets its pending entry and calls refreshQueue so the next
     * request can come up; with no current dialog it does nothing, not even a refresh.
     */
    public static void dismissCurrentDialog(){
    	
			if(currentDialog != null){
				int index = currentDialog.getDialogIndex();
				if(pendingDialogs.containsKey(index)){
					pendingDialogs.remove(index);
				}
				
				// A built but unshown dialog is not dismissed, yet it is still released and its
				// entry dropped.
				if(currentDialog.isShowing()){
					currentDialog.dismiss();
				}
				currentDialog = null;
				refreshQueue();
			}		
    }

    /**
     * Records a request without queueing it: it reaches dialogQueue only on the next refreshQueue
     * call, whether from a caller or from a dismissal. A newer request with the same index
     * overwrites the older one in place.
     */
    public static void addDialogInfo(DialogInfo info) {
		if(queueThread == null) {
			queueThread = new DialogQueueThread();
			queueThread.start();
		}

		pendingDialogs.put(info.index, info);
	}

    /**
     * 切换pc取得host权限的提示框
     */
    public static void showSwitchHostDialog(final DialogInfo dialogInfo)
    {
    	// extra is cast to PapaDevice; type 1 reads its name here, and the confirm button reads
    	// four of its fields.
    	final PapaDevice device = (PapaDevice)dialogInfo.extra;
    	String showText = null;

    	// Types other than 0 and 1 leave the text null.
    	if(dialogInfo.type == 0) {
    		showText = ClientApplication.getInstance().getText(R.string.giveup_host_permission).toString();
    	}
		else if(1 == dialogInfo.type) 
		{
			//提示轮到本设备操作 获得了操作权限 可以正常操作
    		showText = String.format(ClientApplication.getInstance().
        			               getText(R.string.switch_host_permission).toString(),
        			               device.name); 
		}
       
    	
    	if(getCurrentIndex() != dialogInfo.index){
			dismissCurrentDialog();
		}
		
		if(currentDialog == null && DeviceManager.appContext != null)
		{
			currentDialog= new ButtonDialog(DeviceManager.appContext);
			currentDialog.setDialogIndex(dialogInfo.index);
			currentDialog.setOnDismissListener(dismissListener);
			
			((ButtonDialog)currentDialog).setMessage(showText);
			((ButtonDialog)currentDialog).setLeftButtonText(R.string.cancel);
			((ButtonDialog)currentDialog).setRightButtonText(R.string.confirm);
			((ButtonDialog)currentDialog).setRightListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					
					//发送host权限相关数据
					ClientApplication.getInstance().udpService.sendUiEvent((byte) 3, device.ip3 ,device.ip4,  device.zkLock,  device.zkHost);
					DialogManager.dismissCurrentDialog();
				}	
	 		});	
		}

		if(currentDialog !=null && !currentDialog.isShowing()){
			currentDialog.show();
		}
		else{
			DialogManager.dismissCurrentDialog();
		}
    }
    
    /**
     * 显示播放请求的提示框
     */
    public static void showPlayRequestDialog(final DialogInfo dialogInfo)
    {
    	String showText = ClientApplication.getInstance().getText(R.string.if_accept_pull_play).toString();
    	if(getCurrentIndex() != dialogInfo.index){
			dismissCurrentDialog();
		}
		
		if(currentDialog == null && DeviceManager.appContext != null)
		{
			currentDialog= new ButtonDialog(DeviceManager.appContext);
			currentDialog.setDialogIndex(dialogInfo.index);
			currentDialog.setOnDismissListener(dismissListener);
			
			((ButtonDialog)currentDialog).setMessage(showText);
			((ButtonDialog)currentDialog).setLeftButtonText(R.string.refuse_pull);
			((ButtonDialog)currentDialog).setRightButtonText(R.string.accept_pull);
			((ButtonDialog)currentDialog).setRightListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					
					//开启镜像
					ClientApplication.getInstance().udpService.startMirrorPlay();
					
					DialogManager.dismissCurrentDialog();
				}
	 		});
			((ButtonDialog)currentDialog).setLeftListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					
					//发送拒绝数据
					ClientApplication.getInstance().udpService.sendPullplayDialog2(2);
					
					DialogManager.dismissCurrentDialog();
				}
	 		});
		}

		if(currentDialog !=null && !currentDialog.isShowing()){
			currentDialog.show();
		}
		else{
			DialogManager.dismissCurrentDialog();
		}
    }
    
    /**
     * 显示正在播放中再次请求模式切换的提示框
     */
    public static void showChangeModeDialog(final DialogInfo dialogInfo)
    {
    	// Default title for modes outside 1 to 4; the mode is only looked at when a new dialog is
    	// built.
    	int resId = R.string.change_movie_mode;
    	if(getCurrentIndex() != dialogInfo.index){
			dismissCurrentDialog();
		}
		
		if(currentDialog == null && DeviceManager.appContext != null)
		{
			currentDialog= new ButtonDialog(DeviceManager.appContext);
			currentDialog.setDialogIndex(dialogInfo.index);
			currentDialog.setOnDismissListener(dismissListener);
			
			switch(dialogInfo.mode)
			{
			case 1:
				resId = R.string.change_func_mode1;
				break;
			case 2:
				resId = R.string.change_func_mode2;
				break;
			case 3:
				resId = R.string.change_func_mode3;
				break;
			case 4:
				resId = R.string.change_func_mode4;
				break;
			default:
				break;
			}
			((ButtonDialog)currentDialog).setTitleResId(resId);
			((ButtonDialog)currentDialog).setLeftButtonText(R.string.cancel);
			((ButtonDialog)currentDialog).setRightButtonText(R.string.stop_screen);
			((ButtonDialog)currentDialog).setRightListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					
					//如果是正在镜像  则发送停止镜像数据
					if(dialogInfo.mode == 1)
					{
						ClientApplication.getInstance().udpService.sendMirrorStop3();
					}
					else if(dialogInfo.mode == 2 ||
							dialogInfo.mode == 3 ||
							dialogInfo.mode == 4 ) 
					{
						ClientApplication.getInstance().udpService.sendMovieStop3();
					}
					DialogManager.dismissCurrentDialog();
				}
	 		});
		}

		if(currentDialog !=null && !currentDialog.isShowing()){
			currentDialog.show();
		}
		else{
			DialogManager.dismissCurrentDialog();
		}
    }
    
    /**
     * show pin code input dialog
     */
    public static void showHostPinCodeDialog(final DialogInfo dialogInfo) {
		if(getCurrentIndex() != dialogInfo.index){
			dismissCurrentDialog();
		}
		
		if(currentDialog == null && DeviceManager.appContext != null)
		{
			currentDialog = new ButtonDialog(DeviceManager.appContext);
			currentDialog.setDialogIndex(dialogInfo.index);
			currentDialog.setOnDismissListener(dismissListener);
			

			//显示当前设备名称
			((ButtonDialog)currentDialog).setMessage(DeviceManager.getDeviceName(DeviceManager.currentIp));
		
    		//构建ContentView
    		LayoutInflater layoutInflater = ((Activity)DeviceManager.appContext).getLayoutInflater();
			View content = layoutInflater.inflate(R.layout.pincode_input, null);
			// Stored in the shared field, so the listeners below read this dialog's input as long
			// as no other PIN dialog has been built since.
			pinCodeInput = (EditText)content.findViewById(R.id.et_pin_code);
			
    	    ((ButtonDialog)currentDialog).setCustomView(content);
			pinCodeInput.setText("");
			((ButtonDialog)currentDialog).setLeftListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					// Cancel closes first, then broadcasts 4223, the same message the cancel
					// callback below sends.
					DialogManager.dismissCurrentDialog();
					
					HandlerManager.getInstance().broadcastEmptyMessage(4223);
				}	
	 		});
			((ButtonDialog)currentDialog).setRightListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					
					String pinCodeStr = pinCodeInput.getText().toString().trim();
					
					// Only 4- or 6-character PINs are accepted. Example: "1234" is parsed into
					// transportMode, while "123" or "12345" shows the length error and leaves the
					// dialog open.
					if(pinCodeStr != null 
							&& (pinCodeStr.length() == 4
							||  pinCodeStr.length() == 6))
					{
						//连接密码改变
						DeviceManager.transportMode = IpCodec.parsePincodeToInt2(pinCodeStr);
						
						//解析结果为0时改为-1
						if(DeviceManager.transportMode == 0)
						{
							DeviceManager.transportMode = -1;
						}
						// transportMode is set before the broadcast, so receivers of 4210 see the
						// new value.
						HandlerManager.getInstance().broadcastEmptyMessage(4210);
						
						DialogManager.dismissCurrentDialog();
					}
					else
					{
						Context context = ClientApplication.getInstance().getApplicationContext();
						int showTextId;
						if("".equals(pinCodeStr))
						{
							showTextId = R.string.pincode_input_empty;
						}
						else
						{
						    showTextId = R.string.pincode_input_length_error;
						}
							
						Toast.makeText(context, showTextId, Toast.LENGTH_SHORT).show();
					}
				}
			});

			currentDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					pinCodeInput.setText("");
					
				}				
			});
			
			((ButtonDialog)currentDialog).setCancelCallback(new ButtonDialog.CancelCallback() {
				
				@Override
				public void onCancel() {
					HandlerManager.getInstance().broadcastEmptyMessage(4223);
				}
			});
		}

		if(currentDialog !=null && !currentDialog.isShowing()){
			currentDialog.show();
		}
		else{
			DialogManager.dismissCurrentDialog();
		}
	}
    
    /**
     * show pin code input dialog
     */
    public static void showPinCodeInputDialog(final DialogInfo dialogInfo) {
		if(getCurrentIndex() != dialogInfo.index){
			dismissCurrentDialog();
		}
		
		if(currentDialog == null && DeviceManager.appContext != null)
		{
			currentDialog = new ButtonDialog(DeviceManager.appContext);
			currentDialog.setDialogIndex(dialogInfo.index);
			currentDialog.setOnDismissListener(dismissListener);
			
			// type is reused as the exact PIN length and extra as the target address string.
			// Example: type 6 limits the field to 6 characters and accepts only exactly 6; type 0
			// or less sets no length filter.
			final int maxLength = dialogInfo.type;
			final String ip = (String)dialogInfo.extra;

			//显示目标设备名称
			((ButtonDialog)currentDialog).setMessage(DeviceManager.getDeviceName(ip));
		
    		//构建ContentView
    		LayoutInflater layoutInflater = ((Activity)DeviceManager.appContext).getLayoutInflater();
			View content = layoutInflater.inflate(R.layout.pincode_input, null);
			pinCodeInput = (EditText)content.findViewById(R.id.et_pin_code);
			
			//设置最大限度
			if(maxLength > 0 )
			{
			   pinCodeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
			}
			
    	    ((ButtonDialog)currentDialog).setCustomView(content);
			pinCodeInput.setText("");
			((ButtonDialog)currentDialog).setLeftListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					DialogManager.dismissCurrentDialog();
					
					// Every way out other than confirm (this button, the cancel listener and the
					// cancel callback) broadcasts 4240 with arg1 = 1.
					Message msg        = Message.obtain();
					msg.what           = 4240;
					msg.arg1           = 1;
					HandlerManager.getInstance().broadcastMessageDelayed(msg, 0L);
				}	
	 		});
			((ButtonDialog)currentDialog).setRightListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					
					String pinCodeStr = pinCodeInput.getText().toString().trim();
					
					// Length must equal maxLength exactly, so typing fewer characters than the
					// filter allows shows the length error.
					if(pinCodeStr != null 
							&& pinCodeStr.length() == maxLength)
					{
						//记录PinCode
						DeviceManager.tipText = pinCodeStr;
						//发起连接
					    ClientApplication.getInstance().udpService.sendCheckPincode2ConnectCmd2(ip, pinCodeStr);
						
						DialogManager.dismissCurrentDialog();
						
					}
					else
					{
						Context context = ClientApplication.getInstance().getApplicationContext();
						int showTextId;
						if("".equals(pinCodeStr))
						{
							showTextId = R.string.pincode_input_empty;
						}
						else
						{
						    showTextId = R.string.pincode_input_length_error;
						}
							
						Toast.makeText(context, showTextId, Toast.LENGTH_SHORT).show();
					}
				}
			});
			
			
			currentDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					pinCodeInput.setText("");
					
					Message msg        = Message.obtain();
					msg.what           = 4240;
					msg.arg1           = 1;
					HandlerManager.getInstance().broadcastMessageDelayed(msg, 0L);
				}				
			});
			
			((ButtonDialog)currentDialog).setCancelCallback(new ButtonDialog.CancelCallback() {
				
				@Override
				public void onCancel() {
					Message msg        = Message.obtain();
					msg.what           = 4240;
					msg.arg1           = 1;
					HandlerManager.getInstance().broadcastMessageDelayed(msg, 0L);
				}
			});
		}

		if(currentDialog !=null && !currentDialog.isShowing()){
			currentDialog.show();
		}
		else{
			DialogManager.dismissCurrentDialog();
		}
	}
    
    /**
     * 显示需要开启NFC权限的提示框
     */
    public static void showNfcPermissionDialog(DialogInfo dialogInfo) 
    {
    	if(getCurrentIndex() != dialogInfo.index){
			dismissCurrentDialog();
    	}
		
		if(currentDialog == null && DeviceManager.appContext != null){
			currentDialog = new IKnowDialog(DeviceManager.appContext);
			currentDialog.setDialogIndex(dialogInfo.index);
			currentDialog.setOnDismissListener(dismissListener);
			// Name of the device at DeviceManager.currentIp, read once when the dialog is built.
			final String name = DeviceManager.getDeviceName(DeviceManager.currentIp);
			 //需要为某某设备打开NFC权限
	        String fmt = DeviceManager.appContext.getText(R.string.nfc_need_permission).toString();
	        ((IKnowDialog)currentDialog).setMessage(String.format(fmt, name));
			((IKnowDialog)currentDialog).setIknowListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// The dialog is closed before the activity check; appContext must be an
					// Activity for the cast.
					DialogManager.dismissCurrentDialog();
					
					//若当前为首页 则关闭首页
					Context context = DeviceManager.appContext;
					Activity activity = (Activity) context;
					
					// Only MainActivityNew is finished; on any other activity the button just
					// closes the dialog.
					if (activity instanceof MainActivityNew) {
						activity.finish();
					}
					
				}
				
			});

		}

		if(currentDialog !=null && !currentDialog.isShowing()){
			currentDialog.show();
		}
		else{
			dismissCurrentDialog();
		}
	}
    
    /**
     * show the dialog of A Device Needing Permission To Float Permission
     */
	public static void showFloatPermissionDialog(DialogInfo dialogInfo) {
		if(getCurrentIndex() != dialogInfo.index){
			dismissCurrentDialog();
    	}
		
		int resId = R.string.haveno_float_permission;
		
		// extra selects the text: null or any Integer other than 1 keeps the default, and 1 picks
		// the second text; a non-Integer extra fails the cast.
		if(dialogInfo.extra != null && 1 == ((Integer)dialogInfo.extra).intValue()) {
			resId = R.string.haveno_float_permission2;
		}
		
		if(currentDialog == null && DeviceManager.appContext != null){
			currentDialog = new IKnowDialog(DeviceManager.appContext);
			currentDialog.setDialogIndex(dialogInfo.index);
			currentDialog.setOnDismissListener(dismissListener);
			
			((IKnowDialog)currentDialog).setMessage(DeviceManager.appContext.getText(resId).toString());
			((IKnowDialog)currentDialog).setIknowListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					DialogManager.dismissCurrentDialog();
				}			
			});
		}

		if(currentDialog !=null && !currentDialog.isShowing()){
			currentDialog.show();
		}
		else{
			DialogManager.dismissCurrentDialog();
		}
	}
    
    /**
     * 显示app不能适配手机的提示框     
     * 关闭提示框后若当前不是首页则返回首页
     */
    public static void showIncompatibleDialog(DialogInfo dialogInfo)
    {
    	if(getCurrentIndex() != dialogInfo.index){
			dismissCurrentDialog();
    	}
		
		if(currentDialog == null && DeviceManager.appContext != null){
			currentDialog = new IKnowDialog(DeviceManager.appContext);
			currentDialog.setDialogIndex(dialogInfo.index);
			currentDialog.setOnDismissListener(dismissListener);
			
			final String name = DeviceManager.getDeviceName(DeviceManager.currentIp);

			String msg = DeviceManager.appContext.
		                    getText(R.string.app_incompatible_version).toString();
		    ((IKnowDialog)currentDialog).setMessage(String.format(msg, name));
			
			((IKnowDialog)currentDialog).setIknowListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					
					// isPlaying is set before closing, so later requests for this dialog take the
					// else branch below and close without showing.
					DeviceManager.isPlaying = true;
					DialogManager.dismissCurrentDialog();
					
					//如果当前不是首页  则返回首页
					Context context = DeviceManager.appContext;
					Activity activity = (Activity) context;
					
					// From any activity other than MainActivityNew, MainActivityNew is started and
					// the current activity finished; on MainActivityNew nothing more happens.
					if (!(activity instanceof MainActivityNew)) 
					{
						Intent submitIntent = new Intent(DeviceManager.appContext, MainActivityNew.class);
						context.startActivity(submitIntent);
						activity.finish();
					}
				}
				
			});
		}

		// Unlike the other dialogs, showing also needs isPlaying false and isHighCompatibleId
		// true. If either check fails, isPlaying is set and the dialog closed, which drops its
		// pending entry, so the warning stays suppressed while isPlaying remains true.
		if(currentDialog !=null && !currentDialog.isShowing() &&
		   !DeviceManager.isPlaying 	&& DeviceManager.isHighCompatibleId()){
			currentDialog.show();
		}
		else{
			DeviceManager.isPlaying = true;
			DialogManager.dismissCurrentDialog();
		}
    }
    
    /**
     * 显示输入手机 设备名称的提示框 带确认按钮
     */
    public static void showDevNameDialog(DialogInfo dialogInfo)
    {    		
    	if(getCurrentIndex() != dialogInfo.index){
			dismissCurrentDialog();
    	}
		
		if(currentDialog == null && DeviceManager.appContext != null){
			currentDialog = new ButtonDialog(DeviceManager.appContext);
			currentDialog.setDialogIndex(dialogInfo.index);
			currentDialog.setOnDismissListener(dismissListener);

			((ButtonDialog)currentDialog).setTitleResId(R.string.devname_input_title);
			
    		//构建ContentView
    		LayoutInflater layoutInflater = ((Activity)DeviceManager.appContext).getLayoutInflater();
			View content = layoutInflater.inflate(R.layout.mobile_devname_input, null);
			devNameInput = (EditText)content.findViewById(R.id.et_mobile_devname);
			
    	    ((ButtonDialog)currentDialog).setCustomView(content);

			//填充当前设备名称
			devNameInput.setText(DeviceManager.getMobileDeviceName());
			((ButtonDialog)currentDialog).setRightListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					
					String devName = devNameInput.getText().toString().trim();
					
					// Blank input after trimming only shows a toast and keeps the dialog open.
					if("".equals(devName)){
						Context context = ClientApplication.getInstance().getApplicationContext();
						Toast.makeText(context, R.string.devname_input_empty, Toast.LENGTH_SHORT).show();
					}
					else{						
						// The save is made while holding DeviceManager.devNameLock, so it cannot
						// interleave with other holders of that lock.
						DeviceManager.devNameLock.lock();
						PreferenceStore.put("spkey_mobile_devname", devName);
						DeviceManager.devNameLock.unlock();
						DialogManager.dismissCurrentDialog();
					}
				}
			});

			// Cancelling does nothing extra here; the close still runs dismissListener.
			currentDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
				}				
			});

		}

		if(currentDialog !=null && !currentDialog.isShowing()){
			currentDialog.show();
		}
		else{
			dismissCurrentDialog();
		}
    }
    
    /**
     * show the updating progress dialog
     */
    public static void showUpdatingDialog(DialogInfo dialogInfo) {
		if(getCurrentIndex() != dialogInfo.index){
			dismissCurrentDialog();
		}
		
		if(currentDialog == null && DeviceManager.appContext != null){
			currentDialog = new ButtonDialog(DeviceManager.appContext);
			currentDialog.setDialogIndex(dialogInfo.index);
			currentDialog.setOnDismissListener(dismissListener);
			
			((ButtonDialog)currentDialog).setTitleResId(R.string.app_updating);

			//构建ContentView
			LayoutInflater layoutInflater = ((Activity)DeviceManager.appContext).getLayoutInflater();
			View content = layoutInflater.inflate(R.layout.progressbar, null);
			// Published through the static progressBar field; this method sets no progress itself.
			progressBar = (NumberProgressBar)content.findViewById(R.id.number_progress_bar);
			
    	    ((ButtonDialog)currentDialog).setCustomView(content);
    	    ((ButtonDialog)currentDialog).setButtonsVisibility(View.GONE);
		}

		if(currentDialog !=null && !currentDialog.isShowing()){
			currentDialog.show();
		}
		else{
			dismissCurrentDialog();
		}
	}
    
    /**
     * 显示更新提示框
     * 
     */
    public static void showUpdateDialog(DialogInfo dialogInfo)
    {
    	if(getCurrentIndex() != dialogInfo.index){
			dismissCurrentDialog();
		}
		
		if(currentDialog == null && DeviceManager.appContext != null){
			currentDialog = new ButtonDialog(DeviceManager.appContext);
			currentDialog.setDialogIndex(dialogInfo.index);
			currentDialog.setOnDismissListener(dismissListener);
			
			((ButtonDialog)currentDialog).setTitleResId(R.string.updtae_find);
			((ButtonDialog)currentDialog).setLeftListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// Each exit (later, update now, or back) stores the current time in whole
					// seconds under spkey_tiped_time; for example 5,250 ms since the epoch is
					// stored as 5.
					PreferenceStore.put("spkey_tiped_time", System.currentTimeMillis()/1000L);
					DialogManager.dismissCurrentDialog();
				}
				
			});    	
			((ButtonDialog)currentDialog).setRightListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {

					PreferenceStore.put("spkey_tiped_time", System.currentTimeMillis()/1000L);
					// Closed before the update message is sent, so refreshQueue may already have
					// passed on the next pending request while MainActivityNew handles 4197.
					DialogManager.dismissCurrentDialog();
					
					//点击马上更新任意键后，开始更新！
					Message msg = Message.obtain();
					msg.what = 4197;
					// MainActivityNew's handler, addressed by its class hashCode, receives a
					// callback: onPositive broadcasts 4101, and onNegative sends 4399 back to that
					// same handler.
					msg.obj  = new DialogCallback()
					{
						@Override
						public void onPositive(){
							HandlerManager.getInstance().broadcastEmptyMessage(4101);
						}
						
						@Override
						public void onNegative(){
							HandlerManager.getInstance().sendEmptyMessage(MainActivityNew.class.hashCode(), 4399);
						}
					};
					HandlerManager.getInstance().sendMessage(MainActivityNew.class.hashCode(), msg);
				}
	 		});
			
			//更新界面的时候增加返回监听	
			currentDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					// 更新提醒
					PreferenceStore.put("spkey_tiped_time", System.currentTimeMillis()/1000L);
				}
			});
		}

		if(currentDialog !=null && !currentDialog.isShowing()){
			currentDialog.show();
		}
		else{
			dismissCurrentDialog();
		}
    }

    /**
     * 显示拉取播放请求的提示框
     */
    public static void showPullRequestDialog(final DialogInfo dialogInfo)
    {
    	if(getCurrentIndex() != dialogInfo.index){
			dismissCurrentDialog();
		}
		
		if(currentDialog == null && DeviceManager.appContext != null)
		{
			currentDialog= new ButtonDialog(DeviceManager.appContext);
			currentDialog.setDialogIndex(dialogInfo.index);
			currentDialog.setOnDismissListener(dismissListener);
			
			((ButtonDialog)currentDialog).setMessage(DeviceManager.appContext.getText(0).toString());
			((ButtonDialog)currentDialog).setLeftButtonText(R.string.refuse_pull);
			((ButtonDialog)currentDialog).setRightButtonText(R.string.accept_pull);
			((ButtonDialog)currentDialog).setRightListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					
					Message msg = Message.obtain();
					msg.what = 4262;
					// The request's type travels as arg1 of the 4262 broadcast; refusing only
					// closes the dialog and sends nothing.
					msg.arg1 = dialogInfo.type;
					HandlerManager.getInstance().broadcastMessage(msg);
					
					DialogManager.dismissCurrentDialog();
				}
	 		});
			((ButtonDialog)currentDialog).setLeftListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					DialogManager.dismissCurrentDialog();
				}
	 		});
		}

		if(currentDialog !=null && !currentDialog.isShowing()){
			currentDialog.show();
		}
		else{
			DialogManager.dismissCurrentDialog();
		}
    }

    /**
     * 显示接收端没有打开的提示框
     */
    public static void showReceiverNotOpenDialog(DialogInfo dialogInfo)
    {
		if(getCurrentIndex() != dialogInfo.index){
			dismissCurrentDialog();
		}
		
		if(currentDialog == null && DeviceManager.appContext != null){
			currentDialog = new IKnowDialog(DeviceManager.appContext);
			currentDialog.setDialogIndex(dialogInfo.index);
			currentDialog.setOnDismissListener(dismissListener);
			
			((IKnowDialog)currentDialog).setMessageResId(R.string.reciever_no_open);
			((IKnowDialog)currentDialog).setButtonText(R.string.confirm);
			
			
			// No button listener is set here; touching outside closes the dialog, and
			// dismissListener then drops its entry and releases the next request.
			currentDialog.setCanceledOnTouchOutside(true);
		}

		if(currentDialog !=null && !currentDialog.isShowing()){
			currentDialog.show();
		}
		else{
			dismissCurrentDialog();
		}
    }

    /**
     * 显示相应提示框
     */
    public static void showTipDialog(DialogInfo dialogInfo)
    {
        Log.e("DialogManager", "showTipDialogByReceiver() be called, info:getCurrentDialogIndex()="+ getCurrentIndex() + ",dlgInfo.index=" + dialogInfo.index);
        
        if(getCurrentIndex() != dialogInfo.index){
			dismissCurrentDialog();
		}        
		
		// Shows dialogInfo.text as given; type and extra are not used.
		if(currentDialog == null && DeviceManager.appContext!=null){
			currentDialog = new IKnowDialog(DeviceManager.appContext);
			currentDialog.setDialogIndex(dialogInfo.index);
			currentDialog.setOnDismissListener(dismissListener);
			
			((IKnowDialog)currentDialog).setMessage(dialogInfo.text);
		}

		if(currentDialog !=null && !currentDialog.isShowing()){
			currentDialog.show();
		}
		else{
			dismissCurrentDialog();
		}
    }
    
    /**
     * Single consumer of dialogQueue: it blocks on take, drops requests marked discard and posts
     * the rest to the handler with the index as the message code. For that reason a DialogInfo
     * index must match one of DialogHandler's cases to show anything.
     */
    public static class DialogQueueThread extends Thread 
	{
	    /**
	     * Private, so only DialogManager creates it, through refreshQueue or addDialogInfo.
	     */
	    private DialogQueueThread() {
	    }

	    @Override
	    public void run() 
	    {
	    	DialogInfo dlgInfo = null;
	    	
    		while(DialogManager.isRunning())
    		{
				try {
					// Blocks until refreshQueue offers an entry; an exception such as an
					// interruption just restarts the wait.
					dlgInfo = (DialogInfo) getQueue().take();
				} 
				catch (Exception e)
				{
			        e.printStackTrace();
			        continue;
				}

				// A discarded request is removed without a dialog ever being built, and
				// refreshQueue offers the next pending one if no dialog is up.
				if(dlgInfo.discard != 0) {
					getInfoMap().remove(dlgInfo.index);
					refreshQueue();
					continue;
				}
				
				// Posting to the handler moves the show call off this thread onto the handler's
				// Looper thread.
				Message message = Message.obtain();
				message.what = dlgInfo.index;
				message.obj = dlgInfo;
				getHandler().sendMessage(message);					
    		}
    		
    		// Reached only after running turns false.
    		Log.e("DialogManager", "while(true) end ...");
		}
	}
    
    
}
