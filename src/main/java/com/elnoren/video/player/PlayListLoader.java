/*
 * Base for playlist sources: loadPage or loadUrl starts a LoadThread that calls the subclass's
 * parsePlayList, then posts the entries and page numbers to a PlayListHandler, which calls the
 * registered listener. Starting a new load flags the previous thread so its result is discarded,
 * though its parsing still runs to the end. videoSeries is state that parsers may fill and the
 * handler passes along.
 */
package com.elnoren.video.player;

import android.os.Handler;

import com.elnoren.video.database.ObdeNiaPlayListBean;
import com.elnoren.video.document.VideoSeriesInfo;
import page.PageInfo2;

import java.util.ArrayList;
import java.util.List;

public abstract class PlayListLoader {
	public static final int DEFAULT_PAGE = 0;
	protected boolean canDownload = true;
	private LoadPlayListListener playListListener;
	/**
	 * Built with the loader, so it binds to the creating thread's looper, and that thread must
	 * have one.
	 */
	private Handler handler = new PlayListHandler(this);
	private LoadThread loaderThread;
	public VideoSeriesInfo videoSeries;

	public LoadPlayListListener getPlayListListener() {
		return playListListener;
	}

	public VideoSeriesInfo getVideoSeries() {
		return videoSeries;
	}

	public boolean isCanDownload() {
		return canDownload;
	}

	public abstract String getPageUrl(int page);

	public void loadPage(int page) {
		String url = getPageUrl(page);
		loadUrl(url);
	}

	public void loadUrl(String url) {
		cancelLoad();
		this.loaderThread = new LoadThread(url);
		loaderThread.start();
	}

	public abstract PageInfo2 parsePlayList(String url, List<ObdeNiaPlayListBean> chapters);

	public void setCanDownload(boolean canDownload) {
		this.canDownload = canDownload;
	}

	public void setPlayListListener(LoadPlayListListener playListListener) {
		this.playListListener = playListListener;
	}

	public void setVideoSeries(VideoSeriesInfo videoSeries) {
		this.videoSeries = videoSeries;
	}

	/**
	 * Only sets a flag; the running parse is not interrupted, and the flag is read once after
	 * parsing ends.
	 */
	public void cancelLoad() {
		if (loaderThread != null) {
			loaderThread.stop = true;
		}
	}

	class LoadThread extends Thread {
		private String url;
		private boolean stop = false;

		public LoadThread(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			ArrayList<ObdeNiaPlayListBean> videoItems = new ArrayList<ObdeNiaPlayListBean>();
			PageInfo2 pageInfo = parsePlayList(url, videoItems);
			// A cancelled load never reaches the listener; what 0 matches the handler's check.
			if (!stop) {
				handler.obtainMessage(0, pageInfo.getPage(), pageInfo.getPageCount(), videoItems).sendToTarget();
			}
		}
	}

	public interface LoadPlayListListener {
		public void onPlayListLoaded(List<ObdeNiaPlayListBean> chapters, VideoSeriesInfo videoSeries, int page, int pageTotal);
	}
}
