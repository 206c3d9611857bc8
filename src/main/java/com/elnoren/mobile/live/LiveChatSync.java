/*
 * Logs the shared instant-messaging client in or out on one background thread, guarded by a static
 * syncing flag. startSyncWithCallback queues a login, or a logout for guests, only when the flag
 * is clear, and then sets the flag. stopSync clears the flag and queues a logout. Both use the
 * same single-thread executor, so the queued logins and logouts run in call order.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.chat.manager.ImClientManager;
import com.elnoren.study.account.AccountManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 在后台线程中登录或退出即时通讯客户端，游客账号只执行退出。
 */
public class LiveChatSync {
	
	public interface InitCallback{
		
		void onInitialized();
		
	}
	
	/**
	 * True from the first start until stopSync; it decides whether a start queues work or only
	 * calls back.
	 */
	public static final AtomicBoolean syncing=new AtomicBoolean();
	/**
	 * Bound to the main looper, so callbacks posted after login run on the main thread whichever
	 * thread started the sync.
	 */
	public static final Handler mainHandler=new Handler(Looper.getMainLooper());
	private static final ExecutorService syncExecutor=Executors.newSingleThreadExecutor();
	
	public static Handler getMainhandler(){
		
		return mainHandler;
		
	}
	
	public static AtomicBoolean getSyncing(){
		
		return syncing;
		
	}
	
	/**
	 * 启动即时通讯，不需要回调
	 */
	public static void startSync(final Context context){
		
		startSyncWithCallback(context,null);
		
	}
	
	/**
	 * 启动即时通讯；如果已经启动过，直接回调监听器，否则登录完成后在主线程回调
	 */
	public static void startSyncWithCallback(final Context context,final InitCallback listener){
		
		if(!syncing.get()){
		
			syncExecutor.execute(new Runnable() {
				
				@Override
				public void run() {
		
					// Guest accounts only log out; the listener is then called on the main
					// thread.
					if(AccountManager.getInstance().isGuest()){
						
						ImClientManager.getInstance(context.getApplicationContext()).logout2();
						
						getMainhandler().post(new Runnable() {
							
							@Override
							public void run() {

								if(listener!=null){
									
									listener.onInitialized();
									
								}
								
							}
							
						});
						
					}else{
						
						ImClientManager.getInstance(context.getApplicationContext()).login2(AccountManager.getInstance().getAccount().getUid());
						
						getMainhandler().post(new Runnable() {
							
							@Override
							public void run() {

								if(listener!=null){
									
									listener.onInitialized();
									
								}
								
							}
							
						});
						
					}
					
				}
				
			});
			
		}
		
		// On the first call the flag is still false here, so the listener is called later from the
		// main handler. On later calls no work is queued, and the listener runs at once on the
		// caller's thread.
		if(syncing.get() && listener!=null) {

			listener.onInitialized();

		}
		
		syncing.set(true);
		
	}
	
	/**
	 * 既然上面的启动全局即时通讯方法只管初始化，那么，停止的方法在这里。
	 */
	public static void stopSync(final Context context){
		
		if(!syncing.get()){
			
			return;
			
		}
		
		// The flag is cleared at once and the logout runs on the same queue as login, so a later
		// start logs in after it.
		syncing.set(false);
		syncExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
	
				ImClientManager.getInstance(context.getApplicationContext()).logout2();
				
			}
			
		});
		
	}

}
