/*
 * Supplies one detail fragment per RssChannelItemInfo to a ViewPager, choosing the fragment class
 * from the item's resource type and, for the remaining types, from viewType, the item version and
 * network state. The item list is shared with the caller, and the mutators change it without
 * notifying the pager. uuid and cataId given through the setters are passed into article
 * fragments. setPrimaryItem remembers the visible fragment and refreshes it once each time the
 * visible page changes.
 */
package com.elnoren.mobile.rss.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.rss.RssChannelItemInfo;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerWithBarFragment;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.scholarship.ui.BookDetailActivity;
import com.gartetor.scholarship.ui.JournalDetailActivity;
import com.gartetor.util.HomeActions;

import app.util4.CommonUtils2;

import java.util.ArrayList;
import java.util.List;

import app.rss.RssChannelConverter;

public class RssViewPagerFragmentAdapter extends FragmentStatePagerAdapter {
	public static final String TAG = "RssViewPagerFragmentAdapter";
	/**
	 * Shared with the caller by reference; getCount and getItem read it by position.
	 */
	public ArrayList<RssChannelItemInfo> channelItems;
	public Context context;
	/**
	 * Channel uuid handed to article fragments; it stays empty until setUuid is called.
	 */
	public String uuid = "";
	public String cataId;
	public static final int MODE_LIST = 0;
	public static final int MODE_ARTICLE = 1;
	/**
	 * Either MODE_LIST or MODE_ARTICLE; the default of 0 means MODE_LIST.
	 */
	public int viewType;
	public RssViewPagerFragmentAdapter(FragmentManager fm) {
		super(fm);
	}
	public RssViewPagerFragmentAdapter(FragmentManager fm, ArrayList<RssChannelItemInfo> channelItemList, Context context) {
		super(fm);
		this.channelItems = channelItemList;
		this.context = context;
	}

	/**
	 * These mutators do not call notifyDataSetChanged, so the pager sees a change only after a
	 * caller does.
	 */
	public void addChannelItem(RssChannelItemInfo channelItemInfo) {
		channelItems.add(channelItemInfo);
	}

	public void addChannelItems(List<RssChannelItemInfo> tempChannelList) {
		channelItems.addAll(tempChannelList);
	}

	public void clearChannelItems() {
		channelItems.clear();
	}

	public Fragment getPrimaryFragment() {
		return  primaryFragment;
	}

	/**
	 * Fragment the pager last made primary; null until the first setPrimaryItem.
	 */
	public Fragment primaryFragment;

	public void setViewType(int viewType) {
		this.viewType=viewType;
	}

	@Override
	public int getCount() {
		return channelItems.size();
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment;
		RssChannelItemInfo rssChannelItemInfo = channelItems.get(position);
		// Types 11 and 12 convert the item to a SearchResultInfo for the detail fragments of those
		// classes. Types 101 and 102 open a web viewer on the item's detail URL, and only 101 also
		// sets a home broadcast action.
		if (rssChannelItemInfo.getResourceType() == 11) {
			SearchResultInfo searchResultInfo = RssChannelConverter.toSearchResultInfo(rssChannelItemInfo);
            Bundle argu = new Bundle();
            argu.putInt(BookDetailActivity.EXTRA_TYPE, 3);
            argu.putParcelable(BookDetailActivity.EXTRA_SEARCH_RESULT_INFO, searchResultInfo);
            argu.putString(BookDetailActivity.EXTRA_ID, rssChannelItemInfo.getId());
			argu.putString(BookDetailActivity.EXTRA_ARTICLE, rssChannelItemInfo.getArticle());
			fragment = BookDetailActivity.BookDetailFragment.newInstance(argu);
		} else if (rssChannelItemInfo.getResourceType() == 12) {
			fragment = new JournalDetailActivity.JournalDetailFragment();
			SearchResultInfo searchResultInfo = RssChannelConverter.toSearchResultInfo(rssChannelItemInfo);
			Bundle argu = new Bundle();
			argu.putParcelable("searchResultInfo", searchResultInfo);
			argu.putBoolean("isFromFavorite", true);
			fragment.setArguments(argu);
		} else if (rssChannelItemInfo.getResourceType() == 101) {
			WebViewerParams params = new WebViewerParams();
			params.setTitle(rssChannelItemInfo.getTitle());
			params.setUrl(rssChannelItemInfo.getDeatilUrl());
			params.setUseClientTool(0);
			params.setHomeAction(HomeActions.HOME_ACTION);
			params.setHomeBroadcastAction(HomeActions.HOME_BROADCAST_ACTION);
			fragment = WebAppViewerWithBarFragment.newInstance6(params);
		} else if (rssChannelItemInfo.getResourceType() == 102) {
			WebViewerParams params = new WebViewerParams();
			params.setUseClientTool(0);
			params.setTitle(rssChannelItemInfo.getTitle());
			params.setUrl(rssChannelItemInfo.getDeatilUrl());
			params.setUseClientTool(0);
			params.setHomeAction(HomeActions.HOME_ACTION);
			fragment = WebAppViewerWithBarFragment.newInstance6(params);
		}else {
			// In MODE_ARTICLE the version alone decides: 0 gives RssArticleFragment with the
			// adapter's uuid, and any other version gives NewRssArticleFragment with the item's
			// own channel uuid and cataId.
			if (viewType == MODE_ARTICLE) {
				if(rssChannelItemInfo.getVersion()==0){
					fragment = RssArticleFragment.newInstance(uuid, position, rssChannelItemInfo);
				}else {
					fragment =NewRssArticleFragment.newInstance(rssChannelItemInfo.getChnlUuid(), position, rssChannelItemInfo,rssChannelItemInfo.getCataId());
				}
			} else {
				// In list mode RssArticleFragment is used only when all three hold: version 0,
				// article text present and no network. Otherwise NewRssArticleFragment gets the
				// adapter's uuid and cataId.
				if (rssChannelItemInfo.getVersion() == 0 && rssChannelItemInfo.getArticle() != null && !CommonUtils2.isNetworkAvailable(context)) {
					fragment = RssArticleFragment.newInstance(uuid, position, rssChannelItemInfo);
				} else {
					fragment = NewRssArticleFragment.newInstance(uuid, position, rssChannelItemInfo, cataId);
				}
			}
		}
		return fragment;
	}

	public void setCataId(String cataId) {
		this.cataId = cataId;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return super.instantiateItem(container, position);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		// The pager calls this again for a page already shown, so comparing with primaryFragment
		// makes the refresh run once per page change. A RssArticleFragment is refreshed, a
		// NewRssArticleFragment reloads its font settings and subscription state, and other
		// fragments are only recorded.
		super.setPrimaryItem(container, position, object);
		Fragment fragment = (Fragment) object;
		if (primaryFragment != fragment) {
			LogFacade.createWriter().i(TAG, "setPrimaryItem:" + position);
			primaryFragment = fragment;
			if (primaryFragment instanceof  RssArticleFragment){
				((RssArticleFragment) primaryFragment).refresh();
			}else if (primaryFragment instanceof NewRssArticleFragment){
				((NewRssArticleFragment)primaryFragment).reloadFontSetting();
				((NewRssArticleFragment)primaryFragment).refreshSubscribeState();
			}
		}
	}
}
