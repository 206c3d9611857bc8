/*
 * Background task that refreshes one app category through a new AppRepository and tells the
 * listener whether the stored apps changed.
 */
package app.launch;

import android.content.Context;

import com.gartetor.task.MyAsyncTask;

public class AppRefreshTask extends MyAsyncTask<String, Void, Boolean> {

	public Context context;
	public AppRepository loader;
	public OnAppChangedListener listener;

	public AppRefreshTask(Context context) {
		this.context = context;
		loader = new AppRepository();
	}

	@Override
	public Boolean doInBackground(String... params) {
		// Category 0 is used when no argument is given, the same default that
		// AppRepository.getApps uses.
		String cataId = "0";
		if (params != null && params.length > 0) {
			cataId = params[0];
		}

		loader.getAppsForCata(context, cataId);
		return loader.isChanged();
	}

	@Override
	public void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (listener != null) {
			listener.onAppChanged(result);
		}
	}

	public void setOnAppChangedListener(OnAppChangedListener listener) {
		this.listener = listener;
	}

	public interface OnAppChangedListener {
		void onAppChanged(Boolean changed);
	}

}
