/*
 * Shows a paged, stackable list of subscribable resources (categories, RSS channels and apps) in a
 * fragment, loaded from a URL in the fragment arguments or from a default content-center URL.
 * onCreateView binds the layout and the root list. onActivityCreated builds a SubListHolder for
 * the root and runs its first-page ResourceLoadTask, and scrolling to the bottom of a sub list
 * calls startLoadMore for the next page. Each loaded item goes through bindResource into the
 * holder's adapter and may start a logo download into the image cache. Views are kept in viewStack
 * with their holder as tag, so getCurrentHolder, switchSubView and the swipe-back gesture all act
 * on the top entry, while subscription changes go to the bound ResourceCloudService binder and
 * ResourceManager.
 */
package com.elnoren.mobile.main.subscribemarket.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elnoren.android.util.ScreenUtil;
import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.IResourceInfo;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.contentcenter.ui.ResourceAdapter2;
import com.elnoren.mobile.resource.ResourceCloudService;
import com.elnoren.mobile.rss.RssCataInfo;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.rss.ui.RssChannelContentActivity;
import com.elnoren.mobile.widget.SimpleAnimationListener;
import com.gartetor.loader.SSImageLoader;
import com.gartetor.util.ImageLoader2;
import com.gartetor.loader.LoadingException;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.SwipeBackListener;
import com.gartetor.widget.GestureRelativeLayout;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.favorite.SubscriptionDb;
import resource.cache.CacheFileUtil;
import image.ImageLoadListener;
import app.util4.CommonUtils2;
import app.rss.PageInfo2;
import albezo.LoadCallback;
import albezo.ResourceLoadTask;
import classroom.resource.ResourceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class ContentCenterResourceFragment extends Fragment
        implements View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener,
        ServiceConnection, ResourceAdapter2.SubscriptionListener {

    /**
     * Fallback logo size in pixels, substituted into app logo URLs by bindResource when the
     * fragment is not attached and dimension resources cannot be read.
     */
    public static final int DEFAULT_LOGO_WIDTH = 50;
    public static final int DEFAULT_LOGO_HEIGHT = 50;

    /**
     * Per-list state: the views of one list level, its load tasks, its URL parameters and its
     * paging counters, stored as the tag of its content view so getCurrentHolder can find it.
     * hasMore false is the state that lets onScroll start a load; true blocks loading, including
     * while a load is running.
     */
    public class SubListHolder {

        public ResourceLoadTask firstPageTask, loadMoreTask;
        public ListView listView;
        public ResourceAdapter2 adapter;
        public View contentView;
        public RelativeLayout waitMoreView;
        public TextView titleView;
        public TextView moreAppsView;
        public ImageView backButton;
        public String url;
        public int resType;
        public String firstPageFlag;
        public int isCata;
        public View footerView;
        public boolean recycled = false;
        /**
         * pageNo is the last page requested; startLoadMore increments it before building the URL,
         * so the first load-more asks for page 2.
         */
        public int pageNo = 1;
        public int totalCount;
        public boolean hasMore = true;

    }

    /**
     * Resets hasMore to true so a recycled list's onScroll can no longer start a load, drops its
     * wait views and marks it recycled; removeSubView calls it when a sub view is popped.
     */
    public void recycleHolder(SubListHolder holder) {
        holder.hasMore = true;
        holder.contentView = null;
        holder.waitMoreView = null;
        holder.recycled = true;
    }

    /**
     * listview 递归深度
     */
    public ArrayList<View> viewStack;
    public GestureRelativeLayout gestureLayout;
    public GestureDetector gestureDetector;

    // 正在播放动画操作时，用于控制其他操作的执行
    public boolean animating;
    /**
     * Invoked by switchSubView when the slide-in animation ends; setupFirstPageTask points it at
     * the holder being set up, so that holder's first page is fetched after the animation.
     */
    public LoadCallback animationCallback;

    public SubscriptionDb subscribeHelper;
    /**
     * Null until onServiceConnected; the subscription callbacks check it before forwarding.
     */
    public ResourceCloudService.ServiceBinder cloudBinder;

    // 进入时动画
    public Animation slideInAnimation;

    // 退出时动画
    public Animation slideOutAnimation;

    public Animation scaleInAnimation;
    public Animation scaleOutAnimation;

    public Activity activity;

    public ImageView doneButton;
    public Button backButton;

    public TextView titleView;

    /**
     * 加载中
     */
    public boolean loading;

    public List<IResourceInfo> resourceList;

    public ListView listView;

    public ResourceAdapter2 adapter;

    public View waitView;

    public View contentView;

    // 从哪个栏目下来的
    public String cataId;
    /**
     * Zero-based base page; callers add 1, so the first request always asks for page 1.
     */
    public final int defaultPage = 0;

    public NBSTraceUnit _nbs_trace;

    /**
     * Only fetches the shared image loader; all views and state are created later in onCreateView
     * and onActivityCreated.
     */
    public ContentCenterResourceFragment() {
        imageLoader = SSImageLoader.getInstance();
    }

    /**
     * Returns the holder of the last entry of viewStack, the list now on screen; onCreateView
     * seeds the stack with the root view, and onActivityCreated sets the root's tag.
     */
    public final SubListHolder getCurrentHolder() {
        View vContent = viewStack.get(viewStack.size() - 1);
        return (SubListHolder) vContent.getTag();
    }

    /**
     * Opens the channel screen with request code 0 and passes the list position, so
     * onActivityResult can mark the same row without searching.
     */
    public final void openChannel(final SubListHolder holder,
            final int position,
            final IResourceInfo resourceObj) {
        // The cast relies on the caller having checked the type, as onItemClick does.
        RssChannelInfo channelObj = (RssChannelInfo) resourceObj;
        Intent intent = new Intent(activity,
                RssChannelContentActivity.class);
        intent.putExtra("channelInfo", channelObj);
        intent.putExtra("from", "contentCenter");
        intent.putExtra("position", position);
        intent.putExtra("cataId", cataId);
        getActivity().startActivityForResult(intent, 0);
        activity.overridePendingTransition(R.anim.slide_in_right,
                com.gartetor.R.anim.scale_out_left);
    }

    /**
     * Builds a new list level with its own adapter, footer and wait views. With notify true it is
     * also added to gestureLayout and pushed onto viewStack; with false it is only returned for
     * the caller to wire up.
     */
    public final SubListHolder createSubListView(boolean notify) {
        List<IResourceInfo> resources = new ArrayList<IResourceInfo>();
        ResourceAdapter2 adapterSub = new ResourceAdapter2(activity, resources);
        adapterSub.setCollectionsDao(subscribeHelper);
        adapterSub.setSubscriptionListener(this);
        SubListHolder holder = new SubListHolder();
        View vSubContent = LayoutInflater.from(activity).inflate(
                R.layout.content_center_sublist, null);

        holder.titleView = (TextView) vSubContent.findViewById(R.id.tvTitle);
        holder.moreAppsView = (TextView) vSubContent
                .findViewById(com.gartetor.R.id.tv_moreAppIsmaking);
        holder.listView = (ListView) vSubContent.findViewById(R.id.lvContent);
        // In a sub list, contentView is the progress view shown until the first page arrives;
        // setupFirstPageTask hides it.
        holder.contentView = vSubContent.findViewById(R.id.pbSubContentWait);
        holder.contentView.setVisibility(View.VISIBLE);
        holder.backButton = (ImageView) vSubContent.findViewById(R.id.btnBack);
        holder.backButton.setVisibility(View.VISIBLE);
        holder.backButton.setOnClickListener(this);
        holder.footerView = LayoutInflater.from(activity).inflate(
                com.gartetor.R.layout.listview_footer_more, holder.listView, false);
        holder.waitMoreView = (RelativeLayout) holder.footerView
                .findViewById(R.id.rlWaitMore);
        Button btnMore = (Button) holder.footerView.findViewById(R.id.btnMore);
        btnMore.setVisibility(View.GONE);
        holder.waitMoreView.setVisibility(View.GONE);

        // The footer is added before setAdapter, as ListView on older Android versions requires;
        // the list's tag lets onScroll recover this holder from the view it receives.
        holder.listView.addFooterView(holder.footerView);
        holder.listView.setTag(holder);
        holder.listView.setFooterDividersEnabled(false);
        holder.listView.setOnScrollListener(this);
        holder.listView.setAdapter(adapterSub);
        holder.listView.setOnItemClickListener(this);
        holder.adapter = adapterSub;

        vSubContent.setTag(holder);
        if (notify) {
            gestureLayout.addView(vSubContent);
            viewStack.add(vSubContent);
        }

        return holder;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The root level reuses the holder structure but not its inflated list: the fields below
        // swap in the main list, wait view and adapter bound in onCreateView, while the footer,
        // title, more-apps and back views stay from the inflated layout.
        SubListHolder holder = createSubListView(false);
        // Tagging the root view with the holder makes getCurrentHolder work while the root is the
        // only stack entry.
        contentView.setTag(holder);
        String url = getArguments().getString("url");
        String title = getArguments().getString("title");
        // Empty arguments fall back to the default content-center URL and a fixed title.
        if (StringUtils3.isEmpty(url))
            url = ApiUrls.getContentCenterUrl(activity);
        if (StringUtils3.isEmpty(title))
            titleView.setText("域市场");
        else
            titleView.setText(title);

        holder.listView = listView;
        holder.contentView = waitView;
        holder.adapter = adapter;
        holder.url = url;
        // resType defaults to -1 and isCata to 1 when absent; both are passed as strings to every
        // load for this holder.
        holder.resType = getArguments().getInt("resType", -1);
        holder.isCata = getArguments().getInt("isCata", 1);
        setupFirstPageTask(holder);
        // First request: buildPageUrl(url, 0 + 1) puts 1 in place of the page token.
        holder.firstPageTask.execute(new String[] { buildPageUrl(holder.url, defaultPage + 1),
                "" + holder.resType, "" + holder.isCata });
        // Flag 0 binds without creating the service, so cloudBinder stays null until the service
        // is running and connected.
        activity.bindService(new Intent(activity, ResourceCloudService.class),
                this, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the one openChannel uses; only a result with isAdded true changes
        // anything.
        if(requestCode == 0 && data != null){
            boolean isAdded = data.getBooleanExtra("isAdded", false);
            int position = data.getIntExtra("position", -1);
            RssChannelInfo blog = data.getParcelableExtra("channelInfo");
            if (isAdded) {
                List<IResourceInfo> gridList = getCurrentHolder().adapter.getResources();
                // A known position indexes the current list directly; otherwise the channel
                // returned in the result is matched by uuid, stopping at the first match.
                if (position > -1) {
                    ((RssChannelInfo) gridList.get(position)).setAddState(2);
                } else if (blog != null) {
                    // logoUrl holds the channel uuid, which is compared against each
                    // RssChannelInfo in the list.
                    String logoUrl = blog.getUuid();
                    for (IResourceInfo info : gridList) {
                        if (info instanceof RssChannelInfo) {
                            RssChannelInfo rssInfo = (RssChannelInfo) info;
                            if (rssInfo.getUuid().equals(logoUrl)) {
                                rssInfo.setAddState(2);
                                break;
                            }
                        }
                    }
                }
                // Runs whenever isAdded is true, even if no uuid matched.
                getCurrentHolder().adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        int id = v.getId();
        // The done button and every back button, including each sub list's, hand control to the
        // activity's back handling.
        if (id == R.id.btnDone) {
            activity.onBackPressed();
        } else if (id == R.id.btnBack) {
            activity.onBackPressed();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.main.subscribemarket.ui.ContentCenterResourceFragment", container);
        // Inflated without a parent; the root content view found inside it becomes the base of
        // viewStack.
        View contentView = inflater.inflate(R.layout.content_center_main, null);
        activity = getActivity();
        // bindViews must run first, because the steps below use the views it sets, including
        // this.contentView, which is pushed onto viewStack.
        bindViews(contentView);

        // 初始化操作
        subscribeHelper = SubscriptionDb.getInstance(activity);
        slideInAnimation = AnimationUtils.loadAnimation(activity,
                R.anim.slide_in_right);
        slideOutAnimation = AnimationUtils.loadAnimation(activity,
                com.gartetor.R.anim.slide_out_right);
        scaleInAnimation = AnimationUtils.loadAnimation(activity,
                com.gartetor.R.anim.scale_in_left);
        scaleOutAnimation = AnimationUtils.loadAnimation(activity,
                com.gartetor.R.anim.scale_out_left);

        doneButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // viewStack holds one content view per list level, with the root at index 0 and the
        // visible level last.
        viewStack = new ArrayList<View>();
        viewStack.add(this.contentView);

        resourceList = new ArrayList<IResourceInfo>();
        adapter = new ResourceAdapter2(activity, resourceList);
        adapter.setCollectionsDao(subscribeHelper);
        adapter.setSubscriptionListener(this);
        // 设置主listview的Adapter
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // Swipe-back pops a sub view with the slide-out animation only when a level above the root
        // exists, then lets the base listener handle the gesture.
        gestureDetector = new GestureDetector(activity, new SwipeBackListener(
                activity) {
            @Override
            public boolean onSwipeBack() {
                // 重写手势切换页面
                if (viewStack.size() > 1) {
                    switchSubView(false);
                }
                return super.onSwipeBack();
            }
        });
        gestureLayout.setGestureDetector(gestureDetector);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.main.subscribemarket.ui.ContentCenterResourceFragment");
        return contentView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the binding made in onActivityCreated.
        activity.unbindService(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        // checkNetwork returns true when offline, after showing a toast, so taps are ignored
        // without a network.
        if (checkNetwork()) {
            NBSActionInstrumentation.onItemClickExit();
            return;
        }
        SubListHolder holder = getCurrentHolder();
        // Positions at or past the adapter count belong to the footer row; with 10 items the
        // footer is position 10.
        if (position >= holder.adapter.getCount()) {
            NBSActionInstrumentation.onItemClickExit();
            return;
        }
        IResourceInfo resourceObj = (IResourceInfo) holder.adapter.getItem(position);
        // Categories open a new activity with the category's child URL, name, resource type and
        // isCata 0; channels open the channel screen.
        if (resourceObj instanceof RssCataInfo) {
            RssCataInfo cataObj = (RssCataInfo) resourceObj;
            Intent intent = new Intent(activity, RssContentCenterResourceActivity.class);
            intent.putExtra("url", cataObj.getChildUrl());
            intent.putExtra("title", cataObj.getCataName());
            intent.putExtra("resType", cataObj.getResourceType());
            intent.putExtra("isCata", 0);
            startActivity(intent);
        } else if (resourceObj instanceof RssChannelInfo) {
            openChannel(holder, position, resourceObj);
        } else if (resourceObj instanceof AppInfo) {
            AppInfo appInfo = (AppInfo) resourceObj;
        }
        NBSActionInstrumentation.onItemClickExit();
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(),this);
        super.onPause();
        ActivityUtils.onPause(activity);
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.main.subscribemarket.ui.ContentCenterResourceFragment");
        super.onResume();
        ActivityUtils.onResume(activity);
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.main.subscribemarket.ui.ContentCenterResourceFragment");
    }

    /**
     * Fires a load when the last row is visible: with firstVisibleItem 12, visibleItemCount 8 and
     * totalItemCount 20, 12 + 8 equals 20. Setting hasMore to true before starting blocks repeat
     * loads from later scroll events until onPostExecute sets it back to false.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The holder comes from the list's tag, set in createSubListView.
        SubListHolder holder = (SubListHolder) view.getTag();

        // 判断是否滚动到底部
        if (totalItemCount > 0 && (firstVisibleItem + visibleItemCount) == totalItemCount) {
            if (!holder.hasMore) {
                // listview滚动到底部
                holder.hasMore = true;
                startLoadMore(holder);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Stored for onSubscribed and onUnsubscribed.
        cloudBinder = (ResourceCloudService.ServiceBinder) service;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.main.subscribemarket.ui.ContentCenterResourceFragment",this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.main.subscribemarket.ui.ContentCenterResourceFragment");
    }

    /**
     * Looks up the main layout's views into fields, hides the top bar and done button, and shows
     * the back button.
     */
    public final void bindViews(View contentView) {
        gestureLayout = (GestureRelativeLayout) contentView.findViewById(R.id.subscriptionContentConter);
        this.contentView = contentView.findViewById(R.id.llContentCenter);
        titleView = (TextView) contentView.findViewById(R.id.tvTitle);
        listView = (ListView) contentView.findViewById(R.id.lvContent);
        doneButton = (ImageView) contentView.findViewById(R.id.btnDone);
        waitView = contentView.findViewById(R.id.pbContentWait);
        backButton = (Button) contentView.findViewById(R.id.btnBack);
        contentView.findViewById(R.id.topBar).setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        doneButton.setVisibility(View.GONE);
    }

    /**
     * Adds the item to the given folder through the cloud service when bound, then notifies
     * ResourceManager and the activity utilities whether or not the service is bound.
     */
    @Override
    public void onSubscribed(String cataId, IResourceInfo resourceObj, long folderId) {
        if (cloudBinder != null)
            cloudBinder.addToFolder(resourceObj, folderId);
        ResourceManager.getInstance().notifyChanged(resourceObj);
        ActivityUtils.notifySubscribed(activity);
    }

    /**
     * Shows the footer spinner, increments pageNo and requests that page. Each item arrives
     * through onUpdateProgress into bindResource, and onPostExecute refreshes the adapter on the
     * UI thread.
     */
    public final void startLoadMore(final SubListHolder h) {
        h.waitMoreView.setVisibility(View.VISIBLE);
        ResourceLoadTask task = new ResourceLoadTask(activity);
        h.loadMoreTask = task;
        task.setCollectionsDao(subscribeHelper);
        task.setListener(new TaskCallback() {

            @Override
            public void onPreExecute() {
                h.listView.setFooterDividersEnabled(true);
            }

            @Override
            public void onUpdateProgress(Object progress) {
                bindResource(h, progress);
            }

            @SuppressWarnings("unused")
            @Override
            public void onPostExecute(Object result) {
                notifyAdapterChanged(h);
                h.listView.setFooterDividersEnabled(false);
                PageInfo2 pageInfo = (PageInfo2) result;
                int totalPage = pageInfo.getTotalPage();
                // Another page exists only while totalPage exceeds pageNo. With 3 pages, after
                // page 2 hasMore becomes false and scrolling can load page 3; after page 3 it
                // stays true and loading stops.
                if (totalPage > h.pageNo) {
                    h.hasMore = false;
                }
                if (h.waitMoreView != null) {
                    h.waitMoreView.setVisibility(View.GONE);
                }
                // totalCount takes the per-page size reported by PageInfo2.
                h.totalCount = pageInfo.getNumPerPage();
            }
        });
        h.pageNo += 1;
        task.execute(new String[] { buildPageUrl(h.url, h.pageNo), "" + h.resType, "" + h.isCata });
    }

    /**
     * @return true 不能连网
     * @return false 正常连网
     */
    public boolean checkNetwork() {
        // Returns the inverse of availability, so callers can return early on true.
        boolean netWorkOk = (CommonUtils2.isNetworkAvailable(activity));
        if (!netWorkOk) {
            CxToast.makeText(activity, com.gartetor.R.string.message_no_network).show();
        }
        return !netWorkOk;
    }

    /**
     * Posts notifyDataSetChanged to the UI thread, because it is called from task and image-load
     * callbacks.
     */
    public final void notifyAdapterChanged(final SubListHolder holder) {
        activity.runOnUiThread(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                holder.adapter.notifyDataSetChanged();
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Finds the AppInfo in the current list with the same appId and copies its added flag. The
     * adapter is refreshed only on a match; null or non-AppInfo input leaves the list untouched.
     */
    public void updateAppAddState(IResourceInfo resourceInfo) {
        SubListHolder holder = getCurrentHolder();
        boolean notify = false;
        List<IResourceInfo> list = holder.adapter.getResources();
        if (resourceInfo != null && resourceInfo instanceof AppInfo) {
            AppInfo info = (AppInfo) resourceInfo;
            String appId = info.getAppId();
            for (IResourceInfo source : list) {
                if (source instanceof AppInfo) {
                    AppInfo sourceAppInfo = (AppInfo) source;
                    if (sourceAppInfo.getAppId().equals(appId)) {
                        sourceAppInfo.setAdded(info.isAdded());
                        notify = true;
                        break;
                    }
                }
            }
        }
        if (notify) {
            holder.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Pops a sub view after its slide-out animation. It recycles the holder, clears animating so
     * switchSubView works again, and removes the view from viewStack at once. Removal from
     * gestureLayout is posted to this thread's looper, so it runs after the animation callback has
     * returned.
     */
    public final void removeSubView(final View vSubContent) {
        SubListHolder holder = (SubListHolder) vSubContent.getTag();
        recycleHolder(holder);
        new Handler().post(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                gestureLayout.removeView(vSubContent);
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        });
        animating = false;
        viewStack.remove(vSubContent);
    }

    /**
     * Deletes the cached logo of an unsubscribed channel or app and informs the cloud service,
     * when bound, and ResourceManager.
     */
    @Override
    public void onUnsubscribed(String cataId, IResourceInfo resourceObj) {
        String cacheFilePath = null;
        if (resourceObj instanceof RssChannelInfo) {
            // The path is computed from the raw logo URL, the same key bindResource saves under.
            cacheFilePath = CacheFileUtil.getImagePath(((RssChannelInfo) resourceObj).getLogoUrl());
        } else if (resourceObj instanceof AppInfo) {
            cacheFilePath = CacheFileUtil.getImagePath(((AppInfo) resourceObj).getLogoUrl());
        }
        if (cloudBinder != null)
            cloudBinder.removeChannel(resourceObj);
        ResourceManager.getInstance().notifyChanged(resourceObj);
        if (!StringUtils3.isEmpty(cacheFilePath)) {
            File imageCacheFile = new File(cacheFilePath);
            if (imageCacheFile.exists()) {
                imageCacheFile.delete();
            }
        }
    }

    /**
     * Adds one loaded item to the holder's adapter, then makes sure its logo is cached,
     * downloading it only when the cache file is missing.
     */
    public final void bindResource(final SubListHolder holder, Object resourceObj) {
        IResourceInfo resource = (IResourceInfo) resourceObj;
        holder.adapter.addResource(resource);
        String url = "";
        String filePath = "";
        if (resource instanceof RssChannelInfo) {
            RssChannelInfo channelObject = (RssChannelInfo) resource;
            // Every channel is tagged with the fragment's cataId; channels lacking a logo URL or
            // uuid are still listed but get no logo download.
            channelObject.setCataId(cataId);
            if (StringUtils3.isBlank(channelObject.getLogoUrl()) || StringUtils3.isBlank(channelObject.getUuid())) {
                return;
            }
            url = channelObject.getLogoUrl();
            filePath = CacheFileUtil.getImagePath(url);
        } else if (resource instanceof AppInfo) {
            AppInfo ap = (AppInfo) resource;
            int wd = DEFAULT_LOGO_WIDTH;
            int ht = DEFAULT_LOGO_HEIGHT;
            // Real dimensions are read only while the fragment is attached, since getResources
            // needs a host; otherwise 50 by 50 is used.
            if (isAdded()) {
                Resources resources = getResources();
                wd = resources.getDimensionPixelSize(R.dimen.home_image_size_width);
                ht = resources.getDimensionPixelSize(R.dimen.home_image_size_height);
            }
            url = ap.getLogoUrl();
            // Placeholders are filled in, so "logo?w={WIDTH}&h={HEIGHT}" at 50 by 50 becomes
            // "logo?w=50&h=50", but the cache path uses the unfilled URL, so one file serves any
            // size.
            url = url.replace("{WIDTH}", wd + "").replace("{HEIGHT}", ht + "");
            filePath = CacheFileUtil.getImagePath(ap.getLogoUrl());
        }
        if (!StringUtils3.isBlank(filePath) && !new File(filePath).exists()) {
            final String finalPath = filePath;
            imageLoader.loadImage(url, new ImageLoadListener() {

                @Override
                public void onStarted(String imageUri, View view) {
                }

                @Override
                public void onFailed(String imageUri, View view, LoadingException e) {
                }

                @Override
                public void onComplete(String imageUri, View view, Bitmap bitmap) {
                    // A downloaded bitmap is saved to the cache path and the list is redrawn;
                    // failures and cancellations leave no file, so a later bind tries again.
                    if (bitmap != null) {
                        ImageLoader2.saveBitmap(bitmap, finalPath);
                        notifyAdapterChanged(holder);
                    }
                }

                @Override
                public void onCancelled(String imageUri, View view) {
                }
            });
        }
    }

    /**
     * Creates the first-page task for a holder, plus an animationCallback that runs the task after
     * a slide-in; either path fetches page 1.
     */
    public final void setupFirstPageTask(final SubListHolder h) {
        ResourceLoadTask task = new ResourceLoadTask(activity);
        h.firstPageTask = task;
        task.setCollectionsDao(subscribeHelper);
        task.setListener(new TaskCallback() {

            @Override
            public void onPreExecute() {
                // Clears earlier items and hides the load-more spinner before the first page
                // begins.
                h.adapter.clearResources();
                h.waitMoreView.setVisibility(View.GONE);
                h.listView.setFooterDividersEnabled(false);
            }

            @Override
            public void onUpdateProgress(Object progress) {
                bindResource(h, progress);
            }

            @SuppressWarnings("unused")
            @Override
            public void onPostExecute(Object result) {
                notifyAdapterChanged(h);
                PageInfo2 pageInfo = (PageInfo2) result;
                int totalPage = pageInfo.getTotalPage();
                // With more pages left, hasMore false lets onScroll load page 2; with a single
                // page the footer is removed and hasMore stays true, so no load-more runs.
                if (totalPage > h.pageNo) {
                    h.hasMore = false;
                } else {
                    h.listView.setFooterDividersEnabled(true);
                    h.listView.removeFooterView(h.footerView);
                    h.hasMore = true;
                }
                // Hides the wait view once the first page has arrived.
                if (h.contentView != null) {
                    h.contentView.setVisibility(View.GONE);
                }
                h.totalCount = pageInfo.getNumPerPage();
                // Only a flag of exactly "0" triggers the more-apps check; null skips it.
                if (h.firstPageFlag != null && h.firstPageFlag.equals("0")) {
                    updateMoreVisibility(h, h.adapter.getCount());
                }
            }
        });

        animationCallback = new LoadCallback() {
            @Override
            public void onLoaded() {
                h.firstPageTask.execute(new String[] {
                        buildPageUrl(h.url, defaultPage + 1),
                        "" + h.resType, "" + h.isCata });
            }

            @Override
            public void onFailed() {
                // Cancels the pending first-page task.
                h.firstPageTask.cancel(true);
            }
        };
    }

    /**
     * Compares a value derived from the display height with the item count: a height of 1280 gives
     * (1280 - 48) / 80 = 15, so the more-apps view is visible for counts up to 14 and hidden above
     * that.
     */
    public final void updateMoreVisibility(SubListHolder h, int count) {
        Display display = ScreenUtil.getDisplay(activity);
        int moreLayoutWidth = display.getHeight();
        int screenWidth = (moreLayoutWidth - 48) / 80;
        if (screenWidth >= count + 1) {
            h.moreAppsView.setVisibility(View.VISIBLE);
        } else {
            h.moreAppsView.setVisibility(View.GONE);
        }
    }

    /**
     * @param zoomInOut true zoomIn false zoomOut
     */
    public final void switchSubView(final boolean zoomInOut) {
        // Ignored while an animation runs. It needs at least two entries in viewStack: the top one
        // entering or leaving and the one below it.
        if (animating)
            return;
        final View vOutSubContent = viewStack.get(viewStack.size() - 1);
        View vInSubContent = viewStack.get(viewStack.size() - 2);
        // true slides the top view in while the level below scales out, and fires
        // animationCallback when done; false slides the top view out while the lower level scales
        // in, then pops it with removeSubView.
        if (zoomInOut) {
            vOutSubContent.setVisibility(View.VISIBLE);
            vOutSubContent.startAnimation(slideInAnimation);
            slideInAnimation.setAnimationListener(new SimpleAnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Clearing animating here and in removeSubView is what re-enables switching.
                    animating = false;
                    if (animationCallback != null) {
                        animationCallback.onLoaded();
                    }
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    animating = true;
                }

            });
            vInSubContent.startAnimation(scaleOutAnimation);
        } else {
            vOutSubContent.clearAnimation();
            vOutSubContent.startAnimation(slideOutAnimation);
            slideOutAnimation.setAnimationListener(new SimpleAnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    removeSubView(vOutSubContent);
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    animating = true;
                }

            });
            vInSubContent.startAnimation(scaleInAnimation);
        }
    }

    /**
     * Replaces every "p_a_g_e" token in the URL with the number, so "list?page=p_a_g_e" with 3
     * becomes "list?page=3"; a URL without the token is returned unchanged.
     */
    public final String buildPageUrl(String url, int pageNumber) {
        return url.replace("p_a_g_e", "" + pageNumber);
    }

    /**
     * Shared loader set in the constructor and used by bindResource for logo downloads.
     */
    public SSImageLoader imageLoader;
}
