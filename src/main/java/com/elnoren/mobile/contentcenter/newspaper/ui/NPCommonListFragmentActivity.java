/*
 * Shows a paged list of newspaper channels, fetched either for one area or for a search keyword,
 * and lets the user subscribe to or unsubscribe from them. The activity passes its intent's
 * "bundle" extra, plus a title-bar flag, as the arguments of the nested list fragment. A
 * swipe-back gesture and the back key both finish it with the bundle's groupPosition as the
 * result. The fragment builds a request URL from those arguments, runs a channel fetch task that
 * appends to a shared list and adapter, and caches channel images locally. Paging state is shared
 * with a separate handler that receives page info from the task, and scrolling to the bottom asks
 * for the next page only after that handler has cleared the loading flag.
 */
package com.elnoren.mobile.contentcenter.newspaper.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.ListFragment;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.DefaultFragmentActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.resource.ResourceCloudService;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.rss.ui.RssChannelContentActivity;
import com.gartetor.R;
import com.gartetor.loader.SSImageLoader;
import com.gartetor.loader.LoadingException;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.SwipeBackListener;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import image.ImageLoadListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import resource.cache.CacheFileUtil;
import app.favorite.SubscriptionDb;
import channel.task.RssChannelFetchTask;
import app.util4.CommonUtils2;
import classroom.resource.ResourceManager;

/**
 * 通用的报纸列表页面Activity
 */
@NBSInstrumented
public class NPCommonListFragmentActivity extends DefaultFragmentActivity {

    /**
     * Argument key the fragment reads to decide whether to show its title bar; this activity
     * always sets it to true.
     */
    public static final String TITLE_BAR_SHOW_KEY = "isTitleBarShow";

    /**
     * Created in onCreate; dispatchTouchEvent calls it without a null check on every touch.
     */
    public GestureDetector gestureDetector;

