/*
 * Shows a two-level browser for video subscriptions: a list of categories fetched from the server,
 * and, for a chosen category, a paged list of channels that slides in over it. Pages live in
 * viewStack, whose first entry is the root content layout and whose later entries are inflated
 * sublist views. toggleSubContent animates between the top two pages, and removeSubView pops the
 * top one after its slide-out. Each sublist carries a SubListHolder as its tag, holding the paging
 * state that onScroll reads and the tasks that releaseHolder cancels when the page is popped.
 * Channel loading waits for the slide-in to end through backListener, and subscription changes go
 * to a bound ResourceCloudService binder once it connects.
 */
package com.elnoren.mobile.contentcenter.video.ui;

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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.DefaultActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.contentcenter.ui.ContentSearchActivity;
import com.elnoren.mobile.contentcenter.ui.RssChannelAdapter;
import com.elnoren.mobile.contentcenter.ui.RssCataAdapter;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.ResourceCloudService;
import com.elnoren.mobile.resource.ResourceOpener;
import com.elnoren.mobile.rss.RssCataInfo;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.study.account.AccountManager;
import com.elnoren.video.document.VideoSeriesInfo;
import com.elnoren.video.player.ObdeniaPlayerActivity;
import com.elnoren.mobile.widget.SimpleAnimationListener;
import com.gartetor.bookstore.ui.BookstoreTask;
import com.gartetor.loader.LoadingException;
import com.gartetor.loader.SSImageLoader;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.SwipeBackListener;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.GestureRelativeLayout;
import com.gartetor.util.ImageLoader2;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.rss.PageInfo2;

import app.favorite.SubscriptionDb;

import albezo.LoadCallback;

import rss.loader.RssCataLoadTask;
import rss.loader.RssChannelLoadTask;
import app.task.CatalogLoadTask;
import resource.cache.CacheFileUtil;
import config.AppConfig;
import image.ImageLoadListener;

/**
 * The activity is its own click, list-scroll, gesture and service-connection listener, and it
 * receives subscription events from the channel adapter; these callbacks share all UI state
 * through public fields.
 */
