/*
 * Downloads one page of channel items from a url, streams each to the listener as progress and
 * stores items not yet in the site news cache. Connectivity is checked with the context in
 * onPreExecute, and doInBackground fetches only when that check passed. When offline the fetch is
 * skipped and result keeps whatever it held, null by default.
 */
package app.rss;

import android.content.Context;

import com.elnoren.mobile.rss.RssChannelItemInfo;
import com.elnoren.mobile.rss.RssSiteInfo;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskListener;
import com.gartetor.util.StringUtils3;

import app.favorite.SiteNewsCache;
import app.util4.CommonUtils2;

import java.util.ArrayList;
import java.util.List;

public class RssUrlFetchTask extends MyAsyncTask<String, RssChannelItemInfo, Void>
{	
	public Context context;
	public boolean connected;
	
	public int pageNo = 1;
	
	public SiteNewsCache siteDao;
	public TaskListener listener;
	public PageInfo2 result;
	
	public RssUrlFetchTask(Context context)
	{
		this.context = context;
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
		
		// Runs before the background work starts, so context must be non-null at execute time.
		connected = CommonUtils2.isNetworkAvailable(context); 
	}
	
	@Override
	public void setAsyncTaskListener(TaskListener l)
	{
		this.listener = l;
	}
	
	public final boolean fetchItems(String url, String source)
	{
		List<RssChannelItemInfo> list = new ArrayList<RssChannelItemInfo>();
		// result is assigned before the empty check, so an empty page still reports the parser's
		// page info.
		result = RssJsonParser.loadChannelItems(url, list);
		if (list.size() == 0)
			return false;
		
		for (RssChannelItemInfo info : list)
		{
			if (isCancelled())
				return false;
			// Items with no source take the one passed in, which is "" when the caller gave none.
			// Every item is given version 1.
			if (StringUtils3.isEmpty(info.getSource()))
				info.setSource(source);
			info.setVersion(1);
			publishProgress(info);
			
			if (siteDao != null)
			{
				RssSiteInfo siteInfo = RssChannelConverter.channelItemToSite(info);
				// Ids already in the cache are left as stored, and only new ones are inserted.
				if (!siteDao.hasNews(siteInfo.getId()))
					siteDao.insertNews(siteInfo);
			}
		}
		
		list.clear();
		
		return true;
	}
	
	@Override
	public Void doInBackground(String... params)
	{
		// The url is required, while the source in the second parameter is optional.
		String url = params[0];
		String source = "";
		if (params.length > 1)
			source = params[1];
		
		if (connected)
			fetchItems(url, source);
		
		return null;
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
		
		// Context and listener are released after delivery.
		this.context = null;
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

	public void setPageNo(int pageNo)
	{
		this.pageNo = pageNo;
	}
}
