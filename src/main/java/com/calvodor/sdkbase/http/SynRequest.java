/*
 * Queues HTTP requests and runs them on worker threads, and also offers a blocking path for single
 * requests. execute adds a request to workQueue unless its requester id is already queued or in
 * flight. SendRequestThread takes requests off the queue and hands them to a pool of three
 * DoRquestThread workers, which hold the wake lock while processRequest runs. Both paths go
 * through doHttpRequest, which records the live HttpRequestBase in requestList so abortRequest can
 * cancel it by id. processHttpResponse then turns the HTTP status into a numeric result code.
 */
package com.calvodor.sdkbase.http;

import android.content.Context;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSInstrumentationHttpClient;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import com.calvodor.sdkbase.Progress;
import com.calvodor.sdkbase.ZalveToLog;
import com.calvodor.sdkbase.Request;
import com.calvodor.sdkbase.Result;
import com.calvodor.sdkbase.impl.ZalveToImpl;
import com.calvodor.sdkbase.util.WakeLockPhone;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

@NBSInstrumented
final class SynRequest {
	private static final String TAG = "SynRequest";
	private static final int CORE_POOL_SIZE = 3;//线程池核心线程个数
	
	private static SynRequest mSynRequest = null;
	
	private Context mContext = null;
	
	//定义请求队列
	private final LinkedBlockingQueue<Request> workQueue = new LinkedBlockingQueue<Request>();
	// 当前的httpclient
	private DefaultHttpClient mClient = null;
	// 发送请求的线程
	private SendRequestThread mDispatichRequestThread = null;
	//唤醒锁
	private WakeLockPhone mWakeLock = null;
	//固定线程池，用来执行请求
	private ExecutorService mNewCachedThreadPool = Executors.newFixedThreadPool(CORE_POOL_SIZE);
	
	//记录正在执行的请求，用于abort
	private HashMap<String, HttpRequestBase> requestList = new HashMap<String, HttpRequestBase>();

	/**
	 * Only getInstance calls this, so the context passed on the first call is the one kept for the
	 * singleton's whole lifetime.
	 */
	private SynRequest(Context pContext) {
		mContext = pContext;
		
		//初始化唤醒锁
		mWakeLock = new WakeLockPhone(mContext);
		// 初始化请求线程
		mClient = HttpUtil.getHttpClient(30);
		// The dispatcher thread starts here, so queued requests begin flowing as soon as the
		// singleton exists.
		mDispatichRequestThread = new SendRequestThread();
		mDispatichRequestThread.start();
	}
	
	/**
	 * 获得SyncRequest的单例
	 * @param pContext
	 * @return
	 */
	public static synchronized SynRequest getInstance(Context pContext) {
		// Synchronized so concurrent first calls share one instance and one dispatcher thread.
		if(mSynRequest == null) {
			// Later calls return this instance and ignore their own context argument.
			mSynRequest = new SynRequest(pContext);
		}
		
		return mSynRequest;
	}
	
	/**
	 * 增加抓取请求
	 * @param requestId 用户发送请求的id，如果对该请求使用abortRequest(requestId)将会使该请求被终止
	 * @param htb 需要抓取的httpRequestBase
	 */
	private synchronized void addRequest(String requestId,HttpRequestBase htb) {
		// Requests with a null id or body are not tracked, so they cannot be aborted by id. A
		// repeated id overwrites the earlier mapping.
		if(requestId != null && htb != null){
			ZalveToLog.d(TAG, "addRequest--requestId="+requestId);
			requestList.put(requestId, htb);
		}
	}
	
	/**
	 * 移除抓取请求
	 * @param requestId
	 */
	private synchronized void removeRequest(String requestId) {
		if(requestId != null){
			ZalveToLog.d(TAG, "removeRequest--requestId="+requestId);
			requestList.remove(requestId);
		}
	}
	
	/**
	 * 停止抓取
	 * @param requestId
	 */	
	public synchronized void abortRequest(String requestId) {
		// The entry is removed before aborting, so a second abort with the same id finds nothing.
		// The aborted execute call fails inside doHttpRequest, which converts the failure into an
		// error result.
		HttpRequestBase htb = requestList.remove(requestId);
		ZalveToLog.d(TAG, "abortRequest--requestId="+requestId);
		if(htb != null && !htb.isAborted()){
			 ZalveToLog.d(TAG, "abortRequest--call htb.abort()");
			 htb.abort();
		}
	}
		
