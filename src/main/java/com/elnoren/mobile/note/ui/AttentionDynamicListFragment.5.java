package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import com.elnoren.android.media.audioplayer.ui.AudioPlayerUiClient;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.library.helper.KeyboardUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.manager.LiveStatusManager;
import com.elnoren.mobile.common.ThreadPools;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.DynamicRecommend;
import com.elnoren.mobile.group.TDynamicRecommendData;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.main.CoverGuideManager;
import com.elnoren.mobile.main.NightModeHelper;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.TDataDynamicList;
import com.elnoren.mobile.note.manager.DynamicListManager;
import com.elnoren.mobile.note.util.NoteApiCalls;
import com.elnoren.mobile.note.widget.DynamicListTitleBar;
import com.elnoren.mobile.note.widget.NoteListTitleBar;
import com.elnoren.mobile.note.widget.ShareDynamicRecommendItemView;
import com.elnoren.mobile.study.home.mainpage.ui.MainPageBaseFragment;
import com.elnoren.mobile.study.home.mainpage2.widget.LinearLayoutManagerCompat;
import com.elnoren.mobile.util.VideoAttachmentHelper;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yanzhenjie.recyclerview.DynamicSwipeRecyclerView;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.util4.CommonUtils2;

import chat.listener2.SearchPresenter;
import chat.listener2.SearchResultListener;
import event.ToTopFlag;
import task.TaskCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;

