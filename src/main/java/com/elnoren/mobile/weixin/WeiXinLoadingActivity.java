/*
 * Shows a transition screen that, for loading type 1, builds a book detail URL from intent extras,
 * fetches and parses it on a background thread, then opens BookDetailActivity and closes itself.
 * onCreate stores the type in a static field and creates the handler before startLoading. The
 * worker thread reports back only through Message.what codes on that handler. Code 1 opens the
 * detail page, while 3 and 4 show timeout and no-network toasts. The parsed search info, raw JSON
 * and URL are kept in fields so they can be passed on as extras; the remaining lifecycle overrides
 * wrap the superclass calls with NBS agent tracing hooks.
 */
package com.elnoren.mobile.weixin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.elnoren.pathserver.LoadingActivity;
import com.gartetor.document.BookDetailUrlInfo;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.scholarship.ui.BookDetailActivity;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.util4.CommonUtils2;

import animation.JsonParser;

import java.util.ArrayList;
import java.util.List;

import app.scholar.UrlConfig;

/**
 * 处理加载项中过渡页面
 */
@NBSInstrumented
public class WeiXinLoadingActivity extends LoadingActivity  {

	public static final String EXTRA_LOADING_TYPE 	= "_key_WeiXinLoading_type";
	
	public static final int MSG_LOAD_OK    		= 1;
	public static final int MSG_LOAD_FAILED 		= 2;
	public static final int MSG_LOAD_TIMEOUT 		= 3;
	
	/**
	 * Static, so it is shared by every instance, and the most recent onCreate overwrites whatever
	 * value an earlier instance set.
	 */
	public static int loadingType = 0;
	
	/**
	 * These three fields are written by the worker thread (or by produceResult for detailUrl)
	 * before DATA_OK is posted, and read back in startBookDetailActivity.
	 */
	public SearchResultInfo searchResultInfo = null;
	public String jsonString = null;
	public String detailUrl;
	
	@Override
	public int produceResult(Intent intent) {
		// Only type 1 does any work; for any other value, including the default 0, nothing is
		// loaded and 0 is still returned.
		switch (loadingType) {
		case 1:// 图书
			String key = this.getIntent().getStringExtra(BookDetailActivity.EXTRA_D);// 书名
			String value = this.getIntent().getStringExtra(BookDetailActivity.EXTRA_DX_NUMBER);// dx号
			// Defaults to true when the extra is absent, which selects the search URL form below.
			boolean show = this.getIntent().getBooleanExtra(BookDetailActivity.EXTRA_LANGUAGE_CHINESE, true);//有无dx号
			
			// For value "123" and key "abc" the search form appends "dxNumber=123&d=abc" to
			// UrlConfig.bookDetailSearchUrl.
			String keyS = "dxNumber=" + value;// 图书dx号
			String keyK = "&d=" + key;// 关键字
			if (show)
				detailUrl = UrlConfig.bookDetailSearchUrl + keyS + keyK;
			else
				detailUrl = String.format(UrlConfig.bookDetailUrl, value, key);
			// Returns at once; the result arrives later as a handler message.
			loadBookDetail(detailUrl);
			break;
		}
		return 0;
	}
	
	/**
	 * 获取书籍的详情Url
	 * 
	 * @param bookDetailUrl
	 */
	public final void loadBookDetail(final String bookDetailUrl) {
		// The parse runs off the main thread, and its outcome reaches the UI only through messages
		// posted to handler.
		Thread thread = new Thread(){
			public void run() {
				try{
					searchResultInfo = new SearchResultInfo();
					List<BookDetailUrlInfo> bookDetailUrlInfos = new ArrayList<BookDetailUrlInfo>();
					jsonString = JsonParser.parseBookDetail(bookDetailUrl, bookDetailUrlInfos, searchResultInfo);
					// Only the first parsed entry is used; an empty list or a failed parse is
					// treated as a failure and split by network state.
					if (bookDetailUrlInfos.size() > 0) {
						BookDetailUrlInfo bookDetailUrlInfo = bookDetailUrlInfos.get(0);
						handler.obtainMessage(MSG_LOAD_OK, bookDetailUrlInfo).sendToTarget();
						return;
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				// Reached after an exception or an empty result list; a network check decides
				// between code 4 (no-network toast) and code 3 (timeout toast).
				if(!CommonUtils2.isNetworkAvailable(WeiXinLoadingActivity.this)){
					handler.obtainMessage(4).sendToTarget();
				}else{
					handler.obtainMessage(MSG_LOAD_TIMEOUT).sendToTarget();
				}
			}
		};
		thread.start();
	}
	
	/**
	 * 启动详情页面
	 */
	public final void startBookDetailActivity(BookDetailUrlInfo bookDetailUrlInfo){
		Intent detail = new Intent(this,BookDetailActivity.class);
		detail.putExtra("type", 5);
		detail.putExtra("bookDetailUrlInfo", bookDetailUrlInfo);
		detail.putExtra("searchResultInfo", searchResultInfo);
		detail.putExtra("jsonString", jsonString);
		detail.putExtra("detailUrl", detailUrl);
		// The result is set before finish so that the activity which launched this screen receives
		// RESULT_OK.
		setResult(RESULT_OK);
		startActivity(detail);
		// Finishing removes the loading screen, so Back from the detail page does not return to
		// it.
		finish();
	}

	/**
	 * 消息处理句柄
	 */
	public ResultHandler handler;

	@NBSInstrumented
	public class ResultHandler extends Handler {
		/**
		 * These codes match the values posted by loadBookDetail; DATA_ERROR has no case and falls
		 * to default, so it is ignored.
		 */
		public static final int DATA_OK = 1;
		public static final int DATA_ERROR = 2;
		public static final int OUT_TIME = 3;
		public static final int NO_NETWORK = 4;
		public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

		@Override
		public void handleMessage(Message msg) {
			// The pre and suf calls bracket the whole handler body for NBS runnable tracing.
			NBSRunnableInstrumentation.preRunMethod(this);
			super.handleMessage(msg);
			switch (msg.what) {
			case DATA_OK:
				// loadingType is read again here because only type 1 carries a BookDetailUrlInfo
				// in msg.obj.
				if (loadingType == 1) {
					BookDetailUrlInfo bookDetailUrlInfo = (BookDetailUrlInfo) msg.obj;
					startBookDetailActivity(bookDetailUrlInfo);
				}
				break;
			case OUT_TIME:
				showToast(R.string.network_timeout);
				break;
			case NO_NETWORK:
				showToast(R.string.network_exception);
				break;
			default:
				break;
			}
			NBSRunnableInstrumentation.sufRunMethod(this);
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		NBSGestureInstrument.dispatchTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 从string.xml里面读取要显示的消息内容。
	 * 
	 * @param resId
	 *            string的id
	 */
	public final void showToast(int resId) {
		CxToast.makeText(this,resId).show();
	}
	
	/**
	 * 显示特定的消息内容。
	 * 
	 * @param msg
	 *            要显示的消息
	 */
	public final void showMessage(String msg) {
		CxToast.makeText(this,msg).show();
	}
	
	public NBSTraceUnit _nbs_trace;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(this.getClass().getName());
		super.onCreate(savedInstanceState);
		// Created before startLoading, because the worker thread posts to this handler and would
		// fail on a null reference.
		handler = new ResultHandler();
		// A missing extra gives 0, which makes produceResult skip all loading.
		loadingType = this.getIntent().getIntExtra(EXTRA_LOADING_TYPE, 0); // 加载过渡页面类型
		startLoading();
		NBSAppInstrumentation.activityCreateEndIns();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {	
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
		super.onStop();
	}	
}
