/*
 * Loads the RSS category list from a fixed category URL, with no parameters, and forwards each
 * category to the listener as it is published, followed by a completion callback carrying null.
 */
package albezo;

import android.content.Context;

import com.elnoren.mobile.ApiUrls2;
import com.elnoren.mobile.rss.RssCataInfo;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskListener;

import java.util.ArrayList;
import java.util.List;

import app.rss.RssJsonParser;

public class RssCataTask extends MyAsyncTask<Void, RssCataInfo, Void> {

	public static final String CODE_ERROR_1 = "-1"; 
	public static final String CODE_ERROR_2 = "-2"; 
	public static final String CODE_ERROR_3 = "-3"; 
	public static final String CODE_ERROR_4 = "-4"; 
	public TaskListener listener;
	public RssCataTask(Context context) {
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
	public Void doInBackground(Void... params) {
		// The endpoint is fixed, so the task takes no params.
		String url = ApiUrls2.RSS_CATA_LIST_URL;

		List<RssCataInfo> catas = new ArrayList<RssCataInfo>();
		RssJsonParser.loadCataList(url, catas);
		// Categories are published in list order. An empty list publishes nothing, but completion
		// still follows.
		for (int i = 0; i < catas.size(); i++) {
			publishProgress(catas.get(i));
		}
		return null;
	}
	
	@Override
	public void onPostExecute(Void result) {
		super.onPostExecute(result);
		if(listener != null){
			listener.onPostExecute(result);
		}
		// The listener reference is dropped after the single completion callback.
		listener = null;
	}

	@Override
	public void onProgressUpdate(RssCataInfo... progress) {
        // Cancellation suppresses pending category updates.
        if(isCancelled()) {
            return;
        }
		if(listener != null) {
			listener.onUpdateProgress(progress[0]);
		}
	
	}

}
