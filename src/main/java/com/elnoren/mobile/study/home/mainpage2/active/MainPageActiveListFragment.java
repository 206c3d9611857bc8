/*
 * Shows one paged list of activity entries for a catalog and label pair, backed by a view model
 * that owns the list and does the loading. The fragment is created with a parcelable Params in its
 * arguments. onViewCreated wires the list view, footer and listeners, then passes those params to
 * the view model, builds the adapter over the view model's list and starts observing its LiveData.
 * lazyLoad fetches the first page and scrolling to the end fetches further pages; each result
 * arrives in dataObserver, which redraws the rows and updates the load-more state. Scrolling also
 * keeps topState in step and posts ToTopFlag events on EventBus, while a matching
 * MainToTopClickEvent from the bus scrolls back to the start.
 */
package com.elnoren.mobile.study.home.mainpage2.active;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.widget.CxToast;
import com.gartetor.to.TData;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.study.home.mainpage.ui.MainPageBaseFragment;
import com.elnoren.mobile.study.home.mainpage.ui.ResourceOpenHelper;
import com.elnoren.mobile.study.home.mainpage2.active.adapter.MainPageActiveListAdapter;
import com.elnoren.mobile.study.home.mainpage2.active.bean.MainActiveData;
import com.elnoren.mobile.study.home.mainpage2.active.viewmodel.MainPageActiveViewModel;
import com.elnoren.mobile.study.home.mainpage2.event.MainToTopClickEvent;
import com.elnoren.mobile.study.home.mainpage2.viewmodel.EmptyObserver;
import com.elnoren.mobile.study.home.mainpage2.widget.nested.NestedChildRecyclerView;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import com.yanzhenjie.recyclerview.OnItemClickListener;

import event2.RefreshState2;

import event.ToTopFlag;

/**
 * Extends the home-page base fragment and is the SwipeRecyclerView load-more listener for both the
 * list and its footer.
 */
