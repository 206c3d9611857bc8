/*
 * Connects an AsynPathRequest to its caller. blockRequest and execute hand the protocol string to
 * pathClient with this object as the callback, and callback routes each outcome to
 * processPathResponse or onException. As a Handler, it turns codes 400 and 900, and 500 when arg1
 * is 1, into toasts on the stored context. setContext, setPathClient and setAlert return this for
 * chaining, and pathClient must be set before any request.
 */
package com.elnoren.pathserver;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.elnoren.android.log.LogFacade;
import com.elnoren.core.util.ToastUtil;
import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

@NBSInstrumented
public abstract class PathRequestHelper extends Handler implements AsynPathRequest.ResponseCallback {
	private static final String TAG = "AsyncPathRequestHelper";
	AsynPathRequest pathClient;
	public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
	private boolean alert = true;
	Context context;
	
	public void blockRequest(String bookProtocol) {
		LogFacade.createWriter().v(TAG, "blockRequest");
		pathClient.blockRequest(bookProtocol, this);
	}
	
	@Override
	public void callback(String bookProtocol, PathResponse result,
			AsynPathRequest httpAsynPathRequest, IOException cause) {
		// 0 stays only on success. Example: an UnknownHostException gives 900 and, with alert on,
		// a 900 toast; any other IOException gives 500 and posts no toast here; no cause and no
		// result gives 400.
		int errorCode = 0;
		if (cause != null) {
			LogFacade.createWriter().e(TAG, "bookProtocol:" + bookProtocol, cause);
		}
		// These three are IOExceptions, so they must be checked before the generic IOException
		// branch.
		if (cause instanceof SocketTimeoutException || cause instanceof SocketException || cause instanceof UnknownHostException) {
			errorCode = 900;
			if (alert) {
				this.sendEmptyMessage(900);
			}
		} else if (cause instanceof IOException) {
			errorCode = 500;
		} else if (result == null) {
			errorCode = 400;
			if (alert) {
				this.sendEmptyMessage(400);
			}
		}
		
		// Only a null cause with a non-null result counts as success. Anything else goes to the
		// three-argument onException, which by default forwards to the two-argument no-op.
		if (cause == null && result != null) {
			this.processPathResponse(bookProtocol, result);
		} else {
			onException(errorCode, cause, result);
		}
	}

	public PathRequestHelper setAlert(boolean alert) {
		this.alert = alert;
		return this;
	}
	
	public abstract void processPathResponse(String bookProtocol, PathResponse response);
	
	@Override
	public void handleMessage(Message msg) {
		NBSRunnableInstrumentation.preRunMethod(this);
		switch(msg.what) {
			case 400:
				ToastUtil.showMessageById(this.context, R.string.pathserver_error, R.string.pathserver_http_error_400);
				break;
				
			case 500:
				if (msg.arg1 == 1) {
					ToastUtil.showMessageById(this.context, R.string.pathserver_error, R.string.pathserver_book_not_found_500);
				}
				break;
				
			case 900:
				ToastUtil.showMessageById(this.context, R.string.pathserver_error, R.string.pathserver_http_error_connect);
				break;
				
			default:
				break;
		}
		NBSRunnableInstrumentation.sufRunMethod(this);
	}

	public void onException(int errorCode, PathResponse result) {
		
	}

	public void onException(int errorCode, Exception e, PathResponse result) {
		onException(errorCode, result);
	}

	public void execute(String url) {
		LogFacade.createWriter().v(TAG, "execute");
		pathClient.request(url, this);
	}
	
	public PathRequestHelper setContext(Context context) {
		this.context = context;
		return this;
	}

	public PathRequestHelper setPathClient(AsynPathRequest pathClient) {
		this.pathClient = pathClient;
		return this;
	}
}
