/*
 * A loading screen that resolves a book protocol link through the path server and, for online
 * reading, opens the reader. onCreate builds the DAOs and the RequestHelper and points the shared
 * AsynPathRequest at the async HTTP client. produceResult then reads the launch Intent, sets the
 * user name and unique id on the request, and sends a request through RequestHelper. Its callback
 * either stores the response (and, for usestyle 1, saves the book and starts the reader) or posts
 * an error toast and records the code. The exiting flag is set on back or stop and cleared on
 * restart, and while set it suppresses both the callback and the result.
 */
package com.elnoren.pathserver;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.elnoren.android.log.LogFacade;
import com.elnoren.bookshelf.BookshelfManager;
import com.elnoren.bookshelf.dao.WidgetShelfDao;
import com.elnoren.dao.BookDao;
import com.elnoren.dao.BookmarkDao;
import com.elnoren.dao.ShelfDao;
import com.elnoren.dao.SqliteBookDao;
import com.elnoren.document.Book;
import com.elnoren.router.reader.bean.CBookOnline;
import com.elnoren.router.reader.services.IReaderService;
import com.gartetor.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.book.BookUtils;
import app.http4.HttpAsyncClientProvider;
import app.http4.HttpClientFactory;
import app.router.RouterFacade;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

@NBSInstrumented
public class PathRequestActivity extends LoadingActivity {
	private static final String LOG_TAG = PathRequestActivity.class.getSimpleName();
	public static final int MAX_RETRIES = 3;
	public static final int OPEN_MODE_ONLINE = 1;

	private ShelfDao bookshelfDao;
	private BookDao bookDao;
	private BookmarkDao readRecordDao;

	private SharedPreferences preferences;
	private AsynPathRequest pathRequest = AsynPathRequest.instance();
	private RequestHelper requestHelper;
	private TextView loadingText;
	private HttpAsyncClientProvider clientProvider = HttpClientFactory.createAsyncClientProvider();

	private boolean fromJcxt = false;
	private boolean onlineLibraryDisabled = false;

	private String title = null;
	private int pageType = 0;
	private int pageNo = 0;
	private String extraUserName;
	private int startPage = -1;
	private boolean readChapter = false;
	private boolean courseChapterBook = false;
	private String cloudServer;
	private String statisticExt;
	/**
	 * Written by the lifecycle methods and read by the request callback and produceResult;
	 * volatile so a write on one thread is seen on another.
	 */
	private volatile boolean exiting = false;
	public NBSTraceUnit traceUnit;

	@SuppressLint("HandlerLeak")
	private final Handler messageHandler = new ErrorToastHandler(this);

