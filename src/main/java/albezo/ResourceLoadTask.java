/*
 * Loads a mixed list of resources from a URL on a background thread, tags RSS channels and apps
 * with their subscription state for the current account, and streams each item to the listener one
 * at a time. The caller sets the listener, and optionally the subscription store, before running
 * the task. The params carry the URL, an item count and a channel count. After the loop, the
 * listener receives the page info built from the parser's return code and the item count, and is
 * then dropped.
 */
package albezo;

import android.content.Context;

import com.elnoren.mobile.ApiUrls2;
import com.elnoren.mobile.IResourceInfo;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.study.account.AccountManager;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskListener;
import com.gartetor.util.StringUtils3;

import java.util.ArrayList;
import java.util.List;

import app.favorite.SubscriptionDb;
import app.note.cache.AppInfoCache;
import app.rss.PageInfo2;
import app.rss.RssJsonParser;

public class ResourceLoadTask extends MyAsyncTask<String, IResourceInfo, Void> {

	public TaskListener listener;
	public PageInfo2 result;
	public int resultCode;
	public Context context;
	public SubscriptionDb collectionsDao;

	public ResourceLoadTask(Context context) {
		this.context = context;
	}

	@Override
	public void onPreExecute() {
		if(listener != null) {
			listener.onPreExecute();
		}
		
	}

	@Override
	public void setTaskListener(TaskListener asyncTaskListener) {
		this.listener = asyncTaskListener;
	}

	@Override
	public Void doInBackground(String... params) {
		String url = params[0];
        // Both counts arrive as strings, so a non-numeric value makes Integer.parseInt throw
        // NumberFormatException.
        int count = Integer.parseInt(params[1]);
        int channelCount = Integer.parseInt(params[2]);

		List<IResourceInfo> list = new ArrayList<IResourceInfo>();

		// The parser's return value serves both as resultCode and as the page's total-page figure,
		// while numPerPage is simply how many items came back, e.g. 12 items gives 12.
		resultCode = RssJsonParser.loadResourceList(url, list, count, channelCount);
		result = new PageInfo2();
		result.setTotalPage(resultCode);
		result.setNumPerPage(list.size());

		for (int i = 0; i < list.size(); i++) {
			
			IResourceInfo info = list.get(i);
			
			// Without a subscription store no item is annotated or rewritten, but every item is
			// still published.
			if(collectionsDao != null) {
				if(info instanceof RssChannelInfo) {
					RssChannelInfo channel = (RssChannelInfo)info;
		
					//订阅状态判断
					if(collectionsDao.find(channel.getUuid(), 
							AccountManager.getInstance().getAccount().getFid(), AccountManager.getInstance().getAccount().getUid()) != null) {//已订阅
						// 2 marks a channel found in the store for the current account's fid and
						// uid, and 0 marks it absent.
						channel.setAddState(2);
					} else {
						channel.setAddState(0);
					}
					
					String logoUrl = channel.getLogoUrl();
					// Relative logo paths get the home URL prefixed, e.g. "img/a.png" becomes
					// M_HOME_URL + "img/a.png". Full URLs and blank values stay as they are.
					if(!StringUtils3.isBlank(logoUrl) && !StringUtils3.isUrl(logoUrl)) {
						channel.setLogoUrl(ApiUrls2.M_HOME_URL + logoUrl);
					}
				} else if (info instanceof AppInfo) {
					AppInfo appInfo = (AppInfo)info;
					// Apps with an empty catalogue id skip the check and keep their current added
					// flag.
					if(!StringUtils3.isEmpty(appInfo.getCataId())) {
						AppInfoCache appCache = AppInfoCache.getInstance(context, appInfo.getCataId());
						
						//订阅状态判断
						if(appCache.isExist(appInfo.getAid(), AccountManager.getInstance().getAccount().getUid(), AccountManager.getInstance().getAccount().getFid())) {//已订阅
							appInfo.setAdded(true);
						} else {
							appInfo.setAdded(false);
						}
					}
				}
			}
			publishProgress(info);
		}
		return null;
	}

	public SubscriptionDb getCollectionsDao() {
		return collectionsDao;
	}

	@Override
	public void onPostExecute(Void result) {
		super.onPostExecute(result);
		if(listener != null) {
			// Hands over the page info field, not the Void argument, which is null.
			listener.onPostExecute(this.result);
		}
		// Clearing the listener ensures it gets no further callbacks from this task.
		listener = null;
	}

	@Override
	public void onProgressUpdate(IResourceInfo... progress) {
        // Items still queued after cancellation are dropped.
        if(isCancelled()) {
            return;
        }
		if(listener != null) {
			listener.onUpdateProgress(progress[0]);
		}
	
	}

	public void setCollectionsDao(SubscriptionDb collectionsDao) {
		this.collectionsDao = collectionsDao;
	}
	
}
