package com.elnoren.mobile.contentcenter.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.android.widget.CxToast;
import com.elnoren.core.DefaultActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.ApiUrls2;
import com.elnoren.mobile.R;
import com.elnoren.mobile.rss.RssCataInfo;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.rss.RssCloudService;
import com.elnoren.mobile.rss.ui.RssChannelContentActivity;
import com.elnoren.mobile.widget.SimpleAnimationListener;
import com.gartetor.loader.SSImageLoader;
import com.gartetor.loader.LoadingException;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.SwipeBackListener;
import com.gartetor.widget.GestureRelativeLayout;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import image.ImageLoadListener;

import resource.cache.CacheFileUtil;

import app.util4.CommonUtils2;

import app.rss.PageInfo2;

import app.favorite.SubscriptionDb;

import albezo.LoadCallback;
import albezo.RssCataTask;
import albezo.RssChannelTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 内容中心 Activity
 * 
 */
@NBSInstrumented
public class ContentCenterMainActivity extends DefaultActivity implements View.OnClickListener, AbsListView.OnScrollListener,
				GestureDetector.OnGestureListener, ServiceConnection, RssChannelAdapter.SubscriptionListener {
	public static final int SWIPE_MIN_VELOCITY = 50;
	public static final int SWIPE_MIN_DISTANCE = 50;

	
	public Context appContext;
	public TextView titleView;
	public ImageView doneButton;
	public ListView contentList;
	public View waitProgress;
	public View contentCenterLayout;
	public GestureRelativeLayout subContainer;
	public GestureDetector gestureDetector;
	public RssCloudService.LocalBinder cloudService;

	public final int baseIndex = 0;

	public int startIndex = 1;

	public final String tag = ContentCenterMainActivity.class.getSimpleName();

	public RssCataAdapter cataAdapter;
	public RssCataInfo currentCata;
	public RssChannelAdapter channelAdapter;

	public List<RssCataInfo> cataList;
	public List<RssChannelInfo> channelList;

	public ArrayList<View> pageStack;

	public Animation slideInAnim, slideOutAnim, scaleInAnim, scaleOutAnim;

	public boolean animating;
	public boolean atListTop;
	public RssCataTask cataTask;
	public RssChannelTask subContentTask;
	public LoadCallback contentListener;
	public SubscriptionDb cacheManager;
	public SSImageLoader imageLoader = SSImageLoader.getInstance();

	public class SubListHolder {
		public boolean loaded = false;
		// 页数
		public int pageNumber = 1;
		public boolean canLoadMore = true;

		public TextView titleView;
		public ListView listView;
		public Button addLibraryButton;

		public View progressView;
		public View footerView;
		public RelativeLayout waitMoreLayout;
		public int totalCount;
	}

	public final void injectViews() {
		subContainer = (GestureRelativeLayout) findViewById(R.id.subscriptionContentConter);
		contentCenterLayout = findViewById(R.id.llContentCenter);
		titleView = (TextView) findViewById(R.id.tvTitle);
		contentList = (ListView) findViewById(R.id.lvContent);
		doneButton = (ImageView) findViewById(R.id.btnDone);
		waitProgress = findViewById(R.id.pbContentWait);
	}

	/**
	 * This marks a page as finished. canLoadMore set to true blocks further paging, and clearing
	 * the progress and footer references makes late callbacks skip their visibility updates.
	 */
	public void resetHolder(SubListHolder holder) {
		holder.canLoadMore = true;
		holder.progressView = null;
		holder.waitMoreLayout = null;
		holder.loaded = true;
	}

	/** 新建一个SubListPage */
	public final SubListHolder createSubPage() {
		SubListHolder holder = new SubListHolder();

		// Each sub-page gets its own holder, stored as the tag on both the root view and its
		// ListView. onScroll and removeSubPageView read it back from those tags.
		View child = LayoutInflater.from(ContentCenterMainActivity.this).inflate(R.layout.content_center_sublist, null);
		holder.titleView = (TextView) child.findViewById(R.id.tvTitle);
		holder.listView = (ListView) child.findViewById(R.id.lvContent);
		
		holder.addLibraryButton = (Button) child.findViewById(R.id.addLibrary);
		holder.progressView = child.findViewById(R.id.pbSubContentWait);
		holder.progressView.setVisibility(View.VISIBLE);

		holder.footerView = LayoutInflater.from(ContentCenterMainActivity.this).inflate(com.gartetor.R.layout.listview_footer_more,
						null);

		holder.waitMoreLayout = (RelativeLayout) holder.footerView.findViewById(R.id.rlWaitMore);


		Button showMore = (Button) holder.footerView.findViewById(R.id.btnMore);
		showMore.setVisibility(View.GONE);
		holder.waitMoreLayout.setVisibility(View.GONE);
		// The footer is added before any adapter is set, because older ListView versions ignore
		// footers added after setAdapter.
		holder.listView.addFooterView(holder.footerView);
		holder.listView.setTag(holder);
		holder.listView.setFooterDividersEnabled(false);
		// The activity itself receives scroll events for every sub-list. The main catalogue list
		// uses its own listener instead.
		holder.listView.setOnScrollListener(this);
		
		child.setTag(holder);
		// inflated without a parent, the page keeps no size of its own: it covers the main page, as the page it slides over
		subContainer.addView(child, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		pageStack.add(child);
		return holder;
	}

	@Override
	public void onChannelAdded(RssChannelInfo info, long objId) {
		// Actions are recorded only once the service is bound. The subscription-changed notice is
		// sent either way.
		if (cloudService != null)
			cloudService.recordAction(currentCata.getCataId(), info.getUuid(), info.getChannel(), info.getResourceType());
		ActivityUtils.notifyChanged(appContext);
	}

	@Override
	public void onChannelRemoved(RssChannelInfo deletedInfo) {
		if (cloudService != null && deletedInfo != null) {
			cloudService.deleteHistory(deletedInfo.getCataId(), deletedInfo.getUuid(), deletedInfo.getResourceType());
			// The cached cover file is removed with the history, but only when the service is
			// bound.
			String cover = CacheFileUtil.getImagePath(deletedInfo.getImgUrl());
			if (!StringUtils3.isEmpty(cover)) {
				File coverFile = new File(cover);
				if (coverFile.exists())
					coverFile.delete();
			}
		}
	}

	private class ChannelItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			// The position can point at the footer row, which lies past the end of channelList, so
			// such clicks are ignored.
			if (position >= channelList.size())
				return;
			RssChannelInfo info = channelList.get(position);
			Intent intent = new Intent(appContext, RssChannelContentActivity.class);
			intent.putExtra("channelInfo", info);
			intent.putExtra("from", "contentCenter");
			intent.putExtra("position", position);
			// startActivityForResult uses request code 0. onActivityResult matches on that code to
			// update add states.
			intent.putExtra("cataId",currentCata.getCataId());
			startActivityForResult(intent, 0);
		}
	}
	
	public final void removeSubPageView(final View vSubContent) {
		SubListHolder holder = (SubListHolder) vSubContent.getTag();
		resetHolder(holder);
		// The view is removed in a posted runnable rather than directly. This keeps it out of the
		// container while the animation's end callback is still being dispatched.
		Handler handler = new Handler();
		Runnable run = new Runnable() {
			@Override
			public void run() {
				subContainer.removeView(vSubContent);
			}
		};
		handler.post(run);		
		animating = false;
		// The page leaves the stack at once, even though the view is removed later. getTopPage and
		// showPage then see the page beneath it as the top.
		pageStack.remove(vSubContent);
	}

	public final SubListHolder getTopPage() {
		return (SubListHolder) pageStack.get(pageStack.size() - 1).getTag();
	}

	/** 新建一个内容页面 */
	public final SubListHolder createChannelPage(int resourceType) {
		channelList = new ArrayList<RssChannelInfo>();
		channelAdapter = new RssChannelAdapter(appContext, channelList);
		channelAdapter.setChannel(resourceType);
		channelAdapter.setCollectionsDao(cacheManager);
		channelAdapter.setSubscriptionListener(this);
		SubListHolder holder = createSubPage();
		holder.listView.setAdapter(channelAdapter);
		
		holder.listView.setOnItemClickListener(new ChannelItemClickListener());
		return holder;
	}

	/**
	 * 加载子页面的内容，进入动画结束后才开始请求
	 * 
	 * @param holder
	 */
	public void loadSubContent(final SubListHolder holder) {
		// Only one channel task may run at a time. Cancelling the previous one keeps its callbacks
		// from filling the new page's adapter.
		if (subContentTask != null)
			subContentTask.cancel(true);
		subContentTask = new RssChannelTask(appContext);
		TaskCallback callback = new TaskCallback() {
			@Override
			public void onPreExecute() {
				channelAdapter.clearChannels();
				holder.listView.setFooterDividersEnabled(false);
			}

			@Override
			public void onUpdateProgress(Object progress) {
				cacheCover(progress);
			}
			
			@Override
			public void onPostExecute(Object result) {
				channelAdapter.notifyDataSetChanged();
				// 获取totalpage,如果只有一页.不显示底部更多菜单
				PageInfo2 pageInfo  = (PageInfo2) result;
				int totalPage = pageInfo.getTotalPage();
				// If more pages remain, paging is re-armed by clearing canLoadMore. Otherwise the
				// footer is dropped, so a single page shows no "more" row.
				if (totalPage > holder.pageNumber) {
					holder.canLoadMore = false;
				} else {
					holder.listView.removeFooterView(holder.footerView);
				}
				if (holder.progressView != null)
					holder.progressView.setVisibility(View.GONE);
				// totalCount takes the per-page size, not an overall count. onScroll compares it
				// with the visible row count to detect a first page short enough to fit without
				// scrolling.
				holder.totalCount = pageInfo.getNumPerPage();
			}
		};
		subContentTask.setListener(callback);
		subContentTask.setCollectionsDao(cacheManager);
		// The request is deferred until showPage's slide-in animation ends, which calls onLoaded.
		// The listener must be assigned before showPage(true) runs.
		contentListener = new LoadCallback() {
			@Override
			public void onLoaded() {				
				String getUrl;							
				// The request uses the current catalogue, a fixed 5 as the per-page or type
				// argument, and the holder's page number, which is 1 on a fresh page.
				getUrl = ApiUrls.getScribeCataResPageUrl(currentCata.getCataId(), 5, holder.pageNumber);	
				subContentTask.execute(new String[] { getUrl });
			}

			@Override
			public void onFailed() {
				subContentTask.cancel(true);
			}
		};
		showPage(true);
	}

	
	/**
	 * 缓存封面图到本地,在onUpdateProgress中调用
	 * 
	 * @param channel
	 *            RssChannelInfo
	 */
	public final void cacheCover(Object channel) {
		RssChannelInfo info = (RssChannelInfo) channel;
		channelAdapter.addChannel(info);

		// The channel is always added to the adapter, even when it has no image URL or uuid. Only
		// the cover caching is skipped in that case.
		if (info.getImgUrl() == null || info.getImgUrl().equals("") || info.getUuid() == null
						|| info.getUuid().equals("")) {
			return;
		}

		String path = CacheFileUtil.getImagePath(info.getImgUrl());
		if (StringUtils3.isBlank(path))
			return;
		File file = new File(path);
		// A cover is downloaded only when no cached file exists at the path. After saving it, the
		// list is redrawn so the new image shows.
		if (!file.exists()) {
			final String coverUrl = info.getImgUrl();
			final String imagePath = path;
			imageLoader.loadImage(coverUrl, new ImageLoadListener() {

				@Override
				public void onStarted(String imageUri, View view) {
				}

				@Override
				public void onFailed(String imageUri, View view, LoadingException cause) {
				}

				@Override
				public void onComplete(String imageUri, View view, Bitmap loadedImage) {
					if (loadedImage != null) {
						ImageLoader2.saveBitmap(loadedImage, imagePath);
						channelAdapter.notifyDataSetChanged();
					}
				}

				@Override
				public void onCancelled(String imageUri, View view) {
				}
			});
		}
	}

	

	/**
	 * 显示进入或推出动画
	 * 
	 * @param forward
	 *            是否进入动画
	 */
	public final void showPage(boolean forward) {
		// While an animation runs, both forward and back requests are ignored. animating is set in
		// onAnimationStart and cleared on slide-in end or in removeSubPageView.
		if (animating)
			return;
		int size = pageStack.size();
		// The stack must hold at least two pages here: the top page animates and the one beneath
		// it is scaled. Callers check pageStack.size() > 1, or push a page first.
		final View enterPage = pageStack.get(size - 1);
		View exeitPage = pageStack.get(size - 2);
		if (forward) {
			enterPage.setVisibility(View.VISIBLE);
			enterPage.startAnimation(slideInAnim);
			// The listener is set on the shared animation object, so each call replaces the
			// previous listener. Only one forward transition can report at a time.
			slideInAnim.setAnimationListener(new SimpleAnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					// 重新允许用户操作
					animating = false;
					if (contentListener != null)
						contentListener.onLoaded();
				}

				@Override
				public void onAnimationStart(Animation animation) {
					animating = true;
				}
			});
			exeitPage.startAnimation(scaleOutAnim);
		} else {
			enterPage.clearAnimation();
			enterPage.startAnimation(slideOutAnim);
			slideOutAnim.setAnimationListener(new SimpleAnimationListener() {

				@Override
				public void onAnimationEnd(Animation animation) {
					removeSubPageView(enterPage);
				}

				@Override
				public void onAnimationStart(Animation animation) {
					animating = true;
				}
			});
			exeitPage.startAnimation(scaleInAnim);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		ActivityUtils.onPause(appContext);
	}

	@Override
	public void onResume() {
		super.onResume();
		ActivityUtils.onResume(appContext);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_center_main);
		appContext = this;
		injectViews();
		cacheManager = SubscriptionDb.getInstance(getApplicationContext());
		
		slideInAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
		slideOutAnim = AnimationUtils.loadAnimation(this, com.gartetor.R.anim.slide_out_right);
		scaleInAnim = AnimationUtils.loadAnimation(this, com.gartetor.R.anim.scale_in_left);
		scaleOutAnim = AnimationUtils.loadAnimation(this, com.gartetor.R.anim.scale_out_left);

		titleView.setText("内容中心");
		doneButton.setOnClickListener(this);
		pageStack = new ArrayList<View>();
		pageStack.add(contentCenterLayout);

		cataList = new ArrayList<RssCataInfo>();
		cataAdapter = new RssCataAdapter(this, cataList);
		contentList.setAdapter(cataAdapter);

		contentList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (firstVisibleItem == 0) {
					atListTop = true;
				} else {
					atListTop = false;
				}
			}
		});
		contentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (checkNetwork())
					return;
				if (animating)
					return;
				// Pages are pushed only for resource type 5. For other types the title below is
				// set on whatever page is already on top, which may be the main page.
				currentCata = cataList.get(position);

				int resourceType = currentCata.getResourceType();
				if (resourceType == 5) {
					loadSubContent(createChannelPage(resourceType));
				}
				// When no page was pushed, getTopPage returns the main layout's tag. That tag is
				// not a SubListHolder.
				if (getTopPage() != null && getTopPage().titleView != null) {
					getTopPage().titleView.setText(cataAdapter.getItem(position).getCataName());
				}
			}
		});

		gestureDetector = new GestureDetector(this, new SwipeBackListener(this) {
			@Override
			public boolean onSwipeBack() {
				// A swipe pops a sub-page when one exists. Either way the result of the base
				// listener is returned.
				if (pageStack.size() > 1) {
					showPage(false);
				}
				return super.onSwipeBack();
			}
		});
		subContainer.setGestureDetector(gestureDetector);

		cataTask = new RssCataTask(this);
		TaskCallback callback = new TaskCallback() {
			@Override
			public void onPreExecute() {
				cataAdapter.clearCatas();
			}

			@Override
			public void onUpdateProgress(Object progress) {
				RssCataInfo info = (RssCataInfo) progress;
				cataAdapter.addCata(info);
				cataAdapter.notifyDataSetChanged();
			}

			@Override
			public void onPostExecute(Object result) {
				waitProgress.setVisibility(View.GONE);
			}
		};
		cataTask.setListener(callback);
		cataTask.execute();
		// Flag 0 binds without creating the service. cloudService stays null until the service is
		// running, which is why the channel callbacks check it.
		bindService(new Intent(this, RssCloudService.class), this, 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0 && data != null) {
			boolean isAdded = data.getBooleanExtra("isAdded", false);
			// A position of -1 means none was returned, and the entry is then located by matching
			// uuid instead.
			int position = data.getIntExtra("position", -1);
			RssChannelInfo channelInfo = (RssChannelInfo) data.getParcelableExtra("channelInfo");
			if (isAdded) {
				if (position > -1) {
					// Add state 2 is the value this screen writes for a channel that was added in
					// the content activity.
					channelList.get(position).setAddState(2);
				} else if (channelInfo != null) {
					String uuid = channelInfo.getUuid();
					for (int i = 0; i < channelList.size(); i++) {
						RssChannelInfo info = channelList.get(i);
						if (info.getUuid() == uuid || info.getUuid().equals(uuid)) {
							info.setAddState(2);
							break;
						}
					}
				}
				channelAdapter.setAdded(true);
				channelAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unbindService(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnDone) {
			finish();
		}
	}

	/**
	 * 执行返回动作
	 */
	@Override
	public void onBackPressed() {
		if (pageStack.size() > 1) {
			// The pending load is cancelled before the slide-out animation, so a page being closed
			// never fills its list.
			if (contentListener != null && !animating)
				contentListener.onFailed();
			showPage(false);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * 判断网络是否正常
	 * 
	 * @return 返回true表示网络不正常
	 */
	public boolean checkNetwork() {
		boolean isAvaible = CommonUtils2.isNetworkAvailable(appContext);
		if (!isAvaible)
			CxToast.makeText(appContext, com.gartetor.R.string.message_no_network).show();
		// This returns true when the network is not available, so a true result makes callers
		// stop.
		return !isAvaible;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		cloudService = (RssCloudService.LocalBinder) service;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// 当滚动到最上面时且是在普通文件夹下拖动默认为退出
		if (atListTop && pageStack.size() == 1) {
			gestureDetector.onTouchEvent(event);
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 根据view的tag取holder
		SubListHolder holder = (SubListHolder) view.getTag();
		// 两个数据页以上
		if (totalItemCount > 1) {
			// Scroll paging applies only when the list holds more than its footer. It fires once
			// the first row has scrolled away, or when every row of a short first page is visible.
			// totalItemCount includes the footer view, so with 5 rows per page and totalCount 5,
			// totalItemCount is 6 and 6 - 1 == 5.
			if (firstVisibleItem > 0 || totalItemCount - 1 == holder.totalCount) {
				int maxInScreen = firstVisibleItem + visibleItemCount;
				// 滚动到底部时加载下一页
				if (maxInScreen == totalItemCount && !holder.canLoadMore) {
					holder.canLoadMore = true;
					loadMoreIfNeeded(holder);
				}
			}
		}
	}

	/**
	 * 当前分类为资源类型5时加载下一页
	 * 
	 * @param holder
	 */
	public final void loadMoreIfNeeded(SubListHolder holder) {
		if (currentCata == null)
			return;
		switch (currentCata.getResourceType()) {
			case 5:
				loadMoreContent(holder);
				break;
		}
	}

	public void loadMoreContent(final SubListHolder holder) {
		holder.waitMoreLayout.setVisibility(View.VISIBLE);
		TaskCallback callback = new TaskCallback() {
			@Override
			public void onUpdateProgress(Object progress) {
				cacheCover(progress);
			}

			@Override
			public void onPostExecute(Object result) {
				channelAdapter.notifyDataSetChanged();
				// 获取totalpage,如果只有一页.不显示底部更多菜单
				PageInfo2 pageInfo = (PageInfo2) result;
				int totalPage = pageInfo.getTotalPage();
				if (totalPage > holder.pageNumber) {
					// The flag is cleared only while more pages remain. On the last page it stays
					// true, so scrolling never requests past totalPage.
					holder.canLoadMore = false;
				}
				if (holder.waitMoreLayout != null)
					holder.waitMoreLayout.setVisibility(View.GONE);
				holder.totalCount = pageInfo.getNumPerPage();
			}
		};
		RssChannelTask task = new RssChannelTask(appContext);
		task.setCollectionsDao(cacheManager);
		task.setListener(callback);
		// pageNumber is raised before the URL is built, so this request asks for the next page. It
		// starts at 1, so the first call here fetches page 2.
		++holder.pageNumber;
		String getUrl;
		// loadMoreIfNeeded only calls this method for resource type 5, so on that path the type-9
		// branch is not taken.
		if (currentCata.getResourceType() == 9) {
			getUrl = ApiUrls2.SHUCANG_URL;
		} else {
			getUrl = ApiUrls.getScribeCataResPageUrl(currentCata.getCataId(), 5,
						holder.pageNumber);
		}

		task.execute(new String[] { getUrl });
	}

	/**
	 * Notified that the user has long pressed on an object previously reported with touchDown().
	 * 
	 * @param event
	 *            The motion event that caused the long press.
	 * @see #onSingleTapUp
	 * @see #onScroll
	 */
	@Override
	public void onLongPress(MotionEvent event) {
	}

	/**
	 * Notified when a scroll occurs. The current finger position is provided so that you can decide which direction the
	 * scroll will follow.
	 * 
	 * @param e1
	 *            The motion event that triggered the current onScroll.
	 * @param e2
	 *            The motion event that triggered the scroll.
	 * @param distanceX
	 *            The distance along the X axis that has been scrolled since the last call to onScroll. This is NOT the
	 *            distance relative to the down event, rather the incremental value reported during this single scroll
	 *            operation.
	 * @param distanceY
	 *            The distance along the Y axis that has been scrolled since the last call to onScroll. This is NOT the
	 *            distance relative to the down event, rather the incremental value reported during this single scroll
	 *            operation.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	/**
	 * The user has performed a down {@link MotionEvent} and not performed a move or up yet. This event is commonly used
	 * to provide visual feedback to the user to let them know that their action has been recognized i.e. highlight an
	 * element.
	 * 
	 * @param e
	 *            The down motion event
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * See if a flinging motion by the user needs to be processed.
	 * 
	 * @param e1
	 *            First down motion event that started the fling.
	 * @param e2
	 *            The move motion event that triggered the current onFling.
	 * @param velocityX
	 *            The velocity of this fling measured in pixels per second along the x axis.
	 * @param velocityY
	 *            The velocity of this fling measured in pixels per second along the y axis.
	 * @return If you've consumed the fling, return true.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// 栈中有页面时才有效
		if (pageStack.size() > 0) {
			if (e2 == null || e1 == null)
				return false;
			float distanceX = e2.getX() - e1.getX();
			float distanceY = Math.abs(e2.getY() - e1.getY());
			boolean flag = distanceX > distanceY;
			// A fling counts as back only if it moves to the right by more than 50 px, faster than
			// 50 px/s on the x axis, with more horizontal than vertical travel.
			if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_MIN_VELOCITY && flag) {
				onBackPressed();
				return true;
			}
		}
		return false;

	}

	/**
	 * The user has performed an up {@link MotionEvent} and not performed a move or long press event. This event can
	 * also be used to take action such as a single click on an object depending on the context.
	 * 
	 * @param e
	 *            The up motion event that completed the first tap
	 * @return true if the event is consumed, else false
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * The user has performed a down {@link MotionEvent} and not performed a move or up yet, but that the event has not
	 * yet been confirmed as a longpress. This callback is to be used to indicate to the user immediate feedback that her
	 * tap has been recognized, i.e. highlighting or pre-emptively displaying some information.
	 * 
	 * @param e
	 *            The down motion event
	 */
	@Override
	public void onShowPress(MotionEvent e) {
	}
	
}
