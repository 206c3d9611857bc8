/*
 * Pages through the site news cache. On the first load it computes the total count and page count,
 * then reads the page at pageNo and streams each converted row to the listener. Page info is
 * delivered in onPostExecute.
 */
package app.rss;

import com.elnoren.mobile.rss.RssChannelItemInfo;
import com.elnoren.mobile.rss.RssSiteInfo;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskListener;

import app.favorite.SiteNewsCache;

import java.util.List;

public class SiteItemsTask extends MyAsyncTask<String, RssChannelItemInfo, Void>
{
	public int pageNo = 1;
	public int limit = 20;
	public SiteNewsCache siteDao;
	public TaskListener listener;
	public PageInfo2 result;

	public void setLimit(int limit)
	{
		this.limit = limit;
	}

	public void setPageNo(int pageNo)
	{
		this.pageNo = pageNo;
	}

	public void setSiteDao(SiteNewsCache dao)
	{
		this.siteDao = dao;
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
		loadSites();

		return null;
	}

	public final boolean loadSites()
	{
		if (this.siteDao == null)
			return false;

		// Totals are computed only while result is null, so a result already present is kept.
		// Example: 41 rows at limit 20 give 3 pages.
		if (result == null)
		{
			int totalCount = siteDao.getNewsCount();

			int r = totalCount % limit;
			int totalPages = totalCount / limit;
			if (r != 0)
				totalPages += 1;
			result = new PageInfo2();
			result.setTotalPage(totalPages);
			result.setCount(totalCount);
		}

		// pageNo counts from 1 while getNewsPage takes a zero-based page index, so page 1 reads
		// index 0.
		List<RssSiteInfo> list = siteDao.getNewsPage(pageNo - 1, limit);
		if (list != null && list.size() > 0)
		{
			for (RssSiteInfo info : list)
				publishProgress(RssChannelConverter.siteToChannelItem(info));

			return true;
		}

		// An empty page returns false, but doInBackground discards this value.
		return false;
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
		if (isCancelled())
			return;

		if (listener != null)
			listener.onUpdateProgress(values[0]);
	}
}
