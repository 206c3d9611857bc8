/*
 * Android service that offers a DownloadManager to bound clients and to start intents. onCreate
 * builds the manager and a binder. The binder's download methods go through the manager instance
 * and differ only in whether an HttpClient or request headers are passed. Listener, pause, cancel
 * and status calls go to static DownloadManager methods keyed by task id. Start intents with this
 * service's action are dispatched by an integer type, and onDestroy releases all tasks.
 */
package com.elnoren.download.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.elnoren.download.DownloadListener;
import com.elnoren.download.DownloadManager;

import org.apache.http.Header;
import org.apache.http.client.HttpClient;

import appinfo.AppInfo2;

public class DownloadService extends Service {
	/** The action of the start intents this service answers (type 6 starts a download). */
	public static String getAction() {
		return AppInfo2.getApplicationId() + ".download";
	}
	public DownloadBinder binder;
	public DownloadManager manager;

	public class DownloadBinder extends Binder {
		public void addListener(String id, DownloadListener l) {
			DownloadManager.addListener(id, l);
		}

		/**
		 * Passes neither a client nor headers; both are null.
		 */
		public void download(final String id, String url, String saveFilePath,
				DownloadListener... downloadListeners) {
			DownloadService.getManager(DownloadService.this).download(id, url,
					saveFilePath, null, null, downloadListeners);
		}
		public void downloadWithClient(final String id, String url, String saveFilePath,HttpClient client,
				DownloadListener... downloadListeners){
			DownloadService.getManager(DownloadService.this).download(id, url,
					saveFilePath, client, null, downloadListeners);
		}
		public void downloadWithHeaders(final String id, String url, String saveFilePath,Header[] headers,
				DownloadListener... downloadListeners ){
			DownloadService.getManager(DownloadService.this).download(id, url,
					saveFilePath, null, headers, downloadListeners);
		}

		public void pauseTask(String id) {
			DownloadManager.pauseTask(id);
		}

		public void cancelTask(String id) {
			DownloadManager.cancelTask(id);
		}

		public boolean isTaskRunning(String id) {
			return DownloadManager.isTaskRunning(id);
		}

		public void setListener(String id, DownloadListener l) {
			DownloadManager.setListener(id, l);
		}

	}

	/**
	 * Returns null before onCreate has built the manager.
	 */
	public static DownloadManager getManager(DownloadService s) {
		return s.manager;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		manager = new DownloadManager(this);
		binder = new DownloadBinder();
	}

	@Override
	public void onDestroy() {
		DownloadManager.releaseAll();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getAction() != null
				&& intent.getAction().equals(getAction())) {
			// A missing type reads as -1, which matches no case, so the intent is ignored; 6
			// starts, 4 cancels and 3 pauses the task named by id.
			int type = intent.getIntExtra("type", -1);
			String id = intent.getStringExtra("id");
			switch (type) {
			case 6:
				String url = intent.getStringExtra("url");
				String path = intent.getStringExtra("path");
				// An empty id or a task that is already running is not started again.
				if (!TextUtils.isEmpty(id) && !DownloadManager.isTaskRunning(id)) {
					this.manager.startDownload(id, url, path);
				}
				break;
			case 4:
				if (!TextUtils.isEmpty(id)) {
					DownloadManager.cancelTask(id);
				}
				break;
			case 3:
				if (!TextUtils.isEmpty(id)) {
					DownloadManager.pauseTask(id);
				}
				break;
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
