package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import app.callback2.CallBackHub;
import app.database.NoteImageDao;
import app.event2.NoteHolder;
import app.event2.UserPair;
import app.json.JsonUtils;
import chat.listener2.SearchPresenter;
import chat.listener2.SearchResultListener;
import com.elnoren.android.widget.CxToast;
import com.elnoren.library.helper.KeyboardUtils;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.manager.LiveStatusManager;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.DynamicGroup;
import com.elnoren.mobile.group.DynamicRecommend;
import com.elnoren.mobile.group.DynamicSubject;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TDynamicRecommendData;
import com.elnoren.mobile.group.Topic4Newest;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.ui.GroupJoinHelper;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.main.NightModeHelper;
import com.elnoren.mobile.note.NoteGroup;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.TDataDynamicList;
import com.elnoren.mobile.note.dao.SqliteNoteDao;
import com.elnoren.mobile.note.manager.DynamicListManager;
import com.elnoren.mobile.note.manager.NoteDataManager;
import com.elnoren.mobile.note.util.NoteApiCalls;
import com.elnoren.mobile.note.widget.DynamicListTitleBar;
import com.elnoren.mobile.note.widget.NoteListTitleBar;
import com.elnoren.mobile.note.widget.ShareDynamicRecommendItemView;
import com.elnoren.mobile.study.bean.ServiceAppConfig;
import com.elnoren.mobile.study.home.mainpage.ui.MainPageBaseFragment;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.study.account.AccountChangeAdapter;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.LoginCallback;
import com.gartetor.to.TData;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import home.callback.RefreshListener;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.yanzhenjie.recyclerview.DynamicSwipeRecyclerView;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@NBSInstrumented
public class AttentionDynamicListFragment extends MainPageBaseFragment implements View.OnClickListener,
        NoteListTitleBar.NoteGroupListener, NightModeHelper.NightModeListener, SearchPresenter,
        ShareDynamicRecommendItemView.OnRecommendItemClickListener, ListRefreshHelper.OnRefreshListener,
        SwipeRecyclerView.g_2 {
    public static String RECOMMEND_GROUP_ID_KEY = "recommend_groupid";

    public static int RECOMMEND_REQUEST_CODE = 88;
    public static final int REQUEST_CODE_LOGIN = 62227;
    public static final int REQUEST_CODE_DYNAMIC = 65320;
    public static final int LOADER_ID_NOTE = 18;

    public LiveStatusManager chatManager;
    public String groupId;//小组id
    public View container;
    public List<String> selectedIds;
    public String lastNotebookName;
    public Activity activity;
    public RefreshListener loadMoreHelper;
    public SearchResultListener dynamicListener;
    public ArrayList<DynamicDataInfo> mNoteList;
    public List<Parcelable> dataList;
    public DynamicSwipeRecyclerView mRecyclerView;
    public View loadingView;
    public Button notebookButton;
    public Button newTopicButton;
    public Button backButton;
    public TextView titleView;
    public ImageView ivBackToTop;
    public LoaderManager loaderManager;
    public ShareDynamicListAdapterNew shareDynamicListAdapter;
    public TextView countText;
    public DynamicListTitleBar dlTitleBar;
    public SqliteNoteDao noteDao;
    public int pageIndex2 = 1;
    public Handler mHandler = new Handler();
    public int listType = 1;//默认列表
    public long lastRefreshTime = 0L;
    public boolean enableRefresh = true;
    public int sourceId = 200000001;
    public int pageIndex = 1;

    // 账号登录或切换后刷新列表
    public LoginCallback accountCallback = new AccountChangeAdapter() {
        @Override
        public void onAccountLogin() {
            AttentionDynamicListFragment.this.onAccountChanged();
        }

        @Override
        public void onLoginCanceled() {}

        @Override
        public void onAccountSwitch() {
            AttentionDynamicListFragment.this.onAccountChanged();
        }
    };

    public final void loadDynamicList(TDataDynamicList<DynamicDataInfo> result, int pageId) {
        final TDataDynamicList<DynamicDataInfo> finalDynamicList = result;

        JobFactory.createBatchJob().submit(new BackgroundWork<List<DynamicDataInfo>>() {
            @Override
            public List<DynamicDataInfo> doInBackground() {
                List<DynamicDataInfo> dynamicList = new ArrayList<>();
                try {
                    String cacheData = JsonUtils.toJson(finalDynamicList);
                    if (pageId != -1 && listType != -1 && finalDynamicList.getData().getList() != null
                            && !finalDynamicList.getData().getList().isEmpty()) {
                        if (pageId < 25 && AttentionDynamicListFragment.getShareHelper(AttentionDynamicListFragment.this) == null) {
                            if (!StringUtils3.isEmpty(cacheData)) {
                                //缓存前25页以内的数据
                                DynamicListManager.getInstance(AttentionDynamicListFragment.getHostActivity(AttentionDynamicListFragment.this))
                                        .cacheDynamicList(listType, groupId, pageId, AccountManager.getInstance().getAccount().getPuid(), cacheData);
                            }
                        }
                    }
                    dynamicList = finalDynamicList.getData().getList();

                    if (AttentionDynamicListFragment.getShareHelper(AttentionDynamicListFragment.this) == null) {
                        if (dynamicList != null && !dynamicList.isEmpty()) {
                            for (DynamicDataInfo dynamicInfo : dynamicList) {
                                if (dynamicInfo.getType() == 2) {
                                    NoteInfo note = dynamicInfo.getNote();
                                    if (note != null && StringUtils3.isEqual(note.getCreaterPuid(), AccountManager.getInstance().getAccount().getPuid())) {
                                        ArrayList<NoteImage> imageList = note.getImgs();
                                        if (imageList != null && !imageList.isEmpty()) {
                                            // 自己的笔记图片补上本地路径
                                            for (NoteImage img : imageList) {
                                                if (StringUtils3.isEmpty(img.getLocalPath())) {
                                                    TopicImage entity = NoteImageDao.getInstance(AttentionDynamicListFragment.getHostActivity(AttentionDynamicListFragment.this)).getById(img.getCode());
                                                    if (entity != null) {
                                                        img.setLocalPath(entity.getLocalPath());
                                                    }
                                                }
                                            }

                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
                return dynamicList;
            }
        }).execute(this, new TaskCallback<List<DynamicDataInfo>>() {
            @Override
            public void onComplete(List<DynamicDataInfo> dynamicList) {
                if (ImageLoader2.isActivityDestroyed(AttentionDynamicListFragment.getHostActivity(AttentionDynamicListFragment.this)))
                    return;
                if (pageId == 1) {
                    logMessage("-----onChanged----------------mNoteList.clear2();--------------");
                    AttentionDynamicListFragment.getDynamicList(AttentionDynamicListFragment.this).clear();
                    if (listType == 1 && finalDynamicList.getData().getJudgeAttention() == 1
                            && !StringUtils3.isEmpty(finalDynamicList.getData().getMsg())
                            && AttentionDynamicListFragment.getShareHelper(AttentionDynamicListFragment.this) == null) {
                        AttentionDynamicListFragment.getEmptyText(AttentionDynamicListFragment.this).setText(finalDynamicList.getData().getMsg());
                        AttentionDynamicListFragment.getNetworkErrorView(AttentionDynamicListFragment.this).setVisibility(View.VISIBLE);
                        AttentionDynamicListFragment.getAdapter(AttentionDynamicListFragment.this).setShowFocus(true);
                    } else {
                        AttentionDynamicListFragment.getAdapter(AttentionDynamicListFragment.this).setShowFocus(false);
                        AttentionDynamicListFragment.getNetworkErrorView(AttentionDynamicListFragment.this).setVisibility(View.GONE);
                    }
                }

                loadingView.setVisibility(View.GONE);

                AttentionDynamicListFragment.setLoadingMore(AttentionDynamicListFragment.this, true);
                AttentionDynamicListFragment.setIndexUpdateTime(AttentionDynamicListFragment.this, finalDynamicList.getData().getIndex_updateTime() + "");
                AttentionDynamicListFragment.setSelectedIds(AttentionDynamicListFragment.this, finalDynamicList.getData().getWordSegmentation());
                AttentionDynamicListFragment.setIndexId(AttentionDynamicListFragment.this, finalDynamicList.getData().getIndex_Id() + "");

                if (AttentionDynamicListFragment.getShareHelper(AttentionDynamicListFragment.this) == null) {
                    AttentionDynamicListFragment.applyDynamicList(AttentionDynamicListFragment.this, dynamicList);
                } else {
                    if (dynamicList != null && !dynamicList.isEmpty())
                        AttentionDynamicListFragment.getDynamicList(AttentionDynamicListFragment.this).addAll(dynamicList);
                }

                AttentionDynamicListFragment.setDataLoaded(AttentionDynamicListFragment.this, true);

                if (pageId == 3) {
                    AttentionDynamicListFragment.setLoadState(AttentionDynamicListFragment.this,
                            AttentionDynamicListFragment.getDynamicList(AttentionDynamicListFragment.this).size());
                }

                AttentionDynamicListFragment.getAdapter(AttentionDynamicListFragment.this).notifyDataSetChanged();
                if (AttentionDynamicListFragment.this.listType == 12) {
                    if (AttentionDynamicListFragment.getShareHelper(AttentionDynamicListFragment.this) == null) {
                        if (AttentionDynamicListFragment.getDynamicList(AttentionDynamicListFragment.this).size() >= finalDynamicList.getData().getAllCount()) {
                            AttentionDynamicListFragment.getRecyclerView(AttentionDynamicListFragment.this).o(false, false);
                            AttentionDynamicListFragment.getLoadMoreFooter(AttentionDynamicListFragment.this).onLoadFinish(false, false);
                        } else {
                            AttentionDynamicListFragment.getRecyclerView(AttentionDynamicListFragment.this).o(false, true);
                            AttentionDynamicListFragment.getLoadMoreFooter(AttentionDynamicListFragment.this).onLoadFinish(false, true);
                        }
                    } else {
                        if (finalDynamicList.getData().getPage() >= finalDynamicList.getData().getPageCount()) {
                            AttentionDynamicListFragment.getRecyclerView(AttentionDynamicListFragment.this).o(false, false);
                            AttentionDynamicListFragment.getLoadMoreFooter(AttentionDynamicListFragment.this).onLoadFinish(false, false);
                        } else {
                            AttentionDynamicListFragment.getRecyclerView(AttentionDynamicListFragment.this).o(false, true);
                            AttentionDynamicListFragment.getLoadMoreFooter(AttentionDynamicListFragment.this).onLoadFinish(false, true);
                        }
                    }
                } else {
                    if (AttentionDynamicListFragment.getIndexUpdateTime(AttentionDynamicListFragment.this).equals("-1")) {
                        AttentionDynamicListFragment.getRecyclerView(AttentionDynamicListFragment.this).o(false, false);
                        AttentionDynamicListFragment.getLoadMoreFooter(AttentionDynamicListFragment.this).onLoadFinish(false, false);
                    } else {
                        AttentionDynamicListFragment.getRecyclerView(AttentionDynamicListFragment.this).o(false, true);
                        AttentionDynamicListFragment.getLoadMoreFooter(AttentionDynamicListFragment.this).onLoadFinish(false, true);
                    }
                }

                AttentionDynamicListFragment.refreshLoadMoreState(AttentionDynamicListFragment.this);

                if (AttentionDynamicListFragment.getDynamicList(AttentionDynamicListFragment.this).isEmpty()) {
                    AttentionDynamicListFragment.getCountText(AttentionDynamicListFragment.this).setVisibility(View.VISIBLE);
                    if (StringUtils3.isEmpty(finalDynamicList.getMsg())) {
                        AttentionDynamicListFragment.getCountText(AttentionDynamicListFragment.this).setText(R.string.has_no_data);
                    } else {
                        AttentionDynamicListFragment.showEmptyMessage(AttentionDynamicListFragment.this, finalDynamicList.getMsg());
                    }
                } else {
                    AttentionDynamicListFragment.getCountText(AttentionDynamicListFragment.this).setVisibility(View.GONE);
                }

                if (AttentionDynamicListFragment.getShareHelper(AttentionDynamicListFragment.this) == null)
                    AttentionDynamicListFragment.updateRecommendView(AttentionDynamicListFragment.this);

                pageIndex2 = pageId + 1;
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    public final void openDynamic(final DynamicDataInfo dynamicInfo, final int type) {
        int dynamicType = dynamicInfo.getType();
        if (dynamicType == 3 || dynamicType == 4) {
            openWebSubject(dynamicInfo.getData());
        } else {
            openDynamicInfo(dynamicInfo, type);
        }
    }

    public final void removeNote(DynamicDataInfo dynamicInfo) {
        if (noteDao.updateNoteStatus(dynamicInfo.getNote())) {
            dataList.remove(dynamicInfo);
            shareDynamicListAdapter.notifyDataSetChanged();
            EventBus.getDefault().post(new NoteHolder(dynamicInfo.getNote()));
            lastRefreshTime = System.currentTimeMillis();
            updateEmptyState();
            NoteDataManager.getInstance(activity).uploadNoteByCid(dynamicInfo.getNote().getCid(), null);
        } else {
            CxToast.makeText(activity, "").show();
        }
    }

    public void scrollToTop() {
        if (mRecyclerView != null) {
            mRecyclerView.scrollToPosition(0);
            ivBackToTop.setVisibility(View.GONE);
        }
    }

    @Override
    public void onJoinGroup(final DynamicGroup dynamicGroup) {
        Group group = new Group();
        group.setId("" + dynamicGroup.getId());
        group.setName(dynamicGroup.getName());
        GroupJoinHelper joinHelper = GroupJoinHelper.create(activity, group, loaderManager, 99);
        joinHelper.setCallback(new GroupJoinHelper.JoinCallback() {
            @Override
            public void onResult(TData<String> data) {}

            @Override
            public void onFailed(String failedMessage) {
                if (!StringUtils3.isEmpty(failedMessage)) {
                    CxToast.makeText(AttentionDynamicListFragment.getHostActivity(AttentionDynamicListFragment.this),
                            failedMessage).show();
                }
                // 已经加入过的小组也标记为已加入
                if ("已加入过该小组".equals(failedMessage) && !dynamicGroup.isJoin()) {
                    dynamicGroup.setJoin(true);
                    AttentionDynamicListFragment.getAdapter(AttentionDynamicListFragment.this).notifyDataSetChanged();
                }
            }

            @Override
            public void onFinish() {}

            @Override
            public void onStart() {}

            @Override
            public void onSuccess() {
                dynamicGroup.setJoin(true);
                AttentionDynamicListFragment.getAdapter(AttentionDynamicListFragment.this).notifyDataSetChanged();
                GroupManager.getInstance(AttentionDynamicListFragment.this.getActivity())
                        .loadGroups(AttentionDynamicListFragment.this.getActivity(), GroupManager.LoadMode.REFRESH);
            }
        });
        joinHelper.join();
    }

    public final void loadTopic(DynamicDataInfo dynamicInfo) {
        try {
            loaderManager.destroyLoader(5);
            loadingView.setVisibility(View.VISIBLE);

            Topic4Newest topic4Newest = dynamicInfo.getTopic();
            String url = ApiUrls.deleteTopicUrl(AccountManager.getInstance().getAccount().getPuid(), String.valueOf(topic4Newest.getCircleId()),
                    topic4Newest.getBbsid(), topic4Newest.getUuid(), String.valueOf(topic4Newest.getId()));
            Bundle b = new Bundle();
            b.putString("url", url);
            loaderManager.initLoader(5, b, new TopicDeleteCallback(dynamicInfo));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refreshAll() {
        if (loadMoreHelper != null) {
            loadMoreHelper.onRefresh();
        }
        scrollToTop();
    }

    public int getLayoutResId() {
        return R.layout.fragment_share_dynamic_list2;
    }

    public final int computeItemOffset(int position) {
        View view = mRecyclerView.getChildAt(position);
        if (view == null)
            return -1;
        return view.getHeight() * position;
    }

    public final void updateEmptyState() {
        if (dataList.isEmpty()) {
            countText.setVisibility(View.VISIBLE);
            updateLoadMoreState();
            setEmptyTip("");
        } else {
            countText.setVisibility(View.GONE);
            updateLoadMoreState();
        }
    }

    @Override
    public void onReload() {
        reload();
    }

    public final void loadRecommend() {
        lastNotebookName = UUID.randomUUID().toString();
        NoteApiCalls.loadRecommendFeed(activity, "", "", 100, pageIndex, "", 320, sourceId + "", "",
                "", lastNotebookName, new NoteApiCalls.DynamicListCallback<TDynamicRecommendData<DynamicRecommend>>() {

                    @Override
                    public void onEmpty(String tag) {
                        if (!StringUtils3.isEqual(AttentionDynamicListFragment.getLastNotebookName(AttentionDynamicListFragment.this), tag))
                            return;
                        AttentionDynamicListFragment.setHasRecommend(AttentionDynamicListFragment.this, false);
                    }

                    @Override
                    public void onError(Throwable error, String tag) {
                    }

                    @Override
                    public void onSuccess(@Nullable TDynamicRecommendData<DynamicRecommend> result, String tag, int taskId) {
                        if (!StringUtils3.isEqual(AttentionDynamicListFragment.getLastNotebookName(AttentionDynamicListFragment.this), tag))
                            return;
                        if (result == null || ImageLoader2.isActivityDestroyed(AttentionDynamicListFragment.getHostActivity(AttentionDynamicListFragment.this)))
                            return;
                        AttentionDynamicListFragment.setHasRecommend(AttentionDynamicListFragment.this, true);


                        if (result.getResult() == 1 && result.getData() != null) {
                            String data = JsonUtils.toJson(result);
                            if (RECOMMEND_REQUEST_CODE != -1 && result.getData().getList() != null && !result.getData().getList().isEmpty()
                                    && !StringUtils3.isEmpty(RECOMMEND_GROUP_ID_KEY)) {
                                if (!StringUtils3.isEmpty(AccountManager.getInstance().getAccount().getPuid()) && !StringUtils3.isEmpty(data)) {
                                    DynamicListManager.getInstance(AttentionDynamicListFragment.getHostActivity(AttentionDynamicListFragment.this))
                                            .cacheDynamicList(RECOMMEND_REQUEST_CODE, RECOMMEND_GROUP_ID_KEY, 1,
                                            AccountManager.getInstance().getAccount().getPuid(), data);

                                }
                            }

                            AttentionDynamicListFragment.setRecommendList(AttentionDynamicListFragment.this, result.getData());
                            AttentionDynamicListFragment fragment = AttentionDynamicListFragment.this;
                            AttentionDynamicListFragment.setRecommendPage(fragment,
                                    AttentionDynamicListFragment.getRecommendList(fragment).getPageCount());
                            AttentionDynamicListFragment.updateRecommendView(AttentionDynamicListFragment.this);
                            AttentionDynamicListFragment.nextPageIndex(AttentionDynamicListFragment.this);

                            // 超过总页数后从第一页重新开始
                            if (AttentionDynamicListFragment.getPageIndex(AttentionDynamicListFragment.this)
                                    > AttentionDynamicListFragment.getRecommendPage(AttentionDynamicListFragment.this)) {
                                AttentionDynamicListFragment.setPageIndex(AttentionDynamicListFragment.this, 1);
                            }
                        }
                        AttentionDynamicListFragment.getAdapter(AttentionDynamicListFragment.this).setHasMoreData(false);
                    }
                });
    }

    public final void openCamera() {
        KeyboardUtils.hideSoftInput(getActivity().getCurrentFocus());
        JCameraConfig.JCameraConfigBuilder configBuilder = new JCameraConfig.JCameraConfigBuilder();
        configBuilder.withMaxImage(9);
        configBuilder.withVideoNeedCompress(true);
        if (CallBackHub.getChatCallBack().isInVoiceCall()) {
            configBuilder.withStatus(257);
            configBuilder.withSingleOptMessage("正在语音通话，请稍后再试");
        }
        configBuilder.withCaptureType(2);
        JCameraActivity.startFromFragment(this, configBuilder.build(), 62241);

    }

    public final void loadNoteDetail(NoteInfo mNote) {
        if (mNote == null) {
            return;
        }
        loaderManager.destroyLoader(LOADER_ID_NOTE);
        String url = ApiUrls.getUpdateNoteUrl(activity, mNote.getCid(), 1, 200);
        Bundle b = new Bundle();
        b.putString("url", url);
        loaderManager.initLoader(LOADER_ID_NOTE, b, new NoteRefreshCallback(null));
    }

    public final void loadTopicDetail(String topicId, String uuid) {
        if (StringUtils3.isEmpty(topicId)) {
            return;
        }
        loaderManager.destroyLoader(19);
        String url = ApiUrls.getUpdateTopicUrl(uuid, topicId, 200);
        Bundle b = new Bundle();
        b.putString("url", url);
        loaderManager.initLoader(19, b, new TopicRefreshCallback(topicId));
    }

    @Override
    public void setListener2(SearchResultListener listener) {
        dynamicListener = listener;
    }

    public List<String> getStringList() {
        return selectedIds;
    }

    public final void openWebSubject(DynamicSubject subject) {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(subject.getResUrl());
        params.setTitle(subject.getResTitle());
        params.setUseClientTool(1);
        params.setShowCloseBtnOnForwardPage(1);

        Intent intent = new Intent(activity, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        activity.startActivity(intent);
    }

    @Override
    public void onLoadRecommend() {
        loadRecommend();
    }

    @Override
    public void onLazyLoad() {
        AccountManager.getInstance().addAccountListener(this, accountCallback);
        if (dynamicListener != null) {
            dlTitleBar.setVisibility(View.GONE);
        } else {
            newTopicButton.setCompoundDrawablesWithIntrinsicBounds(NightModeHelper.getDrawableRes(activity, R.drawable.ic_new_topic), 0,
                    0, 0);
            newTopicButton.setVisibility(View.VISIBLE);
            notebookButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_dynamic_notebook, 0, 0, 0);
            notebookButton.setVisibility(View.GONE);
            titleView.setText("");
            titleView.setVisibility(View.GONE);
            if (ServiceAppConfig.getCurConfig().getNoNoteOptions() == 0) {
                titleView.setClickable(true);
            } else {
                titleView.setClickable(false);
            }
        }
        setItemListeners();
        logMessage("-----onActivityCreated---------------------");
        reload();
        enableRefresh = false;
    }

    public final void openNote(DynamicDataInfo dynamicInfo) {
        if (dynamicInfo.getNote() == null)
            return;
        setFollowStatus(dynamicInfo, dynamicInfo.getNote().getCreaterPuid(), 1);

    }

    public void readArguments() {
        listType = 1;

        Bundle args = getArguments();
        if (args != null) {
            NoteGroup noteGroup = (NoteGroup) args.getParcelable("note_group");
            if (noteGroup != null) {
                listType = noteGroup.getId();
                groupId = noteGroup.getGroupId();
            }
        }
    }

    @Subscribe
    public void hideOtherNoteList(UserPair pair) {
        String uid = pair.getUid();
        String puid = pair.getPuid();
        for (int i = dataList.size() - 1; i >= 0; i--) {
            Parcelable temp = dataList.get(i);
            if (temp instanceof DynamicDataInfo) {
                DynamicDataInfo info = (DynamicDataInfo) temp;
                if (info.getType() == 2) {
                    NoteInfo note = info.getNote();
                    if (StringUtils3.isEqual(note.getCreaterId(), uid) || StringUtils3.isEqual(note.getCreaterPuid(), puid))
                        dataList.remove(temp);
                }
            }
        }

        shareDynamicListAdapter.notifyDataSetChanged();
        updateEmptyState();

    }
}
