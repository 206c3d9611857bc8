package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.log.LogFacade;
import com.elnoren.camera.JCameraView;
import com.elnoren.core.util.PopupManager;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.helper.KeyboardUtils;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.ui.VoiceInput4LessonCourseActivity;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.DynamicGroup;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.branch.GroupUtils;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.mobileoa.schedule.ScheduleHelper;
import com.elnoren.mobile.main.NightModeHelper;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteFinishListener;
import com.elnoren.mobile.note.NoteGroup;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.dao.NoteDraftDao;
import com.elnoren.mobile.note.manager.CaogaoMigrator;
import com.elnoren.mobile.note.viewmodel.DynamicNoteViewModel;
import com.elnoren.mobile.note.widget.DynamicListTitleBar;
import com.elnoren.mobile.note.widget.NoteListTitleBar;
import com.elnoren.mobile.note.widget.ShareDynamicRecommendItemView;
import com.elnoren.mobile.office.widget.OffsetLinearLayoutManager;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.mobile.study.home.mainpage2.widget.ShareNotePageIndicator;
import com.elnoren.mobile.util.ObjectSerializer;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.LoginAction;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yanzhenjie.recyclerview.DynamicSwipeRecyclerView;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.callback2.CallBackHub;
import app.util4.CommonUtils2;
import chat.listener2.SearchPresenter;
import chat.listener2.SearchResultListener;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executor;

/**
 * 分享动态列表
 */
