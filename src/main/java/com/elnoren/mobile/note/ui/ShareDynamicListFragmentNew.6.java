package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.loader.app.LoaderManager;
import app.cloudlog.NotePageLogger;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.DynamicGroup;
import com.elnoren.mobile.group.DynamicPersonInfo;
import com.elnoren.mobile.group.DynamicRecommend;
import com.elnoren.mobile.group.NoteBookInfo;
import com.elnoren.mobile.group.TDynamicRecommendList;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.branch.GroupUtils;
import com.elnoren.mobile.login.UserNameChecker;
import com.elnoren.mobile.main.NightModeManager;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteFinishListener;
import com.elnoren.mobile.note.NoteGroup;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.TDataDynamicList;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.manager.DynamicListManager;
import com.elnoren.mobile.note.util.NoteConfigUtil;
import com.elnoren.mobile.note.util.NoteRecordHelper;
import com.elnoren.mobile.note.widget.DynamicListTitleBar;
import com.elnoren.mobile.note.widget.NoteListTitleBar;
import com.elnoren.mobile.note.widget.ShareDynamicRecommendItemView;
import com.elnoren.mobile.resource.ui.CreateSubjectLauncher;
import com.elnoren.mobile.study.home.mainpage2.widget.ShareNotePageIndicator;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.google.android.material.appbar.AppBarLayout;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.yanzhenjie.recyclerview.DynamicSwipeRecyclerView;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.database.NoteImageDao;
import app.event2.UserPair;
import app.json.JsonUtils;
import chat.listener2.SearchPresenter;
import chat.listener2.SearchResultListener;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;
import app.util4.CommonUtils2;
import java.util.ArrayList;
import java.util.List;
import org.greenrobot.eventbus.Subscribe;

