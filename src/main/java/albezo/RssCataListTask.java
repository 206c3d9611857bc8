/*
 * Fetches the category list from a caller-supplied URL in the background and hands each category
 * to the listener as a progress update, then signals completion. A null URL ends the work at once
 * with nothing published, but the listener still gets the post-execute call.
 */
package albezo;

import android.content.Context;

import com.elnoren.mobile.rss.RssCataInfo;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskListener;

import java.util.ArrayList;
import java.util.List;

import app.rss.RssJsonParser;

public class RssCataListTask extends MyAsyncTask<String, RssCataInfo, Void> {

	public TaskListener listener;
	public RssCataListTask(Context context) {
	}

	@Override
	public void onPreExecute() {
		if(listener != null) {
			listener.onPreExecute();
		}
		
	}

	@Override
	public void setTaskListener(TaskListener asyncTaskListener) {
		this.listener = asyncTaskListener;
	}

	@Override
	public Void doInBackground(String... params) {
		String url = params[0];
		if (url == null) {
			return null;
		}
		List<RssCataInfo> cataList = new ArrayList<RssCataInfo>();
		RssJsonParser.loadCataList(url, cataList);

		for (RssCataInfo info : cataList) {
			publishProgress(info);
		}
		return null;
	}

	@Override
	public void onPostExecute(Void result) {
		super.onPostExecute(result);
		if(listener != null) {
			// The listener always receives null here, since the result type is Void.
			listener.onPostExecute(result);
		}
		listener = null;
	}

	@Override
	public void onProgressUpdate(RssCataInfo... progress) {
        // Categories delivered after cancellation are skipped.
        if(isCancelled()) {
            return;
        }
		if(listener != null) {
			listener.onUpdateProgress(progress[0]);
		}
	}

	public RssCataListTask() {
	}

}