@NBSInstrumented
public class ShareDynamicListFragmentNew
        extends BaseFragment
        implements View.OnClickListener,
        NoteListTitleBar.NoteGroupListener,
        NightModeHelper.NightModeListener,
        SearchPresenter,
        ShareDynamicRecommendItemView.OnRecommendItemClickListener,
        ShareDynamicRecommendItemProvider.OnLoadMoreListener,
        SwipeRecyclerView.LoadMoreListener,
        NoteFinishListener,
        DynamicListTitleBar.NoteTypeListener,
        ShareNotePageIndicator.OnIndicatorCallback {

    public static final int TYPE_NOTEBOOK = 5;
    public static Executor backgroundExecutor = com.elnoren.mobile.common.ThreadPools.getExecutor();
    public View avatarView;
    public View headerView;
    public AppBarLayout appBarLayout;
    public String groupId;
    public SmartRefreshLayout refreshLayout;
    public PersonGroupDataManager contactManager;
    public String requestTag;
    public LoadMoreFooter loadMoreFooter;
    public Activity activity;
    public SearchResultListener presenter;
    public List<Parcelable> dataList;
    public DynamicSwipeRecyclerView recyclerView;
    public View loadingView;
    public View emptyView;
    public DynamicListCallback callback;
    public Button retryButton;
    public DynamicNoteViewModel viewModel;
    public OffsetLinearLayoutManager layoutManager;
    public ImageView coverImage;
    public ShareNotePageIndicator pageIndicator;
    public ShareDynamicListAdapterNew adapter;
    public TextView emptyTextView;
    public SearchBar searchBar;
    public String keyword;
    public DynamicListTitleBar titleBar;
    public View contentView3;
    public int pageIndex = 1;
    public int pageOffset = 0;
    public String FRIEND_GROUP_KEY = "shareDynamicFriendGroup";
    public int listType = 1;
    public String indexUpdateTime = "";
    public String indexId = "";
    public boolean isRefreshing = false;
    public boolean isFirstLoad = false;
    public boolean isLoading = false;
    public int recommendType = 200000001;
    public int recommendPage = 1;
    public int recommendPageCount = 1;
    public ArrayList<DynamicDataInfo> selectedItems = new ArrayList<>();

    public interface DynamicListCallback {
        void onBatchEditRequested();

        void onLoadingChanged(boolean loading);
    }

    public final void loadLocalNotes() {
        JobFactory.createBatchJob()
                .submit(new BackgroundWork<List<Note>>() {
                    @Override
                    public List<Note> doInBackground() {
                        return NoteDraftDao.getInstance(ShareDynamicListFragmentNew.this.getContext()).getDraftsToSync();
                    }
                })
                .observe(this, new TaskCallback<List<Note>>() {
                    @Override
                    public void onComplete(List<Note> noteList) {
                        // When drafts are waiting to sync, the first one is opened only if the
                        // fragment is resumed. The whole list is still handed on either way.
                        if (noteList != null && !noteList.isEmpty()) {
                            if (ShareDynamicListFragmentNew.this.isResumed()) {
                                ShareDynamicListFragmentNew.onMyNoteSelected(ShareDynamicListFragmentNew.this, noteList.get(0));
                            }
                            ShareDynamicListFragmentNew.onNoteListItemSelected(ShareDynamicListFragmentNew.this, noteList);
                            return;
                        }
                        // When there are no drafts, any dialog that is still open is closed.
                        if (ShareDynamicListFragmentNew.getCustomerDialog(ShareDynamicListFragmentNew.this) != null
                                && ShareDynamicListFragmentNew.getCustomerDialog(ShareDynamicListFragmentNew.this).isShowing()) {
                            ShareDynamicListFragmentNew.getCustomerDialog(ShareDynamicListFragmentNew.this).dismiss();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    public final void loadData(final int page, String request_tag) {
        // Clears the loading flag before choosing the URL, so a later load-more is not blocked by
        // this one.
        isLoading = false;
        LogFacade.createWriter().i("DynamicNote", "-----loadData---------loadType==" + listType + "----index_updateTime---" + indexUpdateTime + "-------index_Id----" + indexId);
        logDebug("-----loadData---------loadType==" + listType + "----index_updateTime---" + indexUpdateTime + "-------index_Id----" + indexId);
        String url;
        // Each list type maps to its own endpoint; any type not listed falls through to the
        // friend-group URL, which is the only one that uses groupId. The page size 20 and the
        // value 720 are the same for every endpoint.
        if (listType == 21) {
            url = ApiUrls.getMeActivitysUrl(activity, 20, keyword, 720, indexUpdateTime, indexId);
        } else if (listType == 22) {
            url = ApiUrls.getMeActivitysReadUrl(activity, 20, keyword, 720, indexUpdateTime, indexId);
        } else if (listType == 10) {
            url = ApiUrls.getActivitiesUrl(activity, 20, keyword, 720, indexUpdateTime, indexId);
        } else if (listType == 1) {
            url = ApiUrls.getAttentionActivitysUrl(activity, 20, keyword, 720, indexUpdateTime, indexId, 1);
        } else if (listType == 13) {
            url = ApiUrls.getUnitActivitysUrl(activity, 20, keyword, 720, indexUpdateTime, indexId);
        } else if (listType == 12) {
            // Type 12 without a presenter uses the random recommendation URL, which ignores the
            // keyword and the paging cursor. With a presenter it runs a keyword query paged by
            // pageIndex instead of the indexUpdateTime/indexId cursor.
            if (presenter == null) {
                // 随便看看
                url = ApiUrls.randCommendUrl(activity, "1,4,100000001,100000006", "0", "20", "", "1", 1, 720);
            } else {
                url = ApiUrls.queryCommendUrl(keyword, 20, pageIndex, "",
                        720, "1,4,100000001,100000006", "", "", "");
            }
        } else {
            url = ApiUrls.getFriendsGroupActivitysUrl(activity,
                    groupId, 20, keyword, 720, indexUpdateTime, indexId);
        }

        LogFacade.createWriter().i("DynamicNote", "------observer------url-----=" + url);
        // The view model is told whether this is a search so it can treat the results accordingly;
        // request_tag ties the response to this request.
        viewModel.loadUrlList(url, page, presenter != null, request_tag);
    }

    public final void refreshList() {
        resetAppBarOffset();
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
            refreshLayout
                    .J();
            coverImage.setVisibility(View.GONE);
        }
    }

    public final void loadLocalCache(final int type, String group_id, final int page, final String request_tag, final LoginAction operable) {
        LogFacade.createWriter().i("DynamicNote", "--------loadLocalCache-------");
        // 有网下拉刷新、超过25页或处于搜索时不读本地缓存
        boolean load_cache = (!isRefreshing || !CommonUtils2.isNetworkAvailable(activity)) && page <= 25;
        // With no presenter, the view model receives the callback and the request tag, so any
        // network load after the cache read goes through it instead of running here.
        if (load_cache && presenter == null) {
            viewModel.loadDynamicList(this, type, group_id, AccountManager.getInstance().getAccount().getPuid(), page, request_tag, operable);
        } else {
            // 加载网络数据
            if (operable != null) operable.run();
        }
    }

    public final void checkNoteSyncState() {
        CaogaoMigrator.getInstance(activity).migrateCaogao(new TaskCallback<Void>() {
            @Override
            public void onComplete(Void aVoid) {
                // The sync is skipped when the host activity has finished by the time migration
                // completes.
                if (ImageLoader2.isActivityDestroyed(ShareDynamicListFragmentNew.getHostActivity(ShareDynamicListFragmentNew.this)))
                    return;
                ShareDynamicListFragmentNew.syncLocalNotes(ShareDynamicListFragmentNew.this);
            }

            @Override
            public void onError(Throwable e) {

            }
        });

    }

    public final void loadPageData() {
        // A new tag is made for every page load, before any early return, so results from an
        // earlier request can be told apart from the current one.
        requestTag = UUID.randomUUID().toString();
        // 搜索页没有关键字时不加载
        if (StringUtils3.isEmpty(keyword) && presenter != null) return;
        loadGroupArguments();
        adapter.setTitleType("" + listType);
        // Guests stop here, after the title type is set but before any loading indicator is shown.
        if (AccountManager.getInstance().isGuest()) return;
        // The full-screen loading view is shown only when the list is empty; a load with rows on
        // screen leaves them visible.
        if (dataList.size() == 0) {
            loadingView.setVisibility(View.VISIBLE);
            emptyTextView.setVisibility(View.GONE);
        }
        emptyView.setVisibility(View.GONE);
        loadLocalCache(listType, groupId, pageIndex, requestTag, new LoginAction() {
            @Override
            public void run() {
                LogFacade.createWriter().i("DynamicNote", "------observer------operate()-----page=" + ShareDynamicListFragmentNew.this.pageIndex);
                ShareDynamicListFragmentNew fragment = ShareDynamicListFragmentNew.this;
                // Contacts are loaded only for the first page of an unfiltered, non-search list,
                // and only for list types 1 and 12, before the page request is sent.
                if (fragment.pageIndex == 1 && StringUtils3.isEmpty(fragment.keyword)
                        && ShareDynamicListFragmentNew.getPresenter(fragment) == null) {
                    if (fragment.listType == 1 || fragment.listType == 12) {
                        ShareDynamicListFragmentNew.loadAllContacts(fragment);
                    }
                }
                ShareDynamicListFragmentNew.requestData(fragment, fragment.pageIndex, ShareDynamicListFragmentNew.getRequestTag(fragment));
            }
        });

    }

    @Override
    public void onQueryChanged(String keyword) {
        // This exact keyword opens the voice input screen instead of running a search, and leaves
        // the current list and keyword unchanged.
        if (StringUtils3.isEqual(keyword, "testscorevoice")) {
            startActivity(new Intent(activity, VoiceInput4LessonCourseActivity.class));
            return;
        }
        // 搜索关键字
        this.keyword = keyword;
        // 清除选中数据
        selectedItems.clear();
        // 清空当前数据
        dataList = new ArrayList<>();
        LogFacade.createWriter().i("dynamic", "-----------keyword--------====" + keyword);
        if (callback != null) {
            callback.onLoadingChanged(false);
        }
        loadMoreFooter.hideFootView();
        adapter.setData(dataList);
        adapter.setHasMoreData(true);
        // Paging restarts from the beginning: page 1, offset 0 and an empty cursor, so the first
        // request after a new keyword is not sent as a continuation.
        pageIndex = 1;
        pageOffset = 0;
        indexId = "";
        indexUpdateTime = "";
        logDebug("--------updateKeyword-----------");
        loadPageData();
    }

    public final void moveSelectedToFolder() {
        // Nothing is moved when the selection contains items this code does not allow to be moved;
        // no message is shown here.
        if (containsOthersItems()) {
            return;
        }
        ArrayList<Note> selNoteList = new ArrayList<>();
        ArrayList<NoteBook> selNoteBookList = new ArrayList<>();
        for (DynamicDataInfo dynamicDataInfo : selectedItems) {
            // Type 2 is a note: only its cid and notebook cid are copied into a new Note. Other
            // fields are not passed to the move screen.
            if (dynamicDataInfo.getType() == 2) {
                if (dynamicDataInfo.getNote() == null) {
                    continue;
                }
                Note note = new Note();
                note.setCid(dynamicDataInfo.getNote().getCid());
                note.setNotebookCid(dynamicDataInfo.getNote().getNotebookCid());
                selNoteList.add(note);
            } else if (dynamicDataInfo.getType() == TYPE_NOTEBOOK) {
                if (dynamicDataInfo.getNotebook() == null) {
                    continue;
                }
                // The notebook is deep-copied, so the move screen works on a copy and not on the
                // object held by the list row.
                NoteBook notebook = (NoteBook) ObjectSerializer.deepCopy(dynamicDataInfo.getNotebook());
                selNoteBookList.add(notebook);
            }
        }
        Bundle args = new Bundle();
        args.putParcelableArrayList("selNoteList", selNoteList);
        args.putParcelableArrayList("selNoteBookList", selNoteBookList);
        Intent intent = new Intent(activity, MoveFolderActivity.class);
        intent.putExtra("args", args);
        // Request code 662 identifies the result of the move screen.
        startActivityForResult(intent, 662);
    }

    public final void updateEmptyState() {
        if (dataList.isEmpty()) {
            emptyTextView.setVisibility(View.VISIBLE);
            updateLoadMoreFooter();
            showEmptyTip("");
        } else {
            emptyTextView.setVisibility(View.GONE);
            updateLoadMoreFooter();
        }
    }

    public final void hideKeyboard() {
        if (isAdded()) {
            ImageLoader2.isActivityDestroyed(activity);
        }
    }

    public final void updateLoadMoreFooter() {
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int lastItemPosition = linearLayoutManager.findLastVisibleItemPosition();
        int first = linearLayoutManager.findFirstVisibleItemPosition();
        int footerCount = recyclerView.getFooterCount();
        int headerCount = recyclerView.getHeaderCount();
        int itemCount = recyclerView.getAdapter().getItemCount();
        // Only real data rows are counted; header and footer views are subtracted. Example: 12
        // items, 1 header and 1 footer give 10 data rows.
        int realCount = itemCount - headerCount - footerCount;

        // The footer is shown only when the rows do not all fit on screen and the last visible
        // position is past 1. With 10 rows and positions 2 to 7 visible, 10 > 5, so it is shown.
        if (realCount > lastItemPosition - first && lastItemPosition > 1) {
            loadMoreFooter.showFootView();
        } else {
            loadMoreFooter.hideFootView();
        }
    }

    public final void saveNotesLocally(List<Note> pins) {
        backgroundExecutor.execute(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                // This runs on the shared background executor, so the list passed in should not
                // change after the call. Each note is saved with isNormalSave set to 0 before it
                // is inserted.
                for (Note note : pins) {
                    // getEditorData is called before the insert; its result is not used here.
                    note.getEditorData();
                    note.setIsNormalSave(0);
                    NoteDraftDao.getInstance(ShareDynamicListFragmentNew.getHostActivity(ShareDynamicListFragmentNew.this)).insert(note);
                }
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        });
    }

    @Override
    public void onNoteTypeSelected(int type) {
        // Type 21 shows the content view and hides the avatar view. Every other type reloads the
        // indicator groups from the title bar first, and then shows the avatar view and lays it
        // out again.
        if (type == 21) {
            contentView3.setVisibility(View.VISIBLE);
            avatarView.setVisibility(View.GONE);
        } else {
            contentView3.setVisibility(View.GONE);
            pageIndicator.setNoteGroups(titleBar.getListGroup());
            avatarView.setVisibility(View.VISIBLE);
            avatarView.requestLayout();
        }
    }

    public final void openBatchEdit() {
        // 搜索页的批量编辑交给宿主处理
        if (presenter != null) {
            if (callback != null) {
                callback.onBatchEditRequested();
            }
            return;
        }
        Intent intent = new Intent(activity, ShareDynamicBatchEditActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isBatchEdit", true);
        bundle.putInt("shareDynamicType", listType);
        // The paging state (page, cursor and recommendation paging) is passed along, so the batch
        // edit screen can go on loading from where this list stopped.
        bundle.putString(FRIEND_GROUP_KEY, groupId);
        bundle.putInt("page", pageIndex);
        bundle.putString("index_Id", indexId);
        bundle.putString("index_updateTime", indexUpdateTime);
        bundle.putInt("recommendPage", recommendPage);
        bundle.putInt("recommendType", recommendType);
        bundle.putInt("recommendPageCount", recommendPageCount);
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        View firstView = layoutManager.findViewByPosition(firstVisiblePosition);
        int offsetY;
        // The first visible row can be missing when the list is empty or not laid out yet. An
        // offset of 0 then restores the list to the top of that position.
        if (firstView != null) {
            offsetY = firstView.getTop();
        } else {
            offsetY = 0;
        }
        LogFacade.createWriter().i("offsetY",
                "offsetY====" + offsetY + "-----vSearch.getHeight()===" + searchBar.getHeight() + "-----vItemMyNote.getHeight()===="
                        + contentView3.getHeight());
        // 当前列表数据交给批量编辑页
        DynamicNoteViewModel.getBatchDataList().clear();
        // The rows reach the batch screen through a shared static list instead of the bundle. It
        // is cleared first so rows from an earlier session are not mixed in.
        DynamicNoteViewModel.getBatchDataList().addAll(dataList);
        bundle.putInt("scrollPosition", firstVisiblePosition);
        bundle.putInt("offsetY", offsetY);
        intent.putExtras(bundle);
        // Request code 1096 identifies the result of the batch edit screen.
        startActivityForResult(intent, 1096);
    }

    public final void openCameraCapture() {
        // getActivity() and its current focus are used without a null check, so this must only be
        // called while the fragment is attached.
        KeyboardUtils.hideSoftInput(getActivity().getCurrentFocus());
        JCameraConfig.JCameraConfigBuilder builder = new JCameraConfig.JCameraConfigBuilder();
        builder.withMaxImage(9);
        builder.withVideoNeedCompress(true);
        // During a voice call, the camera is opened with status 257 and a message telling the user
        // to try again later.
        if (CallBackHub.getChatCallBack().getBottomOperationCallBack()) {
            builder.withStatus(257);
            builder.withSingleOptMessage("正在语音通话，请稍后再试");
        }
        builder.withCaptureType(2);
        builder.withShowMode(JCameraView.CameraSupportType.SHOW_MODE_WITH_CAPTURE_OCR.ordinal());
        // Request code 62241 identifies the camera result. At most 9 images can be taken, and
        // videos are compressed.
        JCameraActivity.startFromFragment(this, builder.build(), 62241);
    }

    @Override
    public void onGroupSelected(NoteGroup noteGroup) {
        titleBar.setSelFriendGroupNew(noteGroup);
    }

    public final void showHideDynamicDialog(final DynamicDataInfo info) {
        CustomerDialog dialog = new CustomerDialog(activity);
        int type = info.getType();
        // Only types 1 (group dynamic) and 2 (user dynamic) have a hide dialog; the dialog built
        // above is dropped for any other type.
        if (type != 1 && type != 2) {
            return;
        }
        if (type == 1) {
            // For a followed group the message asks to stop following. Otherwise it asks to hide
            // the group's posts.
            boolean attention = info.getCircle() != null && info.getCircle().getAttention() == 1;
            if (attention) {
                dialog.addMessage(getString(R.string.Timeline_Donotshowatta));
            } else {
                dialog.addMessage(getString(R.string.Timeline_Donotshow));
            }
        } else if (type == 2) {
            if (contactManager.isTopByUid(info.getCreateId())) {
                dialog.addMessage(getString(R.string.Timeline_Donotshowatta));
            } else {
                dialog.addMessage(getString(R.string.Timeline_Donotshow));
            }
        }
        dialog.setNegativeButton(getString(R.string.Timeline_code_Cancel), null);
        dialog.setPositiveButton(getString(R.string.Timeline_code_Sure), (dialog1, which) -> {
            // The follow state is read again when the user confirms, so the action matches the
            // state at that moment, not when the dialog was built.
            if (type == 1) {
                boolean attention = info.getCircle() != null && info.getCircle().getAttention() == 1;
                if (attention) {
                    ShareDynamicListFragmentNew.setCircleAttention(this, info, false);
                } else {
                    ShareDynamicListFragmentNew.hideCircleDynamic(this, info);
                }

            } else if (ShareDynamicListFragmentNew.getContactManager(this).isTopByUid(info.getCreateId())) {
                this.setSpecialFocus(info.getCreateId(), false);
            } else {
                ShareDynamicListFragmentNew.hideUserDynamic(this, info);
            }
        });
        dialog.show();
    }

    @Override
    public void onGroupItemClick(DynamicGroup dynamicGroup) {
        int circleId = dynamicGroup.getId();
        // A group id of 0 or below does not open anything.
        if (circleId <= 0) return;
        GroupUtils.openGroupById(getActivity(), "" + circleId, null, dynamicGroup.getName());
    }

    public final void openDynamic(final DynamicDataInfo dynamicDataInfo) {
        int type = dynamicDataInfo.getType();
        // Only group (1) and note (2) dynamics can be opened; other types are ignored.
        if (type != 1 && type != 2) {
            return;
        }
        if (type == 1) {
            openCircleDynamic(dynamicDataInfo);
        } else if (type == 2) {
            openNoteDynamic(dynamicDataInfo);
        }
    }

    public void onDynamicItemClick(DynamicDataInfo mNoteInfo) {

    }

    @Override
    public void onAddNoteClick() {
        createNoteIfLoggedIn("");
    }

    public final void shareNoteInfo(NoteInfo note) {
        // A null note does nothing. Otherwise it is turned into an attachment, serialised with
        // Gson and shared as type 1.
        if (note == null) return;
        Attachment attachment = ForwardAttachmentFactory.createNoteInfoAttachment(activity, note);
        String sendAttJsonStr = new Gson().toJson(attachment);
        ScheduleHelper.createSchedule(activity, 1, sendAttJsonStr);

    }

    public final void confirmDeleteDynamic(final DynamicDataInfo item) {
        int type = item.getType();
        // Each deletable type gets its own confirm dialog and delete call; the item is deleted
        // only when the user confirms. Types other than 1, 2 and the notebook type show nothing.
        if (type == 1) {
            new CustomerDialog(activity)
                    .addMessage("话题删除后将无法恢复！\n确认删除？")
                    .setNegativeButton(getString(R.string.Timeline_code_Cancel), null)
                    .setPositiveButton(getString(R.string.gTimeline_Delete), (dialog, which) -> {
                        ShareDynamicListFragmentNew.deleteDynamicItem(this, item);
                    })
                    .show();
        } else if (type == 2) {
            new CustomerDialog(activity)
                    .addMessage(getString(R.string.note_deletenoteinfo))
                    .setNegativeButton(getString(R.string.Timeline_code_Cancel), null)
                    .setPositiveButton(getString(R.string.gTimeline_Delete), (dialog, which) -> {
                        ShareDynamicListFragmentNew.deleteNoteItem(this, item);
                    })
                    .show();
        } else if (type == TYPE_NOTEBOOK) {
            // 笔记本
            new CustomerDialog(activity)
                    .addMessage(getString(R.string.note_deletenoteinfo))
                    .setNegativeButton(getString(R.string.Timeline_code_Cancel), null)
                    .setPositiveButton(getString(R.string.gTimeline_Delete), (dialog, which) -> {
                        ShareDynamicListFragmentNew.deleteNoteBookItem(this, item);
                    })
                    .show();
        }
    }

    public void addSpecialFocus(DynamicDataInfo dynamicDataInfo) {
        int type = dynamicDataInfo.getType();
        // Groups are followed, and users are set as special focus; other types do nothing.
        if (type == 1) {
            updateCircleAttention(dynamicDataInfo, true);
        } else if (type == 2) {
            setSpecialFocus(dynamicDataInfo.getCreateId(), true);
        }
    }

    public void onFocusChanged(boolean isFocused) {
        // Losing focus does nothing; the guide and the data refresh happen only when focus is
        // gained.
        if (isFocused) {
            showNoteGuide();
            refreshFragmentData();
        }
    }

    public final void initLoadMore() {
        loadMoreFooter = new LoadMoreFooter(getContext());
        // The footer is added as a list footer and also set as the load-more view, so the library
        // shows load-more state in it. It starts hidden until updateLoadMoreFooter decides.
        recyclerView.addFooterView(loadMoreFooter);
        recyclerView.setLoadMoreView(loadMoreFooter);
        recyclerView.setAutoLoadMore(true);
        loadMoreFooter.setLoadMoreListener(this);
        recyclerView.setLoadMoreListener(this);
        loadMoreFooter.hideFootView();
    }

    public final void showPopupMenu(final DynamicDataInfo info, View parent) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dynamic_popwindow_view, null);
        // The popup fills the whole window. Tapping the background layer or Cancel closes it, and
        // the shield entry confirms the hide and then closes it.
        PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        TextView tvAddStar = view.findViewById(R.id.tvAddAttention);
        TextView tvShield = view.findViewById(R.id.tvShield);
        TextView tvReport = view.findViewById(R.id.tvReport);
        TextView tvCancel = view.findViewById(R.id.tvCancel);
        view.findViewById(R.id.llReport);
        View relativeLayout = view.findViewById(R.id.rlpop);
        View rlShield = view.findViewById(R.id.llShield);
        // The follow entry is always hidden in this menu.
        tvAddStar.setVisibility(View.GONE);
        if (info.getType() == 1) {
            tvShield.setText("不显示该小组动态");
        } else {
            tvShield.setText("不显示Ta的动态");
        }
        // 不显示功能
        rlShield.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                ShareDynamicListFragmentNew.confirmHideDynamic(ShareDynamicListFragmentNew.this, info);
                popup.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                popup.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                popup.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        popup.setOutsideTouchable(true);
        // A background drawable is set so that outside touches and the back key can close the
        // popup.
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setFocusable(true);
        popup.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        // The popup is registered so the popup manager can keep track of it after it is shown.
        PopupManager.getInstance().register(popup);
    }
}
