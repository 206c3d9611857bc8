/*
 * Shows the activity-scoped RecordManagerViewModel's resource logs in a SwipeRecyclerView, with a
 * divider header, a load-more footer, an empty view and a scroll-to-top button. The fragment
 * observes the view model's list LiveData and redraws through updateList on each emission. Adapter
 * callbacks toggle an item's top sign or remove it, both locally and remotely. Drag reordering
 * flags the view model and posts to its added LiveData. onCreate must obtain the view model before
 * onViewCreated binds the views, because every setup step dereferences both.
 */
package com.elnoren.mobile.study.home.record;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.library.app.CustomDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.home.mainpage.ui.ResourceOpenHelper;
import com.elnoren.mobile.study.home.mainpage.view.HomePageFloatButton;
import com.elnoren.mobile.study.home.mainpage2.viewmodel.EmptyObserver;
import com.elnoren.mobile.study.home.record.adapter.RecordItemTouchHelperCallback;
import com.elnoren.mobile.study.home.record.adapter.RecordManagerAdapter;
import com.elnoren.mobile.study.home.record.viewmodel.RecordManagerViewModel;
import com.elnoren.mobile.study.record.ui.RecordViewHolder;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.List;

import com.yanzhenjie.recyclerview.OnItemClickListener;

/**
 * Click handling for the scroll-to-top button comes through View.OnClickListener; item and adapter
 * events go through the listener fields below.
 */
