/*
 * Sends one book to a peer as a series of commands over short-lived connections, and reports
 * progress and outcome through notifications and local broadcasts. A subclass supplies createConn
 * and closeSocket, and its constructor must connect so that dos and dis exist before run. run
 * calls sendBook, which offers the book as JSON, streams the file once the peer accepts, and
 * closes the connection. run then reconnects, and sendCover sends the cover or marks its absence
 * before success is reported and cleanup runs. A cancel broadcast for this book's ssid sends
 * command 5 over a fresh connection.
 */
package com.elnoren.booktransfer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.book.BookUtils;
import com.elnoren.android.log.LogFacade;
import com.elnoren.document.Book;
import com.elnoren.mobile.common.NotificationChannelInfo;
import com.gartetor.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public  abstract   class BookSendTask implements  Runnable{
	
	private static final String TAG="FileSend";
	
	/**
	 * Replaced by each createConn in the subclass; closeConn closes them but leaves the references
	 * set.
	 */
	protected DataOutputStream dos;
	protected DataInputStream dis;
	protected NotificationManager nm;
	protected Context mContext;
	protected File mFile;
	protected Book mBook;
	
	private  BroadcastReceiver bcr;
	/**
	 * Carries ssid, title, direction 0, size and progress, and is serialized into every progress,
	 * success and failure broadcast.
	 */
	private ProgressInfo pInfo;
	
	public abstract void createConn() throws Exception;
	public abstract void closeSocket();
	
	public BookSendTask() {}
	
	public BookSendTask(Book book,Context ctx)
	{
		mContext=ctx;
		mBook=book;
		
		String bookPath=book.bookPath;
		// A null or blank path is resolved through BookUtils and written back into the caller's
		// Book, so later steps can open mBook.bookPath.
		if(bookPath==null || "".equals(bookPath.trim()))
		{
			File bookFile=BookUtils.getBookFile(ctx, book);
			book.bookPath=bookFile.getAbsolutePath();
		}
		
		pInfo=new ProgressInfo();
		pInfo.setSsid(mBook.ssid);
		pInfo.setBookTitle(mBook.title);
		pInfo.setTransfer_direction(0);
		
		nm=(NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		
		IntentFilter ift=new IntentFilter();
		ift.addAction("com.elnoren.sendcontrol");	
		
		// listens for a cancel request (op 11) for this book
		bcr=new BroadcastReceiver(){public void onReceive(Context context, Intent intent) 
		{		
			String action=intent.getAction();
			LogFacade.createWriter().d(TAG,"action:"+action);
			if("com.elnoren.sendcontrol".equals(action))
			{
				Bundle extras=intent.getExtras();
				int op=extras.getInt("op",-1);
				String ssid=extras.getString("ssid");
				// Only requests naming this book's ssid with op 11 trigger a cancel; op is -1 when
				// the extra is absent.
				if(mBook.ssid.equals(ssid))
				{
					// The cancel runs on its own thread so its half-second sleep and socket work
					// stay off the thread delivering the broadcast.
					if(op==11)
					{ new Thread(new Runnable(){public void run(){cancelSend();}}).start();	}
				}
			}
		}};
		LocalBroadcastManager.getInstance(mContext).registerReceiver(bcr, ift);
	}
	
	private void cancelSend()
	{
		// Closing the current socket makes any blocked read or write in run fail. A fresh
		// connection then carries command 5 with the ssid to tell the peer, and is closed again at
		// the end.
		closeSocket();
		try
		{
			Thread.sleep(500);	
			createConn();
			dos.writeInt(5);
			dos.writeUTF(mBook.ssid);
		}catch(Exception e)
		{
			e.printStackTrace();
		}finally{
			closeSocket();
		}	
	}
	
	private void notifySending()
	{
		Intent i=new Intent();
		i.setAction("com.elnoren.booktransfer.TransferProgressActivity");

		// Request code and notification id are both mBook.hashCode(), so the sending, failure and
		// done notifications for one book replace one another.
		PendingIntent pItent=PendingIntent.getActivity(mContext, mBook.hashCode(), i, PendingIntent.FLAG_UPDATE_CURRENT);	

		Notification n= new NotificationCompat.Builder(mContext, NotificationChannelInfo.CHANNEL_DEFAULT.getChannelId())
			.setSmallIcon(R.drawable.bookicon)
			.setTicker(mContext.getString(R.string.click_show_send_progress, mBook.title))
			.setContentTitle(mContext.getString(R.string.book_send))
			.setContentText(mContext.getString(R.string.click_show_send_progress, mBook.title))
			.setContentIntent(pItent)
			.setOngoing(false)
			.setDefaults(Notification.DEFAULT_ALL)
			.setAutoCancel(true)
			.build();
		nm.notify(mBook.hashCode(), n);
    } 
	
	private void sendEnd()
	{
		LogFacade.createWriter().d(TAG,"sendEnd......");
		if(bcr!=null)
		{
			try
			{
				LocalBroadcastManager.getInstance(mContext).unregisterReceiver(bcr);
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		closeSocket();
	}
	
	public void closeConn()
	{
		
		// Only the streams are closed here; closing the socket itself is left to closeSocket,
		// which calls this first.
		if(dis!=null)
		{
			try
			{
				dis.close();
			}catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		if(dos!=null)
		{
			try
			{
				dos.close();
			}catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public void notifyFail()
    {
    	Intent i=new Intent();
    	PendingIntent pItent=PendingIntent.getActivity(mContext, mBook.hashCode(), i, PendingIntent.FLAG_UPDATE_CURRENT);	
    	
    	Notification n= new NotificationCompat.Builder(mContext, NotificationChannelInfo.CHANNEL_DEFAULT.getChannelId())
			.setSmallIcon(R.drawable.bookicon)
			.setTicker(mContext.getString(R.string.file_send_fail, mBook.title))
			.setContentTitle(mContext.getString(R.string.send_fail))
			.setContentText(mContext.getString(R.string.file_send_fail, mBook.title))
			.setContentIntent(pItent)
			.setOngoing(false)
			.setDefaults(Notification.DEFAULT_ALL)
			.setAutoCancel(true)
			.build();
    	
		nm.notify(mBook.hashCode(), n);
		
		Intent i1=new Intent();
		i1.setAction("com.elnoren.showtransferprogress"); 
		
		Bundle b=new Bundle();
		b.putSerializable("pInfo", pInfo);
		// op 14 marks failure; notifyOver sends 12 for success and sendBook sends 13 for progress.
		b.putInt("op", 14);
		i1.putExtras(b);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(i1);
	}
	
    public  void notifyOver()
    {
    	Intent i=new Intent();		
    	PendingIntent pItent=PendingIntent.getActivity(mContext, mBook.hashCode(), i, PendingIntent.FLAG_UPDATE_CURRENT);		
    	Notification n= new NotificationCompat.Builder(mContext, NotificationChannelInfo.CHANNEL_DEFAULT.getChannelId())
    			.setSmallIcon(R.drawable.bookicon)
    			.setTicker(mContext.getString(R.string.file_send_over, mBook.title))
    			.setContentTitle(mContext.getString(R.string.send_over))
    			.setContentText(mContext.getString(R.string.file_send_over, mBook.title))
    			.setContentIntent(pItent)
    			.setOngoing(false)
    			.setDefaults(Notification.DEFAULT_ALL)
    			.setAutoCancel(true)
    			.build();
    	
    	nm.notify(mBook.hashCode(), n);
    	
    	Intent i1=new Intent();
		i1.setAction("com.elnoren.showtransferprogress"); 
		
		Bundle b=new Bundle();
		b.putSerializable("pInfo", pInfo);
		b.putInt("op", 12);
		i1.putExtras(b);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(i1);
    }
 
	public void run() {
		
		LogFacade.createWriter().d(TAG,"run......");
		// Null streams mean the constructor's connect failed, so run returns before any command is
		// sent.
		if(dis==null || dos==null) return;		
		try {
			if(!sendBook()) { sendEnd(); return; }
			// sendBook closed its connection, so after a one-second pause a new one is opened for
			// the cover.
			Thread.sleep(1000);
			createConn();			
			sendCover();
		} catch (Exception e) {
			e.printStackTrace();
			notifyFail();
			sendEnd();
		} 
	}

	public boolean sendBook() throws Exception
	{		
		// 2: book info request, answered with 1 (accepted) or 2 (refused)
		dos.writeInt(2);
		String content=BookJson.toJson(mBook);
		dos.writeUTF(content);	
		// A reply other than 1 or 2 skips both branches and returns true, so run goes on to the
		// cover.
		int rs=dis.readInt();
		if(rs==1)
		{
			mFile=new File(mBook.bookPath);
			long length=mFile.length();
			dos.writeLong(length);
			pInfo.setBookSize((int)length);
			
			byte [] sendBuff=new byte[1000];
			FileInputStream in=new FileInputStream(mFile);		
			notifySending();
			
			Intent i1=new Intent();
			i1.setAction("com.elnoren.showtransferprogress"); 
			Bundle b1=new Bundle();
			b1.putInt("op", 13);	
			
			long offset=0; int len=0;
			int ct=0;
			try {
			while((len=in.read(sendBuff))!=-1)
			{	
				dos.write(sendBuff,0,len);
				offset+=len;
				// report progress every 12 chunks
				if(ct%12==0)
				{
					pInfo.setCurProgress((int)offset);
					b1.putSerializable("pInfo", pInfo);
					i1.putExtras(b1);				
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(i1);
				}
				ct++;
			}
			} finally {
			in.close();
			}
		    // After the last byte the receiver must answer 12; any other value throws, which run
		    // turns into a failure notice.
		    if(dis.readInt()!=12)
			{
				throw new Exception("accept fail!");
			}
			LogFacade.createWriter().d(TAG,"sendFileOver...");					
		}else if(rs==2)
		{
			notifyFail();
			closeSocket();
			return false;
		}		
		closeSocket();
		return true;
	}
	public void sendCover() throws IOException
	{
		File parent=mFile.getParentFile();
		// The cover is looked for as Cover.jpg in the book file's directory.
		File coverFile=new File(parent,"Cover.jpg");
		// 3: cover follows, 4: no cover
		if(coverFile.isFile())
		{
	    	dos.writeInt(3);
	    	dos.writeUTF(mBook.ssid);	    	
	    	// No length precedes the cover bytes, so their end is marked only by the connection
	    	// closing in sendEnd.
	    	FileInputStream in=new FileInputStream(coverFile);
	    	long size=coverFile.length();
	    	LogFacade.createWriter().d(TAG,"coverSize:"+size);
	    	byte [] buff=new byte[1000];
	    	int len=0;
	    	try {
	    	while((len=in.read(buff))!=-1)
	    	{
	    		dos.write(buff, 0, len);
	    	}
	    	} finally {
	    	in.close();
	    	}
		}else
		{
			dos.writeInt(4);
	    	dos.writeUTF(mBook.ssid);	
		}	
		sendOver();
	}
    public void sendOver()
    {
    	notifyOver();
    	sendEnd();
    }
}
