/*
 * Shows a catalog of resources (categories, RSS channels and apps) as a stack of sliding list
 * pages, and fills each page from a URL that takes a page number. Each page is a view whose tag is
 * a SubContentHolder with its list, adapter, load tasks and paging state. viewStack holds these
 * views, with the root layout first and the visible page last. Tapping a category pushes a new
 * page and loads its first page once the slide-in ends; back slides the top page out and drops it.
 * Scrolling to the end fetches the next page, and each item's logo is downloaded to the image
 * cache if missing. Subscription changes go to a bound cloud service when it is connected.
 */
package com.elnoren.mobile.contentcenter.ui;

import android.app.Activity;
import android.content.ComponentName;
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

import com.elnoren.android.util.ScreenUtil;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.DefaultActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.IResourceInfo;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.resource.ResourceCloudService;
import com.elnoren.mobile.rss.RssCataInfo;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.rss.ui.RssChannelContentActivity;
import com.elnoren.mobile.widget.SimpleAnimationListener;
import com.gartetor.loader.SSImageLoader;
import com.gartetor.loader.LoadingException;
import com.gartetor.task.TaskListener;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.SwipeBackListener;
import com.gartetor.widget.GestureRelativeLayout;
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

import app.favorite.SubscriptionDb;
import resource.cache.CacheFileUtil;
import image.ImageLoadListener;
import app.util4.CommonUtils2;
import app.rss.PageInfo2;
import albezo.LoadCallback;
import albezo.ResourceLoadTask;

/**
 * The activity is the listener for clicks, item clicks, list scrolling, the service connection and
 * every adapter's subscription events, so each handler finds its page through a view tag or the
 * top of viewStack.
 */
