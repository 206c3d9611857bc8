/*
 * Shows a two-level browser of video subscriptions: a catalog list fetched for resource type 3,
 * and, for each tapped catalog, a channel page that slides in on top and plays a series when a
 * channel is tapped. Pages live in viewStack, with the base layout at index 0 and each pushed page
 * carrying an AttachmentUtil holder as the tag of its view and its list. animatePages moves
 * between the top two entries. When a channel page is shown, the back button, swipe-back gesture
 * and fling end in a backward animation that recycles and removes the top page. A new channel page
 * fetches its first page only after its slide-in ends, through pageListener. Later pages are
 * requested from onScroll when the footer row is reached and the holder's loading flag is clear,
 * while subscription changes go to a bound ResourceCloudService binder when one is connected.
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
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

import androidx.annotation.Nullable;

import com.elnoren.core.ChildFragment;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.contentcenter.ui.ContentSearchActivity;
import com.elnoren.mobile.contentcenter.ui.RssCataAdapter;
import com.elnoren.mobile.contentcenter.ui.RssChannelAdapter;
import com.elnoren.mobile.resource.ResourceCloudService;
import com.elnoren.mobile.rss.RssCataInfo;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.widget.SimpleAnimationListener;
import com.elnoren.video.document.VideoSeriesInfo;
import com.elnoren.video.player.ObdeniaPlayerActivity;
import com.gartetor.bookstore.ui.ChapterDatabase;
import com.gartetor.loader.SSImageLoader;
import com.gartetor.loader.LoadingException;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.ImageLoader2;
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import resource.cache.CacheFileUtil;
import config.AppConfig;
import app.favorite.SubscriptionDb;
import image.ImageLoadListener;
import com.gartetor.task.MyAsyncTask;
import app.task.CatalogLoadTask;
import rss.loader.RssChannelLoadTask;
import app.rss.PageInfo2;
import albezo.LoadCallback;

/**
 * Description:视频教学
 */