@NBSInstrumented
public class AttentionDynamicListFragment extends MainPageBaseFragment implements View.OnClickListener, NoteListTitleBar.NoteGroupListener,
        NightModeHelper.NightModeListener, SearchPresenter, ShareDynamicRecommendItemView.OnRecommendItemClickListener, ShareDynamicRecommendItemProvider.OnLoadMoreListener, SwipeRecyclerView.g_2 {
    public static Executor executor = ThreadPools.getExecutor();
    public static final int REQUEST_CODE_DYNAMIC = 65320;
    public Activity activity;
    public DynamicSwipeRecyclerView recyclerView;
    public DynamicListTitleBar titleBar;
    public Button backButton;
    public Button newTopicButton;
    public LoadMoreFooter loadMoreFooter;
    public Button publishButton;
    public ImageView backToTopButton;
    public View footerView;
    public View loadingView;
    public View reloadView;
    public TextView titleView;
    public TextView countText;
    public List<Parcelable> dataList;
    public int pageIndex2 = 1;
    public View headerView;
    public View headerTvLayout;
    public TextView emptyText;

    public Handler handler48 = new Handler();
    public String groupId;
    public String keyword;
    public int listType = 1;
    public String indexUpdateTime = "";
    public String indexId = "";
    public ShareDynamicListAdapterNew adapter;
    public LiveStatusManager liveStatusManager;

    public boolean isLoading = false;
    public String requestId;
    public LinearLayoutManagerCompat layoutManager;
    public SmartRefreshLayout refreshLayout;
    public String lastKeyword = "";
    public SearchResultListener dynamicListener;
    public boolean enableRefresh = true;
    public View container;
    public boolean dataLoaded2 = false;

    public final void initViews(View view) {
        titleBar = (DynamicListTitleBar) view.findViewById(R.id.viewTitleBar);
        titleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshAll();
            }
        });
        titleBar.setVisibility(View.GONE);

        headerTvLayout = headerView.findViewById(R.id.ll_tv);
        emptyText = (TextView) headerView.findViewById(R.id.tv_header);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refresh_layout);
        // Pull-to-refresh is on unless the arguments set enable_refresh to false. With no
        // arguments it stays enabled.
        refreshLayout.m0(getArguments() == null || getArguments().getBoolean("enable_refresh", true));

        recyclerView = (DynamicSwipeRecyclerView) view.findViewById(R.id.listView);
        layoutManager = new LinearLayoutManagerCompat(activity, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.setFocusable(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setPreLoadCount(5);

        // Zero durations and no change animations keep notifyDataSetChanged from flashing the
        // rebuilt items.
        recyclerView.getItemAnimator().setAddDuration(0);
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.getItemAnimator().setMoveDuration(0);
        recyclerView.getItemAnimator().setRemoveDuration(0);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        initLoadMoreFooter();
        dataList = new ArrayList<Parcelable>();
        adapter = new ShareDynamicListAdapterNew(dataList);
        // An 8dp spacer goes in as the first header, ahead of headerView, which is added after the
        // scroll listener.
        View view1 = new View(getContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.height = (int) DimensionUtils.dpToPx(getContext(), 8.0F);
        view1.setBackgroundColor(Color.parseColor("#f5f6f8"));
        view1.setLayoutParams(layoutParams);
        adapter.addHeaderView(view1);
        // Stable ids let the adapter keep item views across full data changes.
        adapter.setHasStableIds(true);
        loadingView = view.findViewById(R.id.viewLoading);
        reloadView = view.findViewById(R.id.viewReload);
        footerView = view.findViewById(R.id.viewReload2);
        footerView.setClickable(false);
        countText = (TextView) view.findViewById(R.id.tvNoDataTip);
        countText.setText("亲，小伙伴还没有共享笔记哦");
        reloadView.setOnClickListener(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                accessUpdateLoadMoreState(AttentionDynamicListFragment.this);
                // Starting a drag brings the music window back for all players.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    AudioPlayerUiClient.showMusicWindowForAll();
                }
                // The soft keyboard is hidden during scrolling only in search mode.
                if (accessDynamicListener(AttentionDynamicListFragment.this) != null && newState != RecyclerView.SCROLL_STATE_IDLE) {
                    KeyboardUtils.hideSoftInput(getActivity().getCurrentFocus());
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // ToTopFlag is posted only when the state flips between 0 and 1, not on every
                // scroll frame.
                if (accessLayoutManager(AttentionDynamicListFragment.this).isOffsetReached(accessTotalCount(AttentionDynamicListFragment.this))) {
                    if (accessToTopState(AttentionDynamicListFragment.this) == 0) {
                        accessSetToTopState(AttentionDynamicListFragment.this, 1);
                        EventBus.getDefault().post(new ToTopFlag(true));
                    }
                } else {
                    if (accessToTopState(AttentionDynamicListFragment.this) == 1) {
                        accessSetToTopState(AttentionDynamicListFragment.this, 0);
                        EventBus.getDefault().post(new ToTopFlag(false));
                    }
                }
            }
        });
        adapter.addHeaderView(headerView);
        headerTvLayout.setVisibility(View.GONE);
        adapter.setContentItemListener(dynamicActionListener);

        adapter.setJoinGroupListener(this);
        // Load-more fires five items before the end, the same as the list's preload count.
        adapter.setLoadMoreThreshold(5);
        adapter.setOnLoadMoreDataListener(this);
        adapter.setHasMoreData(true);
        recyclerView.setAdapter(adapter);


        backButton = (Button) view.findViewById(R.id.btnLeft);
        backButton.setOnClickListener(this);
        backButton.setText("");
        backButton.setCompoundDrawablesWithIntrinsicBounds(com.gartetor.R.drawable.navigation_img_back, 0, 0, 0);
        newTopicButton = (Button) view.findViewById(R.id.btnRight);
        newTopicButton.setOnClickListener(this);
        publishButton = (Button) view.findViewById(R.id.btnRight2);
        publishButton.setOnClickListener(this);
        titleView = (TextView) view.findViewById(R.id.tvTitle);
        backToTopButton = (ImageView) view.findViewById(R.id.ivBackTop);
        container = view.findViewById(R.id.container);
        // Tapping back-to-top, like tapping the title bar, reloads everything instead of only
        // scrolling.
        backToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshAll();
            }
        });
        // Registered so the colors follow night-mode changes. Colors are applied once right away
        // for the current mode.
        NightModeHelper.addNightModeListener(this);
        applyThemeColors();
    }

    /**
     * Matches by cid against the note inside each DynamicDataInfo. Other item types and items
     * without a note are skipped.
     */
    public final boolean containsNote(NoteInfo noteInfo) {
        for (Parcelable parcelable : dataList) {
            if (!(parcelable instanceof DynamicDataInfo)) {
                continue;
            }
            Note note = ((DynamicDataInfo) parcelable).getNote();
            if (note != null && StringUtils3.isEqual(noteInfo.getCid(), note.getCid())) {
                return true;
            }
        }
        return false;
    }


    public final void loadData(int pageIndex) {
        // Each load gets a new id, so the callback can tell a reply to this request from one to an
        // earlier load.
        requestId = UUID.randomUUID().toString();//每次加载生成新的编号
        logMessage("-----loadData---------loadType==" + listType + "----index_updateTime---" + indexUpdateTime + "-------index_Id----" + indexId);
        // Chooses the endpoint by listType: 21, 10, 1, 13 and 12 each have their own call, and
        // anything else loads the groupId dynamics. All of them ask for pages of 20 and pass the
        // index cursor from the previous response.
        if (listType == 21) {
            NoteApiCalls.loadSubscribedDynamics(activity, AccountManager.getInstance().getAccount().getPuid(), 20, keyword, 720,
                    indexUpdateTime, indexId, requestId, pageIndex, dynamicListCallback);
        } else if (listType == 10) {
            NoteApiCalls.loadGroupDynamics(activity, AccountManager.getInstance().getAccount().getPuid(), 20, keyword, 720,
                    indexUpdateTime, indexId, requestId, pageIndex, dynamicListCallback);
        } else if (listType == 1) {
            NoteApiCalls.loadPrivateGroupDynamics(activity, AccountManager.getInstance().getAccount().getPuid(), 20, keyword, 720,
                    indexUpdateTime, indexId, requestId, pageIndex, 0, AccountManager.getInstance().getAccount().getUnitConfigInfo().getUnitPrivate(), dynamicListCallback);
        } else if (listType == 13) {
            NoteApiCalls.loadFolderDynamics(activity, AccountManager.getInstance().getAccount().getPuid(), AccountManager.getInstance().getAccount().getFid(), 20, keyword, 720,
                    indexUpdateTime, indexId, requestId, pageIndex, dynamicListCallback);
        } else if (listType == 12) {
            // Type 12 uses the tagged list in normal mode and the recommend list when a search
            // listener is set.
            if (dynamicListener == null) {
                NoteApiCalls.loadTaggedDynamics(activity,
                        "1,4,100000001,100000006", "0", "20", "",
                        "1", 1, 720, requestId, pageIndex, dynamicListCallback);
            } else {
                NoteApiCalls.loadRecommendDynamics(activity, "", "", 20, pageIndex, keyword, 720, "1,4,100000001,100000006", "", "", requestId, dynamicListCallback);
            }
        } else {
            NoteApiCalls.loadFriendsGroupDynamics(activity, AccountManager.getInstance().getAccount().getPuid(), this.groupId,
                    20, keyword,
                    720,
                    indexUpdateTime, indexId, requestId, pageIndex, dynamicListCallback);
        }
    }

    /**
     * Fetches one page through DynamicListManager using pageIndex2, and advances pageIndex2 only
     * when the result is 1. Paging stops after page 25, and the same cap is checked again inside
     * the callback.
     */
    public final void requestDynamicList(final int loadType, String groupId) {
        if (pageIndex2 > 25) {
            return;
        }
        // A load already in flight blocks a new one only while the network is up. Offline, the
        // request still goes through, so this path can fill the list when no network call is
        // running.
        if (isLoading) {
            if (CommonUtils2.isNetworkAvailable(activity)) {
                return;
            }
        }
        DynamicListManager.getInstance(activity).loadDynamicList((LifecycleOwner) activity, loadType, groupId, AccountManager.getInstance().getAccount().getPuid(), pageIndex2, new TaskCallback<TDataDynamicList<DynamicDataInfo>>() {
            @Override
            public void onComplete(TDataDynamicList<DynamicDataInfo> tDataDynamicList) {
                if (ImageLoader2.isActivityDestroyed(accessActivity(AttentionDynamicListFragment.this))) {
                    return;
                }
                accessRefreshLayout(AttentionDynamicListFragment.this).T();
                if (accessLoadMoreHelper(AttentionDynamicListFragment.this) != null) {
                    accessLoadMoreHelper(AttentionDynamicListFragment.this).setEnabled(true);
                }
                // If a load is still marked in flight with the network up, or the page cap was
                // passed while waiting, the response is dropped so it does not overwrite the list.
                if (accessIsLoading(AttentionDynamicListFragment.this) && CommonUtils2.isNetworkAvailable(accessActivity(AttentionDynamicListFragment.this)) || pageIndex2 > 25) {
                    return;
                }
                // A null result turns off "has more" on both the list and the footer. The
                // no-network view appears only when nothing is shown yet and there is no
                // connection.
                if (tDataDynamicList == null) {
                    accessRecyclerView(AttentionDynamicListFragment.this).o(false, false);
                    accessLoadMoreFooter(AttentionDynamicListFragment.this).updateState(false, false);
                    accessUpdateLoadMoreState(AttentionDynamicListFragment.this);
                    if (accessDataList(AttentionDynamicListFragment.this).isEmpty() && !CommonUtils2.isNetworkAvailable(accessActivity(AttentionDynamicListFragment.this))) {
                        loadingView.setVisibility(View.GONE);
                        accessEmptyStateView(AttentionDynamicListFragment.this).setVisibility(View.VISIBLE);
                    }
                    return;
                }
                if (tDataDynamicList.getResult() == 1) {
                    loadingView.setVisibility(View.GONE);
                    accessEmptyStateView(AttentionDynamicListFragment.this).setVisibility(View.GONE);
                    // The first page replaces the list instead of appending. Only here is the
                    // follow prompt with the server message shown or hidden. That happens for
                    // listType 1, judgeAttention 1, a non-empty msg and no search listener.
                    if (pageIndex2 == 1) {
                        accessDataList(AttentionDynamicListFragment.this).clear();
                        if (listType == 1 && tDataDynamicList.getData().getJudgeAttention() == 1
                                && !StringUtils3.isEmpty(tDataDynamicList.getData().getMsg()) && accessDynamicListener(AttentionDynamicListFragment.this) == null) {
                            accessEmptyText(AttentionDynamicListFragment.this).setText(tDataDynamicList.getData().getMsg());
                            accessNetworkErrorView(AttentionDynamicListFragment.this).setVisibility(View.VISIBLE);
                            accessAdapter(AttentionDynamicListFragment.this).setShowFocus(true);
                        } else {
                            accessNetworkErrorView(AttentionDynamicListFragment.this).setVisibility(View.GONE);
                            accessAdapter(AttentionDynamicListFragment.this).setShowFocus(false);
                        }
                    }
                    List<DynamicDataInfo> tempList = tDataDynamicList.getData().getList();
                    accessAppendList(AttentionDynamicListFragment.this, tempList);
                    logMessage("-----loadLocalCache---------tempList==" + (tempList == null ? 0 : tempList.size()));

                    // The load state is recorded once, on page 3, using the item count at that
                    // moment.
                    if (pageIndex2 == 3) {
                        accessSetLoadState(AttentionDynamicListFragment.this, accessDataList(AttentionDynamicListFragment.this).size());
                    }
                    TDynamicRecommendData<DynamicRecommend> obj = tDataDynamicList.gettDynamicRecommendData();
                    // Recommendations come with the first page of load type 1 only. Later pages
                    // ignore them.
                    if (obj != null && loadType == 1 && pageIndex2 == 1) {
                        if (obj.getData() != null) {
                            accessApplyRecommendList(AttentionDynamicListFragment.this, obj.getData());
                        }
                    }
                    accessAdapter(AttentionDynamicListFragment.this).notifyDataSetChanged();

                    // Concatenating with "" turns a null cursor into the text "null". The value is
                    // then sent back on the next loadData call.
                    accessSetIndexUpdateTime(AttentionDynamicListFragment.this, tDataDynamicList.getData().getIndex_updateTime() + "");
                    accessSetIndexId(AttentionDynamicListFragment.this, tDataDynamicList.getData().getIndex_Id() + "");

                    logMessage("-----loadLocalCache---------loadType==" + listType + "----index_updateTime---" + accessIndexUpdateTime(AttentionDynamicListFragment.this) + "-------index_Id----" + accessIndexId(AttentionDynamicListFragment.this));
                    // Type 12 without a search listener decides "has more" from allCount against
                    // the items held. For example, 40 held with allCount 40 means no more. With a
                    // search listener it compares page with pageCount. Other types use the
                    // update-time cursor, where "-1" marks the last page.
                    if (listType == 12) {
                        if (accessDynamicListener(AttentionDynamicListFragment.this) == null) {
                            int count = tDataDynamicList.getData().getAllCount();
                            if (accessDataList(AttentionDynamicListFragment.this).size() >= count) {
                                accessRecyclerView(AttentionDynamicListFragment.this).o(false, false);
                                accessLoadMoreFooter(AttentionDynamicListFragment.this).updateState(false, false);
                            } else {
                                accessRecyclerView(AttentionDynamicListFragment.this).o(false, true);
                                accessLoadMoreFooter(AttentionDynamicListFragment.this).updateState(false, true);
                            }
                        } else {
                            if (tDataDynamicList.getData().getPage() >= tDataDynamicList.getData().getPageCount()) {
                                accessRecyclerView(AttentionDynamicListFragment.this).o(false, false);
                                accessLoadMoreFooter(AttentionDynamicListFragment.this).updateState(false, false);
                            } else {
                                accessRecyclerView(AttentionDynamicListFragment.this).o(false, true);
                                accessLoadMoreFooter(AttentionDynamicListFragment.this).updateState(false, true);

                            }
                        }
                    } else {
                        if (!accessIndexUpdateTime(AttentionDynamicListFragment.this).equals("-1")) {
                            accessRecyclerView(AttentionDynamicListFragment.this).o(false, true);
                            accessLoadMoreFooter(AttentionDynamicListFragment.this).updateState(false, true);

                        } else {//是最后一页。
                            accessRecyclerView(AttentionDynamicListFragment.this).o(false, false);
                            accessLoadMoreFooter(AttentionDynamicListFragment.this).updateState(false, false);
                        }
                    }
                    accessUpdateLoadMoreState(AttentionDynamicListFragment.this);
                    // Incremented only after a successful result, so a failed or null response
                    // reloads the same page next time.
                    pageIndex2++;
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    /**
     * Refreshes from pageIndex2 without resetting it. In search mode an empty keyword does
     * nothing, and guests stop after the title type is set.
     */
    public final void reload() {
        if (StringUtils3.isEmpty(keyword) && dynamicListener != null) {
            return;
        }
        readArguments();
        adapter.setTitleType("" + listType);
        if (AccountManager.getInstance().isGuest())
            return;
        // The loading view shows only when the list is empty, so existing items stay visible
        // during a reload.
        if (dataList.size() == 0) {
            loadingView.setVisibility(View.VISIBLE);
            countText.setVisibility(View.GONE);
        }
        reloadView.setVisibility(View.GONE);
        // Outside search mode the manager request runs first, even offline. The network load below
        // is skipped when there is no connection.
        if (dynamicListener == null) {
            if (pageIndex2 <= 25) {
                requestDynamicList(listType, groupId);
            }
            if (!CommonUtils2.isNetworkAvailable(activity)) {
                return;
            }
        }
        // Recommendations load only on the first page of types 1 and 12, with no keyword and no
        // search listener.
        if (pageIndex2 == 1 && StringUtils3.isEmpty(keyword) && dynamicListener == null) {
            if (listType == 1 || listType == 12) {
                loadRecommend();
            }
        }
        dataLoaded2 = false;
        loadData(pageIndex2);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful return the list is redrawn. For type 12 the new-note cover guide may
        // also be triggered.
        if (requestCode == 65059) {
            if (resultCode == Activity.RESULT_OK) {
                adapter.notifyDataSetChanged();
                if (listType == 12) {
                    if (CoverGuideManager.getInstance().shouldShowNewNoteCover322()) {
                        CoverGuideManager.getInstance().notifyNewNoteCover(1);
                    }
                }
            }
        } else if (requestCode == 62228) {
        } else if (requestCode == 1004) {
            if (resultCode == Activity.RESULT_OK) {
                refreshList();
            }
        } else if (requestCode == REQUEST_CODE_DYNAMIC) {
            // Only a non-null attachmentList from the result creates a "live" note.
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<Attachment> attachmentList = data.getParcelableArrayListExtra("attachmentList");
                if (attachmentList != null) {
                    createNoteWithContent("live", attachmentList, null);
                }
            }
        } else if (requestCode == 62241) {
            // Mode 1 turns every returned image URI into a picture entry from its scheme-specific
            // part. An empty list returns without creating a note.
            if (resultCode == Activity.RESULT_OK) {
                JCameraResult cameraResult = data.getParcelableExtra("data");
                ArrayList<ForwardPictureInfo> pictureList = new ArrayList<ForwardPictureInfo>();
                if (cameraResult != null) {
                    int mode = cameraResult.getOptMode();
                    if (mode == 1) {
                        List<Uri> uriList = cameraResult.getImageUris();
                        if (uriList == null || uriList.isEmpty()) return;
                        String path = null;
                        for (Uri uri : uriList) {
                            path = uri.getSchemeSpecificPart();
                            ForwardPictureInfo pictureInfo = new ForwardPictureInfo();
                            pictureInfo.setLocalPath(path);
                            pictureList.add(pictureInfo);
                        }
                        new File(uriList.get(uriList.size() - 1).getSchemeSpecificPart());
                        createNoteWithContent("camera", null, pictureList);
                    } else if (mode == 2) {
                        // Building the video attachment runs on the shared executor. The note is
                        // then created on the handler's thread, and nothing happens if no
                        // attachment was built.
                        final Uri videoUri = cameraResult.getVideoUri();
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                Attachment attachment = VideoAttachmentHelper.createVideoAttachment(getContext(), videoUri);
                                accessHandler(AttentionDynamicListFragment.this).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (attachment != null) {
                                            ArrayList<Attachment> attachmentList = new ArrayList<>();
                                            attachmentList.add(attachment);
                                            createNoteWithContent("camera", attachmentList, null);
                                        }
                                    }
                                });
                            }
                        });
                    }
                }
            }
        } else if (requestCode == 1085) {

        }
    }

    @Override
    public void onPickerCancelled() {
    }

    /**
     * Runs only when nothing more can be loaded. The end footer shows when the content is longer
     * than the visible span. For example, 30 items with positions 0 to 7 visible gives 30 > 7, so
     * it shows. A list that fits on one screen hides it.
     */
    public final void updateLoadMoreState() {
        if (!loadMoreFooter.hasMore()) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastPosition = layoutManager.findLastVisibleItemPosition();// 获取最后一个可见view的位置
            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();// 获取第一个可见view的位置
            int footerCount = recyclerView.getFooterCount();
            int headerCount = recyclerView.getHeaderCount();
            int total = recyclerView.getAdapter().getItemCount() - headerCount - footerCount;
            // lastPosition > 1 keeps the footer hidden while only the headers are on screen.
            if (total > lastPosition - firstVisibleItem && lastPosition > 1) {
                loadMoreFooter.showFootView();
            } else {
                loadMoreFooter.hideFootView();
            }
        }
    }
}
