/*
 * Fetches video channels from a URL, converts each into an RSS channel record, marks its
 * subscription state for the current account when a store is set, and publishes the converted
 * channels one by one. The parser returns the page info directly. A null page info ends the task
 * with false and nothing published, and the listener then receives null. On completion, the
 * listener and context are released.
 */
package albezo;

import android.content.Context;

import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.study.account.AccountManager;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskListener;

import java.util.ArrayList;
import java.util.List;

import app.favorite.SubscriptionDb;
import app.rss.PageInfo2;
import app.rss.RssChannelConverter;
import app.rss.RssJsonParser;
import rss.loader.VideoChannel;

public class VideoChannelTask extends MyAsyncTask<String, RssChannelInfo, Boolean> {

	public TaskListener listener;
	public SubscriptionDb collectionsDao;
	public PageInfo2 result;
	public Context context;

	public VideoChannelTask(Context context) {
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

	/**
	 * Appends one converted record per video channel, in the same order, to the given list. The
	 * target list is not cleared first.
	 */
	public final void convertChannels(List<VideoChannel> videoChannels, List<RssChannelInfo> channels) {
		for (VideoChannel videoChannel : videoChannels) {
			RssChannelInfo channelInfo = RssChannelConverter.toRssChannelInfo(videoChannel);
			channels.add(channelInfo);
		}
	}
	
	@Override
	public Boolean doInBackground(String... params) {
		String url = params[0];
		List<RssChannelInfo> channels = new ArrayList<RssChannelInfo>();
		
		ArrayList<VideoChannel> videoChannels = new ArrayList<VideoChannel>();
		
		result = RssJsonParser.loadVideoChannels(url, videoChannels);
		if (null == result) {
			return false;
		}
		// Page size is set to 20 regardless of how many channels came back.
		result.setNumPerPage(20);
		convertChannels(videoChannels, channels);
		if (channels.size() > 0) {
			for (RssChannelInfo info : channels) {
				// Without a store, channels are published with their converted addState untouched.
				if(collectionsDao != null){
					//订阅状态判断
					if(collectionsDao.find(info.getUuid(), 
							AccountManager.getInstance().getAccount().getFid(), AccountManager.getInstance().getAccount().getUid()) != null) {//已订阅
						// 2 means the channel uuid is stored for the account's fid and uid, and 0
						// means it is not.
						info.setAddState(2);
					} else {
						info.setAddState(0);
					}
				}
				publishProgress(info);
			}
		}
		// Returns true once page info exists, even if no channels were converted.
		return true;
	}

	@Override
	public void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if(listener != null) {
			// The listener gets the page info field, which is null when loading failed.
			listener.onPostExecute(this.result);
		}
		listener = null;
		context = null;
	}

	@Override
	public void onProgressUpdate(RssChannelInfo... progress) {
        // Channels delivered after cancellation are skipped.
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
