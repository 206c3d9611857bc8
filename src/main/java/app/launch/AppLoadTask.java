/*
 * Background task that reads the signed-in account's apps from the app cache, in the order chosen
 * by setDescending. It hands each app to the listener as progress and then the full list as the
 * result. setAppDao must be called before execution, since doInBackground reads through appDao,
 * and onPostExecute drops the Context and listener afterwards.
 */
package app.launch;

import android.content.Context;

import com.elnoren.mobile.app.AppInfo;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskListener;

import java.util.List;

import app.note.cache.AppInfoCache;

public class AppLoadTask extends MyAsyncTask<Integer, AppInfo, List<AppInfo>> {

	public static final String TAG = "c";

	public Context context;
	public TaskListener listener;
    public AppInfoCache appDao;
    public boolean isDescending = false;

	public AppLoadTask(Context context) {
		this.context = context;
	}

	@Override
	public void onPreExecute() {
		if (listener != null) {
			listener.onPreExecute();
		}
	}

	@Override
	public void setListener(TaskListener asyncTaskListener) {
		this.listener = asyncTaskListener;
	}

	@Override
	public List<AppInfo> doInBackground(Integer... params) {
		// With no arguments the task returns null without reading the cache; a null or empty list
		// from the cache is returned as is, with no progress.
		if (params == null || params.length == 0) {
			return null;
		}
		int[] cataIds = new int[params.length];
		for (int i = 0; i < params.length; i++) {
			cataIds[i] = params[i];
		}

		Account account = AccountManager.getInstance().getAccount();
		List<AppInfo> lists = appDao.getList(account.getUid(),
				account.getFid(), isDescending);
		if (lists == null || lists.isEmpty()) {
			return lists;
		}
		for (AppInfo appInfo : lists) {
			// Once cancelled, the loop stops publishing and returns the whole list.
			if (isCancelled()) {
				return lists;
			}
			publishProgress(appInfo);
		}
		return lists;
	}

	@Override
	public void onPostExecute(List<AppInfo> result) {
		super.onPostExecute(result);
		if (listener != null) {
			listener.onPostExecute(result);
		}
		context = null;
		listener = null;
	}

	@Override
	public void onProgressUpdate(AppInfo... values) {
		// Progress that arrives after cancellation is dropped instead of being passed on to the
		// listener.
		if (isCancelled()) {
			return;
		}
		AppInfo appInfo = values[0];
		if (listener != null) {
			listener.onUpdateProgress(appInfo);
		}
	}

    public void setAppDao(AppInfoCache appDao) {
        this.appDao = appDao;
    }

    public void setDescending(boolean descending) {
        isDescending = descending;
    }
}