@NBSInstrumented
public class MainPageActiveListFragment extends MainPageBaseFragment
        implements SwipeRecyclerView.LoadMoreListener {

    /**
     * Argument key under which newInstance stores Params and setupRecyclerView reads them back.
     */
    public static final String PARAMS_KEY = "params";

    /**
     * Shown by lazyLoad and hidden on every data callback, including null ones.
     */
    public ProgressBar progressBar;
    public NestedChildRecyclerView recyclerView;
    /**
     * Added to the list as a footer row and also used as its load-more view; updateLoadMoreFooter
     * recalculates its visibility.
     */
    public LoadMoreFooter loadMoreFooter;
    /**
     * Kept so the scroll callbacks can read the first and last visible positions.
     */
    public LinearLayoutManager layoutManager;
    /**
     * Built over the view model's own list, so changes made in the view model appear after
     * notifyDataSetChanged.
     */
    public MainPageActiveListAdapter adapter;
    /**
     * Obtained in onCreate, before the view exists, and scoped to the fragment rather than its
     * view.
     */
    public MainPageActiveViewModel viewModel;
    // 0-到顶了
    // 1-已滚离顶部
    public int topState;
    public NBSTraceUnit traceUnit;

    /**
     * Catalog id and label id handed to the fragment through its arguments, parcelled as two
     * strings in a fixed order.
     */
    public static class Params implements Parcelable {
        public String cataid;
        public String lableId;

        /**
         * Private so callers go through create.
         */
        private Params() {

        }

        public static Params create(String cataid, String lableId) {
            Params params = new Params();
            params.cataid = cataid;
            params.lableId = lableId;
            return params;
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so no special content flags are reported.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // The order here must match the Parcel constructor: cataid first, then lableId;
            // Parcel.writeString also carries null values.
            parcel.writeString(this.cataid);
            parcel.writeString(this.lableId);
        }

        public Params(Parcel in) {
            this.cataid = in.readString();
            this.lableId = in.readString();
        }

        /**
         * Required by Parcelable so bundle.getParcelable can rebuild Params when the arguments are
         * read back.
         */
        public static final Creator<Params> CREATOR = new Creator<MainPageActiveListFragment.Params>() {
            @Override
            public Params createFromParcel(Parcel in) {
                return new Params(in);
            }

            @Override
            public Params[] newArray(int size) {
                return new Params[size];
            }
        };

    }

    /**
     * Params go into the arguments bundle rather than a field, so they are still there when the
     * system recreates the fragment.
     */
    public static MainPageActiveListFragment newInstance(Params params) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(PARAMS_KEY, params);
        MainPageActiveListFragment fragment = new MainPageActiveListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Lazy-load hook from the base fragment: shows the spinner and asks for the first page, since
     * false means not a load-more. It touches progressBar, so the view must already exist.
     */
    @Override
    public void lazyLoad() {

        showProgressBar();
        viewModel.loadActiveList(false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);

        // Scoping the view model to this fragment, not the activity, gives each tab page its own
        // list and paging state.
        viewModel = new ViewModelProvider(this).get(MainPageActiveViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The instrumentation begin and end calls bracket the inflation; attachToRoot is false
        // because the fragment manager attaches the view itself.
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.elnoren.mobile.study.home.mainpage2.active.MainPageActiveListFragment", container);
        View view = inflater.inflate(R.layout.fragment_main_page_active_list, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.elnoren.mobile.study.home.mainpage2.active.MainPageActiveListFragment");
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        progressBar = view.findViewById(R.id.pb_loading);
        recyclerView = view.findViewById(R.id.rv_active);

        loadMoreFooter = new LoadMoreFooter(getContext());
        loadMoreFooter.setContentColor(Color.parseColor("#F5F6F8"));
        // The scroll listener drives both the footer visibility and the top or not-top events.
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setOnItemClickListener(itemClickListener);

        // Both the list and its footer report load-more requests to this fragment, which ends in
        // onLoadMore.
        recyclerView.setLoadMoreListener(this);
        loadMoreFooter.setLoadMoreListener(this);

        // Runs after the listeners are attached; it passes the params, builds the adapter and
        // starts observing.
        setupRecyclerView();

    }

    /**
     * Used by the parent view to find the list that takes nested scrolls; null before
     * onViewCreated.
     */
    public NestedChildRecyclerView getRecyclerView() {
        return recyclerView;
    }

    public final void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    public final void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public final void setupRecyclerView() {
        // Params reach the view model before the adapter and observers are set up, so the first
        // load already uses them.
        Bundle bundle = getArguments();
        if (bundle != null) {
            Params params = bundle.getParcelable(PARAMS_KEY);
            viewModel.setParams(params);
        }

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The footer is both a footer row and the load-more view, and auto load-more requests the
        // next page at the end of the list; it starts hidden until updateLoadMoreFooter decides.
        recyclerView.addFooterView(loadMoreFooter);
        recyclerView.setLoadMoreView(loadMoreFooter);
        recyclerView.setAutoLoadMore(true);
        loadMoreFooter.hideFootView();

        // The adapter holds the view model's list directly, so the adapter, item clicks and
        // removals all read one set of items.
        adapter = new MainPageActiveListAdapter(viewModel.getActiveList());
        recyclerView.setAdapter(adapter);
        adapter.setActiveCallback(adapterListener);

        // Paired with unregister in onDestroyView; since this runs from onViewCreated, each view
        // gets one registration.
        EventBus.getDefault().register(this);

        // Course state changes are forwarded to the view model, with this fragment passed as the
        // owner.
        CourseStateManager.getInstance().addListener(this, courseStateListener);
        // Observing comes last so the adapter exists when the first value is delivered.
        observeViewModel();
    }

    public final void observeViewModel() {

        // Both observers use the view lifecycle, so they stop with the view and are attached again
        // for a new view.
        LiveData<TData<List<MainActiveData>>> activeListLiveData = viewModel.getActiveListLiveData();
        activeListLiveData.observe(getViewLifecycleOwner(), dataObserver);
        LiveData<Boolean> removedEvent = viewModel.getRemovedEvent();
        removedEvent.observe(getViewLifecycleOwner(), refreshObserver);
    }

    /**
     * Called by the parent view to reload the first page without showing the spinner.
     */
    public void refreshData() {
        viewModel.loadActiveList(false);
    }

    /**
     * Handles every page result, first page or load-more. A result code of 1 counts as success;
     * anything else resets the load-more state.
     */
    public final Observer<TData<List<MainActiveData>>> dataObserver = new Observer<TData<List<MainActiveData>>>() {
        @Override
        public void onChanged(@Nullable TData<List<MainActiveData>> dataModel) {
            hideProgressBar();
            // A null value still hides the spinner but changes nothing else.
            if (dataModel == null) {
                return;
            }
            if (dataModel.getResult() == 1) {
                adapter.notifyDataSetChanged();
                // Reports the page as not empty and passes whether more pages remain, which is
                // false once viewModel.isLastPage() is true.
                recyclerView.onLoadFinished(false, !viewModel.isLastPage());
                // Halts any fling that was still running when the new rows arrived.
                recyclerView.stopScroll();
            } else {
                recyclerView.resetLoadMore();
            }
            // Footer visibility is recomputed after success and failure alike, since the item
            // count may have changed.
            updateLoadMoreFooter();
        }
    };


    /**
     * Fires when the view model reports a removal; only an explicit TRUE redraws, so null or false
     * are ignored.
     */
    public final Observer<Boolean> refreshObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(@Nullable Boolean refresh) {
            if (Boolean.TRUE == refresh) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Passes the ids of changed courses straight to the view model.
     */
    public final CourseStateManager.CourseChangeListener courseStateListener = new CourseStateManager.CourseChangeListener() {
        @Override
        public void onCourseChanged(List<String> courseIds) {
            viewModel.onCourseStateChanged(courseIds);
        }
    };


    public final OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // The row position is looked up in the view model; an item that is missing or has no
            // resource is ignored.
            MainActiveData activeData = viewModel.getActiveData(position);
            if (activeData != null && activeData.getResource() != null) {
                ResourceOpenHelper.getInstance(getContext()).openResource(getActivity(), MainPageActiveListFragment.this, activeData.getResource());
            }
        }
    };

    /**
     * Callback for an action on one row: it asks the view model for a log count and removes that
     * row once a positive count arrives.
     */
    public final MainPageActiveListAdapter.OnActiveCallback adapterListener = new MainPageActiveListAdapter.OnActiveCallback() {
        @Override
        public void onActiveClick(MainActiveData activeData) {

            // Observed with the fragment, not its view lifecycle, as owner.
            LiveData<Integer> countLiveData = viewModel.getLogCountLive(activeData.getResource());
            countLiveData.observe(MainPageActiveListFragment.this, new Observer<Integer>() {
                @Override
                public void onChanged(Integer result) {
                    handleSetResult(activeData, result);
                }
            });

            // The status LiveData is observed with an EmptyObserver, so its value is not used
            // here.
            viewModel.getResourceStatus(activeData.getResource()).observe(MainPageActiveListFragment.this, new EmptyObserver<>());
        }

        // A null or zero count does nothing. For example, a count of 1 removes the row, posts
        // RefreshState2(true) on EventBus and shows a success toast.
        private void handleSetResult(MainActiveData activeData, Integer count) {
            if (count != null && count > 0) {
                viewModel.removeActiveData(activeData);
                EventBus.getDefault().post(new RefreshState2(true));
                CxToast.makeText(getActivity(), R.string.string_home_setting_success).show();
            }

        }
    };

    public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Footer visibility is rechecked on every scroll step, before the top state.
            updateLoadMoreFooter();
            postScrollTopEvent();
        }

    };


    /**
     * Shows the footer only when the list is longer than the visible rows. Example: 10 items with
     * positions 0 to 4 visible gives 9 > 4, so it shows; 5 items with 0 to 4 visible gives 4 > 4,
     * false, so it hides.
     */
    public final void updateLoadMoreFooter() {
        // Returns early for calls that arrive before onViewCreated has created the footer.
        if (loadMoreFooter == null) {
            return;
        }
        // An empty list never shows the footer.
        if (adapter.getItemCount() == 0) {
            loadMoreFooter.hideFootView();
            return;
        }
        if (recyclerView.getAdapter() != null) {
            int countItemNum = recyclerView.getAdapter().getItemCount() - 1;
            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            if (countItemNum > lastVisibleItem - layoutManager.findFirstVisibleItemPosition()) {
                // A last visible position of -1 means no row is laid out yet, so the footer stays
                // hidden.
                if (lastVisibleItem != -1) {
                    loadMoreFooter.showFootView();
                } else {
                    loadMoreFooter.hideFootView();
                }
            } else {
                loadMoreFooter.hideFootView();
            }
        }
    }

    /**
     * Called when the list or footer reaches its end; true asks the view model for the next page
     * rather than the first.
     */
    @Override
    public void onLoadMore() {
        // 上拉加载更多
        viewModel.loadActiveList(true);
    }

    /**
     * This and the lifecycle overrides below only wrap the base behaviour with instrumentation
     * calls around super.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(),
                "com.elnoren.mobile.study.home.mainpage2.active.MainPageActiveListFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(),
                "com.elnoren.mobile.study.home.mainpage2.active.MainPageActiveListFragment");
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.elnoren.mobile.study.home.mainpage2.active.MainPageActiveListFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.elnoren.mobile.study.home.mainpage2.active.MainPageActiveListFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onDestroyView() {

        // Undoes the registration made in setupRecyclerView, so the bus no longer delivers to a
        // view that is gone.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * 视图是否置顶
     */
    public final void postScrollTopEvent() {
        // Estimates the scroll distance as the first visible position times that row's height
        // minus its top, which assumes all rows have equal height.
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        View firstview = layoutManager.findViewByPosition(firstVisibleItemPosition);
        if (firstview != null) {
            int itemHeight = firstview.getHeight();

            // Example: position 2, row height 300 and top -50 give 600 + 50 = 650. If that reaches
            // the preload height, state 0 becomes 1 and ToTopFlag(true) is posted once.
            if (firstVisibleItemPosition * itemHeight - firstview.getTop() >= viewModel.getPreloadHeight()) {
                if (topState == 0) {
                    topState = 1;
                    EventBus.getDefault().post(new ToTopFlag(true));
                }
            } else {
                // Only an exact offset of 0 goes back to state 0; offsets between 0 and the
                // preload height keep the current state, so no events repeat while scrolling in
                // that band.
                if (firstVisibleItemPosition * itemHeight - firstview.getTop() == 0) {
                    if (topState == 1) {
                        topState = 0;
                        EventBus.getDefault().post(new ToTopFlag(false));
                    }
                }
            }
        } else {
            //视图没有数据置顶显示设置不显示
            if (topState == 1) {
                // With no first row, for example an empty list, the state falls back to 0 and
                // ToTopFlag(false) is posted if it was 1.
                topState = 0;
                EventBus.getDefault().post(new ToTopFlag(false));
            }
        }
    }

    /**
     * Bus callback; only clicks from the Record or Future sources act on this list, and all others
     * are ignored.
     */
    @Subscribe
    public void onReceiveToTopClickEvent(MainToTopClickEvent event) {
        if (event != null && (event.from == MainToTopClickEvent.From.Record
                || event.from == MainToTopClickEvent.From.Future)) {
            recyclerView.scrollToPosition(0);
            // Resets the state directly without posting ToTopFlag(false).
            topState = 0;
        }
    }

}