	@Override
	public int produceResult(Intent data) {
		Intent intent = getIntent();
		// handleUrl sends nothing unless this string has an ssid query parameter and a numeric
		// usestyle query parameter.
		String bookProtocol = intent.getStringExtra("bookProtocal");
		fromJcxt = intent.getBooleanExtra("fromJCXT", false);
		title = intent.getStringExtra("title");
		pageType = intent.getIntExtra("page_type", 0);
		pageNo = intent.getIntExtra("page_no", 0);
		startPage = intent.getIntExtra("startPage", -1);
		readChapter = intent.getBooleanExtra("readChapter", false);
		courseChapterBook = intent.getBooleanExtra("courseChapterBook", false);
		String userName = intent.getStringExtra("userName");
		intent.getStringExtra("uniqueId");
		extraUserName = intent.getStringExtra("extra_user_name");
		if (extraUserName != null) {
			try {
				// Example: "a b+c" encodes to "a+b%2Bc" and then becomes "a%20b%2Bc". Only the
				// plus signs that stand for spaces turn into %20, because literal pluses are
				// already %2B.
				extraUserName = URLEncoder.encode(extraUserName, "utf-8");
				extraUserName = extraUserName.replace("+", "%20");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		cloudServer = intent.getStringExtra("extra_cloud_svr");
		onlineLibraryDisabled = intent.getBooleanExtra("disableOnlineLibrary", false);
		statisticExt = intent.getStringExtra("statisticExt");

		pathRequest.setUserName(userName);
		int bookshelfType = BookshelfManager.getInstance().getBookShelfType();
		// The unique id is the current bookshelf type written as a decimal string, so type 2 gives
		// "2".
		pathRequest.setUniqueId("" + bookshelfType);

		try {
			// handleUrl's boolean is not used; the result below comes only from what the request
			// callbacks stored in requestHelper.
			requestHelper.handleUrl(bookProtocol);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (exiting)
			return 0;
		int useStyle = requestHelper.getUseStyle();
		PathResponse response = requestHelper.getPathResponse();
		data.putExtra("usestyle", useStyle);
		data.putExtra("response", response);
		data.putExtra("bookProtocal", bookProtocol);
		// errorCode starts at -1 and only onException changes it, so a successful request returns
		// -1 and a failed one returns its code, such as 900.
		return requestHelper.getErrorCode();
	}

	/**
	 * Holds one request's outcome: the use style parsed from the URL, plus the response, use style
	 * and error code written by the callback.
	 */
	private class RequestHelper {
		private int styleFromUrl = 0;
		private int errorCode = -1;
		private int useStyle = -1;
		private PathResponse response;
		/**
		 * Alerts are off, so the base class posts no toasts itself and the user sees errors only
		 * through the message built in onException.
		 */
		private PathRequestHelper responseCallback = new PathRequestHelper() {
			@Override
			public void processPathResponse(String bookProtocol, PathResponse response) {
				if (exiting)
					return;
				String message = "BookProtocolHelper AsynPathRequestHelper proccesPathResponse  usestyle " + styleFromUrl + "  bookProtocol " + bookProtocol;
				LogFacade.createWriter().v(LOG_TAG, message);
				// usestyle 1 opens the book online at once, and 2 only records the style. Any
				// other value leaves useStyle at -1 but still stores the response.
				if (styleFromUrl == 1) {
					setUseStyle(1);
					openBookOnline(bookProtocol, response);
				}else if(styleFromUrl == 2){
					setUseStyle(2);
				}
				setPathResponse(response);
			}

			@Override
			public void onException(int code, PathResponse errorRes) {
				// Message priority: the server's error text, then fixed text for 500 or 900, and
				// otherwise the 400 text. For example, code 400 with no response message uses the
				// 400 text.
				String message = null;
				if (errorRes != null && !TextUtils.isEmpty(errorRes.getErrorMsg())) {
					message = errorRes.getErrorMsg();
				} else if (code == 500) {
					message = getString(R.string.pathserver_http_error_500);
				} else if (code == 900) {
					message = getString(R.string.pathserver_http_error_connect);
				} else {
					message = getString(R.string.pathserver_http_error_400);
				}

				// 300: shown as a toast by ErrorToastHandler
				Message msgErr = messageHandler.obtainMessage();
				msgErr.what = 300;
				msgErr.obj = message;
				messageHandler.sendMessage(msgErr);

				setErrorCode(code);
			}
		}.setContext(PathRequestActivity.this).setPathClient(pathRequest)
				.setAlert(false);

		PathResponse getPathResponse() {
			return this.response;
		}

		int getErrorCode() {
			return errorCode;
		}

		int getUseStyle() {
			return useStyle;
		}

		/**
		 * Returns false without sending when parsing fails, when usestyle is missing or not
		 * numeric (parseInt throws and the exception is caught), or when ssid is absent. Before
		 * sending, it connects the client if the client is not ready.
		 */
		boolean handleUrl(String url) {
			boolean valid = false;
			String tmpssid = null;

			try {
				Uri uri = Uri.parse(url);
				tmpssid = uri.getQueryParameter("ssid");
				String usestyle = uri.getQueryParameter("usestyle");
				styleFromUrl = Integer.parseInt(usestyle);
			} catch (Exception e) {
				e.printStackTrace();
				return valid;
			}

			if (tmpssid == null)
				return valid;
			if (!clientProvider.isReady()) {
				clientProvider.attach(PathRequestActivity.this);
				clientProvider.connect();
			}
			LogFacade.createWriter().v(LOG_TAG, "penbook pathRequestHelper.blockRequest(url)");
			try {
				responseCallback.blockRequest(url);
				// true means the request was issued without throwing, not that it succeeded.
				valid = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return valid;
		}

		void setPathResponse(PathResponse response) {
			this.response = response;
		}

		void setErrorCode(int result) {
			errorCode = result;
		}

		void setUseStyle(int useStyle){
			this.useStyle = useStyle;
		}
	}

	/**
	 * Records the book locally the first time its SSID is seen, adjusts the response's page range
	 * for chapter modes, and hands a converted online book to the reader service.
	 */
	private void openBookOnline(String bookUrl, PathResponse pathResponse) {
		Book book = new Book();
		book.ssid = pathResponse.getSSId();
		book.bookType = 0;

		// Metadata is copied only for an SSID not yet stored; an existing record is left as it is.
		boolean exist = bookDao.exist(book.ssid);
		if (!exist) {
			book.title = pathResponse.getBookName();
			book.author = pathResponse.getAuthor();
			book.publisher = pathResponse.getPublisher();
			book.publishdate = pathResponse.getPublishDate();
			book.pageNum = pathResponse.getPages();
			book.book_source = 2;
			bookDao.insertIfNotExist(book);
		}

		book.fromType = 1;
		book.extInfo = bookUrl;
		book.bookProtocol = bookUrl;
		// A missing or non-positive page_no extra falls back to the book's total page count.
		if (pageNo <= 0) {
			pageNo = pathResponse.getPages();
		}
		if (readChapter) {
			int page = pageNo;
			// This local shadows the startPage field, so the field is untouched inside this block.
			int startPage;
			// Example: pageNo 20 gives start 15 and pages 25; pageNo 3 gives start 1 and pages 11.
			if ((page - 5) > 0) {
				startPage = page - 5;
			} else {
				startPage = 1;
			}
			pathResponse.setStartPage(startPage);
			page = startPage + 10;
			pathResponse.setPages(page);
		}
		// Uses the startPage extra (default -1) and pageNo as given. When readChapter is also set,
		// these values replace the ones computed above.
		if (courseChapterBook) {
			pathResponse.setStartPage(startPage);
			pathResponse.setPages(pageNo);
		}
		final Rect rec = new android.graphics.Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(rec);
		CBookOnline cbook= BookUtils.toOnlineBook(pathResponse);
		cbook.setReadChapter(readChapter);
		cbook.setCourseChapterBook(courseChapterBook);
		cbook.setExtraUserName(extraUserName);
		cbook.setExtraPageType(pageType);
		cbook.setExtraPageNo(pageNo);
		cbook.setSource(1);
		cbook.setAnalysisExt(statisticExt);
		if (courseChapterBook) {
			cbook.setReadFrom(1);
		}
		RouterFacade.getService(IReaderService.class).startPdgOnline(this,cbook);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		NBSGestureInstrument.dispatchTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}

	@Override
	public void onBackPressed() {
		// exiting is set before finishing, so a late callback and produceResult skip their work.
		exiting = true;
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(getClass().getName());
		super.onCreate(savedInstanceState);

		bookshelfDao = new WidgetShelfDao(this);
		bookDao = new SqliteBookDao(this);

		preferences = getSharedPreferences("ssreader", Context.MODE_PRIVATE);
		// produceResult dereferences requestHelper, so it depends on onCreate having run first.
		requestHelper = new RequestHelper();
		readRecordDao = new BookmarkDao(this);

		if (clientProvider == null) {
			LogFacade.createWriter().v(LOG_TAG, "clientProvider null");
		}
		// handleUrl connects this client on demand.
		this.pathRequest.setClient(clientProvider);

		loadingText = (TextView) this.findViewById(R.id.tvLoading);
		loadingText.setText(R.string.loading_book);
		loadingText.setTextColor(this.getResources().getColor(R.color.white));
		startLoading();
		NBSAppInstrumentation.activityCreateEndIns();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
		super.onRestart();
		// Cleared so that a request made after returning to the screen is handled again.
		exiting = false;
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
		super.onStart();
		// Attached on every start and detached in onStop.
		clientProvider.attach(this);
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
		super.onStop();
		// A request still in flight when the screen stops is dropped by the callback's exiting
		// check.
		exiting = true;
		clientProvider.detach();
	}

	
}
