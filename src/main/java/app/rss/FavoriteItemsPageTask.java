/*
 * Loads the stored favourites in the background and works out the total count and page count for
 * the configured page size. It streams every favourite from getAll, converted to a channel item,
 * to the listener through progress callbacks. The page info is handed over in onPostExecute, after
 * which the listener is dropped.
 */
package app.rss;

import android.content.Context;

import app.favorite.FavoriteDao;

import com.elnoren.mobile.rss.RssChannelItemInfo;
import com.gartetor.document.RssFavoriteInfo;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskListener;

import java.util.List;

public class FavoriteItemsPageTask extends MyAsyncTask<String, RssChannelItemInfo, Void>
{
	public int pageNo = 1;
	public int limit = 20;
	public FavoriteDao favoriteDao;
	public TaskListener listener;
	public PageInfo2 result;

	public FavoriteItemsPageTask(Context context)
	{
	}

	public void setFavoriteDao(FavoriteDao dao)
	{
		this.favoriteDao = dao;
	}

	public void setLimit(int limit)
	{
		this.limit = limit;
	}

	public void setPageNo(int pageNo)
	{
		this.pageNo = pageNo;
	}

	@Override
	public void onPreExecute()
	{
		if (listener != null)
			listener.onPreExecute();
	}

	@Override
	public void setAsyncTaskListener(TaskListener l)
	{
		this.listener = l;
	}

	@Override
	public Void doInBackground(String... params)
	{
		loadFavorites();

		return null;
	}

	public final void loadFavorites()
	{
		// Without a DAO, result stays null and the listener later receives null.
		if (this.favoriteDao == null)
			return;

		result = new PageInfo2();

		int totalCount = favoriteDao.getCount();

		// Ceiling division: 45 favourites with limit 20 give 2 full pages and a remainder of 5, so
		// 3 pages. A limit of 0 throws ArithmeticException.
		int r = totalCount % limit;
		int totalPages = totalCount / limit;

		if (r != 0)
			totalPages += 1;

		result.setCount(totalCount);
		result.setTotalPage(totalPages);

		// Each favourite is converted and published on its own, so the listener receives items one
		// at a time before the page info arrives.
		List<RssFavoriteInfo> list = favoriteDao.getAll();
		for (RssFavoriteInfo info : list)
			publishProgress(RssChannelConverter.favoriteToChannelItem(info));
	}

	public int getLimit()
	{
		return limit;
	}

	public int getPageNo()
	{
		return pageNo;
	}

	@Override
	public void onPostExecute(Void r)
	{
		super.onPostExecute(r);

		if (listener != null)
			listener.onPostExecute(result);

		this.listener = null;
	}

	@Override
	public void onProgressUpdate(RssChannelItemInfo... values)
	{
		// Items published after cancellation are dropped here.
		if (isCancelled())
			return;

		if (listener != null)
			listener.onUpdateProgress(values[0]);
	}
}
