/*
 * Loads the video channels for a channel uuid in the background, turns each into an RssChannelInfo
 * and sends each one to a TaskListener as a progress update. Before it is published, each item is
 * given an add state from the subscription store for the current account, if a store was set. The
 * pager returned by the parser is stored in a field and handed to the listener at the end in place
 * of the Boolean result, so the caller can go on paging. Call setListener and setCollectionsDao
 * before execution for the listener and add-state steps to take effect.
 */
package rss.loader;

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

public class RssChannelLoadTask extends MyAsyncTask<String, RssChannelInfo, Boolean> {

	public TaskListener listener;
	public SubscriptionDb collectionsDao;
	/**
	 * Written in doInBackground and read in onPostExecute; it stays null when loading failed.
	 */
	public PageInfo2 channelPager;
	public Context context;

	@Override
	public void onPreExecute() {
		if (listener != null) {
			listener.onPreExecute();
		}
	}
	
	@Override
	public void setListener(TaskListener listener) {
		this.listener = listener;
	}

	/**
	 * Appends the converted entries to the list passed in, keeping the order of the source list.
	 */
	public final void addChannels(List<VideoChannel> channels,List<RssChannelInfo> rssChannelInfoList) {
		int size = channels.size();
		for (int i = 0; i < size; i++) {
			VideoChannel channel = channels.get(i);
			RssChannelInfo info = RssChannelConverter.fromVideoChannel(channel);
			rssChannelInfoList.add(info);
		}
	}
	
	@Override
	public Boolean doInBackground(String... params) {
		String channelUuid = params[0];
		List<RssChannelInfo> rssChannelInfoList = new ArrayList<RssChannelInfo>();
		ArrayList<VideoChannel> channels = new ArrayList<VideoChannel>();
		channelPager = RssJsonParser.loadVideoChannels(channelUuid, channels);
		// A null pager means the load failed: false is returned, nothing is published, and the
		// listener later gets a null pager.
		if(null == channelPager) {
			return false;
		}
		// The page size is fixed at 20 here, whatever the parser set.
		channelPager.setNumPerPage(20);
		addChannels(channels, rssChannelInfoList);
		if (rssChannelInfoList.size() > 0) {
			for (RssChannelInfo rssChannelInfo : rssChannelInfoList) {
				// With no store set, each item keeps the add state given by the converter.
				if (collectionsDao != null) {
					// 2 marks a channel already stored for the current account, 0 one that is not
					if (collectionsDao.find(rssChannelInfo.getUuid(), AccountManager.getInstance().getAccount().getFid(), AccountManager.getInstance().getAccount().getUid()) != null) {
						rssChannelInfo.setAddState(2);
					} else {
						rssChannelInfo.setAddState(0);
					}
				}
				this.publishProgress(rssChannelInfo);
			}
		}
		
		return true;
	}

	@Override
	public void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (listener != null) {
			// The listener gets the pager, not the Boolean, so a failed load shows up as null
			// here.
			listener.onPostExecute(channelPager);
		}
		listener = null;
		// Both references are dropped so the finished task keeps neither the listener nor the
		// context.
		context = null;
	}
	
	@Override
	public void onProgressUpdate(RssChannelInfo... values) {
		if (isCancelled()) {
			return;
		}
		if (listener != null) {
			listener.onUpdateProgress(values[0]);
		}
	}
	
	public RssChannelLoadTask(Context context) {
		this.context = context;
	}

	/**
	 * Must be called before execute, because doInBackground reads the field while it publishes.
	 */
	public void setCollectionsDao(SubscriptionDb collectionDao) {
		this.collectionsDao = collectionDao;
	}
	
}
