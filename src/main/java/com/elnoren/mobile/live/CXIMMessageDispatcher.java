/*
 * Moves instant-messaging messages from producer threads to a listener. enqueue puts each message
 * into a bounded queue, and a single background thread started by start takes them one at a time.
 * Each message is posted to a Handler, so the listener runs on that Handler's thread in queue
 * order. stop interrupts the background thread, which ends the loop.
 */
package com.elnoren.mobile.live;

import android.os.Handler;

import com.elnoren.android.log.LogFacade;
import com.ndk.cxim.CXIMMessage;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 在单独线程中取出排队的即时通讯消息，再通过Handler交给监听器
 */

public class CXIMMessageDispatcher{
	
	/**
	 * Holds at most 500 messages; when it is full, enqueue blocks until the dispatch thread takes
	 * one.
	 */
	public final BlockingQueue<CXIMMessage> messageQueue=new LinkedBlockingQueue<CXIMMessage>(500);
    
    public final ExecutorService executor=Executors.newSingleThreadExecutor();
    
    public final DispatchTask dispatchTask=new DispatchTask();
    
    public MessageListener messageListener=null;
    
    /**
     * Created without a Looper argument, so it posts to the looper of the thread that constructs
     * the dispatcher.
     */
    public final Handler uiHandler=new Handler();
    
    public class DispatchTask implements Runnable{

		private DispatchTask(){}

		@Override
		public void run() {
			
			while (!Thread.currentThread().isInterrupted()){
	            
				try{
	                
					final CXIMMessage message=messageQueue.take();
	                
					uiHandler.post(new Runnable(){

						@Override
						public void run() {
							
							// The listener is read when the posted task runs, so a message
							// delivered while no listener is set is dropped.
							if(messageListener!=null){
								
								messageListener.onMessageReceived(message);
								
							}
							
						}
						
					});
					
	            }catch (InterruptedException e){
	                
	                // Restores the interrupt flag that the exception cleared, so the while
	                // condition sees it and the loop ends instead of blocking again.
	                Thread.currentThread().interrupt();
	                
	                LogFacade.createWriter().e("live_tag",null,e);
	                
	            }
				
	        }
			
		}
		
	}
    
	public interface MessageListener{
		
		void onMessageReceived(final CXIMMessage message);
		
	}
	
	public void enqueue(final CXIMMessage message) throws InterruptedException {
		
        messageQueue.put(message);
        
    }
	
	public void setMessageListener(final MessageListener listener){
		
		messageListener=listener;
		
	}
	
	public void start(){
		
        executor.execute(dispatchTask);
        
    }
	
	public void stop(){
		
        if(!executor.isShutdown()){
            
        	executor.shutdownNow();
        	
        }
        
    }
    
}
