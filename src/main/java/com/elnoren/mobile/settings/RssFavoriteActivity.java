/*
 * Lists the signed-in user's favorite RSS items and opens one for reading when tapped.
 * loadFavorites runs a FavoriteItemsTask for page 1: onPreExecute empties the adapter, each
 * onUpdateProgress result is buffered in loadedItems and its cover is fetched if not cached, and
 * onPostExecute moves the buffer into the adapter and shows the empty view when nothing came back.
 * onResume runs the load again when the stored favorite version changes, and a swipe-back gesture
 * is checked before touches reach the views.
 */
package com.elnoren.mobile.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.android.widget.CxToast;
import com.elnoren.core.DefaultActivity;
import com.elnoren.mobile.FileDownloadTask;
import com.elnoren.mobile.R;
import com.elnoren.mobile.rss.RssChannelItemInfo;
import com.elnoren.mobile.rss.ui.RssChannelContentReadActivity;
import com.elnoren.mobile.rss.ui.RssChannelItemAdapter;
import com.elnoren.study.account.AccountManager;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.SwipeBackListener;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.GestureRelativeLayout;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import resource.cache.CacheFileUtil;
import app.favorite.FavoriteDao;
import app.favorite.RssPrefs;
import app.rss.FavoriteItemsTask;
import app.rss.PageInfo2;

@NBSInstrumented
public class RssFavoriteActivity extends DefaultActivity implements View.OnClickListener, RssChannelItemAdapter.OnRssItemClickListener, AbsListView.OnScrollListener {
	public View titleBar;
	public RelativeLayout rootLayout;
	public Button backButton;
	public TextView titleView;
	public View doneButton;
	public ListView contentList;
	public View progressView;
	public RssChannelItemAdapter adapter;

	public List<RssChannelItemInfo> items;
	/**
	 * Replaced with a new list in onPreExecute at the start of each load, then emptied by
	 * addLoadedItems when the load ends.
	 */
	public ArrayList<RssChannelItemInfo> loadedItems;// items added during
															// the current load
	public FavoriteDao favoriteStore;
	public FavoriteItemsTask loader;
	/**
	 * True from onPreExecute until onPostExecute of the current load.
	 */
	public boolean loading;
	public GestureDetector gestureDetector;
	/**
	 * Favorite version seen at the last load; onResume reloads when the stored value differs.
	 */
	public long lastUpdate = 0;
	public GestureRelativeLayout gestureLayout;
	/**
	 * Passed to the task as its page number; nothing shown changes it from 1.
	 */
	public int page = 1;
	public NBSTraceUnit _nbs_trace;

