/*
 * Drives the home page list that mixes the user's own resource records with a paged recommendation
 * feed, and turns taps, swipes and long presses on it into view-model calls or new screens.
 * Records flow from the view model's record list into the adapter and then into
 * ResourceOwnerResolver, whose resolved logs are written back to the adapter. Recommendations
 * arrive as result-wrapped pages and also decide whether the load-more footer shows. Write actions
 * such as sticking, clearing or saving a record return LiveData that is observed here, and a
 * successful one usually ends in refreshRecords, which reloads local records. Views, observers and
 * the event-bus registration are wired in onViewCreated, where initRecyclerView must create the
 * adapter before anything writes to it; guest sessions never start a load.
 */
package com.elnoren.mobile.study.home.mainpage2;

import records.RecordResourceLogs;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.stub2.Placeholder;
import app.util4.CommonUtils2;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.library.app.CustomDialog;
import com.gartetor.to.TData;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.branch.GroupUtils;
import com.elnoren.mobile.group.ui.CreateNewGroupActivity;
import com.elnoren.mobile.group.ui.GroupJoinHelper;
import com.elnoren.mobile.group.ui.GroupReportActivity;
import com.elnoren.mobile.group.ui.TopicBodyFragment;
import com.elnoren.mobile.login.ui.PersonActivityLauncher;
import com.elnoren.mobile.main.ui.MainTabChangeManager;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.recent.RecentResourceRepository;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.home.mainpage.ui.GroupCallbackAdapter;
import com.elnoren.mobile.study.home.mainpage.ui.MainPageBaseFragment;
import com.elnoren.mobile.study.home.mainpage.ui.ResourceOpenHelper;
import com.elnoren.mobile.study.home.mainpage2.adapter.MainPageRecordAdapter;
import com.elnoren.mobile.study.home.mainpage2.event.MainToTopClickEvent;
import com.elnoren.mobile.study.home.mainpage2.microread.MicroReadActivity;
import com.elnoren.mobile.study.home.mainpage2.recommend.RecommendAnalyzer;
import com.elnoren.mobile.study.home.mainpage2.recommend.bean.RecommendNote;
import com.elnoren.mobile.study.home.mainpage2.recommend.bean.RecommendTopic;
import com.elnoren.mobile.study.home.mainpage2.viewmodel.EmptyObserver;
import com.elnoren.mobile.study.home.mainpage2.viewmodel.MainPageRecordViewModel;
import com.elnoren.mobile.study.home.mainpage2.widget.LinearLayoutManagerCompat;
import com.elnoren.mobile.study.home.mainpage2.widget.MainSwipeRecyclerView;
import com.elnoren.mobile.study.home.record.CommonUseRecordActivity;
import com.elnoren.mobile.study.home.record.MainRecordManagerActivity;
import com.elnoren.mobile.study.record.ui.RecentRecordActivity;
import com.elnoren.mobile.webapp.WebAppLauncher;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.ActionCallback;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.elnoren.webkit.WebLink;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import event.ToTopFlag;

import dalnetia.share.ResourceOwnerResolver;

import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import ui.recommend.UninterestedPopup;

import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemLongClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;

import web.launcher.WebBridgeManager;

import event2.RefreshState2;

/**
 * The fragment is itself the row-click, swipe-menu-click, load-more, tab-change and
 * uninterested-popup listener, so callbacks from all of these arrive in methods of this class.
 */
