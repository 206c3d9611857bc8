/*
 * Opens a TCP socket to the given address and hands its data streams to BookSendTask, which runs
 * the transfer protocol over them. Connecting happens in the constructor and again on each
 * createConn call.
 */
package com.elnoren.booktransfer;

import android.content.Context;

import com.elnoren.android.log.LogFacade;
import com.elnoren.document.Book;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketAddress;

public class BluetoothBookSender extends BookSendTask 
{
	private static final String TAG = "FileSendByBluetooth";

	private Socket socket;
	private SocketAddress sa;
	
	public BluetoothBookSender(SocketAddress sa,Book book,Context ctx)
	{
		super(book,ctx);
		this.sa=sa;
		createConn();
	}
	
	public void closeSocket() {
		closeConn();
		if(socket!=null)
		{
			try
			{
				LogFacade.createWriter().d(TAG,"closeSocket().....");
				socket.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}

	}

	public void createConn() {
		socket=new Socket();
		// Streams are reset first so that a failed connect leaves them null, which makes run
		// return without sending.
		dos=null;
		dis=null;
		try
		{
			socket.connect(sa);
			dos=new DataOutputStream(socket.getOutputStream());
			dis=new DataInputStream(socket.getInputStream());
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}

}
