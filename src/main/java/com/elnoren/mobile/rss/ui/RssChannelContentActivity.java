/*
 * Shows the items of one channel as a pull-to-refresh list and, when an item is tapped, as
 * swipeable article pages, with both views held in a ViewFlipper. onCreate reads the channel from
 * the intent, builds the list and pager adapters, then loads cached items if any and the first
 * online page, which, when it has items, replaces the cached list and switches later paging from
 * cache to network. More pages are requested when the last list row or last pager page comes into
 * view; pageNumber, canLoadMore, reachedEnd and loading are shared by every load task and its
 * callbacks. Opening or selecting an item marks it read for the current user, and the add button
 * subscribes the channel into a chosen folder, reported back to the caller by finishWithResult.
 */
package com.elnoren.mobile.rss.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.viewpager.widget.ViewPager;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.DefaultFragmentActivity;
import com.elnoren.mobile.ApiUrls2;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.GroupMessageCodes;
import com.elnoren.mobile.group.ui.TopicListActivity;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceCloudService;
import com.elnoren.mobile.resource.ResourceFolderDialog;
import com.elnoren.mobile.resource.ui.FolderMoveDialog;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.rss.RssChannelItemInfo;
import com.elnoren.mobile.rss.RssNewsDetailInfo;
import com.elnoren.mobile.rss.RssSiteInfo;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.SSImageLoader;
import com.gartetor.task.TaskCallback;
import com.gartetor.task.TaskListener;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.SwipeBackListener;
import com.gartetor.widget.GestureRelativeLayout;
import com.gartetor.widget.PullToRefreshListView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import image.ImageLoadingListener2;

import app.util4.CommonUtils2;

import app.favorite.RssPrefs;
import app.favorite.SiteNewsCache;
import app.favorite.SubscriptionDb;
import app.favorite.UserSettingDao;

import app.rss.AddChannelTask;
import app.rss.PageInfo2;
import app.rss.RssSettings;
import app.rss.RssUrlFetchTask;
import app.rss.SiteItemsTask;

import resource.cache.CacheFileUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 显示频道下内容列表
 */