@NBSInstrumented
public class MainPageRecordFragment extends MainPageBaseFragment
        implements OnItemClickListener, OnItemMenuClickListener,
        SwipeRecyclerView.LoadMoreListener,
        MainTabChangeManager.OnTabChangedListener,
        UninterestedPopup.UninterestedListener {

    /**
     * Request code passed when onItemCollect opens ValidateFriendActivity.
     */
    public static final int REQUEST_VALIDATE_FRIEND = 0x1001;

    public NBSTraceUnit traceUnit;

    /**
     * Last ToTopFlag value posted: 0 before any post or after false, 1 after true. updateToTopFlag
     * compares against it so an event is posted only when the state flips.
     */
    public int toTopState;

    // 视图
    public MainSwipeRecyclerView recordRecyclerView;
    /**
     * Created in onViewCreated before initRecyclerView attaches it as both footer and load-more
     * view; updateLoadMoreState shows or hides it.
     */
    public LoadMoreFooter loadMoreFooter;

    /**
     * Created in initRecyclerView; the observers, the swipe menu and the click handlers all read
     * it, so none of them may run before that.
     */
    public MainPageRecordAdapter recordAdapter;
    public ResourceOwnerResolver resourceOwnerResolver;
    public RecommendAnalyzer recommendAnalyzer;
    /**
     * Read by updateToTopFlag for the offset check and by updateLoadMoreState for the visible
     * range.
     */
    public LinearLayoutManagerCompat layoutManager;
    /**
     * Built on the first long press of a recommendation and reused afterwards; its listener is
     * this fragment.
     */
    public UninterestedPopup uninterestedPopup;

    // 视图模型
    public MainPageRecordViewModel viewModel;

    /**
     * Main-thread handler that runs the 200 ms delayed top-sign and clear actions after a swipe
     * menu closes.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public static MainPageRecordFragment newInstance() {
        return new MainPageRecordFragment();
    }

    /**
     * The view model is scoped to the fragment, so it outlives view recreation; the resolver and
     * analyzer are likewise created once per fragment instance, not once per view.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(MainPageRecordViewModel.class);
        resourceOwnerResolver = new ResourceOwnerResolver();
        recommendAnalyzer = new RecommendAnalyzer();
    }

    /**
     * Inflation sits between the tracing begin and end calls; attachToRoot is false because the
     * fragment manager adds the returned view itself.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageRecordFragment", container);
        View view = inflater.inflate(R.layout.fragment_main_page_record, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageRecordFragment");
        return view;
    }

    /**
     * Order matters: the footer must exist before initRecyclerView adds it, and initRecyclerView
     * must run before observeRecords, because the observers write into recordAdapter.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        recordRecyclerView = view.findViewById(R.id.rv_main_record);
        loadMoreFooter = new LoadMoreFooter(this.getContext());
        loadMoreFooter.setContentColor(Color.parseColor("#F5F6F8"));
        recordRecyclerView.addOnScrollListener(scrollListener);
        recordRecyclerView.setLoadMoreListener(this);
        loadMoreFooter.setLoadMoreListener(this);
        // Registered here and unregistered in onDestroyView; EventBus rejects a second
        // registration of the same subscriber, so these two calls must stay paired for each view.
        EventBus.getDefault().register(this);
        // Both registrations take this fragment as lifecycle owner, so they are tied to its
        // lifecycle rather than removed by hand.
        AccountManager.getInstance().addLifecycleCallback(this, actionCallback);
        MainTabChangeManager.getInstance().bindLifecycle(this, this);
        initRecyclerView();
        observeRecords();
    }

    /**
     * Stops recommendation analysis along with the view, since the analyzer was started over the
     * adapter's shown and hidden resource lists.
     */
    @Override
    public void onDestroyView() {
        if (recommendAnalyzer != null) {
            recommendAnalyzer.stop();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    public final ActionCallback actionCallback =
            new ActionCallback() {
                @Override
                public void execute() {

                }
            };

    /**
     * On the home tab, reloads local records and restarts the analyzer over the adapter's current
     * shown and hidden resources; on any other tab the analyzer is stopped.
     */
    @Override
    public void onTabChanged(String tabId) {
        if (MainTabChangeManager.isHomeTab(tabId)) {
            refreshRecords();
            if (recommendAnalyzer != null) {
                recommendAnalyzer.start(recordAdapter.shownResources, recordAdapter.hiddenResources);
            }
        } else {
            if (recommendAnalyzer != null) {
                recommendAnalyzer.stop();
            }
        }
    }

    /**
     * Swipe-menu taps. For top sign 1 or 2, swipeMenuCreator puts the stick toggle at position 0
     * and sort at position 1 before delete, so those positions map to the toggle, the record
     * manager and the clear dialog. A record with top sign 0 gets no stick or sort item, so any
     * tap opens the clear dialog. Example: top sign 2 at position 0 closes the menu and, 200 ms
     * later, applyTopSign switches it to 1.
     */
    @Override
    public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
        // A null log means the tap does nothing.
        ResourceLog record = recordAdapter.getRecordLog(adapterPosition);
        if (record != null) {
            if (record.getTopSign() == 0) {
                showClearRecordDialog(menuBridge, record);
            } else {
                if (menuBridge.getPosition() == 0) {
                    menuBridge.closeMenu();
                    // The delay lets the menu close before the top sign changes and the list
                    // refreshes.
                    handler.postDelayed(() -> applyTopSignDelayed(record), 200L);
                } else if (menuBridge.getPosition() == 1) {
                    menuBridge.closeMenu();
                    MainRecordManagerActivity.start(getActivity());
                } else {
                    showClearRecordDialog(menuBridge, record);
                }
            }
        }
    }

    /**
     * All three observers are bound to the view lifecycle owner, so they are dropped with the view
     * and added again on the next onViewCreated without piling up.
     */
    public final void observeRecords() {
        viewModel.getRecordListLiveData().observe(getViewLifecycleOwner(), recordsChangeObserver);
        viewModel.getRecommendLiveData().observe(getViewLifecycleOwner(), recordsLoadObserver);
        resourceOwnerResolver.getResourceLogs().observe(getViewLifecycleOwner(), recordListObserver);
    }

    /**
     * Receives resolved logs from ResourceOwnerResolver after resolveOwners. A null or empty list
     * is ignored, so the adapter keeps its current rows. The update is posted to the RecyclerView,
     * so it runs on a later pass of the main loop instead of inside the current dispatch.
     */
    public final Observer<List<ResourceLog>> recordListObserver = new Observer<List<ResourceLog>>() {
        @Override
        public void onChanged(@Nullable List<ResourceLog> recordList) {
            if (recordList == null || recordList.isEmpty()) {
                return;
            }
            recordRecyclerView.post(() -> handleRecords(recordList));
        }

        private void handleRecords(List<ResourceLog> recordList) {
            // A single-entry list is treated as one changed record and updated in place; a longer
            // list replaces the adapter's records.
            if (recordList.size() == 1) {
                recordAdapter.notifyRecordChanged(recordList.get(0));
            } else {
                recordAdapter.setRecordLogs(recordList);
            }
        }
    };

    /**
     * Fed by the view model's record list. The adapter is filled first, then the same list goes to
     * the resolver, and its output comes back through recordListObserver.
     */
    public final Observer<List<ResourceLog>> recordsChangeObserver = new Observer<List<ResourceLog>>() {
        @Override
        public void onChanged(@Nullable List<ResourceLog> recordList) {
            recordAdapter.setRecordLogs(recordList);
            resourceOwnerResolver.resolveOwners(getContext(), recordList);
        }
    };

    /**
     * Handles a page of recommendations. A result of 1 hands the page to the adapter, finishes the
     * load with a flag that is true for every page after the first, and stops any fling. Any other
     * result resets the load-more state. The footer is re-evaluated in both cases, and a null
     * model is ignored.
     */
    public final Observer<TData<List<ResourceLog>>> recordsLoadObserver = new Observer<TData<List<ResourceLog>>>() {
        @Override
        public void onChanged(@Nullable TData<List<ResourceLog>> dataModel) {
            if (dataModel == null) {
                return;
            }
            if (dataModel.getResult() == 1) {
                recordAdapter.setRecommendLogs(dataModel.getData());
                recordRecyclerView.onLoadFinished(false, !viewModel.isFirstPage());
                recordRecyclerView.stopScroll();
            } else {
                recordRecyclerView.resetLoadMore();
            }
            updateLoadMoreState();
        }
    };

    // 推荐内容项的交互回调
    public final MainPageRecordAdapter.OnRecommendCallback recommendCallback =
            new MainPageRecordAdapter.OnRecommendCallback() {
                // Joins the group of a recommended topic; joinRecommendGroup returns early for any
                // other content.
                @Override
                public void onItemDismiss(ResourceLog log) {
                    joinRecommendGroup(log);
                }

                // Toggles praise on a recommended note, updating the row before the server call.
                // The server result is observed with an empty observer and not used.
                @Override
                public void onItemMore(ResourceLog log) {
                    Resource resource = log.getResource();
                    if (resource.getContents() instanceof RecommendNote) {
                        RecommendNote note = (RecommendNote) resource.getContents();
                        // Any current value other than 1 becomes 1. Example: isPraise 1 with count
                        // 5 becomes 0 with count 4; isPraise 0 with count 5 becomes 1 with count
                        // 6; un-praising at count 0 stays at 0 through Math.max.
                        int isPraise = note.getIsPraise() != 1 ? 1 : 0;
                        if (isPraise != 0) {
                            note.setPraiseCount(note.getPraiseCount() + 1);
                        } else {
                            note.setPraiseCount(Math.max(note.getPraiseCount() - 1, 0));
                        }
                        note.setIsPraise(isPraise);
                        recordAdapter.notifyRecordChanged(log);
                        viewModel.praiseTopic(note.getCid(), isPraise != 0)
                                .observe(MainPageRecordFragment.this, new EmptyObserver<>());
                    }
                }

                // Opens the topic list of a recommended topic's group; other content does nothing.
                @Override
                public void onItemSelect(ResourceLog log) {
                    Resource resource = log.getResource();
                    if (resource.getContents() instanceof RecommendTopic) {
                        RecommendTopic topic = (RecommendTopic) resource.getContents();
                        GroupUtils.openTopicList(getContext(), topic.getGroup());
                    }
                }

                // Hands each exposed recommendation to the view model's clearSecondRecord.
                @Override
                public void onItemExposed(ResourceLog log) {
                    viewModel.clearSecondRecord(log);
                }

                // Throttled to one open per second. Only notes open here, in ShowNoteActivity with
                // the creator and note ids, and each open is reported as a visit by catalogue id
                // and key. onItemOpen's case 3 also falls back to this method.
                @Override
                public void onItemClick(ResourceLog log) {
                    if (CommonUtils2.isClickThrottledFor(1000L)) {
                        return;
                    }
                    Resource resource = log.getResource();
                    if (resource.getContents() instanceof RecommendNote) {
                        RecommendNote note = (RecommendNote) resource.getContents();
                        Intent intent = new Intent(getContext(), ShowNoteActivity.class);
                        intent.putExtra("createrId", note.getCreaterId());
                        intent.putExtra("createrPuId", note.getCreaterPuid());
                        intent.putExtra("noteId", note.getCid());
                        intent.putExtra("isShowRecommend", true);
                        startActivity(intent);

                        RecommendAnalyzer.reportVisit(resource.getCataid(), resource.getKey());
                    }
                }

                // Converts the resource to forward data; when the conversion returns null, nothing
                // opens.
                @Override
                public void onItemLike(ResourceLog log) {
                    Resource resource = log.getResource();
                    SourceData sourceData = viewModel.toSourceData(resource);
                    if (sourceData != null) {
                        ForwardAttachmentFactory.startForwardFromFragmentSingle(MainPageRecordFragment.this, sourceData);
                    }
                }

                // Answers from the view model's cache of keys, so it reflects only what that cache
                // holds.
                @Override
                public boolean isAddedCommonUse(String cataId, String key) {
                    return viewModel.isCachedKey(cataId, key);
                }

                // Opens the topic body for a recommended topic with a zero fourth argument and the
                // topic uuid, then reports the visit the same way note opens do.
                @Override
                public void onItemComment(ResourceLog log) {
                    Resource resource = log.getResource();
                    if (resource.getContents() instanceof RecommendTopic) {
                        RecommendTopic topic = (RecommendTopic) resource.getContents();
                        Intent intent = TopicBodyFragment.buildTopicIntentWithUuid(getContext(), topic.getCircleId(), topic.getBbsid(), topic.getCircleName(), 0L, topic.getUuid());
                        startActivity(intent);

                        RecommendAnalyzer.reportVisit(resource.getCataid(), resource.getKey());
                    }
                }

                // Turns an attachment into a record log and saves it through saveTopRecord; a null
                // conversion is skipped.
                @Override
                public void onAddCommonUse(Attachment attachment, int atSourceType) {
                    ResourceLog log = viewModel.toResourceLog(attachment, atSourceType);
                    if (log != null) {
                        saveTopRecord(log);
                    }
                }

                // Acts only on resources whose catalogue id equals the fixed value here. Source
                // type 1 launches MicroReadActivity, 2 opens a web page with toolbar type 2
                // through the web bridge handler, 3 opens a micro-application, and any other type
                // does nothing.
                @Override
                public void onItemOpen(ResourceLog log) {
                    Resource resource = log.getResource();
                    if (Objects.equals(resource.getCataid(), "100000021")) {
                        switch (resource.getSourceType()) {
                            case 1:
                                // 微阅读
                                MicroReadActivity.launch(getContext());
                                break;
                            case 2:
                                // 微视频
                                WebLink link = new WebLink();
                                link.setTitle(getString(R.string.string_home_tab_zhi_video));
                                link.setUrl("https://microvideo.example/res/know/app/video/index.html");
                                link.setToolbarType(2);
                                WebBridgeManager.getInstance().getHandler()
                                        .open(getContext(), link);
                                break;
                            case 3:
                                // Starts empty, so content that is not a note, or a note with a
                                // blank URL, falls back to this callback's onItemClick below.
                                String microApplicationUrl = "";
                                Object contents = resource.getContents();
                                if (contents instanceof RecommendNote) {
                                    microApplicationUrl = ((RecommendNote) contents).getMicroapplicationUrl();
                                }
                                if (CommonUtils2.isNotBlank(microApplicationUrl)) {
                                    WebAppLauncher.launchWithTitle(getContext(), "", microApplicationUrl);
                                } else {
                                    onItemClick(log);
                                }
                                break;
                        }
                    }
                }

                // Reuses one popup for every long press and anchors it at the pressed view with
                // that row's log.
                @Override
                public void onItemLongClick(View anchor, ResourceLog log) {
                    if (uninterestedPopup == null) {
                        uninterestedPopup = new UninterestedPopup(getContext());
                        uninterestedPopup.setListener(MainPageRecordFragment.this);
                    }
                    uninterestedPopup.showAt(anchor, log);
                }

                // The same optimistic praise toggle as onItemMore, but for topics and keyed by the
                // topic uuid instead of a note cid. Example: isPraise 0 with count 0 becomes 1
                // with count 1.
                @Override
                public void onItemFollow(ResourceLog log) {
                    Resource resource = log.getResource();
                    if (resource.getContents() instanceof RecommendTopic) {
                        RecommendTopic topic = (RecommendTopic) resource.getContents();
                        int isPraise = topic.getIsPraise() != 1 ? 1 : 0;
                        if (isPraise != 0) {
                            topic.setPraiseCount(topic.getPraiseCount() + 1);
                        } else {
                            topic.setPraiseCount(Math.max(0, topic.getPraiseCount() - 1));
                        }
                        topic.setIsPraise(isPraise);
                        recordAdapter.notifyRecordChanged(log);
                        viewModel.praiseTopic(topic.getUuid(), isPraise != 0)
                                .observe(MainPageRecordFragment.this, new EmptyObserver<>());
                    }
                }

                // Opens friend validation for the note's creator and passes whether the note is
                // already followed; the result returns under REQUEST_VALIDATE_FRIEND.
                @Override
                public void onItemCollect(ResourceLog log) {
                    Resource resource = log.getResource();
                    if (resource.getContents() instanceof RecommendNote) {
                        RecommendNote note = (RecommendNote) resource.getContents();
                        ValidateFriendActivity.startFromFragment(MainPageRecordFragment.this,
                                REQUEST_VALIDATE_FRIEND, "", note.getCreaterPuid(), note.isFollow());
                    }
                }

                // Opens the creator's profile for a note or for a topic with request code 1; the
                // two type checks are independent.
                @Override
                public void onItemDetail(ResourceLog log) {
                    Resource resource = log.getResource();
                    if (resource.getContents() instanceof RecommendNote) {
                        RecommendNote note = (RecommendNote) resource.getContents();
                        PersonActivityLauncher.startPersonActivityForResult(
                                MainPageRecordFragment.this, note.getCreaterPuid(), 1);
                    }
                    if (resource.getContents() instanceof RecommendTopic) {
                        RecommendTopic topic = (RecommendTopic) resource.getContents();
                        PersonActivityLauncher.startPersonActivityForResult(
                                MainPageRecordFragment.this, topic.getCreaterPuid(), 1);
                    }
                }

                // Uses the same forwarding path as onItemLike.
                @Override
                public void onItemDelete(ResourceLog log) {
                    Resource resource = log.getResource();
                    SourceData sourceData = viewModel.toSourceData(resource);
                    if (sourceData != null) {
                        ForwardAttachmentFactory.startForwardFromFragmentSingle(MainPageRecordFragment.this, sourceData);
                    }
                }
            };

    /**
     * Refresh hook from the base class; it reloads local records only, not the recommendation
     * feed.
     */
    @Override
    public void onRefreshData() {
        refreshRecords();
    }

    /**
     * Any Placeholder event on the bus asks the view model to refresh records, except in a guest
     * session.
     */
    @Subscribe
    public void onReceiveUpdateConfigEvent(Placeholder placeholder) {
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        viewModel.refreshRecords();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * First load of the recommendation feed, with isFirstLoad set.
     */
    @Override
    public void lazyLoad() {
        fetchRecords(false, false, true);
    }

    @Override
    public void onIdle() {
    }

    /**
     * Both the RecyclerView and the footer call this, so either one can request the next page.
     */
    @Override
    public void onLoadMore() {
        fetchRecords(false, true, false);
    }

    /**
     * Starts or stops the analyzer as visibility changes, using the adapter's current shown and
     * hidden lists.
     */
    @Override
    public void onVisibilityChanged(boolean visible) {
        if (recommendAnalyzer != null) {
            if (visible) {
                recommendAnalyzer.start(recordAdapter.shownResources, recordAdapter.hiddenResources);
            } else {
                recommendAnalyzer.stop();
            }
        }
    }

    /**
     * Guest sessions never load. The flags are passed on unchanged: a header tap sends isChange,
     * the end of the list sends isLoadMore, and lazyLoad sends isFirstLoad.
     */
    public final void fetchRecords(boolean isChange, boolean isLoadMore, boolean isFirstLoad) {
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        viewModel.loadRecommend(isChange, isLoadMore, isFirstLoad);
    }

    /**
     * Reloads local records, not the feed, and is where most successful write actions here end.
     * Guest sessions are skipped.
     */
    public final void refreshRecords() {
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        viewModel.loadLocalRecords();
    }

    /**
     * Joins a recommended topic's group through GroupJoinHelper with mode 1. Every callback checks
     * isAdded first, because the reply can arrive after the fragment has left its activity, when
     * getContext would be null.
     */
    public final void joinRecommendGroup(ResourceLog log) {
        Resource resource = log.getResource();
        if (!(resource.getContents() instanceof RecommendTopic)) {
            return;
        }
        RecommendTopic topic = (RecommendTopic) resource.getContents();
        final Group group = topic.getGroup();
        GroupJoinHelper joinHelper = GroupJoinHelper.newInstance(getActivity(), group, getLoaderManager(), 1);
        GroupCallbackAdapter adapter = new GroupCallbackAdapter() {
            @Override
            public void showSuccess() {
                if (isAdded()) {
                    CxToast.makeText(getContext(), "欢迎加入" + group.getName() + "小组，快去留下你的足迹吧").show();
                    // Marks the topic joined and redraws its row, then reloads the user's groups
                    // from the server.
                    topic.setJoinState(1);
                    recordAdapter.notifyRecordChanged(log);
                    GroupManager.getInstance(getContext()).loadGroupsFromServer(getContext(), GroupManager.LoadMode.REFRESH);
                }
            }

            @Override
            public void showFailure(String errorMessage) {
                if (isAdded()) {
                    if (!CommonUtils2.isEmpty(errorMessage)) {
                        CxToast.makeText(getContext(), errorMessage).show();
                    }
                    // A failure whose message is the already-joined text still means membership,
                    // so a topic shown as not joined is corrected to joined.
                    if ("已加入过该小组".equals(errorMessage) && topic.getJoinState() == 0) {
                        topic.setJoinState(1);
                        recordAdapter.notifyRecordChanged(log);
                    }
                }
            }

            @Override
            public void showActionError(String errorMessage) {
                if (isAdded()) {
                    // A blank error message is replaced by a default text, so a toast always
                    // shows.
                    if (CommonUtils2.isBlank(errorMessage)) {
                        errorMessage = "请求发送失败";
                    }
                    CxToast.makeText(getContext(), errorMessage).show();
                }
            }

            @Override
            public void showGroupAction(Group group, String successMessage) {
                if (isAdded()) {
                    // A blank success message is replaced by a default text before the toast.
                    if (CommonUtils2.isBlank(successMessage)) {
                        successMessage = "您的申请已发送成功";
                    }
                    CxToast.makeText(getContext(), successMessage).show();
                }
            }
        };
        joinHelper.setJoinGroupListener(adapter);
        // One adapter serves both as the join listener and as the callback for this call.
        joinHelper.joinGroup(getView(), adapter);
    }

    /**
     * Removes the record from the recommendation list only; nothing is sent from here.
     */
    @Override
    public void onUninterested(ResourceLog record) {
        recordAdapter.removeRecommendLog(record);
    }

    /**
     * The footer starts hidden until updateLoadMoreState decides. The adapter gets both callbacks
     * before it is attached, so the first bind already has them. Item animations are off and auto
     * load-more is on.
     */
    public final void initRecyclerView() {
        // 列表视图配置
        layoutManager = new LinearLayoutManagerCompat(getActivity(), LinearLayoutManager.VERTICAL, false);
        recordRecyclerView.setLayoutManager(layoutManager);
        recordRecyclerView.disableItemAnimations();
        recordRecyclerView.addFooterView(loadMoreFooter);
        recordRecyclerView.setLoadMoreView(loadMoreFooter);
        recordRecyclerView.setAutoLoadMore(true);
        loadMoreFooter.hideFootView();

        // 设置滑动侧边菜单
        recordRecyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recordRecyclerView.setOnItemClickListener(this);
        recordRecyclerView.setOnItemMenuClickListener(this);
        recordRecyclerView.setOnItemLongClickListener(itemLongClickListener);

        // 设置适配器
        recordAdapter = new MainPageRecordAdapter();
        recordAdapter.setMainRecordCallback(mainRecordCallback);
        recordAdapter.setRecommendCallback(recommendCallback);
        recordRecyclerView.setAdapter(recordAdapter);
    }

    /**
     * Row taps, throttled to one per 200 ms. Only record logs accepted by
     * RecordResourceLogs.isUnclassified are opened. After opening, a record with top sign 1 that
     * is not the first top record also gets an isCommonUse request, whose result is ignored, and
     * is saved as a recent resource.
     */
    @Override
    public void onItemClick(View itemView, int adapterPosition) {
        if (CommonUtils2.isClickThrottledFor(200L)) {
            return;
        }
        ResourceLog recordLog = recordAdapter.getRecordLog(adapterPosition);
        if (recordLog == null || !RecordResourceLogs.isUnclassified(recordLog)) {
            return;
        }
        ResourceOpenHelper.getInstance(getContext()).openResourceLog(getActivity(), this, recordLog);
        if (recordLog.getTopSign() == 1 && !viewModel.isFirstTopRecord(recordLog)) {
            viewModel.isCommonUse(recordLog).observe(this, new EmptyObserver<>());
            RecentResourceRepository.getInstance().saveRecentResource(recordLog.getResource());
        }
    }

    private void applyTopSignDelayed(ResourceLog record) {
        applyTopSign(record);
    }

    /**
     * A null, zero or negative state shows no toast and triggers no refresh.
     */
    private void handleTopSignSetResult(Integer state) {
        if (state != null && state > 0) {
            CxToast.makeText(getContext(), R.string.string_home_setting_success).show();
            refreshRecords();
        }
    }

    /**
     * Refreshes only on a true result; null and false are ignored.
     */
    private void handleTopSignUpdateResult(Boolean success) {
        if (success == Boolean.TRUE) {
            refreshRecords();
        }
    }

    private void clearRecordDelayed(ResourceLog record) {
        clearRecord(record);
    }

    private void handleRecordFlagResult(Boolean success) {
        if (success == Boolean.TRUE) {
            refreshRecords();
        }
    }

    /**
     * A true result redraws the whole list.
     */
    private void handleRecommendCheckResult(Boolean newRecommend) {
        if (newRecommend == Boolean.TRUE) {
            recordAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Bound to the fragment itself rather than to the view lifecycle owner.
     */
    public final void observeRecommendCheck() {
        viewModel.observeRecommendCheck().observe(this, this::handleRecommendCheckResult);
    }

    public final MainPageRecordAdapter.OnMainRecordCallback mainRecordCallback =
            new MainPageRecordAdapter.OnMainRecordCallback() {
                // Acts only on entries whose catalogue id is a more-button id. The key chooses
                // between the common-use list and the recent list, which opens at index 0.
                @Override
                public void onRecordItemClick(ResourceLog log) {
                    if (RecordResourceLogs.isMoreButtonId(log.getCataid())) {
                        if ("key_record_button_more_common".equals(log.getKey())) {
                            CommonUseRecordActivity.start(getActivity());
                        } else {
                            RecentRecordActivity.start(getActivity(), 0);
                        }
                    }
                }

                @Override
                public void onCategoryClick() {
                    RecentRecordActivity.start(getActivity(), 0);
                }

                @Override
                public void onRecordAdd(ResourceLog record) {
                    if (record != null) {
                        saveTopRecord(record);
                    }
                }

                // Requests a changed batch of recommendations, with isChange set.
                @Override
                public void onHeaderClick() {
                    fetchRecords(true, false, false);
                }

                @Override
                public void onRecordsShowAll() {
                    CommonUseRecordActivity.start(getActivity());
                }

                // Opens group creation with folder id 0.
                @Override
                public void onRecordsMore() {
                    Intent intent = new Intent(getActivity(), CreateNewGroupActivity.class);
                    intent.putExtra("folderid", "0");
                    startActivity(intent);
                }
            };

    /**
     * Logs a home_top analytics event, then starts two independent requests. A positive state from
     * getRecordState shows a success toast and refreshes the list; the result of removeRecord is
     * ignored. Nothing here fixes which request finishes first.
     */
    public final void saveTopRecord(ResourceLog record) {
        MobclickAgent.onEvent(
                AppLifecycleManager.getInstance().getApplication(), "home_top");
        viewModel.getRecordState(record)
                .observe(this, this::handleTopSignSetResult);
        viewModel.removeRecord(record)
                .observe(this, new EmptyObserver<>());
    }

    /**
     * The top sign is read before any request starts. checkRecordFlag refreshes the list on true;
     * a record with a positive top sign also gets fetchRecordText, with its result ignored.
     */
    public final void clearRecord(ResourceLog record) {
        int topSign = record.getTopSign();
        viewModel.checkRecordFlag(record)
                .observe(this, this::handleRecordFlagResult);
        if (topSign > 0) {
            viewModel.fetchRecordText(record)
                    .observe(this, new EmptyObserver<>());
        }
    }

    /**
     * Every scroll updates both the to-top flag and the footer visibility.
     */
    public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            updateToTopFlag();
            updateLoadMoreState();
        }
    };

    /**
     * Example: once the offset passes the page height while toTopState is 0, the state becomes 1
     * and ToTopFlag(true) is posted once. Further scrolling past that point posts nothing, and
     * scrolling back posts ToTopFlag(false) and resets the state to 0.
     */
    public final void updateToTopFlag() {
        if (layoutManager.isOffsetReached(viewModel.getPageHeight())) {
            if (toTopState == 0) {
                toTopState = 1;
                EventBus.getDefault().post(new ToTopFlag(true));
            }
        } else if (toTopState == 1) {
            toTopState = 0;
            EventBus.getDefault().post(new ToTopFlag(false));
        }
    }

    /**
     * Shows the footer only when there are more items than the visible span. linePosition is the
     * last index of the adapter the RecyclerView reports, and viewCount is the last visible
     * position minus the first. Example: 20 items with positions 0 to 7 visible gives 19 > 7, so
     * the footer shows; 5 items all visible gives 4 > 4, false, so it hides. A last visible
     * position of -1 also hides it.
     */
    public final void updateLoadMoreState() {
        // An empty record adapter hides the footer before any position math.
        if (recordAdapter.getItemCount() == 0) {
            if (loadMoreFooter != null) {
                loadMoreFooter.hideFootView();
            }
            return;
        }
        if (recordRecyclerView.getAdapter() != null) {
            int linePosition = recordRecyclerView.getAdapter().getItemCount() - 1;
            int fullScreenLastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            int viewCount = fullScreenLastVisiblePosition - layoutManager.findFirstVisibleItemPosition();
            if (linePosition > viewCount && fullScreenLastVisiblePosition != -1) {
                if (loadMoreFooter != null) {
                    loadMoreFooter.showFootView();
                }
            } else {
                if (loadMoreFooter != null) {
                    loadMoreFooter.hideFootView();
                }
            }
        }
    }

    /**
     * Builds right-side menus only for category positions that hold a record log whose special-top
     * flag is not 1. Top sign 1 or 2 adds the stick toggle and sort first, giving the position 0
     * and 1 layout the menu click handler relies on. Delete is added last, and only when
     * ResourceOpenHelper.shouldOpenNormally accepts the log.
     */
    public final SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        // One Paint shared by all three item builders and used only to measure titles.
        public final Paint paint = new Paint();

        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int adapterPosition) {
            if (!recordAdapter.isCategoryPosition(adapterPosition)) {
                return;
            }
            ResourceLog log = recordAdapter.getRecordLog(adapterPosition);
            if (log == null) {
                return;
            }
            if (log.getSpeTop() == 1) {
                return;
            }
            if (log.getTopSign() == 1) {
                rightMenu.addMenuItem(createTopSignItem(log.getTopSign()));
                rightMenu.addMenuItem(createSortItem());
            } else if (log.getTopSign() == 2) {
                rightMenu.addMenuItem(createTopSignItem(log.getTopSign()));
                rightMenu.addMenuItem(createSortItem());
            }
            if (ResourceOpenHelper.shouldOpenNormally(log)) {
                rightMenu.addMenuItem(createDeleteItem(R.string.public_delete_record));
            }
        }

        // Top sign 1 gets the stick title; any other value gets the cancel title. The width is the
        // title's measured width at 16 sp plus 20 dp, and height -1 is MATCH_PARENT, so the item
        // fills the row height.
        public SwipeMenuItem createTopSignItem(int topSign) {
            String title = topSign == 1
                    ? getString(R.string.common_stick)
                    : getString(R.string.common_cancel_stick);
            paint.setTextSize(DimensionUtils.spToPx(getContext(), 16.0F));
            int width = (int) ((int) paint.measureText(title)
                    + DimensionUtils.dpToPx(getContext(), 20.0F));
            return new SwipeMenuItem(getContext())
                    .setBackgroundColor(Color.parseColor("#C4C9CC"))
                    .setText(title)
                    .setTextColor(Color.WHITE)
                    .setTextSize(16)
                    .setWidth(width)
                    .setHeight(-1);
        }

        // Sized the same way as createTopSignItem; only the title and background differ.
        public SwipeMenuItem createSortItem() {
            String title = getString(com.gartetor.R.string.sort);
            paint.setTextSize(DimensionUtils.spToPx(getContext(), 16.0F));
            int width = (int) ((int) paint.measureText(title)
                    + DimensionUtils.dpToPx(getContext(), 20.0F));
            return new SwipeMenuItem(getContext())
                    .setBackgroundColor(Color.parseColor("#FF9500"))
                    .setText(title)
                    .setTextColor(Color.WHITE)
                    .setTextSize(16)
                    .setWidth(width)
                    .setHeight(-1);
        }

        // Sized the same way as the other items; the caller supplies the title resource.
        public SwipeMenuItem createDeleteItem(@StringRes int resId) {
            String title = getString(resId);
            paint.setTextSize(DimensionUtils.spToPx(getContext(), 16.0F));
            int width = (int) ((int) paint.measureText(title)
                    + DimensionUtils.dpToPx(getContext(), 20.0F));
            return new SwipeMenuItem(getContext())
                    .setBackgroundColor(Color.parseColor("#FF3B30"))
                    .setText(title)
                    .setTextColor(Color.WHITE)
                    .setTextSize(16)
                    .setWidth(width)
                    .setHeight(-1);
        }
    };

    /**
     * A long press on any record with a positive top sign opens the record manager; other rows are
     * ignored.
     */
    public final OnItemLongClickListener itemLongClickListener =
            new OnItemLongClickListener() {
                @Override
                public void onItemLongClick(View view, int adapterPosition) {
                    int position = adapterPosition;
                    ResourceLog log = recordAdapter.getRecordLog(position);
                    if (log != null && log.getTopSign() > 0) {
                        MainRecordManagerActivity.start(getActivity());
                    }
                }
            };

    /**
     * Swaps top signs 1 and 2; any other value leaves topSign at 0 and sends nothing. Example: 2
     * becomes 1. updateTopSign refreshes the list on true, and requestTopSignUpdate runs alongside
     * it with its result ignored.
     */
    public final void applyTopSign(ResourceLog record) {
        int topSign = 0;
        if (record.getTopSign() == 1) {
            topSign = 2;
        } else if (record.getTopSign() == 2) {
            topSign = 1;
        }
        if (topSign > 0) {
            viewModel.updateTopSign(record, topSign)
                    .observe(this, this::handleTopSignUpdateResult);
            viewModel.requestTopSignUpdate(record, topSign)
                    .observe(this, new EmptyObserver<>());
        }
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap, so it ends only through one of its
     * two buttons, and both buttons close the swipe menu.
     */
    public final void showClearRecordDialog(
            SwipeMenuBridge menuBridge, ResourceLog record) {
        CustomDialog dialog = new CustomDialog(getContext());
        dialog.addMessageById(R.string.string_home_clear_record);
        dialog.setOkButtonById(R.string.string_home_clear, (dialog1, which) -> {
            onClearConfirmed(menuBridge, record, dialog1, which);
        });
        dialog.setCancelButtonById(R.string.validate_listview_Cancel,
                (dialog12, which) -> onClearCancelled(menuBridge, dialog12, which));
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Clearing waits 200 ms, like the top-sign toggle, so the menu closes before the record
     * changes.
     */
    private void onClearConfirmed(SwipeMenuBridge menuBridge, ResourceLog record, DialogInterface dialog1, int which) {
        menuBridge.closeMenu();
        handler.postDelayed(() -> clearRecordDelayed(record), 200L);
    }

    public static void onClearCancelled(
            SwipeMenuBridge menuBridge, DialogInterface dialog12, int which) {
        menuBridge.closeMenu();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageRecordFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageRecordFragment");
    }

    /**
     * Reloads local records on every resume, including the first one, separately from the feed
     * load in lazyLoad.
     */
    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageRecordFragment");
        super.onResume();
        refreshRecords();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.mobile.study.home.mainpage2.MainPageRecordFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this);
        super.onPause();
    }

    /**
     * Builds report arguments from the current account's uid and puid. The topic catalogue id
     * sends type topic, a numeric source id when the key is non-empty and all digits, and a JSON
     * fragment holding the bbsid. Any other catalogue sends type note with the raw key as a string
     * id.
     */
    @Override
    public void onReport(ResourceLog record) {
        Resource resource = record.getResource();
        Intent intent = new Intent(getContext(), GroupReportActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("uid", AccountManager.getInstance().getAccount().getUid());
        bundle.putString("puid", AccountManager.getInstance().getAccount().getPuid());
        if (Objects.equals(resource.getCataid(), "100000020")) {
            bundle.putString("type", "topic");
            if (resource.getContents() instanceof RecommendTopic) {
                RecommendTopic topic = (RecommendTopic) resource.getContents();
                if (!TextUtils.isEmpty(resource.getKey()) && TextUtils.isDigitsOnly(resource.getKey())) {
                    bundle.putLong("sourceId", Long.parseLong(resource.getKey()));
                }
                bundle.putString("sourceContent", "{\"bbsid\":" + topic.getBbsid() + "}");
            }
        } else {
            bundle.putString("type", "note");
            bundle.putString("sourceIdstr", resource.getKey());
        }
        intent.putExtra("args", bundle);
        startActivity(intent);
    }

    // 订阅界面置顶滚动事件
    @Subscribe
    public void onReceiveToTopClickEvent(MainToTopClickEvent event) {
        // Only events tagged as coming from the record page scroll this list, and the jump to the
        // top is not animated.
        if (event.from == MainToTopClickEvent.From.Record) {
            recordRecyclerView.scrollToPosition(0);
        }
    }

    // 订阅待刷新事件
    @Subscribe
    public void onReceiveRecordRefresh(RefreshState2 event) {
        // Null events and events whose refresh flag is false are ignored.
        if (event != null && event.refresh) {
            refreshRecords();
        }
    }

}
