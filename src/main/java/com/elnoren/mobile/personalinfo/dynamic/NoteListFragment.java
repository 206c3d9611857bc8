/*
 * Shows a paged list of one user's dynamic items. newInstance stores a Params with the target puid
 * in the arguments, onCreate passes it to NoteListViewModel, and onViewCreated wires a
 * RecyclerView to a NoteListAdapter fed by the inner NoteItemProvider, which frames the view
 * model's list with one header row and one footer row. loadNextPage fetches the next page with the
 * view model's cursor, appends the results and notifies the adapter. It is triggered on view
 * creation, by the footer's load-more callback and after the coordinator reports the list empty.
 * The loading flag keeps one fetch in flight, and showEmptyMessage updates the footer and empty
 * tip after each applied page.
 */
package com.elnoren.mobile.personalinfo.dynamic;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.recyclerview.widget.LoadMoreFooterView;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.note.bean.TDataDynamicList;
import com.gartetor.to.TDynamicList;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.net2.Resource2;

import provider.DynamicItemProvider;
import provider.PlaceholderItem;

import app.util4.CommonUtils2;

@NBSInstrumented
public class NoteListFragment extends BaseFragment {

    public static final String PARAMS_KEY = "params";

    /**
     * Parcelable argument carrying only the puid of the user whose items are listed; writeToParcel
     * and the Parcel constructor must write and read fields in the same order.
     */
    public static class Params implements Parcelable {
        public String puid;

        private Params() {
        }

        public static Params create(String puid) {
            Params params = new Params();
            params.puid = puid;
            return params;
        }

        public String getPuid() {
            return puid;
        }

        public void setPuid(String puid) {
            this.puid = puid;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.puid);
        }

        public Params(Parcel in) {
            this.puid = in.readString();
        }