	@Override
	public void onItemClick(RssChannelItemInfo itemInfo, int position) {
		// Out-of-range positions and null items are ignored. The position extra is 1-based, so row
		// 0 is sent as 1.
		if (position >= 0 && position < items.size()) {
			if (itemInfo == null) {
				return;
			}

			Intent intent = new Intent(RssFavoriteActivity.this, RssChannelContentReadActivity.class);
			intent.putExtra("position", position + 1);
			intent.putExtra("id", itemInfo.getId());
			intent.putExtra("favorite", true);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, com.gartetor.R.anim.scale_out_left);
		}
	}

	/**
	 * Adds the buffered items to the adapter and then empties the buffer. It is called when a
	 * load finishes.
	 */
	public final void addLoadedItems() {
		for (RssChannelItemInfo item : loadedItems) {
			adapter.addItem(item);
		}
		adapter.notifyDataSetChanged();
		loadedItems.clear();
	}

	/**
	 * Every item is buffered, but for items of resource type 11 the cover download is skipped.
	 */
	public final void addFavoriteItem(Object favorite) {
		RssChannelItemInfo item = (RssChannelItemInfo) favorite;
		loadedItems.add(item);
		if (item.getResourceType() == 11) {
			return;
		}
		String iphCover = item.getIphCover();
		String localPath = CacheFileUtil.getImagePath(item.getId());
		File file = new File(localPath);
		// Download runs only when the cover is a URL and no file is cached yet at the item's image
		// path, so a reload does not fetch covers again.
		if (iphCover != null && localPath != null && StringUtils3.isUrl(iphCover) && !file.exists()) {
			new FileDownloadTask().execute(new String[]{iphCover, localPath});
		}
	}

	public final void loadFavorites() {
		// A new task is made for each load; its onPreExecute clears the adapter, so a reload
		// replaces the list rather than appending.
		loader = new FavoriteItemsTask(this);
		loader.setFavoriteDao(favoriteStore);
		loader.setListener(new TaskCallback() {

			@Override
			public void onUpdateProgress(Object temp) {
				addFavoriteItem(temp);
				// Hides the spinner as soon as the first item arrives, without waiting for the
				// load to finish.
				progressView.setVisibility(View.GONE);
			}

			@Override
			public void onPostExecute(Object param) {
				addLoadedItems();
				PageInfo2 info = (PageInfo2) param;
				// The condition reduces to items being non-empty or a count above 0; the empty
				// view and toast appear only when items is empty and the count is 0.
				if((items.size() > 0 && info.getTotalPage() <= page)
						|| items.size() > 0 || info.getCount() > 0){

				}else{
					findViewById(R.id.view_no_content).setVisibility(View.VISIBLE);
					CxToast.makeText(RssFavoriteActivity.this, R.string.message_no_favorite).show();
				}
				progressView.setVisibility(View.GONE);
				loading = false;
			}

			@Override
			public void onPreExecute() {
				loading = true;
				adapter.clearItems();
				loadedItems = new ArrayList<RssChannelItemInfo>();
			}
		});
		loader.setPageNo(page);
		loader.execute(new String[0]);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		NBSGestureInstrument.dispatchTouchEvent(ev);
		// A gesture the detector reports as handled, such as a swipe back, is consumed here and
		// never reaches the list.
		if (gestureDetector.onTouchEvent(ev)) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	public final void injectViews() {
		titleBar = findViewById(R.id.activityTitle);
		titleBar.setVisibility(View.VISIBLE);
		contentList = (ListView) findViewById(R.id.lvRssChannelContent);
		progressView = findViewById(R.id.pbRssChannelContentWait);
		gestureLayout = (GestureRelativeLayout) findViewById(R.id.mrlContainer);

		titleView = (TextView) findViewById(R.id.tvTitle);
		doneButton = findViewById(R.id.btnDone);
		doneButton.setVisibility(View.GONE);
		contentList.setHeaderDividersEnabled(false);
		contentList.setFooterDividersEnabled(false);
		contentList.setOnScrollListener(this);
	}

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v);
		int id = v.getId();
		if (id == R.id.btnDone) {
			finish();
		} else if (id == R.id.btnBack) {
			finish();
			overridePendingTransition(com.gartetor.R.anim.scale_in_left, com.gartetor.R.anim.slide_out_right);
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(this.getClass().getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rss_channel_content);
		injectViews();
		items = new ArrayList<RssChannelItemInfo>();
		adapter = new RssChannelItemAdapter(this, items);
		adapter.setFromFavorite(true);
		adapter.setItemClickListener(this);
		// Favorites are opened per user id of the current account.
		favoriteStore = FavoriteDao.getInstance(getApplicationContext(), AccountManager.getInstance().getAccount().getUid());
		contentList.setAdapter(adapter);
		contentList.setOnScrollListener(this);
		titleView.setText(R.string.my_favorites);
		Button back = (Button) findViewById(R.id.btnBack);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		loadFavorites();
		// Taken right after loading starts, so the first onResume sees the same version and does
		// not load twice.
		lastUpdate = RssPrefs.getFavoriteVersion(RssFavoriteActivity.this);
		back.setOnClickListener(this);
		gestureDetector = new GestureDetector(this, new SwipeBackListener(this) {
			@Override
			public boolean onSwipeBack() {
				return super.onSwipeBack();
			}
		});
		NBSAppInstrumentation.activityCreateEndIns();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
		super.onResume();
		long version = RssPrefs.getFavoriteVersion(this);
		if (version != lastUpdate) {
			lastUpdate = version;
			loadFavorites();
		}
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Footer dividers are shown only while the list has rows.
		if (totalItemCount == 0) {
			contentList.setFooterDividersEnabled(false);
		} else {
			contentList.setFooterDividersEnabled(true);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
		super.onStop();
	}
}
