/*
 * Shows a paged list of hot group topics in a nested RecyclerView, loading pages through
 * MainPageHotViewModel and redrawing when its live data changes. The first page is requested in
 * lazyLoad and later pages when the list's auto load-more fires; each result updates the adapter,
 * the load-more state and the footer. Item actions open the resource, start a group join, forward
 * the resource or toggle a praise, and praise and join changes are applied locally and redrawn
 * through refreshResourceItem. While scrolling it posts ToTopFlag events on EventBus when the
 * estimated scroll distance crosses the view model's preload height, and it scrolls back to the
 * top on a matching MainToTopClickEvent. onViewCreated binds the views and then calls
 * initRecyclerView, which registers on EventBus and attaches the observers; onDestroyView
 * unregisters.
 */
package com.elnoren.mobile.study.home.mainpage2.active;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.elnoren.android.widget.CxToast;
import com.gartetor.to.TData;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.ui.GroupJoinHelper;
import com.elnoren.mobile.group.ui.TopicBodyFragment;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceOpener;
import com.elnoren.mobile.study.home.mainpage.ui.GroupCallbackAdapter;
import com.elnoren.mobile.study.home.mainpage.ui.MainPageBaseFragment;
import com.elnoren.mobile.study.home.mainpage2.active.adapter.MainPageHotTopicAdapter;
import com.elnoren.mobile.study.home.mainpage2.active.bean.MainHotGroup;
import com.elnoren.mobile.study.home.mainpage2.active.viewmodel.MainPageHotViewModel;
import com.elnoren.mobile.study.home.mainpage2.event.MainToTopClickEvent;
import com.elnoren.mobile.study.home.mainpage2.viewmodel.EmptyObserver;
import com.elnoren.mobile.study.home.mainpage2.widget.nested.NestedChildRecyclerView;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.util4.CommonUtils2;

import event.ToTopFlag;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@NBSInstrumented
public class MainPageHotTopicFragment extends MainPageBaseFragment implements SwipeRecyclerView.LoadMoreListener {
    /**
     * View fields stay null until onViewCreated binds them, layoutManager and adapter are created
     * in initRecyclerView, and viewModel is created in onCreate.
     */
    public NestedChildRecyclerView recyclerView;
    public ProgressBar progressBar;
    public LoadMoreFooter loadMoreFooter;
    public MainPageHotTopicAdapter adapter;
    public LinearLayoutManager layoutManager;
    public MainPageHotViewModel viewModel;
    // 1 once the "to top" flag has been posted as shown, 0 otherwise
    public int toTopState;
    public NBSTraceUnit traceUnit;

    public final MainPageHotTopicAdapter.OnHotTopicCallback hotTopicCallback = new MainPageHotTopicAdapter.OnHotTopicCallback() {
        @Override
        public void onItemClick(Resource resource) {
            new ResourceOpener().openWithLoginCheck(getContext(), MainPageHotTopicFragment.this, resource);
        }

        @Override
        public void onLinkClick(Resource resource) {
            joinGroup(resource);
        }

        @Override
        public void onJoinClick(Resource resource) {
            SourceData data = viewModel.buildSourceData(resource);
            // A null SourceData means nothing is forwarded.
            if (null != data) {
                ForwardAttachmentFactory.startForwardFromFragmentSingle(MainPageHotTopicFragment.this, data);
            }
        }

        @Override
        public void onShareClick(Resource resource) {
            togglePraise(resource);
        }

        @Override
        public void onDetailClick(Resource resource) {
            // Only MainHotGroup contents with a shown hot topic open a topic page, and any other
            // content is ignored. The intent is built from the group's id, getBbsid and name plus
            // the topic's id and uuid.
            if (resource.getContents() instanceof MainHotGroup) {
                MainHotGroup hotGroup = (MainHotGroup) resource.getContents();
                Topic hotTopic = hotGroup.getShowHotTopic();
                if (null != hotTopic) {
                    Intent intent = TopicBodyFragment.buildTopicIntentWithUuid(
                            getContext(),
                            hotGroup.getId(),
                            hotGroup.getBbsid(),
                            hotGroup.getName(),
                            hotTopic.getId(),
                            hotTopic.getUuid());
                    startActivity(intent);
                }
            }
        }

    };