@NBSInstrumented
public class ContentCenterVideoActivity extends DefaultActivity
        implements
        View.OnClickListener,
        AbsListView.OnScrollListener,
        GestureDetector.OnGestureListener,
        ServiceConnection, RssChannelAdapter.SubscriptionListener {

    public NBSTraceUnit traceUnit;

    public Context context;

    public View contentLayout;
    public TextView titleView;
    public ListView listView;
    public ImageView backButton;
    public ImageView searchButton;
    public Animation slideInAnim;
    public Animation slideOutAnim;
    public Animation scaleInAnim;
    public Animation scaleOutAnim;
    public View loadingView;

    /**
     * Thresholds for onFling: a rightward move must exceed 50 pixels and its horizontal velocity
     * 50 pixels per second to count as a back gesture.
     */
    public static final int FLING_MIN_VELOCITY = 50;
    public static final int FLING_MIN_DISTANCE = 50;

    /**
     * Category passed in the launching intent under "cata"; when it is absent, onCreate builds no
     * list, no gesture detector and no service binding.
     */
    public RssCataInfo rootCata;

    /**
     * Category whose channels fill the top sublist; it is set on each category click and read by
     * every channel page request.
     */
    public RssCataInfo currentCata;
    public List<RssCataInfo> cataList;
    public RssCataAdapter cataAdapter;
    public List<RssChannelInfo> channelList;
    public RssChannelAdapter channelAdapter;

    /**
     * True from the start of a slide animation until the slide-in ends or the slid-out page is
     * removed; toggleSubContent ignores calls while it is set.
     */
    public boolean animating;

    /**
     * Index 0 is contentLayout, and each later entry is a view pushed by createSubListView(true);
     * toggleSubContent reads the top two entries, so it needs at least two.
     */
    public ArrayList<View> viewStack;
    public GestureDetector gestureDetector;

    public SSImageLoader imageLoader = SSImageLoader.getInstance();
    /**
     * Subscription database handed to every channel adapter and to the first-page channel task.
     */
    public SubscriptionDb dataManager;
    public GestureRelativeLayout gestureLayout;

    public int currentPage = 1;


    /**
     * Per-page state stored as the tag of both the sublist view and its ListView, so onScroll and
     * removeSubView can reach it from either. page is the last page requested, numPerPage is the
     * page size the server reported, loading blocks further paging until a result shows that more
     * pages remain, and released marks a popped page whose late callbacks must be ignored.
     */
    public class SubListHolder {
        public String label;
        public TextView titleView;
        public ListView listView;
        public ImageView backButton;
        public ImageView searchButton;
        public RelativeLayout footerLayout;
        public View loadingView;
        public int page = 1;
        public int numPerPage;
        public View footerView;
        public boolean loading = true;
        public Button opdsHomeButton;
        public Button addLibraryButton;
        public Button extraButton;
        public CatalogLoadTask catalogTask;
        public CatalogLoadTask pendingTask;
        public BookstoreTask bookstoreTask;
        public boolean released = false;
    }

    /**
     * Binds the root page widgets from the content_center layout. The search button becomes
     * visible and clickable only when AppConfig.searchEnabled is set.
     */
    public final void injectViews() {
        gestureLayout = (GestureRelativeLayout) findViewById(R.id.subscriptionContentConter);
        contentLayout = findViewById(R.id.llContentCenter);
        findViewById(R.id.pbContentWait);
        titleView = (TextView) contentLayout.findViewById(R.id.tvTitle);
        listView = (ListView) contentLayout.findViewById(R.id.lvContent);
        backButton = (ImageView) findViewById(R.id.btnBack);
        backButton.setVisibility(View.VISIBLE);
        searchButton = (ImageView) findViewById(R.id.btnSearch);
        if (AppConfig.searchEnabled) {
            searchButton.setVisibility(View.VISIBLE);
            searchButton.setOnClickListener(this);
        }
        loadingView = findViewById(R.id.pbContentWait);
        TextView tvLoading = (TextView) findViewById(R.id.tvLoading);
        tvLoading.setText(R.string.loading_videos_please_wait);
    }

    /**
     * Tears down a page being popped: cancels any task it still owns, then clears the loading flag
     * and the view references. Callbacks that arrive later then find released set or null views,
     * instead of touching detached views.
     */
    public void releaseHolder(SubListHolder holder) {
        if (holder.catalogTask != null && !holder.catalogTask.isCancelled()) {
            holder.catalogTask.cancel(true);
        }

        if (holder.pendingTask != null && !holder.pendingTask.isCancelled()) {
            holder.pendingTask.cancel(true);
        }

        if (holder.bookstoreTask != null) {
            holder.bookstoreTask.cancel();
        }

        holder.loading = false;
        holder.loadingView = null;
        holder.footerLayout = null;
        holder.released = true;
    }

    /**
     * Returns the holder tagged on the top page; this class sets no tag on contentLayout, so with
     * only the root on the stack the result is null.
     */
    public final SubListHolder getTopSubHolder() {
        return (SubListHolder) viewStack.get(viewStack.size() - 1).getTag();
    }

    /**
     * Inflates a sublist page with its loading spinner shown, a back button and a hidden load-more
     * footer. The footer stays in the list as one extra row, which onScroll and the channel click
     * handler both allow for. With register true the view is added to gestureLayout and pushed on
     * viewStack, making it the page toggleSubContent slides in; with false it is only built and
     * returned.
     */
    public final SubListHolder createSubListView(boolean register) {

        SubListHolder holder = new SubListHolder();

        LayoutInflater inflater = LayoutInflater.from(this);
        View vSubContent = inflater.inflate(R.layout.content_center_sublist,
                null);
        holder.titleView = (TextView) vSubContent.findViewById(R.id.tvTitle);
        holder.opdsHomeButton = (Button) vSubContent
                .findViewById(R.id.btnOpdsHome);
        holder.listView = (ListView) vSubContent.findViewById(R.id.lvContent);
        holder.searchButton = (ImageView) vSubContent
                .findViewById(R.id.btnSearch);
        holder.addLibraryButton = (Button) vSubContent.findViewById(R.id.addLibrary);
        holder.loadingView = vSubContent.findViewById(R.id.pbSubContentWait);
        holder.loadingView.setVisibility(View.VISIBLE);

        holder.backButton = (ImageView) vSubContent.findViewById(R.id.btnBack);
        holder.backButton.setVisibility(View.VISIBLE);
        holder.backButton.setOnClickListener(this);

        holder.footerView = LayoutInflater.from(this).inflate(com.gartetor.R.layout.listview_footer_more, null);
        holder.footerLayout = (RelativeLayout) holder.footerView.findViewById(R.id.rlWaitMore);
        Button btnMore = (Button) holder.footerView.findViewById(R.id.btnMore);
        btnMore.setVisibility(View.GONE);
        holder.footerLayout.setVisibility(View.GONE);
        // Added before any adapter is set, which older ListView versions require for footers.
        holder.listView.addFooterView(holder.footerView);
        // Tagging the ListView lets onScroll recover the holder from the view it is handed.
        holder.listView.setTag(holder);
        holder.listView.setFooterDividersEnabled(false);
        holder.listView.setOnScrollListener(this);

        vSubContent.setTag(holder);

        if (register) {
            gestureLayout.addView(vSubContent);
            viewStack.add(vSubContent);
        }

        return holder;
    }

    /**
     * Fills the root page's listView, not the sublist built here: that sublist is never added to
     * the screen, and its holder serves only to carry the loading view and released flag for
     * loadCatas. Display type 3, set here, later selects the large channel layout and the
     * video-player path in createChannelList.
     */
    public final SubListHolder createCataList() {
        SubListHolder holder = createSubListView(false);

        cataList = new ArrayList<RssCataInfo>();
        cataAdapter = new RssCataAdapter(context, cataList,
                R.layout.video_audio_cata_list_item);
        cataAdapter.setDisplayType(3);
        listView.setAdapter(cataAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                NBSActionInstrumentation.onItemClickEnter(arg1, arg2, this);
                // The position indexes cataList directly because the root list has no footer.
                currentCata = cataList.get(arg2);

                // createChannelList pushes the new page before loadChannels runs, so
                // toggleSubContent finds the new page and the root page as its top two entries.
                SubListHolder channelHolder = createChannelList();

                loadChannels(channelHolder);
                NBSActionInstrumentation.onItemClickExit();
            }
        });

        // The root listView carries no holder tag, so onScroll returns without paging for the
        // category list.
        listView.setOnScrollListener(this);

        return holder;
    }

    /**
     * Replaces channelList and channelAdapter with fresh ones for the chosen category, so only the
     * newest channel page is backed by the live list. The adapter also gets the subscription
     * database and this activity as its subscription listener.
     */
    public final SubListHolder createChannelList() {
        channelList = new ArrayList<RssChannelInfo>();
        if (cataAdapter.getDisplayType() == 3) {
            channelAdapter = new RssChannelAdapter(context, channelList,
                    R.layout.rss_channel_big_list_item2);
        } else {
            channelAdapter = new RssChannelAdapter(context, channelList,
                    R.layout.rss_channel_list_item);
        }
        channelAdapter.setChannel(cataAdapter
                .getDisplayType());
        channelAdapter.setCollectionsDao(dataManager);
        channelAdapter.setSubscriptionListener(this);
        SubListHolder subListHolder = createSubListView(true);
        subListHolder.titleView.setText(currentCata.getCataName());
        subListHolder.listView.setAdapter(channelAdapter);
        subListHolder.listView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                                            int arg2, long arg3) {
                        NBSActionInstrumentation.onItemClickEnter(arg1, arg2, this);
                        // Positions at or past channelList.size() belong to the load-more footer
                        // and are ignored; for example, with 20 channels, position 20 is the
                        // footer.
                        if (arg2 >= channelList.size()) {
                            NBSActionInstrumentation.onItemClickExit();
                            return;
                        }

                        RssChannelInfo info = channelList.get(arg2);
                        // With display type 3, which createCataList sets, the channel opens as a
                        // video series in the player activity. It is also passed to ResourceOpener
                        // as a Resource built for the current account.
                        if (cataAdapter.getDisplayType() == 3) {
                            VideoSeriesInfo seriesInfo = new VideoSeriesInfo();
                            seriesInfo.setSerid(info.getUuid());
                            seriesInfo.setTitle(info.getChannel());

                            Intent intent = new Intent(
                                    ContentCenterVideoActivity.this,
                                    ObdeniaPlayerActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("SeriesInfo", seriesInfo);
                            bundle.putInt("videoType", 1);
                            bundle.putInt("resourceType", info.getResourceType());
                            bundle.putString("from", "subscription");
                            bundle.putInt("moduleId", 3);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            Resource resource = ResourceClassBridge.objectToResource(info,
                                    AccountManager.getInstance().getAccount());
                            new ResourceOpener().openResource(ContentCenterVideoActivity.this, resource);
                        }
                        NBSActionInstrumentation.onItemClickExit();
                    }

                });

        return subListHolder;
    }

    /**
     * The swipe-back detector sees every touch first; a gesture it handles is consumed and never
     * reaches the views below.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        if (gestureDetector != null) {
            if (gestureDetector.onTouchEvent(ev)) {
                return true;
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Paging applies only to video categories (resource type 3) once a category has been chosen.
     * Otherwise nothing happens and holder.loading stays true, which blocks further attempts on
     * that page.
     */
    public final void loadMore(SubListHolder holder) {
        if (rootCata != null && rootCata.getResourceType() == 3
                && currentCata != null) {
            loadMoreItems(holder);
        }
    }
    /**
     * With a sublist on top, goes back one level: unless a slide is running, it cancels the
     * pending channel task through backListener, then asks toggleSubContent to slide the page out,
     * which it ignores mid-animation. With only the root page it finishes the activity as usual.
     */
    @Override
    public void onBackPressed() {
        if (viewStack.size() > 1) {
            if (backListener != null && !animating) {
                backListener.onFailed();
            }
            toggleSubContent(false);
        } else {
            super.onBackPressed();
        }
    }
    /**
     * Every back button routes through onBackPressed, and the search button opens the search
     * screen with channel extra 11. The more-button id is matched but does nothing.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        int id = v.getId();
        if (id == R.id.btnBack) {
            onBackPressed();

        } else if (id == R.id.btnMore) {
        } else if (id == R.id.btnSearch) {
            Intent intent = new Intent(this,
                    ContentSearchActivity.class);
            intent.putExtra("channel", 11);
            startActivity(intent);
        }
        NBSActionInstrumentation.onClickEventExit();
    }
    /**
     * Order matters here: views are bound before the stack exists, the stack exists before
     * createCataList and loadCatas, and contentLayout is pushed afterwards, so it stays at index 0
     * below any channel page.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_center);
        context = this;


        injectViews();
        dataManager = SubscriptionDb.getInstance(getApplicationContext());

        slideInAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
        slideOutAnim = AnimationUtils.loadAnimation(this,
                com.gartetor.R.anim.slide_out_right);
        scaleInAnim = AnimationUtils.loadAnimation(this, com.gartetor.R.anim.scale_in_left);
        scaleOutAnim = AnimationUtils
                .loadAnimation(this, com.gartetor.R.anim.scale_out_left);

        backButton.setOnClickListener(this);

        viewStack = new ArrayList<View>();
        rootCata = (RssCataInfo) getIntent().getParcelableExtra("cata");

        if (rootCata != null) {
            if (rootCata.getResourceType() == 3) {
                SubListHolder videoHolder = createCataList();
                // The category list fills the root page, so it uses the root spinner rather than
                // the hidden sublist's spinner.
                videoHolder.loadingView = loadingView;
                // animated is false because there is no second page to slide in yet.
                loadCatas(videoHolder, false);
            }

            titleView.setText(rootCata.getCataName());
            viewStack.add(contentLayout);

            // If a channel page is open, the swipe-back detector pops it before deferring to
            // SwipeBackListener's own handling.
            gestureDetector = new GestureDetector(this, new SwipeBackListener(
                    this) {
                @Override
                public boolean onSwipeBack() {
                    if (viewStack.size() > 1) {
                        toggleSubContent(false);
                    }
                    return super.onSwipeBack();
                }
            });

            gestureLayout.setGestureDetector(gestureDetector);

            Intent intent = new Intent(this, ResourceCloudService.class);
            // Flags 0 bind without creating the service, so cloudService stays null until
            // onServiceConnected, and the subscription callbacks skip the service until then.
            bindService(intent, this, 0);
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {

        // onCreate binds only when rootCata is set. Unbinding a connection that was never bound
        // throws IllegalArgumentException.
        if (rootCata != null) {
            unbindService(this);
        }

        super.onDestroy();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    /**
     * Treats a mostly horizontal rightward fling as back. Example: start x 100, end x 220, y
     * change 30, velocity 400 px/s gives 120 > 30, 400 > 50 and 120 > 50, so onBackPressed runs.
     * Leftward or steep flings return false.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        if (viewStack.size() > 0 && e1 != null && e2 != null) {
            if (e2.getX() - e1.getX() > Math.abs(e2.getY() - e1.getY())
                    && Math.abs(velocityX) > FLING_MIN_VELOCITY && e2.getX() - e1.getX() > FLING_MIN_DISTANCE) {
                onBackPressed();
                return true;
            } else
                return false;
        } else {
            return false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public void onPause() {
        super.onPause();
        ActivityUtils.onPause(context);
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
        ActivityUtils.onResume(context);
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Stores the binder used by onChannelAdded and onChannelRemoved; onServiceDisconnected leaves
     * it in place.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        cloudService = (ResourceCloudService.ServiceBinder) service;

    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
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


    /**
     * Requests the next channel page with its own task, separate from currentTask, so back presses
     * do not cancel it. page is raised before the URL is built: after the first load page is 1, so
     * the first call asks for page 2. Channels arrive one by one through forwardChannelImage. With
     * totalPage 3, loading is cleared after page 2 (3 > 2) but stays set after page 3, so paging
     * stops.
     */
    public final void loadMoreItems(final SubListHolder holder) {

        if (holder.footerLayout != null) {
            holder.footerLayout.setVisibility(View.VISIBLE);
        }
        RssChannelLoadTask task = new RssChannelLoadTask(context);
        task.setListener(new TaskCallback() {

            @Override
            public void onPostExecute(Object result) {
                channelAdapter.notifyDataSetChanged();
                PageInfo2 info = (PageInfo2) result;
                if (info.getTotalPage() > holder.page) {

                    holder.loading = false;
                }

                // footerLayout is null once releaseHolder has run, that is, when the page was
                // popped while this task was still running.
                if (holder.footerLayout != null) {
                    holder.footerLayout.setVisibility(View.GONE);
                }
                holder.numPerPage = info.getNumPerPage();

            }

            @Override
            public void onUpdateProgress(Object result) {
                forwardChannelImage(result);
            }

        });

        holder.page++;


        task.execute(ApiUrls.getScribeCataResPageUrl(
                currentCata.getCataId(), 3,
                holder.page));
    }

    /**
     * On unsubscribe, removes the channel through the service and deletes its cached cover image.
     * If the service has not connected yet, nothing happens, not even the file deletion.
     */
    @Override
    public void onChannelRemoved(final RssChannelInfo info) {
        if (cloudService != null && info != null) {
            cloudService.removeChannel(info);
            String fileName = CacheFileUtil.getImagePath(info
                    .getImgUrl());
            if (!StringUtils3.isEmpty(fileName)) {
                File file = new File(fileName);
                if (file.exists())
                    file.delete();
            }
        }
    }

    /**
     * Files the channel under folder pid through the service when it is connected; the subscribed
     * notice is sent either way.
     */
    @Override
    public void onChannelAdded(RssChannelInfo info, long pid) {
        if (cloudService != null) {
            cloudService.addToFolder(info, pid);
        }
        ActivityUtils.notifySubscribed(context);

    }

    /**
     * Loads the video categories (type 3) into cataAdapter: the list is cleared first, each
     * category is added as it arrives, and at the end the list is refreshed and the spinner
     * hidden. The released checks drop late results if the holder's page was popped. With animated
     * true, the top page slides in before the request starts.
     */
    public final void loadCatas(final SubListHolder holder, boolean animated) {
        RssCataLoadTask task = new RssCataLoadTask(context);
        task.setListener(new TaskCallback() {

            @Override
            public void onPreExecute() {
                cataAdapter.clearCatas();
            }

            @Override
            public void onUpdateProgress(Object result) {
                if (!holder.released) {
                    cataAdapter.addCata((RssCataInfo) result);
                }
            }

            @Override
            public void onPostExecute(Object result) {
                if (!holder.released) {
                    cataAdapter.notifyDataSetChanged();
                    if (holder.loadingView != null) {
                        holder.loadingView.setVisibility(View.GONE);
                    }
                }
            }

        });
        if (animated) {
            toggleSubContent(true);
        }

        task.execute(ApiUrls.getScribeCatasUrl(3));

    }

    /**
     * Loads the first page of currentCata's channels into the page just pushed. Any earlier
     * currentTask is cancelled. The new task is not started here: backListener starts it when the
     * slide-in ends, or cancels it if the user backs out first.
     */
    public final void loadChannels(final SubListHolder holder) {
        if (currentTask != null) {
            currentTask.cancel(true);
        }

        currentTask = new RssChannelLoadTask(context);

        currentTask.setListener(new TaskCallback() {

            @Override
            public void onPreExecute() {
                channelAdapter.clearChannels();
            }

            @Override
            public void onUpdateProgress(Object result) {
                forwardChannelImage(result);
            }

            @Override
            public void onPostExecute(Object result) {
                channelAdapter.notifyDataSetChanged();
                PageInfo2 info = (PageInfo2) result;
                // If more pages exist, paging is unlocked; otherwise the footer is removed for
                // good, since no more requests follow. For example, totalPage 1 with page 1
                // removes it.
                if (info.getTotalPage() > holder.page) {

                    holder.loading = false;
                } else {
                    holder.listView.setFooterDividersEnabled(true);
                    holder.listView.removeFooterView(holder.footerView);
                }

                if (holder.loadingView != null) {
                    holder.loadingView.setVisibility(View.GONE);
                }
                holder.numPerPage = info.getNumPerPage();

            }

        });

        currentTask.setCollectionsDao(dataManager);
        // Loading starts once the slide-in animation has finished
        backListener = new LoadCallback() {

            @Override
            public void onLoaded() {
                currentTask
                        .execute(ApiUrls
                                .getScribeCataResPageUrl(
                                        currentCata.getCataId(),
                                        3, holder.page));
            }

            @Override
            public void onFailed() {
                currentTask.cancel(true);
            }
        };

        toggleSubContent(true);
    }

    /**
     * Adds one streamed channel to channelAdapter. If the channel has a non-empty image URL and
     * uuid, and its cache file does not exist yet, the image is downloaded, saved at the cache
     * path, and the list refreshed. A failed or cancelled download is ignored; the download is
     * tried again whenever the same channel passes through here while its file is still missing.
     */
    public final void forwardChannelImage(Object channel) {
        final RssChannelInfo info = (RssChannelInfo) channel;
        channelAdapter.addChannel(info);
        if (info.getImgUrl() != null && !info.getImgUrl().equals("")
                && info.getUuid() != null && !info.getUuid().equals("")) {
            final String pic = info.getImgUrl();
            final String cachePath = CacheFileUtil
                    .getImagePath(pic);
            if (!StringUtils3.isBlank(cachePath)) {
                if (!new File(cachePath).exists()) {
                    imageLoader.loadImage(pic,
                            new ImageLoadListener() {
                                @Override
                                public void onStarted(String imageUri, View view) {
                                }

                                @Override
                                public void onFailed(String imageUri, View view,
                                                     LoadingException loadingException) {

                                }

                                @Override
                                public void onComplete(String imageUri,
                                                       View view, Bitmap loadedImage) {
                                    if (loadedImage != null) {
                                        ImageLoader2.saveBitmap(loadedImage,
                                                cachePath);
                                        channelAdapter.notifyDataSetChanged();
                                    }
                                }

                                @Override
                                public void onCancelled(String imageUri,
                                                        View view) {

                                }
                            });
                }
            }
        }
    }

    /**
     * Pops a page after its slide-out: releases its holder, clears animating and removes it from
     * viewStack at once. Removing the view from gestureLayout is posted to the handler's queue, so
     * it runs after the current animation callback returns.
     */
    public final void removeSubView(final View vSubContent) {
        releaseHolder((SubListHolder) vSubContent.getTag());
        Handler uiHandler = new Handler();
        uiHandler.post((new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                gestureLayout.removeView(vSubContent);
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }));

        // 完成动画
        animating = false;
        viewStack.remove(vSubContent);
    }

    /**
     * Set by loadChannels: onLoaded starts the pending channel task after a slide-in, and onFailed
     * cancels it on a back press.
     */
    public LoadCallback backListener;
    /**
     * Task for the current category's first channel page; it is cancelled and replaced each time a
     * category is opened.
     */
    public RssChannelLoadTask currentTask = null;
    /**
     * Null until onServiceConnected runs.
     */
    public ResourceCloudService.ServiceBinder cloudService;

    // 此方法用于显示和隐藏栏目
    public final void toggleSubContent(boolean showScribeCata) {
        if (animating) {
            return;
        }

        final View vSubContent = viewStack.get(viewStack.size() - 1);
        final View vSubContentPrev = viewStack.get(viewStack.size() - 2);

        if (showScribeCata) {
            vSubContent.setVisibility(View.VISIBLE);
            vSubContent.startAnimation(slideInAnim);
            slideInAnim.setAnimationListener(new SimpleAnimationListener() {
                public void onAnimationEnd(Animation arg0) {
                    animating = false;
                    if (backListener != null) {
                        backListener.onLoaded();
                    }
                }

                public void onAnimationStart(Animation arg0) {
                    animating = true;
                }
            });
            vSubContentPrev.startAnimation(scaleOutAnim);
        } else {
            // Stops any slide-in still running on the page before the slide-out starts.
            vSubContent.clearAnimation();
            vSubContent.startAnimation(slideOutAnim);
            slideOutAnim.setAnimationListener(new SimpleAnimationListener() {
                public void onAnimationEnd(Animation arg0) {
                    removeSubView(vSubContent);
                }

                public void onAnimationStart(Animation arg0) {
                    animating = true;
                }
            });
            vSubContentPrev.startAnimation(scaleInAnim);
        }
    }

    /**
     * Requests the next page when a tagged channel list is scrolled to its last row.
     * totalItemCount includes the footer, so totalItemCount - 1 is the channel count; comparing it
     * with numPerPage lets a full first page that fits on screen still page from row 0. Example:
     * numPerPage 20, 20 channels plus footer, 21 items visible from 0: 0 + 21 == 21 and 20 == 20,
     * so loadMore runs. loading is set first so that repeated scroll events do not request the
     * same page twice.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        SubListHolder holder = (SubListHolder) view.getTag();

        if (totalItemCount > 1 && holder != null) {
            if ((firstVisibleItem > 0 || totalItemCount - 1 == holder.numPerPage)
                    && firstVisibleItem + visibleItemCount == totalItemCount) {
                if (!holder.loading) {
                    holder.loading = true;
                    loadMore(holder);

                }
            }
        }
    }


}