	/**
	 * 中断所有请求
	 */
	public void interuptAllRequest() {
		// Only requests still waiting in the queue are dropped; requests already handed to the
		// pool keep running and need abortRequest.
		workQueue.clear();
	}
	
	/**
	 * 同步处理请求
	 * @param req
	 */
	public Result directRequest(Request req) {
		Result result = new Result(req.type);
		// This runs on the caller's thread and blocks until the HTTP exchange finishes; the queue
		// and the duplicate check are bypassed.
		result = doHttpRequest(req,result);
		
		if(req.isCanceled()){
			ZalveToLog.w(TAG, "processRequest--the request was canceled , url = " + req.url);
			return null;
		}
		
		// The result is still returned to the caller after the account handler is notified, unlike
		// processRequest, which skips the callback for these codes.
		if(result.getResultCode() == 1011 || result.getResultCode() == 1999){
			ZalveToImpl.httpResponseOnAccountAbnormal(result.getResultCode());
		}
		
		// Copying the request's echo fields lets the caller match the result to the request that
		// produced it.
		result.requesterId = req.requesterId;
		result.arg0 = req.arg0;
		result.arg1 = req.arg1;
		result.obj = req.obj;
		
		return result;
	}
	
	/**
	 * 将请求添加到请求队列，发送请求的线程取出请求后，开始发送
	 * @param req
	 */
	public synchronized void execute(Request req) {
		ZalveToLog.d(TAG, "execute--begin ");
		ZalveToLog.d(TAG, String.format("execute--requestBufferSize=%s, requestId=%s", workQueue.size(), req.requesterId));
		
		try {
			// A request counts as a duplicate if its id is still waiting in the queue or is
			// already executing; either way the new request is dropped without any callback.
			if(checkRequestExists(req.requesterId) || requestList.containsKey(req.requesterId)){
				ZalveToLog.w(TAG, "execute--request has been exist, so ignore this request.");
				return;
			}
			workQueue.put(req);
		} catch (InterruptedException e) {
			// The interrupted request is not queued; the failure is only logged, together with the
			// dispatcher thread's state.
			ZalveToLog.w(TAG, String.format("execute--exception info--thread id:%s, thread running:%s, thread state:%s", mDispatichRequestThread.getId(), mDispatichRequestThread.isAlive(), mDispatichRequestThread.getState()));
			ZalveToLog.w(TAG, "thread id = "+mDispatichRequestThread.getId());
		}
	}
	
	private synchronized boolean checkRequestExists(String requesterId) {
		// A null or empty id is never treated as a duplicate, so such requests are always queued.
		if(TextUtils.isEmpty(requesterId)){
			return false;
		}
		for(Request r:workQueue){
			if(r != null && requesterId.equals(r.requesterId)){
				return true;
			}
		}
			return false;
	}
	
	private synchronized void removeMoreGetMessageRequest(int type){
		Iterator<Request> itor = workQueue.iterator();
		Request r = null;
		while(itor.hasNext()){
			r = itor.next();
			// This matches on type, not requestType, so every queued request sharing the type is
			// dropped. For example, if three type-7 requests are queued and one is taken, the
			// other two are removed and only the taken one runs.
			if(r != null && type == r.type){
				ZalveToLog.d(TAG, "removeMoreGetMessageRequest--remove more getMessage rquest.");
				itor.remove();
			}
			r = null;
		}
	}
	
	
	
	public class SendRequestThread extends Thread {

		public SendRequestThread() {
			super("SynHTTPRequestThread");
		}

