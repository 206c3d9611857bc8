/*
 * Background task that saves one app record for the signed-in account, stamping it with the
 * account's uid and fid and inserting it only when no row with the same aid, uid and fid already
 * exists.
 */
package app.launch;

import android.content.Context;

import com.elnoren.mobile.app.AppInfo;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskListener;

import app.note.cache.AppInfoCache;

public class AppInfoSaveTask extends MyAsyncTask<AppInfo, Void, Void> {

	public Context context;
	public TaskListener listener;
	public AppInfoCache appDao;

	public AppInfoSaveTask(Context context, AppInfoCache appDao) {
		this.context = context;
		this.appDao = appDao;
	}

	@Override
	public void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(TaskListener asyncTaskListener) {
		this.listener = asyncTaskListener;
	}

	@Override
	public Void doInBackground(AppInfo... params) {
		// Only the first argument is used, and a null one ends the task without touching the
		// cache.
		AppInfo appInfo = params[0];
		if (appInfo == null) {
			return null;
		}
		Account account = AccountManager.getInstance().getAccount();
		appInfo.setOwner(account.getUid());
		appInfo.setUnitId(account.getFid());
        boolean exist = appDao.isExist(appInfo.getAid(), account.getUid(),
                account.getFid());
        if (!exist) {
            appDao.insert(appInfo);
        }
		return null;
	}

	@Override
	public void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (listener != null) {
			listener.onPostExecute(result);
		}
		// References are dropped after the listener is told, so the finished task keeps no
		// Context.
		context = null;
		listener = null;
	}

}