@NBSInstrumented
public class ContentCenterResourceActivity extends DefaultActivity
    implements
      View.OnClickListener,
      AdapterView.OnItemClickListener,
      AbsListView.OnScrollListener,
      ServiceConnection,
      ResourceAdapter2.SubscriptionListener {

    public Activity activity;
    public View contentCenterLayout;
    public TextView titleView;
    public ListView resourceList;
    public ImageView doneButton;
    public View waitProgress;
    public Button backButton;
    public ResourceAdapter2 resourceAdapter;
    public Animation enterAnimation;
    public Animation exitAnimation;
    public Animation backgroundEnterAnimation;
    public Animation backgroundExitAnimation;
    /**
     * Backing list for the root page's adapter only; sub pages get their own lists in
     * createSubHolder.
     */
    public List<IResourceInfo> resources;
    public SubscriptionDb dataManager;
    /**
     * Stays null until onServiceConnected runs, so the subscription handlers check it before each
     * use.
     */
    public ResourceCloudService.ServiceBinder cloudBinder;
    /**
     * Page views in push order. Index 0 is the root layout added in onCreate and the last entry is
     * the visible page; animatePage reads the last two, so it needs at least two entries.
     */
    public ArrayList<View> viewStack;
    public GestureRelativeLayout gestureLayout;
    public GestureDetector gestureDetector;
    /**
     * Set while a page slide runs; animatePage returns at once while it is true, and onBackPressed
     * then skips cancelling the load.
     */
    public boolean animating;
    public boolean gestureEnabled;
    /**
     * Rebuilt by every setupLoader call, so it always acts on the holder passed last: onLoaded
     * starts that holder's first page and onFailed cancels its task.
     */
    public LoadCallback pageCallback;
    /**
     * Id of the category tapped last, copied to the new page's cataId and pageCataId.
     */
    public String currentCataId;
    public NBSTraceUnit traceUnit;

    public final int initialValue = 0;

    /**
     * Per-page state. createSubHolder sets it as the tag of both the page layout and its ListView,
     * so onScroll, getTopHolder and removeSubView can get it back from a view.
     */
    public class SubContentHolder {
        public TextView titleView;
        public TextView moreTextView;
        public ListView listView;
        public ImageView backView;
        public View footerView;
        public View progressView;
        public RelativeLayout footerWaitLayout;
        public boolean recyclable = false;
        /**
         * Last page number requested. loadMore increments it before fetching, so the first scroll
         * fetch asks for page 2.
         */
        public int page = 1;
        /**
         * Starts true so onScroll cannot start loadMore before the first result shows that more
         * pages exist. It is cleared only when the total page count exceeds page.
         */
        public boolean loading = true;
        public int itemCount;
        public ResourceAdapter2 adapter;
        public ResourceLoadTask moreTask;
        public ResourceLoadTask resourceTask;
        public String cataUrl;
        public String cataId;
        public int resType;
        public int isCata;
        public String pageCataId;
    }

    /**
     * Runs when a page is popped. Nulling progressView and footerWaitLayout makes late task
     * results skip those views, since both onPostExecute handlers null-check them.
     */
    public void resetHolder(SubContentHolder holder) {
        holder.loading = false;
        holder.progressView = null;
        holder.footerWaitLayout = null;
        holder.recyclable = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_center_main);
        activity = this;
        injectViews();
        dataManager = SubscriptionDb.getInstance(getApplicationContext());
        enterAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
        exitAnimation = AnimationUtils.loadAnimation(this, com.gartetor.R.anim.slide_out_right);
        backgroundEnterAnimation = AnimationUtils.loadAnimation(this, com.gartetor.R.anim.scale_in_left);
        backgroundExitAnimation = AnimationUtils.loadAnimation(this, com.gartetor.R.anim.scale_out_left);
        doneButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // The root layout is the stack's bottom entry and is never removed, because removal
        // happens only when more than one entry exists.
        viewStack = new ArrayList<View>();
        viewStack.add(contentCenterLayout);
        resources = new ArrayList<IResourceInfo>();

        resourceAdapter = new ResourceAdapter2(this, resources);
        resourceAdapter.setCollectionsDao(dataManager);
        resourceAdapter.setSubscriptionListener(this);
        resourceList.setAdapter(resourceAdapter);
        resourceList.setOnItemClickListener(this);
        // A swipe-back slides out the top page only when a sub page exists; the base listener's
        // own handling still runs afterwards.
        gestureDetector = new GestureDetector(this, new SwipeBackListener(this) {
            @Override
            public boolean onSwipeBack() {
                if (viewStack.size() > 1) {
                    animatePage(false);
                }
                return super.onSwipeBack();
            }
        });
        gestureLayout.setGestureDetector(gestureDetector);
        // With createView false the inflated sublist layout is not shown. Its list, progress view
        // and adapter are replaced below with the root screen's own, while footerView and
        // footerWaitLayout stay those of the hidden layout.
        SubContentHolder holder = createSubHolder(false);
        contentCenterLayout.setTag(holder);
        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        // An empty url extra falls back to the market URL, and an empty title falls back to a
        // fixed default title.
        if (StringUtils3.isEmpty(url)) {
            url = ApiUrls.getMarketUrl(activity);
        }
        if (StringUtils3.isEmpty(title)) {
            titleView.setText("域市场");
        } else {
            titleView.setText(title);
        }
        holder.listView = resourceList;
        holder.progressView = waitProgress;
        holder.adapter = resourceAdapter;
        holder.cataUrl = url;
        // Missing extras give resType -1 and isCata 1; both are sent to the task as strings.
        holder.resType = getIntent().getIntExtra("resType", -1);
        holder.isCata = getIntent().getIntExtra("isCata", 1);

        // This also points pageCallback at the root holder. The root page starts its first page at
        // once instead of waiting for a slide.
        setupLoader(holder);
        holder.resourceTask.execute(buildPageUrl(holder.cataUrl, 1), "" + holder.resType,
                "" + holder.isCata);

        // With flags 0 the bind does not create the service, so cloudBinder is set only if the
        // service is running.
        bindService(new Intent(this, ResourceCloudService.class), this, 0);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        // Gestures reach the detector only on the root page, and only once gestureEnabled is set.
        if (gestureEnabled && viewStack.size() == 1) {
            gestureDetector.onTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Uses request code 0, which onActivityResult matches. The list position is passed along so
     * the result can mark that item as added.
     */
    public final void openChannel(SubContentHolder holder, int position, IResourceInfo resource) {

        RssChannelInfo rci = (RssChannelInfo) resource;
        Intent channelIntent = new Intent(activity, RssChannelContentActivity.class);
        channelIntent.putExtra("channelInfo", rci);
        channelIntent.putExtra("from", "contentCenter");
        channelIntent.putExtra("position", position);
        channelIntent.putExtra("cataId", holder.pageCataId);
        startActivityForResult(channelIntent, 0);
    }

    /**
     * Builds a page with its own adapter and a list that reports clicks and scrolling to this
     * activity. With createView true the layout is added to the screen and pushed as the new top
     * of viewStack.
     */
    public final SubContentHolder createSubHolder(boolean createView) {
        List<IResourceInfo> rl = new ArrayList<IResourceInfo>();

        ResourceAdapter2 adapter = new ResourceAdapter2(activity, rl);
        adapter.setCollectionsDao(dataManager);
        adapter.setSubscriptionListener(this);

        SubContentHolder holder = new SubContentHolder();
        View layout = LayoutInflater.from(this).inflate(R.layout.content_center_sublist, null);
        holder.titleView = (TextView) layout.findViewById(R.id.tvTitle);
        holder.moreTextView = (TextView) layout.findViewById(com.gartetor.R.id.tv_moreAppIsmaking);
        holder.listView = (ListView) layout.findViewById(R.id.lvContent);
        holder.progressView = layout.findViewById(R.id.pbSubContentWait);
        holder.progressView.setVisibility(View.VISIBLE);
        holder.backView = (ImageView) layout.findViewById(R.id.btnBack);
        holder.backView.setVisibility(View.VISIBLE);
        holder.backView.setOnClickListener(this);
        // The footer is inflated against the list for its layout params but not attached, then
        // added as the list footer. Its more button stays hidden, and its wait layout shows only
        // while loadMore runs.
        holder.footerView =
                LayoutInflater.from(this).inflate(com.gartetor.R.layout.listview_footer_more, holder.listView,
                        false);
        holder.footerWaitLayout =
                (RelativeLayout) holder.footerView.findViewById(R.id.rlWaitMore);
        holder.footerView.findViewById(R.id.btnMore).setVisibility(View.GONE);
        holder.footerWaitLayout.setVisibility(View.GONE);
        holder.listView.addFooterView(holder.footerView);
        holder.listView.setTag(holder);
        holder.listView.setFooterDividersEnabled(false);
        holder.listView.setOnScrollListener(this);
        holder.listView.setAdapter(adapter);
        holder.listView.setOnItemClickListener(this);
        holder.adapter = adapter;
        layout.setTag(holder);
        if (createView) {
            gestureLayout.addView(layout);
            viewStack.add(layout);
        }
        return holder;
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
        ActivityUtils.onResume(activity);
        NBSAppInstrumentation.activityResumeEndIns();
    }

    /**
     * Shows the footer spinner, then fetches the page after holder.page. Callers set
     * holder.loading first, so only one fetch per page runs at a time.
     */
    public final void loadMore(final SubContentHolder holder) {
        holder.footerWaitLayout.setVisibility(View.VISIBLE);

        ResourceLoadTask moreTask = new ResourceLoadTask(activity);
        holder.moreTask = moreTask;
        moreTask.setCollectionsDao(dataManager);
        moreTask.setListener(new TaskListener() {

            @Override
            public void onPreExecute() {
                holder.listView.setFooterDividersEnabled(true);
            }

            @Override
            public void onPostExecute(Object result) {
                notifyHolderChanged(holder);
                holder.listView.setFooterDividersEnabled(false);
                PageInfo2 pageInfo = (PageInfo2) result;
                int totalPage = pageInfo.getTotalPage();
                // More pages remain, so scrolling may start the next fetch. On the last page
                // loading stays true and no further fetch starts.
                if (totalPage > holder.page) {
                    holder.loading = false;
                }
                if (holder.footerWaitLayout != null) {
                    holder.footerWaitLayout.setVisibility(View.GONE);
                }
                holder.itemCount = pageInfo.getNumPerPage();
            }

            @Override
            public void onUpdateProgress(Object param) {
                loadLogo(holder, param);
            }

        });
        // The increment comes before execute so the URL carries the new number. For example, page
        // 1 becomes 2 and the task fetches page 2.
        holder.page++;
        moreTask.execute(buildPageUrl(holder.cataUrl, holder.page), "" + holder.resType, ""
                + holder.isCata);
    }

    /**
     * Returns true when there is no network, after showing a toast; callers stop on true.
     */
    public boolean checkNetwork() {
        boolean ret = CommonUtils2.isNetworkAvailable(activity);
        if (!ret) {
            CxToast.makeText(activity, com.gartetor.R.string.message_no_network).show();
        }
        return !ret;
    }

    public final void injectViews() {
        gestureLayout = (GestureRelativeLayout) findViewById(R.id.subscriptionContentConter);
        contentCenterLayout = findViewById(R.id.llContentCenter);
        titleView = (TextView) findViewById(R.id.tvTitle);
        resourceList = (ListView) findViewById(R.id.lvContent);
        doneButton = (ImageView) findViewById(R.id.btnDone);
        waitProgress = findViewById(R.id.pbContentWait);
        backButton = (Button) findViewById(R.id.btnBack);
        backButton.setVisibility(View.VISIBLE);
        doneButton.setVisibility(View.GONE);
    }

    public final void notifyHolderChanged(final SubContentHolder holder) {
        runOnUiThread(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                holder.adapter.notifyDataSetChanged();
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        });
    }

    /**
     * Replaces every occurrence of the placeholder token. For example, "list?p=p_a_g_e" with page
     * 3 gives "list?p=3".
     */
    public final String buildPageUrl(String cataUrl, int page) {
        return cataUrl.replace("p_a_g_e", "" + page);
    }

    /**
     * Creates the first-page task for a holder and repoints pageCallback at it; running the task
     * is left to the caller or to onLoaded.
     */
    public final void setupLoader(final SubContentHolder holder) {
        ResourceLoadTask resourceTask = new ResourceLoadTask(activity);
        holder.resourceTask = resourceTask;
        resourceTask.setCollectionsDao(dataManager);
        resourceTask.setListener(new TaskListener() {

            @Override
            public void onPreExecute() {
                // Clearing the adapter first makes a reload replace the items instead of appending
                // to them.
                holder.adapter.clearResources();
                holder.footerWaitLayout.setVisibility(View.GONE);
                holder.listView.setFooterDividersEnabled(false);
            }

            @Override
            public void onPostExecute(Object result) {
                notifyHolderChanged(holder);
                PageInfo2 pageInfo = (PageInfo2) result;
                int totalPage = pageInfo.getTotalPage();
                // For example, with totalPage 1 and page 1 there is nothing more to fetch, so the
                // footer is removed instead of loading being cleared.
                if (totalPage > holder.page) {
                    holder.loading = false;
                } else {
                    holder.listView.setFooterDividersEnabled(true);
                    holder.listView.removeFooterView(holder.footerView);
                }
                if (holder.progressView != null) {
                    holder.progressView.setVisibility(View.GONE);
                }
                holder.itemCount = pageInfo.getNumPerPage();
                // Only pages whose cataId is "0" check whether the list fits on screen.
                if (holder.cataId != null && holder.cataId.equals("0")) {
                    updateFooterVisibility(holder, holder.adapter.getCount());
                }
            }

            @Override
            public void onUpdateProgress(Object param) {
                loadLogo(holder, param);
            }

        });
        pageCallback = new LoadCallback() {

            @Override
            public void onLoaded() {
                holder.resourceTask.execute(buildPageUrl(holder.cataUrl, 1), "" + holder.resType,
                        "" + holder.isCata);
            }

            @Override
            public void onFailed() {
                holder.resourceTask.cancel(true);
            }
        };
    }

    /**
     * next true slides in the top page over the one below; false slides the top page out. The
     * animation listeners are reattached on every call because the Animation objects are shared by
     * all pages.
     */
    public final void animatePage(boolean next) {
        if (animating) {
            return;
        }

        final View top = viewStack.get(viewStack.size() - 1);
        final View bottom = viewStack.get(viewStack.size() - 2);
        if (next) {
            top.setVisibility(View.VISIBLE);
            top.startAnimation(enterAnimation);
            enterAnimation.setAnimationListener(new SimpleAnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The first-page load of the new top page starts only after its slide-in ends,
                    // through pageCallback.
                    animating = false;
                    if (pageCallback != null) {
                        pageCallback.onLoaded();
                    }
                }

            });
            bottom.startAnimation(backgroundExitAnimation);
        } else {
            // Clearing the old animation first lets the exit animation start even if the slide-in
            // has not finished.
            top.clearAnimation();
            top.startAnimation(exitAnimation);
            exitAnimation.setAnimationListener(new SimpleAnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The page is removed only at the end of the slide-out, and that also clears
                    // animating.
                    removeSubView(top);
                }

            });
            bottom.startAnimation(backgroundEnterAnimation);
        }
    }

    /**
     * The visible page's holder, read from the tag of the last stack view.
     */
    public final SubContentHolder getTopHolder() {
        return (SubContentHolder) viewStack.get(viewStack.size() - 1).getTag();
    }

    public final void removeSubView(final View v) {
        final SubContentHolder holder = (SubContentHolder) v.getTag();
        resetHolder(holder);
        // The posted runnable removes the view from the layout after the current callback returns.
        // The stack entry goes at once, so getTopHolder already sees the page below.
        Handler h = new Handler();
        h.post(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                gestureLayout.removeView(v);
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        });
        animating = false;
        viewStack.remove(v);
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // On a sub page the running load is cancelled through pageCallback, unless a slide is in
        // progress, before the page slides out. On the root page the default back handling runs.
        if (viewStack.size() > 1) {
            if (pageCallback != null && !animating) {
                pageCallback.onFailed();
            }
            animatePage(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onPause() {
        super.onPause();
        ActivityUtils.onPause(activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unbindService(this);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        cloudBinder = (ResourceCloudService.ServiceBinder) service;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    /**
     * Adds the resource to the service's folder only when the service is connected; the subscribed
     * notice is sent either way.
     */
    @Override
    public void onSubscribed(String cataid, final IResourceInfo resource, long dbId) {
        if (cloudBinder != null) {
            cloudBinder.addToFolder(resource, dbId);
        }
        ActivityUtils.notifySubscribed(activity);
    }

    /**
     * For a channel or an app, and only when the service is connected, the resource is removed
     * from the service. Its cached logo file is then deleted: a channel's path comes from its
     * image URL, an app's from its logo URL.
     */
    @Override
    public void onUnsubscribed(String cataid, IResourceInfo resource) {
        String fileName = null;
        if (resource instanceof RssChannelInfo) {
            RssChannelInfo channel = (RssChannelInfo) resource;
            if (cloudBinder != null && channel != null) {
                cloudBinder.removeChannel(resource);
                fileName = CacheFileUtil.getImagePath(channel.getImgUrl());
            }
        } else if (resource instanceof AppInfo) {
            AppInfo appInfo = (AppInfo) resource;
            if (cloudBinder != null && appInfo != null) {
                cloudBinder.removeChannel(resource);
                fileName = CacheFileUtil.getImagePath(appInfo.getLogoUrl());
            }
        }
        if (!StringUtils3.isEmpty(fileName)) {
            File file = new File(fileName);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);

        int id = v.getId();
        // The done and back buttons, including each sub page's back view, all act like the back
        // key.
        if (id == R.id.btnDone || id == R.id.btnBack) {
            onBackPressed();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        // The click is dropped when there is no network.
        if (checkNetwork()) {
            NBSActionInstrumentation.onItemClickExit();
            return;
        }
        // Clicks can only come from the visible page's list, so its holder is the top holder.
        SubContentHolder holder = getTopHolder();
        IResourceInfo resource = (IResourceInfo) holder.adapter.getItem(position);
        if (resource instanceof RssCataInfo) {
            RssCataInfo cataInfo = (RssCataInfo) resource;
            SubContentHolder nextHolder = createSubHolder(true);
            // The parent holder records the chosen category; the new page keeps it as pageCataId,
            // which is sent with opened channels and stamped on loaded channel items.
            holder.cataId = cataInfo.getCataId();
            currentCataId = cataInfo.getCataId();
            nextHolder.adapter.setCataId(cataInfo.getCataId());
            nextHolder.cataUrl = cataInfo.getChildUrl();
            nextHolder.resType = cataInfo.getResourceType();
            nextHolder.cataId = currentCataId;
            nextHolder.pageCataId = currentCataId;
            nextHolder.isCata = 0;
            // setupLoader runs before animatePage so that pageCallback refers to this new holder
            // when the slide-in ends.
            setupLoader(nextHolder);
            nextHolder.titleView.setText(cataInfo.getCataName());
            animatePage(true);
        } else if (resource instanceof RssChannelInfo) {
            openChannel(holder, position, resource);
        } else if (resource instanceof AppInfo) {
            ((AppInfo) resource).getAvailable();
        }
        NBSActionInstrumentation.onItemClickExit();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        SubContentHolder holder = (SubContentHolder) view.getTag();
        // The end is reached when the last visible row is the last row, footer included. For
        // example, first 10 plus visible 6 equals total 16.
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount) {
            if (!holder.loading) {
                holder.loading = true;
                loadMore(holder);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }



    /**
     * Called for each item the task reports. The item is added to the adapter before any logo
     * work, so it is listed even when it has no logo. The adapter is refreshed later, on task
     * completion or after a logo is saved.
     */
    public final void loadLogo(final SubContentHolder holder, Object param) {
        IResourceInfo resource = (IResourceInfo) param;
        holder.adapter.addResource(resource);
        String uri = "", cachePath = "";

        if (resource instanceof RssChannelInfo) {
            RssChannelInfo channelInfo = (RssChannelInfo) resource;
            channelInfo.setCataId(holder.pageCataId);
            // Channels without a logo URL or uuid are added but get no logo download.
            if (StringUtils3.isBlank(channelInfo.getLogoUrl())
                    || StringUtils3.isBlank(channelInfo.getUuid())) {
                return;
            }

            uri = channelInfo.getLogoUrl();
            cachePath = CacheFileUtil.getImagePath(channelInfo.getLogoUrl());

        } else if (resource instanceof AppInfo) {
            AppInfo appInfo = (AppInfo) resource;
            // The app logo URL is a template; its {WIDTH} and {HEIGHT} parts are filled with the
            // home image size in pixels for the download.
            final int width = getResources().getDimensionPixelSize(R.dimen.home_image_size_width);
            final int height = getResources().getDimensionPixelSize(R.dimen.home_image_size_height);
            uri =
                    appInfo.getLogoUrl().replace("{WIDTH}", "" + width)
                            .replace("{HEIGHT}", "" + height);
            // The cache path comes from the unfilled template URL, so the same logo maps to one
            // file for any size.
            cachePath = CacheFileUtil.getImagePath(appInfo.getLogoUrl());
        }

        if (!StringUtils3.isBlank(cachePath)) {
            // A logo is downloaded only when its cache file is missing. A saved bitmap triggers an
            // adapter refresh so the list can show it.
            if (!new File(cachePath).exists()) {
                final String finalCachePath = cachePath;
                imageLoader.loadImage(uri, new ImageLoadListener() {

                    @Override
                    public void onStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onFailed(String imageUri, View view,
                            LoadingException loadingException) {
                    }

                    @Override
                    public void onComplete(String imageUri, View view, Bitmap bitmap) {
                        if (bitmap != null) {
                            ImageLoader2.saveBitmap(bitmap, finalCachePath);
                            notifyHolderChanged(holder);
                        }
                    }

                    @Override
                    public void onCancelled(String imageUri, View view) {
                    }
                });
            }
        }
    }

    /**
     * One shared loader instance for all logo downloads on every page.
     */
    public SSImageLoader imageLoader = SSImageLoader.getInstance();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results of openChannel's request, with isAdded set, mark a channel as added by
        // setting addState 2.
        if (requestCode == 0 && data != null) {
            if (data.getBooleanExtra("isAdded", false)) {
                int position = data.getIntExtra("position", -1);
                RssChannelInfo channel = data.getParcelableExtra("channelInfo");

                List<IResourceInfo> rssChannelInfos = getTopHolder().adapter.getResources();
                // A valid position marks the item directly; otherwise the returned channel is
                // matched by uuid on the top page.
                if (position > -1) {
                    RssChannelInfo channelInfo = (RssChannelInfo) rssChannelInfos.get(position);
                    channelInfo.setAddState(2);
                } else if (channel != null) {
                    String uuid = channel.getUuid();
                    for (IResourceInfo item : rssChannelInfos) {
                        if (item instanceof RssChannelInfo) {
                            RssChannelInfo channelInfo = (RssChannelInfo) item;
                            if (channelInfo.getUuid().equals(uuid)) {
                                channelInfo.setAddState(2);
                                break;
                            }
                        }
                    }
                }

                getTopHolder().adapter.notifyDataSetChanged();
            }
        }
    }

    public final void updateFooterVisibility(SubContentHolder holder, int count) {

        // For example, 1280 pixels gives 1232 / 80 = 15 rows. With count 14 or fewer, 15 >= count
        // + 1 holds and the more text is shown.
        int screenHeight = ScreenUtil.getScreenSize(activity).getHeight() - 48; //去除actionbar高度,48;
        int itemHeight = 80; //item预估高度
        int shows = screenHeight / itemHeight; // 算出屏幕可以显示的最多的item个数；
        if (shows >= count + 1) {//底部留出一个高度,所以是>=;
            holder.moreTextView.setVisibility(View.VISIBLE);
        } else {
            holder.moreTextView.setVisibility(View.GONE);
        }
    }
}