        public static final Creator<Params> CREATOR = new Creator<Params>() {
            @Override
            public Params createFromParcel(Parcel source) {
                return new Params(source);
            }

            @Override
            public Params[] newArray(int size) {
                return new Params[size];
            }
        };
    }

    public NoteListViewModel viewModel;
    public RecyclerView recyclerView;

    public NoteItemProvider itemProvider;

    public NoteListAdapter adapter;
    public LoadMoreFooterView footerView;

    public int recyclerViewHeight;
    public View loadingView;
    public TextView emptyTipView;
    public View backToTopView;

    public NBSTraceUnit traceUnit;

    /**
     * Removes the item at a data index of the view model's list and ignores out-of-range indexes;
     * it changes only the list, so any adapter notification is left to the caller.
     */
    public NoteListAdapter.ItemRemoveListener removeItemListener = new NoteListAdapter.ItemRemoveListener() {
        @Override
        public void removeItem(int position) {
            if (position >= 0 && position < viewModel.getDynamicList().size()) {
                viewModel.getDynamicList().remove(position);
            }
        }
    };

    public View.OnClickListener backToTopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            // Throttled clicks return early but still close the instrumentation event opened
            // above, so each enter is matched by an exit.
            if (CommonUtils2.isClickThrottled()) {
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            if (v.getId() == R.id.back_to_top_view) {
                scrollToTop();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * Runs only when the scroll state changes, not on every scrolled pixel. The back-to-top button
     * shows once the first visible adapter position is 10 or more, which, with the header at
     * position 0, means the tenth data item has reached the top.
     */
    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
            if (firstVisiblePosition >= 10) {
                backToTopView.setVisibility(View.VISIBLE);
            } else {
                backToTopView.setVisibility(View.GONE);
            }
        }
    };


    /**
     * Jumps without animation and hides the button directly rather than waiting for the scroll
     * listener.
     */
    public final void scrollToTop() {
        recyclerView.scrollToPosition(0);
        backToTopView.setVisibility(View.GONE);
    }

    /**
     * onEmpty resets the paging cursor, clears the data list, reports the cleared rows as removed
     * and fetches the first page again. setLoading passes its argument straight to setVisibility,
     * so callers must send a View visibility constant.
     */
    public DynamicListItemHandler.ListCallback coordinatorCallbacks = new DynamicListItemHandler.ListCallback() {
        @Override
        public void onEmpty() {

            viewModel.setIndexId(0);
            viewModel.setIndexUpdateTime(-1L);

            int oldCount = viewModel.getDynamicList().size();
            viewModel.getDynamicList().clear();

            // The removed range starts at the header count (1) and spans the old size, e.g. 8
            // cleared items remove positions 1 to 8, leaving the header at 0 and the footer at 1.
            adapter.notifyItemRangeRemoved(itemProvider.getSpecialItemCount(-2), oldCount);
            loadNextPage();
        }

        @Override
        public void setLoading(int state) {
            loadingView.setVisibility(state);
        }
    };

    public LoadMoreFooterView.OnLoadMoreListener loadMoreListener = new LoadMoreFooterView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            loadNextPage();
        }
    };

    /**
     * The params travel in the arguments Bundle, which the framework restores when it re-creates
     * the fragment.
     */
    public static NoteListFragment newInstance(Params params) {
        NoteListFragment fragment = new NoteListFragment();
        Bundle args = new Bundle();
        args.putParcelable(PARAMS_KEY, params);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        Params params = null;
        Bundle args = getArguments();
        if (args != null) {
            params = args.getParcelable(PARAMS_KEY);
        }
        // The view model is scoped to this fragment, so its list and cursor outlive view
        // re-creation; params are reapplied on each onCreate.
        viewModel = new ViewModelProvider(this).get(NoteListViewModel.class);
        viewModel.setParams(params);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.personalinfo.dynamic.NoteListFragment", container);
        View view = inflater.inflate(R.layout.fragment_personal_dynamic, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.personalinfo.dynamic.NoteListFragment");
        return view;
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.personalinfo.dynamic.NoteListFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.personalinfo.dynamic.NoteListFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.personalinfo.dynamic.NoteListFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.personalinfo.dynamic.NoteListFragment");
    }

    /**
     * Order matters here. The footer must exist before the adapter takes it, the coordinator needs
     * the adapter, and setCoordinator must run before setAdapter because binding a content row
     * calls into the coordinator. The first page is requested last, after the loading and empty
     * views that the response observer touches are looked up.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.rv_dynamic);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addOnScrollListener(scrollListener);
        // The listener removes itself on the first global layout, so positionEmptyViews runs once,
        // after the RecyclerView has a measured height.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                positionEmptyViews();
            }
        });

        footerView = new LoadMoreFooterView(recyclerView);
        // recyclerViewHeight holds a value from an earlier setListHeight call, or 0 if none was
        // made.
        footerView.setRecyclerViewHeight(recyclerViewHeight);
        footerView.setOnLoadMoreListener(loadMoreListener);

        itemProvider = new NoteItemProvider();

        adapter = new NoteListAdapter(itemProvider);
        adapter.setRemoveListener(removeItemListener);
        adapter.setFooterView(footerView);
        DynamicListItemHandler coordinator = new DynamicListItemHandler(this, coordinatorCallbacks, adapter);
        adapter.setCoordinator(coordinator);
        recyclerView.setAdapter(adapter);

        loadingView = view.findViewById(R.id.loading_view);
        loadingView.setVisibility(View.GONE);
        emptyTipView = view.findViewById(R.id.tv_empty_tip);
        emptyTipView.setVisibility(View.GONE);

        backToTopView = view.findViewById(R.id.back_to_top_view);
        backToTopView.setOnClickListener(backToTopClickListener);
        backToTopView.setVisibility(View.GONE);

        loadNextPage();
    }

    /**
     * Set from the start of a fetch until its success or error response; while set, loadNextPage
     * returns without fetching, so repeated load-more triggers do not request the same page twice.
     */
    public boolean loading;

    public void loadNextPage() {
        if (loading) {
            return;
        }
        loading = true;
        // Each call gets a new LiveData and attaches a new observer tied to the view lifecycle, so
        // delivery stops when the view is destroyed.
        LiveData<Resource2<TDataDynamicList<DynamicDataInfo>>> response = viewModel.fetchDynamicList();

        response.observe(getViewLifecycleOwner(), new Observer<Resource2<TDataDynamicList<DynamicDataInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TDataDynamicList<DynamicDataInfo>> apiResponse) {
                if (apiResponse.isLoading()) {
                    // While loading, the full-screen spinner appears only if there are no data
                    // rows: total minus header and footer, e.g. 2 − 1 − 1 = 0 on the first page;
                    // with data present the spinner stays hidden.
                    boolean hasData = (itemProvider.getTotalCount() - itemProvider.getSpecialItemCount(-2) - itemProvider.getSpecialItemCount(-3)) != 0;
                    if (!hasData) {
                        loadingView.setVisibility(View.VISIBLE);
                        emptyTipView.setVisibility(View.GONE);
                    }
                } else if (apiResponse.isSuccess()) {
                    loading = false;
                    loadingView.setVisibility(View.GONE);

                    TDataDynamicList<DynamicDataInfo> body = apiResponse.data;
                    // Only a result of 1 applies the page; a success with another result or no
                    // body clears the loading flag but leaves the list, cursor and footer
                    // unchanged.
                    if (body != null && body.getResult() == 1) {
                        TDynamicList<DynamicDataInfo> data = body.getData();

                        long indexUpdateTime = data.getIndex_updateTime();
                        int nextIndexId = data.getIndex_Id();

                        // The returned cursor is stored so the next loadNextPage continues after
                        // this page.
                        viewModel.setIndexUpdateTime(indexUpdateTime);
                        viewModel.setIndexId(nextIndexId);

                        // The insert point is just before the footer, e.g. 1 header + 5 items = 6
                        // when the total is 7; it is read before appendItems grows the list.
                        int positionStart = itemProvider.getTotalCount() - itemProvider.getSpecialItemCount(-3);
                        int insertCount = viewModel.appendItems(data.getList());

                        // An insert point equal to the header count means the list was empty, so
                        // the whole set is refreshed instead of a range insert.
                        if (positionStart == itemProvider.getSpecialItemCount(-2)) {
                            adapter.notifyDataSetChanged();
                        } else {
                            // insertCount counts only the items left after duplicates are dropped,
                            // so the range matches what was actually added.
                            adapter.notifyItemRangeInserted(positionStart, insertCount);
                        }

                        showEmptyMessage(body.getMsg());
                    }

                } else if (apiResponse.isError()) {
                    loading = false;
                    loadingView.setVisibility(View.GONE);

                    // The error path stops the footer's loading state and leaves the cursor
                    // untouched, so the next load-more requests the same page.
                    adapter.getFooterView().setLoading(false);
                }
            }
        });
    }

    /**
     * The footer gets hasMore unless indexUpdateTime is -1, which is read as no further pages. The
     * empty tip shows the server message only when there are no more pages and no data rows, and
     * is hidden whenever at least one data row exists.
     */
    public final void showEmptyMessage(String msg) {
        boolean hasMore = viewModel.getIndexUpdateTime() != -1L;
        adapter.getFooterView().setLoading(false).setHasMore(hasMore);
        boolean emptyContent = (itemProvider.getTotalCount() - itemProvider.getSpecialItemCount(-2) - itemProvider.getSpecialItemCount(-3)) == 0;

        if (!hasMore && emptyContent) {
            emptyTipView.setText(msg);
            emptyTipView.setVisibility(View.VISIBLE);
        }
        boolean hasData = (itemProvider.getTotalCount() - itemProvider.getSpecialItemCount(-2) - itemProvider.getSpecialItemCount(-3)) > 0;
        if (hasData) {
            emptyTipView.setVisibility(View.GONE);
        }
    }

    /**
     * Safe to call before or after the view exists: the height is kept for onViewCreated and
     * forwarded at once if the footer is already built.
     */
    public void setListHeight(int h) {
        this.recyclerViewHeight = h;
        if (footerView != null) {
            footerView.setRecyclerViewHeight(h);
        }
    }

    public void onFinishLoading() {
    }

    /**
     * 在recyclerView Layout 完毕之后进行的操作
     * 1. 根据recyclerView的高度对loadingView和emptyView 的位置进行微调
     */
    public final void positionEmptyViews() {
        Rect rect = new Rect();
        recyclerView.getDrawingRect(rect);
        // Half the height minus 30 percent leaves 20 percent of it, e.g. a 1000 px tall list gives
        // 500 − 300 = 200 px of top margin for both views.
        int loadingViewOffset = (int) ((rect.height() / 2) - (rect.height() * 0.3f));

        // The cast requires the parent of each view to give it margin-capable layout params.
        ViewGroup.MarginLayoutParams loadingLayoutParams = (ViewGroup.MarginLayoutParams) loadingView.getLayoutParams();
        loadingLayoutParams.topMargin = loadingViewOffset;
        loadingView.setLayoutParams(loadingLayoutParams);

        ViewGroup.MarginLayoutParams emptyLayoutParams = (ViewGroup.MarginLayoutParams) emptyTipView.getLayoutParams();
        emptyLayoutParams.topMargin = loadingViewOffset;
        emptyTipView.setLayoutParams(emptyLayoutParams);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * An inner class, so every call reads the view model's current list. Positions run header at
     * 0, data items at 1 to size, and footer at size + 1, e.g. with 3 items the footer is at 4 and
     * getTotalCount returns 5.
     */
    public class NoteItemProvider extends DynamicItemProvider {
        public static final int TYPE_NOTE = 0;
        public static final int TYPE_TOPIC = 1;
        public static final int TYPE_SUBJECT = 2;
        public static final int TYPE_CHAPTER = 3;

        public PlaceholderItem headerItem = new PlaceholderItem(-2, null);
        public PlaceholderItem footerItem = new PlaceholderItem(-3, null);

        @NonNull
        @Override
        public <T> T getItem(int position) {
            // Positions past the data range return the footer placeholder.
            if (position < getSpecialItemCount(-2)) {
                return (T) headerItem;
            } else if (position < viewModel.getDynamicList().size() + getSpecialItemCount(-2)) {
                return (T) viewModel.getDynamicList().get(position - getSpecialItemCount(-2));
            }
            return (T) footerItem;
        }

        @Override
        public int getTotalCount() {
            return getSpecialItemCount(-2) + getSpecialItemCount(-3) + viewModel.getDynamicList().size();
        }

        @Override
        public int getSpecialItemCount(int itemType) {
            if (itemType == -2) {
                return 1;
            } else if (itemType == -3) {
                return 1;
            }
            return 0;
        }

        /**
         * Maps server item types to adapter view types: 1 to topic (1), 2 to note (0), 3 to
         * subject (2) and 4 to chapter (3); header and footer return their placeholder types -2
         * and -3.
         */
        @Override
        public int getItemType(int position) {
            if (position < getSpecialItemCount(-2)) {
                return headerItem.getType();
            } else if (position < getSpecialItemCount(-2) + viewModel.getDynamicList().size()) {
                int type = viewModel.getDynamicList().get(position - getSpecialItemCount(-2)).getType();
                if (type == 1) {
                    return TYPE_TOPIC;
                } else if (type == 2) {
                    return TYPE_NOTE;
                } else if (type == 3) {
                    return TYPE_SUBJECT;
                } else if (type == 4) {
                    return TYPE_CHAPTER;
                }
            }
            return footerItem.getType();
        }
    }
}
