/*
 * Loads the catalogue entries of one channel in the background and hands each entry to a
 * TaskListener as a progress update. doInBackground fills a local list through
 * RssJsonParser.loadCataList and publishes the entries one by one. The listener is then told that
 * the task finished, with a null result.
 */
package rss.loader;

import android.content.Context;

import com.elnoren.mobile.rss.RssCataInfo;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskListener;

import java.util.ArrayList;
import java.util.List;

import app.rss.RssJsonParser;

public class RssCataLoadTask extends MyAsyncTask<String, RssCataInfo, Void> {
	public TaskListener listener;
	
	@Override
	public void onPreExecute() {
		if (listener != null) {
			listener.onPreExecute();
		}
	}
	
	@Override
	public void setListener(TaskListener listener) {
		this.listener = listener;
	}

	@Override
	public Void doInBackground(String... params) {
		// Only the first parameter is read, so execute must be given at least one argument.
		String channelUuid = params[0];
		
		// A null uuid ends the task at once with nothing published.
		if(null == channelUuid) {
			return null;
		}
		
		List<RssCataInfo> cataInfoList = new ArrayList<RssCataInfo>();
		RssJsonParser.loadCataList(channelUuid, cataInfoList);
		for(RssCataInfo cataInfo : cataInfoList) {
			publishProgress(cataInfo);
		}
		return null;
	}
	
	@Override
	public void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (listener != null) {
			listener.onPostExecute(result);
		}
		// The listener is cleared after it is told, so a reused instance needs setListener again.
		listener = null;
	}
	
	@Override
	public void onProgressUpdate(RssCataInfo... values) {
		// Updates that arrive after cancellation are dropped instead of being sent to the
		// listener.
		if (isCancelled()) {
			return;
		}
		if (listener != null) {
			listener.onUpdateProgress(values[0]);
		}
	}

	/**
	 * The context argument is ignored; this constructor behaves like the no-argument one.
	 */
	public RssCataLoadTask(Context context){

	}

	public RssCataLoadTask() {

	}
}