		@Override
		public void run() {
			super.run();
			try {
				while (!isInterrupted()) {
                                    
                                    // The 30-second timeout makes the loop wake up periodically to
                                    // recheck the interrupt flag even when no work arrives; a null
                                    // result just loops again.
                                    Request req = workQueue.poll(30, TimeUnit.SECONDS);
                                    if(req != null){
                                        if(req.requestType == Request.RequestType.MESSAGE){
                                                ZalveToLog.w(TAG, "SendRequestThread--run--remove more request,type=" + req.type);
                                                // When a MESSAGE request is dispatched, any
                                                // still-queued requests of the same type are
                                                // discarded as redundant.
                                                removeMoreGetMessageRequest(req.type);
                                        }
                                        
                                        // With three pool threads, at most three requests execute
                                        // at once; further ones wait inside the executor's own
                                        // queue.
                                        mNewCachedThreadPool.submit(new DoRquestThread(req));
                                    }
					
				}
			} catch (InterruptedException e) {
				ZalveToLog.w(TAG, "SendRequestThread--run--exception info="+e.getMessage());
			}
		}
	}
	
	
	/**
	 * 处理http请求
	 * @param req
	 */
	private void processRequest(Request req) {
		
		
		// 获得http 请求返回结果
		Result result = new Result(req.type);
		// A canceled request produces no callback at all, even if the HTTP exchange completed.
		result = doHttpRequest(req,result);
		
		if(req.isCanceled()){
			ZalveToLog.w(TAG, "processRequest--the request was canceled , url = " + req.url);
			return;
		}
		
		result.requesterId = req.requesterId;
		result.arg0 = req.arg0;
		result.arg1 = req.arg1;
		result.obj = req.obj;
		
		// Results carrying the account-abnormal codes go only to the account handler; every other
		// result reaches the request's callback.
		if(result.getResultCode() == 1011 || result.getResultCode() == 1999){
			ZalveToImpl.httpResponseOnAccountAbnormal(result.getResultCode());
		}else{
			// 通知Callback
			req.mHttpCallback.onThreadResponse(result);
		}
	}
	
	private Result doHttpRequest(final Request req,Result result){
		HttpResponse httpResp = null;
		try {
			//判断请求方式
			ZalveToLog.d(TAG, String.format("processRequest--url:%s%s", req.host.toHostString(), req.url));
			// For a method other than POST or GET, neither branch runs and the fresh Result passed
			// in is returned unchanged.
			if (Request.Method.POST == req.method) {
				HttpPost htp = new HttpPost(req.url);
				HttpParams mHttpParams = CommonHttpParams.getInstance().getHttpParams();
				// These set a 30 s read timeout and a 10 s connect timeout on the params attached
				// to this post.
				HttpConnectionParams.setSoTimeout(mHttpParams, 30000);  
				HttpConnectionParams.setConnectionTimeout(mHttpParams, 10000);  
				htp.setParams(mHttpParams);
				
				// 增加无文件的参数
				HashMap<String, File> files = req.files;
				// Without files, the params are sent as a UTF-8 url-encoded form. With files, a
				// multipart body is built instead so upload progress can be reported.
				if(files == null || files.size() == 0){
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

					Set<String> keys = req.params.keySet();  
					for (String key : keys) {
						String value = req.params.get(key);
						ZalveToLog.d(TAG, String.format("processRequest--%s/%s:%s", req.url, key, value));
						// 设置参数
						nameValuePairs.add(new BasicNameValuePair(key, value));
					}

					// 设置上传参数
					UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
					htp.setEntity(entity);
				}else{
					req.totalUploadFilesSize = 0;
					BaseCustomMultipartEntity reqEntity = new BaseCustomMultipartEntity(new UploadProgressListener() {
						@Override
						public void progress(long pProgress){
							if(req.mHttpCallback!=null){
								// For example, with 512 of 2048 bytes written: 512*100/2048 = 25.
								// Values above 100 are clamped, and a callback fires only when the
								// whole percentage changes.
								int processValue = (int) Math.floor(pProgress*100/req.totalUploadFilesSize );
								if(processValue > 100){
									processValue = 100;
								}
								if(processValue != req.processValue){
									req.processValue = processValue;
									req.mHttpCallback.onThreadProgress(new Progress(req.type,req.requesterId,processValue));
								}
							}

						}
					});
					
					Set<String> keys = req.params.keySet();  
					for (String key : keys) {
						String value = req.params.get(key);
						ZalveToLog.d(TAG, String.format("processRequest--%s/%s:%s", req.url, key, value));
						// 设置参数
						reqEntity.addPart(key, new StringBody(value, Charset.forName(HTTP.UTF_8)));
					}

					keys = req.files.keySet();
					for (String key : keys) {
						File value = req.files.get(key);
						
						FileBody fileBody = new FileBody(value);
						// 设置参数
						reqEntity.addPart(key, fileBody);
					}
					
					// The total is filled in after all parts are added and before execute starts
					// writing the body, so the progress callback divides by the full body length.
					req.totalUploadFilesSize = reqEntity.getContentLength();
					ZalveToLog.d(TAG, String.format("processRequest--totalFileSize=%s", req.totalUploadFilesSize));
					htp.setEntity(reqEntity);
				}
				
				// Registration happens just before execution, so abortRequest can reach the
				// request while it is on the network.
				addRequest(req.requesterId, htp);

				// 注意异常流下的httpClient，对于失败的httpclient，不复用
				// 获得http client
				DefaultHttpClient mClient = HttpUtil.getHttpClient(30);
				// 执行http post
				httpResp = !(mClient instanceof HttpClient)?mClient.execute(req.host, htp):NBSInstrumentationHttpClient.execute(mClient, req.host, htp);
				
				ZalveToLog.d(TAG, "processRequest--httpResp.getStatusLine="+httpResp.getStatusLine());
				// 判断请求是否合法
				result = processHttpResponse(req, httpResp);

			}else if(Request.Method.GET == req.method){
				// GET sends only req.url; params and files are not attached in this branch.
				HttpGet htg = new HttpGet(req.url);

				addRequest(req.requesterId, htg);

				// 执行http get
				httpResp = !(mClient instanceof HttpClient)?mClient.execute(req.host, htg):NBSInstrumentationHttpClient.execute(mClient, req.host, htg);
				
				// 判断请求是否合法
				result = processHttpResponse(req, httpResp);

			}
			
		} catch (ClientProtocolException e) {
			ZalveToLog.e(TAG, "processRequest--ClientProtocolException info="+e.getMessage(),e);
			// Any exception discards the partial result. Protocol and number-format errors map to
			// code 2, and all other exceptions map to code 1.
			result = new Result(req.type);
			result.setResultCode(2);
		}  catch (NumberFormatException  e) {
			ZalveToLog.e(TAG, "processRequest--NumberFormatException info="+e.getMessage(),e);
			result = new Result(req.type);
			result.setResultCode(2);
		} catch (Exception e) {
			ZalveToLog.e(TAG, "processRequest--Exception info="+e.getMessage(),e);
			result = new Result(req.type);
			result.setResultCode(1);
			
		} finally{
			//关闭
			if(httpResp != null){
				ZalveToLog.d(TAG, "processRequest--close http entity");
				HttpUtil.closeHttpEntity(httpResp.getEntity());
			}
		}
		// This runs after every caught exception as well, so an id never stays in requestList and
		// block a later execute with the same id.
		removeRequest(req.requesterId);
		return result;
	}
	