@NBSInstrumented
public class RssChannelContentActivity extends DefaultFragmentActivity
		implements ServiceConnection, AbsListView.OnScrollListener, RssChannelItemAdapter.OnRssItemClickListener,
		ViewPager.OnPageChangeListener, View.OnClickListener, PullToRefreshListView.RefreshListener,
		NewRssArticleFragment.OnAddRssSubscriptionListener {
	public Context context;
	public ImageView headerImage;

	public LinearLayout dateLayout;// 更新时间布局
	public View progressView;// 正在加载的文字提示
	public View contentView;// 显示列表
	public View contentContainer;
	public GestureRelativeLayout gestureContainer;// 手势viewgroup
	public GestureDetector gestureDetector;// 手势滑动监听
	public RelativeLayout loadMoreView;// 更多
	public PullToRefreshListView listView; // list view
	public TextView monthView;// 月份
	public TextView yearView;// 年份
	public TextView dayView;// 天
	public Button loadMoreButton;
	public View headerView;// list头部孩子
	public View footerView;// list尾部孩子
	public View titleBar;// title
	public ImageView doneButton;// x
	public TextView addButton;// 添加
	public SubscriptionDb channelDataManager;
	public SiteNewsCache readStatusManager;

	public SSImageLoader imageLoader = SSImageLoader.getInstance();
	public ViewPager viewPager;
	public View viewPagerContainer;
	public UserSettingDao dao;
	public RssSettings readRecord;

	public ViewFlipper viewFlipper;

	public TextView titleView;
	public Button backButton;// back

	public SiteItemsTask rssCacheTask;// 网页缓存消息
	public SiteItemsTask rssLoadMoreTask;// 更多网页缓存消息
	public SiteItemsTask newspaperCacheTask;// 缓存消息（新闻）
	public SiteItemsTask newspaperCacheMoreTask;
	public RssUrlFetchTask rssOnlineTask;

	public RssUrlFetchTask rssOnlineMoreTask;
	public RssUrlFetchTask newspaperOnlineMoreTask;
	public RssUrlFetchTask newspaperOnlineTask;
	/**
	 * Last page requested; each load-more raises it before the request and lowers it back when the
	 * request returns no page info.
	 */
	public int pageNumber = 1;
	public List<RssChannelItemInfo> channelItems;
	public ArrayList<RssChannelItemInfo> pageItems;
	public RssChannelItemAdapter adapter;
	public RssChannelInfo channelInfo;
	public RssViewPagerFragmentAdapter viewPagerAdapter;
	public boolean pageScrolling;
	public int selectedPosition;
	public boolean loading;
	/**
	 * Acts as a latch: load-more is triggered only while this is false, set true when a request
	 * starts, and set back to false once a page reports more pages remain.
	 */
	public boolean canLoadMore = true;
	/**
	 * Set once a load-more finds no later page, so scrolling to the end shows the last-article
	 * toast instead of loading.
	 */
	public boolean reachedEnd = false;

	/**
	 * True while the article pager is the shown flipper child; onBackPressed uses it to choose
	 * between returning to the list and leaving.
	 */
	public boolean showingArticle;
	/**
	 * Sent back as isAdded by finishWithResult once a subscription was added here.
	 */
	public boolean addedFlag = false;

	public RssNewsDetailInfo newsDetail;

	/**
	 * Set after finish() so late task callbacks return before touching views.
	 */
	public boolean finishing = false;
	public boolean pendingBackToList = false;
	public boolean firstHintShown;
	public int channelPosition;
	public String cataId;
	public final String logTag = "RssChannelContentActivity";

	public ResourceCloudService.ServiceBinder cloudService;// 资源云盘
	public final int typeNewspaper = 1;
	public final int typeRss = 2;

	public String pubDate;// 更新时间
	/**
	 * Cleared when request 200 returns in onActivityResult.
	 */
	public boolean awaitingResult = false;
	/**
	 * Becomes true when cancelLoadTasks replaces the cached list with online results;
	 * loadMoreNewspaper and loadMoreRss then page from the network instead of the cache.
	 */
	public boolean cancelled = false;

	/**
	 * Last non-empty version string seen by collectItem, URL-encoded into the newspaper load-more
	 * URL.
	 */
	public String reVersion = "";

	public NBSTraceUnit traceUnit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(this.getClass().getName());
		super.onCreate(savedInstanceState);
		// The list layout is inflated separately and added as the flipper's first child; the
		// article pager becomes the second child on the first item tap, and showNext/showPrevious
		// move between them.
		contentView = LayoutInflater.from(this).inflate(R.layout.rss_channel_content, null);
		setContentView(R.layout.rss_channel_content_viewflipper);
		viewFlipper = (ViewFlipper) findViewById(R.id.vfRssContent);// 阅读view
		viewFlipper.addView(contentView);
		context = this;

		channelDataManager = SubscriptionDb.getInstance(getApplicationContext());

		// Order matters: views must exist before the gesture and list setup, initChannelList sets
		// channelInfo used by the following calls, and initTitleAndFavorite reads cataId before
		// initViewPagerAdapter passes it on.
		injectViews();
		initGestureDetector();
		initChannelList();
		initTitleAndFavorite();

		initViewPagerAdapter();
		loadChannelContent();

		addButton.setOnClickListener(this);

		// Bound with flags 0, so the connection only comes up if the service is already running;
		// cloudService can stay null and is null-checked before use.
		Intent service = new Intent(this, ResourceCloudService.class);
		bindService(service, this, 0);
		NBSAppInstrumentation.activityCreateEndIns();
	}

	@Override
	public void onStart() {
		// Lifecycle overrides only add NBS instrumentation calls around the normal super calls and
		// ActivityUtils resume/pause hooks.
		NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
		super.onResume();
		ActivityUtils.onResume(this);
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
		ActivityUtils.onPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unbindService(this);
	}

	/**
	 * Called when the first online page arrives with items: empties both adapters, resets paging
	 * to page 1 with no end reached, and cancels the four cache-reading tasks so their results
	 * cannot mix with online items. The online tasks are left running.
	 */
	public final void cancelLoadTasks() {
		// From now on load-more goes online.
		cancelled = true;
		adapter.clearItems();
		viewPagerAdapter.clearChannelItems();
		adapter.notifyDataSetChanged();
		viewPagerAdapter.notifyDataSetChanged();
		pageNumber = 1;
		reachedEnd = false;
		if (rssCacheTask != null) {
			rssCacheTask.cancel(true);
		}
		if (rssLoadMoreTask != null) {
			rssLoadMoreTask.cancel(true);
		}
		if (newspaperCacheTask != null) {
			newspaperCacheTask.cancel(true);
		}
		if (newspaperCacheMoreTask != null) {
			newspaperCacheMoreTask.cancel(true);
		}
	}

	/**
	 * Cancels a fetch task if still running and detaches its listener so any result already on its
	 * way is never delivered; null is ignored.
	 */
	public final void cancelNpTask(RssUrlFetchTask tsk) {
		if (tsk != null) {
			if (!tsk.isCancelled()) {
				tsk.cancel(true);
			}
			tsk.setAsyncTaskListener(null);
		}
	}

	/**
	 * Same as cancelNpTask, with a log line.
	 */
	public final void cancelRssOnlineTask(RssUrlFetchTask tsk) {
		if (tsk != null) {
			LogFacade.createWriter().i(logTag, "cancelRssOnlineLoadTask");
			if (!tsk.isCancelled()) {
				tsk.cancel(true);
			}
			tsk.setAsyncTaskListener(null);
		}
	}

	public final void injectViews() {
		listView = (PullToRefreshListView) findViewById(R.id.lvRssChannelContent);
		progressView = findViewById(R.id.pbRssChannelContentWait);

		gestureContainer = (GestureRelativeLayout) findViewById(R.id.mrlContainer);

		titleBar = findViewById(R.id.activityTitle);
		titleBar.setVisibility(View.VISIBLE);

		doneButton = (ImageView) findViewById(R.id.btnDone);
		doneButton.setVisibility(View.GONE);
		addButton = (TextView) findViewById(R.id.btnAdd);
		titleView = (TextView) findViewById(R.id.tvTitle);
		backButton = ((Button) findViewById(R.id.btnBack));
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);

		headerView = LayoutInflater.from(this).inflate(R.layout.rss_channel_content_header, null);
		dateLayout = (LinearLayout) headerView.findViewById(R.id.llDate);
		monthView = (TextView) headerView.findViewById(R.id.tvMonth);
		yearView = (TextView) headerView.findViewById(R.id.tvYear);
		dayView = (TextView) headerView.findViewById(R.id.tvDay);

		listView.setOnRefreshListener(this);
		// The footer holds the load-more spinner and button; both start hidden, and the spinner is
		// shown only while a load-more task runs.
		listView.attachHeader();

		footerView = LayoutInflater.from(this).inflate(com.gartetor.R.layout.listview_footer_more, listView, false);
		loadMoreView = (RelativeLayout) footerView.findViewById(R.id.rlWaitMore);
		loadMoreButton = (Button) footerView.findViewById(R.id.btnMore);

		listView.addFooterView(footerView);

		listView.setFooterDividersEnabled(false);
		loadMoreButton.setVisibility(View.GONE);
		loadMoreView.setVisibility(View.GONE);
	}

	/**
	 * 初始化
	 */
	public final void initGestureDetector() {
		// Builds a detector only when none exists; onItemClick clears the field so a fresh one is
		// built and attached when the list is shown again.
		if (gestureDetector == null) {
			gestureDetector = new GestureDetector(this, new SwipeBackListener(this) {
				@Override
				public boolean onSwipeBack() {
					// A back swipe on the list returns the result and closes the screen.
					finishWithResult();
				    return true;
				}
			});
			gestureContainer.setGestureDetector(gestureDetector);
		}
	}

	/**
	 * 初始化list
	 */
	public final void initChannelList() {
		// The channel must be passed as a parcelable extra named channelInfo; everything else is
		// keyed by its uuid.
		channelInfo = getIntent().getParcelableExtra("channelInfo");
		// Read status and cached items are stored per channel uuid.
		readStatusManager = SiteNewsCache.getInstance(getApplicationContext(), channelInfo.getUuid());
		channelItems = new ArrayList<RssChannelItemInfo>();
		adapter = new RssChannelItemAdapter(this, channelItems);
		adapter.setChannel(channelInfo.getChannel());
		adapter.setSiteDao(readStatusManager);
		adapter.setItemClickListener(this);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
	}

	/**
	 * 初始化viewpager
	 */
	public final void initViewPagerAdapter() {
		pageItems = new ArrayList<RssChannelItemInfo>();
		viewPagerAdapter = new RssViewPagerFragmentAdapter(getSupportFragmentManager(), pageItems, this);
		viewPagerAdapter.setUuid(channelInfo.getUuid());
		viewPagerAdapter.setCataId(cataId);
	}

	/**
	 * 初始化标题和收藏
	 */
	public final void initTitleAndFavorite() {
		titleView.setText(channelInfo.getChannel());
		String from = getIntent().getStringExtra("from");
		if (from != null && !from.equals("")) {
			// Position and cataId are only taken when opened from contentCenter; otherwise
			// channelPosition stays 0 and cataId null.
			if (from == "contentCenter" || from.equals("contentCenter")) {
				channelPosition = getIntent().getIntExtra("position", -1);
				cataId = getIntent().getStringExtra("cataId");
			}
		}
		int addState = channelInfo.getAddState();
		addButton.setVisibility(View.VISIBLE);
		// Add state 0 still checks the local subscription table for the current account; any other
		// state hides the add button.
		if (addState == 0) {
			if (SubscriptionDb.getInstance(this)
					.hasSubscription(channelInfo.getUuid(),
							AccountManager.getInstance().getAccount().getFid(),
							AccountManager.getInstance().getAccount().getUid())) {
				hideAddButton();
			} else {
				addButton.setText("收藏");
			}
		} else {
			hideAddButton();
		}
	}

	/**
	 * 初始化viewpager
	 */
	public final void initViewPager() {
		// Loads the current user's reading settings, creating and saving a default with font level
		// 2 when none exist, then inflates the pager, which shares viewPagerAdapter with the
		// list's data.
		dao = UserSettingDao.getInstance(getApplicationContext());
		// 查询阅读设置记录......
		readRecord = dao.getUserSetting(AccountManager.getInstance().getAccount().getUid());
		if (readRecord == null) {
			// 插入用户设置
			// 添加用户信息......
			readRecord = new RssSettings();
			readRecord.setRssFontLevel(2);
			readRecord.setUsername(AccountManager.getInstance().getAccount().getUid());
			dao.saveSetting(readRecord);
		}

		viewPagerContainer = LayoutInflater.from(this).inflate(R.layout.rss_channel_content_viewpager, null);
		viewPager = (ViewPager) viewPagerContainer.findViewById(R.id.vpReadContent);
		viewPager.setOnPageChangeListener(this);
		viewPager.setAdapter(viewPagerAdapter);
	}

	/**
	 * 显示频道
	 */
	public final void loadChannelContent() {
		// Resource type 2 takes the newspaper path; every other type is loaded as RSS.
		if (channelInfo.getResourceType() == 2) {
			LogFacade.createWriter().i(logTag, "now channel is newspaper");
			loadNewspaperContent();
		} else {
			LogFacade.createWriter().i(logTag, "now channel is rss");
			loadRssContent();
		}
	}

	/**
	 * 判断 加载更多资源的来源类型
	 */
	public void loadMore() {
		if (channelInfo.getResourceType() == 2) {
			loadMoreNewspaper();
		} else {
			loadMoreRss();
		}
	}

	public final void loadMoreNewspaper() {
		if (cancelled) {
			loadNewspaperOnlineMore();
		} else {
			loadNewspaperCacheMore();
		}
	}

	/**
	 * 加载更多报纸 本地
	 */
	public final void loadNewspaperCacheMore() {
		// Reads the next cached newspaper page. Example: pageNumber 1 becomes 2; a total of 5
		// pages re-arms load-more, a total of 2 sets reachedEnd, a total of 0 sets neither and
		// leaves load-more blocked without the end toast. Null page info undoes the increment so
		// the same page is asked for again.
		loadMoreView.setVisibility(View.VISIBLE);
		pageNumber += 1;

		newspaperCacheMoreTask = new SiteItemsTask();
		newspaperCacheMoreTask.setListener(new TaskCallback() {

			private List<RssChannelItemInfo> tempItems;

			@Override
			public void onPreExecute() {
				tempItems = new ArrayList<RssChannelItemInfo>();
			}

			@Override
			public void onUpdateProgress(Object obj) {
				collectItem(tempItems, obj);
			}

			@Override
			public void onPostExecute(Object obj) {
				if (finishing) {
					return;
				}
				addItemsToAdapters(tempItems);

				PageInfo2 pageInfo = (PageInfo2) obj;
				if (pageInfo != null) {
					if (pageInfo.getTotalPage() > pageNumber) {
						canLoadMore = false;
					} else {
						if (pageInfo.getTotalPage() > 0) {
							reachedEnd = true;
						}
					}
				} else {
					pageNumber -= 1;
				}
				loadMoreView.setVisibility(View.GONE);
			}
		});
		newspaperCacheMoreTask.setSiteDao(readStatusManager);
		newspaperCacheMoreTask.setPageNo(pageNumber);
		newspaperCacheMoreTask.execute();
	}

	/**
	 * 加载更多报纸 在线
	 */
	public final void loadNewspaperOnlineMore() {
		// Like loadNewspaperCacheMore but from the network, adding the last seen version to the
		// URL; on failure the page number is restored but load-more stays blocked, and a toast
		// appears only when there is no network.
		loadMoreView.setVisibility(View.VISIBLE);
		pageNumber += 1;

		newspaperOnlineMoreTask = new RssUrlFetchTask(context);
		String urlencode = "";
		try {
			urlencode = URLEncoder.encode(reVersion, "utf-8");
		} catch (UnsupportedEncodingException e) {
			urlencode = reVersion;
			e.printStackTrace();
		}
		String url = String.format(ApiUrls2.NP_DETAIL_LIST_URL, channelInfo.getUuid(), pageNumber, urlencode);
		newspaperOnlineMoreTask.setListener(new TaskCallback() {

			private List<RssChannelItemInfo> tempItems;

			@Override
			public void onPreExecute() {
				tempItems = new ArrayList<RssChannelItemInfo>();
			}

			@Override
			public void onUpdateProgress(Object obj) {
				collectItem(tempItems, obj);
			}

			@Override
			public void onPostExecute(Object obj) {
				if (finishing) {
					return;
				}
				addItemsToAdapters(tempItems);

				PageInfo2 pageInfo = (PageInfo2) obj;
				if (pageInfo != null) {
					if (pageInfo.getTotalPage() > pageNumber) {
						canLoadMore = false;
						if (!CommonUtils2.isNetworkAvailable(context)) {
							// More pages exist, yet offline the items come from cache, so the user
							// is told.
							CxToast.makeText(context, R.string.message_cache_without_network).show();
						}
					} else {
						if (pageInfo.getTotalPage() > 0) {
							reachedEnd = true;
						}
					}
				} else {
					pageNumber -= 1;

					if (!CommonUtils2.isNetworkAvailable(context)) {
						CxToast.makeText(context, com.gartetor.R.string.message_no_network).show();
					}
				}
				loadMoreView.setVisibility(View.GONE);
			}
		});
		newspaperOnlineMoreTask.setSiteDao(readStatusManager);
		newspaperOnlineMoreTask.setPageNo(pageNumber);
		newspaperOnlineMoreTask.execute(url, channelInfo.getChannel());
	}

	public final void loadMoreRss() {
		if (cancelled) {
			loadRssOnlineMore();
		} else {
			loadRssCacheMore();
		}
	}

	/**
	 * Cache-backed RSS paging; same page accounting as loadNewspaperCacheMore, but items go
	 * through collectCoverItem, which refreshes the list when a cover is saved.
	 */
	public final void loadRssCacheMore() {

		loadMoreView.setVisibility(View.VISIBLE);
		pageNumber += 1;

		rssLoadMoreTask = new SiteItemsTask();
		rssLoadMoreTask.setAsyncTaskListener(new TaskCallback() {

			private List<RssChannelItemInfo> tempItems;

			@Override
			public void onPreExecute() {
				TaskCallback.super.onPreExecute();
				tempItems = new ArrayList<RssChannelItemInfo>();
			}

			@Override
			public void onUpdateProgress(Object obj) {
				collectCoverItem(tempItems, obj);
			}

			@Override
			public void onPostExecute(Object obj) {
				if (finishing) {
					return;
				}
				addItemsToAdaptersNow(tempItems);

				PageInfo2 pageInfo = (PageInfo2) obj;
				if (pageInfo != null) {
					if (pageInfo.getTotalPage() > pageNumber) {
						canLoadMore = false;
					} else {
						if (pageInfo.getTotalPage() > 0) {
							reachedEnd = true;
						}
					}
				} else {
					pageNumber -= 1;
				}

				loadMoreView.setVisibility(View.GONE);
			}
		});
		rssLoadMoreTask.setSiteDao(readStatusManager);
		rssLoadMoreTask.setPageNo(pageNumber);
		rssLoadMoreTask.execute();
	}

	/**
	 * Network RSS paging. Unlike the newspaper variant, a failure both restores the page number
	 * and re-arms load-more, so the next scroll to the end retries.
	 */
	public final void loadRssOnlineMore() {
		LogFacade.createWriter().i(logTag, "loadMoreRssChannelContentOnLine");
		loadMoreView.setVisibility(View.VISIBLE);
		pageNumber += 1;

		rssOnlineMoreTask = new RssUrlFetchTask(context);
		String url = String.format(ApiUrls2.RSS_CHANNEL_ITEMS_URL, channelInfo.getUuid(), pageNumber);
		rssOnlineMoreTask.setAsyncTaskListener(new TaskCallback() {

			private List<RssChannelItemInfo> tempItems;

			@Override
			public void onPreExecute() {
				TaskCallback.super.onPreExecute();
				tempItems = new ArrayList<RssChannelItemInfo>();
			}

			@Override
			public void onUpdateProgress(Object obj) {
				collectCoverItem(tempItems, obj);
			}

			@Override
			public void onPostExecute(Object obj) {
				if (finishing) {
					return;
				}
				addItemsToAdaptersNow(tempItems);

				PageInfo2 pageInfo = (PageInfo2) obj;
				if (pageInfo != null) {
					if (pageInfo.getTotalPage() > pageNumber) {
						canLoadMore = false;
						if (!CommonUtils2.isNetworkAvailable(context)) {
							CxToast.makeText(context, R.string.message_cache_without_network).show();
						}
					} else {
						if (pageInfo.getTotalPage() > 0) {
							reachedEnd = true;
						}
					}
				} else {
					pageNumber -= 1;
					canLoadMore = false;

					if (!CommonUtils2.isNetworkAvailable(context)) {
						CxToast.makeText(context, com.gartetor.R.string.message_no_network).show();
					}
				}

				loadMoreView.setVisibility(View.GONE);
				LogFacade.createWriter().i(logTag, "loadMoreRssChannelContentOnLine onPostExecute");
			}
		});
		rssOnlineMoreTask.setSiteDao(readStatusManager);
		rssOnlineMoreTask.setPageNo(pageNumber);
		rssOnlineMoreTask.execute(url, channelInfo.getChannel());
	}

	/**
	 * 加载频道内报纸
	 */
	public final void loadNewspaperContent() {
		// Cached items are shown first when any exist, then the online first page is fetched when
		// the network is up; both may run, and a non-empty online result replaces the cached list.
		// With no cache and no network only a toast is shown and the spinner hidden.
		boolean hasCache = readStatusManager.getNewsCount() > 0;
		if (hasCache) {// 有缓存
			loadNewspaperCache();
		}

		if (CommonUtils2.isNetworkAvailable(context)) {
			loadNewspaperOnline();
		} else if (!hasCache) {
			CxToast.makeText(context, com.gartetor.R.string.message_no_network).show();
			progressView.setVisibility(View.GONE);
		}
	}

	/**
	 * 加载频道内容本地
	 */
	public final void loadNewspaperCache() {
		// Reads the first cached newspaper page; the list is emptied in onPreExecute so repeated
		// calls do not duplicate rows.
		newspaperCacheTask = new SiteItemsTask();
		newspaperCacheTask.setListener(new TaskCallback() {

			private List<RssChannelItemInfo> tempItems;

			@Override
			public void onPreExecute() {
				TaskCallback.super.onPreExecute();
				adapter.clearItems();
				tempItems = new ArrayList<RssChannelItemInfo>();
			}

			@Override
			public void onUpdateProgress(Object obj) {
				collectItem(tempItems, obj);
			}

			@Override
			public void onPostExecute(Object obj) {
				if (finishing) {
					return;
				}
				addItemsToAdapters(tempItems);

				PageInfo2 pageInfo = (PageInfo2) obj;
				// Arms load-more even when the cache was empty; the spinner is hidden only if the
				// cache reported items.
				canLoadMore = false;
				if (pageInfo != null && pageInfo.getCount() > 0) {
					progressView.setVisibility(View.GONE);
					if (tempItems.size() > 0) {
						listView.setFooterDividersEnabled(true);
					}
				}
			}
		});
		newspaperCacheTask.setSiteDao(readStatusManager);
		newspaperCacheTask.execute();
	}

	public final void loadNewspaperOnline() {
		// Any earlier first-page request is cancelled and detached so only one runs at a time.
		cancelNpTask(newspaperOnlineTask);
		loading = true;
		// Always page 1 with an empty version string.
		String url = String.format(ApiUrls2.NP_DETAIL_LIST_URL, channelInfo.getUuid(), 1, "");
		LogFacade.createWriter().i(logTag, "loadNPChannelContentOnLine" + " url:" + url);
		newspaperOnlineTask = new RssUrlFetchTask(this);
		newspaperOnlineTask.setListener(new TaskCallback() {

			private List<RssChannelItemInfo> tempItems;

			@Override
			public void onPreExecute() {
				TaskCallback.super.onPreExecute();
				tempItems = new ArrayList<RssChannelItemInfo>();
			}

			@Override
			public void onUpdateProgress(Object obj) {
				collectItem(tempItems, obj);
			}

			@Override
			public void onPostExecute(Object obj) {
				if (finishing) {
					return;
				}
				PageInfo2 pageInfo = (PageInfo2) obj;
				if (pageInfo != null) {
					// No-data toast only when the server returned nothing and the list, including
					// any cached rows, is empty.
					if (pageInfo.getCount() == 0 && adapter.getCount() == 0) {
						CxToast.makeText(context, R.string.message_no_data).show();
					}
					pubDate = pageInfo.getPubDate();
					// The publish date is shown only for a channel in add state 2.
					if (channelInfo.getAddState() == 2 && pubDate != null && !pubDate.equals("")) {
						showPubDate(pubDate);
						dayView.setVisibility(View.VISIBLE);
						dateLayout.setVisibility(View.VISIBLE);
					}
					if (tempItems.size() > 0) {
						listView.setFooterDividersEnabled(true);
					}
				} else { // 网络请求失败
					if (adapter.getCount() == 0) {
						if (!CommonUtils2.isNetworkAvailable(context)) {
							CxToast.makeText(context, com.gartetor.R.string.message_no_network).show();
						}
					}
				}
				canLoadMore = false;
				progressView.setVisibility(View.GONE);
				// Non-empty online results clear the cached rows and all paging state before being
				// added; an empty result leaves the cached list in place.
				if (tempItems.size() > 0) {
					cancelLoadTasks();
					addItemsToAdaptersNow(tempItems);
				}
				// Ends the pull-to-refresh spinner when this load was started by onRefresh.
				if (listView.isRefreshing()) {
					listView.onRefreshComplete();
				}
				loading = false;
			}
		});
		newspaperOnlineTask.setSiteDao(readStatusManager);
		newspaperOnlineTask.execute(url, channelInfo.getChannel());
	}

	/**
	 * 加载频道内容
	 */
	public final void loadRssContent() {
		// Same cache-then-network flow as loadNewspaperContent, for RSS.
		boolean hasCache = readStatusManager.getNewsCount() > 0;
		if (hasCache) {// 有缓存
			loadRssCache();
		}

		if (CommonUtils2.isNetworkAvailable(context)) {
			loadRssOnline();
		} else if (!hasCache) {
			CxToast.makeText(context, com.gartetor.R.string.message_no_network).show();
			progressView.setVisibility(View.GONE);
		}
	}

	/**
	 * 加载缓存中网页
	 */
	public final void loadRssCache() {
		// Reads the first cached RSS page; clears the list first so a reload does not duplicate
		// rows.
		rssCacheTask = new SiteItemsTask();
		rssCacheTask.setAsyncTaskListener(new TaskCallback() {

			private List<RssChannelItemInfo> tempItems;

			@Override
			public void onPreExecute() {
				adapter.clearItems();
				tempItems = new ArrayList<RssChannelItemInfo>();
			}

			@Override
			public void onUpdateProgress(Object obj) {
				collectCoverItem(tempItems, obj);
			}

			@Override
			public void onPostExecute(Object obj) {
				if (finishing) {
					return;
				}
				addItemsToAdaptersNow(tempItems);
				PageInfo2 pageInfo = (PageInfo2) obj;
				canLoadMore = false;
				if (pageInfo != null && pageInfo.getCount() > 0) {
					progressView.setVisibility(View.GONE);
					if (tempItems.size() > 0) {
						listView.setFooterDividersEnabled(true);
					}
				}
			}
		});
		rssCacheTask.setSiteDao(readStatusManager);
		rssCacheTask.execute();
	}

	/**
	 * 在线加载网页
	 */
	public final void loadRssOnline() {
		LogFacade.createWriter().i(logTag, "loadRssChannelContentOnLine");
		loading = true;
		String url = "";
		// Resource types 16 and 17 fetch from the channel's own image URL field; other types use
		// the channel items endpoint with page 1.
		if (channelInfo.getResourceType() == 17 || channelInfo.getResourceType() == 16) {
			url = channelInfo.getImgUrl();
		} else {
			url = String.format(ApiUrls2.RSS_CHANNEL_ITEMS_URL, channelInfo.getUuid(), 1);
		}
		LogFacade.createWriter().i(logTag, "" + url);
		rssOnlineTask = new RssUrlFetchTask(context);
		// Unlike loadNewspaperOnline, no earlier request is cancelled here; onRefresh cancels it
		// before calling in.
		rssOnlineTask.setAsyncTaskListener(new TaskListener() {

			private List<RssChannelItemInfo> tempItems;

			@Override
			public void onPreExecute() {
				tempItems = new ArrayList<RssChannelItemInfo>();
			}

			@Override
			public void onUpdateProgress(Object obj) {
				collectCoverItem(tempItems, obj);
			}

			@Override
			public void onPostExecute(Object obj) {
				if (finishing) {
					return;
				}
				PageInfo2 pageInfo = (PageInfo2) obj;
				// Warns about no data only when the server answered with zero items and nothing is
				// listed.
				if (pageInfo != null && pageInfo.getCount() == 0 && adapter.getCount() == 0) {
					CxToast.makeText(context, R.string.message_no_data).show();
				}

				if (tempItems.size() > 0) {
					cancelLoadTasks();
					addItemsToAdaptersNow(tempItems);
					listView.setFooterDividersEnabled(true);
				}
				canLoadMore = false;
				progressView.setVisibility(View.GONE);
				if (listView.isRefreshing()) {
					listView.onRefreshComplete();
				}
				loading = false;
				LogFacade.createWriter().i(logTag, "loadRssChannelContentOnLine onPostExecute");
			}
		});
		rssOnlineTask.setSiteDao(readStatusManager);
		rssOnlineTask.execute(url, channelInfo.getChannel());
	}

	/**
	 * Appends a batch to the list adapter and pager adapter so list position and page index match,
	 * then empties the batch.
	 */
	public final void addItemsToAdapters(List<RssChannelItemInfo> tempChannelList) {
		adapter.addItems(tempChannelList);
		adapter.notifyDataSetChanged();

		viewPagerAdapter.addChannelItems(tempChannelList);
		viewPagerAdapter.notifyDataSetChanged();
		tempChannelList.clear();
	}

	/**
	 * Called per item on progress: adds it to the batch, records its version string when
	 * non-empty, and downloads the cover to the item's cache path when that path is non-empty and
	 * no file exists there yet.
	 */
	public final void collectItem(List<RssChannelItemInfo> tempChannelList, Object obj) {
		RssChannelItemInfo item = (RssChannelItemInfo) obj;
		tempChannelList.add(item);
		if (!StringUtils3.isEmpty(item.getReVersion())) {
			reVersion = item.getReVersion();
		}
		String cover = item.getIphCover();

		final String cachePath = CacheFileUtil.getImagePath(item.getId());
		if (!StringUtils3.isEmpty(cachePath)) {
			File file = new File(cachePath);
			if (!file.exists()) {
				imageLoader.loadImage(cover, new ImageLoadingListener2() {

					@Override
					public void onComplete(String imageUri, View view, Bitmap loadedImage) {
						if (loadedImage != null) {
							ImageLoader2.saveBitmap(loadedImage, cachePath);
						}
					}
				});
			}
		}

	}

	/**
	 * Same handover as addItemsToAdapters, with both adapters filled before either is notified.
	 */
	public final void addItemsToAdaptersNow(final List<RssChannelItemInfo> tempChannelList) {
		adapter.addItems(tempChannelList);
		viewPagerAdapter.addChannelItems(tempChannelList);
		adapter.notifyDataSetChanged();
		viewPagerAdapter.notifyDataSetChanged();
		tempChannelList.clear();
	}

	/**
	 * Per-item progress handler for RSS tasks: skips a null item or batch, and once a missing
	 * cover is downloaded and saved, refreshes the list so the row can show it.
	 */
	public final void collectCoverItem(List<RssChannelItemInfo> tempChannelList, Object obj) {
		RssChannelItemInfo item = (RssChannelItemInfo) obj;
		if (item == null) {
			return;
		}

		if (tempChannelList == null) {
			return;
		}
		tempChannelList.add(item);
		String url = item.getIphCover();

		final String cachePath = CacheFileUtil.getImagePath(item.getId());
		if (!StringUtils3.isEmpty(cachePath)) {
			File file = new File(cachePath);
			if (!file.exists()) {
				imageLoader.loadImage(url, new ImageLoadingListener2() {

					@Override
					public void onComplete(String imageUri, View view, Bitmap loadedImage) {
						if (loadedImage != null) {
							ImageLoader2.saveBitmap(loadedImage, cachePath);
							adapter.notifyDataSetChanged();
						}
					}
				});
			}
		}
	}

	/**
	 * Lets the first-article hint appear again 2 seconds later. The flag is written on the UI
	 * thread.
	 */
	public final void scheduleHideFirstHint() {
		viewFlipper.postDelayed(new Runnable() {

			@Override
			public void run() {
				firstHintShown = false;
			}
		}, 2000);
	}

	// ///////////////////////////////////////////////////////////////////////////////
	// // UI event handler
	// ///////////////////////////////////////////////////////////////////////////////
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		NBSGestureInstrument.dispatchTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	public final void showPubDate(String text) {
		// Expects exactly three dot-separated parts, such as X.Y.Z giving year X, month Y with 月
		// appended, and day Z; any other count leaves the date views unchanged.
		String[] texts = text.split("\\.");
		if (texts.length == 3) {
			monthView.setText(texts[1] + "月");
			yearView.setText(texts[0]);
			dayView.setText(texts[2]);
		}
	}

	public final void hideAddButton() {
		addButton.setVisibility(View.GONE);
	}

	/**
	 * Returns whether a subscription was added, the channel (with its current add state) and the
	 * caller's position, then closes; finishing blocks task callbacks that arrive afterwards.
	 */
	public final void finishWithResult() {
		Intent intent = new Intent();
		intent.putExtra("isAdded", addedFlag);
		intent.putExtra("channelInfo", channelInfo);
		intent.putExtra("position", channelPosition);
		setResult(RESULT_OK, intent);

		finish();
		finishing = true;
	}

	@Override
	public int getOnItemClickPosition() {
		return selectedPosition;
	}

	@Override
	public void onItemClick(final RssChannelItemInfo item, int position) {
		if (item == null) {
			return;
		}
		// Positions outside the current list are ignored.
		if (position >= 0 && position < channelItems.size()) {
			selectedPosition = position;
			String id = item.getId();
			if (readStatusManager != null) {
				boolean unread = true;
				RssSiteInfo siteInfo = readStatusManager.getNews(id);
				String alreadyReaded = null;

				if (siteInfo != null) {
					alreadyReaded = siteInfo.getAlreadyReadedUsers();
				}
				// Read status is a string of user ids checked with contains; the item is marked
				// read only if the current uid is not already in it.
				if (alreadyReaded != null && alreadyReaded.contains(AccountManager.getInstance().getAccount().getUid())) {
					unread = false;
				}
				if (unread) {
					readStatusManager.markAsRead(id, AccountManager.getInstance().getAccount().getUid());
				}
			}
			showingArticle = true;
			// The pager is created and added to the flipper on the first tap only, and reused
			// afterwards.
			if (viewPager == null) {
				initViewPager();
				viewFlipper.addView(viewPagerContainer);
			}

			// Clearing the field makes initGestureDetector build a new detector when the list is
			// shown again.
			gestureDetector = null;
			viewPager.setCurrentItem(position);
			showArticlePage();
		}

	}

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v);
		int id = v.getId();
		if (id == R.id.btnMore) {
			loadMore();
		} else if (id == R.id.btnAdd) {
			// The add button doubles as a discuss-in-group button; its text decides which action
			// runs.
			if (StringUtils3.contains(addButton.getText().toString(),
					getString(com.gartetor.R.string.discuss_to_group))) {
				openTopicList();
			} else {
				// Otherwise the user picks a folder and the subscription is added into it.
				ResourceFolderDialog dialog = new ResourceFolderDialog(this);
				dialog.setOnDialogPositiveListener(new FolderMoveDialog.OnFolderSelectListener() {
					@Override
					public void onFolderSelected(long folderId, Resource folder) {
						addSubscription(folderId);
					}
				});
				dialog.showRoot();
			}
		} else if (id == R.id.btnBack) {
			onBackPressed();
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	@Override
	public void onBackPressed() {
		// Handles a pending return to the list with a plain fade, leaving showingArticle true.
		if (pendingBackToList) {
			pendingBackToList = false;
			showingArticle = true;
			showPreviousPage();
			return;
		}

		// From the article pager, slide back to the list and refresh it so read marks show; from
		// the list, leave the screen.
		if (showingArticle) {
			showingArticle = false;
			showPreviousPageAnimated();
			adapter.notifyDataSetChanged();
			initGestureDetector();
		} else {
			finishWithResult();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh always reloads the first page from the network.
		LogFacade.createWriter().i(logTag, "onRefresh");
		canLoadMore = false;
		// The first-page tasks are cancelled only while a load is in progress. Load-more tasks are
		// cancelled in every case, since a fresh first page replaces the list and cancelLoadTasks
		// then resets pageNumber to 1. cancelNpTask and
		// cancelRssOnlineTask also detach the listeners, so late results are dropped.
		if (loading) {
			loading = false;
			cancelNpTask(newspaperOnlineTask);
			cancelRssOnlineTask(rssOnlineTask);
		}
		cancelNpTask(newspaperOnlineMoreTask);
		cancelRssOnlineTask(rssOnlineMoreTask);
		if (channelInfo.getResourceType() == 2) {
			LogFacade.createWriter().i(logTag, "now channel is newspaper");
			loadNewspaperOnline();
		} else {
			LogFacade.createWriter().i(logTag, "now channel is rss");
			loadRssOnline();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 100 refreshes the list for a result code of 0 or RESULT_OK.
		if (requestCode == 100 && (resultCode == 0 || resultCode == RESULT_OK)) {
			adapter.notifyDataSetChanged();
		}
		if (requestCode == 200) {
			awaitingResult = false;
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		cloudService = (ResourceCloudService.ServiceBinder) service;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		// Last row visible, more than two rows (the footer counts), load-more armed and no
		// first-page load running: lock the latch and load. Example: 20 rows with rows 12 to 19
		// visible gives 12 + 8 = 20, so a page is requested.
		if (totalItemCount == firstVisibleItem + visibleItemCount && totalItemCount > 2 && !canLoadMore && !loading) {
			LogFacade.createWriter().i(logTag, "onScroll totalItemCount:" + totalItemCount + ", firstVisibleItem:"
					+ firstVisibleItem + ", visibleItemCount:" + visibleItemCount);
			canLoadMore = true;
			loadMore();
		} else if (totalItemCount == firstVisibleItem + visibleItemCount && reachedEnd == true) {
			CxToast.makeText(context, R.string.message_last_article).show();
			// 滑到此处时 显示列表已经全部显示完毕
		}
	}

	@Override
	public void onPageSelected(int position) {
		NBSActionInstrumentation.onPageSelectedEnter(position, this);
		// Assumes position is within pageItems. An id with no record in the cache is treated as
		// unread.
		String id = pageItems.get(position).getId();
		RssSiteInfo siteInfo = readStatusManager.getNews(id);
		String alreadyReaded = siteInfo != null ? siteInfo.getAlreadyReadedUsers() : null;
		boolean unread = true;
		if (alreadyReaded != null && alreadyReaded.contains(AccountManager.getInstance().getAccount().getUid())) {
			unread = false;
		}
		if (unread) {
			readStatusManager.markAsRead(id, AccountManager.getInstance().getAccount().getUid());
		}
		NBSActionInstrumentation.onPageSelectedExit();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Resting on the first page while showing an article and after a drag shows the
		// first-article hint once, until scheduleHideFirstHint or a move off page 0 resets it.
		if (position == 0 && positionOffsetPixels == 0 && showingArticle && pageScrolling && !firstHintShown) {
			CxToast.makeText(this, getString(R.string.message_fisrt_article)).show();
			firstHintShown = true;
			scheduleHideFirstHint();
		} else if (position == pageItems.size() - 1 && positionOffsetPixels == 0 && !canLoadMore) {
			canLoadMore = true;
			loadMore();
		} else if (position == pageItems.size() - 1 && positionOffsetPixels == 0 && canLoadMore == true
				&& reachedEnd == true && pageScrolling) {
			CxToast.makeText(context, R.string.message_last_article).show();
		}
		if (position != 0) {
			firstHintShown = false;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// pageScrolling is true from drag start until settling; idle leaves it unchanged.
		if (state == ViewPager.SCROLL_STATE_DRAGGING) {
			pageScrolling = true;
		} else if (state == ViewPager.SCROLL_STATE_SETTLING) {
			pageScrolling = false;
		}
	}

	// ///////////////////////////////////////////////////////////////////////////////
	// // animation
	// ///////////////////////////////////////////////////////////////////////////////
	public void showNextPage() {
		// Fade transition to the next flipper child.
		viewFlipper.setInAnimation(this, android.R.anim.fade_in);
		viewFlipper.setOutAnimation(this, android.R.anim.fade_out);
		viewFlipper.showNext();
	}

	public final void showPreviousPageAnimated() {
		// Slide transition from the article pager back to the list.
		viewFlipper.setInAnimation(this, com.gartetor.R.anim.scale_in_left);
		viewFlipper.setOutAnimation(this, com.gartetor.R.anim.slide_out_right);
		viewFlipper.showPrevious();
	}

	public final void showArticlePage() {
		// Slides the pager in; onItemClick has already marked the tapped item read, so page-change
		// events are paused until the animation ends.
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				viewPager.setOnPageChangeListener(null);// 不监听pageselected，以免在翻页之前就标为已读
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				viewPager.setOnPageChangeListener(RssChannelContentActivity.this);
			}
		});
		viewFlipper.setInAnimation(animation);
		viewFlipper.setOutAnimation(this, com.gartetor.R.anim.scale_out_left);
		viewFlipper.showNext();
	}

	public final void showPreviousPage() {// 上一页，返回
		// Fade transition back to the list.
		viewFlipper.setInAnimation(this, android.R.anim.fade_in);
		viewFlipper.setOutAnimation(this, android.R.anim.fade_out);
		viewFlipper.showPrevious();
	}

	@Override
	public void onAddChannel(final RssChannelInfo channelInfo, String cataId, int poistion, long folderId) {
		RssPrefs.setSubscriptionVersion(context, System.currentTimeMillis());
		addedFlag = true;
		if (cloudService != null) {
			cloudService.addToFolder(channelInfo, folderId);
		}
		// Only when that channel is the one shown here are the add state and header updated,
		// posted to the view so they run on its thread.
		if (channelInfo.getUuid().equals(this.channelInfo.getUuid())) {
			this.channelInfo.setAddState(2);

			dateLayout.post(new Runnable() {
				public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

				@Override
				public void run() {
					NBSRunnableInstrumentation.preRunMethod(this);
					hideAddButton();
					if (pubDate != null && !pubDate.equals("")) {
						showPubDate(pubDate);
						dateLayout.setVisibility(View.VISIBLE);
						dayView.setVisibility(View.VISIBLE);
					}
					NBSRunnableInstrumentation.sufRunMethod(this);
				}
			});
		}
	}

	public final void addSubscription(final long retID) {
		// Hides the button and sets add state 1 at once; the task's callback then sets state 2,
		// shows the publish date if known, and files the channel in the chosen folder.
		CxToast.makeText(context, R.string.add_subscription).show();
		hideAddButton();
		channelInfo.setAddState(1);
		AddChannelTask task = new AddChannelTask(this, channelDataManager);
		task.setCallback(new TaskCallback() {

			@Override
			public void onPostExecute(Object obj) {
				channelInfo.setAddState(2);
				if (pubDate != null && !pubDate.equals("")) {
					showPubDate(pubDate);
					dateLayout.setVisibility(View.VISIBLE);
					dayView.setVisibility(View.VISIBLE);
				}

				RssPrefs.setSubscriptionVersion(context, System.currentTimeMillis());
				addedFlag = true;
				if (cloudService != null) {
					cloudService.addToFolder(channelInfo, retID);
				}
			}
		});
		task.execute(channelInfo);
		// Runs right after the task is started, without waiting for it to finish.
		ActivityUtils.notifySubscribed(context);
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
	}

	public final void openTopicList() {
		Intent intent = new Intent(this, TopicListActivity.class);
		Bundle bundle = new Bundle();
		// Passes the channel as a group payload built from its uuid, the channel code and its
		// name, with from set to 5.
		String cpi = GroupMessageCodes.buildPayload(channelInfo.getUuid(), GroupMessageCodes.CHANNEL_CODE,
				channelInfo.getChannel());
		bundle.putString("groupInfo4Res", cpi);
		bundle.putInt("from", 5);
		intent.putExtras(bundle);
		startActivity(intent);
	}
}
