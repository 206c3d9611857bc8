/*
 * Loads a page of RSS channels from a URL in the background and marks each with its subscription
 * state for the current account when a subscription store is set. It resolves relative logo paths
 * and publishes the channels one at a time. On completion, the listener receives the page info
 * built from the parser's return code and the channel count, and then the listener and context are
 * released.
 */
package albezo;

import android.content.Context;

import com.elnoren.mobile.ApiUrls2;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.study.account.AccountManager;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskListener;
import com.gartetor.util.StringUtils3;

import java.util.ArrayList;
import java.util.List;

import app.favorite.SubscriptionDb;
import app.rss.PageInfo2;
import app.rss.RssJsonParser;

public class RssChannelTask extends MyAsyncTask<String, RssChannelInfo, Boolean> {

	public TaskListener listener;
	public PageInfo2 result;
	public int resultCode;
	public SubscriptionDb collectionsDao;
	public Context context;

	public RssChannelTask(Context context) {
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
	public Boolean doInBackground(String... params) {
		String url = params[0];
		List<RssChannelInfo> channels = new ArrayList<RssChannelInfo>();
		
		// The page info is created before loading, so it exists even if the parser adds no
		// channels.
		result = new PageInfo2();
		
		// The parser's return value is also stored as the total page count.
		resultCode = RssJsonParser.loadChannelInfos(url, channels);
		
		result.setTotalPage(resultCode);
		result.setNumPerPage(channels.size());
		
		for (RssChannelInfo info : channels) {
			// Without the store, addState is left as the parser set it. The logo fix below still
			// runs either way.
			if(collectionsDao != null){
				//订阅状态判断
				if(collectionsDao.find(info.getUuid(), 
						AccountManager.getInstance().getAccount().getFid(), AccountManager.getInstance().getAccount().getUid()) != null) {//已订阅
					info.setAddState(2);
				} else {
					info.setAddState(0);
				}
			}
			String logoUrl = info.getLogoUrl();
			// Relative paths become absolute by prefixing M_HOME_URL, while values already
			// recognised as URLs are kept.
			if(!StringUtils3.isBlank(logoUrl) && !StringUtils3.isUrl(logoUrl)) {
				info.setLogoUrl(ApiUrls2.M_HOME_URL + logoUrl);
			}
			publishProgress(info);
		}
		// The result is always true, so a failed load shows only through resultCode and the page
		// info.
		return true;
	}

	@Override
	public void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if(listener != null) {
			// Delivers the page info field rather than the Boolean argument.
			listener.onPostExecute(this.result);
		}
		listener = null;
		context = null;
	}

	@Override
	public void onProgressUpdate(RssChannelInfo... progress) {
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