@NBSInstrumented
public class RecordManagerFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Made visible by updateList whenever getAllLogs is empty.
     */
    public RelativeLayout emptyView;

    public HomePageFloatButton toTopButton;
    public SwipeRecyclerView recyclerView;
    public LoadMoreFooter loadMoreFooter;
    public RecordManagerAdapter recordAdapter;
    public LinearLayoutManager layoutManager;
    public ItemTouchHelper itemTouchHelper;
    /**
     * The header's rl_header view; its visibility also shifts the position arithmetic in
     * refreshLoadMoreFooter.
     */
    public View headerView;
    public RecordManagerViewModel recordViewModel;

    public static RecordManagerFragment newInstance() {
        return new RecordManagerFragment();
    }

    public final OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // isFastClick drops rapid repeated taps, so a double tap opens the resource once.
            if (CommonUtils.isFastClick()) {
                return;
            }
            ResourceLog item = recordAdapter.getItem(position);
            ResourceOpenHelper.getInstance(getContext())
                    .openResourceLog(getActivity(), RecordManagerFragment.this, item);
        }
    };

    public final Observer<List<ResourceLog>> recordListObserver = new Observer<List<ResourceLog>>() {
        @Override
        public void onChanged(@Nullable List<ResourceLog> recordLogList) {
            // The emitted list is ignored; both calls pass false for both flags, so each emission
            // ends loading and reports no further page.
            recyclerView.loadMoreFinish(false, false);
            loadMoreFooter.onLoadFinish(false, false);
            // updateList reads the view model directly, so the view model's state is the source of
            // truth.
            updateList();
        }
    };

    public final RecordManagerAdapter.ActionCallback adapterListener
            = new RecordManagerAdapter.ActionCallback() {
        @Override
        public void onItemClick(ResourceLog resFromLine) {
            // Unsynced records keep their current pin state.
            if (!resFromLine.isSynced()) {
                // 未同步的 暂时无法更改置顶状态
                return;
            }
            int topSign;
            // Toggles between 1 and 2, so a record with top sign 1 becomes 2 and back; any other
            // value leaves the record untouched.
            if (resFromLine.getTopSign() == 1) {
                topSign = 2;
            } else if (resFromLine.getTopSign() == 2) {
                topSign = 1;
            } else {
                return;
            }
            // Only the local write drives a redraw; the remote result is observed just to run the
            // request. Both use the fragment, not its view, as lifecycle owner.
            recordViewModel.updateTopSignLocal(resFromLine, topSign).observe(RecordManagerFragment.this, this::onTopUpdated);
            recordViewModel.updateTopSignRemote(resFromLine, topSign).observe(RecordManagerFragment.this, new EmptyObserver<>());
        }

        private void onTopUpdated(Boolean updated) {
            // A null or false result leaves the list as it is.
            if (updated == Boolean.TRUE) {
                updateList();
            }
        }

        @Override
        public void onDeleteClick(ResourceLog resFromLine) {
            // Null records and records that ResourceOpenHelper would not open normally cannot be
            // removed here.
            if (resFromLine == null || !ResourceOpenHelper.shouldOpenNormally(resFromLine)) {
                return;
            }
            // In mode 2 removal needs a confirmation and a local delete; other modes drop the
            // record from the view model at once.
            if (recordViewModel.getParams().mode == 2) {
                showRemoveConfirmDialog(resFromLine);
            } else {
                recordViewModel.removeLog(resFromLine);
            }
        }
    };

    public final RecordManagerAdapter.DragCallback adapterActionListener
            = new RecordManagerAdapter.DragCallback() {
        @Override
        public void onItemTouchDown(RecordViewHolder holder) {
            // Null until setupRecyclerView creates the helper, so an early touch is ignored.
            if (itemTouchHelper != null) {
                itemTouchHelper.startDrag(holder);
            }
        }

        @Override
        public void onOrderChanged() {
            // Sets the view model's topInserted flag, then notifies observers of the added
            // LiveData.
            recordViewModel.topInserted = true;
            recordViewModel.getAddedLive().postValue(Boolean.TRUE);
        }
    };

    public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Every scroll re-evaluates both the button and the footer.
            refreshToTopButton();
            refreshLoadMoreFooter();
        }
    };
    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so other fragments of the same activity share this view model
        // and its list.
        recordViewModel = new ViewModelProvider(getActivity()).get(RecordManagerViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.elnoren.mobile.study.home.record.RecordManagerFragment", container);
        View inflate = inflater.inflate(R.layout.fragment_record_manager, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.study.home.record.RecordManagerFragment");
        return inflate;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        emptyView = view.findViewById(R.id.view_empty);
        toTopButton = view.findViewById(R.id.iv_to_top);
        recyclerView = view.findViewById(R.id.rv_record);
        toTopButton.setOnClickListener(this);
        recyclerView.addOnScrollListener(scrollListener);
        // Must follow the lookups, since setupViews uses recyclerView.
        setupViews();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.elnoren.mobile.study.home.record.RecordManagerFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.mobile.study.home.record.RecordManagerFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.elnoren.mobile.study.home.record.RecordManagerFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.elnoren.mobile.study.home.record.RecordManagerFragment");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    public final void setupViews() {
        setupRecyclerView();
        // Bound to the view lifecycle so the observer is dropped with the view; updateList needs
        // headerView and recordAdapter, which setupRecyclerView creates first.
        recordViewModel.getListLive().observe(getViewLifecycleOwner(), recordListObserver);
    }

    public final void setupRecyclerView() {
        setupHeader();
        setupLoadMoreFooter();
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOnItemClickListener(itemClickListener);
        // The adapter receives the list from getAllLogs; later redraws only set the fixed count
        // and notify.
        recordAdapter = new RecordManagerAdapter(recordViewModel.getAllLogs());
        recordAdapter.setCallback(adapterListener);
        recordAdapter.setDragCallback(adapterActionListener);
        recyclerView.setAdapter(recordAdapter);
        // Dragging is started manually from onItemTouchDown through this helper.
        itemTouchHelper = new ItemTouchHelper(
                new RecordItemTouchHelperCallback(recordAdapter, 1));
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    public final void setupHeader() {
        // Inflated without a parent, so layout params are set explicitly below.
        View header = LayoutInflater.from(getContext()).inflate(
                R.layout.item_record_manager_divider, null);
        TextView tvL = (TextView) header.findViewById(R.id.tv_divider_left);
        TextView tvC = (TextView) header.findViewById(R.id.tv_divider_center);
        headerView = header.findViewById(R.id.rl_header);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        header.setLayoutParams(params);
        int mode = recordViewModel.getParams().mode;
        // Modes 2 and 3 show the centered divider text; every other mode shows the left one.
        if (mode == 2 || mode == 3) {
            tvL.setVisibility(View.GONE);
            tvC.setVisibility(View.VISIBLE);
        } else {
            tvL.setVisibility(View.VISIBLE);
            tvC.setVisibility(View.GONE);
        }
        recyclerView.addHeaderView(header);
    }

    public final void setupLoadMoreFooter() {
        loadMoreFooter = new LoadMoreFooter(getContext());
        loadMoreFooter.setContentColor(Color.parseColor("#FFFFFFFF"));
        recyclerView.addFooterView(loadMoreFooter);
        recyclerView.setLoadMoreView(loadMoreFooter);
        // The footer doubles as the load-more view, so scrolling to the end triggers loading
        // automatically.
        recyclerView.setAutoLoadMore(true);
    }

    public final void refreshToTopButton() {
        // The scroll offset is estimated by assuming every item is as tall as the first visible
        // one.
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        View topView = layoutManager.findViewByPosition(firstVisibleItemPosition);
        if (topView != null) {
            int itemHeight = topView.getHeight();
            // Example: first visible position 3, height 100 and top -40 give 40 + 300 = 340.
            int scollY = -topView.getTop() + itemHeight * firstVisibleItemPosition; //根据上一项的top即可计算RecyclerView滚动条的位置
            // The offset is compared with getPageSize; between 0 and that value the button keeps
            // its current state.
            if (scollY >= recordViewModel.getPageSize()) {
                toTopButton.show();
            } else if (scollY == 0) { //在顶部
                toTopButton.hide();
            }
        }
    }

    public final void refreshLoadMoreFooter() {
        // While more pages may load, the footer is left alone.
        if (loadMoreFooter.hasMore()) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            return;
        }
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        // With the header gone, the first position is shifted down by one before the visible span
        // is measured.
        if (headerView.getVisibility() == View.GONE) {
            firstVisibleItemPosition -= 1;
        }
        // Example: 25 adapter items with 1 footer leave 24, and visible positions 0 to 10 give a
        // span of 10; since 24 > 10, the footer shows. A last position of -1 means nothing is laid
        // out, so the footer hides.
        if (recyclerView.getAdapter().getItemCount() - recyclerView.getFooterCount() > lastVisibleItemPosition - firstVisibleItemPosition
                && lastVisibleItemPosition != -1) {
            loadMoreFooter.showFootView();
        } else {
            loadMoreFooter.hideFootView();
        }
    }

    public final void updateList() {
        // The header appears only with more than one fixed item, so a count of 1 hides it.
        int fixedCount = recordViewModel.countFixed();
        headerView.setVisibility(fixedCount > 1 ? View.VISIBLE : View.GONE);
        // The adapter gets the fixed count before the full redraw, so it can place pinned rows.
        recordAdapter.setCount(fixedCount);
        recordAdapter.notifyDataSetChanged();
        // Runs after notifyDataSetChanged so the footer reflects the new item count.
        refreshLoadMoreFooter();
        setEmptyViewVisible(recordViewModel.getAllLogs().isEmpty());
    }

    public final void setEmptyViewVisible(boolean visible) {
        emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public final void showRemoveConfirmDialog(ResourceLog log) {
        CustomDialog dialog = new CustomDialog(getContext());
        dialog.addMessage("将该应用从常用移除？");
        // OK runs the delete path; cancel does nothing. setCancelable(false) forces a choice.
        dialog.setOkButton("移除", (dialog1, i1) -> setRecordTopState(log));
        dialog.setCancelButton(getString(R.string.validate_listview_Cancel), (dialog1, which) -> {
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    public final void setRecordTopState(ResourceLog log) {
        // The top sign is read before deleting; only records with a positive sign are also deleted
        // remotely.
        int fix = log.getTopSign();
        // The record leaves the list only once the local delete reports TRUE.
        recordViewModel.deleteLocalLog(log).observe(this, b -> onRecordDeleted(log, b));
        if (fix > 0) {
            recordViewModel.deleteRemoteLog(log).observe(this, new EmptyObserver<>());
        }
    }

    private void onRecordDeleted(ResourceLog log, Boolean netOk) {
        // A null or false result keeps the record in the view model.
        if (netOk == Boolean.TRUE) {
            recordViewModel.removeLog(log);
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        int id = v.getId();
        if (id == R.id.iv_to_top) {
            // Smooth scroll to the first adapter position, which refreshToTopButton then sees as
            // offset 0 and hides the button.
            recyclerView.smoothScrollToPosition(0);
        }
        NBSActionInstrumentation.onClickEventExit();
    }
}
