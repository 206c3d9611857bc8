/*
 * Shows a paged list of subscribable channels and resources, and lets the user open a channel or
 * subscribe to and unsubscribe from items. onCreate reads the intent extras, wires the adapter and
 * binds to ResourceCloudService, then calls loadContent for the first page. Each ResourceLoadTask
 * streams items through onUpdateProgress into cacheLogo, which adds them to the adapter and caches
 * their logos. onPostExecute then updates the paging state, and onScroll starts the next page when
 * the last row is shown. Subscription callbacks go to the bound service binder when it is
 * connected, and results from the channel screen mark the matching item's add state.
 */
package com.elnoren.mobile.main.subscribemarket.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.android.widget.CxToast;
import com.elnoren.core.DefaultActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.IResourceInfo;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.contentcenter.ui.ResourceAdapter2;
import com.elnoren.mobile.resource.ResourceCloudService;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.rss.ui.RssChannelContentActivity;
import classroom.resource.ResourceManager;
import com.gartetor.loader.SSImageLoader;
import com.gartetor.loader.LoadingException;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.GestureRelativeLayout;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.util4.CommonUtils2;

import image.ImageLoadListener;

import resource.cache.CacheFileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.rss.PageInfo2;

import app.favorite.SubscriptionDb;

import albezo.ResourceLoadTask;

/**
 *
 * 频道台订阅
 */
