/*
 * Reconciles saved favourites, matched by news id, between the local DAO and the cloud list for
 * one user. doInBackground loads both sides and mergeFavorites builds a flagged map. It then
 * deletes local-only entries together with their cached web page and saves cloud-only ones
 * locally, while entries present on both sides are left as they are. The cancelled flag, set by
 * cancelSync, is polled between entries, and the DAO must be set before execute.
 */
package app.rss;

import com.elnoren.mobile.ApiUrls2;
import com.gartetor.document.RssFavoriteInfo;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskListener;

import resource.cache.CacheFileUtil;
import app.favorite.FavoriteDao;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class FavoriteSyncTask extends MyAsyncTask<String, Void, Boolean>
{
	public TaskListener listener;
	public boolean cancelled = false;
	public FavoriteDao favoriteDao;

	public FavoriteSyncTask()
	{
	}
	
	public void setFavoriteDao(FavoriteDao dao)
	{
		this.favoriteDao = dao;
	}
	
	@Override
	public TaskListener getAsyncTaskListener() 
	{
		return listener;
	}
	
	@Override
	public void onPreExecute()
	{
		super.onPreExecute();

		if (listener != null)
			listener.onPreExecute();
	}

	@Override
	public void setAsyncTaskListener(TaskListener listener)
	{
		this.listener = listener;
	}
	
	public void cancelSync()
	{
		super.cancel(true);
		this.cancelled = true;
	}

	@Override
	public Boolean doInBackground(String... params)
	{
		// Positional parameters: the uid first, then the onlyAddIntoCloud flag, which reads true
		// only for "true" in any case. A null uid returns false before anything is loaded.
		String uid = params[0];
		boolean onlyAddIntoCloud = Boolean.parseBoolean(params[1]);
		
		if (uid == null)
			return false;
		
		//查询本地收藏
		List<RssFavoriteInfo> localList = favoriteDao.getAll();
		
		//查询云端收藏
		ArrayList<RssFavoriteInfo> cloudList = new ArrayList<RssFavoriteInfo>();
		// The cloud list is filled in place. A result of 2 stops the sync with false before
		// anything local changes.
		int ret = RssJsonParser.loadFavorites(ApiUrls2.DEFAULT_EMPTY, cloudList);
		if (ret == 2)
			return false;
		
		HashMap<String, FavoriteEntry> favoriteMap = this.mergeFavorites(localList, cloudList);
		
		//比较收藏
		// 1\ 仅本地存在 2\ 仅云端存在
		boolean updated = false;
		Collection<FavoriteEntry> entries = favoriteMap.values();
		for (FavoriteEntry entry : entries)
		{
			if (cancelled)
				return false;
			// Flags are compared exactly, so entries seen on both sides (3) fall through both
			// branches with no change.
			if (entry.flags == FavoriteEntry.SOURCE_LOCAL)
			{
				//onlyAddIntoCloud为true时，保留仅本地存在的收藏
				if (!onlyAddIntoCloud && favoriteDao != null)
				{
					//仅本地存在-删除本地
					favoriteDao.deleteById(entry.info.getNewsId());
					
					// The cached web page for the news id is removed together with the database
					// row.
					String cacheFile = CacheFileUtil.getWebCachePath(entry.info.getNewsId());
					File file = new File(cacheFile);
					if (file.exists())
						file.delete();
					
					updated = true;
				}
			}
			else if (entry.flags == FavoriteEntry.SOURCE_CLOUD)
			{
				if (favoriteDao != null)
				{
					//仅云端存在-添加到本地
					entry.info.setOwner(uid);
					// The cloud record is saved as-is after being given this sync's uid as owner.
					favoriteDao.save(entry.info);
					
					updated = true;
				}
			}
		}
		
		// True when at least one deletion or save ran.
		return updated;
	}
	
	/**
	 * Keyed by getNewsId, and the first occurrence in each list wins. For an id on both sides, the
	 * local record stays as info and only the flags gain SOURCE_CLOUD. Null lists are skipped.
	 */
	public final HashMap<String, FavoriteEntry> mergeFavorites(List<RssFavoriteInfo> favoriteList, List<RssFavoriteInfo> cloudFavoriteList)
	{
		HashMap<String, FavoriteEntry> map = new HashMap<String, FavoriteEntry>();
		
		if (favoriteList != null)
		{
			//分别统计本地收藏、云端收藏
			RssFavoriteInfo item;
			String newsId;
			FavoriteEntry entry;
			
			for (RssFavoriteInfo info : favoriteList)
			{
				// Breaking here leads into the cloud loop, whose first check returns the partial
				// map.
				if (cancelled)
					break;
				item = info;
				newsId = item.getNewsId();
				entry = map.get(newsId);
				if (entry == null)
				{
					entry = new FavoriteEntry();
					entry.info = item;
					map.put(newsId, entry);
				}
				entry.flags |= FavoriteEntry.SOURCE_LOCAL;
			}
		}
		
		if (cloudFavoriteList != null)
		{
			for (RssFavoriteInfo info : cloudFavoriteList)
			{
				if (cancelled)
					return map;
				String newsId = info.getNewsId();
				FavoriteEntry entry = map.get(newsId);
				if (entry == null)
				{
					entry = new FavoriteEntry();
					entry.info = info;
					map.put(newsId, entry);
				}
				entry.flags |= FavoriteEntry.SOURCE_CLOUD;
			}
		}
		
		return map;
	}

	public FavoriteDao getFavoriteDao()
	{
		return favoriteDao;
	}

	@Override
	public void onPostExecute(Boolean r)
	{
		super.onPostExecute(r);

		if (listener != null)
			listener.onPostExecute(r);

		this.listener = null;
	}

	@Override
	public void onProgressUpdate(Void... values)
	{
		super.onProgressUpdate(values);

		if (listener != null)
			listener.onUpdateProgress(values);
	}
	
	/**
	 * flags ORs the two source bits, so SOURCE_BOTH equals 3.
	 */
	public class FavoriteEntry
	{
		public static final int SOURCE_LOCAL = 1;
		public static final int SOURCE_CLOUD = 2;
		public static final int SOURCE_BOTH = 3;
		public RssFavoriteInfo info;
		public int flags = 0;
	}
}