    /**
     * Returns RESULT_OK with the groupPosition stored in the launching intent's "bundle" extra,
     * then closes the activity; it assumes that extra is present.
     */
    private void callFinishWithResult() {
        Intent result = new Intent();
        result.putExtra("groupPosition", getIntent().getBundleExtra("bundle").getInt("groupPosition"));
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * A completed swipe back ends the screen the same way as the back key, with the same result.
     */
    private void initGestureDetector() {
        gestureDetector = new GestureDetector(this, new SwipeBackListener(this) {
            @Override
            public boolean onSwipeBack() {
                callFinishWithResult();
                return true;
            }
        });
    }

    /**
     * Every touch goes to the gesture detector first; when it reports the event handled, such as a
     * finished swipe back, the event is consumed and never reaches the views.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Reports the touch to the tracing library before any handling.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        if (gestureDetector.onTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Replaces the default back behaviour so the result extra is always set before finishing.
     */
    @Override
    public void onBackPressed() {
        callFinishWithResult();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);

        FragmentManager fm = getSupportFragmentManager();
        Fragment listFragment = new NPCommonListFragment();

        // The intent's "bundle" extra becomes the fragment arguments with the title-bar flag
        // added; a missing extra fails here.
        Bundle args = getIntent().getBundleExtra("bundle");
        args.putBoolean(TITLE_BAR_SHOW_KEY, true);
        listFragment.setArguments(args);

        // After a configuration change the fragment manager restores the existing fragment, so a
        // new one is added only on a fresh start; otherwise two lists would stack in the
        // container.
        if (savedInstanceState == null) {
            fm.beginTransaction().add(com.elnoren.mobile.R.id.fl_container, listFragment).commit();
        }
        initGestureDetector();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows the channel list inside ListFragment's standard progress, list and empty containers.
     * It reacts to subscription changes reported by the adapter, holds a binder to the resource
     * cloud service once connected, and triggers further page loads from its scroll listener.
     */
    @NBSInstrumented
    public static class NPCommonListFragment extends ListFragment implements RssChannelAdapter.SubscriptionListener,
            ServiceConnection, AbsListView.OnScrollListener {

        /**
         * Argument key the handler sets once the last page is reached; onCreateView reads it so a
         * recreated view does not add the "more" footer again.
         */
        public static final String FOOTER_VIEW_REMOVED_KEY = "footerViewRemoved";

        /**
         * These three values match ListFragment's internal ids for its empty, progress and list
         * containers, so setListShown and setEmptyText drive the views of the custom layout once
         * they are renamed in onCreateView.
         */
        public static final int emptyViewId = 0x00ff0001;
        public static final int progressContainerId = 0x00ff0002;
        public static final int listContainerId = 0x00ff0003;
        public static final int firstPageValue = 0;
        public static final int zeroValue = 0;
        public static final int pageSize = 30;
        /**
         * Backing list of the adapter; the fetch callback appends each page's channels, and list
         * row positions index into it directly.
         */
        public ArrayList<RssChannelInfo> channelList;
        public RssChannelAdapter listAdapter;
        public String url;
        public SubscriptionDb dataCache;
        public ResourceCloudService.ServiceBinder cloudBinder;

        public Handler handler;
        public SSImageLoader imageLoader = SSImageLoader.getInstance();
        /**
         * Page number used in the request URL: 0 at first, raised to 1 before the first request,
         * then incremented by onScroll for each further page; the handler compares it with the
         * total page count.
         */
        public int curPage;
        /**
         * Page size from the last page info; onScroll uses it to detect a single page whose rows
         * all fit on screen.
         */
        public int lastItemCount;
        /**
         * Blocks scroll-triggered loading. It starts true, so no page is requested before the
         * first page info arrives; the handler clears it only while more pages remain, and
         * onScroll sets it again before each request.
         */
        public boolean isLoading = true;
        /**
         * The "more" footer row; stays null when the arguments say it was already removed.
         */
        public View footerView;

        /**
         * Default when the arguments carry no areaId, meaning no area URL can be built.
         */
        public static final int noAreaId = -10;

        public static final String logTag = NPCommonListFragment.class.getSimpleName();

        @Override
        public void setUserVisibleHint(boolean isVisibleToUser) {
            NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
            super.setUserVisibleHint(isVisibleToUser);
        }

        /**
         * The handler holds this fragment, so progress messages from the fetch task update this
         * instance's paging fields.
         */
        public NPCommonListFragment() {
            handler = new NPCommonListFragmentHandler(this);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            NBSTraceEngine.startTracingInFragment(this.getClass().getName());
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.elnoren.mobile.contentcenter.newspaper.ui.NPCommonListFragmentActivity$NPCommonListFragment", container);
            RelativeLayout root = (RelativeLayout) inflater.inflate(
                    com.elnoren.mobile.R.layout.fragment_list_np_common, null);
            // ListFragment已经有该View和相应的事件处理了
            root.findViewById(com.elnoren.mobile.R.id.progressContainer).setId(progressContainerId);
            root.findViewById(com.elnoren.mobile.R.id.listContainer).setId(listContainerId);
            View emptyView = root.findViewById(com.elnoren.mobile.R.id.empty);
            // Tapping the empty view retries loading when a network is available, otherwise it
            // shows a no-network toast.
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    if (CommonUtils2.isNetworkAvailable(getActivity())) {
                        loadData();
                    } else {
                        CxToast.makeText(getActivity(), R.string.message_no_network).show();
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            emptyView.setId(emptyViewId);
            ListView listView = (ListView) root.findViewById(android.R.id.list);
            // The footer is added only while the arguments do not mark it removed, so after the
            // last page a recreated view stays without it.
            if (!getArguments().getBoolean(FOOTER_VIEW_REMOVED_KEY)) {
                footerView = inflater.inflate(R.layout.listview_footer_more, null);
                listView.addFooterView(footerView);
            }
            listView.setFooterDividersEnabled(true);
            // The fragment itself watches scrolling so it can load the next page when the bottom
            // is reached.
            listView.setOnScrollListener(this);
            boolean titleBarShow = getArguments().getBoolean(TITLE_BAR_SHOW_KEY);
            if (titleBarShow) {
                setupTitleBar(root);
            }
            NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.contentcenter.newspaper.ui.NPCommonListFragmentActivity$NPCommonListFragment");
            return root;
        }

        /**
         * Search takes priority: with isSearch the keyword and current page form a search URL,
         * otherwise an areaId other than noAreaId forms an area-resource URL. With neither, null
         * is returned, loadData does nothing, and the progress view stays shown.
         */
        private String buildRequestUrl() {
            int areaId = getArguments().getInt("areaId", noAreaId);
            boolean isSearch = getArguments().getBoolean("isSearch", false);
            String url = null;
            if (isSearch) {
                String keyWord = getArguments().getString("keyWord");
                url = ApiUrls.getScribeNpSearchUrl(keyWord, curPage);
            } else if (areaId != noAreaId) {
                url = ApiUrls.getScribeCataResPageUrl("" + areaId, 2, curPage);
            }
            return url;
        }

        /**
         * The title is the area name for an area list and a fixed search-results label for a
         * search; the back button calls the activity's onBackPressed so it returns the same result
         * as the back key.
         */
        private void setupTitleBar(RelativeLayout root) {
            View titleLayout = root.findViewById(com.elnoren.mobile.R.id.titleLayout);
            titleLayout.setVisibility(View.VISIBLE);

            boolean isSearch = getArguments().getBoolean("isSearch", false);
            if (!isSearch) {
                TextView tvTitle = (TextView) root.findViewById(com.elnoren.mobile.R.id.tvTitle);
                tvTitle.setText(getArguments().getString("areaName"));
            } else {
                TextView tvTitle = (TextView) root.findViewById(com.elnoren.mobile.R.id.tvTitle);
                tvTitle.setText("搜索结果");
            }

            ImageView btnBack = (ImageView) root.findViewById(com.elnoren.mobile.R.id.btnBack);
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    getActivity().onBackPressed();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }

        /**
         * Prepares the list, starts the first load behind the progress view, and connects to the
         * cloud service.
         */
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            setEmptyText(getActivity().getString(com.elnoren.mobile.R.string.no_data));
            setHasOptionsMenu(true);
            getListView().setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);

            // The list is cleared even when it already exists, so rows from an earlier view are
            // not kept beside newly loaded ones.
            channelList = channelList == null ? new ArrayList<RssChannelInfo>() : channelList;
            channelList.clear();
            // The adapter and database handle are set up once per fragment instance; the adapter
            // keeps channelList, which stays the same object across calls.
            if (listAdapter == null) {
                listAdapter = new RssChannelAdapter(getActivity(), channelList);
                Context context = getActivity().getApplicationContext();
                dataCache = SubscriptionDb.getInstance(context);
                listAdapter.setCollectionsDao(dataCache);
                listAdapter.setScaleFactor(2);
                listAdapter.setSubscriptionListener(this);
                setListAdapter(listAdapter);
            }
            // The progress container stays shown until the fetch callback marks the list shown.
            setListShownNoAnimation(false);
            loadData();
            // Binding without the auto-create flag connects only if the service is running, so
            // cloudBinder may stay null and callers check it.
            getActivity().bindService(new Intent(getActivity(), ResourceCloudService.class), this, 0);
        }

        /**
         * Handles the result of the channel screen opened by onListItemClick with request code 0.
         * When that screen reports the channel was added, the matching row's add state is set to
         * 2, found by the returned position or, when that is -1, by the channel's uuid; the
         * adapter is then refreshed.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == 0) {
                if (data != null) {
                    boolean isAdded = data.getBooleanExtra("isAdded", false);
                    int pos = data.getIntExtra("position", -1);
                    RssChannelInfo channel = data.getParcelableExtra("channelInfo");
                    if (isAdded) {
                        if (pos > -1) {
                            channelList.get(pos).setAddState(2);
                        } else {
                            if (channel != null) {
                                String uuid = channel.getUuid();
                                for (int i = 0; i < channelList.size(); i++) {
                                    RssChannelInfo channelInfo = channelList.get(i);
                                    if (channelInfo.getUuid() == uuid || channelInfo.getUuid().equals(uuid)) {
                                        channelInfo.setAddState(2);
                                        break;
                                    }
                                }
                            }
                        }
                        listAdapter.setAdded(true);
                        listAdapter.notifyDataSetChanged();
                    }
                }
            }
        }

        /**
         * Adds the channel to the chosen folder through the cloud service when connected, then
         * notifies the resource manager and the activity utilities even when not connected.
         */
        @Override
        public void onChannelSubscribed(final RssChannelInfo channel, long folderId) {
            if (cloudBinder != null) {
                cloudBinder.addToFolder(channel, folderId);
            }
            ResourceManager.getInstance().notifyChanged(channel);
            ActivityUtils.notifyChanged(getActivity());
        }

        /**
         * Unsubscribing needs both a connected service and a channel: it removes the channel,
         * deletes its cached cover image when a path is known and the file exists, and notifies
         * the resource manager; otherwise nothing happens.
         */
        @Override
        public void onChannelUnsubscribed(RssChannelInfo channelInfo) {
            if (cloudBinder != null && channelInfo != null) {
                cloudBinder.removeChannel(channelInfo);
                String url = channelInfo.getImgUrl();
                String path = CacheFileUtil.getImagePath(url);
                if (!StringUtils3.isEmpty(path)) {
                    File file = new File(path);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                ResourceManager.getInstance().notifyChanged(channelInfo);
            }
        }

        /**
         * Starts one fetch for the current page. The task reports each channel through
         * onUpdateProgress, the page's list through onPostExecute, and page info through the
         * shared handler. Example: on the first call curPage 0 is raised to 1, so page 1 is
         * requested; after one scroll to the bottom curPage is 2.
         */
        private void loadData() {
            String url = buildRequestUrl();
            // This URL is built before curPage is clamped, but only its emptiness is checked, and
            // that depends only on the arguments.
            if (StringUtils3.isEmpty(url)) {
                return;
            }

            RssChannelFetchTask rssChannelFetchTask = new RssChannelFetchTask(getActivity(),
                    new TaskCallback() {
                        @Override
                        public void onPreExecute() {
                            TaskCallback.super.onPreExecute();
                        }

                        @Override
                        @SuppressWarnings("unchecked")
                        public void onPostExecute(Object result) {
                            TaskCallback.super.onPostExecute(result);

                            // A null result adds nothing, but the list is still marked shown so
                            // the empty view can appear.
                            if (result != null) {
                                channelList.addAll((List<RssChannelInfo>) result);
                                listAdapter.notifyDataSetChanged();
                            }

                            // The list views are switched only while the fragment is visible.
                            if (isVisible()) {
                                setListShownNoAnimation(true);
                            }
                        }

                        @Override
                        public void onUpdateProgress(Object result) {
                            TaskCallback.super.onUpdateProgress(result);
                            // 预加载图片至本地，供发现频道时读取
                            if (result != null) {
                                RssChannelInfo channelInfo = (RssChannelInfo) result;
                                // Only channels with both a non-empty image URL and a non-empty
                                // uuid are cached, and the download is skipped when no cache path
                                // can be derived or the file already exists.
                                if (channelInfo.getImgUrl() != null && !channelInfo.getImgUrl().equals("")
                                        && channelInfo.getUuid() != null && !channelInfo.getUuid().equals("")) {
                                    final String imgPath = CacheFileUtil.getImagePath(channelInfo.getImgUrl());
                                    if (StringUtils3.isBlank(imgPath) || new File(imgPath).exists()) {
                                        return;
                                    }
                                    imageLoader.loadImage(channelInfo.getImgUrl(), new ImageLoadListener() {
                                        @Override
                                        public void onStarted(String imageUri, View view) {
                                            // do nothing
                                        }

                                        @Override
                                        public void onFailed(String imageUri, View view, LoadingException failReason) {
                                            // do nothing
                                        }

                                        @Override
                                        public void onComplete(String imageUri, View view, Bitmap loadedImage) {
                                            // On success the bitmap is written to the cache path
                                            // and the adapter is refreshed so rows can pick up the
                                            // local image.
                                            if (loadedImage != null) {
                                                ImageLoader2.saveBitmap(loadedImage, imgPath);
                                                listAdapter.notifyDataSetChanged();
                                            }
                                        }

                                        @Override
                                        public void onCancelled(String imageUri, View view) {
                                            // do nothing
                                        }
                                    });
                                }
                            }
                        }
                    });

            rssChannelFetchTask.setCollectionsDao(dataCache);
            // Page info from the task reaches NPCommonListFragmentHandler, which updates
            // isLoading, lastItemCount and the footer.
            rssChannelFetchTask.setLoadHandler(handler);
            // Page numbers start at 1; 0 or any negative value becomes 1.
            curPage = curPage <= 1 ? 1 : curPage;
            LogFacade.createWriter().i(logTag, "curPage: " + curPage);
            rssChannelFetchTask.execute(new String[]{buildRequestUrl()});
        }

        /**
         * Opens the channel content screen for the tapped row. Positions at or past the list size,
         * such as the footer row, are ignored; request code 0 and the position extra link back to
         * onActivityResult.
         */
        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
            LogFacade.createWriter().i("LoaderCustom", "Item clicked: " + id);
            if (position >= channelList.size()) {
                return;
            }

            RssChannelInfo channelInfo = channelList.get(position);
            Intent intent = new Intent(getActivity(), RssChannelContentActivity.class);
            intent.putExtra("channelInfo", channelInfo);
            intent.putExtra("from", "contentCenter");
            intent.putExtra("position", position);
            intent.putExtra("cataId", "-2");
            getActivity().startActivityForResult(intent, 0);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            LogFacade.createWriter().i(logTag, "onDestroy");
            // Undoes the bind made in onActivityCreated.
            getActivity().unbindService(this);
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        /**
         * Requests the next page when the last row is visible. It needs more than one row and
         * either a scroll away from the top or a row count one above the last page size, which
         * covers a single page that fits on screen with its footer. Example: 30 channels plus the
         * footer give totalItemCount 31; with firstVisibleItem 21 and 10 visible rows, 21 + 10 =
         * 31, so a load starts if isLoading is false.
         */
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if ((totalItemCount > 1)
                    && (firstVisibleItem > 0 || totalItemCount - 1 == lastItemCount)
                    && (visibleItemCount + firstVisibleItem == totalItemCount)) {
                if (!this.isLoading) {
                    if (CommonUtils2.isNetworkAvailable(getActivity())) {
                        // Set before loading so later scroll callbacks do not request the same
                        // page again; the handler clears it when page info shows more pages.
                        this.isLoading = true;
                        this.curPage++;
                        loadData();
                    } else {
                        CxToast.makeText(getActivity(), R.string.message_no_network).show();
                    }
                }
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Kept so subscription changes can go through the service; it stays null until this
            // connection is made.
            cloudBinder = (ResourceCloudService.ServiceBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onResume() {
            NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.elnoren.mobile.contentcenter.newspaper.ui.NPCommonListFragmentActivity$NPCommonListFragment");
            super.onResume();
            NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.mobile.contentcenter.newspaper.ui.NPCommonListFragmentActivity$NPCommonListFragment");
        }

        @Override
        public void onPause() {
            NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this);
            super.onPause();
        }

        @Override
        public void onStart() {
            NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.elnoren.mobile.contentcenter.newspaper.ui.NPCommonListFragmentActivity$NPCommonListFragment", this);
            super.onStart();
            NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.elnoren.mobile.contentcenter.newspaper.ui.NPCommonListFragmentActivity$NPCommonListFragment");
        }
    }

    /**
     * These activity lifecycle overrides only wrap the superclass calls with tracing calls.
     */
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
        NBSAppInstrumentation.activityResumeEndIns();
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
