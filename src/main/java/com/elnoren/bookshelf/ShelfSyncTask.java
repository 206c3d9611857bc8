/*
 * Background task that runs one shelf sync pass and then notifies an optional listener.
 * doInBackground calls ShelfSyncManager.syncShelf on the worker thread between instrumentation
 * hooks. onPostExecute runs on the main thread afterwards and calls the listener if one is set.
 * The listener should be set before execution finishes for it to be called.
 */
package com.elnoren.bookshelf;

import android.content.Context;
import android.os.AsyncTask;

import com.elnoren.dao.ShelfDao;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

@NBSInstrumented
public class ShelfSyncTask extends AsyncTask<Object, Object, Object>{
	private Context mContext;
	private ShelfDao mShelfDao;
	private SyncListener syncListener;
	public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
	
	public ShelfSyncTask(Context context, ShelfDao shelfDao) {
		// Keeps the application context, which is what syncShelf receives.
		mContext = context.getApplicationContext();
		mShelfDao = shelfDao;
	}

	@Override
	public Object doInBackground(Object... params) {
		NBSRunnableInstrumentation.preRunMethod(this);
				ShelfSyncManager.getInstance().syncShelf(mContext);
		NBSRunnableInstrumentation.sufRunMethod(this);

		return null;
	}
	
	
	@Override
	public void onPostExecute(Object result) {
		// The listener is checked only at completion; a listener set afterwards is never called.
		if(syncListener != null) {
			syncListener.onSyncFinished();
		}
	}



	public static interface SyncListener {
		void onSyncFinished();
	}

	public void setSyncListener(SyncListener syncListener) {
		this.syncListener = syncListener;
	}
}