@NBSInstrumented
public class ContentCenterVideoFragment extends ChildFragment implements View.OnClickListener, AbsListView.OnScrollListener
        , GestureDetector.OnGestureListener, ServiceConnection, RssChannelAdapter.SubscriptionListener {
    /**
     * Kept as the tag of both the page's root view and its ListView, so onScroll and the stack
     * code can get from a view back to its page state.
     */
    class AttachmentUtil { // 用于保存每个子内容页的上下文

        /**
         * Set by recycleHolder once the page is popped; the callbacks in loadCatalogs and
         * loadChannelPage check it and drop their results.
         */
        boolean recycled = false;
        ListView listView;
        Button opdsHomeButton;
        ImageView searchButton;
        TextView titleView;
        Button extraButton;
        Button addLibraryButton;
        String subtitle;
        MyAsyncTask loadTask;
        MyAsyncTask refreshTask;
        ImageView backButton;
        View waitView;
        View footerView;
        RelativeLayout moreLayout;
        ChapterDatabase pendingTask;
        /**
         * Last page number requested; the first fetch uses 1 and loadChannelPage increments it
         * before building each further URL.
         */
        int pageNo = 1;
        /**
         * Items per page from the last result; onScroll compares it with the list's item count
         * minus the footer row.
         */
        int totalCount;
        /**
         * Starts true so scrolling cannot trigger a load before the first page arrives; cleared
         * only when a result reports more pages than pageNo, and set again by onScroll before each
         * extra fetch.
         */
        boolean loading = true;

    }

    /**
     * Thresholds for onFling: rightward horizontal travel and horizontal speed must each exceed
     * 50.
     */
    public static final int MIN_FLING_DISTANCE = 50;
    public static final int MIN_FLING_VELOCITY = 50;
    ListView listView;
    TextView titleView;
    View waitView;
    View contentLayout;
    GestureRelativeLayout contentContainer;
    ImageView backButton;
    ImageView searchButton;
    SubscriptionDb dataManager;
    List<RssCataInfo> cataList;
    List<RssChannelInfo> channels;
    RssCataAdapter cataAdapter;
    RssChannelAdapter channelAdapter;
    RssCataInfo selectedCata;
    Context context;
    /**
     * Pages in display order: contentLayout at index 0 once onCreateView finishes, then each
     * channel page pushed by createHolder(true); the last entry is the visible page.
     */
    ArrayList<View> viewStack;
    Animation scaleInAnim;
    Animation scaleOutAnim;
    Animation slideInAnim;
    Animation slideOutAnim;
    /**
     * First-page task of the most recent channel page; openCataPage cancels it before starting
     * another, and pageListener executes or cancels it.
     */
    RssChannelLoadTask loadTask = null;
    SSImageLoader imageLoader = SSImageLoader.getInstance();
    int page = 1;
    public NBSTraceUnit traceUnit;
    private RssCataInfo cata;
    /**
     * Links animation and loading for the newest channel page: onLoaded runs when its slide-in
     * ends, onFailed when the user backs out.
     */
    private LoadCallback pageListener;
    private GestureDetector gestureDetector;
    /**
     * True while a page transition runs; animatePages and onChildBackPressed ignore requests then,
     * so only one push or pop animates at a time.
     */
    boolean animating;

    /**
     * Null until onServiceConnected; the subscription callbacks skip the service call while it is
     * null.
     */
    private ResourceCloudService.ServiceBinder cloudBinder;

    /**
     * Returns the tag of the top stack view, which is a holder for pages pushed by createHolder.
     */
    private AttachmentUtil getTopHolder() {
        return (AttachmentUtil) viewStack.get(viewStack.size() - 1).getTag();
    }

    /**
     * Inflates a fresh sublist page and routes its back button and list scroll events to this
     * fragment. Its wait view and back button start visible. With addToContainer the page is
     * attached to contentContainer and pushed on viewStack, making it the top page for
     * animatePages; otherwise the view is only built and the caller keeps the holder.
     */
    private AttachmentUtil createHolder(boolean addToContainer) {
        AttachmentUtil holder = new AttachmentUtil();
        View contentView = LayoutInflater.from(context).inflate(R.layout.content_center_sublist, null);
        holder.titleView = (TextView) contentView.findViewById(R.id.tvTitle);
        holder.opdsHomeButton = (Button) contentView.findViewById(R.id.btnOpdsHome);
        holder.listView = (ListView) contentView.findViewById(R.id.lvContent);
        holder.searchButton = (ImageView) contentView.findViewById(R.id.btnSearch);
        holder.addLibraryButton = (Button) contentView.findViewById(R.id.addLibrary);
        holder.waitView = contentView.findViewById(R.id.pbSubContentWait);
        holder.waitView.setVisibility(View.VISIBLE);
        holder.backButton = (ImageView) contentView.findViewById(R.id.btnBack);
        holder.backButton.setVisibility(View.VISIBLE);
        holder.backButton.setOnClickListener(this);

        // The footer holds the spinner shown by loadChannelPage; its button is hidden, so paging
        // runs from scrolling alone. As a footer row it takes list positions at channels.size()
        // and beyond.
        View more = LayoutInflater.from(context).inflate(com.gartetor.R.layout.listview_footer_more, null);
        holder.footerView = more;
        holder.moreLayout = (RelativeLayout) more.findViewById(R.id.rlWaitMore);
        Button moreButton = (Button) more.findViewById(R.id.btnMore);
        moreButton.setVisibility(View.GONE);
        holder.moreLayout.setVisibility(View.GONE);
        holder.listView.addFooterView(holder.footerView);
        // Tagging the list lets onScroll, which only receives the AbsListView, find this page's
        // holder.
        holder.listView.setTag(holder);
        holder.listView.setFooterDividersEnabled(
                false);
        holder.listView.setOnScrollListener(this);

        contentView.setTag(holder);

        if (addToContainer) {
            contentContainer.addView(contentView);
            viewStack.add(contentView);
        }
        return holder;
    }

    /**
     * Builds the catalog list on the fragment's own top-level listView, not on the holder's
     * inflated list; the returned holder only gives loadCatalogs a recycled flag and a waitView to
     * hide. The display type 3 set here is what createChannelPage later reads to pick the big item
     * layout and the player launch.
     */
    private AttachmentUtil createCataPage() {
        AttachmentUtil holder = createHolder(false);
        cataList = new ArrayList<RssCataInfo>();
        cataAdapter = new RssCataAdapter(context, cataList,
                R.layout.video_audio_cata_list_item);
        cataAdapter.setDisplayType(3);
        listView.setAdapter(cataAdapter);
        // A tap stores the catalog in selectedCata before createChannelPage and openCataPage read
        // its id and name.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                selectedCata = cataList.get(position);
                openCataPage(createChannelPage());
                NBSActionInstrumentation.onItemClickExit();
            }
        });
        listView.setOnScrollListener(this);
        return holder;
    }

    /**
     * Replaces channels and channelAdapter with new ones for each opened page, so the
     * fragment-wide adapter always belongs to the newest page. The adapter gets the subscription
     * store and this fragment as listener, so its subscribe actions reach onChannelAdded and
     * onChannelRemoved.
     */
    private AttachmentUtil createChannelPage() {
        channels = new ArrayList<RssChannelInfo>();
        if (cataAdapter.getDisplayType() == 3) {
            channelAdapter = new RssChannelAdapter(context,
                    channels, R.layout.rss_channel_big_list_item2);
        } else {
            channelAdapter = new RssChannelAdapter(context, channels,
                    R.layout.rss_channel_list_item);
        }
        channelAdapter.setChannel(cataAdapter.getDisplayType());
        channelAdapter.setCollectionsDao(dataManager);
        channelAdapter.setSubscriptionListener(this);
        // Pushes the page onto viewStack before openCataPage runs, because that method animates
        // the top two stack entries.
        AttachmentUtil holder = createHolder(true);
        holder.titleView.setText(selectedCata.getCataName());
        holder.listView.setAdapter(channelAdapter);
        holder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                // Positions at or past channels.size() are the footer row; e.g. with 10 channels a
                // tap at position 10 hits the footer and is ignored.
                if (position >= channels.size()) {
                    NBSActionInstrumentation.onItemClickExit();
                    return;
                }
                RssChannelInfo channelInfo = channels.get(position);
                // Only display type 3 opens anything: the channel's uuid and name become a
                // VideoSeriesInfo passed to the player together with fixed type and module values.
                if (cataAdapter.getDisplayType() == 3) {
                    VideoSeriesInfo seriesInfo = new VideoSeriesInfo();
                    seriesInfo.setSerid(channelInfo.getUuid());
                    seriesInfo.setTitle(channelInfo.getChannel());
                    Intent intent = new Intent(context,
                            ObdeniaPlayerActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("SeriesInfo", seriesInfo);
                    bundle.putInt("videoType", 1);
                    bundle.putInt("resourceType", channelInfo.getResourceType());
                    bundle.putString("from", "subscription");
                    bundle.putInt("moduleId", 3);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });
        return holder;
    }

    /**
     * Looks up the base page's views; the title and list come from inside llContentCenter, the
     * back and search buttons from the whole layout. Search is shown and wired only when
     * AppConfig.searchEnabled is true.
     */
    private void bindViews(View layout) {
        contentContainer = (GestureRelativeLayout) layout
                .findViewById(R.id.subscriptionContentConter);
        contentLayout = layout.findViewById(R.id.llContentCenter);
        titleView = (TextView) contentLayout
                .findViewById(R.id.tvTitle);
        listView = (ListView) contentLayout
                .findViewById(R.id.lvContent);
        backButton = (ImageView) layout.findViewById(R.id.btnBack);
        backButton.setVisibility(View.VISIBLE);

        searchButton = (ImageView) layout.findViewById(R.id.btnSearch);

        if (AppConfig.searchEnabled) {
            searchButton.setVisibility(View.VISIBLE);
            searchButton.setOnClickListener(this);
        }

        waitView = layout.findViewById(R.id.pbContentWait);
        ((TextView) layout.findViewById(R.id.tvLoading))
                .setText(R.string.loading_videos_please_wait);
    }

    /**
     * Loads the next channel page only when the fragment's catalog has resource type 3 and a
     * catalog has been chosen; otherwise it does nothing, leaving holder.loading true, so onScroll
     * will not retry.
     */
    private void loadMore(AttachmentUtil holder) {
        if (cata != null && cata.getResourceType() == 3) {
            if (selectedCata != null) {
                loadChannelPage(holder);
                return;
            }
        }
    }

    /**
     * Fetches the next page for selectedCata. Channels arrive one by one through onUpdateProgress
     * into loadChannelImage, which appends them to channelAdapter, and the footer spinner shows
     * while the request runs.
     */
    private void loadChannelPage(final AttachmentUtil holder) {
        holder.moreLayout.setVisibility(View.VISIBLE);
        RssChannelLoadTask loadTask = new RssChannelLoadTask(context);
        loadTask.setListener(new TaskCallback() {

            @Override
            public void onPostExecute(Object result) {
                // A page popped during the request skips all UI updates.
                if (holder.recycled) {
                    return;
                }
                channelAdapter.notifyDataSetChanged();
                PageInfo2 pageInfo = (PageInfo2) result;

                // Pages left re-enable scroll loading; e.g. with totalPage 3, loading is cleared
                // after page 2, but after page 3 it stays true and paging stops.
                if (pageInfo.getTotalPage() > holder.pageNo) {
                    holder.loading = false;
                }

                if (holder.moreLayout != null) {
                    holder.moreLayout.setVisibility(View.GONE);
                }
                holder.totalCount = pageInfo.getNumPerPage();
            }

            @Override
            public void onUpdateProgress(Object progress) {
                if (!holder.recycled) {
                    loadChannelImage(progress);
                }
            }

        });
        // Pre-increment: with pageNo 1 from the first fetch, this requests page 2 and leaves
        // pageNo at 2 for the totalPage comparison above.
        String url = ApiUrls.getScribeCataResPageUrl(selectedCata.getCataId(),
                3, ++holder.pageNo);
        loadTask.execute(url);
    }

    /**
     * Fetches the catalog list: onPreExecute empties the adapter, each catalog is added as it
     * arrives, and at the end the list is refreshed and the wait view hidden. onCreateView passes
     * animated false, since viewStack is still empty there and animatePages reads its top two
     * entries.
     */
    private void loadCatalogs(final AttachmentUtil holder, boolean animated) {
        CatalogLoadTask loadTask = new CatalogLoadTask(context);
        loadTask.setListener(new TaskCallback() {
            @Override
            public void onPreExecute() {
                cataAdapter.clearCatas();
            }

            @Override
            public void onPostExecute(Object result) {
                if (!holder.recycled) {
                    cataAdapter.notifyDataSetChanged();
                    if (holder.waitView != null) {
                        holder.waitView.setVisibility(View.GONE);
                    }
                }
            }


            @Override
            public void onUpdateProgress(Object progress) {
                if (!holder.recycled) {
                    RssCataInfo cata = (RssCataInfo) progress;
                    cataAdapter.addCata(cata);
                }
            }
        });
        if (animated) {
            animatePages(true);
        }

        String url = ApiUrls.getScribeCatasUrl(3);
        loadTask.execute(url);
    }

    /**
     * Starts the first-page load for a channel page that createChannelPage has already pushed. The
     * task is built here but executed only from pageListener.onLoaded, which the slide-in's end
     * calls, so the request waits for the transition; backing out calls onFailed, which cancels
     * it.
     */
    private void openCataPage(final AttachmentUtil holder) {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new RssChannelLoadTask(context);
        loadTask.setListener(new TaskCallback() {

            @Override
            public void onPreExecute() {
                channelAdapter.clearChannels();
            }

            @Override
            public void onPostExecute(Object result) {
                channelAdapter.notifyDataSetChanged();
                PageInfo2 pageInfo2 = (PageInfo2) result;

                // With one page or fewer in total the footer is removed and loading stays true, so
                // the list shows no spinner row and onScroll never pages; otherwise loading is
                // cleared to allow scroll paging.
                if (pageInfo2.getTotalPage() > holder.pageNo) {
                    holder.loading = false;
                } else {
                    holder.listView.setFooterDividersEnabled(true);
                    holder.listView.removeFooterView(holder.footerView);
                }

                if (holder.waitView != null) {
                    holder.waitView.setVisibility(View.GONE);
                }
                holder.totalCount = pageInfo2.getNumPerPage();
            }

            @Override
            public void onUpdateProgress(Object progress) {
                loadChannelImage(progress);
            }

        });

        loadTask.setCollectionsDao(dataManager);
        pageListener = new LoadCallback() {

            @Override
            public void onLoaded() {
                // Requests page holder.pageNo, which is still 1 for a new page.
                loadTask.execute(
                        ApiUrls.getScribeCataResPageUrl(selectedCata.getCataId(),
                                3, holder.pageNo));
            }

            @Override
            public void onFailed() {
                loadTask.cancel(true);
            }

        };
        animatePages(true);
    }

    /**
     * Pops a page: its holder is recycled and it leaves viewStack at once. The view itself is
     * removed from contentContainer in a posted Runnable, after the animation-end callback that
     * calls this has returned. Clearing animating here ends the backward transition.
     */
    private void removeSubContent(final View vSubContent) {
        recycleHolder((AttachmentUtil) vSubContent.getTag());
        new Handler().post(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                contentContainer.removeView(vSubContent);
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        });
        animating = false;
        viewStack.remove(vSubContent);
    }

    /**
     * Animates between the top two viewStack entries, so at least two views must be on the stack.
     * Forward slides the top page in and scales the one below out. Backward slides the top page
     * out, scales the one below back in, and removes the top page when the slide-out ends. Each
     * call sets the listener on the shared animation objects, replacing the earlier one.
     */
    private void animatePages(boolean forward) {
        if (animating) {
            return;
        }

        final View current = viewStack.get(viewStack.size() - 1);
        View last = viewStack.get(viewStack.size() - 2);
        if (forward) {
            current.setVisibility(View.VISIBLE);
            current.startAnimation(slideInAnim);
            slideInAnim.setAnimationListener(new SimpleAnimationListener() {

                @Override
                public void onAnimationEnd(Animation arg0) {
                    animating = false;
                    // pageListener belongs to the newest channel page, so a forward slide-in that
                    // completes starts that page's first fetch.
                    if (pageListener != null) {
                        pageListener.onLoaded();
                    }
                }

                @Override
                public void onAnimationStart(Animation arg0) {
                    animating = true;
                }

            });

            last.startAnimation(scaleOutAnim);
        } else {
            // Clears any animation still running on the top page before sliding it out.
            current.clearAnimation();
            current.startAnimation(slideOutAnim);
            slideOutAnim.setAnimationListener(new SimpleAnimationListener() {

                @Override
                public void onAnimationEnd(Animation arg0) {
                    removeSubContent(current);
                }

                @Override
                public void onAnimationStart(Animation arg0) {
                    animating = true;
                }

            });

            last.startAnimation(scaleInAnim);
        }
    }

    /**
     * Appends one streamed channel to channelAdapter. If the channel has a non-empty image URL and
     * uuid, it checks the cache path derived from the URL and downloads the image only when no
     * file exists there. A downloaded bitmap is saved to that path and the adapter refreshed;
     * cancels and failures do nothing.
     */
    private void loadChannelImage(Object progress) {
        final RssChannelInfo channelInfo = (RssChannelInfo) progress;
        channelAdapter.addChannel(channelInfo);
        if (channelInfo.getImgUrl() != null
                && !channelInfo.getImgUrl().equals("")
                && channelInfo.getUuid() != null
                && !channelInfo.getUuid().equals("")) {
            final String imagePath = CacheFileUtil.getImagePath(
                    channelInfo.getImgUrl());
            if (!StringUtils3.isEmpty(imagePath)) {
                File file = new File(imagePath);
                if (!file.exists()) {
                    imageLoader.loadImage(channelInfo.getImgUrl(),
                            new ImageLoadListener() {

                                @Override
                                public void onCancelled(String arg0, View arg1) {
                                }

                                @Override
                                public void onComplete(String arg0, View arg1, Bitmap bitmap) {
                                    if (bitmap != null) {
                                        ImageLoader2.saveBitmap(bitmap,
                                                imagePath);
                                        channelAdapter.notifyDataSetChanged();
                                    }
                                }

                                @Override
                                public void onFailed(String arg0, View arg1,
                                                     LoadingException arg2) {
                                }

                                @Override
                                public void onStarted(String arg0, View arg1) {
                                }

                            });
                }
            }
        }
    }

    /**
     * On a channel page, this ignores the press while a transition runs, cancels the newest page's
     * first-page task through pageListener and slides the page out; on the base page,
     * ChildFragment handles it.
     */
    @Override
    public void onChildBackPressed() {
        if (viewStack.size() > 1) {
            if (animating) {
                return;
            }
            if (pageListener != null) {
                pageListener.onFailed();
            }
            animatePages(false);
        } else {
            super.onChildBackPressed();
        }
    }

    /**
     * Back acts as a back press; search opens ContentSearchActivity with the channel extra set to
     * 11.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        int id = v.getId();
        if (id == R.id.btnBack) {
            onChildBackPressed();
        } else if (id == R.id.btnSearch) {
            Intent intent = new Intent(context,
                    ContentSearchActivity.class);
            intent.putExtra("channel", 11);
            startActivity(intent);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);

    }

    /**
     * Sets up the base catalog page: binds views, loads the four page animations, and, for a
     * catalog of resource type 3, fills the top-level list with catalogs. contentLayout is added
     * to viewStack only after loadCatalogs, so it sits at index 0 below later pushes. Swipe-back
     * on contentContainer pops a channel page when one is shown.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.contentcenter.video.ui.ContentCenterVideoFragment", container);
        View layout = inflater.inflate(R.layout.content_center, null);
        context = getActivity();
        bindViews(layout);
        dataManager = SubscriptionDb.getInstance(
                context.getApplicationContext());
        slideInAnim = AnimationUtils.loadAnimation(context,
                R.anim.slide_in_right);
        slideOutAnim = AnimationUtils.loadAnimation(context,
                com.gartetor.R.anim.slide_out_right);

        scaleInAnim = AnimationUtils.loadAnimation(context,
                com.gartetor.R.anim.scale_in_left);
        scaleOutAnim = AnimationUtils.loadAnimation(context,
                com.gartetor.R.anim.scale_out_left);

        backButton.setOnClickListener(this);
        viewStack = new ArrayList<View>();
        Bundle args = getArguments();

        cata = (RssCataInfo) args.getParcelable("cata");

        if (cata != null && cata.getResourceType() == 3) {
            AttachmentUtil holder = createCataPage();
            // The catalog page uses the base layout's spinner, so the holder's waitView is swapped
            // for it before loadCatalogs hides it.
            holder.waitView = waitView;
            loadCatalogs(holder, false);
        }

        titleView.setText(cata.getCataName());
        viewStack.add(contentLayout);
        gestureDetector = new GestureDetector(context, new SwipeBackListener(
                context) {

            @Override
            public boolean onSwipeBack() {
                if (viewStack.size() > 1) {
                    animatePages(false);
                }
                return super.onSwipeBack();
            }
        });
        contentContainer.setGestureDetector(gestureDetector);

        // Flags 0 omits BIND_AUTO_CREATE, so this binding does not create the service; cloudBinder
        // is set only once the service is running.
        context.bindService(new Intent(context, ResourceCloudService.class),
                this, 0);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.contentcenter.video.ui.ContentCenterVideoFragment");
        return layout;
    }

    @Override
    public void onDestroy() {
        // Releases the binding made in onCreateView.
        context.unbindService(this);
        super.onDestroy();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    /**
     * Treats a mostly horizontal rightward drag as back. E.g. start x 100, end x 180 and vertical
     * drift 20 give tempX 80, which is over 50 and over 20, so with horizontal speed above 50 it
     * calls onChildBackPressed. Leftward drags have a negative tempX and never match.
     */
    @Override
    public boolean onFling(MotionEvent startEvent, MotionEvent endEvent, float velocityX,
                           float velocityY) {

        if (viewStack.size() > 0 && startEvent != null && endEvent != null) {
            // x为正表示向右滑，否则向左滑
            float tempX = endEvent.getX() - startEvent.getX();
            boolean isFling = (tempX > MIN_FLING_DISTANCE)
                    && Math.abs(velocityX) > MIN_FLING_VELOCITY
                    && Math.abs(tempX) > Math.abs(endEvent.getY()
                    - startEvent.getY());
            if (isFling) {
                onChildBackPressed();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(),this);
        super.onPause();
        ActivityUtils.onPause(context);
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.contentcenter.video.ui.ContentCenterVideoFragment");
        super.onResume();
        ActivityUtils.onResume(context);
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.contentcenter.video.ui.ContentCenterVideoFragment");
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    /**
     * Requests the next page when the last row (the footer) is visible and the list is either
     * scrolled or shows the whole page, i.e. item count minus the footer equals totalCount. E.g.
     * totalCount 10 with 10 channels plus the footer gives 11 items; at firstVisibleItem 0 with 11
     * visible, 11-1 == 10 triggers a load. loading is set first, so repeated scroll callbacks
     * start no duplicate.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        AttachmentUtil holder = (AttachmentUtil) view.getTag();
        // Lists with no holder tag are ignored.
        if (totalItemCount > 1 && holder != null) {
            if ((firstVisibleItem > 0 || (totalItemCount - 1 == holder
                    .totalCount)) && visibleItemCount
                    + firstVisibleItem == totalItemCount) {
                if (!holder.loading) {
                    holder.loading = true;
                    loadMore(holder);
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * The bound service returns its ServiceBinder, which is kept for subscription updates.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        cloudBinder = (ResourceCloudService.ServiceBinder) service;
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
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.contentcenter.video.ui.ContentCenterVideoFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.contentcenter.video.ui.ContentCenterVideoFragment");
    }

    /**
     * Called by channelAdapter when a channel is subscribed: passes it with its index to the cloud
     * service if bound, and notifies through ActivityUtils in either case.
     */
    @Override
    public void onChannelAdded(RssChannelInfo channelInfo, long index) {
        if (cloudBinder != null) {
            cloudBinder.addToFolder(channelInfo, index);
        }
        ActivityUtils.notifySubscribed(context);
    }

    /**
     * On unsubscribe, and only with a bound service and a non-null channel, removes the channel
     * from the cloud service and deletes its cached image file if one exists.
     */
    @Override
    public void onChannelRemoved(RssChannelInfo channelInfo) {
        if (cloudBinder != null && channelInfo != null) {
            cloudBinder.removeChannel(channelInfo);
            String imagePath = CacheFileUtil.getImagePath(
                    channelInfo.getImgUrl());
            if (!StringUtils3.isBlank(imagePath)) {
                File file = new File(imagePath);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Cancels the page's tasks and closes its pending handle. The view references are nulled so
     * callbacks still in flight skip their UI updates, and recycled is set for the catalog and
     * channel page callbacks to check.
     */
    public void recycleHolder(AttachmentUtil holder) {
        if (holder.loadTask != null && !holder.loadTask.isCancelled()) {
            holder.loadTask.cancel(true);
        }
        if (holder.refreshTask != null && !holder.refreshTask.isCancelled()) {
            holder.refreshTask.cancel(true);
        }
        if (holder.pendingTask != null) {
            holder.pendingTask.close();
        }
        holder.loading = false;
        holder.waitView = null;
        holder.moreLayout = null;
        holder.recycled = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