@NBSInstrumented
public class RssContentCenterResourceActivity extends DefaultActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener,
		ServiceConnection, ResourceAdapter2.SubscriptionListener {

	/**
	 * The visibility of both title-bar buttons is fixed in injectViews, which shows back and hides
	 * done; both click handlers route to onBackPressed.
	 */
	public Button backButton;// 返回
	public ImageView doneButton;// 完成
	public TextView titleView;// 标题
	public GestureRelativeLayout gestureLayout;// 展示总布局
	public View contentCenterView;// 资源界面

	public ListView contentListView;// 资源listView
	public View footerView;// listview底部加载布局

	/**
	 * Holds only contentCenterView; the list is never attached to the ListView, so list positions
	 * map straight to adapter indexes.
	 */
	public ArrayList<View> headerViews;// 添加头部布局
	public ResourceAdapter2 adapter;// 资源适配器
	public List<IResourceInfo> resources;// 资源信息集合
	public View waitView; // 等待视图
	public String url;// 加载RSS数据URL
	public int resType;// 资源应用类型，默认值为-1

	/**
	 * Next page to request. It is incremented only after a page succeeds and more pages remain, so
	 * a failed load retries the same page.
	 */
	public int currentPage = 1;//当前可加载的页码
	/**
	 * Last totalPage reported by the server; -1 when the load task reported an error.
	 */
	public int totalCount;//总页数
	public final int initialOffset = 0;
	/**
	 * Gate for infinite scroll: true only while another page is known to exist and no load is in
	 * flight.
	 */
	public boolean hasMore = false;//是否有更多

	public ResourceLoadTask contentTask;
	public SubscriptionDb dataManager;//订阅资源数据库

	public SSImageLoader imageLoader = SSImageLoader.getInstance();

	/**
	 * Null until onServiceConnected; subscription callbacks check it before use.
	 */
	public ResourceCloudService.ServiceBinder cloudService;

	/**
	 * Read from the "isCata" extra with default 1 and passed as the third task argument.
	 */
	public int isCata;//是否有子节点
	public Context context;

	public NBSTraceUnit _nbs_trace;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(this.getClass().getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_center_main);
		context = this;
		injectViews();
		dataManager = SubscriptionDb.getInstance(getApplicationContext());
		doneButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		headerViews = new ArrayList<View>();
		headerViews.add(contentCenterView);
		resources = new ArrayList<IResourceInfo>();
		adapter = new ResourceAdapter2(this, resources);
		adapter.setCollectionsDao(dataManager);
		adapter.setSubscriptionListener(this);
		contentListView.setAdapter(adapter);
		contentListView.setOnItemClickListener(this);
		// Missing or blank extras fall back: the URL to ApiUrls.getContentCenterUrl and the title
		// to a fixed market label.
		url = getIntent().getStringExtra("url");
		String name = getIntent().getStringExtra("title");
		if (StringUtils3.isBlank(url)) {
			url = ApiUrls.getContentCenterUrl(this);
		}
		if(StringUtils3.isBlank(name)){
			titleView.setText("域市场");
		}else{
			titleView.setText(name);
		}
		resType = getIntent().getIntExtra("resType", -1);
		isCata = getIntent().getIntExtra("isCata", 1);
		loadContent();
		// Flag 0 omits BIND_AUTO_CREATE, so onServiceConnected arrives only if the service is
		// already running; until then cloudService stays null.
		bindService(new Intent(this, ResourceCloudService.class), this, 0);
		NBSAppInstrumentation.activityCreateEndIns();
	}


	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		NBSGestureInstrument.dispatchTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Starts an asynchronous load of currentPage. Callers must make sure no other load is running;
	 * onScroll does this by clearing hasMore before calling in.
	 */
	public final void loadContent() {
		ResourceLoadTask task = new ResourceLoadTask(context);
		task.setCollectionsDao(dataManager);
		task.setListener(new TaskCallback() {


			@Override
			public void onPostExecute(Object result) {
				adapter.notifyDataSetChanged();
				PageInfo2 pageInfo = (PageInfo2) result;
				if(pageInfo != null){
					if (waitView != null) {
						waitView.setVisibility(View.GONE);
					}

					// A totalPage of -1 signals a failed request: the toast depends on whether the
					// network is down. Because -1 never exceeds currentPage, the next branch also
					// removes the footer and stops paging.
					if (pageInfo.getTotalPage() == -1) {
						if (!CommonUtils2.isNetworkAvailable(context)) {
							CxToast.makeText(context, com.gartetor.R.string.message_no_network).show();
						} else {
							CxToast.makeText(context, com.gartetor.R.string.exception_data_get_error).show();
						}
					}

					// Example with totalPage 3: after page 1 currentPage becomes 2 and hasMore is
					// true; after page 2 it becomes 3; after page 3, 3 > 3 is false, so the footer
					// is removed and paging stops.
					if(pageInfo.getTotalPage() > currentPage){
						hasMore =  true;
						currentPage++;
					}else{
						contentListView.removeFooterView(footerView);
						hasMore = false;
					}
					totalCount = pageInfo.getTotalPage();
				}else{
					// No result: hide the footer so a later scroll can ask for the same page again.
					footerView.setVisibility(View.GONE);
					hasMore = currentPage > 1;
				}
			}

			@Override
			public void onPreExecute() {

				// The full-screen wait view appears only for the first page; later pages rely on
				// the list footer shown by onScroll.
				if (currentPage == 1) {
					waitView.setVisibility(View.VISIBLE);
				}else{
					waitView.setVisibility(View.GONE);
				}



			}

			@Override
			public void onUpdateProgress(Object progressData) {
				 // Each item the task publishes is added to the adapter as it arrives, so rows
				 // show up before the page finishes.
				 cacheLogo(progressData);
			}

		});
		// The task takes three strings: the page URL, the resource type and the child-node flag,
		// the last two as decimal text.
		task.execute(new String[] {buildPageUrl(url, currentPage), resType+"", isCata+""});

	}
	/**
	 * @return 如果网络不可用，返回true，否则返回false
	 */
	public boolean isNetworkUnavailable() {
		boolean isAvailable = CommonUtils2.isNetworkAvailable(context);
		if (!isAvailable) {
			CxToast.makeText(context, com.gartetor.R.string.message_no_network).show();
		}
		return !isAvailable;
	}

	/**
	 * 缓存Logo
	 */
	public final void cacheLogo(final Object model) {
		// The item is added to the adapter before any check, so items without a logo URL or uuid
		// are still listed. The item must be an RssChannelInfo, or the cast below throws after it
		// has been added.
		final IResourceInfo resourceInfo = ((IResourceInfo) model);
		adapter.addResource(resourceInfo);
		RssChannelInfo channelInfo = (RssChannelInfo) resourceInfo;

		if (StringUtils3.isEmpty(channelInfo.getLogoUrl()) || StringUtils3.isEmpty(channelInfo.getUuid())) {
			return;
		}

		final String logoPath = CacheFileUtil.getImagePath(channelInfo.getLogoUrl());

		if (StringUtils3.isEmpty(logoPath)) {
			return;
		}

		// Logos are downloaded only when no cached file exists. A completed download is written to
		// that path and the adapter is refreshed so rows can pick up the file; failures and
		// cancellations are ignored.
		File logoFile = new File(logoPath);
		if (!logoFile.exists()) {
			imageLoader.loadImage(channelInfo.getLogoUrl(), new ImageLoadListener() {
				@Override
				public void onStarted(String imageUri, View view) {
				}

				@Override
				public void onFailed(String imageUri, View view, LoadingException e) {
				}

				@Override
				public void onCancelled(String imageUri, View view) {
				}

				@Override
				public void onComplete(String imageUri, View view, Bitmap loadedImage) {
					if (loadedImage == null) {
						return;
					}

					ImageLoader2.saveBitmap(loadedImage, logoPath);
					adapter.notifyDataSetChanged();
				}
			});
		}
	}
	/**
	 * 替换url中的页码
	 *
	 * @param url
	 * @param page
	 * @return
	 */
	public final String buildPageUrl(String url, int page) {
		// Every occurrence of the placeholder token "p_a_g_e" is replaced, for example page 2
		// turns "...?p=p_a_g_e" into "...?p=2". A URL without the token is returned unchanged, so
		// every page requests the same address.
		String pageUrl = url.replace("p_a_g_e", page + "");
		return pageUrl;
	}

	public final void injectViews() {
		gestureLayout = (GestureRelativeLayout) findViewById(R.id.subscriptionContentConter);

		contentCenterView = findViewById(R.id.llContentCenter);
		titleView = (TextView) findViewById(R.id.tvTitle);
		contentListView = (ListView) findViewById(R.id.lvContent);
		doneButton = (ImageView) findViewById(R.id.btnDone);
		waitView = findViewById(R.id.pbContentWait);
		backButton = (Button) findViewById(R.id.btnBack);
		backButton.setVisibility(View.VISIBLE);
		doneButton.setVisibility(View.GONE);

		// The footer starts hidden and stays attached until the last page is loaded; onScroll
		// shows it while a further page loads.
		footerView = LayoutInflater.from(this).inflate(
				com.gartetor.R.layout.listview_footer_more, null);
		footerView.setVisibility(View.GONE);
		contentListView.addFooterView(footerView);
		contentListView.setFooterDividersEnabled(true);
		contentListView.setOnScrollListener(this);


	}

	public final void openChannel(int position, IResourceInfo resourceInfo){
		RssChannelInfo channelInfo = (RssChannelInfo) resourceInfo;
		Intent intent = new Intent(context, RssChannelContentActivity.class);
		intent.putExtra("channelInfo", channelInfo);
		intent.putExtra("from", "contentCenter");
		intent.putExtra("position", position);
		intent.putExtra("cataId", channelInfo.getCataId());
		// Request code 0 is what onActivityResult matches. The position extra lets the result
		// point straight back at this row.
		this.startActivityForResult(intent, 0);
		overridePendingTransition(R.anim.slide_in_right, com.gartetor.R.anim.scale_out_left);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The channel screen returns either the row position, which indexes the adapter's list
		// directly, or the channel itself, which is matched by uuid. Either way, only the first
		// match gets add state 2.
		if (requestCode == 0 && data != null) {
			boolean isAdded = data.getBooleanExtra("isAdded", false);
			int position = data.getIntExtra("position", -1);
			RssChannelInfo subject = data.getParcelableExtra("channelInfo");
			if (isAdded) {
				List<IResourceInfo> resourceInfos = adapter.getResources();
				if (position > -1) {
					RssChannelInfo channelInfo = (RssChannelInfo) resourceInfos.get(position);
					channelInfo.setAddState(2);
				} else if(subject != null){
					String uuid = subject.getUuid();
					for (IResourceInfo resourceInfo : resourceInfos) {
						if(resourceInfo instanceof RssChannelInfo){
							RssChannelInfo channelInfo = (RssChannelInfo) resourceInfo;
							if (channelInfo.getUuid().equals(uuid)) {
								channelInfo.setAddState(2);
								break;
							}
						}
					}
				}
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
		super.onResume();
		ActivityUtils.onResume(this);
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onPause() {
		super.onPause();
		ActivityUtils.onPause(this);
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		NBSActionInstrumentation.onItemClickEnter(view,position,this);
		if (isNetworkUnavailable()) {
			NBSActionInstrumentation.onItemClickExit();
			return;
		}
		// Clicks on the footer row have position equal to getCount, so they are ignored here.
		if (position >= adapter.getCount()) {
			NBSActionInstrumentation.onItemClickExit();
			return;
		}

		final IResourceInfo iResourceInfo = (IResourceInfo) adapter.getItem(position);
		if(iResourceInfo instanceof RssChannelInfo){
			openChannel(position, iResourceInfo);
		}else if(iResourceInfo instanceof AppInfo){
			AppInfo appInfo = (AppInfo) iResourceInfo;
			boolean b = appInfo.getAvailable() != 0;
		}
		NBSActionInstrumentation.onItemClickExit();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Fires when the last row is fully in view, for example first 6 plus 4 visible equals 10
		// total. hasMore is cleared before loading because onScroll is called repeatedly while at
		// the bottom, and this stops duplicate page loads.
		if(totalItemCount > 0 && visibleItemCount + firstVisibleItem == totalItemCount){
			if(hasMore ){
				hasMore = false;
				footerView.setVisibility(View.VISIBLE);
				loadContent();
			}
		}
	}

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v);
		int id = v.getId();
		if (id == R.id.btnDone || id == R.id.btnBack) {
			onBackPressed();
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	@Override
	public void onSubscribed(String attFolder, final IResourceInfo resourceInfo, long objectId) {
		// With no bound service, the folder add and the added broadcast are skipped, but
		// ResourceManager observers are still notified.
		if(cloudService != null){
			cloudService.addToFolder(resourceInfo, objectId);
			ActivityUtils.notifyResourceAdded(this);
		}
		ResourceManager.getInstance().notifyChanged(resourceInfo);
	}

	@Override
	public void onUnsubscribed(String attFolder, IResourceInfo resourceInfo) {
		// The cached logo path is resolved only when the service removed the channel, so the file
		// is kept whenever cloudService is null.
		String imgUrl = null;
		if(resourceInfo instanceof RssChannelInfo){
			RssChannelInfo channelListVo = (RssChannelInfo) resourceInfo;
			if(cloudService != null && channelListVo != null){
				cloudService.removeChannel(resourceInfo);
				imgUrl = CacheFileUtil.getImagePath(channelListVo.getLogoUrl());
			}
		}else if(resourceInfo instanceof AppInfo){
			AppInfo channelListVo = (AppInfo) resourceInfo;
			if(cloudService != null && channelListVo != null){
				cloudService.removeChannel(resourceInfo);
				imgUrl = CacheFileUtil.getImagePath(channelListVo.getLogoUrl());
			}
		}
		ResourceManager.getInstance().notifyChanged(resourceInfo);
		if(!StringUtils3.isBlank(imgUrl)){
			File file = new File(imgUrl);
			if(file.exists())file.delete();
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
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the bindService call in onCreate.
		unbindService(this);
	}

}
