package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.loader.app.LoaderManager;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.log.LogFacade;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.DynamicRecommend;
import com.elnoren.mobile.group.TDynamicRecommendData;
import com.elnoren.mobile.group.TDynamicRecommendList;
import com.elnoren.mobile.main.NightModeHelper;
import com.elnoren.mobile.note.NoteFinishListener;
import com.elnoren.mobile.note.bean.TDataDynamicList;
import com.elnoren.mobile.note.dao.SqliteNoteDao;
import com.elnoren.mobile.note.viewmodel.DynamicNoteViewModel;
import com.elnoren.mobile.note.widget.DynamicListTitleBar;
import com.elnoren.mobile.note.widget.NoteListTitleBar;
import com.elnoren.mobile.note.widget.ShareDynamicRecommendItemView;
import com.elnoren.mobile.office.widget.OffsetLinearLayoutManager;
import com.elnoren.mobile.study.home.mainpage2.widget.ShareNotePageIndicator;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yanzhenjie.recyclerview.DynamicSwipeRecyclerView;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import chat.listener2.SearchPresenter;
import chat.listener2.SearchResultListener;

@NBSInstrumented
public class ShareDynamicListFragmentNew extends BaseFragment implements View.OnClickListener,
        NoteListTitleBar.NoteGroupListener,
        NightModeHelper.NightModeListener, SearchPresenter,
        ShareDynamicRecommendItemView.OnRecommendItemClickListener,
        ShareDynamicRecommendItemProvider.OnLoadMoreListener, SwipeRecyclerView.OnLoadListener,
        NoteFinishListener, DynamicListTitleBar.NoteTypeListener, ShareNotePageIndicator.OnIndicatorCallback {
    public List<String> selectedFriendIds;
    public TextView emptyTipText;
    public Button retryButton;
    public TextView emptyTextView;
    public View headerView, tipView, loadingView;
    public View emptyView;
    public List<Parcelable> dataList;
    public String friendGroupName;
    public String requestTag;

    public LoadMoreFooter loadMoreFooter;
    public DynamicSwipeRecyclerView recyclerView;
    public boolean batchEditArg;
    public ShareDynamicListAdapterNew adapter;

    public int loadState;
    public LoaderManager loaderManager;
    public SearchResultListener presenter;
    public CustomerDialog loadingDialog;
    public int offsetY;
    public OffsetLinearLayoutManager layoutManager;

    public DynamicListTitleBar titleBar;
    public ImageView coverImage;
    public DynamicListCallback callback;

    public interface DynamicListCallback {
        void onBatchEditRequested();
        void onLoadingChanged(boolean loading);
    }

    public SmartRefreshLayout refreshLayout;
    public SqliteNoteDao noteDao;
    public Boolean isLoading = false;
    public int pageIndex = 1;
    public int pageOffset = 0;
    public Activity activity;
    public Handler mainHandler = new Handler();
    public Observer<TDataDynamicList<DynamicDataInfo>> cacheObserver =
            new Observer<TDataDynamicList<DynamicDataInfo>>() {
                @Override
                public void onChanged(@Nullable TDataDynamicList<DynamicDataInfo> dataDynamicList) {
                    // Drops the update once the hosting activity is finishing, so no view below is
                    // touched after the screen is gone.
                    if (ImageLoader2.isActivityDestroyed(activity)) {
                        return;
                    }
                    if (dataDynamicList != null) {
                        // A cache result whose request tag differs from the current requestTag
                        // belongs to an earlier request and is ignored; a null result skips this
                        // check and only stops the refresh animation below.
                        if (!StringUtils3.isEqual(requestTag, dataDynamicList.getRequest_tag())) {
                            return;
                        }
                    }
                    LogFacade.createWriter().i("DynamicNote", "--------loadLocalCache-----cacheObserver---------");
                    // Runs for every accepted result, including a null or failed one, so the
                    // pull-to-refresh indicator never stays spinning.
                    refreshLayout.T();
                    if (dataDynamicList != null && dataDynamicList.getResult() == 1) {
                        LogFacade.createWriter().i("DynamicNote", "--------loadLocalCache-----11111111---------");
                        int currentPage = dataDynamicList.getPage();
                        loadingView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.GONE);
                        // Page 1 replaces the list, so existing items are cleared first; later
                        // pages append to what is already shown.
                        if (currentPage == 1) {
                            dataList.clear();
                            // The header tip appears only for list type 1, when the server marks
                            // the attention flag as 1, sends a non-empty message, and no search
                            // presenter is attached.
                            if (listType == 1 && dataDynamicList.getData().getJudgeAttention() == 1
                                    && !StringUtils3.isEmpty(dataDynamicList.getData().getMsg())
                                    && presenter == null) {
                                emptyTipText.setText(dataDynamicList.getData().getMsg());
                                headerView.setVisibility(View.VISIBLE);
                                adapter.setShowHeaderTip(true);
                            } else {
                                headerView.setVisibility(View.GONE);
                                adapter.setShowHeaderTip(false);
                            }
                        }
                        List<DynamicDataInfo> tempArray = dataDynamicList.getData().getList();
                        // Locally inserted notes for this page are added before the server items,
                        // and addNewItemsOnly then appends only items not already present, so a
                        // repeated page does not show duplicates.
                        loadLocalInsertedNotes(currentPage);
                        addNewItemsOnly(tempArray);

                        logDebug("-----loadLocalCache---------tempList=="
                                + (tempArray == null ? 0 : tempArray.size()));
                        // After the third page the current list size is remembered as pageOffset,
                        // e.g. 60 items loaded by then gives pageOffset 60.
                        if (currentPage == 3) {
                            pageOffset = dataList.size();
                        }
                        TDynamicRecommendData<DynamicRecommend> tDynamicRecommendData
                                = dataDynamicList.gettDynamicRecommendData();
                        // Recommendations are merged only into the first page of list type 1, so
                        // paging further does not add them again.
                        if (tDynamicRecommendData != null && listType == 1 && currentPage == 1) {
                            if (tDynamicRecommendData.getData() != null) {
                                addRecommendResult(tDynamicRecommendData.getData());
                            }
                        }
                        adapter.notifyDataSetChanged();
                        // The index values are stored as strings by appending an empty string; a
                        // value of -1 is later read as the end of the feed.
                        indexUpdateTime = dataDynamicList.getData().getIndex_updateTime() + "";
                        indexId = dataDynamicList.getData().getIndex_Id() + "";
                        logDebug("-----loadLocalCache---------loadType=="
                                + listType
                                + "----index_updateTime---" + indexUpdateTime + "-------index_Id----" + indexId);
                        // List type 12 decides whether more pages exist from counts: without a
                        // presenter by comparing the loaded size to allCount, with a presenter by
                        // comparing page to pageCount. Other types rely only on the
                        // index_updateTime sentinel.
                        if (listType == 12)  {
                            if (presenter == null) {
                                int allCount = dataDynamicList.getData().getAllCount();
                                // With allCount 40 and 40 items loaded, paging stops; with 25
                                // loaded, load-more stays enabled.
                                if (dataList.size() >= allCount) {
                                    // The recycler view and the footer are always given the same
                                    // has-more flag so they stay in step.
                                    recyclerView.o(false, false);
                                    loadMoreFooter.onLoadFinish(false, false);
                                } else {
                                    recyclerView.o(false, true);
                                    loadMoreFooter.onLoadFinish(false, true);
                                }
                            } else {
                                if (dataDynamicList.getData().getPage() >= dataDynamicList.getData().getPageCount()) {
                                    recyclerView.o(false, false);
                                    loadMoreFooter.onLoadFinish(false, false);
                                } else {
                                    recyclerView.o(false, true);
                                    loadMoreFooter.onLoadFinish(false, true);
                                }
                            }
                        } else {
                            // An index update time of -1 means the server has no further pages for
                            // this list.
                            if (indexUpdateTime.equals("-1")) {
                                recyclerView.o(false, false);
                                loadMoreFooter.onLoadFinish(false, false);
                            } else {
                                recyclerView.o(false, true);
                                loadMoreFooter.onLoadFinish(false, true);
                            }
                        }
                        updateLoadMoreFooter();
                        // The next request asks for the page after the one just shown, e.g. page 2
                        // sets pageIndex to 3.
                        pageIndex = currentPage + 1;
                    }
                }
            };

    public long lastUpdateTime = 0L;
    public String indexUpdateTime = "";
    public String indexId = "";
    public boolean isRefreshing = false;
    public boolean hasMore = true;
    public TDynamicRecommendList<DynamicRecommend> recommendList = null;
    public boolean isFirstLoad = false;
    public boolean isLoadingMore = false;
    public int currentRecommendPage = 1;
    public int totalRecommendPage = 1;
    public DynamicNoteViewModel viewModel;
    public int listType = 1;
    public PersonGroupDataManager contactManager;
    public String keyword;
    public int maxCount;
    public ArrayList<DynamicDataInfo> selectedItems = new ArrayList<>();

    // Builds a ParameterizedType for the given raw type and type arguments.
    public static ParameterizedType buildParameterizedType(final Class rawType, final Type... typeArguments) {
        return new ParameterizedType() {
            @Override
            public Type[] getActualTypeArguments() {
                return typeArguments;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }

            @Override
            public Type getRawType() {
                return rawType;
            }
        };
    }

    /**
     * Arguments are attached only when noteTypeId is non-empty; otherwise the fragment has no
     * arguments bundle at all, and titleName is dropped too. The keyword parameter is not stored
     * here.
     */
    public static ShareDynamicListFragmentNew newInstanceWithArgs(String noteTypeId,
                                                       String titleName,
                                                       String keyword) {
        ShareDynamicListFragmentNew fragment = new ShareDynamicListFragmentNew();
        if (!StringUtils3.isEmpty(noteTypeId)) {
            Bundle args = new Bundle();
            args.putString("noteBookCid", noteTypeId);
            args.putString("noteBookName", titleName);
            fragment.setArguments(args);
        }
        return fragment;
    }

}
