/*
 * Loads the saved subscriptions whose resource types match the task arguments for the current
 * account and streams each one to the TaskListener as a progress update. After that it runs a
 * one-time backup of every site cover image. collectionsDao must be set before execution, because
 * doInBackground and the backup both use it without a null check. The context is used for the
 * preference flag and is cleared with the listener in onPostExecute.
 */
package app.rss;

import android.content.Context;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.rss.RssCollectionsInfo;
import app.reader.ui.FormatUtils;
import com.elnoren.study.account.AccountManager;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskListener;

import resource.cache.CacheFileUtil;
import app.favorite.RssPrefs;
import app.favorite.SubscriptionDb;

import java.io.File;
import java.util.Date;
import java.util.List;

public class RssCollectionsLoadTask extends MyAsyncTask<Integer, RssCollectionsInfo, List<RssCollectionsInfo>> {
	public static final String TAG = "u";
	public TaskListener listener;
	public boolean showFavorite = false;
	public Context context;
	
	public SubscriptionDb collectionsDao;
	public boolean desc = false;
	
	public RssCollectionsLoadTask(Context context) {
		this.context = context;
	}

	public void setShowFavorite(boolean showFavorite) {
		this.showFavorite = showFavorite;
	}

	public void setCollectionsDao(SubscriptionDb collectionsDao) {
		this.collectionsDao = collectionsDao;
	}
	
	public void setDesc(boolean desc) {
		this.desc = desc;
	}

	@Override
	public void onPreExecute() {
		if (listener != null) {
			listener.onPreExecute();
		}
	}

	@Override
	public List<RssCollectionsInfo> doInBackground(Integer... params) {
		if (params == null || params.length == 0) {
			return null;
		}
		
		// Unboxing each Integer argument here throws NullPointerException if any argument is null.
		int[] resTypes = new int[params.length];
		for (int i = 0; i < params.length; i++) {
			resTypes[i] = params[i];
		}
		List<RssCollectionsInfo> localCollections = null;
		// Guests are queried by unit id only, while signed-in users are also filtered by owner
		// uid.
		if (AccountManager.getInstance().isGuest()) {
			localCollections = collectionsDao.getGuestByResourceTypes(resTypes, AccountManager.getInstance().getAccount().getFid(), desc);
		} else {
			localCollections = collectionsDao.queryByResourceTypes(resTypes, AccountManager.getInstance().getAccount().getFid(),
					AccountManager.getInstance().getAccount().getUid(), desc);
		}
		if (localCollections != null) {
			if (localCollections.size() > 0) {
				for (RssCollectionsInfo collection : localCollections) {
	                // Cancellation only stops further progress updates. The cover backup below
	                // still runs and the full list is still returned.
	                if (isCancelled()) {
	                    break;
	                }
					publishProgress(collection);
				}
			} else {
				for (RssCollectionsInfo collection : localCollections) {
					saveCollection(collection);
					publishProgress(collection);
				}
			}
		}

		backUpAllSiteCovers();

		return localCollections;
	}
	
	public void saveCollection(RssCollectionsInfo collection) {
		long now = System.currentTimeMillis();
		@SuppressWarnings("deprecation")
		Date date = new Date(now);
		collection.setLastUpdate(now);
		collection.setReadOffline(0);
		collection.setUnitId(AccountManager.getInstance().getAccount().getFid());
		collection.setOwner(AccountManager.getInstance().getAccount().getUid());
		collectionsDao.save(collection);
	}
	
	/**
	 * The preference flag is set only after the loop finishes. If getAll returns null, the method
	 * returns without setting it, so the backup is tried again on the next run.
	 */
	public void backUpAllSiteCovers() {
		if (RssPrefs.isMySiteCoverMoved(context)) {
			return;
		}
		List<RssCollectionsInfo> collections = collectionsDao.getAll();
		LogFacade.createWriter().info(TAG, "backUpAllSiteCover start");
		if (collections == null) {
			LogFacade.createWriter().info(TAG, "backUpAllSiteCover failed, collections is null");
			return;
		}
		for (RssCollectionsInfo collection : collections) {
			backUpSiteCover(collection);
		}
		LogFacade.createWriter().info(TAG, "backUpAllSiteCover finish");
		RssPrefs.setMySiteCoverMoved(context);
	}

	/**
	 * Finds the first local entry with the given site id and returns true on a match, even when
	 * nothing is written. The name is stored only when it is non-null and differs from the current
	 * one. A null fixedSiteId throws NullPointerException.
	 */
	public final boolean updateSiteName(List<RssCollectionsInfo> locals,
			String fixedSiteId, String siteName) {
		for (RssCollectionsInfo rssCollectionsInfo : locals) {
			if (fixedSiteId.equals(rssCollectionsInfo.getSiteId())) {
				if (siteName != null
						&& !siteName.equals(rssCollectionsInfo
								.getSiteName())) {
					rssCollectionsInfo.setSiteName(siteName);
					collectionsDao.updateFrom(rssCollectionsInfo,
							rssCollectionsInfo);
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Skips ids starting with "fixed_site_id" and never overwrites an existing backup. It copies
	 * only when the source cover file exists, writing into the backup path's directory under that
	 * path's file name.
	 */
	public static void backUpSiteCover(RssCollectionsInfo collection) {
		String siteId = collection.getSiteId();
		if (siteId == null || siteId.startsWith("fixed_site_id")) {
			LogFacade.createWriter().info(TAG, "fixed site or siteid null, do not backup");
			return;
		}
		File siteCoverTo = new File(CacheFileUtil.getSiteCoverBackupPath(siteId));
		if (siteCoverTo.exists()) {
			LogFacade.createWriter().info(TAG, "back up site cover failed! cover to exist! path to:" + siteCoverTo.getAbsolutePath());
			return;
		}
		String siteCoverPath = CacheFileUtil.getSiteCoverPath(siteId);
		File siteCoverFrom = new File(siteCoverPath);
		if (!siteCoverFrom.exists()) {
			LogFacade.createWriter().info(TAG, "back up site cover failed! cover from not exist! path from:" + siteCoverPath);
			return;
		}
		LogFacade.createWriter().info(TAG, "back up site cover success! path from:"
				+ siteCoverPath + ", to" + siteCoverTo.getAbsolutePath());
		FormatUtils.copyFile(siteCoverFrom, siteCoverTo.getParentFile(), siteCoverTo.getName());
	}

	@Override
	public void onProgressUpdate(RssCollectionsInfo... progress) {
        // Entries that arrive after cancellation are dropped rather than passed to the listener.
        if (isCancelled()) {
            return;
        }
		RssCollectionsInfo collections = progress[0];
		if (listener != null) {
			listener.onUpdateProgress(collections);
		}
	}

	@Override
	public void onPostExecute(List<RssCollectionsInfo> result) {
		super.onPostExecute(result);
		if (listener != null) {
			listener.onPostExecute(result);
		}
		context = null;
		listener = null;
	}

	@Override
	public void setAsyncTaskListener(TaskListener listener) {
		this.listener = listener;
	}

	public boolean isShowFavorite() {
		return showFavorite;
	}
}