    public final Observer<TData<List<Resource>>> resourceObserver = new Observer<TData<List<Resource>>>() {
        @Override
        public void onChanged(@Nullable TData<List<Resource>> resourceDataModel) {
            // The progress bar is hidden on every emission, including null and failed results, so
            // the spinner shown by lazyLoad cannot stay up after a response.
            hideLoading();
            if (null == resourceDataModel) {
                return;
            }

            // A result of 1 counts as success: the list redraws, load-more is finished with more
            // data expected only while the view model is not on its last page, and any fling in
            // progress is stopped. Any other result resets the load-more state instead.
            if (1 == resourceDataModel.getResult()) {
                adapter.notifyDataSetChanged();
                recyclerView.loadMoreFinish(false, !viewModel.isLastPage());
                recyclerView.stopScroll();

                // Praise status is then requested for the list carried by this result.
                viewModel.loadPraiseStatus(resourceDataModel.getData());
            } else {
                recyclerView.resetLoadMore();
            }

            // Runs on both branches so the footer follows the current item count.
            updateFooter();
        }
    };

    public final Observer<Boolean> refreshObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(@Nullable Boolean refresh) {
            // Only a TRUE value redraws the whole list; null and false are ignored.
            if (refresh == Boolean.TRUE) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Both checks run on every scroll callback, and updateToTopState posts an event only
            // when its state actually changes.
            updateFooter();
            updateToTopState();
        }
    };

    public static MainPageHotTopicFragment newInstance() {
        return new MainPageHotTopicFragment();
    }

    public final void observeData() {
        viewModel.getResultLiveData().observe(getViewLifecycleOwner(), resourceObserver);
        viewModel.getPraiseLiveData().observe(getViewLifecycleOwner(), refreshObserver);
    }

    /**
     * Updates the shown topic before the request is sent. The new state is the opposite of
     * getIsPraise() == 1, and the count moves by one, clamped at zero. Example: isPraise 1 with
     * count 0 gives isPraise 0 and count max(-1, 0) = 0.
     */
    public final void togglePraise(Resource resource) {
        if (resource.getContents() instanceof MainHotGroup) {
            Topic hotTopic = ((MainHotGroup) resource.getContents()).getShowHotTopic();
            if (null == hotTopic) {
                return;
            }

            boolean isPraise = hotTopic.getIsPraise() != 1;
            if (isPraise) {
                hotTopic.setPraise_count(hotTopic.getPraise_count() + 1);
            } else {
                hotTopic.setPraise_count(Math.max(hotTopic.getPraise_count() - 1, 0));
            }
            hotTopic.setIsPraise(isPraise ? 1 : 0);

            // The row is redrawn from the changed topic before the server call returns.
            refreshResourceItem(resource);

            // The request is observed with an EmptyObserver tied to the fragment's own lifecycle,
            // not the view's, and its result is not read here.
            viewModel.praiseTopic(hotTopic.getUuid(), isPraise).observe(this, new EmptyObserver<>());
        }
    }

    public final void refreshResourceItem(Resource resource) {
        // indexOf depends on Resource equality. It returns -1 when the item is no longer in the
        // list, and then the update is skipped.
        int index = viewModel.getResourceList().indexOf(resource);
        if (index >= 0) {
            adapter.notifyItemChanged(index);
        }
    }

    /**
     * Estimates scroll distance as first visible position times that row's height minus its top,
     * which assumes rows of equal height. Example: first 3, height 200, top -50 gives 3*200+50 =
     * 650, so with a preload height of 500 the flag turns on. It turns off only at an offset of
     * exactly 0 or when no row is found, so offsets between 0 and the preload height leave the
     * state unchanged.
     */
    public final void updateToTopState() {
        int first = layoutManager.findFirstVisibleItemPosition();
        View item = layoutManager.findViewByPosition(first);
        if (null == item) {
            if (toTopState == 1) {
                toTopState = 0;
                EventBus.getDefault().post(new ToTopFlag(false));
            }
        } else {
            int offset = first * item.getHeight() - item.getTop();
            if (offset >= viewModel.getPreloadHeight()) {
                if (toTopState == 0) {
                    toTopState = 1;
                    EventBus.getDefault().post(new ToTopFlag(true));
                }
            } else if (offset == 0 && toTopState == 1) {
                toTopState = 0;
                EventBus.getDefault().post(new ToTopFlag(false));
            }
        }
    }

    /**
     * Zero durations and disabled change animations let the notifyItemChanged calls after praise
     * or join updates redraw a row in place without a cross-fade.
     */
    public final void disableItemAnimations() {
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if (null != animator) {
            animator.setAddDuration(0);
            animator.setChangeDuration(0);
            animator.setMoveDuration(0);
            animator.setRemoveDuration(0);
            if (animator instanceof SimpleItemAnimator) {
                SimpleItemAnimator simpleItemAnimator = (SimpleItemAnimator) animator;
                simpleItemAnimator.setSupportsChangeAnimations(false);
            }
        }
    }

    public final void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public final void updateFooter() {
        if (null == loadMoreFooter) {
            return;
        }

        // An empty adapter always hides the footer.
        if (adapter.getItemCount() == 0) {
            loadMoreFooter.hideFootView();
            return;
        }

        if (recyclerView.getAdapter() != null) {
            // visibleItemCount is last minus first visible position, which is one less than the
            // rows on screen. Example: 10 items with rows 0 to 4 visible gives 9 > 4, so the
            // footer shows; 3 items with rows 0 to 2 visible gives 2 > 2, so it hides. A last
            // position of NO_POSITION also hides it.
            final int lastIndex = recyclerView.getAdapter().getItemCount() - 1;
            final int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            final int visibleItemCount= lastVisibleItem - layoutManager.findFirstVisibleItemPosition();
            if (lastIndex > visibleItemCount && lastVisibleItem != RecyclerView.NO_POSITION) {
                loadMoreFooter.showFootView();
            } else {
                loadMoreFooter.hideFootView();
            }
        }
    }

    public final void hideLoading() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Needs recyclerView, loadMoreFooter and viewModel to be set already, so it runs at the end of
     * onViewCreated. The footer is both added as a footer view and used as the load-more view, and
     * it starts hidden until updateFooter decides.
     */
    public final void initRecyclerView() {
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addFooterView(loadMoreFooter);
        recyclerView.setLoadMoreView(loadMoreFooter);
        recyclerView.setAutoLoadMore(true);
        disableItemAnimations();
        loadMoreFooter.hideFootView();

        // The adapter is built on the view model's resource list, which is the same list
        // refreshResourceItem searches for indexes.
        adapter = new MainPageHotTopicAdapter(viewModel.getResourceList());
        recyclerView.setAdapter(adapter);
        adapter.setHotTopicCallback(hotTopicCallback);

        // Paired with unregister in onDestroyView. EventBus throws if the same subscriber
        // registers twice, so each view creation must be followed by onDestroyView before the next
        // one.
        EventBus.getDefault().register(this);

        // The observers use the view lifecycle owner, which exists only once the view is created.
        observeData();
    }

    @Override
    public void onLoadMore() {
        // Passes true to request the next page, while lazyLoad passes false for the first load.
        viewModel.loadHotPage(true);
    }

    @Override
    public void lazyLoad() {
        // Shows the spinner that resourceObserver hides on its next emission.
        showLoading();
        viewModel.loadHotPage(false);
    }

    public final void joinGroup(Resource resource) {
        if (!(resource.getContents() instanceof MainHotGroup)) {
            return;
        }

        final MainHotGroup hotGroup = (MainHotGroup) resource.getContents();
        GroupJoinHelper helper = GroupJoinHelper.newInstance(getActivity(), hotGroup, getLoaderManager(), 1);
        GroupCallbackAdapter callback = new GroupCallbackAdapter() {
            @Override
            public void showFailure(String errorMsg) {
                // Each join callback checks isAdded first, because the join can finish after the
                // fragment is detached, when getContext returns null.
                if (isAdded()) {
                    if (!CommonUtils2.isEmpty(errorMsg)) {
                        CxToast.makeText(getContext(), errorMsg).show();
                    }
                    // When the failure text equals this fixed message and the group still shows as
                    // not joined, the group is switched to joined and its row redrawn.
                    if ("已加入过该小组".equals(errorMsg) && hotGroup.getJoinState() == 0) {
                        hotGroup.setJoinState(1);
                        refreshResourceItem(resource);
                    }
                }
            }

            @Override
            public void showSuccess() {
                if (isAdded()) {
                    CxToast.makeText(getContext(), "欢迎加入" + hotGroup.getName() + "小组，快去留下你的足迹吧").show();
                    hotGroup.setJoinState(1);
                    refreshResourceItem(resource);

                    // After a successful join, the group list is reloaded from the server in
                    // refresh mode.
                    GroupManager groupManager = GroupManager.getInstance(getContext());
                    groupManager.loadGroupsFromServer(getContext(), GroupManager.LoadMode.REFRESH);
                }

            }

            @Override
            public void showActionError(String errorMsg) {
                if (isAdded()) {
                    // Blank messages fall back to fixed default texts, here and in
                    // showGroupAction.
                    errorMsg = CommonUtils2.isBlank(errorMsg) ? "请求发送失败" : errorMsg;
                    CxToast.makeText(getContext(), errorMsg).show();
                }
            }

            @Override
            public void showGroupAction(Group group, String msg) {
                if (isAdded()) {
                    msg = CommonUtils2.isBlank(msg) ? "您的申请已发送成功" : msg;
                    CxToast.makeText(getContext(), msg).show();
                }
            }
        };
        // The same callback object is set as the listener and also passed to joinGroup together
        // with the fragment's root view.
        helper.setJoinGroupListener(callback);
        helper.joinGroup(getView(), callback);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);

        // The view model is scoped to this fragment, so it and its loaded list outlive view
        // recreation. It is created here, before onViewCreated uses it.
        viewModel = new ViewModelProvider(this).get(MainPageHotViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The tracing session begin and end calls bracket the layout inflation.
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.study.home.mainpage2.active.MainPageHotTopicFragment", container);
        View onCreateView = inflater.inflate(R.layout.fragment_main_page_hot_topic, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.study.home.mainpage2.active.MainPageHotTopicFragment");
        return onCreateView;
    }

    @Override
    public void onDestroyView() {
        // Unregistering here closes the pairing with the register call in initRecyclerView before
        // the view is torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Subscribe
    public void onReceiveToTopClickEvent(MainToTopClickEvent event) {
        // Only clicks from the Record or Future source act, and a null event is ignored. The list
        // jumps to the top and toTopState is reset directly, without posting a ToTopFlag.
        if (null != event && (event.from == MainToTopClickEvent.From.Record
                || event.from == MainToTopClickEvent.From.Future)) {
            recyclerView.scrollToPosition(0);
            toTopState = 0;
        }
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.study.home.mainpage2.active.MainPageHotTopicFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.study.home.mainpage2.active.MainPageHotTopicFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.study.home.mainpage2.active.MainPageHotTopicFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.study.home.mainpage2.active.MainPageHotTopicFragment");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        progressBar = (ProgressBar) view.findViewById(R.id.pb_loading);
        recyclerView = (NestedChildRecyclerView) view.findViewById(R.id.rv_hot);

        // The footer must exist before initRecyclerView adds it. The load-more listener is set on
        // both the list and the footer.
        loadMoreFooter = new LoadMoreFooter(getContext());
        loadMoreFooter.setContentColor(Color.parseColor("#F5F6F8"));

        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setLoadMoreListener(this);
        loadMoreFooter.setLoadMoreListener(this);

        initRecyclerView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Returns null until onViewCreated has run.
     */
    public NestedChildRecyclerView getRecyclerView() {
        return recyclerView;
    }
}
