package com.elnoren.reader.note;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.elnoren.reader.util.MimeTypeUtil;

public class NoteLinkAction {
	public String url;
	public Context context;
	public int type;
	public int pageNum;
	public int pageType;
	public static final int TYPE_HTTP = 0;
	public static final int TYPE_FILE = 1;
	public static final int TYPE_OTHER = 2;
	public static final int TYPE_PAGE = 3;
	public String title;
	public Handler handler;

	/**
	 * The context-only constructor leaves type at its default 0, which is TYPE_HTTP, until
	 * resolveLink or setType changes it.
	 */
	public NoteLinkAction(Context context, String url, int type) {
		this.url = url;
		this.type = type;
		this.context = context;
	}

	public NoteLinkAction(Context context, int pType, int pNum, int type) {
		this.context = context;
		pageNum = pNum;
		pageType = pType;
		this.type = type;
	}

	public NoteLinkAction(Context context) {
		this.context = context;
	}

	public void open() {
		if (type == TYPE_HTTP) {
			Intent browserIntent = createBrowserIntent(url);
			if (browserIntent == null) {
				return;
			}
			// Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context
			// that is not an Activity.
			if (!Activity.class.isInstance(context)) {
				browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(browserIntent);
		} else if (type == TYPE_FILE) {
			Intent fileIntent = createFileIntent(url);
			if (!Activity.class.isInstance(context)) {
				fileIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}

			context.startActivity(fileIntent);
		} else if (type == TYPE_OTHER) {

		} else if (type == TYPE_PAGE) {// 跳转至当前文档的某一页
			// The message uses what = 1, with arg1 holding the page type and arg2 the page number.
			Message msg = handler.obtainMessage(1);
			msg.arg1 = pageType;// 页面类型
			msg.arg2 = pageNum;// 页码
			msg.sendToTarget();
		}
	}

	/**
	 * Always adds FLAG_ACTIVITY_NEW_TASK and sets the type to whatever MimeTypeUtil.getMimeType
	 * returns for the url.
	 */
	public final Intent createFileIntent(String url) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		Uri uri_local = Uri.parse(url);
		String fileType = MimeTypeUtil.getMimeType(url);
		intent.setDataAndType(uri_local, fileType);
		return intent;
	}

	/**
	 * Returns null for a null or empty url, and open then returns without starting anything.
	 */
	public final Intent createBrowserIntent(String url) {
		Intent intent = null;
		if (url != null && url.length() > 0) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			return intent;
		} else {
			return intent;
		}
	}

	/**
	 * @return the handler
	 */
	public Handler getHandler() {
		return handler;
	}

	/**
	 * @return the pageNum
	 */
	public int getPageNum() {
		return pageNum;
	}

	/**
	 * @return the pageType
	 */
	public int getPageType() {
		return pageType;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	public int getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * 处理解析链接
	 * 
	 * @param linkUrl
	 *            链接地址
	 * @param pType
	 *            当前文档的页面类型
	 * @param pNum
	 *            当前文档的某一页
	 */
	public void resolveLink(String linkUrl, int pType, int pNum) {
		if (linkUrl == null || linkUrl.equals("")) {// 跳转至当前文档的某一页
			this.type = TYPE_PAGE;
			this.pageNum = pNum;
			this.pageType = pType;
		} else {
			String httpPrefix = "http://";
			String filePrefix = "file:///";
			if (linkUrl.startsWith(httpPrefix) || linkUrl.startsWith("https://")) {// 跳转至HTTP链接
				this.url = linkUrl;
				this.type = TYPE_HTTP;
			} else if (linkUrl.startsWith(filePrefix)) {// 跳转至文件链接
				this.url = linkUrl;
				this.type = TYPE_FILE;
			} else {
				this.url = linkUrl;
				this.type = TYPE_OTHER;
			}
		}
	}

	/**
	 * @param handler
	 *            the handler to set
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * @param pageNum
	 *            the pageNum to set
	 */
	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	/**
	 * @param pageType
	 *            the pageType to set
	 */
	public void setPageType(int pageType) {
		this.pageType = pageType;
	}

	/**
	 * @param title
	 *            the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
