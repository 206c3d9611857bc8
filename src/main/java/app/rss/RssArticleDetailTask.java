/*
 * Resolves the full article for one channel item. It tries local stores first (favourites, then
 * the site news cache). Otherwise it finds a link, fetching item detail if needed, builds the
 * detail from that url and saves it to the site cache. The listener gets the detail, or null, in
 * onPostExecute, which treats an empty article as failure.
 */
package app.rss;

import android.content.Context;

import com.elnoren.android.log.LogFacade;
import com.elnoren.core.util.StringUtils2;
import com.elnoren.mobile.rss.RssChannelItemInfo;
import com.elnoren.mobile.rss.RssNewsDetailInfo;
import com.elnoren.mobile.rss.RssSiteInfo;
import com.gartetor.document.RssFavoriteInfo;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskListener;

import app.favorite.FavoriteDao;
import app.favorite.SiteNewsCache;

import org.json.JSONException;

public class RssArticleDetailTask extends MyAsyncTask<RssChannelItemInfo, RssNewsDetailInfo, RssNewsDetailInfo>
{	
	public TaskListener listener;
	
	public boolean favorite = false;	
	/**
	 * When false, findLocalDetail returns null at once and every run takes the remote path.
	 */
	public boolean loadLocal = true;
	
	public final String tag = RssArticleDetailTask.class.getSimpleName();
	
	public SiteNewsCache siteDao;
	public FavoriteDao favoriteDao;
	
	public RssArticleDetailTask(Context context)
	{		
	}

	
	public void setFavoriteDao(FavoriteDao dao)
	{
		this.favoriteDao = dao;
	}
	
	public void setLoadLocal(boolean loadLocal)
	{
		this.loadLocal = loadLocal;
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
	public RssNewsDetailInfo doInBackground(RssChannelItemInfo... params)
	{
		RssChannelItemInfo itemInfo = params[0];
		
		// A local hit returns immediately with the item's resource type copied on, skipping the
		// url lookup and the cache write.
		RssNewsDetailInfo detailInfo = findLocalDetail(itemInfo);		
		if (detailInfo != null)
		{
			detailInfo.setResourceType(itemInfo.getResourceType());
			return detailInfo;
		}
		
		// An empty link is filled by a detail request: type 2 items use loadNewsItemDetail and all
		// others use loadChannelItemDetail. The link is read again from itemInfo only when the
		// call reports success.
		String url = itemInfo.getLink();
		if (StringUtils2.isEmpty(url))
		{
			try
			{
				if (itemInfo.getResourceType() == 2)
				{
					boolean filled = RssJsonParser.loadNewsItemDetail(itemInfo);
					if (filled)
						url = itemInfo.getLink();
				}
				else
				{
					boolean filled = RssJsonParser.loadChannelItemDetail(itemInfo);
					if (filled)
						url = itemInfo.getLink();
				}
			}
			catch (JSONException e)
			{
				// A parse failure ends the task with null, which the listener receives as null.
				e.printStackTrace();
				return null;
			}
		}

		if (StringUtils2.isEmpty(url))
			return null;
		LogFacade.createWriter().i(tag, "article load url:" + url);
		
		detailInfo = RssJsonParser.buildNewsDetail(itemInfo, url);
		
		// Freshly built details go into the site cache, so a later run with loadLocal set can find
		// them through findLocalDetail.
		if (siteDao != null)
		{
			RssSiteInfo siteInfo = RssChannelConverter.newsDetailToSite(detailInfo);
			siteDao.saveNews(siteInfo);
		}
		
		return detailInfo;
	}
	
	/**
	 * Returns null when local loading is off or nothing usable is stored. A favourite takes
	 * precedence over a site cache entry and is returned marked as a favourite.
	 */
	public final RssNewsDetailInfo findLocalDetail(RssChannelItemInfo itemInfo)
	{
		if (!loadLocal)
			return null;
		if (favoriteDao != null)
		{
			RssFavoriteInfo localFav = favoriteDao.getByNewsId(itemInfo.getId());
			if (localFav != null)
			{
				RssNewsDetailInfo favInfo = RssChannelConverter.favoriteToNewsDetail(localFav);
				favInfo.setFavorite(true);
				return favInfo;
			}
		}
		if (siteDao != null)
		{
			RssSiteInfo siteInfo = siteDao.getNews(itemInfo.getId());
			RssNewsDetailInfo detailInfo = RssChannelConverter.siteToNewsDetail(siteInfo);
			// The converted site record is used only when its article is non-empty, whatever its
			// version. It takes the channel uuid from the requested item and is marked as not a
			// favourite.
			if (detailInfo != null)
			{
				detailInfo.setChnlUuid(itemInfo.getChnlUuid());
				if (detailInfo.getVersion() == 0)
				{
					//old version site info
					if (!StringUtils2.isEmpty(detailInfo.getArticle()))
					{
						detailInfo.setFavorite(false);
						return detailInfo;
					}
					else
					{
						return null;
					}
				}
				else
				{
					//site info new version
					if (!StringUtils2.isEmpty(detailInfo.getArticle()))
					{
						detailInfo.setFavorite(false);
						return detailInfo;
					}
					else
					{
						return null;
					}
				}
			}
		}
		return null;
	}

	public boolean isFavorite()
	{
		return favorite;
	}

	public void setFavorite(boolean favorite)
	{
		this.favorite = favorite;
	}

	@Override
	public void onPostExecute(RssNewsDetailInfo r)
	{
		super.onPostExecute(r);
		
		if (listener != null)
		{
			// Null results and results with an empty article both reach the listener as null.
			if (r == null || StringUtils2.isEmpty(r.getArticle()))
				listener.onPostExecute(null);
			else
				listener.onPostExecute(r);
		}
		
		this.listener = null;
	}
	
	@Override
	public void onProgressUpdate(RssNewsDetailInfo... values)
	{
		if (isCancelled())
			return;
		
		//do nothing
	}
}
