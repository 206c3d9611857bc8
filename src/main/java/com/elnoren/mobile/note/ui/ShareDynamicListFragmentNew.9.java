package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.RecyclerView;
import app.cloudlog.NotePageLogger;
import app.event2.CidHolder;
import app.event2.CidStatus;
import app.event2.CountIdType;
import app.event2.Placeholder;
import app.json.JsonUtils;
import app.net2.Resource2;
import chat.listener2.SearchPresenter;
import chat.listener2.SearchResultListener;
import app.social.bean.GroupsChangedEvent;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.DynamicRecommend;
import com.elnoren.mobile.group.DynamicRecommendList;
import com.elnoren.mobile.group.TDynamicRecommendData;
import com.elnoren.mobile.group.TDynamicRecommendList;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.main.NightModeHelper;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteFinishListener;
import com.elnoren.mobile.note.NoteGroup;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.manager.DynamicListManager;
import com.elnoren.mobile.note.util.NoteApiCalls;
import com.elnoren.mobile.note.viewmodel.DynamicNoteViewModel;
import com.elnoren.mobile.note.widget.DynamicListTitleBar;
import com.elnoren.mobile.note.widget.NoteListTitleBar;
import com.elnoren.mobile.note.widget.ShareDynamicRecommendItemView;
import com.elnoren.mobile.office.widget.OffsetLinearLayoutManager;
import com.elnoren.mobile.study.home.mainpage2.widget.ShareNotePageIndicator;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.PersonGroup;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.gartetor.to.TMsg;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.google.android.material.appbar.AppBarLayout;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.yanzhenjie.recyclerview.DynamicSwipeRecyclerView;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@NBSInstrumented
public class ShareDynamicListFragmentNew extends BaseFragment
        implements View.OnClickListener, NoteListTitleBar.NoteGroupListener, NightModeHelper.NightModeListener,
        SearchResultListener, ShareDynamicRecommendItemView.OnRecommendItemClickListener,
        DynamicListHelper.LoadMoreListener, SwipeRecyclerView.g_2, NoteFinishListener,
        DynamicListTitleBar.NoteTypeListener, ShareNotePageIndicator.OnIndicatorCallback {
    public View contentView;
    public Activity activity;
    public DynamicListTitleBar titleBar;
    public View loadingView;
    public TextView emptyTextView;
    public Button addButton;
    public LoaderManager loaderManager;
    public NoteBookDao noteDao;
    public int listType = 1;
    public String keyword;
    public DynamicSwipeRecyclerView recyclerView;
    public OffsetLinearLayoutManager layoutManager;
    public ShareDynamicListAdapterNew adapter;
    public List<Parcelable> dataList;
    public View bottomView;
    public Button secondaryButton;
    public OnSearchDataListener callback;
    public DynamicNoteViewModel viewModel;
    public AppBarLayout appBarLayout;
    public SearchPresenter presenter;
    public boolean hasMore = true;
    public static final int REQUEST_CODE_SELECT_GROUP = 62241;


    public static String RECOMMEND_GROUP_ID_KEY = "recommend_groupid";
    public static int REQUEST_CODE = 88;
    public String friendGroupName;

    /**
     * 记录当前滚动位置，并缓存列表数据
     */
    public Bundle saveListState() {
        // Saves the scroll state and snapshots the list; the scroll position and pixel offset go
        // in the bundle, while the items go to the shared static cache in the view model.
        Bundle bundle = new Bundle();
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        View firstView = layoutManager.findViewByPosition(firstVisiblePosition);
        // The offset is the top of the first visible child; when that view is not laid out, zero
        // is used so restoring falls back to the start of the item.
        int offsetY = firstView != null ? firstView.getTop() : 0;
        // Clearing first keeps the shared cache an exact copy of this list and stops it from
        // growing with each save.
        DynamicNoteViewModel.getCachedDataList().clear();
        DynamicNoteViewModel.getCachedDataList().addAll(dataList);
        bundle.putInt("scrollPosition", firstVisiblePosition);
        bundle.putInt("offsetY", offsetY);
        return bundle;
    }

    /**
     * Sets the empty-list tip for the selected group. Group 3 and group 21 turn a word in the tip
     * into a tappable link; every other group shows the text unchanged.
     */
    public final void showEmptyTip(String emptyTip) {
        NoteGroup noteGroup = titleBar.getSelNoteGroup();
        // An empty tip gets the default "no shared notes" text, except in group 21, which has its
        // own default further down.
        if (StringUtils3.isEmpty(emptyTip) &&
                noteGroup != null
                && 21 != noteGroup.getId()) {
            String tip = "亲，小伙伴还没有共享笔记哦";
            emptyTextView.setText(tip);
        } else if (noteGroup != null && 3 == noteGroup.getId()) {
            String tip = emptyTip;
            String addStar = "添加";
            int i = tip.indexOf(addStar);
            if (i >= 0) {
                SpannableString ss = new SpannableString(tip);
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        NBSActionInstrumentation.onClickEventEnter(widget);
                        // The contact picker opens only when groupId is set and it resolves to a
                        // known person group; otherwise the tap does nothing.
                        if (!StringUtils3.isEmpty(groupId)) {
                            PersonGroup personGroup = getContactsManager(ShareDynamicListFragmentNew.this).findPersonGroupById(groupId);
                            if ((personGroup != null)) {
                                openContactPicker(personGroup);
                            }
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(0xff0099ff);
                    }
                };
                // The link covers exactly two characters from the match, the length of the word it
                // searches for.
                ss.setSpan(clickableSpan, i, i + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                emptyTextView.setText(ss);
                // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan,
                // so the link would not respond.
                emptyTextView.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                emptyTextView.setText(tip);
            }
        } else if (noteGroup != null && 21 == noteGroup.getId()) {
            // Group 21 uses a string resource when the given tip is empty, so its link still shows
            // on an empty list.
            String tip = StringUtils3.isEmpty(emptyTip) ? getString(R.string.timeline_dynamic_page_nodata_tip) : emptyTip;
            String addStar = getString(R.string.timeline_dynamic_page_write_note);
            int index = tip.indexOf(addStar);
            if (index >= 0) {
                SpannableString ss = new SpannableString(tip);
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        NBSActionInstrumentation.onClickEventEnter(widget);
                        createNote("", null, null, null);
                        NBSActionInstrumentation.onClickEventExit();
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(0xff0099ff);
                    }
                };
                // The link spans the whole matched resource text, because the word's length varies
                // by resource.
                ss.setSpan(clickableSpan, index, index + addStar.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                emptyTextView.setText(ss);
                emptyTextView.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                emptyTextView.setText(tip);
            }
        } else {
            emptyTextView.setText(emptyTip);
        }
    }


    @Override
    public void onStateChanged(boolean isDayMode) {

    }

    public int getLayoutId() {
        return R.layout.fragment_share_dynamic_list_new;
    }

    public int pageIndex = 1;
    public int pageOffset = 0;
    public String groupId;

    public boolean isRefreshing = false;
    public List<String> selectedFriendIds;

    public int totalCount;

    public long lastUpdateTime = 0L;

    public int recommendType = 200000001;
    public int recommendPage = 1;

    public interface OnSearchDataListener {
        void onBatchEditRequested();

        void onLoadingChanged(boolean loading);
    }

    public void setSearchDataListener(OnSearchDataListener callback) {
        this.callback = callback;
    }


    @Subscribe
    public void refreshDynamicReadCount(CountIdType readCountRefreshEvent) {
        String cid = readCountRefreshEvent.getId();
        int readCount = readCountRefreshEvent.getCount();
        int type = readCountRefreshEvent.getType();
        if (StringUtils3.isEmpty(cid) || readCount <= 0) {
            return;
        }
        // 在当前列表中查找，更新数据
        for (Parcelable p : dataList) {
            if (p instanceof DynamicDataInfo) {
                DynamicDataInfo dynamicDataInfo = (DynamicDataInfo) p;
                if (type == 2) {
                    if (dynamicDataInfo.getType() != 2) {
                        continue;
                    }
                    NoteInfo note = dynamicDataInfo.getNote();
                    if (!StringUtils3.isEqual(note.getCid(), cid)) {
                        continue;
                    }
                    note.setReadPersonCount(readCount);
                } else {
                    // Any event type other than 1 or 2 matches nothing, so the loop only ends up
                    // refreshing the adapter.
                    if (type != 1 || dynamicDataInfo.getType() != 1) {
                        continue;
                    }
                    Topic topic = dynamicDataInfo.getTopic();
                    // Topic ids are compared as text because the event carries the id as a string.
                    if (!StringUtils3.isEqual(topic.getId() + "", cid)) {
                        continue;
                    }
                    topic.setReadPersonCount(readCount);
                }
                // Stops after the first match, which assumes each id appears once in the list.
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 笔记内容更新后，同步列表中对应条目的编辑数据和附件
     */
    @Subscribe
    public void refreshFakeDynamic(CidHolder refreshEvent) {
        String cid = refreshEvent.getCid();
        if (StringUtils3.isEmpty(cid) || ImageLoader2.isActivityDestroyed(getActivity())) {
            return;
        }
        LiveData<Note> liveData = viewModel.getNote(cid);
        // Observing with this fragment as the lifecycle owner ends delivery when the fragment is
        // destroyed. Each event adds a new observer.
        liveData.observe(this, new Observer<Note>() {
            @Override
            public void onChanged(Note freshNote) {
                if (freshNote == null) {
                    return;
                }
                // 更新 note 对应的data信息
                for (Parcelable p : dataList) {
                    if (p instanceof DynamicDataInfo) {
                        DynamicDataInfo dynamicDataInfo = (DynamicDataInfo) p;
                        if (dynamicDataInfo.getType() != 2) {
                            continue;
                        }
                        NoteInfo note = dynamicDataInfo.getNote();
                        if (StringUtils3.isEqual(note.getCid(), cid)) {
                            note.setEditorData(freshNote.getEditorData());
                            note.setAttachment(freshNote.getAttachment());
                            break;
                        }
                    }
                }
                getAdapter(ShareDynamicListFragmentNew.this).notifyDataSetChanged();
            }
        });

    }

    @Subscribe
    public void refreshGroupTab(GroupsChangedEvent event) {
        if (isAdded() && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void refreshNoteList(Placeholder toRefresh) {
        // 距上次刷新不足7秒则忽略本次请求
        if(System.currentTimeMillis() - lastUpdateTime <= 7000){
            return;
        }
        refreshList2();
    }

    /**
     * Returns the child height times the index. This is the offset of that child only if all rows
     * have equal height; -1 means no child exists at that index.
     */
    public final int getChildHeightOffset(int index) {
        View child = recyclerView.getChildAt(index);
        if (child == null) {
            return -1;
        }
        int height = child.getHeight() * index;
        return height;
    }

    public String indexUpdateTime = "";
    public String indexId = "";

    /**
     * Merges a page of recommendations into the list. Page 1 inserts a new recommendation block at
     * index 9 (the tenth item), or at the end when there are fewer than 10 items. It also prepends
     * the tagged activity items. Later pages append to the existing block.
     */
    public final void addRecommendResult(TDynamicRecommendList<DynamicRecommend> recommendList) {
        List<DynamicDataInfo> dynamicDataInfoList = recommendList.getListTag();
        List<DynamicRecommend> newData = recommendList.getList();

        int type = 0;
        if (newData != null && !newData.isEmpty()) {
            type = newData.get(0).getType();
        }
        // The type of the first recommendation decides the block type. An empty or null page gives
        // type 0 and is dropped.
        if (type == 0) {
            return;
        }
        filterRecommendList(newData, type);
        DynamicRecommendList oldRecommendData = null;
        if (pageIndex != 1) {//第1页的推荐插入到第十条的位置，其他页追加到已有的推荐列表中
            int currentPosition = 0;
            for (int i = 0; i < dataList.size(); i++) {
                Parcelable item = dataList.get(i);
                if (item instanceof DynamicRecommendList) {
                    oldRecommendData = (DynamicRecommendList) item;
                    currentPosition = i;
                    break;
                }
            }
            if (oldRecommendData != null) {
                if (!oldRecommendData.getList().isEmpty() && !newData.isEmpty()) {
                    oldRecommendData.getList().addAll(newData);
                    oldRecommendData.setList(oldRecommendData.getList());
                    // Removing the block and adding it back at the same index keeps its position
                    // in the list.
                    dataList.remove(currentPosition);
                    dataList.add(currentPosition, oldRecommendData);
                    adapter.notifyDataSetChanged();
                }
            }
        } else {
            if (!newData.isEmpty() && !dataList.isEmpty()) {
                oldRecommendData = new DynamicRecommendList();
                oldRecommendData.setType(type);
                oldRecommendData.setList(newData);
                // With 4 items the block goes to index 4, at the end. With 25 items it goes to
                // index 9.
                int position = dataList.size() >= 10 ? 9 : dataList.size();
                dataList.add(position, oldRecommendData);
            }
            // This test runs after the block may have been inserted, so dataList is non-empty
            // whenever a recommendation was added.
            if (dynamicDataInfoList != null && !dynamicDataInfoList.isEmpty() && !dataList.isEmpty()) {
                for (DynamicDataInfo ddi : dynamicDataInfoList) {
                    ddi.setIsActivity(1);
                }
                // Activity items go to the top of the list, which moves the recommendation block
                // down by their count.
                dataList.addAll(0, dynamicDataInfoList);
            }
        }
    }


    public final void loadRecommendList() {
        // A new random tag is made for each request. The callbacks compare the tag against the
        // current notebook name and ignore any stale response that does not match.
        friendGroupName = UUID.randomUUID().toString();
        NoteApiCalls.loadRecommendFeed(activity, "", "", 100, recommendPage, "", 320, "" + recommendType, "", "", friendGroupName,
                new NoteApiCalls.DynamicListCallback<TDynamicRecommendData<DynamicRecommend>>() {

                    @Override
                    public void onError(Throwable e, String tag) {

                    }

                    @Override
                    public void onEmpty(String tag) {
                        String noteName = getNoteBookName(ShareDynamicListFragmentNew.this);
                        if (!StringUtils3.isEqual(noteName, tag)) {
                            return;
                        }
                        setIsFirstLoad(ShareDynamicListFragmentNew.this, false);
                    }

                    @Override
                    public void onSuccess(@Nullable TDynamicRecommendData<DynamicRecommend> tDynamicRecommendData, String tag, int mPage) {
                        String noteName = getNoteBookName(ShareDynamicListFragmentNew.this);
                        if (!StringUtils3.isEqual(noteName, tag)) {
                            return;
                        }
                        if (tDynamicRecommendData != null && !ImageLoader2.isActivityDestroyed(getHostActivity(ShareDynamicListFragmentNew.this))) {
                            setIsFirstLoad(ShareDynamicListFragmentNew.this, true);

                            if (tDynamicRecommendData.getResult() == 1 && tDynamicRecommendData.getData() != null) {
                                String jsonData = JsonUtils.toJson(tDynamicRecommendData);
                                //做磁盘缓存第一页数据
                                if (REQUEST_CODE != -1 &&
                                        tDynamicRecommendData.getData().getList() != null &&
                                        !tDynamicRecommendData.getData().getList().isEmpty() &&
                                        !StringUtils3.isEmpty(RECOMMEND_GROUP_ID_KEY) &&
                                        !StringUtils3.isEmpty(AccountManager.getInstance().getAccount().getPuid()) &&
                                        !StringUtils3.isEmpty(jsonData)) {
                                    // Only a first page with a non-empty list, a logged-in account
                                    // puid and non-empty JSON is written to the disk cache.
                                    DynamicListManager.getInstance(getHostActivity(ShareDynamicListFragmentNew.this)).cacheDynamicList(REQUEST_CODE,
                                            RECOMMEND_GROUP_ID_KEY, 1,
                                            AccountManager.getInstance().getAccount().getPuid(), jsonData);
                                }

                                setRecommendData(ShareDynamicListFragmentNew.this, tDynamicRecommendData.getData());
                                setRecommendPageNo(ShareDynamicListFragmentNew.this, getRecommendData(ShareDynamicListFragmentNew.this).getPageCount());
                                onRecommendDataLoaded(ShareDynamicListFragmentNew.this);
                                nextLocalPageNo(ShareDynamicListFragmentNew.this);
                                // The local page number wraps back to 1 once it passes the
                                // recommended page count, so paging cycles through the pages.
                                if (getLocalPageNo(ShareDynamicListFragmentNew.this) > getRecommendPageNo(ShareDynamicListFragmentNew.this)) {
                                    setLocalPageNo(ShareDynamicListFragmentNew.this, 1);
                                }
                            }
                            // Recommendation paging is driven locally, so the adapter's load-more
                            // is turned off after any non-null response.
                            getAdapter(ShareDynamicListFragmentNew.this).setHasMoreData(false);
                        }
                    }
                });
    }


    public List<String> getSelectedFriendIds() {
        return selectedFriendIds;
    }

    public final void loadDynamicStatus(DynamicDataInfo dynamicDataInfo, String puid, int status) {
        // Loader ids are reused per action. Destroying the old loader first makes initLoader run
        // again with the new URL instead of returning cached results.
        loaderManager.destroyLoader(2);
        loadingView.setVisibility(View.VISIBLE);
        String url = ApiUrls.updateShieldingUserUrl(AccountManager.getInstance().getAccount().getPuid(), puid, status);
        Bundle b = new Bundle();
        b.putString("url", url);
        loaderManager.initLoader(2, b, new ShieldHisNoteLoaderCallback(dynamicDataInfo));
    }

    public final void setCircleAttention(final DynamicDataInfo info, final boolean attention) {
        loadingView.setVisibility(View.VISIBLE);
        LiveData<Resource2<TMsg<String>>> liveData = viewModel.followCircle(info.getCircle().getId(),
                AccountManager.getInstance().getAccount().getUid(), attention ? 1 : 0);
        liveData.observe(this, new Observer<Resource2<TMsg<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TMsg<String>> tMsgApiResponse) {
                // The observer waits for a final result. A null data payload becomes an empty
                // message and goes through the failure path with the default toast.
                if (tMsgApiResponse.isLoading()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                TMsg<String> message = tMsgApiResponse.data == null ? new TMsg<>() : tMsgApiResponse.data;
                if (message.getResult() == 1) {
                    int status = attention ? 1 : 0;
                    // Updates every matching circle entry, not just the first, because the same
                    // circle can appear more than once.
                    for (Parcelable p : dataList) {
                        if (p instanceof DynamicDataInfo) {
                            DynamicDataInfo circleInfo = (DynamicDataInfo) p;
                            if (circleInfo.getType() != 1) {
                                continue;
                            }
                            if (!circleInfo.getCircle().getId().equals(info.getCircle().getId())) {
                                continue;
                            }
                            circleInfo.getCircle().setAttention(status);
                        }
                    }
                    // List types 6 and 7 depend on follow state, so the list is rebuilt from page
                    // 1 and the paging cursors and total count are reset.
                    if (listType == 6 || listType == 7) {
                        dataList = new ArrayList<>();
                        getAdapter(ShareDynamicListFragmentNew.this).setDataList(dataList);
                        pageIndex = 1;
                        getAdapter(ShareDynamicListFragmentNew.this).setHasMoreData(true);
                        setTotalCount(ShareDynamicListFragmentNew.this, 0);
                        indexId = "";
                        indexUpdateTime = "";
                        logDebug("--------SetSpecialFocusGroupCallBack-----------");
                        loadListData(ShareDynamicListFragmentNew.this);
                    } else {
                        getAdapter(ShareDynamicListFragmentNew.this).notifyDataSetChanged();
                    }
                } else {
                    String msg = message.getErrorMsg();
                    if (StringUtils3.isBlank(msg)) {
                        msg = "加载失败了，稍候再试吧";
                    }
                    CxToast.makeText(getHostActivity(ShareDynamicListFragmentNew.this), msg).show();
                }
            }
        });
    }

    public final void loadNoteDetail(NoteInfo note) {
        if (note == null) {
            return;
        }
        loaderManager.destroyLoader(18);
        String url = ApiUrls.getUpdateNoteUrl(activity, note.getCid(), 1, 200);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        loaderManager.initLoader(18, bundle, new NoteRefreshLoaderCallback(null));
    }

    public final void loadTopicDetail(String topic_id, String uuid) {
        if (StringUtils3.isEmpty(topic_id)) {
            return;
        }
        loaderManager.destroyLoader(19);
        String url = ApiUrls.getUpdateTopicUrl(uuid, topic_id, 200);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        loaderManager.initLoader(19, bundle, new TopicRefreshLoaderCallback(topic_id));
    }

    public void setSpecialFocus(final String puid, final boolean isTop) {
        loadingView.setVisibility(View.VISIBLE);
        LiveData<Resource2<TMsg<String>>> liveData = viewModel.setFollowTop(AccountManager.getInstance().getAccount().getPuid(),
                AccountManager.getInstance().getAccount().getUid(), "", puid, isTop ? 1 : 0);
        liveData.observe(this, new Observer<Resource2<TMsg<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TMsg<String>> tMsgApiResponse) {
                if (tMsgApiResponse.isLoading()) {
                    return;
                }
                TMsg<String> message = tMsgApiResponse.data == null ? new TMsg<>() : tMsgApiResponse.data;
                loadingView.setVisibility(View.GONE);
                if (message.getResult() == 1) {
                    // The local contact pin flag changes only after the server confirms the
                    // change.
                    if (isTop) {
                        getContactsManager(ShareDynamicListFragmentNew.this).markTop(puid);
                    } else {
                        getContactsManager(ShareDynamicListFragmentNew.this).clearTopSign(puid);
                    }
                    // The same reset as for circle attention. Pinning changes the order for list
                    // types 6 and 7.
                    if (listType == 6 || listType == 7) {
                        dataList = new ArrayList<>();
                        getAdapter(ShareDynamicListFragmentNew.this).setDataList(dataList);
                        pageIndex = 1;
                        getAdapter(ShareDynamicListFragmentNew.this).setHasMoreData(true);
                        setTotalCount(ShareDynamicListFragmentNew.this, 0);
                        indexUpdateTime = "";
                        indexId = "";
                        logDebug("--------SetSpecialFocusCallBack-----------");
                        loadListData(ShareDynamicListFragmentNew.this);
                    } else {
                        getAdapter(ShareDynamicListFragmentNew.this).notifyDataSetChanged();
                    }
                } else {
                    String msg = message.getErrorMsg();
                    if (StringUtils3.isBlank(msg)) {
                        msg = "加载失败了，稍候再试吧";
                    }
                    CxToast.makeText(getHostActivity(ShareDynamicListFragmentNew.this), msg).show();
                }
            }
        });

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showUploadingSign(CidStatus uploadNoteEvent) {
        RecyclerView.Adapter currentAdapter = adapter;
        if (currentAdapter != null) {
            currentAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onNoteGroupSelected(NoteGroup noteGroup) {
        // 首次选中分组时不处理
        if (hasMore) {
            hasMore = false;
            return;
        }
        isRefreshing = false;

        if (listType != 12 && presenter == null) {
            // For list type 3, unsynced ids are cached only if the previous tab maps to a known
            // contact group. The group id must be numeric, or parseInt throws.
            if(listType == 3) {
                NoteGroup lastNoteGroup = titleBar.getLastNoteGroup();
                if(lastNoteGroup != null) {
                    PersonGroup personGroup =
                            PersonGroupDataManager.getInstance(activity).findGroupedContact(
                                    AccountManager.getInstance().getAccount().getPuid(), Integer.parseInt(lastNoteGroup.getGroupId()));
                    if(personGroup != null) {
                        cacheUnsyncedNoteIds();
                    }
                }
            } else {
                cacheUnsyncedNoteIds();
            }
        }

        if (listType == 21) {
            NotePageLogger.logNoteMinePage();
        } else if (3 == listType) {
            NotePageLogger.logSpecialFollowNotePage();
        }
        emptyTextView.setVisibility(View.GONE);
        refreshList2();
    }

}