	private Result processHttpResponse(Request req, HttpResponse httpResp) {
		Result result = new Result(req.type);
		int statusCode = httpResp.getStatusLine().getStatusCode();

		// The status mapping is: 200 is parsed by HttpUtil.process, with a parse failure giving 3;
		// 404 gives 4; 408 gives 5; anything else gives 1.
		if(HttpStatus.SC_OK == statusCode) {
			try {
                            result = HttpUtil.process(req, httpResp);	// 获得result
                        } catch (Exception e) {
				// The assignment above did not complete, so the code is set on the fresh Result
				// created at the start of this method.
				result.setResultCode(3);
				ZalveToLog.w(TAG, "processHttpResponse -- Exception info=" + e.getMessage());
			}
		} else if(HttpStatus.SC_NOT_FOUND == statusCode) {
			result.setResultCode(4);
		} else if(HttpStatus.SC_REQUEST_TIMEOUT == statusCode) {
			result.setResultCode(5);
		}else{
			result.setResultCode(1);
		}
		
		ZalveToLog.d(TAG, String.format("processHttpResponse--%s/result recode=%s", result.type, result.getResultCode()));
		return result;
	}
	

	
	/**
	 * 在线程池中执行单个请求，执行期间持有唤醒锁
	 */
        @NBSInstrumented
	public class DoRquestThread implements Runnable {
                public transient NBSRunnableInspect  nbsHandler = new NBSRunnableInspect();
		private Request request = null;
		public DoRquestThread(Request req){
			request = req;
		}
		@Override
		public void run() {
                        NBSRunnableInstrumentation.preRunMethod(DoRquestThread.this);
			ZalveToLog.d(TAG, String.format("DoRquestThread--run--start new DoRquestThread url=%s", request.host.getHostName()+request.url));
			// The wake lock is held only while the request runs, and it is released in finally so
			// an exception from processRequest cannot leave it held.
			mWakeLock.wake();
			try {
				processRequest(request);
			} finally{
				mWakeLock.release();
			}
                        NBSRunnableInstrumentation.sufRunMethod(DoRquestThread.this);
		}
		
	}
	
}
