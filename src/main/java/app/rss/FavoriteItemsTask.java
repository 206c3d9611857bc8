/*
 * Reads all saved favourites in the background and computes the count and page total for the page
 * size. It publishes each favourite, converted to a channel item, as a progress update to the
 * listener. The listener receives the page info in onPostExecute and stays attached afterwards.
 */
package app.rss;

import android.content.Context;

import app.favorite.FavoriteDao;

import com.elnoren.mobile.rss.RssChannelItemInfo;
import com.gartetor.document.RssFavoriteInfo;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskListener;

import java.util.List;

public class FavoriteItemsTask extends MyAsyncTask<String, RssChannelItemInfo, Void>
{	
	public int pageNo = 1;
	public int limit = 20;
	public FavoriteDao favoriteDao;
	
	public TaskListener listener;
	
	public PageInfo2 result;
	
	public FavoriteItemsTask(Context context)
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
		// With no DAO set, nothing is published and the listener gets a null result.
		if (this.favoriteDao == null)
			return;
		
		result = new PageInfo2();
		
		int totalCount = favoriteDao.getCount();
		
		// Rounds the page count up: 40 items at limit 20 give 2 pages, while 41 give 3. A limit of
		// 0 throws ArithmeticException.
		int r = totalCount % limit;
		int totalPages = totalCount / limit;
		if (r != 0)
			totalPages += 1;	
		result.setCount(totalCount);
		result.setTotalPage(totalPages);	
		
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
	}

	@Override
	public void onProgressUpdate(RssChannelItemInfo... values)
	{
		// Progress arriving after cancellation never reaches the listener.
		if (isCancelled())
			return;
		
		if (listener != null)
			listener.onUpdateProgress(values[0]);
	}
}
