/*
 * Produces a page of a channel's news items from the local SiteNewsCache, publishing each as an
 * RssChannelItemInfo and finally passing a PageInfo2 to the listener. Network availability is
 * sampled in onPreExecute. When it is available and the task is in "more" mode, doInBackground
 * first fetches the channel from the server and stores it. siteDao must be set, or nothing is
 * published.
 */
package app.rss;

import android.content.Context;

import com.elnoren.mobile.rss.RssChannelItemInfo;
import com.elnoren.mobile.rss.RssSiteInfo;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskListener;

import app.favorite.SiteNewsCache;
import app.util4.CommonUtils2;

import java.util.ArrayList;
import java.util.List;

public class RssPageLoadTask extends MyAsyncTask<String, RssChannelItemInfo, Void> {

	public PageInfo2 pageInfo;

	public TaskListener listener;

	public Context context;

	public boolean hasNetwork;

	public int page = 1;

	public int pageSize = 20;

	public boolean more;

	public SiteNewsCache siteDao;

	public RssPageLoadTask(Context context) {
		this(context, false);
	}

	public void setSiteDao(SiteNewsCache siteDao) {
		this.siteDao = siteDao;
	}

	@Override
	public void onPreExecute() {
		if (listener != null) {
			listener.onPreExecute();
		}
		hasNetwork = CommonUtils2.isNetworkAvailable(context);
	}

	@Override
	public Void doInBackground(String... params) {
		String channelId = params[0];
		if (!hasNetwork) {
			loadPage();
		} else {
			if (more) {
				loadAndStoreSites(channelId);
				loadPage();
			} else {
				loadPage();
			}
		}

		return null;
	}
	
	public final boolean loadAndStoreSites(String channelId) {
		List<RssChannelItemInfo> sites = new ArrayList<RssChannelItemInfo>();
		PageInfo2 pageInfo = RssJsonParser.loadAdrChannelItems(channelId, sites);
		// The fetched page info is kept only when it reports a positive count. Otherwise loadPage
		// derives a total from the local row count.
		if (pageInfo.getCount() > 0){
			this.pageInfo = pageInfo;
		}
		if (sites.size() == 0) {
			return false;
		}
		
		for (RssChannelItemInfo site : sites) {
			if (siteDao != null) {
				RssSiteInfo siteInfo = RssChannelConverter.fromChannelItem(site);
				siteDao.saveNews(siteInfo);
			}
		}
		sites.clear();
		return true;
	}
	
	public final boolean loadPage() {
		if (siteDao == null) {
			return false;
		}
		int count = siteDao.getNewsCount();
		if (pageInfo == null) {
			// The total page count is the ceiling of count / pageSize. With 45 rows and pageSize
			// 20, 45 / 20 = 2 with remainder 5, giving 3 pages.
			int count2 = count % pageSize;
			int totalPage = count / pageSize;
			if (count2 != 0) {
				totalPage += 1;
			}
			pageInfo = new PageInfo2();
			pageInfo.setTotalPage(totalPage);
		}
		
		List<RssSiteInfo> siteInfos = null;
		// Without "more", the list is cumulative: the first page * pageSize items, capped at the
		// row count. With 45 rows, page 2 gives 40 and page 3 gives 45. With "more", only the page
		// - 1 slice of pageSize items is read.
		if (!more) {
			int resultSize = 0;
			if (page*pageSize <= count) {
				resultSize = page * pageSize;
			} else {
				resultSize = count;
			}
			siteInfos = siteDao.getLatestNews(resultSize);
		} else {
			siteInfos = siteDao.getNewsPage(page - 1, pageSize);
		}
		if (siteInfos == null) {
			return false;
		}
		for (RssSiteInfo siteInfo : siteInfos) {
			RssChannelItemInfo rssChannelItemInfo = RssChannelConverter.toChannelItem(siteInfo);
			publishProgress(rssChannelItemInfo);
		}
		return true;
	}
	
	@Override
	public void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (listener != null) {
			listener.onPostExecute(pageInfo);
		}
		listener = null;
	}

	@Override
	public void onProgressUpdate(RssChannelItemInfo... progress) {
		if (isCancelled()) {
		    return;
		}
		if (listener != null) {
			listener.onUpdateProgress(progress[0]);
		}
	}

	@Override
	public void setAsyncTaskListener(TaskListener listener) {
		this.listener = listener;
	}

	public RssPageLoadTask(Context context, boolean more) {
		this.context = context;
		this.more = more;
	}

	public void setPage(int page) {
		this.page = page;
	}
}