@NBSInstrumented
public class ShareDynamicListFragmentNew extends BaseFragment implements
        View.OnClickListener,
        NoteListTitleBar.NoteGroupListener, NightModeManager.NightModeListener,
        SearchPresenter, ShareDynamicRecommendItemView.OnRecommendItemClickListener,
        ShareDynamicRecommendItemProvider.OnLoadMoreListener, SwipeRecyclerView.LoadMoreListener,
        NoteFinishListener, DynamicListTitleBar.NoteTypeListener, ShareNotePageIndicator.OnIndicatorCallback {

    public Activity activity;
    public View contentView;

    public DynamicSwipeRecyclerView recyclerView;
    public LoadMoreFooter loadMoreFooter;

    public DynamicListTitleBar titleBar;

    public NoteBookDao noteDao;
    public List<Parcelable> dataList;
    public ShareDynamicListAdapterNew adapter;
    public String groupId;
    public TextView emptyTextView;

    public int pageIndex = 1;
    public int pageOffset = 0;

    public View loadingView;
    public AppBarLayout appBarLayout;

    public ImageView coverImage;
    public Button retryButton;
    public Button secondaryButton;

    public int listType = 1;
    public SearchResultListener presenter;

    public String keyword;
    public String indexUpdateTime = "";
    public String indexId = "";

    public PersonGroupDataManager contactManager;
    public LoaderManager loaderManager;

    public TDynamicRecommendList<DynamicRecommend> recommendList = null;
    public int recommendType = 200000001;//默认推荐用户
    public int recommendPage = 1;
    public ArrayList<DynamicDataInfo> selectedItems = new ArrayList<>();


    public final void openDynamicTarget(DynamicDataInfo dynamicDataInfo) {
        int type = dynamicDataInfo.getType();
        if (type == 1) {
            int circleId = dynamicDataInfo.getTopic().getCircleId();
            if (circleId <= 0) {
                return;//圈子id为空，无法打开
            }
            GroupUtils.openGroupById(getActivity(), "" + circleId,
                    null, dynamicDataInfo.getTopic().getCircleName());
        } else if (type == 2) {
            NoteInfo note = dynamicDataInfo.getNote();
            openNoteListActivity(note.getNotebookCid(), note.getNotebookName() + "(" + note.getCreaterName() + ")",
                    note.getCid());
        } else if (type == 5) {
            NoteBookInfo notebook = dynamicDataInfo.getNotebook();
            if (notebook.getParent() != null) {
                openNoteListActivity(notebook.getParent().getCid(), notebook.getParent().getName() + "(" + notebook.getCreaterName() + ")",
                        "");
            }
        }
    }

    public final void openDynamicDetail(DynamicDataInfo dynamic) {
        if (dynamic == null) {
            return;
        }
        if (listType == 21) {
            NotePageLogger.logNoteMineCommentsPage();
        } else if (listType == 3) {
            NotePageLogger.logSpecialFollowCommentsPage();
        }
        onDynamicClick(dynamic, 2);
    }

    public final void openNoteListActivity(String noteBookId, String noteBookName, String selectNote) {
        Intent intent = new Intent(activity,
                ShareNoteListActivity.class);
        intent.putExtra("noteBookCid", noteBookId);
        intent.putExtra("noteBookName", noteBookName);
        intent.putExtra("enterMarkType", 3);
        intent.putExtra("", selectNote);
        startActivity(intent);
    }

    public final void refreshData() {
        if (listType != 12 && presenter == null) {
            if (listType == 3) {
                NoteGroup currenGroup = titleBar.getSelNoteGroup();
                if (currenGroup != null && PersonGroupDataManager.getInstance(activity)
                        .findGroupedContact(AccountManager.getInstance().getAccount().getPuid(), Integer.parseInt(currenGroup.getGroupId())) != null) {
                    cacheUnsyncedNoteIds();
                }
            } else {
                cacheUnsyncedNoteIds();
            }
        }
        pageIndex = 1;
        pageOffset = 0;
        indexUpdateTime = "";
        indexId = "";
        recommendPage = 1;
        adapter.setHasMoreData(true);
        // Alternate between recommended users and recommended groups on each refresh
        if (recommendType == 200000001) {
            recommendType = 5;
        } else {
            recommendType = 200000001;
        }
        loaderManager.destroyLoader(88);
        recommendList = null;
        logDebug("--------refreshData-----------");
        loadPageData();
    }

    public void refreshFragmentData() {
        if (titleBar.filterBar.getVisibility() != View.GONE) {
            titleBar.collapse();
            adapter.notifyDataSetChanged();
            return;
        }
        pageIndex = 1;
        adapter.setHasMoreData(true);
        pageOffset = 0;
        indexUpdateTime = "";
        indexId = "";
        loaderManager.destroyLoader(88);
        recommendList = null;
        logDebug("--------refreshFragmentData-----------");
        loadPageData();
    }

    public void refreshList2() {
        dataList.clear();
        adapter.notifyDataSetChanged();
        loadMoreFooter.hideFootView();
        loadingView.setVisibility(View.VISIBLE);
        pageIndex = 1;
        indexUpdateTime = "";
        indexId = "";
        pageOffset = 0;
        recommendPage = 1;
        loaderManager.destroyLoader(88);
        recommendList = null;
        adapter.setHasMoreData(true);
        logDebug("--------refreshList-----------");
        loadPageData();
    }


    @Override
    public void setListener2(SearchResultListener presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onLoadMore() {
        loadRecommendList();
    }

    public final void filterRecommendList(List<DynamicRecommend> lis, int recommendType) {
        if (lis == null || lis.isEmpty()) {
            return;
        }
        if (recommendType == 200000001) {
            for (int i = 0; i < lis.size(); i++) {
                DynamicPersonInfo friend = lis.get(i).getDynamicPersonInfo();
                if (friend == null) {
                    lis.remove(i);
                    i--;
                    continue;
                }
                String puid = "" + friend.getPuid();
                if (!StringUtils3.isEmpty(puid) && contactManager.getRelationByPuid(puid) >= 1) {
                    lis.remove(i);
                    i--;
                    continue;
                }
                String uid = "" + friend.getUid();
                if (!StringUtils3.isEmpty(uid) && contactManager.getRelationByUid(uid) >= 1) {
                    lis.remove(i);
                    i--;
                    continue;
                }

            }
        } else if (recommendType == 5) {
            for (int i = 0; i < lis.size(); i++) {
                DynamicGroup group = lis.get(i).getDynamicGroup();
                if (group == null) {
                    lis.remove(i);
                    i--;
                    continue;
                }
                if (!GroupManager.getInstance(activity).isJoined("" + group.getId())) {
                    group.setJoin(false);
                } else {
                    lis.remove(i);
                    i--;
                }
            }
        }
    }

    public final void shareSelectedNotes() {
        ArrayList<Note> selectedList = new ArrayList<>();
        for (DynamicDataInfo dynamicDataInfo : selectedItems) {
            if (dynamicDataInfo.getType() == 2) {
                if (dynamicDataInfo.getNote() != null) {
                    selectedList.add(dynamicDataInfo.getNote());
                }
            } else if (dynamicDataInfo.getType() == 5) {
                CxToast.makeText(activity, "").show();
                return;
            }
        }
        CreateSubjectLauncher.openNotesSubject(activity, null, selectedList);
    }

    /**
     * 加载时去重
     */
    public final void replaceDuplicatedItems(List<DynamicDataInfo> list) {
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            DynamicDataInfo dynamic = list.get(i);
            int dataType = dynamic.getType();
            for (int j = 0; j < dataList.size(); j++) {
                Parcelable itemData = dataList.get(j);
                DynamicDataInfo item;
                if (!(itemData instanceof DynamicDataInfo) || dataType != (item = (DynamicDataInfo) itemData).getType()) {
                    continue;
                }
                if (dataType == 1) {
                    if (dynamic.getTopic().getId() == item.getTopic().getId()) {
                        dataList.remove(item);
                        break;
                    }
                } else if (dataType == 2) {
                    if (StringUtils3.isEqual(dynamic.getNote().getCid(), item.getNote().getCid())) {
                        dataList.remove(item);
                        break;
                    }
                } else if (dataType == 3 || dataType == 4) {
                    if (StringUtils3.isEqual(dynamic.getData().getResUrl(), item.getData().getResUrl())) {
                        dataList.remove(item);
                        break;
                    }
                }
            }
        }
        if (!list.isEmpty()) {
            dataList.addAll(list);
        }
    }

    /**
     * 只去除已有列表中的，新的保持不变
     */
    public final void addNewItemsOnly(List<DynamicDataInfo> list) {
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            DynamicDataInfo dynamic = list.get(i);
            int dataType = dynamic.getType();
            for (int j = 0; j < dataList.size(); j++) {
                Parcelable itemData = dataList.get(j);
                if (!(itemData instanceof DynamicDataInfo)) {
                    continue;
                }
                DynamicDataInfo item = (DynamicDataInfo) itemData;
                if (dataType != item.getType()) {
                    continue;
                }
                if (dataType == 1) {
                    if (dynamic.getTopic().getId() == item.getTopic().getId()) {
                        list.remove(dynamic);
                        i--;
                        break;
                    }
                } else if (dataType == 2) {
                    if (StringUtils3.isEqual(dynamic.getNote().getCid(), item.getNote().getCid())) {
                        list.remove(dynamic);
                        i--;
                        break;
                    }
                } else if (dataType == 3 || dataType == 4) {
                    if (StringUtils3.isEqual(dynamic.getData().getResUrl(), item.getData().getResUrl())) {
                        list.remove(dynamic);
                        i--;
                        break;
                    }
                }
            }
        }
        if (!list.isEmpty()) {
            dataList.addAll(list);
        }
    }

    public final void dealData(final TDataDynamicList<DynamicDataInfo> dynamicList, final int nextPageIndex) {
        LogFacade.createWriter().i("dynamicNote", "-----dealData-------------------");
        JobFactory.createBatchJob().submit(new BackgroundWork<List<DynamicDataInfo>>() {
            @Override
            public List<DynamicDataInfo> doInBackground() {
                String dataJson = JsonUtils.toJson(dynamicList);
                // Cache the first pages of the list for the current account
                if (nextPageIndex != -1 && listType != -1 && dynamicList.getData().getList() != null && !dynamicList.getData().getList().isEmpty()) {
                    if (nextPageIndex < 25
                            && ShareDynamicListFragmentNew.getLocalCacheTask(ShareDynamicListFragmentNew.this) == null
                            && !StringUtils3.isEmpty(dataJson)) {
                        DynamicListManager.getInstance(ShareDynamicListFragmentNew.getHostActivity(ShareDynamicListFragmentNew.this))
                                .cacheDynamicList(listType, groupId,
                                        nextPageIndex, AccountManager.getInstance().getAccount().getPuid(), dataJson);
                    }
                }

                List<DynamicDataInfo> list = dynamicList.getData().getList();
                if (ShareDynamicListFragmentNew.getLocalCacheTask(ShareDynamicListFragmentNew.this) == null
                        && list != null && !list.isEmpty()) {
                    for (DynamicDataInfo
                            dynamic : list) {
                        if (dynamic.getType() == 2) {
                            NoteInfo note = dynamic.getNote();
                            if (note == null) {
                                continue;
                            }
                            if (!StringUtils3.isEqual(note.getCreaterPuid(),
                                    AccountManager.getInstance().getAccount().getPuid())) {
                                continue;//如果不是自己创建的
                            }
                            List<NoteImage> imgs;
                            if ((imgs = note.getImgs()) == null || imgs.isEmpty()) {
                                continue;
                            }
                            for (NoteImage image : imgs) {
                                if (StringUtils3.isEmpty(image.getLocalPath())) {
                                    TopicImage topicImage = NoteImageDao.getInstance(
                                            ShareDynamicListFragmentNew.getHostActivity(ShareDynamicListFragmentNew.this))
                                            .getById(image.getCode());
                                    if (topicImage != null) {
                                        image.setLocalPath(topicImage.getLocalPath());
                                    }
                                }
                            }
                        }
                    }
                }
                return list;
            }
        }).observe(this, new TaskCallback<List<DynamicDataInfo>>() {
            @Override
            public void onComplete(List<DynamicDataInfo> list) {
                if (ImageLoader2.isActivityDestroyed(ShareDynamicListFragmentNew.getHostActivity(ShareDynamicListFragmentNew.this))) {
                    return;
                }
                if (nextPageIndex == 1) {
                    LogFacade.createWriter().i("dynamicNote", "-----dealData----------------mNoteList.clear2();--------------");
                    logDebug("-----dealData----------------mNoteList.clear2();--------------");
                    dataList.clear();
                    if (listType == 1 && dynamicList.getData().getJudgeAttention() == 1
                            && !StringUtils3.isEmpty(dynamicList.getData().getMsg())
                            && ShareDynamicListFragmentNew.getLocalCacheTask(ShareDynamicListFragmentNew.this) == null) {
                        ShareDynamicListFragmentNew.getEmptyTipText(ShareDynamicListFragmentNew.this).setText(dynamicList.getData().getMsg());
                        ShareDynamicListFragmentNew.getNoticeView(ShareDynamicListFragmentNew.this).setVisibility(View.VISIBLE);
                        ShareDynamicListFragmentNew.getAdapter(ShareDynamicListFragmentNew.this).setShowAddFocus(true);
                    } else {
                        ShareDynamicListFragmentNew.getNoticeView(ShareDynamicListFragmentNew.this).setVisibility(View.GONE);
                        ShareDynamicListFragmentNew.getAdapter(ShareDynamicListFragmentNew.this).setShowAddFocus(false);
                    }
                }
                loadingView.setVisibility(View.GONE);
                ShareDynamicListFragmentNew.setRefreshing(ShareDynamicListFragmentNew.this, true);
                indexUpdateTime = "" + dynamicList.getData().getIndex_updateTime();
                ShareDynamicListFragmentNew.setSelectedUids(ShareDynamicListFragmentNew.this, dynamicList.getData().getWordSegmentation());
                indexId = "" + dynamicList.getData().getIndex_Id();
                if (ShareDynamicListFragmentNew.getLocalCacheTask(ShareDynamicListFragmentNew.this) == null) {
                    ShareDynamicListFragmentNew.mergeLoadedList(ShareDynamicListFragmentNew.this, list);
                    ShareDynamicListFragmentNew.invokeLoadPage(ShareDynamicListFragmentNew.this, nextPageIndex);
                } else {
                    if (list != null && !list.isEmpty()) {
                        dataList.addAll(list);
                    }
                }
                ShareDynamicListFragmentNew.setIsScrolling(ShareDynamicListFragmentNew.this, true);
                if (nextPageIndex == 3) {
                    ShareDynamicListFragmentNew.setTotalCount(ShareDynamicListFragmentNew.this, dataList.size());
                }
                LogFacade.createWriter().i("dynamicNote", "-----------dealData--------====" + dataList.size());
                if (ShareDynamicListFragmentNew.getCallback(ShareDynamicListFragmentNew.this) != null) {
                    ShareDynamicListFragmentNew.getCallback(ShareDynamicListFragmentNew.this).onLoadingChanged(!dataList.isEmpty());
                }
                ShareDynamicListFragmentNew.getAdapter(ShareDynamicListFragmentNew.this).notifyDataSetChanged();
                if (listType == 12) {
                    if (ShareDynamicListFragmentNew.getLocalCacheTask(ShareDynamicListFragmentNew.this) == null) {
                        int allCount = dynamicList.getData().getAllCount();
                        if (dataList.size() >= allCount) {
                            ShareDynamicListFragmentNew.getRecyclerView(ShareDynamicListFragmentNew.this).loadMoreFinish(false, false);
                            ShareDynamicListFragmentNew.getLoadMoreFooter(ShareDynamicListFragmentNew.this).onLoadFinish(false, false);
                        } else {
                            ShareDynamicListFragmentNew.getRecyclerView(ShareDynamicListFragmentNew.this).loadMoreFinish(false, true);
                            ShareDynamicListFragmentNew.getLoadMoreFooter(ShareDynamicListFragmentNew.this).onLoadFinish(false, true);
                        }
                    } else {
                        if (dynamicList.getData().getPage() >= dynamicList.getData().getPageCount()) {
                            ShareDynamicListFragmentNew.getRecyclerView(ShareDynamicListFragmentNew.this).loadMoreFinish(false, false);
                            ShareDynamicListFragmentNew.getLoadMoreFooter(ShareDynamicListFragmentNew.this).onLoadFinish(false, false);
                        } else {
                            ShareDynamicListFragmentNew.getRecyclerView(ShareDynamicListFragmentNew.this).loadMoreFinish(false, true);
                            ShareDynamicListFragmentNew.getLoadMoreFooter(ShareDynamicListFragmentNew.this).onLoadFinish(false, true);
                        }
                    }
                }
                else {
                    if (indexUpdateTime.equals("-1")) {
                        ShareDynamicListFragmentNew.getRecyclerView(ShareDynamicListFragmentNew.this).loadMoreFinish(false, false);
                        ShareDynamicListFragmentNew.getLoadMoreFooter(ShareDynamicListFragmentNew.this).onLoadFinish(false, false);
                    } else {
                        ShareDynamicListFragmentNew.getRecyclerView(ShareDynamicListFragmentNew.this).loadMoreFinish(false, true);
                        ShareDynamicListFragmentNew.getLoadMoreFooter(ShareDynamicListFragmentNew.this).onLoadFinish(false, true);
                    }
                }
                ShareDynamicListFragmentNew.hideLoading(ShareDynamicListFragmentNew.this);
                if (dataList.isEmpty()) {
                    ShareDynamicListFragmentNew.getEmptyTextView(ShareDynamicListFragmentNew.this).setVisibility(View.VISIBLE);
                    if (StringUtils3.isEmpty(dynamicList.getMsg())) {
                        ShareDynamicListFragmentNew.getEmptyTextView(ShareDynamicListFragmentNew.this).setText(R.string.has_no_data);
                    } else {
                        ShareDynamicListFragmentNew.showEmptyMessage(ShareDynamicListFragmentNew.this, dynamicList.getMsg());
                    }
                } else {
                    ShareDynamicListFragmentNew.getEmptyTextView(ShareDynamicListFragmentNew.this).setVisibility(View.GONE);
                }
                if (ShareDynamicListFragmentNew.getLocalCacheTask(ShareDynamicListFragmentNew.this) == null) {
                    ShareDynamicListFragmentNew.cacheDynamicNoteList(ShareDynamicListFragmentNew.this);
                }
                pageIndex = nextPageIndex + 1;
            }

            @Override
            public void onError(Throwable error) {

            }
        });
    }

    @Subscribe
    public void hideOtherNoteList(UserPair pair) {
        String uid = pair.getUid();
        String puid = pair.getPuid();
        for (int i = dataList.size() - 1; i >= 0; i--) {
            Parcelable data = dataList.get(i);
            if (data instanceof DynamicDataInfo
                    && ((DynamicDataInfo) data).getType() == 2) {
                NoteInfo note = ((DynamicDataInfo) data).getNote();
                if (!StringUtils3.isEqual(note.getCreaterId(), uid)
                        && !StringUtils3.isEqual(note.getCreaterPuid(), puid)) {
                    continue;
                }
                dataList.remove(data);
            }
        }
        adapter.notifyDataSetChanged();
        updateEmptyState();
    }


    public void createNote(String action, ArrayList<Attachment> list, ArrayList<ForwardPictureInfo> picList, String ocr_text) {
        if (CommonUtils2.isClickThrottledFor(1000L)) {
            return;
        }
        Intent intent = new Intent(activity, CreateNoteActivity.class);
        String noteBookCid = NoteRecordHelper.resolveNoteBookCid(activity, 1);
        NoteBook book = null;
        if (!TextUtils.isEmpty(noteBookCid)) {
            if ("-1".equals(noteBookCid)) {
                book = new NoteBook();
                book.setCid("-1");
            } else {
                book = NoteBookDao.getInstance(activity).getNoteBookByCid(noteBookCid);
            }
        } else {
            book = noteDao.getDefaultNoteBook(null, "");
        }
        intent.putExtra("noteBook", book);
        intent.putExtra("action", action);
        if (!StringUtils3.isEmpty(ocr_text)) {
            intent.putExtra("", ocr_text);
        }
        intent.putExtra("useNewEditor", true);
        intent.putExtra("isSaveDraft", true);
        if (list != null) {
            intent.putExtra("listAttachment", list);
        }
        if (picList != null) {
            intent.putExtra("pictureList", picList);
        }
        if (NoteConfigUtil.isNewNoteEnabled(getContext())) {
            intent.putExtra("isCooperateNoteNew", true);
        }
        intent.putExtra(CommonConstants.EXTRA_KEY, CommonConstants.EXTRA_VALUE);
        if (listType == 3) {
            intent.putExtra("showNoteDetail", true);
            startActivity(intent);
        } else {
            startActivityForResult(intent, 62226);
        }
    }

    public void createNoteIfLoggedIn(String action) {
        if (!UserNameChecker.ensureUserName(getContext(), false)) {
            return;
        }
        createNote(action, null, null, null);
    }
}
